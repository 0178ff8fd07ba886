package com.rensabex.xwin;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast.makeText gives a toast without a view; on a device the app (target SDK 29) gets one and
 * styles it (toast.getView().setBackgroundResource). This toast keeps its text for ShadowToast and has a view.
 * Set for all tests in robolectric.properties (one sandbox for all: a test class with its own shadows would get
 * its own sandbox, with its own stand-in server pointed to by the same JVM proxy settings).
 */
@Implements(Toast.class)
public class ToastWithView extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getString(resId), duration);
    }

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        toast.setView(view);
        return toast;
    }
}
