package com.rensabex.xwin.virtual;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.MessageList;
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

public class VirtualGameJackpot extends Fragment {
    private View view;
    private String gameId, type, gameCode, updateFlag, typeText, edit, ticketId;
    private TextView cost, endDate;
    private JSONArray forms, rewards;
    private double formRatio, minCost, maxCost;
    private long deadline;
    private int typeParent, costType;
    private Button retry;
    private AVLoadingIndicatorView progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean loading = false;
    private CountDownTimer countDownTimer = null;
    private CustomGridView gridView;
    private ViewPager viewPager;
    private Dialog dialog;
    private Handler deadlineHandler = null;
    private ArrayList<Item> items;

    private void parse(JSONObject result) {

        try {
            JSONObject gamesObject;
            if (result == null) {
                String data;
                if (!Util.isNull(ticketId)) {
                    data = Util.readFile(getContext(), "vi_ti_" + ticketId + ".json");
                } else if (!Util.isNull(gameId)) {
                    data = Util.readFile(getContext(), "vi_ga_" + gameId + ".json");
                } else {
                    data = Util.readFile(getContext(), "vi_ga_ja_de.json");
                }
                if (!Util.isNull(data)) {
                    gamesObject = new JSONObject(data);
                } else {
                    this.updateFlag = "1";
                    this.loading = false;
                    this.update();
                    return;
                }
            } else {
                gamesObject = result;
            }

            if (Util.isNull(ticketId) && Util.isNull(gameId)) {
                long edt = gamesObject.getLong("edt");
                if (edt <= Util.getGMT()) {
                    this.updateFlag = "1";
                    this.loading = false;
                    this.update();
                    return;
                }
            }

            String state;
            gameId = gamesObject.getString("gid");
            typeParent = gamesObject.getInt("typ");
            type = gamesObject.getString("ty");
            typeText = gamesObject.getString("tyt");
            gameCode = gamesObject.getString("gc");
            costType = gamesObject.getInt("cty");
            formRatio = gamesObject.getDouble("fr");
            minCost = gamesObject.getDouble("mic");
            maxCost = gamesObject.getDouble("mac");
            deadline = gamesObject.getLong("edt") - Util.getGMT();

            if (gamesObject.has("st")) {
                state = gamesObject.getString("st");
            } else {
                state = "";
            }

            forms = gamesObject.getJSONArray("fo");
            rewards = gamesObject.getJSONArray("res");

            Typeface bebasneue = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            TextView t = view.findViewById(R.id.ty);
            t.setText(typeText);
            t.setTypeface(bebasneue);

            TextView c = view.findViewById(R.id.co);
            c.setText(gameCode);
            c.setTypeface(bebasneue);

            endDate = view.findViewById(R.id.dl);
            endDate.setTypeface(bebasneue);

            if (deadline > 0) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                countDownTimer = new CountDownTimer(deadline, 1000) {

                    public void onTick(long l) {
                        try {
                            long millis = l / 1000;
                            String text;
                            if (millis / 86400 == 1) {
                                text = String.format("%02d day, %02d:%02d:%02d",
                                        millis / 86400,
                                        millis % 86400 / 3600,
                                        millis % 3600 / 60,
                                        millis % 60);
                            } else if (millis / 86400 > 0) {
                                text = String.format("%02d days, %02d:%02d:%02d",
                                        millis / 86400,
                                        millis % 86400 / 3600,
                                        millis % 3600 / 60,
                                        millis % 60);
                            } else {
                                text = String.format("%02d:%02d:%02d",
                                        millis % 86400 / 3600,
                                        millis % 3600 / 60,
                                        millis % 60);
                            }
                            endDate.setText(text);
                        } catch (Exception ex) {
                            // ignore
                        }
                    }

                    public void onFinish() {
                        try {
                            if (!Util.isNull(ticketId)) {
                                Util.deleteFile(getContext(), "Data", "vi_ti_" + ticketId + ".json");
                                getActivity().getSupportFragmentManager().popBackStack();
                                Bundle bundle = new Bundle();
                                bundle.putString("tid", ticketId);
                                VirtualTicket fr = new VirtualTicket();
                                fr.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.fl, fr)
                                        .addToBackStack(null)
                                        .commitAllowingStateLoss();
                                return;
                            }
                            updateFlag = "1";
                            update();
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                }.start();

                endDate.setVisibility(View.VISIBLE);
            } else {
                endDate.setVisibility(View.GONE);
            }

            TextView de = view.findViewById(R.id.de);
            de.setText(gamesObject.getString("de"));
            de.setTypeface(bebasneue);

            TextView re = view.findViewById(R.id.ret);
            re.setTypeface(bebasneue);

            RelativeLayout relativeLayout1 = view.findViewById(R.id.rep);

            relativeLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("gid", gameId);
                        bundle.putString("tyt", typeText);
                        bundle.putString("gc", gameCode);
                        bundle.putString("tsc", Integer.toString(forms.length()));
                        bundle.putString("res", rewards.toString());
                        VirtualRewardListDialogFragment rewardList = new VirtualRewardListDialogFragment();
                        rewardList.setArguments(bundle);
                        rewardList.show(getActivity().getSupportFragmentManager(), "VirtualRewardListDialogFragment");
                        if (!Util.isNull(ticketId)) {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "9", ticketId, "Click Reward List");
                        } else {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Click Reward List");
                        }
                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if (!Util.isNull(ticketId)) {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "9", ticketId, "Click Reward List - Error: " + ex.getMessage());
                            } else {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Click Reward List - Error: " + ex.getMessage());
                            }
                        } catch (Exception ex1) {
                            // ignore
                        }
                    }
                }
            });

            JSONObject reward = rewards.getJSONObject(0);

            TextView gold = view.findViewById(R.id.re_ge);

            if (reward.getDouble("ge") > 0) {
                gold.setText(Util.format(reward.getDouble("ge")));
                gold.setTypeface(bebasneue);
                view.findViewById(R.id.re_gep).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.re_gep).setVisibility(View.GONE);
            }

            TextView rep = view.findViewById(R.id.re_pl);
            if (reward.getDouble("ge") > 0 && reward.getDouble("co") > 0) {
                rep.setTypeface(bebasneue);
                rep.setVisibility(View.VISIBLE);
            } else {
                rep.setVisibility(View.GONE);
            }

            TextView coin = view.findViewById(R.id.re_co);

            if (reward.getDouble("co") > 0) {
                coin.setText(Util.format(reward.getDouble("co")));
                coin.setTypeface(bebasneue);
                view.findViewById(R.id.re_cop).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.re_cop).setVisibility(View.GONE);
            }

            Button re2 = view.findViewById(R.id.bu_re);
            re2.setTypeface(bebasneue);
            re2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("gid", gameId);
                        bundle.putString("tyt", typeText);
                        bundle.putString("gc", gameCode);
                        bundle.putString("tsc", Integer.toString(forms.length()));
                        bundle.putString("res", rewards.toString());
                        VirtualRewardListDialogFragment rewardList = new VirtualRewardListDialogFragment();
                        rewardList.setArguments(bundle);
                        rewardList.show(getActivity().getSupportFragmentManager(), "VirtualRewardListDialogFragment");
                        if (!Util.isNull(ticketId)) {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "9", ticketId, "Click Reward List");
                        } else {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Click Reward List");
                        }
                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if (!Util.isNull(ticketId)) {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "9", ticketId, "Click Reward List - Error: " + ex.getMessage());
                            } else {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Click Reward List - Error: " + ex.getMessage());
                            }
                        } catch (Exception ex1) {
                            // ignore
                        }
                    }
                }
            });

            ImageView me = view.findViewById(R.id.bu_me);

            me.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!Util.isNull(ticketId)) {
                            VirtualGameJackpot.this.view.findViewById(R.id.bo2).setVisibility(View.VISIBLE);
                            RelativeLayout rs = VirtualGameJackpot.this.view.findViewById(R.id.bus);
                            if (rs.getVisibility() == View.GONE) {
                                rs.setVisibility(View.VISIBLE);
                            } else {
                                rs.setVisibility(View.GONE);
                            }
                        } else {
                            VirtualGameJackpot.this.view.findViewById(R.id.bus).setVisibility(View.VISIBLE);
                            RelativeLayout rs = VirtualGameJackpot.this.view.findViewById(R.id.bo2);
                            if (rs.getVisibility() == View.GONE) {
                                rs.setVisibility(View.VISIBLE);
                            } else {
                                rs.setVisibility(View.GONE);
                            }
                        }
                        if (!Util.isNull(ticketId)) {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "9", ticketId, "Click Menu");
                        } else {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Click Menu");
                        }
                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if (!Util.isNull(ticketId)) {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "9", ticketId, "Click Menu - Error: " + ex.getMessage());
                            } else {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Click Menu - Error: " + ex.getMessage());
                            }
                        } catch (Exception ex1) {
                            // ignore
                        }
                    }
                }
            });

            TextView howt = view.findViewById(R.id.howt);
            howt.setTypeface(bebasneue);
            howt.setVisibility(typeParent == 1 ? View.VISIBLE : View.INVISIBLE);

            LinearLayout howl = view.findViewById(R.id.howeqguw);
            howl.setVisibility(typeParent == 1 ? View.VISIBLE : View.INVISIBLE);

            TextView guwt = view.findViewById(R.id.guwt);
            guwt.setTypeface(bebasneue);
            guwt.setVisibility(typeParent == 1 ? View.VISIBLE : View.INVISIBLE);

            ImageView gai = view.findViewById(R.id.bu_ga_in);

            gai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);
                        boolean sharedPreferencesCommit = sharedPreferences.edit().putString("ga_in", "1").commit();
                        if (sharedPreferencesCommit) {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Click Game Info Show");
                            if (Util.isNull(ticketId)) {
                                savePhotocol();
                            }
                            update();
                        } else {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Click Game Info Show - Error Shared Preferences");
                        }
                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Click Game Info Show - Error: " + ex.getMessage());
                        } catch (Exception ex1) {
                            // ignore
                        }
                    }
                }
            });

            gai.setVisibility(typeParent == 1 && getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_in", "1").equals("0") ? View.VISIBLE : View.GONE);

            SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);
            String photocol = sharedPreferences.getString("ph", "");

            cost = view.findViewById(R.id.am_co);
            cost.setText("0");
            cost.setTypeface(bebasneue);

            items = new ArrayList<>();
            for (int r = 0; r < forms.length(); r++) {
                JSONObject form = forms.getJSONObject(r);
                // The selection comes from the loaded data, or from the one saved before leaving this screen
                items.add(new Item(
                    r + 1,
                    form.getString("sp"),
                    form.getString("spt"),
                    form.getString("tp"),
                    form.getString("mid"),
                    form.getString("ty"),
                    form.getString("tyt"),
                    form.getString("pe"),
                    form.getString("pet"),
                    form.getString("exty"),
                    form.getString("extyt"),
                    form.getString("exva"),
                    form.getString("ho"),
                    form.getString("gu"),
                    (form.getLong("dat") - Util.getGMT()),
                    form.getString("st").equals("5") ? form.getString("stt") : "",
                    form.getString("st").equals("5") ? (form.has("res") ? form.getJSONObject("res") : new JSONObject()) : new JSONObject(),
                    (gamesObject.has("ph") ? Character.toString(gamesObject.getString("ph").charAt(r)) : (forms.length() != photocol.length() ? "" : Character.toString(photocol.charAt(r))))
                ));
            }

            gridView = view.findViewById(R.id.li);
            Adapter1 adapter1 = new Adapter1(getContext(), items);
            gridView.setExpanded(true);
            gridView.setAdapter(adapter1);

            if (deadlineHandler != null) {
                deadlineHandler.removeCallbacksAndMessages(null);
                deadlineHandler = null;
            }
            deadlineHandler = new Handler();

            final Runnable dr = new Runnable() {
                public void run() {
                    try {
                        for (int r = 0; r < items.size(); r++) {
                            long deadline = items.get(r).getDeadline() - 1000;
                            items.get(r).setDeadline(deadline);
                            if (gridView.getChildAt(r) != null) {
                                TextView d = gridView.getChildAt(r).findViewById(R.id.dl);
                                if (!Util.isNull(items.get(r).getState()) && !items.get(r).getState().equals("-")) {
                                    d.setText("");
                                } else {
                                    if (items.get(r).getDeadline() > 0) {
                                        long millis = items.get(r).getDeadline() / 1000;
                                        String text;
                                        if (millis / 86400 == 1) {
                                            text = String.format("%02d day",
                                                    millis / 86400);
                                        } else if (millis / 86400 > 0) {
                                            text = String.format("%02d days",
                                                    millis / 86400);
                                        } else {
                                            text = String.format("%02d:%02d:%02d",
                                                    millis % 86400 / 3600,
                                                    millis % 3600 / 60,
                                                    millis % 60);
                                        }
                                        d.setText(text);
                                    } else {
                                        d.setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // ignore
                    }

                    if (deadlineHandler != null) {
                        deadlineHandler.postDelayed(this, 1000);
                    }
                }
            };

            deadlineHandler.postDelayed(dr, 1000);

            if (typeParent == 1 && getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_in", "1").equals("1")) {
                viewPager = view.findViewById(R.id.ga_in_vp);
                Adapter2 gaInAdapter = new Adapter2(getChildFragmentManager());
                viewPager.setAdapter(gaInAdapter);

                ImageView gac = view.findViewById(R.id.ga_in_cl);

                gac.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);
                            boolean sharedPreferencesCommit = sharedPreferences.edit().putString("ga_in", "0").commit();
                            if (sharedPreferencesCommit) {
                                VirtualGameJackpot.this.view.findViewById(R.id.ga_in).setVisibility(View.GONE);
                                ScrollView sv = VirtualGameJackpot.this.view.findViewById(R.id.sv);
                                sv.fullScroll(ScrollView.FOCUS_UP);
                                VirtualGameJackpot.this.view.findViewById(R.id.bu_ga_in).setVisibility(View.VISIBLE);
                                ObjectAnimator animator = ObjectAnimator.ofFloat(VirtualGameJackpot.this.view.findViewById(R.id.bu_ga_in), "rotation", 0f, 25f, 0f, -25f, 0f);
                                animator.setDuration(250);
                                animator.setRepeatCount(5);
                                animator.start();
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Click Game Info Hide");
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Click Game Info Hide - Error Shared Preferences");
                            }
                        } catch (Exception ex) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Click Game Info Hide - Error: " + ex.getMessage());
                            } catch (Exception ex1) {
                                // ignore
                            }
                        }
                    }
                });

                view.findViewById(R.id.ga_in).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.ga_in).setVisibility(View.GONE);
            }

            TextView frt = view.findViewById(R.id.am_frt);
            frt.setTypeface(bebasneue);

            ImageView ratioIcon = view.findViewById(R.id.am_fri);

            switch (costType) {
                case 2: {
                    ratioIcon.setImageResource(R.drawable.coin_v1);
                    break;
                }
                case 3: {
                    ratioIcon.setImageResource(R.drawable.gem_v1);
                    break;
                }
            }

            TextView fr = view.findViewById(R.id.am_fr);
            fr.setText(Util.format(formRatio));
            fr.setTypeface(bebasneue);

            TextView cot = view.findViewById(R.id.am_cot);
            cot.setTypeface(bebasneue);

            ImageView coina = view.findViewById(R.id.am_coi);

            switch (costType) {
                case 2: {
                    coina.setImageResource(R.drawable.coin_v1);
                    break;
                }
                case 3: {
                    coina.setImageResource(R.drawable.gem_v1);
                    break;
                }
            }

            TextView mict = view.findViewById(R.id.mict);
            mict.setTypeface(bebasneue);

            ImageView minimumi = view.findViewById(R.id.mici);

            switch (costType) {
                case 2: {
                    minimumi.setImageResource(R.drawable.coin_v1);
                    break;
                }
                case 3: {
                    minimumi.setImageResource(R.drawable.gem_v1);
                    break;
                }
            }

            TextView minimum = view.findViewById(R.id.mic);
            minimum.setText(Util.format(gamesObject.getDouble("mic")));
            minimum.setTypeface(bebasneue);

            TextView mact = view.findViewById(R.id.mact);
            mact.setTypeface(bebasneue);

            ImageView maxim = view.findViewById(R.id.maci);

            switch (costType) {
                case 2: {
                    maxim.setImageResource(R.drawable.coin_v1);
                    break;
                }
                case 3: {
                    maxim.setImageResource(R.drawable.gem_v1);
                    break;
                }
            }

            TextView maxium = view.findViewById(R.id.mac);
            maxium.setText(Util.format(gamesObject.getDouble("mac")));
            maxium.setTypeface(bebasneue);

            Button bu = view.findViewById(R.id.bu);
            bu.setTypeface(bebasneue);

            bu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Button buButton = VirtualGameJackpot.this.view.findViewById(R.id.bu);
                    try {
                        TextView al = getActivity().findViewById(R.id.dl_al);
                        if (!Util.isNull(al.getText().toString())) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(al.getText())
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                dialogInterface.dismiss();
                                                if (edit.equals("1")) {
                                                    DBHelper db = new DBHelper(getContext());
                                                    db.addTrack(getContext(), "9", ticketId, "Edit - Error Access Level");
                                                } else {
                                                    DBHelper db = new DBHelper(getContext());
                                                    db.addTrack(getContext(), "128", gameId, "Add - Error Access Level");
                                                }
                                            } catch (Exception ex) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    if (edit.equals("1")) {
                                                        DBHelper db = new DBHelper(getContext());
                                                        db.addTrack(getContext(), "9", ticketId, "Edit - Error Access Level - Error: " + ex.getMessage());
                                                    } else {
                                                        DBHelper db = new DBHelper(getContext());
                                                        db.addTrack(getContext(), "128", gameId, "Add - Error Access Level - Error: " + ex.getMessage());
                                                    }
                                                } catch (Exception ex1) {
                                                    // ignore
                                                }
                                            }
                                        }
                                    })
                                    .show();
                            return;
                        }
                        if (!Drawer.userActivationStatus.equals("0")) {
                            if (Util.isNull(ticketId)) {
                                savePhotocol();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("st", Drawer.userActivationStatus);
                            bundle.putString("in", "2");
                            Activation a = new Activation();
                            a.setArguments(bundle);
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.fl, a, "Activation")
                                    .addToBackStack("Activation")
                                    .commitAllowingStateLoss();
                            if (edit.equals("1")) {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "9", ticketId, "Edit - Error Activation");
                            } else {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Add - Error Activation");
                            }
                            return;
                        }
                        if (!buButton.isEnabled()) {
                            return;
                        }
                        buButton.setEnabled(false);
                        setButton();
                        if (edit.equals("1")) {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "9", ticketId, "Edit");
                        } else {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Add");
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
                            buButton.setEnabled(true);
                            dialog.dismiss();
                            if (edit.equals("1")) {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "9", ticketId, "Edit - Error Network");
                            } else {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Add - Error Network");
                            }
                            return;
                        }

                        String photocol = Util.getPhotocol(gridView, "#79b93f");

                        if (Util.getRowCount(photocol) == 0) {
                            if (viewPager != null) {
                                viewPager.setCurrentItem(0);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("ty", "1");
                            VirtualGameErrorDialogFragment egef = new VirtualGameErrorDialogFragment();
                            egef.setArguments(bundle);
                            egef.show(getActivity().getSupportFragmentManager(), "VirtualGameErrorDialogFragment");

                            buButton.setEnabled(true);
                            dialog.dismiss();

                            if (edit.equals("1")) {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "9", ticketId, "Edit - Error Photocol");
                            } else {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Add - Error Photocol");
                            }
                        } else if (Util.checkPhotocol(forms, photocol).equals("0")) {
                            if (viewPager != null) {
                                viewPager.setCurrentItem(1);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("ty", "2");
                            VirtualGameErrorDialogFragment egef = new VirtualGameErrorDialogFragment();
                            egef.setArguments(bundle);
                            egef.show(getActivity().getSupportFragmentManager(), "VirtualGameErrorDialogFragment");

                            buButton.setEnabled(true);
                            dialog.dismiss();

                            if (edit.equals("1")) {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "9", ticketId, "Edit - Error Photocol");
                            } else {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Add - Error Photocol");
                            }
                        } else {
                            String amount = Util.getAmount(photocol, true, formRatio);

                            if (Double.parseDouble(amount) < minCost || Double.parseDouble(amount) > maxCost) {
                                Bundle bundle = new Bundle();
                                bundle.putString("ty", Double.parseDouble(amount) < minCost ? "3" : "4");
                                bundle.putString("cty", Integer.toString(costType));
                                bundle.putString("mimac", Double.toString(Double.parseDouble(amount) < minCost ? minCost : maxCost));
                                VirtualGameErrorDialogFragment egef = new VirtualGameErrorDialogFragment();
                                egef.setArguments(bundle);
                                egef.show(getActivity().getSupportFragmentManager(), "VirtualGameErrorDialogFragment");

                                buButton.setEnabled(true);
                                dialog.dismiss();

                                if (edit.equals("1")) {
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "9", ticketId, "Edit - Error Amount");
                                } else {
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "128", gameId, "Add - Error Amount");
                                }
                            } else {
                                addEdit(photocol, amount);
                            }
                        }
                    } catch (Exception ex) {
                        try {
                            buButton.setText(getResources().getString(R.string.retry));
                            buButton.setEnabled(true);
                            dialog.dismiss();
                            if (edit.equals("1")) {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "9", ticketId, "Edit - Error: " + ex.getMessage());
                            } else {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Add - Error: " + ex.getMessage());
                            }
                        } catch (Exception ex1) {
                            // ignore
                        }
                    }
                }
            });

            view.findViewById(R.id.ll).setVisibility(Util.isNull(ticketId) && deadline > 0 || edit.equals("1") ? View.VISIBLE : View.GONE);

            RelativeLayout s = view.findViewById(R.id.sep);

            if (Util.isNull(ticketId) && deadline > 0) {
                RelativeLayout rs = view.findViewById(R.id.rs);
                rs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(getContext())
                        .setMessage(getResources().getString(R.string.randomSelectionMessage))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    dialogInterface.dismiss();
                                    String photocol;
                                    String amount;
                                    // Draw a weighted random pick per row until the amount fits the limits;
                                    // the weights depend on the gap between the "horm" and "gurm" values
                                    do {
                                        photocol = "";
                                        for (int r = 0; r < forms.length(); r++) {
                                            JSONObject form = forms.getJSONObject(r);

                                            if (!form.has("horm") || Util.isNull(form.getString("horm")) || !form.has("gurm") || Util.isNull(form.getString("gurm"))) {
                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                        "{'v':'1','w':'25'}," +
                                                        "{'v':'2','w':'5'}," +
                                                    "{'v':'3','w':'10'}," +
                                                        "{'v':'4','w':'25'}," +
                                                        "{'v':'5','w':'10'}," +
                                                    "{'v':'6','w':'10'}," +
                                                    "{'v':'7','w':'15'}" +
                                                        "]"));
                                            } else {
                                                switch (Integer.parseInt(type)) {
                                                    case 4: {
                                                        if (Math.abs((form.getDouble("horm") - form.getDouble("gurm"))) <= 2) {
                                                            if (form.getDouble("horm") < form.getDouble("gurm")) {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                            "{'v':'1','w':'10'}," +
                                                                            "{'v':'2','w':'1'}," +
                                                                        "{'v':'3','w':'3'}," +
                                                                            "{'v':'4','w':'84'}," +
                                                                            "{'v':'5','w':'5'}," +
                                                                        "{'v':'6','w':'5'}," +
                                                                        "{'v':'7','w':'2'}" +
                                                                            "]"));
                                                            } else {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                            "{'v':'1','w':'84'}," +
                                                                            "{'v':'2','w':'1'}," +
                                                                        "{'v':'3','w':'5'}," +
                                                                            "{'v':'4','w':'10'}," +
                                                                            "{'v':'5','w':'5'}," +
                                                                        "{'v':'6','w':'3'}," +
                                                                        "{'v':'7','w':'2'}" +
                                                                            "]"));
                                                            }
                                                        } else if (Math.abs((form.getDouble("horm") - form.getDouble("gurm"))) <= 6) {
                                                            if (form.getDouble("horm") < form.getDouble("gurm")) {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                            "{'v':'1','w':'5'}," +
                                                                            "{'v':'2','w':'1'}," +
                                                                        "{'v':'3','w':'3'}," +
                                                                            "{'v':'4','w':'84'}," +
                                                                            "{'v':'5','w':'5'}," +
                                                                        "{'v':'6','w':'10'}," +
                                                                        "{'v':'7','w':'2'}" +
                                                                            "]"));
                                                            } else {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                            "{'v':'1','w':'84'}," +
                                                                            "{'v':'2','w':'1'}," +
                                                                        "{'v':'3','w':'10'}," +
                                                                            "{'v':'4','w':'5'}," +
                                                                            "{'v':'5','w':'5'}," +
                                                                            "{'v':'6','w':'3'}," +
                                                                            "{'v':'7','w':'2'}" +
                                                                            "]"));
                                                            }
                                                        } else {
                                                            if (form.getDouble("horm") < form.getDouble("gurm")) {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                        "{'v':'1','w':'5'}," +
                                                                        "{'v':'2','w':'1'}," +
                                                                        "{'v':'3','w':'3'}," +
                                                                        "{'v':'4','w':'84'}," +
                                                                        "{'v':'5','w':'5'}," +
                                                                        "{'v':'6','w':'10'}," +
                                                                        "{'v':'7','w':'2'}" +
                                                                        "]"));
                                                            } else {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                        "{'v':'1','w':'84'}," +
                                                                        "{'v':'2','w':'1'}," +
                                                                        "{'v':'3','w':'10'}," +
                                                                        "{'v':'4','w':'5'}," +
                                                                        "{'v':'5','w':'5'}," +
                                                                        "{'v':'6','w':'3'}," +
                                                                        "{'v':'7','w':'2'}" +
                                                                        "]"));
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    default: {
                                                        if (Math.abs((form.getDouble("horm") - form.getDouble("gurm"))) <= 2) {
                                                            if (form.getDouble("horm") < form.getDouble("gurm")) {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                            "{'v':'1','w':'50'}," +
                                                                            "{'v':'2','w':'10'}," +
                                                                        "{'v':'3','w':'50'}," +
                                                                            "{'v':'4','w':'440'}," +
                                                                            "{'v':'5','w':'100'}," +
                                                                        "{'v':'6','w':'150'}," +
                                                                        "{'v':'7','w':'150'}" +
                                                                            "]"));
                                                            } else {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                            "{'v':'1','w':'440'}," +
                                                                            "{'v':'2','w':'10'}," +
                                                                        "{'v':'3','w':'150'}," +
                                                                            "{'v':'4','w':'50'}," +
                                                                            "{'v':'5','w':'100'}," +
                                                                        "{'v':'6','w':'50'}," +
                                                                        "{'v':'7','w':'150'}" +
                                                                            "]"));
                                                            }
                                                        } else if (Math.abs((form.getDouble("horm") - form.getDouble("gurm"))) <= 3.5) {
                                                            if (form.getDouble("horm") < form.getDouble("gurm")) {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                            "{'v':'1','w':'10'}," +
                                                                            "{'v':'2','w':'10'}," +
                                                                        "{'v':'3','w':'50'}," +
                                                                            "{'v':'4','w':'790'}," +
                                                                            "{'v':'5','w':'50'}," +
                                                                        "{'v':'6','w':'200'}," +
                                                                        "{'v':'7','w':'50'}" +
                                                                            "]"));
                                                            } else {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                            "{'v':'1','w':'790'}," +
                                                                            "{'v':'2','w':'10'}," +
                                                                        "{'v':'3','w':'200'}," +
                                                                            "{'v':'4','w':'10'}," +
                                                                            "{'v':'5','w':'50'}," +
                                                                        "{'v':'6','w':'50'}," +
                                                                        "{'v':'7','w':'50'}" +
                                                                            "]"));
                                                            }
                                                        } else {
                                                            if (form.getDouble("horm") < form.getDouble("gurm")) {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                        "{'v':'1','w':'10'}," +
                                                                        "{'v':'2','w':'10'}," +
                                                                        "{'v':'3','w':'30'}," +
                                                                        "{'v':'4','w':'1040'}," +
                                                                        "{'v':'5','w':'40'}," +
                                                                        "{'v':'6','w':'70'}," +
                                                                        "{'v':'7','w':'30'}" +
                                                                        "]"));
                                                            } else {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                        "{'v':'1','w':'1040'}," +
                                                                        "{'v':'2','w':'10'}," +
                                                                        "{'v':'3','w':'70'}," +
                                                                        "{'v':'4','w':'10'}," +
                                                                        "{'v':'5','w':'40'}," +
                                                                        "{'v':'6','w':'30'}," +
                                                                        "{'v':'7','w':'30'}" +
                                                                        "]"));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        if (Util.isNull(photocol)) {
                                            break;
                                        }
                                        amount = Util.getAmount(photocol, false, formRatio);
                                        if (Double.parseDouble(amount) >= minCost && Double.parseDouble(amount) <= maxCost && Double.parseDouble(amount) <= 106000) {
                                            for (int r = 0; r < gridView.getChildCount(); r++) {
                                                View v = gridView.getChildAt(r);

                                                switch (Character.toString(photocol.charAt(r))) {
                                                    case "1": {
                                                        ((TextView) v.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_17);
                                                        ((TextView) v.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_17);
                                                        ((TextView) v.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_5);
                                                        break;
                                                    }
                                                    case "2": {
                                                        ((TextView) v.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_17);
                                                        ((TextView) v.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_5);
                                                        ((TextView) v.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_17);
                                                        break;
                                                    }
                                                    case "3": {
                                                        ((TextView) v.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_17);
                                                        ((TextView) v.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_5);
                                                        ((TextView) v.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_5);
                                                        break;
                                                    }
                                                    case "4": {
                                                        ((TextView) v.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_5);
                                                        ((TextView) v.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_17);
                                                        ((TextView) v.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_17);
                                                        break;
                                                    }
                                                    case "5": {
                                                        ((TextView) v.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_5);
                                                        ((TextView) v.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_17);
                                                        ((TextView) v.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_5);
                                                        break;
                                                    }
                                                    case "6": {
                                                        ((TextView) v.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_5);
                                                        ((TextView) v.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_5);
                                                        ((TextView) v.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_17);
                                                        break;
                                                    }
                                                    case "7": {
                                                        ((TextView) v.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_5);
                                                        ((TextView) v.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_5);
                                                        ((TextView) v.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_5);
                                                        break;
                                                    }
                                                }
                                            }
                                            cost.setText(Util.format(Double.parseDouble(amount)));
                                        }
                                    } while (Double.parseDouble(amount) < minCost || Double.parseDouble(amount) > maxCost || Double.parseDouble(amount) > 125000);
                                    setButton();
                                    setViewPager();
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "128", gameId, "Random Selection");
                                } catch (Exception ex) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        DBHelper db = new DBHelper(getContext());
                                        db.addTrack(getContext(), "128", gameId, "Random Selection - Error: " + ex.getMessage());
                                    } catch (Exception ex1) {
                                        // ignore
                                    }
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    dialogInterface.cancel();
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "128", gameId, "Random Selection - Cancel");
                                } catch (Exception ex) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        DBHelper db = new DBHelper(getContext());
                                        db.addTrack(getContext(), "128", gameId, "Random Selection - Cancel - Error: " + ex.getMessage());
                                    } catch (Exception ex1) {
                                        // ignore
                                    }
                                }
                            }
                        })
                        .show();
                    }
                });

                RelativeLayout cs = view.findViewById(R.id.cs);
                cs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(getContext())
                        .setMessage(getResources().getString(R.string.clearSelectionMessage))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    dialogInterface.dismiss();
                                    for (int r = 0; r < gridView.getChildCount(); r++) {
                                        View v = gridView.getChildAt(r);
                                        ((TextView) v.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#50000000"));
                                        ((TextView) v.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_17);
                                        ((TextView) v.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#50000000"));
                                        ((TextView) v.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_17);
                                        ((TextView) v.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#50000000"));
                                        ((TextView) v.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_17);
                                    }
                                    cost.setText("0");
                                    setButton();
                                    setViewPager();
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "128", gameId, "Clear Selection");
                                } catch (Exception ex) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        DBHelper db = new DBHelper(getContext());
                                        db.addTrack(getContext(), "128", gameId, "Clear Selection - Error: " + ex.getMessage());
                                    } catch (Exception ex1) {
                                        // ignore
                                    }
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    dialogInterface.cancel();
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "128", gameId, "Clear Selection - Cancel");
                                } catch (Exception ex) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        DBHelper db = new DBHelper(getContext());
                                        db.addTrack(getContext(), "128", gameId, "Clear Selection - Cancel - Error: " + ex.getMessage());
                                    } catch (Exception ex1) {
                                        // ignore
                                    }
                                }
                            }
                        })
                        .show();
                    }
                });
                cs.setVisibility(View.VISIBLE);
            } else {
                s.setVisibility(View.GONE);
            }

            ImageView cu = view.findViewById(R.id.bu_cu);
            cu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!Util.isNull(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", ""))) {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.fl, new MessageList())
                                            .addToBackStack(null)
                                            .commitAllowingStateLoss();
                        } else {
                            if (Util.isNull(ticketId)) {
                                savePhotocol();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("in", "2");
                            Connect connect = new Connect();
                            connect.setArguments(bundle);
                            getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.fl, connect, "Connect")
                                            .addToBackStack("Connect")
                                            .commitAllowingStateLoss();
                        }
                        DBHelper db = new DBHelper(getContext());
                        db.addTrack(getContext(), "128", gameId, "Click Contact Us");
                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Click Contact Us - Error: " + ex.getMessage());
                        } catch (Exception ex1) {
                            // ignore
                        }
                    }
                }
            });

            Button button = view.findViewById(R.id.bu_hp);
            button.setText(Html.fromHtml(getResources().getString(R.string.faq)));
            button.setTypeface(bebasneue);

            if (Util.isNull(ticketId) && deadline > 0) {
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            TutorialHowToPlayDialogFragment tb = new TutorialHowToPlayDialogFragment();
                            tb.show(getActivity().getSupportFragmentManager(), "TutorialHowToPlayDialogFragment");
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Click How To Play");
                        } catch (Exception ex) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Click How To Play - Error: " + ex.getMessage());
                            } catch (Exception ex1) {
                                // ignore
                            }
                        }
                    }
                });
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }

            TextView st = view.findViewById(R.id.st);

            if (!Util.isNull(ticketId)) {
                st.setText(state.equals("1") ? getResources().getString(R.string.active) : getResources().getString(R.string.inactive));
                st.setTypeface(bebasneue);
                st.setTextColor(Color.parseColor(state.equals("1") ? "#79b93f" : "#666666"));
                st.setVisibility(View.VISIBLE);
            } else {
                st.setVisibility(View.GONE);
            }

            TextView tc = view.findViewById(R.id.tc);

            if (!Util.isNull(ticketId)) {
                tc.setText("#" + gamesObject.getString("tc"));
                tc.setTypeface(bebasneue);
            } else {
                tc.setVisibility(View.GONE);
            }

            if (!Util.isNull(ticketId)) {
                view.findViewById(R.id.bo2).setVisibility(View.VISIBLE);
            }

            if (!Util.isNull(ticketId) && deadline > 0 && edit.equals("0") && state.equals("2")) {
                view.findViewById(R.id.bus).setVisibility(View.VISIBLE);
            }

            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ph", "").apply();

            gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            setCost();
                            setButton();
                            setViewPager();
                            gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                }
            );

            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
        } catch (Exception ex) {
            try {
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
                if (!Util.isNull(ticketId)) {
                    DBHelper db = new DBHelper(getContext());
                    db.addTrack(getContext(), "9", ticketId, "Error: " + ex.getMessage());
                } else if (!Util.isNull(gameId)) {
                    DBHelper db = new DBHelper(getContext());
                    db.addTrack(getContext(), "128", gameId, "Error: " + ex.getMessage());
                } else {
                    DBHelper db = new DBHelper(getContext());
                    db.addTrack(getContext(), "128", "Error: " + ex.getMessage());
                }
            } catch (Exception ex1) {
                // ignore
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
        } catch (Exception ex) {
            // ignore
        }
    }

    private void savePhotocol() {
        try {
            String photocol = Util.getPhotocol(gridView, "#79b93f");
            if (!Util.isNull(photocol) && !photocol.equals("0") && (photocol.contains("1") || photocol.contains("2") || photocol.contains("3") || photocol.contains("4") || photocol.contains("5") || photocol.contains("6") || photocol.contains("7"))) {
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("ph", photocol).apply();
            }
        } catch (Exception ex) {
            // ignore
        }
    }

}
