/*
 * Shows a review screen where the user can open the app's store listing or submit a name to a
 * server, and it logs steps through DBHelper.addTrack under code 106. onViewCreated styles the
 * header, wires the retry button and calls update. After a 100 ms delay, update binds fonts and
 * click listeners for the whole form and then reveals it. The send button checks connectivity and
 * the trimmed name, shows a modal loading dialog, then calls send, which posts the name and app
 * version code through a lazily created Volley queue. The response either swaps the form for the
 * success panel or re-enables the button, and onStop cancels pending requests and undoes the
 * dialog state.
 */
package com.rensabex.xwin.user;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment whose fields carry state between lifecycle callbacks and later asynchronous callbacks:
 * view is set in onViewCreated and read by every listener, while dialog and requestQueue are
 * created during a send and torn down in onStop.
 */
public class Review extends Fragment {

    /**
     * Shown while update's delayed binding is pending and hidden again when the posted runnable
     * finishes, whatever its outcome.
     */
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Stays null until the first send creates it; onStop cancels everything on it and nulls it, so
     * the next send builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Guards update so repeated retry taps during the 100 ms wait do not post a second binding
     * runnable.
     */
    private boolean loading = false;
    /**
     * Non-cancelable loading dialog created per send tap; it is dismissed on validation failure,
     * response, error or in onStop.
     */
    private Dialog dialog;
    /**
     * Root view kept because listeners and network callbacks run later and must call findViewById
     * on it.
     */
    private View view;

