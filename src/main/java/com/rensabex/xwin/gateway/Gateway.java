/*
 * Shows a payment screen. It posts the selector fields from its arguments to the server, then
 * either opens a destination screen at once or fills in the price and a grid of available payment
 * gateways. Control runs onViewCreated → update → a delayed get → the Volley listeners. The
 * response handler builds GatewayItem rows, filtered by which gateway keys are present and by the
 * default currency, and GatewayAdapter draws them. A tap on a row, or a saved preference, calls
 * one gatewayX method, which copies the selector, price and currency fields into a bundle and
 * replaces this screen with that gateway's fragment. The loading and reload flags and the lazily
 * built requestQueue are shared by update, get, onStop and onStart. Together they keep a second
 * load from being queued while one is pending and restart a load that onStop interrupted.
 */
package com.rensabex.xwin.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.game.dice.Dice;
import com.rensabex.xwin.game.lottery.Lottery;
import com.rensabex.xwin.game.slot.Slot;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Must be created with an arguments bundle and shown inside a FragmentActivity whose layout holds
 * the R.id.fl container, because every navigation here replaces that container. A missing bundle
 * makes onViewCreated throw at the first containsKey and fall into its error toast.
 */
public class Gateway extends Fragment {

    /**
     * Read from the "ty" argument; a successful response overwrites it with "coty" when extraId is
     * set. The response handler uses it to pick the coin image for "1" and the gem image for "2";
     * any other value leaves the image as the layout had it. It is also copied unchanged into
     * every gateway bundle.
     */
    private String type;
    /**
     * Read from the "co" argument and, when extraId is set, from the response's "co". The response
     * handler runs it through Long.parseLong, so a non-numeric value throws there and the screen
     * ends on the retry button instead of the gateway list.
     */
    private String code;
    /**
     * The four currency fields stay null until the first response is parsed, and they are only
     * read after that: by getCountryCode, the currency gates in the response handler, the adapter
     * rows and the gatewayX bundles. Every gate and displayed amount uses the default pair
     * (currencyDefault, currencyDefaultSymbol); currency and currencySymbol are only passed on.
     */
    private String currency;
    private String currencySymbol;
    private String currencyDefault;
    private String currencyDefaultSymbol;
    /**
     * The three selectors come from the arguments and are "" when a key is absent. extraIdType
     * picks where exit and a "1" response navigate ("1" to "5"). A non-empty extraIdSubType sends
     * ticket types to the list page. extraId is appended to the ticket URL or handed to the game
     * fragment, and a non-empty extraId also lets the response override type and code.
     */
    private String extraIdType;
    private String extraIdSubType;
    private String extraId;
    /**
     * Filled from "am_co" and "am_cod". costDefault, formatted with the default currency, fills
     * the cost text, and both values are copied into every gateway bundle under the same keys.
     */
    private String cost;
    private String costDefault;

    /**
     * Root view kept so onResume can attach the back-key listener and the response handler can
     * still find its text and grid views after the request returns.
     */
    private View view;

    /**
     * The spinner and the retry button are toggled as a pair. update shows the spinner and hides
     * the button; every failure path hides the spinner and shows the button with a network, server
     * or plain retry message; and the button itself calls update again.
     */
    private AVLoadingIndicatorView progressBar;
    private Button retry;

