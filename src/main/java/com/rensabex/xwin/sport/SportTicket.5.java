package com.rensabex.xwin.sport;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class SportTicket extends Fragment {

    class Adapter extends ArrayAdapter<Item> {

        class ViewHolder {
            RelativeLayout relativeLayout;
            ImageView info;
            LinearLayout linearLayout;
            RelativeLayout infoParent;
            TextView host, guest, po_t1, po_t2, type, deadline, photo1, photo2, photo3;
            RelativeLayout sc_t1;
            RelativeLayout sc_t2;
            TextView sc_p0_t1;
            TextView sc_p0_t2;

            GifImageView live;
            TextView extra;
            TextView minute;

            View segment1;
            View segment2;

            RelativeLayout stateParent;

            TextView state;
        }
    }

    class Item {
        private int row;
        private String sport, sportText, totalPeriod, matchId, type, typeText, period, periodText, extraType, extraTypeText, extraValue, host, guest;
        private long deadline;
        private String state;
        private String minute;
        private JSONObject result;
        private String photo, score = "0";

        Item(int row, String sport, String sportText, String totalPeriod, String matchId, String type, String typeText, String period, String periodText,
             String extraType, String extraTypeText, String extraValue, String host, String guest, long deadline, String state, JSONObject result, String photo) {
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

        public void setState(String state) {
            this.state = state;
        }

        public String getMinute() {
            return minute;
        }

        public void setMinute(String minute) {
            this.minute = minute;
        }

        public JSONObject getResult() {
            return result;
        }

        public void setResult(JSONObject result) {
            this.result = result;
        }

        public String getPhoto() {
            return photo;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }

    private long deadline;
    private String typeText;

}
