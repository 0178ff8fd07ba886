/*
 * Tests gem withdrawal: the withdrawal screen, each payment method's form, the amount checks, the
 * list of past withdrawals, and a request sent while the app is left. openWithdrawal gives a user
 * 1000 gems and a currency before starting the app and opening the screen from the drawer.
 * openMethod then opens one method's form, and request() taps send and reads back the single
 * withdrawal WithdrawalPage recorded for that user. Each test signs in with its own email, because
 * request expects exactly one withdrawal for the user.
 */
package com.rensabex.xwin.withdrawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensabex.xwin.R;
import com.rensabex.xwin.utils.CustomGridView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.User;
import standin.WithdrawalPage;

public class WithdrawalTest extends WithdrawalApp {
    private User user;

    /** A user whose gems can be withdrawn, on the withdrawal screen opened from the drawer. */
    private void openWithdrawal(String email, String currency) throws Exception {
        user = signIn(email);
        user.un = "winner";
        // Gem status "2" is what makes the drawer list the withdrawal item, as
        // drawerListsWithdrawalOnlyForGemStatusTwo checks with "1".
        user.gst = "2";
        user.ge = 1000;
        user.cu = user.cud = currency;
        // Only USD gets a currency symbol; the other currencies show amounts without one.
        user.cus = user.cuds = currency.equals("USD") ? "$" : "";
        start("winner");
        tapDrawerItem(R.string.dr_withdrawal);
        // The screen counts as loaded once the gem balance in ge_ge has text.
        waitUntil(() -> screen() instanceof Withdrawal && !text(R.id.ge_ge).isEmpty());
    }

