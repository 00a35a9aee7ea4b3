/*
 * Settings screen that saves a notification on/off switch under the "show_notif" key through Utils
 * and opens ContactUsActivity from the contact row; the back icon closes it.
 */
package com.news.vigilnews.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import com.news.vigilnews.R
import com.news.vigilnews.utils.Utils

class SettingsActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var utils: Utils
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBack -> onBackPressed()
            R.id.llContactUs -> startActivity(Intent(this@SettingsActivity, ContactUsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        utils = Utils(this)
        // The stored value is applied before the listener is attached, so setting the initial
        // state does not write it back.
        findViewById<SwitchCompat>(R.id.switchNotif).isChecked = utils.getValues("show_notif")
        findViewById<ImageView>(R.id.tvBack).setOnClickListener(this)
        findViewById<SwitchCompat>(R.id.switchNotif).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Every toggle is saved at once; there is no separate save step.
                utils.saveValues("show_notif", isChecked)
            }
        })
        findViewById<LinearLayout>(R.id.llContactUs).setOnClickListener(this)

    }
}
