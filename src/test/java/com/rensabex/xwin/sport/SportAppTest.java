package com.rensabex.xwin.sport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.rensabex.xwin.AppTest;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.MainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Sport screens reached from the app's start: the drawer's item, views found by their text, the app's tracks.
 */
public abstract class SportAppTest extends AppTest {
    /** A fresh app process: no picks left in the bet slips from an earlier test. */
    @Before
    public void freshSlips() {
        SportGameMultiple.matches = new JSONArray();
        SportGameMultiple.show = "0";
        SportGameMultiple.name = "";
        SportGameMixMatchListTab.matches = new JSONArray();
        SportGameMixMatchListTab.show = "0";
        SportGameMixMatchListTab.name = "";
    }

    /** Reads a page of the stand-in as a web view would (GET). */
    protected static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The shown view (id) in the row of the shown text (a host's name, a league's), e.g. the row's odds or info button. */
    protected static <T extends View> T inRowOf(View root, String text, int id) {
        return inRowOf(root, text, id, 0);
    }

    /** The same in the row of the index-th view showing the text. */
    protected static <T extends View> T inRowOf(View root, String text, int id, int index) {
        List<TextView> found = withText(root, text);
        assertTrue("no " + text, found.size() > index);
        for (ViewParent parent = found.get(index).getParent(); parent instanceof View; parent = parent.getParent()) {
            T view = ((View) parent).findViewById(id);
            if (view != null) return view;
        }
        throw new AssertionError("no view in the row of " + text);
    }

    /** The app that openMultiple started, to stop and start it again. */
    protected ActivityController<MainActivity> controller;

    /** Starts the app and opens the multiple / single bet from the drawer, waiting for its game. */
    protected MainActivity openMultiple() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.dr_li);
        String title = context.getString(R.string.dr_sportGameMultiple);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) shadowOf(list).performItemClick(i);
        }
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl) instanceof SportGameMultiple
                && activity.getSupportFragmentManager().findFragmentById(R.id.fl).getView().findViewById(R.id.rl).isShown()
                && withText(activity.findViewById(R.id.vp), "Arsenal").size() > 0);
        return activity;
    }

    /** The view of the screen shown in the activity's container. */
    protected static View screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl).getView();
    }

    /** Like waitUntil, but lets the app's delayed work (its 100 ms posts) run too. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets the app's delayed work (100 ms posts, animations) run. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The shown views under root whose text is the given one. */
    protected static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** The message of the latest dialog if it shows one, else "". */
    protected static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return message != null ? message.getText().toString() : "";
    }

    /** The app's tracks (what it recorded, errors included), oldest first. */
    protected String tracks() {
        StringBuilder text = new StringBuilder();
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT type, description FROM track ORDER BY created", null)) {
            while (cursor.moveToNext()) text.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append('\n');
        }
        return text.toString();
    }
}
