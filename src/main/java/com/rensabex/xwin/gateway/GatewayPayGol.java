/*
 * Runs a three-step payment flow inside one fragment. update() posts a delayed first POST that
 * reserves a transaction and returns the available payment methods. The submit button sends the
 * chosen method and the buyer's details in a second POST, whose reply URL opens in a WebView. When
 * that WebView reaches a known return page, active() asks the server for the final outcome and
 * turns it into a dialog that leads to another screen. All requests go to one endpoint and differ
 * only by the "on" value; they share one lazily created Volley queue that onDestroy cancels.
 * transactionId from the first reply and paymentId from the second are kept in fields and sent
 * with later requests, so the steps must run in that order, and cancel() releases a reserved
 * transaction when the user leaves early.
 */
package com.rensabex.xwin.gateway;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.rensabex.xwin.main.Account;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.MessageList;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that hosts the whole flow. Everything it needs arrives through its argument bundle, and
 * its request and screen state lives in plain fields. Any new view therefore starts over from
 * update(), which onViewCreated calls.
 */
public class GatewayPayGol extends Fragment {
    /**
     * type, code, amount and currency come from the arguments and are echoed to the server
     * unchanged, while amountDefault and currencyDefault decide the gateway country, amount and
     * currency in update(). transactionId is filled from the first reply's "alid" and paymentId
     * from the second reply's "pid". Both start as empty strings, so the back button and later
     * steps can tell whether a transaction has been reserved yet.
     */
    private String type, amount, amountDefault, currency, currencyDefault, transactionId = "", paymentId = "",
            code, extraIdType, extraIdSubType, extraId;
    /**
     * At most one security countdown runs at a time. Each status "2" branch cancels the previous
     * timer before creating a new one, because two live timers would each call update() when they
     * finished.
     */
    private CountDownTimer countDownTimer = null;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Assigned only when the second step's reply has status "1"; until then the WebView in the
     * layout stays unconfigured.
     */
    private WebView webView = null;
    private View view;
    /**
     * Created on first use by whichever request method runs first and shared by all four.
     * onDestroy cancels everything on it and sets it to null, and each sender checks for null and
     * builds a fresh queue, so a request made afterwards still has somewhere to go.
     */
    private RequestQueue requestQueue = null;
    /**
     * Guards update(): it is set when a first-step request is scheduled and cleared by that
     * request's reply handling. While it is true, further calls from the retry button or from a
     * countdown's end do nothing.
     */
    private boolean loading = false;
    /**
     * Loading dialog shown while the second step is validated and sent. Each validation failure
     * dismisses it before returning, and the second step's reply and error listeners dismiss it as
     * well.
     */
    private Dialog dialog;

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view to the container itself.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gateway_pay_gol, viewGroup, false);
    }

    @Override public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Kept in a field because the click listeners, spinner listener and network callbacks
        // created later look up their views through it.
        this.view = view;
        try {
            new DBHelper(getContext()).addTrack(getContext(), "155", "Enter");
            // The "ga" preference is reset to "0" on every entry; within this class only the
            // success path of active() sets it to "10".
            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", "0").apply();
            Bundle b = getArguments();
            // These arguments are read without a presence check, so a missing key leaves its field
            // null. A null currencyDefault, for example, makes the switch in update() throw into
            // that method's catch block and show the error toast.
            type = b.getString("ty");
            code = b.getString("co");
            // The three extra-id values are optional and default to empty strings. They are sent
            // with the first request and passed to Gateway.show after a success or a pending
            // result.
            extraIdType = b.containsKey("eidty") ? b.getString("eidty") : "";
            extraIdSubType = b.containsKey("eidsty") ? b.getString("eidsty") : "";
            extraId = b.containsKey("eid") ? b.getString("eid") : "";
            amount = b.getString("am");
            amountDefault = b.getString("amd");
            currency = b.getString("cu");
            currencyDefault = b.getString("cud");
            // The same font asset is applied to the title and description views. Each reply that
            // needs the font loads it again with createFromAsset rather than reusing this
            // instance.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(typeface);
            ((TextView) view.findViewById(R.id.de)).setTypeface(typeface);
            // Back button. If a status "1" reply has already stored a transactionId (as judged by
            // Util.isNull), cancel() asks the server to release that transaction before the
            // fragment is popped. The cancel request is fire-and-forget, so popping does not wait
            // for it.
            view.findViewById(R.id.ba).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                try {
                    if(!Util.isNull(transactionId))
                        cancel();
                    getActivity().getSupportFragmentManager().popBackStack();
                    // Tracked after the pop is requested. popBackStack only queues the
                    // transaction, so the fragment and its context are still available at this
                    // point.
                    new DBHelper(getContext()).addTrack(getContext(), "155", "Back");
                } catch (Exception e) {
                    // Any failure while leaving is reported with the shared styled error toast and
                    // a tracked message that carries the exception text.
                    try {
                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        new DBHelper(getContext()).addTrack(getContext(), "155", "Back - Error: " + e.getMessage());
                    } catch (Exception ignored) {}
                }
            }});
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // Retry simply runs update() again. Because of the loading flag, extra taps while a
            // request is pending have no effect.
            retry.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                update();
            }});
            // Starts the first request as soon as the view exists, once both listeners are in
            // place.
            update();
        } catch (Exception e) {
            // Setup failures end here, such as a missing view or an unreadable font asset. The
            // user sees the generic toast and the message is tracked. If update() was never
            // reached, no request is started and the screen keeps its inflated state.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "155", "Error: " + e.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * Gives the root view focus each time the fragment resumes, so that its key listener receives
     * hardware key events.
     */
    @Override public void onResume() {
        super.onResume();
        try {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Returns true only for the back key's release, marking that one event as
                    // handled by this view. The back key's press and all other keys return false
                    // and continue through normal dispatch.
                    return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        } catch (Exception ignored) {}
    }

    @Override public void onDestroy() {
        super.onDestroy();
        try {
            // Cancels every pending request through a filter that accepts all requests, so no
            // reply callback runs against the destroyed fragment. The queue is then dropped, and
            // any later sender builds a new one.
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() { @Override public boolean apply(Request<?> request) {
                    return true;
                }});
                requestQueue = null;
            }
        } catch (Exception ignored) {}
    }

    /**
     * Resets the screen to its loading state and schedules the first-step request. The method form
     * and the security-wait view are not restored here; the reply decides which one to reveal.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                // Hides the security-wait panel (se) and the method form (rl) and shows only the
                // progress indicator, so an earlier countdown or form does not stay visible while
                // the new request runs.
                view.findViewById(R.id.se).setVisibility(View.GONE);
                view.findViewById(R.id.rl).setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // The Handler is bound to the calling thread's looper, normally the main thread,
                // so the runnable builds and queues the request there after a 100 ms delay.
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override public void run() {
                        try {
                            // Chooses the gateway-side values from the default currency. For the
                            // six listed currencies the country code is set and commas are
                            // stripped from the amount. For example, amountDefault "1,250.00" with
                            // "MXN" gives pgCountry "MX", pgAmount "1250.00" and pgCurrency "MXN".
                            // Any other default currency leaves the country empty and fills amount
                            // and currency only when the user's currency is "EUR"; otherwise all
                            // three are sent as empty strings.
                            String pgCountry = "", pgAmount = "", pgCurrency = "";
                            switch (currencyDefault) {
                                case "ARS": pgCountry = "AR"; pgAmount = amountDefault.replaceAll(",", ""); pgCurrency = currencyDefault; break;
                                case "BRL": pgCountry = "BR"; pgAmount = amountDefault.replaceAll(",", ""); pgCurrency = currencyDefault; break;
                                case "CLP": pgCountry = "CL"; pgAmount = amountDefault.replaceAll(",", ""); pgCurrency = currencyDefault; break;
                                case "COP": pgCountry = "CO"; pgAmount = amountDefault.replaceAll(",", ""); pgCurrency = currencyDefault; break;
                                case "MXN": pgCountry = "MX"; pgAmount = amountDefault.replaceAll(",", ""); pgCurrency = currencyDefault; break;
                                case "PEN": pgCountry = "PE"; pgAmount = amountDefault.replaceAll(",", ""); pgCurrency = currencyDefault; break;
                                default: if(currency.equals("EUR")) { pgAmount = amount; pgCurrency = currency; } break;
                            }
                            // Passes the computed values to the first-step add overload, which
                            // also sends the original amount and currency unchanged.
                            add(pgCountry, pgAmount, pgCurrency);
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "155", "Error: " + e.getMessage());
                            } catch (Exception ignored) {}
                        }
                    }
                };
                handler.postDelayed(runnable, 100);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "155", "Error: " + e.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * First step: posts operation "36" with the purchase details, the extra ids and the gateway
     * values from update(). A status "1" reply builds the method picker, status "2" starts a
     * security countdown, and anything else offers retry. The reply listener always ends by hiding
     * the progress indicator and clearing loading. The error listener does the same in both its
     * online and offline branches.
     */
    private void add(final String pgCountry, final String pgAmount, final String pgCurrency) {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "36");
            parameters.put("ty", type);
            parameters.put("co", code);
            parameters.put("am", amount);
            parameters.put("cu", currency);
            parameters.put("pgco", pgCountry);
            parameters.put("pgam", pgAmount);
            parameters.put("pgcu", pgCurrency);
            parameters.put("eidty", extraIdType);
            parameters.put("eidsty", extraIdSubType);
            parameters.put("eid", extraId);
            // One endpoint serves all four requests in this class; the server tells them apart by
            // the "on" parameter placed in the JSON object.
            final StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp",
                    new Response.Listener<String>() { @Override public void onResponse(String response) {
                        try {
                            // A null or empty body, an HTML page (any body containing "DOCTYPE")
                            // or the bare text "0" counts as failure. Network.isOnline then
                            // decides whether the retry button shows the network error text or the
                            // server error text.
                            if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                if (!Network.isOnline(getContext())) {
                                    retry.setText(R.string.error_network);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    loading = false;
                                    new DBHelper(getContext()).addTrack(getContext(), "155", "Error Network");
                                } else {
                                    retry.setText(R.string.error_server);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    loading = false;
                                    new DBHelper(getContext()).addTrack(getContext(), "155", "Error Server");
                                }
                            } else {
                                // Any other body must be JSON with a status string "s". A parse
                                // error or a missing key falls to the catch below, which shows
                                // retry.
                                JSONObject object = new JSONObject(response.trim());
                                switch (object.getString("s")) {
                                    case "1":
                                        // The reserved transaction id is stored first, so the back
                                        // button can release it even if building the form fails
                                        // later in this branch.
                                        transactionId = object.getString("alid");
                                        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                                        // Each entry of "mes" must carry "co", "na" and "im", or
                                        // the loop throws and retry appears. The JSON array itself
                                        // is kept final, because the spinner listener and the
                                        // submit button look methods up in it by position.
                                        final JSONArray methods = object.getJSONArray("mes");
                                        ArrayList<MethodItem> arrayList = new ArrayList<>();
                                        MethodItem methodItem;
                                        for (int i = 0; i < methods.length(); i++) {
                                            JSONObject method = methods.getJSONObject(i);
                                            methodItem = new MethodItem(method.getString("co"), method.getString("na"), method.getString("im"));
                                            arrayList.add(methodItem);
                                        }
                                        // The adapter's rows are in the same order as the "mes"
                                        // array, which is what lets a spinner position index the
                                        // array directly.
                                        MethodAdapter methodAdapter = new MethodAdapter(getContext(), arrayList);
                                        Spinner spinner = view.findViewById(R.id.me);
                                        spinner.setAdapter(methodAdapter);
                                        // Tints the spinner's background white through a SRC_ATOP
                                        // color filter.
                                        spinner.getBackground().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                try {
                                                    // The selected method's "pa" object lists the input
                                                    // fields it needs. A field is shown when its key
                                                    // (em, fna, lna, pid or ph) is present, whatever its
                                                    // value, and hidden otherwise; visibility later
                                                    // decides which fields are read and validated.
                                                    JSONObject paymentArea = methods.getJSONObject(position).getJSONObject("pa");
                                                    getActivity().findViewById(R.id.em).setVisibility(paymentArea.has("em") ? View.VISIBLE : View.GONE);
                                                    getActivity().findViewById(R.id.fna).setVisibility(paymentArea.has("fna") ? View.VISIBLE : View.GONE);
                                                    getActivity().findViewById(R.id.lna).setVisibility(paymentArea.has("lna") ? View.VISIBLE : View.GONE);
                                                    getActivity().findViewById(R.id.pid).setVisibility(paymentArea.has("pid") ? View.VISIBLE : View.GONE);
                                                    getActivity().findViewById(R.id.ph).setVisibility(paymentArea.has("ph") ? View.VISIBLE : View.GONE);
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        new DBHelper(getContext()).addTrack(getContext(), "155", "Select Method - Error: " + e.getMessage());
                                                    } catch (Exception ignored) {}
                                                }
                                            }
                                            @Override public void onNothingSelected(AdapterView<?> parent) {}
                                        });
                                        Button button = view.findViewById(R.id.bu);
                                        button.setTypeface(typeface);
                                        // Submit handler. The button is disabled at once, so
                                        // repeated taps are ignored until a validation failure, an
                                        // offline check or a reply re-enables it. The keyboard is
                                        // hidden before the loading dialog appears.
                                        button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                                            Button button = view.findViewById(R.id.bu);
                                            try {
                                                if(button.isEnabled()) {
                                                    button.setEnabled(false);
                                                    button.setText(getResources().getString(R.string.submit));
                                                    InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    if (manager != null)
                                                        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                                    new DBHelper(getContext()).addTrack(getContext(), "155", "Add");
                                                    // The dialog uses the loading style and layout and
                                                    // cannot be dismissed by the user. The dialog field
                                                    // is overwritten on each submit, so later dismiss
                                                    // calls close the most recent one.
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                                    builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                                    dialog = builder.create();
                                                    dialog.setCancelable(false);
                                                    dialog.show();
                                                    // An offline device stops here: the toast appears,
                                                    // the button comes back and the dialog closes
                                                    // without contacting the server.
                                                    if (!Network.isOnline(getContext())) {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        button.setEnabled(true);
                                                        dialog.dismiss();
                                                        new DBHelper(getContext()).addTrack(getContext(), "155", "Add - Error Network");
                                                    } else {
                                                        Spinner spinner = view.findViewById(R.id.me);
                                                        // Reads the method code from "mes" at the spinner's
                                                        // current position rather than through the adapter,
                                                        // which exposes no items.
                                                        final String methodCode = methods.getJSONObject(spinner.getSelectedItemPosition()).getString("co");
                                                        // Each field is read only when its view is visible,
                                                        // that is, only when the selected method asked for
                                                        // it; hidden fields are sent as empty strings. A
                                                        // visible field that is blank after trimming shows
                                                        // its own toast, re-enables the button and dismisses
                                                        // the dialog before returning, so no partial request
                                                        // is sent.
                                                        String email = "";
                                                        if(view.findViewById(R.id.em).getVisibility() == View.VISIBLE) {
                                                            email = ((EditText) view.findViewById(R.id.em)).getText().toString().trim();
                                                            if (Util.isNull(email) || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                                                Toast toast = Toast.makeText(getContext(), R.string.errorEmail, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                button.setEnabled(true);
                                                                dialog.dismiss();
                                                                new DBHelper(getContext()).addTrack(getContext(), "155", "Add - Error Email");
                                                                return;
                                                            }
                                                        }
                                                        String firstName = "";
                                                        if(view.findViewById(R.id.fna).getVisibility() == View.VISIBLE) {
                                                            firstName = ((EditText) view.findViewById(R.id.fna)).getText().toString().trim();
                                                            if (Util.isNull(firstName)) {
                                                                Toast toast = Toast.makeText(getContext(), R.string.errorFirstName, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                button.setEnabled(true);
                                                                dialog.dismiss();
                                                                new DBHelper(getContext()).addTrack(getContext(), "155", "Add - Error First Name");
                                                                return;
                                                            }
                                                        }
                                                        String lastName = "";
                                                        if(view.findViewById(R.id.lna).getVisibility() == View.VISIBLE) {
                                                            lastName = ((EditText) view.findViewById(R.id.lna)).getText().toString().trim();
                                                            if (Util.isNull(lastName)) {
                                                                Toast toast = Toast.makeText(getContext(), R.string.errorLastName, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                button.setEnabled(true);
                                                                dialog.dismiss();
                                                                new DBHelper(getContext()).addTrack(getContext(), "155", "Add - Error Last Name");
                                                                return;
                                                            }
                                                        }
                                                        String personalId = "";
                                                        if(view.findViewById(R.id.pid).getVisibility() == View.VISIBLE) {
                                                            // The personal id, like the names and the phone, is
                                                            // checked only for emptiness after trimming; its
                                                            // format is not checked.
                                                            personalId = ((EditText) view.findViewById(R.id.pid)).getText().toString().trim();
                                                            if (Util.isNull(personalId)) {
                                                                Toast toast = Toast.makeText(getContext(), R.string.errorPersonalId, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                button.setEnabled(true);
                                                                dialog.dismiss();
                                                                new DBHelper(getContext()).addTrack(getContext(), "155", "Add - Error Personal Id");
                                                                return;
                                                            }
                                                        }
                                                        String phone = "";
                                                        if(view.findViewById(R.id.ph).getVisibility() == View.VISIBLE) {
                                                            phone = ((EditText) view.findViewById(R.id.ph)).getText().toString().trim();
                                                            if (Util.isNull(phone)) {
                                                                Toast toast = Toast.makeText(getContext(), R.string.errorPhone, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                button.setEnabled(true);
                                                                dialog.dismiss();
                                                                new DBHelper(getContext()).addTrack(getContext(), "155", "Add - Error Phone");
                                                                return;
                                                            }
                                                        }
                                                        // The second step runs only after every visible
                                                        // field has passed. The loading dialog stays up
                                                        // until that request's reply or error arrives.
                                                        add(methodCode, email, firstName, lastName, personalId, phone);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Unexpected failures end here, for example a
                                                // selected position of -1 when nothing is selected,
                                                // which has no entry in "mes". The button gets the
                                                // retry text back and is re-enabled, and the dialog
                                                // closes.
                                                try {
                                                    button.setText(getResources().getString(R.string.retry));
                                                    button.setEnabled(true);
                                                    dialog.dismiss();
                                                    new DBHelper(getContext()).addTrack(getContext(), "155", "Add - Error: " + e.getMessage());
                                                } catch (Exception ignored) {}
                                            }
                                        }});
                                        // The form is revealed only after the picker and the
                                        // button are fully wired, and the retry button is hidden.
                                        view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                        retry.setVisibility(View.GONE);
                                        break;
                                    case "2":
                                        // Status "2" is a wait imposed by the server. "ti" gives
                                        // its length in milliseconds, the time left is shown as a
                                        // mm:ss countdown, and when the wait ends update()
                                        // requests the first step again.
                                        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                                        ((TextView) view.findViewById(R.id.se_te)).setTypeface(typeface);
                                        ((TextView) view.findViewById(R.id.se_dl)).setTypeface(typeface);
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                            countDownTimer = null;
                                        }
                                        // "ti" is read while the timer is being constructed, so a
                                        // missing or non-numeric value throws into the catch and
                                        // shows retry instead of a countdown.
                                        countDownTimer = new CountDownTimer(object.getLong("ti"), 1000) {
                                            public void onTick(long millisUntilFinished) {
                                                try {
                                                    // The % 3600 drops whole hours, so only minutes and
                                                    // seconds are shown. For example, 125000 ms left
                                                    // shows 02:05, and 3725000 ms left also shows 02:05.
                                                    long seconds = millisUntilFinished / 1000;
                                                    ((TextView) view.findViewById(R.id.se_dl)).setText(String.format("%02d:%02d", (seconds % 3600) / 60, seconds % 60));
                                                } catch (Exception ignored) {}
                                            }
                                            public void onFinish() {
                                                // Re-enters update(). This reaches the network
                                                // because loading was cleared when this reply was
                                                // handled.
                                                update();
                                            }
                                        };
                                        countDownTimer.start();
                                        view.findViewById(R.id.se).setVisibility(View.VISIBLE);
                                        retry.setVisibility(View.GONE);
                                        new DBHelper(getContext()).addTrack(getContext(), "155", "Error Security");
                                        break;
                                    // Any other status, "0" included, offers retry with the
                                    // generic retry text and no server message.
                                    default:
                                        retry.setText(R.string.retry);
                                        retry.setVisibility(View.VISIBLE);
                                        new DBHelper(getContext()).addTrack(getContext(), "155", "Error");
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            // JSON errors and missing views also end with retry visible; the
                            // exception text is tracked.
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(), "155", "Error: " + e.getMessage());
                            } catch (Exception ignored) {}
                        }
                        // Runs after every branch above, including the failure branches that
                        // already did the same. This makes the loading state end however the reply
                        // was handled.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                }}, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                    try {
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "155", "Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "155", "Error Server");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "155", "Error: " + e.getMessage());
                        } catch (Exception ignored) {}
                    }
                }}) {
                // Volley calls this while building the POST body. Network.getParameters receives
                // the context and the JSON object and returns the form fields.
                @Override protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }};
            // Lazily creates the shared queue. After onDestroy has set it to null, the next
            // request made here creates a new one.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            // A zero initial timeout, which the platform HTTP connection treats as no time limit,
            // and a negative retry count, so a failed attempt is reported to the error listener
            // rather than resent.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(request);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "155", "Error: " + e.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * Second step: posts operation "37" with the reserved transactionId, the chosen method code
     * and the five buyer fields, which are empty when the method did not ask for them. Status "1"
     * replaces the form with a WebView on the returned payment page. Status "2" starts the same
     * security countdown as the first step. Any other status re-enables the button with the retry
     * text.
     */
    private void add(String method, String email, String firstName, String lastName, String personalId, String phone) {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("on", "37");
            parameters.put("alid", transactionId);
            parameters.put("me", method);
            parameters.put("em", email);
            parameters.put("fna", firstName);
            parameters.put("lna", lastName);
            parameters.put("pid", personalId);
            parameters.put("ph", phone);
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp",
                    new Response.Listener<String>() { @Override public void onResponse(String response) {
                        // The button is looked up before the try block, so both the success path
                        // and the catch can restore it.
                        Button button = view.findViewById(R.id.bu);
                        try {
                            // The loading dialog closes before parsing, so it disappears even when
                            // the body is not JSON.
                            dialog.dismiss();
                            JSONObject object = new JSONObject(response.trim());
                            switch (object.getString("s")) {
                                case "1":
                                    // paymentId is stored here because active() sends it together
                                    // with transactionId once the payment page returns.
                                    paymentId = object.getString("pid");
                                    // Hides the form container, then gives the WebView JavaScript,
                                    // DOM storage, a plain WebChromeClient and a transparent
                                    // background before any page is loaded.
                                    view.findViewById(R.id.bo).setVisibility(View.GONE);
                                    webView = view.findViewById(R.id.wv);
                                    webView.getSettings().setJavaScriptEnabled(true);
                                    webView.setWebChromeClient(new WebChromeClient());
                                    webView.getSettings().setDomStorageEnabled(true);
                                    webView.setBackgroundColor(Color.TRANSPARENT);
                                    webView.setWebViewClient(new WebViewClient() {
                                        // Decides where a link opens. The URL becomes an
                                        // ACTION_VIEW intent and the installed handlers are
                                        // queried. With no handler, returning false lets the
                                        // WebView load the URL itself. If the one package checked
                                        // in the loop is among the handlers, the URL is loaded
                                        // here and true is returned. Otherwise the intent starts
                                        // another app and the WebView stays on its current page.
                                        // An exception also returns true, so that navigation
                                        // simply does not happen.
                                        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                List<ResolveInfo> appList = getContext().getPackageManager().queryIntentActivities(intent, 0);
                                                if (appList.size() == 0)
                                                    return false;
                                                for (ResolveInfo app : appList)
                                                    if (app.activityInfo.packageName.equals("com.android.browser")) {
                                                        webView.loadUrl(url);
                                                        return true;
                                                    }
                                                getContext().startActivity(intent);
                                            } catch (Exception ignored) {}
                                            return true;
                                        }
                                        // Makes the same decision for the request-based callback.
                                        // The work is wrapped in a LOLLIPOP version check, and
                                        // below that level nothing is launched and true is
                                        // returned.
                                        @Override public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                                            try {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    String url = request.getUrl().toString();
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    List<ResolveInfo> appList = getContext().getPackageManager().queryIntentActivities(intent, 0);
                                                    if (appList.size() == 0)
                                                        return false;
                                                    for (ResolveInfo app : appList)
                                                        if (app.activityInfo.packageName.equals("com.android.browser")) {
                                                            webView.loadUrl(url);
                                                            return true;
                                                        }
                                                    getContext().startActivity(intent);
                                                }
                                            } catch (Exception ignored) {}
                                            return true;
                                        }
                                        // When a finished page's URL begins with the given return
                                        // prefix, the WebView is hidden and active() asks the
                                        // server for the result. GatewayPayGol.this is needed
                                        // because the callback's parameter named view hides the
                                        // fragment's field.
                                        @Override public void onPageFinished(WebView view, String url) {
                                            super.onPageFinished(view, url);
                                            try {
                                                if (url.startsWith("http://203.0.113.10/android16/payGol.jsp")) {
                                                    GatewayPayGol.this.view.findViewById(R.id.wv).setVisibility(View.GONE);
                                                    active();
                                                }
                                            } catch (Exception ignored) {}
                                        }
                                    });
                                    // The page address comes from the reply's "url". A missing key
                                    // throws before the WebView is made visible, and the catch
                                    // then offers retry on the button.
                                    webView.loadUrl(object.getString("url"));
                                    webView.setVisibility(View.VISIBLE);
                                    break;
                                // Although it is written before case "2", default runs only for
                                // statuses other than "1" and "2": Java matches the case labels
                                // first, and the break keeps default from falling into "2". A
                                // server message in "e" is shown in a plain OK dialog, whose local
                                // name hides the loading-dialog field.
                                default:
                                    if(object.has("e")) {
                                        AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(object.getString("e")).setCancelable(false).
                                                setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            dialog.dismiss();
                                                        } catch (Exception ignored) {}
                                                    }
                                                }).show();
                                    }
                                    button.setText(getResources().getString(R.string.retry));
                                    button.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "155", "Add - Error");
                                    break;
                                // Same countdown as the first step. The button is re-enabled here,
                                // and when the time ends update() fetches and rebuilds the method
                                // list from scratch.
                                case "2":
                                    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                                    ((TextView) view.findViewById(R.id.se_te)).setTypeface(typeface);
                                    ((TextView) view.findViewById(R.id.se_dl)).setTypeface(typeface);
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }
                                    countDownTimer = new CountDownTimer(object.getLong("ti"), 1000) {
                                        public void onTick(long millisUntilFinished) {
                                            try {
                                                long seconds = millisUntilFinished / 1000;
                                                ((TextView) view.findViewById(R.id.se_dl)).setText(String.format("%02d:%02d", (seconds % 3600) / 60, seconds % 60));
                                            } catch (Exception ignored) {}
                                        }
                                        public void onFinish() {
                                            update();
                                        }
                                    };
                                    countDownTimer.start();
                                    view.findViewById(R.id.se).setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);
                                    button.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "155", "Add - Error Security");
                                    break;
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed restores the button with the retry
                            // text. The loading dialog has already been dismissed above.
                            try {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "155", "Add - Error: " + e.getMessage());
                            } catch (Exception ignored) {}
                        }
                }}, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                    Button button = view.findViewById(R.id.bu);
                    try {
                        dialog.dismiss();
                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "155", "Add - Error");
                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "155", "Add - Error: " + e.getMessage());
                        } catch (Exception ignored) {}
                    }
                }}) {
                @Override protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }};
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(request);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "155", "Add - Error: " + e.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * Third step: posts operation "38" with transactionId and paymentId after the WebView reaches
     * the return page, and turns the outcome into a non-cancelable dialog. An empty or unusable
     * reply, or a transport error, offers two choices. Retry calls active() again with the same
     * ids. Close sends cancel() and pops this fragment.
     */
    private void active() {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("on", "38");
            parameters.put("alid", transactionId);
            parameters.put("pid", paymentId);
            final StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp",
                    new Response.Listener<String>() { @Override public void onResponse(String response) {
                        try {
                            // Uses the same failure test as the first step. The choice is offered
                            // in a dialog because the form was hidden when the payment page
                            // opened.
                            if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                if (!Network.isOnline(getContext())) {
                                    AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error_network)).setCancelable(false).
                                            setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                                @Override public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        dialog.dismiss();
                                                        // Retrying repeats the same request; the ids stored
                                                        // in the fields have not changed.
                                                        active();
                                                        new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error Network");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error: " + e.getMessage());
                                                        } catch (Exception ignored) {}
                                                    }
                                                }
                                            }).
                                            setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                                @Override public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        dialog.dismiss();
                                                        // Closing releases the reserved transaction through
                                                        // cancel() and then leaves the screen.
                                                        cancel();
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                        new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error Network - Cancel");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error: " + e.getMessage());
                                                        } catch (Exception ignored) {}
                                                    }
                                                }
                                            }).show();
                                } else {
                                    AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error_server)).setCancelable(false).
                                            setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                                @Override public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        dialog.dismiss();
                                                        active();
                                                        new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error Server");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error: " + e.getMessage());
                                                        } catch (Exception ignored) {}
                                                    }
                                                }
                                            }).
                                            setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                                @Override public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        dialog.dismiss();
                                                        cancel();
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                        new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error Server - Cancel");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error: " + e.getMessage());
                                                        } catch (Exception ignored) {}
                                                    }
                                                }
                                            }).show();
                                }
                            } else {
                                JSONObject object = new JSONObject(response.trim());
                                // The account id is optional. When present, it sends the "0" and
                                // "2" outcomes to the Account screen for that id.
                                String accountId = object.has("aid") ? object.getString("aid") : "";
                                // Status values other than "0" to "3" match no case, so no dialog
                                // is shown and nothing on screen changes after the WebView was
                                // hidden.
                                switch (object.getString("s")) {
                                    // Success. On OK, the "ga" preference becomes "10" and the
                                    // drawer is shown. Every back-stack entry down to and
                                    // including the one named "Gateway" is then removed
                                    // (POP_BACK_STACK_INCLUSIVE). Finally Gateway.show and
                                    // Drawer.get are called with the stored extra ids, the context
                                    // and the activity.
                                    case "1":
                                        new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewaySuccessMessage)).setCancelable(false).
                                                setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            dialog.dismiss();
                                                            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", "10").apply();
                                                            Drawer.show(getActivity());
                                                            getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                            Gateway.show(extraIdType, extraIdSubType, extraId, getContext(), getActivity());
                                                            Drawer.get(getContext(), getActivity());
                                                            new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Success");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Success - Error: " + e.getMessage());
                                                            } catch (Exception ignored) {}
                                                        }
                                                    }
                                                }).show();
                                        break;
                                    // Failure. By operator precedence the ternary yields either
                                    // the server's "e" text alone, when an account id exists, or
                                    // the failed-text resource with "e" appended in parentheses.
                                    // For example, with no account id and e = "X", the message is
                                    // the resource text followed by " (X)". The positive button
                                    // reads verify or OK to match.
                                    case "0":
                                        new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Failed" + (object.has("e") ? ": " + object.getString("e") : ""));
                                        new AlertDialog.Builder(getContext()).setMessage(!Util.isNull(accountId) ? object.getString("e") : getResources().getString(R.string.gatewayFailed) +
                                                (object.has("e") ? " (" + object.getString("e") + ")" : "")).setCancelable(false).
                                                setPositiveButton(!Util.isNull(accountId) ? getResources().getString(R.string.gatewayVerify) : getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            dialog.dismiss();
                                                            // With an account id, the gateway entries are popped
                                                            // and an Account fragment for that id replaces the
                                                            // content area; it is added to the back stack and
                                                            // committed allowing state loss. Without an account
                                                            // id, only this fragment is popped.
                                                            if(!Util.isNull(accountId)) {
                                                                Drawer.show(getActivity());
                                                                getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("aid", accountId);
                                                                Account account = new Account();
                                                                account.setArguments(bundle);
                                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, account).addToBackStack(null).commitAllowingStateLoss();
                                                            } else {
                                                                getActivity().getSupportFragmentManager().popBackStack();
                                                            }
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Failed - Error: " + e.getMessage());
                                                            } catch (Exception ignored) {}
                                                        }
                                                    }
                                                }).show();
                                        break;
                                    // Pending or account problem. The payment-id resource text has
                                    // its literal token paymentId replaced by the reply's "pid",
                                    // and the result goes in parentheses after the main message.
                                    // For example, if that resource read "Ref paymentId" and pid
                                    // were 42, the suffix would be " (Ref 42)".
                                    case "2":
                                        // With no account id, the payment counts as pending. After
                                        // OK, the gateway entries are popped and Gateway.show is
                                        // called again, but the "ga" preference is not changed
                                        // here.
                                        if (Util.isNull(accountId)) {
                                            new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Pending" + (object.has("pid") ? ": " + object.getString("pid") : ""));
                                            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewayPending) +
                                                    (object.has("pid") ? " (" + (getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", object.getString("pid"))) + ")" : "")).setCancelable(false).
                                                    setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                        @Override public void onClick(DialogInterface dialog, int id) {
                                                            try {
                                                                dialog.dismiss();
                                                                Drawer.show(getActivity());
                                                                getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                Gateway.show(extraIdType, extraIdSubType, extraId, getContext(), getActivity());
                                                            } catch (Exception e) {
                                                                try {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Pending - Error: " + e.getMessage());
                                                                } catch (Exception ignored) {}
                                                            }
                                                        }
                                                    }).show();
                                        } else {
                                            new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error Account" + (object.has("pid") ? ": " + object.getString("pid") : ""));
                                            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewayErrorAccount) +
                                                    (object.has("pid") ? " (" + (getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", object.getString("pid"))) + ")" : "")).setCancelable(false).
                                                    setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                        @Override public void onClick(DialogInterface dialog, int id) {
                                                            try {
                                                                dialog.dismiss();
                                                                Drawer.show(getActivity());
                                                                getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("aid", accountId);
                                                                Account account = new Account();
                                                                account.setArguments(bundle);
                                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, account).addToBackStack(null).commitAllowingStateLoss();
                                                            } catch (Exception e) {
                                                                try {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error Account - Error: " + e.getMessage());
                                                                } catch (Exception ignored) {}
                                                            }
                                                        }
                                                    }).show();
                                        }
                                        break;
                                    // Server-side problem. After OK, the gateway entries are
                                    // popped and a MessageList fragment replaces the content area.
                                    case "3":
                                        new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error Server" + (object.has("pid") ? ": " + object.getString("pid") : ""));
                                        new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewayErrorServer) +
                                                (object.has("pid") ? " (" + (getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", object.getString("pid"))) + ")" : "")).setCancelable(false).
                                                setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            dialog.dismiss();
                                                            Drawer.show(getActivity());
                                                            getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new MessageList()).addToBackStack(null).commitAllowingStateLoss();
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error Server - Error: " + e.getMessage());
                                                            } catch (Exception ignored) {}
                                                        }
                                                    }
                                                }).show();
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed, or that lacks "s", makes the fragment
                            // pop itself without showing any dialog.
                            try {
                                getActivity().getSupportFragmentManager().popBackStack();
                                new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error: " + e.getMessage());
                            } catch (Exception ignored) {}
                        }
                }}, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                    // Transport errors get the same network or server dialog as an empty reply,
                    // with the same retry and close actions.
                    try {
                        if (!Network.isOnline(getContext())) {
                            AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error_network)).setCancelable(false).
                                    setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();
                                                active();
                                                new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error Network");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error: " + e.getMessage());
                                                } catch (Exception ignored) {}
                                            }
                                        }
                                    }).
                                    setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();
                                                cancel();
                                                getActivity().getSupportFragmentManager().popBackStack();
                                                new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error Network - Cancel");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error: " + e.getMessage());
                                                } catch (Exception ignored) {}
                                            }
                                        }
                                    }).show();
                        } else {
                            AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error_server)).setCancelable(false).
                                    setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();
                                                active();
                                                new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error Server");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error: " + e.getMessage());
                                                } catch (Exception ignored) {}
                                            }
                                        }
                                    }).
                                    setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();
                                                cancel();
                                                getActivity().getSupportFragmentManager().popBackStack();
                                                new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error Server - Cancel");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error: " + e.getMessage());
                                                } catch (Exception ignored) {}
                                            }
                                        }
                                    }).show();
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error: " + e.getMessage());
                        } catch (Exception ignored) {}
                    }
                }}) {
                @Override protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }};
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(request);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "155", "Active - Error: " + e.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * Releases a reserved transaction by posting operation "25" with transactionId. Both reply
     * callbacks are empty, so the outcome is never shown or tracked; only a failure to build the
     * request is tracked.
     */
    private void cancel() {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("on", "25");
            parameters.put("alid", transactionId);
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp",
                    new Response.Listener<String>() { @Override public void onResponse(String response) {
                }}, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                }}) {
                @Override protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }};
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(request);
        } catch (Exception e) {
            try {
                new DBHelper(getContext()).addTrack(getContext(), "155", "Cancel - Error: " + e.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * Holds the code, display name and image value of one payment method from the "mes" array. The
     * values are set once in the constructor and only read afterwards.
     */
    class MethodItem {
        private String code, name, image;

        MethodItem(String code, String name, String image) {
            this.code = code;
            this.name = name;
            this.image = image;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }

    /**
     * Spinner adapter over the method list. BaseAdapter serves the dropdown rows through getView
     * as well, so the closed spinner and its open list show the same name and image.
     */
    class MethodAdapter extends BaseAdapter {
        private ArrayList<MethodItem> arrayList;
        private LayoutInflater layoutInflater;
        private Typeface typeface;

        MethodAdapter(Context context, ArrayList<MethodItem> arrayList) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            // The font is loaded once per adapter through the fragment's getContext(), not through
            // the constructor's context parameter.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
        }

        @Override public int getCount() {
            return arrayList.size();
        }

        /**
         * Returns no item object. The fragment looks methods up by position in the JSON array
         * instead of calling this.
         */
        @Override public Object getItem(int i) {
            return null;
        }

        /**
         * Every row reports id 0; the selection listener in this fragment ignores the id it
         * receives.
         */
        @Override public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses a recycled row when one is passed in and reads its ViewHolder from the tag, so
         * findViewById runs only for newly inflated rows.
         */
        @Override public View getView(int i, View view, ViewGroup parent) {
            try {
                ViewHolder viewHolder;
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.gateway_pay_gol_method_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.name = view.findViewById(R.id.me_na);
                    viewHolder.image = view.findViewById(R.id.me_im);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                viewHolder.name.setText(arrayList.get(i).getName());
                viewHolder.name.setTypeface(typeface);
                // Util.viewImage receives the literal label "ga-pg", the method's code and image
                // value, and the ImageView to fill.
                Util.viewImage(getContext(), "ga-pg", arrayList.get(i).getCode(), arrayList.get(i).getImage(), viewHolder.image);
            } catch (Exception e) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "155", "Method - Get View - Error: " + e.getMessage());
                } catch (Exception ignored) {}
            }
            return view;
        }

        /**
         * Caches the two child views of a row, so each inflated row looks them up only once.
         */
        class ViewHolder {
            TextView name;
            ImageView image;
        }
    }
}
