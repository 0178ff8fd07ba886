/*
 * Shows a dialog with a paged list of tickets for one game, each row giving a user's name, a
 * ticket code and, when present, a score; tapping a name or code opens that user or ticket in
 * another dialog. onViewCreated reads the game id and optional score filter, builds the list and
 * starts the first load through update("1"), and scrolling to the bottom calls update("0") for the
 * next page. update shows the progress bar and, after a short delay, get posts the request and
 * fills the Adapter from the JSON reply. The loading, loadingFlag and restartFlag fields let
 * onStop cancel an in-flight request and onStart reissue it.
 */
package com.rensabex.xwin.sport;

import android.app.Dialog;
import android.content.Context;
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

/**
 * Events from this dialog are recorded through DBHelper.addTrack under the same "86" code, and
 * most failures show a centred error toast instead of propagating.
 */
public class SportAllTicketListDialogFragment extends DialogFragment {
    private LinearLayout header;
    private AVLoadingIndicatorView progressBar;
    private Button retry;

    private String gameId;
    private String score;

    /**
     * Last page number that loaded successfully, kept as a string; get resets it to "0" on a
     * reload and requests the next number after it.
     */
    private String pageNumber;

    private Adapter adapter;

    /**
     * Created lazily in get and dropped in onStop after all its requests are cancelled, so each
     * start builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Guards update so only one load runs at a time; it is cleared at the end of both Volley
     * callbacks and in onStop.
     */
    private boolean loading = false;
    /**
     * Flag ("1" or "0") of the load now running, kept so onStop can remember which load was cut
     * off.
     */
    private String loadingFlag = null;
    /**
     * Flag of a load that onStop interrupted; onStart replays it once and clears it, and it stays
     * null when nothing was in flight.
     */
    private String restartFlag = null;

    /**
     * Binds each Item to a row of three text views, and turns taps on the name and ticket code
     * into the user and ticket dialogs.
     */
    class Adapter extends ArrayAdapter<Item> {
        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;

        private Typeface typeface;

        Adapter(Context context, ArrayList<Item> arrayList) {
            super(context, R.layout.sport_all_ticket_list_item, arrayList);

            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;

            // Loaded once per adapter so getView can reuse it for every row.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        /**
         * Caches the row's three views in the row's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView name;
            TextView ticketCode;
            TextView score;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Any failure while binding is only logged, and the view is returned as it stands,
            // which may still be null if inflation itself failed.
            try {
                ViewHolder viewHolder;

                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.sport_all_ticket_list_item, null);

                    viewHolder = new ViewHolder();
                    viewHolder.name = (TextView) convertView.findViewById(R.id.una);
                    viewHolder.ticketCode = (TextView) convertView.findViewById(R.id.co);
                    viewHolder.score = (TextView) convertView.findViewById(R.id.sc);

                    convertView.setTag(viewHolder);
                } else
                    viewHolder = (ViewHolder) convertView.getTag();

