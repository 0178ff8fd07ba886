/*
 * A Robolectric test places one dice ticket and one lottery ticket for the same user, then opens
 * the drawer's list of all game tickets. It checks that the lottery and dice tabs each list that
 * ticket with its game name and ticket code. The page helper finds a tab's list among the tab
 * screen's child fragments.
 */
package com.rensabex.xwin.game;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.game.dice.DiceTicketList;
import com.rensabex.xwin.game.lottery.LotteryTicketList;

import org.junit.Test;

import standin.User;

public class GameTicketListTabTest extends GameTest {
    @Test
    public void allMyGameTickets() throws Exception {
        User user = signIn("tickets@example.com");
        user.co = 1000;
        View dice = openDice(2); // Dice 3
        placeDice(dice, 1, 2, 3);
        waitForTicket(dice, "d3", user, R.id.dtc);
        View lottery = openLottery(0); // Lotto 3/20
        placeLottery(lottery, 7, 8, 9);
        waitForTicket(lottery, "l1", user, R.id.ltc);
        // Two first stakes of 10 coins each: 1000 − 10 − 10 = 980.
        assertEquals(980, user.co, 0);

        openFromDrawer(R.string.dr_gameTicketListTab);
        GameTicketListTab tab = screen();
        TabLayout tabs = tab.getView().findViewById(R.id.tl);
        // The tab count is awaited before the tabs are read.
        waitFor(() -> tabs.getTabCount() == 2);
        assertSecure("user.jsp 19");
        assertEquals(context.getString(R.string.lottery), tabs.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.dice), tabs.getTabAt(1).getText().toString());

        // The lottery tab is position 0 and already selected, so its list is looked up without a
        // tap.
        View lotteryTickets = page(tab, LotteryTicketList.class);
        waitFor(() -> count(lotteryTickets, R.id.li) == 1);
        View shown = item(lotteryTickets.findViewById(R.id.li), 0);
        assertEquals("Lotto 3/20", text(shown, R.id.ty));
        assertEquals("#" + ticketOf(drawOf("l1", user), user).code, text(item(shown.findViewById(R.id.li), 0), R.id.ltc));

        tabs.getTabAt(1).select();
        // The dice list is only looked up after its tab has been selected.
        View diceTickets = page(tab, DiceTicketList.class);
        waitFor(() -> count(diceTickets, R.id.li) == 1);
        shown = item(diceTickets.findViewById(R.id.li), 0);
        assertEquals("Dice 3", text(shown, R.id.ty));
        assertEquals("#" + ticketOf(drawOf("d3", user), user).code, text(item(shown.findViewById(R.id.li), 0), R.id.dtc));
    }

    /**
     * Waits until a child fragment of the given type is attached, then returns the view of the
     * first one found.
     */
    private static View page(Fragment tab, Class<?> type) throws Exception {
        waitFor(() -> tab.getChildFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return tab.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }
}
