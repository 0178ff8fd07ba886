package com.rensabex.xwin.virtual;

import android.annotation.SuppressLint;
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
import com.rensabex.xwin.main.TutorialHowToPlayDialogFragment;
import com.rensabex.xwin.user.Connect;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualTicket extends Fragment {
  private JSONArray forms, rewards;
  private String active, ticketId, gameId, typeText, gameCode, status, updateFlag, dialogFlag;
  private long deadline;
  private int typeParent, costType;
  private TextView endDate;
  private CountDownTimer countDownTimer = null;
  //Deadline
  private Handler deadlineHandler = null;
  //LiveScore
  private Handler liveScoreHandler = null;
  private String resume = "1";
  //Gridview
  private Adapter adapter;
  private ArrayList<Item> items;
  private View view;
  private SwipeRefreshLayout swipeRefreshLayout;
  private CustomGridView gridView;
  private AVLoadingIndicatorView progressBar;
  private Button retry;
  private boolean loading = false;
  //Loading
  private Dialog dialog;

  // Fills the screen from the ticket JSON, or from the cached file when object is null.
  @SuppressLint("ApplySharedPref")
  private void parse(JSONObject object) {
    try {
      if (object == null) {
        String value;
        if (!Util.isNull(ticketId)) {
          value = Util.readFile(getContext(), "vi_ti_" + ticketId + ".json");
        } else if (!Util.isNull(gameId)) {
          value = Util.readFile(getContext(), "vi_ga_" + gameId + ".json");
        } else {
          value = Util.readFile(getContext(), "vi_ga_ja_de.json");
        }
        if (!Util.isNull(value)) {
          object = new JSONObject(value);
        } else {
          updateFlag = "1";
          loading = false;
          update();
          return;
        }
      }
      //data
      gameId = object.getString("gid");
      typeParent = object.getInt("typ");
      typeText = object.getString("tyt");
      gameCode = object.getString("gc");
      costType = object.getInt("cty");
      deadline = object.getLong("edt") - Util.getGMT();
      status = object.has("st") ? object.getString("st") : "";
      forms = object.getJSONArray("fo");
      rewards = object.getJSONArray("res");
      //FONT
      Typeface font1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
      Typeface font2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
      //Header
      TextView nap_ty = view.findViewById(R.id.nap_ty);
      nap_ty.setText(typeText);
      nap_ty.setTypeface(font1);
      TextView nap_co = view.findViewById(R.id.nap_co);
      nap_co.setText(gameCode);
      nap_co.setTypeface(font1);
      //Deadline
      endDate = view.findViewById(R.id.dl);
      endDate.setTypeface(font1);
      if (deadline > 0) {
        if (countDownTimer != null) {
          countDownTimer.cancel();
          countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(deadline, 1000) {
          public void onTick(long millisUntilFinished) {
            try {
              long left = millisUntilFinished / 1000;
              String value = null;
              if (left / 86400 == 1) {
                value = String.format("%02d day, %02d:%02d:%02d", left / 86400, left % 86400 / 3600, left % 3600 / 60, left % 60);
              } else if (left / 86400 > 0) {
                value = String.format("%02d days, %02d:%02d:%02d", left / 86400, left % 86400 / 3600, left % 3600 / 60, left % 60);
              } else {
                value = String.format("%02d:%02d:%02d", left % 86400 / 3600, left % 3600 / 60, left % 60);
              }
              endDate.setText(value);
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
      //Text
      TextView de = view.findViewById(R.id.de);
      de.setText(object.getString("de"));
      de.setTypeface(font1);
      //Reward List
      TextView ret = view.findViewById(R.id.ret);
      ret.setTypeface(font1);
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
            VirtualRewardListDialogFragment exampleDialog = new VirtualRewardListDialogFragment();
            exampleDialog.setArguments(bundle);
            exampleDialog.show(getActivity().getSupportFragmentManager(), "VirtualRewardListDialogFragment");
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
      JSONObject re = rewards.getJSONObject(0);
      //Gain
      TextView re_ge = view.findViewById(R.id.re_ge);
      if (re.getDouble("ge") > 0) {
        re_ge.setText(Util.format(re.getDouble("ge")));
        re_ge.setTypeface(font1);
        view.findViewById(R.id.re_gep).setVisibility(View.VISIBLE);
      } else {
        view.findViewById(R.id.re_gep).setVisibility(View.GONE);
      }
      //Plus
      TextView re_pl = view.findViewById(R.id.re_pl);
      if (re.getDouble("ge") > 0 && re.getDouble("co") > 0) {
        re_pl.setTypeface(font1);
        re_pl.setVisibility(View.VISIBLE);
      } else {
        re_pl.setVisibility(View.GONE);
      }
      //Coin
      TextView re_co = view.findViewById(R.id.re_co);
      if (re.getDouble("co") > 0) {
        re_co.setText(Util.format(re.getDouble("co")));
        re_co.setTypeface(font1);
        view.findViewById(R.id.re_cop).setVisibility(View.VISIBLE);
      } else {
        view.findViewById(R.id.re_cop).setVisibility(View.GONE);
      }
      //BUTTON
      Button bu_re = view.findViewById(R.id.bu_re);
      bu_re.setTypeface(font1);
      bu_re.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            Bundle bundle = new Bundle();
            bundle.putString("gid", gameId);
            bundle.putString("tyt", typeText);
            bundle.putString("gc", gameCode);
            bundle.putString("tsc", Integer.toString(forms.length()));
            bundle.putString("res", rewards.toString());
            VirtualRewardListDialogFragment exampleDialog = new VirtualRewardListDialogFragment();
            exampleDialog.setArguments(bundle);
            exampleDialog.show(getActivity().getSupportFragmentManager(), "VirtualRewardListDialogFragment");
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
      view.findViewById(R.id.bo1).setVisibility(dialogFlag.equals("0") ? View.VISIBLE : View.GONE);
      ImageView bu_me = view.findViewById(R.id.bu_me);
      bu_me.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            if (!Util.isNull(ticketId)) {
              view.findViewById(R.id.bo2).setVisibility(View.VISIBLE);
              RelativeLayout bus = view.findViewById(R.id.bus);
              if (bus.getVisibility() == View.GONE) {
                bus.setVisibility(View.VISIBLE);
              } else {
                bus.setVisibility(View.GONE);
              }
            } else {
              view.findViewById(R.id.bus).setVisibility(View.VISIBLE);
              RelativeLayout bo2 = view.findViewById(R.id.bo2);
              if (bo2.getVisibility() == View.GONE) {
                bo2.setVisibility(View.VISIBLE);
              } else {
                bo2.setVisibility(View.GONE);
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
      ImageView bu_qu = view.findViewById(R.id.bu_qu);
      bu_qu.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            TutorialHowToPlayDialogFragment exampleDialog = new TutorialHowToPlayDialogFragment();
            exampleDialog.show(getActivity().getSupportFragmentManager(), "TutorialHowToPlayDialogFragment");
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
      view.findViewById(R.id.bo3).setVisibility(dialogFlag.equals("0") ? View.VISIBLE : View.GONE);
      //GRIDVIEW
      String phone = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ph", "");
      items = new ArrayList<Item>();
      for (int i = 0; i < forms.length(); i++) {
        JSONObject data = forms.getJSONObject(i);
        items.add(new Item((i + 1), data.getString("sp"), data.getString("spt"), data.getString("tp"), data.getString("mid"), data.getString("ty"), data.getString("tyt"), data.getString("pe"), data.getString("pet"), data.getString("exty"), data.getString("extyt"), data.getString("exva"), data.getString("ho"), data.getString("gu"), (data.getLong("dat") - Util.getGMT()), data.getString("st").equals("5") ? data.getString("stt") : "", (data.getString("st").equals("5") && data.has("res")) ? data.getJSONObject("res") : new JSONObject(), object.has("ph") ? Character.toString(object.getString("ph").charAt(i)) : (forms.length() != phone.length() ? "" : Character.toString(phone.charAt(i)))));
      }
      gridView = view.findViewById(R.id.li);
      adapter = new VirtualTicket.Adapter(getContext(), items);
      gridView.setExpanded(true);
      gridView.setAdapter(adapter);
      if (deadlineHandler != null) {
        deadlineHandler.removeCallbacksAndMessages(null);
        deadlineHandler = null;
      }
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
                    long left = items.get(i).getDeadline() / 1000;
                    String text = null;
                    if (left / 86400 == 1) {
                      text = String.format("%02d day", left / 86400);
                    } else if (left / 86400 > 0) {
                      text = String.format("%02d days", left / 86400);
                    } else {
                      text = String.format("%02d:%02d:%02d", left % 86400 / 3600, left % 3600 / 60, left % 60);
                    }
                    dl.setText(text);
                  } else {
                    dl.setText("");
                  }
                } else {
                  dl.setText("");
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
      //Cost
      TextView cot = view.findViewById(R.id.cot);
      cot.setTypeface(font1);
      ImageView coi = view.findViewById(R.id.coi);
      if (costType == 2) {
        coi.setImageResource(R.drawable.coin_v1);
      } else if (costType == 3) {
        coi.setImageResource(R.drawable.gem_v1);
      }
      TextView co = view.findViewById(R.id.co);
      if (object.has("ph") || forms.length() == phone.length()) {
        co.setText(Util.format(Double.parseDouble(Util.getAmount(object.has("ph") ? object.getString("ph") : phone, true, object.getDouble("fr")))));
      } else {
        co.setText("0");
      }
      co.setTypeface(font1);
      view.findViewById(R.id.cop).setVisibility(!Util.isNull(ticketId) ? View.VISIBLE : View.GONE);
      //Score
      TextView sct = view.findViewById(R.id.sct);
      sct.setTypeface(font1);
      TextView sc = view.findViewById(R.id.sc);
      if (!Util.isNull(ticketId) && deadline <= 0 && object.has("sc")) {
        sc.setText(object.getString("sc"));
      }
      sc.setTypeface(font1);
      TextView tsc = view.findViewById(R.id.tsc);
      tsc.setText("/" + Integer.toString(forms.length()));
      tsc.setTypeface(font1);
      TextView lsc = view.findViewById(R.id.lsc);
      lsc.setTypeface(font1);
      TextView ltsc = view.findViewById(R.id.ltsc);
      ltsc.setTypeface(font1);
      view.findViewById(R.id.scp).setVisibility((Util.isNull(ticketId) || deadline > 0) ? View.GONE : View.VISIBLE);
      //Contact Us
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
              Connect fragment = new Connect();
              fragment.setArguments(bundle);
              getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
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
      bu_cu.setVisibility(dialogFlag.equals("0") ? View.VISIBLE : View.GONE);
      //Ticket
      if (!Util.isNull(ticketId)) {
        //Status
        TextView st = view.findViewById(R.id.st);
        st.setText(status.equals("1") ? getResources().getString(R.string.active) : getResources().getString(R.string.inactive));
        st.setTypeface(font1);
        st.setTextColor(Color.parseColor(status.equals("1") ? "#79b93f" : "#666666"));
        st.setVisibility(dialogFlag.equals("0") ? View.VISIBLE : View.GONE);
        //TC
        TextView tc = view.findViewById(R.id.tc);
        tc.setText("#" + object.getString("tc"));
        tc.setTypeface(font1);
        view.findViewById(R.id.bo2).setVisibility(View.VISIBLE);
      }
      //SOUND
      ImageView bu_so = view.findViewById(R.id.bu_so);
      if (dialogFlag.equals("0") && deadline <= 0) {
        bu_so.setImageResource(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_so", "1").equals("1") ? R.drawable.sound_on_v1 : R.drawable.sound_off_v1);
        bu_so.setOnClickListener(new View.OnClickListener() {
          @SuppressLint("ApplySharedPref")
          @Override
          public void onClick(View v) {
            try {
              boolean status = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_so", "1").equals("1");
              if (getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga_so", status ? "0" : "1").commit()) {
                bu_so.setImageResource(!status ? R.drawable.sound_on_v1 : R.drawable.sound_off_v1);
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
        bu_so.setVisibility(View.VISIBLE);
      } else {
        bu_so.setVisibility(View.GONE);
      }
      //EDIT
      Button bu_ed = view.findViewById(R.id.bu_ed);
      bu_ed.setTypeface(font1);
      if (dialogFlag.equals("0") && typeParent != 3 && typeParent != 4 && !Util.isNull(ticketId) && deadline > 0) {
        bu_ed.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              getActivity().getSupportFragmentManager().popBackStack();
              if (typeParent == 1 || typeParent == 2) {
                Bundle bundle = new Bundle();
                bundle.putString("tid", ticketId);
                if (typeParent == 1) {
                  Drawer.setMenu(getActivity(), R.id.qme_vi_ga_ja);
                }
                VirtualGameJackpot fragment = new VirtualGameJackpot();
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
        bu_ed.setVisibility(View.VISIBLE);
      } else {
        bu_ed.setVisibility(View.GONE);
      }
      //ACTIVE
      Button bu_ac = view.findViewById(R.id.bu_ac);
      bu_ac.setText(getResources().getString(R.string.active));
      bu_ac.setTypeface(font1);
      if (dialogFlag.equals("0") && !Util.isNull(ticketId) && deadline > 0 && status.equals("2")) {
        bu_ac.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.sport_ticket_activeMessage1)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialogf, int whichButton) {
                try {
                  dialogf.dismiss();
                  if (!bu_ac.isEnabled()) {
                    return;
                  }
                  bu_ac.setEnabled(false);
                  bu_ac.setText(getResources().getString(R.string.active));
                  new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active");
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
                    bu_ac.setEnabled(true);
                    dialog.dismiss();
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error Network");
                    return;
                  }
                  active();
                } catch (Exception e) {
                  try {
                    bu_ac.setText(getResources().getString(R.string.retry));
                    bu_ac.setEnabled(true);
                    dialog.dismiss();
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
                  } catch (Exception ignored) {
                  }
                }
              }
            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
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
        bu_ac.setVisibility(View.VISIBLE);
      } else {
        bu_ac.setVisibility(View.GONE);
      }
      //DELETE
      Button bu_de = view.findViewById(R.id.bu_de);
      bu_de.setText(getResources().getString(R.string.delete));
      bu_de.setTypeface(font1);
      if (dialogFlag.equals("0") && !Util.isNull(ticketId) && (deadline > 0 || status.equals("2"))) {
        String fine = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("defi", "0");
        bu_de.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            //Delete
            new AlertDialog.Builder(getContext()).setMessage(costType == 2 && status.equals("1") && Double.parseDouble(fine) > 0 ? getResources().getString(R.string.sport_ticket_deleteMessage2).replaceAll("coinValue", fine) : getResources().getString(R.string.sport_ticket_deleteMessage1)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialogf, int whichButton) {
                try {
                  dialogf.dismiss();
                  if (!bu_de.isEnabled()) {
                    return;
                  }
                  bu_de.setEnabled(false);
                  bu_de.setText(getResources().getString(R.string.delete));
                  new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete");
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
                    bu_de.setEnabled(true);
                    dialog.dismiss();
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error Network");
                    return;
                  }
                  delete();
                } catch (Exception e) {
                  try {
                    bu_de.setText(getResources().getString(R.string.retry));
                    bu_de.setEnabled(true);
                    dialog.dismiss();
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error: " + e.getMessage());
                  } catch (Exception ignored) {
                  }
                }
              }
            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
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
        bu_de.setVisibility(View.VISIBLE);
      } else {
        bu_de.setVisibility(View.GONE);
      }
      //ALL TICKET LIST - ONLY JACKPOT
      Button bu_ga_tl = view.findViewById(R.id.bu_ga_tl);
      bu_ga_tl.setText(Html.fromHtml(getResources().getString(R.string.sport_ticket_list_all)));
      bu_ga_tl.setTypeface(font1);
      if (dialogFlag.equals("0") && typeParent == 1 && Util.isNull(ticketId) && deadline <= 0 && object.has("gatl") && object.getString("gatl").equals("1")) {
        bu_ga_tl.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              Bundle bundle = new Bundle();
              bundle.putString("gid", gameId);
              VirtualAllTicketListDialogFragment exampleDialog = new VirtualAllTicketListDialogFragment();
              exampleDialog.setArguments(bundle);
              exampleDialog.show(getActivity().getSupportFragmentManager(), "VirtualAllTicketListDialogFragment");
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
        bu_ga_tl.setVisibility(View.VISIBLE);
      } else {
        bu_ga_tl.setVisibility(View.GONE);
      }
      //WINNER TICKET - ONLY JACKPOT
      Button bu_wi_tl = view.findViewById(R.id.bu_wi_tl);
      bu_wi_tl.setText(Html.fromHtml(getResources().getString(R.string.winnerList)));
      bu_wi_tl.setTypeface(font1);
      if (dialogFlag.equals("0") && typeParent == 1 && Util.isNull(ticketId) && deadline <= 0 && object.has("witl") && object.getString("witl").equals("1")) {
        bu_wi_tl.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              Bundle bundle = new Bundle();
              bundle.putString("gid", gameId);
              bundle.putString("sc", "-1");
              VirtualAllTicketListDialogFragment exampleDialog = new VirtualAllTicketListDialogFragment();
              exampleDialog.setArguments(bundle);
              exampleDialog.show(getActivity().getSupportFragmentManager(), "VirtualAllTicketListDialogFragment");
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
        bu_wi_tl.setVisibility(View.VISIBLE);
      } else {
        bu_wi_tl.setVisibility(View.GONE);
      }
      //TICKET LIST - ONLY JACKPOT
      Button bu_tl = view.findViewById(R.id.bu_tl);
      bu_tl.setText(Html.fromHtml(getResources().getString(R.string.ticketList)));
      bu_tl.setTypeface(font1);
      bu_tl.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            Bundle bundle = new Bundle();
            bundle.putString("gc", gameCode);
            VirtualTicketListDialogFragment exampleDialog = new VirtualTicketListDialogFragment();
            exampleDialog.setArguments(bundle);
            exampleDialog.show(getActivity().getSupportFragmentManager(), "VirtualTicketListDialogFragment");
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
      //GAME ONLY JACKPOT
      bu_tl.setVisibility(dialogFlag.equals("0") && typeParent == 1 && deadline <= 0 && object.has("foco") && object.getLong("foco") > 0 ? View.VISIBLE : View.GONE);
      if (dialogFlag.equals("0") && typeParent == 1 && deadline <= 0) {
        getVirtualTicketCount();
      }
      if (dialogFlag.equals("0") && !Util.isNull(ticketId) && deadline > 0 && status.equals("2")) {
        view.findViewById(R.id.bus).setVisibility(View.VISIBLE);
      }
      //WIN
      if (dialogFlag.equals("0") && ((object.has("reco") && object.getDouble("reco") > 0) || (object.has("rege") && object.getDouble("rege") > 0))) {
        TextView wi_te1 = view.findViewById(R.id.wi_te1);
        wi_te1.setTypeface(font1);
        TextView wi_te2 = view.findViewById(R.id.wi_te2);
        wi_te2.setText(Html.fromHtml(getResources().getString(R.string.sport_ticket_winText).replaceAll("scoreValue", "<font color='#79b93f'>" + object.getString("sc") + "</font>")));
        wi_te2.setTypeface(font2);
        view.findViewById(R.id.wi).setVisibility(View.VISIBLE);
      }
      //REWARD LIST
      if (dialogFlag.equals("0") && deadline <= 0) {
        Bundle bundle = new Bundle();
        bundle.putString("gid", gameId);
        bundle.putString("tyt", typeText);
        bundle.putString("gc", gameCode);
        bundle.putString("tsc", Integer.toString(forms.length()));
        bundle.putString("res", rewards.toString());
        VirtualRewardList fragment = new VirtualRewardList();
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
        Context context = getContext();
        new AlertDialog.Builder(context).setMessage(getResources().getString(R.string.sport_ticket_activeMessage2)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialogf, int whichButton) {
            try {
              dialogf.dismiss();
              if (!bu_ac.isEnabled()) {
                return;
              }
              bu_ac.setEnabled(false);
              bu_ac.setText(getResources().getString(R.string.active));
              new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active");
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
                bu_ac.setEnabled(true);
                dialog.dismiss();
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error Network");
                return;
              }
              active();
            } catch (Exception e) {
              try {
                bu_ac.setText(getResources().getString(R.string.retry));
                bu_ac.setEnabled(true);
                dialog.dismiss();
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
              } catch (Exception ignored) {
              }
            }
          }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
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
