/*
 * Shows a paged, searchable list of the users that one user follows, or of the users who follow
 * that user, with a follow or unfollow button on each row. onViewCreated wires the views, and
 * setMenuVisibility starts the first load. Search submits, the retry button and reaching the
 * bottom of the grid all go through update, which checks the loading flag and then posts get. get
 * sends the list type, user code, search name and paging cursor to the server, and its callbacks
 * fill FollowListAdapter with FollowListItem rows, advance the cursor and clear loading. Row
 * buttons call follow or unfollow, which post to the same endpoint through the fragment's shared
 * RequestQueue, and onStop cancels that queue's requests and drops it.
 */
package com.rensabex.xwin.user;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose arguments choose the list: "ty" equal to "1" shows the following list and any
 * other value the follower list; "uc" and "un" optionally give the user whose list is shown and
 * the handle printed under the title.
 */
public class FollowList extends Fragment {

    /**
     * type and userCodeO are read once from the arguments, and name holds the last submitted
     * search text, empty until a search is submitted. created is the paging cursor: it is reset to
     * "0" for a fresh load and then set to the "cr" of the last row received, so the next
     * bottom-scroll request continues after it.
     */
    private String type, userCodeO, name = "", created;
    /**
     * Built lazily by the first request from get, follow or unfollow and shared by all three;
     * onStop cancels its requests, stops it and sets it back to null, so the next request builds a
     * new queue.
     */
    private RequestQueue requestQueue = null;
    private AVLoadingIndicatorView progressBar;

