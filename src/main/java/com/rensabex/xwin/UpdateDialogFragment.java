/*
 * Checks with a server whether a newer build of the app exists and shows the ways to get it.
 * onViewCreated wires the close and retry buttons and calls update, which sets the loading flag,
 * shows the spinner and calls get 100 ms later. get posts the installed version through a Volley
 * queue and, from the JSON reply, reveals a store button, an external link, a direct download
 * button or a no-update message. The direct download runs in the inner DownloadTask, which saves
 * the package, reports progress into the dialog's views and opens the file when done. onStop
 * cancels the queue and any download, onResume restarts an interrupted fetch, and an "f" argument
 * of "1" makes closing, back and fatal errors finish the host activity.
 */
package com.rensabex.xwin;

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
import android.os.Environment;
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

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
 * Keeps its state in fields because the Volley callbacks, click listeners and DownloadTask all run
 * after onViewCreated returns and reach back into the same views and flags.
 */
public class UpdateDialogFragment extends DialogFragment {

    /**
     * Root view kept from onViewCreated so callbacks that fire later can look up child views; it
     * is null until then.
     */
    private View view;
    private Button retry;
    private TextView downloadTextView;
    private ProgressBar downloadProgressBar;
    /**
     * Holds the "f" argument or "0"; only the exact value "1" makes closing, back and setup errors
     * finish the host activity.
     */
    private String force;
    /**
     * Created lazily by get and set back to null by onStop, so the next fetch after a stop builds
     * a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Value of the reply's "ps" key; "1" shows the store button, both when the reply arrives and
     * again when a download is stopped or fails.
     */
    private String playStore;
    /**
     * Value of the reply's "li" key, or an empty string when the key is absent; a non-empty value
     * shows the link button.
     */
    private String link;
    /**
     * Set when a direct download starts and cleared when it is stopped, fails or the fragment
     * stops; the download button treats a non-null value as running and stops it on the next
     * press.
     */
    private DownloadTask downloadTask = null;
    /**
     * True from update until the reply or error is handled, or until onStop cancels the request;
     * it keeps a second fetch from starting while one is pending.
     */
    private boolean loading = false;
    /**
     * Spinner shown during a fetch; onResume reads its visibility to tell whether a fetch was cut
     * off by onStop.
     */
    private AVLoadingIndicatorView progressBar;