    /**
     * attachToRoot is false because the fragment machinery adds the returned view to its container
     * itself.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.review, viewGroup, false);
    }

    /**
     * Any failure during setup, such as a missing asset or view, falls to the catch, which shows a
     * generic error toast and records the message.
     */
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Must be assigned before update runs, since the posted runnable reads Review.this.view.
        this.view = view;
        try {
            // Records entry to the screen before any UI work, so the entry is logged even if
            // styling later fails.
            new DBHelper(getContext()).addTrack(getContext(), "106", "Enter");
            Typeface fontBebasNeue = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(fontBebasNeue);
            ((TextView) view.findViewById(R.id.de)).setTypeface(fontBebasNeue);
            this.progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            this.retry = (Button) view.findViewById(R.id.re);
            // Retry simply reruns update; the loading flag makes extra taps harmless while a run
            // is pending.
            this.retry.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Review.this.update();
                }
            });
            // First load of the form; the retry button stays hidden unless the binding fails.
            update();
        } catch (Exception e) {
            // Nested try: if the error toast or logging fails too, for example with no context
            // left, that exception is dropped so the lifecycle callback never throws.
            try {
                // Toast duration 0 is LENGTH_SHORT and gravity 17 is Gravity.CENTER; the same
                // pattern recurs in every error toast below.
                Toast makeText = Toast.makeText(getContext(), R.string.error, 0);
                makeText.getView().setBackgroundResource(R.drawable.toast);
                makeText.setGravity(17, 0, 0);
                makeText.show();
                new DBHelper(getContext()).addTrack(getContext(), "106", "Error: " + e.getMessage());
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Cleanup only acts when a queue exists, which is only after send has run at least once.
     */
    public void onStop() {
        super.onStop();
        try {
            if (this.requestQueue != null) {
                // A filter returning true matches every queued request; Volley does not deliver
                // callbacks for cancelled requests, so nothing would otherwise re-enable the send
                // button.
                this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Nulling forces send to build a new queue when the fragment comes back.
                this.requestQueue = null;
                // Only a showing dialog means a send was in flight, so only then is the button
                // reset.
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                    // Restores the send button to an enabled retry state so the user can resend
                    // after returning.
                    Button button = (Button) this.view.findViewById(R.id.se);
                    button.setText(getResources().getString(R.string.retry));
                    button.setEnabled(true);
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Binds the form lazily: the real work runs in a posted runnable, and the loading flag is set
     * before posting and cleared only at the runnable's end.
     */
    private void update() {
        try {
            // A second call while a run is pending does nothing at all.
            if (!this.loading) {
                this.loading = true;
                // 0 is View.VISIBLE and 8 is View.GONE: the spinner shows and retry hides while
                // binding waits.
                this.progressBar.setVisibility(0);
                this.retry.setVisibility(8);
                // The Handler uses the calling thread's looper, here the main thread, so the
                // runnable touches views safely about 100 ms later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            // Both fonts are loaded from assets on every run, including runs
                            // triggered by retry.
                            Typeface fontBebasNeue = Typeface.createFromAsset(Review.this.getContext().getAssets(), "fonts/BebasNeue.ttf");
                            Typeface fontAllerRG = Typeface.createFromAsset(Review.this.getContext().getAssets(), "fonts/Aller_RG.TTF");
                            ((ImageView) Review.this.view.findViewById(R.id.im)).setOnClickListener(new View.OnClickListener() {
                                // Tapping the image opens the store listing for this app's
                                // package.
                                public void onClick(View view) {
                                    try {
                                        // The market: scheme is tried first; r is
                                        // Math.round(Math.random()*1000), a value from 0 to 1000,
                                        // e.g. 0.4567 gives 456.7 rounded to 457.
                                        Review.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + Review.this.getContext().getPackageName() + "&r=" + Math.round(Math.random() * 1000.0d))));
                                        new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Click Review");
                                    } catch (ActivityNotFoundException e) {
                                        // Reached only when no app handles the market: URI; opens
                                        // the same package's web store page with a fresh random r
                                        // instead.
                                        Review.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + Review.this.getContext().getPackageName() + "&r=" + Math.round(Math.random() * 1000.0d))));
                                        new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Click Review");
                                    } catch (Exception e2) {
                                        try {
                                            Toast makeText = Toast.makeText(Review.this.getContext(), R.string.error, 0);
                                            makeText.getView().setBackgroundResource(R.drawable.toast);
                                            makeText.setGravity(17, 0, 0);
                                            makeText.show();
                                            // Other failures show the generic toast and log the
                                            // message with a prefix distinct from the screen-level
                                            // errors.
                                            new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Click Review - Error: " + e2.getMessage());
                                        } catch (Exception unused) {
                                        }
                                    }
                                }
                            });
                            ((TextView) Review.this.view.findViewById(R.id.te1)).setTypeface(fontAllerRG);
                            Button button = (Button) Review.this.view.findViewById(R.id.ra);
                            button.setTypeface(fontBebasNeue);
                            // The ra button behaves exactly like the image: market URI first, web
                            // page on ActivityNotFoundException.
                            button.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    try {
                                        Review.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + Review.this.getContext().getPackageName() + "&r=" + Math.round(Math.random() * 1000.0d))));
                                        new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Click Review");
                                    } catch (ActivityNotFoundException e) {
                                        Review.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + Review.this.getContext().getPackageName() + "&r=" + Math.round(Math.random() * 1000.0d))));
                                        new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Click Review");
                                    } catch (Exception e2) {
                                        try {
                                            Toast makeText = Toast.makeText(Review.this.getContext(), R.string.error, 0);
                                            makeText.getView().setBackgroundResource(R.drawable.toast);
                                            makeText.setGravity(17, 0, 0);
                                            makeText.show();
                                            new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Click Review - Error: " + e2.getMessage());
                                        } catch (Exception unused) {
                                        }
                                    }
                                }
                            });
                            ((TextView) Review.this.view.findViewById(R.id.te2)).setTypeface(fontAllerRG);
                            // Final so the anonymous listener can read it; its enabled state
                            // doubles as the in-flight marker for a send.
                            final Button button2 = (Button) Review.this.view.findViewById(R.id.se);
                            button2.setTypeface(fontBebasNeue);
                            button2.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    try {
                                        // A disabled button means a send is already in progress,
                                        // so repeat taps are ignored.
                                        if (button2.isEnabled()) {
                                            // Stays disabled until a validation failure, server
                                            // response, network error or onStop re-enables it.
                                            button2.setEnabled(false);
                                            button2.setText(Review.this.getResources().getString(R.string.send));
                                            // Hides the soft keyboard using the root view's window
                                            // token; the null check covers a missing system
                                            // service.
                                            InputMethodManager inputMethodManager = (InputMethodManager) Review.this.getContext().getSystemService("input_method");
                                            if (inputMethodManager != null) {
                                                inputMethodManager.hideSoftInputFromWindow(Review.this.view.getWindowToken(), 0);
                                            }
                                            new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Send");
                                            // Inflates the shared loading layout into a dialog
                                            // styled with R.style.loading.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(Review.this.getContext(), R.style.loading);
                                            builder.setView(Review.this.getActivity().getLayoutInflater().inflate(R.layout.loading, (ViewGroup) null));
                                            Review.this.dialog = builder.create();
                                            // Not cancelable, so back presses cannot dismiss it
                                            // while a request is pending; only code paths close
                                            // it.
                                            Review.this.dialog.setCancelable(false);
                                            Review.this.dialog.show();
                                            // Offline: toast, re-enable the button, close the
                                            // dialog and return without building a request.
                                            if (!Network.isOnline(Review.this.getContext())) {
                                                Toast makeText = Toast.makeText(Review.this.getContext(), R.string.error_network, 0);
                                                makeText.getView().setBackgroundResource(R.drawable.toast);
                                                makeText.setGravity(17, 0, 0);
                                                makeText.show();
                                                button2.setEnabled(true);
                                                Review.this.dialog.dismiss();
                                                new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Send - Error Network");
                                                return;
                                            }
                                            // Trimming makes a whitespace-only entry such as "   "
                                            // become an empty string before validation.
                                            String trim = ((EditText) Review.this.view.findViewById(R.id.na)).getText().toString().trim();
                                            // A name that Util.isNull flags is rejected with its
                                            // own toast, and no request is made.
                                            if (Util.isNull(trim)) {
                                                Toast makeText2 = Toast.makeText(Review.this.getContext(), R.string.errorReviewName, 0);
                                                makeText2.getView().setBackgroundResource(R.drawable.toast);
                                                makeText2.setGravity(17, 0, 0);
                                                makeText2.show();
                                                button2.setEnabled(true);
                                                Review.this.dialog.dismiss();
                                                new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Send - Error Name");
                                                return;
                                            }
                                            // The button stays disabled here; send's response and
                                            // error listeners are responsible for re-enabling it.
                                            Review.this.send(trim);
                                        }
                                    } catch (Exception e) {
                                        // Any exception above leaves the button enabled with the
                                        // retry label and closes the dialog.
                                        try {
                                            button2.setText(Review.this.getResources().getString(R.string.retry));
                                            button2.setEnabled(true);
                                            Review.this.dialog.dismiss();
                                            new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Send - Error: " + e.getMessage());
                                        } catch (Exception unused) {
                                        }
                                    }
                                }
                            });
                            TextView textView = (TextView) Review.this.view.findViewById(R.id.mi_te);
                            // replaceAll treats "Information" as a regex, which has no special
                            // characters; every occurrence is wrapped in a #FFCC00 font tag, and a
                            // localized string without that word shows unchanged.
                            String charSequence = Review.this.getResources().getString(R.string.moreInformation);
                            textView.setText(Html.fromHtml(charSequence.replaceAll("Information", "<font color='" + "#FFCC00" + "'>Information</font>")));
                            textView.setTypeface(fontBebasNeue);
                            ((TextView) Review.this.view.findViewById(R.id.te3)).setTypeface(fontAllerRG);
                            ((TextView) Review.this.view.findViewById(R.id.te4)).setTypeface(fontAllerRG);
                            // The ok button is the success panel's exit; it hands navigation to
                            // Drawer.setDefault with the current context and activity.
                            Button button3 = (Button) Review.this.view.findViewById(R.id.ok);
                            button3.setTypeface(fontBebasNeue);
                            button3.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    try {
                                        Drawer.setDefault(Review.this.getContext(), Review.this.getActivity());
                                        new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Send - Success - Click Ok");
                                    } catch (Exception e) {
                                        try {
                                            Toast makeText = Toast.makeText(Review.this.getContext(), R.string.error, 0);
                                            makeText.getView().setBackgroundResource(R.drawable.toast);
                                            makeText.setGravity(17, 0, 0);
                                            makeText.show();
                                            new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Send - Success - Click Ok - Error: " + e.getMessage());
                                        } catch (Exception unused) {
                                        }
                                    }
                                }
                            });
                            // Tapping sna reverses the success swap made in send: rl becomes
                            // visible again and su is hidden, so another name can be sent.
                            TextView textView2 = (TextView) Review.this.view.findViewById(R.id.sna);
                            textView2.setTypeface(fontBebasNeue);
                            textView2.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    try {
                                        Review.this.view.findViewById(R.id.rl).setVisibility(0);
                                        Review.this.view.findViewById(R.id.su).setVisibility(8);
                                        new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Send - Success - Click Send Name Again");
                                    } catch (Exception e) {
                                        try {
                                            Toast makeText = Toast.makeText(Review.this.getContext(), R.string.error, 0);
                                            makeText.getView().setBackgroundResource(R.drawable.toast);
                                            makeText.setGravity(17, 0, 0);
                                            makeText.show();
                                            new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Send - Success - Click Send Name Again - Error: " + e.getMessage());
                                        } catch (Exception unused) {
                                        }
                                    }
                                }
                            });
                            // The form container is revealed only after every listener is bound,
                            // so a failure above leaves it in its inflated state.
                            Review.this.view.findViewById(R.id.rl).setVisibility(0);
                            Review.this.retry.setVisibility(8);
                        } catch (Exception e) {
                            try {
                                // On a binding failure the retry button gets its retry label and
                                // is shown, letting the user rerun update.
                                Review.this.retry.setText(R.string.retry);
                                Review.this.retry.setVisibility(0);
                                new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Error: " + e.getMessage());
                            } catch (Exception unused) {
                            }
                        }
                        // Runs after both the success path and the catch, so the spinner always
                        // hides and loading clears; otherwise retry would be ignored from then on.
                        Review.this.progressBar.setVisibility(8);
                        Review.this.loading = false;
                    }
                }, 100);
            }
        } catch (Exception e) {
            // Reached if scheduling itself fails, for example when progressBar is still null
            // because setup failed before assigning it.
            try {
                Toast makeText = Toast.makeText(getContext(), R.string.error, 0);
                makeText.getView().setBackgroundResource(R.drawable.toast);
                makeText.setGravity(17, 0, 0);
                makeText.show();
                new DBHelper(getContext()).addTrack(getContext(), "106", "Error: " + e.getMessage());
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Builds a POST with the name and version code and enqueues it; the button and dialog set up
     * by the send listener are resolved in the callbacks below.
     */
    private void send(final String string) {
        try {
            // Payload fields: "on" is fixed at "13", "na" holds the trimmed name, and "vco" is the
            // versionCode as a decimal string, e.g. 42 becomes "42".
            final JSONObject jSONObject = new JSONObject();
            jSONObject.put("on", "13");
            jSONObject.put("na", string);
            jSONObject.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            // Method 1 is Request.Method.POST; both listeners run on the main thread, where Volley
            // delivers responses.
            StringRequest stringRequest = new StringRequest(1, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                public void onResponse(String str) {
                    // The button is looked up fresh from the stored root view rather than captured
                    // from the click listener.
                    Button button = (Button) Review.this.view.findViewById(R.id.se);
                    try {
                        // The dialog closes first, so every outcome below leaves it dismissed.
                        Review.this.dialog.dismiss();
                        String trim = str.trim();
                        // "1" means success, "3" a security error, anything else a generic error
                        int result = -1;
                        // A one-character string's hashCode equals its char code: "1" gives 49 and
                        // "3" gives 51, and equals confirms the match; "2" hashes to 50, so result
                        // stays -1.
                        int hashCode = trim.hashCode();
                        if (hashCode != 49) {
                            if (hashCode == 51 && trim.equals("3")) {
                                result = 1;
                            }
                        } else if (trim.equals("1")) {
                            result = 0;
                        }
                        // result 0 skips both error branches and falls through to the success
                        // block.
                        if (result != 0) {
                            if (result != 1) {
                                button.setText(Review.this.getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Send - Error");
                                return;
                            }
                            // result 1 shows the security toast and re-enables the button with the
                            // retry label.
                            Toast makeText = Toast.makeText(Review.this.getContext(), R.string.errorSecurity, 0);
                            makeText.getView().setBackgroundResource(R.drawable.toast);
                            makeText.setGravity(17, 0, 0);
                            makeText.show();
                            button.setText(Review.this.getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Send - Error Security");
                            return;
                        }
                        // Success restores the send label, hides rl and shows su; the button is
                        // enabled again for a later resend via sna.
                        button.setText(Review.this.getResources().getString(R.string.send));
                        button.setEnabled(true);
                        Review.this.view.findViewById(R.id.rl).setVisibility(8);
                        Review.this.view.findViewById(R.id.su).setVisibility(0);
                        new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Send - Success");
                    } catch (Exception e) {
                        try {
                            button.setText(Review.this.getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Send - Error: " + e.getMessage());
                        } catch (Exception unused) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Called for transport failures, timeouts and non-success HTTP statuses; it
                // mirrors the generic error branch of onResponse.
                public void onErrorResponse(VolleyError volleyError) {
                    Button button = (Button) Review.this.view.findViewById(R.id.se);
                    try {
                        Review.this.dialog.dismiss();
                        button.setText(Review.this.getResources().getString(R.string.retry));
                        button.setEnabled(true);
                        new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Send - Error");
                    } catch (Exception e) {
                        try {
                            button.setText(Review.this.getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(Review.this.getContext()).addTrack(Review.this.getContext(), "106", "Send - Error: " + e.getMessage());
                        } catch (Exception unused) {
                        }
                    }
                }
            }) {
                // Volley calls this while building the request body, so the final JSON object is
                // turned into form parameters by Network.getParameters only then.
                protected Map<String, String> getParams() {
                    return Network.getParameters(Review.this.getContext(), jSONObject);
                }
            };
            // Created on the first send and reused for later sends until onStop cancels and nulls
            // it.
            if (this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue(getContext());
            }
            // The request gets an explicit DefaultRetryPolicy with initial timeout 0, max retries
            // -1 and backoff multiplier 1.0.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            // Enqueuing starts dispatch in the background; the outcome arrives only through the
            // two listeners above.
            this.requestQueue.add(stringRequest);
        } catch (Exception e) {
            // Failures while building the request, such as getPackageInfo throwing, show the
            // generic toast and log the message.
            try {
                Toast makeText = Toast.makeText(getContext(), R.string.error, 0);
                makeText.getView().setBackgroundResource(R.drawable.toast);
                makeText.setGravity(17, 0, 0);
                makeText.show();
                new DBHelper(getContext()).addTrack(getContext(), "106", "Send - Error: " + e.getMessage());
            } catch (Exception unused) {
            }
        }
    }
}
