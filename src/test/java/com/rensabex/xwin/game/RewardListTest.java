package com.rensabex.xwin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.game.dice.DiceAmountListDialogFragment;
import com.rensabex.xwin.game.slot.Slot;
import com.rensabex.xwin.game.slot.SlotList;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import standin.User;

/** The rewards tables of the three games; Slot's shows its symbol images: the real (native) graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardListTest extends GameTest {
    @Test
    public void rewardTablesForTheChosenStake() throws Exception {
        User user = signIn("rewards@example.com");
        user.ge = 100;
        View dice = openDice(2); // Dice 3: 3 hits x150, 2 hits x10, 1 hit x1
        waitFor(() -> rows(screen()) == 3);
        dice.findViewById(R.id.am).performClick(); // a stake of 5 gems
        idle(10);
        DiceAmountListDialogFragment amounts = (DiceAmountListDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DiceAmountListDialogFragment");
        waitFor(() -> count(amounts.getView(), R.id.li) == 5);
        // The fifth of five stakes: 5 gems.
        tap(amounts.getView().findViewById(R.id.li), 4);
        // 750 = 5 × 150. The next rows are 5 × 10 = 50 and 5 × 1 = 5.
        waitFor(() -> rows(screen()) == 3 && text(row(screen(), 0), R.id.re).equals("750"));
        // The top row shows three marks, as it pays for three hits.
        assertEquals(3, ((ViewGroup) row(screen(), 0).findViewById(R.id.sc)).getChildCount());
        assertEquals("50", text(row(screen(), 1), R.id.re));
        assertEquals("5", text(row(screen(), 2), R.id.re));
        View gems = table(screen()).getView();
        assertEquals(View.VISIBLE, gems.findViewById(R.id.gep).getVisibility()); // what the top reward in gems is worth
        assertTrue(text(gems, R.id.get).contains("750"));

        openLottery(0); // Lotto 3/20: the stake remembered (dice and lottery keep it under the same keys), 5 gems
        waitFor(() -> rows(screen()) == 3);
        // 2,500 = 5 × 500, and 100 = 5 × 20.
        assertEquals("2,500", text(row(screen(), 0), R.id.re));
        assertEquals("100", text(row(screen(), 1), R.id.re));
        assertEquals(View.VISIBLE, table(screen()).getView().findViewById(R.id.gep).getVisibility());

        openFromDrawer(R.string.dr_slotList);
        SlotList machines = screen();
        waitFor(() -> count(machines.getView(), R.id.li) == 1);
        item(machines.getView().findViewById(R.id.li), 0).findViewById(R.id.vi).performClick();
        waitFor(() -> screen() instanceof Slot && rows(screen()) == 8);
        assertEquals("1,000", text(row(screen(), 0), R.id.re)); // its first stake, 10 coins: 6 6 6, x100
        assertEquals("100", text(row(screen(), 1), R.id.re));   // 2 2 2, x10: the first of the second column
        // With a coin stake no gem value is shown.
        assertEquals(View.GONE, table(screen()).getView().findViewById(R.id.gep).getVisibility());
        assertEquals(3, ((ViewGroup) row(screen(), 1).findViewById(R.id.ke)).getChildCount());
    }

    private static Fragment table(Fragment game) {
        return game.getChildFragmentManager().findFragmentById(R.id.res);
    }

    private static int rows(Fragment game) {
        // getChildFragmentManager throws on a fragment not attached, which the screen can be while
        // it is being replaced. A missing table or view counts as 0 rows.
        Fragment table = game.isAdded() ? table(game) : null;
        return table == null || table.getView() == null ? 0 : count(table.getView(), R.id.li);
    }

    private static View row(Fragment game, int position) {
        return item(table(game).getView().findViewById(R.id.li), position);
    }
}
