/*
 * Runs one slot-machine screen. get() posts the slot id, keeps the returned stake list, downloads
 * one image per symbol and builds one vertical ScrollView per reel, then wires the stake, spin and
 * auto buttons. A tap goes spin() then add(), which posts the chosen stake and, on status "1",
 * scrolls each reel to the server's stop index. After a pause add() adds any win to the counters
 * and, in auto mode, calls itself again. The fields loading, flag and auto are shared by these
 * callbacks, and onStop() resets them and cancels queued requests.
 */
package com.rensabex.xwin.game.slot;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.user.Activation;
import com.rensabex.xwin.user.Connect;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Volley delivers replies on the main thread and every Handler here is created from UI callbacks,
 * so the fields below are read and written from one thread and carry no locking.
 */
public class Slot extends Fragment
{
    /**
     * Root view saved in onViewCreated; every later lookup in callbacks and delayed runnables goes
     * through it, so it must be set before update() first runs.
     */
    private View view;
    /**
     * Its refresh gesture calls update() like the retry button does; the gesture is disabled right
     * after setup, which makes update() show the separate progress bar instead.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Starts as the "sid" argument and is overwritten by the "sid" in get()'s reply; add(), the
     * tracking calls and the cached image file names all use the overwritten value.
     */
    private String slotId;
    /**
     * Taken from the "ssid" argument and sent only with get(); add() never sends it.
     */
    private String slotSpinId;
    /**
     * Number of distinct symbol images, from "it"; each reel holds item * 10 cells cycling through
     * images 1 to item, and add() computes its scroll offsets in multiples of it.
     */
    private int item;
    /**
     * Stake list from "ams"; public and static, so it outlives this fragment and code outside this
     * class can read or replace it; setAmount(String, String) chooses an entry from it.
     */
    public static JSONArray amounts;
    /**
     * Chosen stake entry, with at least "cty" and "am"; null until setAmount(String, String) finds
     * an entry, and add() reads both keys from it for every round.
     */
    public static JSONObject amount;

    /**
     * Non-cancelable loading dialog shown by spin(); dismissed by add()'s reply callbacks, by
     * onStop() and by spin()'s offline and error paths.
     */
    private Dialog dialog;
    /**
     * Row holding one ScrollView per reel, in the order they were added; add() pairs child index j
     * with index j of the server's "ke" array.
     */
    private LinearLayout linearLayout;

    /**
     * Created lazily by get() or add(); onStop() cancels everything in it and drops it, so a
     * return to the screen builds a fresh queue.
     */
    private RequestQueue requestQueue = null;

