package com.rensabex.xwin.sport;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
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

public class SportTicket extends Fragment {

    private String gameId;
    private long deadline;
    private String ticketId;
    private String dialogFlag;

    class Adapter extends ArrayAdapter<Item> {
        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        Adapter(final Context context, int textViewResourceId, ArrayList<Item> arrayList) {
            super(context, textViewResourceId, arrayList);
            this.arrayList = arrayList;

            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        class ViewHolder {
            RelativeLayout relativeLayout, stateParent, sc_t1, sc_t2, infoParent;
            LinearLayout linearLayout;
            TextView deadline, state, minute, host, sc_p0_t1, po_t1, extra, photo1, photo2, photo3, sc_p0_t2, po_t2, guest, type;
            View segment1, segment2;
            GifImageView live;
            ImageView info;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            View view = convertView;
            final ViewHolder holder;

            try {

                if (view == null) {

                    view = layoutInflater.inflate(R.layout.sport_ticket_item, null);

                    holder = new ViewHolder();

                    holder.linearLayout = view.findViewById(R.id.ll);
                    holder.relativeLayout = view.findViewById(R.id.rl);

                    holder.relativeLayout.addView(layoutInflater.inflate((Util.isNull(ticketId) && deadline <= 0) ? R.layout.sport_ticket_item_rl2 : R.layout.sport_ticket_item_rl1, null));

                    holder.stateParent = view.findViewById(R.id.stp);
                    holder.deadline = view.findViewById(R.id.dl);
                    holder.live = view.findViewById(R.id.li);
                    holder.state = view.findViewById(R.id.st);
                    holder.minute = view.findViewById(R.id.mi);
                    holder.segment1 = view.findViewById(R.id.se1);
                    holder.host = view.findViewById(R.id.ho);
                    holder.sc_t1 = view.findViewById(R.id.sc_t1);
                    holder.sc_p0_t1 = view.findViewById(R.id.sc_p0_t1);
                    holder.po_t1 = view.findViewById(R.id.po_t1);
                    holder.type = view.findViewById(R.id.ty);
                    holder.extra = view.findViewById(R.id.ex);
                    holder.photo1 = view.findViewById(R.id.ph1);
                    holder.photo2 = view.findViewById(R.id.ph2);
                    holder.photo3 = view.findViewById(R.id.ph3);
                    holder.sc_t2 = view.findViewById(R.id.sc_t2);
                    holder.sc_p0_t2 = view.findViewById(R.id.sc_p0_t2);
                    holder.po_t2 = view.findViewById(R.id.po_t2);
                    holder.guest = view.findViewById(R.id.gu);
                    holder.segment2 = view.findViewById(R.id.se2);
                    holder.infoParent = view.findViewById(R.id.inp);
                    holder.info = view.findViewById(R.id.in);

                    view.setTag(holder);

                } else {

                    holder = (ViewHolder) view.getTag();

                }

                JSONObject result = arrayList.get(position).getResult();

                if (dialogFlag.equals("1")) {
                    holder.stateParent.setVisibility(View.GONE);
                    holder.segment1.setVisibility(View.GONE);
                    holder.segment2.setVisibility(View.GONE);
                    holder.infoParent.setVisibility(View.GONE);
                }

                if (Util.isNull(ticketId) && deadline <= 0) {
                    holder.sc_t1.setVisibility(View.VISIBLE);
                    holder.extra.setVisibility(View.GONE);
                    holder.photo1.setVisibility(View.GONE);
                    holder.photo2.setVisibility(View.GONE);
                    holder.photo3.setVisibility(View.GONE);
                    holder.sc_t2.setVisibility(View.VISIBLE);
                } else if (result.has("sc_p0_t1") || result.has("sc_p0_t2")) {
                    holder.sc_t1.setVisibility(View.VISIBLE);
                    holder.extra.setVisibility((Integer.parseInt(arrayList.get(position).getType()) == 3 || Integer.parseInt(arrayList.get(position).getType()) == 7) ? View.VISIBLE : View.GONE);
                    holder.photo1.setVisibility(View.VISIBLE);
                    holder.photo2.setVisibility(View.VISIBLE);
                    holder.photo3.setVisibility(View.VISIBLE);
                    holder.sc_t2.setVisibility(View.VISIBLE);
                } else {
                    holder.sc_t1.setVisibility(View.GONE);
                    holder.extra.setVisibility((Integer.parseInt(arrayList.get(position).getType()) == 3 || Integer.parseInt(arrayList.get(position).getType()) == 7) ? View.VISIBLE : View.GONE);
                    holder.photo1.setVisibility(View.VISIBLE);
                    holder.photo2.setVisibility(View.VISIBLE);
                    holder.photo3.setVisibility(View.VISIBLE);
                    holder.sc_t2.setVisibility(View.GONE);
                }

                String color;

                if (result.has("li") && result.getString("li").equals("1")) {
                    color = "#FFFFFF";
                } else {
                    if (arrayList.get(position).getRow() % 2 == 0) {
                        color = "#DCB000";
                    } else {
                        color = "#FFCC00";
                    }
                }

                holder.linearLayout.setBackgroundColor(Color.parseColor(color));

                // The countdown is shown only while the match has no state yet
                if (!Util.isNull(arrayList.get(position).getState()) && !arrayList.get(position).getState().equals("-")) {
                    holder.deadline.setText("");
                } else if (arrayList.get(position).getDeadline() <= 0) {
                    holder.deadline.setText("");
                } else {
                    long second = (arrayList.get(position).getDeadline() / 1000) % 60;
                    long minute = ((arrayList.get(position).getDeadline() / 1000) / 60) % 60;
                    long hour = (((arrayList.get(position).getDeadline() / 1000) / 60) / 60) % 24;
                    long days = (((arrayList.get(position).getDeadline() / 1000) / 60) / 60) / 24;
                    if (days == 1) {
                        holder.deadline.setText(String.format("%02d day", days));
                    } else if (days > 0) {
                        holder.deadline.setText(String.format("%02d days", days));
                    } else {
                        holder.deadline.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                    }
                }

                holder.deadline.setTypeface(typeface);

                holder.live.setVisibility((result.has("li") && result.getString("li").equals("1")) ? View.VISIBLE : View.GONE);
                holder.state.setText(!Util.isNull(arrayList.get(position).getState()) && !arrayList.get(position).getState().equals("-") ? arrayList.get(position).getState() : "");
                holder.state.setTypeface(typeface);

                holder.minute.setText(arrayList.get(position).getMinute());
                holder.minute.setTypeface(typeface);

                holder.host.setText(arrayList.get(position).getHost());
                holder.host.setTypeface(typeface);

                String score_p0_t1_old = holder.sc_p0_t1.getText().toString().trim();
                String score_p0_t1_new = result.has("sc_p0_t1") ? result.getString("sc_p0_t1") : "";
                holder.sc_p0_t1.setText(score_p0_t1_new);
                holder.sc_p0_t1.setTypeface(typeface);

                String score_p0_t2_old = holder.sc_p0_t2.getText().toString().trim();
                String score_p0_t2_new = result.has("sc_p0_t2") ? result.getString("sc_p0_t2") : "";
                holder.sc_p0_t2.setText(score_p0_t2_new);
                holder.sc_p0_t2.setTypeface(typeface);

                if (Util.isNull(ticketId) && deadline <= 0 && !result.has("sc_p0_t1") && !result.has("sc_p0_t2")) {
                    holder.sc_p0_t1.setText("-");
                    holder.sc_p0_t2.setText("-");
                }

                if (result.has("pe") && result.has("po_p" + result.getString("pe") + "_t1") && result.has("po_p" + result.getString("pe") + "_t2")) {
                    holder.po_t1.setText(result.getString("po_p" + result.getString("pe") + "_t1"));
                    holder.po_t1.setTypeface(typeface);
                    holder.po_t2.setText(result.getString("po_p" + result.getString("pe") + "_t2"));
                    holder.po_t2.setTypeface(typeface);
                } else {
                    holder.po_t1.setText("");
                    holder.po_t2.setText("");
                }

                holder.guest.setText(arrayList.get(position).getGuest());
                holder.guest.setTypeface(typeface);

                String typeText = arrayList.get(position).getSportText() + " | " + arrayList.get(position).getTypeText() + " | " + arrayList.get(position).getPeriodText();
                holder.type.setText(typeText);
                holder.type.setTypeface(typeface);

                if (!Util.isNull(ticketId) || deadline > 0) {
                    holder.extra.setText(Html.fromHtml(arrayList.get(position).getExtraValue() + "<br>" + arrayList.get(position).getExtraTypeText()));
                    holder.extra.setTypeface(typeface);

                    holder.photo1.setTypeface(typeface);
                    holder.photo1.setTextColor(Color.parseColor("#50000000"));
                    holder.photo1.setBackgroundResource(R.drawable.round_4);
                    holder.photo2.setTypeface(typeface);
                    holder.photo2.setTextColor(Color.parseColor("#50000000"));
                    holder.photo2.setBackgroundResource(R.drawable.round_4);
                    holder.photo3.setTypeface(typeface);
                    holder.photo3.setTextColor(Color.parseColor("#50000000"));
                    holder.photo3.setBackgroundResource(R.drawable.round_4);

                    // Label the options and highlight the chosen ones
                    switch (Integer.parseInt(arrayList.get(position).getType())) {
                        case 1:
                            holder.photo1.setText("1");
                            holder.photo2.setText("X");
                            holder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "3":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    holder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "5":
                                    holder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "6":
                                    holder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "7":
                                    holder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        case 2:
                            holder.photo1.setText("1");
                            holder.photo2.setText("X");
                            holder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    holder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        case 3:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("O");
                            holder.photo3.setText("U");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        case 4:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("1");
                            holder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        case 5:
                            holder.photo1.setText("1X");
                            holder.photo2.setText("12");
                            holder.photo3.setText("2X");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    holder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        case 6:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("Y");
                            holder.photo3.setText("N");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        case 7:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("1");
                            holder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        case 8:
                            holder.photo1.setText("1");
                            holder.photo2.setText("N");
                            holder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    holder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        case 9:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("Y");
                            holder.photo3.setText("N");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        case 10:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("Y");
                            holder.photo3.setText("N");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        case 11:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("E");
                            holder.photo3.setText("O");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        case 12:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("1");
                            holder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                    }

                    holder.photo1.setEnabled(false);
                    holder.photo2.setEnabled(false);
                    holder.photo3.setEnabled(false);

                    arrayList.get(position).setScore("0");

                    // Mark the winning option as hit (round_6) or missed (round_7)
                    switch (Integer.parseInt(arrayList.get(position).getType())) {
                        case 1:
                            int point_1;
                            int point_2;

                            if (result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") && result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2")) {
                                if (result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") > result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2")) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "4":
                                        case "5":
                                        case "6":
                                        case "7":
                                            holder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo1.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") == result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2")) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                        case "3":
                                        case "6":
                                        case "7":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") < result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2")) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                        case "3":
                                        case "5":
                                        case "7":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        case 2:
                            point_1 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                            point_2 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                            if (point_1 != -1 && point_2 != -1) {
                                if (point_1 > point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "4":
                                            holder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo1.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (point_1 == point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (point_1 < point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        case 3:
                            switch (Integer.parseInt(arrayList.get(position).getExtraType())) {
                                case 1:
                                    point_1 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                                    point_2 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                                    if (point_1 != -1 && point_2 != -1) {
                                        if ((point_1 + point_2) > Double.parseDouble(arrayList.get(position).getExtraValue())) {
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "2":
                                                    holder.photo2.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;
                                                default:
                                                    holder.photo2.setBackgroundResource(R.drawable.round_7);
                                                    break;
                                            }
                                        } else {
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "1":
                                                    holder.photo3.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;
                                                default:
                                                    holder.photo3.setBackgroundResource(R.drawable.round_7);
                                                    break;
                                            }
                                        }
                                    }

                                    break;
                                case 2:
                                    point_1 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                                    point_2 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                                    if (point_1 != -1 && point_2 != -1) {
                                        if ((point_1 + point_2) > Double.parseDouble(arrayList.get(position).getExtraValue())) {
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "2":
                                                    holder.photo2.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;
                                                default:
                                                    holder.photo2.setBackgroundResource(R.drawable.round_7);
                                                    break;
                                            }
                                        } else {
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "1":
                                                    holder.photo3.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;
                                                default:
                                                    holder.photo3.setBackgroundResource(R.drawable.round_7);
                                                    break;
                                            }
                                        }
                                    }

                                    break;
                                case 3:
                                    point_1 = result.has("po_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("po_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                                    point_2 = result.has("po_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("po_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                                    if (point_1 != -1 && point_2 != -1) {
                                        if ((point_1 + point_2) > Double.parseDouble(arrayList.get(position).getExtraValue())) {
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "2":
                                                    holder.photo2.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;
                                                default:
                                                    holder.photo2.setBackgroundResource(R.drawable.round_7);
                                                    break;
                                            }
                                        } else {
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "1":
                                                    holder.photo3.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;
                                                default:
                                                    holder.photo3.setBackgroundResource(R.drawable.round_7);
                                                    break;
                                            }
                                        }
                                    }

                                    break;
                                case 4:
                                    point_1 = result.has("po_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("po_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                                    point_2 = result.has("po_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("po_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                                    if (point_1 != -1 && point_2 != -1) {
                                        if ((point_1 + point_2) > Double.parseDouble(arrayList.get(position).getExtraValue())) {
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "2":
                                                    holder.photo2.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;
                                                default:
                                                    holder.photo2.setBackgroundResource(R.drawable.round_7);
                                                    break;
                                            }
                                        } else {
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "1":
                                                    holder.photo3.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;
                                                default:
                                                    holder.photo3.setBackgroundResource(R.drawable.round_7);
                                                    break;
                                            }
                                        }
                                    }

                                    break;
                            }

