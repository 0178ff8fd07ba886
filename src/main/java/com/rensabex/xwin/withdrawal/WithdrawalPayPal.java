/*
 * Shows a form for requesting a payout of an entered amount to an email address, filled from a
 * JSON string passed in the "jo" fragment argument, and posts the request to a server with Volley.
 * onViewCreated parses the arguments and calls update, which after a 100 ms delay fills the
 * balance line, amount field, converted estimate and email field, and wires the submit button; a
 * retry button reruns update when filling fails. When the amount field loses focus, its value is
 * rounded to a multiple of 5 and clamped. The submit handler validates the input again, shows a
 * non-cancelable loading dialog and calls request, whose listeners close that dialog and act on
 * the server's reply code. The button, dialog and requestQueue fields are shared by these
 * callbacks and by onDestroy, which cancels pending requests and closes the dialog.
 */
package com.rensabex.xwin.withdrawal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.rensabex.xwin.main.AccountList;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Every addTrack call in this class uses the same "100" tag, so the logged event names are what
 * tell the steps of the flow apart.
 */
public class WithdrawalPayPal extends Fragment {
    /**
     * Created on the first submission in request and reused for later ones; onDestroy cancels
     * everything in it and sets it back to null.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set while an update run is scheduled or running, so repeated retry taps cannot queue a
     * second fill of the form.
     */
    private boolean loading = false;
    /**
     * Kept so the delayed runnable and the click and focus listeners can look up child views after
     * onViewCreated has returned.
     */
    private View view;
    /**
     * Shows the converted estimate for the current amount; it is assigned inside update, so it is
     * null until the first successful fill.
     */
    private TextView amountText;
    private AVLoadingIndicatorView progressBar;
    /**
     * button is assigned in update and then used by the request callbacks and onDestroy; retry is
     * shown only when update fails.
     */
    private Button button, retry;
    /**
     * The parsed "jo" argument; every limit, rate and currency key read by update and the click
     * handler comes from it.
     */
    private JSONObject jsonObject;
    /**
     * The loading dialog shown during a submission; each validation failure, each server reply and
     * each transport error dismisses it.
     */
    private Dialog dialog;

