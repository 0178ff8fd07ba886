/*
 * Shows an update dialog that asks a server whether a newer build of the app exists and offers
 * ways to get it. onViewCreated wires the close and retry buttons and calls update(), which shows
 * the spinner and 100 ms later has get() POST the installed version code and name through Volley.
 * The response handler then shows a Play Store button, a direct-download button, an external-link
 * button and an info link, each only when the server's JSON allows it. The direct download runs in
 * the inner DownloadTask, which streams the APK to the app's external files directory and then
 * opens the package installer. The fields loading, requestQueue and downloadTask carry state
 * between these callbacks: onStop cancels the request and the download, and onResume restarts a
 * check that was cut off.
 */
package com.rensabex.xwin.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Dialog fragment driven by the "f" argument: when it is "1" the update is treated as forced, and
 * closing the dialog, pressing back, or failing during setup also ends the host activity.
 */
public class UpdateDialogFragment extends DialogFragment {

    /**
     * Root view kept from onViewCreated so the response and download callbacks can find child
     * views after inflation.
     */
    private View view;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * force holds the "f" argument and defaults to "0"; playStore and link are filled from the
     * "ps" and "li" keys of the server response and read later by the click handlers and
     * DownloadTask.
     */
    private String force, playStore, link;
    /**
     * Created lazily by get() and set back to null by onStop, so a fresh queue is built on the
     * next check after the fragment returns.
     */
    private RequestQueue requestQueue = null;
    /**
     * Non-null exactly while a manual download has been started and not yet stopped or failed; the
     * download button uses this to decide whether a click starts or stops the download.
     */
    private DownloadTask downloadTask = null;
    /**
     * Guards update() so only one version check is in flight; it is cleared when a response or
     * error arrives, or when onStop cancels the request.
     */
    private boolean loading = false;
    /**
     * The download progress bar and its text label are looked up only when the response contains
     * "url", so DownloadTask relies on that branch having run first.
     */
    private ProgressBar downloadProgressBar;
    private TextView downloadTextView;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removes the title bar and gives the window a transparent background (color 0), so only
        // the inflated layout's own drawing is visible.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.update, container, false);
    }

    /**
     * Sets up the dialog and starts the first version check; any failure here shows an error
     * toast, logs it through DBHelper, dismisses the dialog and, for a forced update, finishes the
     * activity.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        try {
            new DBHelper(getContext()).addTrack(getContext(), "83", "Enter");
            final Bundle bundle = getArguments();
            // A missing bundle or a missing "f" key both fall back to "0", so force is never null
            // for the equals checks used later.
            force = bundle != null && bundle.containsKey("f") ? bundle.getString("f") : "0";
            ((ImageView) view.findViewById(R.id.cl)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new DBHelper(getContext()).addTrack(getContext(), "83", "Close");
                        dismiss();
                        // Dismissing alone leaves a forced update's host activity running, so the
                        // activity is finished too when force is "1".
                        if (force.equals("1"))
                            getActivity().finish();
                    } catch (Exception e) {
                        try {
                            final Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "83", "Close - Error: " + e.getMessage());
                        } catch (Exception ignored) {}
                    }
                }
            });
            ((TextView)view.findViewById(R.id.ti)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf"));
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // Retry calls update() rather than get(), so the loading guard blocks a second request
            // while one is pending.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
            // The first check starts as soon as the view is ready; the spinner stays visible until
            // get()'s callbacks hide it.
            update();
        } catch (Exception e) {
            try {
                final Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "83", "Error: " + e.getMessage());
            } catch (Exception ignored) {}
            // A failed setup leaves the dialog unusable, so it is closed, and a forced update also
            // closes the activity behind it.
            try {
                dismiss();
                if (force.equals("1"))
                    getActivity().finish();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Installs the back-key handling for forced updates and resumes a check that onStop
     * interrupted.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Only a forced update captures the back key; otherwise back is left to the dialog's
            // default handling.
            if (force.equals("1")) {
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int i, KeyEvent keyEvent) {
                        // The check on ACTION_UP reacts once per key press rather than on both the
                        // down and the up event.
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
                            try {
                                // Moving the task to the back before finishing sends the user out
                                // of the app instead of leaving the activity under the dialog.
                                getActivity().moveTaskToBack(true);
                                getActivity().finish();
                            } catch (Exception e) {
                                try {
                                    final Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    new DBHelper(getContext()).addTrack(getContext(), "83", "Error: " + e.getMessage());
                                } catch (Exception ignored) {}
                            }
                            // Returning true consumes the back key, so the dialog does not also
                            // process it and dismiss itself.
                            return true;
                        }
                        return false;
                    }
                });
            }
            // A visible spinner with loading false means onStop cancelled the pending request (it
            // clears loading only in that case), so the check is restarted; after a finished
            // response the spinner is hidden and nothing is re-sent.
            if (!loading && progressBar.getVisibility() == View.VISIBLE)
                update();
        } catch (Exception ignored) {}
    }

    /**
     * Stops network work when the fragment leaves the screen so that no callback touches views
     * later.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                // A filter that returns true for every request cancels everything queued, so
                // get()'s listeners are not called for the cancelled request.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Dropping the queue makes get() build a new one next time, and clearing loading
                // lets onResume's check call update() again.
                requestQueue = null;
                loading = false;
            }
            // cancel(true) may interrupt the worker thread; DownloadTask also polls isCancelled()
            // between chunks and stops writing.
            if (downloadTask != null) {
                downloadTask.cancel(true);
                downloadTask = null;
            }
        } catch (Exception ignored) {}
    }

    /**
     * Starts a version check unless one is already running: it shows the spinner, hides retry and
     * defers the request by 100 ms.
     */
    private void update() {
        try {
            // Setting loading before the delayed post means repeated retry taps in that 100 ms
            // window are ignored.
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // The Handler is created on the calling (main) thread, so get() and the view
                // changes it starts run on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                final Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "83", "Error: " + e.getMessage());
            } catch (Exception ignored) {}
            // Same fallback as in onViewCreated: close the dialog and, for a forced update, the
            // activity.
            try {
                dismiss();
                if (force.equals("1"))
                    getActivity().finish();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Sends the installed version to the server and builds the dialog from the reply; the success
     * listener, error listener and getParams override are all attached to one StringRequest.
     */
    private void get() {
        try {
            final JSONObject parameters = new JSONObject();
            // The JSON holds the request fields, including versionCode as a decimal string and
            // versionName, and getParams hands it to Network.getParameters to become the POST form
            // fields.
            parameters.put("on", "18");
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            parameters.put("vna", getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
            // Volley delivers both listeners on the main thread, so they can update views
            // directly.
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/user.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A null reply, an HTML page (anything containing "DOCTYPE") or a bare "0"
                        // is treated as a failed check rather than parsed as JSON.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            // Connectivity is checked only after a bad reply, to choose between
                            // the network and the server error text on the retry button.
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "83", "Error Network");
                                return;
                            }
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "83", "Error Server");
                            return;
                        }
                        // The trimmed text must be a JSON object; a parse error or a missing
                        // required key jumps to the catch below, which shows the retry button.
                        final JSONObject jsonObject = new JSONObject(response.trim());
                        // "ps" is required (getString throws when it is absent) while "li" is
                        // optional and becomes the empty string.
                        playStore = jsonObject.getString("ps");
                        link = jsonObject.has("li") ? jsonObject.getString("li") : "";
                        final Typeface typeface1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                        final Typeface typeface2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
                        final TextView textView1 = view.findViewById(R.id.te1);
                        textView1.setTypeface(typeface2);
                        // An update is offered only when the installed versionCode is lower than
                        // the server's integer "vco"; for example 41 against 42 shows the update
                        // options, while 42 against 42 shows updateText2 and no buttons.
                        if (getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode < jsonObject.getInt("vco")) {
                            textView1.setText(getString(R.string.updateText1));
                            // The Play Store button appears only when "ps" is exactly "1".
                            if (playStore.equals("1")) {
                                final Button button = view.findViewById(R.id.ps_bu);
                                button.setTypeface(typeface1);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            new DBHelper(getContext()).addTrack(getContext(), "83", "Click Play Store");
                                            // The "r" query value is Math.random() * 1000 rounded,
                                            // so a number from 0 to 1000 is appended to the market
                                            // link.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName() + "&r=" + Math.round(Math.random() * 1000))));
                                        } catch (ActivityNotFoundException e) {
                                            // When no app handles market: links,
                                            // ActivityNotFoundException is thrown and the same
                                            // listing is opened as a web page; this catch must
                                            // stay before the general Exception catch.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                                        } catch (Exception e) {
                                            try {
                                                final Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "83", "Click Play Store - Error: " + e.getMessage());
                                            } catch (Exception ignored) {}
                                        }
                                    }
                                });
                                button.setVisibility(View.VISIBLE);
                            }
                            // The manual download section is shown only when the reply has a "url"
                            // key; the bar's drawable is tinted yellow with SRC_IN.
                            if (jsonObject.has("url")) {
                                downloadProgressBar = view.findViewById(R.id.ma_pb);
                                downloadProgressBar.getProgressDrawable().setColorFilter(Color.parseColor("#FFCC00"), PorterDuff.Mode.SRC_IN);
                                downloadTextView = view.findViewById(R.id.ma_pb_te);
                                downloadTextView.setTypeface(typeface1);
                                final Button button = view.findViewById(R.id.ma_bu);
                                button.setTypeface(typeface1);
                                // Acts as a toggle: the first click starts a DownloadTask and
                                // relabels the button updateStop, and a second click while
                                // downloadTask is set stops it and restores the other buttons.
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The button is looked up again because the outer variable
                                        // of the same name is not visible inside this listener.
                                        final Button button = view.findViewById(R.id.ma_bu);
                                        try {
                                            if (!Network.isOnline(getContext())) {
                                                final Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "83", "Error Network");
                                                return;
                                            }
                                            // A running task means this click is a stop request,
                                            // so the Play Store and link buttons come back as the
                                            // original response allowed.
                                            if (downloadTask != null) {
                                                if (playStore.equals("1"))
                                                    view.findViewById(R.id.ps_bu).setVisibility(View.VISIBLE);
                                                if (!Util.isNull(link))
                                                    view.findViewById(R.id.li_bu).setVisibility(View.VISIBLE);
                                                button.setText(getString(R.string.updateManually));
                                                downloadProgressBar.setVisibility(View.GONE);
                                                downloadTextView.setVisibility(View.GONE);
                                                downloadTask.cancel(true);
                                                downloadTask = null;
                                            } else {
                                                view.findViewById(R.id.ps_bu).setVisibility(View.GONE);
                                                view.findViewById(R.id.li_bu).setVisibility(View.GONE);
                                                button.setText(getString(R.string.updateStop));
                                                // The progress bar and text are shown only for a
                                                // positive "si"; with 0 the download runs without a
                                                // visible progress figure, matching the size check
                                                // in onProgressUpdate.
                                                if (jsonObject.getLong("si") > 0) {
                                                    downloadProgressBar.setVisibility(View.VISIBLE);
                                                    downloadTextView.setVisibility(View.VISIBLE);
                                                }
                                                // jsonObject is the captured server reply, so "url"
                                                // and "si" are read at click time; the size goes to
                                                // the task as a string and is parsed there.
                                                downloadTask = new DownloadTask(jsonObject.getString("url"), jsonObject.getString("si"));
                                                downloadTask.execute();
                                            }
                                            new DBHelper(getContext()).addTrack(getContext(), "83", "Click Manually");
                                        } catch (Exception e) {
                                            // On any error the UI goes back to the not-downloading
                                            // state and the task reference is cleared so the next
                                            // click starts a new download.
                                            try {
                                                if (playStore.equals("1"))
                                                    view.findViewById(R.id.ps_bu).setVisibility(View.VISIBLE);
                                                if (!Util.isNull(link))
                                                    view.findViewById(R.id.li_bu).setVisibility(View.VISIBLE);
                                                button.setText(getString(R.string.updateManually));
                                                downloadProgressBar.setVisibility(View.GONE);
                                                downloadTextView.setVisibility(View.GONE);
                                                downloadTask.cancel(true);
                                                downloadTask = null;
                                                final Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "83", "Click Manually - Error: " + e.getMessage());
                                            } catch (Exception ignored) {}
                                        }
                                    }
                                });
                                button.setVisibility(View.VISIBLE);
                                view.findViewById(R.id.ma).setVisibility(View.VISIBLE);
                            }
                            // The external-link button is shown only when "li" produced a link
                            // that Util.isNull does not reject, and it opens that link with
                            // ACTION_VIEW.
                            if (!Util.isNull(link)) {
                                final Button button = view.findViewById(R.id.li_bu);
                                button.setTypeface(typeface1);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            new DBHelper(getContext()).addTrack(getContext(), "83", "Click Link");
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                                        } catch (Exception e) {
                                            try {
                                                final Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "83", "Click Link - Error: " + e.getMessage());
                                            } catch (Exception ignored) {}
                                        }
                                    }
                                });
                                button.setVisibility(View.VISIBLE);
                            }
                            // The info line and the "here" text appear when at least one manual
                            // route (a download URL or a link) exists.
                            if (jsonObject.has("url") || !Util.isNull(link)) {
                                final TextView textView2 = view.findViewById(R.id.mi_te);
                                // replaceAll matches the literal English word, so the yellow
                                // highlight appears only when the string resource contains
                                // "Information"; the same holds for "here" below.
                                textView2.setText(Html.fromHtml(getResources().getString(R.string.moreInformation).replaceAll("Information", "<font color='#FFCC00'>Information</font>")));
                                textView2.setTypeface(typeface1);
                                view.findViewById(R.id.mi).setVisibility(View.VISIBLE);
                                final TextView textView3 = view.findViewById(R.id.te2);
                                textView3.setText(Html.fromHtml(getResources().getString(R.string.updateManuallyText).replaceAll("here", "<font color='#FFCC00'>here</font>")));
                                textView3.setTypeface(typeface2);
                                textView3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The info dialog is shown through the activity's
                                            // fragment manager, so it is a separate dialog shown
                                            // in front of this one.
                                            new UpdateInfoDialogFragment().show(getActivity().getSupportFragmentManager(), "UpdateInfoDialogFragment");
                                            new DBHelper(getContext()).addTrack(getContext(), "83", "Click Info");
                                        } catch (Exception e) {
                                            try {
                                                final Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "83", "Click Info - Error: " + e.getMessage());
                                            } catch (Exception ignored) {}
                                        }
                                    }
                                });
                                textView3.setVisibility(View.VISIBLE);
                            }
                        } else
                            textView1.setText(getString(R.string.updateText2));
                        // The result section is revealed for both outcomes (update available or up
                        // to date) only after the reply has been parsed.
                        view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                        retry.setVisibility(View.GONE);
                    } catch (Exception e) {
                        try {
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);
                            new DBHelper(getContext()).addTrack(getContext(), "83", "Error: " + e.getMessage());
                        } catch (Exception ignored) {}
                    }
                    // Reached after a successful parse or the catch above; the failure branches at
                    // the top return early and reset the spinner and loading themselves.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        // Volley errors (timeouts, HTTP errors, no connection) are split into
                        // network and server failures by the current connectivity, as in the
                        // bad-reply branch.
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "83", "Error Network");
                        }
                        else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "83", "Error Server");
                        }
                    } catch (Exception e) {
                        try {
                            final Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "83", "Error: " + e.getMessage());
                        } catch (Exception ignored) {}
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the POST body, so the form fields are
                    // produced from the JSON at send time.
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // The queue is reused while it exists, so retries after a failure share one queue
            // until onStop drops it.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            // A max retry count of -1 leaves DefaultRetryPolicy no retry attempts, so one failure
            // goes straight to the error listener and the user retries by hand.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy( 0, -1, 1.0f));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                final Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "83", "Error: " + e.getMessage());
            } catch (Exception ignored) {}
            try {
                dismiss();
                if (force.equals("1"))
                    getActivity().finish();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Downloads the update APK off the main thread and then opens the installer; it returns "1"
     * for a complete download and "0" for a non-200 reply, a cancel or an error.
     */
    class DownloadTask extends AsyncTask<String, String, String> {

        /**
         * url is the file to fetch; size is the expected byte count as text, used only for the
         * progress display.
         */
        private String url, size;

        DownloadTask(String url, String size) {
            this.url = url;
            this.size = size;
        }

        /**
         * Streams the body into a fixed file name in the app's external "Download" files
         * directory, overwriting any earlier copy.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                final HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.connect();
                // Any status other than 200 counts as failure before anything is written.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "0";
                final InputStream inputStream = urlConnection.getInputStream();
                // The output file is opened only after a 200 reply, so a rejected request leaves
                // any existing file untouched.
                final OutputStream outputStream = new FileOutputStream(new File(getContext().getExternalFilesDir("Download"), "XWin.apk"));
                final byte b[] = new byte[4096];
                int count;
                long total = 0;
                // Reads up to 4096 bytes per pass until read returns -1 at end of stream.
                while ((count = inputStream.read(b)) != -1) {
                    // Checking isCancelled() before each write lets the stop button end the
                    // download at chunk granularity and close the streams.
                    if (isCancelled()) {
                        outputStream.close();
                        inputStream.close();
                        urlConnection.disconnect();
                        return "0";
                    }
                    // total is the cumulative byte count; it is passed as a string to
                    // onProgressUpdate on the main thread.
                    total += count;
                    publishProgress(Long.toString(total));
                    outputStream.write(b, 0, count);
                }
                outputStream.close();
                inputStream.close();
                urlConnection.disconnect();
                // "1" is returned only after every byte was written and the streams were closed,
                // so onPostExecute can hand the file to the installer.
                return "1";
            } catch (Exception e) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "83", "Download Task - doInBackground - Error: " + e.getMessage());
                } catch (Exception ignored) {}
            }
            // Exceptions are logged through DBHelper and reported as "0", which onPostExecute
            // treats like a failed download.
            return "0";
        }

        /**
         * Runs on the main thread for each published byte count and updates the bar and the
         * "downloaded / total MB" label.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            try {
                // A size of 0 or less (unknown) skips all updates, which is why get() keeps the
                // bar hidden in that case.
                if (Double.parseDouble(size) > 0) {
                    // Percentage is bytes read divided by size times 100, truncated to int; for
                    // example 1048576 of 5242880 bytes gives 20.
                    downloadProgressBar.setProgress((int) (Double.parseDouble(progress[0]) / Double.parseDouble(size) * Double.parseDouble("100")));
                    // Byte counts are divided by 1048576 and shown with two decimals; the same
                    // example reads "1.00MB / 5.00MB".
                    final String text = String.format("%.2f", Double.parseDouble(progress[0]) / Double.parseDouble("1048576")) + "MB" + " / " + String.format("%.2f", Double.parseDouble(size) / Double.parseDouble("1048576")) + "MB";
                    downloadTextView.setText(text);
                }
            } catch (Exception ignored) {}
        }

        /**
         * Not called after a cancel, because AsyncTask calls onCancelled instead, so a stop from
         * the button does not trigger the error toast below.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // On success the saved file is opened with ACTION_VIEW so the system installer can
                // take over.
                if (result.equals("1")) {
                    final File file = new File(getContext().getExternalFilesDir("Download"), "XWin.apk");
                    final Intent intent;
                    // From Android N on, passing a file: URI to another app throws
                    // FileUriExposedException, so a content URI from the FileProvider authority is
                    // used together with a read grant.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        final Uri uri = FileProvider.getUriForFile(getContext(), "com.rensabex.xwin.fileprovider", file);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    else {
                        // Before N a plain file URI with the APK MIME type is accepted; NEW_TASK
                        // is added to the intent.
                        final Uri uri = Uri.fromFile(file);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    getContext().startActivity(intent);
                }
                else {
                    // Failure path: restores the Play Store and link buttons as the response
                    // allowed, resets the download button and hides the progress views so the user
                    // can retry.
                    if (playStore.equals("1"))
                        view.findViewById(R.id.ps_bu).setVisibility(View.VISIBLE);
                    if (!Util.isNull(link))
                        view.findViewById(R.id.li_bu).setVisibility(View.VISIBLE);
                    Button button = (Button)view.findViewById(R.id.ma_bu);
                    button.setText(getString(R.string.updateManually));
                    downloadProgressBar.setVisibility(View.GONE);
                    downloadTextView.setVisibility(View.GONE);
                    downloadTask.cancel(true);
                    downloadTask = null;
                    // A different message (updateError) from the generic error toast, so the user
                    // sees that the download itself failed.
                    final Toast toast = Toast.makeText(getContext(), R.string.updateError, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "83", "Download Task - onPostExecute - Error");
                }
            } catch (Exception e) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "83", "Download Task - onPostExecute - Error: " + e.getMessage());
                } catch (Exception ignored) {}
            }
        }
    }
}
