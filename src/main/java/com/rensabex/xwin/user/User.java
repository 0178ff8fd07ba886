/*
 * Shows a user's profile as a fragment. On view creation it reads the target user name and a menu
 * flag from its arguments, and update() then shows a spinner and schedules get(). get() posts the
 * profile request and fills the layout from the JSON reply: either a profile block with score,
 * ranks, follow state and, on the viewer's own profile, a menu of navigation icons, or a fallback
 * block whose button reloads. A shared loading flag stops overlapping loads, and one lazily
 * created Volley queue serves both get() and the follow request sent by follow(). onDestroy
 * cancels whatever is still queued and drops the queue.
 */
package com.rensabex.xwin.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.facebook.login.LoginManager;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.Bank;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.main.MessageList;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.main.TutorialAboutUs;
import com.rensabex.xwin.main.TutorialHowToPlay;
import com.rensabex.xwin.main.TutorialPrivacy;
import com.rensabex.xwin.main.TutorialResponsible;
import com.rensabex.xwin.main.TutorialRules;
import com.rensabex.xwin.main.TutorialTerms;
import com.rensabex.xwin.main.UpdateDialogFragment;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps its views, queue and flags in fields because the Volley callbacks and click listeners
 * created in get() run later and reach them through the fragment rather than through method
 * locals.
 */
public class User extends Fragment
{
    /* Initial */
    private View view;
    /**
     * Created on first use by get() or follow() and then shared by both, so the profile and follow
     * requests go through one queue; onDestroy cancels its contents and sets it back to null, so
     * the next call builds a fresh one.
     */
    private RequestQueue requestQueue=null;
    /**
     * Set when update() schedules a load and cleared by the response or error callback that ends
     * it; update() does nothing while it is true, so taps on retry, on the name or on the reload
     * button during a load are ignored.
     */
    private boolean loading=false;
    private AVLoadingIndicatorView progressBar;
    /**
     * Also serves as the status line: its text switches between the network error, server error
     * and plain retry strings depending on how the last load failed, and it is hidden while
     * loading and after a parsed reply.
     */
    private Button retry;
    /**
     * A single loading dialog field used by both the follow flow and the disconnect flow; each
     * flow stores the dialog it creates here, and the follow callbacks dismiss whatever this field
     * holds when the reply arrives.
     */
    private Dialog dialog;

    /* Params */
    private String userName;
    /**
     * Code of the shown user, copied from the "uc" field of each parsed profile reply; follow()
     * sends it, so following relies on get() having filled it first.
     */
    private String userCodeO;
    /**
     * "0" unless the "di" argument supplies another value; get() wires the own-profile menu only
     * when this is "0" and the reply's "me" is "1".
     */
    private String dialogFlag;

