package com.rensabex.xwin.sport;

import android.graphics.Color;
import android.graphics.Typeface;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Util;

import java.util.ArrayList;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class SportGameJackpot extends Fragment {
    private String gameId;
    private String type;

    private int viewPagerCount = 5;

    private TextView cost;

    private CustomGridView gridView;

    private double formRatio;
    private double maxCost;
    private int costType;

    private long deadline;

    private String edit;
    private String ticketId;

    class Adapter1 extends ArrayAdapter<Item> {
        private Typeface typeface;
        private ArrayList<Item> arrayList;
        private LayoutInflater layoutInflater;

        class ViewHolder {
            LinearLayout linearLayout;

            RelativeLayout relativeLayout;

            RelativeLayout stateParent;

            TextView deadline;

            GifImageView live;

            TextView state;

            TextView host;

            RelativeLayout sc_t1;

            TextView sc_p0_t1;
            TextView po_t1;

            TextView type;
            TextView extra;

            View segment1;

            TextView photo1;

            TextView photo2;

            TextView photo3;

            RelativeLayout sc_t2;

            TextView sc_p0_t2;

            TextView po_t2;

            TextView guest;

            View segment2;

            RelativeLayout infoParent;

            ImageView info;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup view) {
            try {
                ViewHolder viewHolder;

                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.sport_ticket_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.linearLayout = convertView.findViewById(R.id.ll);
                    viewHolder.relativeLayout = convertView.findViewById(R.id.rl);
                    viewHolder.relativeLayout.addView(layoutInflater.inflate(Util.isNull(ticketId) && deadline <= 0 ? R.layout.sport_ticket_item_rl2 : R.layout.sport_ticket_item_rl1, null));
                    viewHolder.stateParent = convertView.findViewById(R.id.stp);
                    viewHolder.deadline = convertView.findViewById(R.id.dl);
                    viewHolder.live = convertView.findViewById(R.id.li);
                    viewHolder.state = convertView.findViewById(R.id.st);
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
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                JSONObject res = arrayList.get(position).getResult();

                if (Util.isNull(ticketId) && deadline <= 0) {
                    viewHolder.sc_t1.setVisibility(View.VISIBLE);
                    viewHolder.extra.setVisibility(View.GONE);
                    viewHolder.photo1.setVisibility(View.GONE);
                    viewHolder.photo2.setVisibility(View.GONE);
                    viewHolder.photo3.setVisibility(View.GONE);
                    viewHolder.sc_t2.setVisibility(View.VISIBLE);
                }
                else {
                    if (res.has("sc_p0_t1") || res.has("sc_p0_t2")) {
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
                }

                viewHolder.linearLayout.setBackgroundColor(Color.parseColor(arrayList.get(position).getRow() % 2 == 0 ? "#DCB000" : "#FFCC00"));

                if (Util.isNull(arrayList.get(position).getState()) || arrayList.get(position).getState().equals("-")) {
                    if (arrayList.get(position).getDeadline() > 0) {
                        long _deadline = arrayList.get(position).getDeadline() / 1000;
                        String _deadlineText;
                        if (_deadline / 86400 == 1) {
                            _deadlineText = String.format("%02d day", _deadline / 86400);
                        } else if (_deadline / 86400 > 0) {
                            _deadlineText = String.format("%02d days", _deadline / 86400);
                        } else {
                            _deadlineText = String.format("%02d:%02d:%02d", (_deadline % 86400) / 3600, (_deadline % 3600) / 60, _deadline % 60);
                        }
                        viewHolder.deadline.setText(_deadlineText);
                    } else {
                        viewHolder.deadline.setText("");
                    }
                }
                else {
                    viewHolder.deadline.setText("");
                }

                viewHolder.deadline.setTypeface(typeface);
                viewHolder.live.setVisibility(res.has("li") && res.getString("li").equals("1") ? View.VISIBLE : View.GONE);
                viewHolder.state.setText(Util.isNull(arrayList.get(position).getState()) || arrayList.get(position).getState().equals("-") ? "" : arrayList.get(position).getState());
                viewHolder.state.setTypeface(typeface);
                viewHolder.host.setText(arrayList.get(position).getHost());
                viewHolder.host.setTypeface(typeface);
                viewHolder.sc_p0_t1.setText(res.has("sc_p0_t1") ? res.getString("sc_p0_t1") : "");
                viewHolder.sc_p0_t1.setTypeface(typeface);
                viewHolder.sc_p0_t2.setText(res.has("sc_p0_t2") ? res.getString("sc_p0_t2") : "");
                viewHolder.sc_p0_t2.setTypeface(typeface);
                viewHolder.po_t1.setText("");
                viewHolder.po_t1.setTypeface(typeface);
                viewHolder.po_t2.setText("");
                viewHolder.po_t2.setTypeface(typeface);
                viewHolder.guest.setText(arrayList.get(position).getGuest());
                viewHolder.guest.setTypeface(typeface);
                String _type = arrayList.get(position).getSportText() + " | " + arrayList.get(position).getTypeText() + " | " + arrayList.get(position).getPeriodText();
                viewHolder.type.setText(_type);
                viewHolder.type.setTypeface(typeface);

                if ((!Util.isNull(ticketId)) || deadline > 0) {
                    viewHolder.extra.setText(Html.fromHtml(arrayList.get(position).getExtraValue() + "<br>" + arrayList.get(position).getExtraTypeText()));
                    viewHolder.extra.setTypeface(typeface);
                    viewHolder.photo1.setTypeface(typeface);
                    viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                    viewHolder.photo1.setBackgroundResource(R.drawable.round_4);
                    viewHolder.photo2.setTypeface(typeface);
                    viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                    viewHolder.photo2.setBackgroundResource(R.drawable.round_4);
                    viewHolder.photo3.setTypeface(typeface);
                    viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                    viewHolder.photo3.setBackgroundResource(R.drawable.round_4);

                    switch (Integer.parseInt(arrayList.get(position).getType())) {
                        case 1:
                            viewHolder.photo1.setText("1");
                            viewHolder.photo2.setText("X");
                            viewHolder.photo3.setText("2");
                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "3":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "5":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "6":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "7":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                    }

                    if ((Util.isNull(ticketId) && deadline > 0) || edit.equals("1")) {
                        viewHolder.photo1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    switch (Integer.parseInt(arrayList.get(position).getType())) {
                                        case 1:
                                            // toggle: an unselected option becomes selected and the other way round
                                            boolean _select = viewHolder.photo1.getCurrentTextColor() == Color.parseColor("#50000000");
                                            viewHolder.photo1.setTextColor(_select ? Color.parseColor("#FFCC00") : Color.parseColor("#50000000"));
                                            viewHolder.photo1.setBackgroundResource(_select ? R.drawable.round_5 : R.drawable.round_4);
                                            String _cost = Util.getPhotocol(gridView, "#FFCC00");
                                            if (_cost.equals("0")) return;
                                            _cost = Util.getAmount(_cost, false, formRatio);
                                            if (_cost.equals("-1")) return;
                                            if (Double.parseDouble(_cost) <= maxCost) {
                                                cost.setText(Util.format(Double.parseDouble(_cost)));
                                            } else {
                                                viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                                                viewHolder.photo1.setBackgroundResource(R.drawable.round_4);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ty", "4");
                                                bundle.putString("cty", Integer.toString(costType));
                                                bundle.putString("mimac", Double.toString(maxCost));
                                                SportGameErrorDialogFragment sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                                sportGameErrorDialogFragment.setArguments(bundle);
                                                sportGameErrorDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                            }
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                            viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                            viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_4);
                                            viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_4);
                                            break;
                                    }
                                    setButton();
                                    setViewPager();
                                } catch (Exception e) {
                                    try {
                                        if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Form Click - Error: " + e.getMessage());
                                        else new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Form Click - Error: " + e.getMessage());
                                    } catch (Exception ex) {}
                                }
                            }
                        });
                        viewHolder.photo1.setEnabled(true);
                        viewHolder.photo2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    switch (Integer.parseInt(arrayList.get(position).getType())) {
                                        case 1:
                                            boolean _select = viewHolder.photo2.getCurrentTextColor() == Color.parseColor("#50000000");
                                            viewHolder.photo2.setTextColor(_select ? Color.parseColor("#FFCC00") : Color.parseColor("#50000000"));
                                            viewHolder.photo2.setBackgroundResource(_select ? R.drawable.round_5 : R.drawable.round_4);
                                            String _cost = Util.getPhotocol(gridView, "#FFCC00");
                                            if (_cost.equals("0")) return;
                                            _cost = Util.getAmount(_cost, false, formRatio);
                                            if (_cost.equals("-1")) return;
                                            if (Double.parseDouble(_cost) <= maxCost) {
                                                cost.setText(Util.format(Double.parseDouble(_cost)));
                                            } else {
                                                viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                                                viewHolder.photo2.setBackgroundResource(R.drawable.round_4);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ty", "4");
                                                bundle.putString("cty", Integer.toString(costType));
                                                bundle.putString("mimac", Double.toString(maxCost));
                                                SportGameErrorDialogFragment sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                                sportGameErrorDialogFragment.setArguments(bundle);
                                                sportGameErrorDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                            }
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                            viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_4);
                                            viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                            viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_4);
                                            break;
                                    }
                                    setButton();
                                    setViewPager();
                                } catch (Exception e) {
                                    try {
                                        if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Form Click - Error: " + e.getMessage());
                                        else new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Form Click - Error: " + e.getMessage());
                                    } catch (Exception ex) {}
                                }
                            }
                        });
                        viewHolder.photo2.setEnabled(true);
                        viewHolder.photo3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    switch (Integer.parseInt(arrayList.get(position).getType())) {
                                        case 1:
                                            boolean _select = viewHolder.photo3.getCurrentTextColor() == Color.parseColor("#50000000");
                                            viewHolder.photo3.setTextColor(_select ? Color.parseColor("#FFCC00") : Color.parseColor("#50000000"));
                                            viewHolder.photo3.setBackgroundResource(_select ? R.drawable.round_5 : R.drawable.round_4);
                                            String _cost = Util.getPhotocol(gridView, "#FFCC00");
                                            if (_cost.equals("0")) return;
                                            _cost = Util.getAmount(_cost, false, formRatio);
                                            if (_cost.equals("-1")) return;
                                            if (Double.parseDouble(_cost) <= maxCost) {
                                                cost.setText(Util.format(Double.parseDouble(_cost)));
                                            } else {
                                                viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                                                viewHolder.photo3.setBackgroundResource(R.drawable.round_4);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ty", "4");
                                                bundle.putString("cty", Integer.toString(costType));
                                                bundle.putString("mimac", Double.toString(maxCost));
                                                SportGameErrorDialogFragment sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                                sportGameErrorDialogFragment.setArguments(bundle);
                                                sportGameErrorDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                            }
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                            viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_4);
                                            viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_4);
                                            viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                            break;
                                    }
                                    setButton();
                                    setViewPager();
                                } catch (Exception e) {
                                    try {
                                        if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Form Click - Error: " + e.getMessage());
                                        else new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Form Click - Error: " + e.getMessage());
                                    } catch (Exception ex) {}
                                }
                            }
                        });
                        viewHolder.photo3.setEnabled(true);
                    } else {
                        viewHolder.photo1.setEnabled(false);
                        viewHolder.photo2.setEnabled(false);
                        viewHolder.photo3.setEnabled(false);
                    }
                }

                viewHolder.info.setOnClickListener(new View.OnClickListener() {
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
                            SportMatchDialogFragment sportMatchDialogFragment = new SportMatchDialogFragment();
                            sportMatchDialogFragment.setArguments(bundle);
                            sportMatchDialogFragment.show(getActivity().getSupportFragmentManager(), "SportMatchDialogFragment");
                            if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Match");
                            else new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Match");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Match - Error: " + e.getMessage());
                                else new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Match - Error: " + e.getMessage());
                            } catch (Exception ex) {}
                        }
                    }
                });
            } catch (Exception e) {
                try {
                    if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Get View - Error: " + e.getMessage());
                    else new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Get View - Error: " + e.getMessage());
                } catch (Exception ex) {}
            }

            return convertView;
        }
    }

    class Adapter2 extends FragmentStatePagerAdapter {
        Adapter2(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("ty", Integer.toString(position + 1));
                SportGameJackpotInfo sportGameJackpotInfo = new SportGameJackpotInfo();
                sportGameJackpotInfo.setArguments(bundle);
                return sportGameJackpotInfo;
            } catch (Exception e) {
                try {
                    if (edit.equals("1")) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Game Info - Error: " + e.getMessage());
                    else new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Game Info - Error: " + e.getMessage());
                } catch (Exception ex) {}
                return null;
            }
        }
        @Override
        public int getCount() {
            return viewPagerCount;
        }
    }
}
