package com.ixvinex.android.feedapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launcherOpens() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixvinex.android.feedapp");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Activity a = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        TextView v = a.findViewById(R.id.toolbar_title_sub);
        assertEquals("Version 1.0", v.getText().toString());
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT " + next);
    }
}
