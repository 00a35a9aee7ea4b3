/*
 * Models a poll as plain strings: a title, ten fixed option slots, an end date, a creation time
 * and an image value.
 */
package com.news.vigilnews.models

import java.io.Serializable

/**
 * Marked Serializable, and every property is a non-null, mutable String.
 */
data class Poll(
    var id : String,
    var poll_title : String,
    var poll_option1 : String,
    var poll_option2 : String,
    var poll_option3 : String,
    var poll_option4 : String,
    var poll_option5 : String,
    var poll_option6 : String,
    var poll_option7 : String,
    var poll_option8 : String,
    var poll_option9 : String,
    var poll_option10 : String,
    var poll_end_date : String,
    var created_at : String,
    var poll_image : String,
) : Serializable{
}
