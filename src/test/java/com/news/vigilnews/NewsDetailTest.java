/*
 * Checks NewsDetailActivity: opening it from a list row, from a shared link through splash and
 * main, its video button and its share action, all against the portal replacement's fixed news.
 * The detail helper opens the screen for a news id and waits for the title to fill in, since the
 * news arrives from a network reply. Intents the app starts are read back with started and opened
 * with open, so each hop between screens is checked as it happens.
 */
package com.news.vigilnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.news.vigilnews.activities.MainActivity;
import com.news.vigilnews.activities.NewsDetailActivity;
import com.news.vigilnews.activities.QuickPlayActivity;
import com.news.vigilnews.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NewsDetailTest extends PortalCase {
    private static NewsDetailActivity detail(String id) {
        NewsDetailActivity detail = open(NewsDetailActivity.class, new Intent().putExtra("news_id", id));
        // An empty title means the reply for this id has not been handled yet.
        waitUntil(() -> !text(detail, R.id.tvTitle).isEmpty());
        return detail;
    }

    @Test
    public void aNewsRowOpensThatNewsByIdAndAnUnknownIdSaysNoNewsFound() {
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // The first row of All News is news "12", and tapping it starts the detail screen with
        // that id.
        rows(main.findViewById(R.id.rvNews), 10).getChildAt(0).performClick();
        Intent shown = started();
        assertEquals("12", shown.getStringExtra("news_id"));
        NewsDetailActivity detail = open(NewsDetailActivity.class, shown);
        waitUntil(() -> text(detail, R.id.tvTitle).equals("City council approves new bus lanes"));
        assertEquals("Asha Rao", text(detail, R.id.tvNewsBy));
        assertEquals("The council voted to add bus lanes on the main avenue next spring.", text(detail, R.id.tvDetails));
        // This news has no video, so the player button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ivPlayer).getVisibility());

        open(NewsDetailActivity.class, new Intent().putExtra("news_id", "999"));
        // An id the portal does not know gives a dialog instead of a filled screen.
        assertEquals("No news found.", dialogMessage());
    }

    @Test
    public void thePlayerPlaysTheLinksVideoIdAndALinkWithoutOneCannotPlay() {
        // News "11" has a video link, so its player button starts QuickPlayActivity.
        NewsDetailActivity detail = detail("11");
        detail.findViewById(R.id.ivPlayer).performClick();
        Intent play = started();
        assertEquals(QuickPlayActivity.class.getName(), play.getComponent().getClassName());
        QuickPlayActivity player = open(QuickPlayActivity.class, play);
        // QuickPlayActivity's content view is the WebView itself, the first child of the content
        // frame.
        WebView web = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // The player page is built from the video id in the intent, and the shadow records the
        // last URL loaded.
        assertEquals("https://www.youtube.com/embed/aqz-KE-bpKQ", shadowOf(web).getLastLoadedUrl());

        // News "8" shows the button, but its link yields no video id, so a tap only shows an error
        // dialog.
        detail = detail("8");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivPlayer).getVisibility());
        detail.findViewById(R.id.ivPlayer).performClick();
        assertEquals("Cannot play video", dialogMessage());
    }

    @Test
    public void shareOffersTheTitleAndTheShareNewsUrl() {
        detail("12").findViewById(R.id.ivShare).performClick();
        // Share goes through the system chooser, which wraps the send intent.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a newline, then the share URL ending in the news id.
        assertEquals("City council approves new bus lanes\nhttp://www.headlinehub.example/share-news/12",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aShareNewsLinkOpensSplashThenMainThenThatNews() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.headlinehub.example/share-news/5"));
        // The manifest routes share links to the splash screen.
        assertEquals(SplashActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Launching with the link intent carries it through splash to the main screen, which then
        // opens the linked news.
        launch(MainActivity.class, link);
        Intent shown = started();
        assertEquals(NewsDetailActivity.class.getName(), shown.getComponent().getClassName());
        NewsDetailActivity detail = open(NewsDetailActivity.class, shown);
        waitUntil(() -> text(detail, R.id.tvTitle).equals("Cricket camp for juniors"));
        // The deep-link id kept on App is cleared once used, so a later start does not reopen that
        // news.
        assertTrue(((App) RuntimeEnvironment.getApplication()).getDeeplink_news_id().isEmpty());
    }
}