    private FollowListAdapter adapter;
    private Button retry;
    /**
     * Set when update accepts a load and cleared at the end of get's success or error callback;
     * while it is set, further update calls from scrolling, search or retry are ignored, so a
     * second list request is not started while one is pending.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.follow_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments or views throw here and end in the catch below, which shows a generic
        // error toast and passes the message to DBHelper.addTrack.
        try {
            Bundle data = getArguments();
            type = data.getString("ty");
            // Without "uc" the code stays empty, and get then sends the code stored under "uc" in
            // the app's private preferences instead.
            userCodeO = data.containsKey("uc") ? data.getString("uc") : "";
            String userNameO = "";
            if (data.containsKey("un")) {
                userNameO = data.getString("un");
            }
            // The BebasNeue font is loaded from assets for the title and subtitle; the adapter
            // loads its own copy for the row text.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            final TextView textView = view.findViewById(R.id.ti);
            textView.setText(type.equals("1") ? getResources().getString(R.string.followingList) : getResources().getString(R.string.followerList1));
            textView.setTypeface(typeface);

            final TextView textView1 = view.findViewById(R.id.de);
            textView1.setText(Util.isNull(userNameO) ? "" : ("@" + userNameO));
            textView1.setTypeface(typeface);

            final SearchView searchView = view.findViewById(R.id.sv);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    try {
                        adapter.clear();
                        name = s;
                        update("1");
                    } catch (Exception ex) {
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    return false;
                }
            });

            // The adapter starts empty and is filled only by get's callbacks; setMenuVisibility
            // checks whether it exists to know whether onViewCreated has run.
            adapter = new FollowListAdapter(getContext(), new ArrayList<FollowListItem>());

            final CustomGridView listView = view.findViewById(R.id.li);
            listView.setInteractive(true);
            listView.setAdapter(adapter);

            // Reaching the bottom of the grid asks for the next page ("0"), which appends after
            // the current rows using the stored cursor; update drops the call if a load is already
            // running.
            listView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
                @Override
                public void onScrollBottom() {
                    update("0");
                }
            });

            progressBar = view.findViewById(R.id.pb);

            // The retry button also holds the empty-list message: get shows it with an error or
            // no-result text when there are no rows, and tapping it always reloads from the first
            // page, whichever text it shows.
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update("1");
                }
            });
        } catch (Exception ex) {
            // Nested catch: if showing the toast or logging fails as well, the error is swallowed
            // so it does not escape the lifecycle callback.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "109", ("Error: " + ex.getMessage()));
            } catch (Exception ex1) {
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            try {
                // A null adapter means onViewCreated has not run yet, so the first load is posted
                // 100 ms later. Once rows exist, becoming visible again does not reload; only an
                // empty list triggers a fresh load.
                if (adapter == null) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            update("1");
                        }
                    }, 100);
                } else if (adapter.getCount() == 0) {
                    update("1");
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue.stop();
                requestQueue = null;
            }
            loading = false;
            progressBar.setVisibility(View.GONE);
        } catch (Exception ex) {
        }
    }

    /**
     * Starts a list load unless one is running. created "1" is a fresh load that replaces the rows
     * on success, and "0" is the next page appended after them. The parameter hides the cursor
     * field of the same name.
     */
    private void update(final String created) {
        try {
            if (!loading) {
                loading = true;

                // The spinner moves only when rows are already shown: to the top with a 20 px
                // margin for a fresh load, or to the bottom for a page, so it appears where the
                // new rows will go. With an empty list it keeps its current position.
                if (adapter.getCount() > 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                    if (created.equals("1")) {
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

                // The request is posted 100 ms later on a Handler for the current thread's looper,
                // after the spinner is shown and the retry button is hidden.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        get(created);
                    }
                }, 100);
            }
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "109", ("Error: " + ex.getMessage()));
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Builds and queues the list request. Both of its callbacks hide the spinner and clear loading
     * at the end, whether rows, no rows or an error came back.
     */
    private void get(final String created) {
        try {
            // A fresh load restarts paging from cursor "0"; a page request sends whatever cursor
            // the last response left.
            if (created.equals("1")) {
                this.created = "0";
            }

            final JSONObject parameters = new JSONObject();
            // The "on" value follows the list type: "3" when type is "1" and "4" otherwise, which
            // matches the title chosen in onViewCreated.
            parameters.put("on", type.equals("1") ? "3" : "4");
            parameters.put("uco", (Util.isNull(userCodeO) ? getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", "") : userCodeO));
            parameters.put("na", name);
            parameters.put("cr", this.created);

            // List, follow and unfollow requests all go to this one endpoint as POSTs, and their
            // "on" parameter tells them apart.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/follow.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<FollowListItem> arrayList = null;
                    try {
                        // A body that Util.isNull rejects, an HTML page (detected by "DOCTYPE") or
                        // a bare "0" leaves arrayList null and takes the error path below. Any
                        // other body must parse as a JSON array, or the catch treats it as an
                        // error too.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONArray jsonArray = new JSONArray(response.trim());

                            arrayList = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // Each object must have uc, un, una, ph and fost. A missing key
                                // makes getString throw, and the whole response is then handled as
                                // an error with none of its rows added, because arrayList is
                                // local.
                                arrayList.add(new FollowListItem(jsonObject.getString("uc"), jsonObject.getString("un"), jsonObject.getString("una"), jsonObject.getString("ph"), jsonObject.getString("fost")));

                                // Only the last object's "cr" is kept. For a page of 20 rows,
                                // index 19 sets the cursor that the next bottom-scroll request
                                // sends.
                                if (i == jsonArray.length() - 1) {
                                    FollowList.this.created = jsonObject.getString("cr");
                                }
                            }
                        }
                        // With rows on screen the error appears as a toast so the list stays
                        // usable; with none it goes on the retry button so the user can reload.
                        // Network.isOnline chooses between the server and network messages.
                        if (arrayList == null) {
                            final int text = Network.isOnline(getContext()) ? R.string.error_server : R.string.error_network;
                            if (adapter.getCount() == 0) {
                                retry.setText(text);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                retry.setVisibility(View.GONE);
                            }

                            new DBHelper(getContext()).addTrack(getContext(), "109", (Network.isOnline(getContext()) ? "Error Server" : "Error Network"));
                        } else if (arrayList.size() == 0) {
                            if (adapter.getCount() == 0) {
                                retry.setText(R.string.noOne);
                                retry.setVisibility(View.VISIBLE);

                                new DBHelper(getContext()).addTrack(getContext(), "109", "No Case");
                            } else {
                                retry.setVisibility(View.GONE);

                                new DBHelper(getContext()).addTrack(getContext(), "109", "No More");
                            }
                        } else {
                            // Rows are cleared only now, after a fresh load succeeds, so a failed
                            // reload keeps the old rows; search submit has already cleared them
                            // itself.
                            if (created.equals("1")) {
                                adapter.clear();
                            }

                            adapter.addAll(arrayList);
                            adapter.notifyDataSetChanged();

                            retry.setVisibility(View.GONE);

                            // The tracked text includes the search name when one is set, followed
                            // by the new cursor value.
                            new DBHelper(getContext()).addTrack(getContext(), "109", ((Util.isNull(name) ? "" : ("Name: " + name + " - ")) + "Created " + FollowList.this.created));
                        }
                    } catch (Exception ex) {
                        try {
                            final int text = Network.isOnline(getContext()) ? R.string.error_server : R.string.error_network;
                            // A body that fails to parse or lacks a field lands here and is
                            // reported like a server error; rows already shown stay.
                            if (adapter.getCount() == 0) {
                                retry.setText(text);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                retry.setVisibility(View.GONE);
                            }

                            new DBHelper(getContext()).addTrack(getContext(), "109", ("Error: " + ex.getMessage()));
                        } catch (Exception ex1) {
                        }
                    }
                    // These run after every outcome of the success callback, so the next load can
                    // start.
                    progressBar.setVisibility(View.GONE);

                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        final int text = Network.isOnline(getContext()) ? R.string.error_server : R.string.error_network;
                        // Volley-level failures get the same handling as an unreadable body: a
                        // message on the retry button when the list is empty, otherwise a toast.
                        if (adapter.getCount() == 0) {
                            retry.setText(text);
                            retry.setVisibility(View.VISIBLE);
                        } else {
                            Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            retry.setVisibility(View.GONE);
                        }

                        new DBHelper(getContext()).addTrack(getContext(), "109", (Network.isOnline(getContext()) ? "Error Server" : "Error Network"));
                    } catch (Exception ex) {
                        // If even that fails, a generic error toast is shown; the spinner and the
                        // flag are still reset below.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "109", ("Error: " + ex.getMessage()));
                        } catch (Exception ex1) {
                        }
                    }
                    progressBar.setVisibility(View.GONE);

