package com.news.vigilnews.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebChromeClient
import android.webkit.WebView

class QuickPlayActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        setContentView(webView)

        // YouTube's embed page plays the video with the id that NewsDetailActivity hands on
        webView.loadUrl("https://www.youtube.com/embed/" + intent.getStringExtra("youtube_id"))
    }
}