    /** Taps a method on the withdrawal screen and waits for its form. */
    private void openMethod(int button, Class<?> screen) throws Exception {
        click(button);
        // The form counts as loaded once wi_am has text.
        waitUntil(() -> screen.isInstance(screen()) && !text(R.id.wi_am).isEmpty());
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Requests the withdrawal and waits for the list of withdrawals. */
    private JSONObject request() throws Exception {
        click(R.id.bu);
        waitUntil(() -> screen() instanceof WithdrawalList);
        List<JSONObject> done = WithdrawalPage.withdrawals.get(user.uc);
        // The user had no withdrawals before this request, so exactly one must be stored.
        assertEquals(1, done.size());
        return done.get(0);
    }

    private void waitForItems(int spinner) throws Exception {
        // Waits until the spinner has items and a selection, because later steps read the selected
        // item.
        waitUntil(() -> ((Spinner) view(spinner)).getAdapter().getCount() > 0 && ((Spinner) view(spinner)).getSelectedItem() != null);
    }

    @Test
    public void showsWithdrawableGemsAndMethods() throws Exception {
        openWithdrawal("balance@example.com", "USD");

        // 1000 gems are shown with a grouping comma and are worth $10 in USD.
        assertEquals("1,000", text(R.id.ge_ge));
        assertEquals("$10", text(R.id.am_am));
        assertSecure("withdrawal.jsp 1");
        // With USD, airtime is offered and the two mobile-money methods are hidden. The KES and
        // GHS tests below show those two.
        assertEquals(View.VISIBLE, view(R.id.at).getVisibility());
        assertEquals(View.GONE, view(R.id.mp).getVisibility());
        assertEquals(View.GONE, view(R.id.mm).getVisibility());
        click(R.id.pp);
        assertTrue(screen() instanceof WithdrawalPayPal);
    }

    @Test
    public void drawerListsWithdrawalOnlyForGemStatusTwo() throws Exception {
        User user = signIn("nogems@example.com");
        user.un = "player";
        user.gst = "1";
        start("player");
        assertEquals(-1, drawerItem(R.string.dr_withdrawal));
        assertTrue(drawerItem(R.string.dr_gateway) >= 0);
    }

    @Test
    public void withdrawsToPayPal() throws Exception {
        openWithdrawal("paypal@example.com", "USD");
        openMethod(R.id.pp, WithdrawalPayPal.class);
        type(R.id.rew, "200");
        type(R.id.em, "me@paypal.example");

        JSONObject withdrawal = request();
        // 1000 minus 200 leaves 800 gems. me 1 marks this method.
        assertEquals(800, user.ge, 0);
        assertEquals(1, withdrawal.getInt("me"));
        assertEquals("me@paypal.example", withdrawal.getString("co"));
        // The address is also saved in the user's details under "me1", the method number following
        // "me".
        assertEquals("me@paypal.example", WithdrawalPage.details.get(user.uc).getJSONObject("me1").getString("em"));
        assertSecure("withdrawal.jsp 2");
    }

    @Test
    public void withdrawsToABankAccount() throws Exception {
        openWithdrawal("bank@example.com", "USD");
        openMethod(R.id.ba, WithdrawalBank.class);
        waitForItems(R.id.cona);
        assertEquals("United States", ((Spinner) view(R.id.cona)).getSelectedItem());
        waitForItems(R.id.bana);
        type(R.id.rew, "500");
        type(R.id.bena, "Ann Winner");
        type(R.id.iban, "US0012345678");

        JSONObject withdrawal = request();
        assertEquals(500, user.ge, 0);
        assertEquals(2, withdrawal.getInt("me"));
        // co joins the selected bank's name and the IBAN with a space.
        assertEquals("Bank of America US0012345678", withdrawal.getString("co"));
        assertSecure("withdrawal.jsp 3");
        assertSecure("withdrawal.jsp 4");
        assertSecure("withdrawal.jsp 2");
    }

    @Test
    public void withdrawsAsAirtime() throws Exception {
        openWithdrawal("airtime@example.com", "USD");
        openMethod(R.id.at, WithdrawalAirtime.class);
        waitForItems(R.id.cona);
        assertSecure("withdrawal.jsp 6");
        type(R.id.rew, "50");
        type(R.id.op, "Verizon");
        type(R.id.ph, "5550100");

        JSONObject withdrawal = request();
        assertSecure("withdrawal.jsp 2");
        // Here 50 gems are accepted (1000 - 50 = 950), while the PayPal form refuses 50 below, so
        // the lower limit differs by method.
        assertEquals(950, user.ge, 0);
        assertEquals(3, withdrawal.getInt("me"));
        // The selected country is saved with the details under "me3".
        assertEquals("United States", WithdrawalPage.details.get(user.uc).getJSONObject("me3").getString("cona"));
    }

    @Test
    public void withdrawsToMPesa() throws Exception {
        openWithdrawal("mpesa@example.com", "KES");
        assertEquals(View.VISIBLE, view(R.id.mp).getVisibility());
        openMethod(R.id.mp, WithdrawalMPesa.class);
        type(R.id.rew, "100");
        type(R.id.ac, "254700000001");

        JSONObject withdrawal = request();
        assertSecure("withdrawal.jsp 2");
        assertEquals(900, user.ge, 0);
        assertEquals(4, withdrawal.getInt("me"));
        assertEquals("254700000001", withdrawal.getString("co"));
    }

    @Test
    public void withdrawsToMobileMoney() throws Exception {
        openWithdrawal("momo@example.com", "GHS");
        assertEquals(View.VISIBLE, view(R.id.mm).getVisibility());
        openMethod(R.id.mm, WithdrawalMobileMoney.class);
        waitForItems(R.id.ne);
        assertSecure("withdrawal.jsp 7");
        type(R.id.rew, "150");
        type(R.id.ph, "233200000001");

        JSONObject withdrawal = request();
        assertSecure("withdrawal.jsp 2");
        assertEquals(850, user.ge, 0);
        assertEquals(5, withdrawal.getInt("me"));
        // co joins the selected network's name and the phone number with a space.
        assertEquals("MTN 233200000001", withdrawal.getString("co"));
    }

    @Test
    public void refusesAmountsOutOfTheLimitsOrTheBalance() throws Exception {
        openWithdrawal("limits@example.com", "USD");
        openMethod(R.id.pp, WithdrawalPayPal.class);
        type(R.id.em, "me@paypal.example");

        type(R.id.rew, "50");
        click(R.id.bu);
        // Both 50 and 20000 are read from the dialog right after the click's idle, without
        // waiting.
        assertEquals(context.getString(R.string.withdrawalErrorAmount3), dialogMessage());

        type(R.id.rew, "20000");
        click(R.id.bu);
        assertEquals(context.getString(R.string.withdrawalErrorAmount4), dialogMessage());

        type(R.id.rew, "5000");
        click(R.id.bu);
        // 5000 is above the 1000 gems held. Its error is waited for, and afterwards the balance is
        // still 1000 and the form is still shown.
        waitUntil(() -> context.getString(R.string.withdrawalErrorAmount2).equals(dialogMessage()));
        assertEquals(1000, user.ge, 0);
        assertTrue(screen() instanceof WithdrawalPayPal);
    }

    @Test
    public void listsMyWithdrawals() throws Exception {
        openWithdrawal("history@example.com", "USD");
        List<JSONObject> done = new ArrayList<>();
        done.add(new JSONObject().put("tyt", "PayPal").put("me", 1).put("ge", 500).put("am", "5.00").put("cu", "USD").put("cus", "$")
                .put("amd", "5.00").put("cud", "USD").put("cuds", "$").put("co", "me@paypal.example").put("st", "1")
                .put("da", "2023-11-01 10:00").put("cr", "1698832800000"));
        done.add(new JSONObject().put("tyt", "Bank").put("me", 2).put("ge", 700).put("am", "7.00").put("cu", "USD").put("cus", "$")
                .put("amd", "7.00").put("cud", "USD").put("cuds", "$").put("co", "Chase US001").put("st", "0")
                .put("da", "2023-11-02 10:00").put("cr", "1698919200000"));
        WithdrawalPage.withdrawals.put(user.uc, done);

        click(R.id.li);
        waitUntil(() -> screen() instanceof WithdrawalList && ((CustomGridView) view(R.id.li)).getAdapter().getCount() == 2);
        CustomGridView list = view(R.id.li);
        View newest = list.getAdapter().getView(0, null, list);
        // Row 0 shows the second stored entry, the one with the larger cr, so the list does not
        // keep the stored order. The amount is the symbol followed by 7.00.
        assertEquals("$7.00", ((TextView) newest.findViewById(R.id.am)).getText().toString());
        assertEquals("Chase US001", ((TextView) newest.findViewById(R.id.de)).getText().toString());
        // st "0" shows no status image; st "1" below shows one.
        assertNull(((ImageView) newest.findViewById(R.id.st)).getDrawable());
        View paid = list.getAdapter().getView(1, null, list);
        assertEquals("2023-11-01 10:00", ((TextView) paid.findViewById(R.id.da)).getText().toString());
        assertNotNull(((ImageView) paid.findViewById(R.id.st)).getDrawable());
        assertSecure("withdrawal.jsp 5");
    }

    @Test
    public void aPayPalWithdrawalSentAsTheAppIsLeftGoesOnToTheListOnReturn() throws Exception {
        openWithdrawal("paypal-away@example.com", "USD");
        openMethod(R.id.pp, WithdrawalPayPal.class);
        type(R.id.rew, "200");
        type(R.id.em, "away@paypal.example");
        view(R.id.bu).performClick();
        // Polls up to 200 times 50 ms until the server has stored the withdrawal. No idle runs
        // here, so the answer has not reached the screen yet.
        for (int i = 0; i < 200 && !WithdrawalPage.withdrawals.containsKey(user.uc); i++) Thread.sleep(50);
        Thread.sleep(300); // the answer is on its way back
        // The activity is paused and stopped while the answer is pending, then started and
        // resumed. The list must still appear after the return.
        controller.pause().stop();
        controller.start().resume();
        waitUntil(() -> screen() instanceof WithdrawalList);
    }
}
