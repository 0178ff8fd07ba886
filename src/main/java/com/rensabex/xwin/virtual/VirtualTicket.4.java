package com.rensabex.xwin.virtual;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.Util;

import java.util.ArrayList;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class VirtualTicket extends Fragment {
    private String ticketId, dialogFlag, gameId;
    private long deadline;

    class Adapter extends ArrayAdapter<Item> {
        private LayoutInflater layoutInflater;
        private Typeface typeface;
        private ArrayList<Item> arrayList;

        class ViewHolder {
            LinearLayout linearLayout;
            RelativeLayout relativeLayout, stateParent, sc_t1, sc_t2, infoParent;
            TextView deadline, state, minute, host, sc_p0_t1, po_t1, type, extra, photo1, photo2, photo3, sc_p0_t2, po_t2, guest;
            ImageView info;
            GifImageView live;
            View segment1, segment2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            try {
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.virtual_ticket_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.linearLayout = convertView.findViewById(R.id.ll);
                    viewHolder.relativeLayout = convertView.findViewById(R.id.rl);
                    viewHolder.relativeLayout.addView(layoutInflater.inflate(Util.isNull(ticketId) && deadline <= 0 ? R.layout.virtual_ticket_item_rl2 : R.layout.virtual_ticket_item_rl1, null));
                    viewHolder.stateParent = convertView.findViewById(R.id.stp);
                    viewHolder.deadline = convertView.findViewById(R.id.dl);
                    viewHolder.live = convertView.findViewById(R.id.li);
                    viewHolder.state = convertView.findViewById(R.id.st);
                    viewHolder.minute = convertView.findViewById(R.id.mi);
                    viewHolder.segment1 = convertView.findViewById(R.id.se1);
                    viewHolder.host = convertView.findViewById(R.id.ho);
                    viewHolder.sc_t1 = convertView.findViewById(R.id.sc_t1);
                    viewHolder.sc_p0_t1 = convertView.findViewById(R.id.sc_p0_t1);
                    viewHolder.po_t1 = convertView.findViewById(R.id.po_t1);
                    viewHolder.type = convertView.findViewById(R.id.ty);
                    viewHolder.extra = convertView.findViewById(R.id.ex);
                    viewHolder.photo1 = convertView.findViewById(R.id.ph1);
                    viewHolder.photo2 = convertView.findViewById(R.id.ph2);
                    viewHolder.photo3 = convertView.findViewById(R.id.ph3);
                    viewHolder.sc_t2 = convertView.findViewById(R.id.sc_t2);
                    viewHolder.sc_p0_t2 = convertView.findViewById(R.id.sc_p0_t2);
                    viewHolder.po_t2 = convertView.findViewById(R.id.po_t2);
                    viewHolder.guest = convertView.findViewById(R.id.gu);
                    viewHolder.segment2 = convertView.findViewById(R.id.se2);
                    viewHolder.infoParent = convertView.findViewById(R.id.inp);
                    viewHolder.info = convertView.findViewById(R.id.in);
                    convertView.setTag(viewHolder);
                } else
                    viewHolder = (ViewHolder) convertView.getTag();

                String createdAt = "", score1 = "", score2 = "", newScore1 = "", newScore2 = "";
                JSONObject jsonObject = arrayList.get(position).getResult();

                if (VirtualTicket.this.dialogFlag.equals("1")) {
                    viewHolder.stateParent.setVisibility(View.GONE);
                    viewHolder.segment1.setVisibility(View.GONE);
                    viewHolder.segment2.setVisibility(View.GONE);

                    viewHolder.infoParent.setVisibility(View.GONE);
                }

                if (Util.isNull(ticketId) && deadline <= 0) {
                    viewHolder.sc_t1.setVisibility(View.VISIBLE);
                    viewHolder.extra.setVisibility(View.GONE);
                    viewHolder.photo1.setVisibility(View.GONE);
                    viewHolder.photo2.setVisibility(View.GONE);
                    viewHolder.photo3.setVisibility(View.GONE);
                    viewHolder.sc_t2.setVisibility(View.VISIBLE);
                } else if (jsonObject.has("sc_p0_t1") || jsonObject.has("sc_p0_t2")) {
                    viewHolder.sc_t1.setVisibility(View.VISIBLE);
                    viewHolder.extra.setVisibility(Integer.parseInt(arrayList.get(position).getType()) == 3 || Integer.parseInt(arrayList.get(position).getType()) == 7 ? View.VISIBLE : View.GONE);
                    viewHolder.photo1.setVisibility(View.VISIBLE);
                    viewHolder.photo2.setVisibility(View.VISIBLE);
                    viewHolder.photo3.setVisibility(View.VISIBLE);
                    viewHolder.sc_t2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.sc_t1.setVisibility(View.GONE);
                    viewHolder.extra.setVisibility(Integer.parseInt(arrayList.get(position).getType()) == 3 || Integer.parseInt(arrayList.get(position).getType()) == 7 ? View.VISIBLE : View.GONE);
                    viewHolder.photo1.setVisibility(View.VISIBLE);
                    viewHolder.photo2.setVisibility(View.VISIBLE);
                    viewHolder.photo3.setVisibility(View.VISIBLE);
                    viewHolder.sc_t2.setVisibility(View.GONE);
                }

                viewHolder.linearLayout.setBackgroundColor(Color.parseColor(jsonObject.has("li") && jsonObject.getString("li").equals("1") ? "#ffffff" : (arrayList.get(position).getRow() % 2 == 0 ? "#639834" : "#79b93f")));
                if (Util.isNull(arrayList.get(position).getState()) || arrayList.get(position).getState().equals("-"))
                    if (arrayList.get(position).getDeadline() <= 0)
                        viewHolder.deadline.setText("");
                    else {
                        long seconds = arrayList.get(position).getDeadline() / 1000;
                        createdAt = seconds / 86400 == 1 ? String.format("%02d day", seconds / 86400) : seconds / 86400 > 0 ? String.format("%02d days", seconds / 86400) : String.format("%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);

                        viewHolder.deadline.setText(createdAt);
                    }

                else
                    viewHolder.deadline.setText("");

                viewHolder.deadline.setTypeface(typeface);
                viewHolder.live.setVisibility(jsonObject.has("li") && jsonObject.getString("li").equals("1") ? View.VISIBLE : View.GONE);
                viewHolder.state.setText(Util.isNull(arrayList.get(position).getState()) || arrayList.get(position).getState().equals("-") ? "" : arrayList.get(position).getState());
                viewHolder.state.setTypeface(typeface);
                viewHolder.minute.setText(arrayList.get(position).getMinute());
                viewHolder.minute.setTypeface(typeface);
                viewHolder.host.setText(arrayList.get(position).getHost());
                viewHolder.host.setTypeface(typeface);
                score1 = viewHolder.sc_p0_t1.getText().toString().trim();
                newScore1 = jsonObject.has("sc_p0_t1") ? jsonObject.getString("sc_p0_t1") : "";
                viewHolder.sc_p0_t1.setText(newScore1);
                viewHolder.sc_p0_t1.setTypeface(typeface);
                score2 = viewHolder.sc_p0_t2.getText().toString().trim();
                newScore2 = jsonObject.has("sc_p0_t2") ? jsonObject.getString("sc_p0_t2") : "";
                viewHolder.sc_p0_t2.setText(newScore2);
                viewHolder.sc_p0_t2.setTypeface(typeface);
                if (Util.isNull(ticketId) && deadline <= 0 && !jsonObject.has("sc_p0_t1") && !jsonObject.has("sc_p0_t2")) {
                    viewHolder.sc_p0_t1.setText("-");
                    viewHolder.sc_p0_t2.setText("-");
                }
                if (jsonObject.has("pe") && jsonObject.has("po_p" + jsonObject.getString("pe") + "_t1") && jsonObject.has("po_p" + jsonObject.getString("pe") + "_t2")) {
                    viewHolder.po_t1.setText(jsonObject.getString("po_p" + jsonObject.getString("pe") + "_t1"));
                    viewHolder.po_t1.setTypeface(typeface);
                    viewHolder.po_t2.setText(jsonObject.getString("po_p" + jsonObject.getString("pe") + "_t2"));
                    viewHolder.po_t2.setTypeface(typeface);
                } else {
                    viewHolder.po_t1.setText("");
                    viewHolder.po_t2.setText("");
                }
                viewHolder.guest.setText(arrayList.get(position).getGuest());
                viewHolder.guest.setTypeface(typeface);

                String type = arrayList.get(position).getSportText() + " | " + arrayList.get(position).getTypeText() + " | " + arrayList.get(position).getPeriodText();

                viewHolder.type.setText(type);
                viewHolder.type.setTypeface(typeface);

                if (!Util.isNull(ticketId) || deadline > 0) {
                    viewHolder.extra.setText(Html.fromHtml(arrayList.get(position).getExtraValue() + "<br>" + arrayList.get(position).getExtraTypeText()));

                    viewHolder.extra.setTypeface(typeface);
                    viewHolder.photo1.setTypeface(typeface);
                    viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                    viewHolder.photo1.setBackgroundResource(R.drawable.round_17);
                    viewHolder.photo2.setTypeface(typeface);
                    viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                    viewHolder.photo2.setBackgroundResource(R.drawable.round_17);
                    viewHolder.photo3.setTypeface(typeface);
                    viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                    viewHolder.photo3.setBackgroundResource(R.drawable.round_17);

                    switch (Integer.parseInt(arrayList.get(position).getType())) {
                        case 1:
                            viewHolder.photo1.setText("1");
                            viewHolder.photo2.setText("X");
                            viewHolder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "3":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "4":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "5":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "6":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "7":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;

                        case 2:
                            viewHolder.photo1.setText("1");
                            viewHolder.photo2.setText("X");
                            viewHolder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "4":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;

                        case 3:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("O");
                            viewHolder.photo3.setText("U");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;

                        case 4:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("1");
                            viewHolder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;

                        case 5:
                            viewHolder.photo1.setText("1X");
                            viewHolder.photo2.setText("12");
                            viewHolder.photo3.setText("2X");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "4":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;

                        case 6:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("Y");
                            viewHolder.photo3.setText("N");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;

                        case 7:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("1");
                            viewHolder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;

                        case 8:
                            viewHolder.photo1.setText("1");
                            viewHolder.photo2.setText("N");
                            viewHolder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "4":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;

                        case 9:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("Y");
                            viewHolder.photo3.setText("N");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;

                        case 10:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("Y");
                            viewHolder.photo3.setText("N");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;

                        case 11:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("E");
                            viewHolder.photo3.setText("O");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;

                        case 12:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("1");
                            viewHolder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                    }

                    viewHolder.photo1.setEnabled(false);
                    viewHolder.photo2.setEnabled(false);
                    viewHolder.photo3.setEnabled(false);
                    arrayList.get(position).setScore("0");

                    // Mark the picked option as won or lost against the match result
                    switch (Integer.parseInt(arrayList.get(position).getType())) {
                        case 1:
                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") && jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                if (jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") > jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "4":
                                        case "5":
                                        case "6":
                                        case "7":
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") == jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                        case "3":
                                        case "6":
                                        case "7":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") < jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                        case "3":
                                        case "5":
                                        case "7":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }
                            break;

                        case 2:
                            int score1x2_1 = -1, score1x2_2 = -1;

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                score1x2_1 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1");

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                score1x2_2 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2");

                            if (score1x2_1 != -1 && score1x2_2 != -1)
                                if (score1x2_1 > score1x2_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "4":
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (score1x2_1 == score1x2_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (score1x2_1 < score1x2_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;

                        case 3:
                            int score1_1 = -1, score1_2 = -1;

                            switch (Integer.parseInt(arrayList.get(position).getExtraType())) {
                                case 1:
                                    if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                        score1_1 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1");

                                    if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                        score1_2 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2");

                                    if (score1_1 != -1 && score1_2 != -1)
                                        if (score1_1 + score1_2 > Double.parseDouble(arrayList.get(position).getExtraValue()))
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "2":
                                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;

                                                default:
                                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                                    break;
                                            }

                                        else
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "1":
                                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;

                                                default:
                                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                                    break;
                                            }

                                    break;

                                case 2:
                                    if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                        score1_1 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1");

                                    if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                        score1_2 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2");

                                    if (score1_1 != -1 && score1_2 != -1)
                                        if (score1_1 + score1_2 > Double.parseDouble(arrayList.get(position).getExtraValue()))
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "2":
                                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;

                                                default:
                                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                                    break;
                                            }

                                        else
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "1":
                                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;

                                                default:
                                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                                    break;
                                            }

                                    break;

                                case 3:
                                    if (jsonObject.has("po_p" + arrayList.get(position).getPeriod() + "_t1"))
                                        score1_1 = jsonObject.getInt("po_p" + arrayList.get(position).getPeriod() + "_t1");

                                    if (jsonObject.has("po_p" + arrayList.get(position).getPeriod() + "_t2"))
                                        score1_2 = jsonObject.getInt("po_p" + arrayList.get(position).getPeriod() + "_t2");

                                    if (score1_1 != -1 && score1_2 != -1)
                                        if (score1_1 + score1_2 > Double.parseDouble(arrayList.get(position).getExtraValue()))
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "2":
                                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;

                                                default:
                                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                                    break;
                                            }

                                        else
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "1":
                                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;

                                                default:
                                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                                    break;
                                            }

                                    break;

                                case 4:
                                    if (jsonObject.has("po_p" + arrayList.get(position).getPeriod() + "_t1"))
                                        score1_1 = jsonObject.getInt("po_p" + arrayList.get(position).getPeriod() + "_t1");

                                    if (jsonObject.has("po_p" + arrayList.get(position).getPeriod() + "_t2"))
                                        score1_2 = jsonObject.getInt("po_p" + arrayList.get(position).getPeriod() + "_t2");

                                    if (score1_1 != -1 && score1_2 != -1)
                                        if (score1_1 + score1_2 > Double.parseDouble(arrayList.get(position).getExtraValue()))
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "2":
                                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;

                                                default:
                                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                                    break;
                                            }

                                        else
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "1":
                                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;

                                                default:
                                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                                    break;
                                            }
                                    break;
                            }

                            break;

                        case 4:
                            score1_1 = score1_2 = -1;

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                score1_1 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1");

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                score1_2 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2");

                            if (score1_1 != -1 && score1_2 != -1)
                                if (score1_1 > score1_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (score1_1 < score1_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;

                        case 5:
                            score1_1 = score1_2 = -1;

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                score1_1 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1");

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                score1_2 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2");

                            if (score1_1 != -1 && score1_2 != -1)
                                if (score1_1 > score1_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        case "4":
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_18);
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (score1_1 < score1_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (score1_1 == score1_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        case "4":
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_18);
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;

                        case 6:
                            score1_1 = score1_2 = -1;

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                score1_1 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1");

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                score1_2 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2");

                            if (score1_1 != -1 && score1_2 != -1)
                                if (score1_1 > 0 && score1_2 > 0)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;

                        case 8:
                            score1_1 = -1;

                            if (jsonObject.has("tsf_p" + arrayList.get(position).getPeriod()))
                                score1_1 = jsonObject.getInt("tsf_p" + arrayList.get(position).getPeriod());

                            if (score1_1 != -1)
                                if (score1_1 == 1)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "4":
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (score1_1 == 0)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (score1_1 == 2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;

                        case 9:
                            score1_1 = score1_2 = -1;

                            if (jsonObject.has("pe_p" + arrayList.get(position).getPeriod() + "_t1"))
                                score1_1 = jsonObject.getInt("pe_p" + arrayList.get(position).getPeriod() + "_t1");

                            if (jsonObject.has("pe_p" + arrayList.get(position).getPeriod() + "_t2"))
                                score1_2 = jsonObject.getInt("pe_p" + arrayList.get(position).getPeriod() + "_t2");

                            if (score1_1 != -1 && score1_2 != -1)
                                if (score1_1 + score1_2 > 0)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;

                        case 10:
                            score1_1 = score1_2 = -1;

                            if (jsonObject.has("rc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                score1_1 = jsonObject.getInt("rc_p" + arrayList.get(position).getPeriod() + "_t1");

                            if (jsonObject.has("rc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                score1_2 = jsonObject.getInt("rc_p" + arrayList.get(position).getPeriod() + "_t2");

                            if (score1_1 != -1 && score1_2 != -1)
                                if (score1_1 + score1_2 > 0)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;

                        case 11:
                            score1_1 = score1_2 = -1;

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                score1_1 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1");

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                score1_2 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2");

                            if (score1_1 != -1 && score1_2 != -1)
                                if ((score1_1 + score1_2) % 2 == 0)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;

                        case 12:
                            score1_1 = score1_2 = -1;

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                score1_1 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1");

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                score1_2 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2");

                            if (score1_1 != -1 && score1_2 != -1)
                                if (score1_1 > score1_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (score1_1 < score1_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;
                    }
                }

                if (dialogFlag.equals("0")) {
                    viewHolder.info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Bundle bundle = new Bundle();

                                bundle.putString("sp", arrayList.get(position).getSport());
                                bundle.putString("tp", arrayList.get(position).getTotalPeriod());
                                bundle.putString("mid", arrayList.get(position).getMatchId());
                                bundle.putString("fty", arrayList.get(position).getType());
                                bundle.putString("ftyt", arrayList.get(position).getTypeText());
                                bundle.putString("pe", arrayList.get(position).getPeriod());
                                bundle.putString("pet", arrayList.get(position).getPeriodText());

                                VirtualMatchDialogFragment virtualMatchDialogFragment = new VirtualMatchDialogFragment();
                                virtualMatchDialogFragment.setArguments(bundle);
                                virtualMatchDialogFragment.show(getActivity().getSupportFragmentManager(), "VirtualMatchDialogFragment");

                                if (!Util.isNull(ticketId))
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Match");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Match");
                            } catch (Exception e) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    if (!Util.isNull(ticketId))
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Match - Error: " + e.getMessage());
                                    else
                                        new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Match - Error: " + e.getMessage());
                                } catch (Exception exception) {
                                }
                            }
                        }
                    });

                    viewHolder.info.setVisibility(View.VISIBLE);
                } else
                    viewHolder.info.setVisibility(View.GONE);

                // Flash the side whose score has just changed
                if ((Util.isNull(score1) || Util.isNull(newScore1) || score1.equals("-") || newScore1.equals("-") || score1.equals(newScore1)) && (Util.isNull(score2) || Util.isNull(newScore2) || score2.equals("-") || newScore2.equals("-") || score2.equals(newScore2)))
                    return convertView;

                ObjectAnimator textColorAnim1, textColorAnim2;
                if ((Util.isNull(score1) || Util.isNull(newScore1) || score1.equals("-") || newScore1.equals("-") || score1.equals(newScore1)))
                    textColorAnim1 = ObjectAnimator.ofInt(viewHolder.guest, "textColor", Color.parseColor("#141414"), Color.parseColor("#79b93f"));
                else
                    textColorAnim1 = ObjectAnimator.ofInt(viewHolder.host, "textColor", Color.parseColor("#141414"), Color.parseColor("#79b93f"));

                textColorAnim1.setDuration(500);
                textColorAnim1.setEvaluator(new ArgbEvaluator());
                textColorAnim1.setRepeatMode(ValueAnimator.REVERSE);
                textColorAnim1.setRepeatCount(51);
                textColorAnim1.start();

                if ((Util.isNull(score1) || Util.isNull(newScore1) || score1.equals("-") || newScore1.equals("-") || score1.equals(newScore1)))
                    textColorAnim2 = ObjectAnimator.ofInt(viewHolder.sc_p0_t2, "textColor", Color.parseColor("#141414"), Color.parseColor("#79b93f"));
                else
                    textColorAnim2 = ObjectAnimator.ofInt(viewHolder.sc_p0_t1, "textColor", Color.parseColor("#141414"), Color.parseColor("#79b93f"));

                textColorAnim2.setDuration(500);
                textColorAnim2.setEvaluator(new ArgbEvaluator());
                textColorAnim2.setRepeatMode(ValueAnimator.REVERSE);
                textColorAnim2.setRepeatCount(51);
                textColorAnim2.start();

                if (getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_so", "1").equals("1"))
                    try {
                        MediaPlayer.create(getContext(), Uri.parse("android.resource://" + getContext().getPackageName() + "/2131755008")).start();
                    } catch (Exception e) {
                    }
            } catch (Exception e) {
                try {
                    if (!Util.isNull(ticketId))
                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Get View - Error: " + e.getMessage());
                    else
                        new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Get View - Error: " + e.getMessage());
                } catch (Exception ee) {
                }
            }

            return convertView;
        }
    }
}