                    loading = false;
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // With a retry count of -1, Volley gives up after the first attempt instead of
            // resending; the first argument, the initial timeout, is 0.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "109", ("Error: " + ex.getMessage()));
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Binds FollowListItem rows to user_list_item views and sends follow and unfollow requests
     * from each row's button through the fragment's request queue.
     */
    class FollowListAdapter extends ArrayAdapter<FollowListItem> {

        private Typeface typeface;

        private LayoutInflater layoutInflater;

        /**
         * The same list passed to ArrayAdapter, which stores it, so clear and addAll on the
         * adapter change this list and getView reads rows from it by position.
         */
        private ArrayList<FollowListItem> arrayList;

        FollowListAdapter(final Context context, final ArrayList<FollowListItem> arrayList) {
            super(context, R.layout.user_list_item, arrayList);

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.arrayList = arrayList;

            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @NonNull
        public View getView(final int position, View view, final ViewGroup parent) {
            try {
                ViewHolder viewHolder;

                if (view == null) {
                    view = layoutInflater.inflate(R.layout.user_list_item, null);

                    viewHolder = new ViewHolder();
                    viewHolder.name = view.findViewById(R.id.una);
                    viewHolder.photo = view.findViewById(R.id.ph);
                    viewHolder.button = view.findViewById(R.id.bu);

                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                viewHolder.name.setText(arrayList.get(position).getName());
                viewHolder.name.setTypeface(typeface);
                viewHolder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewUser(arrayList.get(position).getUserName());
                    }
                });

                Util.viewUserPhoto(getContext(), arrayList.get(position).getUserCode(), arrayList.get(position).getPhoto(), viewHolder.photo);
                viewHolder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewUser(arrayList.get(position).getUserName());
                    }
                });

                if (arrayList.get(position).getStatus().equals("-2")) {
                    viewHolder.button.setVisibility(View.GONE);
                } else {
                    switch (arrayList.get(position).getStatus()) {
                        case "-1":
                            viewHolder.button.setText(getResources().getString(R.string.follow));
                            viewHolder.button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The enabled flag marks a request in flight: disabling
                                        // the button before sending makes repeated taps do nothing
                                        // until a response, a failure or the offline branch
                                        // enables it again.
                                        if (!viewHolder.button.isEnabled()) {
                                            return;
                                        }
                                        viewHolder.button.setEnabled(false);

                                        new DBHelper(getContext()).addTrack(getContext(), "109", "Follow");

                                        // When offline, nothing is sent and the button is enabled
                                        // again at once so the user can try later.
                                        if (Network.isOnline(getContext())) {
                                            follow(arrayList.get(position).getUserCode(), viewHolder.button);
                                        } else {
                                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            viewHolder.button.setEnabled(true);

                                            new DBHelper(getContext()).addTrack(getContext(), "109", "Follow - Error Network");
                                        }
                                    } catch (Exception ex) {
                                        // On an unexpected failure the button reads retry; its
                                        // listener is unchanged, so tapping it tries to follow
                                        // again.
                                        try {
                                            viewHolder.button.setText(getResources().getString(R.string.retry));
                                            viewHolder.button.setEnabled(true);

                                            new DBHelper(getContext()).addTrack(getContext(), "109", ("Follow - Error: " + ex.getMessage()));
                                        } catch (Exception ex1) {
                                        }
                                    }
                                }
                            });
                            break;
                        case "1":
                            viewHolder.button.setText(getResources().getString(R.string.unfollow));
                            viewHolder.button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Unfollow asks for confirmation first; only the positive
                                    // answer sends the request.
                                    new AlertDialog.Builder(getContext())
                                            .setMessage(getResources().getString(R.string.unfollowMessage))
                                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {
                                                        // The dialog is dismissed before the enabled check,
                                                        // so confirming while a request is pending just
                                                        // closes it.
                                                        dialogInterface.dismiss();

                                                        if (!viewHolder.button.isEnabled()) {
                                                            return;
                                                        }
                                                        viewHolder.button.setEnabled(false);

                                                        new DBHelper(getContext()).addTrack(getContext(), "109", "Unfollow");

                                                        if (Network.isOnline(getContext())) {
                                                            unfollow(arrayList.get(position).getUserCode(), viewHolder.button);
                                                        } else {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();

                                                            viewHolder.button.setEnabled(true);

                                                            new DBHelper(getContext()).addTrack(getContext(), "109", "Unfollow - Error Network");
                                                        }
                                                    } catch (Exception ex) {
                                                        try {
                                                            viewHolder.button.setText(getResources().getString(R.string.retry));
                                                            viewHolder.button.setEnabled(true);

                                                            new DBHelper(getContext()).addTrack(getContext(), "109", ("Unfollow - Error: " + ex.getMessage()));
                                                        } catch (Exception ex1) {
                                                        }
                                                    }
                                                }
                                            })
                                            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {
                                                        // Cancelling enables the button and leaves its text
                                                        // and listener as they were.
                                                        viewHolder.button.setEnabled(true);

                                                        new DBHelper(getContext()).addTrack(getContext(), "109", "Unfollow - Cancel");

                                                        dialogInterface.cancel();
                                                    } catch (Exception ex1) {
                                                        try {
                                                            new DBHelper(getContext()).addTrack(getContext(), "109", ("Unfollow - Cancel - Error: " + ex1.getMessage()));
                                                        } catch (Exception ex2) {
                                                        }
                                                    }
                                                }
                                            })
                                            .show();
                                }
                            });
                            break;
                    }

                    viewHolder.button.setTypeface(typeface);
                    viewHolder.button.setEnabled(true);
                    // Tagging the button with this row's item lets follow and unfollow ignore a
                    // response whose view has since been bound to another row.
                    viewHolder.button.setTag(arrayList.get(position));
                    viewHolder.button.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "109", ("Get View - Error: " + ex.getMessage()));
                } catch (Exception ex1) {
                }
            }
            return view;
        }

        /**
         * Opens UserDialogFragment for the given user name, the row's "un" value, through the
         * activity's fragment manager.
         */
        private void viewUser(final String userName) {
            try {
                final Bundle data = new Bundle();
                data.putString("un", userName);

                final UserDialogFragment userDialogFragment = new UserDialogFragment();
                userDialogFragment.setArguments(data);
                userDialogFragment.show(getActivity().getSupportFragmentManager(), "UserDialogFragment");

                new DBHelper(getContext()).addTrack(getContext(), "109", "Click User");
            } catch (Exception ex) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    new DBHelper(getContext()).addTrack(getContext(), "109", ("Click User - Error: " + ex.getMessage()));
                } catch (Exception ex1) {
                }
            }
        }

        /**
         * Posts operation "1" with the target user code. The item tagged on the button at send
         * time is kept, and a different tag when the response arrives means the view now shows
         * another row, so the callback leaves the button alone.
         */
        private void follow(final String userCode, final Button button) {
            try {
                final JSONObject parameters = new JSONObject();
                parameters.put("on", "1");
                parameters.put("uco", userCode);

                final Object item = button.getTag();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/follow.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if (button.getTag() != item) return;
                        try {
                            // Only a body of exactly "1" after trimming counts as success. The
                            // button then reads followed and loses its listener, so the row cannot
                            // be followed twice. Any other body turns it into a retry button that
                            // keeps its follow listener.
                            if (response.trim().equals("1")) {
                                button.setText(getResources().getString(R.string.followed));
                                button.setEnabled(true);
                                button.setOnClickListener(null);

                                new DBHelper(getContext()).addTrack(getContext(), "109", "Follow - Success");
                            } else {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(), "109", "Follow - Error");
                            }
                        } catch (Exception ex) {
                            try {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(), "109", ("Follow - Error: " + ex.getMessage()));
                            } catch (Exception ex1) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // The same stale-row check guards Volley errors; a matching row becomes a
                        // retry button.
                        if (button.getTag() != item) return;
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);

                            new DBHelper(getContext()).addTrack(getContext(), "109", "Follow - Error");
                        } catch (Exception ex) {
                            try {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(), "109", ("Follow - Error: " + ex.getMessage()));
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

                // Uses the fragment's shared queue, so onStop also cancels pending follow
                // requests.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getContext());
                }
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            } catch (Exception ex) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    new DBHelper(getContext()).addTrack(getContext(), "109", ("Follow - Error: " + ex.getMessage()));
                } catch (Exception ex1) {
                }
            }
        }

        /**
         * Same flow as follow, with operation "2". Success shows the unfollowed text and removes
         * the listener. Other results leave a retry button whose tap asks for confirmation again.
         */
        private void unfollow(final String userCode, final Button button) {
            try {
                final JSONObject parameters = new JSONObject();
                parameters.put("on", "2");
                parameters.put("uco", userCode);

                final Object item = button.getTag();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/follow.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if (button.getTag() != item) return;
                        try {
                            if (response.trim().equals("1")) {
                                button.setText(getResources().getString(R.string.unfollowed));
                                button.setEnabled(true);
                                button.setOnClickListener(null);

                                new DBHelper(getContext()).addTrack(getContext(), "109", "Unfollow - Success");
                            } else {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(), "109", "Unfollow - Error");
                            }
                        } catch (Exception ex) {
                            try {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(), "109", ("Unfollow - Error: " + ex.getMessage()));
                            } catch (Exception ex1) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        if (button.getTag() != item) return;
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);

                            new DBHelper(getContext()).addTrack(getContext(), "109", "Unfollow - Error");
                        } catch (Exception ex) {
                            try {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(), "109", ("Unfollow - Error: " + ex.getMessage()));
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

                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getContext());
                }
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            } catch (Exception ex) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    new DBHelper(getContext()).addTrack(getContext(), "109", ("Unfollow - Error: " + ex.getMessage()));
                } catch (Exception ex1) {
                }
            }
        }

        /**
         * Child views of one row, kept in the row view's tag so getView does not look them up
         * again when the view is reused.
         */
        class ViewHolder {

            TextView name;
            ImageView photo;

            Button button;
        }
    }

    /**
     * One row, filled from a JSON object's uc, un, una, ph and fost in constructor order. getName
     * is the displayed text, getUserName opens the profile dialog, getUserCode and getPhoto load
     * the picture and address follow requests, and getStatus chooses the button.
     */
    class FollowListItem {

        private String userCode, userName, name, photo, status;

        FollowListItem(final String userCode, final String userName, final String name, final String photo, final String status) {
            this.userCode = userCode;
            this.userName = userName;
            this.name = name;
            this.photo = photo;
            this.status = status;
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

        public String getPhoto() {
            return photo;
        }

        public String getStatus() {
            return status;
        }
    }
}
