/*
 * Robolectric tests drive MySiteActivity against the test server's data in server.data, covering
 * the message list, search, file download and viewing, password change, and the page kept across
 * recreation. Each test saves a login and builds the activity through the controller field. It
 * then polls with waitUntil until a list's adapter holds the expected number of rows, and checks
 * views, toasts and the server's maps. The controller stays in the field so a test can later pause
 * and resume, or recreate, the same activity. Server rows are looked up by their id column through
 * FarmData.find.
 */
package com.ixvinex.android.feedapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.ixvinex.android.feedapp.objects.CustomItemObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stubserver.FarmData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MySiteTest extends AppTestBase {
    /**
     * Set by open or by the extras test for each test; the same controller later drives pause,
     * resume and recreate on that activity.
     */
    private ActivityController<MySiteActivity> controller;

    /**
     * The login is saved before buildActivity because setup runs the activity's start-up at once,
     * so the login must already be in place.
     */
    private MySiteActivity open() {
        saveLogin();
        controller = Robolectric.buildActivity(MySiteActivity.class).setup();
        return controller.get();
    }

    /**
     * The adapter can still be null right after setup, so it is checked before the count; the wait
     * ends only when the count matches exactly, e.g. count 3 waits under the label "3 rows".
     */
    private ListView loaded(MySiteActivity mySite, int listId, int count) {
        ListView list = mySite.findViewById(listId);
        waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * Builds a fresh row view with no recycled view, so the header's text and typeface show the
     * adapter's current data for that position.
     */
    private TextView header(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.tvMessageHeader);
    }

    /**
     * Server values are strings, so callers compare flags such as IsRead with "true".
     */
    private Map<String, String> message(String id) {
        return FarmData.find(server.data.messages, "MessageId", id);
    }

    @Test
    public void messagesShowNewestFirstWithTheUnreadMarked() {
        ListView list = loaded(open(), R.id.lvMessageList, 3);
        assertEquals("New winter feed", header(list, 0).getText().toString());
        assertEquals("Price change", header(list, 2).getText().toString());
        // Masking with BOLD makes a bold italic face count as bold too; row 0 is unread and row 2
        // is read.
        assertEquals(Typeface.BOLD, header(list, 0).getTypeface().getStyle() & Typeface.BOLD);
        // A null typeface is the default face, so it counts as not bold and the null check avoids
        // calling getStyle on null.
        assertEquals(0, header(list, 2).getTypeface() == null ? 0 : header(list, 2).getTypeface().getStyle() & Typeface.BOLD);
    }

    @Test
    public void aTapOpensTheMessageAndMarksItRead() {
        ListView list = loaded(open(), R.id.lvMessageList, 3);
        clickRow(list, 1);
        // Row 1 is the message with id "2"; its server flag and the redrawn header are checked in
        // two separate waits.
        waitUntil("read on the server", () -> message("2").get("IsRead").equals("true"));
        waitUntil("shown read", () -> (header(list, 1).getTypeface() == null ? 0 : header(list, 1).getTypeface().getStyle() & Typeface.BOLD) == 0);
    }

    @Test
    public void searchFiltersByHeaderOrText() {
        MySiteActivity mySite = open();
        ListView list = loaded(mySite, R.id.lvMessageList, 3);
        // Menu item 0 opens the search bar, which must be visible before the search field is used.
        clickMenuItem(mySite, 0);
        assertEquals(View.VISIBLE, mySite.findViewById(R.id.rlSearchBar).getVisibility());
        ((EditText) mySite.findViewById(R.id.etSearchArea)).setText("HOLIDAY");
        waitUntil("one match", () -> list.getAdapter().getCount() == 1);
        ((EditText) mySite.findViewById(R.id.etSearchArea)).setText("can now be ordered");
        waitUntil("a match in the text", () -> list.getAdapter().getCount() == 1 && header(list, 0).getText().toString().equals("New winter feed"));
    }

    @Test
    public void aRefreshShowsMessagesThatArrivedSinceFilteredByTheSearch() {
        MySiteActivity mySite = open();
        ListView list = loaded(mySite, R.id.lvMessageList, 3);
        ((EditText) mySite.findViewById(R.id.etSearchArea)).setText("holiday");
        waitUntil("one match", () -> list.getAdapter().getCount() == 1);
        server.data.addMessage("1", "Route change", "The truck comes in the morning before the holiday.");
        // Pausing and resuming makes the activity load again; the new message contains "holiday",
        // so the filtered count goes from 1 to 2, and the newest row comes first.
        controller.pause().resume();
        waitUntil("the new match", () -> list.getAdapter().getCount() == 2);
        assertEquals("Route change", header(list, 0).getText().toString());
    }

    @Test
    public void aTappedFileIsFetchedSavedAndShown() throws Exception {
        MySiteActivity mySite = open();
        click(mySite.findViewById(R.id.btnFiles));
        ListView list = loaded(mySite, R.id.lvFile, 1);
        clickRow(list, 0);
        // The saved file is expected in the public Downloads folder, under the file's shown name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Price list.pdf");
        waitUntil("the file dialog", () -> saved.exists() && find(dialog().getWindow().getDecorView(), PDFView.class) != null);
        // ISO-8859-1 maps each byte to one char, so the PDF magic header can be checked without
        // charset errors.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith("%PDF-"));
        assertEquals(saved, find(dialog().getWindow().getDecorView(), PDFView.class).getFile());

        // A file that can't be written, here as a folder stands in its place, shows the error and
        // no viewer.
        click(dialog().findViewById(R.id.btnFileDialog));
        // Deleting the file and making a folder with the same path means the next save fails on
        // open.
        assertTrue(saved.delete() && saved.mkdir());
        clickRow(list, 0);
        // The toast is the path followed by the I/O error text.
        waitForToast(saved.getPath() + " (Is a directory)");
        assertFalse(dialog().isShowing());
    }

    /**
     * Needs the settings page open first. Fills the first three rows of the dialog list in order
     * (old, new, repeat) through their item objects rather than their views, then confirms.
     */
    private void changePassword(MySiteActivity mySite, String old, String first, String again) {
        clickButton(mySite, R.id.btnChangeFarmerPassword);
        ListView rows = dialog().findViewById(R.id.list);
        String[] values = {old, first, again};
        for (int i = 0; i < 3; i++) ((CustomItemObject) rows.getAdapter().getItem(i)).setText(values[i]);
        click(dialog().findViewById(R.id.btnConfirm));
    }

    @Test
    public void aPasswordChangeChecksItsFieldsThenLetsTheServerDecide() {
        MySiteActivity mySite = open();
        click(mySite.findViewById(R.id.btnSettings));
        changePassword(mySite, "1234", "new-pass", "");
        assertEquals(string(R.string.please_fill_out_all_fields), ShadowToast.getTextOfLatestToast());
        changePassword(mySite, "1234", "new-pass", "other-pass");
        assertEquals(string(R.string.the_new_passwords_does_not_match), ShadowToast.getTextOfLatestToast());
        // Both local checks pass here, so the server's answer decides, and farmer 1's stored
        // password stays unchanged.
        changePassword(mySite, "wrong", "new-pass", "new-pass");
        waitForToast("The old password is wrong.");
        assertEquals("1234", FarmData.find(server.data.farmers, "FarmerId", "1").get("Password"));
    }

    @Test
    public void aChangedPasswordSendsToLoginWhereOnlyTheNewOneWorks() {
        // A stored password is set first, so the test can show that a successful change clears it.
        fileHelper.savePropertyToSharedPreferences(string(R.string.key_login_password), "1234");
        MySiteActivity mySite = open();
        click(mySite.findViewById(R.id.btnSettings));
        changePassword(mySite, "1234", "new-pass", "new-pass");
        waitForToast(string(R.string.password_changed_log_in_again));
        assertEquals("", fileHelper.getPropertyFromSharedPreferences(string(R.string.key_login_password)));
        LoginActivity login = next(mySite, LoginActivity.class);

        ((EditText) login.findViewById(R.id.etAccountNo)).setText("1001");
        ((EditText) login.findViewById(R.id.etPassword)).setText("1234");
        clickButton(login, R.id.btnLogin);
        waitForToast("The account number or password is wrong.");
        ((EditText) login.findViewById(R.id.etPassword)).setText("new-pass");
        clickButton(login, R.id.btnLogin);
        // Waits for a started activity before next checks that it is the menu.
        waitUntil("menu", () -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, MenuActivity.class);
    }

    @Test
    public void theMessagesExtraOpensTheMessagesPageKeptOnRotationAndBackGoesToTheMenu() {
        saveLogin();
        // The ShowMessages extra opens the messages page first.
        controller = Robolectric.buildActivity(MySiteActivity.class, new Intent().putExtra("ShowMessages", true)).setup();
        loaded(controller.get(), R.id.lvMessageList, 3);
        click(controller.get().findViewById(R.id.btnFiles));
        // After switching to files, recreate must restore the files page, so the message list is
        // no longer in the view tree.
        MySiteActivity mySite = controller.recreate().get();
        loaded(mySite, R.id.lvFile, 1);
        assertNull(mySite.findViewById(R.id.lvMessageList));
        mySite.onBackPressed();
        next(mySite, MenuActivity.class);
    }
}
