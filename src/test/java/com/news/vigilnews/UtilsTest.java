/*
 * Checks Utils.getTimeAgo on yyyy-MM-dd HH:mm:ss timestamps built from the current clock.
 */
package com.news.vigilnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.news.vigilnews.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void timeAgoReadsThePortalsDatesWithOrWithoutStartedAndNothingForNoDate() {
        Utils utils = new Utils(RuntimeEnvironment.getApplication());
        // 7,200,000 ms is 2 × 60 × 60 × 1000, so the stamp lies two hours back.
        String twoHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 7_200_000));
        assertEquals("2 hours ago", utils.getTimeAgo(twoHoursAgo).toString());
        assertEquals("2 hours ago", utils.getTimeAgo("Started " + twoHoursAgo).toString());
        // Blank and null input give an empty string, while non-date text throws.
        assertEquals("", utils.getTimeAgo(" "));
        assertEquals("", utils.getTimeAgo(null));
        assertThrows(ParseException.class, () -> utils.getTimeAgo("yesterday"));
    }
}
