package com.rensabex.xwin.withdrawal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rensabex.xwin.AppTest;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app started by a signed-in user, and the steps the withdrawal and agent tests share.
 */
public abstract class WithdrawalApp extends AppTest {
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    /** Starts the app and waits until the drawer shows the user's data. */
    protected MainActivity start(String name) throws Exception {
        return start(name, new Intent(Intent.ACTION_MAIN));
    }

    /** Starts the app with this intent (a notification's) and waits until the drawer shows the user's data. */
    protected MainActivity start(String name, Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        TextView userName = activity.findViewById(R.id.dr_un);
        waitUntil(() -> userName.getText().toString().equals(name));
        return activity;
    }

    /** The position of a drawer item, -1 when the drawer doesn't list it. */
    protected int drawerItem(int title) {
        ListView list = activity.findViewById(R.id.dr_li);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(context.getString(title))) return i;
        }
        return -1;
    }

    /** Taps a drawer item as a user does. */
    protected void tapDrawerItem(int title) {
        ListView list = activity.findViewById(R.id.dr_li);
        int position = drawerItem(title);
        assertTrue(position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The screen shown in the container. */
    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl);
    }

    protected <T extends View> T view(int id) {
        return screen().getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Like waitUntil, but lets the clock run too: the tab pages load 100 ms after they are shown. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs what the screens posted (their loads start after 100 ms). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
