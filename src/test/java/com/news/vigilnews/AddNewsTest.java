/*
 * Drives the add-news flow under Robolectric against the portal replacement that PortalCase
 * starts: MainActivity's add button and its confirmation dialog lead to AddNewsActivity's form.
 * The private helpers each do one form step (pick a photo, choose a category, type, post) and hand
 * back what the tests check. Because each test orders these steps itself, the tests can probe the
 * order of the form's checks, a full upload that then shows up in the list, and a back press while
 * the upload runs. The main screen is kept in a field so a test can refresh it once the form has
 * closed.
 */
package com.news.vigilnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.news.vigilnews.activities.AddNewsActivity;
import com.news.vigilnews.activities.MainActivity;
import com.news.vigilnews.adapters.NewsAdapter;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AddNewsTest extends PortalCase {
    /**
     * Set by addNews and null until it runs; the first test reads it after the form finishes to
     * refresh the list below.
     */
    private MainActivity main;

    private AddNewsActivity addNews() {
        // Goes through the splash screen first, as a user would, and ends on the main screen that
        // splash starts.
        main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.ivAdd).performClick();
        // The add button first asks for confirmation; clickYes waits for that dialog to show
        // before pressing its positive button.
        clickYes();
        // The form is built from the intent the app itself started, so it gets exactly the extras
        // the app passed.
        return open(AddNewsActivity.class, started());
    }

    /** Picks a photo in Album's picker: its activity hands the chosen files to sResult. */
    private static void pickPhoto(AddNewsActivity add) throws IOException {
        add.findViewById(R.id.tvSelectPic).performClick();
        // Album's picker activity is only checked as started, never run.
        assertEquals(AlbumActivity.class.getName(), started().getComponent().getClassName());
        // A temporary file with a .jpg name and four bytes of content stands in for the chosen
        // photo.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        AlbumFile picked = new AlbumFile();
        picked.setPath(photo.getPath());
        // Calling the picker's static result callback directly delivers the one-file choice, as
        // the picker would on a real pick.
        AlbumActivity.sResult.onAction(new ArrayList<>(Collections.singletonList(picked)));
    }

    private static void chooseCategory(AddNewsActivity add, int position) {
        // Position doubles as the row id in performItemClick; dialog() waits until the category
        // dialog is showing.
        add.findViewById(R.id.tvCategory).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, position, position);
    }

    /**
     * Sets the text directly, with no key events, which is enough for the form to read it on post.
     */
    private static void type(AddNewsActivity add, int field, String text) {
        ((EditText) add.findViewById(field)).setText(text);
    }

    private static String post(AddNewsActivity add) {
        add.findViewById(R.id.tvPost).performClick();
        // Returns the message of the next dialog that shows one, whether a check's complaint or
        // the success message.
        return dialogMessage();
    }

    @Test
    public void aPostedNewsIsUploadedWithItsPhotoAndThenListed() throws IOException {
        AddNewsActivity add = addNews();
        add.findViewById(R.id.tvCategory).performClick();
        ListAdapter categories = ((AlertDialog) dialog()).getListView().getAdapter();
        // The category dialog offers three entries, and index 2 is the one picked below.
        assertEquals(3, categories.getCount());
        assertEquals("Technology", categories.getItem(2));
        ((AlertDialog) dialog()).getListView().performItemClick(null, 2, 2);
        assertEquals("Technology", text(add, R.id.tvCategory));
        pickPhoto(add);
        // Once a photo is chosen, the photo prompt is hidden.
        assertEquals(View.GONE, add.findViewById(R.id.tvSelectPic).getVisibility());
        type(add, R.id.edNewsTitle, "Robots clean the river");
        type(add, R.id.edBy, "Meera Nair");
        type(add, R.id.edDesc, "A school team built robots that pick up plastic.");

        assertEquals("News added successfully", post(add));
        // Confirming the success dialog closes the form.
        clickYes();
        assertTrue(add.isFinishing());

        // The refresh button on the screen below reloads the list, so the new news, listed first,
        // is the one just posted.
        main.findViewById(R.id.ivRefresh).performClick();
        NewsAdapter news = (NewsAdapter) rows(main.findViewById(R.id.rvNews), 10).getAdapter();
        assertEquals("Robots clean the river", news.getList().get(0).getNews_title());
        // Picking the row at index 2 stores category "3" for this data.
        assertEquals("3", news.getList().get(0).getCategory());
        // Only the ending of the image path is checked, so the test does not depend on the rest of
        // the returned path.
        assertTrue(news.getList().get(0).getNews_image().endsWith("/uploads/13.jpg"));
    }

    @Test
    public void theFormIsCheckedInOrderPhotoTitleCategoryByDescription() throws IOException {
        AddNewsActivity add = addNews();
        // With nothing filled in, the first complaint is about the photo; each later post fills
        // one more field and gets the next complaint.
        assertEquals("Please select image", post(add));
        pickPhoto(add);
        assertEquals("Please add title", post(add));
        type(add, R.id.edNewsTitle, "Robots clean the river");
        assertEquals("Please select category", post(add));
        chooseCategory(add, 0);
        assertEquals("Please add By", post(add));
        type(add, R.id.edBy, "Meera Nair");
        assertEquals("Please add description", post(add));
    }

    @Test
    public void backDuringTheUploadShowsNoDialogOnTheClosedScreen() throws Exception {
        AddNewsActivity add = addNews();
        chooseCategory(add, 2);
        pickPhoto(add);
        type(add, R.id.edNewsTitle, "Robots clean the river");
        type(add, R.id.edBy, "Meera Nair");
        type(add, R.id.edDesc, "A school team built robots that pick up plastic.");
        add.findViewById(R.id.tvPost).performClick();
        // Back is pressed before the upload's reply has been handled.
        add.onBackPressed();
        // Lets the upload reply arrive and runs whatever it posted to the main looper.
        settle();
        assertTrue(add.isFinishing());
        // The latest dialog is still the upload's progress dialog, so the reply opened no new
        // dialog on the finished screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }
}
