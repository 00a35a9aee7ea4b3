/*
 * Binds NavigationMenu entries to drawer rows, each with a Glide-loaded icon and a title. Building
 * the adapter requires its context to be a MainActivity. That activity is cast once and then used
 * for three things: reading dimensions, scoping Glide requests, and receiving row taps through
 * onNavigationSelected. Rows are recycled, so every bind reloads the icon, resets the title and
 * replaces the click listener.
 */
package com.news.vigilnews.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.news.vigilnews.R
import com.news.vigilnews.activities.MainActivity
import com.news.vigilnews.models.NavigationMenu
import com.news.vigilnews.utils.Utils

/**
 * Both constructor values are mutable properties. Nothing in this class calls a notify method, so
 * replacing list does not by itself redraw rows.
 */
class DrawerAdapter(var c:Context,var list:List<NavigationMenu>) : RecyclerView.Adapter<DrawerAdapter.DrawerVwHldr>() {
    var utils: Utils
    var mainActivity: MainActivity

    init {
        // The cast throws ClassCastException for any context other than a MainActivity, so a wrong
        // context fails at construction rather than at the first tap.
        mainActivity = c as MainActivity
        utils = Utils(mainActivity)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrawerVwHldr {
        var view:View = LayoutInflater.from(parent.context).inflate(R.layout.item_drawer, parent, false)
        return DrawerVwHldr(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: DrawerVwHldr, position: Int) {
        var navigationMenu:NavigationMenu = list.get(position)

        // The _25sdp dimension is read in pixels on each bind and passed as both width and height
        // of the Glide override.
        var size = mainActivity.resources.getDimensionPixelSize(R.dimen._25sdp)
        // A blank or non-"http" icon (after trimming) loads the bundled no_image drawable
        // instead of a URL. Both branches use the same square size, so recycled rows keep a
        // consistent icon box.
        if (navigationMenu.icon.trim().isEmpty() || !navigationMenu.icon.trim().startsWith("http")){
            Glide.with(mainActivity)
                .load(R.drawable.no_image)
                .fitCenter()
                .override(size, size)
                .placeholder(R.drawable.ic_spinner_of_dots)
                .error(R.drawable.ic_spinner_of_dots)
                .into(holder.ivIcon)
        }else{
            Glide.with(mainActivity)
                .load(navigationMenu.icon.trim())
                .fitCenter()
                .override(size, size)
                .placeholder(R.drawable.ic_spinner_of_dots)
                .error(R.drawable.ic_spinner_of_dots)
                .into(holder.ivIcon)
        }
        holder.tvTitle.setText(navigationMenu.title)

        holder.llParent.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // layoutPosition is read when the tap happens, not captured at bind time. The
                // index sent therefore matches the row's current layout even if items shifted
                // after this holder was bound.
                mainActivity.onNavigationSelected(holder.layoutPosition)
            }

        })
    }
    class DrawerVwHldr(itemView:View) : RecyclerView.ViewHolder(itemView){
        var llParent:LinearLayout = itemView.findViewById(R.id.llParent)
        var ivIcon:ImageView = itemView.findViewById(R.id.ivIcon)
        var tvTitle:TextView = itemView.findViewById(R.id.tvTitle)
    }
}
