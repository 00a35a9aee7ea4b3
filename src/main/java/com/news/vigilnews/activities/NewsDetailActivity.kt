/*
 * Shows one news article fetched by the id passed in the launching intent. onCreate wires the
 * click handlers and calls init, which posts the id to the detail endpoint under a fixed tag. The
 * JSON reply is parsed into a NewsItem that setUi draws into the layout, while the title and id
 * are kept in fields for sharing. A play button, shown only for a qualifying video link, opens the
 * video screen. Leaving with back cancels any pending request by that tag.
 */
package com.news.vigilnews.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.bumptech.glide.Glide
import com.news.vigilnews.ApiUrl
import com.news.vigilnews.App
import com.news.vigilnews.R
import com.news.vigilnews.models.NewsItem
import com.news.vigilnews.utils.Utils
import kotlinx.android.synthetic.main.activity_news_detail.*
import org.json.JSONObject

class NewsDetailActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Tag set on the detail request so onBackPressed can cancel exactly that request.
     */
    private val NEWS_DETAILS_API_TAG: String = "news_details_api_tag"

    /**
     * Filled only after a successful response, so a share sent before then carries an empty title.
     */
    var news_title: String = ""
    /**
     * Overwritten in init by the intent extra and reused to build the share link.
     */
    private var news_id: String = "0"
    private lateinit var utils: Utils
    /**
     * Assigned only in setUi when the link passes its checks, the same case that makes ivPlayer
     * visible.
     */
    private lateinit var videoUrl: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_detail)
        tvBack.setOnClickListener(this)
        ivPlayer.setOnClickListener(this)
        ivShare.setOnClickListener(this)
        init()
    }

    private fun init() {
        utils = Utils(this)
        // The id arrives as the "news_id" string extra of the starting intent.
        news_id = intent.getStringExtra("news_id")
        callGetNewsDetailApi(news_id)
        (applicationContext as App).deeplink_news_id = ""
    }

    private fun callGetNewsDetailApi(news_id: String) {
        AndroidNetworking.post(ApiUrl.GET_NEWS_DETAIL)
                .addBodyParameter("news_id", news_id)
                .setTag(NEWS_DETAILS_API_TAG)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        onResponseReceived(response)
                    }

                    override fun onError(error: ANError) {
                        Log.e("get_news_detail_api", error.toString())
                        utils.showMessageDialog(getString(R.string.check_internet_connection), getString(R.string.error), false)
                    }
                })
    }

    /**
     * A null response, a false "status", and a missing "data" object all end in the same no-news
     * dialog; only a present "data" object reaches setUi.
     */
    private fun onResponseReceived(response: JSONObject?) {
        if (response != null) {
            if (response.optBoolean("status")) {
                val jsonObject = response.optJSONObject("data")
                if (jsonObject == null) {
                    showNoNewsFoundDialog()
                } else {
                    // optString gives an empty string for any missing key, so NewsItem always gets
                    // non-null fields.
                    val id = jsonObject.optString("id")
                    val news_title = jsonObject.optString("news_title")
                    val news_description = jsonObject.optString("news_description")
                    val news_youtube_link = jsonObject.optString("news_youtube_link")
                    val category = jsonObject.optString("category")
                    val created_at = jsonObject.optString("created_at")
                    val news_by = jsonObject.optString("news_by")
                    val news_image = jsonObject.optString("news_image")
                    val newsItem = NewsItem(id, news_title, news_description, news_youtube_link, category, created_at, news_by, news_image)
                    // The local news_title shadows the field, so the field is set explicitly
                    // through this.
                    this.news_title = newsItem.news_title
                    setUi(newsItem)
                }
            } else {
                showNoNewsFoundDialog()
            }
        } else {
            showNoNewsFoundDialog()
        }
    }

    private fun showNoNewsFoundDialog() {
        utils.showMessageDialog(getString(R.string.no_news_found), getString(R.string.message), false)
    }

    private fun setUi(news: NewsItem) {
        val news_image = news.news_image
        val screen_width = utils.screenWidthPx(this)
        val size = resources.getDimensionPixelSize(R.dimen._170sdp)
        if (news_image.trim().isNotEmpty()) {
            val temp = news_image.trim()
            if (temp.startsWith("http")) {
                // Every branch resizes to the screen width by a fixed dimension height and shows
                // the spinner drawable while loading or on failure.
                Glide.with(this)
                        .load(news_image.trim())
                        .fitCenter()
                        .override(screen_width, size)
                        .placeholder(R.drawable.ic_spinner_of_dots)
                        .error(R.drawable.ic_spinner_of_dots)
                        .into(ivImage)
            } else {
                Glide.with(this).load(R.drawable.no_image)
                        .fitCenter()
                        .override(screen_width, size)
                        .placeholder(R.drawable.ic_spinner_of_dots)
                        .error(R.drawable.ic_spinner_of_dots)
                        .into(ivImage)
            }
        } else {
            Glide.with(this).load(R.drawable.no_image)
                    .fitCenter()
                    .override(screen_width, size)
                    .placeholder(R.drawable.ic_spinner_of_dots)
                    .error(R.drawable.ic_spinner_of_dots)
                    .into(ivImage)
        }
        // The player stays hidden unless the trimmed link is non-blank and contains "youtube". The
        // untrimmed link is what gets stored.
        var visibility = View.GONE
        if (news.news_youtube_link.trim().isNotEmpty()) {
            if (news.news_youtube_link.trim().contains("youtube")) {
                videoUrl = news.news_youtube_link
                visibility = View.VISIBLE
            }
        }
        ivPlayer.visibility = visibility
        tvTitle.text = news.news_title
        tvNewsBy.text = news.news_by
        tvAgo.text = utils.getTimeAgo(news.created_at)
        tvDetails.text = news.news_description
        // Lets the description TextView scroll its own text.
        tvDetails.movementMethod = ScrollingMovementMethod()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBack -> onBackPressed()
            R.id.ivPlayer -> {
                // A null id from getVideoId leads to a dialog instead of opening
                // QuickPlayActivity.
                val video_id = utils.getVideoId(videoUrl)
                if (video_id != null) {
                    val intent = Intent(this, QuickPlayActivity::class.java)
                    intent.putExtra("youtube_id", video_id)
                    startActivity(intent)
                } else {
                    utils.showMessageDialog("Cannot play video", "Message", false)
                }
            }
            R.id.ivShare -> {
                shareNewsIntent()
            }
        }
    }

    private fun shareNewsIntent() {
        try {
            val shareBody = news_title
            // The share text is the title, then a newline, then this link ending in the current
            // news_id.
            val url = "http://www.headlinehub.example/share-news/$news_id"
            val sharingIntent = Intent(android.content.Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Headline Hub")
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "$shareBody\n$url")
            startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.share_using)))
        } catch (e: Exception) {
            utils.showMessageDialog("Unable to locate any app to share", "Message", true)
        }
    }

    override fun onBackPressed() {
        // Both cancel calls use the request tag before the activity finishes, so a late reply does
        // not go on to update this screen.
        AndroidNetworking.cancel(NEWS_DETAILS_API_TAG)
        AndroidNetworking.forceCancel(NEWS_DETAILS_API_TAG)
        super.onBackPressed()
    }
}
