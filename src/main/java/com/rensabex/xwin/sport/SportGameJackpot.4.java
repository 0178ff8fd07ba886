package com.rensabex.xwin.sport;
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

public class SportGameJackpot extends Fragment {

    private View view;
    private ViewPager viewPager;
    private CustomGridView gridView;
    private TextView cost;

    private String type;
    private JSONArray forms;
    private double formRatio;
    private long deadline;
    private String edit;
    private String ticketId;

    private String gameId;
    private String typeText;

    private void setCost() {
        try {
            String photocol = Util.getPhotocol(gridView, "#FFCC00");

            if (photocol.equals("0")) {
                return;
            }

            String amount = Util.getAmount(photocol, false, formRatio);
            if(amount.equals("-1")) {
                return;
            } else {
                double cst = Double.parseDouble(amount);
                cost.setText(Util.format(cst));
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                View view = toast.getView();
                if (view != null) {
                    view.setBackgroundResource(R.drawable.toast);
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (edit.equals("1")) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Set Cost - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Set Cost - Error: " + e.getMessage());
                }
            } catch (Exception f) {
                // Do Nothing
            }
        }
    }

    private void setButton() {
        try {
            Button button = (Button) view.findViewById(R.id.bu);
            if (button == null) {
                return;
            }
            int rowCount = Util.getRowCount(Util.getPhotocol(gridView, "#FFCC00"));
            if (rowCount == forms.length()) {
                button.setText(edit.equals("1") ? getContext().getResources().getString(R.string.edit) : getContext().getResources().getString(R.string.submit));
            } else {
                String text = getContext().getResources().getString(R.string.sport_game_jackpot_text);
                text = text.replaceAll("count", Integer.toString(rowCount));
                text = text.replaceAll("maxCount", Integer.toString(forms.length()));
                text += "</font>";
                button.setText(Html.fromHtml(text));
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                View view = toast.getView();
                if (view != null) {
                    view.setBackgroundResource(R.drawable.toast);
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (edit.equals("1")) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Set Button - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Set Button - Error: " + e.getMessage());
                }
            } catch (Exception f) {
                // Do Nothing
            }
        }
    }

    private void setViewPager() {
        if (viewPager == null) {
            return;
        }

        try {
            int rowCount = Util.getRowCount(Util.getPhotocol(gridView, "#FFCC00"));
            if (rowCount == 0) {
                viewPager.setCurrentItem(0);
            } else if (rowCount <= forms.length() * 1 / 4) {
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
                View view = toast.getView();
                if (view != null) {
                    view.setBackgroundResource(R.drawable.toast);
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (edit.equals("1")) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Set View Pager - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Set View Pager - Error: " + e.getMessage());
                }
            } catch (Exception f) {
                // Do Nothing
            }
        }
    }

    class Item {
        private int row;
        private String sport;
        private String sportText;
        private String totalPeriod;
        private String matchId;
        private String type;
        private String typeText;
        private String period;
        private String periodText;
        private String extraType;
        private String extraTypeText;
        private String extraValue;
        private String host;
        private String guest;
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
            super(context, R.layout.sport_ticket_item, arrayList);

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            this.typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

    }
}
