/*
 * Robolectric tests spin the slot machine through its buttons and check the reels, the shown
 * totals and the balance against the spins GamePage records. openSlot opens the single machine and
 * waits until its ti view is gone. The first test then finds six symbol images in the app's
 * private directory. A single spin, an auto-spin run stopped by a second tap, and a stake above
 * the balance are each driven by clicks and looper time, with spins filtered to the signed-in user
 * by uc.
 */
package com.rensabex.xwin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.rensabex.xwin.R;
import com.rensabex.xwin.game.slot.Slot;
import com.rensabex.xwin.game.slot.SlotAmountListDialogFragment;
import com.rensabex.xwin.game.slot.SlotList;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.utils.Util;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import standin.GamePage;
import standin.User;

/** Slot decodes its symbol images: the real (native) graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlotTest extends GameTest {
    @Test
    public void playSlot() throws Exception {
        User user = signIn("slot@example.com");
        user.co = 1000;
        View slot = openSlot();
        File images = new ContextWrapper(context).getDir("com.rensabex.xwin", Context.MODE_PRIVATE);
        // The symbol files sl-1-1.png to sl-1-6.png, one for each index from 1 to 6.
        for (int i = 1; i <= 6; i++) assertTrue(new File(images, "sl-1-" + i + ".png").exists());
        assertSecure("slot.jsp 1");
        ViewGroup reels = slot.findViewById(R.id.sl);
        assertEquals(3, reels.getChildCount());

        slot.findViewById(R.id.am).performClick(); // the stake: 50 coins
        idle(10);
        SlotAmountListDialogFragment amounts = (SlotAmountListDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SlotAmountListDialogFragment");
        waitFor(() -> count(amounts.getView(), R.id.li) == 5);
        // Position 1 of the five stakes is 50 coins.
        tap(amounts.getView().findViewById(R.id.li), 1);
        assertEquals("50", text(slot, R.id.am_am));

        slot.findViewById(R.id.bup_bu).performClick(); // one spin
        // runUntil waits for the server to record the spin, and the long idle then lets the reels
        // stop before they are read.
        runUntil(100, () -> spins(user).size() == 1);
        idle(10000);
        GamePage.Spin spin = spins(user).get(0);
        // 1000 less the 50-coin stake, plus what the spin returned.
        assertEquals(1000 - 50 + spin.re, user.co, 0);
        float density = context.getResources().getDisplayMetrics().density;
        for (int j = 0; j < 3; j++) {
            // Each reel must stop scrolled to its drawn key: (6 + ke − 2) × 50 × density, rounded
            // by adding 0.5 before the int cast; with ke 3 and density 1 that is 7 × 50 = 350 px.
            assertEquals((int) ((6 + spin.ke.get(j) - 2) * 50 * density + 0.5f), reels.getChildAt(j).getScrollY());
        }
        assertEquals(Util.format(spin.re), text(slot, R.id.wi_lreco));
        assertSecure("slot.jsp 2");
        assertSecure("slot.jsp 3");

        slot.findViewById(R.id.aup).performClick(); // auto-spin, stopped after the third spin
        // The second tap stops the auto-spin, leaving four spins: the single spin and three
        // automatic ones.
        runUntil(100, () -> spins(user).size() == 4);
        slot.findViewById(R.id.aup).performClick();
        idle(10000);
        assertEquals(4, spins(user).size());
        // The won total includes the first single spin, and wi_treco must show that same sum.
        double won = spins(user).stream().mapToDouble(s -> s.re).sum();
        assertEquals(1000 - 4 * 50 + won, user.co, 0);
        assertEquals(Util.format(won), text(slot, R.id.wi_treco));
    }

    @Test
    public void stakeAboveTheBalanceLeadsToTheDeposit() throws Exception {
        User user = signIn("slot-poor@example.com");
        // Five coins are below the first stake of 10.
        user.co = 5;
        View slot = openSlot();
        slot.findViewById(R.id.bup_bu).performClick(); // the first stake: 10 coins
        // The slot's dialog is the platform AlertDialog, which ShadowAlertDialog returns; the
        // checks wait for a showing dialog with its positive button visible.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing() // not the loading one
                && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.slotSpinGatewayMessage).replaceAll("costType", Util.getAmountType(context, "2")), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The positive button opens the deposit page, while the balance stays at 5 and no spin is
        // recorded.
        assertTrue(screen() instanceof SiteWebView);
        assertEquals("/amount/list/", screen().getArguments().getString("url"));
        assertEquals(5, user.co, 0);
        assertEquals(0, spins(user).size());
    }

    /** Opens the machine from the drawer's list of slots, once its symbol images are in. */
    private View openSlot() throws Exception {
        openFromDrawer(R.string.dr_slotList);
        SlotList machines = screen();
        // The drawer's slot list holds one machine, whose vi button opens it.
        waitFor(() -> count(machines.getView(), R.id.li) == 1);
        item(machines.getView().findViewById(R.id.li), 0).findViewById(R.id.vi).performClick();
        waitFor(() -> screen() instanceof Slot && screen().getView() != null && screen().getView().findViewById(R.id.ti).getVisibility() == View.GONE);
        return screen().getView();
    }

    private static List<GamePage.Spin> spins(User user) {
        // Keeps only this user's spins, matched by uc, in the order GamePage holds them.
        return GamePage.game.spins.stream().filter(s -> s.uc.equals(user.uc)).collect(Collectors.toList());
    }
}