                viewHolder.name.setText(arrayList.get(position).getName());
                viewHolder.name.setTypeface(typeface);
                // Listeners are set again on every bind because a recycled row would otherwise
                // keep the listener of the position it showed before.
                viewHolder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewUser(arrayList.get(position).getUserName());
                    }
                });

                // The code is shown with a leading "#", so a code of 4521 displays as "#4521".
                String ticketCode = "#" + arrayList.get(position).getTicketCode();
                viewHolder.ticketCode.setText(ticketCode);
                viewHolder.ticketCode.setTypeface(typeface);
                viewHolder.ticketCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewTicket(arrayList.get(position).getTicketId());
                    }
                });

                // The score cell stays empty when the score fails Util.isNull; otherwise it shows
                // the score over the length of the photocol string, so a score of "3" with a
                // photocol of "10110" shows "3/5".
                String s = "";
                if (!Util.isNull(arrayList.get(position).getScore()))
                    s = arrayList.get(position).getScore() + "/" + arrayList.get(position).getPhotocol().length();
                viewHolder.score.setText(s);
                viewHolder.score.setTypeface(typeface);
            } catch (Exception e) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "86", "Get View - Error: " + e.getMessage());
                } catch (Exception ignored) {
                }
            }

            return convertView;
        }

        /**
         * Opens UserDialogFragment with the user name under the "un" argument, using the host
         * activity's fragment manager, and logs the tap.
         */
        private void viewUser(String userName) {
            try {
                Bundle arguments = new Bundle();
                arguments.putString("un", userName);
                UserDialogFragment userDialogFragment = new UserDialogFragment();
                userDialogFragment.setArguments(arguments);
                userDialogFragment.show(getActivity().getSupportFragmentManager(), "UserDialogFragment");

                new DBHelper(getContext()).addTrack(getContext(), "86", "Click User");
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    new DBHelper(getContext()).addTrack(getContext(), "86", "Click User - Error: " + e.getMessage());
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Opens SportTicketDialogFragment with the ticket id under the "tid" argument, the same
         * way viewUser opens the user dialog.
         */
        private void viewTicket(String ticketId) {
            try {
                Bundle arguments = new Bundle();
                arguments.putString("tid", ticketId);
                SportTicketDialogFragment sportTicketDialogFragment = new SportTicketDialogFragment();
                sportTicketDialogFragment.setArguments(arguments);
                sportTicketDialogFragment.show(getActivity().getSupportFragmentManager(), "SportTicketDialogFragment");

                new DBHelper(getContext()).addTrack(getContext(), "86", "Click Ticket");
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    new DBHelper(getContext()).addTrack(getContext(), "86", "Click Ticket - Error: " + e.getMessage());
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * One row of the server reply; every field is the string value of a key in one element of the
     * "da" array.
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

    /**
     * Removes the title bar and makes the window background fully transparent, so only the
     * inflated layout is visible.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sport_all_ticket_list, container, false);
    }

    /**
     * Reads the arguments, wires the close button, title, header, list and retry button, then
     * starts the first load; any failure here shows an error toast and dismisses the dialog.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            Bundle arguments = getArguments();

            // The "gid" argument must be present; a missing Bundle throws and lands in the catch
            // below, which closes the dialog.
            gameId = arguments.getString("gid");

            // Empty by default so the "sc" request parameter is always present even when the
            // caller passed no score.
            score = "";
            if (arguments.containsKey("sc"))
                score = arguments.getString("sc");

            ((ImageView) view.findViewById(R.id.cl)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new DBHelper(getContext()).addTrack(getContext(), "86", "Close");

                        dismiss();
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "86", "Close - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            });

            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            TextView titleTextView = (TextView) view.findViewById(R.id.ti);
            // A score given by the caller switches the title to the winner list; without one the
            // dialog lists all tickets.
            if (!Util.isNull(score))
                titleTextView.setText(getResources().getString(R.string.winnerList));
            else
                titleTextView.setText(getResources().getString(R.string.sport_ticket_list_all));
            titleTextView.setTypeface(typeface);

            // The header stays hidden in the layout until the first page with rows arrives; the
            // three labels reuse the ids of the row views and get the same font.
            header = (LinearLayout) view.findViewById(R.id.he);
            ((TextView) view.findViewById(R.id.una)).setTypeface(typeface);
            ((TextView) view.findViewById(R.id.co)).setTypeface(typeface);
            ((TextView) view.findViewById(R.id.sc)).setTypeface(typeface);

            // Starts empty; the list size decides whether later errors go on the retry button or
            // in a toast.
            adapter = new Adapter(getContext(), new ArrayList<SportAllTicketListDialogFragment.Item>());
            CustomGridView gridView = (CustomGridView) view.findViewById(R.id.li);
            gridView.setInteractive(true);
            gridView.setAdapter(adapter);
            // Reaching the bottom asks for the next page; update ignores the call while another
            // load is running.
            gridView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
                @Override
                public void onScrollBottom() {
                    update("0");
                }
            });

            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);

            retry = (Button) view.findViewById(R.id.re);
            // Retry always reloads from the first page.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update("1");
                }
            });

            update("1");
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "86", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }

            try {
                dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Replays a load that onStop interrupted, with the same flag, so an interrupted next-page
        // load resumes where it stopped.
        if (restartFlag != null) {
            String flag = restartFlag;
            restartFlag = null;
            update(flag);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Volley calls no listener for a cancelled request, so loading must be reset here or every
        // later update call would be ignored.
        try {
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });

                requestQueue = null;
            }
            // Keeps the interrupted load's flag only if a load was really running when the dialog
            // stopped.
            restartFlag = loading ? loadingFlag : null;
            loading = false;
        } catch (Exception ignored) {
        }
    }

    // flag "1" reloads from the first page, "0" loads the next page
    private void update(final String flag) {
        try {
            // Calls made while a load is in progress are dropped, not queued.
            if (!loading) {
                loading = true;
                loadingFlag = flag;

                // With rows already shown, the progress bar moves to the top for a reload and to
                // the bottom for a next-page load, with a 20-pixel margin; on an empty list its
                // layout is left as it is.
                if (adapter.getCount() > 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                    if (flag.equals("1")) {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        layoutParams.setMargins(0, 20, 0, 0);
                    } else {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        layoutParams.setMargins(0, 0, 0, 20);
                    }
                    progressBar.setLayoutParams(layoutParams);
                }

                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // The request starts 100 ms later on the main thread, after the progress bar is
                // shown and the retry button is hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get(flag);
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "86", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }

            try {
                dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds the request for the next page, posts it through Volley, and on reply either appends
     * or replaces rows or reports an error; both callbacks end by hiding the progress bar and
     * clearing loading.
     */
    private void get(final String flag) {
        try {
            // Resetting to "0" makes a reload request page "1".
            if (flag.equals("1"))
                pageNumber = "0";

            // The page number advances only after a non-empty reply, so a failed load asks for the
            // same page again; after page "2" has loaded, the next request is for page "3".
            final String requestPageNumber = Integer.toString(Integer.parseInt(pageNumber) + 1);

            // The keys sent are "on" (fixed at "5"), the game id, the score filter and the page
            // number; getParams passes this object to Network.getParameters to build the form
            // fields.
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "5");
            parameters.put("gid", gameId);
            parameters.put("sc", score);
            parameters.put("pn", requestPageNumber);

            StringRequest postRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/game.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<Item> arrayList = null;

                    try {
                        // A reply that fails Util.isNull, contains "DOCTYPE" or is exactly "0"
                        // after trimming is not parsed, so arrayList stays null and the reply is
                        // reported as an error.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONObject jsonObject = new JSONObject(response.trim());

                            JSONArray jsonArray = jsonObject.getJSONArray("da");
                            arrayList = new ArrayList<>();

                            // A missing key in any element throws from getString and the whole
                            // page is treated as an error in the catch below.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                                arrayList.add(new Item(
                                        jsonObjectItem.getString("uc"),
                                        jsonObjectItem.getString("un"),
                                        jsonObjectItem.getString("una"),
                                        jsonObjectItem.getString("tid"),
                                        jsonObjectItem.getString("tc"),
                                        jsonObjectItem.getString("ph"),
                                        jsonObjectItem.getString("am"),
                                        jsonObjectItem.getString("sc")
                                ));
                            }
                        }

                        // The message depends on Network.isOnline: offline gives the network error
                        // text, otherwise the server error text.
                        if (arrayList == null) {
                            int errorMessage;
                            if (!Network.isOnline(getContext()))
                                errorMessage = R.string.error_network;
                            else
                                errorMessage = R.string.error_server;

                            // An empty list shows the message on the retry button so the user can
                            // reload; a list that already has rows keeps them, shows a toast and
                            // hides the button.
                            if (adapter.getCount() == 0) {
                                retry.setText(errorMessage);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                retry.setVisibility(View.GONE);
                            }

                            new DBHelper(getContext()).addTrack(getContext(), "86", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                        } else if (arrayList.size() == 0) {
                            // An empty array on the first page shows the no-case text on the retry
                            // button; on later pages it just marks the end of the list and leaves
                            // pageNumber unchanged.
                            if (adapter.getCount() == 0) {
                                retry.setText(R.string.noCase);
                                retry.setVisibility(View.VISIBLE);

                                new DBHelper(getContext()).addTrack(getContext(), "86", "No Case");
                            } else {
                                retry.setVisibility(View.GONE);

                                new DBHelper(getContext()).addTrack(getContext(), "86", "No More");
                            }
                        } else {
                            // Only a non-empty page advances pageNumber, and a reload clears the
                            // old rows before the new ones are added.
                            pageNumber = requestPageNumber;
                            if (flag.equals("1"))
                                adapter.clear();
                            adapter.addAll(arrayList);
                            adapter.notifyDataSetChanged();
                            retry.setVisibility(View.GONE);
                            // The column header becomes visible once rows exist and is not hidden
                            // again by later errors.
                            header.setVisibility(View.VISIBLE);

                            new DBHelper(getContext()).addTrack(getContext(), "86", "Page " + pageNumber);
                        }
                    } catch (Exception e) {
                        // Parsing failures are reported like a bad reply, but the log records the
                        // exception message instead of the network or server label.
                        try {
                            int errorMessage;
                            if (!Network.isOnline(getContext()))
                                errorMessage = R.string.error_network;
                            else
                                errorMessage = R.string.error_server;

                            if (adapter.getCount() == 0) {
                                retry.setText(errorMessage);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                retry.setVisibility(View.GONE);
                            }

                            new DBHelper(getContext()).addTrack(getContext(), "86", "Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }

                    // Runs after every outcome of onResponse, so the next update call is accepted.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server failures use the same display rule as a rejected reply:
                    // retry button on an empty list, toast otherwise.
                    try {
                        int errorMessage;
                        if (!Network.isOnline(getContext()))
                            errorMessage = R.string.error_network;
                        else
                            errorMessage = R.string.error_server;

                        if (adapter.getCount() == 0) {
                            retry.setText(errorMessage);
                            retry.setVisibility(View.VISIBLE);
                        } else {
                            Toast toast = Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            retry.setVisibility(View.GONE);
                        }

                        new DBHelper(getContext()).addTrack(getContext(), "86", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "86", "Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }

                    // Cleared after every error too, so a scroll or retry can start a new load.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }) {
                // Volley reads the form body from here when the request is sent, not when it is
                // built.
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // Reuses the queue across pages until onStop clears it.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            // A zero initial timeout and a maximum retry count of -1 mean Volley does not retry
            // the request after the first attempt fails.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(postRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "86", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }
}
