package com.rensabex.xwin.jackpot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rensabex.xwin.AppTest;
import com.rensabex.xwin.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The jackpot and ticket screens against the stand-in: waiting with the clock running (the screens load after a delay).
 */
public abstract class JackpotAppTest extends AppTest {
    /** Runs the main looper, moving its clock on, until the condition holds; fails after about ten seconds. */
    protected static void settle(BooleanSupplier condition) throws InterruptedException {
        // Idles before checking, unlike GameTest.waitFor, and returns as soon as the condition
        // holds. 200 tries of 50 ms move the clock ten seconds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The screen shown in the activity's container. */
    protected static Fragment screen(FragmentActivity activity) {
        // Null until a screen has been added to the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl);
    }
}
