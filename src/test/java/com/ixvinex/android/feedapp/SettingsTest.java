/*
 * Drives SettingsActivity in Robolectric: a scanner result handed back by the test fills the list
 * of settings, saving writes them to shared preferences and moves on to LoginActivity, and a
 * service code typed into a menu dialog unhides the list for typing by hand. Codes are parts of
 * the form Key!=value joined by ';'; the tests read the username from row 0 and the password from
 * row 1.
 */
package com.ixvinex.android.feedapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvinex.android.feedapp.helpers.Helper;
import com.ixvinex.android.feedapp.objects.CustomItemObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps scan and hands back what the scanner read. */
    private void scan(SettingsActivity settings, String contents) {
        clickButton(settings, R.id.btnScanQRCode);
        ShadowActivity.IntentForResult scanner = shadowOf(settings).getNextStartedActivityForResult();
        // Starting an activity for a result is also recorded among the plain started activities,
        // so this takes that record off; otherwise the scanner intent would be what a later next()
        // or the null check after Back finds.
        shadowOf(settings).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
        // The scanned text goes back under SCAN_RESULT with RESULT_OK, as the scanner's own result
        // would.
        shadowOf(settings).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }

    private String row(SettingsActivity settings, int index) {
        // Reads the adapter's item rather than a row view, so a value counts only once the
        // activity has put it into the model.
        return ((CustomItemObject) ((ListView) settings.findViewById(R.id.lvItems)).getAdapter().getItem(index)).getText();
    }

    @Test
    public void withoutSettingsLoginSendsToSettingsWhereAQrCodeFillsAndSavesThem() {
        // Started with the package's launcher intent and with no settings saved; the test expects
        // it to send straight on to SettingsActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                getApplication().getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName())).setup().get();
        SettingsActivity settings = next(login, SettingsActivity.class);
        scan(settings, "Username!=feedapp;Password!=service-secret;Url!=" + server.soapUrl());
        assertEquals("feedapp", row(settings, 0));
        assertEquals("service-secret", row(settings, 1));
        clickButton(settings, R.id.btnSave);

        assertEquals(string(R.string.data_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(server.soapUrl(), fileHelper.getPropertyFromSharedPreferences(string(R.string.key_ws_url)));
        next(settings, LoginActivity.class);
    }

    @Test
    public void aCodeWithoutThreeKeyValuePartsIsRefused() {
        SettingsActivity settings = open();
        // Here Password is joined with '=' rather than '!=', leaving two well-formed parts; the
        // second code has two parts and no Url.
        scan(settings, "Username!=feedapp;Password=service-secret;Url!=" + server.soapUrl());
        assertEquals(string(R.string.wrong_qr_code), ShadowToast.getTextOfLatestToast());
        scan(settings, "Username!=feedapp;Password!=service-secret");
        assertEquals(string(R.string.wrong_qr_code), ShadowToast.getTextOfLatestToast());
        // Neither refused code put anything into the list, so the username row is still empty.
        assertEquals("", row(settings, 0));
    }

    private void typeServiceCode(SettingsActivity settings, String code) {
        clickMenuItem(settings, 0);
        find(dialog().getWindow().getDecorView(), EditText.class).setText(code);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void theServiceCodeUnlocksTypingByHand() {
        SettingsActivity settings = open();
        ListView rows = settings.findViewById(R.id.lvItems);
        // Picks whichever of two wrong codes differs from what GenerateServicePassword returns, so
        // the refusal cannot happen by chance.
        typeServiceCode(settings, "00000000".equals(Helper.GenerateServicePassword()) ? "11111111" : "00000000");
        assertEquals(string(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, rows.getVisibility());

        typeServiceCode(settings, Helper.GenerateServicePassword());
        assertEquals(View.VISIBLE, rows.getVisibility());
        ((EditText) rows.getAdapter().getView(0, null, rows).findViewById(R.id.etText)).setText("typed-user");
        assertEquals("typed-user", row(settings, 0));
    }

    @Test
    public void backWithUnsavedChangesAsksWhetherToSave() {
        SettingsActivity settings = open();
        scan(settings, "Username!=feedapp;Password!=service-secret;Url!=" + server.soapUrl());
        settings.onBackPressed();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(string(R.string.you_have_made_changes)));
        // Declining to save keeps the screen open with a reminder toast; the second Back, answered
        // yes, saves and goes on to LoginActivity.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(string(R.string.please_save_your_settings), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        settings.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("feedapp", fileHelper.getPropertyFromSharedPreferences(string(R.string.key_ws_username)));
        next(settings, LoginActivity.class);
    }

    @Test
    public void backWithoutSettingsAsksForAScan() {
        SettingsActivity settings = open();
        settings.onBackPressed();
        assertEquals(string(R.string.please_scan_a_qr_code), ShadowToast.getTextOfLatestToast());
    }
}
