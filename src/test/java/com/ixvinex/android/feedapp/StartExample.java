package com.ixvinex.android.feedapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device would: the stand-in server on 127.0.0.1, the permissions granted,
 * the manifest's launcher activity launched. Prints the screen it shows and the texts on it.
 * Run by the README's start command, not by a plain mvn test.
 */
public class StartExample extends AppTestBase {
    @Test
    public void start() {
        saveServiceSettings();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (stand-in server at " + server.soapUrl() + ")");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint() != null ? "[" + text.getHint() + "]" : null;
            if (shown != null) System.out.println("  " + text.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