    /**
     * True while a get() request is pending; update() ignores calls while it is set, and each
     * reply path clears it so a new load can start.
     */
    private boolean loading = false;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * "0" means a single manual spin and "1" means auto spin; each button sets it just before
     * spin(), and the end of each round reads it to decide whether add() runs again.
     */
    private String auto = "0";
    /**
     * True while a spin or an auto run is active; a tap during a run clears it in spin(), and the
     * delayed round end only chains another add() while it is still true.
     */
    private boolean flag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.game_slot, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The view is kept before any lookup so the listeners and update() below can reach it
        // through this.view.
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        try
        {
            Bundle bundle = this.getArguments();

            // Missing arguments give empty strings, which get() still sends as "sid" and "ssid".
            this.slotId = bundle != null && bundle.containsKey("sid") ? bundle.getString("sid") : "";
            this.slotSpinId = bundle != null && bundle.containsKey("ssid") ? bundle.getString("ssid") : "";

            // BebasNeue is loaded from the app assets here for the placeholder title shown while
            // loading.
            Typeface title = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/BebasNeue.ttf");

            ((TextView) view.findViewById(R.id.ti)).setTypeface(title);

            this.swipeRefreshLayout = view.findViewById(R.id.srl);

            // Pull-to-refresh and the retry button both go through update(), whose loading guard
            // keeps a second request from starting while one is pending.
            this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    update();
                }
            });

            // With the gesture disabled, update() takes the branch that shows the centred progress
            // bar.
            this.swipeRefreshLayout.setEnabled(false);

            this.progressBar = view.findViewById(R.id.pb);
            // The retry button stays hidden during a load and is shown again with a server,
            // network or generic message when a load fails.
            this.retry = view.findViewById(R.id.re);

            this.retry.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    update();
                }
            });

            // First load; everything else on screen is built from its reply.
            update();
        }
        catch (Exception e)
        {
            try
            {
                // Errors are reported by a short centred toast with the app's toast background,
                // and the event is recorded through DBHelper.addTrack under code "150".
                Toast toast = Toast.makeText(this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Any failure while reporting is swallowed by the inner catch, so setup errors
                // never escape the fragment.
                new DBHelper(this.getContext()).addTrack(this.getContext(), "150", "Error: " + e.getMessage());
            }
            catch (Exception ee)
            {
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        try
        {
            // With auto back at "0", the 3000 ms round-end callback in add() may still fire after
            // the stop, but it then only resets the buttons and never chains another round.
            this.auto = "0";

            if (this.requestQueue != null)
            {
                // The filter accepts every request, so a pending get() and a pending add() are
                // both cancelled; Volley delivers no response or error callback for a cancelled
                // request.
                this.requestQueue.cancelAll(new RequestQueue.RequestFilter()
                {
                    @Override
                    public boolean apply(Request<?> request)
                    {
                        return true;
                    }
                });

                // Dropping the queue makes the next get() or add() create a new one with
                // Volley.newRequestQueue.
                this.requestQueue = null;
            }

            if (this.dialog != null && this.dialog.isShowing())
            {
                // A spin waiting for its reply would otherwise leave the non-cancelable loading
                // dialog on screen.
                this.dialog.dismiss();
            }

            if (this.flag)
            {
                // Restores the idle look used throughout: spin button on round_25, auto area on
                // round_26 and the refresh icon.
                this.flag = false;

                this.view.findViewById(R.id.bup_bu).setBackgroundResource(R.drawable.round_25);
                this.view.findViewById(R.id.aup).setBackgroundResource(R.drawable.round_26);
                ((ImageView) this.view.findViewById(R.id.au)).setImageResource(R.drawable.refresh_v1);
            }

            if (this.loading)
            {
                // A get() cancelled above never reaches its callbacks, so without this reset
                // loading would stay true and update() would refuse every later load.
                this.loading = false;

                this.progressBar.setVisibility(View.GONE);
                this.swipeRefreshLayout.setRefreshing(false);
                // The retry button is relabelled and shown so the user can start the cancelled
                // load again.
                this.retry.setText(R.string.retry);
                this.retry.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Starts a load unless one is already pending; the network work happens in get(), posted
     * shortly after.
     */
    private void update()
    {
        try
        {
            if (!this.loading)
            {
                // Set before the post so taps arriving during the delay are ignored.
                this.loading = true;

                if (!this.swipeRefreshLayout.isEnabled())
                {
                    // The progress bar is shown only when the swipe gesture is disabled; with the
                    // gesture enabled, the swipe layout's own spinner is used instead.
                    this.progressBar.setVisibility(View.VISIBLE);
                }

                this.retry.setVisibility(View.GONE);

                // Handler() binds to the calling thread's looper, here the main thread, so get()
                // runs on the UI thread 100 ms later.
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
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(this.getContext()).addTrack(this.getContext(), "150", "Error: " + e.getMessage());
            }
            catch (Exception ee)
            {
            }
        }
    }

    /**
     * Loads the slot definition and builds the whole screen from the reply; failures leave the
     * retry button showing a reason and clear loading.
     */
    private void get()
    {
        try
        {
            final JSONObject jsonParameters = new JSONObject();
            // "on" = "2" selects the load operation at this endpoint; add() uses "3" on the same
            // URL.
            jsonParameters.put("on", "2");
            jsonParameters.put("sid", this.slotId);
            jsonParameters.put("ssid", this.slotSpinId);
            // The installed versionCode comes from PackageManager and is sent as a decimal string.
            jsonParameters.put("vco", Integer.toString(this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0).versionCode));

            // POST whose form fields come from getParams() below, not from a body built here.
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.1/android16/slot.jsp",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            try
                            {
                                // A reply counts as failed when Util.isNull reports it empty, when
                                // it holds "DOCTYPE" (an HTML page instead of JSON) or when it is
                                // exactly "0", each tested after trimming.
                                if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0"))
                                {
                                    // Network.isOnline decides the label: online means the server
                                    // replied badly, offline means a connection problem; both
                                    // branches restore the same retry state.
                                    if (Network.isOnline(Slot.this.getContext()))
                                    {
                                        Slot.this.retry.setText(R.string.error_server);
                                        Slot.this.retry.setVisibility(View.VISIBLE);
                                        Slot.this.progressBar.setVisibility(View.GONE);
                                        Slot.this.swipeRefreshLayout.setRefreshing(false);
                                        Slot.this.loading = false;

                                        new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", "Error Server");
                                    }
                                    else
                                    {
                                        Slot.this.retry.setText(R.string.error_network);
                                        Slot.this.retry.setVisibility(View.VISIBLE);
                                        Slot.this.progressBar.setVisibility(View.GONE);
                                        Slot.this.swipeRefreshLayout.setRefreshing(false);
                                        Slot.this.loading = false;

                                        new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", "Error Network");
                                    }
                                }
                                else
                                {
                                    // Every key is read with a throwing getter, so a missing
                                    // "sid", "it", "ams", "itpa", "treco", "trege", "co" or "res"
                                    // jumps to the catch below, which shows the retry button.
                                    final JSONObject jsonObject = new JSONObject(response.trim());

                                    // From here on slotId is the server's value, which also names
                                    // the cached image files.
                                    Slot.this.slotId = jsonObject.getString("sid");
                                    Slot.this.item = jsonObject.getInt("it");
                                    // Stored statically before setAmount runs, because that helper
                                    // searches Slot.amounts.
                                    Slot.amounts = jsonObject.getJSONArray("ams");

                                    // The stake saved in preferences under "sl_cty" and "sl_am"
                                    // wins over the server's defaults "amscty" and "amsam"; if
                                    // that pair is not in the list, setAmount falls back to the
                                    // first entry. Example: saved "3"/"50" while the list only
                                    // holds cost type "2" gives the first entry.
                                    setAmount(Slot.this.getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("sl_cty", jsonObject.getString("amscty")),
                                            Slot.this.getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("sl_am", jsonObject.getString("amsam")));

                                    // Downloads one image per symbol, numbered 1 to item, by
                                    // replacing every "index" in the "itpa" template with the
                                    // number; with item 3 that is names "1", "2" and "3". A result
                                    // of "0" from Util.saveImage counts as failure.
                                    for (int i = 1; i <= Slot.this.item; i++)
                                    {
                                        if (Util.saveImage(Slot.this.getContext(), "sl-" + Slot.this.slotId, Integer.toString(i), jsonObject.getString("itpa").replaceAll("index", Integer.toString(i)), "0").equals("0"))
                                        {
                                            // A failed download stops the build before any reel
                                            // exists and shows the generic error on the retry
                                            // button.
                                            Slot.this.retry.setText(R.string.error);
                                            Slot.this.retry.setVisibility(View.VISIBLE);
                                            Slot.this.progressBar.setVisibility(View.GONE);
                                            Slot.this.swipeRefreshLayout.setRefreshing(false);
                                            Slot.this.loading = false;

                                            new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", "Error Save Image");

                                            // Returning skips the shared cleanup at the end of
                                            // onResponse, so this branch clears the progress bar
                                            // and loading itself first.
                                            return;
                                        }
                                    }

                                    // The BebasNeue face is loaded again and reused for every
                                    // label styled below.
                                    Typeface title = Typeface.createFromAsset(Slot.this.getContext().getAssets(), "fonts/BebasNeue.ttf");
                                    Typeface.createFromAsset(Slot.this.getContext().getAssets(), "fonts/Aller_RG.TTF");

                                    ((TextView) Slot.this.view.findViewById(R.id.hi)).setTypeface(title);
                                    // The history label only records a tracking event when tapped.
                                    Slot.this.view.findViewById(R.id.hi).setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            try
                                            {
                                                // Only the tap is recorded; a failure is shown as a
                                                // toast and tracked with its message.
                                                new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", "Click History");
                                            }
                                            catch (Exception e)
                                            {
                                                try
                                                {
                                                    Toast toast = Toast.makeText(Slot.this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();

                                                    new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", "Click History - Error: " + e.getMessage());
                                                }
                                                catch (Exception ee)
                                                {
                                                }
                                            }
                                        }
                                    });

                                    ((TextView) Slot.this.view.findViewById(R.id.wi_tw)).setTypeface(title);
                                    ((TextView) Slot.this.view.findViewById(R.id.wi_treco)).setText("0");
                                    ((TextView) Slot.this.view.findViewById(R.id.wi_treco)).setTypeface(title);
                                    // Counters start at "0" and animate up with
                                    // Util.setValueAnimator only for a positive total, so a zero
                                    // total stays as the plain "0".
                                    if (jsonObject.getDouble("treco") > 0)
                                    {
                                        Util.setValueAnimator((TextView) Slot.this.view.findViewById(R.id.wi_treco), jsonObject.getDouble("treco"));
                                    }
                                    ((TextView) Slot.this.view.findViewById(R.id.wi_trege)).setText("0");
                                    ((TextView) Slot.this.view.findViewById(R.id.wi_trege)).setTypeface(title);
                                    // Same treatment for the second cost type's total from
                                    // "trege".
                                    if (jsonObject.getDouble("trege") > 0)
                                    {
                                        Util.setValueAnimator((TextView) Slot.this.view.findViewById(R.id.wi_trege), jsonObject.getDouble("trege"));
                                    }

                                    ((TextView) Slot.this.view.findViewById(R.id.wi_lw)).setTypeface(title);
                                    ((TextView) Slot.this.view.findViewById(R.id.wi_lreco)).setText("0");
                                    ((TextView) Slot.this.view.findViewById(R.id.wi_lreco)).setTypeface(title);
                                    ((TextView) Slot.this.view.findViewById(R.id.wi_lrege)).setText("0");
                                    ((TextView) Slot.this.view.findViewById(R.id.wi_lrege)).setTypeface(title);

                                    // The wins panel stays hidden only when both totals are
                                    // exactly zero; add() shows it later on the first win.
                                    Slot.this.view.findViewById(R.id.wi).setVisibility(jsonObject.getDouble("treco") == 0 && jsonObject.getDouble("trege") == 0 ? View.GONE : View.VISIBLE);

                                    // Kept in a field because add() animates this container's
                                    // children after the screen is built.
                                    Slot.this.linearLayout = (LinearLayout) Slot.this.view.findViewById(R.id.sl);

                                    // Postfix taken from the template by Util.getPostfix; the reel
                                    // cells below read "sl-<sid>-<n><postfix>" from the app
                                    // directory "com.rensabex.xwin", so this naming must match
                                    // what Util.saveImage wrote with prefix "sl-" + sid.
                                    String ip = Util.getPostfix(jsonObject.getString("itpa"));
                                    // Density converts dp to pixels as dp * density + 0.5,
                                    // truncated to int, which rounds; at density 2.75, 150 dp
                                    // becomes 413 px.
                                    float factor = Slot.this.getContext().getResources().getDisplayMetrics().density;

                                    // One reel per unit of "co"; each is a vertical ScrollView
                                    // with its scrollbar hidden.
                                    for (int i = 0; i < jsonObject.getInt("co"); i++)
                                    {
                                        ScrollView scrollView = new ScrollView(Slot.this.getContext());
                                        scrollView.setVerticalScrollBarEnabled(false);

                                        LinearLayout linearLayout = new LinearLayout(Slot.this.getContext());
                                        linearLayout.setOrientation(LinearLayout.VERTICAL);

                                        // Each reel gets item * 10 cells, and cell j shows image j
                                        // % item + 1, so the symbols repeat ten times in order;
                                        // with item 4 the strip reads 1, 2, 3, 4, 1, 2, and so on.
                                        for (int j = 0; j < Slot.this.item * 10; j++)
                                        {
                                            RelativeLayout relativeLayout = (RelativeLayout) Slot.this.getLayoutInflater().inflate(R.layout.game_slot_column_item, linearLayout, false);

                                            ((ImageView) relativeLayout.findViewById(R.id.im)).setImageURI(Uri.fromFile(new File(new ContextWrapper(Slot.this.getContext()).getDir("com.rensabex.xwin", Context.MODE_PRIVATE), "sl-" + Slot.this.slotId + "-" + (j % Slot.this.item + 1) + ip)));

                                            // Cells are inflated with the column as parent for
                                            // their layout params but added explicitly, because
                                            // attachToRoot is false.
                                            linearLayout.addView(relativeLayout);
                                        }

                                        // A ScrollView accepts one direct child, so the cells sit
                                        // inside this vertical column.
                                        scrollView.addView(linearLayout);

                                        // The 150 dp window height pairs with add()'s 50 dp per
                                        // cell step; at density 2 that is 300 px.
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (150 * factor + 0.5f));
                                        // Margins are 5 dp before and 15 dp after each reel, i.e.
                                        // 10 px and 30 px at density 2.
                                        layoutParams.setMargins((int) (5 * factor + 0.5f), 0, (int) (15 * factor + 0.5f), 0);
                                        scrollView.setLayoutParams(layoutParams);

                                        // Reels are appended in order, so child index i matches
                                        // reel i and index i of "ke" in add().
                                        Slot.this.linearLayout.addView(scrollView);
                                    }

                                    // The stake panel opens the stake picker dialog; closing it
                                    // redraws the panel and the reward list.
                                    Slot.this.view.findViewById(R.id.am).setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            try
                                            {
                                                Bundle bundle = new Bundle();
                                                // The picker gets the first entry of "res"
                                                // serialized as a JSON string under "re".
                                                bundle.putString("re", jsonObject.getJSONArray("res").getJSONObject(0).toString());

                                                SlotAmountListDialogFragment fragment = new SlotAmountListDialogFragment();
                                                fragment.setArguments(bundle);
                                                // On dismiss, the stake panel is recomputed from
                                                // whatever Slot.amount holds then, and the reward
                                                // list is rebuilt from the same reply's "sid",
                                                // "itpa" and "res".
                                                fragment.setOnDismissListener(new DialogInterface.OnDismissListener()
                                                {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog)
                                                    {
                                                        try
                                                        {
                                                            setAmount(Slot.this.getContext(), Slot.this.getActivity(), jsonObject.getJSONArray("res").getJSONObject(0));

                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("sid", jsonObject.getString("sid"));
                                                            bundle.putString("itpa", jsonObject.getString("itpa"));
                                                            bundle.putString("res", jsonObject.getString("res"));

                                                            SlotRewardList slotRewardList = new SlotRewardList();
                                                            slotRewardList.setArguments(bundle);

                                                            // The reward list lives in this fragment's child
                                                            // container R.id.res; commitAllowingStateLoss lets
                                                            // the commit go ahead even if the state has already
                                                            // been saved.
                                                            Slot.this.getChildFragmentManager().beginTransaction().replace(R.id.res, slotRewardList).addToBackStack(null).commitAllowingStateLoss();
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            try
                                                            {
                                                                Toast toast = Toast.makeText(Slot.this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();

                                                                new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", "Click Amount - onDismiss - Error: " + e.getMessage());
                                                            }
                                                            catch (Exception ee)
                                                            {
                                                            }
                                                        }
                                                    }
                                                });
                                                // Shown through the activity's fragment manager, not
                                                // the child one, so it is not tied to this
                                                // fragment's child stack.
                                                fragment.show(Slot.this.getActivity().getSupportFragmentManager(), "SlotAmountListDialogFragment");

                                                // The tap is recorded after the dialog is shown, so
                                                // a failure to show it skips the record and goes to
                                                // the catch.
                                                new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", "Click Amount");
                                            }
                                            catch (Exception e)
                                            {
                                                try
                                                {
                                                    Toast toast = Toast.makeText(Slot.this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();

                                                    new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", "Click Amount - Error: " + e.getMessage());
                                                }
                                                catch (Exception ee)
                                                {
                                                }
                                            }
                                        }
                                    });

                                    ((TextView) Slot.this.view.findViewById(R.id.am_amt)).setTypeface(title);
                                    ((TextView) Slot.this.view.findViewById(R.id.am_am)).setTypeface(title);
                                    ((TextView) Slot.this.view.findViewById(R.id.am_ret)).setTypeface(title);
                                    ((TextView) Slot.this.view.findViewById(R.id.am_re)).setTypeface(title);

                                    // Fills the stake panel: cost icon, stake, and potential
                                    // reward equal to stake times the first reward's "odds".
                                    setAmount(Slot.this.getContext(), Slot.this.getActivity(), jsonObject.getJSONArray("res").getJSONObject(0));

                                    ((Button) Slot.this.view.findViewById(R.id.bup_bu)).setTypeface(title);
                                    ((Button) Slot.this.view.findViewById(R.id.bup_bu)).setOnClickListener(new View.OnClickListener()
                                    {
                                        // The spin button forces manual mode before spin(), so a
                                        // tap during an auto run stops it instead of starting a
                                        // manual spin.
                                        @Override
                                        public void onClick(View v)
                                        {
                                            try
                                            {
                                                Slot.this.auto = "0";

                                                // Exceptions from spin() are swallowed here; spin()
                                                // already handles its own errors.
                                                spin();
                                            }
                                            catch (Exception e)
                                            {
                                            }
                                        }
                                    });

                                    // Sets the spin label; later error paths relabel the button to
                                    // retry, and spin() calls this again before each run.
                                    setButton(Slot.this.getContext(), Slot.this.getActivity());

                                    ((RelativeLayout) Slot.this.view.findViewById(R.id.aup)).setOnClickListener(new View.OnClickListener()
                                    {
                                        // The auto area sets mode "1" before spin(), so a tap
                                        // while idle starts a looping run and a tap during a run
                                        // stops it.
                                        @Override
                                        public void onClick(View v)
                                        {
                                            try
                                            {
                                                Slot.this.auto = "1";

                                                spin();
                                            }
                                            catch (Exception e)
                                            {
                                            }
                                        }
                                    });

                                    // Initial reward list, built from the same three reply fields
                                    // the amount dialog's dismiss handler uses.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("sid", jsonObject.getString("sid"));
                                    bundle.putString("itpa", jsonObject.getString("itpa"));
                                    bundle.putString("res", jsonObject.getString("res"));

                                    SlotRewardList slotRewardList = new SlotRewardList();
                                    slotRewardList.setArguments(bundle);

                                    // Replaces any earlier list in R.id.res; the back stack entry
                                    // is unnamed.
                                    Slot.this.getChildFragmentManager().beginTransaction().replace(R.id.res, slotRewardList).addToBackStack(null).commitAllowingStateLoss();

                                    // The loading title is swapped for the game content only after
                                    // every step above succeeded.
                                    Slot.this.view.findViewById(R.id.ti).setVisibility(View.GONE);
                                    Slot.this.view.findViewById(R.id.rl).setVisibility(View.VISIBLE);

                                    Slot.this.retry.setVisibility(View.GONE);
                                }
                            }
                            catch (Exception e)
                            {
                                // A parse or view failure shows the plain retry label; the
                                // progress bar and loading flag are cleared by the shared lines
                                // after this catch.
                                try
                                {
                                    Slot.this.retry.setText(R.string.retry);
                                    Slot.this.retry.setVisibility(View.VISIBLE);

                                    new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", "Error: " + e.getMessage());
                                }
                                catch (Exception ee)
                                {
                                }
                            }

                            // Shared cleanup for success and caught errors; the failure branches
                            // above already did the same, and repeating it has no further effect.
                            Slot.this.progressBar.setVisibility(View.GONE);
                            Slot.this.swipeRefreshLayout.setRefreshing(false);
                            Slot.this.loading = false;
                        }
                    },
                    new Response.ErrorListener()
                    {
                        // Transport-level failure such as a connection error or an HTTP error
                        // status; it is labelled the same way as a bad reply.
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            try
                            {
                                // Network.isOnline again chooses between the server and network
                                // message.
                                if (Network.isOnline(Slot.this.getContext()))
                                {
                                    Slot.this.retry.setText(R.string.error_server);
                                    Slot.this.retry.setVisibility(View.VISIBLE);
                                    Slot.this.progressBar.setVisibility(View.GONE);
                                    Slot.this.swipeRefreshLayout.setRefreshing(false);
                                    Slot.this.loading = false;

                                    new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", "Error Server");
                                }
                                else
                                {
                                    Slot.this.retry.setText(R.string.error_network);
                                    Slot.this.retry.setVisibility(View.VISIBLE);
                                    Slot.this.progressBar.setVisibility(View.GONE);
                                    Slot.this.swipeRefreshLayout.setRefreshing(false);
                                    Slot.this.loading = false;

                                    new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", "Error Network");
                                }
                            }
                            catch (Exception e)
                            {
                                // Only an exception while handling the error reaches this toast.
                                try
                                {
                                    Toast toast = Toast.makeText(Slot.this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", "Error: " + e.getMessage());
                                }
                                catch (Exception ee)
                                {
                                }
                            }
                        }
                    })
            {
                // Volley calls this when it builds the request body; Network.getParameters turns
                // jsonParameters into the form fields.
                @Override
                protected Map<String, String> getParams()
                {
                    return Network.getParameters(Slot.this.getContext(), jsonParameters);
                }
            };

            // Reuses the queue across loads and spins until onStop() drops it.
            if (this.requestQueue == null)
            {
                this.requestQueue = Volley.newRequestQueue(this.getContext());
            }

            // DefaultRetryPolicy(0, -1, 1.0f): Volley retries while the retry count stays at or
            // below the maximum, and after one failure the count is 1, above -1, so the first
            // error goes straight to the ErrorListener.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));

            // The request is queued; its callbacks run later on the main thread unless onStop()
            // cancels them.
            this.requestQueue.add(request);
        }
        catch (Exception e)
        {
            // Failures building the request, such as PackageManager lookups or JSON puts, surface
            // as the generic toast; loading is not cleared on this path.
            try
            {
                Toast toast = Toast.makeText(this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(this.getContext()).addTrack(this.getContext(), "150", "Error: " + e.getMessage());
            }
            catch (Exception ee)
            {
            }
        }
    }

    /**
     * Chooses the stake entry whose "cty" and "am" strings both match exactly, so "10" and "10.0"
     * are different. The first match wins; with none, entry 0 is used.
     */
    public static void setAmount(String costType, String amount)
    {
        try
        {
            // Before the first successful load there is no list, and the current choice is left
            // untouched.
            if (Slot.amounts == null)
            {
                return;
            }

            // Cleared so a stake from an earlier list is never kept when nothing in the new list
            // matches.
            Slot.amount = null;

            for (int i = 0; i < Slot.amounts.length(); i++)
            {
                JSONObject jsonObject = Slot.amounts.getJSONObject(i);

                // Both sides are compared as strings; an entry lacking either key throws and ends
                // the search through the catch.
                if (jsonObject.getString("cty").equals(costType) && jsonObject.getString("am").equals(amount))
                {
                    Slot.amount = jsonObject;

                    break;
                }
            }

            // Fallback to the first entry; on an empty list getJSONObject(0) throws, the catch
            // swallows it and amount stays null, so the panel is not drawn and add() fails on its
            // first read.
            if (Slot.amount == null)
            {
                Slot.amount = Slot.amounts.getJSONObject(0);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Draws the stake panel from Slot.amount, with the potential reward computed from the given
     * reward entry's "odds"; static so it can run with any context and activity that holds these
     * views.
     */
    public static void setAmount(Context context, FragmentActivity activity, JSONObject amount)
    {
        // Returns silently when there is nothing to draw or nowhere to draw it, including before
        // any stake has been chosen.
        if (context == null || activity == null || Slot.amount == null || amount == null)
        {
            return;
        }

        try
        {
            // Views are looked up in the whole activity; the first missing one ends the method, so
            // later views keep their old contents.
            if (activity.findViewById(R.id.am_ami) != null)
            {
                // Cost type 2 shows the coin icon and 3 the gem icon; any other value leaves the
                // icon as it was.
                switch (Slot.amount.getInt("cty"))
                {
                    case 2:
                        ((ImageView) activity.findViewById(R.id.am_ami)).setImageResource(R.drawable.coin_v1);

                        break;

                    case 3:
                        ((ImageView) activity.findViewById(R.id.am_ami)).setImageResource(R.drawable.gem_v1);

                        break;
                }
            }
            else
            {
                return;
            }

            // The stake is formatted by Util.format from the double value of "am".
            if (activity.findViewById(R.id.am_am) != null)
            {
                ((TextView) activity.findViewById(R.id.am_am)).setText(Util.format(Slot.amount.getDouble("am")));
            }
            else
            {
                return;
            }

            if (activity.findViewById(R.id.am_rei) != null)
            {
                // The reward icon follows the same cost-type rule as the stake icon.
                switch (Slot.amount.getInt("cty"))
                {
                    case 2:
                        ((ImageView) activity.findViewById(R.id.am_rei)).setImageResource(R.drawable.coin_v1);

                        break;

                    case 3:
                        ((ImageView) activity.findViewById(R.id.am_rei)).setImageResource(R.drawable.gem_v1);

                        break;
                }
            }
            else
            {
                return;
            }

            // Potential reward is stake times odds, e.g. "am" 20 and "odds" 1.5 give 30, then
            // formatted by Util.format.
            if (activity.findViewById(R.id.am_re) != null)
            {
                ((TextView) activity.findViewById(R.id.am_re)).setText(Util.format(Slot.amount.getDouble("am") * amount.getDouble("odds")));
            }
            else
            {
                return;
            }
        }
        catch (Exception e)
        {
            // A missing key or wrong view type gives the generic toast and a tracking record with
            // the message.
            try
            {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(context).addTrack(context, "150", "Set Amount - Error: " + e.getMessage());
            }
            catch (Exception ee)
            {
            }
        }
    }

    /**
     * Restores the spin label on the spin button; error paths in add() relabel it to retry in
     * manual mode, and spin() calls this before each new run.
     */
    public static void setButton(Context context, FragmentActivity activity)
    {
        // Called from reply callbacks that may run after detachment, when getContext() or
        // getActivity() can be null.
        if (context == null || activity == null)
        {
            return;
        }

        try
        {
            Button button;

            // Looked up in the activity, so the method does nothing while this screen's layout is
            // not attached.
            if (activity.findViewById(R.id.bup_bu) != null)
            {
                button = activity.findViewById(R.id.bup_bu);
            }
            else
            {
                return;
            }

            // Only the text changes; background and icon styling stay with spin() and add().
            button.setText(context.getResources().getString(R.string.spin));
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(context).addTrack(context, "150", "Set Button - Error: " + e.getMessage());
            }
            catch (Exception ee)
            {
            }
        }
    }

    /**
     * Toggles a spin run: when idle it checks the access alert and activation, shows the loading
     * dialog and calls add(); when a run is active it only stops it.
     */
    private void spin()
    {
        // Looked up once before the try, so the catch block can also reset these views.
        Button button = (Button) this.view.findViewById(R.id.bup_bu);
        RelativeLayout relativeLayout = (RelativeLayout) this.view.findViewById(R.id.aup);
        ImageView auto = (ImageView) this.view.findViewById(R.id.au);

        try
        {
            // Idle: a new run may start.
            if (!this.flag)
            {
                // Non-empty text in the activity's dl_al view blocks spinning and is shown in a
                // dialog; a missing view throws and goes to the catch, which resets the run state.
                TextView textView = this.getActivity().findViewById(R.id.dl_al);
                String alert = textView.getText().toString();

                if (!Util.isNull(alert))
                {
                    // Not cancelable, so the user must press OK, which records the blocked attempt
                    // with the slot id.
                    new AlertDialog.Builder(this.getContext()).setMessage(textView.getText()).setCancelable(false).setPositiveButton(this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            try
                            {
                                dialog.dismiss();

                                new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error Access Level");
                            }
                            catch (Exception e)
                            {
                                try
                                {
                                    Toast toast = Toast.makeText(Slot.this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error Access Level - Error: " + e.getMessage());
                                }
                                catch (Exception ee)
                                {
                                }
                            }
                        }
                    }).show();

                    // The spin is refused; flag stays false and no request is sent.
                    return;
                }

                // Any activation status other than "0" opens the Activation screen in the activity
                // container R.id.fl, with "st" and "in" = "2", instead of spinning.
                if (!Drawer.userActivationStatus.equals("0"))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("st", Drawer.userActivationStatus);
                    bundle.putString("in", "2");

                    Activation activation = new Activation();
                    activation.setArguments(bundle);
                    this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, activation, "Activation").addToBackStack("Activation").commitAllowingStateLoss();

                    new DBHelper(this.getContext()).addTrack(this.getContext(), "150", this.slotId, "Add - Error Activation");
                }
                else
                {
                    // Set before the request so a second tap while waiting takes the stop branch
                    // below.
                    this.flag = true;

                    // Restores the spin label in case an earlier failure set it to retry.
                    Slot.setButton(this.getContext(), this.getActivity());
                    // Manual mode highlights the spin button and keeps the refresh icon; auto mode
                    // swaps the two backgrounds and shows the pause icon.
                    button.setBackgroundResource(this.auto.equals("0") ? R.drawable.round_25 : R.drawable.round_26);
                    relativeLayout.setBackgroundResource(this.auto.equals("0") ? R.drawable.round_26 : R.drawable.round_25);
                    auto.setImageResource(this.auto.equals("0") ? R.drawable.refresh_v1 : R.drawable.pause_v1);

                    new DBHelper(this.getContext()).addTrack(this.getContext(), "150", this.slotId, "Add");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext(), R.style.loading);
                    LayoutInflater inflater = this.getActivity().getLayoutInflater();
                    builder.setView(inflater.inflate(R.layout.loading, null));

                    // Kept in a field so add()'s callbacks, onStop() and the catch below can
                    // dismiss it.
                    this.dialog = builder.create();
                    this.dialog.setCancelable(false);
                    this.dialog.show();

                    // Offline is caught before any request: the run is undone, the dialog closed
                    // and the attempt recorded.
                    if (!Network.isOnline(this.getContext()))
                    {
                        Toast toast = Toast.makeText(this.getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        this.flag = false;

                        button.setBackgroundResource(R.drawable.round_25);
                        relativeLayout.setBackgroundResource(R.drawable.round_26);
                        auto.setImageResource(R.drawable.refresh_v1);

                        this.dialog.dismiss();

                        new DBHelper(this.getContext()).addTrack(this.getContext(), "150", this.slotId, "Add - Error Network");
                    }
                    else
                    {
                        // Sends the first round; in auto mode later rounds are started by add()
                        // itself without the loading dialog.
                        add();
                    }
                }
            }
            else
            {
                // Stop request: only flag and the idle look are reset; a reply or animation in
                // progress still finishes, but its round end sees flag false and does not chain.
                this.flag = false;

                button.setBackgroundResource(R.drawable.round_25);
                relativeLayout.setBackgroundResource(R.drawable.round_26);
                auto.setImageResource(R.drawable.refresh_v1);
            }
        }
        catch (Exception e)
        {
            try
            {
                // Any failure while starting resets the run and closes the dialog; a failure
                // inside this cleanup is swallowed.
                Toast toast = Toast.makeText(this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                this.flag = false;

                button.setBackgroundResource(R.drawable.round_25);
                relativeLayout.setBackgroundResource(R.drawable.round_26);
                auto.setImageResource(R.drawable.refresh_v1);

                this.dialog.dismiss();

                new DBHelper(this.getContext()).addTrack(this.getContext(), "150", this.slotId, "Add - Error: " + e.getMessage());
            }
            catch (Exception ee)
            {
            }
        }
    }

    /**
     * Sends one spin round with the current stake and, from the reply, either animates the reels
     * and settles the win or resets the run with a reason.
     */
    private void add()
    {
        try
        {
            final JSONObject jsonParameters = new JSONObject();
            // "on" = "3" selects the spin operation; cost type and stake come from the static
            // Slot.amount, so a null stake throws and ends in the outer toast.
            jsonParameters.put("on", "3");
            jsonParameters.put("sid", this.slotId);
            jsonParameters.put("cty", amount.getString("cty"));
            jsonParameters.put("am", amount.getString("am"));

            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.1/android16/slot.jsp",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            // Views are looked up per reply because this callback can arrive long
                            // after the request was sent.
                            Button button = (Button) Slot.this.view.findViewById(R.id.bup_bu);
                            RelativeLayout relativeLayout = (RelativeLayout) Slot.this.view.findViewById(R.id.aup);
                            ImageView auto = (ImageView) Slot.this.view.findViewById(R.id.au);

                            try
                            {
                                // Closed first for every reply; in later auto rounds it is already
                                // closed, and dismissing again has no effect.
                                Slot.this.dialog.dismiss();

                                // Same failure test as get(): empty, an HTML page, or exactly "0".
                                if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0"))
                                {
                                    if (Network.isOnline(Slot.this.getContext()))
                                    {
                                        Toast toast = Toast.makeText(Slot.this.getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        Slot.this.flag = false;

                                        // Only in manual mode is the spin button relabelled retry;
                                        // setButton() restores the label on the next spin.
                                        if (Slot.this.auto.equals("0"))
                                        {
                                            button.setText(Slot.this.getResources().getString(R.string.retry));
                                        }

                                        button.setBackgroundResource(R.drawable.round_25);
                                        relativeLayout.setBackgroundResource(R.drawable.round_26);
                                        auto.setImageResource(R.drawable.refresh_v1);

                                        new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error Server");
                                    }
                                    else
                                    {
                                        Toast toast = Toast.makeText(Slot.this.getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        Slot.this.flag = false;

                                        if (Slot.this.auto.equals("0"))
                                        {
                                            button.setText(Slot.this.getResources().getString(R.string.retry));
                                        }

                                        button.setBackgroundResource(R.drawable.round_25);
                                        relativeLayout.setBackgroundResource(R.drawable.round_26);
                                        auto.setImageResource(R.drawable.refresh_v1);

                                        new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error Network");
                                    }
                                }
                                else
                                {
                                    // "s" is the round status; further keys are read only in the
                                    // branches that use them.
                                    final JSONObject jsonObject = new JSONObject(response.trim());

                                    // "1" runs the round; "2" and "3" open Connect; "4", "5" and
                                    // "6" show a specific toast; "7" offers the gateway; "8" and
                                    // any other value just end the run.
                                    switch (jsonObject.getString("s"))
                                    {
                                        case "1":
                                            // Drawer.get is called with this context and activity
                                            // before the reels start to move.
                                            Drawer.get(Slot.this.getContext(), Slot.this.getActivity());

                                            // "ke" holds one stop index per reel, in reel order; a
                                            // shorter array makes getInt(j) throw inside that
                                            // reel's runnable, which swallows it, so that reel
                                            // does not move.
                                            final JSONArray jsonArray = jsonObject.getJSONArray("ke");
                                            float factor = Slot.this.getContext().getResources().getDisplayMetrics().density;

                                            for (int i = 0; i < Slot.this.linearLayout.getChildCount(); i++)
                                            {
                                                // Jumps instantly to the offset of cell item * 9,
                                                // the start of the last block of symbols, so each
                                                // reel has a long way to scroll back; with item 5
                                                // and density 2 that is 4500 px.
                                                ObjectAnimator objectAnimator = ObjectAnimator.ofInt((ScrollView) Slot.this.linearLayout.getChildAt(i), "scrollY", new int[] { (int) (Slot.this.item * 9 * 50 * factor + 0.5f) });
                                                objectAnimator.setDuration(0);
                                                objectAnimator.start();

                                                // Final copy of the loop index for the delayed
                                                // runnable.
                                                final int j = i;

                                                // Reel i starts i * 150 ms after the reply, so the
                                                // reels begin moving one after another.
                                                new Handler().postDelayed(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        try
                                                        {
                                                            // Target offset is (item + k - 2) * 50 dp, which
                                                            // puts cell item + k - 2 at the top, and the next
                                                            // cell, index item + k - 1, shows image ((item + k -
                                                            // 1) % item) + 1 = k for 1 ≤ k ≤ item. With item 5,
                                                            // k 3 and density 2 the offset is 600 px and cells
                                                            // 6, 7, 8 show images 2, 3, 4.
                                                            ObjectAnimator objectAnimator = ObjectAnimator.ofInt((ScrollView) Slot.this.linearLayout.getChildAt(j), "scrollY", new int[] { (int) ((Slot.this.item + jsonArray.getInt(j) - 2) * 50 * factor + 0.5f) });
                                                            // Reel j runs (j + 1) * 500 ms, so it stops at j *
                                                            // 150 + (j + 1) * 500 ms after the reply; with three
                                                            // reels that is 500, 1150 and 1800 ms.
                                                            objectAnimator.setDuration((j + 1) * 500);

                                                            // Only the last reel gets a listener; as the stop
                                                            // times show, it starts last and runs longest, so
                                                            // its end marks the end of the spin.
                                                            if (j == Slot.this.linearLayout.getChildCount() - 1)
                                                            {
                                                                objectAnimator.addListener(new Animator.AnimatorListener()
                                                                {
                                                                    @Override
                                                                    public void onAnimationStart(Animator animation)
                                                                    {
                                                                    }

                                                                    @Override
                                                                    public void onAnimationEnd(Animator animation)
                                                                    {
                                                                        try
                                                                        {
                                                                            // The result is settled 3000 ms after the last reel
                                                                            // stops, leaving the final symbols on screen first.
                                                                            new Handler().postDelayed(new Runnable()
                                                                            {
                                                                                @Override
                                                                                public void run()
                                                                                {
                                                                                    try
                                                                                    {
                                                                                        // In manual mode the run ends here; in auto mode
                                                                                        // flag and the styling stay until a stop tap, an
                                                                                        // error or onStop().
                                                                                        if (Slot.this.auto.equals("0"))
                                                                                        {
                                                                                            Slot.this.flag = false;

                                                                                            button.setBackgroundResource(R.drawable.round_25);
                                                                                            relativeLayout.setBackgroundResource(R.drawable.round_26);
                                                                                            auto.setImageResource(R.drawable.refresh_v1);
                                                                                        }

                                                                                        // A positive "re" shows the wins panel and adds to
                                                                                        // the counter pair for the reply's "cty": 2 for the
                                                                                        // first pair, 3 for the second.
                                                                                        if (jsonObject.getDouble("re") > 0)
                                                                                        {
                                                                                            Slot.this.view.findViewById(R.id.wi).setVisibility(View.VISIBLE);

                                                                                            switch (jsonObject.getInt("cty"))
                                                                                            {
                                                                                                case 2:
                                                                                                    TextView textView = (TextView) Slot.this.view.findViewById(R.id.wi_treco);
                                                                                                    // The current text is parsed with commas removed and
                                                                                                    // the win added before animating, e.g. "1,250" plus
                                                                                                    // 50 animates to 1300; a parse failure is swallowed
                                                                                                    // and no further round starts.
                                                                                                    Util.setValueAnimator(textView, Double.parseDouble(textView.getText().toString().replaceAll(",", "").trim()) + jsonObject.getDouble("re"));

                                                                                                    TextView textView2 = (TextView) Slot.this.view.findViewById(R.id.wi_lreco);
                                                                                                    // The second counter of each pair started at "0" in
                                                                                                    // get(), so it grows only with wins made since the
                                                                                                    // screen loaded.
                                                                                                    Util.setValueAnimator(textView2, Double.parseDouble(textView2.getText().toString().replaceAll(",", "").trim()) + jsonObject.getDouble("re"));

                                                                                                    break;

                                                                                                case 3:
                                                                                                    TextView textView3 = (TextView) Slot.this.view.findViewById(R.id.wi_trege);
                                                                                                    Util.setValueAnimator(textView3, Double.parseDouble(textView3.getText().toString().replaceAll(",", "").trim()) + jsonObject.getDouble("re"));

                                                                                                    TextView textView4 = (TextView) Slot.this.view.findViewById(R.id.wi_lrege);
                                                                                                    Util.setValueAnimator(textView4, Double.parseDouble(textView4.getText().toString().replaceAll(",", "").trim()) + jsonObject.getDouble("re"));

                                                                                                    break;
                                                                                            }

                                                                                            // Chains the next round only while auto mode is on
                                                                                            // and no stop has cleared flag.
                                                                                            if (Slot.this.auto.equals("1") && Slot.this.flag)
                                                                                            {
                                                                                                Slot.this.add();
                                                                                            }
                                                                                        }
                                                                                        else if (Slot.this.auto.equals("1") && Slot.this.flag)
                                                                                        {
                                                                                            // A round without a win still chains in auto mode.
                                                                                            Slot.this.add();
                                                                                        }
                                                                                    }
                                                                                    catch (Exception e)
                                                                                    {
                                                                                    }
                                                                                }
                                                                            }, 3000);
                                                                        }
                                                                        catch (Exception e)
                                                                        {
                                                                            // Failure to schedule the round end resets the run
                                                                            // and, in manual mode, relabels the button to retry.
                                                                            try
                                                                            {
                                                                                Slot.this.flag = false;

                                                                                if (Slot.this.auto.equals("0"))
                                                                                {
                                                                                    button.setText(Slot.this.getResources().getString(R.string.retry));
                                                                                }

                                                                                button.setBackgroundResource(R.drawable.round_25);
                                                                                relativeLayout.setBackgroundResource(R.drawable.round_26);
                                                                                auto.setImageResource(R.drawable.refresh_v1);

                                                                                new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error: " + e.getMessage());
                                                                            }
                                                                            catch (Exception ee)
                                                                            {
                                                                            }
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onAnimationCancel(Animator animation)
                                                                    {
                                                                    }

                                                                    @Override
                                                                    public void onAnimationRepeat(Animator animation)
                                                                    {
                                                                    }
                                                                });
                                                            }

                                                            // Started inside the delayed runnable, so the
                                                            // listener above is attached before the animation
                                                            // begins.
                                                            objectAnimator.start();
                                                        }
                                                        catch (Exception e)
                                                        {

                                                        }
                                                    }
                                                }, i * 150);
                                            }

                                            // Recorded as soon as the animations are scheduled,
                                            // before any reel has stopped.
                                            new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Success Active");

                                            break;

                                        // "2" ends the run and opens Connect in the activity
                                        // container with "in" = "2"; the spin label is not
                                        // changed.
                                        case "2":
                                            Slot.this.flag = false;

                                            button.setBackgroundResource(R.drawable.round_25);
                                            relativeLayout.setBackgroundResource(R.drawable.round_26);
                                            auto.setImageResource(R.drawable.refresh_v1);

                                            final Bundle connect = new Bundle();
                                            connect.putString("in", "2");

                                            final Connect connectFragment = new Connect();
                                            connectFragment.setArguments(connect);
                                            Slot.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, connectFragment, "Connect").addToBackStack("Connect").commitAllowingStateLoss();

                                            new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error Connect");

                                            break;

                                        // "3" takes exactly the same path as "2", including the
                                        // tracking text.
                                        case "3":
                                            Slot.this.flag = false;

                                            button.setBackgroundResource(R.drawable.round_25);
                                            relativeLayout.setBackgroundResource(R.drawable.round_26);
                                            auto.setImageResource(R.drawable.refresh_v1);

                                            final Bundle account = new Bundle();
                                            account.putString("in", "2");

                                            final Connect accountFragment = new Connect();
                                            accountFragment.setArguments(account);
                                            Slot.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, accountFragment, "Connect").addToBackStack("Connect").commitAllowingStateLoss();

                                            new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error Connect");

                                            break;

                                        // "4" shows the slot error toast and ends the run.
                                        case "4":
                                            Toast toast = Toast.makeText(Slot.this.getContext(), R.string.slotSpinErrorSlot, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            Slot.this.flag = false;

                                            if (Slot.this.auto.equals("0"))
                                            {
                                                button.setText(Slot.this.getResources().getString(R.string.retry));
                                            }

                                            button.setBackgroundResource(R.drawable.round_25);
                                            relativeLayout.setBackgroundResource(R.drawable.round_26);
                                            auto.setImageResource(R.drawable.refresh_v1);

                                            new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error Slot");

                                            break;

                                        // "5" shows the security error toast and ends the run.
                                        case "5":
                                            Toast toastSecurity = Toast.makeText(Slot.this.getContext(), R.string.errorSecurity, Toast.LENGTH_SHORT);
                                            toastSecurity.getView().setBackgroundResource(R.drawable.toast);
                                            toastSecurity.setGravity(Gravity.CENTER, 0, 0);
                                            toastSecurity.show();

                                            Slot.this.flag = false;

                                            if (Slot.this.auto.equals("0"))
                                            {
                                                button.setText(Slot.this.getResources().getString(R.string.retry));
                                            }

                                            button.setBackgroundResource(R.drawable.round_25);
                                            relativeLayout.setBackgroundResource(R.drawable.round_26);
                                            auto.setImageResource(R.drawable.refresh_v1);

                                            new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error Security");

                                            break;

                                        // "6" shows the stake error toast and ends the run.
                                        case "6":
                                            Toast toastAmount = Toast.makeText(Slot.this.getContext(), R.string.slotSpinErrorAmount, Toast.LENGTH_SHORT);
                                            toastAmount.getView().setBackgroundResource(R.drawable.toast);
                                            toastAmount.setGravity(Gravity.CENTER, 0, 0);
                                            toastAmount.show();

                                            Slot.this.flag = false;

                                            if (Slot.this.auto.equals("0"))
                                            {
                                                button.setText(Slot.this.getResources().getString(R.string.retry));
                                            }

                                            button.setBackgroundResource(R.drawable.round_25);
                                            relativeLayout.setBackgroundResource(R.drawable.round_26);
                                            auto.setImageResource(R.drawable.refresh_v1);

                                            new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error Amount");

                                            break;

                                        // "7" ends the run and asks whether to open the gateway;
                                        // the spin label is not changed.
                                        case "7":
                                            Slot.this.flag = false;

                                            button.setBackgroundResource(R.drawable.round_25);
                                            relativeLayout.setBackgroundResource(R.drawable.round_26);
                                            auto.setImageResource(R.drawable.refresh_v1);

                                            // The message's "costType" placeholder is replaced
                                            // with Util.getAmountType for the current stake's cost
                                            // type; replaceAll treats the placeholder as a regex,
                                            // which here is plain text.
                                            new AlertDialog.Builder(Slot.this.getContext()).setMessage(Slot.this.getResources().getString(R.string.slotSpinGatewayMessage).replaceAll("costType", Util.getAmountType(Slot.this.getContext(), Slot.amount.getString("cty")))).setCancelable(false).setPositiveButton(Slot.this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    try
                                                    {
                                                        dialog.dismiss();

                                                        // The top back stack entry is popped before a web
                                                        // page is opened in R.id.fl.
                                                        Slot.this.getActivity().getSupportFragmentManager().popBackStack();

                                                        // A versionName ending in "-S" or an "act" value
                                                        // other than "0" opens the gateway page for this
                                                        // reply's "ssid" under the back stack name
                                                        // "Gateway"; otherwise the stake list page opens
                                                        // with an unnamed entry.
                                                        if (Slot.this.getContext().getPackageManager().getPackageInfo(Slot.this.getContext().getPackageName(), 0).versionName.endsWith("-S") || !jsonObject.getString("act").equals("0"))
                                                        {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("url", "/ga/?eidty=5&eid=" + jsonObject.getString("ssid"));

                                                            SiteWebView siteWebView = new SiteWebView();
                                                            siteWebView.setArguments(bundle);
                                                            Slot.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack("Gateway").commitAllowingStateLoss();
                                                        }
                                                        else
                                                        {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("url", "/amount/list/");

                                                            SiteWebView siteWebView = new SiteWebView();
                                                            siteWebView.setArguments(bundle);
                                                            Slot.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                                        }

                                                        // Recorded only after the web page transaction is
                                                        // committed; a missing "act" or "ssid" ends in the
                                                        // toast below.
                                                        new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error Gateway - Yes");
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        try
                                                        {
                                                            Toast toast = Toast.makeText(Slot.this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();

                                                            new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error Gateway - Yes - Error: " + e.getMessage());
                                                        }
                                                        catch (Exception ee)
                                                        {
                                                        }
                                                    }
                                                }
                                            }).setNegativeButton(Slot.this.getResources().getString(R.string.no), new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    try
                                                    {
                                                        // Declining only closes the dialog and records the
                                                        // choice.
                                                        dialog.cancel();

                                                        new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error Gateway - No");
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        try
                                                        {
                                                            Toast toast = Toast.makeText(Slot.this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();

                                                            new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error Gateway - No - Error: " + e.getMessage());
                                                        }
                                                        catch (Exception ee)
                                                        {
                                                        }
                                                    }
                                                }
                                            }).show();

                                            break;

                                        // "8" ends the run quietly: no toast, manual mode relabels
                                        // to retry, and the event is recorded.
                                        case "8":
                                            Slot.this.flag = false;

                                            if (Slot.this.auto.equals("0"))
                                            {
                                                button.setText(Slot.this.getResources().getString(R.string.retry));
                                            }

                                            button.setBackgroundResource(R.drawable.round_25);
                                            relativeLayout.setBackgroundResource(R.drawable.round_26);
                                            auto.setImageResource(R.drawable.refresh_v1);

                                            new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Success Inactive");

                                            break;

                                        // Any other status gets the same quiet reset, recorded
                                        // under a generic label.
                                        default:
                                            Slot.this.flag = false;

                                            if (Slot.this.auto.equals("0"))
                                            {
                                                button.setText(Slot.this.getResources().getString(R.string.retry));
                                            }

                                            button.setBackgroundResource(R.drawable.round_25);
                                            relativeLayout.setBackgroundResource(R.drawable.round_26);
                                            auto.setImageResource(R.drawable.refresh_v1);

                                            new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error");

                                            break;
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                // A JSON parse failure or missing key resets the run the same way
                                // as a server error, without a toast.
                                try
                                {
                                    Slot.this.flag = false;

                                    if (Slot.this.auto.equals("0"))
                                    {
                                        button.setText(Slot.this.getResources().getString(R.string.retry));
                                    }

                                    button.setBackgroundResource(R.drawable.round_25);
                                    relativeLayout.setBackgroundResource(R.drawable.round_26);
                                    auto.setImageResource(R.drawable.refresh_v1);

                                    new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error: " + e.getMessage());
                                }
                                catch (Exception ee)
                                {
                                }
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        // Transport failure of the spin request; the run is reset like a bad
                        // reply.
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            Button button = (Button) Slot.this.view.findViewById(R.id.bup_bu);
                            RelativeLayout relativeLayout = (RelativeLayout) Slot.this.view.findViewById(R.id.aup);
                            ImageView auto = (ImageView) Slot.this.view.findViewById(R.id.au);

                            try
                            {
                                // The dialog is closed before the message so the toast is not
                                // shown behind it.
                                Slot.this.dialog.dismiss();

                                // Network.isOnline again picks between the server and network
                                // toast.
                                if (Network.isOnline(Slot.this.getContext()))
                                {
                                    Toast toast = Toast.makeText(Slot.this.getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    Slot.this.flag = false;

                                    if (Slot.this.auto.equals("0"))
                                    {
                                        button.setText(Slot.this.getResources().getString(R.string.retry));
                                    }

                                    button.setBackgroundResource(R.drawable.round_25);
                                    relativeLayout.setBackgroundResource(R.drawable.round_26);
                                    auto.setImageResource(R.drawable.refresh_v1);

                                    new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error Server");
                                }
                                else
                                {
                                    Toast toast = Toast.makeText(Slot.this.getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    Slot.this.flag = false;

                                    if (Slot.this.auto.equals("0"))
                                    {
                                        button.setText(Slot.this.getResources().getString(R.string.retry));
                                    }

                                    button.setBackgroundResource(R.drawable.round_25);
                                    relativeLayout.setBackgroundResource(R.drawable.round_26);
                                    auto.setImageResource(R.drawable.refresh_v1);

                                    new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error Network");
                                }
                            }
                            catch (Exception e)
                            {
                                // An exception during error handling still resets the run so the
                                // buttons do not stay in the active look.
                                try
                                {
                                    Slot.this.flag = false;

                                    if (Slot.this.auto.equals("0"))
                                    {
                                        button.setText(Slot.this.getResources().getString(R.string.retry));
                                    }

                                    button.setBackgroundResource(R.drawable.round_25);
                                    relativeLayout.setBackgroundResource(R.drawable.round_26);
                                    auto.setImageResource(R.drawable.refresh_v1);

                                    new DBHelper(Slot.this.getContext()).addTrack(Slot.this.getContext(), "150", Slot.this.slotId, "Add - Error: " + e.getMessage());
                                }
                                catch (Exception ee)
                                {
                                }
                            }
                        }
                    })
            {
                // Form fields are built from jsonParameters when Volley sends the request.
                @Override
                protected Map<String, String> getParams()
                {
                    return Network.getParameters(Slot.this.getContext(), jsonParameters);
                }
            };

            // Shares the queue with get(), so onStop() cancels pending spins and loads together.
            if (this.requestQueue == null)
            {
                this.requestQueue = Volley.newRequestQueue(this.getContext());
            }

            // Same policy as get(): the first failure is final and goes straight to the
            // ErrorListener.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));

            // Queued; the loading dialog from spin() stays up until one of the callbacks above
            // runs or onStop() closes it.
            this.requestQueue.add(request);
        }
        catch (Exception e)
        {
            // Building the request failed, for example with no stake chosen; only a toast and a
            // record follow, and flag is not reset here.
            try
            {
                Toast toast = Toast.makeText(this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(this.getContext()).addTrack(this.getContext(), "150", this.slotId, "Add - Error: " + e.getMessage());
            }
            catch (Exception ee)
            {
            }
        }
    }
}
