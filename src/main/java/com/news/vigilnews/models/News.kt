/*
 * Mutable, Serializable data class holding title, subtitle and time-ago text as Strings.
 */
package com.news.vigilnews.models

import java.io.Serializable

data class News(var title : String , var subTitle : String , var timeAgo : String) : Serializable
