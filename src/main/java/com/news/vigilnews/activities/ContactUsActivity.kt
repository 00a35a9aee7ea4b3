/*
 * Shows a contact screen with two tabs that swap between two panels, and turns tapped phone
 * numbers and email addresses into dialer or email-client intents. onCreate registers the activity
 * as the one click listener for every tappable view, underlines the contact values and writes them
 * into their views. onClick then dispatches by view id. The dial and email handlers read the
 * number or address back from the tapped view's text, so what is shown is exactly what is dialed
 * or mailed. Failures to start another app are caught and reported through the Utils message
 * dialog.
 */
package com.news.vigilnews.activities

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.news.vigilnews.R
import com.news.vigilnews.utils.Utils
import kotlinx.android.synthetic.main.activity_contact_us.*

class ContactUsActivity : AppCompatActivity(),View.OnClickListener {

    // Created in onCreate before any click can happen, so the error paths in openDialer and
    // openEmailApp can use it.
    private lateinit var utils: Utils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)

        utils = Utils(this)

        // event initialization
        tvBack.setOnClickListener(this)
        tv_school.setOnClickListener(this)
        tv_developer.setOnClickListener(this)
        tvPhoneOwner.setOnClickListener(this)
        tvPhoneSumit.setOnClickListener(this)
        tvEmailOwner.setOnClickListener(this)
        tvEmailSumit.setOnClickListener(this)
        tvNumberDev.setOnClickListener(this)

        // OR-ing in the underline flag keeps the paint flags already set and only adds
        // underlining, which marks these values as tappable.
        tvNumberDev.paintFlags = tvNumberDev.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvNumberDev.text = "5550100101"
        tvPhoneOwner.paintFlags = tvPhoneOwner.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvPhoneOwner.text = "5550100102"
        tvEmailOwner.paintFlags = tvEmailOwner.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvEmailOwner.text = "contact@newsdesk.example"
        tvPhoneSumit.paintFlags = tvPhoneSumit.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvPhoneSumit.text = "5550100103"
        tvEmailSumit.paintFlags = tvEmailSumit.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvEmailSumit.text = "contact@newsdesk.example"
    }

    override fun onClick(v: View?) {
        when (v?.id)
        {
            R.id.tvBack ->
            {
                onBackPressed()
            }
            // The two tabs exclude each other. The tapped tab gets the solid primary color and its
            // panel becomes visible. The other tab gets the outlined drawable and its panel is set
            // to GONE, so it takes no layout space.
            R.id.tv_school ->
            {
                tv_school.setBackgroundColor(ContextCompat.getColor(this@ContactUsActivity,R.color.colorPrimary))
                tv_developer.setBackgroundDrawable(ContextCompat.getDrawable(this@ContactUsActivity,R.drawable.strk_blue_src_white_alpha))
                llSchool.visibility = View.VISIBLE
                llDev.visibility = View.GONE
            }
            R.id.tv_developer ->
            {
                tv_developer.setBackgroundColor(ContextCompat.getColor(this@ContactUsActivity,R.color.colorPrimary))
                tv_school.setBackgroundDrawable(ContextCompat.getDrawable(this@ContactUsActivity,R.drawable.strk_blue_src_white_alpha))
                llSchool.visibility = View.GONE
                llDev.visibility = View.VISIBLE
            }
            R.id.tvNumberDev ->
            {
                openDialer(tvNumberDev.text.toString())
            }
            R.id.tvPhoneOwner ->
            {
                openDialer(tvPhoneOwner.text.toString())
            }
            R.id.tvEmailOwner ->
            {
                openEmailApp(tvEmailOwner.text.toString())
            }
            R.id.tvPhoneSumit ->
            {
                openDialer(tvPhoneSumit.text.toString())
            }
            R.id.tvEmailSumit ->
            {
                openEmailApp(tvEmailSumit.text.toString())
            }

        }
    }

    // Builds the URI by prefixing "tel:+91" to the text as shown, so text "123" gives
    // "tel:+91123". ACTION_DIAL only opens the dialer with the number filled in and never places
    // the call.
    private fun openDialer(phone: String)
    {
        try {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:+91" + phone))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            // If no installed app handles the intent, startActivity throws, and the user sees this
            // dialog instead of the app crashing.
            utils.showMessageDialog("Unable to locate phone dialer app", "Error", true)
        }
    }

    // Sends ACTION_SEND with the address as a one-element EXTRA_EMAIL array, a fixed subject and
    // an empty body. The message/rfc822 type limits the offered apps to those that handle that
    // MIME type.
    private fun openEmailApp(emailId: String) {
        try {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailId))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "VIGIL NEWS CONTACT")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")
            emailIntent.type = "message/rfc822"

            // The chooser makes the user pick a client each time instead of going straight to a
            // default app.
            startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"))

        } catch (e: Exception) {
            utils.showMessageDialog("Unable to locate email app", "Error", true)
        }
    }
}
