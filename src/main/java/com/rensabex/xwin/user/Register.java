/*
 * Drives a sign-up screen shown as a fragment. On creation it logs an entry event, reads a mode
 * argument that decides whether skip or close controls appear, and calls update(), which after a
 * short delay styles the form and wires its submit button. Pressing that button validates email,
 * password and retyped password locally, then register() posts them with device and app-version
 * data through a lazily created Volley queue. The server's trimmed reply either picks an error
 * toast or is parsed as JSON whose two values are stored in shared preferences, after which a
 * success dialog leads back out of the "Connect" back stack entry. The loading dialog and request
 * queue are fields, so onStop() can cancel requests in flight and reset the button.
 */
package com.rensabex.xwin.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.rensabex.xwin.utils.DeviceIdGenerator;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

/**
 * User actions and failures are recorded through DBHelper.addTrack with the tag "4" and a short
 * event label, and most handlers wrap their work in nested try blocks, so a failure while
 * reporting an error is dropped silently.
 */
public class Register extends Fragment {

    /**
     * Mode value read from the "in" argument. "1" shows the skip button and hides the close icon,
     * any other value shows the close icon, and the success dialog compares it again with "0" and
     * "1".
     */
    private String init;
    /**
     * Root view passed to onViewCreated, kept so the delayed update, button clicks, Volley
     * listeners and onStop can look up child views later.
     */
    private View view;
    private Button retry;
    /**
     * Guards update() so repeated retry taps while the 100 ms delayed setup is pending don't
     * schedule it twice; it is cleared at the end of that runnable.
     */
    private boolean loading = false;
    private AVLoadingIndicatorView progressBar;

    /**
     * Created on the first register() call and reused. onStop() cancels everything in it and sets
     * it back to null, so the next submission builds a fresh queue.
     */
    private RequestQueue requestQueue = null;

