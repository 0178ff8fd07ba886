package com.rensabex.xwin.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.user.User;
import com.rensabex.xwin.user.UserDialogFragment;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogList extends Fragment {

    private RequestQueue requestQueue = null;

    private AVLoadingIndicatorView progressBar;
    private Button retry;

    private LogListAdapter adapter;

    private String created;
    private boolean loading = false;
    private String logDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.log_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);

            logDate = sharedPreferences.getString("lo_da", Long.toString(new Date().getTime() - 86400000));

            Typeface typeBebasNeue = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            TextView ti = view.findViewById(R.id.ti);
            ti.setTypeface(typeBebasNeue);

            adapter = new LogListAdapter(getContext(), new ArrayList<>());

            CustomGridView listView = view.findViewById(R.id.li);
            listView.setInteractive(true);
            listView.setAdapter(adapter);
            listView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
                @Override
                public void onScrollBottom() {
                    update("0");
                }
            });

            progressBar = view.findViewById(R.id.pb);

            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update("1");
                }
            });

            update("1");

        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "34", "Error: " + ex.getMessage());
            } catch (Exception ex1) {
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
            loading = false;
        } catch (Exception ex) {
        }
    }

    private void update(final String flag) {
        try {
            if (!loading) {
                loading = true;

                if (adapter.getCount() > 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();

                    if (flag.equals("1")) {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        layoutParams.setMargins(0, 20, 0, 0);
                    } else {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        layoutParams.setMargins(0, 0, 0, 20);
                    }

                    progressBar.setLayoutParams(layoutParams);
                }

                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        get(flag);
                    }
                }, 100);
            }

        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "34", "Error: " + ex.getMessage());
            } catch (Exception ex1) {
            }
        }
    }

    private void get(final String flag) {
        try {
            if (flag.equals("1")) created = "0";

            final JSONObject jsonObjectO = new JSONObject();
            jsonObjectO.put("on", "1");
            jsonObjectO.put("cr", created);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/log.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String responseJson) {
                    try {
                        ArrayList<LogListItem> arrayList = null;

                        if (!Util.isNull(responseJson) && !responseJson.trim().contains("DOCTYPE") && !responseJson.trim().equals("0")) {
                            JSONArray jsonArray = new JSONArray(responseJson.trim());
                            arrayList = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                LogListItem logListItem;

                                arrayList.add(logListItem = new LogListItem(
                                        jsonObject.getString("uc"),
                                        jsonObject.getString("un"),
                                        jsonObject.getString("ph"),
                                        jsonObject.getString("ty"),
                                        jsonObject.getString("tid"),
                                        jsonObject.getString("stid"),
                                        jsonObject.getString("bo"),
                                        jsonObject.getLong("cr") > Long.parseLong(logDate) ? "0" : "1"
                                ));

                                if (i == 0 && jsonObject.getLong("cr") > Long.parseLong(logDate)) {
                                    SharedPreferences.Editor editor = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
                                    editor.putString("lo_da", jsonObject.getString("cr"));
                                    editor.putString("lo_cr", jsonObject.getString("cr"));
                                    editor.commit();
                                }

                                if (i == jsonArray.length() - 1)
                                    created = jsonObject.getString("cr");
                            }
                        }

                        if (arrayList == null) {
                            int errorServer = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;

                            if (adapter.getCount() == 0) {
                                retry.setText(errorServer);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), errorServer, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                retry.setVisibility(View.GONE);
                            }

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "34", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");

                        } else if (arrayList.size() == 0) {
                            if (adapter.getCount() == 0) {
                                retry.setText(R.string.noCase);
                                retry.setVisibility(View.VISIBLE);

                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "34", "No Case");
                            } else {
                                retry.setVisibility(View.GONE);

                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "34", "No More");
                            }

                        } else {
                            if (flag.equals("1")) adapter.clear();

                            adapter.addAll(arrayList);

                            adapter.notifyDataSetChanged();

                            retry.setVisibility(View.GONE);

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "34", "Created " + created);
                        }

                    } catch (Exception ex) {
                        try {
                            int errorServer = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;

                            if (adapter.getCount() == 0) {
                                retry.setText(errorServer);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), errorServer, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                retry.setVisibility(View.GONE);
                            }

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "34", "Error: " + ex.getMessage());
                        } catch (Exception ex1) {
                        }
                    }

                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        int errorServer = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;

                        if (adapter.getCount() == 0) {
                            retry.setText(errorServer);
                            retry.setVisibility(View.VISIBLE);
                        } else {
                            Toast toast = Toast.makeText(getContext(), errorServer, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            retry.setVisibility(View.GONE);
                        }

                        DBHelper dbHelper = new DBHelper(getContext());
                        dbHelper.addTrack(getContext(), "34", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");

                    } catch (Exception ex1) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "34", "Error: " + ex1.getMessage());
                        } catch (Exception ex2) {
                        }
                    }

                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), jsonObjectO);
                }
            };

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(stringRequest);

        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "34", "Error: " + ex.getMessage());
            } catch (Exception ex1) {
            }
        }
    }

    class LogListAdapter extends ArrayAdapter<LogListItem> {

        private ArrayList<LogListItem> arrayList;
        private LayoutInflater layoutInflater;

        private Typeface typeface;

        LogListAdapter(Context context, ArrayList<LogListItem> arrayList) {
            super(context, R.layout.log_list_item, arrayList);

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;

            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;

            try {
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.log_list_item, null);

                    viewHolder = new ViewHolder();
                    viewHolder.relativeLayout = view.findViewById(R.id.rl);
                    viewHolder.photo = view.findViewById(R.id.ph);
                    viewHolder.body = view.findViewById(R.id.bo);

                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                viewHolder.relativeLayout.setBackgroundColor(Color.parseColor(arrayList.get(position).getRead().equals("0") ? "#444444" : "#141414"));

                viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            switch (arrayList.get(position).getType()) {
                                case "1":
                                    viewSportTicket(arrayList.get(position).getTypeId());
                                    break;
                                case "2":
                                    viewMessage();
                                    break;
                                case "8":
                                    viewUser(arrayList.get(position).getUserName());
                                    break;
                                case "9":
                                    viewGameLottery(arrayList.get(position).getTypeId());
                                    break;
                                case "10":
                                    viewGameDice(arrayList.get(position).getTypeId());
                                    break;
                                case "11":
                                    viewVirtualTicket(arrayList.get(position).getTypeId());
                                    break;
                                case "12":
                                    viewAgentBonus();
                                    break;
                                case "13":
                                    viewGameSlot(arrayList.get(position).getTypeId());
                                    break;
                            }

                        } catch (Exception ex) {
                        }
                    }
                });

                viewHolder.photo.setOnClickListener(null);
                if (!Util.isNull(arrayList.get(position).getPhoto())) {
                    if (arrayList.get(position).getType().equals("2")) {
                        com.rensabex.xwin.utils.Util.viewUserPhoto(getContext(), arrayList.get(position).getUserCode(), arrayList.get(position).getPhoto(), viewHolder.photo, "1", "1", "1");
                    } else {
                        com.rensabex.xwin.utils.Util.viewUserPhoto(getContext(), arrayList.get(position).getUserCode(), arrayList.get(position).getPhoto(), viewHolder.photo);

                        viewHolder.photo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                vieUserDialog(arrayList.get(position).getUserName());
                            }
                        });
                    }

                } else {
                    switch (arrayList.get(position).getType()) {
                        case "1":
                            viewHolder.photo.setImageResource(R.drawable.notification_sport_reward_v1);
                            break;
                        case "2":
                            viewHolder.photo.setImageResource(R.drawable.notification_message_v1);
                            break;
                        case "6":
                            viewHolder.photo.setImageResource(R.drawable.notification_review_v2);
                            break;
                        case "7":
                            viewHolder.photo.setImageResource(R.drawable.notification_feedback_v2);
                            break;
                        case "8":
                            viewHolder.photo.setImageResource(R.drawable.notification_follow_v1);
                            break;
                        case "9":
                            viewHolder.photo.setImageResource(R.drawable.notification_game_lottery_reward_v1);
                            break;
                        case "10":
                            viewHolder.photo.setImageResource(R.drawable.notification_game_dice_reward_v1);
                            break;
                        case "11":
                            viewHolder.photo.setImageResource(R.drawable.notification_virtual_reward_v1);
                            break;
                        case "12":
                            viewHolder.photo.setImageResource(R.drawable.notification_agent_bonus_v1);
                            break;
                        case "13":
                            viewHolder.photo.setImageResource(R.drawable.notification_game_slot_reward_v1);
                            break;
                        default:
                            viewHolder.photo.setImageResource(R.drawable.logo_v3);
                    }
                }

                viewHolder.body.setText(arrayList.get(position).getBody());
                viewHolder.body.setTypeface(typeface);

            } catch (Exception ex) {
                try {
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "34", "Get View - Error: " + ex.getMessage());

                } catch (Exception ex1) {
                }
            }

            return view;
        }

        class ViewHolder {
            RelativeLayout relativeLayout;

            ImageView photo;

            TextView body;
        }

        private void viewUser(String userName) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("un", userName);

                User user = new User();
                user.setArguments(bundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction
                        .replace(R.id.fl, user)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "34", "Click User");

            } catch (Exception ex) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "34", "Click User - Error: " + ex.getMessage());
                } catch (Exception ex1) {
                }
            }
        }

        private void vieUserDialog(String userName) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("un", userName);

                UserDialogFragment userDialogFragment = new UserDialogFragment();
                userDialogFragment.setArguments(bundle);
                userDialogFragment.show(getActivity().getSupportFragmentManager(), "UserDialogFragment");

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "34", "Click User");

            } catch (Exception ex) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "34", "Click User - Error: " + ex.getMessage());
                } catch (Exception ex1) {
                }
            }
        }

        private void viewSportTicket(String tId) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("url", "/sport/ticket/?tid=" + tId);

                SiteWebView siteWebView = new SiteWebView();
                siteWebView.setArguments(bundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction
                        .replace(R.id.fl, siteWebView)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "34", "Click Sport Ticket");
            } catch (Exception ex) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "34", "Click Sport Ticket - Error: " + ex.getMessage());
                } catch (Exception ex1) {
                }
            }
        }

        private void viewMessage() {
            try {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction
                        .replace(R.id.fl, new MessageList())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "34", "Click Message");
            } catch (Exception ex) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "34", "Click Message - Error: " + ex.getMessage());
                } catch (Exception ex1) {
                }
            }
        }

        private void viewGameLottery(String ltId) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("url", "/game/lottery/?ltid=" + ltId);

                SiteWebView siteWebView = new SiteWebView();
                siteWebView.setArguments(bundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction
                        .replace(R.id.fl, siteWebView)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "34", "Click Game Lottery");
            } catch (Exception ex) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "34", "Click Game Lottery - Error: " + ex.getMessage());
                } catch (Exception ex1) {
                }
            }
        }

        private void viewGameDice(String dtId) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("url", "/game/dice/?dtid=" + dtId);

                SiteWebView siteWebView = new SiteWebView();
                siteWebView.setArguments(bundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction
                        .replace(R.id.fl, siteWebView)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "34", "Click Game Dice");
            } catch (Exception ex) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "34", "Click Game Dice - Error: " + ex.getMessage());
                } catch (Exception ex1) {
                }
            }
        }

        private void viewVirtualTicket(String tId) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("url", "/virtual/ticket/?tid=" + tId);

                SiteWebView siteWebView = new SiteWebView();
                siteWebView.setArguments(bundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction
                        .replace(R.id.fl, siteWebView)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "34", "Click Virtual Ticket");
            } catch (Exception ex) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "34", "Click Virtual Ticket - Error: " + ex.getMessage());
                } catch (Exception ex1) {
                }
            }
        }

        private void viewAgentBonus() {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("url", "/ag/my/");

                SiteWebView siteWebView = new SiteWebView();
                siteWebView.setArguments(bundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction
                        .replace(R.id.fl, siteWebView)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "34", "Click Agent Bonus");
            } catch (Exception ex) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "34", "Click Agent Bonus - Error: " + ex.getMessage());
                } catch (Exception ex1) {
                }
            }
        }

        private void viewGameSlot(String ssId) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("url", "/game/slot/?ssid=" + ssId);

                SiteWebView siteWebView = new SiteWebView();
                siteWebView.setArguments(bundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction
                        .replace(R.id.fl, siteWebView)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "34", "Click Game Slot");
            } catch (Exception ex) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "34", "Click Game Slot - Error: " + ex.getMessage());
                } catch (Exception ex1) {
                }
            }
        }

    }

    class LogListItem {

        private String userCode;

        private String userName;
        private String photo;

        private String type;
        private String typeId;
        private String subTypeId;

        private String body;

        private String read;

        LogListItem(String userCode, String userName, String photo, String type, String typeId, String subTypeId, String body, String read) {
            this.userCode = userCode;

            this.userName = userName;
            this.photo = photo;

            this.type = type;
            this.typeId = typeId;
            this.subTypeId = subTypeId;

            this.body = body;

            this.read = read;
        }

        public String getUserCode() {
            return userCode;
        }

        public String getUserName() {
            return userName;
        }

        public String getPhoto() {
            return photo;
        }

        public String getType() {
            return type;
        }

        public String getTypeId() {
            return typeId;
        }

        public String getSubTypeId() {
            return subTypeId;
        }

        public String getBody() {
            return body;
        }

        public String getRead() {
            return read;
        }

    }

}
