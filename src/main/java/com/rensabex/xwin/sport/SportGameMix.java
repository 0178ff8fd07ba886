/*
 * Shows the user's chosen multi-match slip as a grid of rows, each with a live countdown, lets
 * each row's pick be changed or the row removed, and posts the finished slip to a server. The
 * slip's data lives in the static fields of SportGameMixMatchListTab: matches holds the picked
 * rows as JSON, game holds the count limits and the amount choices under am, and amount holds the
 * chosen amount entry; setForm, editMatches, the row delete handler, setAmount and setButton all
 * read or rewrite them, so changes made here are seen wherever those statics are used. update
 * builds the screen after a 100 ms delay and starts a one-second ticker, and the submit button
 * runs access, activation, count, network, pick and amount checks before add sends the request.
 * The server's reply decides which error, dialog, Connect screen or web page follows, and the
 * reply's ticket id lets delete send a follow-up request for that entry.
 */
package com.rensabex.xwin.sport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.user.Activation;
import com.rensabex.xwin.user.Connect;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owns the view, a single lazily built Volley queue and the countdown handler for the slip screen;
 * the slip data itself comes from SportGameMixMatchListTab's statics, so rebuilding this fragment
 * rebuilds the rows from whatever those statics hold at that moment.
 */
public class SportGameMix extends Fragment {
    /**
     * Row models built by setForm from the shared matches array, one per entry in array order. The
     * same list is handed to the Adapter and walked by the countdown ticker, and setForm replaces
     * it with a new list on every call.
     */
    private ArrayList<Item> items;
    /**
     * Created on first use by add or delete and shared by both; onStop cancels everything on it
     * and sets it back to null, and onStop also uses a non-null queue as the sign that a request
     * may be pending.
     */
    private RequestQueue requestQueue;
    /**
     * Non-cancelable loading dialog shown by the submit button while its checks run and while the
     * add request is pending; the failing checks, both Volley callbacks of add and onStop dismiss
     * it.
     */
    private Dialog dialog;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Assigned in update before setForm runs; also read by the ticker, which updates children by
     * index, and handed to Util.getPhotocol when the slip is submitted.
     */
    private CustomGridView gridView;
    /**
     * Fragment root stored in onViewCreated, because update's delayed runnable, the click handlers
     * and the Volley callbacks all look up widgets through this field later.
     */
    private View view;
    /**
     * Guards update against re-entry: it is set before the delayed build is posted and cleared at
     * the end of that build, so taps on retry during the 100 ms wait or while building do nothing.
     */
    private boolean loading = false;
    /**
     * Id taken from the reply's da[0].tid for statuses 1, 9 and 10; delete sends it back, so
     * delete only has a meaningful id after one of those replies.
     */
    private String ticketId;
    /**
     * Handler driving the once-per-second countdown. It is kept in a field so update can stop the
     * previous ticker and onDestroyView can end the loop, which re-posts itself only while this
     * field is non-null.
     */
    private Handler deadlineHandler = null;

