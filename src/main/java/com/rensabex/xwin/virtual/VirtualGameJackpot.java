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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class VirtualGameJackpot extends Fragment {

    private String gameId, gameCode, ticketId, type, typeText, edit, updateFlag;
    private double maxCost, minCost, formRatio;
    private int costType, typeParent;
    private long deadline;
    private JSONArray forms, rewards;
    private ArrayList<Item> items;
    private RequestQueue requestQueue = null;
    private boolean loading = false;
    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    private TextView cost, endDate;
    private CustomGridView gridView;
    private ViewPager viewPager;

    private CountDownTimer countDownTimer = null;
    private Dialog dialog;
    private Handler deadlineHandler = null;
    private int viewPagerCount = 5;
    private Handler viewPagerHandler = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.virtual_game_jackpot, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        try {
            Bundle bundle = getArguments();
            gameId = bundle != null && bundle.containsKey("gid") ? bundle.getString("gid") : "";
            ticketId = bundle != null && bundle.containsKey("tid") ? bundle.getString("tid") : "";
            edit = bundle != null && bundle.containsKey("tid") ? "1" : "0";

            if (!Util.isNull(ticketId))
                updateFlag = Util.checkFile(getContext(), "vi_ti_" + ticketId + ".json", 5 * 60 * 1000L);
            else if (!Util.isNull(gameId))
                updateFlag = Util.checkFile(getContext(), "vi_ga_" + gameId + ".json", 5 * 60 * 1000L);
            else
                updateFlag = Util.checkFile(getContext(), "vi_ga_ja_de.json", 5 * 60 * 1000L);

            if (!Util.isNull(ticketId))
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Enter");
            else if (!Util.isNull(gameId))
                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Enter");
            else
                new DBHelper(getContext()).addTrack(getContext(), "128", "Enter");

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
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                if (!Util.isNull(ticketId))
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + ex.getMessage());
                else if (!Util.isNull(gameId))
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + ex.getMessage());
                else
                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + ex.getMessage());
            } catch (Exception exx) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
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

            if (viewPagerHandler != null) {
                viewPagerHandler.removeCallbacksAndMessages(null);
                viewPagerHandler = null;
            }

            if (Util.isNull(ticketId))
                savePhotocol();
        } catch (Exception ex) {
        }
    }

    private void update() {
        try {
            if (!loading) {
                loading = true;
                if (!swipeRefreshLayout.isEnabled())
                    progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                if (!Util.isNull(ticketId))
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + ex.getMessage());
                else if (!Util.isNull(gameId))
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + ex.getMessage());
                else
                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + ex.getMessage());
            } catch (Exception exx) {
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

                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/virtual_soccer.jsp", new Response.Listener<String>() {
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
                                } else {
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
                            } else {
                                JSONObject jsonObject = new JSONObject(response.trim());

                                if (!Util.isNull(ticketId))
                                    Util.writeFile(getContext(), "vi_ti_" + ticketId + ".json", jsonObject.toString());
                                else if (!Util.isNull(gameId))
                                    Util.writeFile(getContext(), "vi_ga_" + gameId + ".json", jsonObject.toString());
                                else
                                    Util.writeFile(getContext(), "vi_ga_ja_de.json", jsonObject.toString());

                                parse(jsonObject);
                            }
                        } catch (Exception ex) {
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;

                                if (!Util.isNull(ticketId))
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + ex.getMessage());
                                else if (!Util.isNull(gameId))
                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + ex.getMessage());
                                else
                                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + ex.getMessage());
                            } catch (Exception exx) {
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

                                if (!Util.isNull(ticketId))
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Network");
                                else if (!Util.isNull(gameId))
                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error Network");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error Network");
                            } else if (Util.isNull(ticketId) && Util.isNull(gameId)) {
                                // Without a game or ticket, fall back to the site's match list
                                getActivity().getSupportFragmentManager().popBackStack();

                                Bundle errorBundle = new Bundle();
                                errorBundle.putString("url", "/sport/multiple/match/list/");
                                SiteWebView errorFragment = new SiteWebView();
                                errorFragment.setArguments(errorBundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, errorFragment).addToBackStack(null).commitAllowingStateLoss();
                            } else {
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
                        } catch (Exception ex) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                if (!Util.isNull(ticketId))
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + ex.getMessage());
                                else if (!Util.isNull(gameId))
                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + ex.getMessage());
                                else
                                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + ex.getMessage());
                            } catch (Exception exx) {
                            }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        return Network.getParameters(getContext(), jsonObject);
                    }
                };
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(getContext());
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                requestQueue.add(stringRequest);
            } else
                parse(null);
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                if (!Util.isNull(ticketId))
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + ex.getMessage());
                else if (!Util.isNull(gameId))
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + ex.getMessage());
                else
                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + ex.getMessage());
            } catch (Exception exx) {
            }
        }
    }
}
