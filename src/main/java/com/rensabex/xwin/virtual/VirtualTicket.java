package com.rensabex.xwin.virtual;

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

public class VirtualTicket extends Fragment {

    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    private boolean loading = false;
    private RequestQueue requestQueue = null;
    private String gameId;
    private String ticketId;
    private String dialogFlag;
    private String active;
    private String updateFlag;
    private String status;
    private String gameCode;
    private Dialog dialog;
    private CountDownTimer countDownTimer = null;
    private long deadline;
    private Handler deadlineHandler = null;
    private Handler liveScoreHandler = null;
    private String resume = "1";
    private Adapter adapter;
    private int costType;
    private TextView endDate;
    private JSONArray forms;
    private CustomGridView gridView;
    private ArrayList<Item> items;
    private JSONArray rewards;
    private int typeParent;
    private String typeText;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.virtual_ticket, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Loading
        this.view = view;
        try {
            Bundle bundle = getArguments();
            dialogFlag = ((bundle != null) ? (bundle.containsKey("di") ? bundle.getString("di") : "0") : "0");
            gameId = ((bundle != null) ? (bundle.containsKey("gid") ? bundle.getString("gid") : "") : "");
            ticketId = ((bundle != null) ? (bundle.containsKey("tid") ? bundle.getString("tid") : "") : "");
            active = ((bundle != null) ? (bundle.containsKey("ac") ? bundle.getString("ac") : "0") : "0");
            //Update
            if (!Util.isNull(ticketId)) {
                updateFlag = Util.checkFile(getContext(), "vi_ti_" + ticketId + ".json", 300000L);
            } else if (!Util.isNull(gameId)) {
                updateFlag = Util.checkFile(getContext(), "vi_ga_" + gameId + ".json", 300000L);
            } else {
                updateFlag = Util.checkFile(getContext(), "vi_ga_ja_de.json", 300000L);
            }
            //Analytics
            if (!Util.isNull(ticketId)) {
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Enter");
            } else if (!Util.isNull(gameId)) {
                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Enter");
            } else {
                new DBHelper(getContext()).addTrack(getContext(), "8", "Enter");
            }
            //Loading
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    updateFlag = "1";
                    update();
                }
            });
            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
            update();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                //Analytics
                if (!Util.isNull(ticketId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                } else if (!Util.isNull(gameId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
                }
            } catch (Exception e1) {
            }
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
            //CountDownTimer
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            //Handler
            if (deadlineHandler != null) {
                deadlineHandler.removeCallbacksAndMessages(null);
                deadlineHandler = null;
            }
            if (liveScoreHandler != null) {
                liveScoreHandler.removeCallbacksAndMessages(null);
                liveScoreHandler = null;
            }
            //Save
            if (Util.isNull(ticketId)) {
                savePhotocol();
            }
        } catch (Exception e) {
        }
    }

    /*====================Loading====================*/

    private void update() {
        try {
            if (!loading) {
                loading = true;
                if (!swipeRefreshLayout.isEnabled()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                retry.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100L);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                //Analytics
                if (!Util.isNull(ticketId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                } else if (!Util.isNull(gameId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
                }
            } catch (Exception e1) {
            }
        }
    }

    private void get() {
        try {
            if (updateFlag.equals("1")) {
                final JSONObject parameters = new JSONObject();
                parameters.put("on", "2");
                //Parameters
                parameters.put("gid", gameId);
                parameters.put("tid", ticketId);
                //Version
                parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/virtual_soccer.jsp", new Response.Listener<String>() {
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
                                    //Analytics
                                    if (!Util.isNull(ticketId)) {
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Network");
                                    } else if (!Util.isNull(gameId)) {
                                        new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error Network");
                                    } else {
                                        new DBHelper(getContext()).addTrack(getContext(), "8", "Error Network");
                                    }
                                } else {
                                    retry.setText(R.string.error_server);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    loading = false;
                                    //Analytics
                                    if (!Util.isNull(ticketId)) {
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Server");
                                    } else if (!Util.isNull(gameId)) {
                                        new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error Server");
                                    } else {
                                        new DBHelper(getContext()).addTrack(getContext(), "8", "Error Server");
                                    }
                                }
                            } else {
                                final JSONObject object = new JSONObject(response.trim());
                                //Save
                                if (!Util.isNull(ticketId)) {
                                    Util.writeFile(getContext(), "vi_ti_" + ticketId + ".json", object.toString());
                                } else if (!Util.isNull(gameId)) {
                                    Util.writeFile(getContext(), "vi_ga_" + gameId + ".json", object.toString());
                                } else {
                                    Util.writeFile(getContext(), "vi_ga_ja_de.json", object.toString());
                                }
                                parse(object);
                            }
                        } catch (Exception e) {
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;
                                //Analytics
                                if (!Util.isNull(ticketId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                                } else if (!Util.isNull(gameId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                                } else {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
                                }
                            } catch (Exception e1) {
                            }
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
                                //Analytics
                                if (!Util.isNull(ticketId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Network");
                                } else if (!Util.isNull(gameId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error Network");
                                } else {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", "Error Network");
                                }
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;
                                //Analytics
                                if (!Util.isNull(ticketId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Server");
                                } else if (!Util.isNull(gameId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error Server");
                                } else {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", "Error Server");
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                //Analytics
                                if (!Util.isNull(ticketId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                                } else if (!Util.isNull(gameId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                                } else {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
                                }
                            } catch (Exception e1) {
                            }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        return Network.getParameters(getContext(), parameters);
                    }
                };
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getContext());
                }
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                requestQueue.add(stringRequest);
            } else {
                parse(null);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                //Analytics
                if (!Util.isNull(ticketId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                } else if (!Util.isNull(gameId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
                }
            } catch (Exception e1) {
            }
        }
    }
}
