package com.rensabex.xwin.sport;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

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
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sport jackpot screen fragment: view setup, lifecycle cleanup, and loading the
 * jackpot data over the network (with caching and error reporting).
 */
public class SportGameJackpot extends Fragment {
    private String gameId;
    private String ticketId;
    private String edit;
    private String updateFlag;
    private View view = null;
    private RequestQueue requestQueue = null;
    private boolean loading = false;

    private SwipeRefreshLayout swipeRefreshLayout = null;
    private AVLoadingIndicatorView progressBar = null;
    private Button retry = null;

    private TextView endDate = null;
    private TextView cost = null;

    private CountDownTimer countDownTimer = null;
    private Handler deadlineHandler = null;

    private double maxCost = 0;
    private double minCost = 0;
    private double formRatio = 0;

    private CustomGridView gridView = null;

    private String gameCode;
    private String type;
    private String typeText;
    private int typeParent;
    private int costType;
    private long deadline = 0;
    private JSONArray forms = null;
    private JSONArray rewards = null;
    private ViewPager viewPager = null;
    private int viewPagerCount = 5;
    private Handler viewPagerHandler = null;
    private Dialog dialog = null;

    private ArrayList<Item> items = null;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.sport_game_jackpot, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        try {
            Bundle bundle = getArguments();
            gameId = bundle != null && bundle.containsKey("gid") ? bundle.getString("gid") : "";
            ticketId = bundle != null && bundle.containsKey("tid") ? bundle.getString("tid") : "";
            edit = bundle != null && bundle.containsKey("tid") ? "1" : "0";
            if (!Util.isNull(ticketId))
                updateFlag = Util.checkFile(getContext(), "sp_ti_" + ticketId + ".json", 5 * 60 * 1000L);
            else if (!Util.isNull(gameId))
                updateFlag = Util.checkFile(getContext(), "sp_ga_" + gameId + ".json", 5 * 60 * 1000L);
            else
                updateFlag = Util.checkFile(getContext(), "sp_ga_ja_de.json", 5 * 60 * 1000L);
            if (!Util.isNull(ticketId))
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Enter");
            else if (!Util.isNull(gameId))
                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Enter");
            else
                new DBHelper(getContext()).addTrack(getContext(), "128", "Enter");

            swipeRefreshLayout = view.findViewById(R.id.srl);
            swipeRefreshLayout.setOnRefreshListener
                    (
                            new SwipeRefreshLayout.OnRefreshListener() {
                                @Override
                                public void onRefresh() {
                                    updateFlag = "1";
                                    update();
                                }
                            }
                    );

            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener
                    (
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    update();
                                }
                            }
                    );

            update();
        }
        catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (!Util.isNull(ticketId))
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                else if (!Util.isNull(gameId))
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + e.getMessage());
                else
                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + e.getMessage());
            }
            catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                requestQueue.cancelAll
                        (
                                new RequestQueue.RequestFilter() {
                                    @Override
                                    public boolean apply(Request<?> request) {
                                        return true;
                                    }
                                }
                        );
                requestQueue = null;
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            if (deadlineHandler != null) {
                deadlineHandler.removeCallbacksAndMessages(null);
                deadlineHandler = null;
            }

            if (viewPagerHandler != null) {
                viewPagerHandler.removeCallbacksAndMessages(null);
                viewPagerHandler = null;
            }

            if (Util.isNull(ticketId))
                savePhotocol();
        }
        catch (Exception ignored) {
        }
    }

    private void update() {
        try {
            if (!loading) {
                loading = true;
                if (!swipeRefreshLayout.isEnabled())
                    progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                Handler handler = new Handler();
                handler.postDelayed
                        (
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        get();
                                    }
                                },
                                100
                        );
            }
        }
        catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (!Util.isNull(ticketId))
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                else if (!Util.isNull(gameId))
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + e.getMessage());
                else
                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + e.getMessage());
            }
            catch (Exception ignored) {
            }
        }
    }

    private void get() {
        try {
            if (updateFlag.equals("1")) {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("on", "2");
                jsonObject.put("gid", gameId);
                jsonObject.put("tid", ticketId);
                jsonObject.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
                StringRequest stringRequest = new StringRequest
                        (
                                Request.Method.POST,
                                "http://203.0.113.10/android16/game.jsp",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                                if (!Network.isOnline(getContext())) {
                                                    retry.setText(R.string.error_network);
                                                    retry.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);
                                                    swipeRefreshLayout.setRefreshing(false);
                                                    loading = false;
                                                    if (!Util.isNull(ticketId))
                                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Network");
                                                    else if (!Util.isNull(gameId))
                                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error Network");
                                                    else
                                                        new DBHelper(getContext()).addTrack(getContext(), "128", "Error Network");
                                                }
                                                else if (Util.isNull(ticketId) && Util.isNull(gameId)) {
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("url", "/sport/multiple/match/list/");
                                                    SiteWebView siteWebView = new SiteWebView();
                                                    siteWebView.setArguments(bundle);
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                                }
                                                else {
                                                    retry.setText(R.string.error_server);
                                                    retry.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);
                                                    swipeRefreshLayout.setRefreshing(false);
                                                    loading = false;
                                                    if (!Util.isNull(ticketId))
                                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Server");
                                                    else if (!Util.isNull(gameId))
                                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error Server");
                                                    else
                                                        new DBHelper(getContext()).addTrack(getContext(), "128", "Error Server");
                                                }
                                            }
                                            else {
                                                final JSONObject jsonObject = new JSONObject(response.trim());
                                                if (!Util.isNull(ticketId))
                                                    Util.writeFile(getContext(), "sp_ti_" + ticketId + ".json", jsonObject.toString());
                                                else if (!Util.isNull(gameId))
                                                    Util.writeFile(getContext(), "sp_ga_" + gameId + ".json", jsonObject.toString());
                                                else
                                                    Util.writeFile(getContext(), "sp_ga_ja_de.json", jsonObject.toString());
                                                parse(jsonObject);
                                            }
                                        }
                                        catch (Exception e) {
                                            try {
                                                retry.setText(R.string.retry);
                                                retry.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                                swipeRefreshLayout.setRefreshing(false);
                                                loading = false;
                                                if (!Util.isNull(ticketId))
                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                                                else if (!Util.isNull(gameId))
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + e.getMessage());
                                                else
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + e.getMessage());
                                            }
                                            catch (Exception ignored) {
                                            }
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        try {
                                            if (!Network.isOnline(getContext())) {
                                                retry.setText(R.string.error_network);
                                                retry.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                                swipeRefreshLayout.setRefreshing(false);
                                                loading = false;
                                                if (!Util.isNull(ticketId))
                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Network");
                                                else if (!Util.isNull(gameId))
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error Network");
                                                else
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error Network");
                                            }
                                            else {
                                                retry.setText(R.string.error_server);
                                                retry.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                                swipeRefreshLayout.setRefreshing(false);
                                                loading = false;
                                                if (!Util.isNull(ticketId))
                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Server");
                                                else if (!Util.isNull(gameId))
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error Server");
                                                else
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error Server");
                                            }
                                        }
                                        catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                if (!Util.isNull(ticketId))
                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                                                else if (!Util.isNull(gameId))
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + e.getMessage());
                                                else
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + e.getMessage());
                                            }
                                            catch (Exception ignored) {
                                            }
                                        }
                                    }
                                }
                        ) {
                    @Override
                    protected Map<String, String> getParams() {
                        return Network.getParameters(getContext(), jsonObject);
                    }
                };
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(getContext());
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                requestQueue.add(stringRequest);
            }
            else
                parse(null);
        }
        catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (!Util.isNull(ticketId))
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                else if (!Util.isNull(gameId))
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + e.getMessage());
                else
                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + e.getMessage());
            }
            catch (Exception ignored) {
            }
        }
    }
}
