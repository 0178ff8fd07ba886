package com.rensabex.xwin.deposit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.rensabex.xwin.AppTest;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.utils.CustomGridView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.User;

/** Deposits from the app's start: the drawer's gateway list, a gateway's screen, its dialogs and its web page. */
public abstract class DepositTest extends AppTest {
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    /** A signed-in user whose local currency is the given one. */
    protected User user(String email, String currency) {
        User user = signIn(email);
        user.cud = currency;
        return user;
    }

    /** Starts the app, opens the drawer's deposit item and waits for the list of gateways. */
    protected CustomGridView openGateway() throws Exception {
        openDrawerItem(R.string.dr_gateway);
        // the list, or the gateway it opened right away (the last one that paid)
        settle(() -> screen().getView() != null && screen().getClass().getSimpleName().startsWith("Gateway")
                && (grid() == null || grid().getAdapter() != null));
        return grid();
    }

    /** Starts the app and taps the drawer's item with this title. */
    protected void openDrawerItem(int title) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ListView drawer = activity.findViewById(R.id.dr_li);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (context.getString(title).equals(drawer.getAdapter().getItem(i))) drawer.performItemClick(null, i, i);
        }
    }

    private CustomGridView grid() {
        return screen().getView().findViewById(R.id.li);
    }

    /** Taps a gateway of the list and waits until its screen shows the started transaction. */
    protected Fragment clickGateway(CustomGridView grid, int position) throws Exception {
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.rl).performClick();
        settle(() -> screen().getView() != null && screen().getView().findViewById(R.id.li) == null
                && screen().getView().findViewById(R.id.rl).getVisibility() == View.VISIBLE);
        return screen();
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl);
    }

    /** The provider's page finished loading at the url, as the WebView would report it. */
    protected void pageFinished(String url) {
        WebView webView = screen().getView().findViewById(R.id.wv);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /** Waits for a dialog with this message, and taps its positive button. */
    protected void answerDialog(String message) throws Exception {
        answerDialog(message, () -> true);
    }

    /** Waits for a dialog with this message, taps its positive button, and lets the call it sends reach the server. */
    protected void answerDialog(String message, BooleanSupplier sent) throws Exception {
        settle(() -> message.equals(dialogMessage()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog posts its button's click, then its dismissal, to the main looper: run just those
        for (int i = 0; i < 100 && dialog.isShowing(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        waitUntilSent(sent);
    }

    /** Taps the view, and lets the call it sends reach the server. */
    protected static void tap(View view, BooleanSupplier sent) throws Exception {
        view.performClick();
        waitUntilSent(sent);
    }

    /**
     * The screen a tap leaves (a fragment transaction on the main looper) stops its request queue, so the looper waits
     * until the call the tap sent has reached the server, as it would have on a device by then.
     */
    private static void waitUntilSent(BooleanSupplier sent) throws Exception {
        for (int i = 0; i < 200 && !sent.getAsBoolean(); i++) Thread.sleep(50);
        settle(() -> true);
    }

    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** After a paid deposit: the home screen is back, and the drawer shows the new balance. */
    protected void waitForHomeWithCoins(String coins) throws Exception {
        TextView drawerCoins = activity.findViewById(R.id.dr_co);
        settle(() -> drawerCoins.getText().toString().equals(coins));
        assertTrue(!screen().getClass().getPackage().getName().endsWith("gateway"));
    }

    /** Runs the main looper, its clock too (the screens post with a delay), until the condition holds. */
    protected static void settle(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
