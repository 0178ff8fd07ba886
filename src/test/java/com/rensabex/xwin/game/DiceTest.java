package com.rensabex.xwin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.rensabex.xwin.R;
import com.rensabex.xwin.game.dice.Dice;
import com.rensabex.xwin.game.dice.DiceAmountListDialogFragment;
import com.rensabex.xwin.game.dice.DiceTypeList;
import com.rensabex.xwin.utils.Util;

import org.junit.Test;

import java.util.List;

import standin.GamePage;
import standin.User;

public class DiceTest extends GameTest {
    @Test
    public void playDice() throws Exception {
        User user = signIn("dice@example.com");
        user.co = 1000;
        openFromDrawer(R.string.dr_diceTypeList);
        DiceTypeList types = screen();
        waitFor(() -> count(types.getView(), R.id.li) == 3);
        item(types.getView().findViewById(R.id.li), 1).findViewById(R.id.vi).performClick(); // Dice 2: two dice
        waitFor(() -> screen() instanceof Dice && screen().getView() != null && text(screen().getView(), R.id.dc).startsWith("#"));
        View dice = screen().getView();
        assertEquals("Dice 2", text(dice, R.id.ty));

        dice.findViewById(R.id.am).performClick(); // the stake: 50 coins
        idle(10);
        DiceAmountListDialogFragment amounts = (DiceAmountListDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DiceAmountListDialogFragment");
        waitFor(() -> count(amounts.getView(), R.id.li) == 5);
        tap(amounts.getView().findViewById(R.id.li), 1);
        assertEquals("50", text(dice, R.id.am_am));
        assertEquals("1,500", text(dice, R.id.am_re));

        GridView faces = dice.findViewById(R.id.nu);
        tap(faces, 2);      // die 1: 3
        tap(faces, 6 + 4);  // die 2: 5
        dice.findViewById(R.id.bup_bu).performClick();
        waitFor(() -> count(dice, R.id.li1) > 0);

        GamePage.Draw draw = GamePage.game.draws.get("d2").get(0);
        GamePage.Ticket ticket = draw.tickets.get(0);
        assertEquals(List.of("3", "5"), ticket.nus);
        assertEquals("50", ticket.am);
        assertEquals(950, user.co, 0);

        GamePage.pass(GamePage.DICE_TIME); // the countdown runs out: the draw
        idle(GamePage.DICE_TIME);
        waitFor(() -> draw.ke != null && !text(dice, R.id.dc).equals("#" + draw.code));
        waitFor(() -> count(dice, R.id.li1) > 0);
        idle(3000);
        assertTrue(ticket.st == 3 || ticket.st == 4);
        assertEquals(950 + ticket.re, user.co, 0);
        View shown = item(dice.findViewById(R.id.li1), 0);
        assertEquals("#" + draw.code, text(shown, R.id.dc));
        View shownTicket = item(shown.findViewById(R.id.li), 0);
        if (ticket.st == 3) assertEquals(Util.format(ticket.re), text(shownTicket, R.id.wi_re));
        assertEquals(ticket.st == 3 ? View.VISIBLE : View.GONE, shownTicket.findViewById(R.id.wi).getVisibility());
        assertEquals(ticket.st == 4 ? View.VISIBLE : View.GONE, shownTicket.findViewById(R.id.lo).getVisibility());
    }
}
