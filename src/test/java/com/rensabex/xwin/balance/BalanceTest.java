package com.rensabex.xwin.balance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.rensabex.xwin.AppTest;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.AmountList;
import com.rensabex.xwin.main.AmountListTab;
import com.rensabex.xwin.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.User;

/**
 * The app started for a signed-in user, and the steps a user takes on the balance screens.
 */
abstract class BalanceTest extends AppTest {
    protected MainActivity activity;

    /** Starts the app for the user and waits until the drawer shows the user's data. */
    protected MainActivity start(User user) throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.dr_un);
        await(() -> name.getText().toString().equals(user.un));
        return activity;
    }

    /** Clicks the drawer item with this title. */
    protected void openDrawerItem(int title) throws InterruptedException {
        ListView list = activity.findViewById(R.id.dr_li);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(context.getString(title))) {
                shadowOf(list).performItemClick(i);
                await(() -> true);
                return;
            }
        }
        throw new AssertionError("no drawer item " + context.getString(title));
    }

    /** The screen shown in the activity's container. */
    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl);
    }

    /** Runs the main looper, its delayed posts included, until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The row of a list, scrolled to and laid out. */
    protected static View row(GridView grid, int position) throws InterruptedException {
        grid.setSelection(position);
        await(() -> grid.getChildCount() > position - grid.getFirstVisiblePosition() && position >= grid.getFirstVisiblePosition());
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The latest dialog, an AlertDialog. */
    protected static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    protected static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Waits for an AlertDialog with this message and clicks its positive button. */
    protected void confirm(int message) throws InterruptedException {
        await(() -> alert() != null && alert().isShowing() && message(alert()).equals(context.getString(message)));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    /** Selects the tab and waits for its list of offers. */
    protected GridView offers(int tab) throws InterruptedException {
        await(() -> screen() instanceof AmountListTab && ((TabLayout) screen().getView().findViewById(R.id.tl)).getTabCount() > tab);
        ((TabLayout) screen().getView().findViewById(R.id.tl)).getTabAt(tab).select();
        ViewPager pager = screen().getView().findViewById(R.id.vp);
        await(() -> pager.getCurrentItem() == tab && current(pager) != null && current(pager).getView() != null);
        GridView list = current(pager).getView().findViewById(R.id.li);
        await(() -> list.getCount() > 0);
        return list;
    }

    private Fragment current(ViewPager pager) {
        for (Fragment fragment : screen().getChildFragmentManager().getFragments()) {
            if (fragment instanceof AmountList && fragment.isMenuVisible()) return fragment;
        }
        return null;
    }

}
