package com.rensabex.xwin.site;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.rensabex.xwin.AppTest;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The shared screens from the app's start: the drawer, the screen in the container, the screens' delayed loads.
 */
abstract class SiteTest extends AppTest {
    protected MainActivity activity;

    /** Starts the app and opens the drawer item's screen. */
    protected MainActivity start(int item) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (item != 0) {
            android.widget.ListView drawer = activity.findViewById(R.id.dr_li);
            int position = java.util.Arrays.asList(titles()).indexOf(activity.getString(item));
            drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
            later();
        }
        return activity;
    }

    private String[] titles() {
        android.widget.ListAdapter adapter = ((android.widget.ListView) activity.findViewById(R.id.dr_li)).getAdapter();
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) titles[i] = adapter.getItem(i).toString();
        return titles;
    }

    /** Runs what the screens post for a little later (their loads start 100 ms after they open). */
    protected static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Like waitUntil, with the screens' delayed steps (100 ms later) run as they come due. */
    protected static void waitLater(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            later();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    /** The screen in the container. */
    protected Fragment screen() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl);
    }

    protected void tracks() {
        System.out.println(new com.rensabex.xwin.main.DBHelper(context).listTracks("9999999999999").toString().replace("},", "}\n"));
    }

    /** A view of the screen in the container. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) screen().getView().findViewById(id);
    }
}
