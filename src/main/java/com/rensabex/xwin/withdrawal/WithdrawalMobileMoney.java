/*
 * Shows a mobile-money withdrawal form inside a fragment and submits it to the server with Volley.
 * Setup reads a JSON object passed under the "jo" argument. After a short delay, update() fills
 * the balance, amount, network and phone views from it and calls network(), which loads network
 * names into a searchable spinner. The submit button checks the amount against "wimimm", "wimamm"
 * and a step of 5, then checks that a network and a phone are present, and hands the amount and a
 * method JSON string to request(). Both server calls share one lazily created request queue, and
 * the loading dialog and submit button are shared between the click handler, the response
 * callbacks and onDestroy.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All screen state lives in fields because the anonymous listeners, the delayed runnable and the
 * Volley callbacks all run later on the main thread and need to read and write the same views,
 * dialog and queue.
 */
public class WithdrawalMobileMoney extends Fragment
{
    /**
     * Settings parsed from the "jo" argument in onViewCreated; update() and the submit handler
     * read limits, rates and saved values from it, so a missing key throws JSONException and lands
     * in that caller's catch block.
     */
    private JSONObject jsonObject;

    /**
     * Last array returned by network(); the "na" string of each element became the spinner entry
     * at the same index.
     */
    private JSONArray networks;

    /**
     * Backing list for networkSpinner; every update() replaces it with a new empty adapter and
     * network() refills it asynchronously.
     */
    private ArrayAdapter<String> networkAdapter;

    private SearchableSpinner networkSpinner;

    /**
     * Holds the " ~ " estimate beside the amount; update() sets it from the minimum, and the focus
     * listener rewrites it from the normalised amount.
     */
    private TextView amountText;

    /**
     * Shown only when update() fails, so the user can run update() again; hidden as soon as
     * loading starts or succeeds.
     */
    private Button retry;

    /**
     * The submit button; its enabled state is what stops a second submission while one is in
     * progress, so each exit of the click handler and of the request callbacks enables it again.
     */
    private Button button;

    /**
     * Non-cancelable loading dialog, created anew on each submit tap and closed by validation
     * failures, request callbacks and onDestroy.
     */
    private Dialog dialog;

    /**
     * Root view kept from onViewCreated so the delayed runnable and the listeners can look up
     * child views after the method has returned.
     */
    private View view;

    /**
     * Created on first use by network() or request() and shared by both; onDestroy cancels
     * everything in it and sets it back to null.
     */
    private RequestQueue requestQueue = null;

    private AVLoadingIndicatorView progressBar;

