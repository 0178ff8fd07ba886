package com.rensabex.xwin.jackpot;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rensabex.xwin.AppTest;
import com.rensabex.xwin.R;

/**
 * The jackpot and ticket screens against the stand-in: waiting with the clock running (the screens load after a delay).
 */
public abstract class JackpotAppTest extends AppTest {
    /** The screen shown in the activity's container. */
    protected static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl);
    }
}
