package com.rensabex.xwin.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.rensabex.xwin.R;
import com.rensabex.xwin.sport.SportGameJackpotList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.User;

public class ConnectTest extends UserScreens {
    @Test
    public void firstStartShowsConnectAndSkipGoesHome() throws Exception {
        start();
        assertTrue(screen() instanceof Connect);
        until(() -> screen().getView().findViewById(R.id.rl).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.sk).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.qme).getVisibility());

        click(R.id.sk);
        until(() -> screen() instanceof SportGameJackpotList);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qme).getVisibility());
        assertEquals("", pref("uc"));
    }

    @Test
    public void registerStoresTheAccountAndGoesHome() throws Exception {
        start();
        until(() -> screen().getView().findViewById(R.id.rl).getVisibility() == View.VISIBLE);
        click(R.id.lop);
        until(() -> screen() instanceof Login);
        until(() -> screen().getView().findViewById(R.id.rl).getVisibility() == View.VISIBLE);
        click(R.id.rg);
        until(() -> screen() instanceof Register);
        until(() -> screen().getView().findViewById(R.id.rl).getVisibility() == View.VISIBLE);
        type(R.id.em, "new.player@example.com");
        type(R.id.pas, "secret12");
        type(R.id.par, "secret12");
        click(R.id.bu);
        ok(R.string.registerSuccessMessage);

        User user = server.findByEmail("new.player@example.com");
        assertNotNull(user);
        assertEquals("secret12", user.password);
        assertEquals(user.uc, pref("uc"));
        assertEquals(user.ek, pref("ek"));
        until(() -> screen() instanceof SportGameJackpotList);
        until(() -> ((android.widget.TextView) activity.findViewById(R.id.dr_un)).getText().toString().equals(user.un));
    }
}
