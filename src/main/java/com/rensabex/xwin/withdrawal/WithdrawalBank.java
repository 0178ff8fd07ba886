/*
 * Shows a bank withdrawal form in a fragment and posts the finished request to a server with
 * Volley. Its limits, prefilled values and conversion factors come from a JSON string passed as
 * the "jo" argument. onViewCreated wires the header and calls update, which fills the form after a
 * short delay and starts a country list request; the country spinner's selection listener then
 * requests the banks of the chosen country. The submit button checks the amount and account fields
 * in a fixed order, builds an account JSON object and passes it to request, whose response either
 * opens the withdrawal list, opens the account list or keeps the form. All three network calls
 * share one request queue, created on first use and cancelled in onDestroyView, while the button's
 * enabled state and a loading dialog mark a submission in progress.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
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
 * Most fields are assigned inside update's delayed runnable and then read by the focus, selection,
 * click and network callbacks, so those callbacks depend on that runnable having run first.
 */
public class WithdrawalBank extends Fragment {

    /**
     * Root view of the inflated layout, used for findViewById from the listeners, including those
     * whose own view parameter would otherwise shadow it.
     */
    private View view;
    /**
     * Parsed "jo" argument; every limit, prefill and conversion value on the form is read from it,
     * and a read of a missing key throws JSONException into the surrounding catch block.
     */
    private JSONObject jsonObject;
    /**
     * Created by whichever of country, bank or request runs first and then shared by all three;
     * onDestroyView cancels its requests and sets it back to null, so a later call builds a new
     * queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Label beside the amount field showing the converted value; set once during the fill and
     * rewritten each time the amount field loses focus.
     */
    private TextView amountText;
    /**
     * Country positions line up with indexes in countries because country() clears this adapter
     * and then adds the names in array order.
     */
    private ArrayAdapter<String> countryAdapter;
    private ArrayAdapter<String> bankAdapter;
    /**
     * Last country array received; onItemSelected turns a spinner position into a country "id"
     * through it, so it must match the adapter's order.
     */
    private JSONArray countries;
    private SearchableSpinner bankSpinner;
    private SearchableSpinner countrySpinner;
    /**
     * Submit button; its enabled flag also marks a submission in flight, making repeated taps
     * return early until a failed check or a server answer enables it again.
     */
    private Button button;
    /**
     * Loading dialog for one submission; it is dismissed on every early exit of the click handler
     * and at the start of both callbacks in request.
     */
    private Dialog dialog;

    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * True while update's delayed runnable is pending or running, so a second update call in that
     * window does nothing.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.withdrawal_bank, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored so that the delayed runnable and the listeners can still look up views after this
        // method returns.
        this.view = view;