                            break;
                        case 4:
                            point_1 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                            point_2 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                            if (point_1 != -1 && point_2 != -1) {
                                if (point_1 > point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (point_1 < point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        case 5:
                            point_1 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                            point_2 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                            if (point_1 != -1 && point_2 != -1) {
                                if (point_1 > point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        case "4":
                                            holder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo1.setBackgroundResource(R.drawable.round_7);
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (point_1 < point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (point_1 == point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        case "4":
                                            holder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo1.setBackgroundResource(R.drawable.round_7);
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        case 6:
                            point_1 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                            point_2 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                            if (point_1 != -1 && point_2 != -1) {
                                if (point_1 > 0 && point_2 > 0) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        case 8:
                            point_1 = result.has("tsf_p" + arrayList.get(position).getPeriod()) ? result.getInt("tsf_p" + arrayList.get(position).getPeriod()) : -1;

                            if (point_1 != -1) {
                                if (point_1 == 1) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "4":
                                            holder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo1.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (point_1 == 0) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (point_1 == 2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        case 9:
                            point_1 = result.has("pe_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("pe_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                            point_2 = result.has("pe_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("pe_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                            if (point_1 != -1 && point_2 != -1) {
                                if ((point_1 + point_2) > 0) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        case 10:
                            point_1 = result.has("rc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("rc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                            point_2 = result.has("rc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("rc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                            if (point_1 != -1 && point_2 != -1) {
                                if ((point_1 + point_2) > 0) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        case 11:
                            point_1 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                            point_2 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                            if (point_1 != -1 && point_2 != -1) {
                                if ((point_1 + point_2) % 2 == 0) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        case 12:
                            point_1 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                            point_2 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                            if (point_1 != -1 && point_2 != -1) {
                                if (point_1 > point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (point_1 < point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                    }
                }

                if (dialogFlag.equals("0")) {
                    holder.info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {

                                Bundle bundle = new Bundle();
                                bundle.putString("sp", arrayList.get(position).getSport());
                                bundle.putString("tp", arrayList.get(position).getTotalPeriod());
                                bundle.putString("mid", arrayList.get(position).getMatchId());
                                bundle.putString("fty", arrayList.get(position).getType());
                                bundle.putString("ftyt", arrayList.get(position).getTypeText());
                                bundle.putString("pe", arrayList.get(position).getPeriod());
                                bundle.putString("pet", arrayList.get(position).getPeriodText());

                                SportMatchDialogFragment dialogFragment = new SportMatchDialogFragment();
                                dialogFragment.setArguments(bundle);
                                dialogFragment.show(getActivity().getSupportFragmentManager(), "SportMatchDialogFragment");

                                if (!Util.isNull(ticketId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Match");
                                } else {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Match");
                                }

                            } catch (Exception e) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    if (!Util.isNull(ticketId)) {
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Match - Error: " + e.getMessage());
                                    } else {
                                        new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Match - Error: " + e.getMessage());
                                    }
                                } catch (Exception ee) {
                                }
                            }
                        }
                    });

                    holder.info.setVisibility(View.VISIBLE);
                } else {
                    holder.info.setVisibility(View.GONE);
                }

                // Flash the team whose score has just changed
                if ((!Util.isNull(score_p0_t1_old) && !Util.isNull(score_p0_t1_new) && !score_p0_t1_old.equals("-") && !score_p0_t1_new.equals("-") && !score_p0_t1_old.equals(score_p0_t1_new)) || (!Util.isNull(score_p0_t2_old) && !Util.isNull(score_p0_t2_new) && !score_p0_t2_old.equals("-") && !score_p0_t2_new.equals("-") && !score_p0_t2_old.equals(score_p0_t2_new))) {

                    ObjectAnimator animator1;
                    ObjectAnimator animator2;

                    if ((!Util.isNull(score_p0_t1_old) && !Util.isNull(score_p0_t1_new) && !score_p0_t1_old.equals("-") && !score_p0_t1_new.equals("-") && !score_p0_t1_old.equals(score_p0_t1_new))) {
                        animator1 = ObjectAnimator.ofInt(holder.host, "textColor", new int[]{Color.parseColor("#141414"), Color.parseColor("#FFCC00")});
                        animator2 = ObjectAnimator.ofInt(holder.sc_p0_t1, "textColor", new int[]{Color.parseColor("#141414"), Color.parseColor("#FFCC00")});
                    } else {
                        animator1 = ObjectAnimator.ofInt(holder.guest, "textColor", new int[]{Color.parseColor("#141414"), Color.parseColor("#FFCC00")});
                        animator2 = ObjectAnimator.ofInt(holder.sc_p0_t2, "textColor", new int[]{Color.parseColor("#141414"), Color.parseColor("#FFCC00")});
                    }

                    animator1.setDuration(500);
                    animator1.setEvaluator(new ArgbEvaluator());
                    animator1.setRepeatMode(ValueAnimator.REVERSE);
                    animator1.setRepeatCount(51);
                    animator1.start();

                    animator2.setDuration(500);
                    animator2.setEvaluator(new ArgbEvaluator());
                    animator2.setRepeatMode(ValueAnimator.REVERSE);
                    animator2.setRepeatCount(51);
                    animator2.start();

                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);
                    if (sharedPreferences.getString("ga_so", "1").equals("1")) {
                        try {
                            MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), Uri.parse("android.resource://" + getContext().getPackageName() + "/2131755008"));
                            mediaPlayer.start();
                        } catch (Exception e) {
                        }
                    }
                }

            } catch (Exception e) {
                try {
                    if (!Util.isNull(ticketId)) {
                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Get View - Error: " + e.getMessage());
                    } else {
                        new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Get View - Error: " + e.getMessage());
                    }
                } catch (Exception ee) {
                }
            }

            return view;
        }
    }

}
