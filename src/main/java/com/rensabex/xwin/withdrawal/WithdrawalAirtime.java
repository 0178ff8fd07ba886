/*
 * Shows an airtime withdrawal form inside a fragment and sends the filled form to a server with
 * Volley. onViewCreated parses the JSON passed under the argument "jo", wires the back and retry
 * buttons and calls update. After a short delay, update fills the amount fields, starts the
 * country list download through country and attaches the submit handler. On submit the form is
 * checked one field at a time on the device; if it passes, request posts it, and the server's
 * short reply picks the next screen or error. A lazily made RequestQueue, the loading dialog and
 * the submit button are shared by these steps, and onDestroy cancels pending requests and resets
 * them.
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

import androidx.annotation.Nullable;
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
 * Form state lives in fields rather than locals because the Volley callbacks, the focus listener,
 * the delayed setup task and onDestroy all reach it after onViewCreated has returned.
 */
public class WithdrawalAirtime extends Fragment {

    /**
     * Configuration parsed once from the "jo" argument. Every amount, limit, currency and
     * prefilled value on the screen is read from it, including the bounds "wimiat" and "wimaat",
     * which are used both when the amount field loses focus and again on submit.
     */
    private JSONObject jsonObject;
    /**
     * Holds the last array parsed from the country reply; each element must carry "na" and "id"
     * strings or parsing stops with an exception.
     */
    private JSONArray countries;
    /**
     * Created empty in update and filled only by the country reply, which clears it first so that
     * a second load does not duplicate names.
     */
    private ArrayAdapter<String> countryAdapter;
    /**
     * Searchable spinner backed by countryAdapter; its selection is set from the country reply and
     * read back on submit through a plain Spinner cast of the same view.
     */
    private SearchableSpinner countrySpinner;
    /**
     * Shown while the delayed setup in update runs and hidden at its end, whether the setup
     * succeeded or failed.
     */
    private AVLoadingIndicatorView progressBar;
    /**
     * Visible only after the delayed setup failed; a tap runs update again.
     */
    private Button retry;
    /**
     * Submit button. Its enabled flag also guards against double submission: it is disabled on a
     * tap and re-enabled by every validation failure, server reply, error path and by onDestroy.
     */
    private Button button;
    /**
     * Shows the converted value of the amount currently in the field; it is refreshed on focus
     * loss and set once for the minimum amount.
     */
    private TextView amountText;
    /**
     * Created on the first network call made by country or request and shared by both. onDestroy
     * cancels it and sets it back to null, so any later call builds a new queue.
     */
    private RequestQueue requestQueue=null;
    /**
     * True from the moment update schedules its task until that task finishes, so repeated retry
     * taps cannot stack several setup runs; the task clears it whatever the outcome.
     */
    private boolean loading=false;
    /**
     * Root view kept so that listeners and the delayed task can look up children after
     * onViewCreated has returned.
     */
    private View view;
    /**
     * Loading dialog built fresh on each submit; each validation failure, the offline check, each
     * server reply and each network error dismisses it.
     */
    private Dialog dialog;