        try {
            // TRACK
            new DBHelper(getContext()).addTrack(getContext(), "101", "Enter");

            Bundle bundle = getArguments();
            // If there are no arguments, or "jo" is missing or not valid JSON, this throws; the
            // catch below shows the error toast and update is never reached, so the form stays
            // unfilled.
            jsonObject = new JSONObject(bundle.getString("jo"));

            Typeface bebasNeue = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            TextView title = view.findViewById(R.id.ti);
            title.setTypeface(bebasNeue);
            title = view.findViewById(R.id.de);
            title.setTypeface(bebasNeue);
            // The back arrow pops the fragment back stack; if that throws, the user sees the error
            // toast and the failure is recorded.
            ImageView back = view.findViewById(R.id.ba);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        getActivity().getSupportFragmentManager().popBackStack();
                        // TRACK
                        new DBHelper(getContext()).addTrack(getContext(), "101", "Back");

                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // TRACK
                            new DBHelper(getContext()).addTrack(getContext(), "101", "Back - Error: " + ex.getMessage());
                        } catch (Exception ex1) {
                        }
                    }
                }
            });
            // Progress indicator and retry button act as a pair during update: progress shows
            // while the fill is pending, and retry shows only if the fill threw.
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry runs the whole fill again, which builds new adapters, binds the
                    // listeners again and requests the country list again.
                    update();
                }
            });
            // Called after the back arrow is wired, so even a failing fill leaves the user a way
            // back.
            update();

        } catch (Exception ex) {
            // Any error above ends here with an error toast and a track record; the inner try
            // means a failure while reporting is swallowed instead of propagating.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // TRACK
                new DBHelper(getContext()).addTrack(getContext(), "101", "Error: " + ex.getMessage());
            } catch (Exception ex1) {
            }
        }
    }

    @Override
    public void onStop() {
        // Only defers to the superclass; pending requests are not touched here but in
        // onDestroyView.
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // Cancelling when the view is destroyed stops Volley from delivering responses that
            // would touch views, adapters and dialogs of a layout that no longer exists, since
            // Volley skips the listeners of cancelled requests.
            if (requestQueue != null) {
                // cancel every pending request
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        // Filter that accepts every request, so country, bank and submit requests
                        // are all dropped together.
                        return true;
                    }
                });
                // Cleared so the next network call after the view is recreated creates a fresh
                // queue instead of using the cancelled one.
                requestQueue = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Fills the form from jsonObject on a 100 ms delay and starts the country request; the loading
     * flag keeps calls from onViewCreated and the retry button from overlapping.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // A Handler built without a looper binds to the calling thread's looper, which is
                // the main thread for both callers, so the runnable may touch views.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        // An exception at any step below skips the remaining steps and shows the
                        // retry button; in both cases the progress indicator is hidden and loading
                        // is cleared after the catch.
                        try {
                            // FONT
                            Typeface bebasNeue = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            Typeface allerFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
                            TextView textView = view.findViewById(R.id.wi_te1);
                            textView.setTypeface(allerFont);
                            textView = view.findViewById(R.id.wi_am);
                            // Header figure: the sum of recoge and rege formatted by Util.format,
                            // then a white tilde, then that same sum multiplied by reamd, passed
                            // through Util.formatHalfDown with cud and displayed by Util.getAmount
                            // with cud and cuds. With recoge 30, rege 20 and reamd 2, the left
                            // side formats 50 and formatHalfDown receives 100.
                            textView.setText(Html.fromHtml(Util.format(jsonObject.getDouble("recoge") + jsonObject.getDouble("rege")) + " <font color='#FFFFFF'>~</font> " + Util.getAmount(Util.formatHalfDown((jsonObject.getDouble("recoge") + jsonObject.getDouble("rege")) * jsonObject.getDouble("reamd"), jsonObject.getString("cud")), jsonObject.getString("cud"), jsonObject.getString("cuds"))));
                            textView.setTypeface(allerFont);
                            textView = view.findViewById(R.id.wi_te2);
                            textView.setTypeface(allerFont);
                            // amountText has to be assigned here, before both the focus listener
                            // and the initial converted text below use it.
                            amountText = view.findViewById(R.id.am);
                            amountText.setTypeface(bebasNeue);
                            EditText editText = view.findViewById(R.id.rew);
                            // The field starts at wimiba, the same lower bound that the focus
                            // listener and the submit checks enforce.
                            editText.setText(jsonObject.getString("wimiba"));
                            // On losing focus the field is normalised and the converted label is
                            // refreshed; gaining focus does nothing.
                            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean hasFocus) {
                                    // round to a multiple of 5 and clamp to the allowed range when leaving the field
                                    if (!hasFocus) {
                                        try {
                                            // The view parameter of onFocusChange shadows the
                                            // fragment field, so the root view is reached through
                                            // WithdrawalBank.this.
                                            EditText editText = WithdrawalBank.this.view.findViewById(R.id.rew);
                                            String text = editText.getText().toString().trim();
                                            long amount;
                                            // An empty field is reset to wimiba instead of being
                                            // treated as an error.
                                            if (Util.isNull(text)) {
                                                amount = jsonObject.getLong("wimiba");
                                            } else {
                                                // Rounds to the nearest multiple of 5 with
                                                // Math.round, so halves round up: 22 gives 4.4 and
                                                // then 20, 23 gives 4.6 and then 25, and 22.5 gives
                                                // 4.5 and then 25. Non-numeric text throws
                                                // NumberFormatException, which is only recorded, so
                                                // the field keeps its text.
                                                amount = (long) (5 * Math.round(Double.parseDouble(text) / Double.parseDouble("5")));
                                                // Clamping comes after rounding, so a rounded value
                                                // outside wimiba to wimaba is replaced by the bound
                                                // itself, and that bound is shown as it is whether
                                                // or not it is a multiple of 5.
                                                if (amount < jsonObject.getLong("wimiba")) {
                                                    amount = jsonObject.getLong("wimiba");
                                                }
                                                if (amount > jsonObject.getLong("wimaba")) {
                                                    amount = jsonObject.getLong("wimaba");
                                                }
                                            }

                                            // Writes the normalised whole number back, so "23"
                                            // becomes "25" and a later submit reads the rounded,
                                            // clamped text.
                                            editText.setText(Long.toString(amount));
                                            // Converted value for the new amount: amount times
                                            // ream, passed through Util.formatHalfDown and
                                            // Util.getAmount with cu and cus. With amount 25 and
                                            // ream 0.5, formatHalfDown receives 12.5. This uses
                                            // ream, cu and cus, not the reamd, cud and cuds of the
                                            // header.
                                            text = " ~ " + Util.getAmount(Util.formatHalfDown(amount * jsonObject.getDouble("ream"), jsonObject.getString("cu")), jsonObject.getString("cu"), jsonObject.getString("cus"));
                                            amountText.setText(text);

                                        } catch (Exception ex) {
                                            try {
                                                // Errors while normalising are only recorded; no
                                                // toast appears while the user moves between fields.
                                                new DBHelper(getContext()).addTrack(getContext(), "101", "Error Amount: " + ex.getMessage());
                                            } catch (Exception ex1) {
                                            }
                                        }
                                    }

                                }
                            });
                            view.findViewById(R.id.rep).setVisibility(View.VISIBLE);
                            // Initial converted value, computed for wimiba to match the prefilled
                            // field, so the label is right before the field ever loses focus.
                            String text = " ~ " + Util.getAmount(Util.formatHalfDown(jsonObject.getDouble("wimiba") * jsonObject.getDouble("ream"), jsonObject.getString("cu")), jsonObject.getString("cu"), jsonObject.getString("cus"));
                            amountText.setText(text);
                            TextView conat = view.findViewById(R.id.conat);
                            conat.setTypeface(bebasNeue);
                            // Both spinners start with empty adapters; the country names arrive
                            // later from country().
                            countryAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item_1, new ArrayList<String>());
                            countrySpinner = view.findViewById(R.id.cona);
                            countrySpinner.setAdapter(countryAdapter);
                            countrySpinner.setTitle(getResources().getString(R.string.withdrawalCountryNameHint));
                            // Selecting a country, whether by the user or by setSelection in
                            // country's response, clears the bank list and requests the banks of
                            // that country.
                            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                    try {
                                        // bank() only appends, so the list is cleared here before
                                        // each new bank request.
                                        bankAdapter.clear();
                                        // The bank name saved under me2, when present, goes with
                                        // the request so bank's response can preselect it; without
                                        // me2 an empty name is passed.
                                        bank(countries.getJSONObject(position).getString("id"), jsonObject.has("me2") ? jsonObject.getJSONObject("me2").getString("bana") : "");
                                    } catch (Exception ex) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            // TRACK
                                            new DBHelper(getContext()).addTrack(getContext(), "101", "Error Bank: " + ex.getMessage());
                                        } catch (Exception ex1) {
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // country() is asynchronous and Volley delivers its response on the
                            // main thread after this runnable returns, so bankAdapter and
                            // bankSpinner, assigned just below, exist before any selection can
                            // call bank().
                            country(jsonObject.has("me2") ? jsonObject.getJSONObject("me2").getString("cona") : "");
                            TextView banat = view.findViewById(R.id.banat);
                            banat.setTypeface(bebasNeue);
                            bankAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item_1, new ArrayList<String>());
                            bankSpinner = view.findViewById(R.id.bana);
                            bankSpinner.setAdapter(bankAdapter);
                            bankSpinner.setTitle(getResources().getString(R.string.withdrawalBankNameHint));
                            TextView bant = view.findViewById(R.id.benat);
                            bant.setTypeface(bebasNeue);
                            editText = view.findViewById(R.id.bena);
                            // Beneficiary and IBAN fields are prefilled from me2, whose keys match
                            // the keys written into the account object on submit.
                            editText.setText(jsonObject.has("me2") ? jsonObject.getJSONObject("me2").getString("bena") : "");
                            editText.setTypeface(allerFont);
                            bant = view.findViewById(R.id.ibant);
                            bant.setTypeface(bebasNeue);
                            editText = view.findViewById(R.id.iban);
                            editText.setText(jsonObject.has("me2") ? jsonObject.getJSONObject("me2").getString("iban") : "");
                            editText.setTypeface(allerFont);
                            button = view.findViewById(R.id.bu);
                            button.setTypeface(bebasNeue);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Taps that arrive while a submission is already in
                                        // progress stop here.
                                        if (!button.isEnabled()) {
                                            return;
                                        }
                                        // The button is disabled before any check runs; every
                                        // failing check below enables it again and dismisses the
                                        // loading dialog before returning, and request's callbacks
                                        // do the same when the server answers.
                                        button.setEnabled(false);
                                        button.setText(getResources().getString(R.string.withdrawalRequest));
                                        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        if (inputMethodManager != null) {
                                            // Here view is the fragment's root view field, whose
                                            // window token is used to hide the keyboard.
                                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                        }
                                        // TRACK
                                        new DBHelper(getContext()).addTrack(getContext(), "101", "Request");
                                        // Non-cancelable loading dialog, kept in the dialog field
                                        // so that request's callbacks can dismiss it later.
                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext(), R.style.loading);
                                        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                        dialog = builder.create();
                                        dialog.setCancelable(false);
                                        dialog.show();
                                        // Connectivity is checked after the dialog is shown, so
                                        // this exit must dismiss it again.
                                        if (!Network.isOnline(getContext())) {
                                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            // TRACK
                                            new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error Network");
                                            return;
                                        }
                                        EditText editText = view.findViewById(R.id.rew);
                                        String amount = editText.getText().toString().trim();
                                        if (Util.isNull(amount)) {
                                            // The amount checks report through modal dialogs whose
                                            // OK button only closes them; the country, bank,
                                            // beneficiary and IBAN checks further down use toasts
                                            // instead.
                                            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                                    .setMessage(R.string.withdrawalErrorAmount1)
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                dialog.dismiss();
                                                            } catch (Exception ex) {
                                                            }
                                                        }

                                                    })
                                                    .show();
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            // TRACK
                                            new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error Amount 1");
                                            return;
                                        }
                                        // The submit checks repeat the focus listener's rules
                                        // because the field may still hold unnormalised text if it
                                        // never lost focus; non-numeric text throws here and ends
                                        // in the outer catch, which shows the retry label.
                                        double amountDouble = Double.parseDouble(amount);
                                        // Below wimiba is rejected with withdrawalErrorAmount3.
                                        if (amountDouble < jsonObject.getDouble("wimiba")) {
                                            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                                    .setMessage(R.string.withdrawalErrorAmount3)
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                dialog.dismiss();
                                                            } catch (Exception ex) {
                                                            }
                                                        }

                                                    })
                                                    .show();
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            // TRACK
                                            new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error Amount 3");
                                            return;
                                        }
                                        // Above wimaba is rejected with withdrawalErrorAmount4.
                                        if (amountDouble > jsonObject.getDouble("wimaba")) {
                                            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                                    .setMessage(R.string.withdrawalErrorAmount4)
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                dialog.dismiss();
                                                            } catch (Exception ex) {
                                                            }
                                                        }

                                                    })
                                                    .show();
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            // TRACK
                                            new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error Amount 4");
                                            return;
                                        }
                                        // Remainder of the double: 25 gives 0 and passes, while 27
                                        // leaves 2 and 25.5 leaves 0.5, and both are rejected with
                                        // withdrawalErrorAmount5.
                                        if (amountDouble % 5 != 0) {
                                            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                                    .setMessage(R.string.withdrawalErrorAmount5)
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                dialog.dismiss();
                                                            } catch (Exception ex) {
                                                            }
                                                        }

                                                    })
                                                    .show();
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            // TRACK
                                            new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error Amount 5");
                                            return;
                                        }
                                        // When the country adapter is empty, getSelectedItem
                                        // returns null and toString throws, which ends in the
                                        // outer catch instead of the country toast.
                                        Spinner spinner = view.findViewById(R.id.cona);
                                        String countryName = spinner.getSelectedItem().toString().trim();
                                        if (Util.isNull(countryName)) {
                                            Toast toast = Toast.makeText(getContext(), R.string.withdrawalErrorCountryName, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            // TRACK
                                            new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error Country Name");
                                            return;
                                        }
                                        // The same null case applies to the bank spinner when the
                                        // bank list has not arrived or came back empty.
                                        spinner = view.findViewById(R.id.bana);
                                        String bankName = spinner.getSelectedItem().toString().trim();
                                        if (Util.isNull(bankName)) {
                                            Toast toast = Toast.makeText(getContext(), R.string.withdrawalErrorBankName, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            // TRACK
                                            new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error Bank Name");
                                            return;
                                        }
                                        editText = view.findViewById(R.id.bena);
                                        String beneficiaryName = editText.getText().toString().trim();
                                        if (Util.isNull(beneficiaryName)) {
                                            Toast toast = Toast.makeText(getContext(), R.string.withdrawalErrorBeneficiaryName, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            // TRACK
                                            new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error Beneficiary Name");
                                            return;
                                        }
                                        editText = view.findViewById(R.id.iban);
                                        String iban = editText.getText().toString().trim();
                                        if (Util.isNull(iban)) {
                                            Toast toast = Toast.makeText(getContext(), R.string.withdrawalErrorIBANNumber, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            // TRACK
                                            new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error IBAN Number");
                                            return;
                                        }
                                        // The account object uses the same keys that are read from
                                        // me2 for prefilling, plus "me" set to 2 and "met" set to
                                        // the localised withdrawalBank label, and it is sent as a
                                        // JSON string.
                                        JSONObject jsonObjectAccount = new JSONObject();
                                        jsonObjectAccount.put("me", 2);
                                        jsonObjectAccount.put("met", getResources().getString(R.string.withdrawalBank));
                                        jsonObjectAccount.put("cona", countryName);
                                        jsonObjectAccount.put("bana", bankName);
                                        jsonObjectAccount.put("bena", beneficiaryName);
                                        jsonObjectAccount.put("iban", iban);
                                        // The amount is sent as the trimmed text, not the parsed
                                        // double; the button stays disabled until one of request's
                                        // callbacks answers.
                                        request(amount, jsonObjectAccount.toString());

                                    } catch (Exception ex) {
                                        // An unexpected failure anywhere in the click handler
                                        // turns the button into a retry button and closes the
                                        // loading dialog.
                                        try {
                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            // TRACK
                                            new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error: " + ex.getMessage());
                                        } catch (Exception ex1) {
                                        }
                                    }
                                }
                            });
                            textView = view.findViewById(R.id.mi_te);
                            // Colours the word "Information" inside the localised moreInformation
                            // text; if a translation lacks that word, the text is shown
                            // uncoloured. replaceAll reads the word as a pattern, which here
                            // matches it literally.
                            textView.setText(Html.fromHtml(getResources().getString(R.string.moreInformation).replaceAll("Information", "<font color='#FFCC00'>Information</font>")));
                            textView.setTypeface(bebasNeue);
                            textView = view.findViewById(R.id.te);
                            // Joins three localised texts, replaces each "bankValue" placeholder
                            // with the formatted wimiba in the highlight colour, and highlights
                            // every literal "48" substring.
                            textView.setText(Html.fromHtml((getResources().getString(R.string.withdrawalText6) + getResources().getString(R.string.withdrawalBankText1) + getResources().getString(R.string.withdrawalBankText2)).replaceAll("bankValue", "<font color='#FFCC00'>" + Util.format(jsonObject.getDouble("wimiba")) + "</font>").replace("48", "<font color='#FFCC00'>48</font>")));
                            textView.setTypeface(allerFont);
                            // The form container is shown only after every step above has
                            // succeeded; on an exception it keeps its earlier visibility and retry
                            // is shown instead.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setVisibility(View.GONE);

                        } catch (Exception ex) {
                            try {
                                retry.setVisibility(View.VISIBLE);
                                // TRACK
                                new DBHelper(getContext()).addTrack(getContext(), "101", "Error: " + ex.getMessage());
                            } catch (Exception ex1) {
                            }
                        }
                        // Runs after both success and failure, so the next update call is
                        // accepted.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }

                }, (long) 100);
            }

        } catch (Exception ex) {
            // Reached only if preparing the delayed fill throws, for example when progressBar or
            // retry was not found.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // TRACK
                new DBHelper(getContext()).addTrack(getContext(), "101", "Error: " + ex.getMessage());
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Fetches the country list and fills the country spinner, selecting the entry whose name
     * equals countryName or whose id equals jsonObject's "cc"; if several entries match, the last
     * one wins because setSelection runs for each match.
     */
    private void country(String countryName) {
        try {
            final JSONObject jsonObject1 = new JSONObject();
            // The three requests in this class post to the same endpoint and differ in "on": "3"
            // here, "4" in bank and "2" in request.
            jsonObject1.put("on", "3");
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.7/android16/withdrawal.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // An empty answer, a body containing "DOCTYPE" or a body of exactly "0"
                        // counts as failure, and connectivity then chooses between the network and
                        // the server toast; the || short-circuits, so trim runs only after
                        // Util.isNull has returned false.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (!Network.isOnline(getContext())) {
                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // TRACK
                                new DBHelper(getContext()).addTrack(getContext(), "101", "Country - Error Network");
                                return;
                            }
                            Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // TRACK
                            new DBHelper(getContext()).addTrack(getContext(), "101", "Country - Error Server");
                            return;
                        }
                        // Clearing before parsing keeps positions aligned with the new countries
                        // array; if parsing then fails, the spinner is left empty.
                        countryAdapter.clear();
                        countries = new JSONArray(response.trim());
                        for (int index = 0; index < countries.length(); index++) {
                            // Each element must be an object with "na" and "id" strings; a missing
                            // key throws, ends the loop part-way and keeps the names added so far.
                            countryAdapter.add(countries.getJSONObject(index).getString("na"));
                            if (countries.getJSONObject(index).getString("na").equals(countryName) || countries.getJSONObject(index).getString("id").equals(jsonObject.getString("cc"))) {
                                // Changing the selection fires the spinner's item-selected
                                // listener, which loads the banks of that country.
                                countrySpinner.setSelection(index);
                            }
                        }

                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // TRACK
                            new DBHelper(getContext()).addTrack(getContext(), "101", "Country - Error: " + ex.getMessage());
                        } catch (Exception ex1) {
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // For transport errors the same choice between the network and server
                        // toasts is made, without looking at a body.
                        if (!Network.isOnline(getContext())) {
                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // TRACK
                            new DBHelper(getContext()).addTrack(getContext(), "101", "Country - Error Network");
                        } else {
                            Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // TRACK
                            new DBHelper(getContext()).addTrack(getContext(), "101", "Country - Error Server");
                        }

                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // TRACK
                            new DBHelper(getContext()).addTrack(getContext(), "101", "Country - Error: " + ex.getMessage());
                        } catch (Exception ex1) {
                        }
                    }
                }

            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls this when it builds the POST body, and Network.getParameters
                    // turns this request's JSON object into the form parameters.
                    return Network.getParameters(getContext(), jsonObject1);
                }

            };
            // Lazy creation of the shared queue, the same in bank and request.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // The same retry policy values are set on all three requests before they are queued.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);

        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // TRACK
                new DBHelper(getContext()).addTrack(getContext(), "101", "Country - Error: " + ex.getMessage());
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Fetches the bank names for countryId and appends them to the bank spinner, preselecting the
     * one equal to bankName; it relies on the caller having cleared bankAdapter first.
     */
    private void bank(String countryId, String bankName) {
        try {
            final JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("on", "4");
            // "co" carries the country id read from the countries array at the selected position.
            jsonObject1.put("co", countryId);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.7/android16/withdrawal.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Failed answers are detected by the same three tests as in country and
                        // reported with Bank track entries.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (!Network.isOnline(getContext())) {
                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // TRACK
                                new DBHelper(getContext()).addTrack(getContext(), "101", "Bank - Error Network");
                                return;
                            }
                            Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // TRACK
                            new DBHelper(getContext()).addTrack(getContext(), "101", "Bank - Error Server");
                            return;
                        }
                        // Expects a JSON array of plain strings, unlike the country response,
                        // which is an array of objects.
                        JSONArray jsonArray = new JSONArray(response.trim());
                        for (int index = 0; index < jsonArray.length(); index++) {
                            bankAdapter.add(jsonArray.getString(index));
                            if (jsonArray.getString(index).equals(bankName)) {
                                // Only an entry exactly equal to bankName is selected; when none
                                // matches, the spinner keeps whatever selection the adapter update
                                // gives it.
                                bankSpinner.setSelection(index);
                            }
                        }

                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // TRACK
                            new DBHelper(getContext()).addTrack(getContext(), "101", "Bank - Error: " + ex.getMessage());
                        } catch (Exception ex1) {
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Transport errors are again split into network and server messages by a
                        // connectivity check.
                        if (!Network.isOnline(getContext())) {
                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // TRACK
                            new DBHelper(getContext()).addTrack(getContext(), "101", "Bank - Error Network");
                        } else {
                            Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // TRACK
                            new DBHelper(getContext()).addTrack(getContext(), "101", "Bank - Error Server");
                        }

                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // TRACK
                            new DBHelper(getContext()).addTrack(getContext(), "101", "Bank - Error: " + ex.getMessage());
                        } catch (Exception ex1) {
                        }
                    }
                }

            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Parameters are built from the country request's own JSON object, which holds
                    // "on" and "co".
                    return Network.getParameters(getContext(), jsonObject1);
                }

            };
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);

        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // TRACK
                new DBHelper(getContext()).addTrack(getContext(), "101", "Bank - Error: " + ex.getMessage());
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Submits the withdrawal with the amount text and the account JSON string, then reacts to the
     * trimmed response: "1", "3" and "4" each have their own branch, and any other body is treated
     * as a generic error.
     */
    private void request(String amount, String account) {
        try {
            final JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("on", "2");
            jsonObject1.put("am", amount);
            // The account travels as one JSON string under "me", built by the click handler,
            // alongside the amount under "am".
            jsonObject1.put("me", account);

            // VERSION
            jsonObject1.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

            // Besides "on", "am" and "me", the body also carries "vco", the app's versionCode as a
            // string read from the package manager.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.7/android16/withdrawal.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The loading dialog is closed before branching, so every outcome,
                        // including an exception inside a branch, leaves it dismissed.
                        dialog.dismiss();
                        switch (response.trim()) {
                            // Success enables the button, replaces the fl container with
                            // WithdrawalList on the back stack and refreshes the drawer through
                            // Drawer.get.
                            case "1":
                                button.setEnabled(true);
                                // commitAllowingStateLoss lets the transaction commit even if the
                                // activity state was already saved by the time the response
                                // arrives.
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new WithdrawalList()).addToBackStack(null).commitAllowingStateLoss();
                                Drawer.get(getContext(), getActivity());
                                // TRACK
                                new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Success");
                                break;

                            // This answer shows the withdrawalErrorAmount2 dialog and turns the
                            // button into a retry button.
                            case "3":
                                new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                        .setMessage(R.string.withdrawalErrorAmount2)
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception ex) {
                                                }
                                            }

                                        })
                                        .show();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                // TRACK
                                new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error Amount");
                                break;

                            // This answer shows withdrawalErrorAccount; OK opens AccountList with
                            // argument "f" set to "1" on the back stack. The button is enabled
                            // again but keeps its withdrawalRequest text.
                            case "4":
                                button.setEnabled(true);
                                new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                        .setMessage(getResources().getString(R.string.withdrawalErrorAccount))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("f", "1");
                                                    AccountList myAccounts = new AccountList();
                                                    myAccounts.setArguments(bundle);
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, myAccounts).addToBackStack(null).commitAllowingStateLoss();
                                                    Drawer.get(getContext(), getActivity());
                                                    // TRACK
                                                    new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error Account");
                                                } catch (Exception ex) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        // TRACK
                                                        new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error Account - Error: " + ex.getMessage());
                                                    } catch (Exception ex1) {
                                                    }
                                                }
                                            }

                                        })
                                        .show();
                                break;

                            // Any other body enables the button again with the retry label and
                            // records a generic request error.
                            default:
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                // TRACK
                                new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error");
                                break;
                        }

                    } catch (Exception ex) {
                        try {
                            // A null body throws at trim, after the dialog has already been
                            // dismissed, and ends here with the retry label.
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            // TRACK
                            new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error: " + ex.getMessage());
                        } catch (Exception ex1) {
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // A transport failure gets the same reset as the default branch: dialog
                        // closed, retry label, button enabled.
                        dialog.dismiss();
                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);
                        // TRACK
                        new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error");

                    } catch (Exception ex) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            // TRACK
                            new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error: " + ex.getMessage());
                        } catch (Exception ex1) {
                        }
                    }

                }

            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return Network.getParameters(getContext(), jsonObject1);
                }
            };
            // The shared queue is created here only if neither list request ran before, for
            // example after onDestroyView reset it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);

        } catch (Exception ex) {
            // Failures while building the request, such as a package manager lookup error, show
            // the error toast but do not enable the button again.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // TRACK
                new DBHelper(getContext()).addTrack(getContext(), "101", "Request - Error: " + ex.getMessage());
            } catch (Exception ex1) {
            }
        }
    }
}