    /**
     * Only inflates the layout; storing the view, the listeners and the first build all happen in
     * onViewCreated, which runs after this returns.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.sport_game_mix, viewGroup, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // Setup order matters: the back button, the progress indicator and the retry button must
        // exist before update runs, since update toggles those two widgets at once.
        try {
            new DBHelper(getContext()).addTrack(getContext(), "117", "Enter");
            // Back button pops the top back stack entry and then logs; if either step throws, a
            // centered error toast is shown and the failure is logged with its message.
            view.findViewById(R.id.ba).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((FragmentActivity) getActivity()).getSupportFragmentManager().popBackStack();
                        new DBHelper(getContext()).addTrack(getContext(), "117", "Back");
                    } catch (Exception e) {
                        try {
                            // Error toasts throughout this class share one style: the toast
                            // drawable as background and centered with no offset. The inner try
                            // exists because building, showing or logging the toast can itself
                            // throw, and such a second failure is dropped silently.
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "117", "Back - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            });

            // The progress indicator and retry button are looked up once here; update switches
            // between them, showing the indicator while building and the retry button only when
            // the build throws.
            progressBar = ((AVLoadingIndicatorView) view.findViewById(R.id.pb));
            retry = ((Button) view.findViewById(R.id.re));
            // Retry simply reruns update; the loading flag inside update keeps repeated taps from
            // queueing several builds.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
            // First build of the screen; the real work runs 100 ms later on the main thread, not
            // synchronously inside this call.
            update();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "117", "Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Runs when the screen stops being visible. Cancelling with a filter that accepts every
     * request drops both a pending add and a pending delete, and Volley does not deliver responses
     * for cancelled requests, so the steps those callbacks would have done are done here: the
     * loading dialog is dismissed and the submit button re-enabled. The queue is set to null so
     * the next add or delete builds a fresh one. None of this runs when no queue was ever created.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        // Returning true for every request makes cancelAll clear the whole queue
                        // rather than only requests carrying a particular tag.
                        return true;
                    }
                });
                requestQueue = null;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (view != null) {
                    // The button is looked up again by id because the submit handler's reference
                    // is local and not kept in a field.
                    Button button = view.findViewById(R.id.bu);
                    if (button != null) {
                        button.setEnabled(true);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removing every pending callback and nulling the field stops the countdown: the ticker
     * re-posts itself only while deadlineHandler is non-null, and otherwise it would keep touching
     * items and the grid after the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (deadlineHandler != null) {
            deadlineHandler.removeCallbacksAndMessages(null);
            deadlineHandler = null;
        }
        super.onDestroyView();
    }

    /**
     * Builds the whole screen: rows, countdown, amount picker, fonts, amount display and the
     * submit button. The work is posted with a 100 ms delay on a Handler bound to the calling
     * thread's looper, so the progress indicator made visible just before can appear before the
     * build runs. If anything inside the build throws, the retry button is shown instead of the
     * form, and loading is cleared at the end whether the build succeeded or not, so retry can
     * call this again.
     */
    private void update() {
        try {
            // A second call while a build is pending or running falls through and does nothing.
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Font asset loaded again on each build; it is applied to the amount
                            // labels and the submit button below, while the rows use the Adapter's
                            // own copy.
                            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            // The grid must be looked up before setForm, because setForm attaches
                            // its adapter to this field.
                            gridView = ((CustomGridView) view.findViewById(R.id.li));
                            // setForm has to run before the ticker starts, since the ticker walks
                            // the items list that setForm creates.
                            setForm();
                            // Stopping any earlier ticker first matters on a retry: otherwise two
                            // loops would each subtract 1000 ms every second and every countdown
                            // would run twice as fast.
                            if (deadlineHandler != null) {
                                deadlineHandler.removeCallbacksAndMessages(null);
                                deadlineHandler = null;
                            }
                            // Counts every row's deadline down once per second
                            deadlineHandler = new Handler();
                            // Each tick subtracts 1000 ms from every item, whether its row is on
                            // screen or not, then rewrites the countdown text of the grid child at
                            // the same index if that child exists. Example: an item with 3,725,000
                            // ms left drops to 3,724,000, so dateDiff is 3724 seconds, zero whole
                            // days, and the text reads 01:02:04.
                            deadlineHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < items.size(); i++) {
                                        try {
                                            items.get(i).setDeadline(items.get(i).getDeadline() - 1000);
                                            if (gridView.getChildAt(i) != null) {
                                                TextView deadline = ((TextView) gridView.getChildAt(i).findViewById(R.id.dl));
                                                // Once the remaining time reaches zero or less the
                                                // countdown text is cleared; the stored value keeps
                                                // falling below zero on later ticks.
                                                if (items.get(i).getDeadline() > 0) {
                                                    long dateDiff = items.get(i).getDeadline() / 1000;
                                                    // Format rule shared with the Adapter: exactly one
                                                    // whole day shows "01 day", more than one shows "NN
                                                    // days", and under a day shows hours, minutes and
                                                    // seconds. Example: 200,000 seconds is 2 whole days
                                                    // (200000 / 86400 = 2), shown as "02 days"; 90,061
                                                    // seconds is 1 whole day, shown as "01 day".
                                                    deadline.setText(dateDiff / 60 / 60 / 24 == 1 ? String.format("%02d day", dateDiff / 60 / 60 / 24) : dateDiff / 60 / 60 / 24 > 0 ? String.format("%02d days", dateDiff / 60 / 60 / 24) : String.format("%02d:%02d:%02d", dateDiff / 60 / 60 % 24, dateDiff / 60 % 60, dateDiff % 60));
                                                } else {
                                                    deadline.setText("");
                                                }
                                            }
                                        } catch (Exception ignored) {
                                            // A failure ends this tick's loop early, but the
                                            // re-post below still runs, so the next tick starts
                                            // over from the first item.
                                            break;
                                        }
                                    }
                                    // Re-posting from inside the runnable keeps a one-second
                                    // cadence for as long as the field holds a handler; removing
                                    // its callbacks in update or onDestroyView ends the chain.
                                    if (deadlineHandler != null) {
                                        deadlineHandler.postDelayed(this, 1000);
                                    }
                                }
                            }, 1000);

                            ((RelativeLayout) view.findViewById(R.id.am)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        new SportGameMixAmountListDialogFragment().show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "SportGameMixAmountListDialogFragment");
                                        new DBHelper(getContext()).addTrack(getContext(), "117", "Click Amount");
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "117", "Click Amount - Error: " + e.getMessage());
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            });
                            ((TextView) view.findViewById(R.id.am_frt)).setTypeface(typeface);
                            ((TextView) view.findViewById(R.id.am_fr)).setTypeface(typeface);
                            ((TextView) view.findViewById(R.id.am_ret)).setTypeface(typeface);
                            ((TextView) view.findViewById(R.id.am_re)).setTypeface(typeface);
                            // Refreshes the amount icons and values from the currently selected
                            // entry; passing that entry's own cty and fr makes setAmount find the
                            // matching entry in game.am again and reassign it to the shared amount
                            // field.
                            setAmount(getContext(), getActivity(), SportGameMixMatchListTab.amount.getString("cty"), SportGameMixMatchListTab.amount.getString("fr"));

                            final Button button = ((Button) view.findViewById(R.id.bu));
                            button.setTypeface(typeface);
                            // Submit flow on each tap, in order: the access message check, the
                            // activation check, the double-tap guard, then the count range check;
                            // only a count within range goes on to the network, pick and amount
                            // checks and finally to add.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Button button = ((Button) view.findViewById(R.id.bu));
                                    try {
                                        // dl_al is a TextView in the hosting activity, not in this
                                        // fragment's layout; when Util.isNull does not treat its
                                        // text as empty, that text is shown as a non-cancelable
                                        // alert and submitting stops, with only the OK button
                                        // logging the blocked attempt.
                                        TextView dl_al = getActivity().findViewById(R.id.dl_al);
                                        if (!Util.isNull(dl_al.getText().toString())) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                            builder.setMessage(dl_al.getText())
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(android.R.string.ok),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int id) {
                                                                    try {
                                                                        dialogInterface.dismiss();
                                                                        new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Access Level");
                                                                    } catch (Exception e) {
                                                                        try {
                                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                                            toast.show();
                                                                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Access Level - Error: " + e.getMessage());
                                                                        } catch (Exception ex) {
                                                                        }
                                                                    }
                                                                }
                                                            }).show();
                                            return;
                                        } else if (!Drawer.userActivationStatus.equals("0")) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("st", Drawer.userActivationStatus);
                                            bundle.putString("in", "2");
                                            Activation activation = new Activation();
                                            activation.setArguments(bundle);
                                            ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.fl, activation, "Activation").addToBackStack("Activation").commitAllowingStateLoss();
                                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Activation");
                                            return;
                                        } else if (!button.isEnabled()) {
                                            return;
                                        }
                                        // Disabling happens before any of the following checks,
                                        // which blocks double taps; each failing check below
                                        // re-enables the button before it returns.
                                        button.setEnabled(false);
                                        // setButton refreshes the label to submit or continue from
                                        // the current match count before the same count is tested
                                        // on the next line.
                                        setButton(getContext(), getActivity());
                                        // Count rule: submitting needs between game.mic and
                                        // game.mac matches, both bounds inclusive. Example: with
                                        // mic 3 and mac 10, a slip of 2 matches takes the else
                                        // branch, pops back to the previous screen and logs "Add -
                                        // Back", while 3 to 10 matches go on to the checks below.
                                        if (SportGameMixMatchListTab.matches.length() >= SportGameMixMatchListTab.game.getInt("mic") && SportGameMixMatchListTab.matches.length() <= SportGameMixMatchListTab.game.getInt("mac")) {
                                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add");
                                            // Loading dialog built from the loading layout and
                                            // style; it is stored in the field so the Volley
                                            // callbacks and onStop can dismiss it.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                            builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                            dialog = builder.create();
                                            dialog.setCancelable(false);
                                            dialog.show();
                                            // Offline check before sending: the network error
                                            // toast is shown, the button re-enabled and the dialog
                                            // dismissed, so nothing is sent and the user can tap
                                            // again.
                                            if (!Network.isOnline(getContext())) {
                                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                button.setEnabled(true);
                                                dialog.dismiss();
                                                new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Network");
                                                return;
                                            }
                                            // Util.getPhotocol is given the grid and the same
                                            // highlight color that editMatches and getView give a
                                            // selected option, so those colors and this argument
                                            // must stay the same. A result of "0", or
                                            // Util.checkPhotocol returning "0" for the shared
                                            // matches, opens SportGameErrorDialogFragment with ty
                                            // "2" instead of sending.
                                            String photocol = Util.getPhotocol(gridView, "#FFCC00");
                                            if (photocol.equals("0") || Util.checkPhotocol(SportGameMixMatchListTab.matches, photocol).equals("0")) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ty", "2");
                                                SportGameErrorDialogFragment sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                                sportGameErrorDialogFragment.setArguments(bundle);
                                                sportGameErrorDialogFragment.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                                button.setEnabled(true);
                                                dialog.dismiss();
                                                new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Photocol");
                                                return;
                                            }
                                            // Amount string computed by Util.getAmount from the
                                            // pick code, true and the selected entry's fr; it is
                                            // parsed as a double for both bounds checks, so a
                                            // non-numeric result throws and lands in the catch
                                            // below.
                                            String amount = Util.getAmount(photocol, true, SportGameMixMatchListTab.amount.getDouble("fr"));
                                            // Both bounds are inclusive. Example: with mic 1000
                                            // and mac 50000, an amount of 1000 or 50000 is sent,
                                            // while 500 is refused as too low.
                                            if (Double.parseDouble(amount) >= SportGameMixMatchListTab.amount.getDouble("mic") && Double.parseDouble(amount) <= SportGameMixMatchListTab.amount.getDouble("mac")) {
                                                add(photocol, amount);
                                            } else {
                                                Bundle bundle = new Bundle();
                                                // Below mic opens the error dialog with ty "3" and
                                                // mic as mimac; above mac uses ty "4" with mac as
                                                // mimac. The currency cty is passed either way.
                                                bundle.putString("ty", Double.parseDouble(amount) < SportGameMixMatchListTab.amount.getDouble("mic") ? "3" : "4");
                                                bundle.putString("cty", SportGameMixMatchListTab.amount.getString("cty"));
                                                bundle.putString("mimac", Double.parseDouble(amount) < SportGameMixMatchListTab.amount.getDouble("mic") ?
                                                        SportGameMixMatchListTab.amount.getString("mic") :
                                                        SportGameMixMatchListTab.amount.getString("mac"));
                                                SportGameErrorDialogFragment sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                                sportGameErrorDialogFragment.setArguments(bundle);
                                                sportGameErrorDialogFragment.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                                button.setEnabled(true);
                                                dialog.dismiss();
                                                new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Amount");
                                            }
                                        } else {
                                            ((FragmentActivity) getActivity()).getSupportFragmentManager().popBackStack();
                                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Back");
                                        }
                                    } catch (Exception e) {
                                        try {
                                            // Any unexpected failure in the submit flow leaves the
                                            // button enabled with the retry label, dismisses the
                                            // loading dialog and logs the message.
                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error: " + e.getMessage());
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            });
                            // Sets the initial label once the listener is in place; later count
                            // changes call setButton again from editMatches and the row delete
                            // handler.
                            setButton(getContext(), getActivity());
                            // The form container rl is made visible only after every step above
                            // succeeded; a throw anywhere before this shows the retry button
                            // instead.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setVisibility(View.GONE);
                        } catch (Exception e) {
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(), "117", "Error: " + e.getMessage());
                            } catch (Exception ex) {
                            }
                        }
                        // These two lines run after either branch, so the indicator hides and
                        // update can be called again whether the build succeeded or failed.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }, 100);
            }
        } catch (Exception e) {
            // Reached when showing the indicator or posting the build throws, not when the build
            // itself fails, which has its own catch inside the runnable.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "117", "Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Rebuilds items from SportGameMixMatchListTab.matches and attaches a new Adapter to the grid,
     * so each call discards the row views and their state. Each row's deadline is dat, read as
     * epoch milliseconds, minus the device's current time: a match starting 90 seconds from now
     * gets 90,000 ms and shows 00:01:30. Rows are numbered from 1 for the stripe colors. A missing
     * key or a non-numeric dat throws, leaving items with only the rows built so far and the
     * previous adapter on the grid, and shows the error toast.
     */
    private void setForm() {
        try {
            items = new ArrayList<>();
            for (int i = 0; i < SportGameMixMatchListTab.matches.length(); i++) {
                JSONObject object = SportGameMixMatchListTab.matches.getJSONObject(i);
                // dat is read twice: kept as its string for writing back to the entry, and as a
                // long for the countdown.
                items.add(new Item((i + 1),
                        object.getString("ty"),
                        object.getString("mid"),
                        object.getString("pe"),
                        object.getString("exty"),
                        object.getString("extyt"),
                        object.getString("exva"),
                        object.getString("ho"),
                        object.getString("gu"),
                        object.getString("dat"),
                        object.getLong("dat") - (new Date()).getTime(),
                        object.getJSONObject("ras"),
                        object.getString("ph1") ,
                        object.getString("ph2"),
                        object.getString("ph3")));
            }
            Adapter adapter = new Adapter(getContext(), items);
            gridView.setExpanded(true);
            gridView.setAdapter(adapter);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "117", "Set Form - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Static and driven only by the activity it is given, so widgets are found with
     * activity.findViewById rather than through a fragment view. It picks the first entry of
     * game.am whose cty and fr strings both equal the arguments, makes it the shared
     * SportGameMixMatchListTab.amount, then shows a coin icon for cty 2 or a gem icon for cty 3
     * beside the fr and re values. A null context or activity makes the call do nothing.
     */
    public static void setAmount(Context context, FragmentActivity activity, String cty, String fr) {
        if (context != null && activity != null) {
            // A cty or fr that Util.isNull treats as empty makes the call a no-op, leaving the
            // selected amount as it was.
            if (!Util.isNull(cty) && !Util.isNull(fr)) {
                try {
                    boolean go = false;
                    // Matching is by string equality, so an fr of "10" does not match "10.0"; the
                    // first matching entry wins and later duplicates are ignored.
                    for (int i = 0; i < SportGameMixMatchListTab.game.getJSONArray("am").length(); i++) {
                        if (SportGameMixMatchListTab.game.getJSONArray("am").getJSONObject(i).getString("cty").equals(cty) && SportGameMixMatchListTab.game.getJSONArray("am").getJSONObject(i).getString("fr").equals(fr)) {
                            SportGameMixMatchListTab.amount = SportGameMixMatchListTab.game.getJSONArray("am").getJSONObject(i);
                            go = true;
                            break;
                        }
                    }
                    // Without a match the earlier amount stays selected and none of the views
                    // below are touched.
                    if (!go) {
                        return;
                    }
                    // Each widget is checked for null in turn; a missing one stops the refresh at
                    // that point, leaving later views unchanged while the shared amount has
                    // already been reassigned.
                    ImageView am_fri = activity.findViewById(R.id.am_fri);
                    if (am_fri == null) {
                        return;
                    }
                    // Any cty other than 2 or 3 keeps whatever image the view already shows.
                    switch (SportGameMixMatchListTab.amount.getInt("cty")) {
                        case 2:
                            am_fri.setImageResource(R.drawable.coin_v1);
                            break;
                        case 3:
                            am_fri.setImageResource(R.drawable.gem_v1);
                            break;
                        default:
                            break;
                    }
                    TextView am_fr = activity.findViewById(R.id.am_fr);
                    if (am_fr == null) {
                        return;
                    }
                    // fr is read as a double here, so a non-numeric value throws, shows the error
                    // toast and leaves the return-side views unchanged.
                    am_fr.setText(Util.format(SportGameMixMatchListTab.amount.getDouble("fr")));
                    ImageView am_rei = activity.findViewById(R.id.am_rei);
                    if (am_rei == null) {
                        return;
                    }
                    // Same icon rule as above, applied to the icon beside the re value.
                    switch (SportGameMixMatchListTab.amount.getInt("cty")) {
                        case 2:
                            am_rei.setImageResource(R.drawable.coin_v1);
                            break;
                        case 3:
                            am_rei.setImageResource(R.drawable.gem_v1);
                            break;
                        default:
                            break;
                    }
                    TextView am_re = activity.findViewById(R.id.am_re);
                    if (am_re == null) {
                        return;
                    }
                    // re is only displayed; the submit checks use fr, mic and mac of the selected
                    // entry but never re.
                    am_re.setText(Util.format(SportGameMixMatchListTab.amount.getDouble("re")));
                } catch (Exception e) {
                    try {
                        Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        new DBHelper(context).addTrack(context, "117", "Set Amount - Error: " + e.getMessage());
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Static label updater: within the inclusive range game.mic to game.mac the button reads
     * submit, otherwise continue, matching the branch the click handler takes with the same test.
     * Example with mic 2 and mac 5: counts 0 and 1 read continue, 2 through 5 read submit.
     * editMatches does not add a new entry once the count reaches mac, though the delete handler
     * can lower it below mic.
     */
    public static void setButton(Context context, FragmentActivity activity) {
        if (context != null && activity != null) {
            try {
                Button button = activity.findViewById(R.id.bu);
                if (button == null) {
                    return;
                }
                if (SportGameMixMatchListTab.matches.length() >= SportGameMixMatchListTab.game.getInt("mic") && SportGameMixMatchListTab.matches.length() <= SportGameMixMatchListTab.game.getInt("mac")) {
                    button.setText(context.getResources().getString(R.string.submit));
                } else {
                    button.setText(context.getResources().getString(R.string.continueText));
                }
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(context).addTrack(context, "117", "Set Button - Error: " + e.getMessage());
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Sends the slip as a form POST. The body is a JSON object with on set to "12", the game's ty,
     * the selected amount's cty and fr, the whole matches array as a string in fo, the pick code,
     * the computed amount and the app's versionCode; Network.getParameters turns it into request
     * parameters. Both callbacks dismiss the loading dialog first, and each of their branches
     * re-enables the button, most of them with the retry label. A failure while building the
     * request shows the error toast and logs it.
     */
    private void add(final String photocol, final String amount) {
        try {
            // Declared final so the anonymous request's getParams can read it when Volley builds
            // the body.
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("on", "12");
            jsonObject.put("ty", SportGameMixMatchListTab.game.getString("ty"));
            jsonObject.put("cty", SportGameMixMatchListTab.amount.getString("cty"));
            jsonObject.put("fr", SportGameMixMatchListTab.amount.getString("fr"));
            jsonObject.put("fo", SportGameMixMatchListTab.matches.toString());
            jsonObject.put("ph", photocol);
            jsonObject.put("am", amount);
            // The app's own versionCode, read from the package manager for this package, is sent
            // as a decimal string in vco.
            jsonObject.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/game.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Button button = view.findViewById(R.id.bu);
                    try {
                        dialog.dismiss();
                        // Replies that Util.isNull treats as empty, that contain DOCTYPE (an HTML
                        // page rather than data) or that are exactly "0" after trimming go to the
                        // else branch, which only tells offline from a server error. Everything
                        // else is either one of the bare codes below or a JSON object carrying a
                        // status in s.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            // Bare-code replies: "2" pops this screen and opens Connect with in
                            // "2", "3" shows the security error toast, "4" shows the duplicate
                            // alert; any other text is parsed as JSON, and a parse failure lands
                            // in the catch that relabels the button retry.
                            switch (response.trim()) {
                                case "0":
                                    button.setText(getResources().getString(R.string.retry));
                                    button.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error");
                                    break;
                                case "2":
                                    button.setEnabled(true);
                                    ((FragmentActivity) getActivity()).getSupportFragmentManager().popBackStack("SportGameMix", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("in", "2");
                                    Connect connect = new Connect();
                                    connect.setArguments(bundle);
                                    ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.fl, connect, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
                                    new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Connect");
                                    break;
                                case "3":
                                    Toast toast = Toast.makeText(getContext(), R.string.errorSecurity, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    button.setText(getResources().getString(R.string.retry));
                                    button.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Security");
                                    break;
                                case "4":
                                    // The duplicate alert cannot be cancelled; its OK button only
                                    // dismisses it and logs, while the button is relabelled retry
                                    // right away without waiting for the tap.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setMessage(getResources().getString(R.string.sport_errorDuplicate))
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(android.R.string.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int id) {
                                                            try {
                                                                dialogInterface.dismiss();
                                                                new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Duplicate");
                                                            } catch (Exception e) {
                                                                try {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Duplicate - Error: " + e.getMessage());
                                                                } catch (Exception ex) {
                                                                }
                                                            }
                                                        }
                                                    }).show();
                                    button.setText(getResources().getString(R.string.retry));
                                    button.setEnabled(true);
                                    break;
                                default:
                                    // This local shadows the request body jsonObject for
                                    // everything inside this branch, including the status 9
                                    // dialog's listener, which reads act from this reply object.
                                    JSONObject jsonObject = new JSONObject(response.trim());
                                    // Status values handled: 1 and 10 carry a ticket id and lead
                                    // to the ticket list page, 9 carries a ticket id and opens a
                                    // three-way choice dialog, 2 and 3 send the user to Connect,
                                    // 4, 5, 7 and 8 show errors, 11 opens the amount list page;
                                    // any other value relabels the button retry.
                                    switch (jsonObject.getString("s")) {
                                        case "1":
                                            button.setEnabled(true);
                                            // getJSONArray and getJSONObject(0) throw if da is
                                            // missing or empty, which falls to the catch and
                                            // relabels the button retry before any dialog appears.
                                            ticketId = jsonObject.getJSONArray("da").getJSONObject(0).getString("tid");
                                            AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
                                            // The success dialog cannot be cancelled; only its OK
                                            // button moves on, popping the slip screen
                                            // inclusively, calling Drawer.setMenu with qme_sp_tl,
                                            // opening SiteWebView at /sport/ticket/list/ and then
                                            // calling Drawer.get.
                                            builder2.setMessage(getResources().getString(R.string.sport_ticket_successMessage))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int id) {
                                                            try {
                                                                dialogInterface.dismiss();
                                                                ((FragmentActivity) getActivity()).getSupportFragmentManager().popBackStack("SportGameMix", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                Drawer.setMenu(getActivity(), R.id.qme_sp_tl);
                                                                Bundle bundle7 = new Bundle();
                                                                bundle7.putString("url", "/sport/ticket/list/");
                                                                SiteWebView siteWebView = new SiteWebView();
                                                                siteWebView.setArguments(bundle7);
                                                                ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                                                Drawer.get(getContext(), getActivity());
                                                                new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Success Active");
                                                            } catch (Exception e) {
                                                                try {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Success Active - Error: " + e.getMessage());
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        }
                                                    }).show();
                                            break;
                                        // Statuses 2 and 3 take the same steps as the bare code
                                        // "2": pop the slip screen inclusively and open Connect
                                        // with in "2".
                                        case "2":
                                            button.setEnabled(true);
                                            ((FragmentActivity) getActivity()).getSupportFragmentManager().popBackStack("SportGameMix", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            Bundle bundle0 = new Bundle();
                                            bundle0.putString("in", "2");
                                            Connect connect0 = new Connect();
                                            connect0.setArguments(bundle0);
                                            ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.fl, connect0, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
                                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Connect");
                                            break;
                                        case "3":
                                            button.setEnabled(true);
                                            ((FragmentActivity) getActivity()).getSupportFragmentManager().popBackStack("SportGameMix", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            Bundle bundle5 = new Bundle();
                                            bundle5.putString("in", "2");
                                            Connect connect1 = new Connect();
                                            connect1.setArguments(bundle5);
                                            ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.fl, connect1, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
                                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Connect");
                                            break;
                                        // Status 4 shows the game error toast; status 5 shows the
                                        // same security toast as the bare code "3". Both keep this
                                        // screen and relabel the button retry.
                                        case "4":
                                            Toast toast1 = Toast.makeText(getContext(), R.string.sport_errorGame, Toast.LENGTH_SHORT);
                                            toast1.getView().setBackgroundResource(R.drawable.toast);
                                            toast1.setGravity(Gravity.CENTER, 0, 0);
                                            toast1.show();
                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);
                                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Game");
                                            break;
                                        case "5":
                                            Toast toast0 = Toast.makeText(getContext(), R.string.errorSecurity, Toast.LENGTH_SHORT);
                                            toast0.getView().setBackgroundResource(R.drawable.toast);
                                            toast0.setGravity(Gravity.CENTER, 0, 0);
                                            toast0.show();
                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);
                                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Security");
                                            break;
                                        // Status 7 opens the same error dialog, ty "2", that the
                                        // local pick check opens before sending.
                                        case "7":
                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);
                                            Bundle bundle2 = new Bundle();
                                            bundle2.putString("ty", "2");
                                            SportGameErrorDialogFragment sportGameErrorDialogFragment1 = new SportGameErrorDialogFragment();
                                            sportGameErrorDialogFragment1.setArguments(bundle2);
                                            sportGameErrorDialogFragment1.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Photocol");
                                            break;
                                        // Status 8 opens the error dialog with ty "5" and both mic
                                        // and mac of the selected amount, unlike the local amount
                                        // check, which passes only the bound that was crossed as
                                        // mimac.
                                        case "8":
                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);
                                            Bundle bundle1 = new Bundle();
                                            bundle1.putString("ty", "5");
                                            bundle1.putString("cty", SportGameMixMatchListTab.amount.getString("cty"));
                                            bundle1.putString("mic", SportGameMixMatchListTab.amount.getString("mic"));
                                            bundle1.putString("mac", SportGameMixMatchListTab.amount.getString("mac"));
                                            SportGameErrorDialogFragment sportGameErrorDialogFragment0 = new SportGameErrorDialogFragment();
                                            sportGameErrorDialogFragment0.setArguments(bundle1);
                                            sportGameErrorDialogFragment0.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Amount");
                                            break;
                                        // Status 9 stores the ticket id and asks the user to
                                        // choose: yes continues to a web page, edit calls delete
                                        // with "0" and delete calls delete with "1". The message
                                        // is the gateway text with every occurrence of costType
                                        // replaced by Util.getAmountType for the selected
                                        // currency.
                                        case "9":
                                            button.setEnabled(true);
                                            ticketId = jsonObject.getJSONArray("da").getJSONObject(0).getString("tid");
                                            AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                                            builder1.setMessage(getResources().getString(R.string.sport_ticket_gatewayMessage).replaceAll("costType", Util.getAmountType(getContext(), SportGameMixMatchListTab.amount.getString("cty"))))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        public void onClick(final DialogInterface dialogInterface, int id) {
                                                            try {
                                                                dialogInterface.dismiss();
                                                                ((FragmentActivity) getActivity()).getSupportFragmentManager().popBackStack("SportGameMix", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                // The /ga/ page with the ticket id opens when the
                                                                // installed versionName ends in "-S" or the reply's
                                                                // act is not "0"; otherwise the amount list page
                                                                // opens. A missing act throws here and shows the
                                                                // error toast after the slip screen has already been
                                                                // popped.
                                                                if (getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S") || !jsonObject.getString("act").equals("0")) {
                                                                    Bundle bundle1 = new Bundle();
                                                                    // Example: with ticket id 57 the path becomes
                                                                    // /ga/?eidty=1&eidsty=2&eid=57.
                                                                    bundle1.putString("url", "/ga/?eidty=1&eidsty=" + Integer.toString(2) + "&eid=" + ticketId);
                                                                    SiteWebView siteWebView = new SiteWebView();
                                                                    siteWebView.setArguments(bundle1);
                                                                    ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack("Gateway").commitAllowingStateLoss();
                                                                } else {
                                                                    Bundle bundle1 = new Bundle();
                                                                    bundle1.putString("url", "/amount/list/");
                                                                    SiteWebView siteWebView = new SiteWebView();
                                                                    siteWebView.setArguments(bundle1);
                                                                    ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                                                }
                                                                new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Gateway");
                                                            } catch (Exception e) {
                                                                try {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Gateway - Error: " + e.getMessage());
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        }
                                                    }).setNegativeButton(getResources().getString(R.string.edit), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            try {
                                                                // The dialog parameter here is the alert's own
                                                                // interface, shadowing the loading dialog field;
                                                                // delete cancels it once the server answers "1".
                                                                delete(dialog, "0");
                                                                new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Gateway - Edit Form");
                                                            } catch (Exception e) {
                                                                try {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Gateway - Edit Form - Error: " + e.getMessage());
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        }
                                                    }).setNeutralButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                delete(dialog, "1");
                                                                new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Gateway - Delete Form");
                                                            } catch (Exception e) {
                                                                try {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Gateway - Delete Form - Error: " + e.getMessage());
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        }
                                                    }).show();
                                            break;
                                        // Status 10 skips any dialog: it stores the ticket id and
                                        // goes straight to the same page switch as status 1's OK
                                        // button, without calling Drawer.get.
                                        case "10":
                                            button.setEnabled(true);
                                            ticketId = jsonObject.getJSONArray("da").getJSONObject(0).getString("tid");
                                            ((FragmentActivity) getActivity()).getSupportFragmentManager().popBackStack("SportGameMix", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            Drawer.setMenu(getActivity(), R.id.qme_sp_tl);
                                            Bundle bundle6 = new Bundle();
                                            bundle6.putString("url", "/sport/ticket/list/");
                                            SiteWebView siteWebView0 = new SiteWebView();
                                            siteWebView0.setArguments(bundle6);
                                            ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView0).addToBackStack(null).commitAllowingStateLoss();
                                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Success Inactive");
                                            break;
                                        // Status 11 pops the slip screen and opens the amount list
                                        // page without storing a ticket id.
                                        case "11":
                                            button.setEnabled(true);
                                            ((FragmentActivity) getActivity()).getSupportFragmentManager().popBackStack("SportGameMix", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            Bundle bundle3 = new Bundle();
                                            bundle3.putString("url", "/amount/list/");
                                            SiteWebView siteWebView1 = new SiteWebView();
                                            siteWebView1.setArguments(bundle3);
                                            ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView1).addToBackStack(null).commitAllowingStateLoss();
                                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Amount List");
                                            break;
                                        default:
                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);
                                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error");
                                            break;
                                    }
                                    break;
                            }
                        } else {
                            // Offline versus server error is decided after the fact by checking
                            // connectivity, since a rejected reply carries no usable code.
                            if (!Network.isOnline(getContext())) {
                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Network");
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Server");
                            }
                        }
                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley reports transport and HTTP failures here; the same offline-or-server
                    // split as the rejected-reply branch picks the toast, and the button is
                    // relabelled retry.
                    Button button = view.findViewById(R.id.bu);
                    try {
                        dialog.dismiss();
                        if (!Network.isOnline(getContext())) {
                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Network");
                        } else {
                            Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error Server");
                        }
                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the body, so the parameters reflect
                    // jsonObject at that moment; nothing changes jsonObject after it is filled
                    // above.
                    return Network.getParameters(getContext(), jsonObject);
                }
            };
            // One queue serves both add and delete; it lives until onStop sets the field back to
            // null.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // Initial timeout 0, a maximum of -1 retries and backoff 1: after the first failure
            // the retry count already exceeds the maximum, so the queue never resends the submit
            // by itself.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1f));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "117", "Add - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    // deleteForm "1" also clears the local match list and leaves this screen
    private void delete(final DialogInterface dialogInterface, final String deleteForm) {
        // Posts to form.jsp with on "7", the stored ticket id and st "2". A reply of exactly "1"
        // after trimming cancels the passed dialog; any other reply, and any transport error,
        // shows the generic error toast and logs without changing the slip.
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("on", "7");
            jsonObject.put("tid", ticketId);
            jsonObject.put("st", "2");
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/form.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Only the trimmed reply "1" counts as success; JSON or any other text is
                        // handled as an error here.
                        switch (response.trim()) {
                            case "1":
                                // The passed interface is cancelled for both deleteForm values.
                                dialogInterface.cancel();
                                if (deleteForm.equals("1")) {
                                    // A new array is assigned rather than the old one emptied, so
                                    // any other holder of the previous array object keeps its
                                    // contents; only the static field is reset.
                                    SportGameMixMatchListTab.matches = new JSONArray();
                                    ((FragmentActivity) getActivity()).getSupportFragmentManager().popBackStack("SportGameMix", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }
                                // With deleteForm "0" nothing else changes: this screen and the
                                // shared matches stay as they were.
                                new DBHelper(getContext()).addTrack(getContext(), "117", "Delete - Success");
                                break;
                            default:
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "117", "Delete - Error");
                                break;
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "117", "Delete - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        new DBHelper(getContext()).addTrack(getContext(), "117", "Delete - Error");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "117", "Delete - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), jsonObject);
                }
            };
            // Reuses the queue left by add when it still exists; if onStop has reset it, a new one
            // is created here.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // Same single-attempt retry policy as add, so a failed delete is reported once and not
            // resent.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1f));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "117", "Delete - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Handles a tap on one of a row's three options. It finds the shared matches entry with the
     * same ty, pe and mid as the row; if none exists it appends a new empty object, unless the
     * slip already holds game.mac matches, in which case it shows the max-count toast and changes
     * nothing. It then marks the tapped option on the Item, restyles the three views in place
     * without rebuilding the grid, copies every row field into the entry, sets ra to the rate for
     * that option, and refreshes the amount display and the button label.
     */
    private void editMatches(String photoType, Item item, TextView photo1, TextView photo2, TextView photo3) {
        try {
            JSONObject matchInfo = new JSONObject();
            for (int i = 0; i < SportGameMixMatchListTab.matches.length(); i++) {
                JSONObject jsonObject = SportGameMixMatchListTab.matches.getJSONObject(i);
                // An entry's identity is the triple of type, period and match id, each compared as
                // a string; the row delete handler uses the same triple.
                if (jsonObject.getString("ty").equals(item.getType()) && jsonObject.getString("pe").equals(item.getPeriod()) && jsonObject.getString("mid").equals(item.getMatchId())) {
                    matchInfo = jsonObject;
                    break;
                }
            }

            // The limit applies only to new entries: changing the pick on a row already in the
            // slip works even at the limit. Example with mac 4: a fifth distinct match is refused,
            // while re-picking on any of the four is allowed.
            if (!matchInfo.has("mid") && SportGameMixMatchListTab.matches.length() >= SportGameMixMatchListTab.game.getInt("mac")) {
                Toast toast = Toast.makeText(getContext(), R.string.sport_game_mix_errorMaxCount, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else if (!matchInfo.has("mid")) {
                // The empty object is appended before it is filled; the puts further down write
                // into this same object, so the entry held in the shared array receives them.
                SportGameMixMatchListTab.matches.put(SportGameMixMatchListTab.matches.length(), matchInfo);
            }

            // Exactly one flag becomes "1" and the other two "0"; the chosen view gets the
            // highlight color and round_5 background, the others the faded color and round_4, the
            // same styles getView applies. Util.getPhotocol is later given this highlight color
            // together with the grid.
            switch (photoType) {
                case "1":
                    item.setPhoto1("1");
                    photo1.setTextColor(Color.parseColor("#FFCC00"));
                    photo1.setBackgroundResource(R.drawable.round_5);
                    item.setPhoto2("0");
                    photo2.setTextColor(Color.parseColor("#50000000"));
                    photo2.setBackgroundResource(R.drawable.round_4);
                    item.setPhoto3("0");
                    photo3.setTextColor(Color.parseColor("#50000000"));
                    photo3.setBackgroundResource(R.drawable.round_4);
                    break;
                case "2":
                    item.setPhoto1("0");
                    photo1.setTextColor(Color.parseColor("#50000000"));
                    photo1.setBackgroundResource(R.drawable.round_4);
                    item.setPhoto2("1");
                    photo2.setTextColor(Color.parseColor("#FFCC00"));
                    photo2.setBackgroundResource(R.drawable.round_5);
                    item.setPhoto3("0");
                    photo3.setTextColor(Color.parseColor("#50000000"));
                    photo3.setBackgroundResource(R.drawable.round_4);
                    break;
                case "3":
                    item.setPhoto1("0");
                    photo1.setTextColor(Color.parseColor("#50000000"));
                    photo1.setBackgroundResource(R.drawable.round_4);
                    item.setPhoto2("0");
                    photo2.setTextColor(Color.parseColor("#50000000"));
                    photo2.setBackgroundResource(R.drawable.round_4);
                    item.setPhoto3("1");
                    photo3.setTextColor(Color.parseColor("#FFCC00"));
                    photo3.setBackgroundResource(R.drawable.round_5);
                    break;
                default:
                    break;
            }
            // Every field is rewritten on each tap, so a new entry gets the full set of keys that
            // setForm reads back, and an existing one is refreshed from the Item; dat is written
            // back as the string setForm read, which getLong can still parse.
            matchInfo.put("ty", item.getType());
            matchInfo.put("pe", item.getPeriod());
            matchInfo.put("exty", item.getExtraType());
            matchInfo.put("extyt", item.getExtraTypeText());
            matchInfo.put("exva", item.getExtraValue());
            matchInfo.put("mid", item.getMatchId());
            matchInfo.put("ho", item.getHost());
            matchInfo.put("gu", item.getGuest());
            matchInfo.put("dat", item.getDateTime());
            matchInfo.put("ras", item.getRates());
            matchInfo.put("ph1", item.getPhoto1());
            matchInfo.put("ph2", item.getPhoto2());
            matchInfo.put("ph3", item.getPhoto3());

            // ra is the rate for the chosen option, looked up in the row's rates by a key built
            // from the market type, the period and an option suffix. Example: type 2, period 1 and
            // the third option give key ox2_p1_2. Types 3 and 7 instead search the array ou_p or
            // ah_p for the entry matching the row's extra type and value, taking ov or un for type
            // 3 and on or tw for type 7.
            JSONObject rates = item.getRates();
            // Option 1 exists only for types 2, 5 and 8, the types whose first option view getView
            // leaves visible; a missing rate key throws and shows the error toast after the pick
            // has already been stored.
            switch (photoType) {
                case "1":
                    switch (Integer.parseInt(item.getType())) {
                        case 2:
                            matchInfo.put("ra", rates.getString("ox2_p" + item.getPeriod() + "_1"));
                            break;
                        case 5:
                            matchInfo.put("ra", rates.getString("dc_p" + item.getPeriod() + "_1x"));
                            break;
                        case 8:
                            matchInfo.put("ra", rates.getString("tsf_p" + item.getPeriod() + "_1"));
                            break;
                        default:
                            break;
                    }
                    break;
                case "2":
                    // The suffix follows the label getView puts on the tapped view: type 5's
                    // second view reads 12 and takes dc_p<period>_12, type 8's reads N and takes
                    // tsf_p<period>_no, and type 4's reads 1 and takes dnb_p<period>_1 because its
                    // first view is hidden.
                    switch (Integer.parseInt(item.getType())) {
                        case 2:
                            matchInfo.put("ra", rates.getString("ox2_p" + item.getPeriod() + "_x"));
                            break;
                        case 3:
                            JSONObject ou = getRate(item.getExtraType(), item.getExtraValue(), rates.getJSONArray("ou_p" + item.getPeriod()));
                            // When getRate finds no entry, ra is left unset, and an existing entry
                            // keeps whatever ra it had before.
                            if (ou != null && ou.has("ty")) {
                                matchInfo.put("ra", ou.getString("ov"));
                            }
                            break;
                        case 4:
                            matchInfo.put("ra", rates.getString("dnb_p" + item.getPeriod() + "_1"));
                            break;
                        case 5:
                            matchInfo.put("ra", rates.getString("dc_p" + item.getPeriod() + "_12"));
                            break;
                        case 6:
                            matchInfo.put("ra", rates.getString("bts_p" + item.getPeriod() + "_ye"));
                            break;
                        case 7:
                            JSONObject ah = getRate(item.getExtraType(), item.getExtraValue(), rates.getJSONArray("ah_p" + item.getPeriod()));
                            if (ah != null && ah.has("ty")) {
                                matchInfo.put("ra", ah.getString("on"));
                            }
                            break;
                        case 8:
                            matchInfo.put("ra", rates.getString("tsf_p" + item.getPeriod() + "_no"));
                            break;
                        case 9:
                            matchInfo.put("ra", rates.getString("pe_p" + item.getPeriod() + "_ye"));
                            break;
                        case 10:
                            matchInfo.put("ra", rates.getString("so_p" + item.getPeriod() + "_ye"));
                            break;
                        case 11:
                            matchInfo.put("ra", rates.getString("eo_p" + item.getPeriod() + "_ev"));
                            break;
                        case 12:
                            matchInfo.put("ra", rates.getString("o2_p" + item.getPeriod() + "_1"));
                            break;
                        default:
                            break;
                    }
                    break;
                case "3":
                    // The third option mirrors the third label in the same way: for example type
                    // 11 shows O and takes eo_p<period>_od, and type 6 shows N and takes
                    // bts_p<period>_no.
                    switch (Integer.parseInt(item.getType())) {
                        case 2:
                            matchInfo.put("ra", rates.getString("ox2_p" + item.getPeriod() + "_2"));
                            break;
                        case 3:
                            JSONObject ou = getRate(item.getExtraType(), item.getExtraValue(), rates.getJSONArray("ou_p" + item.getPeriod()));
                            if (ou != null && ou.has("ty")) {
                                matchInfo.put("ra", ou.getString("un"));
                            }
                            break;
                        case 4:
                            matchInfo.put("ra", rates.getString("dnb_p" + item.getPeriod() + "_2"));
                            break;
                        case 5:
                            matchInfo.put("ra", rates.getString("dc_p" + item.getPeriod() + "_2x"));
                            break;
                        case 6:
                            matchInfo.put("ra", rates.getString("bts_p" + item.getPeriod() + "_no"));
                            break;
                        case 7:
                            JSONObject ah = getRate(item.getExtraType(), item.getExtraValue(), rates.getJSONArray("ah_p" + item.getPeriod()));
                            if (ah != null && ah.has("ty")) {
                                matchInfo.put("ra", ah.getString("tw"));
                            }
                            break;
                        case 8:
                            matchInfo.put("ra", rates.getString("tsf_p" + item.getPeriod() + "_2"));
                            break;
                        case 9:
                            matchInfo.put("ra", rates.getString("pe_p" + item.getPeriod() + "_no"));
                            break;
                        case 10:
                            matchInfo.put("ra", rates.getString("so_p" + item.getPeriod() + "_no"));
                            break;
                        case 11:
                            matchInfo.put("ra", rates.getString("eo_p" + item.getPeriod() + "_od"));
                            break;
                        case 12:
                            matchInfo.put("ra", rates.getString("o2_p" + item.getPeriod() + "_2"));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            // Re-running setAmount and setButton after each change refreshes the amount display
            // and the submit or continue label from the updated shared state.
            setAmount(getContext(), getActivity(), SportGameMixMatchListTab.amount.getString("cty"), SportGameMixMatchListTab.amount.getString("fr"));
            setButton(getContext(), getActivity());
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "117", "Edit Matches - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Linear search of a rates array for the first entry whose integer ty equals extraType and
     * whose double va equals extraValue, both parsed from the row's strings. Example: extraType
     * "1" and extraValue "2.5" match an entry with ty 1 and va 2.5. Returns null for inputs that
     * Util.isNull treats as empty, for a null array, when nothing matches, or on any parse or key
     * error, which the callers treat as leaving ra unset.
     */
    private static JSONObject getRate(String extraType, String extraValue, JSONArray jsonArray) {
        if (!Util.isNull(extraType) && !Util.isNull(extraValue) && jsonArray != null) {
            try {
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    if (jsonObject.getInt("ty") == Integer.parseInt(extraType) && jsonObject.getDouble("va") == Double.parseDouble(extraValue)) {
                        return jsonObject;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * One slip row as shown in the grid. Most fields are fixed at construction from the shared
     * JSON entry; deadline is lowered by the ticker, and the three pick flags are changed by
     * editMatches, which also writes them back to the matching entry.
     */
    class Item {
        /**
         * 1-based position in the slip when setForm built the list; getView uses its parity for
         * the alternating background.
         */
        private int row;
        private String type;
        private String matchId;
        private String period;
        private String extraType;
        private String extraTypeText;
        private String extraValue;
        private String host;
        private String guest;
        private String dateTime;
        /**
         * Milliseconds until dat when the list was built, lowered by 1000 per tick; zero or less
         * shows an empty countdown.
         */
        private long deadline;
        /**
         * The entry's ras object, kept by reference; editMatches reads rate keys from it and
         * writes it back as ras.
         */
        private JSONObject rates;
        /**
         * Pick flags, "1" for the chosen option and "0" otherwise, starting from the entry's ph1
         * to ph3 values.
         */
        private String photo1;
        private String photo2;
        private String photo3;

        Item(int row,
             String type,
             String matchId,
             String period,
             String extraType,
             String extraTypeText,
             String extraValue,
             String host,
             String guest,
             String dateTime,
             long deadline,
             JSONObject rates,
             String photo1,
             String photo2,
             String photo3) {
            this.row = row;
            this.type = type;
            this.matchId = matchId;
            this.period = period;
            this.extraType = extraType;
            this.extraTypeText = extraTypeText;
            this.extraValue = extraValue;
            this.host = host;
            this.guest = guest;
            this.dateTime = dateTime;
            this.deadline = deadline;
            this.rates = rates;
            this.photo1 = photo1;
            this.photo2 = photo2;
            this.photo3 = photo3;
        }

        public int getRow() {
            return row;
        }

        public String getType() {
            return type;
        }

        public String getMatchId() {
            return matchId;
        }

        public String getPeriod() {
            return period;
        }

        public String getExtraType() {
            return extraType;
        }

        public String getExtraTypeText() {
            return extraTypeText;
        }

        public String getExtraValue() {
            return extraValue;
        }

        public String getHost() {
            return host;
        }

        public String getGuest() {
            return guest;
        }

        public String getDateTime() {
            return dateTime;
        }

        public long getDeadline() {
            return deadline;
        }

        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public JSONObject getRates() {
            return rates;
        }

        public String getPhoto1() {
            return photo1;
        }

        public void setPhoto1(String photo1) {
            this.photo1 = photo1;
        }

        public String getPhoto2() {
            return photo2;
        }

        public void setPhoto2(String photo2) {
            this.photo2 = photo2;
        }

        public String getPhoto3() {
            return photo3;
        }

        public void setPhoto3(String photo3) {
            this.photo3 = photo3;
        }
    }

    /**
     * Binds Items to row views for the CustomGridView. It keeps the same list reference that
     * setForm passed, so the ticker's changes to deadline and editMatches' changes to the flags
     * are what the next bind shows.
     */
    class Adapter extends ArrayAdapter<Item> {

        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        Adapter(@NonNull Context context, @NonNull ArrayList<Item> objects) {
            // The layout id given to ArrayAdapter is not used for inflation here, since getView is
            // overridden and inflates sport_game_mix_form_item itself.
            super(context, R.layout.sport_game_mix_form_item, objects);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arrayList = objects;
            // Font loaded once per adapter and applied to the row's text views on each bind.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        /**
         * Reuses row views through the ViewHolder stored in the tag. Each bind first resets all
         * three option views to visible, faded color and round_4 background and hides the extra
         * text, then applies the market type's labels and highlights the saved pick; this reset
         * keeps a recycled view from showing another row's pick. Listeners are set again on each
         * bind and capture position, so they act on the row now shown.
         */
        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View row = convertView;
            try {
                if (convertView == null) {
                    // Inflated with a null parent, so the layout root's own layout parameters are
                    // not applied by the inflater.
                    row = layoutInflater.inflate(R.layout.sport_game_mix_form_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.relativeLayout = row.findViewById(R.id.rl);
                    viewHolder.deadline = row.findViewById(R.id.dl);
                    viewHolder.host = row.findViewById(R.id.ho);
                    viewHolder.type = row.findViewById(R.id.ty);
                    viewHolder.extra = row.findViewById(R.id.ex);
                    viewHolder.photo1 = row.findViewById(R.id.ph1);
                    viewHolder.photo2 = row.findViewById(R.id.ph2);
                    viewHolder.photo3 = row.findViewById(R.id.ph3);
                    viewHolder.guest = row.findViewById(R.id.gu);
                    viewHolder.infoParent = row.findViewById(R.id.inp);
                    viewHolder.info = row.findViewById(R.id.in);
                    viewHolder.deleteParent = row.findViewById(R.id.dep);
                    viewHolder.delete = row.findViewById(R.id.de);
                    row.setTag(viewHolder);
                } else {
                    viewHolder = ((ViewHolder) row.getTag());
                }
                // Stripe color from the 1-based row number: row 1 is #FFCC00, row 2 #DCB000, row 3
                // #FFCC00 again.
                viewHolder.relativeLayout.setBackgroundColor(Color.parseColor((arrayList.get(position).getRow() % 2) == 0 ? "#DCB000" : "#FFCC00"));
                // Same countdown format as the ticker; the text is set here once per bind and the
                // ticker updates it every second afterwards.
                if (arrayList.get(position).getDeadline() > 0) {
                    long dateDiff = arrayList.get(position).getDeadline() / 1000;
                    viewHolder.deadline.setText(dateDiff / 60 / 60 / 24 == 1 ? String.format("%02d day", dateDiff / 60 / 60 / 24) : dateDiff / 60 / 60 / 24 > 0 ? String.format("%02d days", dateDiff / 60 / 60 / 24) : String.format("%02d:%02d:%02d", dateDiff / 60 / 60 % 24, dateDiff / 60 % 60, dateDiff % 60));
                } else {
                    viewHolder.deadline.setText("");
                }
                viewHolder.deadline.setTypeface(typeface);
                viewHolder.host.setText(arrayList.get(position).getHost());
                viewHolder.host.setTypeface(typeface);
                viewHolder.guest.setText(arrayList.get(position).getGuest());
                viewHolder.guest.setTypeface(typeface);
                // The type label is only ever blanked; the market shows through the option labels
                // instead.
                viewHolder.type.setText("");
                viewHolder.type.setTypeface(typeface);
                // Two lines built as HTML: extraValue, a line break, then extraTypeText; the view
                // stays hidden except for types 3 and 7.
                viewHolder.extra.setText(Html.fromHtml(arrayList.get(position).getExtraValue() + "<br>" + arrayList.get(position).getExtraTypeText()));
                viewHolder.extra.setTypeface(typeface);
                viewHolder.extra.setVisibility(View.GONE);
                viewHolder.photo1.setTypeface(typeface);
                viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                viewHolder.photo1.setBackgroundResource(R.drawable.round_4);
                viewHolder.photo1.setVisibility(View.VISIBLE);
                viewHolder.photo2.setTypeface(typeface);
                viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                viewHolder.photo2.setBackgroundResource(R.drawable.round_4);
                viewHolder.photo2.setVisibility(View.VISIBLE);
                viewHolder.photo3.setTypeface(typeface);
                viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                viewHolder.photo3.setBackgroundResource(R.drawable.round_4);
                viewHolder.photo3.setVisibility(View.VISIBLE);

                // Util.getPhoto turns the three flags, concatenated in order, into a code; the
                // switches below treat "4" as the first option, "2" as the second and "1" as the
                // third, and any other code highlights nothing.
                String photocols = Util.getPhoto(arrayList.get(position).getPhoto1() + arrayList.get(position).getPhoto2() + arrayList.get(position).getPhoto3());
                // The market type is parsed as an int; a non-numeric type throws and ends the bind
                // in the catch below, leaving the view partly updated and without new listeners.
                switch (Integer.parseInt(arrayList.get(position).getType())) {
                    // Types 2, 5 and 8 show all three options; the other types hide the first view
                    // and use only the second and third, which is why their switches have no case
                    // "4".
                    case 2:
                        viewHolder.photo1.setText("1");
                        viewHolder.photo2.setText("X");
                        viewHolder.photo3.setText("2");
                        switch (photocols) {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;
                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                            case "4":
                                viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Types 3 and 7 also show the extra text, since their rate is found by getRate
                    // from the extra type and value.
                    case 3:
                        viewHolder.extra.setVisibility(View.VISIBLE);
                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("O");
                        viewHolder.photo3.setText("U");
                        switch (photocols) {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;
                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("1");
                        viewHolder.photo3.setText("2");
                        switch (photocols) {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;
                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        viewHolder.photo1.setText("1X");
                        viewHolder.photo2.setText("12");
                        viewHolder.photo3.setText("X2");
                        switch (photocols) {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;
                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                            case "4":
                                viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("Y");
                        viewHolder.photo3.setText("N");
                        switch (photocols) {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;
                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        viewHolder.extra.setVisibility(View.VISIBLE);
                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("1");
                        viewHolder.photo3.setText("2");
                        switch (photocols) {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;
                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 8:
                        viewHolder.photo1.setText("1");
                        viewHolder.photo2.setText("N");
                        viewHolder.photo3.setText("2");
                        switch (photocols) {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;
                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                            case "4":
                                viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 9:
                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("Y");
                        viewHolder.photo3.setText("N");
                        switch (photocols) {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;
                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 10:
                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("Y");
                        viewHolder.photo3.setText("N");
                        switch (photocols) {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;
                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 11:
                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("E");
                        viewHolder.photo3.setText("O");
                        switch (photocols) {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;
                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 12:
                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("1");
                        viewHolder.photo3.setText("2");
                        switch (photocols) {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;
                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }

                // Listeners capture position and viewHolder, so a tap passes the shown row's Item
                // and this row's three views to editMatches, which restyles them in place; a
                // failure is only logged.
                viewHolder.photo1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            editMatches("1", arrayList.get(position), viewHolder.photo1, viewHolder.photo2, viewHolder.photo3);
                        } catch (Exception e) {
                            try {
                                new DBHelper(getContext()).addTrack(getContext(), "117", "Form Click - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });

                viewHolder.photo2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            editMatches("2", arrayList.get(position), viewHolder.photo1, viewHolder.photo2, viewHolder.photo3);
                        } catch (Exception e) {
                            try {
                                new DBHelper(getContext()).addTrack(getContext(), "117", "Form Click - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });

                viewHolder.photo3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            editMatches("3", arrayList.get(position), viewHolder.photo1, viewHolder.photo2, viewHolder.photo3);
                        } catch (Exception e) {
                            try {
                                new DBHelper(getContext()).addTrack(getContext(), "117", "Form Click - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });

                // Opens SportGameMixMultipleMatchDialogFragment for this row with sp "1", the
                // match id, the type as fty and the period as pe; ftyt and pet are passed empty.
                viewHolder.info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("sp", Integer.toString(1));
                            bundle.putString("mid", arrayList.get(position).getMatchId());
                            bundle.putString("fty", arrayList.get(position).getType());
                            bundle.putString("ftyt", "");
                            bundle.putString("pe", arrayList.get(position).getPeriod());
                            bundle.putString("pet", "");
                            SportGameMixMultipleMatchDialogFragment sportGameMixMultipleMatchDialogFragment = new SportGameMixMultipleMatchDialogFragment();
                            sportGameMixMultipleMatchDialogFragment.setArguments(bundle);
                            sportGameMixMultipleMatchDialogFragment.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "SportGameMixMultipleMatchDialogFragment");
                            new DBHelper(getContext()).addTrack(getContext(), "117", "Click Match");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "117", "Click Match - Error: " + e.getMessage());
                            } catch (Exception ex) {
                            }
                        }
                    }
                });

                // Removes every shared entry with this row's type, period and match id by copying
                // the others into a new array, then rebuilds the whole grid with setForm, which
                // also gives the ticker the new items list. Later rows move up one place and their
                // stripe colors flip, since row numbers are reassigned.
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONArray jsonArray = new JSONArray();
                            for (int j = 0; j < SportGameMixMatchListTab.matches.length(); j++) {
                                JSONObject jsonObject = SportGameMixMatchListTab.matches.getJSONObject(j);
                                if (!(jsonObject.getString("ty").equals(arrayList.get(position).getType()) && jsonObject.getString("pe").equals(arrayList.get(position).getPeriod()) && jsonObject.getString("mid").equals(arrayList.get(position).getMatchId()))) {
                                    // Putting at the current length appends, so the kept entries
                                    // stay in their original order.
                                    jsonArray.put(jsonArray.length(), jsonObject);
                                }
                            }
                            SportGameMixMatchListTab.matches = jsonArray;
                            setForm();
                            setAmount(getContext(), getActivity(), SportGameMixMatchListTab.amount.getString("cty"), SportGameMixMatchListTab.amount.getString("fr"));
                            setButton(getContext(), getActivity());
                            new DBHelper(getContext()).addTrack(getContext(), "117", "Click Delete");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "117", "Click Delete - Error: " + e.getMessage());
                            } catch (Exception ex) {
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // A failure during binding is only logged, and the row is returned in whatever
                // state it had reached.
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "117", "Get View - Error: " + e.getMessage());
                } catch (Exception ex) {
                }
            }

            return row;
        }

        /**
         * Cached child views of one row, stored in the row's tag so a recycled view skips the
         * findViewById lookups. infoParent and deleteParent are looked up, but only info and
         * delete get listeners.
         */
        class ViewHolder {
            RelativeLayout relativeLayout;
            TextView deadline;
            TextView host;
            TextView type;
            TextView extra;
            TextView photo1;
            TextView photo2;
            TextView photo3;
            TextView guest;

            RelativeLayout infoParent;
            ImageView info;

            RelativeLayout deleteParent;
            ImageView delete;
        }
    }
}
