/*
 * Mutable data class with an id, a title and an icon, all Strings.
 */
package com.news.vigilnews.models

data class NavigationMenu (
    var id : String,
    var title : String,
    var icon : String
)