    /**
     * Inflates the layout without attaching it to the container; all wiring waits for
     * onViewCreated, where the view tree exists.
     */
    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate
                (
                        R.layout.withdrawal_airtime,
                        container,
                        false
                );
    }

    /**
     * Keeps the root view, reads the configuration, wires the back and retry buttons and starts
     * the first update; any exception here only produces a toast and a tracked error.
     */
    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState
    ) {
        super.onViewCreated(view,savedInstanceState);

        this.view = view;
        
        // Any failure in this block, such as missing arguments or malformed JSON, jumps to the
        // catch below, so update is never reached and no setup task is scheduled.
        try {
            DBHelper dbHelper = new DBHelper(getContext());
            // Each user step is recorded through DBHelper.addTrack with the same "123" first
            // argument and a label saying what happened; the labels below follow that pattern,
            // adding the exception message on errors.
            dbHelper.addTrack(getContext(),"123","Enter");

            Bundle bundle = getArguments();
            // getArguments returns null when the fragment was created without arguments, and the
            // call on it then throws; a missing or invalid "jo" string makes the JSONObject
            // constructor throw as well, both ending in the catch below.
            jsonObject = new JSONObject(bundle.getString("jo"));

            // The same asset font is loaded again inside update, because the delayed task builds
            // its own Typeface objects.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(typeface);
            ((TextView) view.findViewById(R.id.de)).setTypeface(typeface);

            ((ImageView) view.findViewById(R.id.ba)).setOnClickListener(
                new View.OnClickListener() {
                    // Pops the back stack first and tracks the step afterwards, so a failed pop
                    // skips the "Back" entry and logs an error entry instead.
                    @Override
                    public void onClick(View view) {
                        try {
                            // Returns to the previous fragment only if one was added with
                            // addToBackStack; with an empty back stack this does nothing.
                            getActivity().getSupportFragmentManager().popBackStack();

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(),"123","Back");
                        }
                        catch (Exception exception) {
                            // The inner try keeps a failure while reporting, for example a null
                            // context after detach, from escaping the click handler.
                            try {
                                Toast toast = Toast.makeText(
                                        getContext(),
                                        R.string.error,
                                        Toast.LENGTH_SHORT
                                );
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();

                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(),"123","Back - Error: "+exception.getMessage());
                            }
                            catch (Exception ignored) {
                            }
                        }
                    }
                }
            );

            // Progress indicator toggled by update around its delayed task.
            progressBar = view.findViewById(R.id.pb);

            retry = view.findViewById(R.id.re);
            // Retry simply reruns update; the loading flag there ignores taps while a run is still
            // pending.
            retry.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        update();
                    }
                }
            );

            // First load of the form; it only schedules work, so the rest of the view is filled
            // about 100 ms later.
            update();
        }
        catch (Exception exception) {
            // Reports the setup failure with the same styled, centered toast used throughout the
            // class, then tracks it; the nested try swallows any error raised while reporting.
            try {
                Toast toast = Toast.makeText(
                        getContext(),
                        R.string.error,
                        Toast.LENGTH_SHORT
                );
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(),"123","Error: "+exception.getMessage());
            }
            catch (Exception ignored) {
            }
        }
    }

    /**
     * Cancels outstanding network work and puts the shared UI back into a state where a new submit
     * is possible.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The cleanup only runs when a network call was made at some point, because the queue
            // is created lazily; otherwise the dialog and button are left as they are.
            if (requestQueue!=null) {
                // A filter that accepts every request cancels all pending ones, so Volley does not
                // deliver their responses to a fragment that is gone.
                requestQueue.cancelAll(
                        new RequestQueue.RequestFilter() {
                            @Override
                            public boolean apply(Request<?> request) {
                                return true;
                            }
                        }
                );

                // Cleared so that country or request would create a new queue instead of adding to
                // a cancelled one.
                requestQueue=null;

                // The loading dialog may still be open if a submit was in flight when the fragment
                // was destroyed.
                if (dialog!=null) {
                    dialog.dismiss();
                }

                // Puts the button back to the retry label and enables it, as the network error
                // paths do.
                if (button!=null) {
                    button.setText(getResources().getString(R.string.retry));

                    button.setEnabled(true);
                }
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Runs the form setup once at a time: it sets the loading flag, shows the progress indicator,
     * hides retry and posts the real work to a Handler, which either reveals the form or shows
     * retry again.
     */
    private void update() {
        try {
            // A call made while a run is pending is ignored entirely, so nothing is scheduled
            // twice.
            if (!loading) {
                loading=true;

                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // new Handler() binds to the looper of the calling thread. update is called from
                // onViewCreated and from a click, both on the main thread, so the task runs there
                // about 100 ms later and may safely touch views.
                new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            try {
                                // Two fonts: the first styles titles and the button, the second
                                // styles body text and input fields.
                                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");
                                Typeface typeface1 = Typeface.createFromAsset(getContext().getAssets(),"fonts/Aller_RG.TTF");

                                ((TextView) view.findViewById(R.id.wi_te1)).setTypeface(typeface1);
                                // Header line showing the sum of "recoge" and "rege" together with
                                // its converted value.
                                TextView amdText = view.findViewById(R.id.wi_am);
                                amdText.setText
                                (
                                        Html.fromHtml
                                        (
                                                Util.format(jsonObject.getDouble("recoge")+jsonObject.getDouble("rege"))+" <font color='#FFFFFF'>~</font> "+Util.getAmount(Util.formatHalfDown((jsonObject.getDouble("recoge")+jsonObject.getDouble("rege"))*jsonObject.getDouble("reamd"),jsonObject.getString("cud")),jsonObject.getString("cud"),jsonObject.getString("cuds"))
                                        )
                                );
                                amdText.setTypeface(typeface1);
                                ((TextView) view.findViewById(R.id.wi_te2)).setTypeface(typeface1);
                                // Kept in a field because the focus listener below rewrites it
                                // each time the amount changes.
                                amountText = view.findViewById(R.id.am);
                                amountText.setTypeface(typeface);
                                EditText amountEditText = view.findViewById(R.id.rew);
                                // The amount field starts at the minimum "wimiat", matching the
                                // converted value written a few lines below.
                                amountEditText.setText(jsonObject.getString("wimiat"));
                                // Normalizes the amount only when the field loses focus, so typing
                                // itself is never interrupted.
                                amountEditText.setOnFocusChangeListener(
                                    new View.OnFocusChangeListener() {
                                        @Override
                                        public void onFocusChange(View focusView,boolean b) {
                                            // b is the new focus state, so the normalization runs
                                            // only when the field stops having focus.
                                            if (!b) {
                                                try {
                                                    // Looked up again through the kept root view,
                                                    // because the listener's own parameter is named
                                                    // differently and views are not captured here.
                                                    EditText editText = view.findViewById(R.id.rew);
                                                    String am = editText.getText().toString().trim();
                                                    long multiple=0;
                                                    // An empty field falls back to the minimum amount
                                                    // instead of being left blank.
                                                    if (Util.isNull(am)) {
                                                        multiple=jsonObject.getLong("wimiat");
                                                    }
                                                    else {
                                                        // Round to the nearest multiple of 5, then clamp to the allowed range
                                                        multiple=(long) (Math.round((Double.parseDouble(am)/Double.parseDouble("5")))*Double.parseDouble("5"));
                                                        // Worked example with "wimiat" 10 and "wimaat" 100:
                                                        // typing 23 gives 23/5 = 4.6, which rounds to 5, so
                                                        // 25 is kept. Typing 7 gives 1.4, which rounds to 1,
                                                        // so 5, then raised to 10. Typing 12.5 gives exactly
                                                        // 2.5, which Math.round takes up to 3, so 15. Typing
                                                        // 512 gives 510, then cut to 100.
                                                        if (multiple<jsonObject.getLong("wimiat")) {
                                                            multiple=jsonObject.getLong("wimiat");
                                                        }
                                                        if (multiple>jsonObject.getLong("wimaat")) {
                                                            multiple=jsonObject.getLong("wimaat");
                                                        }
                                                    }
                                                    // Writes the cleaned whole number back, so after
                                                    // focus leaves, the field holds a value that passes
                                                    // the submit checks below.
                                                    editText.setText(Long.toString(multiple));
                                                    // The converted value uses "ream", "cu" and "cus",
                                                    // not the "reamd", "cud" and "cuds" keys of the
                                                    // header line; for example 25 with "ream" 0.2 passes
                                                    // 5.0 to formatHalfDown.
                                                    amountText.setText(" ~ "+Util.getAmount(Util.formatHalfDown(multiple*jsonObject.getDouble("ream"),jsonObject.getString("cu")),jsonObject.getString("cu"),jsonObject.getString("cus")));
                                                }
                                                catch (Exception exception) {
                                                    try {
                                                        DBHelper dbHelper = new DBHelper(getContext());
                                                        dbHelper.addTrack(getContext(),"123","Error Amount: "+exception.getMessage());
                                                    }
                                                    catch (Exception ignore) {
                                                    }
                                                }
                                            }
                                        }
                                    }
                                );

                                // Reveals the block holding the amount input once the field and
                                // its listener are ready.
                                view.findViewById(R.id.rep).setVisibility(View.VISIBLE);

                                // Initial converted value for the minimum amount, computed like
                                // the focus listener does so both paths show the same format.
                                amountText.setText(" ~ "+Util.getAmount(Util.formatHalfDown(jsonObject.getDouble("wimiat")*jsonObject.getDouble("ream"),jsonObject.getString("cu")),jsonObject.getString("cu"),jsonObject.getString("cus")));

                                ((TextView) view.findViewById(R.id.conat)).setTypeface(typeface);

                                // Starts with an empty list; names arrive only from the
                                // asynchronous country reply.
                                countryAdapter = new ArrayAdapter<String>(getContext(),R.layout.spinner_item_1,new ArrayList<String>());

                                countrySpinner = view.findViewById(R.id.cona);
                                countrySpinner.setAdapter(countryAdapter);
                                // Sets the title of the search dialog that SearchableSpinner
                                // opens.
                                countrySpinner.setTitle(getResources().getString(R.string.withdrawalCountryNameHint));

                                // Saved details under "me3" prefill the form. The saved country
                                // name is passed to country so that its reply can select it;
                                // without "me3" the empty name matches nothing, and only the "cc"
                                // id can select an entry. A "me3" object lacking "cona" throws
                                // here and aborts the rest of the setup.
                                country(jsonObject.has("me3")?jsonObject.getJSONObject("me3").getString("cona"):"");

                                ((TextView) view.findViewById(R.id.opt)).setTypeface(typeface);
                                EditText operatorText = view.findViewById(R.id.op);
                                // Same prefill rule as the country: saved operator from "me3",
                                // empty otherwise.
                                operatorText.setText(jsonObject.has("me3")?jsonObject.getJSONObject("me3").getString("op"):"");
                                operatorText.setTypeface(typeface1);

                                ((TextView) view.findViewById(R.id.pht)).setTypeface(typeface);
                                EditText phoneText = view.findViewById(R.id.ph);
                                // Saved phone number from "me3", empty otherwise.
                                phoneText.setText(jsonObject.has("me3")?jsonObject.getJSONObject("me3").getString("ph"):"");
                                phoneText.setTypeface(typeface1);

                                button = view.findViewById(R.id.bu);
                                button.setTypeface(typeface);
                                // Submit handler: it disables the button, opens the loading
                                // dialog, then runs the checks in a fixed order: online, amount
                                // present, at least the minimum, at most the maximum, a multiple
                                // of 5, country, operator, phone. The first failure re-enables the
                                // button and dismisses the dialog.
                                button.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View clickedView) {
                                            try {
                                                // Taps on a disabled button are ignored, which keeps
                                                // a second request from starting while one is
                                                // pending.
                                                if (button.isEnabled()) {
                                                    button.setEnabled(false);
                                                    // The label shows that a request is under way; the
                                                    // validation failures below re-enable the button
                                                    // without changing this label back.
                                                    button.setText(getResources().getString(R.string.withdrawalRequest));

                                                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    if (inputMethodManager!=null) {
                                                        // Hides the soft keyboard so the dialogs and toasts
                                                        // that follow are not covered.
                                                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
                                                    }

                                                    DBHelper dbHelper = new DBHelper(getContext());
                                                    dbHelper.addTrack(getContext(),"123","Request");

                                                    // Not cancelable, so the user cannot back out of the
                                                    // dialog while a request is pending; every outcome
                                                    // path must dismiss it.
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.loading);
                                                    builder.setView((getActivity()).getLayoutInflater().inflate(R.layout.loading,null));
                                                    dialog = builder.create();
                                                    dialog.setCancelable(false);
                                                    dialog.show();

                                                    // Checked before any field, so an offline device
                                                    // gets the network toast even when the form is also
                                                    // incomplete.
                                                    if (!Network.isOnline(getContext())) {
                                                        Toast toast = Toast.makeText(
                                                                getContext(),
                                                                R.string.error_network,
                                                                Toast.LENGTH_SHORT
                                                        );
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER,0,0);
                                                        toast.show();

                                                        button.setEnabled(true);

                                                        dialog.dismiss();

                                                        DBHelper dbHelper1 = new DBHelper(getContext());
                                                        dbHelper1.addTrack(getContext(),"123","Request - Error Network");
                                                    }
                                                    else {
                                                        // The raw field text is read again here. A tap does
                                                        // not always move focus out of the amount field, so
                                                        // the range and multiple-of-5 rules are checked once
                                                        // more instead of trusting the focus listener.
                                                        String am = ((EditText) view.findViewById(R.id.rew)).getText().toString().trim();
                                                        // An amount judged missing by Util.isNull shows a
                                                        // modal message that must be acknowledged, unlike
                                                        // the toasts used for the other fields.
                                                        if (Util.isNull(am)) {
                                                            new AlertDialog.Builder(getContext()).setMessage(R.string.withdrawalErrorAmount1).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok),
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialogInterface,int i) {
                                                                            try {
                                                                                dialogInterface.dismiss();
                                                                            }
                                                                            catch (Exception ignored) {
                                                                            }
                                                                        }
                                                                    }
                                                            ).show();

                                                            button.setEnabled(true);

                                                            dialog.dismiss();

                                                            DBHelper dbHelper1 = new DBHelper(getContext());
                                                            dbHelper1.addTrack(getContext(),"123","Request - Error Amount 1");
                                                        }
                                                        else if (Double.parseDouble(am)<jsonObject.getDouble("wimiat")) {
                                                            new AlertDialog.Builder(getContext()).setMessage(R.string.withdrawalErrorAmount3).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok),
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialogInterface,int i) {
                                                                            try {
                                                                                dialogInterface.dismiss();
                                                                            }
                                                                            catch (Exception ignored) {
                                                                            }
                                                                        }
                                                                    }
                                                            ).show();

                                                            button.setEnabled(true);

                                                            dialog.dismiss();

                                                            DBHelper dbHelper1 = new DBHelper(getContext());
                                                            dbHelper1.addTrack(getContext(),"123","Request - Error Amount 3");
                                                        }
                                                        else if (Double.parseDouble(am)>jsonObject.getDouble("wimaat")) {
                                                            new AlertDialog.Builder(getContext()).setMessage(R.string.withdrawalErrorAmount4).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok),
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialogInterface,int i) {
                                                                            try {
                                                                                dialogInterface.dismiss();
                                                                            }
                                                                            catch (Exception ignored) {
                                                                            }
                                                                        }
                                                                    }
                                                            ).show();

                                                            button.setEnabled(true);

                                                            dialog.dismiss();

                                                            DBHelper dbHelper1 = new DBHelper(getContext());
                                                            dbHelper1.addTrack(getContext(),"123","Request - Error Amount 4");
                                                        }
                                                        else if (Double.parseDouble(am)%5.0!=0) {
                                                            new AlertDialog.Builder(getContext()).setMessage(R.string.withdrawalErrorAmount5).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok),
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialogInterface,int i) {
                                                                            try {
                                                                                dialogInterface.dismiss();
                                                                            }
                                                                            catch (Exception ignored) {
                                                                            }
                                                                        }
                                                                    }
                                                            ).show();

                                                            button.setEnabled(true);

                                                            dialog.dismiss();

                                                            DBHelper dbHelper1 = new DBHelper(getContext());
                                                            dbHelper1.addTrack(getContext(),"123","Request - Error Amount 5");
                                                        }
                                                        else {
                                                            // With no countries loaded, getSelectedItem returns
                                                            // null and the toString call throws, which lands in
                                                            // the outer catch that switches the button to retry.
                                                            String cona = ((Spinner) view.findViewById(R.id.cona)).getSelectedItem().toString().trim();
                                                            if (Util.isNull(cona)) {
                                                                Toast toast = Toast.makeText(
                                                                        getContext(),
                                                                        R.string.withdrawalErrorCountryName,
                                                                        Toast.LENGTH_SHORT
                                                                );
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER,0,0);
                                                                toast.show();

                                                                button.setEnabled(true);

                                                                dialog.dismiss();

                                                                DBHelper dbHelper1 = new DBHelper(getContext());
                                                                dbHelper1.addTrack(getContext(),"123","Request - Error Country Name");
                                                            }
                                                            else {
                                                                // Operator text is required; only emptiness is
                                                                // checked, not the format.
                                                                String op = ((EditText) view.findViewById(R.id.op)).getText().toString().trim();
                                                                if (Util.isNull(op)) {
                                                                    Toast toast = Toast.makeText(
                                                                            getContext(),
                                                                            R.string.withdrawalErrorOperator,
                                                                            Toast.LENGTH_SHORT
                                                                    );
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER,0,0);
                                                                    toast.show();

                                                                    button.setEnabled(true);

                                                                    dialog.dismiss();

                                                                    DBHelper dbHelper1 = new DBHelper(getContext());
                                                                    dbHelper1.addTrack(getContext(),"123","Request - Error Operator");
                                                                }
                                                                else {
                                                                    // Phone text is required; like the operator, only
                                                                    // emptiness is checked.
                                                                    String ph = ((EditText) view.findViewById(R.id.ph)).getText().toString().trim();
                                                                    if (Util.isNull(ph)) {
                                                                        Toast toast = Toast.makeText(
                                                                                getContext(),
                                                                                R.string.withdrawalErrorPhone,
                                                                                Toast.LENGTH_SHORT
                                                                        );
                                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                                        toast.setGravity(Gravity.CENTER,0,0);
                                                                        toast.show();

                                                                        button.setEnabled(true);

                                                                        dialog.dismiss();

                                                                        DBHelper dbHelper1 = new DBHelper(getContext());
                                                                        dbHelper1.addTrack(getContext(),"123","Request - Error Phone");
                                                                    }
                                                                    else {
                                                                        // Method details: "me" 3, the localized method name
                                                                        // under "met", plus the three inputs. The object is
                                                                        // serialized to a string and nested as one value
                                                                        // inside the request body.
                                                                        JSONObject jsonObject1 = new JSONObject();
                                                                        jsonObject1.put("me",3);
                                                                        jsonObject1.put("met",getResources().getString(R.string.withdrawalAirtime));
                                                                        jsonObject1.put("cona",cona);
                                                                        jsonObject1.put("op",op);
                                                                        jsonObject1.put("ph",ph);

                                                                        // The loading dialog and the disabled button stay as
                                                                        // they are; request's callbacks take over and
                                                                        // restore them.
                                                                        request(am,jsonObject1.toString());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            catch (Exception exception) {
                                                // Any exception in the checks lands here and leaves
                                                // the form ready for another attempt with the retry
                                                // label.
                                                try {
                                                    button.setText(getResources().getString(R.string.retry));

                                                    button.setEnabled(true);

                                                    dialog.dismiss();

                                                    DBHelper dbHelper = new DBHelper(getContext());
                                                    dbHelper.addTrack(getContext(),"123","Request - Error: "+exception.getMessage());
                                                }
                                                catch (Exception ignored) {
                                                }
                                            }
                                        }
                                    }
                                );

                                // Only the word "Information" in the localized string is colored;
                                // a translation without that exact word shows uncolored.
                                TextView moreInformationText = view.findViewById(R.id.mi_te);
                                moreInformationText.setText(Html.fromHtml(getResources().getString(R.string.moreInformation).replaceAll("Information","<font color='#FFCC00'>Information</font>")));
                                moreInformationText.setTypeface(typeface);
                                TextView text = view.findViewById(R.id.te);
                                // Two localized strings are joined, and every "airtimeValue"
                                // placeholder is replaced by the formatted minimum amount in
                                // highlight color.
                                text.setText(Html.fromHtml((getResources().getString(R.string.withdrawalText6)+getResources().getString(R.string.withdrawalAirtimeText1)).replaceAll("airtimeValue","<font color='#FFCC00'>"+Util.format(jsonObject.getDouble("wimiat"))+"</font>")));
                                text.setTypeface(typeface1);

                                // The form block appears only after every step above has
                                // succeeded; an exception anywhere earlier skips this and shows
                                // retry instead.
                                view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                retry.setVisibility(View.GONE);
                            }
                            catch (Exception exception) {
                                // A failed setup leaves any fields already filled in place and
                                // offers retry, which reruns the whole setup, including a new
                                // country download.
                                try {
                                    retry.setVisibility(View.VISIBLE);

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(),"123","Error: "+exception.getMessage());
                                }
                                catch (Exception ignored) {
                                }
                            }

                            // Runs after both the success and the failure path, so the indicator
                            // never stays visible.
                            progressBar.setVisibility(View.GONE);

                            // Cleared last, so a retry tap is accepted only once this run has
                            // fully finished.
                            loading=false;
                        }
                    }
                    ,100
                );
            }
        }
        catch (Exception exception) {
            // Covers failures while scheduling, for example a missing view; the loading flag may
            // already be set by then.
            try {
                Toast toast = Toast.makeText(
                        getContext(),
                        R.string.error,
                        Toast.LENGTH_SHORT
                );
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(),"123","Error: "+exception.getMessage());
            }
            catch (Exception ignored) {
            }
        }
    }

    /**
     * Downloads the country list and fills the spinner. cona is the previously saved name used for
     * preselection; the reply arrives asynchronously on Volley's main thread delivery.
     */
    private void country(String cona) {
        try {
            final JSONObject jsonObject3 = new JSONObject();
            // Body object with operation field "on" set to "6"; getParams below hands it to
            // Network.getParameters when Volley builds the request.
            jsonObject3.put("on","6");

            StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://203.0.113.10/android16/withdrawal.jsp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {
                        try {
                            // An empty reply, one containing "DOCTYPE" (an HTML page rather than
                            // data) or the bare "0" counts as a failure; the spinner then stays as
                            // it was.
                            if (Util.isNull(responseString)||responseString.trim().contains("DOCTYPE")||responseString.trim().equals("0")) {
                                // A failed reply is blamed on the network only when the device is
                                // offline at the moment the reply arrives; otherwise it is shown
                                // as a server error.
                                if (!Network.isOnline(getContext())) {
                                    Toast toast = Toast.makeText(
                                            getContext(),
                                            R.string.error_network,
                                            Toast.LENGTH_SHORT
                                    );
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(),"123","Country - Error Network");
                                }
                                else {
                                    Toast toast = Toast.makeText(
                                            getContext(),
                                            R.string.error_server,
                                            Toast.LENGTH_SHORT
                                    );
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(),"123","Country - Error Server");
                                }
                            }
                            else {
                                // Cleared before adding, so a repeated download replaces the list
                                // rather than appending to it.
                                countryAdapter.clear();

                                // A reply that is not a JSON array throws here; after the clear
                                // above, the spinner is then left empty.
                                countries = new JSONArray(responseString.trim());
                                for (int i=0;i<countries.length();i++) {
                                    countryAdapter.add(countries.getJSONObject(i).getString("na"));

                                    // The selection follows each match, so when several entries
                                    // match the saved name or the configured "cc" id, the last one
                                    // wins. If "cc" is missing from the configuration this throws,
                                    // the loop stops and only the names added so far remain.
                                    if (countries.getJSONObject(i).getString("na").equals(cona)||countries.getJSONObject(i).getString("id").equals(jsonObject.getString("cc"))) {
                                        countrySpinner.setSelection(i);
                                    }
                                }
                            }
                        }
                        catch (Exception exception) {
                            try {
                                Toast toast = Toast.makeText(
                                        getContext(),
                                        R.string.error,
                                        Toast.LENGTH_SHORT
                                );
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();

                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(),"123","Country - Error: "+exception.getMessage());
                            }
                            catch (Exception ignored) {
                            }
                        }
                    }
                }
                ,new Response.ErrorListener() {
                    // Transport failures get the same network or server toast as a bad reply; the
                    // country list is not requested again until update runs again.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        try {
                            if (!Network.isOnline(getContext())) {
                                Toast toast = Toast.makeText(
                                        getContext(),
                                        R.string.error_network,
                                        Toast.LENGTH_SHORT
                                );
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();

                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(),"123","Country - Error Network");
                            }
                            else {
                                Toast toast = Toast.makeText(
                                        getContext(),
                                        R.string.error_server,
                                        Toast.LENGTH_SHORT
                                );
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();

                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(),"123","Country - Error Server");
                            }
                        }
                        catch (Exception exception) {
                            try {
                                Toast toast = Toast.makeText(
                                        getContext(),
                                        R.string.error,
                                        Toast.LENGTH_SHORT
                                );
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();

                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(),"123","Country - Error: "+exception.getMessage());
                            }
                            catch (Exception ignored) {
                            }
                        }
                    }
                }
            ) {
                // Called by Volley when it builds the request body; the form fields come from
                // Network.getParameters given the context and the object above.
                @Override
                protected Map<String,String> getParams() {
                    return Network.getParameters(getContext(),jsonObject3);
                }
            };

            // Lazily creates the queue shared with request, so onDestroy can cancel both kinds of
            // call through one object.
            if (requestQueue==null) {
                requestQueue=Volley.newRequestQueue(getContext());
            }

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1,1.0f));
            requestQueue.add(stringRequest);
        }
        catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(
                        getContext(),
                        R.string.error,
                        Toast.LENGTH_SHORT
                );
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(),"123","Country - Error: "+exception.getMessage());
            }
            catch (Exception ignored) {
            }
        }
    }

    /**
     * Posts the withdrawal. am is the amount text exactly as typed, and me is the serialized
     * method details. The reply decides between the withdrawal list, the account screen and the
     * error states.
     */
    private void request(String am,String me) {
        try {
            final JSONObject jsonObject1 = new JSONObject();
            // Operation code "2" marks this body as the withdrawal request, as opposed to the "6"
            // used for the country list.
            jsonObject1.put("on","2");
            jsonObject1.put("am",am);
            jsonObject1.put("me",me);
            // The installed app's version code is sent with the request; a failing PackageManager
            // lookup throws here and falls to the catch at the end of this method.
            jsonObject1.put("vco",Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),0).versionCode));

            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                "https://203.0.113.10/android16/withdrawal.jsp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {
                        try {
                            // Dismissed before the switch, so every reply, including unknown ones,
                            // closes the loading dialog.
                            dialog.dismiss();

                            // The reply is trimmed and compared as text. Only "1", "3" and "4"
                            // have their own branches; anything else goes to the generic error
                            // state.
                            switch (responseString.trim()) {
                                // Success: the button is re-enabled, this fragment's container is
                                // replaced by WithdrawalList, added to the back stack, and the
                                // drawer is refreshed through Drawer.get.
                                case "1": {
                                    button.setEnabled(true);

                                    ((getActivity()).getSupportFragmentManager().beginTransaction()).replace(R.id.fl,new WithdrawalList()).addToBackStack(null).commitAllowingStateLoss();

                                    Drawer.get
                                    (
                                            getContext(),
                                            getActivity()
                                    );

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(),"123","Request - Success");
                                    break;
                                }
                                // Reply "4" asks for an acknowledgement first; only after OK does
                                // the app move to AccountList.
                                case "4": {
                                    button.setEnabled(true);

                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.withdrawalErrorAccount)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface,int i) {
                                                    try {
                                                        dialogInterface.dismiss();

                                                        Bundle bundle = new Bundle();
                                                        // AccountList receives "f" set to "1" as its only
                                                        // argument.
                                                        bundle.putString("f","1");

                                                        AccountList accountList = new AccountList();
                                                        accountList.setArguments(bundle);

                                                        ((getActivity()).getSupportFragmentManager().beginTransaction()).replace(R.id.fl,accountList).addToBackStack(null).commitAllowingStateLoss();

                                                        Drawer.get
                                                                (
                                                                        getContext(),
                                                                        getActivity()
                                                                );

                                                        DBHelper dbHelper = new DBHelper(getContext());
                                                        dbHelper.addTrack(getContext(),"123","Request - Error Account");
                                                    }
                                                    catch (Exception exception) {
                                                        try {
                                                            Toast toast = Toast.makeText(
                                                                    getContext(),
                                                                    R.string.error,
                                                                    Toast.LENGTH_SHORT
                                                            );
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER,0,0);
                                                            toast.show();

                                                            DBHelper dbHelper = new DBHelper(getContext());
                                                            dbHelper.addTrack(getContext(),"123","Request - Error Account - Error: "+exception.getMessage());
                                                        }
                                                        catch (Exception ignored) {
                                                        }
                                                    }
                                                }
                                            }
                                    ).show();

                                    break;
                                }
                                // Reply "3" is a rejection of the amount by the server, reported
                                // with its own message; the button switches to the retry label so
                                // the user can correct the amount and send again.
                                case "3": {
                                    new AlertDialog.Builder(getContext()).setMessage(R.string.withdrawalErrorAmount2).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface,int i) {
                                                    try {
                                                        dialogInterface.dismiss();
                                                    }
                                                    catch (Exception ignored) {
                                                    }
                                                }
                                            }
                                    ).show();

                                    button.setText(getResources().getString(R.string.retry));

                                    button.setEnabled(true);

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(),"123","Request - Error Amount");
                                    break;
                                }
                                // Any other reply, including an empty one, leaves the form in
                                // place with the retry label and only tracks a generic error.
                                default: {
                                    button.setText(getResources().getString(R.string.retry));

                                    button.setEnabled(true);

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(),"123","Request - Error");
                                    break;
                                }
                            }
                        }
                        catch (Exception exception) {
                            // Reached if a branch throws, for example when getActivity is null
                            // because the fragment was detached before the reply; the button is
                            // still made usable again.
                            try {
                                button.setText(getResources().getString(R.string.retry));

                                button.setEnabled(true);

                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(),"123","Request - Error: "+exception.getMessage());
                            }
                            catch (Exception ignored) {
                            }
                        }
                    }
                }
                ,new Response.ErrorListener() {
                    // Transport failures close the loading dialog and switch the button to retry
                    // without any toast, unlike the country download.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        try {
                            dialog.dismiss();

                            button.setText(getResources().getString(R.string.retry));

                            button.setEnabled(true);

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(),"123","Request - Error");
                        }
                        catch (Exception exception) {
                            try {
                                button.setText(getResources().getString(R.string.retry));

                                button.setEnabled(true);

                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(),"123","Request - Error: "+exception.getMessage());
                            }
                            catch (Exception ignored) {
                            }
                        }
                    }
                }
            ) {
                // Volley calls this when building the body; Network.getParameters receives the
                // context and the object with "on", "am", "me" and "vco".
                @Override
                protected Map<String,String> getParams() {
                    return Network.getParameters(getContext(),jsonObject1);
                }
            };

            // Reuses the queue created by the country download when it exists; onDestroy may have
            // cleared it, in which case a new one is built.
            if (requestQueue==null) {
                requestQueue=Volley.newRequestQueue(getContext());
            }

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1,1.0f));
            requestQueue.add(stringRequest);
        }
        catch (Exception exception) {
            // Failures while building or queuing the request end here with a toast. The dialog and
            // the disabled button are not restored on this path.
            try {
                Toast toast = Toast.makeText(
                        getContext(),
                        R.string.error,
                        Toast.LENGTH_SHORT
                );
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(),"123","Request - Error: "+exception.getMessage());
            }
            catch (Exception ignored) {
            }
        }
    }
}
