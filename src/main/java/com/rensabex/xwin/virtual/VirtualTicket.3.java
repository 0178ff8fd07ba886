package com.rensabex.xwin.virtual;
import android.app.Dialog;
import android.content.Context;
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

public class VirtualTicket extends Fragment {

    private RequestQueue requestQueue = null;
    private View view;

    private ArrayList<Item> items;
    private Adapter adapter;
    private Dialog dialog;

    private String gameId;
    private String ticketId;
    private String status;
    private String active;
    private String updateFlag;
    private String dialogFlag;
    private long deadline;

    private int typeParent;

    private CustomGridView gridView;

    private Button retry;

    private void savePhotocol() {

        try {

            String photocol = Util.getPhotocol(this.gridView, "#79b93f");

            if (Util.isNull(photocol) || photocol.equals("0") || !(photocol.contains("1") || photocol.contains("2") || photocol.contains("3") || photocol.contains("4") || photocol.contains("5") || photocol.contains("6") || photocol.contains("7"))) return;

            this.getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ph", photocol).apply();

        } catch (Exception e) {}

    }

    private void active() {

        try {

            final JSONObject parameters = new JSONObject();
            parameters.put("on", "6");
            parameters.put("tid", this.ticketId);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/virtual_soccer_form.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                    Button button = VirtualTicket.this.view.findViewById(R.id.bu_ac);

                    try {

                        dialog.dismiss();

                        switch (result.trim()) {
                            case "1":
                                button.setEnabled(true);
                                updateFlag = "1";
                                update();
                                Drawer.get(getContext(), getActivity());
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Success");
                                break;
                            case "3":
                                Toast toast1 = Toast.makeText(getContext(), R.string.sport_errorGame, Toast.LENGTH_SHORT);
                                toast1.getView().setBackgroundResource(R.drawable.toast);
                                toast1.setGravity(Gravity.CENTER, 0, 0);
                                toast1.show();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error Game");
                                break;
                            case "4":
                                button.setEnabled(true);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", "/ga/?eidty=4&eid=" + ticketId);
                                SiteWebView siteWebView = new SiteWebView();
                                siteWebView.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack("Gateway").commitAllowingStateLoss();
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error Gateway");
                                break;
                            default:
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error");
                                break;
                        }

                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
                        } catch (Exception ex) {

                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Button button = VirtualTicket.this.view.findViewById(R.id.bu_ac);

                    try {

                        dialog.dismiss();
                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error");

                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
                        } catch (Exception ex) {

                        }
                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(stringRequest);

        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
            } catch (Exception ex) {

            }
        }

    }

