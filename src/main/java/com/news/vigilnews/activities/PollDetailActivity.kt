/*
 * Shows one poll's details and lets the user vote on one of its rows. onCreate reads a Poll from
 * the launching intent, binds an adapter over pollVotelist to the RecyclerView, and posts the poll
 * id to the detail endpoint. The JSON reply is parsed into a PollDetail, kept in poll_detail, and
 * into a list of PollVote rows that setUi copies into the adapter's list. Tapping a row opens a
 * confirmation dialog whose yes button posts the poll id, an option id looked up through the
 * detail's ids map, and a device id to the vote endpoint. The reply's message is then shown, and a
 * success message lets the user close the screen.
 */
package com.news.vigilnews.activities

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.bumptech.glide.Glide
import com.news.vigilnews.ApiUrl
import com.news.vigilnews.R
import com.news.vigilnews.adapters.PollDetailAdapter
import com.news.vigilnews.listener.OnItemClickListener
import com.news.vigilnews.models.Poll
import com.news.vigilnews.models.PollDetail
import com.news.vigilnews.models.PollVote
import com.news.vigilnews.utils.Utils

import kotlinx.android.synthetic.main.activity_poll_detail.*

import org.json.JSONObject

class PollDetailActivity : AppCompatActivity(), View.OnClickListener, OnItemClickListener {

    private var poll: Poll? = null
    /**
     * Null until a detail response has been parsed; setUi and the vote dialog read it with safe
     * calls, so a vote before loading sends no real poll id.
     */
    private var poll_detail: PollDetail? = null
    private lateinit var utils: Utils
    private val POLL_DETAILS_API_TAG = "poll_details_api_tag"
    private val VOTE_API_TAG = "vote_api_tag"
    private lateinit var poll_detail_adapter: PollDetailAdapter
    /**
     * The same list object is handed to the adapter, so it must be changed in place and never
     * reassigned.
     */
    private val pollVotelist: MutableList<PollVote> = ArrayList()

