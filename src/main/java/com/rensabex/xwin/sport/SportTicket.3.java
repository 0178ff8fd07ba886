package com.rensabex.xwin.sport;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;

import java.util.ArrayList;
import java.util.Map;
import org.json.JSONObject;

public class SportTicket extends Fragment {

    private RequestQueue requestQueue = null;
    private View view;

    private String gameId;
    private String ticketId;
    private String status;
    private String dialogFlag;
    private String active;
    private String updateFlag;
    private long deadline;

    private int typeParent;

    private ArrayList<Item> items;
    private Adapter adapter;
    private CustomGridView gridView;
    private Dialog dialog;
    private Button retry;

    private void savePhotocol() {
        try {
            String ph = Util.getPhotocol(gridView, "#FFCC00");
            if (!Util.isNull(ph) && !ph.equals("0") && (ph.contains("1") || ph.contains("2") || ph.contains("3") || ph.contains("4") || ph.contains("5") || ph.contains("6") || ph.contains("7"))) {
                SharedPreferences.Editor editor = getContext().getSharedPreferences("com.rensabex.xwin", 0).edit();
                editor.putString("ph", ph).apply();
            }
        } catch (Exception e) { }
    }

    private void active() {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "5");
            parameters.put("tid", ticketId);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/form.jsp",
                new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    final Button bu_ac = (Button) view.findViewById(R.id.bu_ac);
                    try {
                        dialog.dismiss();
                        switch (response.trim()) {
                            case "1":
                                bu_ac.setEnabled(true);
                                updateFlag = "1";
                                update();
                                Drawer.get(getContext(), getActivity());
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Success");
                                break;
                            case "3":
                                final Toast toast_ge = Toast.makeText(getContext(), R.string.sport_errorGame, Toast.LENGTH_SHORT);
                                toast_ge.getView().setBackgroundResource(R.drawable.toast);
                                toast_ge.setGravity(Gravity.CENTER, 0, 0);
                                toast_ge.show();
                                bu_ac.setText(getResources().getString(R.string.retry));
                                bu_ac.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error Game");
                                break;
                            case "4":
                                bu_ac.setEnabled(true);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", "/ga/?eidty=1&eid=" + ticketId);
                                SiteWebView siteWebView = new SiteWebView();
                                siteWebView.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack("Gateway").commitAllowingStateLoss();
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error Gateway");
                                break;
                            default:
                                bu_ac.setText(getResources().getString(R.string.retry));
                                bu_ac.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error");
                                break;
                        }
                    }
                    catch (Exception e) {
                        try {
                            bu_ac.setText(getResources().getString(R.string.retry));
                            bu_ac.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
                        }
                        catch (Exception i) { }
                    }
                }
            }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                final Button bu_ac = (Button) view.findViewById(R.id.bu_ac);
                try {
                    dialog.dismiss();
                    bu_ac.setText(getResources().getString(R.string.retry));
                    bu_ac.setEnabled(true);
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error");
                }
                catch (Exception e) {
                    try {
                        bu_ac.setText(getResources().getString(R.string.retry));
                        bu_ac.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
                    }
                    catch (Exception i) { }
                }
            }}) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if(requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        catch (Exception e) {
            try {
                final Toast toast_er = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast_er.getView().setBackgroundResource(R.drawable.toast);
                toast_er.setGravity(Gravity.CENTER, 0, 0);
                toast_er.show();
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
            }
            catch (Exception i) { }
        }
    }

    private void delete() {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "7");
            parameters.put("tid", ticketId);
            parameters.put("st", status);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/form.jsp",
                new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    final Button bu_de = (Button) view.findViewById(R.id.bu_de);
                    try {
                        dialog.dismiss();
                        switch (response.trim()) {
                            case "1":
                                bu_de.setEnabled(true);
                                getActivity().getSupportFragmentManager().popBackStack();
                                Drawer.get(getContext(), getActivity());
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Success");
                                break;
                            case "3":
                                final Toast toast_ge = Toast.makeText(getContext(), R.string.sport_errorGame, Toast.LENGTH_SHORT);
                                toast_ge.getView().setBackgroundResource(R.drawable.toast);
                                toast_ge.setGravity(Gravity.CENTER, 0, 0);
                                toast_ge.show();
                                bu_de.setText(getResources().getString(R.string.retry));
                                bu_de.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error Game");
                                break;
                            default:
                                bu_de.setText(getResources().getString(R.string.retry));
                                bu_de.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error");
                                break;
                        }
                    }
                    catch (Exception e) {
                        try {
                            bu_de.setText(getResources().getString(R.string.retry));
                            bu_de.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error: " + e.getMessage());
                        }
                        catch (Exception i) { }
                    }
                }
            }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                final Button bu_de = (Button) view.findViewById(R.id.bu_de);
                try {
                    dialog.dismiss();
                    bu_de.setText(getResources().getString(R.string.retry));
                    bu_de.setEnabled(true);
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error");
                }
                catch (Exception e) {
                    try {
                        bu_de.setText(getResources().getString(R.string.retry));
                        bu_de.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error: " + e.getMessage());
                    }
                    catch (Exception i) { }
                }
            }}) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if(requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        catch (Exception e) {
            try {
                final Toast toast_er = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast_er.getView().setBackgroundResource(R.drawable.toast);
                toast_er.setGravity(Gravity.CENTER, 0, 0);
                toast_er.show();
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error: " + e.getMessage());
            }
            catch (Exception i) { }
        }
    }

    private void getSportTicketCount() {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "10");
            parameters.put("gid", gameId);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/form.jsp",
                new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0") && !response.trim().equals("-1")) {
                            Button bu_tl = (Button) view.findViewById(R.id.bu_tl);
                            bu_tl.setVisibility(dialogFlag.equals("0") && typeParent == 1 && deadline <= 0 && Long.parseLong(response.trim()) > 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                    catch (Exception e) {
                        try {
                            if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Get Ticket Count - Error: " + e.getMessage());
                            else new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Get Ticket Count - Error: " + e.getMessage());
                        }
                        catch (Exception i) { }
                    }
                }
            }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { }}) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if(requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        catch (Exception e) {
            try {
                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Get Ticket Count - Error: " + e.getMessage());
                else new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Get Ticket Count - Error: " + e.getMessage());
            }
            catch (Exception i) { }
        }
    }

    private void liveScore() {
        try {
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                if (!item.getState().equalsIgnoreCase("FT")) liveScoreMatch(item);
            }
        }
        catch (Exception e) {
            try {
                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Live Score - Error: " + e.getMessage());
                else new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Live Score - Error: " + e.getMessage());
            }
            catch (Exception i) { }
        }
    }

    private void liveScoreMatch(final Item item) {
        try {
            final JSONObject parameters = new JSONObject();

            StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://203.0.113.10/data16/sport/sp-" + item.getSport() + "/match/" + item.getMatchId() + ".json",
                new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONObject result = new JSONObject(response.trim());
                            if (!result.getString("st").equals("0")) {
                                result.put("mid", item.getMatchId());
                                item.setState(result.getString("stt"));
                                item.setMinute(result.has("mi") && !Util.isNull(result.getString("mi")) ? result.getString("mi") + "'" : "");
                                item.setResult(result);
                                adapter.notifyDataSetChanged();
                                if (!Util.isNull(ticketId)) setScore();
                            }
                        }
                    }
                    catch (Exception e) {
                        try {
                            if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Live Score Match - Error: " + e.getMessage());
                            else new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Live Score Match - Error: " + e.getMessage());
                        }
                        catch (Exception i) { }
                    }
                }
            }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { }}) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if(requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        catch (Exception e) {
            try {
                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Live Score Match - Error: " + e.getMessage());
                else new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Live Score Match - Error: " + e.getMessage());
            }
            catch (Exception i) { }
        }
    }

    private void setScore() {
        try {
            boolean flag = false;

            int score = 0;
            int total = 0;
            int ftScore = 0;

            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                if (!item.getState().equalsIgnoreCase("FT")) flag = true;
                score += Integer.parseInt(item.getScore());
                total += item.getResult().has("sc_p0_t1") && item.getResult().has("sc_p0_t2") ? 1 : 0;
                ftScore += Integer.parseInt(item.getState().equalsIgnoreCase("FT") ? item.getScore() : "0");
            }

            if (flag) {
                ((TextView) view.findViewById(R.id.lsc)).setText(Integer.toString(score));
                ((TextView) view.findViewById(R.id.ltsc)).setText("/" + Integer.toString(total));
                ((TextView) view.findViewById(R.id.sc)).setText(Integer.toString(ftScore));
                view.findViewById(R.id.lscp).setVisibility(View.VISIBLE);
            }
            else view.findViewById(R.id.lscp).setVisibility(View.GONE);
        }
        catch (Exception e) { }
    }

    class Adapter extends ArrayAdapter<Item> {

        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        Adapter(Context context, ArrayList<Item> list) {
            super(context, R.layout.sport_ticket_item, list);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arrayList = list;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }
    }
}
