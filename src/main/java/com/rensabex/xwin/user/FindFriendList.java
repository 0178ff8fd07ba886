/*
 * Searches users by name through paged POST requests, shows the results in a grid and lets the
 * user follow or unfollow each one from its row. update() refuses to start while the loading flag
 * is set, places the spinner and, after 100 ms, calls get(). get() sends the search name and the
 * created cursor, parses the returned JSON array into items, moves the cursor to the last item's
 * "cr" and fills the adapter. onStop cancels every queued request and sets reload if a list load
 * was in flight, so onStart can restart it from the first page. The adapter's follow and unfollow
 * calls use the same request queue, and they use the button's tag to drop replies for rows that
 * have since been recycled.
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
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.rensabex.xwin.utils.Network.getParameters;
import static com.rensabex.xwin.utils.Network.isOnline;
import static com.rensabex.xwin.utils.Util.isNull;
import static com.rensabex.xwin.utils.Util.viewUserPhoto;

public class FindFriendList extends Fragment
{
    /**
     * name is the last submitted query and stays empty until a search is submitted. created is the
     * paging cursor sent as "cr": it is reset to "0" for a first page and replaced by the last
     * returned item's "cr" after each parsed page.
     */
    private String name = "", created;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    private FindFriendListAdapter adapter;
    /**
     * Shared by list loads and by the adapter's follow and unfollow requests. It is created lazily
     * by whichever request runs first and is set to null in onStop, so the next request builds a
     * fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set to true in update() and cleared only at the end of the response or error listener, or in
     * onStop. While it is true, update() does nothing, so a scroll or retry event during a load is
     * dropped rather than queued.
     */
    private boolean loading = false;
    /**
     * Marks a list load that onStop cancelled before it finished. Volley delivers no callback for
     * a cancelled request, so without this flag the load would simply be lost.
     */
    private boolean reload = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The view is inflated without attaching it to the container, because the fragment
        // machinery attaches it later.
        return inflater.inflate(R.layout.find_friend_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // All view wiring happens inside one try. A failure at any step, such as a missing font
        // asset, leaves later listeners unset and falls through to the error toast and track
        // entry.
        super.onViewCreated(view, savedInstanceState);
        try
        {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(typeface);
            ((SearchView) view.findViewById(R.id.sv)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    try
                    {
                        // Old results are cleared before the new query is stored and a first page
                        // is requested. Because the list is then empty, update() leaves the
                        // spinner in its current layout position.
                        adapter.clear();
                        name = query;
                        update("1");
                    }
                    catch (Exception ignored) {}
                    // Returning false lets the SearchView also run its default submit handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    // Typing alone starts no request; a search runs only on submit.
                    return false;
                }
            });
            // The adapter exists only from this point on. setMenuVisibility relies on that,
            // treating a null adapter as a sign that the views are not built yet.
            adapter = new FindFriendListAdapter(getContext(), new ArrayList<FindFriendListItem>());
            CustomGridView listView = (CustomGridView) view.findViewById(R.id.li);
            listView.setInteractive(true);
            listView.setAdapter(adapter);
            // Fires when the grid reports that its bottom was reached. The request still goes
            // through update(), so it is ignored while another load is running.
            listView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
                @Override
                public void onScrollBottom()
                {
                    try
                    {
                        // With a query set, this asks for the next page using the current cursor
                        // (flag "0"). With no query, it asks for flag "1", which resets the cursor
                        // and replaces the list when results arrive.
                        if (!isNull(name))
                            update("0");
                        else
                            update("1");
                    }
                    catch (Exception ignored) {}
                }
            });
            progressBar = view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);
            // Retry always requests a first page for the current name. This covers a failed first
            // load, an empty result and the message shown when a search finds nobody.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    update("1");
                }
            });
        }
        catch (Exception exp)
        {
            try
            {
                // The toast background is replaced before showing. Any failure here is swallowed,
                // so a broken context cannot crash view setup.
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "79", "Error: " + exp.getMessage());
            }
            catch (Exception ignored) {}
        }
    }

    /**
     * Used here as the signal that this page became visible. A load starts only when nothing is
     * shown yet, so coming back to the page keeps the results that are already loaded.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible)
    {
        super.setMenuVisibility(menuVisible);
        if (menuVisible)
        {
            try
            {
                if (adapter == null)
                {
                    // With no adapter yet, onViewCreated has not run, so the first load is delayed
                    // 100 ms to give the views time to be created.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            update("1");
                        }
                    }, 100);
                }
                else if (adapter.getCount() == 0)
                    update("1");
            }
            catch (Exception ignored) {}
        }
    }

    /**
     * Restarts from the first page only when onStop interrupted a load. Otherwise, returning to
     * the fragment keeps the results already shown.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (reload)
        {
            reload = false;
            update("1");
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        try
        {
            if (requestQueue != null)
            {
                // A filter that returns true cancels every pending request in the queue, including
                // follow and unfollow calls. Volley then calls none of their listeners.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request)
                    {
                        return true;
                    }
                });
                requestQueue = null;
                // Because cancelled requests never reach the listeners that clear loading, the
                // flag is reset here. Without this reset, every later update() would be ignored.
                if (loading) reload = true;
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception ignored) {}
    }

    /**
     * flag "1" asks for the first page and replaces the list; any other value appends the next
     * page after the current cursor. The real work is deferred to get(), and loading is set first
     * so that repeated calls in the meantime do nothing.
     */
    private void update(final String flag)
    {
        try
        {
            if (!loading)
            {
                loading = true;
                // The spinner is moved only when rows are already showing: to the top with a 20 px
                // top margin for a refresh, or to the bottom with a 20 px bottom margin for
                // load-more. With an empty list it keeps whichever rule was set last.
                if (adapter.getCount() > 0)
                {
                    // "1" reloads from the top, otherwise more items are loaded at the bottom
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                    if (flag.equals("1"))
                    {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        layoutParams.setMargins(0, 20, 0, 0);
                    }
                    else
                    {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        layoutParams.setMargins(0, 0, 0, 20);
                    }
                    progressBar.setLayoutParams(layoutParams);
                }
                progressBar.setVisibility(View.VISIBLE);
                // The retry button is hidden for the whole load; the listeners show it again if
                // the result is empty or the load fails.
                retry.setVisibility(View.GONE);
                // get() runs 100 ms later on the main thread. Since loading is already true, no
                // second load can slip in during this gap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        get(flag);
                    }
                }, 100);
            }
        }
        catch (Exception exp)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "79", "Error: " + exp.getMessage());
            }
            catch (Exception ignored) {}
        }
    }

    private void get(final String flag)
    {
        try
        {
            // "created" is the paging cursor; "0" starts from the beginning
            if (flag.equals("1"))
                created = "0";

            // The body is a JSON object holding a fixed "on" value, the search name and the
            // cursor. getParameters turns it into form parameters when Volley builds the request.
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("on", "5");
            jsonObject.put("na", name);
            jsonObject.put("cr", created);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/user.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response)
                {
                    // items stays null when the response is empty, is an HTML page (contains
                    // "DOCTYPE") or is exactly "0". An empty JSON array "[]" instead gives an
                    // empty list, which the code treats as "nobody" or "no more" rather than as an
                    // error.
                    ArrayList<FindFriendListItem> items = null;
                    int toast = 0;
                    try
                    {
                        if (!isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0"))
                        {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            items = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                // Every item needs all five keys. A missing key throws into the
                                // catch below, and the whole page is dropped because items only
                                // reaches the adapter after the loop finishes.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                items.add(new FindFriendListItem(jsonObject.getString("uc"), jsonObject.getString("un"), jsonObject.getString("una"), jsonObject.getString("ph"), jsonObject.getString("fost")));
                                // The cursor comes from the last element only. For a page of three
                                // users, created becomes the third user's "cr", and that value is
                                // sent by the next flag "0" request.
                                if (i == (jsonArray.length() - 1))
                                    created = jsonObject.getString("cr");
                            }
                        }

                        if (items == null)
                        {
                            // The message is chosen by checking connectivity now, not from the
                            // response: offline gives the network message, otherwise the server
                            // message.
                            if (!isOnline(getContext()))
                                toast = R.string.error_network;
                            else
                                toast = R.string.error_server;

                            // With nothing listed, the message goes on the retry button, so one
                            // tap reloads the first page. With rows already shown, a toast appears
                            // and the list stays as it is.
                            if (adapter.getCount() == 0)
                            {
                                retry.setText(toast);
                                retry.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                Toast mToast = Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT);
                                mToast.setGravity(Gravity.CENTER, 0, 0);
                                mToast.show();
                                retry.setVisibility(View.GONE);
                            }
                            new DBHelper(getContext()).addTrack(getContext(), "79", !isOnline(getContext()) ? "Error Network" : "Error Server");
                        }
                        else if (items.size() == 0)
                        {
                            // An empty page on an empty list shows the "no one" text on the retry
                            // button. An empty page after earlier rows means the end was reached;
                            // created is unchanged, so a later bottom scroll asks for the same
                            // page again.
                            if (adapter.getCount() == 0)
                            {
                                retry.setText(R.string.noOne);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(), "79", "No Case");
                            }
                            else
                            {
                                retry.setVisibility(View.GONE);
                                new DBHelper(getContext()).addTrack(getContext(), "79", "No More");
                            }
                        }
                        else
                        {
                            // For a first page, the old rows are cleared only once new rows have
                            // arrived, so a refresh keeps the previous results visible until then.
                            // A submitted search clears them earlier.
                            if (flag.equals("1"))
                                adapter.clear();
                            adapter.addAll(items);
                            adapter.notifyDataSetChanged();
                            retry.setVisibility(View.GONE);
                            // The track entry includes the query, when there is one, and the new
                            // cursor value.
                            new DBHelper(getContext()).addTrack(getContext(), "79", (!isNull(name) ? "Name: " + name + " - " : "") + "Created " + created);
                        }
                    }
                    catch (Exception exp)
                    {
                        // A parse failure is shown the same way as a failed or unusable response,
                        // but the track entry records the exception message instead.
                        try
                        {
                            if (!isOnline(getContext()))
                                toast = R.string.error_network;
                            else
                                toast = R.string.error_server;

                            if (adapter.getCount() == 0)
                            {
                                retry.setText(toast);
                                retry.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                Toast mToast = Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT);
                                mToast.setGravity(Gravity.CENTER, 0, 0);
                                mToast.show();
                                retry.setVisibility(View.GONE);
                            }
                            new DBHelper(getContext()).addTrack(getContext(), "79", "Error: " + exp.getMessage());
                        }
                        catch (Exception ignored) {}
                    }
                    // Reached after success and after every handled failure, because the inner
                    // catches swallow their own errors. This is what allows the next update() to
                    // run.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                // Network, timeout and HTTP errors end up here. The display rules match the
                // failed-response path: retry button on an empty list, toast otherwise.
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    try
                    {
                        int toast;
                        if (!isOnline(getContext()))
                            toast = R.string.error_network;
                        else
                            toast = R.string.error_server;

                        if (adapter.getCount() == 0)
                        {
                            retry.setText(toast);
                            retry.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            Toast mToast = Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT);
                            mToast.setGravity(Gravity.CENTER, 0, 0);
                            mToast.show();
                            retry.setVisibility(View.GONE);
                        }
                        new DBHelper(getContext()).addTrack(getContext(), "79", !isOnline(getContext()) ? "Error Network" : "Error Server");
                    }
                    catch (Exception exp)
                    {
                        try
                        {
                            // Fallback used when the error display itself throws: a generic toast,
                            // and loading is still cleared below.
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "79", "Error: " + exp.getMessage());
                        }
                        catch (Exception ignored) {}
                    }
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }) {
                @Override
                protected Map<String, String> getParams()
                {
                    // Volley calls this when it builds the request body, after construction; that
                    // is why jsonObject is final and captured here.
                    return getParameters(getContext(), jsonObject);
                }
            };
            // Created on first use with the fragment's context, and reused by later loads and by
            // the adapter until onStop clears it.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            // A timeout of 0 and a negative retry count: the request gets one attempt, and any
            // failure goes straight to the error listener without a retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);
        }
        catch (Exception exp)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "79", "Error: " + exp.getMessage());
            }
            catch (Exception ignored) {}
        }
    }

    /**
     * Holds one result row as parsed from the keys uc, un, una, ph and fost. getName is the text
     * shown in the row, getUserName is passed to the profile dialog, getUserCode is sent for the
     * photo and for follow requests, and getStatus picks the button.
     */
    class FindFriendListItem
    {
        private String userCode, userName, name, photo, status;

        FindFriendListItem(String userCode, String userName, String name, String photo, String status)
        {
            this.userCode = userCode;
            this.userName = userName;
            this.name = name;
            this.photo = photo;
            this.status = status;
        }

        public String getUserCode()
        {
            return userCode;
        }

        public String getUserName()
        {
            return userName;
        }

        public String getName()
        {
            return name;
        }

        public String getPhoto()
        {
            return photo;
        }

        public String getStatus()
        {
            return status;
        }
    }

    /**
     * Binds result rows to views and handles the follow and unfollow buttons. arrayList is the
     * same list handed to ArrayAdapter, so clear and addAll made through the adapter are what
     * getView reads by position.
     */
    class FindFriendListAdapter extends ArrayAdapter<FindFriendListItem>
    {
        private LayoutInflater layoutInflater;
        private ArrayList<FindFriendListItem> arrayList;
        private Typeface typeface;

        FindFriendListAdapter(Context context, ArrayList<FindFriendListItem> arrayList)
        {
            super(context, R.layout.user_list_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            // The font is loaded once per adapter instead of once per row.
            this.typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent)
        {
            try
            {
                final ViewHolder viewHolder;
                // A view is inflated only when there is none to recycle. Its child views are
                // looked up once and kept in the ViewHolder stored as its tag.
                if (convertView == null)
                {
                    convertView = layoutInflater.inflate(R.layout.user_list_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.name = (TextView) convertView.findViewById(R.id.una);
                    viewHolder.photo = (ImageView) convertView.findViewById(R.id.ph);
                    viewHolder.button = (Button) convertView.findViewById(R.id.bu);
                    convertView.setTag(viewHolder);
                }
                else
                    viewHolder = (ViewHolder) convertView.getTag();

                // Text and listeners are set again on every bind, because a recycled view may have
                // shown another user. Each listener captures this call's position.
                viewHolder.name.setText(arrayList.get(position).getName());
                viewHolder.name.setTypeface(typeface);
                viewHolder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        viewUser(arrayList.get(position).getUserName());
                    }
                });

                // Passes this row's user code and photo value to viewUserPhoto, together with the
                // image view to fill.
                viewUserPhoto(getContext(), arrayList.get(position).getUserCode(), arrayList.get(position).getPhoto(), viewHolder.photo);
                viewHolder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        viewUser(arrayList.get(position).getUserName());

                    }
                });

                // status "-2" hides the button, "-1" offers follow, "1" offers unfollow
                if (!arrayList.get(position).getStatus().equals("-2"))
                {
                    switch (arrayList.get(position).getStatus())
                    {
                        case "-1":
                            // Follow flow: disabling the button marks a request in flight. The
                            // button is enabled again when the device is offline, when an
                            // exception occurs, or when the request's reply arrives for this same
                            // row.
                            viewHolder.button.setText(getResources().getString(R.string.follow));
                            viewHolder.button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        // A disabled button means a follow request is already
                                        // running, so the tap is ignored.
                                        if (viewHolder.button.isEnabled())
                                        {
                                            viewHolder.button.setEnabled(false);
                                            new DBHelper(getContext()).addTrack(getContext(), "79", "Follow");
                                            // Connectivity is checked before sending. When
                                            // offline, no request is made and the button is
                                            // enabled again right away.
                                            if (isOnline(getContext()))
                                                follow(arrayList.get(position).getUserCode(), viewHolder.button);
                                            else
                                            {
                                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                viewHolder.button.setEnabled(true);
                                                new DBHelper(getContext()).addTrack(getContext(), "79", "Follow - Error Network");
                                            }
                                        }
                                    }
                                    catch (Exception exp)
                                    {
                                        try
                                        {
                                            // After an exception the text becomes retry, but the
                                            // follow listener stays, so the next tap tries again.
                                            viewHolder.button.setText(getResources().getString(R.string.retry));
                                            viewHolder.button.setEnabled(true);
                                            new DBHelper(getContext()).addTrack(getContext(), "79", "Follow - Error: " + exp.getMessage());
                                        }
                                        catch (Exception ignored) {}
                                    }
                                }
                            });
                            break;
                        case "1":
                            // Unfollow asks for confirmation first. The button is disabled only
                            // after "yes" is chosen.
                            viewHolder.button.setText(getResources().getString(R.string.unfollow));
                            viewHolder.button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.unfollowMessage)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            try
                                            {
                                                dialog.dismiss();
                                                // The same in-flight guard as for follow: a disabled
                                                // button means an unfollow is already pending.
                                                if (viewHolder.button.isEnabled())
                                                {
                                                    viewHolder.button.setEnabled(false);
                                                    new DBHelper(getContext()).addTrack(getContext(), "79", "Unfollow");
                                                    if (isOnline(getContext()))
                                                        unfollow(arrayList.get(position).getUserCode(), viewHolder.button);
                                                    else
                                                    {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        viewHolder.button.setEnabled(true);
                                                        new DBHelper(getContext()).addTrack(getContext(), "79", "Unfollow - Error Network");
                                                    }
                                                }
                                            }
                                            catch (Exception exp)
                                            {
                                                try
                                                {
                                                    viewHolder.button.setText(getResources().getString(R.string.retry));
                                                    viewHolder.button.setEnabled(true);
                                                    new DBHelper(getContext()).addTrack(getContext(), "79", "Unfollow - Error: " + exp.getMessage());
                                                }
                                                catch (Exception ignored) {}
                                            }
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            try
                                            {
                                                // Cancel only enables the button again and records
                                                // the choice; no request is sent.
                                                viewHolder.button.setEnabled(true);
                                                new DBHelper(getContext()).addTrack(getContext(), "79", "Unfollow - Cancel");
                                                dialog.cancel();
                                            }
                                            catch (Exception exp)
                                            {
                                                try
                                                {
                                                    new DBHelper(getContext()).addTrack(getContext(), "79", "Unfollow - Cancel - Error: " + exp.getMessage());
                                                }
                                                catch (Exception ignored) {}
                                            }
                                        }
                                    }).show();
                                }
                            });
                            break;
                    }
                    // These are reset on every bind for the shown statuses. Enabling clears a
                    // disabled state left from a recycled row, and the tag is set to the current
                    // item so follow and unfollow can tell whether the row still shows the user
                    // they acted on.
                    viewHolder.button.setTypeface(typeface);
                    viewHolder.button.setEnabled(true);
                    viewHolder.button.setTag(arrayList.get(position));
                    viewHolder.button.setVisibility(View.VISIBLE);
                }
                else
                    viewHolder.button.setVisibility(View.GONE);
            }
            catch (Exception exp)
            {
                try
                {
                    new DBHelper(getContext()).addTrack(getContext(), "79", "Get View - Error: " + exp.getMessage());
                }
                catch (Exception ignored) {}
            }
            // Returned even after a caught failure, so the grid gets whatever view was bound so
            // far.
            return convertView;
        }

        /**
         * Caches a row's child views so recycling skips repeated findViewById calls.
         */
        class ViewHolder
        {
            TextView name;
            ImageView photo;
            Button button;
        }

        /**
         * Opens the profile dialog for the given user name, passed as argument "un". It is shown
         * through the host activity's fragment manager; if there is no activity, the catch shows
         * the error toast.
         */
        private void viewUser(String userName)
        {
            try
            {
                Bundle bundle = new Bundle();
                bundle.putString("un", userName);
                UserDialogFragment userDialogFragment = new UserDialogFragment();
                userDialogFragment.setArguments(bundle);
                userDialogFragment.show(getActivity().getSupportFragmentManager(), "UserDialogFragment");
                new DBHelper(getContext()).addTrack(getContext(), "79", "Click User");
            }
            catch (Exception exp)
            {
                try
                {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "79", "Click User - Error: " + exp.getMessage());
                }
                catch (Exception ignored) {}
            }
        }

        /**
         * Sends a follow request for userCode. The reply "1" turns the button into the "followed"
         * state and removes its listener, so the button no longer reacts to taps. Any other reply
         * or error shows retry text and keeps the listener, so a tap sends the request again. The
         * request shares the fragment's queue, so onStop cancels it and neither listener runs.
         */
        private void follow(String userCode, final Button button)
        {
            try
            {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("on", "1");
                jsonObject.put("uco", userCode);
                // The item tag at send time is kept to be compared, by reference, when the reply
                // arrives.
                final Object item = button.getTag();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/follow.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        // If the view was recycled to another user since sending, the tag differs
                        // and the reply is dropped, so it cannot change another user's button.
                        if (button.getTag() != item) return;
                        try
                        {
                            // Only the exact trimmed reply "1" counts as success.
                            if (response.trim().equals("1"))
                            {
                                button.setText(getResources().getString(R.string.followed));
                                button.setEnabled(true);
                                button.setOnClickListener(null);
                                new DBHelper(getContext()).addTrack(getContext(), "79", "Follow - Success");
                            }
                            else
                            {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "79", "Follow - Error");
                            }
                        }
                        catch (Exception exp)
                        {
                            try
                            {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "79", "Follow - Error: " + exp.getMessage());
                            }
                            catch (Exception ignored) {}
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Same recycled-row check as in the response listener; a stale error
                        // leaves the button alone.
                        if (button.getTag() != item) return;
                        try
                        {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "79", "Follow - Error");
                        }
                        catch (Exception exp2)
                        {
                            try
                            {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "79", "Follow - Error: " + exp2.getMessage());
                            }
                            catch (Exception ignored) {}
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        return getParameters(getContext(), jsonObject);
                    }
                };
                // Reuses the fragment's queue, or creates it when no load has run yet or onStop
                // has cleared it.
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(getContext());
                // One attempt with no retries, as for list loads.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                requestQueue.add(stringRequest);
            }
            catch (Exception exp)
            {
                try
                {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "79", "Follow - Error: " + exp.getMessage());
                }
                catch (Exception ignored) {}
            }
        }

        /**
         * Mirrors follow(), but sends a different "on" value and shows the "unfollowed" text on a
         * "1" reply. Success removes the listener, and failures show retry while keeping the
         * unfollow listener, so a tap asks for confirmation again.
         */
        private void unfollow(String userCode, final Button button)
        {
            try
            {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("on", "2");
                jsonObject.put("uco", userCode);
                // Captured so that replies arriving after this row's view was recycled can be
                // recognised and dropped.
                final Object item = button.getTag();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/follow.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        // A changed tag means the button now belongs to another user, so the reply
                        // is dropped.
                        if (button.getTag() != item) return;
                        try
                        {
                            if (response.trim().equals("1"))
                            {
                                button.setText(getResources().getString(R.string.unfollowed));
                                button.setEnabled(true);
                                button.setOnClickListener(null);
                                new DBHelper(getContext()).addTrack(getContext(), "79", "Unfollow - Success");
                            }
                            else
                            {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "79", "Unfollow - Error");
                            }
                        }
                        catch (Exception exp)
                        {
                            try
                            {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "79", "Unfollow - Error: " + exp.getMessage());
                            }
                            catch (Exception ignored) {}
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Stale errors are dropped the same way, so only the row that sent the
                        // request is reset to retry.
                        if (button.getTag() != item) return;
                        try
                        {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "79", "Unfollow - Error");
                        }
                        catch (Exception exp2)
                        {
                            try
                            {
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "79", "Unfollow - Error: " + exp2.getMessage());
                            }
                            catch (Exception ignored) {}
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        return getParameters(getContext(), jsonObject);
                    }
                };
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(getContext());
                // One attempt with no retries; a failure goes straight to the error listener.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                requestQueue.add(stringRequest);
            }
            catch (Exception exp)
            {
                try
                {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "79", "Unfollow - Error: " + exp.getMessage());
                }
                catch (Exception ignored) {}
            }
        }
    }
}