    /**
     * The layout is inflated without being attached, because the fragment manager adds the
     * returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.withdrawal_paypal, container, false);
    }

    /**
     * Any exception during setup, such as missing arguments, a missing "jo" string or JSON that
     * does not parse, goes to the outer catch, which shows the error toast and logs the message;
     * update is then never called and the form is never filled.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        try {
            new DBHelper(getContext()).addTrack(getContext(), "100", "Enter");

            // getArguments returns null when no arguments were set; getString on it then throws,
            // and the outer catch handles that case.
            final Bundle bundle = getArguments();
            jsonObject = new JSONObject(bundle.getString("jo"));

            final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            TextView tit = view.findViewById(R.id.ti);
            tit.setTypeface(typeface);
            TextView dis = view.findViewById(R.id.de);
            dis.setTypeface(typeface);

            ImageView back = view.findViewById(R.id.ba);
            // The back arrow pops this fragment off the back stack. If that fails, for example
            // when the fragment is already detached, the error toast is shown and the failure is
            // logged.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        getActivity().getSupportFragmentManager().popBackStack();
                        new DBHelper(getContext()).addTrack(getContext(), "100", "Back");
                    } catch (final Exception er) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "100", "Back - Error: " + er.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            });

            // The progress bar and retry button must be assigned before update runs, because
            // update toggles both of them straight away.
            progressBar = view.findViewById(R.id.pb);

            retry = view.findViewById(R.id.re);
            // Retry simply reruns update; the loading flag makes a tap while a fill is still
            // pending do nothing.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update();
                }
            });

            update();
        } catch (final Exception er) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "100", "Error: " + er.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Cancels every queued request, because the filter accepts all of them, so Volley does not
     * deliver their listeners to a destroyed fragment. It then clears the queue reference and, if
     * the loading dialog is still open, closes it and restores the button label to Retry. Errors
     * here are swallowed, since the fragment is going away anyway.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // After this reset, a later call to request would build a new queue.
                requestQueue = null;
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                button.setText(getResources().getString(R.string.retry));
                button.setEnabled(true);
            }
        } catch (final Exception er) {
        }
    }

    /**
     * Fills the form from jsonObject on a Handler tied to the calling thread's Looper (the main
     * thread for both callers), 100 ms after the progress bar is shown. On success the form
     * container is shown and retry stays hidden. On any failure, such as a missing key or a bad
     * type, retry is shown and the error is logged. The progress bar is hidden and loading is
     * cleared after the try/catch, so both outcomes end the run.
     */
    private void update() {
        // A second call while a run is pending does nothing, so there is only one scheduled fill
        // at a time.
        if (!loading) {
            loading = true;

            progressBar.setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                        final Typeface typeface1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                        TextView textView = (TextView) view.findViewById(R.id.wi_te1);
                        textView.setTypeface(typeface1);
                        textView = (TextView) view.findViewById(R.id.wi_am);
                        // The balance line shows recoge + rege formatted with Util.format, then a
                        // white tilde, then the same sum times reamd passed through
                        // Util.formatHalfDown and Util.getAmount with cud and cuds. For example,
                        // with recoge 10, rege 5 and reamd 0.2, the left side is format(15) and
                        // the right side is built from 3.0.
                        textView.setText(Html.fromHtml(Util.format(jsonObject.getDouble("recoge") + jsonObject.getDouble("rege")) + " <font color='#FFFFFF'>~</font> " + Util.getAmount(Util.formatHalfDown(((jsonObject.getDouble("recoge") + jsonObject.getDouble("rege")) * jsonObject.getDouble("reamd")), jsonObject.getString("cud")), jsonObject.getString("cud"), jsonObject.getString("cuds"))));
                        textView.setTypeface(typeface1);
                        textView = (TextView) view.findViewById(R.id.wi_te2);
                        textView.setTypeface(typeface1);

                        amountText = (TextView) view.findViewById(R.id.am);
                        amountText.setTypeface(typeface);

                        EditText editText = (EditText) view.findViewById(R.id.rew);
                        // The amount field starts at the lower bound wimipp, and the estimate
                        // shown further down uses the same starting value, so the two agree before
                        // any edit.
                        editText.setText(jsonObject.getString("wimipp"));
                        // Normalisation runs only when the field loses focus, not on each
                        // keystroke. The field is rewritten with the normalised value, and
                        // amountText is recomputed from it. A parse failure on non-numeric text is
                        // only logged, so the field keeps what was typed.
                        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (!hasFocus) {
                                    try {
                                        final EditText editText = (EditText) view.findViewById(R.id.rew);
                                        String amount = editText.getText().toString().trim();
                                        long amountValue;

                                        // Round to the nearest multiple of 5 and clamp to the allowed range
                                        if (Util.isNull(amount))
                                            amountValue = jsonObject.getLong("wimipp");
                                        else {
                                            // Divides by 5, rounds half up with Math.round,
                                            // multiplies back by 5, then truncates to long. For
                                            // example, "23" gives 4.6, which rounds to 5 and
                                            // becomes 25; "12.5" gives 2.5, which rounds to 3 and
                                            // becomes 15; "7" gives 1.4, which rounds to 1 and
                                            // becomes 5.
                                            amountValue = (long) (Math.round(Double.parseDouble(amount) / Double.parseDouble("5")) * Double.parseDouble("5"));

                                            // Clamping comes after rounding, so the bounds
                                            // themselves are not rounded. With wimipp 10, an entry
                                            // of "7" first rounds to 5 and is then raised to 10.
                                            if (amountValue < jsonObject.getLong("wimipp"))
                                                amountValue = jsonObject.getLong("wimipp");
                                            if (amountValue > jsonObject.getLong("wimapp"))
                                                amountValue = jsonObject.getLong("wimapp");
                                        }

                                        editText.setText(Long.toString(amountValue));
                                        // The estimate is the normalised amount times ream, passed
                                        // through Util.formatHalfDown and Util.getAmount with cu
                                        // and cus. For example, 25 with ream 0.01 is formatted
                                        // from 0.25.
                                        amount = " ~ " + Util.getAmount(Util.formatHalfDown(amountValue * jsonObject.getDouble("ream"), jsonObject.getString("cu")), jsonObject.getString("cu"), jsonObject.getString("cus"));

                                        amountText.setText(amount);
                                    } catch (final Exception er) {
                                        try {
                                            new DBHelper(getContext()).addTrack(getContext(), "100", "Error Amount: " + er.getMessage());
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                        });

                        // The input section is made visible only after the listeners above are
                        // attached; the whole container rl follows once the rest of the form is
                        // filled.
                        view.findViewById(R.id.rep).setVisibility(View.VISIBLE);

                        String amount = " ~ " + Util.getAmount(Util.formatHalfDown(jsonObject.getDouble("wimipp") * jsonObject.getDouble("ream"), jsonObject.getString("cu")), jsonObject.getString("cu"), jsonObject.getString("cus"));
                        amountText.setText(amount);

                        textView = (TextView) view.findViewById(R.id.emt);
                        textView.setTypeface(typeface);

                        editText = (EditText) view.findViewById(R.id.em);
                        // The email is pre-filled from the em value of the me1 object when it
                        // exists, and is otherwise empty. If me1 is present but not an object,
                        // getJSONObject throws and the whole fill fails, which shows retry.
                        editText.setText(jsonObject.has("me1") ? jsonObject.getJSONObject("me1").getString("em") : "");
                        editText.setTypeface(typeface1);

                        button = (Button) view.findViewById(R.id.bu);
                        button.setTypeface(typeface);
                        // The submit handler runs its checks in a fixed order: connectivity, empty
                        // amount, below wimipp, above wimapp, not a multiple of 5, then empty
                        // email. Each failed check re-enables the button, closes the loading
                        // dialog, logs a distinct event and returns before anything is sent.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Disabling the button before any work blocks a second tap
                                    // until one of the exit paths enables it again.
                                    if (!button.isEnabled())
                                        return;
                                    button.setEnabled(false);

                                    // The label switches to the request text while the submission
                                    // is in progress; the catch block, server reply "3", other
                                    // replies and transport errors set it to Retry.
                                    button.setText(getResources().getString(R.string.withdrawalRequest));

                                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null)
                                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                                    new DBHelper(getContext()).addTrack(getContext(), "100", "Request");

                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.loading);
                                    dialogBuilder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                    dialog = dialogBuilder.create();
                                    // The dialog cannot be cancelled by the user, so it stays up
                                    // until code dismisses it on each outcome.
                                    dialog.setCancelable(false);
                                    dialog.show();

                                    // The connectivity check runs after the dialog is shown, so
                                    // the offline path has to dismiss it again straight away.
                                    if (!Network.isOnline(getContext())) {
                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        button.setEnabled(true);
                                        dialog.dismiss();

                                        new DBHelper(getContext()).addTrack(getContext(), "100", "Request - Error Network");

                                        return;
                                    }

                                    // The amount is read again from the field and validated here,
                                    // because the focus-loss normalisation may not have run if the
                                    // field still had focus when the button was tapped.
                                    EditText editText = (EditText) view.findViewById(R.id.rew);
                                    String amount = editText.getText().toString().trim();
                                    if (Util.isNull(amount)) {
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(R.string.withdrawalErrorAmount1)
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            dialog.dismiss();
                                                        } catch (Exception er) {
                                                        }
                                                    }
                                                })
                                                .show();

                                        button.setEnabled(true);
                                        dialog.dismiss();

                                        new DBHelper(getContext()).addTrack(getContext(), "100", "Request - Error Amount 1");

                                        return;
                                    }

                                    // The amount is compared as a double against wimipp. With
                                    // wimipp 10, "5" fails here. Non-numeric text makes
                                    // parseDouble throw, which sends control to the outer catch
                                    // and its Retry label.
                                    if (Double.parseDouble(amount) < jsonObject.getDouble("wimipp")) {
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(R.string.withdrawalErrorAmount3)
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            dialog.dismiss();
                                                        } catch (Exception er) {
                                                        }
                                                    }
                                                })
                                                .show();

                                        button.setEnabled(true);
                                        dialog.dismiss();

                                        new DBHelper(getContext()).addTrack(getContext(), "100", "Request - Error Amount 3");

                                        return;
                                    }

                                    // The upper bound wimapp is checked the same way, so for
                                    // example "1000" against wimapp 500 shows the
                                    // withdrawalErrorAmount4 message.
                                    if (Double.parseDouble(amount) > jsonObject.getDouble("wimapp")) {
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(R.string.withdrawalErrorAmount4)
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            dialog.dismiss();
                                                        } catch (Exception er) {
                                                        }
                                                    }
                                                })
                                                .show();

                                        button.setEnabled(true);
                                        dialog.dismiss();

                                        new DBHelper(getContext()).addTrack(getContext(), "100", "Request - Error Amount 4");

                                        return;
                                    }

                                    // The remainder is taken on the double value, so "25" passes,
                                    // while "22.5" leaves 2.5 and "23" leaves 3, and both are
                                    // rejected.
                                    if ((Double.parseDouble(amount) % 5) != 0) {
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(R.string.withdrawalErrorAmount5)
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            dialog.dismiss();
                                                        } catch (Exception er) {
                                                        }
                                                    }
                                                })
                                                .show();

                                        button.setEnabled(true);
                                        dialog.dismiss();

                                        new DBHelper(getContext()).addTrack(getContext(), "100", "Request - Error Amount 5");

                                        return;
                                    }

                                    // The email is checked with Util.isNull and reported with a
                                    // toast rather than an alert dialog, unlike the amount checks.
                                    editText = (EditText) view.findViewById(R.id.em);
                                    String email = editText.getText().toString().trim();
                                    if (Util.isNull(email)) {
                                        Toast toast = Toast.makeText(getContext(), R.string.withdrawalErrorEmail, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        button.setEnabled(true);
                                        dialog.dismiss();

                                        new DBHelper(getContext()).addTrack(getContext(), "100", "Request - Error Email");

                                        return;
                                    }

                                    // This local object is separate from the jsonObject field that
                                    // holds the arguments. It carries the payout method as
                                    // {"me":1,"met":<label>,"em":<email>}, serialised to a string
                                    // that request sends as its method parameter.
                                    final JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("me", 1);
                                    jsonObject.put("met", getResources().getString(R.string.withdrawalPayPal));
                                    jsonObject.put("em", email);
                                    // The amount is passed as the trimmed text the user entered,
                                    // not as the parsed number.
                                    request(amount, jsonObject.toString());
                                } catch (final Exception er) {
                                    try {
                                        button.setText(getResources().getString(R.string.retry));
                                        button.setEnabled(true);
                                        dialog.dismiss();

                                        new DBHelper(getContext()).addTrack(getContext(), "100", "Request - Error: " + er.getMessage());
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        });

                        textView = (TextView) view.findViewById(R.id.mi_te);
                        // Only the word "Information" is wrapped in the highlight colour; if the
                        // resource text does not contain it, the string is shown unchanged.
                        textView.setText(Html.fromHtml(getResources().getString(R.string.moreInformation).replaceAll("Information", "<font color='#FFCC00'>Information</font>")));
                        textView.setTypeface(typeface);

                        textView = (TextView) view.findViewById(R.id.te);
                        // Three string resources are joined. The placeholder payPalValue is
                        // replaced by the formatted minimum wimipp in the highlight colour, and
                        // each literal "12" is then wrapped in the same colour.
                        textView.setText(Html.fromHtml((getResources().getString(R.string.withdrawalText6) + getResources().getString(R.string.withdrawalPayPalText1) + getResources().getString(R.string.withdrawalPayPalText2)).replaceAll("payPalValue", "<font color='#FFCC00'>" + Util.format(jsonObject.getDouble("wimipp")) + "</font>").replace("12", "<font color='#FFCC00'>12</font>")));
                        textView.setTypeface(typeface1);

                        view.findViewById(R.id.rl).setVisibility(View.VISIBLE);

                        retry.setVisibility(View.GONE);
                    } catch (Exception er) {
                        try {
                            retry.setVisibility(View.VISIBLE);

                            new DBHelper(getContext()).addTrack(getContext(), "100", "Error: " + er.getMessage());
                        } catch (Exception ignored) {
                        }
                    }

                    progressBar.setVisibility(View.GONE);

                    loading = false;
                }
            }, 100);
        }
    }

    /**
     * Builds the POST parameters and queues a single Volley request; the reply is handled on the
     * main thread by the listeners below. The amount is the raw text from the form, and method is
     * the serialised JSON built by the submit handler.
     */
    private void request(final String amount, final String method) {
        try {
            final JSONObject parameters = new JSONObject();
            // Besides the amount and the method, the body carries a fixed "on" value and the app's
            // versionCode from the package manager.
            parameters.put("on", "2");
            parameters.put("am", amount);
            parameters.put("me", method);
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

            final StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/withdrawal.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Dismissing first means every reply branch starts with the loading dialog
                        // closed.
                        dialog.dismiss();

                        // The reply is trimmed before matching, so surrounding whitespace or a
                        // trailing newline still matches a code. Any text other than "1", "3" or
                        // "4" goes to the default branch and offers Retry.
                        switch (response.trim()) {
                            case "1":
                                button.setEnabled(true);

                                // On success the fragment is replaced by WithdrawalList and
                                // Drawer.get is called. commitAllowingStateLoss lets the
                                // transaction commit even when the reply arrives after the
                                // activity has saved its state.
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new WithdrawalList()).addToBackStack(null).commitAllowingStateLoss();
                                Drawer.get(getContext(), getActivity());

                                new DBHelper(getContext()).addTrack(getContext(), "100", "Request - Success");

                                break;
                            // Code "3" shows the withdrawalErrorAmount2 alert and turns the button
                            // into Retry.
                            case "3":
                                new AlertDialog.Builder(getContext())
                                        .setMessage(R.string.withdrawalErrorAmount2)
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception er) {
                                                }
                                            }
                                        })
                                        .show();

                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(), "100", "Request - Error Amount");

                                break;
                            // Code "4" re-enables the button but keeps its label, and shows the
                            // account error alert. Tapping OK opens AccountList with the argument
                            // f set to "1", and the event is logged only after that navigation
                            // succeeds.
                            case "4":
                                button.setEnabled(true);

                                new AlertDialog.Builder(getContext())
                                        .setMessage(getResources().getString(R.string.withdrawalErrorAccount))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                try {
                                                    dialog.dismiss();

                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("f", "1");

                                                    AccountList accountList = new AccountList();
                                                    accountList.setArguments(bundle);

                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, accountList).addToBackStack(null).commitAllowingStateLoss();
                                                    Drawer.get(getContext(), getActivity());

                                                    new DBHelper(getContext()).addTrack(getContext(), "100", "Request - Error Account");
                                                } catch (final Exception er) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();

                                                        new DBHelper(getContext()).addTrack(getContext(), "100", "Request - Error Account - Error: " + er.getMessage());
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            }
                                        })
                                        .show();

                                break;
                            // An unrecognised reply is logged with the same event name that the
                            // transport error listener uses.
                            default:
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(), "100", "Request - Error");

                                break;
                        }
                    } catch (final Exception er) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);

                            new DBHelper(getContext()).addTrack(getContext(), "100", "Request - Error: " + er.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Transport failures, including an error status from the server, close the dialog,
                // set the label to Retry and enable the button.
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        dialog.dismiss();

                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);

                        new DBHelper(getContext()).addTrack(getContext(), "100", "Request - Error");
                    } catch (final Exception er) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);

                            new DBHelper(getContext()).addTrack(getContext(), "100", "Request - Error: " + er.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }) {
                // Volley calls getParams when it builds the POST body; the JSON parameters are
                // turned into a string map by Network.getParameters.
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            // The queue is created lazily and reused for later submissions until onDestroy clears
            // it.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            // With a maximum retry count of -1, Volley's retry check fails after the first
            // attempt, so a failed withdrawal POST goes to the error listener and is not sent
            // again.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(request);
        } catch (final Exception er) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "100", "Request - Error: " + er.getMessage());
            } catch (Exception ignored) {
            }
        }
    }
}
