/*
 * Turns incoming push messages into a system notification. onMessageReceived acts only when Utils
 * reports "show_notif" as true, parses the "message" data field as JSON and passes its title, body
 * and id to sendNotification. sendNotification builds a notification that opens MainActivity with
 * the id as an extra, registers the channel first on Android O and later, and posts under a fixed
 * id.
 */
package com.news.vigilnews

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.news.vigilnews.activities.MainActivity
import com.news.vigilnews.utils.Utils

import org.json.JSONObject

class MyFirebaseMessaginService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        // When this check fails, nothing runs, not even the log line below.
        if(Utils(this).getValues("show_notif")){
            val data = remoteMessage?.data

            if (data!= null) {
                val message = data.get("message")
                if (message != null) {
                    try {
                        // The payload is a JSON string inside the data map; malformed JSON throws
                        // and is caught, so no notification appears. Missing keys do not throw:
                        // optString gives "" and optInt gives 0, so {"title":"A"} shows title A,
                        // an empty body and id 0.
                        val jsonObject = JSONObject(message)
                        val title = jsonObject.optString("title")
                        val description = jsonObject.optString("body")
                        sendNotification(title, description,jsonObject.optInt("id"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
            // Logs the raw data map, or the fallback text when the message had no data.
            Log.e("PUSH_NOTIFICATON-->", data?.toString() ?: "Unable to generate push notification")
        }


    }

    private fun sendNotification(title: String, body: String,id:Int) {
        val context = this
        val contentIntent = Intent(context, MainActivity::class.java)
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // MainActivity receives the news id as the int extra "id".
        contentIntent.putExtra("id", id)

        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent whose extras are overwritten by the latest id.
        val pending = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT)



        val channelId = getString(R.string.default_notification_channel_id)
        val channelName = getString(R.string.app_name)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true) //auto dismiss notification after tap action
                .setSound(soundUri)// add sound for more notice
                .setDefaults(Notification.DEFAULT_LIGHTS or Notification.DEFAULT_VIBRATE) // lights and vibration
                .setContentIntent(pending)
        // Both branches set the same icon; only Lollipop and later also tint it with the accent
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
            notificationBuilder.setColor(resources.getColor(R.color.colorAccent))
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
        }
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // From Android O a notification must belong to a channel, so the channel is created before
        // notify; on those versions its sound, lights and vibration settings apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
            // The channel description is set from the body of the current message.
            notificationChannel.description=body
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)

            notificationChannel.setSound(soundUri, audioAttributes)
            manager.createNotificationChannel(notificationChannel)
            notificationBuilder.setChannelId(channelId)
        }
        // Because the id is always 0, a new push replaces the previous notification instead of
        // stacking beside it.
        manager.notify(0, notificationBuilder.build())
    }
}
