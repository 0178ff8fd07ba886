/*
 * Shows a contact conversation made of a styled header, a scrollable message list and a compose
 * box that posts to a server endpoint. update() guards fetches with the shared loading flag,
 * places the progress indicator and then calls get(). get() requests items before the first or
 * after the last loaded item and merges them into the adapter. poll() runs a 15-second Handler
 * loop that keeps fetching in direction "1". onStop() cancels all pending requests and the loop,
 * and onStart() restarts the loop. send() posts the typed text and, on success, fetches in
 * direction "1" so the new message appears.
 */
package com.rensabex.xwin.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All network work goes through one Volley queue, created on first use and shared by get() and
 * send().
 */
public class MessageList extends Fragment {

    /**
     * A non-cancelable loading dialog shown while a send is in flight; every outcome of a send
     * dismisses it.
     */
    private Dialog dialog;
    private EditText editText;
    private Button button;
    private CustomGridView gridView;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    private MessageListAdapter adapter;
    /**
     * Set to null in onStop(), so the next get() or send() builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from update() until a get() listener finishes or onStop() runs. While it is set,
     * update() returns at once, so at most one list fetch runs at a time.
     */
    private boolean loading = false;
    /**
     * Drives the polling loop; null means polling is stopped.
     */
    private Handler handler = null;

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_list,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try
        {
            final Typeface bebas = Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");
            final Typeface aller = Typeface.createFromAsset(getContext().getAssets(),"fonts/Aller_RG.TTF");
            TextView textView = view.findViewById(R.id.ti);
            // Each header string has one word wrapped in a font tag before HTML parsing, so only
            // that word renders in the accent color #FFCC00.
            textView.setText(Html.fromHtml(getResources().getString(R.string.contactUs).replaceAll("Us","<font color='#FFCC00'>Us</font>")));
            textView.setTypeface(bebas);
            textView = view.findViewById(R.id.de1);
            textView.setText(Html.fromHtml(getResources().getString(R.string.contactUsText1).replaceAll("XWin","<font color='#FFCC00'>XWin</font>")));
            textView.setTypeface(bebas);
            textView = view.findViewById(R.id.de2);
            textView.setText(Html.fromHtml(getResources().getString(R.string.contactUsText3).replaceAll("24","<font color='#FFCC00'>24</font>")));
            textView.setTypeface(aller);
            // Starts empty; only get() fills the backing list.
            adapter = new MessageListAdapter(getContext(),new ArrayList<MessageListItem>());
            gridView = view.findViewById(R.id.li);
            gridView.setInteractive(true);
            gridView.setAdapter(adapter);
            // Reaching the top requests direction "0" and reaching the bottom requests "1". Both
            // go through update(), so a scroll during a running fetch is ignored.
            gridView.setOnScrollTopListener(new CustomGridView.OnScrollTopListener() {
                @Override
                public void onScrollTop() {
                    update("0");
                }
            });
            gridView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
                @Override
                public void onScrollBottom() {
                    update("1");
                }
            });
            editText = view.findViewById(R.id.bo);
            button = view.findViewById(R.id.bu);
            button.setTypeface(bebas);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        // Disabling the button first turns repeated taps during a send into
                        // no-ops. Every failure path below re-enables it.
                        if(!button.isEnabled()) return;
                        button.setEnabled(false);
                        button.setText(getResources().getString(R.string.send));
                        // Each user action and outcome is recorded through DBHelper.addTrack under
                        // the same tag "70".
                        new DBHelper(getContext()).addTrack(getContext(),"70","Send");

                        // The dialog appears before the network and empty-body checks, so each
                        // early return below must dismiss it again.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.loading);
                        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading,null));
                        dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();

                        if(!Network.isOnline(getContext()))
                        {
                            Toast toast = Toast.makeText(getContext(),R.string.error_network,Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER,0,0); toast.show();
                            button.setEnabled(true);
                            dialog.dismiss();
                            new DBHelper(getContext()).addTrack(getContext(),"70","Send - Error Network");
                            return;
                        }
                        // The trimmed text is what gets sent; Util.isNull decides whether it
                        // counts as empty.
                        String body = editText.getText().toString().trim();
                        if(Util.isNull(body))
                        {
                            Toast toast = Toast.makeText(getContext(),R.string.errorBody,Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER,0,0); toast.show();
                            button.setEnabled(true);
                            dialog.dismiss();
                            new DBHelper(getContext()).addTrack(getContext(),"70","Send - Error Body");
                            return;
                        }
                        send(body);
                    }
                    catch (Exception e)
                    {
                        // Any exception turns the button into a retry button and clears the
                        // dialog. The nested try swallows further failures, for example when no
                        // context is available.
                        try
                        {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            dialog.dismiss();
                            new DBHelper(getContext()).addTrack(getContext(),"70","Send - Error: "+e.getMessage());
                        }
                        catch (Exception f){}
                    }
                }
            });
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update("0");
                }
            });
            // With an empty adapter, update() leaves the progress bar at its layout position, and
            // get() sends an empty cr.
            update("0");
            // onViewCreated runs before onStart, so handler is already set by the time onStart()
            // runs and no second loop is started.
            poll();
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER,0,0); toast.show();
                new DBHelper(getContext()).addTrack(getContext(),"70","Error: "+e.getMessage());
            }
            catch (Exception f){}
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try
        {
            // Volley delivers no callback for a cancelled request, so loading would otherwise stay
            // true. That is why the guard, the progress bar, the dialog and the send button are
            // all reset here.
            if(requestQueue != null)
            {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
                loading = false;
                if(progressBar != null) progressBar.setVisibility(View.GONE);
                if(dialog != null && dialog.isShowing()) dialog.dismiss();
                if(button != null) button.setEnabled(true);
            }
            // Removing callbacks with a null token drops the pending poll tick.
            if(handler != null)
            {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
        catch (Exception e){}
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts polling only after the view was set up (adapter exists) and when no loop is
        // running, for example on return from the background after onStop().
        if(handler == null && adapter != null) poll();
    }

    private void poll()
    {
        // Clearing any existing handler first keeps a single poll loop.
        if(handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // poll for new messages every 15 seconds
        handler = new Handler();
        // The first tick fires 15 s after poll(), not immediately. Each tick reschedules itself
        // only while handler is non-null, so nulling it stops the chain.
        handler.postDelayed(new Runnable() {
            public void run() {
                try
                {
                    // A tick that arrives while a fetch is running is dropped by the loading
                    // guard, not queued.
                    update("1");
                    if(handler != null) handler.postDelayed(this,15*1000);
                }
                catch (Exception e){}
            }
        },15*1000);
    }

    /**
     * Direction "0" fetches items before the first loaded item and "1" fetches items after the
     * last. Any other value takes the "1" branches, both here and in get().
     */
    private void update(String direction)
    {
        try
        {
            if(loading) return;
            loading = true;
            // With an empty list the progress bar keeps its layout position. Otherwise it moves to
            // the edge being loaded: top with a 100 px top margin for "0", bottom with a 170 px
            // bottom margin for "1".
            if(adapter.getCount() > 0)
            {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)progressBar.getLayoutParams();
                if(direction.equals("0"))
                {
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
                    layoutParams.setMargins(0,100,0,0);
                }
                else
                {
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                    layoutParams.setMargins(0,0,0,170);
                }
                progressBar.setLayoutParams(layoutParams);
            }
            progressBar.setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
            // The fetch runs 100 ms later on a new Handler bound to the current thread. loading is
            // already true, so calls made in that window are ignored.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    get(direction);
                }
            },100);
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER,0,0); toast.show();
                new DBHelper(getContext()).addTrack(getContext(),"70","Error: "+e.getMessage());
            }
            catch (Exception f){}
        }
    }

    private void get(final String direction)
    {
        try
        {
            // Request fields are as follows. on is "2" for a list fetch (send() uses "1"), di
            // carries the direction, and cr carries the created value of the boundary item.
            // Example: with items A, B, C loaded, "0" sends A's value and "1" sends C's; an empty
            // list sends "" for either direction.
            final JSONObject param = new JSONObject();
            param.put("on","2");
            param.put("di",direction);
            String cr = "";
            if(adapter.getCount() > 0) cr = (direction.equals("0") ? adapter.getItem(0) : adapter.getItem(adapter.getCount()-1)).getCreated();
            param.put("cr",cr);
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/message.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        ArrayList<MessageListItem> arrayList = null;
                        // These responses leave arrayList null and are handled as a failure: an
                        // empty body, an HTML page (anything containing DOCTYPE) or the literal
                        // "0". Any other body must parse as a JSON array; otherwise the catch
                        // below reports it the same way.
                        if(!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0"))
                        {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            arrayList = new ArrayList<>();
                            for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Each object needs the keys una, bo, di (read as a long), me and
                                // cr. A missing key throws and sends the whole response to the
                                // catch.
                                arrayList.add(new MessageListItem(object.getString("una"),object.getString("bo"),object.getLong("di"),object.getString("me"),object.getString("cr")));
                            }
                        }
                        // When nothing is loaded yet, the message appears on the retry button so
                        // the user can reload. When items are already shown, a toast is used and
                        // the list is left unchanged.
                        if(arrayList == null)
                        {
                            // Network versus server is decided by rechecking connectivity now, not
                            // by inspecting the response.
                            int message = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;
                            if(adapter.getCount() == 0)
                            {
                                retry.setText(message);
                                retry.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                Toast toast = Toast.makeText(getContext(),message,Toast.LENGTH_SHORT);toast.setGravity(Gravity.CENTER,0,0);toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            new DBHelper(getContext()).addTrack(getContext(),"70",!Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                        }
                        else if(arrayList.size() == 0)
                        {
                            // An empty array with nothing loaded means there are no messages at
                            // all. With items loaded, it means nothing further exists in that
                            // direction.
                            if(adapter.getCount() == 0)
                            {
                                retry.setText(R.string.noMessage);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(),"70","No Case");
                            }
                            else
                            {
                                retry.setVisibility(View.GONE);
                                new DBHelper(getContext()).addTrack(getContext(),"70","No More");
                            }
                        }
                        else
                        {
                            boolean isFirst = adapter.getCount() == 0;
                            // For "0", each item is inserted at index 0 in turn, which reverses
                            // the received order. Example: receiving [x, y, z] above [a, b] yields
                            // z, y, x, a, b. For "1", items are appended in received order.
                            if(direction.equals("0")) { for(int i=0;i<arrayList.size();i++) adapter.insert(arrayList.get(i),0); }
                            else { for(int i=0;i<arrayList.size();i++) adapter.add(arrayList.get(i)); }
                            adapter.notifyDataSetChanged();
                            retry.setVisibility(View.GONE);
                            // Scrolls only after the first load or a "1" fetch. A "0" fetch onto a
                            // non-empty list leaves the scroll position alone.
                            if(isFirst || direction.equals("1")) gridView.smoothScrollToPosition(gridView.getBottom());
                            // Logs the boundary created value after the merge, which is the cr the
                            // next fetch in that direction will send.
                            new DBHelper(getContext()).addTrack(getContext(),"70","Direction "+(direction.equals("0") ? "Top" : "Bottom")+" - Created "+(adapter.getCount() > 0 ? (direction.equals("0") ? adapter.getItem(0) : adapter.getItem(adapter.getCount()-1)).getCreated() : ""));
                        }
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            int message = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;
                            if(adapter.getCount() == 0)
                            {
                                retry.setText(message);
                                retry.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                Toast toast = Toast.makeText(getContext(),message,Toast.LENGTH_SHORT);toast.setGravity(Gravity.CENTER,0,0);toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            new DBHelper(getContext()).addTrack(getContext(),"70","Error: "+e.getMessage());
                        }
                        catch (Exception f){}
                    }
                    // Placed after the try/catch so that success and handled failures both hide
                    // the indicator and release the loading guard.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    try
                    {
                        // Transport errors are reported the same way as an unusable response:
                        // retry button when the list is empty, toast otherwise.
                        int message = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;
                        if(adapter.getCount() == 0)
                        {
                            retry.setText(message);
                            retry.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            Toast toast = Toast.makeText(getContext(),message,Toast.LENGTH_SHORT);toast.setGravity(Gravity.CENTER,0,0);toast.show();
                            retry.setVisibility(View.GONE);
                        }
                        new DBHelper(getContext()).addTrack(getContext(),"70",!Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER,0,0);toast.show();
                            new DBHelper(getContext()).addTrack(getContext(),"70","Error: "+e.getMessage());
                        }
                        catch (Exception f){}
                    }
                    // Releasing the guard here matters; otherwise a single failed request would
                    // block every later fetch and poll tick.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }){
                @Override
                protected Map<String, String> getParams()
                {
                    // The POST form fields come from Network.getParameters applied to the JSON
                    // built above.
                    return Network.getParameters(getContext(),param);
                }
            };
            // Created lazily because onStop() discards the queue.
            if(requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            // With a negative retry count, Volley's retry check fails after the first attempt, so
            // a failed request goes straight to the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(0,-1,1.0f));
            requestQueue.add(request);
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER,0,0);toast.show();
                new DBHelper(getContext()).addTrack(getContext(),"70","Error: "+e.getMessage());
            }
            catch (Exception f){}
        }
    }

    private void send(final String body)
    {
        try
        {
            final JSONObject param = new JSONObject();
            // on "1" marks a send; bo carries the trimmed text.
            param.put("on","1");
            param.put("bo",body);
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/message.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        dialog.dismiss();
                        // Only a trimmed body of exactly "1" counts as success. Any other reply
                        // keeps the typed text and offers a retry.
                        switch (response.trim())
                        {
                            case "1":
                                button.setEnabled(true);
                                editText.setText("");
                                // Fetches newer items so the sent message shows. If a list fetch
                                // is already running, this call is dropped by the loading guard,
                                // and the message appears on a later poll tick or scroll.
                                update("1");
                                new DBHelper(getContext()).addTrack(getContext(),"70","Send - Success");
                                break;
                            default:
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(),"70","Send - Error");
                                break;
                        }
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(),"70","Send - Error: "+e.getMessage());
                        }
                        catch (Exception f){}
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    try
                    {
                        // A transport failure keeps the typed text so the user can resend it.
                        dialog.dismiss();
                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(),"70","Send - Error");
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(),"70","Send - Error: "+e.getMessage());
                        }
                        catch (Exception f){}
                    }
                }
            }){
                @Override
                protected Map<String, String> getParams()
                {
                    return Network.getParameters(getContext(),param);
                }
            };
            // The queue is shared with get(), so onStop() cancels a pending send too. Its
            // listeners then never run, and onStop() itself dismisses the dialog and re-enables
            // the button.
            if(requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            request.setRetryPolicy(new DefaultRetryPolicy(0,-1,1.0f));
            requestQueue.add(request);
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER,0,0); toast.show();
                new DBHelper(getContext()).addTrack(getContext(),"70","Send - Error: "+e.getMessage());
            }
            catch (Exception f){}
        }
    }

    /**
     * Holds the same ArrayList passed to super, which insert() and add() modify, so
     * arrayList.get(position) always reads the merged data.
     */
    class MessageListAdapter extends ArrayAdapter<MessageListItem>
    {
        private LayoutInflater layoutInflater;
        private ArrayList<MessageListItem> arrayList;
        private Typeface typeface;
        MessageListAdapter(Context context,ArrayList<MessageListItem> arrayList)
        {
            super(context,R.layout.message_list_item,arrayList);
            this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            // The font is loaded once per adapter rather than once per row.
            this.typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/Aller_RG.TTF");
        }
        @Override @NonNull
        public View getView(int position,View convertView,@NonNull ViewGroup viewGroup)
        {
            try
            {
                ViewHolder viewHolder;
                // A recycled row reuses the ViewHolder stored in its tag; only a new row is
                // inflated and has its views looked up.
                if(convertView != null) viewHolder = (ViewHolder)convertView.getTag();
                else
                {
                    convertView = layoutInflater.inflate(R.layout.message_list_item,null);
                    viewHolder = new ViewHolder();
                    viewHolder.relativeLayout = convertView.findViewById(R.id.rl);
                    viewHolder.name = convertView.findViewById(R.id.na);
                    viewHolder.date = convertView.findViewById(R.id.da);
                    viewHolder.body = convertView.findViewById(R.id.bo);
                    convertView.setTag(viewHolder);
                }
                // Own messages (me equal to "1") get the lighter background #141414 instead of
                // #000000, and the R.string.me label instead of the sender name.
                viewHolder.relativeLayout.setBackgroundColor(Color.parseColor(arrayList.get(position).getMe().equals("1") ? "#141414" : "#000000"));
                String name = (arrayList.get(position).getMe().equals("1") ? getResources().getString(R.string.me): arrayList.get(position).getName())+": ";
                viewHolder.name.setText(name);
                viewHolder.name.setTypeface(typeface);

                // The date is treated as an age in milliseconds, reduced to seconds, and only the
                // largest nonzero unit is shown. Examples: 90,061,000 ms is 90,061 s, giving 1
                // day; 3,700,000 ms gives 1 hour; 150,000 ms gives 2 minutes; 30,000 ms gives "1
                // minute"; under 1,000 ms leaves the text empty.
                Long date = arrayList.get(position).getDate() / 1000;
                String dateStr = "";
                if(date/(24*60*60) > 0) dateStr = (date/(24*60*60))+" "+getResources().getString(R.string.days)+" "+getResources().getString(R.string.ago);
                else if((date%(24*60*60))/(60*60) > 0) dateStr = ((date%(24*60*60))/(60*60))+" "+getResources().getString(R.string.hours)+" "+getResources().getString(R.string.ago);
                else if((date%(60*60))/60 > 0) dateStr = ((date%(60*60))/60)+" "+getResources().getString(R.string.minutes)+" "+getResources().getString(R.string.ago);
                else if((date%60) > 0) dateStr = "1 "+getResources().getString(R.string.minute)+" "+getResources().getString(R.string.ago);
                viewHolder.date.setText(dateStr);
                viewHolder.date.setTypeface(typeface);

                // The body is HTML-parsed first. Linkify then makes clickable any lowercase-scheme
                // URL, meaning letters, "://", then everything up to a space or newline, with no
                // prefix added.
                viewHolder.body.setText(Html.fromHtml(arrayList.get(position).getBody()));
                viewHolder.body.setTypeface(typeface);
                viewHolder.body.setLinksClickable(true);
                Pattern p = Pattern.compile("[a-z]+:\\/\\/[^ \\n]*"); Linkify.addLinks(viewHolder.body, p, "");
            }
            catch (Exception e)
            {
                // Errors are logged, and the row is returned as far as it was bound.
                try {new DBHelper(getContext()).addTrack(getContext(),"70","Get View - Error: "+e.getMessage());} catch (Exception f){}
            }
            return convertView;
        }
        /**
         * Caches a row's four views so recycled rows skip the lookups.
         */
        class ViewHolder
        {
            RelativeLayout relativeLayout;
            TextView name;
            TextView date;
            TextView body;
        }
    }

    /**
     * Value object for one parsed message: name from una, body from bo, date from di, me, and
     * created from cr. created is what get() sends back as cr for paging.
     */
    class MessageListItem
    {
        private String name;
        private String body;
        /**
         * An age in milliseconds, as getView() renders it.
         */
        private long date;
        private String me;
        private String created;
        MessageListItem(String name,String body,long date,String me,String created)
        {
            this.name = name;
            this.body = body;
            this.date = date;
            this.me = me;
            this.created = created;
        }
        public String getName() {return this.name;}
        public String getBody() {return this.body;}
        public long getDate() {return this.date;}
        public String getMe() {return this.me;}
        public String getCreated() {return this.created;}
    }
}
