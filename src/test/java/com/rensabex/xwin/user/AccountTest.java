/*
 * Drives the signed-in account screens of MainActivity against the test server: activation with a
 * mailed code, own and other profiles, and profile editing with an avatar, a birth date and a
 * camera photo. It also covers the settings tabs, password and currency changes, log out and
 * account deletion. Each test signs in a user whose server record it can read and change, starts
 * the activity, opens a screen by its drawer label, then polls with until for the fragment and its
 * loaded views. Outcomes are checked in the app's views and preferences and in the server's User
 * and SignInPage.Account fields. Private helpers find drawer items, tagged dialogs, the avatar
 * grid and the currency page, and confirm that the activity restarted itself.
 */
package com.rensabex.xwin.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.game.dice.Dice;
import com.rensabex.xwin.game.dice.DiceTypeList;
import com.rensabex.xwin.main.Bank;
import com.rensabex.xwin.main.Currency;
import com.rensabex.xwin.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.LinkedHashMap;

import standin.BalancePage;
import standin.SignInPage;
import standin.SocialPage;
import standin.User;

public class AccountTest extends UserScreens {
    @Test
    public void activateWithTheMailedCodeAfterChangingTheEmail() throws Exception {
        User user = signIn("activate@example.com");
        // ast is set to "1" before start so that the app sees the account as not yet activated;
        // after a successful activation the test expects "0".
        user.ast = "1";
        start();
        // The drawer showing the user name marks the account data as loaded, so navigation only
        // starts after that.
        until(() -> user.un.equals(((TextView) activity.findViewById(R.id.dr_un)).getText().toString()));
        // a dice bet while Drawer.userActivationStatus isn't "0"
        openDrawerItem(R.string.dr_diceTypeList);
        until(() -> screen() instanceof DiceTypeList && ((AdapterView<?>) screen().getView().findViewById(R.id.li)).getCount() > 0);
        AdapterView<?> types = screen().getView().findViewById(R.id.li);
        // The adapter builds a fresh row with a null convertView, and clicking its vi button still
        // opens Dice for the first type.
        types.getAdapter().getView(0, null, types).findViewById(R.id.vi).performClick();
        until(() -> screen() instanceof Dice && text(R.id.dc).startsWith("#"));
        // A bet on an unactivated account must lead to Activation, with the current email already
        // filled in.
        click(R.id.bup_bu);
        until(() -> screen() instanceof Activation && "activate@example.com".equals(text(R.id.em)));

        // Sending a new email through bu1 changes the server's email and shows su; the server then
        // holds a fresh code, which the test reads.
        type(R.id.em, "activate.new@example.com");
        click(R.id.bu1);
        until(() -> screen().getView().findViewById(R.id.su).getVisibility() == View.VISIBLE);
        assertEquals("activate.new@example.com", user.em);
        String code = SignInPage.account(user).code;

        // A wrong code must give the errorActivationCode toast and leave the account unactivated;
        // the real code then succeeds and the app restarts.
        type(R.id.co, "WRONG1");
        click(R.id.bu2);
        until(() -> context.getString(R.string.errorActivationCode).equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.co, code);
        click(R.id.bu2);
        ok(R.string.activationSuccessMessage);
        assertEquals("0", user.ast);
        assertRestarted();
    }

