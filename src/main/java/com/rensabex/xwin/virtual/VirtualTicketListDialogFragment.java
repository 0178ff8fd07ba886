/*
 * Shows a dialog listing the user's virtual tickets for one game code, loading them page by page
 * from the server and opening a chosen ticket in the activity's fragment container. onViewCreated
 * wires the views and starts the first load; update guards against overlapping loads and places
 * the spinner, then get posts the request and its listeners fill or report into the adapter. The
 * fields loading, pageNumber and interrupted are shared by these steps: loading blocks a second
 * request while one is in flight, and pageNumber only advances after a non-empty page arrives.
 * onStop cancels any request in flight and marks it interrupted, and onStart then restarts the
 * load that was cut off.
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
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualTicketListDialogFragment extends DialogFragment {

    private Adapter adapter;
    private String gameCode;
    /**
     * Number of the last page that arrived non-empty, kept as a decimal string; get resets it to
     * "0" on a reset load and requests the page after it.
     */
    private String pageNumber;
    /**
     * Created lazily by get and set back to null by onStop, so the first get after a stop builds a
     * fresh queue.
     */
    private RequestQueue requestQueue = null;
    private AVLoadingIndicatorView progressBar;
    /**
     * Column header row, shown only once a page of tickets has been added.
     */
    private LinearLayout header;
    private Button retry;
    /**
     * True from the moment update accepts a load until a response or error listener clears it;
     * update ignores calls while it is set, so scroll-to-bottom events arriving during a load
     * start no second request.
     */
    private boolean loading = false;
    /**
     * Set by onStop only when it cancelled a request in flight, and read and cleared by onStart to
     * restart that load.
     */
    private boolean interrupted = false;

    /**
     * One ticket row, holding the raw strings read from one object of the server's JSON array;
     * status is compared as text and parsed as an int by the adapter.
     */
    class Item
    {

        private String ticketId;
        private String ticketCode;
        private String type;
        private String gameCode;
        private String photocol;
        private String score;
        private String status;
        private String statusText;

        Item(String ticketId, String ticketCode, String type, String gameCode, String photocol, String score, String status, String statusText)
        {
            this.ticketId = ticketId;
            this.ticketCode = ticketCode;
            this.type = type;
            this.gameCode = gameCode;
            this.photocol = photocol;
            this.score = score;
            this.status = status;
            this.statusText = statusText;
        }

        public String getTicketId() { return ticketId; }

        public String getTicketCode() { return ticketCode; }

        public String getType() { return type; }

        public String getGameCode() { return gameCode; }

        public String getPhotocol() { return photocol; }

        public String getScore() { return score; }

        public String getStatus() { return status; }

        public String getStatusText() { return statusText; }

    }

    /**
     * Strips the title bar and makes the window background transparent, so only the inflated
     * layout's own drawing shows; this runs before the content view is attached, which
     * requestFeature requires.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null)
        {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            window.setBackgroundDrawable(colorDrawable);
        }

        return dialog;

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the dialog framework.
        return layoutInflater.inflate(R.layout.virtual_ticket_list_dialog, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        try {

            // The game code sent with every page request; without arguments getArguments() is null
            // and the outer catch dismisses the dialog.
            gameCode = getArguments().getString("gc");

            ImageView close = view.findViewById(R.id.cl);
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The close button logs a track entry before dismissing; if either fails
                        // it shows the generic error toast and tries to log the failure, ignoring
                        // any further exception.
                        new DBHelper(getContext()).addTrack(getContext(), "91", "Close");
                        dismiss();
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "91", "Close - Error: " + e.getMessage());
                        } catch (Exception ex) {

                        }
                    }
                }

            });
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            TextView title = view.findViewById(R.id.ti);
            title.setTypeface(typeface);
            header = view.findViewById(R.id.he);
            TextView gameName = view.findViewById(R.id.na);
            gameName.setTypeface(typeface);
            TextView ticketCode = view.findViewById(R.id.co);
            ticketCode.setTypeface(typeface);
            TextView score = view.findViewById(R.id.sc);
            score.setTypeface(typeface);
            TextView status = view.findViewById(R.id.st);
            status.setTypeface(typeface);

            // The adapter starts empty, and the activity's fragment manager is handed to it so a
            // tapped ticket can be shown in the activity's container rather than inside this
            // dialog.
            adapter = new Adapter(getContext(), getActivity().getSupportFragmentManager(), new ArrayList<VirtualTicketListDialogFragment.Item>());
            CustomGridView list = view.findViewById(R.id.li);
            list.setInteractive(true);
            list.setAdapter(adapter);

            // Reaching the bottom of the grid asks for the next page with reset "0", which keeps
            // the rows already shown.
            list.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {

                @Override
                public void onScrollBottom() {
                    update("0");
                }

            });

            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // Retry reloads from page one, which is also how a "no tickets" or error message shown
            // on an empty list gets another try.
            retry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    update("1");
                }

            });

            // Initial load; reset "1" also sets pageNumber before any next-page request can read
            // it.
            update("1");

        } catch (Exception e) {

            // Any setup failure shows the error toast, logs it, then dismisses, so the user is
            // never left with a half-wired dialog.
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "91", "Error: " + e.getMessage());
            }
            catch (Exception ex)
            {

            }

            try
            {
                dismiss();
            }
            catch (Exception ex)
            {

            }

        }

    }

    /**
     * Cancels every queued or running request, so no listener updates the UI after the fragment
     * stops.
     */
    @Override
    public void onStop() {

        super.onStop();
        try
        {
            if (requestQueue != null)
            {
                // The filter accepts every request, so cancelAll removes all of them from this
                // queue.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {

                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }

                });
                // Dropping the queue forces get to create a new one after a restart.
                requestQueue = null;
                // A cancelled request never reaches its listeners, so the spinner and loading flag
                // are reset here, and interrupted records that a load must be repeated.
                if (loading)
                {
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    interrupted = true;
                }
            }
        }
        catch (Exception e)
        {

        }

    }

    /**
     * Restarts a load that onStop cut off: a full reload when the list is still empty, otherwise
     * the next page. For example, with 20 rows shown and page 2 in flight at stop, pageNumber is
     * still "1", so update("0") asks for page 2 again.
     */
    @Override
    public void onStart() {

        super.onStart();
        if (interrupted)
        {
            interrupted = false;
            update(adapter.getCount() == 0 ? "1" : "0");
        }

    }

    /**
     * Binds Item rows into the grid and turns a tap on a row into opening that ticket.
     */
    class Adapter extends ArrayAdapter<Item> {
        /**
         * The same list object the ArrayAdapter was built on, so clear and addAll on the adapter
         * change this list and getView reads the current rows from it.
         */
        private ArrayList<Item> arrayList;
        private LayoutInflater layoutInflater;
        private Typeface typeface;
        private FragmentManager fragmentManager;

        Adapter(Context context, FragmentManager fragmentManager, ArrayList<Item> arrayList) {
            super(context, R.layout.virtual_ticket_list_item1, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fragmentManager = fragmentManager;
            this.arrayList = arrayList;
            // Loaded once per adapter and reused for every row instead of for each bind.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        /**
         * Reuses the recycled row through its ViewHolder and rebinds every field, colour and
         * visibility, because a recycled row still carries the previous ticket's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            try
            {
                ViewHolder viewHolder;

                // The first use of a row view looks up its children once and stores them in the
                // tag; later binds only read the tag.
                if (convertView == null) {

                    convertView = layoutInflater.inflate(R.layout.virtual_ticket_list_item1, null);
                    viewHolder = new ViewHolder();
                    viewHolder.linearLayout = convertView.findViewById(R.id.ll);
                    viewHolder.gameName = convertView.findViewById(R.id.na);
                    viewHolder.ticketCode = convertView.findViewById(R.id.co);
                    viewHolder.score = convertView.findViewById(R.id.sc);
                    viewHolder.status = convertView.findViewById(R.id.st);
                    viewHolder.statusImage1Parent = convertView.findViewById(R.id.sti1p);
                    viewHolder.statusImage1 = convertView.findViewById(R.id.sti1);
                    viewHolder.statusImage2 = convertView.findViewById(R.id.sti2);
                    viewHolder.view = convertView.findViewById(R.id.vip);
                    convertView.setTag(viewHolder);

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.linearLayout.setBackgroundColor(Color.parseColor("#141414"));
                // The click listener is set again on every bind so a recycled row opens the ticket
                // now at this position, not the one it showed before.
                viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewTicket(arrayList.get(position).getTicketId());
                    }

                });

                // Statuses "1", "3" and "4" count as active and get bright text; any other status,
                // including "2", is drawn in grey.
                boolean ticketActive = false;
                if (arrayList.get(position).getStatus().equals("1") || arrayList.get(position).getStatus().equals("3") || arrayList.get(position).getStatus().equals("4"))
                {
                    ticketActive = true;
                }

                // Title is the type text and game code joined by a space, e.g. type "Soccer" and
                // game code "12" give "Soccer 12".
                String gameName = arrayList.get(position).getType() + " " + arrayList.get(position).getGameCode();
                viewHolder.gameName.setText(gameName);
                viewHolder.gameName.setTypeface(typeface);
                viewHolder.gameName.setTextColor(Color.parseColor(ticketActive ? "#FFFFFF" : "#666666"));
                String ticketCode = "#" + arrayList.get(position).getTicketCode();
                viewHolder.ticketCode.setText(ticketCode);
                viewHolder.ticketCode.setTypeface(typeface);
                viewHolder.ticketCode.setTextColor(Color.parseColor(ticketActive ? "#79b93f" : "#666666"));
                // Score shows as points over the length of the photocol string, e.g. score "5"
                // with photocol "ABCDEF" shows "5/6"; when Util.isNull holds for the score the
                // field is left blank.
                String score = "";
                if (!Util.isNull(arrayList.get(position).getScore()))
                {
                    score = arrayList.get(position).getScore() + "/" + arrayList.get(position).getPhotocol().length();
                }
                viewHolder.score.setText(score);
                viewHolder.score.setTypeface(typeface);
                viewHolder.score.setTextColor(Color.parseColor(ticketActive ? "#79b93f" : "#666666"));

                // Status picks the icon: 1 and 2 show the first image inside its parent with the
                // active or inactive drawable, 3 and 4 show the second image with their own
                // drawable, and any other number shows the server's status text instead. A
                // non-numeric status throws here and falls to the catch, leaving the icons as the
                // row last had them.
                switch (Integer.parseInt(arrayList.get(position).getStatus()))
                {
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
                    default:
                        viewHolder.status.setText(arrayList.get(position).getStatusText());
                        viewHolder.status.setTypeface(typeface);
                        viewHolder.status.setTextColor(Color.parseColor(arrayList.get(position).getStatus().equals("1") ? "#79b93f" : "#666666"));
                        viewHolder.status.setVisibility(View.VISIBLE);
                        viewHolder.statusImage1Parent.setVisibility(View.GONE);
                        viewHolder.statusImage2.setVisibility(View.GONE);
                        break;
                }

                // The second tappable area opens the same ticket as the row background.
                viewHolder.view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewTicket(arrayList.get(position).getTicketId());
                    }

                });

            }
            catch (Exception e)
            {

                // A binding failure shows the error toast and logs it; the row is still returned,
                // partly bound, so the grid keeps working.
                try
                {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "91", "Get View - Error: " + e.getMessage());
                }
                catch (Exception ex)
                {

                }

            }

            return convertView;

        }

        /**
         * Holds a row's child views after the first lookup, so binds skip repeated findViewById
         * calls.
         */
        class ViewHolder
        {
            LinearLayout linearLayout;
            TextView gameName;
            TextView ticketCode;
            TextView score;
            TextView status;
            RelativeLayout statusImage1Parent;
            ImageView statusImage1;
            ImageView statusImage2;
            RelativeLayout view;
        }

        /**
         * Opens one ticket: builds a VirtualTicket fragment with the ticket id under "tid", swaps
         * it into the activity container, then closes the list dialog.
         */
        private void viewTicket(String ticketId)
        {
            try
            {
                Bundle bundle = new Bundle();
                bundle.putString("tid", ticketId);
                VirtualTicket virtualTicket = new VirtualTicket();
                virtualTicket.setArguments(bundle);
                // Replacing the container and adding to the back stack lets Back return to the
                // previous screen; committing while allowing state loss lets the swap go through
                // even after the activity has saved its state.
                fragmentManager.beginTransaction().replace(R.id.fl, virtualTicket).addToBackStack(null).commitAllowingStateLoss();
                // Dismisses the dialog only if a fragment is registered under this tag, so it
                // depends on the dialog having been shown with that tag.
                if (fragmentManager.findFragmentByTag("VirtualTicketListDialogFragment") != null)
                {
                    DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("VirtualTicketListDialogFragment");
                    dialogFragment.dismiss();
                }
                // The track entry is written after navigation, so a logging failure cannot stop
                // the ticket from opening.
                new DBHelper(getContext()).addTrack(getContext(), "91", "Click Ticket");
            }
            catch (Exception e)
            {

                try
                {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "91", "Click Ticket - Error: " + e.getMessage());
                }
                catch (Exception ex)
                {

                }

            }
        }

    }

    /**
     * Starts a load unless one is already running; reset "1" means reload from page one, any other
     * value means next page.
     */
    private void update(final String reset)
    {

        try
        {
            if (!loading)
            {

                loading = true;

                // With rows already shown the spinner is moved so it does not cover them: top of
                // the list with a 20 px top margin for a reload, bottom with a 20 px bottom margin
                // for a next page. With an empty list its layout is left as it is.
                if (adapter.getCount() > 0)
                {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                    if (reset.equals("1"))
                    {
                        // The opposite alignment rule is removed first, because RelativeLayout
                        // keeps both rules if both are set.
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

                // Retry is hidden while loading so it cannot start a reload beside the running
                // one; loading would ignore it anyway.
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // The request is sent 100 ms later on this thread's looper, which gives the
                // spinner time to appear before get builds the request.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    public void run() {
                        get(reset);
                    }

                }, 100); // 100milliseconds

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
                new DBHelper(getContext()).addTrack(getContext(), "91", "Error: " + e.getMessage());
            }
            catch (Exception ex)
            {

            }

            // After a failure in update the dialog is dismissed, since the load cannot be started.
            try
            {
                dismiss();
            }
            catch (Exception ex)
            {

            }

        }

    }

    /**
     * Builds and sends the POST for one page; on a usable response the listener appends or
     * replaces rows, otherwise it shows a message, and both listeners end by hiding the spinner
     * and clearing loading.
     */
    private void get(final String reset)
    {

        try
        {
            // A reset makes the request ask for page 1.
            if (reset.equals("1"))
            {
                pageNumber = "0";
            }
            // The requested page is one past the last loaded page, e.g. pageNumber "2" requests
            // "3"; pageNumber itself is only changed when that page comes back non-empty.
            final String requestedPage = Integer.toString(Integer.parseInt(pageNumber) + 1);
            // Request fields are gathered in a JSON object and turned into the form map by
            // Network.getParameters when Volley asks for params.
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "4");
            parameters.put("ty", "-1");
            parameters.put("gtyp", "0");
            parameters.put("gc", gameCode);
            parameters.put("pn", requestedPage);
            // Sends the app's version code from the package manager with every request.
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/virtual_soccer_form.jsp", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    ArrayList<Item> arrayList = null;

                    try
                    {
                        // A null response, an HTML page containing "DOCTYPE" or a bare "0" leaves
                        // arrayList null, which is treated as an error below; anything else must
                        // parse as a JSON array or the catch reports it.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0"))
                        {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            arrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Every field is read with getString, so an object missing any of
                                // these keys throws and the whole page is reported as an error.
                                Item item = new Item(object.getString("tid"), object.getString("tc"), object.getString("tyt"), object.getString("gc"), object.getString("ph"), object.getString("sc"), object.getString("st"), object.getString("stt"));
                                arrayList.add(item);
                            }
                        }

                        // Error reporting depends on what is on screen: with no rows the retry
                        // button shows the network or server message, otherwise a toast shows it
                        // and the list stays usable.
                        if (arrayList == null)
                        {
                            int responseToast;
                            if (!Network.isOnline(getContext()))
                            {
                                responseToast = R.string.error_network;
                            }
                            else
                            {
                                 responseToast = R.string.error_server;
                            }
                            if (adapter.getCount() == 0)
                            {
                                retry.setText(responseToast);
                                retry.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                Toast toast = Toast.makeText(getContext(), responseToast, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            // Connectivity is checked again here just to choose the text of the
                            // log entry.
                            new DBHelper(getContext()).addTrack(getContext(), "91", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                        }
                        else if (arrayList.size() == 0)
                        {
                            // An empty array on an empty list means there are no tickets at all
                            // and shows that on the retry button; on a non-empty list it only
                            // means there are no more pages, and nothing is shown.
                            if (adapter.getCount() == 0)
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
                            // A reset clears old rows only now, after the new page has arrived, so
                            // a failed reload keeps the previous list visible.
                            if (reset.equals("1"))
                            {
                                adapter.clear();
                            }
                            // Committing the page number only here means a failed or empty
                            // next-page request is retried with the same number next time.
                            pageNumber = requestedPage;
                            // addAll already updates the adapter, and notifyDataSetChanged makes
                            // the refresh explicit.
                            adapter.addAll(arrayList);
                            adapter.notifyDataSetChanged();
                            retry.setVisibility(View.GONE);
                            // The header appears with the first successful page and is never
                            // hidden again.
                            header.setVisibility(View.VISIBLE);
                            new DBHelper(getContext()).addTrack(getContext(), "91", "Page " + pageNumber);
                        }
                    }
                    catch (Exception e)
                    {

                    // A parse or binding failure is reported the same way as a bad response, and
                    // the log entry includes the game code and exception message.
                    try
                    {
                        int responseToast;
                        if (!Network.isOnline(getContext()))
                        {
                            responseToast = R.string.error_network;
                        }
                        else
                        {
                            responseToast = R.string.error_server;
                        }
                        if (adapter.getCount() == 0)
                        {
                            retry.setText(responseToast);
                            retry.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            Toast toast = Toast.makeText(getContext(), responseToast, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            retry.setVisibility(View.GONE);
                        }
                        new DBHelper(getContext()).addTrack(getContext(), "91", gameCode, "Error: " + e.getMessage());
                    }
                    catch (Exception ex)
                    {

                    }

                    }

                    // Runs after both success and failure, so the next scroll or retry can start a
                    // new load.
                    progressBar.setVisibility(View.GONE);
                    loading = false;

                }

            }, new Response.ErrorListener() {

                // Volley calls this on timeouts, connection failures and error status codes; it
                // reports like the null-response case and then clears the spinner and loading.
                @Override
                public void onErrorResponse(VolleyError error) {

                    try
                    {
                        int responseToast;
                        if (!Network.isOnline(getContext()))
                        {
                            responseToast = R.string.error_network;
                        }
                        else
                        {
                            responseToast = R.string.error_server;
                        }
                        if (adapter.getCount() == 0)
                        {
                            retry.setText(responseToast);
                            retry.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            Toast toast = Toast.makeText(getContext(), responseToast, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            retry.setVisibility(View.GONE);
                        }
                        new DBHelper(getContext()).addTrack(getContext(), "91", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                    }
                    catch (Exception e)
                    {

                        try
                        {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "91", "Error: " + e.getMessage());
                        }
                        catch (Exception ex)
                        {

                        }

                    }

                    progressBar.setVisibility(View.GONE);
                    loading = false;

                }

            }) {

            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls this when writing the body, so the parameters built above go out as
                // form fields.
                return Network.getParameters(getContext(), parameters);
            }

            };
            // Reuses the queue across pages and only creates one when none exists, including after
            // onStop cleared it.
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // A max retry count of -1 leaves no retry attempt, so one failure goes straight to the
            // error listener; the spinner then clears and the user can retry by hand.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(request);

        }
        catch (Exception e)
        {

            // A failure while building or queueing the request shows the generic error toast and
            // logs it; no listener runs in this case.
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "91", "Error: " + e.getMessage());
            }
            catch (Exception ex)
            {

            }

        }

    }

}
