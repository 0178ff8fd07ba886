/*
 * Shows a screen that fetches the user's account data from the server, fills in the em field, and
 * then offers four actions: sending an email address, submitting a code, deleting the user, or
 * disconnecting locally. onViewCreated calls update, which schedules get after a short delay. The
 * success handler in get installs the action listeners, so none of those actions exist until a
 * fetch succeeds. The email, code and delete listeners check their input, show a non-cancelable
 * loading dialog kept in the shared dialog field, and call sendEmail, sendCode or delete. Each of
 * these POSTs to the same endpoint with a different "on" value through one lazily created Volley
 * queue. onStop cancels that queue and restores the controls, the loading flag stops a second
 * fetch while one is pending, and nearly every step is logged through DBHelper.addTrack.
 */
package com.rensabex.xwin.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.login.LoginManager;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reads a string under "st" from its arguments Bundle once in onViewCreated, and that value later
 * picks the panel that is shown. Callbacks call getContext, getActivity and getResources directly,
 * so they rely on the fragment still being attached. onStop cancels pending requests so that their
 * listeners do not run later.
 */
public class Activation extends Fragment
{
    /**
     * Shared by get, sendEmail, delete and sendCode, and created on first use. onStop cancels
     * every request in it and sets it back to null, so the next call builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set to true by update and cleared by the response or error handler of get. While it is true,
     * update refuses to start another fetch. onStop also reads it to decide whether the progress
     * indicator must be swapped back for the retry button.
     */
    private boolean loading = false;
    /**
     * Copy of the "st" argument. After a successful fetch it is compared with "2" to choose
     * between the su and rl views, and any other value, including a different number, selects rl.
     */
    private String status;
    /**
     * Root view passed to onViewCreated. Listeners created much later, inside the get response,
     * use it to look up their widgets by id.
     */
    private View view;
    /**
     * Shown by update while a fetch is pending. Every outcome of get hides it again: the success
     * path, the failure branches and the error listener.
     */
    private AVLoadingIndicatorView progressBar;
    /**
     * Hidden during a fetch and shown again on failure. Its label then names the cause: network
     * error, server error, or the generic retry text.
     */
    private Button retry;
    /**
     * Holds whichever loading dialog the email, code, delete or disconnect flow created last.
     * Response handlers, error handlers and onStop dismiss it through this field, so starting a
     * new flow replaces the reference to the previous dialog.
     */
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Stored before anything else, because update, get and every listener reach the widgets
        // through this field.
        this.view = view;

