/*
 * Shows an agent's users as a list that loads in pages as the user scrolls, fetching each page
 * with a Volley POST and drawing rows through an inner ArrayAdapter. onViewCreated wires the views
 * and calls update("1"). update checks and sets the loading flag, places the progress indicator
 * and then schedules get, whose listeners parse the JSON reply, fill the adapter and clear loading
 * again. Paging rests on the created cursor, which is taken from the last item of each page and
 * sent back with the next request. onStop cancels pending requests and resets loading so that
 * later loads are not blocked.
 */
package com.rensabex.xwin.agent;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.rensabex.xwin.user.UserDialogFragment;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentUserList extends Fragment
{
    /**
     * Column heading row, set visible once a non-empty page has been added to the adapter.
     */
    private LinearLayout header;
    /**
     * Doubles as the message area: with no rows shown it carries the error or no-items text, and
     * clicking it reloads from the start.
     */
    private Button retry;
    private AgentUserListAdapter adapter;
    private AVLoadingIndicatorView progressBar;
    /**
     * Created lazily in get and dropped in onStop, so the first load after the fragment stops
     * builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from update until a response or error listener finishes, or until onStop; while it is
     * set, further update calls do nothing, so repeated bottom-scroll events cannot stack
     * requests.
     */
    private boolean loading = false;
    /**
     * Paging cursor: "0" on a reload, then the "cr" value of the last item received; it is sent as
     * "cr" in each request.
     */
    private String created;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        return layoutInflater.inflate(R.layout.agent_user_list, viewGroup, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        try
        {
            // The same asset font is applied to the title and column headings here, and to every
            // row inside the adapter.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            TextView textView = view.findViewById(R.id.ti);
            textView.setTypeface(typeface);

            ImageView back = view.findViewById(R.id.ba);
            back.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    try
                    {
                        // The back stack is popped before the tracking call; if either call
                        // throws, an error toast is shown and the failure is logged instead.
                        getActivity().getSupportFragmentManager().popBackStack();
                        new DBHelper(getContext()).addTrack(getContext(), "94", "Back");
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "94", "Back - Error: " + e.getMessage());
                        }
                        catch (Exception ignored) {}
                    }
                }
            });

            header = view.findViewById(R.id.he);

            textView = view.findViewById(R.id.na);
            textView.setTypeface(typeface);

            textView = view.findViewById(R.id.da);
            textView.setTypeface(typeface);

            // The adapter starts empty; rows are only ever added in get's response listener.
            adapter = new AgentUserListAdapter(getContext(), new ArrayList<AgentUserListItem>());
            CustomGridView listView = view.findViewById(R.id.li);
            listView.setInteractive(true);
            listView.setAdapter(adapter);
            // Reaching the bottom asks for the next page; this is ignored while a load is already
            // running.
            listView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener()
            {
                public void onScrollBottom()
                {
                    update("0");
                }
            });

            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // A retry always restarts from the first page, because the cursor is reset in get when
            // the flag is "1".
            retry.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    update("1");
                }
            });

            // Initial load, run once per view creation.
            update("1");
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "94", "Error: " + e.getMessage());
            }
            catch (Exception ignored) {}
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        try
        {
            // The filter returns true, so every queued or running request is cancelled. Volley
            // does not deliver callbacks for cancelled requests, so the listeners that would clear
            // loading never run, which is why this method resets it.
            if (requestQueue != null)
            {
                requestQueue.cancelAll(new RequestQueue.RequestFilter()
                {
                    public boolean apply(Request<?> request)
                    {
                        return true;
                    }
                });
                requestQueue = null;
            }
            if (loading)
            {
                loading = false;
                progressBar.setVisibility(View.GONE);
                // With nothing on screen the retry button is shown again so the user can restart;
                // its text keeps whatever it was last set to.
                if (adapter.getCount() == 0)
                    retry.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ignored) {}
    }

    // flag "1" reloads the list from the start, "0" loads the next page
    private void update(final String flag)
    {
        try
        {
            // A second call while a request is in flight is dropped rather than queued.
            if (!loading)
            {
                loading = true;
                // The indicator is only moved when rows already exist: for a reload it sits at the
                // top with a 20 px top margin, and for the next page at the bottom with a 20 px
                // bottom margin. With an empty list it keeps its layout position.
                if (adapter.getCount() > 0)
                {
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
                retry.setVisibility(View.GONE);
                // The Handler is bound to the looper of the calling thread, the UI thread here, so
                // get runs there about 100 ms later; loading is already true, so no other update
                // can start in between.
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        get(flag);
                    }
                }, 100);
            }
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "94", "Error: " + e.getMessage());
            }
            catch (Exception ignored) {}
        }
    }

    private void get(final String flag)
    {
        try
        {
            // A reload resets the cursor to "0". A next-page load reuses the cursor left by the
            // last successful page.
            if (flag.equals("1")) created = "0";

            // This object becomes the POST body through getParams, so it carries the cursor value
            // as it was when get ran.
            final JSONObject inputObject = new JSONObject();
            inputObject.put("on", "3");
            inputObject.put("cr", created);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.7/android16/agent.jsp",
                new Response.Listener<String>()
                {
                    public void onResponse(String string)
                    {
                        ArrayList<AgentUserListItem> arrayList = null;
                        try
                        {
                            // A blank reply, an HTML page (one containing DOCTYPE) or a literal
                            // "0" leaves arrayList null and is treated as a failure. A valid "[]"
                            // instead gives an empty list, which is handled as the no-items case.
                            if (!Util.isNull(string) && !(string.trim().contains("DOCTYPE")) && !(string.trim().equals("0")))
                            {
                                JSONArray jsonArray = new JSONArray(string.trim());
                                arrayList = new ArrayList<>();
                                JSONObject jsonObject;
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    // Each element must have uc, un, una and da. getString throws
                                    // on a missing key, which jumps to the catch below, so none of
                                    // that page's items are added.
                                    arrayList.add(new AgentUserListItem(jsonObject.getString("uc"), jsonObject.getString("un"), jsonObject.getString("una"), jsonObject.getString("da")));
                                    // The cursor comes only from the last element. For example,
                                    // three items whose cr values are p, q and r leave created as
                                    // r, and the next bottom scroll sends cr r.
                                    if (i == jsonArray.length() - 1)
                                        created = jsonObject.getString("cr");
                                }
                            }
                            // Failure path: connectivity decides between the network and the
                            // server message. With an empty list the message goes on the retry
                            // button; otherwise a toast appears and the rows already loaded stay.
                            if (arrayList == null)
                            {
                                int error = R.string.error_server;
                                if (!Network.isOnline(getContext()))
                                    error = R.string.error_network;
                                if (adapter.getCount() == 0)
                                {
                                    retry.setText(error);
                                    retry.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    Toast toast = Toast.makeText(getContext(), error, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    retry.setVisibility(View.GONE);
                                }
                                new DBHelper(getContext()).addTrack(getContext(), "94", !Network.isOnline(getContext()) ? "Error Network": "Error Server");
                            }
                            else if (arrayList.size() == 0)
                            {
                                // An empty page with no rows shown means there are no users, so
                                // the noCase text goes on the retry button. With rows present it
                                // means the end of the list; nothing is added and the cursor is
                                // unchanged, so a later bottom scroll asks again with the same
                                // cursor.
                                if (adapter.getCount() == 0)
                                {
                                    retry.setText(R.string.noCase);
                                    retry.setVisibility(View.VISIBLE);
                                    new DBHelper(getContext()).addTrack(getContext(), "94", "No Case");
                                }
                                else
                                {
                                    retry.setVisibility(View.GONE);
                                    new DBHelper(getContext()).addTrack(getContext(), "94", "No More");
                                }
                            }
                            else
                            {
                                // Old rows are cleared only on a reload, and only after a
                                // non-empty page has arrived, so a failed or empty reload leaves
                                // the previous list visible.
                                if (flag.equals("1")) adapter.clear();
                                adapter.addAll(arrayList);
                                adapter.notifyDataSetChanged();
                                retry.setVisibility(View.GONE);
                                header.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(), "94", "Created " + created);
                            }
                        }
                        catch (Exception e)
                        {
                            // A parse or UI exception gets the same user-facing handling as an
                            // invalid reply, but the exception message is logged.
                            try
                            {
                                int error = R.string.error_server;
                                if (!Network.isOnline(getContext()))
                                    error = R.string.error_network;
                                if (adapter.getCount() == 0)
                                {
                                    retry.setText(error);
                                    retry.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    Toast toast = Toast.makeText(getContext(), error, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    retry.setVisibility(View.GONE);
                                }
                                new DBHelper(getContext()).addTrack(getContext(), "94", "Error: " + e.getMessage());
                            }
                            catch (Exception ignored) {}
                        }

                        // Runs after both the success path and the catch, ending the loading state
                        // so the next update call can proceed.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                },
                new Response.ErrorListener()
                {
                    // Transport or HTTP errors are shown the same way as invalid replies: on the
                    // retry button when the list is empty, otherwise as a toast.
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        try
                        {
                            int error = R.string.error_server;
                            if (!Network.isOnline(getContext()))
                                error = R.string.error_network;
                            if (adapter.getCount() == 0)
                            {
                                retry.setText(error);
                                retry.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                Toast toast = Toast.makeText(getContext(), error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            new DBHelper(getContext()).addTrack(getContext(), "94", !Network.isOnline(getContext()) ? "Error Network": "Error Server");
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "94", "Error: " + e.getMessage());
                            }
                            catch (Exception ignored) {}
                        }

                        // Loading must be cleared here too, or every later update call would be
                        // ignored.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                })
            {
                // Volley calls this when it builds the POST body, and Network.getParameters turns
                // the JSON object into the form fields sent.
                protected Map<String, String> getParams()
                {
                    return Network.getParameters(getContext(), inputObject);
                }
            };

            // The queue is created on first use, and again after onStop has set it to null.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            // A negative retry count leaves no attempt after the first failure, so any error goes
            // straight to the error listener without a retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(stringRequest);
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "94", "Error: " + e.getMessage());
            }
            catch (Exception ignored) {}
        }
    }

    /**
     * Row adapter that shares one backing list with ArrayAdapter and binds a name and a date for
     * each row.
     */
    class AgentUserListAdapter extends ArrayAdapter<AgentUserListItem>
    {
        private ArrayList<AgentUserListItem> arrayList;
        private LayoutInflater layoutInflater;
        private Typeface typeface;

        AgentUserListAdapter(Context context, ArrayList<AgentUserListItem> arrayList)
        {
            super(context , R.layout.agent_user_list_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This is the same list object handed to super, so the clear and addAll calls made in
            // get change it, and getView always reads the current rows through it.
            this.arrayList = arrayList;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        /**
         * Reuses recycled row views through a ViewHolder stored as the view's tag, so findViewById
         * runs only when a row is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            ViewHolder viewHolder;
            try
            {
                if (convertView == null)
                {
                    // The row is inflated without a parent, so layout parameters set on its root
                    // in the row layout are not applied.
                    convertView = layoutInflater.inflate(R.layout.agent_user_list_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.name = convertView.findViewById(R.id.na);
                    viewHolder.date = convertView.findViewById(R.id.da);
                    convertView.setTag(viewHolder);
                }
                else
                {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.name.setText(arrayList.get(position).getName());
                viewHolder.name.setTypeface(typeface);
                // The listener is replaced on every bind because a recycled view would otherwise
                // keep the listener of the row it showed before; the user name is read from the
                // list at click time.
                viewHolder.name.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        viewUser(arrayList.get(position).getUserName());
                    }
                });

                viewHolder.date.setText(arrayList.get(position).getDate());
                viewHolder.date.setTypeface(typeface);
            }
            catch (Exception e)
            {
                // Binding errors are only logged, and whatever view was reached is returned as it
                // is.
                try
                {
                    new DBHelper(getContext()).addTrack(getContext(), "94", "Get View - Error: " + e.getMessage());
                }
                catch (Exception ignored) {}
            }

            return convertView;
        }

        /**
         * Opens UserDialogFragment with the user name passed as the "un" argument, using the
         * activity's fragment manager.
         */
        private void viewUser(String userName)
        {
            try
            {
                Bundle bundle = new Bundle();
                bundle.putString("un", userName);
                UserDialogFragment dialogFragment = new UserDialogFragment();
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getActivity().getSupportFragmentManager(), "UserDialogFragment");
                new DBHelper(getContext()).addTrack(getContext(), "94", "Click User");
            }
            catch (Exception e)
            {
                try
                {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "94", "Click User - Error: " + e.getMessage());
                }
                catch (Exception ignored) {}
            }
        }

        /**
         * Caches the name and date views of one inflated row so rebinding does not search the view
         * tree again.
         */
        class ViewHolder
        {
            TextView name;
            TextView date;
        }
    }

    /**
     * One row's data, built from one JSON element: uc becomes userCode, un becomes userName, una
     * becomes the displayed name and da becomes the displayed date. There are no setters.
     */
    class AgentUserListItem
    {
        private String userCode;
        private String userName;
        private String name;
        private String date;

        /**
         * Parameter order follows the keys read in get: uc, un, una, da.
         */
        AgentUserListItem(String code, String userName, String name, String date)
        {
            userCode = code;
            this.userName = userName;
            this.name = name;
            this.date = date;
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

        public String getDate()
        {
            return date;
        }
    }
}
