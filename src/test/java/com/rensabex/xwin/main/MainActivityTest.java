package com.rensabex.xwin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rensabex.xwin.AppTest;
import com.rensabex.xwin.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.User;

/**
 * The drawer shows the signed-in user's data and tracks the selected menu item.
 */
public class MainActivityTest extends AppTest {
    @Test
    public void startShowsDrawerWithTheUsersData() throws Exception {
        User user = signIn("drawer@example.com");
        user.un = "alice";
        user.co = 1500;
        user.ge = 20;
        user.gst = "2";
        user.ast = "1";
        user.al = "Games are closed today";
        user.defi = "5";

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.dr_un);
        // The drawer fills in asynchronously. The other fields are read only after the name
        // appears.
        waitUntil(() -> name.getText().toString().equals("alice"));

        // Counts are shown with grouping separators, e.g. 1500 becomes "1,500 Coins".
        assertEquals("1,500 Coins", ((TextView) activity.findViewById(R.id.dr_co)).getText().toString());
        assertEquals("20 Gems", ((TextView) activity.findViewById(R.id.dr_ge)).getText().toString());
        assertEquals("Games are closed today", ((TextView) activity.findViewById(R.id.dl_al)).getText().toString());
        assertEquals("2", Drawer.gemStatus);
        assertEquals("1", Drawer.userActivationStatus);
        assertEquals("5", context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("defi", ""));
        // qme_sp_ga_ja is selected at start. setMenu moves the selection, leaving it unselected.
        assertTrue(activity.findViewById(R.id.qme_sp_ga_ja).isSelected());

        Drawer.hide(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.qme).getVisibility());
        Drawer.show(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qme).getVisibility());
        Drawer.setMenu(activity, R.id.qme_sp_tl);
        assertTrue(activity.findViewById(R.id.qme_sp_tl).isSelected());
        assertTrue(!activity.findViewById(R.id.qme_sp_ga_ja).isSelected());
    }
}
