/*
 * Shows a paged, searchable list of a user's friends fetched as JSON from a server, and lets the
 * viewer send a friend request or unfriend from each row. A load starts in update, which checks
 * and sets the shared loading flag, places and shows the progress bar, then calls get after a
 * short delay to post the request. The response callback fills or replaces the adapter and stores
 * the cursor for the next page in created. Scrolling to the bottom asks for the next page, while
 * submitting a search, tapping retry, or becoming visible with no rows reloads from the start. The
 * adapter's add and delete post single-user requests through the same request queue, which onStop
 * cancels and drops.
 */
package com.rensabex.xwin.user;

import android.annotation.SuppressLint;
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

public class FriendList extends Fragment {

    /**
     * User whose friends are listed, read from the "uc" argument; left empty when absent, in which
     * case get sends the code stored in shared preferences instead.
     */
    private String ownerCode;
    /**
     * Created in onViewCreated and null until then, which setMenuVisibility checks before it
     * starts a load.
     */
    private FriendListAdapter adapter;
    /**
     * name is the search text sent as "na": empty, meaning no filter, until a query is submitted.
     * created is the paging cursor sent as "cr": reset to "0" on each reload and replaced by the
     * last row's "cr" after each non-empty page.
     */
    private String name, created;
    /**
     * Built on first use by get, add or delete and shared by all three; onStop cancels its
     * requests and sets it back to null, so the next request builds a fresh queue.
     */
    private RequestQueue requestQueue;
    /**
     * True from the moment update accepts a load until the response, the error callback, a thrown
     * exception or onStop clears it, so repeated scroll-bottom events or taps cannot start a
     * second page request while one is in flight.
     */
    private boolean loading;

    /**
     * update moves this indicator to the top for reloads and to the bottom for next pages before
     * showing it.
     */
    private AVLoadingIndicatorView progressBar;
    /**
     * Also serves as the error or empty-result message: its text is set to the failure or "no one"
     * string when the list has no rows, and tapping it reloads from the start.
     */
    private Button retry;

    /**
     * Starts with no search filter, no queue and no load in progress; created stays null until the
     * first reload sets it.
     */
    public FriendList() {

        super();
        name = "";
        requestQueue = null;
        loading = false;
    }