    /**
     * Only the back label is wired to this listener; any other view id falls through and does
     * nothing.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.tvBack -> {
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poll_detail)
        tvBack.setOnClickListener(this)
        init()
    }

    private fun init() {
        // Requires the intent to carry a Poll under "poll"; the non-null cast throws if the extra
        // is missing or of another type.
        val poll = intent.getSerializableExtra("poll") as Poll
        utils = Utils(this)
        // The activity is passed as the click listener so row taps arrive in onItemClicked with an
        // adapter position.
        poll_detail_adapter = PollDetailAdapter(this, pollVotelist, this)
        rvVote.adapter = poll_detail_adapter
        callGetPollDetailApi(poll.id)
    }

    private fun callGetPollDetailApi(poll_id: String) {

        // Tagged so onBackPressed can cancel it if the user leaves before the reply arrives.
        AndroidNetworking.post(ApiUrl.GET_POLL_DETAIL)
                .addBodyParameter("poll_id", poll_id)
                .setTag(POLL_DETAILS_API_TAG)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        onResponseReceived(response)
                    }

                    override fun onError(error: ANError) {
                        Log.e("get_poll_detail_api", error.toString())
                        utils.showMessageDialog(getString(R.string.check_internet_connection), getString(R.string.error), false)
                    }

                })
    }

    private fun onResponseReceived(response: JSONObject?) {

        if (response != null) {

            // optBoolean yields false when "status" is missing or not a boolean, so such replies
            // show the no-poll dialog.
            if (response.optBoolean("status")) {

                val dataObject = response.optJSONObject("data")
                if (dataObject is JSONObject) {

                    val id = dataObject.optString("id")
                    val poll_title = dataObject.optString("poll_title")

                    // ques
                    val questionsObject = dataObject.optJSONObject("poll_questions")
                    // LinkedHashMap keeps keys in the order the JSON iterator gives them, and that
                    // order later pairs questions with answers by position.
                    val quesMap = LinkedHashMap<String, String>()
                    if (questionsObject != null) {
                        try {
                            val keys = questionsObject.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                val value = questionsObject.getString(key)
                                Log.e("key = $key", "value = $value")
                                quesMap.put(key, value)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // ans
                    val answersObject = dataObject.optJSONObject("poll_answers")
                    val ansMap = LinkedHashMap<String, String>()
                    var totalVotes = 0
                    if (answersObject != null) {
                        try {
                            val keys = answersObject.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                val value = answersObject.getString(key)
                                Log.e("key = $key", "value = $value")
                                ansMap.put(key, value)
                                // The count is parsed after the entry is stored, so a non-numeric
                                // value leaves that entry in ansMap uncounted and ends the loop,
                                // skipping later answers. Example: {"a":"3","b":"5"} gives
                                // totalVotes 8.
                                totalVotes += value.toInt()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // option id
                    val idsObject = dataObject.optJSONObject("ids")
                    val idsMap = LinkedHashMap<String, String>()
                    if (idsObject != null) {
                        try {
                            val keys = idsObject.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                val value = idsObject.getString(key)
                                Log.e("key = $key", "value = $value")
                                idsMap.put(key, value)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    var poll_end_date = dataObject.optString("poll_end_date")
                    val created_at = dataObject.optString("created_at")
                    val poll_image = dataObject.optString("poll_image")
                    // Stored in the field so setUi and the vote dialog can read it after this
                    // method returns.
                    poll_detail = PollDetail(id, poll_title, quesMap, ansMap, idsMap, poll_end_date, created_at, poll_image)

                    val poll_vote = ArrayList<PollVote>()
                    // One row per question, each carrying the poll-wide total as a string; the
                    // answer is filled in by the next loop.
                    for (entry in quesMap.entries) {
                        val ques = Pair(entry.key, entry.value)
                        poll_vote.add(PollVote(ques, null, totalVotes.toString(), false))
                    }

                    // Pairs the i-th answer entry with the i-th question row. With 3 questions and
                    // 2 answers, the third row keeps ans null; surplus answers are dropped by the
                    // break.
                    var i = 0
                    for (entry in ansMap.entries) {
                        if (i >= poll_vote.size) break
                        poll_vote[i++].ans = Pair(entry.key, entry.value)
                    }

                    setUi(poll_vote)

                } else {
                    showNoPollFoundDialog()
                }
            } else {
                showNoPollFoundDialog()
            }
        } else {
            showNoPollFoundDialog()
        }
    }

    private fun showNoPollFoundDialog() {
        utils.showMessageDialog(getString(R.string.no_polls_found), getString(R.string.message), false)
    }

    private fun setUi(poll_vote: ArrayList<PollVote>) {

        // One pixel size is used for both width and height, so the image is fitted into a square
        // box.
        var image_height_width = resources.getDimensionPixelSize(R.dimen._130sdp)

        tvStartTime.text = utils.getTimeAgo("Started " + poll_detail?.created_at)
        tvEndTime.text = poll_detail?.poll_end_date
        var poll_image_url = poll_detail?.poll_image?.trim()
        // Any value starting with "http", including https, is loaded as a remote URL; anything
        // else, blank or null shows the bundled no_image drawable at the same size.
        if (!poll_image_url.isNullOrEmpty() && poll_image_url.startsWith("http"))
            Glide.with(this)
                    .load(poll_image_url)
                    .fitCenter()
                    .override(image_height_width, image_height_width)
                    .placeholder(R.drawable.ic_spinner_of_dots)
                    .error(R.drawable.ic_spinner_of_dots)
                    .into(ivImage)
        else
            Glide.with(this)
                    .load(R.drawable.no_image)
                    .fitCenter()
                    .override(image_height_width, image_height_width)
                    .placeholder(R.drawable.ic_spinner_of_dots)
                    .error(R.drawable.ic_spinner_of_dots)
                    .into(ivImage)

        tvQues.text = poll_detail?.poll_title

        // Clearing and refilling in place keeps the adapter's reference valid, and
        // notifyDataSetChanged then redraws every row.
        if (pollVotelist.size > 0) pollVotelist.clear()
        pollVotelist.addAll(poll_vote)
        poll_detail_adapter.notifyDataSetChanged()
    }

    override fun onItemClicked(pos: Int) {
        // pos indexes the same list the adapter displays, so it matches the tapped row.
        showVoteAlert(pollVotelist[pos])
    }

    private fun showVoteAlert(pollVote: PollVote) {

        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setCancelable(true)
                .setTitle("Message")
                .setMessage("Are you sure you want to select this " + pollVote.ques.second + " ?")
                .setNegativeButton(android.R.string.no) { d, i -> d.dismiss() }
                .setPositiveButton(android.R.string.yes) { d, i ->
                    d.dismiss()
                    // The row's answer key is looked up in the detail's ids map to find the option
                    // id sent to the server; a row without an answer, or a key absent from ids,
                    // yields a null option.
                    val ans = pollVote.ans?.first ?: ""
                    callVoteApi(poll_detail?.id
                            ?: "", poll_detail?.ids?.get(ans), utils.getAndroidDeviceId())
                }
        alertDialog.create().show()
    }

    /**
     * All three parameters may be null or empty here; they are passed to the request unchanged.
     */
    private fun callVoteApi(poll_id: String?, option: String?, deviceId: String?) {

        AndroidNetworking.post(ApiUrl.VOTE)
                .addBodyParameter("poll_id", poll_id)
                .addBodyParameter("option", option)
                .addBodyParameter("device_id", deviceId)
                .setTag(VOTE_API_TAG)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        onVoteResponseReceived(response)
                    }

                    override fun onError(error: ANError) {
                        Log.e("add_vote_api", error.toString())
                        utils.showMessageDialog(getString(R.string.check_internet_connection), getString(R.string.error), false)
                    }

                })
    }

    /**
     * Any reply, successful or not, ends in a dialog; a missing or empty "message" is replaced by
     * the generic error string.
     */
    private fun onVoteResponseReceived(response: JSONObject?) {

        var msg = ""
        if (response != null) {
            msg = response.optString("message", "")
        }
        if (msg.isEmpty()) msg = getString(R.string.error)
        showVoteResponseDialog(msg, getString(R.string.message))
    }

    private fun showVoteResponseDialog(msg: String, title: String) {

        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setCancelable(true)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(android.R.string.no) { d, i -> d.dismiss() }
                .setPositiveButton(android.R.string.yes) { d, i ->
                    d.dismiss()
                    // Only a message containing this exact, case-sensitive phrase closes the
                    // screen, and only after the yes button; no just dismisses.
                    if (msg.contains("Vote Submitted Successfully"))
                        onBackPressed()
                }
        alertDialog.create().show()
    }

    override fun onBackPressed() {
        // Both pending requests are stopped before leaving, whichever path triggered the exit: the
        // back key, the back label or the success dialog.
        AndroidNetworking.cancel(POLL_DETAILS_API_TAG)
        AndroidNetworking.forceCancel(POLL_DETAILS_API_TAG)
        AndroidNetworking.cancel(VOTE_API_TAG)
        AndroidNetworking.forceCancel(VOTE_API_TAG)
        super.onBackPressed()
    }
}
