/*
 * Shows an agent screen inside a fragment: it posts a request to the server and, from the returned
 * JSON, fills either a panel offering to become an agent or a panel with the agent's percentage,
 * totals, code and a shareable banner. update() is the single entry for loading: it sets the
 * loading flag and shows the spinner, then get() sends the request, and its callbacks either fill
 * a panel or turn the retry button into an error message and clear the flag. Tapping the
 * become-agent button opens a blocking loading dialog and calls add(), whose reply reloads via
 * update(), opens a connect web page, or resets the button. The callbacks share requestQueue,
 * loading, view and dialog, and onStop cancels pending requests and puts the buttons and spinner
 * back into a retryable state. Most steps log an event through DBHelper.addTrack, and most
 * handlers catch every exception and fall back to a toast or the retry button.
 */
package com.rensabex.xwin.agent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Nothing is requested in onViewCreated itself; the first load waits for setMenuVisibility(true)
 * or a tap on the retry button.
 */
public class Agent extends Fragment {
    /**
     * Created lazily by get() or add() on first use and shared by both; onStop cancels everything
     * in it and sets it back to null, so the next request builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from update() until a response, an error or onStop resets it; while it is true, further
     * calls to update() do nothing, so a retry tap and a visibility change cannot start two loads
     * at once.
     */
    private boolean  loading = false;
    /**
     * Root view kept from onViewCreated so the asynchronous callbacks can look up their widgets
     * after the lifecycle method has returned.
     */
    private View view;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Non-cancelable loading dialog, built anew on each become-agent tap; add()'s callbacks and
     * onStop dismiss it.
     */
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return layoutInflater.inflate(R.layout.agent, viewGroup,false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Stored before the try block, so the callbacks have a root view even when a later step
        // here throws.
        this.view = view;

        try {
            // Logs the screen entry; every event in this class uses the same track id.
            new DBHelper(getContext()).addTrack(getContext(),"36","Enter");

            // Only the title uses this font here; get() loads it again for the panels it fills.
            Typeface tra = Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");

            TextView tit = (TextView) view.findViewById(R.id.ti);
            tit.setTypeface(tra);

            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);

            // The retry button also displays errors: get()'s callbacks put network or server error
            // text on it and show it. A tap always goes through update(), so the loading guard
            // still applies.
            retry = (Button) view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

        }catch (Exception e) {
            // A failure while wiring the view shows a generic centered toast and logs the
            // exception message; the inner catch stops a failure of the toast or the logging from
            // escaping the lifecycle method.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "36", "Error: " + e.getMessage());
            }catch (Exception ignored) {

            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Each call with true schedules a reload, so the data is fetched again every time the
        // fragment is shown again.
        if (menuVisible) {
            try {
                // A Handler built this way uses the looper of the calling thread, so update()
                // later runs on that same thread, 100 ms after this method returns.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                },100);
            }catch (Exception e) {

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // The filter accepts every request, so all pending get() and add() requests are
            // dropped. Volley delivers no callbacks for cancelled requests, which is why the state
            // below is reset here by hand.
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });

                // Nulled so get() or add() creates a new queue after the fragment starts again.
                requestQueue = null;
            }

