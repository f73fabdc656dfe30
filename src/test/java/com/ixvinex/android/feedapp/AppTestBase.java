package com.ixvinex.android.feedapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvinex.android.feedapp.helpers.FileHelper;
import com.ixvinex.android.feedapp.helpers.WebserviceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server for each test, points the app at it as its settings and
 * WebserviceHelper.REST_URL would, and grants the permissions as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected FileHelper fileHelper;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        WebserviceHelper.REST_URL = server.restUrl();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.WAKE_LOCK, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        fileHelper = new FileHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The service settings a QR code gives. */
    protected void saveServiceSettings() {
        fileHelper.savePropertyToSharedPreferences(string(R.string.key_ws_username), "feedapp");
        fileHelper.savePropertyToSharedPreferences(string(R.string.key_ws_password), "service-secret");
        fileHelper.savePropertyToSharedPreferences(string(R.string.key_ws_url), server.soapUrl());
    }

    /** What a login as farmer 1 keeps. */
    protected void saveLogin() {
        saveServiceSettings();
        fileHelper.savePropertyToSharedPreferences(string(R.string.key_farmer_id), "1");
        fileHelper.savePropertyToSharedPreferences(string(R.string.key_mink_weight_id), "7");
    }

    /** Runs the main looper until the condition holds, while the app's threads and the server work. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen the activity went to, started as Android starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The include-button's button, as a user taps it. */
    protected static void clickButton(Activity activity, int includeId) {
        click(activity.findViewById(includeId).findViewById(R.id.button));
    }

    /** Taps the item of the activity's toolbar menu that has this id. */
    protected static void clickMenuItem(AppCompatActivity activity, int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a list, as a user does. */
    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view that a table shows for a data row. */
    protected static View tableRow(View tableView, int row) {
        return ((ViewGroup) find(tableView, ScrollView.class).getChildAt(0)).getChildAt(row);
    }

    /** Taps a data row of a table, as a user does. */
    protected static void clickTableRow(View tableView, int row) {
        click(tableRow(tableView, row));
    }

    /** The latest dialog the app showed. */
    protected static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    protected static void clickDialogButton(int which) {
        click(((AlertDialog) dialog()).getButton(which));
    }

    protected static void clickDialogButton(android.app.AlertDialog dialog, int which) {
        click(dialog.getButton(which));
    }

    /** The first view of that type in the tree, depth first. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The contrast ratio of a text's colour to the colour of the view behind it (WCAG). */
    protected static double contrast(TextView text, View behind) {
        Drawable background = behind.getBackground();
        double a = luminance(text.getCurrentTextColor()), b = luminance(background instanceof ColorDrawable
                ? ((ColorDrawable) background).getColor() : ((GradientDrawable) background).getColor().getDefaultColor());
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    private static double luminance(int color) {
        double[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) rgb[i] = rgb[i] / 255 <= 0.04045 ? rgb[i] / 255 / 12.92 : Math.pow((rgb[i] / 255 + 0.055) / 1.055, 2.4);
        return 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
    }

    /** Every text shown in the tree, one a line. */
    protected static String texts(View root) {
        StringBuilder out = new StringBuilder();
        if (root.getVisibility() != View.VISIBLE) return "";
        if (root instanceof TextView) out.append(((TextView) root).getText()).append('\n');
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out.toString();
    }
}
