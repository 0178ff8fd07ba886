/*
 * Shows an advertisement page in a WebView and makes the user wait out a countdown before a bonus
 * can be claimed from the server. update() loads the page, and once it finishes the countdown kept
 * in time starts. exit() is reached from the close image or the back key. While time is above zero
 * it pauses the countdown and asks whether to abandon the wait, resuming from the remaining
 * milliseconds on cancel. At zero it calls getBonus(), which posts a Volley request; every outcome
 * ends in a dialog whose button pops the "WatchAdvertise" back stack entry. onStop() cancels
 * pending requests and the timer, while loading and pageError coordinate the WebView callbacks
 * with retries.
 */
package com.rensabex.xwin.user;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.utils.Network;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Its fields carry state between lifecycle callbacks, WebView client callbacks, timer ticks and
 * Volley listeners, which Android and Volley deliver on the main thread, so the fields are read
 * and written without locking.
 */
public class WatchAdvertiseImage extends Fragment {

    /**
     * Stored by onViewCreated; exit(), update(), the timers and the WebView callbacks look up
     * child views through it, so none of them may run before onViewCreated has set it.
     */
    private View view;
    /**
     * Made visible when update() starts a load and hidden again on page finish, on a load error or
     * when the WebView setup throws.
     */
    private AVLoadingIndicatorView progressBar;
    /**
     * Hidden while a load runs and shown with the retry text after a failure; tapping it calls
     * update() again.
     */
    private Button retry;

    // Milliseconds the advertisement still has to be watched before the bonus can be claimed
    private long time = 7000;

    /**
     * Looked up from the layout inside the delayed runnable of update() and given a fresh
     * WebViewClient on each retry.
     */
    private WebView webView = null;
    /**
     * Created lazily by getBonus() and set back to null by onStop() after its requests are
     * cancelled, so the next claim builds a new queue.
     */
    private RequestQueue requestQueue = null;

    /**
     * Guards update() against overlapping loads. It is set before the delayed setup and cleared by
     * onPageFinished, onReceivedError or the setup catch block, so a retry tap during a running
     * load does nothing.
     */
    private boolean loading = false;

    /**
     * Set by onReceivedError and reset at the start of each update(). WebView can still report
     * onPageFinished after an error, and this flag stops that call from revealing the page and
     * starting the countdown.
     */
    private boolean pageError = false;

