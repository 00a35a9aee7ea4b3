/*
 * Bundles small Android helpers that all work from the Context given at construction, covering
 * dialogs, unit and time formatting, screen and keyboard handling and stored flags. Only the
 * preference methods share state: saveValues writes a boolean into the default SharedPreferences
 * and getValues reads it back, treating a never-written key as true.
 */
package com.news.vigilnews.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.net.Uri
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.text.SimpleDateFormat
import java.util.Calendar

class Utils(val context:Context) {
    /**
     * The dialog's only button uses the platform yes label and just dismisses it; cancelable
     * decides whether the back key may close it.
     */
    fun showMessageDialog(msg:String,title:String,cancelable: Boolean){
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(cancelable)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(android.R.string.yes, { dialog, which ->
                    dialog.dismiss()
                })
        builder.create().show()

    }

    /**
     * Scales by display density and truncates, so 10dp at density 2.625 gives 26 px.
     */
    fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.getDisplayMetrics()).toInt()
    }

    /**
     * Returns an empty string for null or blank input; otherwise it drops a "Started " marker,
     * parses the rest and formats it against now at minute resolution, such as "3 hours ago". Text
     * not matching the pattern makes parse throw.
     */
    fun getTimeAgo(created_at:String?):CharSequence{
        if(created_at!=null && created_at.trim().length>0) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:sss")
            var tm = created_at;
            if (tm.contains("Started ")) tm = tm.replace("Started ", "").trim()

            val date = sdf.parse(tm)
            val time = date.getTime();
            val calendar = Calendar.getInstance()
            return DateUtils.getRelativeTimeSpanString(time, calendar.timeInMillis, DateUtils.MINUTE_IN_MILLIS);
        }
        return ""
    }

    fun screenWidthPx(activity: Activity):Int{
        val display = activity.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size.x
    }

    fun hideKeyboard(activity: Activity) {
        // Check if no view has focus:
        try {
            val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // A fresh View stands in when nothing has focus; any failure is only printed.
            var curretFocusView = if(activity.currentFocus==null) View(activity) else activity.currentFocus
            inputManager.hideSoftInputFromWindow(curretFocusView.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A URL with query v=abc123 gives abc123; a URL without a v parameter gives null.
     */
    fun getVideoId(videoUrl:String):String?{
        val uri = Uri.parse(videoUrl )
        return uri.getQueryParameter("v")
    }

    @SuppressLint("HardwareIds")
    fun getAndroidDeviceId(): String? {
        return Settings.Secure.getString(context.contentResolver,Settings.Secure.ANDROID_ID)
    }

    fun saveValues(key:String,value:Boolean) {
        val _settings = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = _settings.edit()
        editor.putBoolean(key,value)
        editor.apply()
    }

    fun getValues(key:String):Boolean{
        val _settings = PreferenceManager.getDefaultSharedPreferences(context);
        return _settings.getBoolean(key, true)
    }
}