    /**
     * Inflates without attaching; the container is passed only so the root's layout parameters
     * resolve, because the fragment manager attaches the view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user,container,false);
    }

    /**
     * Reads the arguments, binds the spinner and retry button, and starts the first load.
     * Everything sits in one try, so a failure such as a missing view id ends in an error toast
     * and a tracking entry instead of a crash.
     */
    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        this.view=view;
        try {
            (new DBHelper(getContext())).addTrack(getContext(),"7","Enter");
            // Arguments are optional: a null bundle or a missing key falls back to the defaults
            // below.
            Bundle data=getArguments();
            // Without a "un" argument the user name becomes empty, and get() still sends that
            // empty string.
            if(data!=null && data.containsKey("un")) {
                userName=data.getString("un");
            }
            else {
                userName="";
            }
            // A missing "di" argument gives "0", the value that later allows the own-profile menu.
            if(data!=null && data.containsKey("di")) {
                dialogFlag=data.getString("di");
            }
            else {
                dialogFlag="0";
            }
            // Both views are needed by update() and by every callback in get(), so they are looked
            // up once and kept in fields.
            progressBar=view.findViewById(R.id.pb);
            retry=view.findViewById(R.id.re);
            // Retry goes back through update(), whose loading flag guards against repeated taps.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
            // Starts the first load; the request itself is sent about 100 ms later from update()'s
            // handler.
            update();
        } catch(Exception e) {
            // Reporting pattern used throughout the class: a short toast with the toast
            // background, centred on screen, followed by a tracking entry carrying the exception
            // message. A second failure while reporting is swallowed, so the handler itself never
            // throws.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                (new DBHelper(getContext())).addTrack(getContext(), "7", "Error: " + e.getMessage());
            } catch (Exception exc){
                /*Empty*/
            }
        }
    }

    /**
     * Cancels pending requests, so no response callback for them runs against a fragment whose
     * views are being torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(requestQueue != null) {
                // The filter accepts every request, so cancelAll drops both profile and follow
                // requests still in the queue; Volley does not deliver responses for cancelled
                // requests.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // With the field null, the next get() or follow() creates a new queue instead of
                // reusing this one.
                requestQueue = null;
            }
            // A load that was in flight will never call back now, so the flag and the spinner and
            // retry state are reset by hand; otherwise update() would stay blocked.
            if(loading) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                retry.setVisibility(View.VISIBLE);
            }
        } catch(Exception e) {
            /*Empty*/
        }
    }

    /**
     * Starts a profile load unless one is already running: it sets the flag, swaps retry for the
     * spinner and posts get() 100 ms later on a Handler bound to the calling thread's looper, here
     * the main thread.
     */
    private void update() {
        try {
            // Two quick retry taps schedule only one get(): the second finds the flag already set
            // and returns.
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // The delay lets the spinner appear on screen before the request is built.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch(Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                (new DBHelper(getContext())).addTrack(getContext(), "7", "Error: " + e.getMessage());
            } catch (Exception exc){
                /*Empty*/
            }
        }
    }

    /**
     * Builds and queues the POST for the profile. The anonymous listeners do all the screen work
     * once the reply arrives, and Volley delivers them on the main thread, so they may touch views
     * directly.
     */
    private void get() {
        try {
            // The request carries a fixed "on" of "2", the requested user name and the app's
            // installed version code and name.
            JSONObject parameters=new JSONObject();
            parameters.put("on","2");
            parameters.put("un",userName);
            // The version code is an int and is turned into a string so every parameter in the
            // JSON is a string; the package lookup runs again for the version name below.
            parameters.put("vco",Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),0).versionCode));
            parameters.put("vna",getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),0).versionName);
            StringRequest stringRequest=new StringRequest(Request.Method.POST,"https://203.0.113.10/android16/user.jsp",new Response.Listener<String>() {
                // Receives the raw body as a string; failures, parsing and layout filling all
                // happen here.
                @Override
                public void onResponse(String response) {
                    try {
                        // Three bodies count as failure rather than data: one that Util.isNull
                        // rejects, an HTML page (it contains "DOCTYPE") and the bare "0".
                        // Network.isOnline then picks the message: offline gives the network text,
                        // online gives the server text.
                        if(Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if(!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Error Network");
                            }
                            else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Error Server");
                            }
                        }
                        else {
                            // Any other body is parsed as a JSON object. A parse failure or a
                            // missing key jumps to the catch below, which brings back the retry
                            // button with the plain retry text.
                            JSONObject data=new JSONObject(response.trim());
                            // Stored first, so follow() has the shown user's code even if a later
                            // step of this handler fails.
                            userCodeO=data.getString("uc");
                            // Loaded from the app's assets once per reply and applied to the texts
                            // of both layouts.
                            final Typeface font=Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");
                            // Picks the layout. The profile block shows when "me" is "1" or "lo"
                            // is "0"; only "me" other than "1" together with "lo" other than "0"
                            // falls through to the fallback block. For example, me "0" and lo "1"
                            // shows the fallback with its reload button.
                            if(data.getString("me").equals("1") || data.getString("lo").equals("0")) {
                                RelativeLayout rlu=view.findViewById(R.id.rlu);
                                rlu.setVisibility(View.VISIBLE);
                                TextView una=view.findViewById(R.id.una);
                                una.setText(data.getString("una"));
                                una.setTypeface(font);
                                // Tapping the display name reloads the profile through update().
                                una.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        update();
                                    }
                                });
                                TextView un=view.findViewById(R.id.un);
                                // The handle text is "@" followed by the user name, filled only
                                // when the name differs from the user code; for example, un "abc"
                                // with a different uc gives "@abc".
                                if(!data.getString("un").equals(data.getString("uc"))) {
                                    un.setText("@"+data.getString("un"));
                                    un.setTypeface(font);
                                    un.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            update();
                                        }
                                    });
                                    un.setVisibility(View.GONE);
                                } else {
                                    un.setVisibility(View.GONE);
                                }
                                ImageView ph=view.findViewById(R.id.ph);
                                // Util.viewUserPhoto receives the user code, the photo value from
                                // the reply and the target view; the three "1" arguments are
                                // passed as they stand.
                                Util.viewUserPhoto(getContext(),data.getString("uc"),data.getString("ph"),ph,"1","1","1");
                                ImageView loi=view.findViewById(R.id.loi);
                                // This branch is only reached with "lo" equal to "0" or with "me"
                                // equal to "1", so this icon can only appear on the viewer's own
                                // profile.
                                loi.setVisibility(data.getString("lo").equals("1") ? View.VISIBLE : View.GONE);
                                Button fo=view.findViewById(R.id.fo);
                                // "fost" drives the follow button: "-2" hides it, "1" shows a
                                // checked box with no click action, and "-1" shows a plus that
                                // starts the follow flow.
                                if(!data.getString("fost").equals("-2")) {
                                    switch (data.getString("fost")) {
                                        case "1": {
                                            fo.setBackgroundResource(R.drawable.checkbox_checked_v2);
                                            fo.setOnClickListener(null);
                                            break;
                                        }
                                        case "-1": {
                                            fo.setBackgroundResource(R.drawable.plus_v1);
                                            // Follow click: the button's disabled state works as a
                                            // lock against double taps, and a non-cancelable
                                            // loading dialog covers the screen. follow() sends the
                                            // request only if the device is online, and its
                                            // callbacks later dismiss the dialog and re-enable the
                                            // button.
                                            fo.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Looked up again through the stored root view so
                                                    // the listener acts on the current button instance.
                                                    Button button = view.findViewById(R.id.fo);
                                                    try {
                                                        // A second tap while a follow is still pending
                                                        // returns here without effect.
                                                        if (!button.isEnabled()) return;
                                                        button.setEnabled(false);
                                                        (new DBHelper(getContext())).addTrack(getContext(), "7", "Follow");
                                                        // The loading style and layout make the dialog a
                                                        // plain spinner. Because it is not cancelable, Back
                                                        // and outside taps cannot close it; only this flow's
                                                        // code dismisses it.
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                                        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                                        dialog = builder.create();
                                                        dialog.setCancelable(false);
                                                        dialog.show();
                                                        // When offline, the flow is undone at once: network
                                                        // toast, button enabled again, dialog dismissed, and
                                                        // nothing is sent.
                                                        if (!Network.isOnline(getContext())) {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            button.setEnabled(true);
                                                            dialog.dismiss();
                                                            (new DBHelper(getContext())).addTrack(getContext(), "7", "Follow - Error Network");
                                                        } else {
                                                            follow();
                                                        }
                                                    } catch (Exception e) {
                                                        // Any failure in the click undoes the lock and the
                                                        // dialog the same way as the offline case, with the
                                                        // generic error text.
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            button.setEnabled(true);
                                                            dialog.dismiss();
                                                            (new DBHelper(getContext())).addTrack(getContext(), "7", "Follow - Error: " + e.getMessage());
                                                        } catch (Exception exc) {
                                                            /*Empty*/
                                                        }
                                                    }
                                                }
                                            });
                                            break;
                                        }
                                    }
                                    // Enabled on each reply, so a reload leaves the button usable
                                    // whatever an earlier follow attempt did to it.
                                    fo.setEnabled(true);
                                    fo.setVisibility(View.VISIBLE);
                                } else {
                                    fo.setVisibility(View.GONE);
                                }
                                ImageView scsci=view.findViewById(R.id.sc_im);
                                // Medal for the score rank: ranks 1, 2 and 3 each have their own
                                // image, 4 through 10 share a fourth image, and any other string,
                                // such as "0", "11" or "150", makes the slot INVISIBLE, which
                                // keeps its space in the layout.
                                switch(data.getString("rascmo")) {
                                    case "1": {
                                        scsci.setImageResource(R.drawable.medal_1_v1);
                                        scsci.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    case "2": {
                                        scsci.setImageResource(R.drawable.medal_2_v1);
                                        scsci.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    case "3": {
                                        scsci.setImageResource(R.drawable.medal_3_v1);
                                        scsci.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    case "4": case "5": case "6": case "7": case "8": case "9": case "10": {
                                        scsci.setImageResource(R.drawable.medal_4_v1);
                                        scsci.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    default: {
                                        scsci.setVisibility(View.INVISIBLE);
                                        break;
                                    }
                                }
                                TextView scsct=view.findViewById(R.id.sc_sct);
                                scsct.setTypeface(font);
                                TextView scsmot=view.findViewById(R.id.sc_mot);
                                scsmot.setTypeface(font);
                                TextView rasmo=view.findViewById(R.id.ra_sc_mo);
                                // Rank text in three bands: 1 to 99 is shown as is, 100 to 999 as
                                // "99+", anything larger as "999+", and zero, negatives or a
                                // missing key as "-". For example, 57 gives the rank label, ": "
                                // and "57"; 250 gives "99+"; 1200 gives "999+".
                                rasmo.setText(getResources().getString(R.string.rank)+": "+(data.has("rascmo") && data.getLong("rascmo")>0 ? (data.getLong("rascmo")<=99 ? data.getString("rascmo") : (data.getLong("rascmo")<=999 ? "99+" : "999+")) : "-"));
                                rasmo.setTypeface(font);
                                TextView smo=view.findViewById(R.id.sc_mo);
                                // The score is shown as the reply's string unchanged, or "-" when
                                // the key is absent; the two amounts below go through Util.format
                                // instead.
                                smo.setText(data.has("scmo") ? data.getString("scmo") : "-");
                                smo.setTypeface(font);

                                ImageView recoi=view.findViewById(R.id.re_co_im);
                                // Trophy for the "raremo" rank, with the same bands as the medal
                                // above: its own image for each of ranks 1 to 3, a shared image
                                // for 4 to 10, and an invisible slot for anything else.
                                switch(data.getString("raremo")) {
                                    case "1": {
                                        recoi.setImageResource(R.drawable.trophy_1_v1);
                                        recoi.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    case "2": {
                                        recoi.setImageResource(R.drawable.trophy_2_v1);
                                        recoi.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    case "3": {
                                        recoi.setImageResource(R.drawable.trophy_3_v1);
                                        recoi.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    case "4": case "5": case "6": case "7": case "8": case "9": case "10": {
                                        recoi.setImageResource(R.drawable.trophy_4_v1);
                                        recoi.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    default: {
                                        recoi.setVisibility(View.INVISIBLE);
                                        break;
                                    }
                                }
                                TextView recoret=view.findViewById(R.id.re_co_ret);
                                recoret.setTypeface(font);
                                TextView recomot=view.findViewById(R.id.re_co_mot);
                                recomot.setTypeface(font);
                                TextView rar=view.findViewById(R.id.ra_re_co_mo);
                                // Same three-band rank formula as the score rank, applied to
                                // "raremo".
                                rar.setText(getResources().getString(R.string.rank)+": "+(data.has("raremo") && data.getLong("raremo")>0 ? (data.getLong("raremo")<=99 ? data.getString("raremo") : (data.getLong("raremo")<=999 ? "99+" : "999+")) : "-"));
                                rar.setTypeface(font);
                                TextView re=view.findViewById(R.id.re_co_mo);
                                // "remo" is read as a double and formatted with Util.format, or
                                // shown as "-" when missing.
                                re.setText(data.has("remo") ? Util.format(data.getDouble("remo")) : "-");
                                re.setTypeface(font);

                                ImageView regeri=view.findViewById(R.id.re_ge_im);
                                // Trophy for the "raregemo" rank, with the same images and bands
                                // as the trophy above.
                                switch(data.getString("raregemo")) {
                                    case "1": {
                                        regeri.setImageResource(R.drawable.trophy_1_v1);
                                        regeri.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    case "2": {
                                        regeri.setImageResource(R.drawable.trophy_2_v1);
                                        regeri.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    case "3": {
                                        regeri.setImageResource(R.drawable.trophy_3_v1);
                                        regeri.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    case "4": case "5": case "6": case "7": case "8": case "9": case "10": {
                                        regeri.setImageResource(R.drawable.trophy_4_v1);
                                        regeri.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    default: {
                                        regeri.setVisibility(View.INVISIBLE);
                                        break;
                                    }
                                }
                                TextView regeret=view.findViewById(R.id.re_ge_ret);
                                regeret.setTypeface(font);
                                TextView regemot=view.findViewById(R.id.re_ge_mot);
                                regemot.setTypeface(font);
                                TextView rag=view.findViewById(R.id.ra_re_ge_mo);
                                // Same three-band rank formula again, for "raregemo"; for example,
                                // 999 still shows "99+" and 1000 shows "999+".
                                rag.setText(getResources().getString(R.string.rank)+": "+(data.has("raregemo") && data.getLong("raregemo")>0 ? (data.getLong("raregemo")<=99 ? data.getString("raregemo") : (data.getLong("raregemo")<=999 ? "99+" : "999+")) : "-"));
                                rag.setTypeface(font);
                                TextView rege=view.findViewById(R.id.re_ge_mo);
                                // "regemo" also goes through Util.format as a double, with "-"
                                // when the key is missing.
                                rege.setText(data.has("regemo") ? Util.format(data.getDouble("regemo")) : "-");
                                rege.setTypeface(font);

                                // Own-profile menu: wired only when the fragment was opened with
                                // "di" at "0" and the reply marks the profile as the viewer's
                                // ("me" "1"). Otherwise no listeners are attached here and bus1 to
                                // bus3 are hidden in the else branch.
                                if(dialogFlag.equals("0") && data.getString("me").equals("1")) {
                                    ImageView ba = view.findViewById(R.id.ba);
                                    ba.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // Each navigation icon replaces the content of
                                                // container fl and adds the change to the back
                                                // stack, so Back returns to this profile.
                                                // commitAllowingStateLoss lets the commit go through
                                                // even after the activity has saved its state, at
                                                // the cost of that change not being restored.
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new Bank()).addToBackStack(null).commitAllowingStateLoss();
                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Bank");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Bank - Error: " + e.getMessage());
                                                } catch (Exception exc) {
                                                    /*Empty*/
                                                }
                                            }
                                        }
                                    });
                                    ImageView ag = view.findViewById(R.id.ag);
                                    ag.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // This Bundle shadows the reply's JSONObject, also
                                                // named data, inside the listener; it only carries
                                                // the relative path passed to SiteWebView under the
                                                // "url" key.
                                                Bundle data = new Bundle();
                                                data.putString("url", "/ag/my/");
                                                Fragment fragment = new SiteWebView();
                                                fragment.setArguments(data);
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Agent");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Agent - Error: " + e.getMessage());
                                                } catch (Exception exc) {
                                                    /*Empty*/
                                                }
                                            }
                                        }
                                    });
                                    // Opens Follow in place of this screen, back-stacked like the
                                    // other icons.
                                    ImageView fos = view.findViewById(R.id.fos);
                                    fos.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new Follow()).addToBackStack(null).commitAllowingStateLoss();
                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Follow");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Follow - Error: " + e.getMessage());
                                                } catch (Exception exc) {
                                                    /*Empty*/
                                                }
                                            }
                                        }
                                    });
                                    // Opens RankListTab the same way as the other menu icons.
                                    ImageView rl = view.findViewById(R.id.rl);
                                    rl.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new RankListTab()).addToBackStack(null).commitAllowingStateLoss();
                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Rank List");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Rank List - Error: " + e.getMessage());
                                                } catch (Exception exc) {
                                                    /*Empty*/
                                                }
                                            }
                                        }
                                    });
                                    ImageView se = view.findViewById(R.id.se);
                                    se.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Bundle data = new Bundle();
                                                data.putString("url", "/settings/");
                                                Fragment fragment = new SiteWebView();
                                                fragment.setArguments(data);
                                                // Unlike the other pages, the settings page is
                                                // committed with the tag and back-stack name
                                                // "Setting", so it can be looked up by that tag or
                                                // popped by name.
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment, "Setting").addToBackStack("Setting").commitAllowingStateLoss();
                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Setting");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Setting - Error: " + e.getMessage());
                                                } catch (Exception exc) {
                                                    /*Empty*/
                                                }
                                            }
                                        }
                                    });
                                    // The disconnect icon shows only when "ty" is non-zero. getInt
                                    // throws when the key is missing or not numeric, which ends
                                    // reply handling in the outer catch.
                                    ImageView di = view.findViewById(R.id.di);
                                    if (data.getInt("ty") != Integer.parseInt("0")) {
                                        di.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Two-step disconnect: a confirmation dialog first,
                                                // then, on yes, a blocking loading dialog while the
                                                // stored login values are cleared.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                builder.setMessage(getResources().getString(R.string.disconnectMessage)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int id) {
                                                        // Looked up from the stored root view because the
                                                        // listener runs long after get() returned.
                                                        ImageView di = view.findViewById(R.id.di);
                                                        try {
                                                            dialogInterface.dismiss();
                                                            // The icon's enabled state works as a lock, so a
                                                            // second confirmation while one is running does
                                                            // nothing.
                                                            if (!di.isEnabled()) return;
                                                            di.setEnabled(false);
                                                            (new DBHelper(getContext())).addTrack(getContext(), "7", "Disconnect");
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                                            builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                                            // Stored in the shared dialog field, the same one
                                                            // the follow flow uses.
                                                            dialog = builder.create();
                                                            dialog.setCancelable(false);
                                                            dialog.show();
                                                            // When offline, the flow is undone at once: toast,
                                                            // icon enabled again, dialog dismissed, and the
                                                            // stored values are kept.
                                                            if (!Network.isOnline(getContext())) {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                di.setEnabled(true);
                                                                dialog.dismiss();
                                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Disconnect - Error Network");
                                                            } else {
                                                                // Clears "uc" and "ek" in the app's private
                                                                // preferences. commit writes synchronously and
                                                                // returns whether the write succeeded, which decides
                                                                // between the success dialog and the error path.
                                                                SharedPreferences.Editor sharedPreferences = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
                                                                sharedPreferences.putString("uc", "");
                                                                sharedPreferences.putString("ek", "");
                                                                if (sharedPreferences.commit()) {
                                                                    // Non-cancelable success dialog: only its OK button
                                                                    // moves on, which continues the logout.
                                                                    AlertDialog.Builder successBuilder = new AlertDialog.Builder(getContext());
                                                                    successBuilder.setMessage(getResources().getString(R.string.disconnectSuccessMessage)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            try {
                                                                                dialog.dismiss();
                                                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Disconnect - Success");
                                                                                // Logs out through LoginManager, finishes the
                                                                                // current activity and starts MainActivity from the
                                                                                // same context, so the user lands on a fresh main
                                                                                // screen.
                                                                                LoginManager.getInstance().logOut();
                                                                                getActivity().finish();
                                                                                Intent intent = new Intent(getContext(), MainActivity.class);
                                                                                startActivity(intent);
                                                                            } catch (Exception e) {
                                                                                try {
                                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                    toast.show();
                                                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Disconnect - Success - Error: " + e.getMessage());
                                                                                } catch (Exception exc) {
                                                                                    /*Empty*/
                                                                                }
                                                                            }
                                                                        }
                                                                    }).show();
                                                                } else {
                                                                    // The preference write failed: the values may not be
                                                                    // cleared, so the icon is enabled again and the
                                                                    // dialog dismissed to allow another try.
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    di.setEnabled(true);
                                                                    dialog.dismiss();
                                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Disconnect - Error Shared Preferences");
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                di.setEnabled(true);
                                                                dialog.dismiss();
                                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Disconnect - Error: " + e.getMessage());
                                                            } catch (Exception exc) {
                                                                /*Empty*/
                                                            }
                                                        }
                                                    }
                                                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            // cancel rather than dismiss, so the dialog's cancel
                                                            // handling runs; nothing else changes on this path.
                                                            dialog.cancel();
                                                            (new DBHelper(getContext())).addTrack(getContext(), "7", "Disconnect - Cancel");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Disconnect - Cancel - Error: " + e.getMessage());
                                                            } catch (Exception exc) {
                                                                /*Empty*/
                                                            }
                                                        }
                                                    }
                                                }).show();
                                            }
                                        });
                                        di.setVisibility(View.VISIBLE);
                                    } else {
                                        di.setVisibility(View.GONE);
                                    }
                                    // The ml icon and the cu icon below both open MessageList and
                                    // log the same tracking text.
                                    ImageView msg = view.findViewById(R.id.ml);
                                    msg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new MessageList()).addToBackStack(null).commitAllowingStateLoss();
                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Contact Us");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Contact Us - Error: " + e.getMessage());
                                                } catch (Exception exc) {
                                                    /*Empty*/
                                                }
                                            }
                                        }
                                    });
                                    ImageView wi = view.findViewById(R.id.wi);
                                    // Withdrawal icon shown when the installed version name ends
                                    // in "-S" or Drawer.gemStatus is "2". The amount-list icon
                                    // below uses a looser test, any status other than "0": for
                                    // example, status "1" shows the amount list but not
                                    // withdrawal, unless the version name ends in "-S".
                                    if (getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S") || Drawer.gemStatus.equals("2")) {
                                        wi.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    Bundle data = new Bundle();
                                                    data.putString("url", "/withdrawal/?f=1");
                                                    Fragment fragment = new SiteWebView();
                                                    fragment.setArguments(data);
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Withdrawal");
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Withdrawal - Error: " + e.getMessage());
                                                    } catch (Exception exc) {
                                                        /*Empty*/
                                                    }
                                                }
                                            }
                                        });
                                        wi.setVisibility(View.VISIBLE);
                                    } else {
                                        wi.setVisibility(View.GONE);
                                    }
                                    ImageView al = view.findViewById(R.id.al);
                                    // Drawer.gemStatus is read as a static value at the moment the
                                    // reply arrives, so it must already hold a value set elsewhere
                                    // in the app.
                                    if (getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S") || !Drawer.gemStatus.equals("0")) {
                                        al.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    Bundle data = new Bundle();
                                                    data.putString("url", "/amount/list/");
                                                    Fragment fragment = new SiteWebView();
                                                    fragment.setArguments(data);
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Amount List");
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Amount List - Error: " + e.getMessage());
                                                    } catch (Exception exc) {
                                                        /*Empty*/
                                                    }
                                                }
                                            }
                                        });
                                        al.setVisibility(View.VISIBLE);
                                    } else {
                                        al.setVisibility(View.GONE);
                                    }
                                    // The icons au, ru, hp, te, res and pr each open one static
                                    // page fragment with the same replace, back stack and tracking
                                    // pattern.
                                    ImageView au = view.findViewById(R.id.au);
                                    au.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new TutorialAboutUs()).addToBackStack(null).commitAllowingStateLoss();
                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Click About Us");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Click About Us - Error: " + e.getMessage());
                                                } catch (Exception exc) {
                                                    /*Empty*/
                                                }
                                            }
                                        }
                                    });
                                    ImageView ru = view.findViewById(R.id.ru);
                                    ru.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new TutorialRules()).addToBackStack(null).commitAllowingStateLoss();
                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Rules");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Rules - Error: " + e.getMessage());
                                                } catch (Exception exc) {
                                                    /*Empty*/
                                                }
                                            }
                                        }
                                    });
                                    ImageView hp = view.findViewById(R.id.hp);
                                    hp.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new TutorialHowToPlay()).addToBackStack(null).commitAllowingStateLoss();
                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Click How To Play");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Click How To Play - Error: " + e.getMessage());
                                                } catch (Exception exc) {
                                                    /*Empty*/
                                                }
                                            }
                                        }
                                    });
                                    ImageView te = view.findViewById(R.id.te);
                                    te.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new TutorialTerms()).addToBackStack(null).commitAllowingStateLoss();
                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Terms");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Terms - Error: " + e.getMessage());
                                                } catch (Exception exc) {
                                                    /*Empty*/
                                                }
                                            }
                                        }
                                    });
                                    ImageView res = view.findViewById(R.id.res);
                                    res.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new TutorialResponsible()).addToBackStack(null).commitAllowingStateLoss();
                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Responsible");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Responsible - Error: " + e.getMessage());
                                                } catch (Exception exc) {
                                                    /*Empty*/
                                                }
                                            }
                                        }
                                    });
                                    ImageView pr = view.findViewById(R.id.pr);
                                    pr.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new TutorialPrivacy()).addToBackStack(null).commitAllowingStateLoss();
                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Privacy");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Privacy - Error: " + e.getMessage());
                                                } catch (Exception exc) {
                                                    /*Empty*/
                                                }
                                            }
                                        }
                                    });
                                    ImageView shim = view.findViewById(R.id.sh_im);
                                    // Loads the share banner into sh_im from the reply's "shim"
                                    // value; the share button later reads the bitmap back from
                                    // this view.
                                    Util.viewImage(getContext(), "sh", "1", data.getString("shim"), shim, "1");
                                    ImageView sh = view.findViewById(R.id.sh);
                                    sh.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // Reads the banner back as a bitmap. If the view
                                                // does not yet hold a bitmap drawable, the cast or
                                                // the call throws and the catch below shows the
                                                // generic error toast.
                                                Bitmap image = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.sh_im)).getDrawable()).getBitmap();
                                                // Util.save stores the bitmap and returns a Uri for
                                                // it, or null, which leads to the share-error toast.
                                                Uri uri = Util.save(getContext(), image);
                                                if (uri != null) {
                                                    // The code put in the share text is the viewer's own
                                                    // stored "uc" from preferences, not the shown user's
                                                    // code.
                                                    String agentCode = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", "");
                                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                                    intent.setType("image/*");
                                                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                                    // Here data is the reply's JSONObject captured by
                                                    // the listener. A "pust" of 1 picks the agent text,
                                                    // in which each "agentCode" occurrence is replaced
                                                    // by the stored code and a per-agent link is
                                                    // appended; any other value picks the general share
                                                    // text and link.
                                                    if (data.getInt("pust") == 1) {
                                                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.banner_shareText).replaceAll("agentCode", agentCode) + "http://share.example/ag/" + agentCode + "/");
                                                    } else {
                                                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + "http://share.example/app/");
                                                    }
                                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                                    getContext().startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Share");
                                                } else {
                                                    // A null Uri from Util.save means there is nothing
                                                    // to attach, so sharing stops with its own error
                                                    // text.
                                                    Toast toast = Toast.makeText(getContext(), R.string.banner_shareError, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Share - Error");
                                                }
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Share - Error: " + e.getMessage());
                                                } catch (Exception exc) {
                                                    /*Empty*/
                                                }
                                            }
                                        }
                                    });
                                    ImageView up = view.findViewById(R.id.up);
                                    // The update icon appears only when the installed version code
                                    // is lower than the reply's "vco": installed 40 against 42
                                    // shows it, while 42 or higher hides it.
                                    if (getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode < data.getInt("vco")) {
                                        up.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Shows UpdateDialogFragment under the tag
                                                // "UpdateDialogFragment" through the activity's
                                                // fragment manager.
                                                try {
                                                    (new UpdateDialogFragment()).show(getActivity().getSupportFragmentManager(), "UpdateDialogFragment");
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Update");
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        (new DBHelper(getContext())).addTrack(getContext(), "7", "Update - Error: " + e.getMessage());
                                                    } catch (Exception exc) {
                                                        /*Empty*/
                                                    }
                                                }
                                            }
                                        });
                                        up.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        up.setVisibility(View.GONE);
                                    }
                                    // Same destination and tracking text as the ml icon above.
                                    ImageView cu = view.findViewById(R.id.cu);
                                    cu.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new MessageList()).addToBackStack(null).commitAllowingStateLoss();
                                                (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Contact Us");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    (new DBHelper(getContext())).addTrack(getContext(), "7", "Click Contact Us - Error: " + e.getMessage());
                                                } catch (Exception exc) {
                                                    /*Empty*/
                                                }
                                            }
                                        }
                                    });
                                    // These three views appear only together with the wired
                                    // own-profile menu.
                                    view.findViewById(R.id.bus1).setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.bus2).setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.bus3).setVisibility(View.VISIBLE);
                                }
                                else {
                                    // Hidden whenever the menu is not wired, including when
                                    // another user's profile is shown.
                                    view.findViewById(R.id.bus1).setVisibility(View.GONE);
                                    view.findViewById(R.id.bus2).setVisibility(View.GONE);
                                    view.findViewById(R.id.bus3).setVisibility(View.GONE);
                                }
                            }
                            else {
                                // Fallback block for replies that do not qualify for the profile
                                // block; its only button reloads through update().
                                RelativeLayout rll=view.findViewById(R.id.rll);
                                rll.setVisibility(View.VISIBLE);
                                Button pro=view.findViewById(R.id.pro);
                                pro.setTypeface(font);
                                pro.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        update();
                                    }
                                });
                            }
                            // Reached only after a parsed reply, in either layout, so the retry
                            // button is no longer needed.
                            retry.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // JSON or view errors after a valid HTTP reply end here: the retry button
                        // comes back with the plain retry text, and the lines after the catch
                        // still stop the spinner.
                        try {
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);
                            (new DBHelper(getContext())).addTrack(getContext(), "7", "Error: " + e.getMessage());
                        } catch (Exception exc) {
                            /*Empty*/
                        }
                    }
                    // Runs after each branch above, failure or success, so the spinner stops and
                    // update() can start a new load.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            },new Response.ErrorListener() {
                // Called for transport errors, timeouts and non-success HTTP codes. The same
                // online check as above picks the message, and both branches stop the spinner and
                // clear the loading flag.
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            (new DBHelper(getContext())).addTrack(getContext(), "7", "Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            (new DBHelper(getContext())).addTrack(getContext(), "7", "Error Server");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            (new DBHelper(getContext())).addTrack(getContext(), "7", "Error: " + e.getMessage());
                        } catch (Exception exc) {
                            /*Empty*/
                        }
                    }
                }
            }){
                // Volley asks for form parameters when it builds the POST body; they come from
                // Network.getParameters applied to the JSON object built above.
                @Override
                protected Map<String,String> getParams() {
                    return Network.getParameters(getContext(),parameters);
                }
            };
            // The first request creates the queue with the fragment's context; later requests
            // reuse it until onDestroy resets it.
            if(requestQueue==null) {
                requestQueue=Volley.newRequestQueue(getContext());
            }
            // Zero initial timeout and a negative retry count. With Volley's DefaultRetryPolicy, a
            // retry count below zero makes the first failure final, so the POST is not resent.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1,1));
            requestQueue.add(stringRequest);
        } catch(Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                (new DBHelper(getContext())).addTrack(getContext(), "7", "Error: " + e.getMessage());
            } catch (Exception exc){
                /*Empty*/
            }
        }
    }

    /**
     * Sends the follow request for userCodeO. Its only caller is the follow button after the
     * online check, so the loading dialog is already showing and the button is disabled.
     */
    private void follow() {
        try {
            JSONObject parameters=new JSONObject();
            // "on" is "1" here, against "2" in the profile request, and the only other field is
            // the shown user's code.
            parameters.put("on","1");
            parameters.put("uco",userCodeO);
            StringRequest stringRequest=new StringRequest(Request.Method.POST,"https://203.0.113.10/android16/follow.jsp",new Response.Listener<String>() {
                // Volley delivers the reply on the main thread, so the button is updated directly.
                @Override
                public void onResponse(String response) {
                    Button button=view.findViewById(R.id.fo);
                    try {
                        // Dismisses the loading dialog stored in the shared field before acting on
                        // the body.
                        dialog.dismiss();
                        // Only the body "1" counts as success: the button becomes the checked box
                        // and loses its listener, the same look get() gives for "fost" "1". Any
                        // other body shows the error toast and enables the button again, keeping
                        // the plus and its listener for another try.
                        switch(response.trim()) {
                            case "1": {
                                button.setBackgroundResource(R.drawable.checkbox_checked_v2);
                                button.setEnabled(true);
                                button.setOnClickListener(null);
                                (new DBHelper(getContext())).addTrack(getContext(),"7","Follow - Success");
                                break;
                            }
                            default: {
                                Toast toast=Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                                button.setEnabled(true);
                                (new DBHelper(getContext())).addTrack(getContext(),"7","Follow - Error");
                                break;
                            }
                        }
                    }
                    catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            button.setEnabled(true);
                            (new DBHelper(getContext())).addTrack(getContext(), "7", "Follow - Error: " + e.getMessage());
                        } catch (Exception exc) {
                            /*Empty*/
                        }
                    }
                }
            },new Response.ErrorListener() {
                // Transport or HTTP failure: the same undo as a bad body, which dismisses the
                // dialog, shows the error toast and enables the button again.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Button button=view.findViewById(R.id.fo);
                    try {
                        dialog.dismiss();
                        Toast toast=Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        button.setEnabled(true);
                        (new DBHelper(getContext())).addTrack(getContext(),"7","Follow - Error");
                    }
                    catch(Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            button.setEnabled(true);
                            (new DBHelper(getContext())).addTrack(getContext(), "7", "Follow - Error: " + e.getMessage());
                        } catch (Exception exc) {
                            /*Empty*/
                        }
                    }
                }
            }){
                // Same parameter hook as the profile request, applied to this request's JSON.
                @Override
                protected Map<String,String> getParams() {
                    return Network.getParameters(getContext(),parameters);
                }
            };
            // Reuses the queue the profile request created; it is only built here if onDestroy or
            // no earlier load left it null.
            if(requestQueue==null) {
                requestQueue=Volley.newRequestQueue(getContext());
            }
            // Same policy as in get(): a failed follow is reported rather than resent.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1,1));
            requestQueue.add(stringRequest);
        } catch(Exception e) {
            // Failures while building or queueing the request end in the error toast and a
            // tracking entry.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                (new DBHelper(getContext())).addTrack(getContext(), "7", "Follow - Error: " + e.getMessage());
            } catch (Exception exc){
                /*Empty*/
            }
        }
    }
}
