/*
 * Shows a growing, paged list of news items in a RecyclerView, fetched by POST from one of three
 * endpoints chosen by the "type" argument: all news, one category's news, or a keyword search.
 * init decides the mode and title, wires the adapter and a scroll listener, then calls getData,
 * which advances the page counter and starts exactly one request. Every successful response goes
 * through onResponseReceived, which appends items through setUi and stores total_pages for the
 * next getData. isLoading keeps requests from overlapping, refreshData resets paging and starts
 * again from page 1, and request tags let onDestroyView cancel calls still in flight.
 */
package com.news.vigilnews.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.news.vigilnews.ApiUrl
import com.news.vigilnews.App
import com.news.vigilnews.R
import com.news.vigilnews.adapters.NewsAdapter
import com.news.vigilnews.models.CategoryDetail
import com.news.vigilnews.models.NewsItem
import com.news.vigilnews.utils.Utils

import org.json.JSONArray
import org.json.JSONObject

class NewsListFragment : Fragment() {

    lateinit var app: App

    /**
     * Holds "all_news", a numeric category id, or free search text, as read from the arguments in
     * init.
     */
    var type: String = ""

    lateinit var categoryDetail: CategoryDetail
    private lateinit var utils: Utils
    private lateinit var newsAdapter: NewsAdapter

    /**
     * The adapter is given this same list instance, so it is appended to and cleared in place
     * rather than reassigned.
     */
    private var newsItemList = ArrayList<NewsItem>()

    /**
     * 0 means no page has been requested yet; getData turns it into 1 on the first call.
     */
    private var current_page_index = 0
    /**
     * Taken from the last successful response; it stays 0 until then.
     */
    private var total_pages = 0
    private var limit = "10"
    private var isLastPage = false
    /**
     * True from the moment getData starts a request until its success or error callback runs.
     */
    private var isLoading = false

    /**
     * init sets exactly one of these three mode flags.
     */
    private var isAllNews = false
    private var isNewsCategory = false
    private var isSearchquery = false

    var ALL_NEWS_API_TAG = "all_news_api_tag"
    var NEWS_BY_CAT_ID_API_TAG = "news_cat_id_api_tag"

