/*
 * Callback that receives the integer position of a clicked item.
 */
package com.news.vigilnews.listener

interface OnItemClickListener {

    fun onItemClicked(pos:Int)
}