    /**
     * True from the start of update() until its delayed runnable finishes, so taps on retry during
     * that window do nothing.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.withdrawal_mobile_money, viewGroup, false);
    }

    /**
     * Wires the static parts of the screen and starts the first load. Any exception here, such as
     * a missing argument bundle or a "jo" string that is not a JSON object, skips the rest of the
     * setup, including update(), and is shown as a generic error toast and tracked.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        this.view = view;
        try
        {
            // Records that the screen was entered in the local track log.
            new DBHelper(getContext()).addTrack(getContext(), "133", "Enter");

            Bundle arguments = getArguments();
            // getArguments() is null when the fragment was created without arguments; the
            // resulting exception goes to the catch below and jsonObject stays null.
            jsonObject = new JSONObject(arguments.getString("jo"));

            // Headline font for the title and description; update() loads the same asset again for
            // its own views.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(typeface);
            ((TextView) view.findViewById(R.id.de)).setTypeface(typeface);

            ((ImageView) view.findViewById(R.id.ba)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // The pop runs before the track call, so a failed pop is logged as "Back -
                        // Error" through the catch and the plain "Back" entry is never written.
                        getActivity().getSupportFragmentManager().popBackStack();
                        new DBHelper(getContext()).addTrack(getContext(), "133", "Back");
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            // The inner try around the error toast swallows any failure while
                            // reporting, so a click can never crash the screen.
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "133", "Back - Error: " + e.getMessage());
                        }
                        catch (Exception e2) {}
                    }
                }
            });

            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // Retry runs update() again, which rebuilds every view, listener and the network list
            // from jsonObject.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update();
                }
            });

            // First load; the progress bar stays visible until the delayed runnable in update()
            // finishes.
            update();
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "133", "Error: " + e.getMessage());
            }
            catch (Exception e2) {}
        }
    }

    @Override
    public void onDestroy()
    {
        // Pending callbacks would touch views and the dialog of a fragment being destroyed, so
        // every queued request is cancelled first; Volley does not deliver responses for cancelled
        // requests.
        super.onDestroy();
        try
        {
            if (requestQueue != null)
            {
                // A filter that accepts every request cancels all of them, whether they came from
                // network() or request().
                requestQueue.cancelAll(new RequestQueue.RequestFilter()
                {
                    @Override
                    public boolean apply(Request<?> request)
                    {
                        return true;
                    }
                });
                // Cleared so that any later network() or request() call creates a fresh queue.
                requestQueue = null;
            }
            // A loading dialog that is still open means a submit was in progress; it is closed,
            // and the button gets the retry label and is enabled.
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
                button.setText(getResources().getString(R.string.retry));
                button.setEnabled(true);
            }
        }
        catch (Exception e) {}
    }

    /**
     * Rebuilds the form from jsonObject. It shows the progress bar, then 100 ms later fills every
     * view and listener and starts network(). The loading flag turns overlapping calls into
     * no-ops. The flag and the progress bar are reset at the end of the runnable whether filling
     * succeeded or failed.
     */
    private void update()
    {
        try
        {
            if(!loading)
            {
                loading = true;

                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // A Handler built without a looper binds to the current thread, which is the main
                // thread here, so the runnable may touch views. It runs 100 ms after the progress
                // bar was made visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            // Body-text font; typeface is kept for headings, the amount estimate
                            // and the button.
                            Typeface typeface2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                            ((TextView) view.findViewById(R.id.wi_te1)).setTypeface(typeface2);

                            TextView textView = view.findViewById(R.id.wi_am);
                            // Balance line: the sum of "recoge" and "rege" formatted with
                            // Util.format, then a white tilde, then that same sum times "reamd",
                            // rounded with formatHalfDown and formatted with "cud" and "cuds".
                            // With recoge 10 and rege 5, both parts start from 15, and the second
                            // one is 15 × reamd.
                            textView.setText(Html.fromHtml(Util.format(jsonObject.getDouble("recoge") + jsonObject.getDouble("rege")) + " <font color='#FFFFFF'>~</font> " + Util.getAmount(Util.formatHalfDown((jsonObject.getDouble("recoge") + jsonObject.getDouble("rege")) * jsonObject.getDouble("reamd"), jsonObject.getString("cud")), jsonObject.getString("cud"), jsonObject.getString("cuds"))));
                            textView.setTypeface(typeface2);

                            ((TextView) view.findViewById(R.id.wi_te2)).setTypeface(typeface2);

                            amountText = view.findViewById(R.id.am);
                            amountText.setTypeface(typeface);

                            EditText editText = view.findViewById(R.id.rew);
                            // The amount field starts at the minimum "wimimm", so an untouched
                            // form passes the lower-bound check on submit.
                            editText.setText(jsonObject.getString("wimimm"));
                            // Normalises the amount only when focus leaves the field; typing alone
                            // changes neither the field nor the estimate.
                            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean hasFocus)
                                {
                                    if(!hasFocus)
                                    {
                                        try
                                        {
                                            // The outer view field is reached through the fragment
                                            // because the listener's own parameter named view
                                            // shadows it.
                                            EditText editText = WithdrawalMobileMoney.this.view.findViewById(R.id.rew);
                                            String value = editText.getText().toString().trim();
                                            long amount;
                                            // When Util.isNull reports the text as empty, the
                                            // field is reset to the minimum.
                                            if(Util.isNull(value) == true)
                                            {
                                                amount = jsonObject.getLong("wimimm");
                                            }
                                            else
                                            {
                                                // round to the nearest multiple of 5, then clamp to the allowed range
                                                double amount_1_g = (double) Math.round(Double.parseDouble(value) / Double.parseDouble("5"));
                                                // Example: "23" gives 23 / 5 = 4.6, rounded to 5,
                                                // times 5 = 25; "12" gives 2.4 → 2 → 10; "12.5"
                                                // gives 2.5, which Math.round takes up to 3, so 15.
                                                // Text that is not a number throws in parseDouble,
                                                // is tracked, and the field stays as typed.
                                                amount = (long) (amount_1_g * Double.parseDouble("5"));
                                                // Clamping comes after rounding, so the result can
                                                // equal "wimimm" or "wimamm" exactly; with a maximum
                                                // of 1000, "1003" rounds to 1005 and is cut back to
                                                // 1000.
                                                if(amount < jsonObject.getLong("wimimm"))
                                                {
                                                    amount = jsonObject.getLong("wimimm");
                                                }
                                                if(amount > jsonObject.getLong("wimamm"))
                                                {
                                                    amount = jsonObject.getLong("wimamm");
                                                }
                                            }
                                            // Writes back the normalised whole number, then
                                            // recomputes the estimate as amount × "ream", passed
                                            // through formatHalfDown and formatted with "cu" and
                                            // "cus". For example, 25 with a ream of 0.5 gives 12.5
                                            // before formatting.
                                            editText.setText(Long.toString(amount));
                                            amountText.setText(" ~ " + Util.getAmount(Util.formatHalfDown((double) amount * jsonObject.getDouble("ream"), jsonObject.getString("cu")), jsonObject.getString("cu"), jsonObject.getString("cus")));
                                        }
                                        catch (Exception e)
                                        {
                                            try
                                            {
                                                new DBHelper(getContext()).addTrack(getContext(), "133", "Error Amount: " + e.getMessage());
                                            }
                                            catch (Exception e2) {}
                                        }
                                    }
                                }
                            });

