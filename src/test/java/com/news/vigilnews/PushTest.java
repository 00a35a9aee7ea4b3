/*
 * Sends a push message straight to the app's messaging service by building the service and
 * starting it with Firebase's messaging event intent, then reads the posted notifications from the
 * shadow NotificationManager. The first test follows the notification's tap intent through the
 * main screen to the news it names; the second turns notifications off in the saved settings
 * first.
 */
package com.news.vigilnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.news.vigilnews.activities.MainActivity;
import com.news.vigilnews.activities.NewsDetailActivity;
import com.news.vigilnews.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends PortalCase {
    private static NotificationManager push() {
        // The message extra holds JSON with a title, body and news id.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("message", "{\"title\": \"Bridge reopens\", \"body\": \"Traffic is back on the old bridge.\", \"id\": 7}");
        // create followed by startCommand delivers the intent as a system start would.
        Robolectric.buildService(MyFirebaseMessaginService.class, message).create().startCommand(0, 1);
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensThatNews() {
        Notification notification = shadowOf(push()).getAllNotifications().get(0);
        assertEquals("Bridge reopens", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Traffic is back on the old bridge.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Notifications are posted on the app's own channel.
        assertEquals("vigil_news", notification.getChannelId());

        // The pending intent's saved intent is what a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        open(MainActivity.class, tap);
        Intent shown = started();
        assertEquals(NewsDetailActivity.class.getName(), shown.getComponent().getClassName());
        // The numeric id in the JSON reaches the detail screen as the string "7".
        assertEquals("7", shown.getStringExtra("news_id"));
    }

    @Test
    public void withNotificationsOffAPushShowsNothing() {
        // Saving the setting off before the push means nothing is posted.
        new Utils(RuntimeEnvironment.getApplication()).saveValues("show_notif", false);
        assertTrue(shadowOf(push()).getAllNotifications().isEmpty());
    }
}
