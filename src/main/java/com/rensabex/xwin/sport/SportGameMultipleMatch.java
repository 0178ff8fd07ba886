/*
 * Shows every bet form the server offers for one match of a multiple-bet game, for each period,
 * and lets the user add, switch or remove one pick per form in the shared list
 * SportGameMultiple.matches. Becoming visible calls update, which checks the loading flag and
 * posts get. get sends a Volley POST; its response handler builds one Item per form type and
 * period whose rate keys exist and binds them through Adapter into the grid. A click on a rate
 * cell goes to editMatches, and a change of Total or Handicap line goes to updateSelectedExtra.
 * Both edit SportGameMultiple.matches in place and then call SportGameMultiple.setAmount and
 * setButton; onStop cancels requests and flags a reload for onStart.
 */
package com.rensabex.xwin.sport;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.SpinnerArrayAdapter;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs arguments "sp", "spt" and "mid". It also reads and writes the static fields game, matches
 * and amount of SportGameMultiple, so those must hold data before a load or a pick happens here.
 */
public class SportGameMultipleMatch extends Fragment {
    /**
     * Root view kept from onViewCreated, so the response handler, which runs later, can find the
     * header texts, the grid and its container.
     */
    private View view;
    /**
     * Copied from the arguments "sp" and "spt". sport goes into the request and into every Item;
     * sportText only into Items, for the row header and the stored entry.
     */
    private String sport, sportText;
    /**
     * Copied from argument "mid" and sent as "mid" in the request. The Items themselves take the
     * match id from the response's "mid".
     */
    private String matchId;
    /**
     * Hidden again by the response and error handlers once a load ends or fails.
     */
    private AVLoadingIndicatorView progressBar;
    /**
     * Shows the network, server or retry text after a failed load; a click on it runs update
     * again.
     */
    private Button retry;
    /**
     * Created lazily in get and set back to null in onStop, so a fragment that was stopped builds
     * a new queue on its next fetch.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from update until the response or error listener has run. While it is true, further
     * update calls do nothing, so only one fetch is queued at a time.
     */
    private boolean loading = false;
    /**
     * Set by onStop only when it cancels a fetch that was still running; onStart reads it and
     * clears it.
     */
    private boolean reload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.sport_game_multiple_match, container, false);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Saved for get, which runs later from a posted Runnable and from the Volley
            // callbacks.
            this.view = view;

            // Writes an "Enter" event with tag "142" through DBHelper.addTrack; the same tag marks
            // every event this fragment records.
            DBHelper dbHelper = new DBHelper(getContext());
            dbHelper.addTrack(getContext(), "142", "Enter");

            // If the arguments bundle is missing, getString throws a NullPointerException. That
            // exception reaches the catch below, which shows the error toast; in that case the
            // retry listener is never attached.
            Bundle bundle = getArguments();
            sport = bundle.getString("sp");
            sportText = bundle.getString("spt");
            matchId = bundle.getString("mid");
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);

            // A retry click goes through update, so it is ignored while a fetch is still running.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
        } catch (Exception ex) {
            // Setup failures only show a generic toast and add a tracking entry. The inner try
            // swallows any error raised while reporting, so this method never throws.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "142", "Error: " + ex.getMessage());
            } catch (Exception ex1) {
            }
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            try {
                // Handler() binds to the calling thread's Looper, so update runs on that thread
                // after 100 ms. Any exception thrown while posting is ignored.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        update();
                    }
                }, 100);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-fetches only when onStop interrupted a load. A fragment whose load had already
        // finished keeps the grid it showed before it was stopped.
        if (reload) {
            reload = false;
            update();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                // The filter returns true for every request, so all requests on this queue are
                // cancelled. Volley then delivers no response or error to their listeners, so none
                // of them touches the views after the stop.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // With the queue set to null, the next get call builds a new one through
                // Volley.newRequestQueue.
                requestQueue = null;
            }
            // A cancelled request never runs its listener, so loading would stay true. Clearing it
            // here lets the next update start a fetch, and reload records that the fetch must be
            // repeated in onStart.
            if (loading) reload = true;
            loading = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Called from the spinner listeners when the user picks another Total or Handicap line. It
     * writes the line's "ty", "tyt" and "va" as exty, extyt and exva, plus a new "ra", into every
     * stored entry with the same sport, match id, form type and period. After that it refreshes
     * the amount and the button. Example: photo2 is "1" and the new line has ov "1.85" and un
     * "1.95", so "ra" becomes "1.85".
     */
    private void updateSelectedExtra(Item item, JSONObject jsonObjectExtra, String rate2, String rate3) throws Exception {
        // photo2 is checked before photo3. Cell 1 is never shown for form types 3 and 7, so a pick
        // on it does not take part here.
        String rate = item.getPhoto2().equals("1") ? rate2 : item.getPhoto3().equals("1") ? rate3 : null;
        // When neither the second nor the third cell is picked, no entry is touched and setAmount
        // and setButton are not called.
        if (rate == null) {
            return;
        }
        // Walks the whole array rather than stopping at the first hit, so duplicate entries for
        // the same form and period would all be updated.
        for (int i = 0; i < SportGameMultiple.matches.length(); i++) {
            JSONObject matchMultiple = SportGameMultiple.matches.getJSONObject(i);
            if (matchMultiple.getString("sp").equals(item.getSport()) && matchMultiple.getString("mid").equals(item.getMatchId()) && matchMultiple.getString("ty").equals(item.getFormType()) && matchMultiple.getString("pe").equals(item.getPeriod())) {
                matchMultiple.put("exty", jsonObjectExtra.getString("ty"));
                matchMultiple.put("extyt", jsonObjectExtra.getString("tyt"));
                matchMultiple.put("exva", jsonObjectExtra.getString("va"));
                matchMultiple.put("ra", rate);
            }
        }
        SportGameMultiple.setAmount(getContext(), getActivity());
        SportGameMultiple.setButton(getContext(), getActivity());
    }

    /**
     * Holds one bet form for one period of the match. It carries sport, match id, form type code
     * and period index as strings, the display texts, host, guest and time, the rates object of
     * the response, and three "0"/"1" pick flags for the three rate cells.
     */
    class Item {
        private String sport, sportText;
        private String matchId, formType, formTypeText, period, periodText;
        private String host, guest, dateTime;
        /**
         * Milliseconds from the moment the Item was built until the match time "dat". It is
         * negative once that time has passed.
         */
        private long deadline;
        /**
         * The same JSONObject instance is given to every Item built from one response. The Adapter
         * and editMatches look up keys in it by form type and period.
         */
        private JSONObject rates;
        /**
         * Each flag is "1" when its rate cell is picked and "0" otherwise. They start from the
         * stored entry's ph1 to ph3, and editMatches changes them together with the cell colours.
         */
        private String photo1, photo2, photo3;

        Item(String sport, String sportText, String matchId, String formType, String formTypeText, String period, String periodText, String host, String guest, String dateTime, long deadline, JSONObject rates, String photo1, String photo2, String photo3) {
            this.sport = sport;
            this.sportText = sportText;
            this.matchId = matchId;
            this.formType = formType;
            this.formTypeText = formTypeText;
            this.period = period;
            this.periodText = periodText;
            this.host = host;
            this.guest = guest;
            this.dateTime = dateTime;
            this.deadline = deadline;
            this.rates = rates;
            this.photo1 = photo1;
            this.photo2 = photo2;
            this.photo3 = photo3;
        }

        public String getSport() {
            return sport;
        }

        public String getSportText() {
            return sportText;
        }

        public String getMatchId() {
            return matchId;
        }

        public String getFormType() {
            return formType;
        }

        public String getFormTypeText() {
            return formTypeText;
        }

        public String getPeriod() {
            return period;
        }

        public String getPeriodText() {
            return periodText;
        }

        public String getHost() {
            return host;
        }

        public String getGuest() {
            return guest;
        }

        public String getDateTime() {
            return dateTime;
        }

        public long getDeadline() {
            return deadline;
        }

        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public JSONObject getRates() {
            return rates;
        }

        public String getPhoto1() {
            return photo1;
        }

        public void setPhoto1(String photo1) {
            this.photo1 = photo1;
        }

        public String getPhoto2() {
            return photo2;
        }

        public void setPhoto2(String photo2) {
            this.photo2 = photo2;
        }

        public String getPhoto3() {
            return photo3;
        }

        public void setPhoto3(String photo3) {
            this.photo3 = photo3;
        }
    }

    /**
     * Binds each Item to a grid row made of a header, a help icon, an optional line spinner and up
     * to three rate cells. Row views are recycled, and a ViewHolder is kept in each row's tag.
     */
    class Adapter extends ArrayAdapter<Item> {
        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        /**
         * Loaded once per adapter and applied to the header, the spinner label and all rate texts
         * and labels.
         */
        private Typeface typeface;

        Adapter(Context context, ArrayList<Item> arrayList) {
            super(context, R.layout.sport_game_multiple_match_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            this.typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Stays null if the bind fails before a holder is found; the catch then only adds a
            // tracking entry.
            ViewHolder viewHolder = null;
            try {
                // A new row is inflated and its views looked up only once. A recycled row reuses
                // the holder from its tag, so every text, visibility, colour and listener set
                // below must be reset on each bind, or the row would show another Item's state.
                if (convertView == null) {
                    // Inflated with a null parent, so layout parameters from the item layout's
                    // root are not applied against the grid.
                    convertView = layoutInflater.inflate(R.layout.sport_game_multiple_match_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.type = convertView.findViewById(R.id.ty);
                    viewHolder.question = convertView.findViewById(R.id.qu);
                    viewHolder.extraParent = convertView.findViewById(R.id.exp);
                    viewHolder.extraText = convertView.findViewById(R.id.ext);
                    viewHolder.extraImage = convertView.findViewById(R.id.exi);
                    viewHolder.extra = convertView.findViewById(R.id.ex);
                    viewHolder.rate1Parent = convertView.findViewById(R.id.ra1p);
                    viewHolder.rate1Text = convertView.findViewById(R.id.ra1t);
                    viewHolder.rate1 = convertView.findViewById(R.id.ra1);
                    viewHolder.rate2Parent = convertView.findViewById(R.id.ra2p);
                    viewHolder.rate2Text = convertView.findViewById(R.id.ra2t);
                    viewHolder.rate2 = convertView.findViewById(R.id.ra2);
                    viewHolder.rate3Parent = convertView.findViewById(R.id.ra3p);
                    viewHolder.rate3Text = convertView.findViewById(R.id.ra3t);
                    viewHolder.rate3 = convertView.findViewById(R.id.ra3);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Joins sport text, form text and period text, for example "Football", "Total" and
                // "1st Half" become "Football | Total | 1st Half".
                String typeText = arrayList.get(position).getSportText() + " | " + arrayList.get(position).getFormTypeText() + " | " + arrayList.get(position).getPeriodText();
                viewHolder.type.setText(typeText);
                viewHolder.type.setTypeface(typeface);
                // The listener is set again on every bind because position changes when the row is
                // recycled. It opens SportFormTypeDialogFragment with sport, form type and period
                // in its arguments.
                viewHolder.question.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("sp", arrayList.get(position).getSport());
                            bundle.putString("fty", arrayList.get(position).getFormType());
                            bundle.putString("pe", arrayList.get(position).getPeriod());
                            SportFormTypeDialogFragment sportFormTypeDialogFragment = new SportFormTypeDialogFragment();
                            sportFormTypeDialogFragment.setArguments(bundle);
                            sportFormTypeDialogFragment.show(getActivity().getSupportFragmentManager(), "SportFormTypeDialogFragment");

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "142", "Get View - Click Question");
                        } catch (Exception ex) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "142", "Get View - Click Question - Error: " + ex.getMessage());
                            } catch (Exception ex1) {
                            }
                        }
                    }
                });

                // Rate keys are built from the form type and the period index. A missing key
                // throws a JSONException, and the catch at the end leaves the row only partly
                // bound.
                final JSONObject rates = arrayList.get(position).getRates();
                // Only form types 3 and 7 carry a list of lines and show the spinner; every other
                // type hides the line area. parseInt throws on a non-numeric code, which ends the
                // bind in the catch.
                int formType = Integer.parseInt(arrayList.get(position).getFormType());
                if (formType == 3) {
                    viewHolder.extraText.setText("Total");
                    viewHolder.extraText.setTypeface(typeface);
                    ArrayList<String> arrayListExtra = new ArrayList<String>();
                    // Lines are read from the array under "ou_" plus "p" and the period, for
                    // example "ou_p0". Each spinner entry joins "va" and "tyt", so "2.5" and
                    // "Goals" give "2.5 Goals".
                    JSONArray jsonArrayExtra = rates.getJSONArray("ou_p" + arrayList.get(position).getPeriod());
                    for (int i = 0; i < jsonArrayExtra.length(); i++) {
                        arrayListExtra.add(jsonArrayExtra.getJSONObject(i).getString("va") + " " + jsonArrayExtra.getJSONObject(i).getString("tyt"));
                    }
                    SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(getContext(), R.layout.spinner_item_5, arrayListExtra);
                    viewHolder.extra.setAdapter(adapter);
                    viewHolder.extra.setSelection(Integer.MIN_VALUE, true);
                    // The holder is copied into a final local so the anonymous listener can reach
                    // this row's rate views.
                    final ViewHolder finalViewHolder = viewHolder;
                    // On a line change, the shown OVER and UNDER rates are replaced by that line's
                    // "ov" and "un". A stored pick is updated through updateSelectedExtra. The
                    // array is read again from rates, using the selected position, when the event
                    // fires.
                    viewHolder.extra.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long id) {
                            try {
                                JSONArray jsonArrayExtra = rates.getJSONArray("ou_p" + arrayList.get(position).getPeriod());
                                JSONObject jsonObjectExtra = jsonArrayExtra.getJSONObject(selectedPosition);
                                if (jsonObjectExtra != null) {
                                    finalViewHolder.rate2.setText(jsonObjectExtra.getString("ov"));
                                    finalViewHolder.rate3.setText(jsonObjectExtra.getString("un"));
                                    updateSelectedExtra(arrayList.get(position), jsonObjectExtra, jsonObjectExtra.getString("ov"), jsonObjectExtra.getString("un"));
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // The spinner and its arrow image are active only with two or more lines. A
                    // single line stays visible but cannot be changed.
                    viewHolder.extra.setEnabled(jsonArrayExtra.length() > 1);
                    viewHolder.extraImage.setVisibility(jsonArrayExtra.length() > 1 ? View.VISIBLE : View.GONE);
                    viewHolder.extraParent.setVisibility(View.VISIBLE);
                } else if (formType == 7) {
                    viewHolder.extraText.setText("Handicap");
                    viewHolder.extraText.setTypeface(typeface);
                    ArrayList<String> arrayListExtra = new ArrayList<String>();
                    // Handicap lines sit under "ah_" plus "p" and the period. The second and third
                    // cells read "on" and "tw" instead of "ov" and "un".
                    JSONArray jsonArrayExtra = rates.getJSONArray("ah_p" + arrayList.get(position).getPeriod());
                    for (int i = 0; i < jsonArrayExtra.length(); i++) {
                        arrayListExtra.add(jsonArrayExtra.getJSONObject(i).getString("va") + " " + jsonArrayExtra.getJSONObject(i).getString("tyt"));
                    }
                    SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(getContext(), R.layout.spinner_item_5, arrayListExtra);
                    viewHolder.extra.setAdapter(adapter);
                    viewHolder.extra.setSelection(Integer.MIN_VALUE, true);
                    final ViewHolder finalViewHolder = viewHolder;
                    viewHolder.extra.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long id) {
                            try {
                                JSONArray jsonArrayExtra = rates.getJSONArray("ah_p" + arrayList.get(position).getPeriod());
                                JSONObject jsonObjectExtra = jsonArrayExtra.getJSONObject(selectedPosition);
                                if (jsonObjectExtra != null) {
                                    finalViewHolder.rate2.setText(jsonObjectExtra.getString("on"));
                                    finalViewHolder.rate3.setText(jsonObjectExtra.getString("tw"));
                                    updateSelectedExtra(arrayList.get(position), jsonObjectExtra, jsonObjectExtra.getString("on"), jsonObjectExtra.getString("tw"));
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    viewHolder.extra.setEnabled(jsonArrayExtra.length() > 1);
                    viewHolder.extraImage.setVisibility(jsonArrayExtra.length() > 1 ? View.VISIBLE : View.GONE);
                    viewHolder.extraParent.setVisibility(View.VISIBLE);
                } else {
                    // Any other form type hides the whole line area. A recycled row that showed a
                    // spinner before keeps its old adapter, but the spinner is out of sight.
                    viewHolder.extraParent.setVisibility(View.GONE);
                }

                // Cell 1 exists only for form types 2, 5 and 8. For type 2 in period 1, for
                // example, it reads the key "ox2_p1_1"; every other type hides the cell.
                switch (Integer.parseInt(arrayList.get(position).getFormType())) {
                    case 2:
                        viewHolder.rate1Text.setText("1");
                        viewHolder.rate1.setText(rates.getString("ox2_p" + arrayList.get(position).getPeriod() + "_1"));
                        viewHolder.rate1Parent.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        viewHolder.rate1Text.setText("1X");
                        viewHolder.rate1.setText(rates.getString("dc_p" + arrayList.get(position).getPeriod() + "_1x"));
                        viewHolder.rate1Parent.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        viewHolder.rate1Text.setText("1");
                        viewHolder.rate1.setText(rates.getString("tsf_p" + arrayList.get(position).getPeriod() + "_1"));
                        viewHolder.rate1Parent.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.rate1Parent.setVisibility(View.GONE);
                        break;
                }
                viewHolder.rate1Text.setTypeface(typeface);
                viewHolder.rate1.setTypeface(typeface);
                // Grey marks an unpicked cell and yellow a picked one, based on photo1. The colour
                // is set even when the cell is hidden, so a recycled row does not keep another
                // Item's highlight.
                viewHolder.rate1.setBackgroundColor(Color.parseColor(arrayList.get(position).getPhoto1().equals("0") ? "#999999" : "#FFCC00"));
                final ViewHolder finalViewHolder1 = viewHolder;
                // The listener takes the Item from the list at click time and passes all three
                // rate views, so editMatches can recolour every cell of the row in one step.
                viewHolder.rate1Parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Item item = arrayList.get(position);
                            editMatches("1", item, finalViewHolder1.extra, finalViewHolder1.rate1, finalViewHolder1.rate2, finalViewHolder1.rate3);
                        } catch (Exception ignored) {
                        }
                    }
                });

                // Cell 2 is shown for form types 2 to 12. For types 3 and 7 it reads the spinner's
                // current line, which works only because the spinner got its adapter earlier in
                // this same bind.
                switch (Integer.parseInt(arrayList.get(position).getFormType())) {
                    case 2:
                        viewHolder.rate2Text.setText("X");
                        viewHolder.rate2.setText(rates.getString("ox2_p" + arrayList.get(position).getPeriod() + "_x"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        viewHolder.rate2Text.setText("OVER");
                        viewHolder.rate2.setText(rates.getJSONArray("ou_p" + arrayList.get(position).getPeriod()).getJSONObject(viewHolder.extra.getSelectedItemPosition()).getString("ov"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        viewHolder.rate2Text.setText("1");
                        viewHolder.rate2.setText(rates.getString("dnb_p" + arrayList.get(position).getPeriod() + "_1"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        viewHolder.rate2Text.setText("12");
                        viewHolder.rate2.setText(rates.getString("dc_p" + arrayList.get(position).getPeriod() + "_12"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        viewHolder.rate2Text.setText("YES");
                        viewHolder.rate2.setText(rates.getString("bts_p" + arrayList.get(position).getPeriod() + "_ye"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        viewHolder.rate2Text.setText("1");
                        viewHolder.rate2.setText(rates.getJSONArray("ah_p" + arrayList.get(position).getPeriod()).getJSONObject(viewHolder.extra.getSelectedItemPosition()).getString("on"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        viewHolder.rate2Text.setText("NONE");
                        viewHolder.rate2.setText(rates.getString("tsf_p" + arrayList.get(position).getPeriod() + "_no"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        viewHolder.rate2Text.setText("YES");
                        viewHolder.rate2.setText(rates.getString("pe_p" + arrayList.get(position).getPeriod() + "_ye"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 10:
                        viewHolder.rate2Text.setText("YES");
                        viewHolder.rate2.setText(rates.getString("so_p" + arrayList.get(position).getPeriod() + "_ye"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                        viewHolder.rate2Text.setText("EVEN");
                        viewHolder.rate2.setText(rates.getString("eo_p" + arrayList.get(position).getPeriod() + "_ev"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 12:
                        viewHolder.rate2Text.setText("1");
                        viewHolder.rate2.setText(rates.getString("o2_p" + arrayList.get(position).getPeriod() + "_1"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.rate2Parent.setVisibility(View.GONE);
                        break;
                }
                viewHolder.rate2Text.setTypeface(typeface);
                viewHolder.rate2.setTypeface(typeface);
                // Highlight for cell 2 comes from photo2, with the same grey and yellow rule as
                // cell 1.
                viewHolder.rate2.setBackgroundColor(Color.parseColor(arrayList.get(position).getPhoto2().equals("0") ? "#999999" : "#FFCC00"));
                final ViewHolder finalViewHolder2 = viewHolder;
                // Passes "2" so editMatches knows the second cell was clicked and stores its shown
                // text as the rate.
                viewHolder.rate2Parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Item item = arrayList.get(position);
                            editMatches("2", item, finalViewHolder2.extra, finalViewHolder2.rate1, finalViewHolder2.rate2, finalViewHolder2.rate3);
                        } catch (Exception ignored) {
                        }
                    }
                });

                // Cell 3 mirrors cell 2 for the same types: UNDER for Total, "tw" for Handicap,
                // and the second-team, NO or ODD outcome for the others. For types 3 and 7 it also
                // depends on the spinner adapter set above.
                switch (Integer.parseInt(arrayList.get(position).getFormType())) {
                    case 2:
                        viewHolder.rate3Text.setText("2");
                        viewHolder.rate3.setText(rates.getString("ox2_p" + arrayList.get(position).getPeriod() + "_2"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        viewHolder.rate3Text.setText("UNDER");
                        viewHolder.rate3.setText(rates.getJSONArray("ou_p" + arrayList.get(position).getPeriod()).getJSONObject(viewHolder.extra.getSelectedItemPosition()).getString("un"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        viewHolder.rate3Text.setText("2");
                        viewHolder.rate3.setText(rates.getString("dnb_p" + arrayList.get(position).getPeriod() + "_2"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        viewHolder.rate3Text.setText("2X");
                        viewHolder.rate3.setText(rates.getString("dc_p" + arrayList.get(position).getPeriod() + "_2x"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        viewHolder.rate3Text.setText("NO");
                        viewHolder.rate3.setText(rates.getString("bts_p" + arrayList.get(position).getPeriod() + "_no"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        viewHolder.rate3Text.setText("2");
                        viewHolder.rate3.setText(rates.getJSONArray("ah_p" + arrayList.get(position).getPeriod()).getJSONObject(viewHolder.extra.getSelectedItemPosition()).getString("tw"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        viewHolder.rate3Text.setText("2");
                        viewHolder.rate3.setText(rates.getString("tsf_p" + arrayList.get(position).getPeriod() + "_2"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        viewHolder.rate3Text.setText("NO");
                        viewHolder.rate3.setText(rates.getString("pe_p" + arrayList.get(position).getPeriod() + "_no"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 10:
                        viewHolder.rate3Text.setText("NO");
                        viewHolder.rate3.setText(rates.getString("so_p" + arrayList.get(position).getPeriod() + "_no"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                        viewHolder.rate3Text.setText("ODD");
                        viewHolder.rate3.setText(rates.getString("eo_p" + arrayList.get(position).getPeriod() + "_od"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 12:
                        viewHolder.rate3Text.setText("2");
                        viewHolder.rate3.setText(rates.getString("o2_p" + arrayList.get(position).getPeriod() + "_2"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.rate3Parent.setVisibility(View.GONE);
                        break;
                }
                viewHolder.rate3Text.setTypeface(typeface);
                viewHolder.rate3.setTypeface(typeface);
                // Highlight for cell 3 comes from photo3.
                viewHolder.rate3.setBackgroundColor(Color.parseColor(arrayList.get(position).getPhoto3().equals("0") ? "#999999" : "#FFCC00"));
                final ViewHolder finalViewHolder3 = viewHolder;
                // Passes "3"; a failure inside the click handler is ignored here because
                // editMatches reports its own errors.
                viewHolder.rate3Parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Item item = arrayList.get(position);
                            editMatches("3", item, finalViewHolder3.extra, finalViewHolder3.rate1, finalViewHolder3.rate2, finalViewHolder3.rate3);
                        } catch (Exception ignored) {
                        }
                    }
                });
            } catch (Exception ex) {
                try {
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "142", "Get View - Error: " + ex.getMessage());
                } catch (Exception ignored) {
                }
            }

            // Returned even when binding failed, so the grid still gets a view for this position.
            return convertView;
        }

        /**
         * Caches the row's views so findViewById runs once per inflated row, not once per bind.
         */
        class ViewHolder {
            TextView type;
            ImageView question;
            LinearLayout extraParent;
            TextView extraText;
            ImageView extraImage;
            Spinner extra;
            LinearLayout rate1Parent;
            TextView rate1Text;
            TextView rate1;
            LinearLayout rate2Parent;
            TextView rate2Text;
            TextView rate2;
            LinearLayout rate3Parent;
            TextView rate3Text;
            TextView rate3;
        }
    }

    /**
     * Sets loading and hides retry at once, then runs get 100 ms later through a Handler. A second
     * call while loading is true does nothing, so repeated visibility changes or retry clicks
     * cannot queue parallel fetches.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                retry.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "142", "Error: " + ex.getMessage());
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Builds one POST whose fields come from a JSON object with "on", "sp", "mid" and "gty". The
     * success listener fills the grid; the error listener shows a network or server message. Both
     * end by clearing loading so update can run again.
     */
    private void get() {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "18");
            parameters.put("sp", sport);
            parameters.put("mid", matchId);
            // Reads "ty" from SportGameMultiple.game. If game or its "ty" is missing, this throws
            // into the outer catch, which shows the generic toast before any request is queued.
            parameters.put("gty", SportGameMultiple.game.getString("ty"));

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/game.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A body counts as data only if it is non-null, contains no "DOCTYPE" and
                        // is not "0". Otherwise the device's connectivity decides between the
                        // network error text and the server error text.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONObject data = new JSONObject(response.trim());
                            // "pes" holds the period names, indexed like the period numbers in the
                            // rate keys; "ras" holds every rate of the match.
                            final JSONArray periods = data.getJSONArray("pes");
                            final JSONObject rates = data.getJSONObject("ras");
                            // This typeface differs from the one the Adapter uses and applies only
                            // to the host and guest names.
                            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                            TextView ho = view.findViewById(R.id.ho);
                            ho.setText(data.getString("ho"));
                            ho.setTypeface(typeface);

                            TextView gu = view.findViewById(R.id.gu);
                            gu.setText(data.getString("gu"));
                            gu.setTypeface(typeface);

                            ArrayList<Item> arrayList = new ArrayList<Item>();
                            // For each period index below "tp", each form type from 2 to 12 gets
                            // an Item only when all of its required keys exist. Example: tp 2 with
                            // ox2_p0_1, ox2_p0_x, ox2_p0_2 and ou_p1 gives two Items, 1X2 for
                            // period 0 and then Total for period 1. Items are ordered by period
                            // first, then by form type.
                            for (int i = 0; i < data.getInt("tp"); i++) {
                                if (rates.has("ox2_p" + i + "_1") && rates.has("ox2_p" + i + "_x") && rates.has("ox2_p" + i + "_2")) {
                                    // Looks up a pick already stored for the same sport, match,
                                    // form and period, so the row opens with its ph1 to ph3 flags;
                                    // if none is stored, all three flags start at "0".
                                    JSONObject matchMultiple = SportGameMultiple.getMatch(getContext(), sport, data.getString("mid"), Integer.toString(2), Integer.toString(i));
                                    // "dat" is read twice: as a string, kept for display and
                                    // storage, and as a long, from which the current time in
                                    // milliseconds is subtracted to get the deadline.
                                    Item item = new Item(sport, sportText, data.getString("mid"), Integer.toString(2), getString(R.string.sport_type_1X2), Integer.toString(i), periods.getString(i), data.getString("ho"), data.getString("gu"), data.getString("dat"), data.getLong("dat") - new Date().getTime(), rates, matchMultiple != null ? matchMultiple.getString("ph1") : "0", matchMultiple != null ? matchMultiple.getString("ph2") : "0", matchMultiple != null ? matchMultiple.getString("ph3") : "0");
                                    arrayList.add(item);
                                }
                                // Total and Handicap need only their array key, not one key per
                                // outcome, because their rates sit inside the line objects.
                                if (rates.has("ou_p" + i)) {
                                    JSONObject matchMultiple = SportGameMultiple.getMatch(getContext(), sport, data.getString("mid"), Integer.toString(3), Integer.toString(i));
                                    Item item = new Item(sport, sportText, data.getString("mid"), Integer.toString(3), getString(R.string.sport_type_ou), Integer.toString(i), periods.getString(i), data.getString("ho"), data.getString("gu"), data.getString("dat"), data.getLong("dat") - new Date().getTime(), rates, matchMultiple != null ? matchMultiple.getString("ph1") : "0", matchMultiple != null ? matchMultiple.getString("ph2") : "0", matchMultiple != null ? matchMultiple.getString("ph3") : "0");
                                    arrayList.add(item);
                                }
                                if (rates.has("dnb_p" + i + "_1") && rates.has("dnb_p" + i + "_2")) {
                                    JSONObject matchMultiple = SportGameMultiple.getMatch(getContext(), sport, data.getString("mid"), Integer.toString(4), Integer.toString(i));
                                    Item item = new Item(sport, sportText, data.getString("mid"), Integer.toString(4), getString(R.string.sport_type_dnb), Integer.toString(i), periods.getString(i), data.getString("ho"), data.getString("gu"), data.getString("dat"), data.getLong("dat") - new Date().getTime(), rates, matchMultiple != null ? matchMultiple.getString("ph1") : "0", matchMultiple != null ? matchMultiple.getString("ph2") : "0", matchMultiple != null ? matchMultiple.getString("ph3") : "0");
                                    arrayList.add(item);
                                }
                                if (rates.has("dc_p" + i + "_1x") && rates.has("dc_p" + i + "_12") && rates.has("dc_p" + i + "_2x")) {
                                    JSONObject matchMultiple = SportGameMultiple.getMatch(getContext(), sport, data.getString("mid"), Integer.toString(5), Integer.toString(i));
                                    Item item = new Item(sport, sportText, data.getString("mid"), Integer.toString(5), getString(R.string.sport_type_dc), Integer.toString(i), periods.getString(i), data.getString("ho"), data.getString("gu"), data.getString("dat"), data.getLong("dat") - new Date().getTime(), rates, matchMultiple != null ? matchMultiple.getString("ph1") : "0", matchMultiple != null ? matchMultiple.getString("ph2") : "0", matchMultiple != null ? matchMultiple.getString("ph3") : "0");
                                    arrayList.add(item);
                                }
                                if (rates.has("bts_p" + i + "_ye") && rates.has("bts_p" + i + "_no")) {
                                    JSONObject matchMultiple = SportGameMultiple.getMatch(getContext(), sport, data.getString("mid"), Integer.toString(6), Integer.toString(i));
                                    Item item = new Item(sport, sportText, data.getString("mid"), Integer.toString(6), getString(R.string.sport_type_bts), Integer.toString(i), periods.getString(i), data.getString("ho"), data.getString("gu"), data.getString("dat"), data.getLong("dat") - new Date().getTime(), rates, matchMultiple != null ? matchMultiple.getString("ph1") : "0", matchMultiple != null ? matchMultiple.getString("ph2") : "0", matchMultiple != null ? matchMultiple.getString("ph3") : "0");
                                    arrayList.add(item);
                                }
                                if (rates.has("ah_p" + i)) {
                                    JSONObject matchMultiple = SportGameMultiple.getMatch(getContext(), sport, data.getString("mid"), Integer.toString(7), Integer.toString(i));
                                    Item item = new Item(sport, sportText, data.getString("mid"), Integer.toString(7), getString(R.string.sport_type_ah), Integer.toString(i), periods.getString(i), data.getString("ho"), data.getString("gu"), data.getString("dat"), data.getLong("dat") - new Date().getTime(), rates, matchMultiple != null ? matchMultiple.getString("ph1") : "0", matchMultiple != null ? matchMultiple.getString("ph2") : "0", matchMultiple != null ? matchMultiple.getString("ph3") : "0");
                                    arrayList.add(item);
                                }
                                if (rates.has("tsf_p" + i + "_1") && rates.has("tsf_p" + i + "_no") && rates.has("tsf_p" + i + "_2")) {
                                    JSONObject matchMultiple = SportGameMultiple.getMatch(getContext(), sport, data.getString("mid"), Integer.toString(8), Integer.toString(i));
                                    Item item = new Item(sport, sportText, data.getString("mid"), Integer.toString(8), getString(R.string.sport_type_tsf), Integer.toString(i), periods.getString(i), data.getString("ho"), data.getString("gu"), data.getString("dat"), data.getLong("dat") - new Date().getTime(), rates, matchMultiple != null ? matchMultiple.getString("ph1") : "0", matchMultiple != null ? matchMultiple.getString("ph2") : "0", matchMultiple != null ? matchMultiple.getString("ph3") : "0");
                                    arrayList.add(item);
                                }
                                if (rates.has("pe_p" + i + "_ye") && rates.has("pe_p" + i + "_no")) {
                                    JSONObject matchMultiple = SportGameMultiple.getMatch(getContext(), sport, data.getString("mid"), Integer.toString(9), Integer.toString(i));
                                    Item item = new Item(sport, sportText, data.getString("mid"), Integer.toString(9), getString(R.string.sport_type_pe), Integer.toString(i), periods.getString(i), data.getString("ho"), data.getString("gu"), data.getString("dat"), data.getLong("dat") - new Date().getTime(), rates, matchMultiple != null ? matchMultiple.getString("ph1") : "0", matchMultiple != null ? matchMultiple.getString("ph2") : "0", matchMultiple != null ? matchMultiple.getString("ph3") : "0");
                                    arrayList.add(item);
                                }
                                if (rates.has("so_p" + i + "_ye") && rates.has("so_p" + i + "_no")) {
                                    JSONObject matchMultiple = SportGameMultiple.getMatch(getContext(), sport, data.getString("mid"), Integer.toString(10), Integer.toString(i));
                                    Item item = new Item(sport, sportText, data.getString("mid"), Integer.toString(10), getString(R.string.sport_type_so), Integer.toString(i), periods.getString(i), data.getString("ho"), data.getString("gu"), data.getString("dat"), data.getLong("dat") - new Date().getTime(), rates, matchMultiple != null ? matchMultiple.getString("ph1") : "0", matchMultiple != null ? matchMultiple.getString("ph2") : "0", matchMultiple != null ? matchMultiple.getString("ph3") : "0");
                                    arrayList.add(item);
                                }
                                if (rates.has("eo_p" + i + "_ev") && rates.has("eo_p" + i + "_od")) {
                                    JSONObject matchMultiple = SportGameMultiple.getMatch(getContext(), sport, data.getString("mid"), Integer.toString(11), Integer.toString(i));
                                    Item item = new Item(sport, sportText, data.getString("mid"), Integer.toString(11), getString(R.string.sport_type_eo), Integer.toString(i), periods.getString(i), data.getString("ho"), data.getString("gu"), data.getString("dat"), data.getLong("dat") - new Date().getTime(), rates, matchMultiple != null ? matchMultiple.getString("ph1") : "0", matchMultiple != null ? matchMultiple.getString("ph2") : "0", matchMultiple != null ? matchMultiple.getString("ph3") : "0");
                                    arrayList.add(item);
                                }
                                if (rates.has("o2_p" + i + "_1") && rates.has("o2_p" + i + "_2")) {
                                    JSONObject matchMultiple = SportGameMultiple.getMatch(getContext(), sport, data.getString("mid"), Integer.toString(12), Integer.toString(i));
                                    Item item = new Item(sport, sportText, data.getString("mid"), Integer.toString(12), getString(R.string.sport_type_12), Integer.toString(i), periods.getString(i), data.getString("ho"), data.getString("gu"), data.getString("dat"), data.getLong("dat") - new Date().getTime(), rates, matchMultiple != null ? matchMultiple.getString("ph1") : "0", matchMultiple != null ? matchMultiple.getString("ph2") : "0", matchMultiple != null ? matchMultiple.getString("ph3") : "0");
                                    arrayList.add(item);
                                }
                            }

                            // A new adapter is built on every successful load and replaces the
                            // whole grid, so recycled rows from an older response are not reused.
                            Adapter adapter = new Adapter(getContext(), arrayList);
                            CustomGridView li = view.findViewById(R.id.li);
                            li.setExpanded(true);
                            li.setAdapter(adapter);

                            // The content container is shown only on success; the failure branches
                            // leave its visibility as it was.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setVisibility(View.GONE);
                        } else if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "142", "Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "142", "Error Server");
                        }
                    } catch (Exception ex) {
                        try {
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "142", "Error: " + ex.getMessage());
                        } catch (Exception ex1) {
                        }
                    }
                    // Runs after every branch, including the catch, so a failed parse still frees
                    // update for the next attempt.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "142", "Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "142", "Error Server");
                        }
                    } catch (Exception ex) {
                        // Reached only if updating the views fails; it then shows the generic
                        // toast instead.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "142", "Error: " + ex.getMessage());
                        } catch (Exception ex1) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // Reuses the queue between fetches until onStop clears it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Added after the policy is set, so the request is sent with these retry settings.
            requestQueue.add(stringRequest);
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "142", "Error: " + ex.getMessage());
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Handles a click on rate cell "1", "2" or "3" of item. When the click picks the cell, it
     * finds or adds the item's entry in SportGameMultiple.matches, makes that cell the only pick
     * and stores the entry's data and rate. When that cell is already the only pick, the click
     * removes the item's entry instead.
     */
    private void editMatches(String extraId, Item item, Spinner extra, TextView rate1, TextView rate2, TextView rate3) {
        try {
            // "1" selects the clicked rate, "0" deselects it
            String match = "";
            // Each case selects unless the clicked cell is the only pick. For cell 1, flags 1,0,0
            // lead to removal, 0,0,0 to selection, and 0,1,0 to selection that moves the pick from
            // cell 2 to cell 1.
            switch (extraId) {
                case "1":
                    if (item.getPhoto1().equals("0") || item.getPhoto2().equals("1") || item.getPhoto3().equals("1")) {
                        match = "1";
                    } else {
                        match = "0";
                    }
                    break;
                case "2":
                    if (item.getPhoto1().equals("1") || item.getPhoto2().equals("0") || item.getPhoto3().equals("1")) {
                        match = "1";
                    } else {
                        match = "0";
                    }
                    break;
                case "3":
                    if (item.getPhoto1().equals("1") || item.getPhoto2().equals("1") || item.getPhoto3().equals("0")) {
                        match = "1";
                    } else {
                        match = "0";
                    }
                    break;
            }

            if (Util.isNull(match)) {
                return;
            } else if (match.equals("1")) {
                JSONObject matchMultiple = new JSONObject();
                // Searches by sport, match id, form type and period and keeps the first hit. An
                // empty object means no entry exists yet.
                for (int i = 0; i < SportGameMultiple.matches.length(); i++) {
                    JSONObject jsonObject = SportGameMultiple.matches.getJSONObject(i);
                    if (jsonObject.getString("sp").equals(item.getSport()) && jsonObject.getString("mid").equals(item.getMatchId()) && jsonObject.getString("ty").equals(item.getFormType()) && jsonObject.getString("pe").equals(item.getPeriod())) {
                        matchMultiple = jsonObject;
                        break;
                    }
                }

                // The limit "mac" from SportGameMultiple.game applies only to new entries.
                // Example: with mac 5 and five stored entries, a new form is refused with a toast
                // before any flag changes, but switching cells on a stored form is allowed.
                if (!matchMultiple.has("mid") && SportGameMultiple.matches.length() >= SportGameMultiple.game.getInt("mac")) {
                    Toast toast = Toast.makeText(getContext(), R.string.sport_game_multiple_errorMaxCount, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                } else {
                    // The new object is appended before it is filled; the array holds a reference
                    // to it, so the puts below land in the stored entry.
                    if (!matchMultiple.has("mid")) {
                        SportGameMultiple.matches.put(SportGameMultiple.matches.length(), matchMultiple);
                    }
                    // Exactly one flag ends as "1", and each cell's colour is set to match, so the
                    // row and the stored ph1 to ph3 agree.
                    switch (extraId) {
                        case "1":
                            item.setPhoto1("1");
                            rate1.setBackgroundColor(Color.parseColor("#FFCC00"));
                            item.setPhoto2("0");
                            rate2.setBackgroundColor(Color.parseColor("#999999"));
                            item.setPhoto3("0");
                            rate3.setBackgroundColor(Color.parseColor("#999999"));
                            break;
                        case "2":
                            item.setPhoto1("0");
                            rate1.setBackgroundColor(Color.parseColor("#999999"));
                            item.setPhoto2("1");
                            rate2.setBackgroundColor(Color.parseColor("#FFCC00"));
                            item.setPhoto3("0");
                            rate3.setBackgroundColor(Color.parseColor("#999999"));
                            break;
                        case "3":
                            item.setPhoto1("0");
                            rate1.setBackgroundColor(Color.parseColor("#999999"));
                            item.setPhoto2("0");
                            rate2.setBackgroundColor(Color.parseColor("#999999"));
                            item.setPhoto3("1");
                            rate3.setBackgroundColor(Color.parseColor("#FFCC00"));
                            break;
                    }

                    matchMultiple.put("sp", item.getSport());
                    matchMultiple.put("spt", item.getSportText());
                    matchMultiple.put("mid", item.getMatchId());
                    matchMultiple.put("ty", item.getFormType());
                    matchMultiple.put("tyt", item.getFormTypeText());
                    matchMultiple.put("pe", item.getPeriod());
                    matchMultiple.put("pet", item.getPeriodText());
                    // Line data is copied only when the row's spinner has child views and the form
                    // type is 3 or 7. Every other case stores empty exty, extyt and exva, so those
                    // keys are present in every entry this method fills.
                    if (extra != null && extra.getChildCount() > 0) {
                        JSONObject jsonObjectExtra = null;
                        switch (Integer.parseInt(item.getFormType())) {
                            case 3:
                                // Uses the spinner's current position, so the stored line is the
                                // one the row shows, the same one updateSelectedExtra would write
                                // later.
                                jsonObjectExtra = item.getRates().getJSONArray("ou_p" + item.getPeriod()).getJSONObject(extra.getSelectedItemPosition());
                                break;
                            case 7:
                                jsonObjectExtra = item.getRates().getJSONArray("ah_p" + item.getPeriod()).getJSONObject(extra.getSelectedItemPosition());
                                break;
                            default:
                                break;
                        }
                        if (jsonObjectExtra != null) {
                            matchMultiple.put("exty", jsonObjectExtra.getString("ty"));
                            matchMultiple.put("extyt", jsonObjectExtra.getString("tyt"));
                            matchMultiple.put("exva", jsonObjectExtra.getString("va"));
                        } else {
                            matchMultiple.put("exty", "");
                            matchMultiple.put("extyt", "");
                            matchMultiple.put("exva", "");
                        }
                    } else {
                        matchMultiple.put("exty", "");
                        matchMultiple.put("extyt", "");
                        matchMultiple.put("exva", "");
                    }
                    matchMultiple.put("ho", item.getHost());
                    matchMultiple.put("gu", item.getGuest());
                    matchMultiple.put("dat", item.getDateTime());
                    // Stores the whole rates object of the response with the pick, so other code
                    // can read any rate of this match from the entry.
                    matchMultiple.put("ras", item.getRates());
                    matchMultiple.put("ph1", item.getPhoto1());
                    matchMultiple.put("ph2", item.getPhoto2());
                    matchMultiple.put("ph3", item.getPhoto3());
                    // "ra" takes the text currently shown in the clicked cell; for Total and
                    // Handicap that is the rate of the selected line.
                    switch (extraId) {
                        case "1":
                            matchMultiple.put("ra", rate1.getText().toString());
                            break;
                        case "2":
                            matchMultiple.put("ra", rate2.getText().toString());
                            break;
                        case "3":
                            matchMultiple.put("ra", rate3.getText().toString());
                            break;
                    }
                    // "cty" and "fr" come from SportGameMultiple.amount only when the entry lacks
                    // one of them. An entry that already has both keeps its values on later edits.
                    if (!matchMultiple.has("cty") || !matchMultiple.has("fr")) {
                        matchMultiple.put("cty", SportGameMultiple.amount.getString("cty"));
                        matchMultiple.put("fr", SportGameMultiple.amount.getString("fr"));
                    }
                }
            } else {
                // Removal builds a new array without every entry whose sport, match, form and
                // period equal the item's, then replaces the static array. Only the clicked cell's
                // flag and colour are reset.
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < SportGameMultiple.matches.length(); i++) {
                    JSONObject matchMultiple = SportGameMultiple.matches.getJSONObject(i);
                    if (!matchMultiple.getString("sp").equals(item.getSport()) || !matchMultiple.getString("mid").equals(item.getMatchId()) || !matchMultiple.getString("ty").equals(item.getFormType()) || !matchMultiple.getString("pe").equals(item.getPeriod())) {
                        jsonArray.put(jsonArray.length(), matchMultiple);
                    }
                }
                SportGameMultiple.matches = jsonArray;
                switch (extraId) {
                    case "1":
                        item.setPhoto1("0");
                        rate1.setBackgroundColor(Color.parseColor("#999999"));
                        break;
                    case "2":
                        item.setPhoto2("0");
                        rate2.setBackgroundColor(Color.parseColor("#999999"));
                        break;
                    case "3":
                        item.setPhoto3("0");
                        rate3.setBackgroundColor(Color.parseColor("#999999"));
                        break;
                }
            }
            // The add, switch and remove paths all end here, so the totals and the button reflect
            // the new list. The limit refusal returns before this point and leaves both unchanged.
            SportGameMultiple.setAmount(getContext(), getActivity());
            SportGameMultiple.setButton(getContext(), getActivity());
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "142", "Edit Matches - Error: " + ex.getMessage());
            } catch (Exception ex1) {
            }
        }
    }
}
