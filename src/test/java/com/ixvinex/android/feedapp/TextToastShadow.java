package com.ixvinex.android.feedapp;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: on a device a text toast carries the platform's transient_notification view,
 * which Helper.showToast restyles. Robolectric's toast has no view, so this one gives it that view.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        Resources resources = Resources.getSystem();
        View view = LayoutInflater.from(context).inflate(resources.getIdentifier("transient_notification", "layout", "android"), null);
        ((TextView) view.findViewById(resources.getIdentifier("message", "id", "android"))).setText(text);
        toast.setView(view);
        return toast;
    }
}
