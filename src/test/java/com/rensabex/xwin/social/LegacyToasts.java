package com.rensabex.xwin.social;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's toasts have no view, as text toasts of apps targeting API 30+; the app targets API 29, where
 * Toast.makeText gives the toast a view (which the code styles with getView()). This gives them one.
 */
@Implements(Toast.class)
public class LegacyToasts extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(new TextView(context));
        return toast;
    }
}
