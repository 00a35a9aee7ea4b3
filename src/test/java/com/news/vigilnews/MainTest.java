/*
 * Checks MainActivity's news list, drawer, search, paging and refresh, mostly against the portal
 * replacement's fixed data and once against a server of the test's own made with serve. Each test
 * launches the app through splash, then waits on the main looper with waitUntil or rows because
 * replies arrive on network threads and post back. rows only requires at least the given count
 * with some rows on screen, so exact counts are asserted separately through the adapter. In the
 * portal data All News has twelve items, so the first page lists ten and scrolling to the end adds
 * the last two.
 */
package com.news.vigilnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.news.vigilnews.activities.MainActivity;
import com.news.vigilnews.activities.PollListActivity;
import com.news.vigilnews.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import newsportal.NewsPortal;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainTest extends PortalCase {
    private MainActivity main() {
        // Launches through splash, as a user would, and returns the main screen.
        return launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    private static RecyclerView search(MainActivity main, String term, int found) {
        EditText search = main.findViewById(R.id.edSearch);
        search.setText(term);
        // Fires the keyboard's search action, as the search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The title switching to the search heading shows that the search list has replaced the
        // previous one.
        waitUntil(() -> text(main, R.id.tvTitle).equals("Search News"));
        return rows(main.findViewById(R.id.rvNews), found);
    }

    @Test
    public void allNewsListsTenAPageAndTheNextPageOnScrollingToTheLastRow() {
        MainActivity main = main();
        RecyclerView news = rows(main.findViewById(R.id.rvNews), 10);
        assertEquals("All News", text(main, R.id.tvTitle));
        View first = news.getChildAt(0);
        assertEquals("City council approves new bus lanes", text(first, R.id.tvTitle));
        assertEquals("The council voted to add bus lanes on the main avenue next spring.", text(first, R.id.tvSubTitle));
        // The expected age text comes from the app's own Utils, so the assertion does not depend
        // on the current time.
        assertEquals(new Utils(main).getTimeAgo("2026-12-15 09:30:00").toString(), text(first, R.id.tvTimeAgo));
        assertNotNull(((ImageView) first.findViewById(R.id.ivImage)).getDrawable());
        // The app stores the link it got from the portal's reply on App.
        assertEquals(NewsPortal.ANDROID_APP_LINK, App.Companion.getAndroid_app_link());
        assertEquals(10, news.getAdapter().getItemCount());

        // Scrolling to the tenth and last row of page one makes the app fetch page two; 10 + 2 =
        // 12 rows are then waited for.
        news.smoothScrollToPosition(9);
        rows(news, 12);
        news.smoothScrollToPosition(11);
        waitUntil(() -> news.getLayoutManager().findViewByPosition(11) != null);
        assertEquals("Solar lamps for the night market", text(news.getLayoutManager().findViewByPosition(11), R.id.tvTitle));
        // Past the last page a scroll to the end asks for nothing: no "no news found" dialog
        waitUntil(() -> news.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(12, news.getAdapter().getItemCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theDrawerListsCategoriesAndATapListsThatCategoryOrOpensPolls() {
        MainActivity main = main();
        // The menu button opens the drawer, which only counts as open once its animation has run
        // through computeScroll below.
        main.findViewById(R.id.menu).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drwLayout);
        // computeScroll stands for the frames that Robolectric does not draw
        waitUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        // The drawer lists five categories; index 1 is the one whose news is checked below.
        RecyclerView categories = rows(main.findViewById(R.id.rvNavigationView), 5);
        assertEquals("Sports", text(categories.getChildAt(1), R.id.tvTitle));

        // Tapping a category lists that category's news in place of All News.
        categories.getChildAt(1).performClick();
        waitUntil(() -> text(main, R.id.tvTitle).equals("Sports"));
        RecyclerView news = rows(main.findViewById(R.id.rvNews), 4);
        assertEquals(4, news.getAdapter().getItemCount());
        assertEquals("Local team wins the district final", text(news.getChildAt(0), R.id.tvTitle));

        // The row at index 3 starts the poll list instead of listing news.
        categories.getChildAt(3).performClick();
        assertEquals(PollListActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void searchListsTheMatchingNewsAndAnEmptyTermChangesNothing() {
        MainActivity main = main();
        // One portal item matches this term.
        RecyclerView news = search(main, "library", 1);
        assertEquals(1, news.getAdapter().getItemCount());
        assertEquals("New library opens in the old market", text(news.getChildAt(0), R.id.tvTitle));

        // The fragment shown now is kept to prove that an empty search leaves it untouched.
        Object shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        EditText search = main.findViewById(R.id.edSearch);
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A condition that is already true still idles the main looper once, so anything the empty
        // search posted runs before the check.
        waitUntil(() -> true);
        assertSame(shown, main.getSupportFragmentManager().findFragmentById(R.id.frame_layout));

        // A number that is no category's id is searched for too
        search.setText("2026");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A term with no match shows a dialog, and the heading stays on the search list.
        assertEquals("No news found.", dialogMessage());
        assertEquals("Search News", text(main, R.id.tvTitle));
    }

    @Test
    public void aDragAtTheLastRowAsksForOnePageAtATimeAndAReplyWithoutTheAppLinkStillLists() throws Exception {
        List<String> pages = Collections.synchronizedList(new ArrayList<>());
        serve(form -> {
            // Pulls the page number out of the request form; the replies make ids from the page
            // and row number, so page 2 row 3 gets id "23" and title "News 2.3".
            String page = form.replaceAll(".*page=(\\d+).*", "$1");
            pages.add(page);
            StringJoiner news = new StringJoiner(",");
            for (int i = 1; i <= 10; i++) news.add("{\"id\": \"" + page + i + "\", \"news_title\": \"News " + page + "." + i + "\"}");
            // The reply claims three pages and has no app link field, so a third page would be
            // allowed, and the stored link must fall back to empty.
            return "{\"status\": true, \"data\": {\"news\": [" + news + "], \"total_pages\": 3}}";
        });
        // Opens the main screen directly rather than through splash, so every request goes to this
        // test's server.
        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        RecyclerView news = rows(main.findViewById(R.id.rvNews), 10);
        assertEquals("", App.Companion.getAndroid_app_link());

        news.scrollToPosition(9);
        waitUntil(() -> news.getLayoutManager().findViewByPosition(9) != null);
        // A drag at the last row and its release: two state changes while the next page loads
        long t = SystemClock.uptimeMillis();
        news.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        news.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
        news.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
        // Waits for page two to be added to the first ten rows.
        rows(news, 20);
        // Lets any further requests land before the pages asked for are checked.
        settle();
        // Even though the drag caused two scroll state changes at the last row, only one request
        // went out for page two.
        assertEquals(Arrays.asList("1", "2"), pages);
        assertEquals(20, news.getAdapter().getItemCount());
    }

    @Test
    public void refreshReloadsTheShownListAndBackShowsAllNews() {
        MainActivity main = main();
        // Two portal items match this term.
        RecyclerView news = search(main, "market", 2);

        main.findViewById(R.id.ivRefresh).performClick();
        // Refresh clears the list at once, before the reload's reply arrives.
        assertEquals(0, news.getAdapter().getItemCount());
        rows(news, 2);
        // Refresh reloads the search that is shown, not All News.
        assertEquals("Search News", text(main, R.id.tvTitle));
        assertEquals(2, news.getAdapter().getItemCount());

        // Back leaves the search list and brings back the first page of All News.
        main.findViewById(R.id.tvBack).performClick();
        waitUntil(() -> text(main, R.id.tvTitle).equals("All News"));
        assertEquals(10, rows(main.findViewById(R.id.rvNews), 10).getAdapter().getItemCount());
    }
}
