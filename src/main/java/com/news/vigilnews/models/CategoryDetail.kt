/*
 * Mutable data class for a category, with every field held as a String.
 */
package com.news.vigilnews.models

data class CategoryDetail(
    var id: String,
    var cat_name: String,
    var created_at: String,
    var updated_at: String,
    var cat_image: String
)
