/*
 * Shows a grid of avatar images for one sex inside a pager tab, fetched from the server as a JSON
 * array of path strings through a Volley POST. When the tab becomes visible, update() starts a
 * fetch, guarded by the shared loading flag so only one request runs at a time. get() sends the
 * request, and each of its listeners either appends items to the adapter or shows an error on the
 * retry button or in a toast. onStop cancels every queued request and sets reload, so onStart can
 * restart an interrupted fetch. Tapping an avatar copies its path into the activity's image view
 * and dismisses the dialog that hosts the tabs.
 */
package com.rensabex.xwin.user;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page fragment that reads its sex value from the arguments key "se" and lists the avatars the
 * server returns for it.
 */
public class AvatarList extends Fragment
{
    /**
     * Shown while a request is in flight and hidden by both response listeners.
     */
    private AVLoadingIndicatorView progressBar;
    /**
     * Doubles as the error or empty-result message holder when the grid has nothing to show;
     * clicking it starts a new fetch.
     */
    private Button retry;
    /**
     * Created lazily in get() and reset to null in onStop, so a stopped fragment holds no queue.
     */
    private RequestQueue requestQueue;
    /**
     * True from the start of update() until a listener finishes; blocks overlapping fetches.
     */
    private boolean loading;
    /**
     * Set by onStop when it cancelled a fetch in progress, so onStart knows to fetch again.
     */
    private boolean reload = false;
    /**
     * Sent as "se" in the request body and stored on every item; "1" is logged as Male and
     * anything else as Female.
     */
    private String sex;
    private AvatarListAdapter adapter;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; state
     * comes from getArguments() instead.
     */
    public AvatarList()
    {
        requestQueue = null;
        loading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.avatar_list, parent, false);
    }

    @Override
    public void onViewCreated(final View itemView, Bundle savedInstanceState)
    {
        super.onViewCreated(itemView, savedInstanceState);

        try
        {
            // A missing arguments bundle throws here, before the adapter and views are set, and
            // lands in the outer catch below.
            sex = getArguments().getString("se");
            // The adapter starts empty; a count of zero is what later decides between a full
            // refetch and an append, and between a retry-button or toast error.
            adapter = new AvatarListAdapter(getContext(),new ArrayList<AvatarListItem>());
            GridView avatarList = (GridView) itemView.findViewById(R.id.av_li);
            avatarList.setAdapter(adapter);
            avatarList.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            avatarList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        // The image view and the dialog are looked up in the host activity, not in
                        // this fragment's layout.
                        FragmentActivity activity =  getActivity();
                        ImageView pi = (ImageView) activity.findViewById(R.id.ph);
                        // The tag holds the raw path so other code can read the chosen avatar; the
                        // full URL is built only for display.
                        pi.setTag(adapter.getItem(position).getAvatar());
                        ImageLoader.getInstance().displayImage(Uri.parse("http://203.0.113.10" + adapter.getItem(position).getAvatar()).toString(), pi);
                        // The selection is tracked before the dialog is looked up by tag and
                        // dismissed; a missing dialog throws into the catch, which shows the error
                        // toast.
                        new DBHelper(getContext()).addTrack(getContext(), "81", "Set");
                        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AvatarListTabDialogFragment")).dismiss();
                    }
                    catch(Exception ex)
                    {
                        // This nested try keeps a failure while reporting the error (such as a
                        // detached fragment with no context) from escaping the click handler.
                        try
                        {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "81", "Set - Error: " + ex.getMessage());
                        }
                        catch(Exception e)
                        {
                        }
                    }
                }
            });
            progressBar = (AVLoadingIndicatorView) itemView.findViewById(R.id.av_pb);
            retry = (Button) itemView.findViewById(R.id.av_re);
            // Retry goes through update(), so it obeys the loading guard and cannot start a second
            // request.
            retry.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    update();
                }
            });
        }
        catch (Exception ex)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "81", "Error: " + ex.getMessage());
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Used here as the signal that this page became the visible tab. A null adapter means
     * onViewCreated has not run yet, so the fetch is posted 100 ms later. An empty adapter fetches
     * at once. A populated adapter is left alone, so revisiting a loaded tab sends no request.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible)
    {
        super.setMenuVisibility(menuVisible);

        if(menuVisible)
        {
            try
            {
                if(adapter == null)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            update();
                        }
                    }, 100);
                }
                else if(adapter.getCount() == 0)
                {
                    update();
                }
            }
            catch(Exception ex)
            {
            }
        }
   }

    /**
     * Resumes a fetch that onStop interrupted; reload is cleared first so a later stop and start
     * cycle does not fetch twice.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (reload)
        {
            reload = false;
            update();
        }
    }

    /**
     * Every pending request is cancelled, because the filter accepts all of them. Volley does not
     * deliver responses for cancelled requests, so neither listener would clear loading. It is
     * reset here instead, and reload records that the data never arrived.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        try
        {
            if(requestQueue != null)
            {
                requestQueue.cancelAll(new RequestQueue.RequestFilter()
                {
                    @Override
                    public boolean apply(Request<?> request)
                    {
                        return true;
                    }
                });
                requestQueue = null;
                if (loading)
                {
                    loading = false;
                    reload = true;
                }
            }
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Sets loading and the progress UI synchronously, then calls get() after 100 ms. A second call
     * during that delay, or while the request is in flight, is ignored.
     */
    private void update()
    {
        try
        {
            if(!loading)
            {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        get();
                    }
                }, 100);
            }
        }
        catch(Exception ex)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "81", "Error: " + ex.getMessage());
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * Builds the JSON body with "on" set to "3" and "se" set to the fragment's sex. getParams
     * below passes it through Network.getParameters to form the POST parameters. The response
     * string is then parsed on the main thread by the listener.
     */
    private void get()
    {
        try
        {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("on", "3");
            jsonObject.put("se", sex);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/user.jsp",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String result)
                        {
                            ArrayList<AvatarListItem> avatarListItemArrayList = null;

                            try
                            {
                                // A reply counts as data only if Util.isNull rejects it as null,
                                // it contains no "DOCTYPE" (an HTML page), and it is not the
                                // literal "0". Any other reply leaves the list null and takes the
                                // error branch.
                                if(!Util.isNull(result) && !result.trim().contains("DOCTYPE") && !result.trim().equals("0"))
                                {
                                    JSONArray avatarListItemJSONArray = new JSONArray(result.trim());
                                    avatarListItemArrayList = new ArrayList<AvatarListItem>();
                                    // Each array element is taken as one avatar path string. For
                                    // example, ["/a/1.png","/a/2.png"] yields two items, both
                                    // carrying the current sex.
                                    for(int a = 0; a < avatarListItemJSONArray.length(); a ++)
                                        avatarListItemArrayList.add(new AvatarListItem(sex, avatarListItemJSONArray.getString(a)));
                                }

                                // The message key depends on connectivity at the moment of the
                                // reply. With an empty grid the message goes on the retry button
                                // so the user has something to tap. Otherwise a toast is shown and
                                // the existing avatars stay in place.
                                if (avatarListItemArrayList == null)
                                {
                                    int m;
                                    if(!Network.isOnline(getContext()))
                                        m = R.string.error_network;
                                    else
                                        m = R.string.error_server;

                                    if(adapter.getCount() == 0)
                                    {
                                        retry.setText(m);
                                        retry.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        Toast toast = Toast.makeText(getContext(), m, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        retry.setVisibility(View.GONE);
                                    }

                                    new DBHelper(getContext()).addTrack(getContext(), "81", (!Network.isOnline(getContext()) ? "Error Network" : "Error Server"));
                                }
                                else if (avatarListItemArrayList.size() == 0)
                                {
                                    if(adapter.getCount() == 0)
                                    {
                                        retry.setText(R.string.noCase);
                                        retry.setVisibility(View.VISIBLE);
                                        new DBHelper(getContext()).addTrack(getContext(), "81", "No Case");
                                    }
                                    else
                                    {
                                        retry.setVisibility(View.GONE);
                                        new DBHelper(getContext()).addTrack(getContext(), "81", "No More");
                                    }
                                }
                                else
                                {
                                    // New items are appended after any already shown. The adapter
                                    // only grows, and no branch clears it.
                                    adapter.addAll(avatarListItemArrayList);
                                    adapter.notifyDataSetChanged();

                                    retry.setVisibility(View.GONE);
                                    // The track label comes from the sex string: "1" logs Male,
                                    // and any other value, null excepted, logs Female.
                                    new DBHelper(getContext()).addTrack(getContext(), "81", (sex.equals("1") ? "Male" : "Female"));
                                }
                            }
                            catch (Exception ex)
                            {
                                // A JSON parse failure lands here and gets the same
                                // network-or-server choice as a bad reply, but the tracked text is
                                // the exception message.
                                try
                                {
                                    int m;
                                    if(!Network.isOnline(getContext()))
                                        m = R.string.error_network;
                                    else
                                        m = R.string.error_server;

                                    if(adapter.getCount() == 0)
                                    {
                                        retry.setText(m);
                                        retry.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        Toast toast = Toast.makeText(getContext(), m, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        retry.setVisibility(View.GONE);
                                    }

                                    new DBHelper(getContext()).addTrack(getContext(), "81", "Error: " + ex.getMessage());
                                }
                                catch (Exception e)
                                {
                                }
                            }

                            // These two steps run after every branch, including a swallowed inner
                            // exception, so the progress bar always hides and update() can run
                            // again.
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }
                    },
                    new Response.ErrorListener()
                    {
                        // Covers transport failures and error status codes, which never reach
                        // onResponse; the UI choice mirrors the bad-reply branch.
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            try
                            {
                                int m;
                                if(!Network.isOnline(getContext()))
                                    m = R.string.error_network;
                                else
                                    m = R.string.error_server;

                                if(adapter.getCount() == 0)
                                {
                                    retry.setText(m);
                                    retry.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    Toast toast = Toast.makeText(getContext(), m, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    retry.setVisibility(View.GONE);
                                }

                                new DBHelper(getContext()).addTrack(getContext(), "81", (!Network.isOnline(getContext()) ? "Error Network" : "Error Server"));
                            }
                            catch(Exception ex)
                            {
                                // Fallback if reporting itself fails: a generic error toast, still
                                // followed by resetting progress and loading below.
                                try
                                {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    new DBHelper(getContext()).addTrack(getContext(), "81", "Error: " + ex.getMessage());
                                }
                                catch(Exception e)
                                {
                                }
                            }

                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }
                    })
            {
                // Volley calls this when it builds the POST body, so the parameters are derived
                // from the final jsonObject at send time.
                @Override
                protected Map<String, String> getParams()
                {
                    return Network.getParameters(getContext(), jsonObject);
                }
            };
            // The queue is null on the first call and after any onStop, so a fresh one is made
            // here each time it is needed.
            if(requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            // The policy is set before the request is added, so the queued request runs with it.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(stringRequest);
        }
        catch(Exception ex)
        {
            // If building or queueing the request throws, no listener will run. loading stays true
            // and the progress bar stays visible from update().
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "81", "Error: " + ex.getMessage());
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * Immutable pair of the sex the list was fetched for and one avatar path from the server
     * array.
     */
    class AvatarListItem
    {
        private String sex;
        private String avatar;

        AvatarListItem(String sex, String avatar)
        {
            this.sex = sex;
            this.avatar = avatar;
        }

        public String getSex()
        {
            return sex;
        }

        public String getAvatar()
        {
            return avatar;
        }
    }

    /**
     * Grid adapter whose rows each show one avatar image. ArrayAdapter keeps the list it is given
     * as its backing store, so arrayList.get(position) reads the same items that addAll appends.
     */
    class AvatarListAdapter extends ArrayAdapter<AvatarListItem>
    {
        private LayoutInflater layoutInflater;
        private ArrayList<AvatarListItem> arrayList;

        AvatarListAdapter(Context context, ArrayList<AvatarListItem> arrayList)
        {
            super(context, R.layout.avatar_list_item, arrayList);

            // The inflater comes from the context passed in, which is the fragment's context at
            // construction.
            layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
        }

        /**
         * Recycles row views through a holder stored in the view tag, so findViewById runs only
         * when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;

            try
            {
                if (convertView == null)
                {
                    // Inflated with no parent, so the root layout parameters in the row layout are
                    // not applied against the grid.
                    convertView = layoutInflater.inflate(R.layout.avatar_list_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.avatar = (ImageView) convertView.findViewById(R.id.av);
                    convertView.setTag(viewHolder);
                }
                else
                    viewHolder = (ViewHolder) convertView.getTag();

                String avatar = arrayList.get(position).getAvatar();
                // The cache key is the sex, a dash, and the file name without its extension. For
                // example, sex "1" and "/av/m/12.png" give "1-12". A path with no dot makes
                // substring throw; the catch logs it and returns the row without a new image.
                Util.viewImage(getContext(), "av", arrayList.get(position).getSex() + "-" + avatar.substring(avatar.lastIndexOf("/") + 1, avatar.lastIndexOf(".")), avatar, viewHolder.avatar);
            }
            catch (Exception ex)
            {
                try
                {
                    new DBHelper(getContext()).addTrack(getContext(), "81", "Get View - Error: " + ex.getMessage());
                }
                catch (Exception e)
                {
                }
            }

            return convertView;
        }

        /**
         * Caches the row's image view so a recycled row can be rebound without another lookup.
         */
        class ViewHolder
        {
            ImageView avatar;
        }
    }


}