    /**
     * Asks for a window without a title bar and with a transparent background so only the inflated
     * layout is drawn; the platform needs the no-title feature requested before the dialog
     * receives its content, which is why it happens here rather than later.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    /**
     * Inflates the update layout without attaching it; the DialogFragment places the returned view
     * into the dialog itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.update, container, false);
    }

    /**
     * Reads the force flag, wires the close and retry buttons, sets the title font and starts the
     * first fetch; an exception anywhere in this setup shows a toast, reports it, dismisses the
     * dialog and, when forced, finishes the activity.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;
        try {
            Bundle args = getArguments();
            // No arguments, or no "f" key, falls back to "0", the non-forced case.
            force = args != null && args.containsKey("f") ? args.getString("f") : "0";
            ImageView close = (ImageView) view.findViewById(R.id.cl);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view3) {
                    try {
                        dismiss();
                        // With force "1" the host activity is finished too, so closing the dialog
                        // does not return the user to it.
                        if (force.equals("1")) {
                            getActivity().finish();
                        }
                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // Reports the failure through Util.sendTrack with the exception
                            // message; the inner catch swallows any error raised by the reporting
                            // itself.
                            Util.sendTrack(getContext(), "Update - Close - Error: " + ex.getMessage());
                        } catch (Exception ignored) {

                        }
                    }
                }
            });
            Typeface bebasNeueFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/bebas_neue.ttf");
            TextView title = (TextView) view.findViewById(R.id.ti);
            title.setTypeface(bebasNeueFont);
            // The spinner and retry button are kept in fields because update and both server
            // callbacks switch them between the loading and failed states.
            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);
            // Retry just calls update again; update's loading check ignores presses while a fetch
            // is still pending.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
            // Starts the first fetch; the retry button stays hidden unless it fails.
            update();
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "Update - Error: " + ex.getMessage());
            } catch (Exception ignored) {

            }
            // Dismissing sits in its own try so a failure while reporting cannot keep the dialog
            // from closing.
            try {
                dismiss();
                if (force.equals("1")) {
                    getActivity().finish();
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Restarts a fetch that onStop cancelled mid-flight: onStop clears loading but leaves the
     * spinner visible, so not loading together with a visible spinner marks an interrupted
     * request. For a forced update it also installs the back-key handler.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (!loading && progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                update();
            }
            if (force.equals("1")) {
                // A forced update closes the app when back is pressed
                view.setFocusableInTouchMode(true);
                // The root view has to be focusable and hold focus for its OnKeyListener to
                // receive the back key.
                view.requestFocus();
                view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the key release is acted on, so one press triggers once; returning
                        // true consumes it so the dialog's own back handling does not also run.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            try {
                                // Moving the whole task to the background before finishing takes
                                // the app off screen instead of revealing another activity of the
                                // task.
                                getActivity().moveTaskToBack(true);
                                getActivity().finish();
                            } catch (Exception ex) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    Util.sendTrack(getContext(), "Update - Error: " + ex.getMessage());
                                } catch (Exception ignored) {

                                }
                            }
                            return true;
                        }
                        // The key-down half and all other keys fall through to normal handling.
                        return false;
                    }
                });
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Cancels every pending Volley request with a filter that matches all of them, and stops any
     * running download, so no reply arrives while the fragment is stopped; loading is reset only
     * when a queue existed.
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Dropping the queue makes get create a new one on the next fetch.
                requestQueue = null;
                loading = false;
            }
            if (downloadTask != null) {
                // cancel(true) interrupts the worker thread, and doInBackground also checks
                // isCancelled between chunks and closes its streams.
                downloadTask.cancel(true);
                downloadTask = null;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Single entry point for starting a fetch, called from onViewCreated, the retry button and
     * onResume; the loading flag makes repeated calls do nothing until the pending fetch ends.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // The Handler is bound to the calling thread's looper, so get runs on that thread
                // 100 ms later, after the spinner and hidden retry button are already applied.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "Update - Error: " + ex.getMessage());
            } catch (Exception ignored) {

            }
            // As in onViewCreated, a failure to start the fetch closes the dialog and, when
            // forced, the activity.
            try {
                dismiss();
                if (force.equals("1")) {
                    getActivity().finish();
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Builds the request body, sends one POST to the update endpoint and handles the reply in two
     * listeners that share the loading flag, spinner and retry button with update; both listeners
     * clear loading so a later retry can start again.
     */
    private void get() {
        try {
            final JSONObject parameters = new JSONObject();
            // Fixed request fields: "on" is always "12", while "vco" and "vna" carry the installed
            // version code and version name read from the package manager.
            parameters.put("on", "12");
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            parameters.put("vna", getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.update-server.example/android16/main.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // An empty reply, an HTML page recognised by "DOCTYPE" or a bare
                                // "0" counts as failure; the retry label then depends on
                                // connectivity, and only the server case is reported through
                                // sendTrack.
                                if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                    if (!Network.isOnline(getContext())) {
                                        retry.setText(R.string.error_network);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                    } else {
                                        retry.setText(R.string.error_server);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        Util.sendTrack(getContext(), "Update - Error Server");
                                    }
                                } else {
                                    // The trimmed reply is parsed as a JSON object; "ps" is
                                    // required and a missing key throws into the catch below,
                                    // which shows retry, while "li" is optional.
                                    final JSONObject jsonObject = new JSONObject(response.trim());
                                    playStore = jsonObject.getString("ps");
                                    link = jsonObject.has("li") ? jsonObject.getString("li") : "";
                                    final Typeface bebasNeueFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/bebas_neue.ttf");
                                    final Typeface allerRgFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/aller_rg.TTF");
                                    final TextView text1 = (TextView) view.findViewById(R.id.te1);
                                    text1.setTypeface(allerRgFont);
                                    // A newer version code on the server means an update is available
                                    if (getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode < jsonObject.getInt("vco")) {
                                        // Example: installed code 15 and a "vco" of 16 takes this
                                        // branch; an installed code of 16 or more shows
                                        // updateText2 and no download options.
                                        text1.setText(getString(R.string.updateText1));
                                        // Only the exact string "1" shows the store button.
                                        if (playStore.equals("1")) {
                                            final Button psButton = (Button) view.findViewById(R.id.ps_bu);
                                            psButton.setTypeface(bebasNeueFont);
                                            psButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view3) {
                                                    try {
                                                        // Opens the store app through a market URI holding
                                                        // the package name and a random "r" value from 0 to
                                                        // 1000; if no activity handles that scheme, the
                                                        // store web page for the same package opens instead.
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName() + "&r=" + Math.round(Math.random() * 1000))));
                                                    } catch (ActivityNotFoundException ex) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                                                    } catch (Exception ex) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            Util.sendTrack(getContext(), "Update - Click Play Store - Error: " + ex.getMessage());
                                                        } catch (Exception ignored) {

                                                        }
                                                    }
                                                }
                                            });
                                            psButton.setVisibility(View.VISIBLE);
                                        }
                                        // The direct download section appears only when the reply
                                        // has "url"; its progress bar is tinted light grey and
                                        // stays hidden until a download starts.
                                        if (jsonObject.has("url")) {
                                            downloadProgressBar = (ProgressBar) view.findViewById(R.id.ma_pb);
                                            downloadProgressBar.getProgressDrawable().setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.SRC_IN);
                                            downloadTextView = (TextView) view.findViewById(R.id.ma_pb_te);
                                            downloadTextView.setTypeface(bebasNeueFont);
                                            final Button button = (Button) view.findViewById(R.id.ma_bu);
                                            button.setTypeface(bebasNeueFont);
                                            // Toggles between starting and stopping the direct download
                                            button.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view2) {
                                                    Button button = (Button) view.findViewById(R.id.ma_bu);
                                                    try {
                                                        // Offline presses only show a toast and leave the
                                                        // download state unchanged.
                                                        if (!Network.isOnline(getContext())) {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                        } else {
                                                            // A running task means this press is a stop: the
                                                            // store and link buttons return, the label goes back
                                                            // to updateManually, progress is hidden and the task
                                                            // is cancelled and cleared.
                                                            if (downloadTask != null) {
                                                                if (playStore.equals("1")) {
                                                                    view.findViewById(R.id.ps_bu).setVisibility(View.VISIBLE);
                                                                }
                                                                if (!Util.isNull(link)) {
                                                                    view.findViewById(R.id.li_bu).setVisibility(View.VISIBLE);
                                                                }
                                                                button.setText(getString(R.string.updateManually));
                                                                downloadProgressBar.setVisibility(View.GONE);
                                                                downloadTextView.setVisibility(View.GONE);
                                                                downloadTask.cancel(true);
                                                                downloadTask = null;
                                                            } else {
                                                                // Starting hides the other update options while
                                                                // downloading and relabels the button to updateStop.
                                                                view.findViewById(R.id.ps_bu).setVisibility(View.GONE);
                                                                view.findViewById(R.id.li_bu).setVisibility(View.GONE);
                                                                button.setText(getString(R.string.updateStop));
                                                                // Progress is shown only for a positive "si", since
                                                                // onProgressUpdate needs a known size to compute a
                                                                // percentage.
                                                                if (jsonObject.getLong("si") > 0) {
                                                                    downloadProgressBar.setVisibility(View.VISIBLE);
                                                                    downloadTextView.setVisibility(View.VISIBLE);
                                                                }
                                                                // The size is handed over as the raw "si" string and
                                                                // parsed again in onProgressUpdate on each update.
                                                                downloadTask = new DownloadTask(jsonObject.getString("url"), jsonObject.getString("si"));
                                                                downloadTask.execute();
                                                            }
                                                        }
                                                    } catch (Exception ex) {
                                                        // On any error the dialog returns to its
                                                        // not-downloading state, the same as a stop, and the
                                                        // error is shown and reported.
                                                        try {
                                                            if (playStore.equals("1")) {
                                                                view.findViewById(R.id.ps_bu).setVisibility(View.VISIBLE);
                                                            }
                                                            if (!Util.isNull(link)) {
                                                                view.findViewById(R.id.li_bu).setVisibility(View.VISIBLE);
                                                            }
                                                            button.setText(getString(R.string.updateManually));
                                                            downloadProgressBar.setVisibility(View.GONE);
                                                            downloadTextView.setVisibility(View.GONE);
                                                            downloadTask.cancel(true);
                                                            downloadTask = null;
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            Util.sendTrack(getContext(), "Update - Click Manually - Error: " + ex.getMessage());
                                                        } catch (Exception ignored) {

                                                        }
                                                    }
                                                }
                                            });
                                            button.setVisibility(View.VISIBLE);
                                            view.findViewById(R.id.ma).setVisibility(View.VISIBLE);
                                        }
                                        // The link button opens the "li" value as a URI in
                                        // whichever app handles it.
                                        if (!Util.isNull(link)) {
                                            final Button linkButton = (Button) view.findViewById(R.id.li_bu);
                                            linkButton.setTypeface(bebasNeueFont);
                                            linkButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                                                    } catch (Exception ex) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            Util.sendTrack(getContext(), "Update - Click Link - Error: " + ex.getMessage());
                                                        } catch (Exception ignored) {

                                                        }
                                                    }
                                                }
                                            });
                                            linkButton.setVisibility(View.VISIBLE);
                                        }
                                        // The more-information row and the manual-update text
                                        // appear when there is any non-store way to update, either
                                        // a direct download or a link.
                                        if (jsonObject.has("url") || !Util.isNull(link)) {
                                            TextView text = (TextView) view.findViewById(R.id.mi_te);
                                            // replaceAll wraps the word "Information" in a font
                                            // tag that Html.fromHtml renders in the lighter
                                            // colour; a translated string without that exact word
                                            // is shown unhighlighted, and the same applies to
                                            // "here" below.
                                            text.setText(Html.fromHtml(getResources().getString(R.string.moreInformation).replaceAll("Information", "<font color='#EEEEEE'>Information</font>")));
                                            text.setTypeface(bebasNeueFont);
                                            view.findViewById(R.id.mi).setVisibility(View.VISIBLE);
                                            TextView text2 = (TextView) view.findViewById(R.id.te2);
                                            text2.setText(Html.fromHtml(getResources().getString(R.string.updateManuallyText).replaceAll("here", "<font color='#EEEEEE'>here</font>")));
                                            text2.setTypeface(allerRgFont);
                                            // Tapping the manual-update text shows
                                            // UpdateInfoDialogFragment through the activity's
                                            // support fragment manager.
                                            text2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        UpdateInfoDialogFragment updateInfoDialogFragment = new UpdateInfoDialogFragment();
                                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                        updateInfoDialogFragment.show(fragmentManager, "UpdateInfoDialogFragment");
                                                    } catch (Exception ex) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            Util.sendTrack(getContext(), "Update - Click Info - Error: " + ex.getMessage());
                                                        } catch (Exception ignored) {

                                                        }
                                                    }
                                                }
                                            });
                                            text2.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        text1.setText(getString(R.string.updateText2));
                                    }
                                    // The main content is revealed in both the update and the
                                    // no-update case, and retry is hidden again.
                                    view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                                // Parsing or view errors leave the retry button visible with the
                                // generic retry label.
                                try {
                                    retry.setText(R.string.retry);
                                    retry.setVisibility(View.VISIBLE);
                                    Util.sendTrack(getContext(), "Update - Error: " + ex.getMessage());
                                } catch (Exception ignored) {

                                }
                            }
                            // Runs after both branches and the catch, so the spinner is always
                            // hidden and loading cleared once the reply is handled.
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            Util.sendTrack(getContext(), "Update - Error Server");
                        }
                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Util.sendTrack(getContext(), "Update - Error: " + ex.getMessage());
                        } catch (Exception ignored) {

                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The form body comes from Network.getParameters, which receives the JSON
                    // object built above.
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // One queue is reused across retries until onStop discards it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // A retry limit of -1 makes Volley attempt the request once, so any failure goes
            // straight to the error listener, where the user can press retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "Update - Error: " + ex.getMessage());
            } catch (Exception ignored) {

            }
            try {
                dismiss();
                if (force.equals("1")) {
                    getActivity().finish();
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Downloads the file at url into XWin.apk in the app's external Downloads directory and
     * reports progress. As an inner class it writes straight to the fragment's progress views and
     * fields. It returns "1" for a complete download and "0" otherwise, and its varargs parameters
     * are not used.
     */
    class DownloadTask extends AsyncTask<String, String, String> {

        private String url;
        /**
         * Expected size in bytes as the "si" string; progress display is skipped unless it parses
         * to a value above 0.
         */
        private String size;

        DownloadTask(String url, String size) {
            this.url = url;
            this.size = size;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL downloadUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
                connection.connect();
                // Any status other than 200 fails without writing a file.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "0";
                } else {
                    InputStream is = connection.getInputStream();
                    // FileOutputStream truncates an earlier XWin.apk in the same place, so each
                    // run starts the file from empty.
                    OutputStream os = new FileOutputStream(new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "XWin.apk"));
                    byte[] buffer = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = is.read(buffer)) != -1) {
                        // Checked once per chunk of up to 4096 bytes; a cancelled task closes its
                        // streams and returns "0", and AsyncTask then calls onCancelled instead of
                        // onPostExecute.
                        if (isCancelled()) {
                            os.close();
                            is.close();
                            connection.disconnect();
                            return "0";
                        }
                        total += count;
                        // Publishes the running byte total, not the chunk size, as a string for
                        // onProgressUpdate.
                        publishProgress(Long.toString(total));
                        os.write(buffer, 0, count);
                    }
                    os.close();
                    is.close();
                    connection.disconnect();
                    return "1";
                }
            } catch (Exception ex) {
                // Network and file errors are reported and turned into "0", which onPostExecute
                // treats as failure.
                try {
                    Util.sendTrack(getContext(), "Update - Download Task - doInBackground - Error: " + ex.getMessage());
                } catch (Exception ignored) {

                }
                return "0";
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            try {
                if (Double.parseDouble(size) > 0) {
                    int progress = (int) ((Double.parseDouble(values[0]) / Double.parseDouble(size)) * Double.parseDouble("100"));
                    downloadProgressBar.setProgress(progress);
                    String progressString = String.format("%.2f", Double.parseDouble(values[0]) / Double.parseDouble("1048576")) + "MB / " + String.format("%.2f", Double.parseDouble(size) / Double.parseDouble("1048576")) + "MB";
                    downloadTextView.setText(progressString);
                }
            } catch (Exception ignored) {

            }
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);

            try {
                if (data.equals("1")) {
                    final File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "XWin.apk");
                    final Intent intent;
                    // On API 24 and later the file is shared through the FileProvider authority
                    // with a read grant, while older versions get a plain file URI with the
                    // package-archive MIME type.
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri uri = FileProvider.getUriForFile(getContext(), "com.rensabex.xwin.fileprovider", file);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        Uri uri = Uri.fromFile(file);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    getContext().startActivity(intent);
                } else {
                    // Failure path: the store and link buttons return if the reply offered them,
                    // and the download button is relabelled for a new attempt.
                    if (playStore.equals("1")) {
                        view.findViewById(R.id.ps_bu).setVisibility(View.VISIBLE);
                    }
                    if (!Util.isNull(link)) {
                        view.findViewById(R.id.li_bu).setVisibility(View.VISIBLE);
                    }
                    ((Button) view.findViewById(R.id.ma_bu)).setText(getString(R.string.updateManually));
                    downloadProgressBar.setVisibility(View.GONE);
                    downloadTextView.setVisibility(View.GONE);
                    downloadTask.cancel(true);
                    downloadTask = null;
                    Toast toast = Toast.makeText(getContext(), R.string.updateError, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Util.sendTrack(getContext(), "Update - Download Task - onPostExecute - Error");
                }
            } catch (Exception ex) {
                try {
                    // Errors while handling the result are only reported, leaving the dialog as it
                    // is.
                    Util.sendTrack(getContext(), "Update - Download Task - onPostExecute - Error: " + ex.getMessage());
                } catch (Exception ignored) {

                }
            }
        }

    }

}
