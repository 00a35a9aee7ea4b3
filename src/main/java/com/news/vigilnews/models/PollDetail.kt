/*
 * Models a poll whose questions, answers and ids sit in string-to-string maps that keep insertion
 * order.
 */
package com.news.vigilnews.models

import java.util.LinkedHashMap

/**
 * Unlike Poll, this class is not marked Serializable.
 */
data class PollDetail(
    var id : String,
    var poll_title : String,
    var poll_questions : LinkedHashMap<String, String>,
    var poll_answers : LinkedHashMap<String, String>,
    var ids : LinkedHashMap<String, String>,
    var poll_end_date : String,
    var created_at : String,
    var poll_image : String,

){
}
