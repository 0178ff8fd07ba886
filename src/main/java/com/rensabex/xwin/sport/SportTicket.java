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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportTicket extends Fragment {

    private String ticketId;
    private String gameCode;
    private String gameId;
    private String active;

    private View view;

    private RequestQueue requestQueue = null;
    private String dialogFlag;
    private Dialog dialog;

    private boolean loading = false;
    private String updateFlag;

    private SwipeRefreshLayout swipeRefreshLayout;
    private AVLoadingIndicatorView progressBar;
    private Button retry;

    private CountDownTimer countDownTimer = null;
    private Handler deadlineHandler = null;
    private Handler liveScoreHandler = null;

    private String resume = "1";

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) { return layoutInflater.inflate(R.layout.sport_ticket, viewGroup, false); }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        this.view = view;

        try {
            Bundle bundle1 = getArguments();
            dialogFlag = (bundle1 != null && bundle1.containsKey("di")) ? bundle1.getString("di") : "0";
            gameId = (bundle1 != null && bundle1.containsKey("gid")) ? bundle1.getString("gid") : "";
            ticketId = (bundle1 != null && bundle1.containsKey("tid")) ? bundle1.getString("tid") : "";
            active = (bundle1 != null && bundle1.containsKey("ac")) ? bundle1.getString("ac") : "0";

            if (!Util.isNull(ticketId))
                updateFlag = Util.checkFile(getContext(), "sp_ti_" + ticketId + ".json", 300000L);
            else {
                if (!Util.isNull(gameId))
                    updateFlag = Util.checkFile(getContext(), "sp_ga_" + gameId + ".json", 300000L);
                else updateFlag = Util.checkFile(getContext(), "sp_ga_ja_de.json", 300000L);
            }

            if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Enter");
            else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Enter");
            else new DBHelper(getContext()).addTrack(getContext(), "8", "Enter");

            swipeRefreshLayout = view.findViewById(R.id.srl);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    updateFlag = "1";
                    update();
                }
            });

            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            update();
        }
        catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                else new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
            } catch (Exception e1) { }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        resume = "1";
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            resume = "0";

            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });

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

            if (liveScoreHandler != null) {
                liveScoreHandler.removeCallbacksAndMessages(null);
                liveScoreHandler = null;
            }

            if (Util.isNull(ticketId)) savePhotocol();
        } catch (Exception e) { }
    }

    private void update() {
        try {
            if (!loading) {
                loading = true;

                if (!swipeRefreshLayout.isEnabled()) progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                else new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
            } catch (Exception e1) { }
        }
    }

    private void get() {
        try {
            if (updateFlag.equals("1")) {
                final JSONObject json = new JSONObject();
                json.put("on", "2");
                json.put("gid", gameId);
                json.put("tid", ticketId);
                json.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

                StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/game.jsp", new Response.Listener<String>() {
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

                                    if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Network");
                                    else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error Network");
                                    else new DBHelper(getContext()).addTrack(getContext(), "8", "Error Network");
                                } else {
                                    retry.setText(R.string.error_server);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    loading = false;

                                    if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Server");
                                    else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error Server");
                                    else new DBHelper(getContext()).addTrack(getContext(), "8", "Error Server");
                                }
                            } else {
                                JSONObject json = new JSONObject(response.trim());
                                if (!Util.isNull(ticketId)) Util.writeFile(getContext(), "sp_ti_" + ticketId + ".json", json.toString());
                                else {
                                    if (!Util.isNull(gameId)) Util.writeFile(getContext(), "sp_ga_" + gameId + ".json", json.toString());
                                    else Util.writeFile(getContext(), "sp_ga_ja_de.json", json.toString());
                                }
                                parse(json);
                            }
                        } catch (Exception e) {
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;

                                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                                else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                                else new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
                            } catch (Exception e1) { }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;

                                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Network");
                                else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error Network");
                                else new DBHelper(getContext()).addTrack(getContext(), "8", "Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;

                                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Server");
                                else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error Server");
                                else new DBHelper(getContext()).addTrack(getContext(), "8", "Error Server");
                            }
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                                else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                                else new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
                            } catch (Exception e1) { }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() { return Network.getParameters(getContext(), json); }
                };

                if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                requestQueue.add(stringRequest);
            } else parse(null);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                else new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
            } catch (Exception e1) { }
        }
    }

    private ArrayList<Item> items;

    private String typeText;
    private int typeParent;

    private JSONArray rewards;

    private JSONArray forms;
    private String status;

    private TextView endDate;
    private CustomGridView gridView;
    private Adapter adapter;

    private long deadline;
    private int costType;

}
