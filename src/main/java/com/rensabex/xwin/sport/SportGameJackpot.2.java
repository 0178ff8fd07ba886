package com.rensabex.xwin.sport;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.MessageList;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.main.TutorialHowToPlayDialogFragment;
import com.rensabex.xwin.user.Activation;
import com.rensabex.xwin.user.Connect;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportGameJackpot extends Fragment {
    private View view;
    private ViewPager viewPager;
    private TextView endDate;
    private TextView cost;
    private AVLoadingIndicatorView progressBar;
    private Dialog dialog;
    private CustomGridView gridView;
    private String ticketId;
    private String edit;
    private JSONArray forms;
    private JSONArray rewards;
    private ArrayList<Item> items;
    private String updateFlag;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String gameId;
    private int typeParent;
    private String type;
    private String typeText;
    private String gameCode;
    private int costType;
    private double formRatio;
    private double minCost;
    private double maxCost;
    private long deadline;
    private Button retry;
    private boolean loading = false;
    private CountDownTimer countDownTimer = null;
    private Handler deadlineHandler = null;

    private void parse(JSONObject value) {
        try {
            if (value == null) {
                if (!Util.isNull(ticketId)) {
                    String v = Util.readFile(getContext(), "sp_ti_" + ticketId + ".json");
                    if (Util.isNull(v)) {
                        updateFlag = "1";
                        loading = false;
                        update();
                        return;
                    }
                    value = new JSONObject(v);
                } else if (!Util.isNull(gameId)) {
                    String v = Util.readFile(getContext(), "sp_ga_" + gameId + ".json");
                    if (Util.isNull(v)) {
                        updateFlag = "1";
                        loading = false;
                        update();
                        return;
                    }
                    value = new JSONObject(v);
                } else {
                    String v = Util.readFile(getContext(), "sp_ga_ja_de.json");
                    if (Util.isNull(v)) {
                        updateFlag = "1";
                        loading = false;
                        update();
                        return;
                    }
                    value = new JSONObject(v);
                }
            }

            if (Util.isNull(ticketId) && Util.isNull(gameId)) {
                if (value.getLong("edt") <= Util.getGMT()) {
                    updateFlag = "1";
                    loading = false;
                    update();
                    return;
                }
            }

            gameId = value.getString("gid");
            typeParent = value.getInt("typ");
            type = value.getString("ty");
            typeText = value.getString("tyt");
            gameCode = value.getString("gc");
            costType = value.getInt("cty");
            formRatio = value.getDouble("fr");
            minCost = value.getDouble("mic");
            maxCost = value.getDouble("mac");
            deadline = value.getLong("edt") - Util.getGMT();

            String tp = "";
            if (value.has("st")) {
                tp = value.getString("st");
            }

            forms = value.getJSONArray("fo");
            rewards = value.getJSONArray("res");

            Typeface typeKlavika2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            TextView ty = view.findViewById(R.id.ty);
            ty.setText(typeText);
            ty.setTypeface(typeKlavika2);

            TextView co = view.findViewById(R.id.co);
            co.setText(gameCode);
            co.setTypeface(typeKlavika2);

            endDate = view.findViewById(R.id.dl);
            endDate.setTypeface(typeKlavika2);
            if (deadline > 0) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                countDownTimer = new CountDownTimer(deadline, 1000) {
                    @Override
                    public void onTick(long l) {
                        try {
                            l /= 1000;
                            String s;
                            if (l / 86400 == 1) {
                                s = String.format("%02d day, %02d:%02d:%02d", l / 86400, (l % 86400) / 3600, ((l % 86400) % 3600) / 60, ((l % 86400) % 3600) % 60);
                            } else if (l / 86400 > 0) {
                                s = String.format("%02d days, %02d:%02d:%02d", l / 86400, (l % 86400) / 3600, ((l % 86400) % 3600) / 60, ((l % 86400) % 3600) % 60);
                            } else {
                                s = String.format("%02d:%02d:%02d", (l % 86400) / 3600, ((l % 86400) % 3600) / 60, ((l % 86400) % 3600) % 60);
                            }

                            endDate.setText(s);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFinish() {
                        try {
                            if (!Util.isNull(ticketId)) {
                                Util.deleteFile(getContext(), "Data", "sp_ti_" + ticketId + ".json");
                                getActivity().getSupportFragmentManager().popBackStack();
                                Bundle bundle = new Bundle();
                                bundle.putString("url", "/sport/ticket/?tid=" + ticketId);
                                SiteWebView siteWebView = new SiteWebView();
                                siteWebView.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                            } else {
                                updateFlag = "1";
                                update();
                            }
                        } catch (Exception e) {
                        }
                    }
                }.start();

                endDate.setVisibility(View.VISIBLE);
            } else {
                endDate.setVisibility(View.GONE);
            }

            TextView de = view.findViewById(R.id.de);
            de.setText(value.getString("de"));
            de.setTypeface(typeKlavika2);

            TextView ret = view.findViewById(R.id.ret);
            ret.setTypeface(typeKlavika2);
            RelativeLayout rep = view.findViewById(R.id.rep);
            rep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("gid", gameId);
                        bundle.putString("tyt", typeText);
                        bundle.putString("gc", gameCode);
                        bundle.putString("tsc", Integer.toString(forms.length()));
                        bundle.putString("res", rewards.toString());
                        SportRewardListDialogFragment sportRewardListDialogFragment = new SportRewardListDialogFragment();
                        sportRewardListDialogFragment.setArguments(bundle);
                        sportRewardListDialogFragment.show(getActivity().getSupportFragmentManager(), "SportRewardListDialogFragment");
                        if (!Util.isNull(ticketId)) {
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Reward List");
                        } else {
                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Reward List");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if (!Util.isNull(ticketId)) {
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Reward List - Error: " + e.getMessage());
                            } else {
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Reward List - Error: " + e.getMessage());
                            }
                        } catch (Exception v2) {
                        }
                    }
                }
            });

            JSONObject object3 = rewards.getJSONObject(0);
            TextView reGe = view.findViewById(R.id.re_ge);
            if (object3.getDouble("ge") > 0) {
                reGe.setText(Util.format(object3.getDouble("ge")));
                reGe.setTypeface(typeKlavika2);
                view.findViewById(R.id.re_gep).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.re_gep).setVisibility(View.GONE);
            }
            TextView rePl = view.findViewById(R.id.re_pl);
            if (object3.getDouble("ge") > 0 && object3.getDouble("co") > 0) {
                rePl.setTypeface(typeKlavika2);
                rePl.setVisibility(View.VISIBLE);
            } else {
                rePl.setVisibility(View.GONE);
            }
            TextView reCo = view.findViewById(R.id.re_co);
            if (object3.getDouble("co") > 0) {
                reCo.setText(Util.format(object3.getDouble("co")));
                reCo.setTypeface(typeKlavika2);
                view.findViewById(R.id.re_cop).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.re_cop).setVisibility(View.GONE);
            }
            Button reButton = view.findViewById(R.id.bu_re);
            reButton.setTypeface(typeKlavika2);
            reButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("gid", gameId);
                        bundle.putString("tyt", typeText);
                        bundle.putString("gc", gameCode);
                        bundle.putString("tsc", Integer.toString(forms.length()));
                        bundle.putString("res", rewards.toString());
                        SportRewardListDialogFragment sportRewardListDialogFragment = new SportRewardListDialogFragment();
                        sportRewardListDialogFragment.setArguments(bundle);
                        sportRewardListDialogFragment.show(getActivity().getSupportFragmentManager(), "SportRewardListDialogFragment");
                        if (!Util.isNull(ticketId)) {
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Reward List");
                        } else {
                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Reward List");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if (!Util.isNull(ticketId)) {
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Reward List - Error: " + e.getMessage());
                            } else {
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Reward List - Error: " + e.getMessage());
                            }
                        } catch (Exception v2) {
                        }
                    }
                }
            });

            ImageView bu_me = view.findViewById(R.id.bu_me);
            bu_me.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!Util.isNull(ticketId)) {
                            view.findViewById(R.id.bo2).setVisibility(View.VISIBLE);
                            RelativeLayout relativeLayout = view.findViewById(R.id.bus);
                            if (relativeLayout.getVisibility() == View.GONE) {
                                relativeLayout.setVisibility(View.VISIBLE);
                            } else {
                                relativeLayout.setVisibility(View.GONE);
                            }
                        } else {
                            view.findViewById(R.id.bus).setVisibility(View.VISIBLE);
                            RelativeLayout linearLayout = view.findViewById(R.id.bo2);
                            if (linearLayout.getVisibility() == View.GONE) {
                                linearLayout.setVisibility(View.VISIBLE);
                            } else {
                                linearLayout.setVisibility(View.GONE);
                            }
                        }
                        if (!Util.isNull(ticketId)) {
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Menu");
                        } else {
                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Menu");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if (!Util.isNull(ticketId)) {
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Menu - Error: " + e.getMessage());
                            } else {
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Menu - Error: " + e.getMessage());
                            }
                        } catch (Exception v2) {
                        }
                    }
                }
            });

            TextView howt = view.findViewById(R.id.howt);
            howt.setTypeface(typeKlavika2);
            howt.setVisibility(typeParent == 1 ? View.VISIBLE : View.INVISIBLE);
            ((LinearLayout) view.findViewById(R.id.howeqguw)).setVisibility(typeParent == 1 ? View.VISIBLE : View.INVISIBLE);
            TextView guwt = view.findViewById(R.id.guwt);
            guwt.setTypeface(typeKlavika2);
            guwt.setVisibility(typeParent == 1 ? View.VISIBLE : View.INVISIBLE);
            ImageView ga_in_bu = view.findViewById(R.id.bu_ga_in);
            ga_in_bu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga_in", "1").commit()) {
                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Game Info Show");
                            if (Util.isNull(ticketId)) {
                                savePhotocol();
                            }
                            update();
                        } else {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Game Info Show - Error Shared Preferences");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Game Info Show - Error: " + e.getMessage());
                        } catch (Exception v2) {
                        }
                    }
                }
            });
            ga_in_bu.setVisibility(typeParent == 1 && getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_in", "1").equals("0") ? View.VISIBLE : View.GONE);
            String ph = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ph", "");
            cost = view.findViewById(R.id.am_co);
            cost.setText("0");
            cost.setTypeface(typeKlavika2);
            items = new ArrayList<>();
            for (int i = 0; i < forms.length(); i++) {
                JSONObject object = forms.getJSONObject(i);
                String st = "";
                if (object.getString("st").equals("5")) {
                    st = object.getString("stt");
                }
                String re;
                JSONObject object2;
                if (object.getString("st").equals("5")) {
                    if (object.has("res")) {
                        object2 = object.getJSONObject("res");
                    } else {
                        object2 = new JSONObject();
                    }
                } else {
                    object2 = new JSONObject();
                }
                if (value.has("ph")) {
                    re = Character.toString(value.getString("ph").charAt(i));
                }  else if (forms.length() == ph.length()) {
                    re = Character.toString(ph.charAt(i));
                } else {
                    re = "";
                }
                items.add(new Item(i + 1, object.getString("sp"), object.getString("spt"), object.getString("tp"), object.getString("mid"), object.getString("ty"), object.getString("tyt"), object.getString("pe"), object.getString("pet"), object.getString("exty"), object.getString("extyt"), object.getString("exva"), object.getString("ho"), object.getString("gu"), object.getLong("dat") - Util.getGMT(), st, object2, re));
            }

            gridView = view.findViewById(R.id.li);
            Adapter1 adapter1 = new Adapter1(getContext(), items);
            gridView.setExpanded(true);
            gridView.setAdapter(adapter1);

            if (deadlineHandler != null) {
                deadlineHandler.removeCallbacksAndMessages(null);
                deadlineHandler = null;
            }
            // Refresh each row's countdown once a second
            deadlineHandler = new Handler();
            deadlineHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).setDeadline(items.get(i).getDeadline() - 1000);
                            if (gridView.getChildAt(i) != null) {
                                TextView dl = gridView.getChildAt(i).findViewById(R.id.dl);
                                if (Util.isNull(items.get(i).getState()) || items.get(i).getState().equals("-")) {
                                    if (items.get(i).getDeadline() > 0) {
                                        long l = items.get(i).getDeadline() / 1000;
                                        String s;
                                        if (l / 86400 == 1) {
                                            s = String.format("%02d day", l / 86400);
                                        } else if (l / 86400 > 0) {
                                            s = String.format("%02d days", l / 86400);
                                        } else {
                                            s = String.format("%02d:%02d:%02d", (l % 86400) / 3600, ((l % 86400) % 3600) / 60, ((l % 86400) % 3600) % 60);
                                        }
                                        dl.setText(s);
                                    } else {
                                        dl.setText("");
                                    }
                                } else {
                                    dl.setText("");
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    if (deadlineHandler != null) {
                        deadlineHandler.postDelayed(this, 1000);
                    }
                }
            }, 1000);

            if (typeParent == 1 && getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_in", "1").equals("1")) {
                viewPager = view.findViewById(R.id.ga_in_vp);
                FragmentManager fragmentManager = getChildFragmentManager();
                Adapter2 viewPagerAdapter = new Adapter2(fragmentManager);
                viewPager.setAdapter(viewPagerAdapter);
                ImageView ga_in_cl_bu = view.findViewById(R.id.ga_in_cl);
                ga_in_cl_bu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga_in", "0").commit()) {
                                view.findViewById(R.id.ga_in).setVisibility(View.GONE);
                                ((ScrollView) view.findViewById(R.id.sv)).fullScroll(ScrollView.FOCUS_UP);
                                view.findViewById(R.id.bu_ga_in).setVisibility(View.VISIBLE);
                                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view.findViewById(R.id.bu_ga_in), "rotation", 0.0f, 25.0f, 0.0f, -25.0f, 0.0f);
                                objectAnimator.setDuration(250);
                                objectAnimator.setRepeatCount(5);
                                objectAnimator.start();
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Game Info Hide");
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Game Info Hide - Error Shared Preferences");
                            }
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Game Info Hide - Error: " + e.getMessage());
                            } catch (Exception v2) {
                            }
                        }
                    }
                });
                view.findViewById(R.id.ga_in).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.ga_in).setVisibility(View.GONE);
            }

            ((TextView) view.findViewById(R.id.am_frt)).setTypeface(typeKlavika2);
            ImageView am_fri = view.findViewById(R.id.am_fri);
            switch (costType) {
                case 2:
                    am_fri.setImageResource(R.drawable.coin_v1);
                    break;
                case 3:
                    am_fri.setImageResource(R.drawable.gem_v1);
                    break;
            }
            TextView am_fr = view.findViewById(R.id.am_fr);
            am_fr.setText(Util.format(formRatio));
            am_fr.setTypeface(typeKlavika2);

            ((TextView) view.findViewById(R.id.am_cot)).setTypeface(typeKlavika2);
            ImageView am_coi = view.findViewById(R.id.am_coi);
            switch (costType) {
                case 2:
                    am_coi.setImageResource(R.drawable.coin_v1);
                    break;
                case 3:
                    am_coi.setImageResource(R.drawable.gem_v1);
                    break;
            }

            ((TextView) view.findViewById(R.id.mict)).setTypeface(typeKlavika2);
            ImageView mici = view.findViewById(R.id.mici);
            switch (costType) {
                case 2:
                    mici.setImageResource(R.drawable.coin_v1);
                    break;
                case 3:
                    mici.setImageResource(R.drawable.gem_v1);
                    break;
            }
            TextView mic = view.findViewById(R.id.mic);
            mic.setText(Util.format(value.getDouble("mic")));
            mic.setTypeface(typeKlavika2);

            ((TextView) view.findViewById(R.id.mact)).setTypeface(typeKlavika2);
            ImageView maci = view.findViewById(R.id.maci);
            switch (costType) {
                case 2:
                    maci.setImageResource(R.drawable.coin_v1);
                    break;
                case 3:
                    maci.setImageResource(R.drawable.gem_v1);
                    break;
            }
            TextView mac = view.findViewById(R.id.mac);
            mac.setText(Util.format(value.getDouble("mac")));
            mac.setTypeface(typeKlavika2);

            Button button = view.findViewById(R.id.bu);
            button.setTypeface(typeKlavika2);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button button = view.findViewById(R.id.bu);
                    try {
                        TextView dl_al = getActivity().findViewById(R.id.dl_al);
                        if (!Util.isNull(dl_al.getText().toString())) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(dl_al.getText())
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                if (edit.equals("1")) {
                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Access Level");
                                                } else {
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Access Level");
                                                }
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    if (edit.equals("1")) {
                                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Access Level - Error: " + e.getMessage());
                                                    } else {
                                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Access Level - Error: " + e.getMessage());
                                                    }
                                                } catch (Exception v2) {
                                                }
                                            }
                                        }
                                    }).show();
                        } else {
                            if (!Drawer.userActivationStatus.equals("0")) {
                                if (Util.isNull(ticketId)) {
                                    savePhotocol();
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("st", Drawer.userActivationStatus);
                                bundle.putString("in", "2");
                                Activation activation = new Activation();
                                activation.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, activation, "Activation").addToBackStack("Activation").commitAllowingStateLoss();
                                if (edit.equals("1")) {
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Activation");
                                } else {
                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Activation");
                                }
                            } else {
                                if (!button.isEnabled()) {
                                    return;
                                }
                                button.setEnabled(false);
                                setButton();
                                if (edit.equals("1")) {
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit");
                                } else {
                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add");
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                dialog = builder.create();
                                dialog.setCancelable(false);
                                dialog.show();
                                if (!Network.isOnline(getContext())) {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    button.setEnabled(true);
                                    dialog.dismiss();
                                    if (edit.equals("1")) {
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Network");
                                    } else {
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Network");
                                    }
                                    return;
                                }

                                String ph = Util.getPhotocol(gridView, "#FFCC00");
                                if (Util.getRowCount(ph) == 0) {
                                    if (viewPager != null) {
                                        viewPager.setCurrentItem(0);
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ty", "1");
                                    SportGameErrorDialogFragment sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                    sportGameErrorDialogFragment.setArguments(bundle);
                                    sportGameErrorDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                    button.setEnabled(true);
                                    dialog.dismiss();
                                    if (edit.equals("1")) {
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Photocol");
                                    } else {
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Photocol");
                                    }
                                    return;
                                }

                                if (Util.checkPhotocol(forms, ph).equals("0")) {
                                    if (viewPager != null) {
                                        viewPager.setCurrentItem(1);
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ty", "2");
                                    SportGameErrorDialogFragment sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                    sportGameErrorDialogFragment.setArguments(bundle);
                                    sportGameErrorDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                    button.setEnabled(true);
                                    dialog.dismiss();
                                    if (edit.equals("1")) {
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Photocol");
                                    } else {
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Photocol");
                                    }
                                    return;
                                }

                                String amount = Util.getAmount(ph, true, formRatio);
                                if (Double.parseDouble(amount) < minCost || Double.parseDouble(amount) > maxCost) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ty", (Double.parseDouble(amount) < minCost) ? "3" : "4");
                                    bundle.putString("cty", Integer.toString(costType));
                                    bundle.putString("mimac", Double.toString((Double.parseDouble(amount) < minCost) ? minCost : maxCost));
                                    SportGameErrorDialogFragment sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                    sportGameErrorDialogFragment.setArguments(bundle);
                                    sportGameErrorDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                    button.setEnabled(true);
                                    dialog.dismiss();
                                    if (edit.equals("1")) {
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Amount");
                                    } else {
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Amount");
                                    }
                                    return;
                                }

                                addEdit(ph, amount);
                            }
                        }
                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            dialog.dismiss();
                            if (edit.equals("1")) {
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error: " + e.getMessage());
                            } else {
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error: " + e.getMessage());
                            }
                        } catch (Exception exception) {
                        }
                    }
                }
            });

            view.findViewById(R.id.ll).setVisibility(Util.isNull(ticketId) && deadline > 0 || edit.equals("1") ? View.VISIBLE : View.GONE);
            RelativeLayout sep = view.findViewById(R.id.sep);
            if (Util.isNull(ticketId) && deadline > 0) {
                ((RelativeLayout) view.findViewById(R.id.rs)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getContext())
                                .setMessage(getResources().getString(R.string.randomSelectionMessage))
                                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();

                                            // Draw a weighted random pick per form until the cost is within the limits
                                            String ph;
                                            String amount;
                                            do {
                                                ph = "";

                                                for (int i = 0; i < forms.length(); i++) {
                                                    JSONObject object = forms.getJSONObject(i);
                                                    if (object.has("horm") && !Util.isNull(object.getString("horm")) && object.has("gurm") && !Util.isNull(object.getString("gurm"))) {
                                                        double oran = Math.abs(object.getDouble("horm") - object.getDouble("gurm"));
                                                        if (Integer.parseInt(type) != 3) {
                                                            if (oran <= 2) {
                                                                if (object.getDouble("horm") < object.getDouble("gurm")) {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'50'},{'v':'2','w':'10'},{'v':'3','w':'50'},{'v':'4','w':'440'},{'v':'5','w':'100'},{'v':'6','w':'150'},{'v':'7','w':'150'}]"));
                                                                } else {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'440'},{'v':'2','w':'10'},{'v':'3','w':'150'},{'v':'4','w':'50'},{'v':'5','w':'100'},{'v':'6','w':'50'},{'v':'7','w':'150'}]"));
                                                                }
                                                            } else if (oran <= 3.5) {
                                                                if (object.getDouble("horm") < object.getDouble("gurm")) {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'10'},{'v':'2','w':'10'},{'v':'3','w':'50'},{'v':'4','w':'790'},{'v':'5','w':'50'},{'v':'6','w':'200'},{'v':'7','w':'50'}]"));
                                                                } else {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'790'},{'v':'2','w':'10'},{'v':'3','w':'200'},{'v':'4','w':'10'},{'v':'5','w':'50'},{'v':'6','w':'50'},{'v':'7','w':'50'}]"));
                                                                }
                                                            } else {
                                                                if (object.getDouble("horm") < object.getDouble("gurm")) {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'10'},{'v':'2','w':'10'},{'v':'3','w':'30'},{'v':'4','w':'1040'},{'v':'5','w':'40'},{'v':'6','w':'70'},{'v':'7','w':'30'}]"));
                                                                } else {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'1040'},{'v':'2','w':'10'},{'v':'3','w':'70'},{'v':'4','w':'10'},{'v':'5','w':'40'},{'v':'6','w':'30'},{'v':'7','w':'30'}]"));
                                                                }
                                                            }
                                                        } else {
                                                            if (oran <= 2) {
                                                                if (object.getDouble("horm") < object.getDouble("gurm")) {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'10'},{'v':'2','w':'1'},{'v':'3','w':'3'},{'v':'4','w':'84'},{'v':'5','w':'5'},{'v':'6','w':'5'},{'v':'7','w':'2'}]"));
                                                                } else {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'84'},{'v':'2','w':'1'},{'v':'3','w':'5'},{'v':'4','w':'10'},{'v':'5','w':'5'},{'v':'6','w':'3'},{'v':'7','w':'2'}]"));
                                                                }
                                                            } else if (oran <= 6) {
                                                                if (object.getDouble("horm") < object.getDouble("gurm")) {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'5'},{'v':'2','w':'1'},{'v':'3','w':'3'},{'v':'4','w':'84'},{'v':'5','w':'5'},{'v':'6','w':'10'},{'v':'7','w':'2'}]"));
                                                                } else {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'84'},{'v':'2','w':'1'},{'v':'3','w':'10'},{'v':'4','w':'5'},{'v':'5','w':'5'},{'v':'6','w':'3'},{'v':'7','w':'2'}]"));
                                                                }
                                                            } else {
                                                                if (object.getDouble("horm") < object.getDouble("gurm")) {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'5'},{'v':'2','w':'1'},{'v':'3','w':'3'},{'v':'4','w':'84'},{'v':'5','w':'5'},{'v':'6','w':'10'},{'v':'7','w':'2'}]"));
                                                                } else {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'84'},{'v':'2','w':'1'},{'v':'3','w':'10'},{'v':'4','w':'5'},{'v':'5','w':'5'},{'v':'6','w':'3'},{'v':'7','w':'2'}]"));
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'25'},{'v':'2','w':'5'},{'v':'3','w':'10'},{'v':'4','w':'25'},{'v':'5','w':'10'},{'v':'6','w':'10'},{'v':'7','w':'15'}]"));
                                                    }
                                                }

                                                if (Util.isNull(ph)) {
                                                    break;
                                                }
                                                amount = Util.getAmount(ph, false, formRatio);
                                                if (Double.parseDouble(amount) >= minCost && Double.parseDouble(amount) <= maxCost && Double.parseDouble(amount) <= 106000) {
                                                    for (int a = 0; a < gridView.getChildCount(); a++) {
                                                        View viewB = gridView.getChildAt(a);
                                                        switch (Character.toString(ph.charAt(a))) {
                                                            case "1":
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_4);
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_4);
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_5);
                                                                break;
                                                            case "2":
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_4);
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_5);
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_4);
                                                                break;
                                                            case "3":
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_4);
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_5);
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_5);
                                                                break;
                                                            case "4":
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_5);
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_4);
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_4);
                                                                break;
                                                            case "5":
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_5);
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_4);
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_5);
                                                                break;
                                                            case "6":
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_5);
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_5);
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_4);
                                                                break;
                                                            case "7":
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_5);
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_5);
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_5);
                                                                break;
                                                        }
                                                    }
                                                    cost.setText(Util.format(Double.parseDouble(amount)));
                                                }
                                            } while (Double.parseDouble(amount) < minCost || Double.parseDouble(amount) > maxCost || Double.parseDouble(amount) > 125000);

                                            setButton();
                                            setViewPager();
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Random Selection");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Random Selection - Error: " + e.getMessage());
                                            } catch (Exception v2) {
                                            }
                                        }
                                    }
                                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.cancel();
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Random Selection - Cancel");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Random Selection - Cancel - Error: " + e.getMessage());
                                            } catch (Exception v2) {
                                            }
                                        }
                                    }
                                }).show();
                    }
                });

                RelativeLayout cl = view.findViewById(R.id.cs);
                cl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getContext())
                                .setMessage(getResources().getString(R.string.clearSelectionMessage))
                                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();

                                            for (int i = 0; i < gridView.getChildCount(); i++) {
                                                View viewB = gridView.getChildAt(i);
                                                ((TextView) viewB.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#50000000"));
                                                ((TextView) viewB.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_4);
                                                ((TextView) viewB.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#50000000"));
                                                ((TextView) viewB.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_4);
                                                ((TextView) viewB.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#50000000"));
                                                ((TextView) viewB.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_4);
                                            }

                                            cost.setText("0");
                                            setButton();
                                            setViewPager();
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Clear Selection");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Clear Selection - Error: " + e.getMessage());
                                            } catch (Exception v2) {
                                            }
                                        }
                                    }
                                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.cancel();
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Clear Selection - Cancel");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Clear Selection - Cancel - Error: " + e.getMessage());
                                            } catch (Exception v2) {
                                            }
                                        }
                                    }
                                }).show();
                    }
                });

                cl.setVisibility(View.VISIBLE);
            } else {
                sep.setVisibility(View.GONE);
            }

            ImageView bu_cu = view.findViewById(R.id.bu_cu);
            bu_cu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!Util.isNull(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", ""))) {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new MessageList()).addToBackStack(null).commitAllowingStateLoss();
                        } else {
                            if (Util.isNull(ticketId)) {
                                savePhotocol();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("in", "2");
                            Connect connect = new Connect();
                            connect.setArguments(bundle);
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, connect, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
                        }
                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Contact Us");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Contact Us - Error: " + e.getMessage());
                        } catch (Exception v2) {
                        }
                    }
                }
            });

            Button bu_hp = view.findViewById(R.id.bu_hp);
            bu_hp.setText(Html.fromHtml(getResources().getString(R.string.faq)));
            bu_hp.setTypeface(typeKlavika2);
            if (Util.isNull(ticketId) && deadline > 0) {
                bu_hp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            TutorialHowToPlayDialogFragment tutorialHowToPlayDialogFragment = new TutorialHowToPlayDialogFragment();
                            tutorialHowToPlayDialogFragment.show(getActivity().getSupportFragmentManager(), "TutorialHowToPlayDialogFragment");
                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click How To Play");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click How To Play - Error: " + e.getMessage());
                            } catch (Exception v2) {
                            }
                        }
                    }
                });
                bu_hp.setVisibility(View.VISIBLE);
            } else {
                bu_hp.setVisibility(View.GONE);
            }

            TextView st = view.findViewById(R.id.st);
            if (!Util.isNull(ticketId)) {
                st.setText(tp.equals("1") ? getResources().getString(R.string.active) : getResources().getString(R.string.inactive));
                st.setTypeface(typeKlavika2);
                st.setTextColor(tp.equals("1") ? Color.parseColor("#FFCC00") : Color.parseColor("#666666"));
                st.setVisibility(View.VISIBLE);
            } else {
                st.setVisibility(View.GONE);
            }

            TextView tc = view.findViewById(R.id.tc);
            if (!Util.isNull(ticketId)) {
                tc.setText("#" + value.getString("tc"));
                tc.setTypeface(typeKlavika2);
            } else {
                tc.setVisibility(View.GONE);
            }

            if (!Util.isNull(ticketId)) {
                view.findViewById(R.id.bo2).setVisibility(View.VISIBLE);
            }

            if (!Util.isNull(ticketId) && deadline > 0 && edit.equals("0") && tp.equals("2")) {
                view.findViewById(R.id.bus).setVisibility(View.VISIBLE);
            }

            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ph", "").apply();
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        setCost();
                        setButton();
                        setViewPager();
                        gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } catch (Exception e) {
                    }
                }
            });

            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
        } catch (Exception e) {
            try {
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
                if (!Util.isNull(ticketId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                } else if (!Util.isNull(gameId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + e.getMessage());
                }
            } catch (Exception ignored) {
            }
        }

        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
        try {
            if (updateFlag.equals("2")) {
                updateFlag = "1";
                update();
            }
        } catch (Exception e) {
        }
    }

    private void savePhotocol() {
        try {
            String ph = Util.getPhotocol(gridView, "#FFCC00");
            if (!Util.isNull(ph) && !ph.equals("0") && (ph.contains("1") || ph.contains("2") || ph.contains("3") || ph.contains("4") || ph.contains("5") || ph.contains("6") || ph.contains("7"))) {
                getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ph", ph).apply();
            }
        } catch (Exception e) {
        }
    }
}
