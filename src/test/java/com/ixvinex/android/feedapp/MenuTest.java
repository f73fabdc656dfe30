/*
 * Checks that each menu row opens its own screen and that Back from the menu opens login. A saved
 * login gives the menu a farmer.
 */
package com.ixvinex.android.feedapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestBase {
    @Test
    public void eachEntryOpensItsScreen() {
        saveLogin();
        Class<?>[] screens = {OrderFodderActivity.class, OrdersActivity.class, MinkWeightActivity.class, MySiteActivity.class, OtherWaresActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // A new menu is built for each row, because opening most of the screens finishes the
            // menu.
            MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
            ListView entries = menu.findViewById(R.id.lvMenu);
            // Five rows, in the same order as the screens array above.
            assertEquals(screens.length, entries.getAdapter().getCount());
            clickRow(entries, i);
            // getNextStartedActivity takes the intent, so each pass sees only the screen it
            // started.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Other wares keeps the menu beneath it, for Back to return to.
            assertEquals(screens[i] != OtherWaresActivity.class, menu.isFinishing());
        }
    }

    @Test
    public void backReturnsToLogin() {
        saveLogin();
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Calls Back directly, and next() asserts that the login screen was started.
        menu.onBackPressed();
        next(menu, LoginActivity.class);
    }
}
