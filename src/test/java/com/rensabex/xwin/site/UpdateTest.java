/*
 * Checks the update dialog, opened either from the profile screen or from a link in a web page, by
 * setting SitePage's static release fields before the app asks for them. The @After method resets
 * versionCode to 97 and empties apk, link and apkBytes. The first test raises versionCode to 98
 * and expects every update offer to be shown. The second keeps 97 and expects every offer to be
 * hidden. The dialog helper looks dialogs up by fragment tag in the activity's support fragment
 * manager.
 */
package com.rensabex.xwin.site;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;

import org.junit.After;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

import standin.SitePage;
import standin.User;

public class UpdateTest extends SiteTest {
    /**
     * Runs after every test, including failing ones, because the SitePage fields are static and
     * would otherwise carry a newer release into the next test.
     */
    @After
    public void noNewerRelease() {
        SitePage.versionCode = 97;
        SitePage.apk = "";
        SitePage.link = "";
        SitePage.apkBytes = new byte[0];
    }

    /**
     * Returns null both when no fragment has the tag and when the dialog has no view yet, so wait
     * conditions can call it early.
     */
    private View dialog(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getView();
    }

    @Test
    public void aNewerVersionOffersPlayStoreDownloadAndLink() throws Exception {
        signIn("update@example.com");
        // 98 is above the 97 that the reset sets, which is what makes the app see a newer release
        // here.
        SitePage.versionCode = 98;
        SitePage.link = "http://app-site.example/app/";
        SitePage.apk = "http://203.0.113.10/android16/XWin.apk";
        SitePage.apkBytes = new byte[]{80, 75, 3, 4};
        start(R.string.dr_user);
        waitLater(() -> view(R.id.up).hasOnClickListeners());
        assertEquals(View.VISIBLE, view(R.id.up).getVisibility());

        view(R.id.up).performClick();
        // The null check comes first because the dialog may not exist yet when the condition is
        // evaluated.
        waitLater(() -> dialog("UpdateDialogFragment") != null && dialog("UpdateDialogFragment").findViewById(R.id.rl).getVisibility() == View.VISIBLE);
        View update = dialog("UpdateDialogFragment");
        assertSecure("user.jsp 18");
        assertEquals(activity.getString(R.string.updateText1), ((TextView) update.findViewById(R.id.te1)).getText().toString());
        for (int id : new int[]{R.id.ps_bu, R.id.ma, R.id.li_bu, R.id.te2}) {
            assertEquals(View.VISIBLE, update.findViewById(id).getVisibility());
        }

        update.findViewById(R.id.ps_bu).performClick();
        // getNextStartedActivity hands out started intents in order, so the store intent must be
        // read here, before the link button's intent.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id=com.rensabex.xwin&r="));
        update.findViewById(R.id.li_bu).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://app-site.example/app/", link.getDataString());

        // the APK from the server, opened to install
        update.findViewById(R.id.ma_bu).performClick();
        // While the download runs, the ma_bu label changes to updateStop.
        assertEquals(activity.getString(R.string.updateStop), ((TextView) update.findViewById(R.id.ma_bu)).getText().toString());
        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("content://com.rensabex.xwin.fileprovider/download/XWin.apk", install[0].getDataString());
        // The file saved as Download/XWin.apk in the app's external files must equal apkBytes byte
        // for byte. The content URI above names the same file.
        assertArrayEquals(SitePage.apkBytes, Files.readAllBytes(new File(activity.getExternalFilesDir("Download"), "XWin.apk").toPath()));

        // how to update by hand
        update.findViewById(R.id.te2).performClick();
        later();
        View info = dialog("UpdateInfoDialogFragment");
        info.findViewById(R.id.cl).performClick();
        later();
        // Tapping cl dismisses the info dialog, so its tag is no longer found.
        assertNull(dialog("UpdateInfoDialogFragment"));
    }

    @Test
    public void anUpToDateAppIsToldSoWithoutOffers() throws Exception {
        User user = signIn("current@example.com");
        SitePage.link = "http://app-site.example/app/";
        // versionCode stays at the 97 set by the reset, so the app counts as up to date when the
        // update link is followed from the ticket page.
        WebView webView = openTicketPage(user);
        link(webView, "http://www.site.example/update/");
        waitLater(() -> dialog("UpdateDialogFragment").findViewById(R.id.rl).getVisibility() == View.VISIBLE);
        View update = dialog("UpdateDialogFragment");
        assertEquals(activity.getString(R.string.updateText2), ((TextView) update.findViewById(R.id.te1)).getText().toString());
        // All four offer views must be gone, the reverse of the newer-version test.
        for (int id : new int[]{R.id.ps_bu, R.id.ma, R.id.li_bu, R.id.te2}) {
            assertEquals(View.GONE, update.findViewById(id).getVisibility());
        }
    }
}
