/*
 * Robolectric tests of the app's start. Each one opens SplashActivity with a MAIN intent. The test
 * then checks either the MainActivity intent that follows, together with the categories and push
 * token left on App, or the dialog message shown when the portal is stopped or replies with a
 * false status.
 */
package com.news.vigilnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.news.vigilnews.activities.MainActivity;
import com.news.vigilnews.activities.SplashActivity;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class StartTest extends PortalCase {
    @Test
    public void startFetchesCategoriesTakesATokenAndOpensMain() {
        open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        App app = (App) RuntimeEnvironment.getApplication();
        // Index 3 is the fourth entry, so the test checks the order of the categories as well as
        // their count.
        assertEquals(5, app.getCategoriesDetailsList().size());
        assertEquals("Poll", app.getCategoriesDetailsList().get(3).getCat_name());
        // Only non-emptiness is checked, since the test does not fix the token's value.
        assertFalse(app.getFcmToken().isEmpty());
    }

    @Test
    public void anUnreachablePortalAsksToCheckTheConnection() {
        // The portal is stopped before the splash opens, so its request fails, and a connection
        // message is expected rather than an empty category list.
        portal.stop();
        open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("Please check your internet connection.", dialogMessage());
    }

    @Test
    public void aStatusFalseReplySaysNoCategoriesFound() throws IOException {
        // The reply has a false status and no data, which tests a portal that answers but has no
        // categories, apart from the connection failure above.
        serve(form -> "{\"status\": false}");
        open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("No news categories found.", dialogMessage());
    }

    /** Firebase on a device without Google Play services: the token can't be had. */
    @Implements(FirebaseInstanceId.class)
    public static class NoPushServices {
        @Implementation
        public Task<InstanceIdResult> getInstanceId() {
            // The failed task carries an IOException, and the test below expects the start to go
            // on with an empty token.
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
    }

    /**
     * A shadow only replaces classes that Robolectric instruments, so the Firebase package is
     * listed for NoPushServices to take over getInstanceId.
     */
    @Test
    @Config(shadows = NoPushServices.class, instrumentedPackages = "com.google.firebase.iid")
    public void withoutAPushTokenTheStartStillOpensMain() {
        open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // The expected token is an empty string, not null, when none could be had.
        assertEquals("", ((App) RuntimeEnvironment.getApplication()).getFcmToken());
    }
}
