/*
 * Shows NewsItem records as rows with a thumbnail, title, description and relative time, and opens
 * NewsDetailActivity for the tapped item. Each bind loads the image through Glide scoped to the
 * constructor context. The relative time comes from a Utils instance created once per adapter.
 * Each row gets a click that sends only the item's id to the detail screen, so that screen works
 * from the id rather than from this row's fields.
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
import com.news.vigilnews.activities.NewsDetailActivity
import com.news.vigilnews.models.NewsItem
import com.news.vigilnews.utils.Utils
import java.util.ArrayList

/**
 * list is held by reference and read on every getItemCount and bind, so callers that change it
 * must notify the adapter for RecyclerView to stay consistent.
 */
class NewsAdapter(var c: Context, var list: ArrayList<NewsItem>) : RecyclerView.Adapter<NewsAdapter.NewsVwHldr>() {
    var utils: Utils

    init {
        utils = Utils(c)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsVwHldr {
        var view:View = LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false)
        return NewsVwHldr(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: NewsVwHldr, position: Int) {
        var news:NewsItem = list.get(position)

        // _75sdp in pixels sets a square override box, applied identically whether the real image
        // or the no_image drawable is loaded.
        var size = c.resources.getDimensionPixelSize(R.dimen._75sdp)
        // A blank or non-"http" image (after trimming) shows no_image. Only trimmed strings
        // starting with "http" are handed to Glide as a URL.
        if (news.news_image.trim().isEmpty() || !news.news_image.trim().startsWith("http")){
            Glide.with(c)
                .load(R.drawable.no_image)
                .fitCenter()
                .override(size, size)
                .placeholder(R.drawable.ic_spinner_of_dots)
                .error(R.drawable.ic_spinner_of_dots)
                .into(holder.ivImage)
        }else{
            Glide.with(c)
                .load(news.news_image.trim())
                .fitCenter()
                .override(size, size)
                .placeholder(R.drawable.ic_spinner_of_dots)
                .error(R.drawable.ic_spinner_of_dots)
                .into(holder.ivImage)
        }
        holder.tvTitle.setText(news.news_title)
        holder.tvSubTitle.setText(news.news_description)
        // The shown text is whatever Utils.getTimeAgo returns; created_at is passed to it
        // unchanged.
        holder.tvTimeAgo.setText(utils.getTimeAgo(news.created_at))

        holder.llParent.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val intent = Intent(c, NewsDetailActivity::class.java)
                // news is captured from this bind, so the id sent is the one for the item the row
                // showed when bound. The detail screen must read it under the key news_id.
                intent.putExtra("news_id", news.id)
                c.startActivity(intent)
            }

        })
    }
    /**
     * The five views are looked up once when the holder is created, so binding only sets values on
     * cached references.
     */
    class NewsVwHldr(itemView:View) : RecyclerView.ViewHolder(itemView){
        var llParent:LinearLayout = itemView.findViewById(R.id.llParent)
        var tvTitle:TextView = itemView.findViewById(R.id.tvTitle)
        var tvSubTitle:TextView = itemView.findViewById(R.id.tvSubTitle)
        var tvTimeAgo:TextView = itemView.findViewById(R.id.tvTimeAgo)
        var ivImage:ImageView = itemView.findViewById(R.id.ivImage)
    }
}
