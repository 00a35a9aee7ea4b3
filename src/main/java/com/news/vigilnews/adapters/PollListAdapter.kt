/*
 * Shows a list of polls in a RecyclerView, one item_poll row per Poll. Rows are inflated once per
 * holder, and each bind fills the start time, end date, image and title from the Poll at that
 * position. Tapping a row starts PollDetailActivity with that Poll attached as a Serializable
 * extra under the key "poll".
 */
package com.news.vigilnews.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.news.vigilnews.R
import com.news.vigilnews.activities.PollDetailActivity
import com.news.vigilnews.models.Poll
import com.news.vigilnews.utils.Utils

import java.io.Serializable

class PollListAdapter(var c: Context, var list: List<Poll>) :RecyclerView.Adapter<PollListAdapter.PollVwHldr>() {
    /**
     * Built once from the adapter's context and reused for every bind.
     */
    var utils = Utils(c)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollVwHldr {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_poll,parent,false)
        return PollVwHldr(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: PollVwHldr, position: Int) {
        val obj = list.get(position)

        // Used as both the width and the height of each image request, so every image is sized to
        // the same square whatever its source.
        val imgDimens = c.resources.getDimensionPixelSize(R.dimen._130sdp)
        // The "Started " prefix is already part of the string handed to getTimeAgo, and its result
        // is shown as it comes back.
        holder.tvStartTime.text = utils.getTimeAgo("Started ${obj.created_at}")
        holder.tvEndTime.text = obj.poll_end_date
        val pollImage = obj.poll_image
        // A non-blank URL that starts with "http" after trimming is loaded from the network.
        // Anything else shows the no_image drawable at the same square size.
        if (pollImage.trim().length > 0 && pollImage.trim().startsWith("http")){
            Glide.with(c).load(pollImage.trim())
                .fitCenter()
                .override(imgDimens,imgDimens)
                .placeholder(R.drawable.ic_spinner_of_dots)
                .error(R.drawable.ic_spinner_of_dots)
                .into(holder.ivImage)
        } else Glide.with(c).load(R.drawable.no_image)
            .fitCenter()
            .override(imgDimens,imgDimens)
            .placeholder(R.drawable.ic_spinner_of_dots)
            .error(R.drawable.ic_spinner_of_dots)
            .into(holder.ivImage)

        holder.tvQues.text = obj.poll_title

        // The listener is set again on each bind and captures this bind's obj, so a recycled row
        // opens the poll it currently shows.
        holder.llParent.setOnClickListener {
            c.startActivity(Intent(c,PollDetailActivity::class.java).putExtra("poll",obj as Serializable))
        }
    }
    /**
     * Finds each child view once when the holder is created, so binds only set values.
     */
    class PollVwHldr(itemView:View) : RecyclerView.ViewHolder(itemView){
        var llParent:LinearLayout = itemView.findViewById(R.id.llParent)
        var tvStartTime:TextView = itemView.findViewById(R.id.tvStartTime)
        var tvEndTime:TextView = itemView.findViewById(R.id.tvEndTime)
        var ivImage:ImageView = itemView.findViewById(R.id.ivImage)
        var tvQues:TextView = itemView.findViewById(R.id.tvQues)
    }
}
