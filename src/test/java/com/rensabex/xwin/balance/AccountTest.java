/*
 * Drives the Account screen, reached from a refused withdrawal. The account list shows each
 * BalancePage account's status, and a row's verify button opens that account. A picked photo is
 * uploaded, and its name is kept on the image view's tag; sending then records the verification on
 * the server. Sending with no photo brings an error dialog and leaves stid unchanged. Each test
 * first goes through openAccountList, since the account screens are reached only after start and a
 * withdrawal attempt.
 */
package com.rensabex.xwin.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.Account;
import com.rensabex.xwin.main.AccountList;
import com.rensabex.xwin.withdrawal.Withdrawal;
import com.rensabex.xwin.withdrawal.WithdrawalPayPal;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.util.List;

import standin.BalancePage;
import standin.User;

public class AccountTest extends BalanceTest {
    @Test
    public void verifyAPaymentAccountWithAPhotoOfTheId() throws Exception {
        User user = signIn("verify@example.com");
        // The card keeps BalancePage's starting stid, which the list shows as "To verify"; the
        // PayPal account is set to 3 and shows "Verified".
        BalancePage.PaymentAccount card = BalancePage.addAccount(user, "VISA **** 4242", "1");
        BalancePage.PaymentAccount paypal = BalancePage.addAccount(user, "alice@paypal.example", "2");
        paypal.stid = 3;
        paypal.stad = 3;
        openAccountList(user);

        GridView list = screen().getView().findViewById(R.id.li);
        await(() -> list.getCount() == 2);
        assertEquals("VISA **** 4242", text(row(list, 0), R.id.ac));
        assertEquals("To verify", text(row(list, 0), R.id.st));
        assertEquals("Verified", text(row(list, 1), R.id.st));
        row(list, 0).findViewById(R.id.vi).performClick();

        View account = opened();
        assertEquals("VISA **** 4242", text(account, R.id.ac));
        assertEquals(View.VISIBLE, account.findViewById(R.id.stca).getVisibility());
        account.findViewById(R.id.stid_bu).performClick();
        await(() -> alert() != null && alert().isShowing());
        // Item 1 of the chooser starts a pick activity for result, which the test then answers
        // itself with a photo URI.
        shadowOf(alert().getListView()).performItemClick(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Registers three bytes under the URI, so that the app's read of the picked photo returns
        // content.
        shadowOf(context.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        await(() -> account.findViewById(R.id.stid_im1).getVisibility() == View.VISIBLE);
        // The image view's tag holds the uploaded file's name, and that name must be a key of
        // BalancePage.uploads.
        String name = account.findViewById(R.id.stid_im1).getTag().toString();
        assertTrue(BalancePage.uploads.containsKey(name));
        assertSecure("upload.php");

        // Sending after the upload shows the success dialog and then a pending status text. The
        // server then has stid 2, the one uploaded name in imid, and stca 1.
        account.findViewById(R.id.bu).performClick();
        confirm(R.string.accountSuccessMessage);
        await(() -> text(account, R.id.stid_st).equals(context.getString(R.string.accountStatusPending)));
        assertSecure("account.jsp 29");
        assertSecure("account.jsp 27");
        assertEquals(2, card.stid);
        assertEquals(List.of(name), card.imid);
        assertEquals(1, card.stca);
    }

    @Test
    public void sendingWithoutAnyPhotoIsRefused() throws Exception {
        User user = signIn("nophoto@example.com");
        BalancePage.PaymentAccount card = BalancePage.addAccount(user, "VISA **** 1111", "1");
        openAccountList(user);

        GridView list = screen().getView().findViewById(R.id.li);
        await(() -> list.getCount() == 1);
        row(list, 0).findViewById(R.id.vi).performClick();
        View account = opened();
        account.findViewById(R.id.bu).performClick();
        await(() -> alert() != null && alert().isShowing() && message(alert()).equals(context.getString(R.string.accountErrorImage)));
        // The refusal leaves stid at its starting value of 1.
        assertEquals(1, card.stid);
    }

    /** A withdrawal of a user whose account isn't verified is refused ("4"): its dialog opens the payment accounts. */
    private void openAccountList(User user) throws InterruptedException {
        // The amount 200 entered below is within ge 1000, so the refusal that follows comes from
        // the account state rather than the balance.
        user.gst = "2";
        user.ge = 1000;
        user.ast = "1";
        start(user);
        openDrawerItem(R.string.dr_withdrawal);
        await(() -> screen() instanceof Withdrawal && !text(screen().getView(), R.id.ge_ge).isEmpty());
        screen().getView().findViewById(R.id.pp).performClick();
        await(() -> screen() instanceof WithdrawalPayPal && !text(screen().getView(), R.id.wi_am).isEmpty());
        ((EditText) screen().getView().findViewById(R.id.rew)).setText("200");
        ((EditText) screen().getView().findViewById(R.id.em)).setText("me@paypal.example");
        // The refusal dialog carries withdrawalErrorAccount, and confirming it is what moves the
        // app to AccountList.
        screen().getView().findViewById(R.id.bu).performClick();
        confirm(R.string.withdrawalErrorAccount);
        await(() -> screen() instanceof AccountList && screen().getView() != null);
    }

    /** The Account screen, once it shows its account. */
    private View opened() throws InterruptedException {
        // The test waits for rl to be visible, not just for the view to exist, so that it knows
        // the account has loaded before it reads ac or stca.
        await(() -> screen() instanceof Account && screen().getView() != null
                && screen().getView().findViewById(R.id.rl).getVisibility() == View.VISIBLE);
        return screen().getView();
    }
}
