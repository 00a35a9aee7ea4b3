/*
 * Checks polls end to end, from the drawer's poll category through a confirmed vote to the
 * recounted share, and checks PollDetailAdapter's percentage and progress bar on hand-built votes.
 * The first test runs against the portal replacement, which keeps the vote so a fresh poll screen
 * shows it. The second binds rows without an activity, feeding the adapter PollVote values
 * directly.
 */
package com.news.vigilnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.news.vigilnews.activities.MainActivity;
import com.news.vigilnews.activities.PollDetailActivity;
import com.news.vigilnews.activities.PollListActivity;
import com.news.vigilnews.adapters.PollDetailAdapter;
import com.news.vigilnews.models.PollVote;

import java.util.Arrays;

import kotlin.Pair;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PollTest extends PortalCase {
    @Test
    public void thePollCategoryListsPollsAndAConfirmedVoteIsCounted() {
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // The drawer row at index 3 is the poll category, which opens the poll list.
        rows(main.findViewById(R.id.rvNavigationView), 5).getChildAt(3).performClick();
        PollListActivity list = open(PollListActivity.class, started());
        RecyclerView polls = rows(list.findViewById(R.id.rvPoll), 2);
        assertEquals(2, polls.getAdapter().getItemCount());
        assertEquals("Which new bus route do you want first?", text(polls.getChildAt(0), R.id.tvQues));

        polls.getChildAt(0).performClick();
        Intent pollIntent = started();
        PollDetailActivity poll = open(PollDetailActivity.class, pollIntent);
        RecyclerView options = rows(poll.findViewById(R.id.rvVote), 3);
        assertEquals("Lake to college", text(options.getChildAt(1), R.id.tvQues));
        // Before any vote the option shows 0%.
        assertEquals("0%", text(options.getChildAt(1), R.id.tvPrcnt));

        options.getChildAt(1).performClick();
        // Tapping an option asks for confirmation, naming the option.
        assertEquals("Are you sure you want to select this Lake to college ?", dialogMessage());
        clickYes();
        // After confirming, the vote is sent and a success dialog follows.
        assertEquals("Vote Submitted Successfully", dialogMessage());
        clickYes();
        // Confirming the success dialog closes the poll screen.
        assertTrue(poll.isFinishing());

        // A fresh poll screen from the same intent loads the counts again.
        options = rows(open(PollDetailActivity.class, pollIntent).findViewById(R.id.rvVote), 3);
        // With one vote in all, the chosen option has 1 of 1, shown as 100% with a count of "1".
        assertEquals("100%", text(options.getChildAt(1), R.id.tvPrcnt));
        assertEquals("1", text(options.getChildAt(1), R.id.tvAns));
        assertEquals("0%", text(options.getChildAt(0), R.id.tvPrcnt));
    }

    @Test
    public void anOptionsShareIsTruncatedAndZeroWithoutAVoteCount() {
        // Each PollVote takes an option pair, a vote count pair or null, the total "3", and a
        // flag; the last argument is a click callback that does nothing here.
        PollDetailAdapter adapter = new PollDetailAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                new PollVote(new Pair<>("a", "Yes"), new Pair<>("a", "1"), "3", true),
                new PollVote(new Pair<>("b", "No"), null, "3", false),
                new PollVote(new Pair<>("c", "Maybe"), new Pair<>("c", "many"), "3", false)), position -> { });
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            // Rows are created and bound by hand with a plain FrameLayout parent, so no
            // RecyclerView or activity is needed.
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            adapter.onBindViewHolder((PollDetailAdapter.PollVwHldr) row, i);
            shown[i] = text(row.itemView, R.id.tvPrcnt) + " " + ((ProgressBar) row.itemView.findViewById(R.id.progress)).getProgress();
        }
        // A count of "1" out of "3" shows 33% and progress 33; a missing count and the non-numeric
        // "many" both show 0.
        assertEquals(Arrays.asList("33% 33", "0% 0", "0% 0"), Arrays.asList(shown));
    }
}