        try
        {
            // Logs the screen entry first, so it is recorded even if the setup below throws.
            new DBHelper(getContext()).addTrack(getContext(), "5", "Enter");
            // If there are no arguments, this throws and the catch below shows the error toast
            // instead of starting the fetch. If only the key is missing, status stays null, and
            // the later status.equals call in get's success handler throws; that handler's catch
            // then shows the retry button.
            status = getArguments().getString("st");
            // The font is loaded from assets here for the title only. get loads it again, together
            // with the regular font, for the other controls.
            Typeface defaultFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(defaultFont);
            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);
            // Retry simply calls update again. Because update checks the loading flag, extra taps
            // while a fetch is pending do nothing.
            retry.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    update();
                }
            });
            // Starts the first fetch right away. Only a successful reply wires up the email, code,
            // delete, resend and disconnect controls.
            update();
        }
        catch(Exception e)
        {
            // Fallback for any setup failure: a centered toast with the custom background, then a
            // log entry holding the exception message. The empty inner catch swallows a failure of
            // the reporting itself, for example when getContext returns null.
            try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); new DBHelper(getContext()).addTrack(getContext(), "5", "Error: " + e.getMessage()); } catch(Exception ex) { }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        try
        {
            // When no request was ever queued there is nothing to cancel, and the controls are
            // left exactly as they are.
            if (requestQueue != null)
            {
                // This filter accepts every request, so all pending fetches and actions are
                // cancelled. Volley does not deliver responses for cancelled requests, so the
                // handlers that would normally restore the UI never run, and the steps below do
                // their work instead.
                requestQueue.cancelAll(new RequestQueue.RequestFilter()
                {
                    @Override
                    public boolean apply(Request<?> request)
                    {
                        return true;
                    }
                });
                // Dropped so that the next get, sendEmail, delete or sendCode creates a new queue.
                requestQueue = null;
                // A fetch cut off by cancellation would never clear loading, and update would then
                // refuse every later call. So the flag is cleared here and retry is shown again
                // with its plain label.
                if (loading)
                {
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    retry.setText(R.string.retry);
                    retry.setVisibility(View.VISIBLE);
                }
                // Closes a loading dialog left open by a cancelled action whose response handler
                // would normally have dismissed it.
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                // Re-enables bu1, bu2 and de, which their click handlers disable until a response
                // arrives. Any failure during this reset is swallowed by the empty catch below.
                view.findViewById(R.id.bu1).setEnabled(true);
                view.findViewById(R.id.bu2).setEnabled(true);
                view.findViewById(R.id.de).setEnabled(true);
            }
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Shows progress and schedules get about 100 ms later. Calls made while loading is true are
     * ignored, so update never has more than one fetch pending.
     */
    private void update()
    {
        try
        {
            if (!loading)
            {
                // Set before the delay, so a second tap in the 100 ms gap is already blocked.
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // A Handler built with no arguments uses the current thread's looper. Called from
                // click and lifecycle code, that is the main thread, so get and the view changes
                // it triggers run on the UI thread.
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        get();
                    }
                }, 100);
            }
        }
        catch(Exception e)
        {
            // Reports a failure to show progress or post the task. loading may then stay true, and
            // later taps on retry are ignored.
            try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); new DBHelper(getContext()).addTrack(getContext(), "5", "Error: " + e.getMessage()); } catch(Exception ex) { }
        }
    }

    /**
     * Fetches the account data with operation "10" and the app version code, then builds the rest
     * of the screen from the JSON reply. Each failure path shows retry with a cause and clears
     * loading, so update can run again.
     */
    private void get()
    {
        try
        {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "10");
            // The version code is read from the installed package and sent as a decimal string,
            // the same way sendCode sends it.
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            // Volley calls both listeners on the main thread, so they can change views directly.
            StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.1/android16/user.jsp", new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        // A reply flagged by Util.isNull, an HTML page (detected by "DOCTYPE"), or
                        // the exact reply "0" all count as failure. Network.isOnline then decides
                        // whether retry reads as a network error or a server error.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0"))
                        {
                            if (!Network.isOnline(getContext()))
                            {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                // Cleared inside the branch as well as after the try, so the flag
                                // is already false if the logging call below fails.
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "5", "Error Network");
                            }
                            else
                            {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "5", "Error Server");
                            }
                        }
                        else
                        {
                            // The trimmed reply must parse as a JSON object holding "em". A
                            // malformed reply or a missing key throws into the catch below, which
                            // shows the retry button.
                            JSONObject jsonObject = new JSONObject(response.trim());
                            final Typeface defaultFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            // Regular font for the labels; the title font above is used for the
                            // action controls.
                            final Typeface regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                            ImageView image = (ImageView) view.findViewById(R.id.di);
                            // The di image opens a yes/cancel confirmation. Confirming checks
                            // connectivity and then clears the stored values locally, without
                            // sending any request to the server.
                            image.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());
                                    dlgAlert.setMessage(getResources().getString(R.string.disconnectMessage));
                                    // The positive button runs the whole disconnect flow, using
                                    // the image's enabled state as a lock.
                                    dlgAlert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialogInterface, int i)
                                        {
                                            // Looked up again inside the callback. Its enabled
                                            // flag stops a second confirmation from running the
                                            // flow twice.
                                            ImageView image = (ImageView) view.findViewById(R.id.di);
                                            try
                                            {
                                                // Closes the confirmation before the loading dialog
                                                // appears.
                                                dialogInterface.dismiss();
                                                if (!image.isEnabled()) return;

                                                image.setEnabled(false);
                                                new DBHelper(getContext()).addTrack(getContext(), "5", "Disconnect");
                                                // Non-cancelable loading dialog stored in the shared
                                                // field, so the back key cannot hide it while the
                                                // flow is running.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                                builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                                dialog = builder.create();
                                                dialog.setCancelable(false);
                                                dialog.show();

                                                // Offline: show the network toast, re-enable the
                                                // image, close the loading dialog, and stop there.
                                                if (!Network.isOnline(getContext()))
                                                {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    image.setEnabled(true);
                                                    dialog.dismiss();
                                                    new DBHelper(getContext()).addTrack(getContext(), "5", "Disconnect - Error Network");
                                                }
                                                else
                                                {
                                                    // Writes empty strings to "uc" and "ek" rather than
                                                    // removing the keys, in the app's private
                                                    // preferences file; delete writes the same two keys.
                                                    SharedPreferences.Editor editor = getContext().getSharedPreferences("com.rensabex.xwin", getContext().MODE_PRIVATE).edit();
                                                    editor.putString("uc", "");
                                                    editor.putString("ek", "");
                                                    // commit writes synchronously and returns whether
                                                    // the write succeeded. The success alert therefore
                                                    // appears only after the cleared values are stored;
                                                    // on false the image is re-enabled and a toast is
                                                    // shown.
                                                    if (editor.commit())
                                                    {
                                                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());
                                                        dlgAlert.setMessage(getResources().getString(R.string.disconnectSuccessMessage));
                                                        dlgAlert.setCancelable(false);
                                                        dlgAlert.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
                                                        {
                                                            // The parameter named dialog shadows the field, so
                                                            // the dismiss call below closes this success alert,
                                                            // not the loading dialog.
                                                            public void onClick(DialogInterface dialog, int i)
                                                            {
                                                                try
                                                                {
                                                                    dialog.dismiss();
                                                                    new DBHelper(getContext()).addTrack(getContext(), "5", "Disconnect - Success");
                                                                    // Ends the Facebook login SDK session, finishes the
                                                                    // host activity, and starts MainActivity fresh.
                                                                    LoginManager.getInstance().logOut();
                                                                    getActivity().finish();
                                                                    Intent intent = new Intent(getContext(), MainActivity.class);
                                                                    startActivity(intent);
                                                                }
                                                                catch(Exception e)
                                                                {
                                                                    // A failure while leaving the screen only shows a
                                                                    // toast and logs; the preferences stay cleared.
                                                                    try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); new DBHelper(getContext()).addTrack(getContext(), "5", "Disconnect - Success - Error: " + e.getMessage()); } catch(Exception ex) { }
                                                                }
                                                            }
                                                        });
                                                        dlgAlert.show();
                                                    }
                                                    else
                                                    {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        image.setEnabled(true);
                                                        dialog.dismiss();
                                                        new DBHelper(getContext()).addTrack(getContext(), "5", "Disconnect - Error Shared Preferences");
                                                    }
                                                }
                                            }
                                            catch(Exception e)
                                            {
                                                // Restores the image and closes the loading dialog,
                                                // so the user can try the disconnect again.
                                                try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); image.setEnabled(true); dialog.dismiss(); new DBHelper(getContext()).addTrack(getContext(), "5", "Disconnect - Error: " + e.getMessage()); } catch(Exception ex) { }
                                            }
                                        }
                                    });
                                    dlgAlert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                                    {
                                        // dialog here is the confirmation, because the parameter
                                        // shadows the field, so cancel closes only the question.
                                        public void onClick(DialogInterface dialog, int i)
                                        {
                                            try
                                            {
                                                dialog.cancel();
                                                new DBHelper(getContext()).addTrack(getContext(), "5", "Disconnect - Cancel");
                                            }
                                            catch(Exception e)
                                            {
                                                try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); new DBHelper(getContext()).addTrack(getContext(), "5", "Disconnect - Cancel - Error: " + e.getMessage()); } catch(Exception ex) { }
                                            }
                                        }
                                    });
                                    dlgAlert.show();
                                }
                            });

                            ((TextView) view.findViewById(R.id.te1)).setTypeface(regularFont);
                            ((EditText) view.findViewById(R.id.em)).setText(jsonObject.getString("em"));
                            // bu1 submits the address typed into em, which the fetch pre-filled
                            // from the "em" value in the reply.
                            Button button1 = (Button) view.findViewById(R.id.bu1);
                            button1.setTypeface(defaultFont);
                            button1.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Looked up again and used as a lock: disabled here, then
                                    // re-enabled by each failure path below and by the handlers in
                                    // sendEmail.
                                    Button button = (Button) view.findViewById(R.id.bu1);
                                    try
                                    {
                                        if (!button.isEnabled()) return;
                                        button.setEnabled(false);
                                        // While busy the label reads send, and failure paths
                                        // change it to retry.
                                        button.setText(getResources().getString(R.string.send));
                                        // Hides the soft keyboard using the root view's window
                                        // token before the loading dialog covers the screen.
                                        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                        if (inputMethodManager != null)
                                        {
                                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                        }
                                        new DBHelper(getContext()).addTrack(getContext(), "5", "Send Email");
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                        dialog = builder.create();
                                        dialog.setCancelable(false);
                                        dialog.show();

                                        // Offline: the request is not attempted. The button and
                                        // the dialog are restored right away, and the label keeps
                                        // its send text.
                                        if (!Network.isOnline(getContext()))
                                        {
                                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            new DBHelper(getContext()).addTrack(getContext(), "5", "Send Email - Error Network");
                                        }
                                        else
                                        {
                                            String email = ((EditText) view.findViewById(R.id.em)).getText().toString().trim();
                                            if (Util.isNull(email) || email.length() < 3 || email.length() > 128 || !email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+"))
                                            {
                                                Toast toast = Toast.makeText(getContext(), R.string.errorEmail, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                button.setEnabled(true);
                                                dialog.dismiss();
                                                new DBHelper(getContext()).addTrack(getContext(), "5", "Send Email - Error Email");
                                            }
                                            else
                                            {
                                                // The button stays disabled and the dialog open
                                                // until a handler in sendEmail dismisses the dialog
                                                // and restores the button.
                                                sendEmail(email);
                                            }
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        // Any failure in this handler resets the label to retry,
                                        // re-enables the button and closes the dialog.
                                        try { button.setText(getResources().getString(R.string.retry)); button.setEnabled(true); dialog.dismiss(); new DBHelper(getContext()).addTrack(getContext(), "5", "Send Email - Error: " + e.getMessage()); } catch(Exception ex) { }
                                    }
                                }
                            });
                            ((TextView) view.findViewById(R.id.te2)).setTypeface(regularFont);
                            // de deletes the user after a confirmation that cannot be dismissed
                            // with back or an outside tap.
                            TextView delete = (TextView) view.findViewById(R.id.de);
                            delete.setTypeface(defaultFont);
                            delete.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());
                                        dlgAlert.setMessage(getResources().getString(R.string.deleteUserMessage));
                                        // Without cancelable, only yes or cancel can close the
                                        // question.
                                        dlgAlert.setCancelable(false);
                                        dlgAlert.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialogInterface, int i)
                                            {
                                                TextView delete = (TextView) view.findViewById(R.id.de);
                                                try
                                                {
                                                    // The enabled flag of de guards against deleting
                                                    // twice. It is restored by the failure handlers in
                                                    // delete, by the offline branch, or by onStop.
                                                    if (!delete.isEnabled()) return;
                                                    delete.setEnabled(false);
                                                    new DBHelper(getContext()).addTrack(getContext(), "5", "Delete User");
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                                    builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                                    dialog = builder.create();
                                                    dialog.setCancelable(false);
                                                    dialog.show();

                                                    // Offline: nothing is sent. de is re-enabled and the
                                                    // loading dialog closed.
                                                    if (!Network.isOnline(getContext()))
                                                    {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        delete.setEnabled(true);
                                                        dialog.dismiss();
                                                        new DBHelper(getContext()).addTrack(getContext(), "5", "Delete User - Error Network");
                                                    }
                                                    else
                                                    {
                                                        // delete closes the loading dialog from its response
                                                        // or error handler.
                                                        delete();
                                                    }
                                                }
                                                catch(Exception e)
                                                {
                                                    // Restores de and closes the dialog, so the user can
                                                    // confirm again.
                                                    try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); delete.setEnabled(true); dialog.dismiss(); new DBHelper(getContext()).addTrack(getContext(), "5", "Delete User - Error: " + e.getMessage()); } catch(Exception ex) { }
                                                }
                                            }
                                        });
                                        dlgAlert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int i)
                                            {
                                                try
                                                {
                                                    // Logs first, then cancels the confirmation; the
                                                    // parameter shadows the dialog field.
                                                    new DBHelper(getContext()).addTrack(getContext(), "5", "Delete User - Cancel");
                                                    dialog.cancel();
                                                }
                                                catch(Exception e)
                                                {
                                                    try { new DBHelper(getContext()).addTrack(getContext(), "5", "Delete User - Cancel - Error: " + e.getMessage()); } catch(Exception ex) { }
                                                }
                                            }
                                        });
                                        dlgAlert.show();
                                    }
                                    catch(Exception e)
                                    {
                                        // Reached only if building or showing the confirmation
                                        // fails.
                                        try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); new DBHelper(getContext()).addTrack(getContext(), "5", "Click Delete User - Error: " + e.getMessage()); } catch(Exception ex) { }
                                    }
                                }
                            });
                            ((TextView) view.findViewById(R.id.te3)).setTypeface(regularFont);
                            Button button2 = (Button) view.findViewById(R.id.bu2);
                            button2.setTypeface(defaultFont);
                            // bu2 submits the code typed into co, with the same enable/disable
                            // lock as bu1.
                            button2.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    Button button = (Button) view.findViewById(R.id.bu2);
                                    try
                                    {
                                        // A disabled button means a submission is still pending,
                                        // so this tap is ignored.
                                        if (!button.isEnabled()) return;
                                        button.setEnabled(false);
                                        button.setText(getResources().getString(R.string.send));
                                        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                        if (inputMethodManager != null)
                                        {
                                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                        }
                                        new DBHelper(getContext()).addTrack(getContext(), "5", "Send Code");
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                        dialog = builder.create();
                                        dialog.setCancelable(false);
                                        dialog.show();

                                        if (!Network.isOnline(getContext()))
                                        {
                                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            new DBHelper(getContext()).addTrack(getContext(), "5", "Send Code - Error Network");
                                        }
                                        else
                                        {
                                            String code = ((EditText) view.findViewById(R.id.co)).getText().toString().trim();
                                            // Only a code that Util.isNull flags is rejected here.
                                            // Any other text is sent, and sendCode reacts to the
                                            // server's verdict.
                                            if (Util.isNull(code))
                                            {
                                                Toast toast = Toast.makeText(getContext(), R.string.errorActivationCode, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                button.setEnabled(true);
                                                dialog.dismiss();
                                                new DBHelper(getContext()).addTrack(getContext(), "5", "Send Code - Error Code");
                                            }
                                            else
                                            {
                                                // The button stays disabled and the dialog open
                                                // until sendCode's handlers reply.
                                                sendCode(code);
                                            }
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        try { button.setText(getResources().getString(R.string.retry)); button.setEnabled(true); dialog.dismiss(); new DBHelper(getContext()).addTrack(getContext(), "5", "Send Code - Error: " + e.getMessage()); } catch(Exception ex) { }
                                    }
                                }
                            });
                            ((TextView) view.findViewById(R.id.te4)).setTypeface(regularFont);
                            TextView resend = (TextView) view.findViewById(R.id.te5);
                            resend.setTypeface(defaultFont);
                            // te5 switches back from the su view to the rl view, where a new
                            // address can be entered, without sending any request.
                            resend.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                        view.findViewById(R.id.su).setVisibility(View.GONE);
                                    }
                                    catch(Exception e)
                                    {
                                        try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); new DBHelper(getContext()).addTrack(getContext(), "5", "Click Resend Email - Error: " + e.getMessage()); } catch(Exception ex) { }
                                    }
                                }
                            });

                            // "2" shows su and any other status shows rl. For example, an "st" of
                            // "1" leads to the rl view.
                            if (status.equals("2"))
                            {
                                view.findViewById(R.id.su).setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            }

                            // Hides the retry button again, since an earlier failed fetch may have
                            // shown it.
                            retry.setVisibility(View.GONE);
                        }
                    }
                    catch(Exception e)
                    {
                        // Listeners wired before the failure stay in place. Only the retry button
                        // is shown, with the plain retry label.
                        try { retry.setText(R.string.retry); retry.setVisibility(View.VISIBLE); new DBHelper(getContext()).addTrack(getContext(), "5", "Error: " + e.getMessage()); } catch(Exception ex) { }
                    }
                    // Runs after the success branch, the failure branch and the catch alike, so
                    // the indicator is always hidden and update is unlocked.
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
                        // Volley reported a failure instead of a reply. As with an empty reply,
                        // connectivity picks the message.
                        if (!Network.isOnline(getContext()))
                        {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "5", "Error Network");
                        }
                        else
                        {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "5", "Error Server");
                        }
                    }
                    catch(Exception e)
                    {
                        try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); new DBHelper(getContext()).addTrack(getContext(), "5", "Error: " + e.getMessage()); } catch(Exception ex) { }
                    }
                }
            })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    // Volley calls this when it builds the POST body. The map comes from
                    // Network.getParameters, applied to the parameters object captured above.
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // Lazily created and shared with the other request methods. After onStop sets it to
            // null, a new one is built here.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            // Zero initial timeout, a maximum retry count of -1, and backoff 1.0. Volley compares
            // the retry count after a failure (1) against -1, so a failed request is never sent
            // again.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(request);
        }
        catch(Exception e)
        {
            try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); new DBHelper(getContext()).addTrack(getContext(), "5", "Error: " + e.getMessage()); } catch(Exception ex) { }
        }
    }

    /**
     * Sends the entered address with operation "14". A reply of "1" swaps rl for su, "4" shows the
     * errorUniqueEmail toast, and "3" restarts MainActivity. Any other reply is read as a number.
     */
    private void sendEmail(final String email)
    {
        try
        {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "14");
            parameters.put("em", email);
            StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.1/android16/user.jsp", new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    // The handler looks up bu1 itself because the clicked button is not passed in.
                    Button button = (Button) view.findViewById(R.id.bu1);
                    try
                    {
                        // The loading dialog is dismissed first, so every branch below starts with
                        // it closed.
                        dialog.dismiss();
                        long result;
                        // Matches the trimmed reply exactly, so "1\n" still counts as "1".
                        switch(response.trim())
                        {
                            case "1":
                                // On success the label goes back to send and the button is
                                // enabled, ready if the user returns through te5.
                                button.setText(getResources().getString(R.string.send));
                                button.setEnabled(true);
                                view.findViewById(R.id.rl).setVisibility(View.GONE);
                                view.findViewById(R.id.su).setVisibility(View.VISIBLE);
                                break;
                            case "4":
                                Toast toast = Toast.makeText(getContext(), R.string.errorUniqueEmail, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "5", "Send Email - Error Unique Email");
                                break;
                            case "3":
                                // "3" finishes the host activity and relaunches MainActivity
                                // without re-enabling the button.
                                getActivity().finish();
                                Intent intent = new Intent(getContext(), MainActivity.class);
                                startActivity(intent);
                                break;
                            default:
                                // Any other reply is a wait time in milliseconds, shown to the user in minutes
                                result = Long.parseLong(response.trim());
                                // Replies of 1000 or more open an alert whose "minuteValue"
                                // placeholder becomes result / 60000 + 1. For example, "90000"
                                // gives 90000 / 60000 = 1, plus 1 = 2, and "1000" gives 1. Smaller
                                // numbers only reset the button. A reply that is not a number
                                // throws NumberFormatException into the catch below.
                                if (result >= 1000)
                                {
                                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());
                                    dlgAlert.setMessage(getResources().getString(R.string.errorSecurityEmail).replace("minuteValue", Long.toString((result / 60000) + 1)));
                                    dlgAlert.setCancelable(false);
                                    dlgAlert.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
                                    {
                                        // The parameter shadows the field, so dismiss closes this
                                        // wait alert.
                                        public void onClick(DialogInterface dialog, int i)
                                        {
                                            try
                                            {
                                                dialog.dismiss();
                                                new DBHelper(getContext()).addTrack(getContext(), "5", "Send Email - Error Security Email");
                                            }
                                            catch(Exception e)
                                            {
                                                try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); new DBHelper(getContext()).addTrack(getContext(), "5", "Send Email - Error Security Email - Error: " + e.getMessage()); } catch(Exception ex) { }
                                            }
                                        }
                                    });
                                    dlgAlert.show();
                                    // The button is restored as soon as the alert is shown, not
                                    // when OK is tapped.
                                    button.setText(getResources().getString(R.string.retry));
                                    button.setEnabled(true);
                                }
                                else
                                {
                                    button.setText(getResources().getString(R.string.retry));
                                    button.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "5", "Send Email - Error");
                                }
                                break;
                        }
                    }
                    catch(Exception e)
                    {
                        try { button.setText(getResources().getString(R.string.retry)); button.setEnabled(true); new DBHelper(getContext()).addTrack(getContext(), "5", "Send Email - Error: " + e.getMessage()); } catch(Exception ex) { }
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Button button = (Button) view.findViewById(R.id.bu1);
                    try
                    {
                        // A transport failure closes the dialog and leaves the button ready for
                        // another try.
                        dialog.dismiss();
                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "5", "Send Email - Error");
                    }
                    catch(Exception e)
                    {
                        try { button.setText(getResources().getString(R.string.retry)); button.setEnabled(true); new DBHelper(getContext()).addTrack(getContext(), "5", "Send Email - Error: " + e.getMessage()); } catch(Exception ex) { }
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
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(request);
        }
        catch(Exception e)
        {
            try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); new DBHelper(getContext()).addTrack(getContext(), "5", "Send Email - Error: " + e.getMessage()); } catch(Exception ex) { }
        }
    }

    /**
     * Asks the server to delete the user, using operation "13" and only the fields that
     * Network.getParameters adds. On "1" it clears the same stored values that disconnect clears,
     * and restarts MainActivity once the user confirms.
     */
    private void delete()
    {
        // Captured as final so the outer catch can re-enable de if the request cannot even be
        // built. The handlers look the view up again.
        final TextView delete = (TextView) view.findViewById(R.id.de);
        try
        {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "13");
            StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.1/android16/user.jsp", new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    TextView delete = (TextView) view.findViewById(R.id.de);
                    try
                    {
                        // Closes the loading dialog before any outcome is shown.
                        dialog.dismiss();
                        switch(response.trim())
                        {
                            // Only "1" counts as success. Any other reply shows the generic error
                            // and re-enables de.
                            case "1":
                                SharedPreferences.Editor editor = getContext().getSharedPreferences("com.rensabex.xwin", getContext().MODE_PRIVATE).edit();
                                editor.putString("uc", "");
                                editor.putString("ek", "");
                                // If the server accepted the deletion but commit fails, the user
                                // sees the error toast and de is enabled again, while the stored
                                // values keep their old content.
                                if (editor.commit())
                                {
                                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());
                                    dlgAlert.setMessage(getResources().getString(R.string.deleteUserSuccessMessage));
                                    dlgAlert.setCancelable(false);
                                    dlgAlert.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
                                    {
                                        // The parameter shadows the field, so dismiss closes this
                                        // success alert.
                                        public void onClick(DialogInterface dialog, int i)
                                        {
                                            try
                                            {
                                                dialog.dismiss();
                                                new DBHelper(getContext()).addTrack(getContext(), "5", "Delete User - Success");
                                                // Same exit as the disconnect flow: end the SDK
                                                // login, finish the activity, and start
                                                // MainActivity.
                                                LoginManager.getInstance().logOut();
                                                getActivity().finish();
                                                Intent intent = new Intent(getContext(), MainActivity.class);
                                                startActivity(intent);
                                            }
                                            catch(Exception e)
                                            {
                                                try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); new DBHelper(getContext()).addTrack(getContext(), "5", "Delete User - Success - Error: " + e.getMessage()); } catch(Exception ex) { }
                                            }
                                        }
                                    });
                                    dlgAlert.show();
                                }
                                else
                                {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    delete.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "5", "Delete User - Error Shared Preferences");
                                }
                                break;
                            default:
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                delete.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "5", "Delete User - Error");
                                break;
                        }
                    }
                    catch(Exception e)
                    {
                        try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); delete.setEnabled(true); new DBHelper(getContext()).addTrack(getContext(), "5", "Delete User - Error: " + e.getMessage()); } catch(Exception ex) { }
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    TextView delete = (TextView) view.findViewById(R.id.de);
                    try
                    {
                        // Transport failure: close the dialog, show the toast, and allow another
                        // attempt.
                        dialog.dismiss();
                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        delete.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "5", "Delete User - Error");
                    }
                    catch(Exception e)
                    {
                        try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); delete.setEnabled(true); new DBHelper(getContext()).addTrack(getContext(), "5", "Delete User - Error: " + e.getMessage()); } catch(Exception ex) { }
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
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(request);
        }
        catch(Exception e)
        {
            try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); delete.setEnabled(true); new DBHelper(getContext()).addTrack(getContext(), "5", "Delete User - Error: " + e.getMessage()); } catch(Exception ex) { }
        }
    }

    /**
     * Submits the code with operation "15" and the app version code. "1" leads through a success
     * alert to a restart, "3", "4" and "2" each show their own toast, and any other reply only
     * resets the button.
     */
    private void sendCode(final String code)
    {
        try
        {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "15");
            parameters.put("co", code);
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.1/android16/user.jsp", new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    Button button = (Button) view.findViewById(R.id.bu2);
                    try
                    {
                        dialog.dismiss();
                        // Every branch except "1" sets the label to retry and re-enables bu2, so
                        // the user can submit again.
                        switch(response.trim())
                        {
                            case "1":
                                // On success the button stays disabled, because the activity is
                                // finished once OK is tapped.
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());
                                dlgAlert.setMessage(getResources().getString(R.string.activationSuccessMessage));
                                dlgAlert.setCancelable(false);
                                dlgAlert.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
                                {
                                    // The parameter shadows the field, so dismiss closes this
                                    // success alert.
                                    public void onClick(DialogInterface dialog, int i)
                                    {
                                        try
                                        {
                                            dialog.dismiss();
                                            new DBHelper(getContext()).addTrack(getContext(), "5", "Send Code - Success");
                                            getActivity().finish();
                                            Intent intent = new Intent(getContext(), MainActivity.class);
                                            startActivity(intent);
                                        }
                                        catch(Exception e)
                                        {
                                            try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); new DBHelper(getContext()).addTrack(getContext(), "5", "Send Code - Success - Error: " + e.getMessage()); } catch(Exception ex) { }
                                        }
                                    }
                                });
                                dlgAlert.show();
                                break;
                            case "3":
                                Toast toast = Toast.makeText(getContext(), R.string.errorActivationCode, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "5", "Send Code - Error Activation Code");
                                break;
                            case "4":
                                Toast toast1 = Toast.makeText(getContext(), R.string.errorActivation, Toast.LENGTH_SHORT);
                                toast1.getView().setBackgroundResource(R.drawable.toast);
                                toast1.setGravity(Gravity.CENTER, 0, 0);
                                toast1.show();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "5", "Send Code - Error Activation");
                                break;
                            case "2":
                                Toast toast2 = Toast.makeText(getContext(), R.string.errorSecurity, Toast.LENGTH_SHORT);
                                toast2.getView().setBackgroundResource(R.drawable.toast);
                                toast2.setGravity(Gravity.CENTER, 0, 0);
                                toast2.show();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "5", "Send Code - Error Security");
                                break;
                            // Unknown replies, including an empty string, are logged as a generic
                            // error without a toast.
                            default:
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "5", "Send Code - Error");
                                break;
                        }
                    }
                    catch(Exception e)
                    {
                        try { button.setText(getResources().getString(R.string.retry)); button.setEnabled(true); new DBHelper(getContext()).addTrack(getContext(), "5", "Send Code - Error: " + e.getMessage()); } catch(Exception ex) { }
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Button button = (Button) view.findViewById(R.id.bu2);
                    try
                    {
                        // Transport failure: close the dialog and let the user submit the code
                        // again.
                        dialog.dismiss();
                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "5", "Send Code - Error");
                    }
                    catch(Exception e)
                    {
                        try { button.setText(getResources().getString(R.string.retry)); button.setEnabled(true); new DBHelper(getContext()).addTrack(getContext(), "5", "Send Code - Error: " + e.getMessage()); } catch(Exception ex) { }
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
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(request);
        }
        catch(Exception e)
        {
            // Reached if the parameters or the request cannot be built. The button stays disabled
            // and the dialog open, until onStop re-enables the button and closes the dialog.
            try { Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT); toast.getView().setBackgroundResource(R.drawable.toast); toast.setGravity(Gravity.CENTER, 0, 0); toast.show(); new DBHelper(getContext()).addTrack(getContext(), "5", "Send Code - Error: " + e.getMessage()); } catch(Exception ex) { }
        }
    }
}
