/*
 * Shows a page of the site in a WebView and turns certain links from that page into native
 * actions. The path to show comes from the fragment's "url" argument. onViewCreated reads that
 * argument and calls update. After a 100 ms delay, update checks connectivity, sets up the
 * WebView's file-picker chrome client, its cookies and its navigation client, then loads the page;
 * the loading flag stops a second update from starting while one is pending. Links with an /act/
 * query store or clear the "uc"/"ek" credentials in shared preferences, start Facebook or Google
 * sign-in, or open a share sheet. Sign-in and file-picker results come back through
 * onActivityResult, and connect posts sign-in data to the server through a Volley queue that
 * onStop cancels. The file callbacks, the camera file path and the queue are fields shared by
 * these callbacks.
 */
package com.rensabex.xwin.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.rensabex.xwin.R;
import com.rensabex.xwin.gateway.GatewayGoogle;
import com.rensabex.xwin.user.WatchAdvertise;
import com.rensabex.xwin.utils.DeviceIdGenerator;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SiteWebView extends Fragment {

    /**
     * Assigned only inside update's delayed runnable once the device is online, so it stays null
     * after an offline first attempt.
     */
    private WebView webView = null;
    /**
     * Shown while a load is in progress and hidden when the page finishes, an error is received,
     * or the device is offline; the retry button is shown or hidden the opposite way.
     */
    private AVLoadingIndicatorView progressBar;
    /**
     * Restarts update on click; its visibility also tells onPageFinished whether an error has
     * already been shown for this load.
     */
    private Button retry;
    /**
     * Path taken from the "url" argument and appended to the site origin when loading; it is also
     * put into every tracking message.
     */
    private String url;
    /**
     * Root view kept so that the delayed runnable, loginFacebook and the share action can find
     * child views after onViewCreated returns.
     */
    private View view;
    /**
     * Pending single-file callback from the openFileChooser overloads; on devices below Lollipop,
     * onActivityResult answers it for request code 3 and then clears it.
     */
    private ValueCallback<Uri> valueCallback;
    /**
     * Pending multi-file callback from onShowFileChooser; onActivityResult answers it for request
     * code 3 and then clears it, and a new chooser answers any old one with null before replacing
     * it.
     */
    private ValueCallback<Uri[]> valueCallbacks;
    /**
     * "file:" path of the temporary image created for camera capture; used as the chooser result
     * when the returned intent carries no data string, which is the case when the camera wrote to
     * the supplied output file.
     */
    private String uri;
    /**
     * Created again on each loginFacebook call; onActivityResult forwards every request code other
     * than 2 and 3 to it so the Facebook SDK can finish its login.
     */
    private CallbackManager callbackManager;
    /**
     * Created lazily by connect and cancelled, then set to null, in onStop, so the next connect
     * builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from the moment update starts until the page finishes, an error is received, or the
     * offline or exception branch resets it; while true, calls to update do nothing.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.site_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored for later lookups such as the WebView, the hidden Facebook button and the share
        // image view.
        this.view = view;
        try {
            // If the fragment was created without arguments, the bundle is null, the next call
            // throws, and the catch below shows the error toast instead of loading anything.
            Bundle bundle = getArguments();
            url = bundle.getString("url");
            // Records the entry in the local tracking table through DBHelper, using the same
            // category string as the other WebView events in this class.
            new DBHelper(getContext()).addTrack(getContext(), "77", "WebView - " + url + " - Enter");
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // The retry button simply calls update again; the loading guard inside update ignores
            // taps while a load is already pending.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update();
                }
            });
            // Starts the first load; the progress bar appears at once and the page follows after
            // the delay inside update.
            update();
        } catch (Exception e) {
            // The error handler has its own try because building the toast or writing the track
            // can also fail, for example once the fragment has lost its context; such failures are
            // swallowed.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "77", "WebView - " + url + " - Error: " + e.getMessage());
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // The queue only exists if connect has run at least once since the last stop.
            if (requestQueue != null) {
                // A filter that returns true matches every queued request, so all pending connect
                // calls are cancelled and their listeners are not called on a stopped fragment.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Dropped so connect creates a new queue rather than reusing the cancelled one.
                requestQueue = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Google results (code 2) are handled only on RESULT_OK; file-chooser results (code 3)
            // and Facebook codes are handled for any result, so a cancelled picker still answers
            // the WebView with null.
            if (resultCode == Activity.RESULT_OK || requestCode != 2) {
                // 2: Google sign-in, 3: file chooser, anything else goes to Facebook
                if (requestCode == 2) {
                    try {
                        // getResult with ApiException.class throws that exception when sign-in
                        // failed or was cancelled, which sends control to the first catch with its
                        // status code.
                        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                        String id = account.getId();
                        String email = account.getEmail();
                        String fna = account.getGivenName();
                        String lna = account.getFamilyName();
                        // The photo field stays empty when the account has no profile picture.
                        String ph = "";
                        if (account.getPhotoUrl() != null) {
                            ph = account.getPhotoUrl().toString();
                        }
                        String idToken = account.getIdToken();
                        // Provider code "2" marks Google; the token goes in the id_token slot,
                        // while the gender, Facebook token, expiry and OAuth slots are passed
                        // empty.
                        connect("2", id, email, fna, lna, "", ph, "", "", idToken, "", "", "");
                    } catch (ApiException e) {
                        Toast toast = Toast.makeText(getContext(), R.string.unSuccess, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // Logs the numeric status code of the sign-in failure for later diagnosis.
                        new DBHelper(getContext()).addTrack(getContext(), "74", "Google - Error: " + e.getStatusCode());
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        new DBHelper(getContext()).addTrack(getContext(), "74", "Google - Error: " + e.getMessage());
                    }
                } else if (requestCode == 3) {
                    // Lollipop and later use the Uri[] callback set by onShowFileChooser; older
                    // versions use the single Uri callback set by openFileChooser.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Nothing is waiting for a result, for example when the chooser was not
                        // started from this WebView, so the method returns at once.
                        if (valueCallbacks == null) {
                            return;
                        }
                        Uri[] results = null;
                        // Result choice: a cancelled picker gives null; a result without a data
                        // string falls back to the camera file path in uri; otherwise the picked
                        // content string is used. Example: a capture written to the output file
                        // returns no data, so a one-element array with the "file:..." path is
                        // sent.
                        if (resultCode != Activity.RESULT_OK) {
                            results = null;
                        } else if (data == null || data.getDataString() == null) {
                            if (uri != null) {
                                results = new Uri[]{Uri.parse(uri)};
                            }
                        } else {
                            String dataString = data.getDataString();
                            if (dataString != null) {
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                        // Each callback is answered once and then cleared; the next chooser starts
                        // from a clean state.
                        valueCallbacks.onReceiveValue(results);
                        valueCallbacks = null;
                    } else {
                        if (valueCallback == null) {
                            return;
                        }
                        Uri result = null;
                        // Below Lollipop only a successful result that carries an intent yields a
                        // Uri; every other case answers null.
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            result = data.getData();
                        }
                        valueCallback.onReceiveValue(result);
                        valueCallback = null;
                    }
                } else if (callbackManager != null) {
                    // The Facebook SDK uses its own request codes, so every other code goes to the
                    // CallbackManager, which then calls the callback registered in loginFacebook.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {

        }
        // Runs after the handling above, except when one of the early returns for a missing
        // callback is taken.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts a page load. It sets the loading flag, shows the progress bar and hides retry at
     * once, then does the WebView setup in a delayed runnable. Each call replaces the WebView's
     * chrome client and navigation client and resets its cookies before loading again.
     */
    private void update() {
        try {
            // Only one load may be pending at a time; the flag is cleared by onPageFinished,
            // onReceivedError, the offline branch or the exception branch.
            if (loading == false) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // The Handler is bound to the current thread's looper, which is the main thread
                // for calls from onViewCreated and the retry click, so the runnable may touch the
                // views. The 100 ms delay lets the progress bar appear before the setup runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // When offline, the WebView is not configured at all, and the else
                            // branch below turns the retry button into a network-error message.
                            if (Network.isOnline(getContext())) {
                                webView = view.findViewById(R.id.wv);
                                // Pages on the site need JavaScript, and the /act/ links they
                                // trigger are routed by the client set further down.
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.setWebChromeClient(new WebChromeClient() {

                                    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                                        openFileChooser(uploadMsg, "image/*");
                                    }

                                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                                        openFileChooser(uploadMsg, acceptType, null);
                                    }

                                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                                        try {
                                            // The callback is stored before the picker starts so
                                            // onActivityResult can answer it for request code 3.
                                            valueCallback = uploadMsg;
                                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                                            intent.setType(acceptType);
                                            // Request code 3 is what onActivityResult uses to send
                                            // the result back to the stored callback.
                                            startActivityForResult(Intent.createChooser(intent, "File Browser"), 3);
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "77", "WebView - " + url + " - Open File Chooser - Error: " + e.getMessage());
                                            } catch (Exception ex) {

                                            }
                                        }
                                    }

                                    @Override
                                    public void onProgressChanged(WebView view, int newProgress) {
                                        super.onProgressChanged(view, newProgress);
                                    }

                                    @Override
                                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                                        try {
                                            // A previous chooser that never got an answer receives
                                            // null first, so the WebView is not left waiting on
                                            // it.
                                            if (valueCallbacks != null) {
                                                valueCallbacks.onReceiveValue(null);
                                            }
                                            valueCallbacks = filePathCallback;
                                            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
                                            content.addCategory(Intent.CATEGORY_OPENABLE);
                                            // The gallery side of the chooser offers only images,
                                            // whatever the page asked for in fileChooserParams.
                                            content.setType("image/*");
                                            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            Intent imageCamera = captureIntent;
                                            // The camera is offered only if some activity can
                                            // handle image capture; otherwise imageCamera keeps
                                            // pointing at the unused capture intent, and that
                                            // intent is still added as an initial choice below.
                                            if (captureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                                                File file = null;
                                                try {
                                                    // The file name prefix follows the pattern
                                                    // img_yyyyMMdd_HHmmss_, and createTempFile adds a
                                                    // unique part and the .jpg suffix.
                                                    String imageFileName = "img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
                                                    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                                    // Creates the file in the shared Pictures directory;
                                                    // if that fails, file stays null and the camera is
                                                    // left out of the chooser.
                                                    file = File.createTempFile(imageFileName, ".jpg", storageDir);
                                                    try {
                                                        // This extra carries whatever uri held before it is
                                                        // reassigned a few lines below, which is the
                                                        // previous capture path or null.
                                                        captureIntent.putExtra("PhotoPath", uri);
                                                    } catch (Exception e) {

                                                    }
                                                } catch (Exception e) {

                                                }
                                                if (file != null) {
                                                    // Remembered so onActivityResult can return this
                                                    // file when the camera answers without a data
                                                    // string.
                                                    uri = "file:" + file.getAbsolutePath();
                                                    // The camera app writes the photo into this file
                                                    // instead of returning it in the result intent.
                                                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                                                } else {
                                                    imageCamera = null;
                                                }
                                            }
                                            Intent[] intentArray;
                                            if (imageCamera != null) {
                                                // The camera intent goes into EXTRA_INITIAL_INTENTS
                                                // so it appears next to the gallery apps; an empty
                                                // array leaves only the gallery choices.
                                                intentArray = new Intent[]{imageCamera};
                                            } else {
                                                intentArray = new Intent[0];
                                            }
                                            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                                            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                                            // The chooser lists the apps for the content intent,
                                            // plus any initial intents, under the given title.
                                            chooserIntent.putExtra(Intent.EXTRA_INTENT, content);
                                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                                            // Shares request code 3 with the legacy chooser;
                                            // onActivityResult picks the callback type by API
                                            // level.
                                            startActivityForResult(chooserIntent, 3);
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "77", "WebView - " + url + " - Show File Chooser - Error: " + e.getMessage());
                                            } catch (Exception ex) {

                                            }
                                        }
                                        // Returning true tells the WebView that this code has
                                        // taken over the file request and will answer the stored
                                        // callback.
                                        return true;
                                    }

                                });
                                // DOM storage is enabled for pages that use localStorage or
                                // sessionStorage.
                                webView.getSettings().setDomStorageEnabled(true);
                                webView.setBackgroundColor(Color.TRANSPARENT);
                                // The sync manager is created before getInstance is called at the
                                // end of the cookie setup, because getInstance needs an existing
                                // instance.
                                CookieSyncManager.createInstance(webView.getContext());
                                CookieManager cookieManager = CookieManager.getInstance();
                                cookieManager.setAcceptCookie(true);
                                // Clears cookies without an expiry before the new ones are set, so
                                // values from an earlier load do not carry over.
                                cookieManager.removeSessionCookie();
                                // Both credentials default to empty strings when no one has
                                // registered or logged in yet.
                                String uc = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", "");
                                String ek = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ek", "");
                                // Each cookie is set on the site origin with the Secure attribute,
                                // so it is sent only over HTTPS; dty is always 2 here.
                                cookieManager.setCookie("https://www.site.example", "dty=" + 2 + "; Secure");
                                // The device id goes through Util.increment, the same transform
                                // connect applies to its "did" parameter.
                                cookieManager.setCookie("https://www.site.example", "did=" + Util.increment(DeviceIdGenerator.getDeviceId(getContext())) + "; Secure");
                                cookieManager.setCookie("https://www.site.example", "uc=" + uc + "; Secure");
                                // The stored "ek" value is sent only in the form produced by
                                // Util.encrypt, with the package name as its other argument.
                                cookieManager.setCookie("https://www.site.example", "pa=" + Util.encrypt("com.rensabex.xwin", ek) + "; Secure");
                                // getPackageInfo can throw NameNotFoundException; that lands in
                                // the runnable's catch, which shows the retry button instead of
                                // loading.
                                cookieManager.setCookie("https://www.site.example", "vco=" + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode + "; Secure");
                                cookieManager.setCookie("https://www.site.example", "vna=" + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName + "; Secure");
                                // Flushes the cookies just set so they are in place before the
                                // page load at the end of this runnable.
                                CookieSyncManager.getInstance().sync();
                                webView.setWebViewClient(new WebViewClient() {

                                    @Override
                                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                        try {
                                            retry.setText(R.string.retry);
                                            retry.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.GONE);
                                            loading = false;
                                            new DBHelper(getContext()).addTrack(getContext(), "77", "WebView - " + url + " - Received Error");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "77", "WebView - " + url + " - Received Error - Error: " + e.getMessage());
                                            } catch (Exception ex) {

                                            }
                                        }
                                    }

                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                        try {
                                            if (url.contains("site.example")) {
                                                if (url.contains("/act/")) {
                                                    JSONObject jsonObject = new JSONObject();
                                                    // The query is read by hand: the text after the
                                                    // first "?" is split on "&" and then on "=".
                                                    // Example: ?ty=6&su=Hi&te=x gives
                                                    // {"ty":"6","su":"Hi","te":"x"}. A URL without "?"
                                                    // makes indexOf return -1, so the whole URL is
                                                    // parsed.
                                                    String series = url.substring(url.indexOf("?") + 1);
                                                    String[] element = series.split("&");
                                                    for (String item : element) {
                                                        String[] objects = item.split("=");
                                                        // A key without "=" gets an empty value; for "a=b=c"
                                                        // only "b" is kept. Values stay URL-encoded here,
                                                        // and the share branch decodes them.
                                                        jsonObject.put(objects[0], objects.length > 1 ? objects[1] : "");
                                                    }
                                                    // A missing "ty" makes getString throw a
                                                    // JSONException; the outer catch swallows it and the
                                                    // method returns true, so the link neither loads nor
                                                    // acts.
                                                    switch (jsonObject.getString("ty")) {
                                                        case "1":
                                                            // Register and login store the same two credentials
                                                            // and differ only in their track label. The menu is
                                                            // refreshed through Drawer.setDefault only after
                                                            // commit has written them synchronously.
                                                            SharedPreferences.Editor editorRegister = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
                                                            editorRegister.putString("uc", jsonObject.getString("uc"));
                                                            editorRegister.putString("ek", jsonObject.getString("ek"));
                                                            if (editorRegister.commit()) {
                                                                Drawer.setDefault(getContext(), getActivity());
                                                                new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Success");
                                                            } else {
                                                                new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Error Shared Preferences");
                                                            }
                                                            break;
                                                        case "2":
                                                            SharedPreferences.Editor editorLogin = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
                                                            editorLogin.putString("uc", jsonObject.getString("uc"));
                                                            editorLogin.putString("ek", jsonObject.getString("ek"));
                                                            if (editorLogin.commit()) {
                                                                Drawer.setDefault(getContext(), getActivity());
                                                                new DBHelper(getContext()).addTrack(getContext(), "3", "Login - Success");
                                                            } else {
                                                                new DBHelper(getContext()).addTrack(getContext(), "3", "Login - Error Shared Preferences");
                                                            }
                                                            break;
                                                        case "3":
                                                            // Both values only start the native sign-in flow;
                                                            // their results later go through onActivityResult
                                                            // and connect.
                                                            loginFacebook();
                                                            break;
                                                        case "4":
                                                            loginGoogle();
                                                            break;
                                                        case "5":
                                                            // Signing out empties both credentials and logs out
                                                            // of Facebook. It then finishes this activity and
                                                            // starts MainActivity again, so the UI reloads
                                                            // without an account; on a failed commit, nothing
                                                            // else changes.
                                                            SharedPreferences.Editor editorDisconnect = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
                                                            editorDisconnect.putString("uc", "");
                                                            editorDisconnect.putString("ek", "");
                                                            if (editorDisconnect.commit()) {
                                                                new DBHelper(getContext()).addTrack(getContext(), "7", "Disconnect - Success");
                                                                LoginManager.getInstance().logOut();
                                                                getActivity().finish();
                                                                Intent intent = new Intent(getContext(), MainActivity.class);
                                                                startActivity(intent);
                                                            } else {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                new DBHelper(getContext()).addTrack(getContext(), "7", "Disconnect - Error Shared Preferences");
                                                            }
                                                            break;
                                                        case "6":
                                                            // With an "im" parameter, the image is loaded into
                                                            // the hidden sh_im view and shared as a file;
                                                            // without it, only subject and text are shared as
                                                            // plain text.
                                                            if (jsonObject.has("im")) {
                                                                ImageView imageView = SiteWebView.this.view.findViewById(R.id.sh_im);
                                                                Util.viewImage(getContext(), "sh", "1", URLDecoder.decode(jsonObject.getString("im")), imageView, "1");
                                                                // The bitmap is read right after viewImage is
                                                                // called. If the drawable is null or not a
                                                                // BitmapDrawable at that moment, this line throws
                                                                // and the outer catch drops the share.
                                                                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                                                // Util.save returns null when it could not store the
                                                                // bitmap, and that case shows the share-error toast
                                                                // instead of opening the chooser.
                                                                Uri uri = Util.save(getContext(), bitmap);
                                                                if (uri != null) {
                                                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                                                    intent.setType("image/*");
                                                                    intent.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(jsonObject.getString("su")));
                                                                    intent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(jsonObject.getString("te")));
                                                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                                                    // The chooser title comes from the "ti" parameter,
                                                                    // decoded like the subject and text.
                                                                    getContext().startActivity(Intent.createChooser(intent, URLDecoder.decode(jsonObject.getString("ti"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                                } else {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.banner_shareError, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                }
                                                            } else {
                                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                                intent.setType("text/plain");
                                                                intent.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(jsonObject.getString("su")));
                                                                intent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(jsonObject.getString("te")));
                                                                getContext().startActivity(Intent.createChooser(intent, URLDecoder.decode(jsonObject.getString("ti"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                            }
                                                            break;
                                                    }
                                                } else if (url.contains("/watchAdvertise/")) {
                                                    // Replaces the main container with WatchAdvertise
                                                    // and adds it to the back stack so Back returns
                                                    // here. commitAllowingStateLoss lets the swap go
                                                    // through even after the activity has saved its
                                                    // state.
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new WatchAdvertise()).addToBackStack(null).commitAllowingStateLoss();
                                                } else if (url.contains("/update/")) {
                                                    // The update dialog is shown over this page instead
                                                    // of following the link.
                                                    UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment();
                                                    updateDialogFragment.show(getActivity().getSupportFragmentManager(), "UpdateDialogFragment");
                                                } else {
                                                    // Any other page on the site opens inside this same
                                                    // WebView.
                                                    view.loadUrl(url);
                                                }
                                            } else if (url.contains("portal.example")) {
                                                // Gateway links are parsed the same way as /act/
                                                // links. All eleven keys must be present, because
                                                // each getString throws on a missing key, in which
                                                // case no gateway screen opens.
                                                if (url.contains("/gateway/go/")) {
                                                    JSONObject jsonObject = new JSONObject();
                                                    String series = url.substring(url.indexOf("?") + 1);
                                                    String[] element = series.split("&");
                                                    for (String item : element) {
                                                        String[] objects = item.split("=");
                                                        jsonObject.put(objects[0], objects.length > 1 ? objects[1] : "");
                                                    }
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("ty", jsonObject.getString("ty"));
                                                    bundle.putString("co", jsonObject.getString("co"));
                                                    bundle.putString("eidty", jsonObject.getString("eidty"));
                                                    bundle.putString("eidsty", jsonObject.getString("eidsty"));
                                                    bundle.putString("eid", jsonObject.getString("eid"));
                                                    bundle.putString("am", jsonObject.getString("am"));
                                                    bundle.putString("amd", jsonObject.getString("amd"));
                                                    bundle.putString("cu", jsonObject.getString("cu"));
                                                    bundle.putString("cus", jsonObject.getString("cus"));
                                                    bundle.putString("cud", jsonObject.getString("cud"));
                                                    bundle.putString("cuds", jsonObject.getString("cuds"));
                                                    GatewayGoogle gatewayGoogle = new GatewayGoogle();
                                                    gatewayGoogle.setArguments(bundle);
                                                    // The tag "GatewayGoogle" and the back-stack name
                                                    // "Gateway" identify this transaction for lookups or
                                                    // pops elsewhere.
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, gatewayGoogle, "GatewayGoogle").addToBackStack("Gateway").commitAllowingStateLoss();

                                                } else {
                                                    view.loadUrl(url);
                                                }
                                            } else if (url.contains("facebook.com")) {
                                                // Facebook and Google pages are never loaded in the
                                                // WebView; the native SDK sign-in starts instead.
                                                loginFacebook();
                                            } else if (url.contains("accounts.google.com")) {
                                                loginGoogle();
                                            } else {
                                                // For other hosts, the code asks which activities
                                                // can view the URL. If the package named in the loop
                                                // is among them, the URL loads here; otherwise the
                                                // intent goes to an outside app. If none can handle
                                                // it, false lets the WebView try the URL itself.
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                List<ResolveInfo> activities = getContext().getPackageManager().queryIntentActivities(intent, 0);
                                                if (activities.size() != 0) {
                                                    boolean isBrowser = false;
                                                    for (ResolveInfo info : activities) {
                                                        if (info.activityInfo.packageName.equals("com.android.browser")) {
                                                            isBrowser = true;
                                                            break;
                                                        }
                                                    }
                                                    if (isBrowser) {
                                                        view.loadUrl(url);
                                                    } else {
                                                        startActivity(intent);
                                                    }
                                                } else {
                                                    return false;
                                                }
                                            }
                                        } catch (Exception e) {

                                        }
                                        // Reached after every handled branch and after any
                                        // exception, so a failure inside a branch also stops the
                                        // WebView from loading that URL.
                                        return true;
                                    }

                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                        try {
                                            // On versions where this block is skipped, the method
                                            // still returns true and the navigation is dropped.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                String url = request.getUrl().toString();
                                                if (url.contains("site.example")) {
                                                    if (url.contains("/act/")) {
                                                        JSONObject jsonObject = new JSONObject();
                                                        // The query is parsed the same way as in the string
                                                        // overload; values stay encoded until the share case
                                                        // decodes them.
                                                        String series = url.substring(url.indexOf("?") + 1);
                                                        String[] element = series.split("&");
                                                        for (String item : element) {
                                                            String[] objects = item.split("=");
                                                            jsonObject.put(objects[0], objects.length > 1 ? objects[1] : "");
                                                        }
                                                        // A missing "ty" throws, and the method ends up
                                                        // returning true without acting.
                                                        switch (jsonObject.getString("ty")) {
                                                            case "1":
                                                                SharedPreferences.Editor editorRegister = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
                                                                editorRegister.putString("uc", jsonObject.getString("uc"));
                                                                editorRegister.putString("ek", jsonObject.getString("ek"));
                                                                if (editorRegister.commit()) {
                                                                    Drawer.setDefault(getContext(), getActivity());
                                                                    new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Success");
                                                                } else {
                                                                    new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Error Shared Preferences");
                                                                }
                                                                break;
                                                            case "2":
                                                                SharedPreferences.Editor editorLogin = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
                                                                editorLogin.putString("uc", jsonObject.getString("uc"));
                                                                editorLogin.putString("ek", jsonObject.getString("ek"));
                                                                if (editorLogin.commit()) {
                                                                    Drawer.setDefault(getContext(), getActivity());
                                                                    new DBHelper(getContext()).addTrack(getContext(), "3", "Login - Success");
                                                                } else {
                                                                    new DBHelper(getContext()).addTrack(getContext(), "3", "Login - Error Shared Preferences");
                                                                }
                                                                break;
                                                            case "3":
                                                                loginFacebook();
                                                                break;
                                                            case "4":
                                                                loginGoogle();
                                                                break;
                                                            // Same sign-out sequence as in the string overload:
                                                            // empty credentials, Facebook logout, then a restart
                                                            // of MainActivity.
                                                            case "5":
                                                                SharedPreferences.Editor editorDisconnect = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
                                                                editorDisconnect.putString("uc", "");
                                                                editorDisconnect.putString("ek", "");
                                                                if (editorDisconnect.commit()) {
                                                                    new DBHelper(getContext()).addTrack(getContext(), "7", "Disconnect - Success");
                                                                    LoginManager.getInstance().logOut();
                                                                    getActivity().finish();
                                                                    Intent intent = new Intent(getContext(), MainActivity.class);
                                                                    startActivity(intent);
                                                                } else {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    new DBHelper(getContext()).addTrack(getContext(), "7", "Disconnect - Error Shared Preferences");
                                                                }
                                                                break;
                                                            case "6":
                                                                // Same image-or-text share as in the string
                                                                // overload, including the cast on the image view's
                                                                // drawable.
                                                                if (jsonObject.has("im")) {
                                                                    ImageView imageView = SiteWebView.this.view.findViewById(R.id.sh_im);
                                                                    Util.viewImage(getContext(), "sh", "1", URLDecoder.decode(jsonObject.getString("im")), imageView, "1");
                                                                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                                                    Uri uri = Util.save(getContext(), bitmap);
                                                                    if (uri != null) {
                                                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                                                        intent.setType("image/*");
                                                                        intent.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(jsonObject.getString("su")));
                                                                        intent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(jsonObject.getString("te")));
                                                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                                                        getContext().startActivity(Intent.createChooser(intent, URLDecoder.decode(jsonObject.getString("ti"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                                    } else {
                                                                        Toast toast = Toast.makeText(getContext(), R.string.banner_shareError, Toast.LENGTH_SHORT);
                                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                                        toast.show();
                                                                    }
                                                                } else {
                                                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                                                    intent.setType("text/plain");
                                                                    intent.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(jsonObject.getString("su")));
                                                                    intent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(jsonObject.getString("te")));
                                                                    getContext().startActivity(Intent.createChooser(intent, URLDecoder.decode(jsonObject.getString("ti"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                                }
                                                                break;
                                                        }
                                                    } else if (url.contains("/watchAdvertise/")) {
                                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new WatchAdvertise()).addToBackStack(null).commitAllowingStateLoss();
                                                    } else if (url.contains("/update/")) {
                                                        UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment();
                                                        updateDialogFragment.show(getActivity().getSupportFragmentManager(), "UpdateDialogFragment");
                                                    } else {
                                                        view.loadUrl(url);
                                                    }
                                                } else if (url.contains("portal.example")) {
                                                    // All eleven gateway keys are needed before the
                                                    // GatewayGoogle fragment is built.
                                                    if (url.contains("/gateway/go/")) {
                                                        JSONObject jsonObject = new JSONObject();
                                                        String series = url.substring(url.indexOf("?") + 1);
                                                        String[] element = series.split("&");
                                                        for (String item : element) {
                                                            String[] objects = item.split("=");
                                                            jsonObject.put(objects[0], objects.length > 1 ? objects[1] : "");
                                                        }
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("ty", jsonObject.getString("ty"));
                                                        bundle.putString("co", jsonObject.getString("co"));
                                                        bundle.putString("eidty", jsonObject.getString("eidty"));
                                                        bundle.putString("eidsty", jsonObject.getString("eidsty"));
                                                        bundle.putString("eid", jsonObject.getString("eid"));
                                                        bundle.putString("am", jsonObject.getString("am"));
                                                        bundle.putString("amd", jsonObject.getString("amd"));
                                                        bundle.putString("cu", jsonObject.getString("cu"));
                                                        bundle.putString("cus", jsonObject.getString("cus"));
                                                        bundle.putString("cud", jsonObject.getString("cud"));
                                                        bundle.putString("cuds", jsonObject.getString("cuds"));
                                                        GatewayGoogle gatewayGoogle = new GatewayGoogle();
                                                        gatewayGoogle.setArguments(bundle);
                                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, gatewayGoogle, "GatewayGoogle").addToBackStack("Gateway").commitAllowingStateLoss();

                                                    } else {
                                                        view.loadUrl(url);
                                                    }
                                                } else if (url.contains("facebook.com")) {
                                                    loginFacebook();
                                                } else if (url.contains("accounts.google.com")) {
                                                    loginGoogle();
                                                } else {
                                                    // Uses the same outside-link rule as the string
                                                    // overload: load here if the listed package can view
                                                    // it, hand it to an app otherwise, and let the
                                                    // WebView handle it if nothing resolves.
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    List<ResolveInfo> activities = getContext().getPackageManager().queryIntentActivities(intent, 0);
                                                    if (activities.size() != 0) {
                                                        boolean isBrowser = false;
                                                        for (ResolveInfo info : activities) {
                                                            if (info.activityInfo.packageName.equals("com.android.browser")) {
                                                                isBrowser = true;
                                                                break;
                                                            }
                                                        }
                                                        if (isBrowser) {
                                                            view.loadUrl(url);
                                                        } else {
                                                            startActivity(intent);
                                                        }
                                                    } else {
                                                        return false;
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {

                                        }
                                        return true;
                                    }

                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        try {
                                            if (retry.getVisibility() == View.VISIBLE) return;
                                            retry.setVisibility(View.GONE);
                                            progressBar.setVisibility(View.GONE);
                                            // Clearing the flag at the end of a successful load
                                            // lets a later retry or update run.
                                            loading = false;
                                            new DBHelper(getContext()).addTrack(getContext(), "77", "WebView - " + url + " - Page Finished");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "77", "WebView - " + url + " - Page Finished - Error: " + e.getMessage());
                                            } catch (Exception ex) {

                                            }
                                        }
                                    }

                                });
                                // The argument is appended to the site origin as it is, so it must
                                // be a path that starts with "/". Example: "/help" loads the
                                // origin followed by /help.
                                webView.loadUrl("https://www.site.example" + SiteWebView.this.url);
                                // Made visible only after loadUrl, so an offline first attempt
                                // never shows the WebView.
                                webView.setVisibility(View.VISIBLE);
                            } else {
                                // The retry button text switches to the network error message;
                                // tapping it runs update again.
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "77", "WebView - " + url + " - Error Network");
                            }
                        } catch (Exception e) {
                            // Any setup failure, such as the package lookup for the version
                            // cookies, ends in the retry state with loading cleared so the user
                            // can try again.
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "77", "WebView - " + url + " - Error: " + e.getMessage());
                            } catch (Exception ex) {

                            }
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            // Catches failures in the synchronous part of update; the flag may stay set here,
            // since it is cleared only on the other paths.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "77", "WebView - " + url + " - Error: " + e.getMessage());
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Starts Facebook sign-in by clicking the hidden LoginButton in the layout from code. The
     * SDK's result comes back through onActivityResult to the new CallbackManager, then to the
     * callbacks registered here; on success, profile fields are fetched and passed to connect.
     */
    private void loginFacebook() {
        try {
            // A new CallbackManager replaces any previous one, so only the callbacks from this
            // latest click receive results.
            callbackManager = CallbackManager.Factory.create();
            LoginButton buttonFacebook = view.findViewById(R.id.lo_fb);
            // "email" is requested because connect refuses to proceed without an address.
            buttonFacebook.setReadPermissions(Arrays.asList("public_profile", "email"));
            buttonFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    try {
                        AccessToken accessToken = loginResult.getAccessToken();
                        // The Graph "me" request runs with the fresh token; its callback builds
                        // connect's arguments.
                        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    // Connectivity is checked when the profile response arrives,
                                    // not when the login started.
                                    if (Network.isOnline(getContext())) {
                                        // "id" is required, and getString throws if it is missing;
                                        // every other field falls back to an empty string.
                                        String id = object.getString("id");
                                        String email = "";
                                        if (object.has("email")) {
                                            email = object.getString("email");
                                        }
                                        String fna = "";
                                        if (object.has("first_name")) {
                                            fna = object.getString("first_name");
                                        }
                                        String lna = "";
                                        if (object.has("last_name")) {
                                            lna = object.getString("last_name");
                                        }
                                        String ge = "";
                                        // gender is not in the requested fields, so ge is filled
                                        // only if the response includes it anyway.
                                        if (object.has("gender")) {
                                            ge = object.getString("gender");
                                        }
                                        String ph = "";
                                        if (object.has("picture")) {
                                            // The picture URL sits two levels down, under picture,
                                            // then data, then url, matching the
                                            // picture.type(large) field requested below.
                                            ph = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                        }
                                        String accessToken = loginResult.getAccessToken().getToken();
                                        // Expiry is sent as epoch milliseconds in string form.
                                        String expires = Long.toString(loginResult.getAccessToken().getExpires().getTime());
                                        // Provider code "1" marks Facebook; the token and expiry
                                        // go in their own slots, and the OAuth slots stay empty.
                                        connect("1", id, email, fna, lna, ge, ph, accessToken, expires, "", "", "", "");
                                    } else {
                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        new DBHelper(getContext()).addTrack(getContext(), "74", "Facebook - Error Network");
                                    }
                                } catch (Exception e) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        new DBHelper(getContext()).addTrack(getContext(), "74", "Facebook - Error: " + e.getMessage());
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        });
                        Bundle parameters = new Bundle();
                        // The field list decides which keys the callback above can find in the
                        // response.
                        parameters.putString("fields", "id,name,first_name,last_name,picture.type(large),email");
                        request.setParameters(parameters);
                        // Runs off the calling thread; onCompleted is the only place the result is
                        // used.
                        request.executeAsync();
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "74", "Facebook - Error: " + e.getMessage());
                        } catch (Exception ex) {

                        }
                    }
                }

                @Override
                public void onCancel() {
                    try {
                        // Logging out after a cancel or error leaves no half-finished Facebook
                        // session for the next attempt.
                        LoginManager.getInstance().logOut();
                        new DBHelper(getContext()).addTrack(getContext(), "74", "Facebook - Cancel");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "74", "Facebook - Cancel - Error: " + e.getMessage());
                        } catch (Exception ex) {

                        }
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    try {
                        LoginManager.getInstance().logOut();
                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        new DBHelper(getContext()).addTrack(getContext(), "74", "Facebook - Error: " + e.getMessage());
                    } catch (Exception ex) {

                    }
                }
            });
            // The click starts the SDK's login activity; nothing more happens here until its
            // result arrives.
            buttonFacebook.performClick();
        } catch (Exception e) {
        }
    }

    private void loginGoogle() {
        try {
            // Default sign-in options with an email request, since connect needs the address.
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(getContext(), googleSignInOptions);
            Intent intent = googleSignInClient.getSignInIntent();
            // Request code 2 sends the result to the Google branch of onActivityResult, which
            // reads the account and calls connect.
            startActivityForResult(intent, 2);
        } catch (Exception e) {

        }
    }

    /**
     * Posts a social sign-in to the server and stores the returned credentials. Parameters, in
     * order: provider code ("1" Facebook, "2" Google), account id, email, names, gender, photo,
     * access token, expiry, id token, and three OAuth values that the callers here always pass
     * empty. Without an email, it only shows a dialog and sends nothing.
     */
    private void connect(String on, String id, String em, String fna, String lna, String ge, String ph, String accessToken, String expires, String id_token, String token, String token_secret, String oauth_verifier) {
        try {
            // Email is the one required field; when Util.isNull reports it missing, the else
            // branch explains the need for email access instead of posting.
            if (!Util.isNull(em)) {
                // Declared final because the anonymous request reads it in getParams when Volley
                // builds the body.
                final JSONObject parameters = new JSONObject();
                parameters.put("on", on);
                // The same Util.increment device id that update sends in the "did" cookie.
                parameters.put("did", Util.increment(DeviceIdGenerator.getDeviceId(getContext())));
                // Each value that Util.isNull flags is sent as an empty string, so the server
                // always receives every key.
                parameters.put("id", !Util.isNull(id) ? id : "");
                parameters.put("em", !Util.isNull(em) ? em : "");
                parameters.put("fna", !Util.isNull(fna) ? fna : "");
                parameters.put("lna", !Util.isNull(lna) ? lna : "");
                parameters.put("ge", !Util.isNull(ge) ? ge : "");
                parameters.put("ph", !Util.isNull(ph) ? ph : "");
                parameters.put("accessToken", !Util.isNull(accessToken) ? accessToken : "");
                parameters.put("expires", !Util.isNull(expires) ? expires : "");
                parameters.put("id_token", !Util.isNull(id_token) ? id_token : "");
                parameters.put("token", !Util.isNull(token) ? token : "");
                parameters.put("token_secret", !Util.isNull(token_secret) ? token_secret : "");
                parameters.put("oauth_verifier", !Util.isNull(oauth_verifier) ? oauth_verifier : "");
                // The version code lets the server tell which client version is connecting.
                parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/connect.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty reply, or one containing "DOCTYPE" (an HTML page instead of
                            // a result), counts as a failure. Connectivity then decides between
                            // the server-error and network-error messages.
                            if (!Util.isNull(response) && !response.trim().contains("DOCTYPE")) {
                                // The trimmed reply "0", "2", "3" or "4" selects a specific error
                                // message. Any other reply is parsed as JSON, so "1" or plain text
                                // throws, and the catch shows the generic error.
                                switch (response.trim()) {
                                    case "0":
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error");
                                        break;
                                    case "2":
                                        // toast was declared in case "0"; all cases share one
                                        // switch-block scope, so later cases reassign it instead
                                        // of declaring it again.
                                        toast = Toast.makeText(getContext(), R.string.errorId, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error Id");
                                        break;
                                    case "3":
                                        toast = Toast.makeText(getContext(), R.string.errorDeleteUser, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error Delete User");
                                        break;
                                    case "4":
                                        toast = Toast.makeText(getContext(), R.string.errorEmailAccess, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error Email Access");
                                        break;
                                    default:
                                        // A success reply looks like {"uc":"...","ek":"..."}, and
                                        // both keys are required by getString.
                                        JSONObject jsonObject = new JSONObject(response.trim());
                                        SharedPreferences.Editor editor = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
                                        editor.putString("uc", jsonObject.getString("uc"));
                                        editor.putString("ek", jsonObject.getString("ek"));
                                        if (editor.commit()) {
                                            // The dialog cannot be dismissed by tapping outside
                                            // it; the menu is refreshed through Drawer.setDefault
                                            // only after the user presses OK.
                                            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.connectSuccessMessage)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                        Drawer.setDefault(getContext(), getActivity());
                                                        new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Success");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Success - Error: " + e.getMessage());
                                                        } catch (Exception ex) {

                                                        }
                                                    }
                                                }
                                            }).show();
                                        } else {
                                            // Reassigns the switch-scoped toast from case "0" for
                                            // the failed commit.
                                            toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error Shared Preferences");
                                        }
                                        break;
                                }
                            } else if (Network.isOnline(getContext())) {
                                Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error Server");
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error Network");
                            }
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error: " + e.getMessage());
                            } catch (Exception ex) {

                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error");
                        } catch (Exception ex) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error: " + ex.getMessage());
                            } catch (Exception exc) {

                            }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls this when building the POST body; Network.getParameters
                        // turns the JSON parameters into the form map.
                        return Network.getParameters(getContext(), parameters);
                    }
                };
                // The queue survives between connect calls until onStop cancels and drops it.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getContext());
                }
                // With a negative retry count, Volley makes no retry after a failed attempt; the 0
                // ms timeout is passed to the network stack as it is.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1f));
                requestQueue.add(stringRequest);
            } else {
                // Without an email, the user gets a non-cancelable dialog. Pressing OK also logs
                // out of Facebook, so the next attempt can ask for the email permission again.
                new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.errorEmailAccess)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            LoginManager.getInstance().logOut();
                            new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error Email Access");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error Email Access - Error: " + e.getMessage());
                            } catch (Exception ex) {

                            }
                        }
                    }
                }).show();
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error: " + e.getMessage());
            } catch (Exception ex) {

            }
        }
    }
}
