/*
 * Shows a dialog listing tickets for the game code passed in its arguments, fetched page by page
 * from a server with Volley POST requests into a grid that asks for the next page when scrolled to
 * the bottom. All loading goes through update(), which uses the loading flag to drop overlapping
 * calls, places the spinner, and after 100 ms calls get(). The listeners in get() parse the JSON
 * reply, fill the Adapter, advance pageNumber and clear the flag. onStop cancels pending requests
 * and clears the same flag. Tapping a row opens the ticket in a SiteWebView fragment and closes
 * the dialog.
 */
package com.rensabex.xwin.sport;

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
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportTicketListDialogFragment extends DialogFragment
{
    private AVLoadingIndicatorView progressBar;
    private LinearLayout header;
    private Button retry;
    private Adapter adapter;
    /**
     * Created lazily by get() on its first request and set back to null by onStop, so a dialog
     * that stops and starts again gets a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Read from the "gc" argument in onViewCreated and sent unchanged as the "gc" request
     * parameter on every page request.
     */
    private String gameCode;
    /**
     * Number of the last page that loaded with at least one item, kept as a string; "0" means
     * nothing has loaded yet, so the first next-page request asks for page 1.
     */
    private String pageNumber = "0";
    /**
     * True from the moment update() accepts a request until a response, an error or onStop clears
     * it; while true, further update() calls do nothing, so scroll-bottom events can't start
     * duplicate requests.
     */
    private boolean loading = false;

    /**
     * Requests no title bar and a transparent window background, so only the inflated dialog
     * layout is drawn and no default frame shows around it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();

        if(window != null)
        {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.sport_ticket_list_dialog, container, false);

        return view;
    }

    /**
     * Wires the close button, fonts, grid and retry button, then starts the first load; any
     * failure here, such as missing arguments, shows an error toast, logs it and dismisses the
     * dialog.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        try
        {
            // getArguments() returns null if the fragment was shown without a bundle; the
            // resulting exception lands in the outer catch, which dismisses the dialog.
            gameCode = getArguments().getString("gc");

            ImageView close = view.findViewById(R.id.cl);

            close.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // The event is logged before dismiss(), so the tap is recorded even though
                        // the dialog goes away.
                        new DBHelper(getContext()).addTrack(getContext(), "91", "Close");

                        dismiss();
                    }
                    catch(Exception e)
                    {
                        try
                        {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "91", "Close - Error: " + e.getMessage());
                        }
                        catch(Exception er){}
                    }
                }
            });

            // One typeface is loaded here for the title and the four column headings; the Adapter
            // loads its own copy for the row text.
            Typeface bebasBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            ((TextView) view.findViewById(R.id.ti)).setTypeface(bebasBold);

            header = view.findViewById(R.id.he);

            ((TextView) view.findViewById(R.id.na)).setTypeface(bebasBold);
            ((TextView) view.findViewById(R.id.co)).setTypeface(bebasBold);
            ((TextView) view.findViewById(R.id.sc)).setTypeface(bebasBold);
            ((TextView) view.findViewById(R.id.st)).setTypeface(bebasBold);

            // The Adapter starts empty; adapter.getCount() == 0 is later used throughout to decide
            // between an inline retry message and a toast.
            adapter = new Adapter(getContext(), getActivity().getSupportFragmentManager(), new ArrayList<Item>());

            CustomGridView customGridView = view.findViewById(R.id.li);

            customGridView.setInteractive(true);
            customGridView.setAdapter(adapter);
            // Reaching the bottom requests the next page ("0"). If a load is already running,
            // update() ignores the call.
            customGridView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener()
            {
                @Override
                public void onScrollBottom()
                {
                    update("0");
                }
            });

            progressBar = view.findViewById(R.id.pb);

            // The retry button also carries the status message (server error, network error or no
            // results) when the list is empty, and tapping it reloads from page 1.
            retry = view.findViewById(R.id.re);

            retry.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    update("1");
                }
            });

            // First load, from page 1.
            update("1");
        }
        catch(Exception e)
        {
            // The toast and the dismiss are in separate try blocks, so the dialog still closes if
            // showing or logging the error fails.
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "91", "Error: " + e.getMessage());
            }
            catch(Exception er){}

            try
            {
                dismiss();
            }
            catch(Exception er){}
        }
    }

    /**
     * Volley does not deliver responses for cancelled requests, so the listeners that normally
     * reset loading and hide the spinner will not run; that cleanup is done here instead.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        try
        {
            if(requestQueue != null)
            {
                // A filter that accepts every request cancels everything queued on this fragment's
                // queue, which only this class uses.
                requestQueue.cancelAll(new RequestQueue.RequestFilter()
                {
                    @Override
                    public boolean apply(Request<?> request)
                    {
                        return true;
                    }
                });

                // Dropping the queue makes get() create a new one on the next request.
                requestQueue = null;
            }

            if(loading)
            {
                loading = false;
                progressBar.setVisibility(View.GONE);

                // With nothing loaded, the retry button is the only way to start again once the
                // interrupted load is abandoned.
                if(adapter.getCount() == 0)
                    retry.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception e){}
    }

    // flag "1" reloads from the first page, any other value loads the next page
    private void update(final String flag)
    {
        try
        {
            // The flag is set synchronously here, before the delayed get(), so a second call
            // during the 100 ms wait is also rejected.
            if(!loading)
            {
                loading = true;

                // The spinner is moved only when rows are showing: to the top for a reload and to
                // the bottom for the next page, with a 20 px margin on that side. With an empty
                // list its layout position is left as it is.
                if(adapter.getCount() > 0)
                {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();

                    if(flag.equals("1"))
                    {
                        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params.setMargins(0, 20, 0, 0);
                    }
                    else
                    {
                        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        params.setMargins(0, 0, 0, 20);
                    }

                    progressBar.setLayoutParams(params);
                }

                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // Handler() binds to the calling thread's looper, so get() runs 100 ms later on
                // the UI thread that called update().
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        get(flag);
                    }
                }, 100);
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

                new DBHelper(getContext()).addTrack(getContext(), "91", "Error: " + e.getMessage());
            }
            catch(Exception er){}

            try
            {
                dismiss();
            }
            catch(Exception er){}
        }
    }

    /**
     * Builds and queues one POST for a page. The success listener classifies the reply as failure,
     * empty or items, updates the grid and retry button, and always finishes by hiding the spinner
     * and clearing loading. The error listener does the same for transport errors.
     */
    private void get(final String flag)
    {
        try
        {
            // A reload always asks for page 1; otherwise it asks for the page after the last one
            // loaded, e.g. pageNumber "3" with flag "0" gives "4". pageNumber itself changes only
            // when the reply holds items.
            final String nextPage = Integer.toString(Integer.parseInt(flag.equals("1") ? "0" : pageNumber) + 1);

            final JSONObject parameters = new JSONObject();
            parameters.put("on", "2");
            parameters.put("ty", "-1");
            parameters.put("gc", gameCode);
            parameters.put("pn", nextPage);
            // The app's own versionCode from PackageManager is sent as "vco" with each request.
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/form.jsp", new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    ArrayList<Item> items = null;

                    try
                    {
                        // items stays null unless the body parses as a JSON array, so a blank
                        // body, an HTML page containing "DOCTYPE" or the literal "0" all fall into
                        // the error branch below.
                        if(!Util.isNull(response))
                        {
                            if(!response.trim().contains("DOCTYPE") && !response.trim().equals("0"))
                            {
                                JSONArray jsonArray = new JSONArray(response.trim());

                                items = new ArrayList<Item>();

                                for(int i = 0; i < jsonArray.length(); ++i)
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    // Each array element must have all nine keys: getString throws
                                    // on a missing one, which sends the whole reply to the catch
                                    // block and treats it as a server error.
                                    items.add(new Item(jsonObject.getString("tid"), jsonObject.getString("tc"), jsonObject.getString("tyt"), jsonObject.getString("gc"), jsonObject.getString("ph"), jsonObject.getString("sc"), jsonObject.getString("st"), jsonObject.getString("fst"), jsonObject.getString("fstt")));
                                }
                            }
                        }

                        // Failure is reported in place of the list when it is empty, and as a
                        // toast when rows are already shown, so those rows stay visible. The
                        // message is a network error if Network.isOnline reports offline,
                        // otherwise a server error.
                        if(items == null)
                        {
                            int text = R.string.error_server;

                            if(!Network.isOnline(getContext()))
                                text = R.string.error_network;

                            if(adapter.getCount() == 0)
                            {
                                retry.setText(text);
                                retry.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                retry.setVisibility(View.GONE);
                            }

                            new DBHelper(getContext()).addTrack(getContext(), "91", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                        }
                        else if(items.size() == 0)
                        {
                            // An empty array on the first page means there are no tickets, shown
                            // through the retry button. On a later page it only means the end of
                            // the list has been reached, so pageNumber is not advanced and
                            // scrolling further asks for the same page again.
                            if(adapter.getCount() == 0)
                            {
                                retry.setText(R.string.noCase);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(), "91", "No Case");
                            }
                            else
                            {
                                retry.setVisibility(View.GONE);
                                new DBHelper(getContext()).addTrack(getContext(), "91", "No More");
                            }
                        }
                        else
                        {
                            // Clearing happens only after a reload has actually returned items, so
                            // a failed or empty reload leaves the existing rows in place.
                            if(flag.equals("1"))
                                adapter.clear();

                            // The page counter moves only together with appending that page's
                            // items, which keeps it equal to the last page shown.
                            pageNumber = nextPage;
                            adapter.addAll(items);
                            adapter.notifyDataSetChanged();
                            retry.setVisibility(View.GONE);
                            header.setVisibility(View.VISIBLE);

                            new DBHelper(getContext()).addTrack(getContext(), "91", "Page " + pageNumber);
                        }
                    }
                    catch(Exception e)
                    {
                        try
                        {
                            int text = R.string.error_server;

                            if(!Network.isOnline(getContext()))
                                text = R.string.error_network;

                            if(adapter.getCount() == 0)
                            {
                                retry.setText(text);
                                retry.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                retry.setVisibility(View.GONE);
                            }

                            new DBHelper(getContext()).addTrack(getContext(), "91", gameCode, "Error: " + e.getMessage());
                        }
                        catch(Exception er){}
                    }

                    // Runs after both the try and the catch, so every response, even one that
                    // fails to parse, ends the loading state and allows the next update().
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener()
            {
                // Handles transport failures such as timeouts or HTTP errors with the same
                // empty-list versus toast rule as the success path.
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    try
                    {
                        int text = R.string.error_server;

                        if(!Network.isOnline(getContext()))
                            text = R.string.error_network;

                        if(adapter.getCount() == 0)
                        {
                            retry.setText(text);
                            retry.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            retry.setVisibility(View.GONE);
                        }

                        new DBHelper(getContext()).addTrack(getContext(), "91", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                    }
                    catch(Exception e)
                    {
                        try
                        {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "91", "Error: " + e.getMessage());
                        }
                        catch(Exception er){}
                    }

                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            })
            {
                // Volley calls this when it builds the POST body; the JSON parameters are turned
                // into a form map by Network.getParameters with the current context.
                @Override
                protected Map<String, String> getParams()
                {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            // The queue is created on first use and reused by later pages until onStop discards
            // it.
            if(requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1f));

            requestQueue.add(stringRequest);
        }
        catch(Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "91", "Error: " + e.getMessage());
            }
            catch(Exception er){}
        }
    }

    /**
     * Binds Item rows into the grid and opens a ticket when a row is tapped. It holds the
     * activity's FragmentManager, which it needs to show the ticket page and find this dialog.
     */
    class Adapter extends ArrayAdapter<Item>
    {
        private LayoutInflater layoutInflater;
        private FragmentManager fragmentManager;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        Adapter(Context context, FragmentManager fragmentManager, ArrayList<Item> arrayList)
        {
            // The same list is passed to ArrayAdapter, so items added by addAll and removed by
            // clear in the fragment are the ones getView reads through arrayList.
            super(context, R.layout.sport_ticket_list_item1, arrayList);

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.fragmentManager = fragmentManager;
            this.arrayList = arrayList;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        /**
         * Uses a ViewHolder stored in the view's tag so recycled rows skip the findViewById calls.
         * Every visual property is set on every bind, so nothing from the row's previous item
         * stays behind. If anything throws, an error toast is shown and the partly bound view is
         * still returned.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            try
            {
                final ViewHolder viewHolder;

                if(convertView == null)
                {
                    convertView = layoutInflater.inflate(R.layout.sport_ticket_list_item1, null);

                    viewHolder = new ViewHolder();

                    viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll);
                    viewHolder.gameName = (TextView) convertView.findViewById(R.id.na);
                    viewHolder.ticketCode = (TextView) convertView.findViewById(R.id.co);
                    viewHolder.score = (TextView) convertView.findViewById(R.id.sc);
                    viewHolder.status = (TextView) convertView.findViewById(R.id.st);
                    viewHolder.statusImage1Parent = (RelativeLayout) convertView.findViewById(R.id.sti1p);
                    viewHolder.statusImage1 = (ImageView) convertView.findViewById(R.id.sti1);
                    viewHolder.statusImage2 = (ImageView) convertView.findViewById(R.id.sti2);
                    viewHolder.view = (RelativeLayout) convertView.findViewById(R.id.vip);

                    convertView.setTag(viewHolder);
                }
                else
                    viewHolder = (ViewHolder) convertView.getTag();

                // The background colour is reset each time because recycled rows may come from an
                // item drawn differently.
                viewHolder.linearLayout.setBackgroundColor(Color.parseColor("#141414"));

                // The click handler is replaced on each bind so it always refers to the current
                // position, not the item the recycled view first showed.
                viewHolder.linearLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        viewTicket(arrayList.get(position).getTicketId());
                    }
                });

                String gameName = arrayList.get(position).getType() + " " + arrayList.get(position).getGameCode();
                viewHolder.gameName.setText(gameName);
                viewHolder.gameName.setTypeface(typeface);
                // A status of "1" draws the row in white and yellow; any other value greys out all
                // its text.
                viewHolder.gameName.setTextColor(Color.parseColor(arrayList.get(position).getStatus().equals("1") ? "#FFFFFF" : "#666666"));

                String ticketCode = "#" + arrayList.get(position).getTicketCode();
                viewHolder.ticketCode.setText(ticketCode);
                viewHolder.ticketCode.setTypeface(typeface);
                viewHolder.ticketCode.setTextColor(Color.parseColor(arrayList.get(position).getStatus().equals("1") ? "#FFCC00" : "#666666"));

                // The score is shown over the length of the photocol string: score "7" with a
                // 10-character photocol gives "7/10". When Util.isNull reports the score as empty,
                // the cell is left blank.
                String score = !Util.isNull(arrayList.get(position).getScore()) ? arrayList.get(position).getScore() + "/" + arrayList.get(position).getPhotocol().length() : "";
                viewHolder.score.setText(score);
                viewHolder.score.setTypeface(typeface);
                viewHolder.score.setTextColor(Color.parseColor(arrayList.get(position).getStatus().equals("1") ? "#FFCC00" : "#666666"));

                // formStatus must be an integer string; anything else throws NumberFormatException
                // and the row ends up in the catch block.
                switch(Integer.parseInt(arrayList.get(position).getFormStatus()))
                {
                    // Values 1 and 2 show an image inside statusImage1Parent. Values 3 to 5 show a
                    // circle drawable in statusImage2. Each case sets all three status views so a
                    // recycled row shows exactly one of them.
                    case 1:
                        viewHolder.status.setVisibility(View.GONE);
                        viewHolder.statusImage1.setBackgroundResource(R.drawable.active_v1);
                        viewHolder.statusImage1Parent.setVisibility(View.VISIBLE);
                        viewHolder.statusImage2.setVisibility(View.GONE);
                        break;
                    case 2:
                        viewHolder.status.setVisibility(View.GONE);
                        viewHolder.statusImage1.setBackgroundResource(R.drawable.inactive_v1);
                        viewHolder.statusImage1Parent.setVisibility(View.VISIBLE);
                        viewHolder.statusImage2.setVisibility(View.GONE);
                        break;
                    case 3:
                        viewHolder.status.setVisibility(View.GONE);
                        viewHolder.statusImage1Parent.setVisibility(View.GONE);
                        viewHolder.statusImage2.setBackgroundResource(R.drawable.circle_3);
                        viewHolder.statusImage2.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        viewHolder.status.setVisibility(View.GONE);
                        viewHolder.statusImage1Parent.setVisibility(View.GONE);
                        viewHolder.statusImage2.setBackgroundResource(R.drawable.circle_4);
                        viewHolder.statusImage2.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        viewHolder.status.setVisibility(View.GONE);
                        viewHolder.statusImage1Parent.setVisibility(View.GONE);
                        viewHolder.statusImage2.setBackgroundResource(R.drawable.circle_5);
                        viewHolder.statusImage2.setVisibility(View.VISIBLE);
                        break;
                    // Any other number shows the server-supplied formStatusText, coloured by
                    // status like the other columns.
                    default:
                        viewHolder.status.setText(arrayList.get(position).getFormStatusText());
                        viewHolder.status.setTypeface(typeface);
                        viewHolder.status.setTextColor(Color.parseColor(arrayList.get(position).getStatus().equals("1") ? "#FFCC00" : "#666666"));
                        viewHolder.status.setVisibility(View.VISIBLE);
                        viewHolder.statusImage1Parent.setVisibility(View.GONE);
                        viewHolder.statusImage2.setVisibility(View.GONE);
                        break;
                }

                // The area referenced by R.id.vip opens the same ticket as a tap on the whole row.
                viewHolder.view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        viewTicket(arrayList.get(position).getTicketId());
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

                    new DBHelper(getContext()).addTrack(getContext(), "91", "Get View - Error: " + e.getMessage());
                }
                catch(Exception er){}
            }

            return convertView;
        }

        /**
         * Opens the ticket page in the activity and closes the dialog that lists the tickets.
         */
        private void viewTicket(final String ticketId)
        {
            try
            {
                Bundle bundle = new Bundle();
                // The ticket id is appended unencoded to a relative path, which SiteWebView
                // receives as its "url" argument.
                bundle.putString("url", "/sport/ticket/?tid=" + ticketId);

                SiteWebView siteWebView = new SiteWebView();
                siteWebView.setArguments(bundle);

                // Replaces whatever is in the activity's R.id.fl container and adds the change to
                // the back stack, so Back returns to the previous screen. commitAllowingStateLoss
                // lets the commit go ahead even after the activity's state has been saved.
                fragmentManager.beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();

                // The dialog is found by tag, so it closes here only if it was shown under the tag
                // "SportTicketListDialogFragment"; otherwise it stays open over the new page.
                if(fragmentManager.findFragmentByTag("SportTicketListDialogFragment") != null)
                {
                    DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("SportTicketListDialogFragment");
                    dialogFragment.dismiss();
                }

                new DBHelper(getContext()).addTrack(getContext(), "91", "Click Ticket");
            }
            catch(Exception e)
            {
                try
                {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    new DBHelper(getContext()).addTrack(getContext(), "91", "Click Ticket - Error: " + e.getMessage());
                }
                catch(Exception er){}
            }
        }

        /**
         * Caches a row's child views; created once per inflated row and kept in the row's tag.
         */
        class ViewHolder
        {
            LinearLayout linearLayout;
            TextView gameName, ticketCode, score, status;
            RelativeLayout statusImage1Parent;
            ImageView statusImage1, statusImage2;
            RelativeLayout view;
        }
    }

    /**
     * Holds one ticket as strings taken from the JSON keys tid, tc, tyt, gc, ph, sc, st, fst and
     * fstt, in the constructor's argument order. Nothing is parsed or checked here; getView parses
     * formStatus and measures the photocol string.
     */
    class Item
    {
        private String ticketId, ticketCode, type, gameCode, photocol, score, status, formStatus, formStatusText;

        Item(String ticketId, String ticketCode, String type, String gameCode, String photocol, String score, String status, String formStatus, String formStatusText)
        {
            this.ticketId = ticketId;
            this.ticketCode = ticketCode;
            this.type = type;
            this.gameCode = gameCode;
            this.photocol = photocol;
            this.score = score;
            this.status = status;
            this.formStatus = formStatus;
            this.formStatusText = formStatusText;
        }

        public String getTicketId()
        {
            return ticketId;
        }

        public String getTicketCode()
        {
            return ticketCode;
        }

        public String getType()
        {
            return type;
        }

        public String getGameCode()
        {
            return gameCode;
        }

        public String getPhotocol()
        {
            return photocol;
        }

        public String getScore()
        {
            return score;
        }

        public String getStatus()
        {
            return status;
        }

        public String getFormStatus()
        {
            return formStatus;
        }

        public String getFormStatusText()
        {
            return formStatusText;
        }
    }
}
