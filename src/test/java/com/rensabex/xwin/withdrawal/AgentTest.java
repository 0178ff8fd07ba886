/*
 * Tests the agent screens: entering or declining a referrer's P.Code, becoming an agent and
 * sharing the code, a guest sent to connect first, and an agent's revenue and referred users.
 * Users and agent data are written straight into User objects and the static maps of
 * WithdrawalPage, the app is started, and the results are read back from those maps. Tab pages
 * load after a delay, so page lookups run inside waitFor, which advances the main looper's clock.
 * page() is null until a page has a view, so every condition tests the page type before reading
 * its text.
 */
package com.rensabex.xwin.withdrawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.agent.Agent;
import com.rensabex.xwin.agent.AgentCode;
import com.rensabex.xwin.agent.AgentRevenueList;
import com.rensabex.xwin.agent.AgentTab;
import com.rensabex.xwin.agent.AgentUserList;
import com.rensabex.xwin.main.AmountListTab;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.utils.CustomGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.User;
import standin.WithdrawalPage;

public class AgentTest extends WithdrawalApp {
    /** Opens the agent's tab ("2") as the agent-bonus notification does (in 18). */
    private void openAgent(String name) throws Exception {
        start(name, new Intent(Intent.ACTION_MAIN).putExtra("in", "18"));
        idle();
    }

    /** The page the P.Code tabs show. */
    private Fragment page() {
        // Takes the first child fragment that is menu-visible and has a view, which is the page on
        // show. Returns null before any page has a view.
        for (Fragment fragment : screen().getChildFragmentManager().getFragments()) {
            if (fragment.isMenuVisible() && fragment.getView() != null) return fragment;
        }
        return null;
    }

    private <T extends View> T pageView(int id) {
        return page().getView().findViewById(id);
    }

    private String pageText(int id) {
        return ((TextView) pageView(id)).getText().toString();
    }

    private User agent(String email, String name) {
        // Creates the user and registers its user code in WithdrawalPage.agents, so that entering
        // this code is accepted.
        User agent = server.addUser(email, "secret1");
        agent.un = name;
        WithdrawalPage.agents.add(agent.uc);
        return agent;
    }

    /** The user enters P.Codes on the first tab. */
    private User openAgentCode(String email) throws Exception {
        User user = signIn(email);
        // Set before start, because start waits for this name to appear in the drawer.
        user.un = "newcomer";
        start("newcomer");
        // the amount list's agent-code offer
        tapDrawerItem(R.string.dr_amountListTab);
        // More than three offers must be listed so that position 3 exists.
        waitFor(() -> screen() instanceof AmountListTab && screen().getView().findViewById(R.id.li) instanceof GridView
                && ((GridView) screen().getView().findViewById(R.id.li)).getCount() > 3);
        GridView offers = screen().getView().findViewById(R.id.li);
        // Builds the fourth row from the adapter with no recycled view instead of reading a
        // laid-out child, then taps its button to reach the agent-code page.
        offers.getAdapter().getView(3, null, offers).findViewById(R.id.bu).performClick();
        idle();
        // The page counts as loaded once te2 has text.
        waitFor(() -> page() instanceof AgentCode && !pageText(R.id.te2).isEmpty());
        return user;
    }

    private void clickPage(int id) {
        pageView(id).performClick();
        idle();
    }

    @Test
    public void entersAReferrersPCode() throws Exception {
        User agent = agent("agent1@example.com", "Ann Agent");
        User user = openAgentCode("referred@example.com");
        // The page offers 50. The same 50 is later credited to ge once a code is accepted.
        assertTrue(pageText(R.id.te2).contains("50"));
        assertSecure("user.jsp 10");

        ((EditText) pageView(R.id.puc)).setText(agent.uc);
        clickPage(R.id.bu1);
        waitFor(() -> context.getString(R.string.agentCodeSuccessMessage).equals(dialogMessage()));
        // codes maps the user's code to the referrer's code.
        assertEquals(agent.uc, WithdrawalPage.codes.get(user.uc));
        assertEquals(50, user.ge, 0);
        assertSecure("user.jsp 6");

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the success dialog leaves the agent tab.
        assertFalse(screen() instanceof AgentTab);
    }

