/*
 * Shows a searchable, paged list of pending friend requests and lets the user accept or reject
 * each one, using Volley POST requests to the server. Loading goes through update, which checks
 * the loading flag, shows the progress bar and then calls get after a short delay. get's response
 * either replaces or extends the adapter's rows and advances the modified cursor that the next
 * page sends. A search submit, the retry button and first visibility each reload from the start,
 * while scrolling to the bottom fetches the next page. The adapter's accept and reject calls share
 * the fragment's request queue, which onStop cancels and drops, marking an interrupted load for
 * reload in onStart.
 */
package com.rensabex.xwin.user;

import android.content.Context;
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

public class FriendRequestList
    extends Fragment
{
    /**
     * Current search text. It starts empty and is replaced on each search submit. It is sent with
     * every list request, later pages included, so paging stays within the current search.
     */
    private String name = "";
    /**
     * Paging cursor. Each reload resets it to "0", and each non-empty page sets it to the mo value
     * of that page's last row. It is then sent back as mo to fetch the page after it.
     */
    private String modified;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    private FriendRequestListAdapter adapter;
    /**
     * Created on first use by get, accept or reject, and shared by all three. onStop cancels its
     * requests and sets it to null, so the next request builds a new queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from the moment update accepts a call until the list response or error handler
     * finishes. While it is set, further update calls are dropped, so only one list request runs
     * at a time.
     */
    private boolean loading = false;
    /**
     * True when onStop cancelled a list load that was in flight. onStart then clears it and
     * reloads from the first page.
     */
    private boolean reload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.friend_request_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        try
        {
            // A failure anywhere in this setup skips the rest of it and ends in the catch below,
            // which shows a generic error toast and logs the message.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(typeface);
            ((SearchView) view.findViewById(R.id.sv)).setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    try
                    {
                        // The list is emptied before the reload so results for the new query do
                        // not mix with the old ones. The new name is stored before update so that
                        // get sends it.
                        adapter.clear();
                        name = query;
                        update("1");
                    }
                    catch(Exception ignored)
                    {}
                    // Returning false lets the SearchView carry out its default submit handling
                    // after this listener.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    // Typing alone does nothing; the search only runs on submit.
                    return false;
                }
            });
            // The adapter starts with an empty list. setMenuVisibility uses a null adapter to tell
            // that the views are not built yet.
            adapter = new FriendRequestListAdapter(getContext(), new ArrayList<FriendRequestListItem>());
            CustomGridView gridView = (CustomGridView) view.findViewById(R.id.li);
            gridView.setInteractive(true);
            gridView.setAdapter(adapter);
            // Reaching the end of the grid asks for the next page. If a load is already running,
            // update ignores the call.
            gridView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener()
            {
                @Override
                public void onScrollBottom()
                {
                    update("0");
                }
            });
            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);
            // The response handlers make this button visible only when the list is empty after a
            // failure or an empty result. Its click reloads from the first page.
            retry.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    update("1");
                }
            });
        }
        catch(Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Failures are logged through DBHelper.addTrack together with the exception
                // message; the same call records progress throughout the class.
                new DBHelper(getContext()).addTrack(getContext(), "78", "Error: " + e.getMessage());
            }
            catch(Exception ignored)
            {}
        }
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser)
    {
        super.setMenuVisibility(isVisibleToUser);
        // Only becoming visible starts a load, and only if no rows are shown yet.
        if(isVisibleToUser)
        {
            try
            {
                // A null adapter means onViewCreated has not run yet, so the load is posted to run
                // 100 ms later, after which update expects the views to be set.
                if(adapter == null)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            update("1");
                        }
                    },100);
                }
                else
                {
                    // A list that already has rows is kept as it is when the fragment becomes
                    // visible again.
                    if(adapter.getCount() == 0)
                    {
                        update("1");
                    }
                }
            }
            catch(Exception ignored)
            {}
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Only a load interrupted by onStop is repeated here, and it restarts from the first page.
        if (reload)
        {
            // The flag is cleared before loading, so a later onStart does not reload again unless
            // another load is cut off.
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
            if(requestQueue != null)
            {
                // The filter matches every request, so list loads and pending accept or reject
                // calls are all cancelled.
                requestQueue.cancelAll(new RequestQueue.RequestFilter()
                {
                    @Override
                    public boolean apply(Request<?> request)
                    {
                        return true;
                    }
                });
                // Dropping the queue makes the next get, accept or reject call create a fresh one.
                requestQueue = null;
                // A cancelled Volley request delivers no response to its listeners, so loading
                // would never be cleared by them. It is reset here, and reload is set so that
                // onStart fetches again.
                if (loading)
                {
                    loading = false;
                    reload = true;
                }
            }
        }
        catch(Exception ignored)
        {}
    }

    // action "1" reloads from the start, "0" loads the next page
    private void update(final String action)
    {
        try
        {
            // Calls made while a load is running are dropped, not queued.
            if(loading == false)
            {
                loading = true;
                // With an empty list, the progress bar keeps its position from the layout.
                // Otherwise it moves to the top for a reload or to the bottom for a next page.
                if(adapter.getCount() > 0)
                {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                    if(action.equals("1"))
                    {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        // -1 is RelativeLayout.TRUE, which turns the alignment rule on. The
                        // opposite rule is removed first so the two never apply together; the
                        // margins are 20 pixels on the aligned side.
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                        layoutParams.setMargins(0, 20, 0 , 0);
                    }
                    else
                    {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                        layoutParams.setMargins(0, 0, 0 , 20);
                    }
                    progressBar.setLayoutParams(layoutParams);
                }
                // Retry is hidden during the load. The response handlers show it again only when
                // the list is still empty.
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // get runs 100 ms later through a Handler on the calling thread's looper, as a
                // separate message after the progress bar has been made visible.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        get(action);
                    }
                },100);
            }
        }
        catch(Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "78", "Error: " + e.getMessage());
            }
            catch(Exception ignored)
            {}
        }
    }

    private void get(final String action)
    {
        try
        {
            // A reload resets the cursor to "0". A next-page call keeps the cursor left by the
            // last page.
            if(action.equals("1"))
            {
                modified = "0";
            }
            // The request fields are on, the current name as na, and the cursor as mo. getParams
            // below passes this object to Network.getParameters to build the POST parameters.
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "3");
            parameters.put("na", name);
            parameters.put("mo", modified);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/friend.jsp", new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    // list stays null, which is handled as an error below, when Util.isNull
                    // reports the body empty, when it contains DOCTYPE, or when it is exactly "0".
                    // A body that fails JSON parsing goes to the catch instead.
                    ArrayList<FriendRequestListItem> list = null;
                    try
                    {
                        if(Util.isNull(response) == false && response.trim().contains("DOCTYPE") == false && response.trim().equals("0") == false)
                        {
                            // Each element needs uc, un, una and ph, and the last element also
                            // needs mo. getString throws on a missing key, which sends the whole
                            // page to the catch with no rows added.
                            JSONArray jsonArray = new JSONArray(response.trim());
                            list = new ArrayList<>();
                            for(int i = 0 ; i < jsonArray.length() ; i++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                list.add(new FriendRequestListItem(jsonObject.getString("uc"), jsonObject.getString("un"), jsonObject.getString("una"), jsonObject.getString("ph")));
                                // Only the last row's mo becomes the cursor. For example, a page
                                // of three rows whose third has mo "m3" makes the next page
                                // request send mo "m3".
                                if(i == jsonArray.length() - 1)
                                {
                                    modified = jsonObject.getString("mo");
                                }
                            }
                        }
                        if(list == null)
                        {
                            // An offline device gets the network message, otherwise the server
                            // message. With no rows on screen the message goes on the retry
                            // button; otherwise it appears in a toast and the rows already shown
                            // stay.
                            int messageCode = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;
                            if (adapter.getCount() == 0)
                            {
                                retry.setText(messageCode);
                                retry.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                Toast toast = Toast.makeText(getContext(), messageCode, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            new DBHelper(getContext()).addTrack(getContext(), "78", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                        }
                        else if(list.size() == 0)
                        {
                            // An empty page on a list with no rows means nothing matches. On a
                            // filled list it means the last page was reached, and the cursor is
                            // left unchanged, so a further scroll asks for the same page again.
                            if(adapter.getCount() == 0)
                            {
                                retry.setText(R.string.noCase);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(), "78", "No Case");
                            }
                            else
                            {
                                retry.setVisibility(View.GONE);
                                new DBHelper(getContext()).addTrack(getContext(), "78", "No More");
                            }
                        }
                        else
                        {
                            // A reload replaces the rows only once the new page has arrived, so a
                            // failed reload leaves the old rows in place, except after a search
                            // submit, which cleared them beforehand.
                            if (action.equals("1"))
                            {
                                adapter.clear();
                            }
                            // For a next page, the new rows go after the existing ones.
                            adapter.addAll(list);
                            adapter.notifyDataSetChanged();
                            retry.setVisibility(View.GONE);
                            // The track text includes the search name when one is set, followed by
                            // the new cursor.
                            new DBHelper(getContext()).addTrack(getContext(), "78", (!Util.isNull(name) ? "Name: " + name + " - " : "") + "Modified " + modified);
                        }
                    }
                    catch(Exception e)
                    {
                        // Parse and UI failures are reported like a null list, but the exception
                        // message is logged instead of the network or server label.
                        try
                        {
                            int messageCode = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;
                            if (adapter.getCount() == 0)
                            {
                                retry.setText(messageCode);
                                retry.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                Toast toast = Toast.makeText(getContext(), messageCode, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            new DBHelper(getContext()).addTrack(getContext(), "78", "Error: " + e.getMessage());
                        }
                        catch(Exception ignored)
                        {}
                    }
                    // These lines run after every outcome of the try above, because its catch
                    // swallows its own failures. The progress bar hides and the next update is
                    // allowed.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    try
                    {
                        // Transport errors such as timeouts or HTTP failures are reported the same
                        // way as an unusable body.
                        int messageCode = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;
                        if(adapter.getCount() == 0)
                        {
                            retry.setText(messageCode);
                            retry.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            Toast toast = Toast.makeText(getContext(), messageCode, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            retry.setVisibility(View.GONE);
                        }
                        new DBHelper(getContext()).addTrack(getContext(), "78", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                    }
                    catch(Exception e)
                    {
                        // If reporting the error fails, a generic error toast is shown instead.
                        try
                        {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "78", "Error: " + e.getMessage());
                        }
                        catch(Exception ignored)
                        {}
                    }
                    progressBar.setVisibility(View.GONE);
                    // Cleared here as in the success path, so after a failed load the next scroll
                    // or retry can try again.
                    loading = false;
                }
            })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // Created lazily because onStop drops the queue. The adapter's accept and reject calls
            // use the same field.
            if(requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // The policy has an initial timeout of 0, a retry count of -1 and a backoff multiplier
            // of 1. With a negative retry count, a failed attempt is not retried, so the error
            // listener runs after the first failure.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(stringRequest);
        }
        catch(Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "78", "Error: " + e.getMessage());
            }
            catch(Exception ignored)
            {}
        }
    }

    /**
     * One request row: the user's code, user name, the name shown in the row and the photo. It
     * also holds a status that is "0" until an accept or reject succeeds and "1" after.
     */
    class FriendRequestListItem
    {
        private String userCode;
        private String userName;
        private String name;
        private String photo;
        /**
         * getView reads this to choose between showing both buttons ("0") and hiding them (any
         * other value).
         */
        private String status = "0";

        FriendRequestListItem(String userCode, String userName, String name, String photo)
        {
            this.userCode = userCode;
            this.userName = userName;
            this.name = name;
            this.photo = photo;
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

        public void setStatus(String status)
        {
            this.status = status;
        }

        public String getStatus()
        {
            return status;
        }
    }

    /**
     * As an inner class, it uses the enclosing fragment's requestQueue field and getActivity for
     * the accept, reject and user-dialog actions.
     */
    class FriendRequestListAdapter
        extends ArrayAdapter<FriendRequestListItem>
    {
        private LayoutInflater layoutInflater;
        /**
         * This is the same list object given to the ArrayAdapter constructor, which ArrayAdapter
         * keeps as its data. So clear and addAll on the adapter change what getView reads here by
         * position.
         */
        private ArrayList<FriendRequestListItem> arrayList;
        private Typeface typeface;

        FriendRequestListAdapter(Context context, ArrayList<FriendRequestListItem> arrayList)
        {
            super(context, R.layout.friend_request_list_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            // Loaded once per adapter and applied to each row's name and buttons.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            try
            {
                // A row view is inflated only when there is none to recycle. Its child views are
                // looked up once and kept in a ViewHolder stored as the view's tag.
                if(view == null)
                {
                    view = layoutInflater.inflate(R.layout.friend_request_list_item, null);
                    final ViewHolder viewHolder = new ViewHolder();
                    viewHolder.name = (TextView) view.findViewById(R.id.una);
                    viewHolder.photo = (ImageView) view.findViewById(R.id.ph);
                    viewHolder.accept = (Button) view.findViewById(R.id.bu_ac);
                    viewHolder.reject = (Button) view.findViewById(R.id.bu_re);
                    view.setTag(viewHolder);
                }
                // Reading the holder from the tag works for both fresh and recycled views.
                final ViewHolder viewHolder = (ViewHolder) view.getTag();

                // Every bind sets text and listeners anew, since a recycled view still holds those
                // of the item it showed before. The listeners look up the item by position at
                // click time.
                viewHolder.name.setText(arrayList.get(position).getName());
                viewHolder.name.setTypeface(typeface);
                viewHolder.name.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        viewUser(arrayList.get(position).getUserName());
                    }
                });
                Util.viewUserPhoto(getContext(), arrayList.get(position).getUserCode(), arrayList.get(position).getPhoto(), viewHolder.photo);
                viewHolder.photo.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        viewUser(arrayList.get(position).getUserName());
                    }
                });

                // Only unanswered items show the buttons. Answered ones hide them, which is also
                // how a reply that arrived for a recycled row takes effect when the item is shown
                // again.
                if(arrayList.get(position).getStatus().equals("0"))
                {
                    // a row recycled from another request is enabled again; that request's answer no longer changes it
                    if(viewHolder.accept.getTag() != arrayList.get(position))
                    {
                        viewHolder.accept.setTag(arrayList.get(position));
                        viewHolder.accept.setEnabled(true);
                        viewHolder.reject.setEnabled(true);
                    }
                    // Text and typeface are reset on every bind because an earlier reply may have
                    // changed them to retry, accepted or rejected. The listener is set again
                    // because a success reply removes it.
                    viewHolder.accept.setText(getResources().getString(R.string.accept));
                    viewHolder.accept.setTypeface(typeface);
                    viewHolder.accept.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            try
                            {
                                // The button is disabled at once so a repeated tap cannot send a
                                // second request before the reply arrives. It is enabled again
                                // when the device is offline, on an error, or on a reply.
                                if(viewHolder.accept.isEnabled() == false)
                                {
                                    return;
                                }
                                viewHolder.accept.setEnabled(false);
                                new DBHelper(getContext()).addTrack(getContext(), "78", "Accept");
                                // Being offline is checked before sending, so no request is queued
                                // and the button is simply re-enabled.
                                if(Network.isOnline(getContext()) == false)
                                {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    viewHolder.accept.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "78", "Accept - Error Network");
                                }
                                else
                                {
                                    // The buttons passed are this row's views. accept compares the
                                    // accept button's tag with the item to tell whether the reply
                                    // still belongs to this row.
                                    accept(arrayList.get(position).getUserCode(), viewHolder.accept, viewHolder.reject, position);
                                }
                            }
                            catch(Exception e)
                            {
                                try
                                {
                                    // A thrown error turns the button into a retry button. The
                                    // same listener stays, so tapping it sends the request again.
                                    viewHolder.accept.setText(getResources().getString(R.string.retry));
                                    viewHolder.accept.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "78", "Accept - Error: " + e.getMessage());
                                }
                                catch(Exception ignored)
                                {}
                            }
                        }
                    });
                    // Visibility is restored because a success reply for the view's earlier item
                    // may have hidden one of the buttons.
                    viewHolder.accept.setVisibility(View.VISIBLE);
                    viewHolder.reject.setText(getResources().getString(R.string.reject));
                    viewHolder.reject.setTypeface(typeface);
                    // Works like the accept listener above, using the reject button and the reject
                    // call.
                    viewHolder.reject.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            try
                            {
                                if(viewHolder.reject.isEnabled() == false)
                                {
                                    return;
                                }
                                viewHolder.reject.setEnabled(false);
                                new DBHelper(getContext()).addTrack(getContext(), "78", "Reject");
                                if(Network.isOnline(getContext()) == false)
                                {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    viewHolder.reject.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "78", "Reject - Error Network");
                                }
                                else
                                {
                                    reject(arrayList.get(position).getUserCode(), viewHolder.accept, viewHolder.reject, position);
                                }
                            }
                            catch(Exception e)
                            {
                                try
                                {
                                    viewHolder.reject.setText(getResources().getString(R.string.retry));
                                    viewHolder.reject.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "78", "Reject - Error: " + e.getMessage());
                                }
                                catch(Exception ignored)
                                {}
                            }
                        }
                    });
                    viewHolder.reject.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Answered items keep their buttons hidden, including items whose reply
                    // arrived while their view showed another item.
                    viewHolder.accept.setVisibility(View.GONE);
                    viewHolder.reject.setVisibility(View.GONE);
                }
            }
            catch(Exception e)
            {
                try
                {
                    // A bind failure is only logged. The view is still returned, possibly with
                    // some fields left from an earlier item.
                    new DBHelper(getContext()).addTrack(getContext(), "78", "Get View - Error: " + e.getMessage());
                }
                catch(Exception ignored)
                {}
            }
            return view;
        }

        /**
         * Opens a UserDialogFragment for the given user name, passed as the un argument and shown
         * through the activity's support fragment manager.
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
                new DBHelper(getContext()).addTrack(getContext(), "78", "Click User");
            }
            catch(Exception e)
            {
                try
                {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "78", "Click User - Error: " + e.getMessage());
                }
                catch(Exception ignored)
                {}
            }
        }

        /**
         * Sends on "1" with the user's code as uco. The item is captured when the request is
         * built, and each reply first checks that the accept button's tag is still that item,
         * since the row view may have been recycled while waiting.
         */
        private void accept(String userCode, final Button accept, final Button reject, final int position)
        {
            try
            {
                final JSONObject parameters = new JSONObject();
                parameters.put("on", "1");
                parameters.put("uco", userCode);
                final FriendRequestListItem item = arrayList.get(position);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/friend.jsp", new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Stale reply: the view now shows another item, so its buttons are left
                        // alone. Only a "1" reply is recorded on the item, so it shows as answered
                        // when next bound.
                        if(accept.getTag() != item)
                        {
                            if(response.trim().equals("1")) item.setStatus("1");
                            return;
                        }
                        try
                        {
                            // The body "1" means success. Any other text turns the button into a
                            // retry button and keeps its listener.
                            switch(response.trim())
                            {
                                case "1":
                                    // The button stays enabled but loses its listener, so it shows
                                    // the accepted text without reacting. Reject is hidden, and
                                    // the status change keeps both buttons hidden on later binds.
                                    accept.setText(getResources().getString(R.string.accepted));
                                    accept.setEnabled(true);
                                    accept.setOnClickListener(null);
                                    reject.setVisibility(View.GONE);
                                    arrayList.get(position).setStatus("1");
                                    new DBHelper(getContext()).addTrack(getContext(), "78", "Accept - Success");
                                    break;
                                default:
                                    accept.setText(getResources().getString(R.string.retry));
                                    accept.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "78", "Accept - Error");
                                    break;
                            }
                        }
                        catch(Exception e)
                        {
                            try
                            {
                                accept.setText(getResources().getString(R.string.retry));
                                accept.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "78", "Accept - Error: " + e.getMessage());
                            }
                            catch(Exception ignored)
                            {}
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A transport error for a recycled row is dropped with no status change,
                        // so the item stays "0" and shows enabled buttons when next bound.
                        if(accept.getTag() != item)
                        {
                            return;
                        }
                        try
                        {
                            accept.setText(getResources().getString(R.string.retry));
                            accept.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "78", "Accept - Error");
                        }
                        catch(Exception e)
                        {
                            try
                            {
                                accept.setText(getResources().getString(R.string.retry));
                                accept.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "78", "Accept - Error: " + e.getMessage());
                            }
                            catch (Exception ignored)
                            {}
                        }
                    }
                })
                {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        return Network.getParameters(getContext(), parameters);
                    }
                };
                // Uses the same no-retry policy as the list request. The queue is created here as
                // well when onStop, or nothing yet, has left it null.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
                if(requestQueue == null)
                {
                    requestQueue = Volley.newRequestQueue(getContext());
                }
                requestQueue.add(stringRequest);
            }
            catch(Exception e)
            {
                try
                {
                    accept.setText(getResources().getString(R.string.retry));
                    accept.setEnabled(true);
                    new DBHelper(getContext()).addTrack(getContext(), "78", "Accept - Error: " + e.getMessage());
                }
                catch(Exception ignored)
                {}
            }
        }

        /**
         * Mirrors accept with on "2". Stale replies are detected with the accept button's tag too,
         * because getView sets the tag only on that button.
         */
        private void reject(String userCode, final Button accept, final Button reject, final int position)
        {
            try
            {
                final JSONObject parameters = new JSONObject();
                parameters.put("on", "2");
                parameters.put("uco", userCode);
                final FriendRequestListItem item = arrayList.get(position);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/friend.jsp", new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        if(accept.getTag() != item)
                        {
                            if(response.trim().equals("1")) item.setStatus("1");
                            return;
                        }
                        try
                        {
                            switch(response.trim())
                            {
                                case "1":
                                    // On success, the reject button keeps the rejected text and
                                    // loses its listener, and the accept button is hidden.
                                    reject.setText(getResources().getString(R.string.rejected));
                                    reject.setEnabled(true);
                                    reject.setOnClickListener(null);
                                    accept.setVisibility(View.GONE);
                                    arrayList.get(position).setStatus("1");
                                    new DBHelper(getContext()).addTrack(getContext(), "78", "Reject - Success");
                                    break;
                                default:
                                    reject.setText(getResources().getString(R.string.retry));
                                    reject.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "78", "Reject - Error");
                                    break;
                            }
                        }
                        catch(Exception e)
                        {
                            try
                            {
                                reject.setText(getResources().getString(R.string.retry));
                                reject.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "78", "Reject - Error: " + e.getMessage());
                            }
                            catch(Exception ignored)
                            {}
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Checks the accept button's tag, not the reject button's, because only
                        // the accept button carries the item.
                        if(accept.getTag() != item)
                        {
                            return;
                        }
                        try
                        {
                            reject.setText(getResources().getString(R.string.retry));
                            reject.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "78", "Reject - Error");
                        }
                        catch(Exception e)
                        {
                            try
                            {
                                reject.setText(getResources().getString(R.string.retry));
                                reject.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "78", "Reject - Error: " + e.getMessage());
                            }
                            catch (Exception ignored)
                            {}
                        }
                    }
                })
                {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        return Network.getParameters(getContext(), parameters);
                    }
                };
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
                if(requestQueue == null)
                {
                    requestQueue = Volley.newRequestQueue(getContext());
                }
                requestQueue.add(stringRequest);
            }
            catch(Exception e)
            {
                try
                {
                    reject.setText(getResources().getString(R.string.retry));
                    reject.setEnabled(true);
                    new DBHelper(getContext()).addTrack(getContext(), "78", "Reject - Error: " + e.getMessage());
                }
                catch(Exception ignored)
                {}
            }
        }

        /**
         * Child views of one row, stored as the row view's tag so that recycled views skip the
         * lookups.
         */
        class ViewHolder
        {
            TextView name;
            ImageView photo;
            Button accept;
            Button reject;
        }
    }
}