    private val SEARCH_NEWS_API_TAG = "SEARCH_NEWS_API_TAG"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_news_list, container, false)

        init(rootView)

        return rootView
    }

    private fun init(view: View?) {
        // A missing argument gives "", which is not "all_news" and fails toInt, so it ends up as a
        // search with an empty keyword.
        type = arguments?.getString("type") ?: ""

        app = activity?.applicationContext as App

        utils = Utils(activity!!)

        if (type.equals("all_news")) {
            isAllNews = true
            categoryDetail = CategoryDetail(type, "All News", "", "", "")
        } else {
            // A category's id lists that category, anything else is a search query
            try {
                // The result is discarded; the call only throws NumberFormatException for
                // non-numbers, so "sports" becomes a search while "12" goes on to the category
                // lookup.
                type.toInt()
                // The loop variable shadows the property, which is why the assignment below uses
                // this.categoryDetail.
                for (categoryDetail in app.categoriesDetailsList) {
                    if (categoryDetail.id.equals(type)) {
                        this.categoryDetail = categoryDetail
                        break
                    }
                }
                // A numeric id with no matching category, e.g. "99", is also sent to the search
                // branch by throwing.
                if (!this::categoryDetail.isInitialized) throw NumberFormatException(type)
                isNewsCategory = true
            } catch (e: Exception) {
                e.printStackTrace()
                isSearchquery = true
                categoryDetail = CategoryDetail(type, "Search News", "", "", "")

            }
        }

        view?.let { rootView ->
            val rlPager: LinearLayout? = rootView.findViewById(R.id.rlPager)
            rlPager?.visibility = View.GONE

            val tvTitle: TextView? = rootView.findViewById(R.id.tvTitle)
            tvTitle?.text = categoryDetail.cat_name

            newsAdapter = NewsAdapter(activity!!, newsItemList)
            val rvNews: RecyclerView? = rootView.findViewById(R.id.rvNews)
            rvNews?.adapter = newsAdapter
            rvNews?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // The cast requires rvNews to have a LinearLayoutManager; otherwise it throws
                    // on the first scroll state change.
                    val rvNewsList: RecyclerView? = rootView.findViewById(R.id.rvNews)
                    val mLayoutManager: LinearLayoutManager =
                        rvNewsList?.layoutManager as LinearLayoutManager
                    val lastVisibleItem = mLayoutManager.findLastVisibleItemPosition()

                    // Load the next page once the last item becomes visible
                    if (newsItemList.size > 0 &&
                        lastVisibleItem == (newsAdapter.itemCount - 1)) {
                        // This can fire on several scroll state changes in a row; getData ignores
                        // the extra calls through isLoading and isLastPage. Example: with 10
                        // items, last visible position 9 equals itemCount - 1, so the next page is
                        // requested.
                        getData()
                    }
                }
            })
        }

        getData()
    }

    private fun getData() {
        // Returning before touching the page index keeps repeated calls from skipping pages while
        // a request is pending.
        if (isLoading) return
        if (current_page_index == 0) {
            // Page 1 is requested without checking total_pages, which is still 0 before any
            // response.
            current_page_index = 1
        } else {
            // Example: with total_pages 3 and page 2 loaded, this moves to 3; the next call finds
            // 3 not below 3 and marks the last page. isLastPage is cleared only by refreshData.
            if (total_pages > current_page_index) {
                ++current_page_index
            } else {
                isLastPage = true
            }
        }

        if (!isLastPage) {
            isLoading = true
            if (isAllNews) {
                callGetAllNewsApi()
            } else if (isSearchquery) {
                callSearchNewsApi(type)
            } else {
                callGetNewsByCatIdApi()
            }
        }
    }

    private fun callGetAllNewsApi() {
        val device_type = "android"
        AndroidNetworking.post(ApiUrl.GET_ALL_NEWS)
            .addBodyParameter("page", current_page_index.toString())
            .addBodyParameter("limit", limit)
            .addBodyParameter("device_id", utils.getAndroidDeviceId())
            .addBodyParameter("token", app.fcmToken)
            .addBodyParameter("device_type", device_type)
            .setTag(ALL_NEWS_API_TAG)
            .setPriority(Priority.MEDIUM)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    onResponseReceived(response)
                }

                // Inside run, toString() is the ANError's own, while getString still resolves to
                // the fragment. Clearing isLoading lets a later scroll try again.
                override fun onError(anError: ANError) = anError.run {
                    isLoading = false
                    Log.e("get_all_news_api", toString())
                    utils.showMessageDialog(
                        getString(R.string.check_internet_connection),
                        getString(R.string.error),
                        false
                    )
                }
            })
    }

    private fun callGetNewsByCatIdApi() {
        AndroidNetworking.post(ApiUrl.GET_NEWS_BY_CATEGORY_ID)
            .addBodyParameter("page", current_page_index.toString())
            .addBodyParameter("limit", limit)
            .addBodyParameter("cat_id", categoryDetail.id)
            .setTag(NEWS_BY_CAT_ID_API_TAG)
            .setPriority(Priority.MEDIUM)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    onResponseReceived(response)
                }

                override fun onError(anError: ANError) = anError.run {
                    isLoading = false
                    Log.e("get_news_by_cat_id_api", toString())
                    utils.showMessageDialog(
                        getString(R.string.check_internet_connection),
                        getString(R.string.error),
                        false
                    )
                }
            })
    }

    private fun callSearchNewsApi(queryTxt: String) {

        AndroidNetworking.post(ApiUrl.SEARCH_NEWS)
            .addBodyParameter("page", current_page_index.toString())
            .addBodyParameter("limit", limit)
            .addBodyParameter("search_keyword", queryTxt)
            .setTag(SEARCH_NEWS_API_TAG)
            .setPriority(Priority.MEDIUM)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    onResponseReceived(response)
                }

                override fun onError(anError: ANError) = anError.run {
                    isLoading = false
                    Log.e("search_news_api", toString())
                    utils.showMessageDialog(
                        getString(R.string.check_internet_connection),
                        getString(R.string.error),
                        false
                    )
                }
            })
    }

    /**
     * Shared by every outcome that yields no items: a null response, a false status, missing data,
     * or an empty news array.
     */
    private fun showNoNewsFoundDialog() {
        utils.showMessageDialog(
            getString(R.string.no_news_found),
            getString(R.string.message),
            false
        )
    }

    private fun onResponseReceived(response: JSONObject?) {
        // Cleared first so every branch below, including the dialog-only ones, allows the next
        // getData.
        isLoading = false
        if (response != null) {
            // optBoolean gives false when "status" is missing, so such responses are treated as
            // failures.
            val status = response.optBoolean("status")
            if (status) {
                val jsonData = response.optJSONObject("data")
                if (jsonData == null) {
                    showNoNewsFoundDialog()
                } else {
                    val newsJsonArr = jsonData.optJSONArray("news")

                    if (newsJsonArr == null || newsJsonArr.length() == 0) {
                        showNoNewsFoundDialog()
                    } else {
                        setUi(newsJsonArr)
                    }

                    // Matches the "All News" title set in init, ignoring case; search mode uses
                    // "Search News" and never matches.
                    if (categoryDetail.cat_name.equals("All News", true))
                        // A missing or non-string value stores "" instead of throwing.
                        App.android_app_link = jsonData.opt("android_app_link") as? String ?: ""

                    // Stored even when the news array is empty; optInt gives 0 when the key is
                    // missing, which makes the next getData mark the last page.
                    total_pages = jsonData.optInt("total_pages")
                }
            } else {
                showNoNewsFoundDialog()
            }
        } else {
            showNoNewsFoundDialog()
        }
    }

    private fun setUi(newsJsonArr: JSONArray) {
        val newsList = ArrayList<NewsItem>()
        // getJSONObject throws if an element is not an object, while optString turns missing
        // fields into "".
        for (i in 0 until newsJsonArr.length()) {
            val newsObj = newsJsonArr.getJSONObject(i)
            val id = newsObj.optString("id")
            val news_title = newsObj.optString("news_title")
            val news_description = newsObj.optString("news_description")
            val news_youtube_link = newsObj.optString("news_youtube_link")
            val category = newsObj.optString("category")
            val created_at = newsObj.optString("created_at")
            val news_by = newsObj.optString("news_by")
            val news_image = newsObj.optString("news_image")

            newsList.add(
                NewsItem(
                    id, news_title, news_description, news_youtube_link,
                    category, created_at, news_by, news_image
                )
            )
        }

        // Pages are appended rather than replacing earlier ones, so the list keeps growing as the
        // user scrolls.
        newsItemList.addAll(newsList)
        newsAdapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        // Each of the three tags gets both cancel and forceCancel.
        AndroidNetworking.cancel(ALL_NEWS_API_TAG)
        AndroidNetworking.forceCancel(ALL_NEWS_API_TAG)
        AndroidNetworking.cancel(NEWS_BY_CAT_ID_API_TAG)
        AndroidNetworking.forceCancel(NEWS_BY_CAT_ID_API_TAG)
        AndroidNetworking.cancel(SEARCH_NEWS_API_TAG)
        AndroidNetworking.forceCancel(SEARCH_NEWS_API_TAG)
        super.onDestroyView()
    }

    companion object {
        /**
         * The type travels through the arguments Bundle so init can read it back under the "type"
         * key.
         */
        fun newInstance(f_type: String): NewsListFragment {
            val b = Bundle()
            b.putString("type", f_type)

            val f = NewsListFragment()
            f.arguments = b

            return f
        }
    }

    /**
     * Needs newsAdapter, so it must only be called after onCreateView has run init. Resetting the
     * index to 0 makes getData request page 1 again.
     */
    fun refreshData() {
        total_pages = 0
        current_page_index = 0
        isLastPage = false
        isLoading = false
        newsItemList.clear()
        newsAdapter.notifyDataSetChanged()
        getData()
    }
}