    @Test
    public void declinesOrIsRefusedAPCode() throws Exception {
        User user = openAgentCode("decline@example.com");

        ((EditText) pageView(R.id.puc)).setText(user.uc);
        clickPage(R.id.bu1);
        // Entering the user's own code is refused with a dialog that is read right after the
        // click, without waitFor.
        assertEquals(context.getString(R.string.agentCodeUserCodeMessage), dialogMessage());

        ((EditText) pageView(R.id.puc)).setText("999999");
        clickPage(R.id.bu1);
        // A refused code turns bu1 into a retry button, and nothing is recorded for the user.
        waitFor(() -> pageText(R.id.bu1).equals(context.getString(R.string.retry)));
        assertFalse(WithdrawalPage.codes.containsKey(user.uc));

        clickPage(R.id.bu2);
        waitFor(() -> context.getString(R.string.noAgentCodeSuccessMessage).equals(dialogMessage()));
        // Declining records "0" as the referrer and credits 10 gems instead of 50.
        assertEquals("0", WithdrawalPage.codes.get(user.uc));
        assertEquals(10, user.ge, 0);
        assertSecure("user.jsp 6");
    }

    @Test
    public void becomesAnAgentAndSharesTheCode() throws Exception {
        User user = signIn("becomes@example.com");
        user.un = "future";
        openAgent("future");
        waitFor(() -> page() instanceof Agent && !pageText(R.id.te).isEmpty());

        clickPage(R.id.bu);
        // Becoming an agent shows up as pe reading "10%". The page then shows the user's own code
        // and a referred-user count of 0.
        waitFor(() -> pageText(R.id.pe).equals("10%"));
        assertTrue(WithdrawalPage.agents.contains(user.uc));
        assertSecure("agent.jsp 2");
        assertSecure("agent.jsp 1");
        assertEquals(user.uc, pageText(R.id.uc));
        assertEquals("0", pageText(R.id.cuco));

        // The share image must be loaded before sharing, because the share intent carries it as a
        // stream.
        waitFor(() -> ((ImageView) pageView(R.id.sh_im)).getDrawable() != null);
        clickPage(R.id.sh);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share starts through a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://agents.example/ag/" + user.uc + "/"));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content Uri under the app's FileProvider authority.
        assertEquals("com.rensabex.xwin.fileprovider", image.getAuthority());
    }

    @Test
    public void aGuestConnectsBeforeBecomingAnAgent() throws Exception {
        User user = signIn("guest@example.com");
        user.un = "guest";
        user.em = "";
        openAgent("guest");
        waitFor(() -> page() instanceof Agent && !pageText(R.id.te).isEmpty());

        clickPage(R.id.bu);
        // With an empty email, tapping bu opens the Connect fragment in a SiteWebView, and the
        // user is not registered as an agent.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Connect") != null);
        assertTrue(screen() instanceof SiteWebView);
        assertFalse(WithdrawalPage.agents.contains(user.uc));
    }

    @Test
    public void showsRevenueAndTheUsersWhoJoined() throws Exception {
        User agent = signIn("revenue@example.com");
        agent.un = "Ann Agent";
        WithdrawalPage.agents.add(agent.uc);
        User referred = server.addUser("joined@example.com", "secret1");
        referred.un = "bob";
        // One referred user and one revenue entry of 20.00 make the page show 1 referred user and
        // a total of 20.
        WithdrawalPage.codes.put(referred.uc, agent.uc);
        WithdrawalPage.codeTimes.put(referred.uc, 1700000000000L);
        WithdrawalPage.revenues.put(agent.uc, new ArrayList<>());
        WithdrawalPage.revenues.get(agent.uc).add(new JSONObject().put("uc", referred.uc).put("un", "bob").put("una", "bob")
                .put("tyt", "PayPal").put("amty", "3").put("am", "20.00").put("da", "2023-11-14 22:13").put("cr", "1700000000001"));
        openAgent("Ann Agent");
        waitFor(() -> page() instanceof Agent && !pageText(R.id.cuco).isEmpty());
        assertEquals("1", pageText(R.id.cuco));
        assertEquals("20", pageText(R.id.tagge));

        clickPage(R.id.pep);
        waitFor(() -> screen() instanceof AgentRevenueList && ((CustomGridView) view(R.id.li)).getAdapter().getCount() == 1);
        View row = row();
        assertEquals("bob", ((TextView) row.findViewById(R.id.na)).getText().toString());
        assertEquals("20.00", ((TextView) row.findViewById(R.id.am)).getText().toString());
        assertSecure("agent.jsp 4");

        // Pops back to the Agent page and waits for it to load again before cup is tapped.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        waitFor(() -> page() instanceof Agent && !pageText(R.id.cuco).isEmpty());
        clickPage(R.id.cup);
        waitFor(() -> screen() instanceof AgentUserList && ((CustomGridView) view(R.id.li)).getAdapter().getCount() == 1);
        assertEquals("bob", ((TextView) row().findViewById(R.id.na)).getText().toString());
        assertSecure("agent.jsp 3");
    }

    /** The first row of the screen's list. */
    private View row() {
        // Builds the first row through the adapter with no recycled view, so it works whatever the
        // grid has laid out.
        CustomGridView list = view(R.id.li);
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(0, null, list);
    }
}
