/*
 * Checks SettingsActivity's notification switch, which saves the show_notif value as soon as it is
 * tapped, and ContactUsActivity's two tabs and contact actions. The first test reaches settings
 * from the main screen's drawer and then opens contact us; the second opens contact us directly.
 * Each action is checked through the intent the app starts.
 */
package com.news.vigilnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.news.vigilnews.activities.ContactUsActivity;
import com.news.vigilnews.activities.MainActivity;
import com.news.vigilnews.activities.SettingsActivity;
import com.news.vigilnews.utils.Utils;

import org.junit.Test;

public class SettingsTest extends PortalCase {
    @Test
    public void theSwitchShowsAndSavesShowNotifAndContactUsOpens() {
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("Settings", text(main.findViewById(R.id.llSettings), R.id.tvTitle));
        main.findViewById(R.id.llSettings).performClick();
        SettingsActivity settings = open(SettingsActivity.class, started());
        SwitchCompat notifications = settings.findViewById(R.id.switchNotif);
        // Notifications start switched on.
        assertTrue(notifications.isChecked());
        // One tap saves the new value at once, without leaving the screen.
        notifications.performClick();
        assertFalse(new Utils(settings).getValues("show_notif"));
        // A fresh settings screen reads the saved value, so its switch starts off.
        assertFalse(((SwitchCompat) open(SettingsActivity.class, new Intent()).findViewById(R.id.switchNotif)).isChecked());

        settings.findViewById(R.id.llContactUs).performClick();
        assertEquals(ContactUsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void contactTabsSwitchPanelsANumberDialsAndAnAddressMails() {
        ContactUsActivity contact = open(ContactUsActivity.class, new Intent());
        View school = contact.findViewById(R.id.llSchool), developer = contact.findViewById(R.id.llDev);
        // The first tab's panel is shown first and the developer panel is hidden.
        assertEquals(View.GONE, developer.getVisibility());
        // Tapping a tab shows its panel and hides the other one.
        contact.findViewById(R.id.tv_developer).performClick();
        assertEquals(View.GONE, school.getVisibility());
        assertEquals(View.VISIBLE, developer.getVisibility());

        contact.findViewById(R.id.tvNumberDev).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // A number opens the dialer with a tel: URI, without calling.
        assertEquals("tel:+915550100101", dial.getDataString());

        contact.findViewById(R.id.tv_school).performClick();
        assertEquals(View.VISIBLE, school.getVisibility());
        contact.findViewById(R.id.tvEmailOwner).performClick();
        // An address goes through a chooser that wraps the mail intent.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The address is the first entry of the mail intent's recipients.
        assertEquals("contact@newsdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