            // A become-agent request cut off here would never dismiss its dialog or re-enable the
            // button, so both are reset here and the button reads retry.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                Button button = (Button) view.findViewById(R.id.bu);
                button.setText(getResources().getString(R.string.retry));
                button.setEnabled(true);
            }

            // The same applies to a load in progress: without clearing the flag, update() would
            // ignore every later call and the screen would stay on the spinner.
            if (loading) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
            }
        }catch (Exception ignored) {

        }
    }

    private void update() {
        try {
            // Guard against overlapping loads; a second call while a request is pending returns
            // without doing anything.
            if (loading == false) {
                loading = true;

                // The spinner is shown and retry is hidden before the request is sent, so the user
                // cannot tap retry during the load.
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // get() runs 100 ms later on this thread's looper rather than inline.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);
            }
       }catch (Exception e) {
            try {
                // Shows the generic centered error toast and logs the exception message.
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "36", "Error: " + e.getMessage());
            }catch (Exception ignored) {

            }
        }
    }

    private void get() {
        try {
            final JSONObject p = new JSONObject();
            // "on" set to "2" marks the read request; add() sends "1" to the same endpoint.
            // getParams below hands this object to Network.getParameters, and Volley sends the
            // returned map as the POST form parameters.
            p.put("on","2");

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/agent.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A reply counts as data only if it passes Util.isNull, contains no
                        // "DOCTYPE" (as an HTML page would) and is not the literal "0"; anything
                        // else goes to the else branch and is reported as a network or server
                        // error.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONObject jsonObject = new JSONObject(response.trim());

                            // The "us" object carries agst, which chooses the panel, and tagco,
                            // tagge and cuco for the agent totals; pe and shim are read from the
                            // top-level object.
                            JSONObject uj = jsonObject.getJSONObject("us");

                            Typeface tra = Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");

                            // tra styles headings, numbers and buttons; ful styles the longer text
                            // blocks.
                            Typeface ful = Typeface.createFromAsset(getContext().getAssets(),"fonts/Aller_RG.TTF");

                            // agst 0 fills and shows panel rl1 with the become-agent button; any
                            // other value, for example 1, fills and shows the agent panel rl2.
                            if (uj.getInt("agst") == 0) {
                                Button button = (Button) view.findViewById(R.id.bu);
                                button.setTypeface(tra);
                                // The listener is set again on each reload and replaces the
                                // previous one.
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Button button = (Button) view.findViewById(R.id.bu);

                                        try {
                                            // The first tap disables the button, so later taps
                                            // fail the isEnabled check until a callback, the
                                            // offline branch or onStop re-enables it.
                                            if (button.isEnabled()) {
                                                button.setEnabled(false);
                                                button.setText(getResources().getString(R.string.becomeAnAgentNow));

                                                new DBHelper(getContext()).addTrack(getContext(),"36" , "Become An Agent");

                                                // setCancelable(false) stops the user from
                                                // dismissing the dialog, so it stays until add()
                                                // finishes, the offline check fails or onStop runs.
                                                AlertDialog.Builder build = new AlertDialog.Builder(getContext(),R.style.loading);
                                                build.setView(getActivity().getLayoutInflater().inflate(R.layout.loading,null));
                                                dialog = build.create();
                                                dialog.setCancelable(false);
                                                dialog.show();

                                                // The online check runs before anything is sent;
                                                // when offline, the dialog closes at once and the
                                                // button is re-enabled, but its text stays the one
                                                // set above.
                                                if (Network.isOnline(getContext())) {
                                                    add();
                                                }else {
                                                    Toast toast = Toast.makeText(getContext(),R.string.error_network,Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER,0,0);
                                                    toast.show();

                                                    button.setEnabled(true);

                                                    dialog.dismiss();

                                                    new DBHelper(getContext()).addTrack(getContext(),"36" , "Become An Agent - Error Network");
                                                }

                                            }
                                        }catch (Exception e) {
                                            // On failure the button reads retry and is re-enabled,
                                            // so another tap is accepted.
                                            try {
                                                button.setText(getResources().getString(R.string.retry));
                                                button.setEnabled(true);

                                                dialog.dismiss();

                                                new DBHelper(getContext()).addTrack(getContext(),"36" , "Become An Agent - Error: " + e.getMessage());
                                            }catch (Exception ignored) {

                                            }
                                        }
                                    }
                                });

                                TextView mi1 = (TextView) view.findViewById(R.id.mi1_te);
                                // Html.fromHtml renders the font tag, so each occurrence of
                                // "Information" in the string shows in color #FFCC00; if the
                                // string has no such word, it is shown unchanged. replaceAll takes
                                // its first argument as a regular expression.
                                mi1.setText(Html.fromHtml(getResources().getString(R.string.moreInformation).replaceAll("Information","<font color='#FFCC00'>" + "Information" + "</font>")));
                                mi1.setTypeface(tra);

                                TextView tex = (TextView) view.findViewById(R.id.te);
                                // The same highlighting for "P.Code icon"; the agent panel repeats
                                // this text in tex7.
                                tex.setText(Html.fromHtml(getResources().getString(R.string.agentText5).replaceAll("P.Code icon","<font color='#FFCC00'>" + "P.Code icon" + "</font>")));
                                tex.setTypeface(ful);

                                view.findViewById(R.id.rl1).setVisibility(View.VISIBLE);
                            }else {
                                TextView input = (TextView) view.findViewById(R.id.te1);
                                input.setTypeface(tra);

                                TextView per = (TextView) view.findViewById(R.id.pe);
                                // pe is shown with a percent sign appended, so "10" becomes "10%";
                                // the same value is written into agentText8 below.
                                per.setText(jsonObject.getString("pe") + "%");
                                per.setTypeface(tra);

                                TextView tex2 = (TextView) view.findViewById(R.id.te2);
                                tex2.setText(Html.fromHtml(getResources().getString(R.string.agentText2)));
                                tex2.setTypeface(tra);

                                TextView tex3 = (TextView) view.findViewById(R.id.te3);
                                tex3.setTypeface(tra);

                                TextView tex4 = (TextView) view.findViewById(R.id.te4);
                                tex4.setText(Html.fromHtml(getResources().getString(R.string.agentText4)));
                                tex4.setTypeface(tra);

                                TextView tex5 = (TextView) view.findViewById(R.id.te5);
                                tex5.setTypeface(tra);

                                // The agent code comes from the preferences file com.rensabex.xwin
                                // under key "uc", not from the response; if it was never stored,
                                // an empty string is shown.
                                SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);

                                String uc = sharedPreferences.getString("uc", "");

                                TextView uct = (TextView) view.findViewById(R.id.uc);
                                uct.setText(uc);
                                uct.setTypeface(tra);

                                TextView tex6 = (TextView) view.findViewById(R.id.te6);
                                tex6.setTypeface(tra);

                                TextView tex7 = (TextView) view.findViewById(R.id.te7);
                                tex7.setText(Html.fromHtml(getResources().getString(R.string.agentText5).replaceAll("P.Code icon","<font color='#FFCC00'>" + "P.Code icon" + "</font>")));
                                tex7.setTypeface(ful);

                                LinearLayout pep = (LinearLayout) view.findViewById(R.id.pep);
                                pep.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Replaces the fragment in container fl and adds the
                                            // transaction to the back stack, so back returns to
                                            // this screen; commitAllowingStateLoss does not throw
                                            // when the activity state has already been saved.
                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl,new AgentRevenueList()).addToBackStack(null).commitAllowingStateLoss();

                                            new DBHelper(getContext()).addTrack(getContext(),"36" , "Click Agent Revenue List");
                                        }catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER,0,0);
                                                toast.show();

                                                new DBHelper(getContext()).addTrack(getContext(),"36" , "Click Agent Revenue List - Error: " + e.getMessage());
                                            }catch (Exception ignored) {

                                            }
                                        }
                                    }
                                });

                                TextView tex8 = (TextView) view.findViewById(R.id.pe_te);
                                tex8.setTypeface(tra);

                                TextView tex9 = (TextView) view.findViewById(R.id.tagt);
                                tex9.setTypeface(tra);

                                // The tagco row and the pl view appear only for a positive value;
                                // 0 hides both, and setting them to GONE here also covers a reload
                                // after the value drops to zero.
                                if (uj.getDouble("tagco") > 0) {
                                    TextView tagco = (TextView) view.findViewById(R.id.tagco);
                                    tagco.setText(Util.format(uj.getDouble("tagco")));
                                    tagco.setTypeface(tra);
                                    view.findViewById(R.id.tagcop).setVisibility(View.VISIBLE);

                                    TextView pl = (TextView) view.findViewById(R.id.pl);
                                    pl.setTypeface(tra);
                                    pl.setVisibility(View.VISIBLE);
                                }else {
                                    view.findViewById(R.id.tagcop).setVisibility(View.GONE);
                                    view.findViewById(R.id.pl).setVisibility(View.GONE);
                                }

                                TextView tagge = (TextView) view.findViewById(R.id.tagge);
                                // tagge is shown even when it is zero.
                                tagge.setText(Util.format(uj.getDouble("tagge")));
                                tagge.setTypeface(tra);

                                LinearLayout cup = (LinearLayout) view.findViewById(R.id.cup);
                                cup.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl,new AgentUserList()).addToBackStack(null).commitAllowingStateLoss();

                                            new DBHelper(getContext()).addTrack(getContext(),"36" , "Click Agent User List");
                                        }catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER,0,0);
                                                toast.show();

                                                new DBHelper(getContext()).addTrack(getContext(),"36" , "Click Agent User List - Error: " + e.getMessage());
                                            }catch (Exception ignored) {

                                            }
                                        }
                                    }
                                });

                                TextView cute = (TextView) view.findViewById(R.id.cu_te);
                                cute.setTypeface(tra);

                                TextView cucot = (TextView) view.findViewById(R.id.cucot);
                                cucot.setTypeface(tra);

                                TextView cuco = (TextView) view.findViewById(R.id.cuco);
                                // cuco is read as a long, so the long overload of Util.format
                                // formats it.
                                cuco.setText(Util.format(uj.getLong("cuco")));
                                cuco.setTypeface(tra);

                                TextView mi2 = (TextView) view.findViewById(R.id.mi2_te);
                                mi2.setText(Html.fromHtml(getResources().getString(R.string.moreInformation).replaceAll("Information","<font color='#FFCC00'>" + "Information" + "</font>")));
                                mi2.setTypeface(tra);

                                TextView te8 = (TextView) view.findViewById(R.id.te8);
                                // Each "percent" becomes the pe value with a percent sign, and
                                // each "commission" is highlighted; with pe "10", "percent" turns
                                // into "10%" in color #FFCC00.
                                te8.setText(Html.fromHtml(getResources().getString(R.string.agentText8).replaceAll("percent","<font color='#FFCC00'>" + jsonObject.getString("pe") + "%" + "</font>").replaceAll("commission","<font color='#FFCC00'>" + "commission" + "</font>")));
                                te8.setTypeface(ful);

                                ImageView imageView = (ImageView) view.findViewById(R.id.sh_im);
                                // Loads the banner named by shim into sh_im; the share button
                                // later reads whatever drawable that view holds at tap time.
                                Util.viewImage(getContext(),"sh","1",jsonObject.getString("shim"),imageView,"1");

                                Button button = (Button) view.findViewById(R.id.sh);
                                button.setTypeface(tra);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            ImageView imageView = (ImageView) view.findViewById(R.id.sh_im);
                                            // The cast needs a BitmapDrawable; if the view holds
                                            // no drawable or another drawable type, the exception
                                            // lands in the catch below and shows the generic error
                                            // toast.
                                            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                                            // Util.save returns a Uri for the bitmap or null; null
                                            // leads to the share-error toast instead of the
                                            // chooser.
                                            Uri uri = Util.save(getContext(),bitmap);

                                            if (uri != null) {
                                                SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);

                                                String uc = sharedPreferences.getString("uc", "");

                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                intent.setType("image/*");
                                                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                                // Each "agentCode" in the share text is replaced by
                                                // the stored code, and the same code is appended to
                                                // the agent link that ends the text.
                                                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.banner_shareText).replaceAll("agentCode",uc) + "http://agents.example/ag/" + uc + "/");
                                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                                getContext().startActivity(Intent.createChooser(intent,getResources().getString(R.string.app_name)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                                                new DBHelper(getContext()).addTrack(getContext(),"36","Share");
                                            }else {
                                                Toast toast = Toast.makeText(getContext(),R.string.banner_shareError,Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER,0,0);
                                                toast.show();

                                                new DBHelper(getContext()).addTrack(getContext(),"36","Share - Error");
                                            }
                                        }catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER,0,0);
                                                toast.show();

                                                new DBHelper(getContext()).addTrack(getContext(),"36" , "Share - Error: " + e.getMessage());
                                            }catch (Exception ignored) {

                                            }
                                        }
                                    }
                                });
                                // rl2 becomes visible only after every view in it is filled, so an
                                // exception earlier in this branch leaves it hidden on the first
                                // load.
                                view.findViewById(R.id.rl2).setVisibility(View.VISIBLE);
                            }

                            // After a successful fill the retry button stays hidden; the
                            // statements after the try block stop the spinner and clear the flag.
                            retry.setVisibility(View.GONE);
                        }else {
                            // An empty, HTML or "0" reply is blamed on the network when the device
                            // is offline and on the server otherwise; either message goes on the
                            // retry button, and tapping it reloads.
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);

                                loading = false;

                                new DBHelper(getContext()).addTrack(getContext(),"36","Error Network");
                            }else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);

                                loading = false;

                                new DBHelper(getContext()).addTrack(getContext(),"36","Error Server");
                            }
                            // Returns early because this branch has already hidden the spinner and
                            // cleared the flag itself.
                            return;

                        }
                    }catch (Exception e) {
                        // A parse or view error, such as a key missing from the JSON, puts the
                        // retry text on the button; execution then continues to the statements
                        // below, which hide the spinner and clear the flag.
                        try {
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);

                            new DBHelper(getContext()).addTrack(getContext(),"36" , "Error: " + e.getMessage());
                        }catch (Exception ignored) {

                        }
                    }
                    // Reached after a successful fill and after a caught exception, so both paths
                    // end the load.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Volley errors are split the same way as a bad reply: offline means a
                        // network error, otherwise a server error.
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);

                            loading = false;

                            new DBHelper(getContext()).addTrack(getContext(),"36","Error Network");
                        }else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);

                            loading = false;

                            new DBHelper(getContext()).addTrack(getContext(),"36","Error Server");
                        }
                    }catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "36", "Error: " + e.getMessage());
                        }catch (Exception ignored) {

                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the request body, so it sends the JSON
                    // object built above.
                    return Network.getParameters(getContext(),p);
                }
            };

            // Shared with add(); a new queue is made on the first request and after onStop has
            // cleared the field.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }


            // Initial timeout 0 ms, -1 retries, backoff multiplier 1; with a negative retry count
            // Volley does not resend after a failure, so a failed attempt goes straight to the
            // error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1,1));

            requestQueue.add(stringRequest);
        }catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "36", "Error: " + e.getMessage());
            }catch (Exception ignored) {

            }
        }
    }

    /**
     * Called only from the become-agent button listener in get(), after the dialog is shown and
     * the device has been found online.
     */
    private void add() {
        try {
            final JSONObject p = new JSONObject();
            // "on" set to "1" on the same endpoint as get() is the become-agent request.
            p.put("on","1");

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/agent.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Button button = (Button) view.findViewById(R.id.bu);

                    try {
                        // The dialog is dismissed before the reply is read; if dismiss throws, the
                        // catch below still resets the button.
                        dialog.dismiss();

                        // "1": became an agent, "3": the account has to be connected first
                        switch (response.trim()) {
                            case "1":
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(),"36" , "Become An Agent - Success");
                                // update() reloads the screen, and get()'s reply decides which
                                // panel is shown now; the loading guard skips the call if a load
                                // is already running.
                                update();

                                break;
                            case "3":
                                button.setEnabled(true);
                                Bundle bundle = new Bundle();
                                // Opens the connect page in SiteWebView under the tag "Connect"
                                // and adds it to the back stack, so back returns here; the button
                                // is re-enabled first so it works after returning.
                                bundle.putString("url","/connect/?in=2");
                                SiteWebView webView = new SiteWebView();
                                webView.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl,webView,"Connect").addToBackStack("Connect").commitAllowingStateLoss();
                                new DBHelper(getContext()).addTrack(getContext(),"36" , "Become An Agent - Error Connect");
                                break;
                            default:
                                // Any other reply, including "0" or an empty string, leaves the
                                // button reading retry and enabled.
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(),"36" , "Become An Agent - Error");
                                break;
                        }
                    }catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);

                            new DBHelper(getContext()).addTrack(getContext(),"36" , "Become An Agent - Error: " + e.getMessage());
                        }catch (Exception ignored) {

                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Button button = (Button) view.findViewById(R.id.bu);

                    try {
                        // The same reset as the default reply: close the dialog, show retry text,
                        // re-enable the button.
                        dialog.dismiss();

                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(),"36" , "Become An Agent - Error");
                    }catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);

                            new DBHelper(getContext()).addTrack(getContext(),"36" , "Become An Agent - Error: " + e.getMessage());
                        }catch (Exception ignored) {

                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(),p);
                }
            };

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }


            // Same single-attempt policy as in get().
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1,1));

            requestQueue.add(stringRequest);
        }catch (Exception e) {
            try {
                // Shows the generic centered error toast and logs the failure under the
                // become-agent event name.
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(),"36" , "Become An Agent - Error: " + e.getMessage());
            }catch (Exception ignored) {

            }
        }
    }
}
