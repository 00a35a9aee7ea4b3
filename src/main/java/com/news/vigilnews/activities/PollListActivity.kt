/*
 * Shows a paged list of polls from the server and loads the next page when the user scrolls to the
 * last item. onCreate wires the back button and calls init, which puts the adapter over pollList,
 * attaches the scroll listener and asks for the first page. getData moves current_page_index
 * forward, using isLoading and isLastPage to decide whether to request. callGetPollsApi posts the
 * page, and onResponseReceived clears isLoading, stores total_pages and passes the polls to setUi,
 * which appends them. Going back cancels any request still running under POLL_LIST_API_TAG.
 */
package com.news.vigilnews.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.news.vigilnews.ApiUrl
import com.news.vigilnews.R
import com.news.vigilnews.adapters.PollListAdapter
import com.news.vigilnews.models.Poll
import com.news.vigilnews.utils.Utils
import org.json.JSONArray
import org.json.JSONObject

class PollListActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * The request and both cancel calls in onBackPressed use this tag, so they must keep the same
     * value.
     */
    private val POLL_LIST_API_TAG = "POLL_LIST_API_TAG"
    /**
     * Page size sent as the "limit" body parameter; it is kept as a String because
     * addBodyParameter is given strings here.
     */
    private var limit = "10"
    /**
     * Stays 0 until a response carries "total_pages"; getData compares the page index against it
     * to decide whether another page exists.
     */
    private var total_pages: Int = 0
    /**
     * 0 means no page has been requested yet; the first getData call sets it to 1.
     */
    private var current_page_index: Int = 0
    /**
     * Once set, nothing resets it, so no further page is requested while this activity lives.
     */
    private var isLastPage: Boolean = false
    /**
     * True from the start of a request until onResponseReceived or onError clears it, so repeated
     * scroll events cannot send overlapping requests.
     */
    private var isLoading: Boolean = false
    private lateinit var utils: Utils
    /**
     * The adapter holds this same list object, so setUi appends to it in place instead of
     * replacing it.
     */
    var pollList: MutableList<Poll> = ArrayList()
    private lateinit var adapter: PollListAdapter

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBack -> onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poll_list)
        findViewById<ImageView>(R.id.tvBack).setOnClickListener(this)
        init()
    }

    private fun init() {
        utils = Utils(this)
        adapter = PollListAdapter(this, pollList)
        val rvPoll = findViewById<RecyclerView>(R.id.rvPoll)
        rvPoll.adapter = adapter
        rvPoll?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The cast throws ClassCastException if the list uses a layout manager other than
                // LinearLayoutManager.
                val layoutManager = findViewById<RecyclerView>(R.id.rvPoll).layoutManager as LinearLayoutManager
                val lastItemPosition = layoutManager.findLastVisibleItemPosition()

                // Load the next page once the last item becomes visible
                if (pollList.size > 0 && lastItemPosition == adapter.itemCount - 1) {
                    // The size check matters when the list is empty: itemCount - 1 is -1 and
                    // findLastVisibleItemPosition also returns -1, so the positions would match
                    // and a request would fire.
                    getData()
                }
            }
        })

        // Loads page 1 when the screen opens.
        getData()
    }

    private fun getData() {
        if (isLoading) return
        // With total_pages = 3, successive calls request pages 1, 2 and 3, and a fourth call sets
        // isLastPage instead of requesting.
        if (current_page_index == 0) {
            current_page_index = 1
        } else if (current_page_index < total_pages) {
            current_page_index++
        } else {
            isLastPage = true
        }

        if (!isLastPage) {
            isLoading = true
            callGetPollsApi()
        }
    }

    private fun callGetPollsApi() {
        // Sends page and limit as form body fields of a POST; the tag lets onBackPressed cancel
        // the call.
        AndroidNetworking.post(ApiUrl.ALL_POLLS)
                .addBodyParameter("page", current_page_index.toString())
                .addBodyParameter("limit", limit)
                .setTag(POLL_LIST_API_TAG)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        onResponseReceived(response)
                    }

                    override fun onError(error: ANError) {
                        // Clearing the flag lets a later scroll try getData again.
                        isLoading = false
                        Log.e("get_all_pools_api", error.toString())
                        utils.showMessageDialog(
                                getString(R.string.check_internet_connection),
                                getString(R.string.error), false
                        )
                    }
                })
    }

    /**
     * A reply counts as success only when "status" is true; a missing "data" or a missing or empty
     * "poll" array shows the no-polls dialog. total_pages is read whenever "data" exists, even if
     * the array is empty.
     */
    private fun onResponseReceived(response: JSONObject?) {
        isLoading = false
        if (response != null && response.optBoolean("status")) {
            val dataObject: JSONObject? = response.optJSONObject("data")
            if (dataObject == null) {
                showNoPollsFoundDialog()
            } else {
                val pollsJsonArr: JSONArray? = dataObject.optJSONArray("poll")
                if (pollsJsonArr == null || pollsJsonArr.length() == 0) {
                    showNoPollsFoundDialog()
                } else {
                    setUi(pollsJsonArr)
                }
                total_pages = dataObject.optInt("total_pages")
            }
        } else {
            showNoPollsFoundDialog()
        }
    }

    private fun setUi(pollsJsonArr: JSONArray) {
        // This local list shadows the field; the batch is built first and then appended at once
        // through the this@PollListActivity qualifier.
        val pollList = ArrayList<Poll>()
        // optString yields an empty string for missing keys, but getJSONObject throws if an
        // element is not an object, and nothing here catches it.
        for (i in 0..(pollsJsonArr.length() - 1)) {
            val pollJson = pollsJsonArr.getJSONObject(i)

            val id = pollJson.optString("id")
            val pollTitle = pollJson.optString("poll_title")
            val pollOption1 = pollJson.optString("poll_option1")
            val pollOption2 = pollJson.optString("poll_option2")
            val pollOption3 = pollJson.optString("poll_option3")
            val pollOption4 = pollJson.optString("poll_option4")
            val pollOption5 = pollJson.optString("poll_option5")
            val pollOption6 = pollJson.optString("poll_option6")
            val pollOption7 = pollJson.optString("poll_option7")
            val pollOption8 = pollJson.optString("poll_option8")
            val pollOption9 = pollJson.optString("poll_option9")
            val pollOption10 = pollJson.optString("poll_option10")
            val pollEndDate = pollJson.optString("poll_end_date")
            val createdAt = pollJson.optString("created_at")
            val pollImage = pollJson.optString("poll_image")

            pollList.add(
                    Poll(
                            id,
                            pollTitle,
                            pollOption1,
                            pollOption2,
                            pollOption3,
                            pollOption4,
                            pollOption5,
                            pollOption6,
                            pollOption7,
                            pollOption8,
                            pollOption9,
                            pollOption10,
                            pollEndDate,
                            createdAt,
                            pollImage
                    )
            )
        }
        this@PollListActivity.pollList.addAll(pollList)
        // Refreshes the whole list instead of only the appended range.
        adapter.notifyDataSetChanged()
    }

    private fun showNoPollsFoundDialog() {
        utils.showMessageDialog(
                getString(R.string.no_polls_found),
                getString(R.string.message), false
        )
    }

    override fun onBackPressed() {
        // Both cancel calls use the same tag so the pending poll request does not call back into a
        // closing activity.
        AndroidNetworking.cancel(POLL_LIST_API_TAG)
        AndroidNetworking.forceCancel(POLL_LIST_API_TAG)
        super.onBackPressed()
    }
}