    /**
     * Latest non-cancelable loading dialog, created on each form submission; validation failures,
     * the response listeners and onStop() dismiss it.
     */
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        return inflater.inflate(R.layout.register, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        view = v;
        try {
            // Logged before the argument is read, so the entry event is recorded even when the
            // rest of setup fails.
            new DBHelper(getContext()).addTrack(getContext(), "4", "Enter");

            // A missing arguments bundle or "in" value throws here or at the equals check below.
            // The outer catch then shows the error toast, and update() is never reached, so the
            // form stays unwired.
            init = getArguments().getString("in");

            Drawer.hide(getActivity());

            final Typeface bebas = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            ((TextView) v.findViewById(R.id.ti)).setTypeface(bebas);

            ImageView close = v.findViewById(R.id.cl);
            LinearLayout skip = v.findViewById(R.id.pa);
            Button skipb = v.findViewById(R.id.sk);

            // Example: with "in" = "1" the close icon is hidden and only the skip button appears;
            // with "0" or anything else the close icon appears and both skip controls are hidden.
            if (init.equals("1")) {

                close.setVisibility(View.GONE);

                // The skip layout gets the same handler as the skip button but is set to GONE just
                // below, so only the skip button can receive the tap.
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            try {
                                Drawer.show(getActivity());
                                // Popping "Connect" inclusively removes that named entry and every
                                // transaction above it, returning to whatever preceded the connect
                                // flow; the skip path then also calls Drawer.setDefault.
                                getActivity().getSupportFragmentManager().popBackStack("Connect", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                Drawer.setDefault(getContext(), getActivity());
                                new DBHelper(getContext()).addTrack(getContext(), "4", "Skip");
                            } catch (Exception e) {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "4", "Skip - Error: " + e.getMessage());
                            }
                        } catch (Exception e2) {

                        }
                    }
                });

                skip.setVisibility(View.GONE);

                skipb.setTypeface(bebas);
                skipb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            try {
                                // The event is logged last, so if navigation throws, a "Skip -
                                // Error" event with the message is logged instead of "Skip".
                                Drawer.show(getActivity());
                                getActivity().getSupportFragmentManager().popBackStack("Connect", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                Drawer.setDefault(getContext(), getActivity());
                                new DBHelper(getContext()).addTrack(getContext(), "4", "Skip");
                            } catch (Exception e) {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "4", "Skip - Error: " + e.getMessage());
                            }
                        } catch (Exception e2) {

                        }
                    }
                });
                skipb.setVisibility(View.VISIBLE);

            } else {
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            try {
                                Drawer.show(getActivity());
                                // Close differs from skip only in not calling Drawer.setDefault
                                // after popping the back stack.
                                getActivity().getSupportFragmentManager().popBackStack("Connect", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                new DBHelper(getContext()).addTrack(getContext(), "4", "Close");
                            } catch (Exception e) {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "4", "Close - Error: " + e.getMessage());
                            }
                        } catch (Exception e2) {

                        }
                    }
                });
                close.setVisibility(View.VISIBLE);

                skip.setVisibility(View.GONE);

                skipb.setVisibility(View.GONE);
            }

            progressBar = v.findViewById(R.id.pb);
            // Retry is hidden by update() while loading and shown again by its runnable if setup
            // throws, so tapping it reruns the same setup.
            retry = v.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            update();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "4", "Error: " + e.getMessage());
            } catch (Exception e2) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The root view must be focusable and hold focus to receive key events at all; without
            // these two calls the key listener below would never fire.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // Swallow the back key so this screen can't be left with it
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the ACTION_UP of the back key is reported as handled; the matching
                    // ACTION_DOWN and every other key return false and pass through.
                    return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                // A filter that accepts every request cancels all pending requests in the queue,
                // so no response listener runs for them after the fragment stops.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
                // Reached only when a queue exists. If the loading dialog is still up, the request
                // it was waiting on has just been cancelled and no listener will reset the button,
                // so it is reset to retry here.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    Button button = view.findViewById(R.id.bu);
                    button.setText(getResources().getString(R.string.retry));
                    button.setEnabled(true);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the progress indicator, then after 100 ms styles the form and wires the submit button.
     * Whether that setup succeeds or fails, the runnable hides the indicator and clears loading,
     * so retry can run it again.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // Handler() binds to the calling thread's looper. update() is called only from
                // onViewCreated and a click listener, both on the main thread, so the runnable
                // touches views there.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Typeface bebas = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            Typeface aller = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                            ((TextView) view.findViewById(R.id.emt)).setTypeface(bebas);
                            ((TextView) view.findViewById(R.id.pat)).setTypeface(bebas);
                            ((TextView) view.findViewById(R.id.part)).setTypeface(bebas);

                            ((TextView) view.findViewById(R.id.te)).setTypeface(aller);

                            final Button button = view.findViewById(R.id.bu);
                            button.setTypeface(bebas);
                            // Each successful update() replaces the earlier listener, since a view
                            // holds a single click listener.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The enabled check blocks double submits. The button is
                                        // disabled at once and enabled again only by a validation
                                        // failure, a response, an exception or onStop.
                                        if (button.isEnabled()) {
                                            button.setEnabled(false);
                                            button.setText(getResources().getString(R.string.register));

                                            // getSystemService can return null, hence the check
                                            // before hiding the keyboard through the root view's
                                            // window token.
                                            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService((Context.INPUT_METHOD_SERVICE));
                                            if (inputManager != null) {
                                                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                            }

                                            new DBHelper(getContext()).addTrack(getContext(), "4", "Register");


                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                            builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                            dialog = builder.create();
                                            // Not cancelable, so back or an outside tap won't
                                            // close it; each failure branch below dismisses it
                                            // explicitly.
                                            dialog.setCancelable(false);
                                            dialog.show();

                                            // Connectivity is checked first, so with no network
                                            // the inputs aren't validated and only the network
                                            // toast shows.
                                            if (Network.isOnline(getContext())) {
                                                final String email = ((EditText) view.findViewById(R.id.em)).getText().toString().trim();
                                                if (Util.isNull(email) || email.length() < 3 || email.length() > 128 || !email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
                                                    Toast toast = Toast.makeText(getContext(), R.string.errorEmail, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    button.setEnabled(true);
                                                    dialog.dismiss();
                                                    new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Error Email");
                                                } else {
                                                    final String pass = ((EditText) view.findViewById(R.id.pas)).getText().toString().trim();
                                                    // Length is measured after trimming, so "  abc12 "
                                                    // counts as 5 characters and is rejected, while 6 to
                                                    // 32 characters pass.
                                                    if (Util.isNull(pass) || pass.length() < 6 || pass.length() > 32) {
                                                        Toast toast = Toast.makeText(getContext(), R.string.errorPassword, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        button.setEnabled(true);
                                                        dialog.dismiss();
                                                        new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Error Password");

                                                    } else {
                                                        String rep = ((EditText) view.findViewById(R.id.par)).getText().toString().trim();
                                                        // Both values are trimmed before equals, so stray
                                                        // spaces at either end of either field don't cause a
                                                        // mismatch.
                                                        if (Util.isNull(rep) || !pass.equals(rep)) {
                                                            Toast toast = Toast.makeText(getContext(), R.string.errorPasswordR, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            button.setEnabled(true);
                                                            dialog.dismiss();
                                                            new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Error Retyped Password");
                                                        } else {
                                                            // On this path the loading dialog stays open and the
                                                            // button stays disabled until a Volley listener or
                                                            // onStop handles them.
                                                            register(email, pass);
                                                        }
                                                    }
                                                }
                                            } else {
                                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                button.setEnabled(true);
                                                dialog.dismiss();
                                                new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Error Network");
                                            }
                                        }
                                    } catch (Exception e) {
                                        // dismiss comes last, so if the failure struck before the
                                        // dialog was built, the null dialog only skips that step;
                                        // the button reset and logging have already run.
                                        try {
                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);
                                            new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Error: " + e.getMessage());
                                            dialog.dismiss();
                                        } catch (Exception e2) {

                                        }
                                    }
                                }
                            });


                            // R.id.rl is made visible only after every view has been styled and
                            // wired. A failure before that leaves it at its layout visibility and
                            // shows retry instead.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setVisibility(View.GONE);
                        } catch (Exception e) {
                            try {

                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(), "4", "Error: " + e.getMessage());
                            } catch (Exception e2) {

                            }
                        }
                        // These run after the try/catch, so the indicator is hidden and loading
                        // cleared on both success and failure.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }, 100);
            }

        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "4", "Error: " + e.getMessage());
            } catch (Exception e2) {

            }
        }
    }

    /**
     * Builds a JSON payload, wraps it in a POST whose form parameters come from
     * Network.getParameters, and queues it. e is the trimmed email and p the trimmed password.
     */
    private void register(final String e, final String p) {
        try {
            final JSONObject params = new JSONObject();
            params.put("on", "3");
            params.put("did", Util.increment(DeviceIdGenerator.getDeviceId(getContext())));
            params.put("em", e);
            params.put("pa", p);
            // Sent as the decimal string of the installed package's versionCode, looked up through
            // the package manager.
            params.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.7/android16/connect.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String string) {
                    // Volley delivers this listener on the main thread, so views can be touched
                    // directly; the button is looked up fresh for each reply.
                    final Button button = view.findViewById(R.id.bu);
                    try {
                        dialog.dismiss();
                        // Replies are trimmed before matching, so "2\n" selects the unique-email
                        // case. "0" and an empty reply both take the generic error path, "2" and
                        // "3" show their own toasts, and any other text is parsed as JSON.
                        switch (string.trim()) {
                            case "0":
                            case "":
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Error");
                                break;
                            case "2":
                                Toast toast1 = Toast.makeText(getContext(), R.string.errorUniqueEmail, Toast.LENGTH_SHORT);
                                toast1.getView().setBackgroundResource(R.drawable.toast);
                                toast1.setGravity(Gravity.CENTER, 0, 0);
                                toast1.show();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Error Unique Email");
                                break;
                            case "3":
                                Toast toast2 = Toast.makeText(getContext(), R.string.errorDeleteUser, Toast.LENGTH_SHORT);
                                toast2.getView().setBackgroundResource(R.drawable.toast);
                                toast2.setGravity(Gravity.CENTER, 0, 0);
                                toast2.show();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Error Delete User");
                                break;
                            default:
                                // A reply that isn't a JSON object, or that lacks "uc" or "ek",
                                // throws here; the outer catch then resets the button to retry
                                // without saving anything.
                                final JSONObject object = new JSONObject(string.trim());
                                // Values go into a private preferences file named after the app
                                // package, under the keys "uc" and "ek".
                                SharedPreferences.Editor editor = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
                                editor.putString("uc", object.getString("uc"));
                                editor.putString("ek", object.getString("ek"));

                                // commit() writes synchronously and reports success, so the
                                // success dialog appears only once both values are stored; a false
                                // return resets the button and logs a preferences error.
                                if (editor.commit()) {
                                    button.setEnabled(true);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    // The success dialog can't be cancelled, so navigation happens
                                    // only through its OK button.
                                    builder.setMessage(getResources().getString(R.string.registerSuccessMessage)).setCancelable(false)
                                            .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface d, int id) {
                                                    try {
                                                        d.dismiss();
                                                        Drawer.show(getActivity());
                                                        getActivity().getSupportFragmentManager().popBackStack("Connect", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                        // Both known mode values lead to the same setDefault
                                                        // call; any other value skips it, but Drawer.init
                                                        // still runs afterwards.
                                                        if (init.equals("0")) {
                                                            Drawer.setDefault(getContext(), getActivity());
                                                        } else if (init.equals("1")) {
                                                            Drawer.setDefault(getContext(), getActivity());
                                                        }
                                                        Drawer.init(getContext(), null);
                                                        new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Success");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Success - Error: " + e.getMessage());
                                                        } catch (Exception e2) {

                                                        }
                                                    }
                                                }
                                            }).show();
                                } else {
                                    button.setText(getResources().getString(R.string.retry));
                                    button.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Error Shared Preferences");
                                }
                                break;
                        }
                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Error: " + e.getMessage());
                        } catch (Exception e2) {

                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The button lookup sits outside the try so the catch can reuse it; the catch
                    // repeats the reset so a failure in dismiss still enables the button.
                    final Button button = view.findViewById(R.id.bu);
                    try {
                        dialog.dismiss();
                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Error");
                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Error: " + e.getMessage());
                        } catch (Exception e2) {

                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when encoding the POST body, so the JSON built above
                    // is converted when the request is sent, not when it is created.
                    return Network.getParameters(getContext(), params);
                }
            };

            // The queue is reused across submissions; onStop() nulls it, which forces a new one
            // after the fragment returns.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // With a negative retry count Volley makes no second attempt, so the first timeout or
            // network error goes straight to the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (Exception ex) {
            // Failures while building the request, such as a JSON error or missing package info,
            // show the generic toast and log the message.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "4", "Register - Error: " + ex.getMessage());
            } catch (Exception e2) {

            }
        }
    }
}