    @Test
    public void ownProfileFromTheDrawerAndAnotherUsersProfile() throws Exception {
        User user = signIn("profile@example.com");
        // The first and last names are set on the server before start, so the profile must show
        // them joined by a space in una.
        SignInPage.account(user).fna = "Ann";
        SignInPage.account(user).lna = "Lee";
        User other = server.addUser("other@example.com", "secret1");
        other.un = "bob";
        start();
        openDrawerItem(R.string.dr_user);
        until(() -> screen() instanceof com.rensabex.xwin.user.User && "Ann Lee".equals(text(R.id.una)));
        // On the user's own profile the di button is visible.
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.di).getVisibility());

        // a friend's name in the friend list opens the friend's profile in a dialog
        SocialPage.friends.computeIfAbsent(user.uc, c -> new LinkedHashMap<>()).put(other.uc, 1L);
        // The friendship is added to the server's map before the list opens, so the grid's first
        // child is the other user.
        openDrawerItem(R.string.dr_friend);
        until(() -> screen() instanceof Friend && ((GridView) screen().getView().findViewById(R.id.li)).getChildCount() > 0);
        ((GridView) screen().getView().findViewById(R.id.li)).getChildAt(0).findViewById(R.id.una).performClick();
        // The other user's profile loads into a child fragment at R.id.fl of the dialog, so the
        // wait checks that child's una rather than the dialog's own view.
        until(() -> dialog("UserDialogFragment") != null);
        DialogFragment dialog = dialog("UserDialogFragment");
        until(() -> {
            Fragment shown = dialog.getChildFragmentManager().findFragmentById(R.id.fl);
            return shown != null && shown.getView() != null && "bob".equals(((TextView) shown.getView().findViewById(R.id.una)).getText().toString());
        });
    }

    @Test
    public void editProfileWithAnAvatarAndABirthDate() throws Exception {
        User user = signIn("setting@example.com");
        start();
        openDrawerItem(R.string.dr_setting);
        // A click listener on bu is taken as the sign that Setting has finished loading, and only
        // then is anything typed.
        until(() -> screen() instanceof Setting && screen().getView().findViewById(R.id.bu).hasOnClickListeners());
        assertEquals("setting@example.com", text(R.id.em));
        assertSecure("user.jsp 10");
        type(R.id.un, "ann_lee");
        type(R.id.fna, "Ann");
        type(R.id.lna, "Lee");
        ((RadioGroup) screen().getView().findViewById(R.id.lo)).check(R.id.lo_pr);

        click(R.id.bi);
        until(() -> dialog("DatePickerDialogFragment") != null && dialog("DatePickerDialogFragment").getView() != null);
        ((DatePicker) dialog("DatePickerDialogFragment").getView().findViewById(R.id.da)).updateDate(1990, 4, 17);
        // DatePicker counts months from 0, so updateDate(1990, 4, 17) becomes 1990-05-17 in bi
        // once confirmed.
        dialog("DatePickerDialogFragment").getView().findViewById(R.id.bu).performClick();
        assertEquals("1990-05-17", text(R.id.bi));

        click(R.id.im_av);
        // The selected tab's grid holds 6 avatars; picking position 2, the third, closes the
        // dialog and tags ph with the m3 image path.
        until(() -> avatars() != null && avatars().getAdapter().getCount() == 6);
        avatars().performItemClick(null, 2, 0);
        until(() -> dialog("AvatarListTabDialogFragment") == null);
        assertEquals("/images/avatar/m3.png", screen().getView().findViewById(R.id.ph).getTag());
        assertSecure("user.jsp 3");

        click(R.id.bu);
        ok(R.string.settingSuccessMessage);
        assertSecure("user.jsp 4");
        // Every field typed above must reach the server; the lo_pr choice is stored as lo "1", and
        // the drawer name then follows the new user name.
        SignInPage.Account account = SignInPage.account(user);
        assertEquals("ann_lee", user.un);
        assertEquals("Ann", account.fna);
        assertEquals("Lee", account.lna);
        assertEquals("1990-05-17", account.bi);
        assertEquals("/images/avatar/m3.png", account.ph);
        assertEquals("1", account.lo);
        until(() -> "ann_lee".equals(((TextView) activity.findViewById(R.id.dr_un)).getText().toString()));
    }

    @Test
    public void savingTheProfileKeepsAnUploadedPhoto() throws Exception {
        // signInWithAProfile fills in the names and birth date that a save requires, and the
        // account already points at an uploaded photo path.
        SignInPage.Account account = SignInPage.account(signInWithAProfile("uploaded@example.com"));
        account.ph = "/images/uc/photo.jpg";
        start();
        openDrawerItem(R.string.dr_setting);
        until(() -> screen() instanceof Setting && screen().getView().findViewById(R.id.bu).hasOnClickListeners());
        type(R.id.un, "uploader");
        click(R.id.bu);
        ok(R.string.settingSuccessMessage);
        // Saving with only the user name changed must leave the uploaded photo path as it was.
        assertEquals("/images/uc/photo.jpg", account.ph);
    }

    @Test
    public void aProfileSavedAsTheAppIsLeftIsSavedOnReturn() throws Exception {
        User user = signInWithAProfile("setting-away@example.com");
        // The test builds its own controller instead of calling start() so that it can take that
        // controller through leaving and returning; the activity field is set from it for the
        // helpers.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        openDrawerItem(R.string.dr_setting);
        until(() -> screen() instanceof Setting && screen().getView().findViewById(R.id.bu).hasOnClickListeners());
        type(R.id.un, "away_user");
        // Removing the key lets runUntilTheServerHas see the save request arrive again, so the app
        // is left only once the request has been sent.
        server.secure.remove("user.jsp 4");
        click(R.id.bu);
        runUntilTheServerHas("user.jsp 4");
        leaveAndComeBack(controller);
        // The success message must still appear after the return, showing that the result of the
        // request made while away was handled.
        ok(R.string.settingSuccessMessage);
        assertEquals("away_user", user.un);
    }

    @Test
    public void takingAPhotoHandsTheCameraAFileOfTheAppsFileProvider() throws Exception {
        signIn("photo@example.com");
        // A fake camera activity is registered for ACTION_IMAGE_CAPTURE so that the screen finds a
        // handler and starts it for a result.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        start();
        openDrawerItem(R.string.dr_setting);
        until(() -> screen() instanceof Setting && screen().getView().findViewById(R.id.up_im_ca).hasOnClickListeners());
        click(R.id.up_im_ca);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must carry the app's FileProvider authority and a path under /pictures/.
        assertEquals("com.rensabex.xwin.fileprovider", output.getAuthority());
        assertTrue(output.getPath().startsWith("/pictures/"));

        // The Uri's last segment is mapped to a file in the external pictures directory, and three
        // bytes are registered for it, so reading that file's Uri returns them.
        File photo = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        shadowOf(context.getContentResolver()).registerInputStream(Uri.fromFile(photo), new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // RESULT_OK is delivered with no data intent, since the photo is expected at EXTRA_OUTPUT;
        // the upload that follows must store the file under the key that ph is tagged with.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        until(() -> BalancePage.uploads.containsKey(String.valueOf(screen().getView().findViewById(R.id.ph).getTag())));
        assertSecure("upload.php");
    }

    @Test
    public void settingTabShowsTheWebProfileAndTheNotificationSettings() throws Exception {
        signIn("tabs@example.com");
        start();
        openDrawerItem(R.string.dr_settingTab);
        until(() -> screen() instanceof SettingTab && screen().getView() != null);
        TabLayout tabs = screen().getView().findViewById(R.id.tl);
        // There must be exactly two tabs, profile first and messaging settings second, and the
        // first child page must be a SiteWebView.
        assertEquals(2, tabs.getTabCount());
        assertEquals(context.getString(R.string.profile), tabs.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.messagingSetting), tabs.getTabAt(1).getText().toString());
        until(() -> screen().getChildFragmentManager().getFragments().size() > 0);
        assertTrue(screen().getChildFragmentManager().getFragments().get(0) instanceof com.rensabex.xwin.main.SiteWebView);
    }

    @Test
    public void changePasswordFromSettingRefusingAWrongOldOne() throws Exception {
        User user = signIn("password@example.com");
        start();
        openDrawerItem(R.string.dr_setting);
        until(() -> screen() instanceof Setting && screen().getView().findViewById(R.id.ed).hasOnClickListeners());
        click(R.id.ed);
        until(() -> screen() instanceof EditPassword && screen().getView().findViewById(R.id.bu).hasOnClickListeners());

        // With a wrong old password the errorPasswordO toast appears and the server password stays
        // unchanged; then only pao is retyped, because the new-password fields keep their text.
        type(R.id.pao, "wrong12");
        type(R.id.pa, "newsecret");
        type(R.id.par, "newsecret");
        click(R.id.bu);
        until(() -> context.getString(R.string.errorPasswordO).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret1", user.password);

        type(R.id.pao, "secret1");
        click(R.id.bu);
        ok(R.string.editPasswordSuccessMessage);
        assertEquals("newsecret", user.password);
        assertSecure("connect.jsp 5");
    }

    @Test
    public void changeCurrency() throws Exception {
        User user = signIn("currency@example.com");
        start();
        until(() -> user.un.equals(((TextView) activity.findViewById(R.id.dr_un)).getText().toString()));
        // Bank's currency tab (the first one without payment accounts), from the profile's bank button
        openDrawerItem(R.string.dr_user);
        // The Bank screen is reached through the profile's ba button once its listener is set.
        until(() -> screen() instanceof com.rensabex.xwin.user.User && screen().getView().findViewById(R.id.ba).hasOnClickListeners());
        click(R.id.ba);
        until(() -> screen() instanceof Bank && currency() != null && currency().getView().findViewById(R.id.bu).hasOnClickListeners());
        View page = currency().getView();
        RadioGroup countries = page.findViewById(R.id.rg);
        // The country radio buttons carry their codes as tags, with US first, and the spinner sp
        // starts GONE. The test checks the last country and picks spinner item 1, which the server
        // stores as GBP and the cu preference then follows.
        assertEquals("US", countries.getChildAt(0).getTag());
        assertEquals(View.GONE, page.findViewById(R.id.sp).getVisibility());
        countries.check(countries.getChildAt(countries.getChildCount() - 1).getId());
        ((Spinner) page.findViewById(R.id.sp)).setSelection(1);
        page.findViewById(R.id.bu).performClick();
        ok(R.string.currencySuccessMessage);
        assertEquals("GBP", user.cu);
        assertSecure("user.jsp 7");
        assertSecure("user.jsp 8");
        until(() -> "GBP".equals(pref("cu")));
    }

    /**
     * Returns the Currency page among the screen's child fragments once its view exists, or null
     * before that.
     */
    private Fragment currency() {
        for (Fragment page : screen().getChildFragmentManager().getFragments()) {
            if (page instanceof Currency && page.getView() != null) return page;
        }
        return null;
    }

    @Test
    public void logOutFromTheProfile() throws Exception {
        User user = signIn("logout@example.com");
        start();
        openDrawerItem(R.string.dr_user);
        until(() -> screen() instanceof com.rensabex.xwin.user.User && screen().getView().findViewById(R.id.di).hasOnClickListeners());
        click(R.id.di);
        // Two dialogs are confirmed: the question, then the success message. Logging out clears uc
        // and ek but keeps the user on the server, unlike deleteTheAccountFromSetting.
        ok(R.string.disconnectMessage);
        ok(R.string.disconnectSuccessMessage);
        assertEquals("", pref("uc"));
        assertEquals("", pref("ek"));
        assertTrue(server.users.containsKey(user.uc));
        assertRestarted();
    }

    @Test
    public void deleteTheAccountFromSetting() throws Exception {
        User user = signIn("delete@example.com");
        start();
        openDrawerItem(R.string.dr_setting);
        until(() -> screen() instanceof Setting && screen().getView().findViewById(R.id.de).hasOnClickListeners());
        click(R.id.de);
        // Deleting asks for confirmation, removes the user from server.users, clears uc and
        // restarts the app.
        ok(R.string.deleteUserMessage);
        ok(R.string.deleteUserSuccessMessage);
        assertSecure("user.jsp 13");
        assertFalse(server.users.containsKey(user.uc));
        assertEquals("", pref("uc"));
        assertRestarted();
    }

    /** A user signed in with the names and birth date that saving the profile asks for. */
    private User signInWithAProfile(String email) {
        User user = signIn(email);
        SignInPage.Account account = SignInPage.account(user);
        account.fna = "Ann";
        account.lna = "Lee";
        account.bi = "1990-05-17";
        return user;
    }

    /**
     * Clicks every entry whose adapter item equals the label string, so an item that is not a
     * String never matches, and if several entries share the label, each one is clicked.
     */
    private void openDrawerItem(int item) {
        ListView list = activity.findViewById(R.id.dr_li);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (context.getString(item).equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
    }

    /**
     * Throws if the current screen has no view or the id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    /**
     * Returns null unless the tagged dialog is added, so a dialog that is being removed counts as
     * gone; the avatar wait relies on this.
     */
    private DialogFragment dialog(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.isAdded() ? dialog : null;
    }

    /**
     * Returns the grid of the page whose se argument is "1", or null until the dialog and that
     * page's view exist.
     */
    private GridView avatars() {
        DialogFragment tabs = dialog("AvatarListTabDialogFragment");
        if (tabs == null) return null;
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (page instanceof AvatarList && page.getView() != null && "1".equals(page.getArguments().getString("se"))) {
                return page.getView().findViewById(R.id.av_li);
            }
        }
        return null;
    }

    /**
     * The activity finishing and starting MainActivity again is how an account change shows up as
     * a restart.
     */
    private void assertRestarted() {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