    /**
     * Created on the first get and reused by later ones. onStop cancels everything queued in it
     * and sets it to null, so the next get builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from the start of update until a listener finishes handling the reply. While it is
     * true, update does nothing, so a second tap on retry cannot queue a second request.
     */
    private boolean loading = false;
    /**
     * Set by onStop only when it cancels a request that was still loading, so onStart runs update
     * once when the fragment starts again. Without it, the spinner would stay up with no request
     * behind it, because a cancelled Volley request calls neither listener.
     */
    private boolean reload = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.gateway, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The whole setup sits in one try. A missing arguments bundle, font asset or view id stops
        // setup part-way and shows the error toast instead of crashing, and views already set up
        // keep their listeners.
        try {
            this.view = view;
            // Records entry through DBHelper before any argument is read. Every addTrack call in
            // this class passes "11" as its first value, followed by a free-text event.
            new DBHelper(getContext()).addTrack(getContext(), "11", "Enter");
            Bundle arguments = getArguments();
            // The containsKey guards turn a missing key into "", so later code can compare and
            // concatenate these fields without null checks. A key present with a null value still
            // yields null.
            type = arguments.containsKey("ty") ? arguments.getString("ty") : "";
            code = arguments.containsKey("co") ? arguments.getString("co") : "";
            extraIdType = arguments.containsKey("eidty") ? arguments.getString("eidty") : "";
            extraIdSubType = arguments.containsKey("eidsty") ? arguments.getString("eidsty") : "";
            extraId = arguments.containsKey("eid") ? arguments.getString("eid") : "";
            // Hides the drawer while this screen is up. exit's yes button and a "1" response both
            // call Drawer.show before they pop this screen, so any new way out needs the same
            // call.
            Drawer.hide(getActivity());
            // createFromAsset throws if the font file is missing, which lands in the catch below
            // and skips the rest of setup, including the first load.
            Typeface typefaceBebasRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(typefaceBebasRegular);
            ((TextView) view.findViewById(R.id.de)).setTypeface(typefaceBebasRegular);
            ((ImageView) view.findViewById(R.id.cl)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon and the back key both go through the confirmation dialog in
                    // exit rather than leaving directly.
                    exit();
                }
            });
            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);
            // Retry reuses update, so a tap is ignored while loading is still true.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update();
                }
            });
            // Starts the first load. update only shows the spinner here; the request itself is
            // posted 100 ms later.
            update();
        } catch (Exception exception) {
            // The error path has its own try because showing a toast or writing a track can itself
            // throw. A second failure is swallowed so the fragment keeps running; the same nesting
            // recurs in every catch block of this class.
            try {
                // The toast is restyled through getView with the app's toast background and
                // centered on screen, the same four steps used by every error toast here.
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "11", "Error: " + exception.getMessage());
            } catch (Exception exception1) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Focus is claimed on each resume because a key listener on a view only receives key
            // events while that view holds focus. Without it, the back key would skip the exit
            // dialog.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Only ACTION_UP opens the dialog, so one press opens one dialog. The matching
                    // ACTION_DOWN returns false and goes on to default handling.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        exit();
                        // Returning true consumes the release, so it does not travel on to the
                        // activity's own key handling.
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception exception) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // reload is cleared before update so a failure inside update cannot trigger a second
        // restart on the next start.
        if (reload) {
            reload = false;
            update();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // With no queue, no request was ever sent or onStop already ran, so there is nothing
            // to cancel and reload stays unchanged.
            if (requestQueue != null) {
                // The filter accepts every request, so cancelAll drops all queued and in-flight
                // requests in this queue. Volley delivers nothing to either listener of a
                // cancelled request.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
                // loading must be cleared here because no listener will run for the cancelled
                // request; otherwise update's guard would block every later load. reload records
                // the interruption for onStart.
                if (loading) {
                    loading = false;
                    reload = true;
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Asks for confirmation before leaving. On yes it shows the drawer, pops this screen's
     * back-stack entries and opens the destination chosen by extraIdType. On cancel it only
     * records the choice. Nothing changes until a button is pressed, and if building the dialog
     * throws, the error toast appears instead.
     */
    private void exit() {
        try {
            new AlertDialog.Builder(getContext())
                    .setMessage(getResources().getString(R.string.cancelMessage))
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                // The drawer is shown again first because onViewCreated hid it for
                                // the life of this screen.
                                Drawer.show(getActivity());
                                // Pops entries down to and including the most recent one named
                                // "Gateway", the name each gatewayX method gives its transaction.
                                // The pop is queued, and the replace below is queued after it, so
                                // the destination lands on the stack left by the pop.
                                Gateway.this.getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                // Same destinations as the static show method. The one difference:
                                // an empty or unknown extraIdType adds nothing here and leaves
                                // whatever the pop uncovers, while show falls back to
                                // Drawer.setDefault.
                                switch (extraIdType) {
                                    case "1":
                                        // For type "1", a subtype for which Util.isNull is false
                                        // opens the ticket list page. Otherwise the single ticket
                                        // page opens with tid set to extraId; for example, extraId
                                        // "42" gives "/sport/ticket/?tid=42".
                                        if (!Util.isNull(extraIdSubType)) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", "/sport/ticket/list/");
                                            SiteWebView siteWebView = new SiteWebView();
                                            siteWebView.setArguments(bundle);
                                            // Destinations are added with a null back-stack name,
                                            // so a later pop by "Gateway" does not remove them.
                                            // commitAllowingStateLoss lets the commit go through
                                            // even after the activity has saved its state, and
                                            // that change is then lost if the state is restored.
                                            Gateway.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", "/sport/ticket/?tid=" + extraId);
                                            SiteWebView siteWebView = new SiteWebView();
                                            siteWebView.setArguments(bundle);
                                            Gateway.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                        }
                                        break;
                                    case "2":
                                        // Lottery, dice and slot each receive extraId under their
                                        // own key: ltid, dtid and ssid.
                                        Bundle bundleLottery = new Bundle();
                                        bundleLottery.putString("ltid", extraId);
                                        Lottery lottery = new Lottery();
                                        lottery.setArguments(bundleLottery);
                                        Gateway.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, lottery).addToBackStack(null).commitAllowingStateLoss();
                                        break;
                                    case "3":
                                        Bundle bundleDice = new Bundle();
                                        bundleDice.putString("dtid", extraId);
                                        Dice dice = new Dice();
                                        dice.setArguments(bundleDice);
                                        Gateway.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, dice).addToBackStack(null).commitAllowingStateLoss();
                                        break;
                                    case "4":
                                        // Type "4" works like type "1", except that the
                                        // single-ticket path uses the virtual prefix; with a
                                        // subtype it opens the same sport list page.
                                        if (!Util.isNull(extraIdSubType)) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", "/sport/ticket/list/");
                                            SiteWebView siteWebView = new SiteWebView();
                                            siteWebView.setArguments(bundle);
                                            Gateway.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", "/virtual/ticket/?tid=" + extraId);
                                            SiteWebView siteWebView = new SiteWebView();
                                            siteWebView.setArguments(bundle);
                                            Gateway.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                        }
                                        break;
                                    case "5":
                                        Bundle bundleSlot = new Bundle();
                                        bundleSlot.putString("ssid", extraId);
                                        Slot slot = new Slot();
                                        slot.setArguments(bundleSlot);
                                        Gateway.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, slot).addToBackStack(null).commitAllowingStateLoss();
                                        break;
                                }
                                // Recorded only after every step above succeeded; a throw anywhere
                                // before this goes to the catch and is recorded as an exit error
                                // instead.
                                new DBHelper(getContext()).addTrack(getContext(), "11", "Exit - Success");
                            } catch (Exception exception) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    new DBHelper(getContext()).addTrack(getContext(), "11", "Exit - Error: " + exception.getMessage());
                                } catch (Exception exception1) {
                                }
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // cancel dismisses the dialog and leaves the fragment, its back
                                // stack and the drawer as they were.
                                dialog.cancel();
                                new DBHelper(getContext()).addTrack(getContext(), "11", "Exit - Cancel");
                            } catch (Exception exception) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    new DBHelper(getContext()).addTrack(getContext(), "11", "Exit - Cancel - Error: " + exception.getMessage());
                                } catch (Exception exception1) {
                                }
                            }
                        }
                    })
                    .show();
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "11", "Exit - Error: " + exception.getMessage());
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Starts a load unless one is pending. It sets loading, swaps the retry button for the
     * spinner, and posts get on a Handler bound to the calling thread's looper with a 100 ms
     * delay. get therefore runs after this call returns, once the visibility changes are in place.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "11", "Error: " + exception.getMessage());
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Builds the request body and queues one POST. The JSON holds a fixed "on" value, the five
     * selector fields and the app's version code, and Volley later asks getParams for the form
     * fields. Replies come back through the two listeners below; an exception while building, such
     * as a failed package lookup, shows the error toast instead.
     */
    private void get() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("on", "2");
            jsonObject.put("ty", type);
            jsonObject.put("co", code);
            jsonObject.put("eidty", extraIdType);
            jsonObject.put("eidsty", extraIdSubType);
            jsonObject.put("eid", extraId);
            // The installed package's version code, read fresh on each call and sent as a decimal
            // string.
            jsonObject.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The else branch handles these as failures: a body for which Util.isNull
                        // is true, a body containing "DOCTYPE" (such as an HTML error page), or a
                        // trimmed body equal to "0". Only other bodies reach the parsing below.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            // A trimmed "1" with both extraIdType and extraId set skips the
                            // payment list. The screen is closed and the destination opened
                            // exactly as exit's yes button does, and the return stops further
                            // parsing. A "1" without those ids falls through to new JSONObject,
                            // which throws, so the screen ends on the retry button.
                            if (!Util.isNull(extraIdType) && !Util.isNull(extraId) && response.trim().equals("1")) {
                                Drawer.show(getActivity());
                                // Pops through the "Gateway" entry, as exit does, before queueing
                                // the destination, so the destination replaces this screen rather
                                // than stacking above it.
                                Gateway.this.getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                switch (extraIdType) {
                                    case "1":
                                        if (!Util.isNull(extraIdSubType)) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", "/sport/ticket/list/");
                                            SiteWebView siteWebView = new SiteWebView();
                                            siteWebView.setArguments(bundle);
                                            Gateway.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", "/sport/ticket/?tid=" + extraId);
                                            SiteWebView siteWebView = new SiteWebView();
                                            siteWebView.setArguments(bundle);
                                            Gateway.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                        }
                                        break;
                                    case "2":
                                        Bundle bundleLottery = new Bundle();
                                        bundleLottery.putString("ltid", extraId);
                                        Lottery lottery = new Lottery();
                                        lottery.setArguments(bundleLottery);
                                        Gateway.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, lottery).addToBackStack(null).commitAllowingStateLoss();
                                        break;
                                    case "3":
                                        Bundle bundleDice = new Bundle();
                                        bundleDice.putString("dtid", extraId);
                                        Dice dice = new Dice();
                                        dice.setArguments(bundleDice);
                                        Gateway.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, dice).addToBackStack(null).commitAllowingStateLoss();
                                        break;
                                    case "4":
                                        if (!Util.isNull(extraIdSubType)) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", "/sport/ticket/list/");
                                            SiteWebView siteWebView = new SiteWebView();
                                            siteWebView.setArguments(bundle);
                                            Gateway.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", "/virtual/ticket/?tid=" + extraId);
                                            SiteWebView siteWebView = new SiteWebView();
                                            siteWebView.setArguments(bundle);
                                            Gateway.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                        }
                                        break;
                                    case "5":
                                        Bundle bundleSlot = new Bundle();
                                        bundleSlot.putString("ssid", extraId);
                                        Slot slot = new Slot();
                                        slot.setArguments(bundleSlot);
                                        Gateway.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, slot).addToBackStack(null).commitAllowingStateLoss();
                                        break;
                                }
                                return;
                            }
                            // From here on, getString and getJSONObject throw JSONException when a
                            // key is missing. That jumps to the catch at the end and shows the
                            // retry button, while the views filled before that point keep their
                            // new values.
                            JSONObject jsonObject = new JSONObject(response.trim());
                            // With a non-empty extraId, the server supplies type and code;
                            // otherwise the values from the arguments are kept.
                            if (!Util.isNull(extraId)) {
                                type = jsonObject.getString("coty");
                                code = jsonObject.getString("co");
                            }
                            cost = jsonObject.getString("am_co");
                            costDefault = jsonObject.getString("am_cod");
                            currency = jsonObject.getString("cu");
                            currencySymbol = jsonObject.getString("cus");
                            currencyDefault = jsonObject.getString("cud");
                            currencyDefaultSymbol = jsonObject.getString("cuds");
                            Typeface typefaceBebasRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            Typeface typefaceAllerRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
                            ((TextView) view.findViewById(R.id.cot)).setTypeface(typefaceAllerRegular);
                            ImageView coinImageView = (ImageView) view.findViewById(R.id.coi);
                            // Only "1" and "2" change the image; any other type leaves the
                            // layout's default picture.
                            switch (type) {
                                case "1":
                                    coinImageView.setImageResource(R.drawable.coin_v1);
                                    break;
                                case "2":
                                    coinImageView.setImageResource(R.drawable.gem_v1);
                                    break;
                            }
                            TextView coTextView = (TextView) view.findViewById(R.id.co);
                            // Util.format receives the code as a long; for example, "500" becomes
                            // 500L before formatting, and a value such as "5.0" throws here.
                            coTextView.setText(Util.format(Long.parseLong(code)));
                            coTextView.setTypeface(typefaceAllerRegular);
                            TextView amCoTextView = (TextView) view.findViewById(R.id.am_co);
                            // The placeholder costValue inside the gatewayText3 string becomes the
                            // formatted default-currency cost wrapped in a colored font tag, and
                            // Html.fromHtml renders that tag. replaceAll treats costValue as a
                            // pattern, which matches literally because it has no special
                            // characters.
                            amCoTextView.setText(Html.fromHtml(getResources().getString(R.string.gatewayText3).replaceAll("costValue", "<font color='#FFCC00'>" + Util.getAmountForReplace(costDefault, currencyDefault, currencyDefaultSymbol) + "</font>")));
                            amCoTextView.setTypeface(typefaceAllerRegular);
                            ((TextView) view.findViewById(R.id.te)).setTypeface(typefaceBebasRegular);
                            // The response's "cc" is reduced by getCountryCode to a code that fits
                            // currencyDefault, or to "" when it does not; every GatewayItem gets
                            // this same result.
                            String countryCode = getCountryCode(jsonObject.getString("cc"));
                            JSONObject jsonGas = jsonObject.getJSONObject("gas");
                            // Items are appended in the order of the checks below, and that is
                            // their order in the grid. The first five keys (cc, pp, go, cb, pm)
                            // are added whenever present; each later one also needs
                            // currencyDefault in its own set.
                            ArrayList<GatewayItem> arrayList = new ArrayList<>();
                            if (jsonGas.has("cc")) {
                                JSONObject jsonStripe = jsonGas.getJSONObject("cc");
                                arrayList.add(new GatewayItem("Stripe", countryCode, jsonStripe));
                            }
                            if (jsonGas.has("pp")) {
                                JSONObject jsonPayPal = jsonGas.getJSONObject("pp");
                                arrayList.add(new GatewayItem("PayPal", countryCode, jsonPayPal));
                            }
                            if (jsonGas.has("go")) {
                                JSONObject jsonGoogle = jsonGas.getJSONObject("go");
                                arrayList.add(new GatewayItem("Google", countryCode, jsonGoogle));
                            }
                            if (jsonGas.has("cb")) {
                                JSONObject jsonCoinBase = jsonGas.getJSONObject("cb");
                                arrayList.add(new GatewayItem("CoinBase", countryCode, jsonCoinBase));
                            }
                            if (jsonGas.has("pm")) {
                                JSONObject jsonPerfectMoney = jsonGas.getJSONObject("pm");
                                arrayList.add(new GatewayItem("PerfectMoneyWebView", countryCode, jsonPerfectMoney));
                            }
                            if (jsonGas.has("po")) {
                                JSONObject jsonPayOp = jsonGas.getJSONObject("po");
                                // This currency list is repeated in case "11" of the preference
                                // switch below, so the two must change together or a saved choice
                                // could open a gateway that the list hides.
                                if (currencyDefault.equals("AUD")
                                        || currencyDefault.equals("BRL")
                                        || currencyDefault.equals("CLP")
                                        || currencyDefault.equals("COP")
                                        || currencyDefault.equals("EUR")
                                        || currencyDefault.equals("GBP")
                                        || currencyDefault.equals("HKD")
                                        || currencyDefault.equals("IDR")
                                        || currencyDefault.equals("INR")
                                        || currencyDefault.equals("JPY")
                                        || currencyDefault.equals("MXN")
                                        || currencyDefault.equals("PEN")
                                        || currencyDefault.equals("RUB")
                                        || currencyDefault.equals("TRY")
                                        || currencyDefault.equals("UAH")
                                        || currencyDefault.equals("USD")
                                        || currencyDefault.equals("UYU")
                                        || currencyDefault.equals("VND")
                                ) {
                                    arrayList.add(new GatewayItem("PayOpWebView", countryCode, jsonPayOp));
                                }
                            }
                            // This chain adds at most one "RaveSDK" item, because the else-if
                            // stops at the first flag in "st" that is "1" and whose currency test
                            // passes. Example: "KES" with sdk_ca "0", sdk_ba "1" and sdk_mp "1"
                            // fails the first test, skips ba and us because they need "NGN", and
                            // adds the item at mp. A missing "st" object or flag key throws.
                            if (jsonGas.has("ra")) {
                                JSONObject jsonRave = jsonGas.getJSONObject("ra");
                                if (jsonRave.getJSONObject("st").getString("sdk_ca").equals("1") && (currencyDefault.equals("NGN") || currencyDefault.equals("KES") || currencyDefault.equals("GHS") || currencyDefault.equals("ZAR") || currencyDefault.equals("RWF") || currencyDefault.equals("SLL") || currencyDefault.equals("XOF") || currencyDefault.equals("ZMW") || currencyDefault.equals("TZS") || currencyDefault.equals("UGX"))) {
                                    arrayList.add(new GatewayItem("RaveSDK", countryCode, jsonRave));
                                } else if (jsonRave.getJSONObject("st").getString("sdk_ba").equals("1") && currencyDefault.equals("NGN")) {
                                    arrayList.add(new GatewayItem("RaveSDK", countryCode, jsonRave));
                                } else if (jsonRave.getJSONObject("st").getString("sdk_us").equals("1") && currencyDefault.equals("NGN")) {
                                    arrayList.add(new GatewayItem("RaveSDK", countryCode, jsonRave));
                                } else if (jsonRave.getJSONObject("st").getString("sdk_mp").equals("1") && currencyDefault.equals("KES")) {
                                    arrayList.add(new GatewayItem("RaveSDK", countryCode, jsonRave));
                                } else if (jsonRave.getJSONObject("st").getString("sdk_mm").equals("1") && (currencyDefault.equals("GHS") || currencyDefault.equals("KES") || currencyDefault.equals("UGX") || currencyDefault.equals("ZMW") || currencyDefault.equals("RWF") || currencyDefault.equals("XOF"))) {
                                    arrayList.add(new GatewayItem("RaveSDK", countryCode, jsonRave));
                                }
                            }
                            // A second, independent pass over the same "ra" object can add one
                            // "RaveWebView" item using the wv_ flags, which also include a wv_qr
                            // check for NGN. One "ra" entry can therefore produce two grid items.
                            if (jsonGas.has("ra")) {
                                JSONObject jsonRave = jsonGas.getJSONObject("ra");
                                if (jsonRave.getJSONObject("st").getString("wv_ca").equals("1") && (currencyDefault.equals("NGN") || currencyDefault.equals("KES") || currencyDefault.equals("GHS") || currencyDefault.equals("ZAR") || currencyDefault.equals("RWF") || currencyDefault.equals("SLL") || currencyDefault.equals("XOF") || currencyDefault.equals("ZMW") || currencyDefault.equals("TZS") || currencyDefault.equals("UGX"))) {
                                    arrayList.add(new GatewayItem("RaveWebView", countryCode, jsonRave));
                                } else if (jsonRave.getJSONObject("st").getString("wv_ba").equals("1") && currencyDefault.equals("NGN")) {
                                    arrayList.add(new GatewayItem("RaveWebView", countryCode, jsonRave));
                                } else if (jsonRave.getJSONObject("st").getString("wv_us").equals("1") && currencyDefault.equals("NGN")) {
                                    arrayList.add(new GatewayItem("RaveWebView", countryCode, jsonRave));
                                } else if (jsonRave.getJSONObject("st").getString("wv_qr").equals("1") && currencyDefault.equals("NGN")) {
                                    arrayList.add(new GatewayItem("RaveWebView", countryCode, jsonRave));
                                } else if (jsonRave.getJSONObject("st").getString("wv_mp").equals("1") && currencyDefault.equals("KES")) {
                                    arrayList.add(new GatewayItem("RaveWebView", countryCode, jsonRave));
                                } else if (jsonRave.getJSONObject("st").getString("wv_mm").equals("1") && (currencyDefault.equals("GHS") || currencyDefault.equals("KES") || currencyDefault.equals("UGX") || currencyDefault.equals("ZMW") || currencyDefault.equals("RWF") || currencyDefault.equals("XOF"))) {
                                    arrayList.add(new GatewayItem("RaveWebView", countryCode, jsonRave));
                                }
                            }
                            if (jsonGas.has("vo")) {
                                JSONObject jsonVogue = jsonGas.getJSONObject("vo");
                                // The Vogue and PayGol items each need the default currency in
                                // their own short list. Cases "6" and "10" of the preference
                                // switch repeat these lists.
                                if (currencyDefault.equals("NGN") || currencyDefault.equals("KES") || currencyDefault.equals("GHS") || currencyDefault.equals("ZAR")) {
                                    arrayList.add(new GatewayItem("VogueWebView", countryCode, jsonVogue));
                                }
                            }
                            if (jsonGas.has("pg")) {
                                JSONObject jsonPayGol = jsonGas.getJSONObject("pg");
                                if (currencyDefault.equals("ARS")
                                        || currencyDefault.equals("BRL")
                                        || currencyDefault.equals("CLP")
                                        || currencyDefault.equals("COP")
                                        || currencyDefault.equals("MXN")
                                        || currencyDefault.equals("PEN")
                                ) {
                                    arrayList.add(new GatewayItem("PayGolWebView", countryCode, jsonPayGol));
                                }
                            }
                            // The adapter draws from this list and reads currencyDefault and
                            // currencyDefaultSymbol from this fragment when it formats each row's
                            // fee.
                            GatewayAdapter gatewayAdapter = new GatewayAdapter(getContext(), arrayList);
                            CustomGridView customGridView = view.findViewById(R.id.li);
                            customGridView.setExpanded(true);
                            customGridView.setAdapter(gatewayAdapter);
                            // Open the saved preferred gateway right away
                            switch (getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga", "0")) {
                                // The stored "ga" value defaults to "0", which matches no case, so
                                // without a saved choice only the list is shown. Cases "1", "2",
                                // "3", "12", "7" and "8" need just their key in "gas"; the other
                                // cases apply their own currency or flag tests. The replace is
                                // only queued, so the lines after the switch still run and reveal
                                // the content.
                                case "1":
                                    if (jsonGas.has("cc")) {
                                        gatewayStripe(jsonGas.getJSONObject("cc"));
                                    }
                                    break;
                                case "2":
                                    if (jsonGas.has("pp")) {
                                        gatewayPayPal(jsonGas.getJSONObject("pp"));
                                    }
                                    break;
                                case "3":
                                    if (jsonGas.has("go")) {
                                        gatewayGoogle(jsonGas.getJSONObject("go"));
                                    }
                                    break;
                                case "11":
                                    // Same currency list as the PayOp check above the grid.
                                    if (jsonGas.has("po")) {
                                        JSONObject jsonPayOp = jsonGas.getJSONObject("po");
                                        if (currencyDefault.equals("AUD")
                                                || currencyDefault.equals("BRL")
                                                || currencyDefault.equals("CLP")
                                                || currencyDefault.equals("COP")
                                                || currencyDefault.equals("EUR")
                                                || currencyDefault.equals("GBP")
                                                || currencyDefault.equals("HKD")
                                                || currencyDefault.equals("IDR")
                                                || currencyDefault.equals("INR")
                                                || currencyDefault.equals("JPY")
                                                || currencyDefault.equals("MXN")
                                                || currencyDefault.equals("PEN")
                                                || currencyDefault.equals("RUB")
                                                || currencyDefault.equals("TRY")
                                                || currencyDefault.equals("UAH")
                                                || currencyDefault.equals("USD")
                                                || currencyDefault.equals("UYU")
                                                || currencyDefault.equals("VND")
                                        ) {
                                            gatewayPayOp(jsonPayOp);
                                        }
                                    }
                                    break;
                                case "12":
                                    if (jsonGas.has("cb")) {
                                        gatewayCoinBase(jsonGas.getJSONObject("cb"));
                                    }
                                    break;
                                case "7":
                                    if (jsonGas.has("pm")) {
                                        gatewayPerfectMoney(jsonGas.getJSONObject("pm"));
                                    }
                                    break;
                                case "8":
                                    if (jsonGas.has("ps")) {
                                        gatewayPayssion(jsonGas.getJSONObject("ps"));
                                    }
                                    break;
                                case "9":
                                    // Cases "9" and "5" repeat the SDK and web-view chains used to
                                    // build the list; each chain makes at most one call.
                                    if (jsonGas.has("ra")) {
                                        JSONObject jsonRave = jsonGas.getJSONObject("ra");
                                        if (jsonRave.getJSONObject("st").getString("sdk_ca").equals("1") && (currencyDefault.equals("NGN") || currencyDefault.equals("KES") || currencyDefault.equals("GHS") || currencyDefault.equals("ZAR") || currencyDefault.equals("RWF") || currencyDefault.equals("SLL") || currencyDefault.equals("XOF") || currencyDefault.equals("ZMW") || currencyDefault.equals("TZS") || currencyDefault.equals("UGX"))) {
                                            gatewayRaveSDK(jsonRave);
                                        } else if (jsonRave.getJSONObject("st").getString("sdk_ba").equals("1") && currencyDefault.equals("NGN")) {
                                            gatewayRaveSDK(jsonRave);
                                        } else if (jsonRave.getJSONObject("st").getString("sdk_us").equals("1") && currencyDefault.equals("NGN")) {
                                            gatewayRaveSDK(jsonRave);
                                        } else if (jsonRave.getJSONObject("st").getString("sdk_mp").equals("1") && currencyDefault.equals("KES")) {
                                            gatewayRaveSDK(jsonRave);
                                        } else if (jsonRave.getJSONObject("st").getString("sdk_mm").equals("1") && (currencyDefault.equals("GHS") || currencyDefault.equals("KES") || currencyDefault.equals("UGX") || currencyDefault.equals("ZMW") || currencyDefault.equals("RWF") || currencyDefault.equals("XOF"))) {
                                            gatewayRaveSDK(jsonRave);
                                        }
                                    }
                                    break;
                                case "5":
                                    if (jsonGas.has("ra")) {
                                        JSONObject jsonRave = jsonGas.getJSONObject("ra");
                                        if (jsonRave.getJSONObject("st").getString("wv_ca").equals("1") && (currencyDefault.equals("NGN") || currencyDefault.equals("KES") || currencyDefault.equals("GHS") || currencyDefault.equals("ZAR") || currencyDefault.equals("RWF") || currencyDefault.equals("SLL") || currencyDefault.equals("XOF") || currencyDefault.equals("ZMW") || currencyDefault.equals("TZS") || currencyDefault.equals("UGX"))) {
                                            gatewayRaveWebView(jsonRave);
                                        } else if (jsonRave.getJSONObject("st").getString("wv_ba").equals("1") && currencyDefault.equals("NGN")) {
                                            gatewayRaveWebView(jsonRave);
                                        } else if (jsonRave.getJSONObject("st").getString("wv_us").equals("1") && currencyDefault.equals("NGN")) {
                                            gatewayRaveWebView(jsonRave);
                                        } else if (jsonRave.getJSONObject("st").getString("wv_qr").equals("1") && currencyDefault.equals("NGN")) {
                                            gatewayRaveWebView(jsonRave);
                                        } else if (jsonRave.getJSONObject("st").getString("wv_mp").equals("1") && currencyDefault.equals("KES")) {
                                            gatewayRaveWebView(jsonRave);
                                        } else if (jsonRave.getJSONObject("st").getString("wv_mm").equals("1") && (currencyDefault.equals("GHS") || currencyDefault.equals("KES") || currencyDefault.equals("UGX") || currencyDefault.equals("ZMW") || currencyDefault.equals("RWF") || currencyDefault.equals("XOF"))) {
                                            gatewayRaveWebView(jsonRave);
                                        }
                                    }
                                    break;
                                case "6":
                                    if (jsonGas.has("vo")) {
                                        JSONObject jsonVogue = jsonGas.getJSONObject("vo");
                                        if (currencyDefault.equals("NGN") || currencyDefault.equals("KES") || currencyDefault.equals("GHS") || currencyDefault.equals("ZAR")) {
                                            gatewayVogue(jsonVogue);
                                        }
                                    }
                                    break;
                                case "10":
                                    if (jsonGas.has("pg")) {
                                        JSONObject jsonPayGol = jsonGas.getJSONObject("pg");
                                        if (currencyDefault.equals("ARS")
                                                || currencyDefault.equals("BRL")
                                                || currencyDefault.equals("CLP")
                                                || currencyDefault.equals("COP")
                                                || currencyDefault.equals("MXN")
                                                || currencyDefault.equals("PEN")
                                        ) {
                                            gatewayPayGol(jsonPayGol);
                                        }
                                    }
                                    break;
                                case "13":
                                    // Case "13" gates the "dp" entry on its own currency list
                                    // before calling gatewayDusuPay.
                                    if (jsonGas.has("dp")) {
                                        JSONObject jsonDusuPay = jsonGas.getJSONObject("dp");
                                        if (currencyDefault.equals("GHS")
                                                || currencyDefault.equals("KES")
                                                || currencyDefault.equals("NGN")
                                                || currencyDefault.equals("RWF")
                                                || currencyDefault.equals("TZS")
                                                || currencyDefault.equals("USD")
                                                || currencyDefault.equals("UGX")
                                                || currencyDefault.equals("XAF")
                                                || currencyDefault.equals("ZAR")
                                        ) {
                                            gatewayDusuPay(jsonDusuPay);
                                        }
                                    }
                                    break;
                            }
                            // Reached only after the whole body was parsed. The content layout
                            // appears, the button and spinner hide, and loading clears, which lets
                            // a later update run.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        } else {
                            // For a failure body, Network.isOnline decides whether the retry
                            // button says network error or server error. Both paths clear loading
                            // and record which kind of failure it was.
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "11", "Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "11", "Error Server");
                            }
                        }
                    } catch (Exception exception) {
                        try {
                            // A parse or view error leaves the button with the plain retry text.
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);
                            new DBHelper(getContext()).addTrack(getContext(), "11", "Error: " + exception.getMessage());
                        } catch (Exception exception1) {
                        }
                        // Hiding the spinner and clearing loading sit outside the inner try, so
                        // they still happen if setting the text or recording the track throws.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Uses the same network/server split as the failure-body branch above, for
                        // the errors Volley reports itself, such as timeouts, HTTP error statuses
                        // and connection failures.
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "11", "Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "11", "Error Server");
                        }
                    } catch (Exception exception) {
                        // If even the error display throws, loading may stay true; only the toast
                        // and a track are attempted here.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "11", "Error: " + exception.getMessage());
                        } catch (Exception exception1) {
                        }
                    }
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the POST body. The JSON assembled above is
                    // passed to Network.getParameters, and the map it returns becomes the form
                    // fields.
                    return Network.getParameters(getContext(), jsonObject);
                }
            };
            // The queue is reused across retries and only rebuilt after onStop has dropped it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // A timeout of 0 and a retry count of -1 leave Volley no retry attempts, so the first
            // failure goes straight to the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding the request starts it; onStop may cancel it before either listener runs.
            requestQueue.add(stringRequest);
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "11", "Error: " + exception.getMessage());
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Maps currencyDefault to a two-letter country code. Currencies with one fixed code return it
     * whatever the argument is. AUD, GBP, IDR, INR, XAF and XOF return the argument only if it is
     * one of their listed codes, and "" otherwise. Any other currency, such as EUR or USD, returns
     * "". Examples: ("NGN", any) gives "NG"; ("XOF", "SN") gives "SN"; ("XOF", "FR") gives "".
     * currencyDefault must already be set.
     */
    private String getCountryCode(String countryCode) {
        String cc = "";
        switch (currencyDefault) {
            case "ARS":
                cc = "AR";
                break;
            case "AUD":
                // The inner switch has no default, so an argument outside the listed codes leaves
                // cc as "".
                switch (countryCode) {
                    case "AU":
                    case "CC":
                    case "CX":
                    case "HM":
                    case "KI":
                    case "NF":
                    case "NR":
                    case "TV":
                        cc = countryCode;
                        break;
                }
                break;
            case "BRL":
                cc = "BR";
                break;
            case "CLP":
                cc = "CL";
                break;
            case "COP":
                cc = "CO";
                break;
            case "GBP":
                switch (countryCode) {
                    case "GB":
                    case "GS":
                    case "IM":
                    case "JE":
                    case "SH":
                        cc = countryCode;
                        break;
                }
                break;
            case "GHS":
                cc = "GH";
                break;
            case "HKD":
                cc = "HK";
                break;
            case "IDR":
                switch (countryCode) {
                    case "ID":
                    case "TP":
                        cc = countryCode;
                        break;
                }
                break;
            case "INR":
                switch (countryCode) {
                    case "BT":
                    case "IN":
                        cc = countryCode;
                        break;
                }
                break;
            case "JPY":
                cc = "JP";
                break;
            case "KES":
                cc = "KE";
                break;
            case "MXN":
                cc = "MX";
                break;
            case "NGN":
                cc = "NG";
                break;
            case "PEN":
                cc = "PE";
                break;
            case "RUB":
                cc = "RU";
                break;
            case "RWF":
                cc = "RW";
                break;
            case "SLL":
                cc = "SL";
                break;
            case "TRY":
                cc = "TR";
                break;
            case "TZS":
                cc = "TZ";
                break;
            case "UAH":
                cc = "UA";
                break;
            case "UGX":
                cc = "UG";
                break;
            case "UYU":
                cc = "UY";
                break;
            case "VND":
                cc = "VN";
                break;
            case "XAF":
                switch (countryCode) {
                    case "CF":
                    case "CG":
                    case "CM":
                    case "GA":
                    case "GQ":
                    case "TD":
                        cc = countryCode;
                        break;
                }
                break;
            case "XOF":
                switch (countryCode) {
                    case "BF":
                    case "BJ":
                    case "CI":
                    case "GW":
                    case "ML":
                    case "NE":
                    case "SN":
                    case "TG":
                        cc = countryCode;
                        break;
                }
                break;
            case "ZAR":
                cc = "ZA";
                break;
            case "ZMW":
                cc = "ZM";
                break;
            default:
                break;
        }
        return cc;
    }

    /**
     * Builds the argument bundle shared by all gatewayX methods: the five selectors; this
     * gateway's am, amd, fe and fed (the last two stored as am_fe and am_fed); and the screen-wide
     * costs and currencies. It then replaces R.id.fl with a new GatewayStripe tagged
     * "GatewayStripe". The transaction is named "Gateway", which is what exit and a "1" response
     * pop. A missing key throws before any transaction and shows the error toast.
     */
    private void gatewayStripe(JSONObject jsonObject) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("ty", type);
            bundle.putString("co", code);
            bundle.putString("eidty", extraIdType);
            bundle.putString("eidsty", extraIdSubType);
            bundle.putString("eid", extraId);
            bundle.putString("am", jsonObject.getString("am"));
            bundle.putString("amd", jsonObject.getString("amd"));
            bundle.putString("am_co", cost);
            bundle.putString("am_cod", costDefault);
            bundle.putString("am_fe", jsonObject.getString("fe"));
            bundle.putString("am_fed", jsonObject.getString("fed"));
            bundle.putString("cu", currency);
            bundle.putString("cus", currencySymbol);
            bundle.putString("cud", currencyDefault);
            bundle.putString("cuds", currencyDefaultSymbol);
            GatewayStripe gatewayStripe = new GatewayStripe();
            gatewayStripe.setArguments(bundle);
            // Adding to the back stack under "Gateway" means the back key returns from the gateway
            // fragment to this screen.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, gatewayStripe, "GatewayStripe").addToBackStack("Gateway").commitAllowingStateLoss();
            new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Stripe");
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Stripe - Error: " + exception.getMessage());
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Same bundle and "Gateway" back-stack transaction as gatewayStripe, opening GatewayPayPal
     * tagged "GatewayPayPal". It is reached from a "PayPal" row or saved choice "2".
     */
    private void gatewayPayPal(JSONObject jsonObject) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("ty", type);
            bundle.putString("co", code);
            bundle.putString("eidty", extraIdType);
            bundle.putString("eidsty", extraIdSubType);
            bundle.putString("eid", extraId);
            bundle.putString("am", jsonObject.getString("am"));
            bundle.putString("amd", jsonObject.getString("amd"));
            bundle.putString("am_co", cost);
            bundle.putString("am_cod", costDefault);
            bundle.putString("am_fe", jsonObject.getString("fe"));
            bundle.putString("am_fed", jsonObject.getString("fed"));
            bundle.putString("cu", currency);
            bundle.putString("cus", currencySymbol);
            bundle.putString("cud", currencyDefault);
            bundle.putString("cuds", currencyDefaultSymbol);
            GatewayPayPal gatewayPayPal = new GatewayPayPal();
            gatewayPayPal.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, gatewayPayPal, "GatewayPayPal").addToBackStack("Gateway").commitAllowingStateLoss();
            new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway PayPal");
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway PayPal - Error: " + exception.getMessage());
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Same bundle and transaction as gatewayStripe, opening GatewayGoogle tagged "GatewayGoogle".
     * It is reached from a "Google" row or saved choice "3".
     */
    private void gatewayGoogle(JSONObject jsonObject) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("ty", type);
            bundle.putString("co", code);
            bundle.putString("eidty", extraIdType);
            bundle.putString("eidsty", extraIdSubType);
            bundle.putString("eid", extraId);
            bundle.putString("am", jsonObject.getString("am"));
            bundle.putString("amd", jsonObject.getString("amd"));
            bundle.putString("am_co", cost);
            bundle.putString("am_cod", costDefault);
            bundle.putString("am_fe", jsonObject.getString("fe"));
            bundle.putString("am_fed", jsonObject.getString("fed"));
            bundle.putString("cu", currency);
            bundle.putString("cus", currencySymbol);
            bundle.putString("cud", currencyDefault);
            bundle.putString("cuds", currencyDefaultSymbol);
            GatewayGoogle gatewayGoogle = new GatewayGoogle();
            gatewayGoogle.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, gatewayGoogle, "GatewayGoogle").addToBackStack("Gateway").commitAllowingStateLoss();
            new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Google");
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Google - Error: " + exception.getMessage());
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Same bundle as gatewayStripe plus "st", the whole flags object serialized with toString, so
     * GatewayRaveWebView receives every flag and not only the one that admitted it. A missing "st"
     * throws before the transaction.
     */
    private void gatewayRaveWebView(JSONObject jsonObject) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("ty", type);
            bundle.putString("co", code);
            bundle.putString("eidty", extraIdType);
            bundle.putString("eidsty", extraIdSubType);
            bundle.putString("eid", extraId);
            bundle.putString("am", jsonObject.getString("am"));
            bundle.putString("amd", jsonObject.getString("amd"));
            bundle.putString("am_co", cost);
            bundle.putString("am_cod", costDefault);
            bundle.putString("am_fe", jsonObject.getString("fe"));
            bundle.putString("am_fed", jsonObject.getString("fed"));
            bundle.putString("cu", currency);
            bundle.putString("cus", currencySymbol);
            bundle.putString("cud", currencyDefault);
            bundle.putString("cuds", currencyDefaultSymbol);
            bundle.putString("st", jsonObject.getJSONObject("st").toString());
            GatewayRaveWebView gatewayRaveWebView = new GatewayRaveWebView();
            gatewayRaveWebView.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, gatewayRaveWebView, "GatewayRaveWebView").addToBackStack("Gateway").commitAllowingStateLoss();
            new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Rave Web View");
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Rave Web View - Error: " + exception.getMessage());
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Same bundle as gatewayRaveWebView, including the serialized "st" flags, but it opens
     * GatewayRaveSDK tagged "GatewayRaveSDK". It is reached from a "RaveSDK" row or saved choice
     * "9".
     */
    private void gatewayRaveSDK(JSONObject jsonObject) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("ty", type);
            bundle.putString("co", code);
            bundle.putString("eidty", extraIdType);
            bundle.putString("eidsty", extraIdSubType);
            bundle.putString("eid", extraId);
            bundle.putString("am", jsonObject.getString("am"));
            bundle.putString("amd", jsonObject.getString("amd"));
            bundle.putString("am_co", cost);
            bundle.putString("am_cod", costDefault);
            bundle.putString("am_fe", jsonObject.getString("fe"));
            bundle.putString("am_fed", jsonObject.getString("fed"));
            bundle.putString("cu", currency);
            bundle.putString("cus", currencySymbol);
            bundle.putString("cud", currencyDefault);
            bundle.putString("cuds", currencyDefaultSymbol);
            bundle.putString("st", jsonObject.getJSONObject("st").toString());
            GatewayRaveSDK gatewayRaveSDK = new GatewayRaveSDK();
            gatewayRaveSDK.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, gatewayRaveSDK, "GatewayRaveSDK").addToBackStack("Gateway").commitAllowingStateLoss();
            new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Rave SDK");
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Rave SDK - Error: " + exception.getMessage());
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Same bundle and transaction as gatewayStripe, opening GatewayVogue tagged "GatewayVogue". It
     * is reached from a "VogueWebView" row or saved choice "6".
     */
    private void gatewayVogue(JSONObject jsonObject) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("ty", type);
            bundle.putString("co", code);
            bundle.putString("eidty", extraIdType);
            bundle.putString("eidsty", extraIdSubType);
            bundle.putString("eid", extraId);
            bundle.putString("am", jsonObject.getString("am"));
            bundle.putString("amd", jsonObject.getString("amd"));
            bundle.putString("am_co", cost);
            bundle.putString("am_cod", costDefault);
            bundle.putString("am_fe", jsonObject.getString("fe"));
            bundle.putString("am_fed", jsonObject.getString("fed"));
            bundle.putString("cu", currency);
            bundle.putString("cus", currencySymbol);
            bundle.putString("cud", currencyDefault);
            bundle.putString("cuds", currencyDefaultSymbol);
            GatewayVogue gatewayVogue = new GatewayVogue();
            gatewayVogue.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, gatewayVogue, "GatewayVogue").addToBackStack("Gateway").commitAllowingStateLoss();
            new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Vogue");
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Vogue - Error: " + exception.getMessage());
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Same bundle and transaction as gatewayStripe, opening GatewayPerfectMoney tagged
     * "GatewayPerfectMoney". It is reached from a "PerfectMoneyWebView" row or saved choice "7".
     */
    private void gatewayPerfectMoney(JSONObject jsonObject) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("ty", type);
            bundle.putString("co", code);
            bundle.putString("eidty", extraIdType);
            bundle.putString("eidsty", extraIdSubType);
            bundle.putString("eid", extraId);
            bundle.putString("am", jsonObject.getString("am"));
            bundle.putString("amd", jsonObject.getString("amd"));
            bundle.putString("am_co", cost);
            bundle.putString("am_cod", costDefault);
            bundle.putString("am_fe", jsonObject.getString("fe"));
            bundle.putString("am_fed", jsonObject.getString("fed"));
            bundle.putString("cu", currency);
            bundle.putString("cus", currencySymbol);
            bundle.putString("cud", currencyDefault);
            bundle.putString("cuds", currencyDefaultSymbol);
            GatewayPerfectMoney gatewayPerfectMoney = new GatewayPerfectMoney();
            gatewayPerfectMoney.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, gatewayPerfectMoney, "GatewayPerfectMoney").addToBackStack("Gateway").commitAllowingStateLoss();
            new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Perfect Money");
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Perfect Money - Error: " + exception.getMessage());
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Same bundle and transaction as gatewayStripe, opening GatewayPayssion tagged
     * "GatewayPayssion". It is called from saved choice "8" with the "ps" entry.
     */
    private void gatewayPayssion(JSONObject jsonObject) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("ty", type);
            bundle.putString("co", code);
            bundle.putString("eidty", extraIdType);
            bundle.putString("eidsty", extraIdSubType);
            bundle.putString("eid", extraId);
            bundle.putString("am", jsonObject.getString("am"));
            bundle.putString("amd", jsonObject.getString("amd"));
            bundle.putString("am_co", cost);
            bundle.putString("am_cod", costDefault);
            bundle.putString("am_fe", jsonObject.getString("fe"));
            bundle.putString("am_fed", jsonObject.getString("fed"));
            bundle.putString("cu", currency);
            bundle.putString("cus", currencySymbol);
            bundle.putString("cud", currencyDefault);
            bundle.putString("cuds", currencyDefaultSymbol);
            GatewayPayssion gatewayPayssion = new GatewayPayssion();
            gatewayPayssion.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, gatewayPayssion, "GatewayPayssion").addToBackStack("Gateway").commitAllowingStateLoss();
            new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Payssion");
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Payssion - Error: " + exception.getMessage());
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Same bundle and transaction as gatewayStripe, opening GatewayPayGol tagged "GatewayPayGol".
     * It is reached from a "PayGolWebView" row or saved choice "10".
     */
    private void gatewayPayGol(JSONObject jsonObject) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("ty", type);
            bundle.putString("co", code);
            bundle.putString("eidty", extraIdType);
            bundle.putString("eidsty", extraIdSubType);
            bundle.putString("eid", extraId);
            bundle.putString("am", jsonObject.getString("am"));
            bundle.putString("amd", jsonObject.getString("amd"));
            bundle.putString("am_co", cost);
            bundle.putString("am_cod", costDefault);
            bundle.putString("am_fe", jsonObject.getString("fe"));
            bundle.putString("am_fed", jsonObject.getString("fed"));
            bundle.putString("cu", currency);
            bundle.putString("cus", currencySymbol);
            bundle.putString("cud", currencyDefault);
            bundle.putString("cuds", currencyDefaultSymbol);
            GatewayPayGol gatewayPayGol = new GatewayPayGol();
            gatewayPayGol.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, gatewayPayGol, "GatewayPayGol").addToBackStack("Gateway").commitAllowingStateLoss();
            new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Pay Gol");
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Pay Gol - Error: " + exception.getMessage());
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Same bundle and transaction as gatewayStripe, opening GatewayPayOp tagged "GatewayPayOp". It
     * is reached from a "PayOpWebView" row or saved choice "11".
     */
    private void gatewayPayOp(JSONObject jsonObject) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("ty", type);
            bundle.putString("co", code);
            bundle.putString("eidty", extraIdType);
            bundle.putString("eidsty", extraIdSubType);
            bundle.putString("eid", extraId);
            bundle.putString("am", jsonObject.getString("am"));
            bundle.putString("amd", jsonObject.getString("amd"));
            bundle.putString("am_co", cost);
            bundle.putString("am_cod", costDefault);
            bundle.putString("am_fe", jsonObject.getString("fe"));
            bundle.putString("am_fed", jsonObject.getString("fed"));
            bundle.putString("cu", currency);
            bundle.putString("cus", currencySymbol);
            bundle.putString("cud", currencyDefault);
            bundle.putString("cuds", currencyDefaultSymbol);
            GatewayPayOp gatewayPayOp = new GatewayPayOp();
            gatewayPayOp.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, gatewayPayOp, "GatewayPayOp").addToBackStack("Gateway").commitAllowingStateLoss();
            new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Pay Op");
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Pay Op - Error: " + exception.getMessage());
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Same bundle and transaction as gatewayStripe, opening GatewayCoinBase tagged
     * "GatewayCoinBase". It is reached from a "CoinBase" row or saved choice "12".
     */
    private void gatewayCoinBase(JSONObject jsonObject) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("ty", type);
            bundle.putString("co", code);
            bundle.putString("eidty", extraIdType);
            bundle.putString("eidsty", extraIdSubType);
            bundle.putString("eid", extraId);
            bundle.putString("am", jsonObject.getString("am"));
            bundle.putString("amd", jsonObject.getString("amd"));
            bundle.putString("am_co", cost);
            bundle.putString("am_cod", costDefault);
            bundle.putString("am_fe", jsonObject.getString("fe"));
            bundle.putString("am_fed", jsonObject.getString("fed"));
            bundle.putString("cu", currency);
            bundle.putString("cus", currencySymbol);
            bundle.putString("cud", currencyDefault);
            bundle.putString("cuds", currencyDefaultSymbol);
            GatewayCoinBase gatewayCoinBase = new GatewayCoinBase();
            gatewayCoinBase.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, gatewayCoinBase, "GatewayCoinBase").addToBackStack("Gateway").commitAllowingStateLoss();
            new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Coin Base");
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway Coin Base - Error: " + exception.getMessage());
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Same bundle and transaction as gatewayStripe, opening GatewayDusuPay tagged
     * "GatewayDusuPay". It is called from saved choice "13" with the "dp" entry.
     */
    private void gatewayDusuPay(JSONObject jsonObject) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("ty", type);
            bundle.putString("co", code);
            bundle.putString("eidty", extraIdType);
            bundle.putString("eidsty", extraIdSubType);
            bundle.putString("eid", extraId);
            bundle.putString("am", jsonObject.getString("am"));
            bundle.putString("amd", jsonObject.getString("amd"));
            bundle.putString("am_co", cost);
            bundle.putString("am_cod", costDefault);
            bundle.putString("am_fe", jsonObject.getString("fe"));
            bundle.putString("am_fed", jsonObject.getString("fed"));
            bundle.putString("cu", currency);
            bundle.putString("cus", currencySymbol);
            bundle.putString("cud", currencyDefault);
            bundle.putString("cuds", currencyDefaultSymbol);
            GatewayDusuPay gatewayDusuPay = new GatewayDusuPay();
            gatewayDusuPay.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, gatewayDusuPay, "GatewayDusuPay").addToBackStack("Gateway").commitAllowingStateLoss();
            new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway DusuPay");
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "11", "Click Gateway DusuPay - Error: " + exception.getMessage());
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * One grid row. The fields are set once in the constructor. type picks the row's icon, its
     * label and the gatewayX method a tap calls. countryCode is the getCountryCode result shared
     * by all rows. gateway is that entry's JSON object from "gas", passed to the gatewayX method
     * and read for the "fed" fee.
     */
    class GatewayItem {

        private String type;
        private String countryCode;
        private JSONObject gateway;

        GatewayItem(String type, String countryCode, JSONObject gateway) {
            this.type = type;
            this.countryCode = countryCode;
            this.gateway = gateway;
        }

        public String getType() {
            return type;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public JSONObject getGateway() {
            return gateway;
        }
    }

    /**
     * Draws one row per GatewayItem. As an inner class, it reads currencyDefault and
     * currencyDefaultSymbol and calls the gatewayX methods of the enclosing fragment.
     */
    class GatewayAdapter extends ArrayAdapter<GatewayItem> {

        private LayoutInflater layoutInflater;
        private ArrayList<GatewayItem> arrayList;
        private Typeface typefaceBebasRegular;
        private Typeface typefaceAllerRegular;

        GatewayAdapter(Context context, ArrayList<GatewayItem> arrayList) {
            super(context, R.layout.gateway_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            // Both fonts are loaded once per adapter, not once per row.
            typefaceBebasRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            typefaceAllerRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            try {
                // A recycled row carries its ViewHolder in the tag, so findViewById runs only when
                // a row is first inflated.
                if (convertView != null) {
                    viewHolder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = layoutInflater.inflate(R.layout.gateway_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.relativeLayout = convertView.findViewById(R.id.rl);
                    viewHolder.image = convertView.findViewById(R.id.im);
                    viewHolder.flag = convertView.findViewById(R.id.fl);
                    viewHolder.text = convertView.findViewById(R.id.te);
                    viewHolder.arrow = convertView.findViewById(R.id.ar);
                    viewHolder.fee = convertView.findViewById(R.id.fe);
                    convertView.setTag(viewHolder);
                }
                // Every branch sets the image visibility, because a recycled row may still show
                // the logo of the item it last displayed; types with no logo hide the image.
                switch (arrayList.get(position).getType()) {
                    case "Stripe":
                        viewHolder.image.setImageResource(R.drawable.gateway_stripe_v1);
                        viewHolder.image.setVisibility(View.VISIBLE);
                        break;
                    case "PayPal":
                        viewHolder.image.setImageResource(R.drawable.gateway_paypal_v1);
                        viewHolder.image.setVisibility(View.VISIBLE);
                        break;
                    case "Google":
                        viewHolder.image.setImageResource(R.drawable.gateway_google_v1);
                        viewHolder.image.setVisibility(View.VISIBLE);
                        break;
                    case "PerfectMoneyWebView":
                        viewHolder.image.setImageResource(R.drawable.gateway_perfect_money_v1);
                        viewHolder.image.setVisibility(View.VISIBLE);
                        break;
                    case "PayssionWebView":
                        viewHolder.image.setImageResource(R.drawable.gateway_payssion_v1);
                        viewHolder.image.setVisibility(View.VISIBLE);
                        break;
                    case "CoinBase":
                        viewHolder.image.setImageResource(R.drawable.gateway_coin_base_v1);
                        viewHolder.image.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.image.setVisibility(View.GONE);
                        break;
                }
                // Rows in this group get the round_26 background plus a flag, a label and an
                // arrow. The default branch clears the background with resource 0 and hides all
                // three, again so that recycled rows do not keep stale content.
                switch (arrayList.get(position).getType()) {
                    case "RaveWebView":
                    case "RaveSDK":
                    case "VogueWebView":
                    case "PayGolWebView":
                    case "PayOpWebView":
                    case "DusuPay":
                        viewHolder.relativeLayout.setBackgroundResource(R.drawable.round_26);
                        String text = "";
                        // A non-empty country code loads the flag through Util.viewImage under the
                        // lower-cased code; for example, "NG" gives "/images16/flags/ng.png". An
                        // empty code uses the bundled generic flag.
                        if (!Util.isNull(arrayList.get(position).getCountryCode())) {
                            Util.viewImage(
                                    getContext(),
                                    "fl",
                                    arrayList.get(position).getCountryCode().toLowerCase(),
                                    "/images16/flags/" + arrayList.get(position).getCountryCode().toLowerCase() + ".png",
                                    viewHolder.flag
                            );
                            // getDisplayCountry names the locale's country in the device's default
                            // locale; for example, "NG" gives "Nigeria" when the device is set to
                            // English.
                            text = new Locale("English", arrayList.get(position).getCountryCode()).getDisplayCountry() + " " + getResources().getString(R.string.payment);
                        } else {
                            viewHolder.flag.setImageResource(R.drawable.gateway_flag_v1);
                            text = currencyDefault + " " + getResources().getString(R.string.payment);
                        }
                        // The type-specific name resource becomes the label for each type in this
                        // group.
                        switch (arrayList.get(position).getType()) {
                            case "RaveWebView":
                            case "RaveSDK":
                                text = getResources().getString(R.string.gatewayRave);
                                break;
                            case "VogueWebView":
                                text = getResources().getString(R.string.gatewayVogue);
                                break;
                            case "PayGolWebView":
                                text = getResources().getString(R.string.gatewayPayGol);
                                break;
                            case "PayOpWebView":
                                text = getResources().getString(R.string.gatewayPayOp);
                                break;
                            case "DusuPay":
                                text = getResources().getString(R.string.gatewayDusuPay);
                                break;
                        }
                        viewHolder.text.setText(text);
                        viewHolder.text.setTypeface(typefaceBebasRegular);
                        viewHolder.flag.setVisibility(View.VISIBLE);
                        viewHolder.text.setVisibility(View.VISIBLE);
                        viewHolder.arrow.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.relativeLayout.setBackgroundResource(0);
                        viewHolder.flag.setVisibility(View.GONE);
                        viewHolder.text.setVisibility(View.GONE);
                        viewHolder.arrow.setVisibility(View.GONE);
                        break;
                }
                // The listener is set again on every bind and captures this call's position, so a
                // recycled row opens the gateway of the item it now shows; a type with no case
                // does nothing on tap.
                viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (arrayList.get(position).getType()) {
                            case "Stripe":
                                gatewayStripe(arrayList.get(position).getGateway());
                                break;
                            case "PayPal":
                                gatewayPayPal(arrayList.get(position).getGateway());
                                break;
                            case "Google":
                                gatewayGoogle(arrayList.get(position).getGateway());
                                break;
                            case "RaveWebView":
                                gatewayRaveWebView(arrayList.get(position).getGateway());
                                break;
                            case "RaveSDK":
                                gatewayRaveSDK(arrayList.get(position).getGateway());
                                break;
                            case "VogueWebView":
                                gatewayVogue(arrayList.get(position).getGateway());
                                break;
                            case "PerfectMoneyWebView":
                                gatewayPerfectMoney(arrayList.get(position).getGateway());
                                break;
                            case "PayssionWebView":
                                gatewayPayssion(arrayList.get(position).getGateway());
                                break;
                            case "PayGolWebView":
                                gatewayPayGol(arrayList.get(position).getGateway());
                                break;
                            case "PayOpWebView":
                                gatewayPayOp(arrayList.get(position).getGateway());
                                break;
                            case "CoinBase":
                                gatewayCoinBase(arrayList.get(position).getGateway());
                                break;
                            case "DusuPay":
                                gatewayDusuPay(arrayList.get(position).getGateway());
                                break;
                        }
                    }
                });
                // The placeholder feeValue in gatewayText4 becomes this item's "fed" amount,
                // formatted with the default currency. A missing "fed" throws here and shows the
                // error toast for this row.
                viewHolder.fee.setText(Html.fromHtml(getResources().getString(R.string.gatewayText4).replaceAll("feeValue", Util.getAmountForReplace(arrayList.get(position).getGateway().getString("fed"), currencyDefault, currencyDefaultSymbol))));
                viewHolder.fee.setTypeface(typefaceAllerRegular);
            } catch (Exception exception) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "11", "Get View - Error: " + exception.getMessage());
                } catch (Exception exception1) {
                }
            }
            // Returned even after an error, so the grid gets the row as far as it was filled.
            return convertView;
        }

        /**
         * Cached child views of one row, stored in the row's tag by getView.
         */
        class ViewHolder {

            RelativeLayout relativeLayout;
            ImageView image;
            ImageView flag;
            TextView text;
            ImageView arrow;
            TextView fee;
        }
    }

    /**
     * Static form of the destination switch in exit and the response handler, for callers that
     * have only an activity. It takes type, subType and id as arguments, opens the same ticket
     * page, ticket list, lottery, dice or slot fragment, and for any other type calls
     * Drawer.setDefault. It pops nothing first, and exceptions are swallowed without a message.
     */
    public static void show(String type, String subType, String id, Context context, FragmentActivity fragmentActivity) {
        try {
            switch (type) {
                case "1":
                    // A subtype for which Util.isNull is false opens the ticket list; otherwise
                    // the ticket with tid set to id, for example "/sport/ticket/?tid=42" for id
                    // "42".
                    if (!Util.isNull(subType)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", "/sport/ticket/list/");
                        SiteWebView siteWebView = new SiteWebView();
                        siteWebView.setArguments(bundle);
                        fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", "/sport/ticket/?tid=" + id);
                        SiteWebView siteWebView = new SiteWebView();
                        siteWebView.setArguments(bundle);
                        fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                    }
                    break;
                case "2":
                    // Each game fragment receives id under its own key: ltid for lottery, dtid for
                    // dice, ssid for slot.
                    Bundle bundleLottery = new Bundle();
                    bundleLottery.putString("ltid", id);
                    Lottery lottery = new Lottery();
                    lottery.setArguments(bundleLottery);
                    fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fl, lottery).addToBackStack(null).commitAllowingStateLoss();
                    break;
                case "3":
                    Bundle bundleDice = new Bundle();
                    bundleDice.putString("dtid", id);
                    Dice dice = new Dice();
                    dice.setArguments(bundleDice);
                    fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fl, dice).addToBackStack(null).commitAllowingStateLoss();
                    break;
                case "4":
                    // Type "4" shares the sport list page for a subtype, but its single-ticket
                    // path uses the virtual prefix.
                    if (!Util.isNull(subType)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", "/sport/ticket/list/");
                        SiteWebView siteWebView = new SiteWebView();
                        siteWebView.setArguments(bundle);
                        fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", "/virtual/ticket/?tid=" + id);
                        SiteWebView siteWebView = new SiteWebView();
                        siteWebView.setArguments(bundle);
                        fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                    }
                    break;
                case "5":
                    Bundle bundleSlot = new Bundle();
                    bundleSlot.putString("ssid", id);
                    Slot slot = new Slot();
                    slot.setArguments(bundleSlot);
                    fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fl, slot).addToBackStack(null).commitAllowingStateLoss();
                    break;
                default:
                    // Any type other than "1" to "5", including "", lets Drawer.setDefault decide
                    // the screen instead of adding a fragment here.
                    Drawer.setDefault(context, fragmentActivity);
                    break;
            }
        } catch (Exception exception) {
        }
    }
}
