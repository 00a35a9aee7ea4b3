/*
 * Adapts Glide to the album picker's loader interface. An album file is loaded by its path through
 * the URL overload, which decodes a 200 by 200 thumbnail and shows a dotted spinner while loading
 * or on error.
 */
package com.news.vigilnews.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.news.vigilnews.R
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader

class MediaLoader: AlbumLoader {
    override fun load(imageView: ImageView, albumFile: AlbumFile) {
        load(imageView, albumFile.path)
    }

    override fun load(imageView: ImageView, url: String) {
        Glide.with(imageView.context)
                .load(url)
                .override(200,200)
                .error(R.drawable.ic_spinner_of_dots)
                .placeholder(R.drawable.ic_spinner_of_dots)
                .into(imageView)
    }
}