    /**
     * Only inflates the layout; all wiring happens in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.friend_list, container, false);
    }

    /**
     * Reads the owner from the arguments, sets up the header, search box, grid and retry button,
     * and connects each of them to update. An exception at any step is shown as a generic error
     * toast and passed to DBHelper.addTrack; it is not rethrown, so the inflated layout still
     * shows.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        try {
            Bundle bundle = getArguments();
            ownerCode = "";
            // Both keys are optional: the null check and containsKey keep the defaults as empty
            // strings when the bundle or a key is missing.
            if (bundle != null && bundle.containsKey("uc"))
                ownerCode = bundle.getString("uc");
            String ownerName = "";
            if (bundle != null && bundle.containsKey("un"))
                ownerName = bundle.getString("un");
            // Loaded from the app's assets each time the view is created; the adapter loads its
            // own copy for the rows.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            TextView title = view.findViewById(R.id.ti);
            // With an owner name the header reads as another user's friends and the subtitle below
            // shows "@" plus that name; without one the generic list title is used and the
            // subtitle stays blank.
            title.setText(!Util.isNull(ownerName) ? getResources().getString(R.string.friends) : getResources().getString(R.string.friendList));
            title.setTypeface(typeface);
            TextView detail = view.findViewById(R.id.de);
            detail.setText(!Util.isNull(ownerName) ? "@" + ownerName : "");
            detail.setTypeface(typeface);
            ((SearchView) view.findViewById(R.id.sv)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                // Submitting a query clears the shown rows at once, stores the text as the filter
                // for every following page, and reloads from the first page; typing alone does not
                // search.
                @Override
                public boolean onQueryTextSubmit(String newText) {

                    try {
                        adapter.clear();
                        name = newText;
                        update("1");
                    } catch (Exception ignored) {
                    }
                    // Returning false leaves SearchView to run its default submit handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    return false;
                }
            });
            // Starts empty; rows appear only through the response handler in get.
            adapter = new FriendListAdapter(getContext(), new ArrayList<>());
            CustomGridView customGridView = view.findViewById(R.id.li);
            customGridView.setInteractive(true);
            customGridView.setAdapter(adapter);
            // Each time the grid reaches its bottom the next page is requested; update drops the
            // call while a load is running, so a burst of scroll events yields one request.
            customGridView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {

                @Override
                public void onScrollBottom() {

                    update("0");
                }
            });
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // Retry restarts from the first page and keeps the current search text.
            retry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    update("1");
                }
            });
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "40", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Used as the trigger for the first load: when the fragment becomes visible with no rows yet,
     * the list is reloaded from the start. Becoming visible again with rows present does nothing.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {

        super.setMenuVisibility(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                // Visibility can be reported before onViewCreated has built the adapter and views
                // that update uses, so the load is posted 100 ms later instead of run at once.
                if (adapter == null) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            update("1");
                        }
                    }, 100);
                } else if (adapter.getCount() == 0)
                    update("1");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Leaving the screen cancels pending list, friend request and unfriend requests so their
     * callbacks do not run against stopped views, then clears loading so the next visible event
     * can start a new load. Nothing happens when no request was ever made.
     */
    @Override
    public void onStop() {

        super.onStop();
        try {
            if (requestQueue != null) {
                // A filter that returns true for every request cancels the whole queue.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {

                    @Override
                    public boolean apply(Request<?> request) {

                        return true;
                    }
                });
                requestQueue = null;
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * "1" reloads the list from the start, any other value loads the next page.
     */
    private void update(String created) {

        try {
            // Only one load may run at a time: while loading is true the call is dropped, not
            // queued.
            if (!loading) {
                loading = true;
                // Placement is changed only when rows are already shown; with an empty list the
                // bar keeps whatever layout rules it last had.
                if (adapter.getCount() > 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                    if (created.equals("1")) {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        // -1 is RelativeLayout.TRUE, so a reload pins the bar to the top with a 20
                        // px top margin, and a next-page load in the else branch pins it to the
                        // bottom with a 20 px bottom margin, where the new rows will appear.
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                        layoutParams.setMargins(0, 20, 0, 0);
                    } else {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                        layoutParams.setMargins(0, 0, 0, 20);
                    }
                    progressBar.setLayoutParams(layoutParams);
                }
                progressBar.setVisibility(View.VISIBLE);
                // Hidden while loading; get's callbacks show it again only when the load ends with
                // the list still empty.
                retry.setVisibility(View.GONE);
                // get runs 100 ms later through a Handler on the calling thread's looper; loading
                // is already true, so no second load can start in that gap.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        get(created);
                    }
                }, 100);
            }
        } catch (Exception e) {
            // A failure before get is scheduled must clear loading, or every later update call
            // would be dropped.
            loading = false;
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "40", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds and queues the POST that fetches one page. It carries "on" as "4", the owner code,
     * the search text and the cursor; Network.getParameters turns them into the request fields
     * when Volley asks for them.
     */
    private void get(String createdType) {

        try {
            // A reload restarts paging at cursor "0"; a next-page call reuses the cursor saved
            // from the previous response.
            if (createdType.equals("1"))
                created = "0";
            JSONObject parameters = new JSONObject();
            parameters.put("on", "4");
            // An empty owner code means the signed-in user's own list: the "uc" value kept in the
            // app's private shared preferences is sent instead.
            parameters.put("uco", !Util.isNull(ownerCode) ? ownerCode : getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", ""));
            parameters.put("na", name);
            parameters.put("cr", created);
            // Volley delivers both callbacks on the main thread; each ends by hiding the progress
            // bar and clearing loading.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/friend.jsp", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // Stays null when the body is rejected before parsing, which selects the error
                    // branch below; a parsed empty array gives an empty list instead.
                    ArrayList<FriendListItem> friendListItems = null;
                    try {
                        // A body that Util.isNull rejects, one containing "DOCTYPE" (an HTML page
                        // rather than JSON), or exactly "0" after trimming is treated as a
                        // failure; anything else must parse as a JSON array or the catch below
                        // handles it.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            friendListItems = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each object must carry "uc", "un", "una", "ph" and "frst",
                                // mapped to user code, user name, display name, photo and status;
                                // a missing key throws, and the adapter is left untouched for the
                                // whole page.
                                friendListItems.add(new FriendListItem(jsonObject.getString("uc"), jsonObject.getString("un"), jsonObject.getString("una"), jsonObject.getString("ph"), jsonObject.getString("frst")));
                                // Only the last row's "cr" is kept as the cursor: for example, a
                                // page whose last object has "cr" "120" makes the next
                                // scroll-bottom request send cr "120".
                                if (i == jsonArray.length() - 1)
                                    created = jsonObject.getString("cr");
                            }
                        }
                        if (friendListItems == null) {
                            // Network.isOnline picks the message: offline gives the network error
                            // text, while online means the server answered badly and gives the
                            // server error text.
                            int error = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;
                            // With no rows shown the message goes on the retry button so the user
                            // can reload; with rows already shown it is a toast and the existing
                            // rows stay.
                            if (adapter.getCount() == 0) {
                                retry.setText(error);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "40", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                        } else if (friendListItems.size() == 0) {
                            if (adapter.getCount() == 0) {
                                retry.setText(R.string.noOne);
                                retry.setVisibility(View.VISIBLE);
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "40", "No Case");
                            } else {
                                retry.setVisibility(View.GONE);
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "40", "No More");
                            }
                        } else {
                            // Old rows are removed only now, once a reload has produced a page, so
                            // a failed reload leaves the previous rows on screen.
                            if (createdType.equals("1"))
                                adapter.clear();
                            adapter.addAll(friendListItems);
                            adapter.notifyDataSetChanged();
                            retry.setVisibility(View.GONE);
                            DBHelper dbHelper = new DBHelper(getContext());
                            // The tracked text includes the filter, if any, and the new cursor,
                            // e.g. "Created 120" with no search text.
                            dbHelper.addTrack(getContext(), "40", (!Util.isNull(name) ? "Name: " + name + " - " : "") + "Created " + created);
                        }
                    } catch (Exception e) {
                        // Parse and UI failures get the same message choice as a rejected body,
                        // but the tracked text carries the exception message.
                        try {
                            int error = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;
                            if (adapter.getCount() == 0) {
                                retry.setText(error);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "40", "Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                    // Placed after the try/catch so that every outcome above, including a parse
                    // failure, hides the bar and lets the next update through.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {

                // Transport failures, including timeouts and HTTP error statuses that Volley
                // reports here, get the same retry-or-toast handling as a rejected body.
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {
                        int info = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;
                        if (adapter.getCount() == 0) {
                            retry.setText(info);
                            retry.setVisibility(View.VISIBLE);
                        } else {
                            Toast toast = Toast.makeText(getContext(), info, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            retry.setVisibility(View.GONE);
                        }
                        DBHelper dbHelper = new DBHelper(getContext());
                        dbHelper.addTrack(getContext(), "40", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                    } catch (Exception e) {
                        // If showing the message itself fails, a plain error toast is tried
                        // instead.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "40", "Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }) {

                // Volley calls this while building the POST body, so the parameters are converted
                // when the request is sent.
                @Override
                protected Map<String, String> getParams() {

                    return Network.getParameters(getContext(), parameters);
                }
            };
            // The queue is created on the first request after the fragment starts or after onStop
            // has cleared it.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            // The add and delete requests below set the same retry policy values.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            // Failures while building or queuing the request clear loading here so later loads are
            // not blocked.
            loading = false;
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "40", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Binds FriendListItem rows to user_list_item views and handles the per-row friend actions; as
     * an inner class it reaches the fragment's requestQueue, getResources and getActivity.
     */
    class FriendListAdapter extends ArrayAdapter<FriendListItem> {

        private LayoutInflater layoutInflater;
        /**
         * The same list object handed to ArrayAdapter, so clear and addAll on the adapter change
         * what getView reads by position.
         */
        private ArrayList<FriendListItem> arrayList;
        private Typeface typeface;

        /**
         * The typeface is loaded once here and reused for every bound row.
         */
        FriendListAdapter(Context context, ArrayList<FriendListItem> users) {

            super(context, R.layout.user_list_item, users);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arrayList = users;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        /**
         * Fills a new or recycled row: the name and photo open the user's profile dialog, and the
         * action button's text and click handling follow the item's status. Errors are passed to
         * DBHelper.addTrack, and the row is returned in whatever state binding reached.
         */
        @SuppressLint("InflateParams")
        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {

            try {
                ViewHolder viewHolder;
                // Views are looked up once per inflated row and kept in a ViewHolder tag; a
                // recycled convertView reuses them, so every field set below must be set for each
                // position, not only on first inflate.
                if (convertView == null) {
                    // Inflated without a parent, which is what the InflateParams suppression
                    // covers.
                    convertView = layoutInflater.inflate(R.layout.user_list_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.name = convertView.findViewById(R.id.una);
                    viewHolder.photo = convertView.findViewById(R.id.ph);
                    viewHolder.button = convertView.findViewById(R.id.bu);
                    convertView.setTag(viewHolder);
                } else
                    viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.name.setText(arrayList.get(position).getName());
                viewHolder.name.setTypeface(typeface);
                // Listeners are replaced on every bind so a recycled row opens the profile of the
                // item now at this position.
                viewHolder.name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        viewUser(arrayList.get(position).getUserName());
                    }
                });
                // Util.viewUserPhoto gets both the user code and the photo value and loads into
                // the row's image view.
                Util.viewUserPhoto(getContext(), arrayList.get(position).getUserCode(), arrayList.get(position).getPhoto(), viewHolder.photo);
                viewHolder.photo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        viewUser(arrayList.get(position).getUserName());
                    }
                });
                // Status "-2" hides the action button; "-1" offers a friend request, "0" shows the
                // requested label with no action, and "1" offers unfriending behind a
                // confirmation.
                if (!arrayList.get(position).getStatus().equals("-2")) {
                    switch (arrayList.get(position).getStatus()) {
                        case "-1":
                            viewHolder.button.setText(getResources().getString(R.string.addAsFriend));
                            viewHolder.button.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    try {
                                        // The disabled check turns extra taps into no-ops while a
                                        // request is pending; the callbacks in add enable the
                                        // button again.
                                        if (!viewHolder.button.isEnabled())
                                            return;
                                        viewHolder.button.setEnabled(false);
                                        DBHelper dbHelper = new DBHelper(getContext());
                                        dbHelper.addTrack(getContext(), "40", "Friend Request");
                                        // Offline taps never reach the server: a toast is shown
                                        // and the button is enabled again so the user can try
                                        // later.
                                        if (!Network.isOnline(getContext())) {
                                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            viewHolder.button.setEnabled(true);
                                            DBHelper dbHelper1 = new DBHelper(getContext());
                                            dbHelper1.addTrack(getContext(), "40", "Friend Request - Error Network");
                                        } else
                                            add(arrayList.get(position).getUserCode(), viewHolder.button);
                                    } catch (Exception e) {
                                        // On failure the button reads retry and keeps this
                                        // listener, so the next tap sends the request again.
                                        try {
                                            viewHolder.button.setText(getResources().getString(R.string.retry));
                                            viewHolder.button.setEnabled(true);
                                            DBHelper dbHelper = new DBHelper(getContext());
                                            dbHelper.addTrack(getContext(), "40", "Friend Request - Error: " + e.getMessage());
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            });
                            break;
                        // The listener is cleared because a recycled button may still hold one set
                        // for another status.
                        case "0":
                            viewHolder.button.setText(getResources().getString(R.string.requested));
                            viewHolder.button.setOnClickListener(null);
                            break;
                        case "1":
                            viewHolder.button.setText(getResources().getString(R.string.unfriend));
                            viewHolder.button.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    // Unfriending asks for confirmation first; the button is
                                    // disabled only after the user confirms.
                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.unfriendMessage)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            try {
                                                dialogInterface.dismiss();
                                                // Repeated taps can open several dialogs; only a
                                                // confirmation made while the button is enabled
                                                // sends a request.
                                                if (!viewHolder.button.isEnabled())
                                                    return;
                                                viewHolder.button.setEnabled(false);
                                                DBHelper dbHelper = new DBHelper(getContext());
                                                dbHelper.addTrack(getContext(), "40", "Unfriend");
                                                if (!Network.isOnline(getContext())) {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    viewHolder.button.setEnabled(true);
                                                    DBHelper dbHelper1 = new DBHelper(getContext());
                                                    dbHelper1.addTrack(getContext(), "40", "Unfriend - Error Network");
                                                } else
                                                    delete(arrayList.get(position).getUserCode(), viewHolder.button);
                                            } catch (Exception e) {
                                                try {
                                                    viewHolder.button.setText(getResources().getString(R.string.retry));
                                                    viewHolder.button.setEnabled(true);
                                                    DBHelper dbHelper = new DBHelper(getContext());
                                                    dbHelper.addTrack(getContext(), "40", "Unfriend - Error: " + e.getMessage());
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            // Cancelling enables the button and closes the dialog
                                            // without sending anything.
                                            try {
                                                viewHolder.button.setEnabled(true);
                                                DBHelper dbHelper = new DBHelper(getContext());
                                                dbHelper.addTrack(getContext(), "40", "Unfriend - Cancel");
                                                dialogInterface.cancel();
                                            } catch (Exception e) {
                                                try {
                                                    DBHelper dbHelper = new DBHelper(getContext());
                                                    dbHelper.addTrack(getContext(), "40", "Unfriend - Cancel - Error: " + e.getMessage());
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                    }).show();
                                }
                            });
                            break;
                    }
                    // Shared by every visible status; enabling here also undoes a disabled state
                    // left on a recycled button.
                    viewHolder.button.setTypeface(typeface);
                    viewHolder.button.setEnabled(true);
                    // The tag marks which item this button currently shows; add and delete compare
                    // it when their responses arrive.
                    viewHolder.button.setTag(arrayList.get(position));
                    viewHolder.button.setVisibility(View.VISIBLE);
                } else
                    viewHolder.button.setVisibility(View.GONE);
            } catch (Exception e) {
                try {
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "40", "Get View - Error: " + e.getMessage());
                } catch (Exception ignored) {
                }
            }
            return convertView;
        }

        /**
         * Opens UserDialogFragment for the tapped row on the hosting activity's fragment manager,
         * passing only the user name under "un".
         */
        private void viewUser(String userName) {

            try {
                Bundle args = new Bundle();
                args.putString("un", userName);
                UserDialogFragment userDialogFragment = new UserDialogFragment();
                userDialogFragment.setArguments(args);
                userDialogFragment.show(getActivity().getSupportFragmentManager(), "UserDialogFragment");
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "40", "Click User");
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "40", "Click User - Error: " + e.getMessage());
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Posts a friend request for one user with "on" as "1" and updates only the button that
         * started it. On success the button shows the requested label and loses its listener; any
         * other body, an error or an exception leaves it showing retry and still tappable.
         */
        private void add(String userCode, final Button button) {

            try {
                JSONObject parameters = new JSONObject();
                parameters.put("on", "1");
                parameters.put("uco", userCode);
                // Captures the item bound to the button now; if the row is recycled for another
                // item before the reply arrives, the tag differs and the callbacks leave the
                // button alone.
                final Object item = button.getTag();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/friend.jsp", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // A reference comparison: the same FriendListItem object must still be
                        // bound to this button.
                        if (button.getTag() != item) return;

                        try {
                            // Only a trimmed body of exactly "1" counts as success.
                            switch (response.trim()) {
                                case "1":
                                    button.setText(getResources().getString(R.string.requested));
                                    button.setEnabled(true);
                                    button.setOnClickListener(null);
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "40", "Friend Request - Success");
                                    break;
                                default:
                                    button.setText(getResources().getString(R.string.retry));
                                    button.setEnabled(true);
                                    DBHelper dbHelper1 = new DBHelper(getContext());
                                    dbHelper1.addTrack(getContext(), "40", "Friend Request - Error");
                                    break;
                            }
                        } catch (Exception e) {
                            try {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "40", "Friend Request - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The same tag check keeps a late error from overwriting a recycled row.
                        if (button.getTag() != item) return;

                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "40", "Friend Request - Error");
                        } catch (Exception e) {
                            try {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "40", "Friend Request - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {

                        return Network.getParameters(getContext(), parameters);
                    }
                };
                // Uses the fragment's shared queue, so onStop also cancels pending friend
                // requests.
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(getContext());
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
                requestQueue.add(stringRequest);
            } catch (Exception e) {
                try {
                    button.setText(getResources().getString(R.string.retry));
                    button.setEnabled(true);
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "40", "Friend Request - Error: " + e.getMessage());
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Same flow as add with "on" as "2": success switches the button to the unfriended label
         * and removes its listener, and anything else shows retry while keeping the confirmation
         * listener.
         */
        private void delete(String userCode, final Button button) {

            try {
                JSONObject parameters = new JSONObject();
                parameters.put("on", "2");
                parameters.put("uco", userCode);
                final Object item = button.getTag();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/friend.jsp", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // A reply for a button that now shows another item is ignored.
                        if (button.getTag() != item) return;

                        try {
                            switch (response.trim()) {
                                case "1":
                                    button.setText(getResources().getString(R.string.unfriended));
                                    button.setEnabled(true);
                                    button.setOnClickListener(null);
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "40", "Unfriend - Success");
                                    break;
                                default:
                                    button.setText(getResources().getString(R.string.retry));
                                    button.setEnabled(true);
                                    DBHelper dbHelper1 = new DBHelper(getContext());
                                    dbHelper1.addTrack(getContext(), "40", "Unfriend - Error");
                                    break;
                            }
                        } catch (Exception e) {
                            try {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "40", "Unfriend - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (button.getTag() != item) return;

                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "40", "Unfriend - Error");
                        } catch (Exception e) {
                            try {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "40", "Unfriend - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {

                        return Network.getParameters(getContext(), parameters);
                    }
                };
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(getContext());
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
                requestQueue.add(stringRequest);
            } catch (Exception e) {
                try {
                    button.setText(getResources().getString(R.string.retry));
                    button.setEnabled(true);
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "40", "Unfriend - Error: " + e.getMessage());
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Holds the three views found once per inflated row; stored as the row's tag.
         */
        class ViewHolder {

            TextView name;
            ImageView photo;
            Button button;
        }
    }

    /**
     * Row data built from one JSON object of a page, with no setters; getView reads the status to
     * choose the action button.
     */
    class FriendListItem {

        private String userCode, userName, name, photo, status;

        /**
         * Argument order is user code, user name, display name, photo, status, matching the keys
         * "uc", "un", "una", "ph" and "frst" read in get.
         */
        FriendListItem(String userCode, String userName, String name, String photo, String status) {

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
