/*
 * Shows a screen that asks the Play in-app review API for a review flow, launches it, and on
 * success reports to a server with an HTTP POST; if no review flow is available, it swaps itself
 * for the Review fragment. onViewCreated styles the text and calls update, which after a 100 ms
 * delay requests the review info; a successful review flow calls send, whose server response or
 * error opens a dialog that either pops this fragment off the back stack or calls send again. The
 * loading and reload flags and the lazily built request queue are shared between update, send and
 * the lifecycle methods: onStop cancels queued requests and drops the queue, and can flag a reload
 * that onStart then runs. Nearly every step logs an event through DBHelper.addTrack under code
 * "106" and, on exception, shows a centred toast while swallowing any further exception.
 */
package com.rensabex.xwin.user;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.Network;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Its state lives in the fields below and is read and written by the lifecycle callbacks, the
 * Runnable posted by update, and the Play Core and Volley listeners.
 */
public class ReviewInApp extends Fragment {
    /**
     * Created on the first send and set back to null by onStop after its requests are cancelled;
     * send rebuilds it when it is null, so a retry after the fragment restarts still gets a queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Made visible at the start of update and hidden again when its delayed Runnable finishes.
     */
    private AVLoadingIndicatorView progressBar;
    /**
     * Hidden at the start of each update and shown again only when the delayed step of update
     * throws; a click runs update again.
     */
    private Button retry;
    /**
     * A new manager is made on each attempt in update's Runnable and is read later by the
     * completion listener to launch the flow; onStop clears it.
     */
    private ReviewManager reviewManager;
    /**
     * True from the start of update until its posted Runnable finishes, so a second update call in
     * that window does nothing; for example, two taps on retry within 100 ms schedule only one
     * run.
     */
    private boolean loading=false;
    /**
     * Set by onStop when it cancels a queue while an update run is still pending, and consumed by
     * onStart, which clears it and starts update again.
     */
    private boolean reload = false;
    /**
     * Kept so that the Runnable posted by update can look up the te and rl views after
     * onViewCreated has returned.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.review_in_app, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be stored before update is called below, because the delayed Runnable reads this
        // field rather than the parameter.
        this.view=view;

        // Any exception during setup skips the rest of it, including the first update call, and
        // lands in the catch below.
        try {
            DBHelper dbHelper = new DBHelper(getContext());
            // Logs one entry each time the view is created.
            dbHelper.addTrack(getContext(), "106", "In App - Enter");

            // Get typeface
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            // Set title
            TextView title = (TextView) view.findViewById(R.id.ti);
            // The same typeface object is reused for the description below.
            title.setTypeface(font);

            // Set description
            title = (TextView) view.findViewById(R.id.de);
            // The title variable is reused here to hold the description view.
            title.setTypeface(font);

            // Set progressbar
            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);

            // Set retry
            retry=(Button)view.findViewById(R.id.re);
            // Clicks go through update's loading guard, so repeated taps during a pending run are
            // ignored.
            retry.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    update();
                }
            });

            // Starts the first attempt as soon as the views are wired.
            update();
        }catch(Exception ex){
            // Reporting is wrapped in its own try so that a failure while showing the toast or
            // logging is dropped instead of escaping onViewCreated.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                // Gives the toast a custom background and centres it on screen; the same pattern
                // is used by every error toast in this class.
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "106", "In App - Error: " + ex.getMessage());
            }catch(Exception exx){}
        }
    }

    /**
     * Resumes an attempt that onStop interrupted.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Clearing the flag before calling update means a single reload per stop, even if update
        // throws.
        if (reload) {
            reload = false;
            update();
        }
    }

    /**
     * Stops pending network work when the fragment leaves the screen.
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            // Cancelling and flagging a reload happen only when a queue exists, which is after
            // send has run since the last stop; with no queue, onStart later finds reload false
            // and does nothing.
            if(requestQueue != null) {
                // A filter that accepts every request cancels all of them, and Volley then
                // delivers neither a response nor an error for those requests, so no dialog
                // appears for them.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Dropping the queue makes the next send build a fresh one.
                requestQueue = null;
                // If an update run is still pending, its flag is reset and a reload is requested
                // so onStart can start over.
                if (loading) {
                    loading = false;
                    reload = true;
                }
            }
            // Cleared on every stop; update's Runnable creates a new manager, so it is never
            // reused across stops.
            reviewManager = null;
        }catch(Exception e){}
    }

    /**
     * Starts one attempt at the in-app review: it shows the progress bar, then, on a delayed
     * Runnable, requests the review info and hooks the listener that either launches the flow or
     * falls back to the Review fragment.
     */
    private void update(){
        try {
            // The guard makes overlapping calls from onViewCreated, the retry button and onStart
            // collapse into one run.
            if(!loading) {
                loading=true;

                progressBar.setVisibility(View.VISIBLE);

                retry.setVisibility(View.GONE);

                // The Handler is bound to the looper of the calling thread; update is called from
                // lifecycle callbacks and a click listener, so the Runnable runs on the main
                // thread.
                Handler handler = new Handler();

                // The Runnable runs 100 ms later; until it finishes, loading stays true.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            // Get typeface
                            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                            // Set message
                            TextView title = (TextView) view.findViewById(R.id.te);
                            title.setTypeface(font);

                            // A new manager is built on each attempt from the current context.
                            reviewManager = ReviewManagerFactory.create(getContext());

                            // The request is asynchronous; its result reaches the listener below
                            // after this Runnable has already returned.
                            Task<ReviewInfo> request = reviewManager.requestReviewFlow();

                            // onComplete is called for both outcomes, so isSuccessful decides
                            // between launching the flow and falling back to the Review fragment.
                            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                                public void onComplete(Task<ReviewInfo> task) {
                                    try {
                                        // On success the task's result holds the ReviewInfo that
                                        // launchReviewFlow needs.
                                        if (task.isSuccessful()) {
                                            ReviewInfo reviewInfo = task.getResult();

                                            // The flow is launched against the hosting activity
                                            // and returns a Task that reports only whether the
                                            // flow itself ran.
                                            Task<Void> flow = reviewManager.launchReviewFlow(getActivity(), reviewInfo);

                                            // send runs each time the flow task succeeds, which
                                            // starts the server report.
                                            flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        public void onSuccess(Void result) {
                                                            // Called when the review flow is complete.
                                                            send();
                                                        }
                                                    })
                                                    .addOnFailureListener(new OnFailureListener() {
                                                        // The failure toast shows the exception's own
                                                        // message and logs it with that message.
                                                        public void onFailure(Exception ex) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                DBHelper dbHelper = new DBHelper(getContext());
                                                                dbHelper.addTrack(getContext(), "106", "In App - addOnFailureListener - Error: " + ex.getMessage());
                                                            } catch (Exception exx) {
                                                                // If the first toast fails, a generic error toast
                                                                // and a second log entry are tried instead, and any
                                                                // exception from them is dropped.
                                                                try {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    DBHelper dbHelper = new DBHelper(getContext());
                                                                    dbHelper.addTrack(getContext(), "106", "In App - addOnFailureListener - Error: " + exx.getMessage());
                                                                } catch (Exception exxx) {
                                                                }
                                                            }
                                                        }
                                                    });
                                        } else {
                                            // Review flow unavailable, fall back to the review screen

                                            getActivity().getSupportFragmentManager().popBackStack();

                                            // Popping first removes this fragment's back stack
                                            // entry, so the Review fragment takes its place in
                                            // container fl rather than being stacked above it;
                                            // commitAllowingStateLoss lets the commit go through
                                            // even if the activity's state has already been saved.
                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new Review()).addToBackStack(null).commitAllowingStateLoss();

                                            // The event is logged after the navigation, so a
                                            // failure in the navigation skips it and goes to the
                                            // catch below.
                                            DBHelper dbHelper = new DBHelper(getContext());
                                            dbHelper.addTrack(getContext(), "106", "In App - addOnCompleteListener - Error");
                                        }
                                    }catch(Exception ex){
                                        // Catches failures from launching the flow or from the
                                        // fallback navigation and reports them with the generic
                                        // error toast.
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            DBHelper dbHelper = new DBHelper(getContext());
                                            dbHelper.addTrack(getContext(), "106", "In App - addOnCompleteListener - Error: " + ex.getMessage());
                                        }catch(Exception exx){}
                                    }
                                }
                            });

                            // The rl layout is shown as soon as the listener is attached, before
                            // the review info has arrived.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);

                            // The retry button stays hidden once the request has been issued
                            // without an exception.
                            retry.setVisibility(View.GONE);
                        }catch(Exception ex){
                            // When any step above throws, the retry button gets its label and
                            // becomes visible so the user can run update again.
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "106", "In App - Error: " + ex.getMessage());
                            }catch(Exception exx){}
                        }

                        // These two steps sit outside the inner try, so they run whether or not
                        // the attempt threw; the progress bar therefore hides right after the
                        // request is issued, not when its result comes back.
                        progressBar.setVisibility(View.GONE);

                        // Resetting the flag here opens the guard for the next update call.
                        loading=false;
                    }
                }, 100);
            }
        }catch(Exception ex){
            // Covers exceptions thrown before the Runnable is posted, such as while changing the
            // visibility of the progress bar or retry button.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "106", "In App - Error: " + ex.getMessage());
            }catch(Exception exx){}
        }
    }

    /**
     * Reports a completed review flow to the server and turns the reply into a dialog; every
     * button path either closes this fragment by popping the back stack or calls send again.
     */
    private void send(){
        try {
            // A new JSON object is built on each call; it is handed to getParams below, which
            // Volley calls later when it builds the request body.
            JSONObject data=new JSONObject();
            data.put("on", "13");
            data.put("na", "");
            // vco carries the installed package's versionCode as a decimal string, for example 42
            // becomes "42"; getPackageInfo throws if the package cannot be found, which lands in
            // the outer catch.
            data.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

            // A POST to a fixed HTTP endpoint whose body comes from getParams; the two listeners
            // below handle the reply and any failure.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/account.jsp",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Trimming lets a reply such as "1" followed by a newline still
                                // match its case.
                                switch (response.trim()) {
                                    // Reply "1": a non-cancelable dialog with a success message
                                    // whose OK button pops this fragment off the back stack.
                                    case "1":
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(getResources().getString(R.string.reviewSuccessMessage))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            dialog.dismiss();

                                                            // Popping the back stack closes this fragment; the
                                                            // success event is logged only after that.
                                                            getActivity().getSupportFragmentManager().popBackStack();

                                                            DBHelper dbHelper=new DBHelper(getContext());
                                                            dbHelper.addTrack(getContext(), "106", "In App - Send - Success");
                                                        }catch(Exception ex){
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                DBHelper dbHelper = new DBHelper(getContext());
                                                                dbHelper.addTrack(getContext(), "106", "In App - Send - Success - Error: " + ex.getMessage());
                                                            }catch(Exception exx){}
                                                        }
                                                    }
                                                })
                                                .show();
                                        break;
                                    // Reply "3": a non-cancelable dialog with the security error
                                    // message whose OK button also pops this fragment.
                                    case "3":
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(getResources().getString(R.string.errorSecurity))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            dialog.dismiss();

                                                            getActivity().getSupportFragmentManager().popBackStack();

                                                            DBHelper dbHelper=new DBHelper(getContext());
                                                            dbHelper.addTrack(getContext(), "106", "In App - Send - Error Security");
                                                        }catch(Exception ex){
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                DBHelper dbHelper = new DBHelper(getContext());
                                                                dbHelper.addTrack(getContext(), "106", "In App - Send - Error Security - Error: " + ex.getMessage());
                                                            }catch(Exception exx){}
                                                        }
                                                    }
                                                })
                                                .show();
                                        break;
                                    // Any other reply, including an empty one, shows the generic
                                    // error with Retry and Close; because the dialog cannot be
                                    // cancelled, the user must pick one of them.
                                    default:
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(getResources().getString(R.string.error))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            dialog.dismiss();

                                                            // Retry calls send again, which builds a new payload
                                                            // and queues a new request, creating the queue first
                                                            // if onStop had dropped it.
                                                            send();

                                                            DBHelper dbHelper=new DBHelper(getContext());
                                                            dbHelper.addTrack(getContext(), "106", "In App - Send - Error");
                                                        }catch(Exception ex){
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                DBHelper dbHelper = new DBHelper(getContext());
                                                                dbHelper.addTrack(getContext(), "106", "In App - Send - Error - Error: " + ex.getMessage());
                                                            }catch(Exception exx){}
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            dialog.dismiss();

                                                            // Close pops this fragment off the back stack
                                                            // without sending again.
                                                            getActivity().getSupportFragmentManager().popBackStack();

                                                            DBHelper dbHelper=new DBHelper(getContext());
                                                            dbHelper.addTrack(getContext(), "106", "In App - Send - Error - Cancel");
                                                        }catch(Exception ex){
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                DBHelper dbHelper = new DBHelper(getContext());
                                                                dbHelper.addTrack(getContext(), "106", "In App - Send - Error - Cancel - Error: " + ex.getMessage());
                                                            }catch(Exception exx){}
                                                        }
                                                    }
                                                })
                                                .show();
                                        break;
                                }
                            }catch(Exception ex){
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "106", "In App - Send - Error: " + ex.getMessage());
                                }catch(Exception exx){}
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        // Volley calls this for any failure of the request; the branch below picks
                        // the message from the device's connectivity, not from the error object.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // When Network.isOnline reports no connection the network message
                                // is shown; otherwise the failure is treated as a server error.
                                if(!Network.isOnline(getContext())) {
                                    new AlertDialog.Builder(getContext())
                                            .setMessage(getResources().getString(R.string.error_network))
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        dialog.dismiss();

                                                        // Retry sends a fresh request; its outcome again
                                                        // arrives at one of these two listeners.
                                                        send();

                                                        DBHelper dbHelper=new DBHelper(getContext());
                                                        dbHelper.addTrack(getContext(), "106", "In App - Send - Error Network");
                                                    } catch (Exception ex) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            DBHelper dbHelper = new DBHelper(getContext());
                                                            dbHelper.addTrack(getContext(), "106", "In App - Send - Error Network - Error: " + ex.getMessage());
                                                        } catch (Exception exx) {
                                                        }
                                                    }
                                                }
                                            })
                                            .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        dialog.dismiss();

                                                        // Close on the network dialog pops this fragment off
                                                        // the back stack.
                                                        getActivity().getSupportFragmentManager().popBackStack();

                                                        DBHelper dbHelper=new DBHelper(getContext());
                                                        dbHelper.addTrack(getContext(), "106", "In App - Send - Error Network - Cancel");
                                                    } catch (Exception ex) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            DBHelper dbHelper = new DBHelper(getContext());
                                                            dbHelper.addTrack(getContext(), "106", "In App - Send - Error Network - Cancel - Error: " + ex.getMessage());
                                                        } catch (Exception exx) {
                                                        }
                                                    }
                                                }
                                            })
                                            .show();
                                }else{
                                    // Server
                                    new AlertDialog.Builder(getContext())
                                            .setMessage(getResources().getString(R.string.error_server))
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        dialog.dismiss();

                                                        // Retry here also calls send again, after the dialog
                                                        // is dismissed.
                                                        send();

                                                        DBHelper dbHelper=new DBHelper(getContext());
                                                        dbHelper.addTrack(getContext(), "106", "In App - Send - Error Server");
                                                    } catch (Exception ex) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            DBHelper dbHelper = new DBHelper(getContext());
                                                            dbHelper.addTrack(getContext(), "106", "In App - Send - Error Server - Error: " + ex.getMessage());
                                                        } catch (Exception exx) {
                                                        }
                                                    }
                                                }
                                            })
                                            .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        dialog.dismiss();

                                                        // Close on the server dialog pops this fragment off
                                                        // the back stack.
                                                        getActivity().getSupportFragmentManager().popBackStack();

                                                        DBHelper dbHelper=new DBHelper(getContext());
                                                        dbHelper.addTrack(getContext(), "106", "In App - Send - Error Server - Cancel");
                                                    } catch (Exception ex) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            DBHelper dbHelper = new DBHelper(getContext());
                                                            dbHelper.addTrack(getContext(), "106", "In App - Send - Error Server - Error: " + ex.getMessage());
                                                        } catch (Exception exx) {
                                                        }
                                                    }
                                                }
                                            })
                                            .show();
                                }
                            }catch(Exception ex){
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "106", "In App - Send - Error: " + ex.getMessage());
                                }catch(Exception exx){}
                            }
                        }
                    }) {
                // Volley calls this when it builds the body; Network.getParameters turns the JSON
                // payload captured above into the form fields of the POST.
                @Override
                protected Map<String, String> getParams() {
                    // Get parameters
                    return Network.getParameters(getContext(), data);
                }
            };

            // The queue is created lazily, so the first send after onStart or after onStop builds
            // a new one.
            if(requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());

            // With an initial timeout of 0 and a retry count of -1, Volley does not attempt the
            // request again after a failure, so each failure goes straight to the error listener
            // and its Retry dialog.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding the request starts it; the reply comes back to the listeners above unless
            // onStop cancels it first.
            requestQueue.add(stringRequest);
        }catch(Exception ex){
            // Catches failures while building the payload or queuing the request, such as a
            // JSONException or a missing package, and reports them with the generic error toast.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "106", "In App - Send - Error: " + ex.getMessage());
            }catch(Exception exx){}
        }
    }

}