    /**
     * The running countdown, if any; the code cancels and nulls it before building a replacement
     * so the old one stops decrementing time.
     */
    private CountDownTimer countDownTimer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.watch_advertise_image, container, false);
    }

    @Override
    public void onViewCreated(View viewT, Bundle savedInstanceState) {
        super.onViewCreated(viewT, savedInstanceState);
        final View view = viewT;
        try {
            this.view = view;
            // Records an entry in the tracking table through DBHelper; the same addTrack call with
            // different labels marks each later step and failure of this screen.
            new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Enter");
            // Hides the drawer while the advertisement is shown; the dialog paths that leave this
            // screen call Drawer.show before popping the back stack.
            Drawer.hide(getActivity());
            // A missing font asset throws here and jumps to the catch below, which skips
            // installing the listeners and the first update().
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(tf);
            ((ImageView) view.findViewById(R.id.cl)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exit();
                }
            });
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // The retry button reloads the page; update() ignores the tap if a load is already
            // running.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
            // Starts the first load. The catch below only covers failures raised synchronously
            // here, since the WebView work runs later in a posted runnable that has its own catch.
            update();
        } catch (Exception e) {
            // Shows a centred error toast with a custom background and records the exception
            // message; the inner catch swallows any failure of this reporting itself, for example
            // when the fragment has no context.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Error: " + e.getMessage());
            } catch (Exception er) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The root view has to be focusable in touch mode and hold focus to receive key
            // events; otherwise the back key would bypass exit() and its confirmation dialog.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // Installed again on every resume; setOnKeyListener replaces the earlier listener on
            // the same view rather than adding another.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the release of the back key is acted on, so one press calls exit()
                    // once; returning true consumes that event.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        exit();
                        return true;
                    } else {
                        return false;
                    }

                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // The filter accepts every request, so any queued or in-flight claim is cancelled and
            // Volley delivers no response to a stopped fragment; dropping the queue makes
            // getBonus() build a new one.
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
            }
            // Cancelling freezes time at its remaining value; a new timer resumes from it only
            // when onPageFinished runs again or the exit dialog is cancelled.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Leaves the screen or completes the claim. With time above zero it pauses the countdown and
     * asks for confirmation; with time at zero or below it calls getBonus().
     */
    private void exit() {
        try {
            // The enabled state of the close image acts as a reentry guard; while it is disabled a
            // dialog or a claim is already underway, so back presses that reach here return at
            // once.
            if (!view.findViewById(R.id.cl).isEnabled()) {
                return;
            }
            // Disabled before branching; the two dialog buttons and the catch at the end re-enable
            // it, but the claim branch leaves it disabled.
            view.findViewById(R.id.cl).setEnabled(false);
            if (time > 0) {
                // Pausing keeps time at what remained; for example, after three ticks of the 7000
                // ms countdown time is 4000, and the cancel button resumes from that value.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                new AlertDialog.Builder(getContext())
                        .setMessage(getResources().getString(R.string.watchAdvertiseExitMessage))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                try {
                                    dialog.dismiss();
                                    view.findViewById(R.id.cl).setEnabled(true);
                                    Drawer.show(getActivity());
                                    // POP_BACK_STACK_INCLUSIVE removes the entry named
                                    // "WatchAdvertise" together with every entry above it, taking
                                    // this screen off the stack.
                                    getActivity().getSupportFragmentManager().popBackStack("WatchAdvertise", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Exit - Success");
                                } catch (Exception e) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Exit - Error: " + e.getMessage());
                                    } catch (Exception er) {
                                    }
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    view.findViewById(R.id.cl).setEnabled(true);
                                    // Resumes the wait from the remaining time with one-second
                                    // ticks, using the same tick and finish logic as the timer
                                    // started in update().
                                    countDownTimer = new CountDownTimer(time, 1000) {
                                        public void onTick(long millisUntilFinished) {
                                            try {
                                                // time drops by 1000 per tick instead of being
                                                // copied from millisUntilFinished, so it counts
                                                // completed ticks; onFinish still forces it to 0 so
                                                // the wait is marked complete.
                                                time = time - 1000;
                                                // Substitutes whole seconds for the placeholder
                                                // "secondValue"; for example 3990 ms gives 3990 /
                                                // 1000 = 3, and % 60 keeps the shown number below
                                                // 60.
                                                String messag = getResources().getString(R.string.watchAdvertiseText3).replaceAll("secondValue", Long.toString(millisUntilFinished / 1000 % 60));
                                                ((TextView) view.findViewById(R.id.ti)).setText(messag);
                                            } catch (Exception ignored) {
                                            }
                                        }

                                        public void onFinish() {
                                            try {
                                                // Zero marks the wait as done, so the next exit()
                                                // takes the getBonus() branch instead of showing the
                                                // confirmation.
                                                time = 0;
                                                ((TextView) view.findViewById(R.id.ti)).setText("");
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    };
                                    countDownTimer.start();
                                    new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Exit - Cancel");
                                    // The dialog is closed only after the timer is running and the
                                    // cancel has been recorded.
                                    dialog.cancel();
                                } catch (Exception e) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Exit - Cancel - Error: " + e.getMessage());
                                    } catch (Exception er) {
                                    }
                                }
                            }
                        })
                        .show();
            } else {
                // The close image stays disabled, so further taps and back presses return early
                // while the claim request is pending.
                getBonus();
            }
        } catch (Exception e) {
            try {
                // Re-enables the close image so the user can try to leave again after an
                // unexpected failure.
                view.findViewById(R.id.cl).setEnabled(true);
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Exit - Error: " + e.getMessage());
            } catch (Exception er) {
            }
        }
    }

    /**
     * Loads the advertisement page into the WebView and wires the callbacks that reveal it, start
     * the countdown or offer a retry.
     */
    private void update() {
        try {
            if (!loading) {
                // loading is set before the delayed work so a second call arriving within the
                // delay is ignored, and pageError is cleared so a retry after a failure can reveal
                // the page.
                loading = true;
                pageError = false;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // The setup runs 100 ms later through a Handler bound to the calling thread's
                // looper, which is the main thread here, where the WebView must be used.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView = view.findViewById(R.id.wv);
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView pageView, String url){
                                    try {
                                        // A load that already reported an error stays in the retry
                                        // state even though WebView still reports that it
                                        // finished.
                                        if (pageError) {
                                            return;
                                        }
                                        // Reveals the view with id rl only after a successful load
                                        // and clears loading so a later retry can start a new
                                        // load.
                                        view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                        retry.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        // Any countdown from an earlier load is stopped before a
                                        // new one starts, so two timers do not decrement time
                                        // together.
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                            countDownTimer = null;
                                        }
                                        // Starts from the current time: 7000 on the first load, or
                                        // the remainder left by an earlier partial watch, so
                                        // reloading the page does not reset the wait.
                                        countDownTimer = new CountDownTimer(time, 1000) {
                                            public void onTick(long millisUntilFinished) {
                                                try {
                                                    time = time - 1000;
                                                    String message = getResources().getString(R.string.watchAdvertiseText3).replaceAll("secondValue", Long.toString(millisUntilFinished / 1000 % 60));
                                                    ((TextView) view.findViewById(R.id.ti)).setText(message);
                                                } catch (Exception ignored) {
                                                }
                                            }
                                            public void onFinish() {
                                                try {
                                                    time = 0;
                                                    ((TextView) view.findViewById(R.id.ti)).setText("");
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        };
                                        countDownTimer.start();
                                        // Recorded after the countdown has started, so the
                                        // tracking entry marks the start of the wait.
                                        new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Page Finished");
                                    } catch (Exception e) {
                                        try{
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Page Finished - Error: " + e.getMessage());
                                        } catch (Exception er){}
                                    }
                                }
                                @Override
                                public void onReceivedError(WebView pageView, WebResourceRequest request, WebResourceError error) {
                                    try {
                                        pageError = true;
                                        retry.setText(R.string.retry);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Received Error");
                                    } catch (Exception e) {
                                        try{
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Received Error - Error: " + e.getMessage());
                                        } catch (Exception er){}
                                    }
                                }
                            });
                            // After this call the flow continues only in the WebViewClient
                            // callbacks above.
                            webView.loadUrl("https://203.0.113.10/android16/ads.jsp");
                        } catch (Exception e) {
                            // A setup failure leaves the screen in the same retry state as a page
                            // error, with loading cleared so the retry button works.
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Error: " + e.getMessage());
            } catch (Exception er) {
            }
        }
    }

    /**
     * Sends the claim to the server and shows one dialog per outcome; each dialog's button shows
     * the drawer again and pops this screen.
     */
    private void getBonus() {
        try {
            final JSONObject parameters = new JSONObject();
            // The claim fields are fixed except vco, which carries the installed app's versionCode
            // as a string.
            parameters.put("on", "10");
            parameters.put("ty", "86");
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            // POST request to the account endpoint; the form body comes from getParams() below.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The reply is trimmed before comparing, so surrounding whitespace or a
                        // trailing newline still matches. "1" is success, "3" shows the security
                        // error, and anything else shows the generic error.
                        switch (response.trim()) {
                            case "1":
                                new AlertDialog.Builder(getContext())
                                        .setMessage(getResources().getString(R.string.watchAdvertiseSuccessMessage))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {
                                                try {
                                                    dialog.dismiss();
                                                    Drawer.show(getActivity());
                                                    getActivity().getSupportFragmentManager().popBackStack("WatchAdvertise", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    // Called after the back stack is popped and only on
                                                    // success, with the current context and activity.
                                                    Drawer.get(getContext(), getActivity());
                                                    new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Get Bonus - Success");
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Get Bonus - Success - Error: " + e.getMessage());
                                                    } catch (Exception er){}
                                                }
                                            }
                                        })
                                        .show();
                                break;
                            case "3":
                                new AlertDialog.Builder(getContext())
                                        .setMessage(getResources().getString(R.string.errorSecurity))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {
                                                try {
                                                    dialog.dismiss();
                                                    Drawer.show(getActivity());
                                                    getActivity().getSupportFragmentManager().popBackStack("WatchAdvertise", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Get Bonus - Error Security");
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Get Bonus - Error Security - Error: " + e.getMessage());
                                                    } catch (Exception er){}
                                                }
                                            }
                                        }).show();
                                break;
                            // Any unrecognised reply, including an empty one, is treated as a
                            // failure and leaves the screen without a bonus.
                            default:
                                new AlertDialog.Builder(getContext())
                                        .setMessage(getResources().getString(R.string.error))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {
                                                try {
                                                    dialog.dismiss();
                                                    Drawer.show(getActivity());
                                                    getActivity().getSupportFragmentManager().popBackStack("WatchAdvertise", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Get Bonus - Error");
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Get Bonus - Error - Error: " + e.getMessage());
                                                    } catch (Exception er){}
                                                }
                                            }
                                        })
                                        .show();
                                break;
                        }
                    } catch (Exception e) {
                        // If building one of the dialogs above throws, a generic error dialog that
                        // also leaves the screen is tried instead.
                        try {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(getResources().getString(R.string.error))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int i) {
                                            try {
                                                dialog.dismiss();
                                                Drawer.show(getActivity());
                                                getActivity().getSupportFragmentManager().popBackStack("WatchAdvertise", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Get Bonus - Error");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Get Bonus - Error - Error: " + e.getMessage());
                                                } catch (Exception er){}
                                            }
                                        }
                                    }).show();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        new AlertDialog.Builder(getContext())
                                .setMessage(getResources().getString(R.string.error))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        try {
                                            dialog.dismiss();
                                            Drawer.show(getActivity());
                                            getActivity().getSupportFragmentManager().popBackStack("WatchAdvertise", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Get Bonus - Error");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Get Bonus - Error - Error: " + e.getMessage());
                                            } catch (Exception er){}
                                        }
                                    }
                                }).show();
                    } catch (Exception e) {
                        // A second attempt at the same dialog if the first one could not be shown;
                        // a failure here is swallowed and the close image stays disabled.
                        try {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(getResources().getString(R.string.error))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int i) {
                                            try {
                                                dialog.dismiss();
                                                Drawer.show(getActivity());
                                                getActivity().getSupportFragmentManager().popBackStack("WatchAdvertise", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Get Bonus - Error");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Get Bonus - Error - Error: " + e.getMessage());
                                                } catch (Exception er){}
                                            }
                                        }
                                    }).show();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // Reuses the queue across claims until onStop() clears it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // A zero timeout and a negative retry count give no retries, so a failure reaches the
            // error listener once instead of sending the claim again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            // Covers failures while building the request, such as a missing package entry, before
            // anything is sent.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "64", "Image - Get Bonus - Error: " + e.getMessage());
            } catch (Exception er) {
            }
        }
    }

}
