/*
 * Hosts a web page in a WebView fragment and turns some of its link taps into native actions.
 * update waits 100 ms, checks the network, sets up the WebView and its two clients, writes cookies
 * built from stored preferences and the app version, and loads the page named by the "url"
 * argument; the loading flag stops overlapping runs. Links on the first domain checked that
 * contain /act/ carry a query whose ty value picks register or login success, logout, Facebook or
 * Google sign-in, or a share sheet. Links with /gateway/go/ on the second domain open a
 * GatewayGoogle fragment built from the query values. Social sign-in ends in connect, which posts
 * the account data with Volley and, on success, stores uc and ek and opens a success page in a new
 * SiteWebView. onActivityResult sends results back to Google sign-in, the pending file chooser
 * callback or the Facebook CallbackManager.
 */
package com.rensabex.xwin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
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
import com.facebook.AccessTokenTracker;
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
import com.google.android.gms.tasks.Task;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

public class SiteWebView extends Fragment {
    /**
     * Page to load, read from the "url" argument. update loads values that start with "http" as
     * they are and prefixes the rest with the first site's base; every tracking message also
     * includes it.
     */
    private String url;
    /**
     * Root view kept from onViewCreated so that the delayed runnable and the link handlers can
     * find wv, sh_im and lo_fb after this method has returned.
     */
    private View view;
    /**
     * "file:" path of the temporary photo that onShowFileChooser gives the camera.
     * onActivityResult falls back to it when the chooser returns no data string, which is the case
     * for a camera capture written to EXTRA_OUTPUT.
     */
    private String uri;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Single-file callback used by the openFileChooser overloads. It is set before the chooser
     * starts, answered in onActivityResult when SDK_INT is below 21, and then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-file callback used by onShowFileChooser. A callback still pending when a new chooser
     * opens is answered with null before it is replaced, so the page never has two requests open.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Created by loginFacebook and checkLogin. onActivityResult forwards every request code other
     * than 2 and 3 to it, and the Facebook SDK uses it to reach the callback registered on the
     * login button.
     */
    private CallbackManager callbackManager;
    /**
     * Static, so all instances share it. Each network-ready run of update overwrites it with this
     * fragment's wv, which means the most recent fragment to load wins.
     */
    public static WebView webView;
    /**
     * Started in checkLogin and stopped and dropped in onDestroy, so the tracker does not outlive
     * the fragment.
     */
    private AccessTokenTracker accessTokenTracker = null;
    /**
     * Created lazily by connect. onStop cancels its requests and sets it to null, so the next
     * connect builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from the moment update starts until the page finishes, an error is received, the
     * network check fails or the runnable throws. While it is true, update and the retry button do
     * nothing.
     */
    private boolean loading = false;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. The page
     * to show travels through setArguments under "url".
     */
    public SiteWebView() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.site_web_view, container, false);

        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be stored before update runs, because the runnable posted by update reads this
        // field rather than the parameter.
        this.view = view;

        try {
            // If getArguments() is null this throws. The catch below then shows the error toast
            // and tracks the failure, and update is never called, so the spinner and retry button
            // stay as the layout left them.
            url = getArguments().getString("url");

            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);

            retry = (Button) view.findViewById(R.id.re);
            // The retry button reruns the whole load. The loading guard inside update ignores taps
            // while a load is already in progress.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            // The first load starts here. It runs only after the spinner and retry button have
            // been found, since update uses both.
            update();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "SiteWebView - " + url + " - Error: " + e.getMessage());
            } catch (Exception ignored1) {}
        }
    }

    /**
     * Cancels queued and in-flight connect requests when the fragment stops, so their listeners do
     * not fire into a stopped fragment.
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            if(requestQueue != null) {
                // The filter returns true for every request, so the whole queue is cancelled, not
                // only this fragment's requests.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Dropping the reference makes the next connect call create a new queue instead of
                // reusing the cancelled one.
                requestQueue = null;
            }
        } catch (Exception ignored) {}
    }

    /**
     * The guard passes every result except an unsuccessful Google sign-in. For example,
     * requestCode 2 with RESULT_CANCELED skips all handling, while requestCode 3 with
     * RESULT_CANCELED still enters the block so the pending file callback is answered with null.
     * Facebook results of any status reach the CallbackManager. super is called in every case.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Request code 2 is the Google sign-in, 3 the file chooser
        if (resultCode == Activity.RESULT_OK || requestCode != 2) {
            try {
                if (requestCode == 2) {
                    try {
                        // getResult(ApiException.class) throws ApiException when sign-in failed.
                        // That case is caught below and shows unSuccess along with the status
                        // code, while any other exception shows the generic error.
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        GoogleSignInAccount credential = task.getResult(ApiException.class);
                        String id = credential.getId();
                        String email = credential.getEmail();
                        String givenName = credential.getGivenName();
                        String familyName = credential.getFamilyName();
                        String photoUrl;
                        // The account may have no photo. An empty string is passed instead, so
                        // connect never receives null for the photo field.
                        if (credential.getPhotoUrl() == null) {
                            photoUrl = "";
                        } else {
                            photoUrl = credential.getPhotoUrl().toString();
                        }
                        String idToken = credential.getIdToken();

                        // "3" marks Google as the provider, and Facebook uses "2". Google supplies
                        // an id token instead of an access token, so the access token, expiry,
                        // gender and OAuth fields are sent empty.
                        connect("3", id, email, givenName, familyName, "", photoUrl, "", "", idToken, "", "", "");
                    } catch (ApiException e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.unSuccess, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Util.sendTrack(getContext(), "Connect - Google - Error: " + e.getStatusCode());
                        } catch (Exception ignored) {}
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Util.sendTrack(getContext(), "Connect - Google - Error: " + e.getMessage());
                        } catch (Exception ignored) {}
                    }
                } else if (requestCode == 3) {
                    // From SDK 21 the page's file request arrives through onShowFileChooser and
                    // mFilePathCallback. Older versions use openFileChooser and mUploadMessage, so
                    // each branch answers only its own callback.
                    if (Build.VERSION.SDK_INT >= 21) {
                            // Returning here skips the super call, which is harmless because no
                            // callback is pending to answer.
                            if (mFilePathCallback == null) {
                                return;
                            }

                            Uri[] results = null;
                            // When there is no data string, the result is taken to be a camera
                            // shot saved to the temporary file. For example, taking a photo gives
                            // results {file:…jpg} from uri, and cancelling gives null. A picked
                            // gallery item supplies its content URI through getDataString instead.
                            if (data == null || data.getDataString() == null) {
                                if (uri != null && resultCode == Activity.RESULT_OK) {
                                    results = new Uri[]{Uri.parse(uri)};
                                }
                            } else {
                                String dataString = data.getDataString();
                                if (dataString != null && resultCode == Activity.RESULT_OK) {
                                    results = new Uri[]{Uri.parse(dataString)};
                                }
                            }

                            // The callback is answered even with null and then cleared. Without
                            // that, the WebView would keep waiting on this request and the page's
                            // file input would not open a chooser again.
                            mFilePathCallback.onReceiveValue(results);
                            mFilePathCallback = null;
                    } else {
                            if (mUploadMessage == null) {
                                return;
                            }

                            // A cancelled or empty result sends null, which tells the page that no
                            // file was chosen.
                            Uri result = resultCode != Activity.RESULT_OK || data == null ? null : data.getData();
                            mUploadMessage.onReceiveValue(result);
                            mUploadMessage = null;
                    }
                } else {
                    // All other request codes go to the Facebook SDK, which sends the login
                    // outcome to the FacebookCallback registered in loginFacebook.
                    if (callbackManager != null) {
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                }
            } catch (Exception ignored) {}
        }
        // Reached on every path except the two early returns, which pass the result on to
        // Fragment's default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopping the tracker releases its broadcast registration. Setting the field to null
        // makes a second onDestroy a no-op.
        try {
            if (accessTokenTracker != null) {
                accessTokenTracker.stopTracking();
                accessTokenTracker = null;
            }
        } catch (Exception ignored) {}
    }

    /**
     * Shows the spinner, then loads the page after a 100 ms delay. Repeated calls do nothing until
     * the loading flag is cleared by onPageFinished, onReceivedError, a failed network check or an
     * exception in the runnable.
     */
    private void update() {
        try {
            if(!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // A no-argument Handler binds to the calling thread's looper. update is called
                // from onViewCreated and from a click listener, so the runnable runs on the main
                // thread, where views and the WebView may be touched.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            // When offline, the load is not attempted. The retry button shows the
                            // network message and loading is cleared so that a tap can try again.
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                            } else {
                                // The WebView is looked up on every run, and its settings and
                                // clients are set again each time, so a retry replaces the
                                // previous clients.
                                webView = (WebView) view.findViewById(R.id.wv);
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.setWebChromeClient(new WebChromeClient() {
                                    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                                        openFileChooser(uploadMsg, "image/*");
                                    }

                                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                                        openFileChooser(uploadMsg, acceptType, null);
                                    }

                                    @Override
                                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                                        try {
                                            // The callback is stored before the chooser starts,
                                            // because the answer comes back later through
                                            // onActivityResult under request code 3.
                                            mUploadMessage = uploadMsg;
                                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                                            intent.setType(acceptType);
                                            // This uses the fragment's startActivityForResult, so
                                            // the result is delivered to this fragment's
                                            // onActivityResult and not only to the activity.
                                            startActivityForResult(Intent.createChooser(intent, "File Browser"), 3);
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                Util.sendTrack(getContext(), "SiteWebView - " + url + " - Open File Chooser - Error: " + e.getMessage());
                                            } catch (Exception ignored) {}
                                        }
                                    }

                                    @Override
                                    public void onProgressChanged(WebView view, int progress) {
                                        super.onProgressChanged(view, progress);
                                    }

                                    @SuppressLint("NewApi")
                                    @Override
                                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                                        try {
                                            // Only one request may be pending. The old one is
                                            // closed with null before the new callback takes its
                                            // place.
                                            if (mFilePathCallback != null) {
                                                mFilePathCallback.onReceiveValue(null);
                                            }
                                            mFilePathCallback = filePathCallback;

                                            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                            // The accept types in fileChooserParams are not read,
                                            // so the picker is always limited to images.
                                            contentSelectionIntent.setType("image/*");

                                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                            Intent intentArray[];
                                            // The camera option is added only when some activity
                                            // can handle ACTION_IMAGE_CAPTURE.
                                            if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                                                File photoFile = null;
                                                try {
                                                    // createTempFile adds random digits after the prefix
                                                    // and uses ".jpg" as the suffix, so two captures
                                                    // within the same second still get distinct files in
                                                    // the public Pictures folder.
                                                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                                    String imageFileName = "img_" + timeStamp + "_";
                                                    File storageDir = Environment.getExternalStoragePublicDirectory(
                                                            Environment.DIRECTORY_PICTURES);
                                                    photoFile = File.createTempFile(imageFileName, ".jpg", storageDir);
                                                    takePictureIntent.putExtra("PhotoPath", uri);
                                                } catch (Exception ignored) {}

                                                // If the file could not be created, the camera
                                                // intent is dropped entirely rather than started
                                                // without a target for the photo.
                                                if (photoFile != null) {
                                                    // Stored as a "file:" URI string, the form
                                                    // onActivityResult parses back when the camera
                                                    // returns no data.
                                                    uri = "file:" + photoFile.getAbsolutePath();

                                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                            Uri.fromFile(photoFile));
                                                } else {
                                                    takePictureIntent = null;
                                                }
                                            }

                                            // This array holds at most one intent: the camera when
                                            // available, or nothing, in which case the chooser
                                            // lists only picker apps.
                                            if (takePictureIntent == null) {
                                                intentArray = new Intent[0];
                                            } else {
                                                intentArray = new Intent[]{takePictureIntent};
                                            }

                                            // EXTRA_INTENT is the main action the chooser
                                            // resolves, and EXTRA_INITIAL_INTENTS adds the camera
                                            // entry alongside the apps it finds.
                                            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                                            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                                            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                                            startActivityForResult(chooserIntent, 3);
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                Util.sendTrack(getContext(), "SiteWebView - " + url + " - Show File Chooser - Error: " + e.getMessage());
                                            } catch (Exception ignored) {}
                                        }

                                        return true;
                                    }
                                });

                                // DOM storage lets pages use localStorage. A transparent
                                // background leaves the fragment's layout visible behind the page
                                // while it loads.
                                webView.getSettings().setDomStorageEnabled(true);
                                webView.setBackgroundColor(0x00000000);
                                // createInstance must come before CookieSyncManager.getInstance(),
                                // which is used for the sync after the cookies are written;
                                // without it getInstance throws.
                                CookieSyncManager.createInstance(webView.getContext());
                                final CookieManager cookieManager = CookieManager.getInstance();
                                cookieManager.setAcceptCookie(true);
                                // Session cookies from earlier loads are cleared before the fresh
                                // identification cookies are written.
                                cookieManager.removeSessionCookie();

                                // uc and ek are written by register, login and connect and set
                                // back to empty by logout, so a signed-out user sends empty
                                // values.
                                String userCode = getContext().getSharedPreferences("com.rensabex.xwin", MODE_PRIVATE).getString("uc", "");
                                String encryptKey = getContext().getSharedPreferences("com.rensabex.xwin", MODE_PRIVATE).getString("ek", "");

                                // The same seven cookies go to both domains so that pages on
                                // either one see the same identity and version. getPackageInfo can
                                // throw NameNotFoundException; that exception lands in the
                                // runnable's catch, which shows the retry button.
                                cookieManager.setCookie("https://www.mainsite.example", "app=com.rensabex.xwin");
                                cookieManager.setCookie("https://www.mainsite.example", "dty=2");
                                cookieManager.setCookie("https://www.mainsite.example", "did=" + Util.increment(DeviceIdGenerator.getDeviceId(getContext())));
                                cookieManager.setCookie("https://www.mainsite.example", "uc=" + userCode);
                                cookieManager.setCookie("https://www.mainsite.example", "pa=" + Util.encrypt("com.rensabex.xwin", encryptKey));
                                cookieManager.setCookie("https://www.mainsite.example", "vco=" + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode);
                                cookieManager.setCookie("https://www.mainsite.example", "vna=" + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
                                cookieManager.setCookie("https://www.paysite.example", "app=com.rensabex.xwin");
                                cookieManager.setCookie("https://www.paysite.example", "dty=2");
                                cookieManager.setCookie("https://www.paysite.example", "did=" + Util.increment(DeviceIdGenerator.getDeviceId(getContext())));
                                cookieManager.setCookie("https://www.paysite.example", "uc=" + userCode);
                                cookieManager.setCookie("https://www.paysite.example", "pa=" + Util.encrypt("com.rensabex.xwin", encryptKey));
                                cookieManager.setCookie("https://www.paysite.example", "vco=" + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode);
                                cookieManager.setCookie("https://www.paysite.example", "vna=" + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);

                                // Pushes the cookies just written to storage before the page load
                                // starts.
                                CookieSyncManager.getInstance().sync();

                                webView.setWebViewClient(new WebViewClient() {
                                    @TargetApi(Build.VERSION_CODES.M)
                                    @Override
                                    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                                        try {
                                            progressBar.setVisibility(View.GONE);
                                            loading = false;
                                            if (Build.VERSION.SDK_INT >= 23) {
                                                // Error codes -1 and -6 are not tracked. All other
                                                // codes are sent along with the WebView's
                                                // description.
                                                if (rerr.getErrorCode() != -1 && rerr.getErrorCode() != -6) {
                                                    Util.sendTrack(getContext(), "SiteWebView - " + url + " - Received Error - " + rerr.getErrorCode() + " - " + rerr.getDescription());
                                                }
                                            } else {
                                                Util.sendTrack(getContext(), "SiteWebView - " + url + " - Received Error");
                                            }
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                Util.sendTrack(getContext(), "SiteWebView - " + url + " - Received Error - Error: " + e.getMessage());
                                            } catch (Exception ignored) {}
                                        }
                                    }

                                    @SuppressWarnings("deprecation")
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url1) {
                                        try {
                                            // isHostOf compares the real host, so the domain name
                                            // appearing in a path or query of another site does
                                            // not match.
                                            if (isHostOf(url1, "mainsite.example")) {
                                                // contains checks the whole URL string, so "/act/"
                                                // in the query also counts.
                                                if (url1.contains("/act/")) {
                                                    JSONObject json = new JSONObject();
                                                    String query;
                                                    // When there is no "?", indexOf gives -1 and start
                                                    // becomes 0, so the whole URL is parsed as the
                                                    // query. For example, "…?ty=6&su=Hi&x" gives
                                                    // {ty:"6", su:"Hi", x:""}. Values stay URL-encoded,
                                                    // and a repeated key keeps its last value because
                                                    // put overwrites.
                                                    int start = url1.indexOf("?") + 1;
                                                    query = url1.substring(start);
                                                    String[] params = query.split("&");
                                                    for (String param : params) {
                                                        String[] v = param.split("=", 2);
                                                        String value = "";
                                                        if (v.length > 1) {
                                                            value = v[1];
                                                        }
                                                        json.put(v[0], value);
                                                    }

                                                    // getString throws when ty is missing; the outer
                                                    // catch then swallows the tap and true is still
                                                    // returned. An unknown ty matches no case and does
                                                    // nothing, and the URL is not loaded either.
                                                    switch (json.getString("ty")) {
                                                        case "1":// Register Success
                                                            // commit writes synchronously and returns false on
                                                            // failure. The success page opens only after uc and
                                                            // ek are saved, so its cookies and later loads can
                                                            // use them. A missing uc or ek key throws before
                                                            // anything is written.
                                                            SharedPreferences.Editor editor = getContext().getSharedPreferences("com.rensabex.xwin", MODE_PRIVATE).edit();
                                                            editor.putString("uc", json.getString("uc"));
                                                            editor.putString("ek", json.getString("ek"));

                                                            if (editor.commit()) {
                                                                Bundle bundleNew = new Bundle();
                                                                bundleNew.putString("url", "/register/success/");

                                                                Fragment fragmentNew = new SiteWebView();
                                                                fragmentNew.setArguments(bundleNew);

                                                                // The new SiteWebView replaces whatever is in
                                                                // container fl and is added to the back stack.
                                                                // commitAllowingStateLoss lets the transaction go
                                                                // through even after the activity has saved its
                                                                // state.
                                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragmentNew).addToBackStack(null).commitAllowingStateLoss();
                                                            } else {
                                                                Util.sendTrack(getContext(), "Register - Error Shared Preferences");
                                                            }
                                                            break;
                                                        case "2":// Login Success
                                                            // Same steps as register success, but the page
                                                            // opened is the login success path.
                                                            editor = getContext().getSharedPreferences("com.rensabex.xwin", MODE_PRIVATE).edit();
                                                            editor.putString("uc", json.getString("uc"));
                                                            editor.putString("ek", json.getString("ek"));

                                                            if (editor.commit()) {
                                                                Bundle bundleNew = new Bundle();
                                                                bundleNew.putString("url", "/login/success/");

                                                                Fragment fragmentNew = new SiteWebView();
                                                                fragmentNew.setArguments(bundleNew);

                                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragmentNew).addToBackStack(null).commitAllowingStateLoss();
                                                            } else {
                                                                Util.sendTrack(getContext(), "Login - Error Shared Preferences");
                                                            }
                                                            break;
                                                        case "3":// Logout
                                                            logout();
                                                            break;
                                                        case "4":// Facebook
                                                            loginFacebook();
                                                            break;
                                                        case "5":// Google
                                                            loginGoogle();
                                                            break;
                                                        case "6":
                                                            // The im value is decoded and passed to
                                                            // Util.viewImage for sh_im, and the bitmap is read
                                                            // straight after. The drawable must already be a
                                                            // BitmapDrawable at that point; otherwise the cast
                                                            // or a null throws and the outer catch drops the
                                                            // share.
                                                            if (json.has("im")) {
                                                                ImageView imageView = (ImageView) SiteWebView.this.view.findViewById(R.id.sh_im);
                                                                Util.viewImage(getContext(), "sh", "1", URLDecoder.decode(json.getString("im")), imageView, "1");

                                                                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                                                // Util.save returning null takes the toast branch,
                                                                // so no share sheet opens without an image stream.
                                                                Uri uri = Util.save(getContext(), bitmap);
                                                                if(uri != null) {
                                                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                                                    intent.setType("image/*");
                                                                    intent.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(json.getString("su")));
                                                                    intent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(json.getString("te")));
                                                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                                                    // The one-argument URLDecoder.decode turns "+" into
                                                                    // a space and decodes percent escapes with the
                                                                    // platform default charset. su, te and ti must all
                                                                    // be present, or getString throws and the share is
                                                                    // dropped. FLAG_ACTIVITY_NEW_TASK is set on the
                                                                    // chooser started from the context.
                                                                    getContext().startActivity(Intent.createChooser(intent, URLDecoder.decode(json.getString("ti"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                                } else {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.banner_shareError, Toast.LENGTH_SHORT);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                }
                                                            } else {
                                                                // Without im, only subject and text are shared as
                                                                // plain text.
                                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                                intent.setType("text/plain");
                                                                intent.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(json.getString("su")));
                                                                intent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(json.getString("te")));
                                                                getContext().startActivity(Intent.createChooser(intent, URLDecoder.decode(json.getString("ti"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                            }
                                                            break;
                                                    }
                                                } else if (url1.contains("/watchAdvertise/")) {
                                                    // Any URL on this domain that contains
                                                    // /watchAdvertise/ opens the WatchAdvertise fragment
                                                    // in container fl, with a back stack entry.
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new WatchAdvertise()).addToBackStack(null).commitAllowingStateLoss();
                                                } else if (url1.contains("/update/")) {
                                                    // Any URL containing /update/ shows
                                                    // UpdateDialogFragment over the current screen; the
                                                    // page is not loaded.
                                                    new UpdateDialogFragment().show(getActivity().getSupportFragmentManager(), "UpdateDialogFragment");
                                                } else {
                                                    // Other links on this domain load inside the same
                                                    // WebView, and returning true stops the WebView from
                                                    // also loading the URL itself.
                                                    view.loadUrl(url1);
                                                }
                                            } else if (isHostOf(url1, "paysite.example")) {
                                                if (url1.contains("/gateway/go/")) {
                                                    JSONObject json = new JSONObject();
                                                    String query;
                                                    int start = url1.indexOf("?") + 1;
                                                    query = url1.substring(start);
                                                    String[] params = query.split("&");
                                                    for (String param : params) {
                                                        String[] v = param.split("=", 2);
                                                        String value = "";
                                                        if (v.length > 1) {
                                                            value = v[1];
                                                        }
                                                        json.put(v[0], value);
                                                    }

                                                    Bundle bundleNew = new Bundle();
                                                    // All eleven keys, ty through cuds, are required. A
                                                    // missing one throws, the outer catch swallows it,
                                                    // and the gateway never opens. Values are passed on
                                                    // still URL-encoded.
                                                    bundleNew.putString("ty", json.getString("ty"));
                                                    bundleNew.putString("co", json.getString("co"));
                                                    bundleNew.putString("eidty", json.getString("eidty"));
                                                    bundleNew.putString("eidsty", json.getString("eidsty"));
                                                    bundleNew.putString("eid", json.getString("eid"));
                                                    bundleNew.putString("am", json.getString("am"));
                                                    bundleNew.putString("amd", json.getString("amd"));
                                                    bundleNew.putString("cu", json.getString("cu"));
                                                    bundleNew.putString("cus", json.getString("cus"));
                                                    bundleNew.putString("cud", json.getString("cud"));
                                                    bundleNew.putString("cuds", json.getString("cuds"));

                                                    Fragment fragmentNew = new GatewayGoogle();
                                                    fragmentNew.setArguments(bundleNew);
                                                    // The tag lets later code find this fragment with
                                                    // findFragmentByTag, and the back stack name
                                                    // "Gateway" lets the transaction be popped by name.
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragmentNew, "GatewayGoogle").addToBackStack("Gateway").commitAllowingStateLoss();
                                                } else {
                                                    view.loadUrl(url1);
                                                }
                                            } else if (url1.contains("facebook.com")) {
                                                loginFacebook();
                                            } else if (url1.contains("accounts.google.com")) {
                                                loginGoogle();
                                            } else {
                                                // For any other URL, the installed handlers are
                                                // queried. With none, false lets the WebView load
                                                // the URL itself. If a handler's package is
                                                // "com.android.browser", the WebView loads it.
                                                // Otherwise the URL is handed to another app.
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
                                                PackageManager packageManager = getContext().getPackageManager();
                                                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                                                if (list.size() == 0) {
                                                    return false;
                                                } else {
                                                    for (ResolveInfo resolveInfo : list) {
                                                        if (resolveInfo.activityInfo.packageName.equals("com.android.browser")) {
                                                            view.loadUrl(url1);
                                                            return true;
                                                        }
                                                    }
                                                }
                                                startActivity(intent);
                                            }
                                        } catch (Exception ignored) {}


                                        // Every branch that reaches this point, including those
                                        // that threw, returns true, so the WebView never loads
                                        // these URLs on its own.
                                        return true;
                                    }

                                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                        try {
                                            // The overload itself is only ever called on newer
                                            // systems, so this check always passes there. If it
                                            // failed, nothing would happen and true would be
                                            // returned.
                                            if (Build.VERSION.SDK_INT >= 21) {
                                                // The request URI is turned into a string so the
                                                // same string tests used by the String overload can
                                                // run on it.
                                                final String url1 = request.getUrl().toString();

                                                if (isHostOf(url1, "mainsite.example")) {
                                                    if (url1.contains("/act/")) {
                                                        JSONObject json = new JSONObject();
                                                        String query;
                                                        int start = url1.indexOf("?") + 1;
                                                        query = url1.substring(start);
                                                        String[] params = query.split("&");
                                                        for (String param : params) {
                                                            String[] v = param.split("=", 2);
                                                            String value = "";
                                                            if (v.length > 1) {
                                                                value = v[1];
                                                            }
                                                            json.put(v[0], value);
                                                        }

                                                        // Same ty dispatch as the String overload: 1 and 2
                                                        // store uc and ek and then open a success page, 3
                                                        // logs out, 4 and 5 start social sign-in, and 6
                                                        // shares.
                                                        switch (json.getString("ty")) {
                                                            case "1":// Register Success
                                                                SharedPreferences.Editor editor = getContext().getSharedPreferences("com.rensabex.xwin", MODE_PRIVATE).edit();
                                                                editor.putString("uc", json.getString("uc"));
                                                                editor.putString("ek", json.getString("ek"));

                                                                if (editor.commit()) {
                                                                    Bundle bundleNew = new Bundle();
                                                                    bundleNew.putString("url", "/register/success/");

                                                                    Fragment fragmentNew = new SiteWebView();
                                                                    fragmentNew.setArguments(bundleNew);

                                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragmentNew).addToBackStack(null).commitAllowingStateLoss();
                                                                } else {
                                                                    Util.sendTrack(getContext(), "Register - Error Shared Preferences");
                                                                }
                                                                break;
                                                            case "2":// Login Success
                                                                editor = getContext().getSharedPreferences("com.rensabex.xwin", MODE_PRIVATE).edit();
                                                                editor.putString("uc", json.getString("uc"));
                                                                editor.putString("ek", json.getString("ek"));

                                                                if (editor.commit()) {
                                                                    Bundle bundleNew = new Bundle();
                                                                    bundleNew.putString("url", "/login/success/");

                                                                    Fragment fragmentNew = new SiteWebView();
                                                                    fragmentNew.setArguments(bundleNew);

                                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragmentNew).addToBackStack(null).commitAllowingStateLoss();
                                                                } else {
                                                                    Util.sendTrack(getContext(), "Login - Error Shared Preferences");
                                                                }
                                                                break;
                                                            case "3":// Logout
                                                                logout();
                                                                break;
                                                            case "4":// Facebook
                                                                loginFacebook();
                                                                break;
                                                            case "5":// Google
                                                                loginGoogle();
                                                                break;
                                                            case "6":
                                                                if (json.has("im")) {
                                                                    ImageView imageView = (ImageView) SiteWebView.this.view.findViewById(R.id.sh_im);
                                                                    Util.viewImage(getContext(), "sh", "1", URLDecoder.decode(json.getString("im")), imageView, "1");

                                                                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                                                    Uri uri = Util.save(getContext(), bitmap);
                                                                    if(uri != null) {
                                                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                                                        intent.setType("image/*");
                                                                        intent.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(json.getString("su")));
                                                                        intent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(json.getString("te")));
                                                                        // Share Image
                                                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                                                        getContext().startActivity(Intent.createChooser(intent, URLDecoder.decode(json.getString("ti"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                                    } else {
                                                                        Toast toast = Toast.makeText(getContext(), R.string.banner_shareError, Toast.LENGTH_SHORT);
                                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                                        toast.show();
                                                                    }
                                                                } else {
                                                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                                                    intent.setType("text/plain");
                                                                    intent.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(json.getString("su")));
                                                                    intent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(json.getString("te")));
                                                                    getContext().startActivity(Intent.createChooser(intent, URLDecoder.decode(json.getString("ti"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                                }
                                                                break;
                                                        }
                                                    } else if (url1.contains("/watchAdvertise/")) {
                                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new WatchAdvertise()).addToBackStack(null).commitAllowingStateLoss();
                                                    } else if (url1.contains("/update/")) {
                                                        new UpdateDialogFragment().show(getActivity().getSupportFragmentManager(), "UpdateDialogFragment");
                                                    } else {
                                                        view.loadUrl(url1);
                                                    }
                                                } else if (isHostOf(url1, "paysite.example")) {
                                                    if (url1.contains("/gateway/go/")) {
                                                        JSONObject json = new JSONObject();
                                                        String query;
                                                        int start = url1.indexOf("?") + 1;
                                                        query = url1.substring(start);
                                                        String[] params = query.split("&");
                                                        for (String param : params) {
                                                            String[] v = param.split("=", 2);
                                                            String value = "";
                                                            if (v.length > 1) {
                                                                value = v[1];
                                                            }
                                                            json.put(v[0], value);
                                                        }

                                                        Bundle bundleNew = new Bundle();
                                                        bundleNew.putString("ty", json.getString("ty"));
                                                        bundleNew.putString("co", json.getString("co"));
                                                        bundleNew.putString("eidty", json.getString("eidty"));
                                                        bundleNew.putString("eidsty", json.getString("eidsty"));
                                                        bundleNew.putString("eid", json.getString("eid"));
                                                        bundleNew.putString("am", json.getString("am"));
                                                        bundleNew.putString("amd", json.getString("amd"));
                                                        bundleNew.putString("cu", json.getString("cu"));
                                                        bundleNew.putString("cus", json.getString("cus"));
                                                        bundleNew.putString("cud", json.getString("cud"));
                                                        bundleNew.putString("cuds", json.getString("cuds"));

                                                        Fragment fragmentNew = new GatewayGoogle();
                                                        fragmentNew.setArguments(bundleNew);
                                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragmentNew, "GatewayGoogle").addToBackStack("Gateway").commitAllowingStateLoss();
                                                    } else {
                                                        view.loadUrl(url1);
                                                    }
                                                } else if (url1.contains("facebook.com")) {
                                                    loginFacebook();
                                                } else if (url1.contains("accounts.google.com")) {
                                                    loginGoogle();
                                                } else {
                                                    // External links follow the same rules as the String
                                                    // overload: none installed means the WebView loads
                                                    // it, the listed browser package means it is loaded
                                                    // in place, and otherwise it goes to an app.
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
                                                    PackageManager packageManager = getContext().getPackageManager();
                                                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                                                    if (list.size() == 0) {
                                                        return false;
                                                    } else {
                                                        for (ResolveInfo resolveInfo : list) {
                                                            if (resolveInfo.activityInfo.packageName.equals("com.android.browser")) {
                                                                view.loadUrl(url1);
                                                                return true;
                                                            }
                                                        }
                                                    }
                                                    startActivity(intent);
                                                }
                                            }
                                        } catch (Exception ignored) {}

                                        return true;
                                    }

                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        try {
                                            retry.setVisibility(View.GONE);
                                            progressBar.setVisibility(View.GONE);
                                            loading = false;
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                Util.sendTrack(getContext(), "SiteWebView - " + url + " - Page Finished - Error: " + e.getMessage());
                                            } catch (Exception ignored) {}
                                        }
                                    }
                                });

                                // "http" also matches "https". A relative value such as
                                // "/login/success/" gets the first site's base put in front, and
                                // an absolute one loads unchanged. A null url throws, which takes
                                // the catch path that shows retry.
                                if (!url.startsWith("http")) {
                                    webView.loadUrl("https://www.mainsite.example" + url);
                                } else {
                                    webView.loadUrl(url);
                                }

                                // The WebView is shown only after a load has started, so the
                                // spinner and retry button are what appear before that.
                                webView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                Util.sendTrack(getContext(), "SiteWebView - " + url + " - Error: " + e.getMessage());
                            } catch (Exception ignored) {}
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "SiteWebView - " + url + " - Error: " + e.getMessage());
            } catch (Exception ignored) {}
        }
    }

    private static boolean isHostOf(String link, String domain) {
        String host = Uri.parse(link).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Logs the user out when a stored user code exists but the sign-in behind it has expired. For
     * Facebook the check waits for a token change, and for Google it runs once at call time.
     */
    private void checkLogin() {
        try {
            // Read once and captured by the tracker, so later changes to uc are not seen by the
            // tracker's check.
            final String userCode = getContext().getSharedPreferences("com.rensabex.xwin", MODE_PRIVATE).getString("uc", "");

            try {
                callbackManager = CallbackManager.Factory.create();

                accessTokenTracker = new AccessTokenTracker() {
                    @Override
                    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                        try {
                            // Requiring both tokens to be non-null limits the check to a token
                            // being replaced. Plain login (old null) and logout (new null) are
                            // ignored.
                            if (!Util.isNull(userCode) && oldAccessToken != null && currentAccessToken != null) {
                                if (currentAccessToken.isExpired())
                                    logout();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                };

                accessTokenTracker.startTracking();
            } catch (Exception ignored) {
            }

            // Returns null when no Google account has signed in, which skips the check.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
            if (!Util.isNull(userCode) && account != null) {
                if (account.isExpired())
                    logout();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears uc and ek first. Facebook and Google sign-out happen only after that commit succeeds,
     * so a failed write leaves the user fully signed in and shows an error instead.
     */
    private void logout() {
        try {
            SharedPreferences.Editor editor = getContext().getSharedPreferences("com.rensabex.xwin", MODE_PRIVATE).edit();
            editor.putString("uc", "");
            editor.putString("ek", "");

            if (editor.commit()) {
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception ignored) {}

                try {
                    // Built with the same options as loginGoogle so that the client signs out the
                    // same configuration that signed in.
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
                    GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getContext(), gso);
                    mGoogleSignInClient.signOut();
                } catch (Exception ignored) {}

                // Finishing the activity and starting MainActivity again rebuilds the screens with
                // the now empty credentials.
                getActivity().finish();
                startActivity(new Intent(getContext(), MainActivity.class));
            } else {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "Logout - Error Shared Preferences");
            }
        } catch (Exception ignored) {}
    }

    /**
     * Drives the hidden lo_fb LoginButton: it registers a fresh CallbackManager and callback, then
     * clicks the button in code. The SDK's result comes back through onActivityResult into
     * callbackManager and then to this callback.
     */
    private void loginFacebook() {
        try {
            callbackManager = CallbackManager.Factory.create();
            LoginButton button = (LoginButton) view.findViewById(R.id.lo_fb);
            button.setReadPermissions(Arrays.asList("public_profile", "email"));
            button.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    try {
                        AccessToken accessToken = loginResult.getAccessToken();
                        // After login, a Graph "me" request fetches the profile. Its callback
                        // checks the network and then passes the fields to connect.
                        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    if (!Network.isOnline(getContext())) {
                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    } else {
                                        // Provider code "2". Optional profile fields fall back to
                                        // empty strings when the response lacks them. The photo
                                        // comes from the nested picture.data.url, and the expiry
                                        // is sent as milliseconds since the epoch in decimal.
                                        connect("2", object.getString("id"), object.has("email") ? object.getString("email") : "", object.has("first_name") ? object.getString("first_name") : "", object.has("last_name") ? object.getString("last_name") : "", object.has("gender") ? object.getString("gender") : "", object.has("picture") ? object.getJSONObject("picture").getJSONObject("data").getString("url") : "", accessToken.getToken(), Long.toString(accessToken.getExpires().getTime()), "", "", "", "");
                                    }
                                } catch (Exception e) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        Util.sendTrack(getContext(), "Connect - Facebook - Error: " + e.getMessage());
                                    } catch (Exception ignored) {}
                                }
                            }
                        });

                        Bundle parameters = new Bundle();
                        // picture.type(large) asks for the larger profile image in the nested
                        // picture object read above.
                        parameters.putString("fields", "id,name,first_name,last_name,picture.type(large),email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Util.sendTrack(getContext(), "Connect - Facebook - Error: " + e.getMessage());
                        } catch (Exception ignored) {}
                    }
                }

                @Override
                public void onCancel() {
                    try {
                        // Logging out on cancel clears any partial Facebook session so the next
                        // attempt starts clean.
                        LoginManager.getInstance().logOut();
                        Util.sendTrack(getContext(), "Connect - Facebook - Cancel");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Util.sendTrack(getContext(), "Connect - Facebook - Cancel - Error: " + e.getMessage());
                        } catch (Exception ignored) {}
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    try {
                        LoginManager.getInstance().logOut();
                        // The SDK's own error text is shown to the user as it is, not a string
                        // resource.
                        Toast toast = Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Util.sendTrack(getContext(), "Connect - Facebook - Error: " + error.getMessage());
                    } catch (Exception ignored) {}
                }
            });

            // The click starts the SDK login flow that the callback above waits on.
            button.performClick();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "Connect - Facebook - Error: " + e.getMessage());
            } catch (Exception ignored) {}
        }
    }

    private void loginGoogle() {
        try {
            // Asks for the email scope with default sign-in. The result comes back to
            // onActivityResult under request code 2.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getContext(), gso);

            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 2);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "Connect - Google - Error: " + e.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * on names the provider ("2" from Facebook, "3" from Google). Without an email, no request is
     * made: a non-cancelable dialog explains the problem and logs out of Facebook. Otherwise
     * sixteen values go in a POST, each optional one replaced by "" when Util.isNull flags it.
     */
    private void connect(final String on, final String id, final String em, String fna, String lna, String ge, String ph, String accessToken, String expires, String id_token, String token, String token_secret, String oauth_verifier) {
        try {
            if(Util.isNull(em)) {
                new AlertDialog.Builder(getContext())
                        .setMessage(getResources().getString(R.string.errorEmailAccess))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    // The id parameter here is the dialog button id, which shadows
                                    // connect's id inside this listener.
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            dialog.dismiss();
                                            try {
                                                LoginManager.getInstance().logOut();
                                            } catch (Exception ignored) {}
                                            Util.sendTrack(getContext(), "Connect - Error Email Access");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                Util.sendTrack(getContext(), "Connect - Error Email Access - Error: " + e.getMessage());
                                            } catch (Exception ignored) {}
                                        }
                                    }
                                }).show();
            } else {
                final JSONObject parameters = new JSONObject();
                parameters.put("on", on);
                // Sends the same device id value used for the did cookie, so the server sees one
                // identifier from both paths.
                parameters.put("did", Util.increment(DeviceIdGenerator.getDeviceId(getContext())));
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
                parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
                parameters.put("vna", getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.mainsite.example/android16/main.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty response or one containing "DOCTYPE" (an HTML page, not an
                            // API answer) goes to the else branch, which blames the network or the
                            // server.
                            if(!Util.isNull(response) && !response.trim().contains("DOCTYPE")) {
                                // The trimmed body is matched, so " 2\n" becomes "2" and shows
                                // errorId. "0", "2", "3" and "4" are error codes; anything else is
                                // treated as success and must parse as JSON with uc and ek.
                                switch (response.trim()) {
                                    case "0"://Error
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        Util.sendTrack(getContext(), "Connect - Error");
                                        break;
                                    case "2"://Error Id
                                        toast = Toast.makeText(getContext(), R.string.errorId, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        Util.sendTrack(getContext(), "Connect - Error Id");
                                        break;
                                    case "3"://Error Delete User
                                        toast = Toast.makeText(getContext(), R.string.errorDeleteUser, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        Util.sendTrack(getContext(), "Connect - Error Delete User");
                                        break;
                                    case "4"://Error Email Access
                                        toast = Toast.makeText(getContext(), R.string.errorEmailAccess, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        Util.sendTrack(getContext(), "Connect - Error Email Access");
                                        break;
                                    default://Success
                                        // Text that is none of the codes and not JSON throws here,
                                        // and the catch shows the generic error.
                                        JSONObject json = new JSONObject(response.trim());

                                        SharedPreferences.Editor editor = getContext().getSharedPreferences("com.rensabex.xwin", MODE_PRIVATE).edit();
                                        editor.putString("uc", json.getString("uc"));
                                        editor.putString("ek", json.getString("ek"));

                                        // The success dialog appears only after uc and ek are
                                        // stored, so the success page it opens loads with the new
                                        // credentials in its cookies.
                                        if (editor.commit()) {
                                            // Not cancelable, so the only way out is OK, which
                                            // opens /connect/success/ in a new SiteWebView.
                                            new AlertDialog.Builder(getContext())
                                                    .setMessage(getResources().getString(R.string.connectSuccessMessage))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(android.R.string.ok),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    try {
                                                                        dialog.dismiss();

                                                                        Bundle bundleNew = new Bundle();
                                                                        bundleNew.putString("url", "/connect/success/");

                                                                        Fragment fragmentNew = new SiteWebView();
                                                                        fragmentNew.setArguments(bundleNew);

                                                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragmentNew).addToBackStack(null).commitAllowingStateLoss();
                                                                    } catch (Exception e) {
                                                                        try {
                                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                                            toast.show();
                                                                            Util.sendTrack(getContext(), "Connect - Success - Error: " + e.getMessage());
                                                                        } catch (Exception ignored) {}
                                                                    }
                                                                }
                                                            }).show();
                                        } else {
                                            toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            Util.sendTrack(getContext(), "Connect - Error Shared Preferences");
                                        }
                                        break;
                                }
                            } else {
                                // With an empty or HTML reply, the network state decides the
                                // message. Only the server-side case is tracked.
                                if (!Network.isOnline(getContext())) {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } else {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    Util.sendTrack(getContext(), "Connect - Error Server");
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                Util.sendTrack(getContext(), "Connect - Error: " + e.getMessage());
                            } catch (Exception ignored) {}
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Util.sendTrack(getContext(), "Connect - Error");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                Util.sendTrack(getContext(), "Connect - Error: " + e.getMessage());
                            } catch (Exception ignored) {}
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Send parameters to server
                        return Network.getParameters(getContext(), parameters);
                    }
                };

                // The queue is made on first use and again after onStop has discarded it.
                if(requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getContext());
                }

                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "Connect - Error: " + e.getMessage());
            } catch (Exception ignored) {}
        }
    }
}
