/*
 * Application object that, on process start, sets up the networking library with a plain OkHttp
 * client and the album picker with MediaLoader, and holds fields shared by screens.
 */
package com.news.vigilnews

import android.app.Application

import com.androidnetworking.AndroidNetworking
import com.news.vigilnews.models.CategoryDetail
import com.news.vigilnews.utils.MediaLoader
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig

import okhttp3.OkHttpClient

class App: Application() {

    companion object {
        var android_app_link=""
    }


    /**
     * AddNewsActivity copies its category choices from this list in onCreate; if it is empty
     * there, that screen offers no categories.
     */
    var categoriesDetailsList: MutableList<CategoryDetail> = ArrayList()
    override fun onCreate() {
        super.onCreate()
        val client = OkHttpClient.Builder().build()
        AndroidNetworking.initialize(getApplicationContext(),client);
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(MediaLoader())
                .build())

    }
    var fcmToken=""
    var deeplink_news_id=""




}
