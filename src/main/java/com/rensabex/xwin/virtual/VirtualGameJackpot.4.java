package com.rensabex.xwin.virtual;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualGameJackpot extends Fragment {

    private long deadline;

    private String gameId;

    private String type;

    private String typeText;

    private String edit, ticketId;

    private JSONArray forms;

    private double formRatio;

    private View view;

    private TextView cost;

    private ViewPager viewPager;

    private CustomGridView gridView;

    private void setCost() {
        try {
            String photocol = Util.getPhotocol(gridView, "#79b93f");
            if (photocol.equals("0"))
                return;
            String amount = Util.getAmount(photocol, false, formRatio);
            if (amount.equals("-1"))
                return;
            cost.setText(Util.format(Double.parseDouble(amount)));
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (edit.equals("1")) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Set Cost - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Set Cost - Error: " + e.getMessage());
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void setButton() {
        try {
            Button bu = view.findViewById(R.id.bu);
            if (bu == null)
                return;
            String photocol = Util.getPhotocol(gridView, "#79b93f");
            int rowCount = Util.getRowCount(photocol);
            if (rowCount == forms.length()) {
                bu.setText(edit.equals("1") ? getContext().getResources().getString(R.string.edit) : getContext().getResources().getString(R.string.submit));
            } else {
                String text = getContext().getResources().getString(R.string.sport_game_jackpot_text).replaceAll("count", Integer.toString(rowCount)).replaceAll("maxCount", Integer.toString(forms.length())) + "</font>";
                bu.setText(Html.fromHtml(text));
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (edit.equals("1")) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Set Button - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Set Button - Error: " + e.getMessage());
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void setViewPager() {
        if (viewPager == null)
            return;
        try {
            String photocol = Util.getPhotocol(gridView, "#79b93f");
            int rowCount = Util.getRowCount(photocol);

            // Page follows the filled share of forms in quarters
            if (rowCount == 0) {
                viewPager.setCurrentItem(0);
            } else if (rowCount <= forms.length() / 4) {
                viewPager.setCurrentItem(1);
            } else if (rowCount <= forms.length() * 2 / 4) {
                viewPager.setCurrentItem(2);
            } else if (rowCount <= forms.length() * 3 / 4) {
                viewPager.setCurrentItem(3);
            } else if (rowCount <= forms.length()) {
                viewPager.setCurrentItem(4);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (edit.equals("1")) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Set View Pager - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Set View Pager - Error: " + e.getMessage());
                }
            } catch (Exception ignored) {
            }
        }
    }

    class Item {
        private int row;

        private String sport, sportText, totalPeriod, matchId, type, typeText, period, periodText, extraType, extraTypeText, extraValue, host, guest;

        private long deadline;

        private String state;

        private JSONObject result;

        private String photo;

        Item(int row, String sport, String sportText, String totalPeriod, String matchId, String type, String typeText, String period, String periodText, String extraType, String extraTypeText, String extraValue, String host, String guest, long deadline, String state, JSONObject result, String photo) {
            this.row = row;
            this.sport = sport;
            this.sportText = sportText;
            this.totalPeriod = totalPeriod;
            this.matchId = matchId;
            this.type = type;
            this.typeText = typeText;
            this.period = period;
            this.periodText = periodText;
            this.extraType = extraType;
            this.extraTypeText = extraTypeText;
            this.extraValue = extraValue;
            this.host = host;
            this.guest = guest;
            this.deadline = deadline;
            this.state = state;
            this.result = result;
            this.photo = photo;
        }

        public int getRow() {
            return row;
        }

        public String getSport() {
            return sport;
        }

        public String getSportText() {
            return sportText;
        }

        public String getTotalPeriod() {
            return totalPeriod;
        }

        public String getMatchId() {
            return matchId;
        }

        public String getType() {
            return type;
        }

        public String getTypeText() {
            return typeText;
        }

        public String getPeriod() {
            return period;
        }

        public String getPeriodText() {
            return periodText;
        }

        public String getExtraType() {
            return extraType;
        }

        public String getExtraTypeText() {
            return extraTypeText;
        }

        public String getExtraValue() {
            return extraValue;
        }

        public String getHost() {
            return host;
        }

        public String getGuest() {
            return guest;
        }

        public long getDeadline() {
            return deadline;
        }

        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public String getState() {
            return state;
        }

        public JSONObject getResult() {
            return result;
        }

        public String getPhoto() {
            return photo;
        }
    }

    class Adapter1 extends ArrayAdapter<Item> {
        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        Adapter1(Context context, ArrayList<Item> arrayList) {
            super(context, R.layout.virtual_ticket_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }
    }
}
