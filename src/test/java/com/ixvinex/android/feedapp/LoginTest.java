package com.ixvinex.android.feedapp;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvinex.android.feedapp.objects.CustomItemObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    private LoginActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixvinex.android.feedapp");
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private void logIn(LoginActivity login, String accountNo, String password) {
        ((EditText) login.findViewById(R.id.etAccountNo)).setText(accountNo);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        click(login.findViewById(R.id.btnLogin).findViewById(R.id.button));
    }

    @Test
    public void settingsByQrCodeThenLoginOpensMenu() {
        LoginActivity login = launch();
        assertTrue(((TextView) login.findViewById(R.id.toolbar_title_sub)).getText().toString().endsWith("1.0"));
        SettingsActivity settings = next(login, SettingsActivity.class);

        Intent scan = new Intent().putExtra("SCAN_RESULT", "Username!=feedapp;Password!=service-secret;Url!=" + server.soapUrl());
        settings.onActivityResult(0x0000c0de, android.app.Activity.RESULT_OK, scan);
        ListView rows = settings.findViewById(R.id.lvItems);
        assertEquals(server.soapUrl(), ((CustomItemObject) rows.getAdapter().getItem(2)).getText());
        click(settings.findViewById(R.id.btnSave).findViewById(R.id.button));
        assertEquals(string(R.string.data_saved), ShadowToast.getTextOfLatestToast());

        login = next(settings, LoginActivity.class);
        logIn(login, "1001", "1234");
        LoginActivity finalLogin = login;
        waitUntil("menu", () -> shadowOf(finalLogin).peekNextStartedActivity() != null);
        next(login, MenuActivity.class);
        assertEquals("1", fileHelper.getPropertyFromSharedPreferences(string(R.string.key_farmer_id)));
        assertEquals("7", fileHelper.getPropertyFromSharedPreferences(string(R.string.key_mink_weight_id)));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        saveServiceSettings();
        LoginActivity login = launch();
        logIn(login, "1001", "wrong");
        waitForToast("The account number or password is wrong.");
    }
}
