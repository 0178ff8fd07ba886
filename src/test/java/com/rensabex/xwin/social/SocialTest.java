package com.rensabex.xwin.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rensabex.xwin.AppTest;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app started as a user starts it, reaching the screens of friends, follows, rankings, review and adverts.
 */
@Config(qualifiers = "h2000dp")
abstract class SocialTest extends AppTest {
    protected MainActivity activity;

    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Taps the drawer's item with this title. */
    protected void openDrawerItem(int title) {
        ListView list = activity.findViewById(R.id.dr_li);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(context.getString(title))) list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl);
    }

    /** Runs the main looper, its delayed posts included, until the condition holds, or fails after about ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Scrolls while the first row's request is out, so that its view shows the second row's user, and lets the answer come once
     * it is sent: the view still shows that user, with this label on this button.
     */
    protected void scrollAsTheAnswerComes(ViewGroup list, BooleanSupplier sent, int button, int label) throws InterruptedException {
        View first = list.getChildAt(0); // shown, as the main looper must not run before the scroll
        String second = ((TextView) list.getChildAt(1).findViewById(R.id.una)).getText().toString();
        ((AdapterView<?>) list).getAdapter().getView(1, first, list);
        waitFor(sent);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(second, ((TextView) first.findViewById(R.id.una)).getText().toString());
        assertEquals(context.getString(label), ((TextView) first.findViewById(button)).getText().toString());
    }

    /** The shown row of a list (its first one is 0) once the list shows that many rows (the screen is tall enough for the tests' lists). */
    protected static View row(ViewGroup list, int position) throws InterruptedException {
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }
}
