/*
 * Builds each server endpoint by appending a route name to one shared base URL at compile time, so
 * changing BASE_URL changes the host for every request.
 */
package com.news.vigilnews

object ApiUrl{
    const val BASE_URL="http://newsportal.example/api/index.php/12345/"
    const val GET_ALL_CATEGORIES=BASE_URL+"get_all_categories"

    const val ALL_POLLS=BASE_URL+"all_polls"
    const val GET_POLL_DETAIL=BASE_URL+"get_poll_by_id"

    const val VOTE=BASE_URL+"vote"
    const val ADD_NEWS=BASE_URL+"add_news"
    const val GET_NEWS_DETAIL=BASE_URL+"get_news_by_id"

    const val GET_ALL_NEWS=BASE_URL+"all_news"
    const val SEARCH_NEWS=BASE_URL+"search_news"
    const val GET_NEWS_BY_CATEGORY_ID=BASE_URL+"get_news_by_cat_id"
}
