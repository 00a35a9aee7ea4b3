/*
 * Holds one poll question and optional answer pair, their total and checked state.
 */
package com.news.vigilnews.models

data class PollVote(var ques:Pair<String,String>, var ans:Pair<String,String>?, var total_ans:String,var checked:Boolean)
