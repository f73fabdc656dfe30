/*
 * Drives the login screen against the test server. Each test saves the service settings, launches
 * LoginActivity from the launcher intent, types an account number and a password, and taps login.
 * The results are checked through shared preferences, toasts, the screen that is started next and
 * the farmer records that the server keeps.
 */
package com.ixvinex.android.feedapp;

import android.content.Intent;
import android.widget.EditText;

import com.ixvinex.android.feedapp.services.FCMService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.FarmData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /**
     * Uses the package's launcher intent, so the screen starts as it would from the home screen.
     */
    private LoginActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixvinex.android.feedapp");
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private void logIn(LoginActivity login, String accountNo, String password) {
        ((EditText) login.findViewById(R.id.etAccountNo)).setText(accountNo);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        clickButton(login, R.id.btnLogin);
    }

    private MenuActivity logInToMenu(LoginActivity login, String accountNo, String password) {
        logIn(login, accountNo, password);
        // peek leaves the intent in place, so next() can still take it and check that it is the
        // menu.
        waitUntil("menu", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MenuActivity.class);
    }

    private Map<String, String> farmer(String accountNo) {
        // Looks up the server's farmer record whose AccountNo matches, to see what the login sent.
        return FarmData.find(server.data.farmers, "AccountNo", accountNo);
    }

    @Test
    public void loginKeepsTheFarmerAndOpensTheMenu() {
        saveServiceSettings();
        logInToMenu(launch(), "1001", "1234");
        // Account 1001 with password 1234 is farmer 1 on farm 7 in the server data.
        assertEquals("1", fileHelper.getPropertyFromSharedPreferences(string(R.string.key_farmer_id)));
        assertEquals("7", fileHelper.getPropertyFromSharedPreferences(string(R.string.key_mink_weight_id)));
        assertEquals("1001", fileHelper.getPropertyFromSharedPreferences(string(R.string.key_login_account_no)));
        assertEquals("1234", fileHelper.getPropertyFromSharedPreferences(string(R.string.key_login_password)));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        saveServiceSettings();
        logIn(launch(), "1001", "wrong");
        // Waits because this text comes back from the server, not from the app's own strings.
        waitForToast("The account number or password is wrong.");
    }

    @Test
    public void anEmptyFieldAsksForBoth() {
        saveServiceSettings();
        logIn(launch(), "1001", "");
        // Read at once, with no wait: an empty field is rejected before any request is sent.
        assertEquals(string(R.string.please_give_an_account_number_and_or_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberMeOffClearsAndNoLongerKeepsThePassword() {
        saveServiceSettings();
        fileHelper.savePropertyToSharedPreferences(string(R.string.key_login_password), "1234");
        LoginActivity login = launch();
        // A kept password fills the field at launch.
        assertEquals("1234", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());
        // Unticking remember-me clears the kept password straight away, before any login.
        click(login.findViewById(R.id.imgCheckBox));
        assertEquals("", fileHelper.getPropertyFromSharedPreferences(string(R.string.key_login_password)));

        logInToMenu(login, "1001", "1234");
        // After the login the password is still not kept, and a fresh launch shows an empty field.
        assertEquals("", fileHelper.getPropertyFromSharedPreferences(string(R.string.key_login_password)));
        assertEquals("", ((EditText) launch().findViewById(R.id.etPassword)).getText().toString());
    }

    @Test
    public void theSettingsItemOpensSettings() {
        saveServiceSettings();
        LoginActivity login = launch();
        // Item id 0 is the settings item of the login toolbar.
        clickMenuItem(login, 0);
        next(login, SettingsActivity.class);
    }

    @Test
    public void anotherFarmClearsTheMinkWeighingLayout() {
        saveServiceSettings();
        fileHelper.savePropertyToSharedPreferences(string(R.string.key_mink_weight_id), "7");
        // A drawer layout saved for farm 7, which this login is expected to discard.
        fileHelper.savePropertyToSharedPreferences(string(R.string.key_mink_weight_drawer_object_list), "Growth!=0;true;\n");
        // Account 1002 logs in as farmer 2, so the layout saved for farm 7 no longer applies.
        logInToMenu(launch(), "1002", "abcd");
        assertEquals("", fileHelper.getPropertyFromSharedPreferences(string(R.string.key_mink_weight_drawer_object_list)));
        assertEquals("2", fileHelper.getPropertyFromSharedPreferences(string(R.string.key_farmer_id)));
    }

    @Test
    public void thePushTokenGoesWithTheNextLogin() {
        saveServiceSettings();
        LoginActivity login = launch();
        String token = fileHelper.getPropertyFromSharedPreferences(string(R.string.key_fcm_token));
        // The launch alone already stores a token.
        assertFalse(token.isEmpty());
        logInToMenu(login, "1001", "1234");
        assertEquals(token, farmer("1001").get("DeviceToken"));

        login = launch();
        // A renewed token that reaches the service between two logins replaces the stored one, and
        // the next login sends it.
        Robolectric.buildService(FCMService.class).create().get().onNewToken("renewed-token");
        logInToMenu(login, "1001", "1234");
        assertEquals("renewed-token", farmer("1001").get("DeviceToken"));
    }

    @Test
    public void withoutATokenNoneIsSent() {
        saveServiceSettings();
        // Cleared before the launch and again after it, because a launch can store a token, as the
        // previous test shows.
        fileHelper.savePropertyToSharedPreferences(string(R.string.key_fcm_token), "");
        LoginActivity login = launch();
        fileHelper.savePropertyToSharedPreferences(string(R.string.key_fcm_token), "");
        logInToMenu(login, "1001", "1234");
        // When the stored token is empty, no DeviceToken is recorded for the farmer.
        assertNull(farmer("1001").get("DeviceToken"));
    }
}
