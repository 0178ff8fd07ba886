/*
 * Shows a paged list of virtual-game tickets for one game in a borderless dialog, titled as a
 * winner list when a score argument is given. update blocks overlapping loads, places the spinner
 * and about 100 ms later calls get. get posts the game id, score and page number with Volley, then
 * appends rows to the shared Adapter or replaces them. The loading, loadingFlag and resumeLoad
 * fields tie network state to the lifecycle: onStop cancels a request in flight and onStart
 * replays it with the same flag. Tapping a row's name or ticket code opens a user or ticket
 * dialog, and most outcomes are logged through DBHelper.addTrack.
 */
package com.rensabex.xwin.virtual;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.user.UserDialogFragment;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualAllTicketListDialogFragment extends DialogFragment {
    /**
     * Taken from the "gid" argument and sent under "gid" in every request.
     */
    private String gameId;
    /**
     * The "sc" argument, or an empty string; it picks the title and is sent under "sc".
     */
    private String score;
    /**
     * Last page loaded with rows, as a decimal string. It starts at "0" and only advances when a
     * response brings at least one row.
     */
    private String pageNumber = "0";

    /**
     * Created lazily in get and set back to null in onStop, so a stopped dialog holds no queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from update until a response or error listener finishes. It stops a second load from
     * starting, for example on repeated bottom-of-list scroll events.
     */
    private boolean loading = false;
    /**
     * Flag of the most recent load, kept so onStart can repeat it after onStop has interrupted it.
     */
    private String loadingFlag = null;
    /**
     * Set by onStop only when a load was in flight.
     */
    private boolean resumeLoad = false;

    private LinearLayout header;
    private Adapter adapter;
    private AVLoadingIndicatorView progressBar;
    /**
     * Doubles as the message area. When the list is empty it shows the error or no-results text,
     * and tapping it reloads from page one.
     */
    private Button retry;

    /**
     * Removes the title bar and makes the window background transparent, so only the layout's own
     * background shows. requestFeature must run before content is set, which is why it is done
     * here and not in onViewCreated.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.virtual_all_ticket_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Reads the arguments, wires the close, scroll and retry handlers, then starts the first
        // load. Any exception here, such as getArguments returning null, shows an error toast and
        // dismisses the dialog.
        super.onViewCreated(view, savedInstanceState);
        try {
            Bundle bundle = getArguments();
            gameId = bundle.getString("gid");
            // A missing "sc" key becomes an empty string here rather than null.
            score = bundle.containsKey("sc") ? bundle.getString("sc") : "";

            ImageView close = view.findViewById(R.id.cl);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DBHelper dbHelper = new DBHelper(getContext());
                        // The close is logged before dismiss, so the track entry is written while
                        // the fragment still has its context.
                        dbHelper.addTrack(getContext(), "86", "Close");
                        dismiss();
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "86", "Close - Error: "+e.getMessage());
                        } catch (Exception e1) {}
                    }
                }
            });

            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");

            TextView title = view.findViewById(R.id.ti);
            // Shows the all-tickets string when Util.isNull accepts the score, otherwise the
            // winner list string.
            title.setText(Util.isNull(score)?getResources().getString(R.string.sport_ticket_list_all):getResources().getString(R.string.winnerList));
            title.setTypeface(typeface);

            header = view.findViewById(R.id.he);

            TextView name = view.findViewById(R.id.una);
            name.setTypeface(typeface);

            TextView code = view.findViewById(R.id.co);
            code.setTypeface(typeface);

            TextView scoreCard = view.findViewById(R.id.sc);
            scoreCard.setTypeface(typeface);

            // Starts empty. ArrayAdapter keeps this list as its backing list, and
            // Adapter.arrayList holds the same list.
            adapter = new Adapter(getContext(),new ArrayList<Item>());

            CustomGridView customGridView = view.findViewById(R.id.li);
            customGridView.setInteractive(true);

            customGridView.setAdapter(adapter);
            // Reaching the bottom asks for the next page with flag "0". update ignores the call
            // while a load is still running.
            customGridView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
                @Override
                public void onScrollBottom() {
                    update("0");
                }
            });

            progressBar = view.findViewById(R.id.pb);

            retry =  view.findViewById(R.id.re);
            // Retry restarts from page one with flag "1", so the rows shown are replaced once that
            // page arrives.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update("1");
                }
            });

            // The first load uses flag "1", which requests page "1".
            update("1");
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "86", "Error: "+e.getMessage());
            } catch (Exception e1) {}
            try {
                dismiss();
            } catch (Exception e1) {}
        }
    }

    /**
     * Replays a load that onStop interrupted, using the flag it started with, so a reload from
     * page one is not turned into a next-page request.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(resumeLoad) {
            resumeLoad = false;
            update(loadingFlag);
        }
    }

    @Override
    public void onStop() {
        // Volley delivers no callbacks for cancelled requests, so loading would stay true and
        // block every later update. Clearing it here and marking resumeLoad lets onStart restart
        // the load. The queue is then cancelled, stopped and dropped, and get builds a new one
        // when needed.
        super.onStop();
        try {
            if(loading) {
                loading = false;
                resumeLoad = true;
            }
            if(requestQueue!=null) {
                // The filter accepts every request, so all pending requests on this queue are
                // cancelled.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue.stop();
                requestQueue = null;
            }
        } catch (Exception e) {}
    }

    /**
     * Starts a load unless one is already running. The spinner is only moved when rows already
     * exist. With flag "1" it goes to the top with a 20 px top margin, since the list will be
     * replaced. With any other flag it goes to the bottom with a 20 px bottom margin, below the
     * rows being extended.
     */
    private void update(final String flag) {
        try {
            if(!loading) {
                loading = true;
                loadingFlag = flag;
                if(adapter.getCount()>0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                    if(flag.equals("1")) {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
                        layoutParams.setMargins(0,20,0,0);
                    } else {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                        layoutParams.setMargins(0,0,0,20);
                    }
                    progressBar.setLayoutParams(layoutParams);
                }
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // The request is built about 100 ms later on this thread's looper, after the
                // spinner and retry visibility changes have been queued.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get(flag);
                    }
                },100);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "86", "Error: "+e.getMessage());
            } catch (Exception e1) {}
            try {
                dismiss();
            } catch (Exception e1) {}
        }
    }

    /**
     * Builds the POST body and queues the request. Volley runs both listeners on the main thread,
     * and each ends by hiding the spinner and clearing loading.
     */
    private void get(final String flag) {
        try {
            // "1" restarts from the first page, anything else loads the next one
            String currentPage = pageNumber;
            if(flag.equals("1")) {
                currentPage = "0";
            }
            // Example: with pageNumber "2" and flag "0" this asks for "3". With flag "1" it always
            // asks for "1", whatever pageNumber holds.
            final String nextPage = Integer.toString(Integer.parseInt(currentPage)+1);

            // The keys on, gid, sc and pn are sent as they stand. pn carries nextPage, the page
            // being asked for, not the last page loaded.
            final JSONObject http = new JSONObject();
            http.put("on", "5");
            http.put("gid", gameId);
            http.put("sc", score);
            http.put("pn", nextPage);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/virtual_soccer.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Stays null unless a JSON body is parsed. Null means failure, while an empty
                    // list means the server returned no rows.
                    ArrayList<Item> arrayList = null;
                    try {
                        if(!Util.isNull(response)) {
                            response = response.trim();
                            // A body that contains DOCTYPE or equals "0" is treated as a failure,
                            // not as an empty page.
                            if(!response.contains("DOCTYPE") && !response.equals("0")) {
                                JSONObject main = new JSONObject(response);
                                JSONArray data = main.getJSONArray("da");
                                arrayList = new ArrayList<>();
                                for(int i=0;i<data.length();i++) {
                                    JSONObject row = data.getJSONObject(i);
                                    // Each row must have all eight string keys. A missing key
                                    // throws, the catch below reports an error, and none of the
                                    // page's rows are added.
                                    arrayList.add(new Item(row.getString("uc"),row.getString("un"),row.getString("una"),row.getString("tid"),row.getString("tc"),row.getString("ph"),row.getString("am"),row.getString("sc")));
                                }
                            }
                        }
                        // The message is network or server depending on Network.isOnline. With no
                        // rows shown it goes on the retry button; otherwise it goes into a toast
                        // so the existing list stays visible.
                        if(arrayList==null) {
                            int message = !Network.isOnline(getContext())?R.string.error_network:R.string.error_server;
                            if(adapter.getCount()==0) {
                                retry.setText(message);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(),message,Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "86", !Network.isOnline(getContext())?"Error Network":"Error Server");
                        } else {
                            // An empty page leaves pageNumber unchanged. With nothing shown it
                            // reports no results; otherwise it only logs that there are no more,
                            // and the next scroll to the bottom asks for the same page again.
                            if(arrayList.size()==0) {
                                if(adapter.getCount()==0) {
                                    retry.setText(R.string.noCase);
                                    retry.setVisibility(View.VISIBLE);
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "86", "No Case");
                                } else {
                                    retry.setVisibility(View.GONE);
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "86", "No More");
                                }
                            } else {
                                // pageNumber advances only here. Flag "1" clears the old rows
                                // first, so a retry or restart replaces the list instead of
                                // appending duplicates; any other flag appends.
                                pageNumber = nextPage;
                                if(flag.equals("1")) {
                                    adapter.clear();
                                }
                                adapter.addAll(arrayList);
                                adapter.notifyDataSetChanged();
                                retry.setVisibility(View.GONE);
                                header.setVisibility(View.VISIBLE);
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "86", "Page "+pageNumber);
                            }
                        }
                    } catch (Exception e) {
                        // Parse or UI errors fall back to the same message choice as a failed
                        // response, and the exception message is logged instead.
                        try {
                            int message = !Network.isOnline(getContext())?R.string.error_network:R.string.error_server;
                            if(adapter.getCount()==0) {
                                retry.setText(message);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(),message,Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "86", "Error: "+e.getMessage());
                        } catch (Exception e1) {}
                    }
                    // Reached after every path through the try above, because its catch swallows
                    // its own exceptions. Clearing loading here is what allows the next page to be
                    // requested.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        int message = !Network.isOnline(getContext())?R.string.error_network:R.string.error_server;
                        if(adapter.getCount()==0) {
                            retry.setText(message);
                            retry.setVisibility(View.VISIBLE);
                        } else {
                            Toast toast = Toast.makeText(getContext(),message,Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            retry.setVisibility(View.GONE);
                        }
                        DBHelper dbHelper = new DBHelper(getContext());
                        dbHelper.addTrack(getContext(), "86", !Network.isOnline(getContext())?"Error Network":"Error Server");
                    } catch (Exception e1) {
                        try {
                            Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "86", "Error: "+e1.getMessage());
                        } catch (Exception e2) {}
                    }
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }) {
                // Volley calls this while encoding the POST body. The form fields come from
                // Network.getParameters applied to the http object built above.
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(),http);
                }
            };

            // Recreated here after onStop has set it to null.
            if(requestQueue==null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // A max retry count of -1 sends the first failure straight to the error listener with
            // no retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1,1));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "86", "Error: "+e.getMessage());
            } catch (Exception e1) {}
        }
    }

    /**
     * Because ArrayAdapter keeps the list passed to it as its backing list, clear and addAll on
     * the adapter also change arrayList. This is why getView can index arrayList with the
     * adapter's positions.
     */
    class Adapter extends ArrayAdapter<Item> {
        private Typeface typeface;
        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;

        Adapter(Context context, ArrayList<Item> arrayList) {
            super(context, R.layout.virtual_all_ticket_list_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @NonNull
        @Override
        public View getView(final int position, View view, @NonNull ViewGroup parent) {
            try {
                ViewHolder viewHolder;
                if(view==null) {
                    view = layoutInflater.inflate(R.layout.virtual_all_ticket_list_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.name = view.findViewById(R.id.una);
                    viewHolder.ticketCode = view.findViewById(R.id.co);
                    viewHolder.score = view.findViewById(R.id.sc);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                viewHolder.name.setText(arrayList.get(position).getName());

                viewHolder.name.setTypeface(typeface);

                // The listener captures position, so it opens the user of the row currently bound
                // to this view.
                viewHolder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewUser(arrayList.get(position).getUserName());
                    }
                });

                viewHolder.ticketCode.setText("#"+arrayList.get(position).getTicketCode());

                viewHolder.ticketCode.setTypeface(typeface);

                viewHolder.ticketCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the ticket of the row currently bound, using the position captured
                        // when this view was last bound.
                        viewTicket(arrayList.get(position).getTicketId());
                    }
                });

                // Shows nothing when Util.isNull accepts the score; otherwise it shows the score,
                // a slash and the character length of photocol. Example: score "3" with photocol
                // "10110" gives "3/5".
                viewHolder.score.setText(Util.isNull(arrayList.get(position).getScore())?"":(arrayList.get(position).getScore()+"/"+arrayList.get(position).getPhotocol().length()));

                viewHolder.score.setTypeface(typeface);
            } catch (Exception e) {
                // A failing row is logged, and the view is returned as far as it was bound, so one
                // bad row does not stop the list from drawing.
                try {
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "86", "Get View - Error: "+e.getMessage());
                } catch (Exception e1) {}
            }
            return view;
        }

        /**
         * Opens the user dialog on the activity's fragment manager, passing the name under "un".
         * If the fragment is detached, getActivity fails and the error toast is shown instead.
         */
        private void viewUser(String userName) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("un", userName);
                UserDialogFragment userDialogFragment = new UserDialogFragment();
                userDialogFragment.setArguments(bundle);
                userDialogFragment.show(getActivity().getSupportFragmentManager(), "UserDialogFragment");
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "86", "Click User");
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "86", "Click User - Error: "+e.getMessage());
                } catch (Exception e1) {}
            }
        }

        /**
         * Opens the ticket dialog the same way, passing the id under "tid".
         */
        private void viewTicket(String ticketId) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("tid", ticketId);
                VirtualTicketDialogFragment virtualTicketDialogFragment = new VirtualTicketDialogFragment();
                virtualTicketDialogFragment.setArguments(bundle);
                virtualTicketDialogFragment.show(getActivity().getSupportFragmentManager(), "VirtualTicketDialogFragment");
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "86", "Click Ticket");
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "86", "Click Ticket - Error: "+e.getMessage());
                } catch (Exception e1) {}
            }
        }

        /**
         * Caches the three text views of a row layout so that recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView name;
            TextView ticketCode;
            TextView score;
        }
    }

    /**
     * One entry of the server's "da" array, kept as strings exactly as the response gave them. The
     * constructor order matches the keys read in onResponse.
     */
    class Item {
        private String userCode;
        private String userName;
        private String name;
        private String ticketId;
        private String ticketCode;
        private String photocol;
        private String amount;
        private String score;

        Item(String userCode, String userName, String name, String ticketId, String ticketCode, String photocol, String amount, String score) {
            this.userCode = userCode;
            this.userName = userName;
            this.name = name;
            this.ticketId = ticketId;
            this.ticketCode = ticketCode;
            this.photocol = photocol;
            this.amount = amount;
            this.score = score;
        }

        public String getUserCode() {
            return userCode;
        }

        public String getUserName() {
            return userName;
        }

        public String getName() {
            return name;
        }

        public String getTicketId() {
            return ticketId;
        }

        public String getTicketCode() {
            return ticketCode;
        }

        public String getPhotocol() {
            return photocol;
        }

        public String getAmount() {
            return amount;
        }

        public String getScore() {
            return score;
        }
    }
}