    private void delete() {

        try {

            final JSONObject parameters = new JSONObject();
            parameters.put("on", "7");
            parameters.put("tid", this.ticketId);
            parameters.put("st", this.status);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/virtual_soccer_form.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                    Button button = VirtualTicket.this.view.findViewById(R.id.bu_de);

                    try {

                        dialog.dismiss();

                        switch (result.trim()) {
                            case "1":
                                button.setEnabled(true);
                                getActivity().getSupportFragmentManager().popBackStack();
                                Drawer.get(getContext(), getActivity());
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Success");
                                break;
                            case "3":
                                Toast toast = Toast.makeText(getContext(), R.string.sport_errorGame, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error Game");
                                break;
                            default:
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error");
                                break;
                        }

                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error: " + e.getMessage());
                        } catch (Exception ex) {

                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Button button = VirtualTicket.this.view.findViewById(R.id.bu_de);

                    try {

                        dialog.dismiss();
                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error");

                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error: " + e.getMessage());
                        } catch (Exception ex) {

                        }
                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(stringRequest);

        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error: " + e.getMessage());
            } catch (Exception ex) {

            }
        }

    }

    private void getVirtualTicketCount() {

        try {

            final JSONObject parameters = new JSONObject();
            parameters.put("on", "8");
            parameters.put("gid", this.gameId);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/virtual_soccer_form.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                    try {

                        if (Util.isNull(result) || result.trim().contains("DOCTYPE") || result.trim().equals("0") || result.trim().equals("-1")) return;

                        ((Button) VirtualTicket.this.view.findViewById(R.id.bu_tl)).setVisibility(VirtualTicket.this.dialogFlag.equals("0") && VirtualTicket.this.typeParent == 1 && VirtualTicket.this.deadline <= 0 && Long.parseLong(result.trim()) > 0 ? View.VISIBLE : View.GONE);

                    } catch (Exception e) {
                        try {
                            if (!Util.isNull(ticketId)) {
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Get Ticket Count - Error: " + e.getMessage());
                            } else {
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Get Ticket Count - Error: " + e.getMessage());
                            }
                        } catch (Exception ex) {

                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {}
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(stringRequest);

        } catch (Exception e) {
            try {
                if (!Util.isNull(ticketId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Get Ticket Count - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Get Ticket Count - Error: " + e.getMessage());
                }
            } catch (Exception ex) {

            }
        }

    }

    private void liveScore() {

        try {

            for (int i = 0; i < this.items.size(); i++) {
                Item item = this.items.get(i);
                if (item.getState().equalsIgnoreCase("FT")) continue;
                liveScoreMatch(item);
            }

        } catch (Exception e) {
            try {
                if (!Util.isNull(ticketId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Live Score - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Live Score - Error: " + e.getMessage());
                }
            } catch (Exception ex) {

            }
        }

    }

    private void liveScoreMatch(final Item item) {

        try {

            JSONObject parameters = new JSONObject();

            StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://203.0.113.10/data16/virtual/sp-" + item.getSport() + "/match/" + item.getMatchId() + ".json", new Response.Listener<String>() {
                @Override
                public void onResponse(final String result) {

                    try {

                        if (Util.isNull(result) || result.trim().contains("DOCTYPE") || result.trim().equals("0")) return;

                        JSONObject r = new JSONObject(result.trim());

                        if (r.getString("st").equals("0")) return;

                        r.put("mid", item.getMatchId());
                        item.setState(r.getString("stt"));
                        item.setMinute(r.has("mi") && !Util.isNull(r.getString("mi")) ? r.getString("mi") + "'" : "");
                        item.setResult(r);

                        adapter.notifyDataSetChanged();

                        if (!Util.isNull(ticketId)) setScore();

                    } catch (Exception e) {
                        try {
                            if (!Util.isNull(VirtualTicket.this.ticketId)) {
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Live Score Match - Error: " + e.getMessage());
                            } else {
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Live Score Match - Error: " + e.getMessage());
                            }
                        } catch (Exception ex) {

                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {}
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(stringRequest);

        } catch (Exception e) {
            try {
                if (!Util.isNull(ticketId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Live Score Match - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Live Score Match - Error: " + e.getMessage());
                }
            } catch (Exception ex) {

            }
        }

    }

    private void setScore() {

        try {

            int p = 0, t = 0, lp = 0, lt = 0;

            for (int i = 0; i < this.items.size(); i++) {

                Item item = this.items.get(i);

                if (!item.getState().equalsIgnoreCase("FT")) p = 1;

                lt += Integer.parseInt(item.getScore());
                lp += item.getResult().has("sc_p0_t1") && item.getResult().has("sc_p0_t2") ? 1 : 0;
                t += Integer.parseInt(item.getState().equalsIgnoreCase("FT") ? item.getScore() : "0");

            }

            if (p == 1) {
                ((TextView) this.view.findViewById(R.id.lsc)).setText(Integer.toString(lt));
                ((TextView) this.view.findViewById(R.id.ltsc)).setText("/" + Integer.toString(lp));
                ((TextView) this.view.findViewById(R.id.sc)).setText(Integer.toString(t));
                this.view.findViewById(R.id.lscp).setVisibility(View.VISIBLE);
            } else {
                this.view.findViewById(R.id.lscp).setVisibility(View.GONE);
            }

        } catch (Exception e) {}

    }

    class Adapter extends ArrayAdapter<Item> {

        private LayoutInflater layoutInflater;

        private Typeface typeface;

        private ArrayList<Item> arrayList;

        Adapter(Context context, ArrayList<Item> arrayList) {
            super(context, R.layout.virtual_ticket_item, arrayList);
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            this.typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

    }

}
