package com.rensabex.xwin.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rensabex.xwin.AppTest;
import com.rensabex.xwin.R;
import com.rensabex.xwin.game.dice.Dice;
import com.rensabex.xwin.game.dice.DiceTypeList;
import com.rensabex.xwin.game.lottery.Lottery;
import com.rensabex.xwin.game.lottery.LotteryTypeList;
import com.rensabex.xwin.main.MainActivity;

import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GamePage;
import standin.User;

/**
 * The games from the app's start: the drawer item, the screens' delayed loads, the grids' items.
 */
public abstract class GameTest extends AppTest {
    /**
     * Built on first use in openFromDrawer. JUnit makes a new test instance for each method, so
     * every test starts with null and gets its own activity.
     */
    protected MainActivity activity;

    /** On a failure, the app's tracks tell what its code caught. */
    @Rule
    public TestWatcher watcher = new TestWatcher() {
        // Runs only when a test has failed, after it threw. Passing tests print nothing.
        @Override
        protected void failed(Throwable e, Description description) {
            tracks();
        }
    };

    /** Starts the app (once a test) and opens a screen from the drawer's list. */
    protected void openFromDrawer(int item) throws Exception {
        if (activity == null) activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.dr_li);
        String title = context.getString(item);
        // Clicks every entry whose text equals the title. The entry's position is passed as its id
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        // Gives the click, and the screen change it posts, 200 ms of the main looper's clock.
        idle(200);
    }

    /** The screen in the activity's container. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T screen() {
        // The cast is unchecked. A wrong type surfaces as a ClassCastException where the result is
        // assigned, as in `DiceTypeList types = screen()`.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fl);
    }

    /** Lets the app's clock run (the screens load after a short delay) until the condition holds, or fails after about 30 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each step, so one already true costs nothing. 600 steps
        // of 50 ms move the clock 30 s, and the real sleeps give work off the main looper about as
        // long.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets the app's clock run in steps (animations, delayed spins) until the condition holds. */
    protected static void runUntil(long step, BooleanSupplier condition) throws InterruptedException {
        // Like waitFor, but with the caller's clock step. With a step of 100, 600 tries may move
        // the clock 60 s, while each try sleeps only 20 ms of real time.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            idle(step);
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The view of a grid's or list's item, as shown or as its adapter makes it. */
    protected static View item(AdapterView<?> grid, int position) {
        // Children are indexed from the first visible position. An item not laid out has no child,
        // so the adapter builds a detached view: its texts can be read, but it is not in the grid.
        View child = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return child != null ? child : grid.getAdapter().getView(position, null, grid);
    }

    /** Taps a grid's item. */
    protected static void tap(AdapterView<?> grid, int position) {
        // The adapter's id goes with the click. The short idle lets the work the click posted run.
        grid.performItemClick(item(grid, position), position, grid.getAdapter().getItemId(position));
        idle(10);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static int count(View parent, int id) {
        AdapterView<?> grid = parent.findViewById(id);
        // A grid has no adapter until its screen's delayed load sets one. Counting 0 then keeps
        // waitFor polling instead of throwing.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    /** The draw of a type ("d1" dice, "l1" lottery...) that holds the user's ticket, or null. */
    protected static GamePage.Draw drawOf(String type, User user) {
        // A type with no draws yet gives an empty list, so this returns null rather than throwing.
        for (GamePage.Draw draw : GamePage.game.draws.getOrDefault(type, List.of())) {
            if (draw.tickets.stream().anyMatch(t -> t.uc.equals(user.uc))) return draw;
        }
        return null;
    }

    /** Opens a dice type from the drawer's list of types. */
    protected View openDice(int position) throws Exception {
        openFromDrawer(R.string.dr_diceTypeList);
        DiceTypeList types = screen();
        // The three dice types must be listed before a position is opened. The tap goes to the
        // item's inner view.
        waitFor(() -> count(types.getView(), R.id.li) == 3);
        item(types.getView().findViewById(R.id.li), position).findViewById(R.id.vi).performClick();
        // A code starting with "#" shows the screen's draw has loaded.
        waitFor(() -> screen() instanceof Dice && screen().getView() != null && text(screen().getView(), R.id.dc).startsWith("#"));
        return screen().getView();
    }

    /** Picks a face for each die and submits the ticket. */
    protected void placeDice(View dice, int... faces) {
        GridView grid = dice.findViewById(R.id.nu);
        // Each die takes a row of six faces: face f of die i is cell i*6+f-1. Faces 1, 2, 3 tap
        // cells 0, 7 and 14.
        for (int i = 0; i < faces.length; i++) tap(grid, i * 6 + faces[i] - 1);
        dice.findViewById(R.id.bup_bu).performClick();
    }

    /** Opens a lottery type from the drawer's list of types. */
    protected View openLottery(int position) throws Exception {
        openFromDrawer(R.string.dr_lotteryTypeList);
        LotteryTypeList types = screen();
        waitFor(() -> count(types.getView(), R.id.li) == 2);
        item(types.getView().findViewById(R.id.li), position).findViewById(R.id.vi).performClick();
        waitFor(() -> screen() instanceof Lottery && screen().getView() != null && text(screen().getView(), R.id.lc).startsWith("#"));
        return screen().getView();
    }

    /** Picks the numbers and submits the ticket. */
    protected void placeLottery(View lottery, int... numbers) {
        GridView grid = lottery.findViewById(R.id.li);
        // Number 1 is cell 0, so 7, 8, 9 tap cells 6, 7 and 8.
        for (int number : numbers) tap(grid, number - 1);
        lottery.findViewById(R.id.bup_bu).performClick();
    }

    /** The user's ticket on a draw. */
    protected static GamePage.Ticket ticketOf(GamePage.Draw draw, User user) {
        // Throws NoSuchElementException when the user holds no ticket on the draw. Call it only
        // once drawOf has found one.
        return draw.tickets.stream().filter(t -> t.uc.equals(user.uc)).findFirst().get();
    }

    /** The first ticket shown on a game screen (the draws with my tickets), or null while none is. */
    protected static View shownTicket(View game) {
        try {
            // While the lists load, the inner list or its adapter can be missing and item throws.
            // Returning null keeps waitFor polling.
            return item(item(game.findViewById(R.id.li1), 0).findViewById(R.id.li), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** Waits until the user's ticket on a type ("d1", "l2"...) is stored and shown first on the game screen. */
    protected static void waitForTicket(View game, String type, User user, int codeId) throws InterruptedException {
        // The order matters: drawOf is checked for null before ticketOf, which would throw
        // otherwise.
        waitFor(() -> drawOf(type, user) != null && shownTicket(game) != null
                && text(shownTicket(game), codeId).equals("#" + ticketOf(drawOf(type, user), user).code));
    }

    /** Prints the app's tracks (what its code caught). */
    protected void tracks() {
        // Opened read-only. The cursor and the database both close when the block ends, also on an
        // exception.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("com.rensabex.xwin").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT * FROM track", null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) row.append(cursor.getString(i)).append(" | ");
                System.out.println("TRACK " + row);
            }
        }
    }
}
