/*
 * Shows a feedback form in a fragment, checks the network and the entered text, and posts that
 * text with Volley, switching to a success panel when the server replies "1". onViewCreated sets
 * fonts and a retry button, then update() wires the form after a short Handler delay, guarded by
 * the loading flag so overlapping setups can't start. A send tap disables the send button, shows a
 * non-cancelable loading dialog and calls feedback(), whose response and error listeners dismiss
 * that dialog and re-enable the button. The dialog and request queue are fields shared with
 * onStop, which cancels pending requests and closes an open dialog. Each outcome is recorded
 * through DBHelper.addTrack, and exceptions are caught and dropped after a toast or track.
 */
package com.rensabex.xwin.user;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class Feedback extends Fragment  {
    /**
     * Root view stored in onViewCreated; the delayed runnable and every listener find their
     * widgets through it, so it must be set before update() runs.
     */
    private View view;
    private AVLoadingIndicatorView progressBar;
    /**
     * Loading dialog built anew on each send tap; the response listeners, the early returns and
     * onStop dismiss it. Null until the first send.
     */
    private Dialog dialog;
    /**
     * Created lazily in feedback() and reset to null in onStop, so the next send after the
     * fragment stops builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from the moment update() schedules its runnable until that runnable ends; an update()
     * call in between, such as a second retry tap, does nothing.
     */
    private boolean loading = false;
    /**
     * Visible only after a failed form setup; hidden again whenever a setup attempt starts or
     * succeeds.
     */
    private Button retry;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feedback, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // Any exception in this block, whether from the tracking call, a missing font asset or a
        // missing view, is caught below and turns into a centered error toast plus an error track,
        // so view creation itself does not fail.
        try {new DBHelper(getContext()).addTrack(getContext(),"20","Enter");
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView)view.findViewById(R.id.ti)).setTypeface(font);
            ((TextView)view.findViewById(R.id.de)).setTypeface(font);
            progressBar = (AVLoadingIndicatorView)view.findViewById(R.id.pb);
            retry = (Button)view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {update();}
            });
            // First setup attempt; the retry button calls the same method, so a failed setup can
            // be repeated without recreating the fragment.
            update();
        } catch (Exception e) {
            // Nested try: if showing the toast or tracking fails as well, that second exception is
            // dropped.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(),"20","Error: "+e.getMessage());
            } catch (Exception ee) {}
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // The filter accepts every request, so all requests still pending in this queue are
            // cancelled and Volley delivers no response for them; dropping the reference makes
            // feedback() create a new queue later.
            if (requestQueue != null) {requestQueue.cancelAll(new RequestQueue.RequestFilter() {@Override public boolean apply(Request<?> request) {return true;}});requestQueue = null;}
            // Only a send still waiting for its reply leaves the dialog open; closing it here and
            // re-enabling the button with the retry label lets the user send again on return.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                Button button = (Button) Feedback.this.view.findViewById(R.id.se);
                button.setText(getResources().getString(R.string.retry));
                button.setEnabled(true);
            }
        } catch (Exception e) {}
    }

    /**
     * Fills in the form after a delay: texts, fonts and the send and ok listeners are set inside a
     * Runnable posted on a Handler built on the calling thread, then the rl panel is shown or, on
     * failure, the retry button.
     */
    private void update () {
        try {
            // Guard against overlapping setups; the reset of loading and the hiding of the
            // progress bar sit after the inner catch, so they run on both the success and the
            // failure path.
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // Delay in milliseconds; with 100 the runnable runs about a tenth of a second
                // after the progress bar appears.
                long waitingTime = 100;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            Typeface titleFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
                            TextView text1 = (TextView) Feedback.this.view.findViewById(R.id.te1);
                            // Html.fromHtml turns markup inside the feedbackText2 resource into
                            // styled text.
                            text1.setText(Html.fromHtml(getResources().getString(R.string.feedbackText2)));
                            text1.setTypeface(font);
                            Button send = (Button) Feedback.this.view.findViewById(R.id.se);
                            send.setTypeface(titleFont);
                            send.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Button button = (Button) Feedback.this.view.findViewById(R.id.se);
                                    try {
                                        // Ignores taps while a send is in progress; the button
                                        // stays disabled until a failed check, an exception, a
                                        // server reply, an error reply or onStop re-enables it.
                                        if (!button.isEnabled()) return;
                                        button.setEnabled(false);
                                        button.setText(getResources().getString(R.string.send));
                                        InputMethodManager imm = (InputMethodManager) (getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                                        if (imm != null) imm.hideSoftInputFromWindow(Feedback.this.view.getWindowToken(), 0);
                                        new DBHelper(getContext()).addTrack(getContext(),"20","Send");
                                        // The dialog is shown before the checks run, so each early
                                        // return below must dismiss it and re-enable the button,
                                        // as both branches do.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.loading);
                                        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                        dialog = builder.create();
                                        dialog.setCancelable(false);
                                        dialog.show();
                                        // Without a connection nothing is sent: a network toast
                                        // appears, the button is re-enabled and the dialog closed
                                        // before returning.
                                        if (!Network.isOnline(getContext())) {
                                            Toast toast = Toast.makeText(getContext(),R.string.error_network,Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER,0,0);
                                            toast.show();
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            new DBHelper(getContext()).addTrack(getContext(),"20","Send - Error Network");
                                            return;
                                        }
                                        // Trimming first means text of only spaces or newlines
                                        // reaches Util.isNull as an empty string; when that call
                                        // returns true, the send stops with the errorFeedbackBody
                                        // toast.
                                        String body = ((EditText)Feedback.this.view.findViewById(R.id.bo)).getText().toString().trim();
                                        if (Util.isNull(body)){
                                            Toast toast = Toast.makeText(getContext(),R.string.errorFeedbackBody,Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER,0,0);
                                            toast.show();
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            new DBHelper(getContext()).addTrack(getContext(),"20","Send - Error Body");
                                            return;
                                        }
                                        // From here the dialog stays open and the button disabled;
                                        // feedback() and its listeners are responsible for
                                        // restoring both.
                                        feedback(body);
                                    } catch (Exception e) {
                                        // Any exception during the tap sets the retry label,
                                        // re-enables the button and closes the dialog; failures
                                        // inside this cleanup are dropped.
                                        try {
                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            new DBHelper(getContext()).addTrack(getContext(),"20","Send - Error: "+e.getMessage());
                                        } catch (Exception ee){}
                                    }
                                }
                            });
                            ((TextView) Feedback.this.view.findViewById(R.id.te2)).setTypeface(font);
                            Button ok = (Button) Feedback.this.view.findViewById(R.id.ok);
                            ok.setTypeface(titleFont);
                            // The ok button sits on the success panel shown after a "1" reply; its
                            // tap hands control to Drawer.setDefault with the current context and
                            // activity.
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Drawer.setDefault(getContext(), getActivity());
                                        new DBHelper(getContext()).addTrack(getContext(),"20","Send - Success - Click Ok");
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER,0,0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(),"20","Send - Success - Click Ok - Error: "+e.getMessage());
                                        } catch (Exception ee){}
                                    }
                                }
                            });
                            // The form panel appears only after all widgets have their fonts and
                            // listeners, so the user never sees a half-wired form.
                            Feedback.this.view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setVisibility(View.GONE);
                        } catch (Exception e) {
                            // Setup failed: the retry button is relabelled and shown, and the
                            // error message is tracked.
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(),"20","Error: "+e.getMessage());
                            } catch (Exception ee){}
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }, waitingTime);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(),"20","Error: "+e.getMessage());
            } catch (Exception ee) {}
        }
    }

    /**
     * Sends the trimmed body as a form POST: a JSONObject of parameters is passed through
     * Network.getParameters when Volley asks for the body, and the request goes into the shared
     * queue.
     */
    private void feedback (final String body) {
        try {
            final JSONObject parameters = new JSONObject();
            // Three entries are sent: the fixed value "14" under "on", the trimmed body under "bo"
            // and the app's version code, as a decimal string, under "vco".
            parameters.put("on","14");
            parameters.put("bo",body);
            // getPackageInfo can throw when the package lookup fails; that lands in the outer
            // catch, which shows the error toast without queuing anything.
            parameters.put("vco",Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),0).versionCode));
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.7/android16/account.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Button button = (Button) Feedback.this.view.findViewById(R.id.se);
                    try {
                        dialog.dismiss();
                        // The reply is trimmed before the switch, so a reply of "1" followed by a
                        // newline still matches the "1" case.
                        switch (response.trim()) {
                            // Success: the form panel rl is hidden, the su panel is shown, and the
                            // button gets its send label back for a later send.
                            case "1":
                                button.setText(getResources().getString(R.string.send));
                                button.setEnabled(true);
                                Feedback.this.view.findViewById(R.id.rl).setVisibility(View.GONE);
                                Feedback.this.view.findViewById(R.id.su).setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(),"20","Send - Success");
                                break;
                            // A "3" reply shows the errorSecurity toast and leaves the form in
                            // place with a retry label.
                            case "3":
                                Toast toast = Toast.makeText(getContext(),R.string.errorSecurity,Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(),"20","Send - Error Security");
                                break;
                            // Any other reply, an empty one included, only relabels the button to
                            // retry and re-enables it, with no toast.
                            default:
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(),"20","Send - Error");
                        }
                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(),"20","Send - Error: "+e.getMessage());
                        } catch (Exception ee){}
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures land here; the dialog is closed and the button
                    // restored the same way as for an unknown reply.
                    Button button = (Button) Feedback.this.view.findViewById(R.id.se);
                    try {
                        dialog.dismiss();
                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(),"20","Send - Error");
                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(),"20","Send - Error: "+e.getMessage());
                        } catch (Exception ee){}
                    }
                }
            }) {
                // Volley calls this when it builds the POST body; it reads the final parameters
                // object built above.
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // One queue serves every send until onStop cancels its requests and clears it.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(request);
        } catch (Exception e) {
            // Reached only if building or queuing the request throws; the error toast is shown and
            // the failure tracked.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(),"20","Send - Error: "+e.getMessage());
            } catch (Exception ee) {}
        }
    }
}
