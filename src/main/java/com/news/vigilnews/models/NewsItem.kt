/*
 * Mutable data class, Serializable so Java serialization can carry it; every field, ids,
 * timestamps and links included, is a String.
 */
package com.news.vigilnews.models

import java.io.Serializable

data class NewsItem(
    var id: String,
    var news_title: String,
    var news_description: String,
    var news_youtube_link: String,
    var category: String,
    var created_at: String,
    var news_by: String,
    var news_image: String
) : Serializable
