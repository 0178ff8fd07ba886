package com.rensabex.xwin.sport;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.MessageList;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.main.TutorialHowToPlayDialogFragment;
import com.rensabex.xwin.user.Connect;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportTicket extends Fragment {

    private View view;
    private AVLoadingIndicatorView progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button retry;
    private String dialogFlag;
    private boolean loading = false;
    private String ticketId;
    private String gameId, gameCode, typeText, status, active, updateFlag, resume = "1";
    private long deadline;
    private int typeParent, costType;
    private CountDownTimer countDownTimer = null;
    private Handler deadlineHandler = null, liveScoreHandler = null;
    private ArrayList<Item> items;
    private CustomGridView gridView;
    private Adapter adapter;
    private Dialog dialog;
    private JSONArray rewards, forms;
    private TextView endDate;

    private void parse(JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                String s;
                if (!Util.isNull(ticketId)) {
                    s = Util.readFile(getContext(), "sp_ti_" + ticketId + ".json");
                } else if (!Util.isNull(gameId)) {
                    s = Util.readFile(getContext(), "sp_ga_" + gameId + ".json");
                } else {
                    s = Util.readFile(getContext(), "sp_ga_ja_de.json");
                }
                if (Util.isNull(s)) {
                    updateFlag = "1";
                    loading = false;
                    update();
                    return;
                }
                jsonObject = new JSONObject(s);
            }
            gameId = jsonObject.getString("gid");
            typeParent = jsonObject.getInt("typ");
            typeText = jsonObject.getString("tyt");
            gameCode = jsonObject.getString("gc");
            costType = jsonObject.getInt("cty");
            deadline = jsonObject.getLong("edt") - Util.getGMT();
            status = jsonObject.has("st") ? jsonObject.getString("st") : "";
            forms = jsonObject.getJSONArray("fo");
            rewards = jsonObject.getJSONArray("res");
            Typeface blackTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            Typeface regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
            TextView t;
            RelativeLayout r;
            Button b;
            t = (this.view.findViewById(R.id.nap_ty));
            t.setText(typeText);
            t.setTypeface(blackTypeface);
            t = (this.view.findViewById(R.id.nap_co));
            t.setText(gameCode);
            t.setTypeface(blackTypeface);
            endDate = (this.view.findViewById(R.id.dl));
            endDate.setTypeface(blackTypeface);
            if (deadline > 0) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                countDownTimer = new CountDownTimer(deadline, 1000) {
                    public void onTick(long millisUntilFinished) {
                        try {
                            long millis = millisUntilFinished / 1000;
                            String spendTimeText;
                            if (millis / 86400 == 1) {
                                spendTimeText = String.format("%02d day, %02d:%02d:%02d", millis / 86400, (millis % 86400) / 3600, ((millis % 86400) % 3600) / 60, ((millis % 86400) % 3600) % 60);
                            } else if (millis / 86400 > 0) {
                                spendTimeText = String.format("%02d days, %02d:%02d:%02d", millis / 86400, (millis % 86400) / 3600, ((millis % 86400) % 3600) / 60, ((millis % 86400) % 3600) % 60);
                            } else {
                                spendTimeText = String.format("%02d:%02d:%02d", (millis % 86400) / 3600, ((millis % 86400) % 3600) / 60, ((millis % 86400) % 3600) % 60);
                            }
                            endDate.setText(spendTimeText);
                        } catch (Exception ignored) {
                        }
                    }

                    public void onFinish() {
                        updateFlag = "1";
                        update();
                    }
                }.start();
                endDate.setVisibility(View.VISIBLE);
            } else {
                endDate.setVisibility(View.GONE);
            }
            t = (this.view.findViewById(R.id.de));
            t.setText(jsonObject.getString("de"));
            t.setTypeface(blackTypeface);
            t = (this.view.findViewById(R.id.ret));
            t.setTypeface(blackTypeface);
            r = (this.view.findViewById(R.id.rep));
            r.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("gid", gameId);
                        bundle.putString("tyt", typeText);
                        bundle.putString("gc", gameCode);
                        bundle.putString("tsc", Integer.toString(forms.length()));
                        bundle.putString("res", rewards.toString());
                        SportRewardListDialogFragment fragment = new SportRewardListDialogFragment();
                        fragment.setArguments(bundle);
                        fragment.show(getActivity().getSupportFragmentManager(), "SportRewardListDialogFragment");
                        if (!Util.isNull(ticketId)) {
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Reward List");
                        } else {
                            new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Reward List");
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
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Reward List - Error: " + e.getMessage());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            JSONObject jsonObjectRewardTemp = rewards.getJSONObject(0);
            t = (this.view.findViewById(R.id.re_ge));
            if (jsonObjectRewardTemp.getDouble("ge") > 0) {
                t.setText(Util.format(jsonObjectRewardTemp.getDouble("ge")));
                t.setTypeface(blackTypeface);
                this.view.findViewById(R.id.re_gep).setVisibility(View.VISIBLE);
            } else {
                this.view.findViewById(R.id.re_gep).setVisibility(View.GONE);
            }
            t = (this.view.findViewById(R.id.re_pl));
            if (jsonObjectRewardTemp.getDouble("ge") > 0 && jsonObjectRewardTemp.getDouble("co") > 0) {
                t.setTypeface(blackTypeface);
                t.setVisibility(View.VISIBLE);
            } else {
                t.setVisibility(View.GONE);
            }
            t = (this.view.findViewById(R.id.re_co));
            if (jsonObjectRewardTemp.getDouble("co") > 0) {
                t.setText(Util.format(jsonObjectRewardTemp.getDouble("co")));
                t.setTypeface(blackTypeface);
                this.view.findViewById(R.id.re_cop).setVisibility(View.VISIBLE);
            } else {
                this.view.findViewById(R.id.re_cop).setVisibility(View.GONE);
            }
            t = (this.view.findViewById(R.id.bu_re));
            t.setTypeface(blackTypeface);
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("gid", gameId);
                        bundle.putString("tyt", typeText);
                        bundle.putString("gc", gameCode);
                        bundle.putString("tsc", Integer.toString(forms.length()));
                        bundle.putString("res", rewards.toString());
                        SportRewardListDialogFragment fragment = new SportRewardListDialogFragment();
                        fragment.setArguments(bundle);
                        fragment.show(getActivity().getSupportFragmentManager(), "SportRewardListDialogFragment");
                        if (!Util.isNull(ticketId)) {
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Reward List");
                        } else {
                            new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Reward List");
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
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Reward List - Error: " + e.getMessage());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            this.view.findViewById(R.id.bo1).setVisibility(dialogFlag.equals("0") ? View.VISIBLE : View.GONE);
            ImageView menuButton = this.view.findViewById(R.id.bu_me);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!Util.isNull(ticketId)) {
                            view.findViewById(R.id.bo2).setVisibility(View.VISIBLE);
                            RelativeLayout relativeLayout = (view.findViewById(R.id.bus));
                            if (relativeLayout.getVisibility() == View.GONE) {
                                relativeLayout.setVisibility(View.VISIBLE);
                            } else {
                                relativeLayout.setVisibility(View.GONE);
                            }
                        } else {
                            view.findViewById(R.id.bus).setVisibility(View.VISIBLE);
                            RelativeLayout relativeLayout = (view.findViewById(R.id.bo2));
                            if (relativeLayout.getVisibility() == View.GONE) {
                                relativeLayout.setVisibility(View.VISIBLE);
                            } else {
                                relativeLayout.setVisibility(View.GONE);
                            }
                        }
                        if (!Util.isNull(ticketId)) {
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Menu");
                        } else {
                            new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Menu");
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
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Menu - Error: " + e.getMessage());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            ImageView questionButton = this.view.findViewById(R.id.bu_qu);
            questionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        TutorialHowToPlayDialogFragment fragment = new TutorialHowToPlayDialogFragment();
                        fragment.show(getActivity().getSupportFragmentManager(), "TutorialHowToPlayDialogFragment");
                        new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Question");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Question - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            this.view.findViewById(R.id.bo3).setVisibility(dialogFlag.equals("0") ? View.VISIBLE : View.GONE);
            String ph = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ph", "");
            items = new ArrayList<>();
            for (int i = 0; i < forms.length(); i++) {
                JSONObject jsonObjectForm = forms.getJSONObject(i);
                items.add(new Item((i + 1), jsonObjectForm.getString("sp"), jsonObjectForm.getString("spt"), jsonObjectForm.getString("tp"), jsonObjectForm.getString("mid"), jsonObjectForm.getString("ty"), jsonObjectForm.getString("tyt"), jsonObjectForm.getString("pe"), jsonObjectForm.getString("pet"), jsonObjectForm.getString("exty"), jsonObjectForm.getString("extyt"), jsonObjectForm.getString("exva"), jsonObjectForm.getString("ho"), jsonObjectForm.getString("gu"), jsonObjectForm.getLong("dat") - Util.getGMT(), jsonObjectForm.getString("st").equals("5") ? jsonObjectForm.getString("stt") : "", jsonObjectForm.getString("st").equals("5") && jsonObjectForm.has("res") ? jsonObjectForm.getJSONObject("res") : new JSONObject(), jsonObject.has("ph") ? Character.toString(jsonObject.getString("ph").charAt(i)) : forms.length() != ph.length() ? "" : Character.toString(ph.charAt(i))));
            }
            gridView = (view).findViewById(R.id.li);
            adapter = new Adapter(getContext(), items);
            gridView.setExpanded(true);
            gridView.setAdapter(adapter);
            if (deadlineHandler != null) {
                deadlineHandler.removeCallbacksAndMessages(null);
                deadlineHandler = null;
            }
            // Counts down every match deadline once per second
            deadlineHandler = new Handler();
            deadlineHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).setDeadline(items.get(i).getDeadline() - 1000);
                            if (gridView.getChildAt(i) != null) {
                                TextView textView = gridView.getChildAt(i).findViewById(R.id.dl);
                                if (Util.isNull(items.get(i).getState()) || items.get(i).getState().equals("-")) {
                                    if (items.get(i).getDeadline() > 0) {
                                        long millis = items.get(i).getDeadline() / 1000;
                                        textView.setText(millis / 86400 == 1 ? String.format("%02d day", (millis / 86400)) : millis / 86400 > 0 ? String.format("%02d days", (millis / 86400)) : String.format("%02d:%02d:%02d", ((millis % 86400) / 3600), (((millis % 86400) % 3600) / 60), (((millis % 86400) % 3600) % 60)));
                                    } else {
                                        textView.setText("");
                                    }
                                } else {
                                    textView.setText("");
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    if (deadlineHandler != null) {
                        deadlineHandler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
            t = (this.view.findViewById(R.id.cot));
            t.setTypeface(blackTypeface);
            ImageView imageView = (this.view.findViewById(R.id.coi));
            switch (costType) {
                case 2:
                    imageView.setImageResource(R.drawable.coin_v1);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.gem_v1);
                    break;
            }
            t = (this.view.findViewById(R.id.co));
            t.setText(jsonObject.has("ph") || forms.length() == ph.length() ? Util.format(Double.parseDouble(Util.getAmount(jsonObject.has("ph") ? jsonObject.getString("ph") : ph, true, jsonObject.getDouble("fr")))) : "0");
            t.setTypeface(blackTypeface);
            this.view.findViewById(R.id.cop).setVisibility(!Util.isNull(ticketId) ? View.VISIBLE : View.GONE);
            t = (this.view.findViewById(R.id.sct));
            t.setTypeface(blackTypeface);
            t = (this.view.findViewById(R.id.sc));
            if (!Util.isNull(ticketId) && deadline <= 0 && jsonObject.has("sc")) {
                t.setText(jsonObject.getString("sc"));
            }
            t.setTypeface(blackTypeface);
            t = (this.view.findViewById(R.id.tsc));
            t.setText("/" + Integer.toString(forms.length()));
            t.setTypeface(blackTypeface);
            t = (this.view.findViewById(R.id.lsc));
            t.setTypeface(blackTypeface);
            t = (this.view.findViewById(R.id.ltsc));
            t.setTypeface(blackTypeface);
            this.view.findViewById(R.id.scp).setVisibility((!Util.isNull(ticketId) && deadline <= 0) ? View.VISIBLE : View.GONE);
            ImageView contactButton = (this.view.findViewById(R.id.bu_cu));
            contactButton.setOnClickListener(new View.OnClickListener() {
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
                        new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Contact Us");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Contact Us - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            contactButton.setVisibility(dialogFlag.equals("0") ? View.VISIBLE : View.GONE);
            if (!Util.isNull(ticketId)) {
                t = (this.view.findViewById(R.id.st));
                t.setText(status.equals("1") ? getResources().getString(R.string.active) : getResources().getString(R.string.inactive));
                t.setTypeface(blackTypeface);
                t.setTextColor(Color.parseColor(status.equals("1") ? "#FFCC00" : "#666666"));
                t.setVisibility(dialogFlag.equals("0") ? View.VISIBLE : View.GONE);
                t = (this.view.findViewById(R.id.tc));
                t.setText("#" + jsonObject.getString("tc"));
                t.setTypeface(blackTypeface);
                this.view.findViewById(R.id.bo2).setVisibility(View.VISIBLE);
            }
            ImageView soundButton = (this.view.findViewById(R.id.bu_so));
            if (dialogFlag.equals("0") && deadline <= 0) {
                soundButton.setImageResource(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_so", "1").equals("1") ? R.drawable.sound_on_v1 : R.drawable.sound_off_v1);
                soundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            boolean value = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_so", "1").equals("1");
                            if (getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga_so", value ? "0" : "1").commit()) {
                                soundButton.setImageResource(!value ? R.drawable.sound_on_v1 : R.drawable.sound_off_v1);
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Sound");
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Sound - Error Shared Preferences");
                            }
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Sound - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                soundButton.setVisibility(View.VISIBLE);
            } else {
                soundButton.setVisibility(View.GONE);
            }
            b = (this.view.findViewById(R.id.bu_ed));
            b.setTypeface(blackTypeface);
            if (dialogFlag.equals("0") && typeParent != 3 && typeParent != 4 && !Util.isNull(ticketId) && deadline > 0) {
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            getActivity().getSupportFragmentManager().popBackStack();
                            if (typeParent == 1 || typeParent == 2) {
                                if (typeParent == 1) {
                                    Drawer.setMenu(getActivity(), R.id.qme_sp_ga_ja);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("url", "/sport/game/?tid=" + ticketId);
                                SiteWebView fragment = new SiteWebView();
                                fragment.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
                            }
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Edit");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Edit - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                b.setVisibility(View.VISIBLE);
            } else {
                b.setVisibility(View.GONE);
            }
            Button activeButton = (this.view.findViewById(R.id.bu_ac));
            activeButton.setText(getResources().getString(R.string.active));
            activeButton.setTypeface(blackTypeface);
            if (dialogFlag.equals("0") && !Util.isNull(ticketId) && deadline > 0 && status.equals("2")) {
                activeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.sport_ticket_activeMessage1)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                try {
                                    dialogInterface.dismiss();
                                    if (!activeButton.isEnabled()) {
                                        return;
                                    }
                                    activeButton.setEnabled(false);
                                    activeButton.setText(getResources().getString(R.string.active));
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active");
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                    LayoutInflater inflater = getActivity().getLayoutInflater();
                                    builder.setView(inflater.inflate(R.layout.loading, null));
                                    dialog = builder.create();
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    if (!Network.isOnline(getContext())) {
                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        activeButton.setEnabled(true);
                                        dialog.dismiss();
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error Network");
                                        return;
                                    }
                                    active();
                                } catch (Exception e) {
                                    try {
                                        activeButton.setText(getResources().getString(R.string.retry));
                                        activeButton.setEnabled(true);
                                        dialog.dismiss();
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    dialog.cancel();
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Cancel");
                                } catch (Exception e) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Cancel - Error: " + e.getMessage());
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }).show();
                    }
                });
                activeButton.setVisibility(View.VISIBLE);
            } else {
                activeButton.setVisibility(View.GONE);
            }
            Button deleteButton = (view).findViewById(R.id.bu_de);
            deleteButton.setText(getResources().getString(R.string.delete));
            deleteButton.setTypeface(blackTypeface);
            if (dialogFlag.equals("0") && !Util.isNull(ticketId) && (deadline > 0 || status.equals("2"))) {
                String deleteFine = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("defi", "0");
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getContext()).setMessage(costType == 2 && status.equals("1") && Double.parseDouble(deleteFine) > 0 ? getResources().getString(R.string.sport_ticket_deleteMessage2).replaceAll("coinValue", deleteFine) : getResources().getString(R.string.sport_ticket_deleteMessage1)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                try {
                                    dialogInterface.dismiss();
                                    if (!deleteButton.isEnabled()) {
                                        return;
                                    }
                                    deleteButton.setEnabled(false);
                                    deleteButton.setText(getResources().getString(R.string.delete));
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete");
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                    LayoutInflater inflater = getActivity().getLayoutInflater();
                                    builder.setView(inflater.inflate(R.layout.loading, null));
                                    dialog = builder.create();
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    if (!Network.isOnline(getContext())) {
                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        deleteButton.setEnabled(true);
                                        dialog.dismiss();
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error Network");
                                        return;
                                    }
                                    delete();
                                } catch (Exception e) {
                                    try {
                                        deleteButton.setText(getResources().getString(R.string.retry));
                                        deleteButton.setEnabled(true);
                                        dialog.dismiss();
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error: " + e.getMessage());
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    dialog.cancel();
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Cancel");
                                } catch (Exception e) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Cancel - Error: " + e.getMessage());
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }).show();
                    }
                });
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            Button joinedAllButton = this.view.findViewById(R.id.bu_ga_tl);
            joinedAllButton.setText(Html.fromHtml(getResources().getString(R.string.sport_ticket_list_all)));
            joinedAllButton.setTypeface(blackTypeface);
            if (dialogFlag.equals("0") && typeParent == 1 && Util.isNull(ticketId) && deadline <= 0 && jsonObject.has("gatl") && jsonObject.getString("gatl").equals("1")) {
                joinedAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("gid", gameId);
                            SportAllTicketListDialogFragment fragment = new SportAllTicketListDialogFragment();
                            fragment.setArguments(bundle);
                            fragment.show(getActivity().getSupportFragmentManager(), "SportAllTicketListDialogFragment");
                            new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click All Ticket List");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click All Ticket List - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                joinedAllButton.setVisibility(View.VISIBLE);
            } else {
                joinedAllButton.setVisibility(View.GONE);
            }
            Button winnerCountButton = this.view.findViewById(R.id.bu_wi_tl);
            winnerCountButton.setText(Html.fromHtml(getResources().getString(R.string.winnerList)));
            winnerCountButton.setTypeface(blackTypeface);
            if (dialogFlag.equals("0") && typeParent == 1 && Util.isNull(ticketId) && deadline <= 0 && jsonObject.has("witl") && jsonObject.getString("witl").equals("1")) {
                winnerCountButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("gid", gameId);
                            bundle.putString("sc", "-1");
                            SportAllTicketListDialogFragment fragment = new SportAllTicketListDialogFragment();
                            fragment.setArguments(bundle);
                            fragment.show(getActivity().getSupportFragmentManager(), "SportAllTicketListDialogFragment");
                            new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Winner Ticket List");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Winner Ticket List - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                winnerCountButton.setVisibility(View.VISIBLE);
            } else {
                winnerCountButton.setVisibility(View.GONE);
            }
            Button b2 = (this.view.findViewById(R.id.bu_tl));
            b2.setText(Html.fromHtml(getResources().getString(R.string.ticketList)));
            b2.setTypeface(blackTypeface);
            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("gc", gameCode);
                        SportTicketListDialogFragment fragment = new SportTicketListDialogFragment();
                        fragment.setArguments(bundle);
                        fragment.show(getActivity().getSupportFragmentManager(), "SportTicketListDialogFragment");
                        if (!Util.isNull(ticketId)) {
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Ticket List");
                        } else {
                            new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Ticket List");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if (!Util.isNull(ticketId)) {
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Ticket List - Error: " + e.getMessage());
                            } else {
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Ticket List - Error: " + e.getMessage());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            b2.setVisibility(dialogFlag.equals("0") && typeParent == 1 && deadline <= 0 && jsonObject.has("foco") && jsonObject.getLong("foco") > 0 ? View.VISIBLE : View.GONE);
            if (dialogFlag.equals("0") && typeParent == 1 && deadline <= 0) {
                getSportTicketCount();
            }
            if (dialogFlag.equals("0") && !Util.isNull(ticketId) && deadline > 0 && status.equals("2")) {
                view.findViewById(R.id.bus).setVisibility(View.VISIBLE);
            }
            if (dialogFlag.equals("0") && ((jsonObject.has("reco") && jsonObject.getDouble("reco") > 0) || (jsonObject.has("rege") && jsonObject.getDouble("rege") > 0))) {
                t = (this.view.findViewById(R.id.wi_te1));
                t.setTypeface(blackTypeface);
                t = (this.view.findViewById(R.id.wi_te2));
                t.setText(Html.fromHtml(getResources().getString(R.string.sport_ticket_winText).replaceAll("scoreValue", "<font color='#FFCC00'>" + jsonObject.getString("sc") + "</font>")));
                t.setTypeface(regularTypeface);
                view.findViewById(R.id.wi).setVisibility(View.VISIBLE);
            }
            if (dialogFlag.equals("0") && deadline <= 0) {
                Bundle bundle = new Bundle();
                bundle.putString("gid", gameId);
                bundle.putString("tyt", typeText);
                bundle.putString("gc", gameCode);
                bundle.putString("tsc", Integer.toString(forms.length()));
                bundle.putString("res", rewards.toString());
                SportRewardList fragment = new SportRewardList();
                fragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().replace(R.id.res, fragment).addToBackStack(null).commitAllowingStateLoss();
            }
            if (dialogFlag.equals("0") && deadline <= 0) {
                liveScore();
                if (liveScoreHandler != null) {
                    liveScoreHandler.removeCallbacksAndMessages(null);
                    liveScoreHandler = null;
                }
                liveScoreHandler = new Handler();
                liveScoreHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (resume.equals("1")) {
                                liveScore();
                            }
                        } catch (Exception ignored) {
                        }
                        if (liveScoreHandler != null) {
                            liveScoreHandler.postDelayed(this, 5000);
                        }
                    }
                }, 5000);
            }
            if (active.equals("1") && deadline > 0 && status.equals("2")) {
                new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.sport_ticket_activeMessage2)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {
                        try {
                            dialogInterface.dismiss();
                            if (!activeButton.isEnabled()) {
                                return;
                            }
                            activeButton.setEnabled(false);
                            activeButton.setText(getResources().getString(R.string.active));
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active");
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            builder.setView(inflater.inflate(R.layout.loading, null));
                            dialog = builder.create();
                            dialog.setCancelable(false);
                            dialog.show();
                            if (!Network.isOnline(getContext())) {
                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                activeButton.setEnabled(true);
                                dialog.dismiss();
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error Network");
                                return;
                            }
                            active();
                        } catch (Exception e) {
                            try {
                                activeButton.setText(getResources().getString(R.string.retry));
                                activeButton.setEnabled(true);
                                dialog.dismiss();
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.cancel();
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Cancel");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Cancel - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }).show();
            }
            active = "0";
            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ph", "").apply();
            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
        } catch (Exception e) {
            try {
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
                if (!Util.isNull(ticketId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                } else if (!Util.isNull(gameId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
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
        } catch (Exception ignored) {
        }
    }

}
