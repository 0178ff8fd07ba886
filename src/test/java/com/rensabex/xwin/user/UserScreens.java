package com.rensabex.xwin.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.rensabex.xwin.AppTest;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The sign-in and account screens' tests: the app started, its screens' delayed steps run, their dialogs answered.
 */
public abstract class UserScreens extends AppTest {
    /**
     * Set by start(); the helpers below read their screen from it, so start() must run before
     * them.
     */
    protected MainActivity activity;

    /**
     * Builds MainActivity and runs it through create, start, resume and visible before returning
     * it.
     */
    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Like waitUntil, also running what the screens post with a delay. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds, each moving the looper clock 100 ms and sleeping 30 ms: posted delays of up
        // to about 20 seconds get run, over about 6 seconds of real time.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(30);
        }
        // On a timeout, prints the twelve newest rows of the app's track table, newest first,
        // before the assertion fails.
        if (!condition.getAsBoolean()) {
            android.database.Cursor cursor = new com.rensabex.xwin.main.DBHelper(org.robolectric.RuntimeEnvironment.getApplication()).getReadableDatabase()
                    .rawQuery("SELECT type, description FROM track ORDER BY rowid DESC LIMIT 12", null);
            while (cursor.moveToNext()) System.out.println("TRACK " + cursor.getString(0) + " " + cursor.getString(1));
        }
        // Checks one last time, so a condition that came true during the printout still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected Fragment screen() {
        // R.id.fl holds the current screen; this is null before any screen is shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl);
    }

    protected void type(int id, String text) {
        ((EditText) screen().getView().findViewById(id)).setText(text);
    }

    protected void click(int id) {
        screen().getView().findViewById(id).performClick();
    }

    /** Waits for a new dialog showing this message and presses its OK button. */
    protected void ok(int message) throws InterruptedException {
        String text = context.getString(message);
        // The alert must be showing and carry exactly this text, so a dialog left from an earlier
        // step is not pressed.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message(ShadowDialog.getLatestDialog()).equals(text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        android.widget.TextView view = dialog.findViewById(android.R.id.message);
        // A dialog without a message view gives an empty text instead of a null.
        return view != null ? view.getText().toString() : "";
    }

    protected String pref(String key) {
        // A key that was never saved reads as an empty string.
        return context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString(key, "");
    }
}