                            // The amount row becomes visible only after its field and listener are
                            // in place.
                            view.findViewById(R.id.rep).setVisibility(View.VISIBLE);
                            // The initial estimate uses the minimum, which matches the prefilled
                            // amount.
                            amountText.setText(" ~ " + Util.getAmount(Util.formatHalfDown(jsonObject.getDouble("wimimm") * jsonObject.getDouble("ream"), jsonObject.getString("cu")), jsonObject.getString("cu"), jsonObject.getString("cus")));

                            ((TextView) view.findViewById(R.id.net)).setTypeface(typeface);
                            // A fresh empty adapter on each update(), so a retry does not keep
                            // entries from an earlier load.
                            networkAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item_1, new ArrayList<String>());
                            networkSpinner = view.findViewById(R.id.ne);
                            networkSpinner.setAdapter(networkAdapter);
                            networkSpinner.setTitle(getResources().getString(R.string.withdrawalNetworkHint));
                            // Passes the saved network name from "me5" when that object exists, so
                            // network() can preselect it once its response arrives; otherwise it
                            // passes an empty string.
                            network(jsonObject.has("me5") ? jsonObject.getJSONObject("me5").getString("ne") : "");

                            ((TextView) view.findViewById(R.id.pht)).setTypeface(typeface);
                            editText = view.findViewById(R.id.ph);
                            // The phone field is prefilled from the "ph" value of "me5" when that
                            // object exists.
                            editText.setText(jsonObject.has("me5") ? jsonObject.getJSONObject("me5").getString("ph") : "");
                            editText.setTypeface(typeface2);

                            button = view.findViewById(R.id.bu);
                            button.setTypeface(typeface);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view)
                                {
                                    try
                                    {
                                        // The disabled state blocks further taps until this
                                        // attempt ends; each branch below that sends no request
                                        // enables the button again.
                                        if (button.isEnabled() == true)
                                        {
                                            button.setEnabled(false);
                                            // The label switches to the request text while the
                                            // attempt runs; failure paths in request() later
                                            // switch it to retry.
                                            button.setText(getResources().getString(R.string.withdrawalRequest));

                                            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            if (inputMethodManager != null)
                                            {
                                                // Hides the soft keyboard using the window token of
                                                // the fragment's root view.
                                                inputMethodManager.hideSoftInputFromWindow(WithdrawalMobileMoney.this.view.getWindowToken(), 0);
                                            }
                                            new DBHelper(getContext()).addTrack(getContext(), "133", "Request");

                                            // A modal loading dialog that cannot be dismissed by
                                            // the user; the callbacks and onDestroy close it
                                            // through the dialog field.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                            builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                            dialog = builder.create();
                                            dialog.setCancelable(false);
                                            dialog.show();

                                            // Connectivity is checked before any validation, so an
                                            // offline user gets the network toast even when the
                                            // amount is also invalid.
                                            if (Network.isOnline(getContext()) == false)
                                            {
                                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();

                                                button.setEnabled(true);
                                                dialog.dismiss();

                                                new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Error Network");
                                            }
                                            else
                                            {
                                                // amount
                                                String amount = ((EditText) WithdrawalMobileMoney.this.view.findViewById(R.id.rew)).getText().toString().trim();
                                                // The text is checked as it stands rather than
                                                // through the focus listener. These checks repeat
                                                // its rules for the case where the field still has
                                                // focus and was never normalised.
                                                if (Util.isNull(amount) == true)
                                                {
                                                    new AlertDialog.Builder(getContext())
                                                            .setMessage(R.string.withdrawalErrorAmount1)
                                                            .setCancelable(false)
                                                            .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                                // This dialog parameter is the alert itself and
                                                                // shadows the loading-dialog field, which is closed
                                                                // separately after show().
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        dialog.dismiss();
                                                                    } catch (Exception e) {
                                                                    }
                                                                }
                                                            })
                                                            .show();
                                                    // show() returns without waiting for OK, so the
                                                    // button and the loading dialog are reset right away
                                                    // while the alert stays open.
                                                    button.setEnabled(true);
                                                    dialog.dismiss();

                                                    new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Error Amount 1");
                                                }
                                                else
                                                {
                                                    // Parsed as a double, so inputs such as "0.5" or
                                                    // "1e3" reach these comparisons; text that is not a
                                                    // number throws and goes to the catch at the end of
                                                    // the handler.
                                                    if(Double.parseDouble(amount) < jsonObject.getDouble("wimimm"))
                                                    {
                                                        new AlertDialog.Builder(getContext())
                                                                .setMessage(R.string.withdrawalErrorAmount3)
                                                                .setCancelable(false)
                                                                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        try {
                                                                            dialog.dismiss();
                                                                        } catch (Exception e) {
                                                                        }
                                                                    }
                                                                })
                                                                .show();
                                                        button.setEnabled(true);
                                                        dialog.dismiss();

                                                        new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Error Amount 3");
                                                    }
                                                    else
                                                    {
                                                        // Upper bound from "wimamm", checked only after the
                                                        // lower bound has passed.
                                                        if(Double.parseDouble(amount) > jsonObject.getDouble("wimamm"))
                                                        {
                                                            new AlertDialog.Builder(getContext())
                                                                    .setMessage(R.string.withdrawalErrorAmount4)
                                                                    .setCancelable(false)
                                                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            try {
                                                                                dialog.dismiss();
                                                                            } catch (Exception e) {
                                                                            }
                                                                        }
                                                                    })
                                                                    .show();
                                                            button.setEnabled(true);
                                                            dialog.dismiss();

                                                            new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Error Amount 4");
                                                        }
                                                        else
                                                        {
                                                            // Step check on the parsed value: "25" passes, while
                                                            // "27" and "25.5" both go to the Amount 5 alert.
                                                            if ((Double.parseDouble(amount) % 5) == 0)
                                                            {
                                                                // network
                                                                String network = ((Spinner) WithdrawalMobileMoney.this.view.findViewById(R.id.ne)).getSelectedItem().toString().trim();
                                                                if (Util.isNull(network) == true)
                                                                {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.withdrawalErrorNetwork, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();

                                                                    button.setEnabled(true);
                                                                    dialog.dismiss();

                                                                    new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Error Network");
                                                                }
                                                                else
                                                                {
                                                                    // phone
                                                                    String phone = ((EditText) WithdrawalMobileMoney.this.view.findViewById(R.id.ph)).getText().toString().trim();
                                                                    // The phone is required only to be non-empty after
                                                                    // trimming; its format is not checked.
                                                                    if (Util.isNull(phone) == true)
                                                                    {
                                                                        Toast toast = Toast.makeText(getContext(), R.string.withdrawalErrorPhone, Toast.LENGTH_SHORT);
                                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                                        toast.show();

                                                                        button.setEnabled(true);
                                                                        dialog.dismiss();

                                                                        new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Error Phone");
                                                                    }
                                                                    else
                                                                    {
                                                                        // This local object shadows the jsonObject field. It
                                                                        // describes only the payout method, with "me" set to
                                                                        // 5, "met" set to the localised method name, and the
                                                                        // chosen network and phone.
                                                                        JSONObject jsonObject = new JSONObject();
                                                                        jsonObject.put("me", 5);
                                                                        jsonObject.put("met", getResources().getString(R.string.withdrawalMobileMoney));
                                                                        jsonObject.put("ne", network);
                                                                        jsonObject.put("ph", phone);

                                                                        // The button stays disabled and the loading dialog
                                                                        // open until request() gets a response or an error.
                                                                        request(amount, jsonObject.toString());
                                                                    }
                                                                }
                                                            }
                                                            else
                                                            {
                                                                new AlertDialog.Builder(getContext())
                                                                        .setMessage(R.string.withdrawalErrorAmount5)
                                                                        .setCancelable(false)
                                                                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                try {
                                                                                    dialog.dismiss();
                                                                                } catch (Exception e) {
                                                                                }
                                                                            }
                                                                        })
                                                                        .show();
                                                                button.setEnabled(true);
                                                                dialog.dismiss();

                                                                new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Error Amount 5");
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        try
                                        {
                                            // Any unexpected exception during the checks gives the
                                            // button the retry label, enables it and closes the
                                            // loading dialog, so the form can be used again.
                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Error: " + e.getMessage());
                                        }
                                        catch (Exception e2) {}
                                    }
                                }
                            });

                            TextView textView2 = view.findViewById(R.id.mi_te);
                            // Colours the word "Information" in the localised heading; if the
                            // string does not contain that word, it is shown unchanged.
                            textView2.setText(Html.fromHtml(getResources().getString(R.string.moreInformation).replaceAll("Information", "<font color='#FFCC00'>Information</font>")));
                            textView2.setTypeface(typeface);

                            textView = view.findViewById(R.id.te);
                            // Joins two text resources and replaces the placeholder
                            // "mobileMoneyValue" with the formatted minimum in the highlight
                            // colour.
                            textView.setText(Html.fromHtml((getResources().getString(R.string.withdrawalText6) + getResources().getString(R.string.withdrawalMobileMoneyText1)).replaceAll("mobileMoneyValue", "<font color='#FFCC00'>" + Util.format(jsonObject.getDouble("wimimm")) + "</font>")));
                            textView.setTypeface(typeface2);

                            // The main layout is revealed only after every view above was filled
                            // without an exception.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setVisibility(View.GONE);
                        } catch (Exception e) {
                            try {
                                // On failure the form stays hidden and retry is offered instead.
                                retry.setVisibility(View.VISIBLE);

                                new DBHelper(getContext()).addTrack(getContext(), "133", "Error: " + e.getMessage());
                            } catch (Exception e2) {
                            }
                        }

                        // Runs after both success and failure, so the next update() call can
                        // proceed.
                        progressBar.setVisibility(View.GONE);

                        loading = false;
                    }
                }, 100);
            }
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "133", "Error: " + e.getMessage());
            }
            catch (Exception e2) {}
        }
    }

    /**
     * Fetches the network names by posting the "on" value "7", loads them into networkAdapter and
     * selects the one equal to networkValue. The call is asynchronous: the spinner stays empty
     * until the response arrives, and a failed call leaves it empty and shows a toast.
     */
    private void network(final String networkValue)
    {
        try
        {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "7");

            // A POST request whose form fields come from getParams below.
            StringRequest request = new StringRequest(Request.Method.POST,"https://203.0.113.10/android16/withdrawal.jsp",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            try
                            {
                                // A body counts as data only when Util.isNull rejects it, it
                                // contains no "DOCTYPE" and it is not exactly "0"; anything else
                                // is treated as a failure, and current connectivity decides
                                // between the network toast and the server toast.
                                if (Util.isNull(response) == false && response.trim().contains("DOCTYPE") == false && response.trim().equals("0") == false)
                                {
                                    // Clears the adapter before adding, so a repeated response
                                    // does not duplicate names.
                                    networkAdapter.clear();
                                    networks = new JSONArray(response.trim());
                                    for (int i = 0; i < networks.length(); i++)
                                    {
                                        networkAdapter.add(networks.getJSONObject(i).getString("na"));
                                        // An exact, case-sensitive match; if several names match,
                                        // the last one stays selected.
                                        if (networks.getJSONObject(i).getString("na").equals(networkValue))
                                        {
                                            networkSpinner.setSelection(i);
                                        }
                                    }
                                }
                                else
                                {
                                    // The same connectivity split as the error listener below,
                                    // used here for a bad body that arrived with HTTP success.
                                    if (Network.isOnline(getContext()) == false)
                                    {
                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        new DBHelper(getContext()).addTrack(getContext(), "133", "Network - Error Network");
                                    }
                                    else
                                    {
                                        Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        new DBHelper(getContext()).addTrack(getContext(), "133", "Network - Error Server");
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                try
                                {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    new DBHelper(getContext()).addTrack(getContext(), "133", "Network - Error: " + e.getMessage());
                                }
                                catch (Exception e2) {}
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError volleyError)
                        {
                            try
                            {
                                // Volley failures are split by current connectivity: offline gives
                                // the network toast, online gives the server toast.
                                if (Network.isOnline(getContext()) == false)
                                {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    new DBHelper(getContext()).addTrack(getContext(), "133", "Network - Error Network");
                                }
                                else
                                {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    new DBHelper(getContext()).addTrack(getContext(), "133", "Network - Error Server");
                                }
                            }
                            catch (Exception e)
                            {
                                try
                                {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    new DBHelper(getContext()).addTrack(getContext(), "133", "Network - Error: " + e.getMessage());
                                }
                                catch (Exception e2) {}
                            }
                        }
                    })
            {
                @Override
                protected Map<String,String> getParams()
                {
                    // Volley calls this when it builds the request body; the map comes from
                    // Network.getParameters applied to the JSON built above.
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // Creates the shared queue lazily; after onDestroy has nulled it, this creates a new
            // one.
            if(requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // A zero initial timeout and a maximum retry count of -1, so Volley makes a single
            // attempt and never retries.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "133", "Network - Error: " + e.getMessage());
            }
            catch (Exception e2) {}
        }
    }

    /**
     * Submits the withdrawal with "on" set to "2", the amount text, the method JSON string and the
     * app's version code. The response body decides the outcome: "1" opens WithdrawalList, "3" and
     * "4" show alerts, and anything else sets the button to retry. Each of these paths enables the
     * button again.
     */
    private void request(final String amount, final String method)
    {
        try
        {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "2");
            parameters.put("am", amount);
            parameters.put("me", method);
            // versionCode is read from the installed package info; getPackageInfo can throw
            // NameNotFoundException, which the outer catch reports as an error toast.
            int build = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
            parameters.put("vco", Integer.toString(build));

            StringRequest request = new StringRequest(Request.Method.POST,"https://203.0.113.10/android16/withdrawal.jsp",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            try
                            {
                                // The loading dialog is closed first, so every response case below
                                // starts without it.
                                dialog.dismiss();

                                switch (response.trim())
                                {
                                    // Success replaces the content of R.id.fl with WithdrawalList,
                                    // adds it to the back stack and refreshes the drawer;
                                    // commitAllowingStateLoss lets the commit go ahead even after
                                    // the activity has saved its state.
                                    case "1":
                                        button.setEnabled(true);
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new WithdrawalList()).addToBackStack(null).commitAllowingStateLoss();
                                        Drawer.get(getContext(), getActivity());
                                        new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Success");
                                        break;
                                    // The server rejected the amount; the alert is shown and the
                                    // button gets the retry label.
                                    case "3":
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(R.string.withdrawalErrorAmount2)
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            dialog.dismiss();
                                                        } catch (Exception e) {}
                                                    }
                                                })
                                                .show();
                                        button.setText(getResources().getString(R.string.retry));
                                        button.setEnabled(true);
                                        new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Error Amount");
                                        break;
                                    // On OK, opens AccountList with the argument "f" set to "1"
                                    // and adds it to the back stack; the button is enabled before
                                    // the alert appears.
                                    case "4":
                                        button.setEnabled(true);
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(getResources().getString(R.string.withdrawalErrorAccount))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            dialog.dismiss();
                                                            Bundle arguments = new Bundle();
                                                            arguments.putString("f", "1");
                                                            AccountList accountsList = new AccountList();
                                                            accountsList.setArguments(arguments);
                                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, accountsList).addToBackStack(null).commitAllowingStateLoss();
                                                            Drawer.get(getContext(), getActivity());
                                                            new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Error Account");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Error Account - Error: " + e.getMessage());
                                                            } catch (Exception e2) {
                                                            }
                                                        }
                                                    }
                                                })
                                                .show();
                                        break;
                                    // Any other body, including an empty one, only sets the retry
                                    // label and enables the button, with no message shown.
                                    default:
                                        button.setText(getResources().getString(R.string.retry));
                                        button.setEnabled(true);
                                        new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Error");
                                        break;
                                }
                            }
                            catch (Exception e)
                            {
                                try
                                {
                                    button.setText(getResources().getString(R.string.retry));
                                    button.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Error: " + e.getMessage());
                                }
                                catch (Exception e2) {}
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError volleyError)
                        {
                            try
                            {
                                // Volley errors such as timeouts or HTTP failures close the dialog
                                // and reset the button to retry without showing a message.
                                dialog.dismiss();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Error");
                            }
                            catch (Exception e)
                            {
                                try
                                {
                                    button.setText(getResources().getString(R.string.retry));
                                    button.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Error: " + e.getMessage());
                                }
                                catch (Exception e2) {}
                            }
                        }
                    })
            {
                @Override
                protected Map<String,String> getParams()
                {
                    // Supplies the posted form fields in the same way as network():
                    // Network.getParameters applied to this request's JSON.
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // Reuses the queue shared with network(), or creates one if none exists yet.
            if(requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // The same single-attempt policy as network(), so a withdrawal is never sent twice by
            // Volley's own retry.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "133", "Request - Error: " + e.getMessage());
            }
            catch (Exception e2) {}
        }
    }
}
