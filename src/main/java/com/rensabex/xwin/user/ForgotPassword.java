/*
 * Shows a password-recovery screen as a fragment: on creation it hides the drawer, reads an "in"
 * argument and, after a short delay, wires the recover button. Pressing that button checks
 * connectivity and the typed email, shows a non-cancelable loading dialog and posts the email with
 * the app version code to a server through a Volley queue. The server's plain-text reply chooses
 * the result: "1" shows a success dialog and pops the back stack, "2" reports a bad email, and a
 * number of at least 1000 becomes a minutes-to-wait message. The fields dialog, requestQueue and
 * loading are shared between these callbacks and onStop, which cancels pending requests and
 * restores the button. Nearly every step is wrapped in try/catch that shows an error toast and
 * records the message through DBHelper.addTrack.
 */
package com.rensabex.xwin.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

public class ForgotPassword extends Fragment
{
    /**
     * Root view kept from onViewCreated so the delayed runnable, the click listeners, the response
     * handlers and onStop can look up the button and email field later.
     */
    private View view;
    /**
     * Value of the "in" argument; when it equals "0", a successful recovery also calls
     * Drawer.setDefault after popping the back stack.
     */
    private String init;
    /**
     * Loading dialog created on each recover click and dismissed by the validation branches, both
     * Volley listeners and onStop.
     */
    private Dialog dialog;

    /**
     * Created lazily on the first recover call and set back to null in onStop, so the next call
     * builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    private Button retry;
    private AVLoadingIndicatorView progressBar;
    /**
     * Guards update against re-entry: it is set before the 100 ms post and cleared only at the end
     * of the runnable, so retry taps during that window do nothing.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.forgot_password,container,false);
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);

        this.view = view;

        try
        {
            new DBHelper(getContext()).addTrack(getContext(),"26","Enter");

            // If the arguments are missing, the exception lands in the catch below, which shows
            // the error toast; the close icon is already wired, but retry and the form are not.
            init = getArguments().getString("in");

            // The drawer stays hidden while this screen is open; the close icon and the success
            // dialog both call Drawer.show before leaving.
            Drawer.hide(getActivity());

            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");

            ((TextView)view.findViewById(R.id.ti)).setTypeface(typeface);

            ((ImageView)view.findViewById(R.id.cl)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Drawer.show(getActivity());

                        // Pops the back stack through the entry named "Connect", inclusive.
                        getActivity().getSupportFragmentManager().popBackStack("Connect",FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        new DBHelper(getContext()).addTrack(getContext(),"26","Close");
                    }
                    catch(Exception e)
                    {
                        // A failure while reporting the failure is swallowed, so the click handler
                        // never throws.
                        try
                        {
                            Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);

                            // The custom toast background and centred gravity are repeated for
                            // every toast in this class.
                            toast.getView().setBackgroundResource(R.drawable.toast);

                            toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);

                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(),"26","Close - Error: " + e.getMessage());
                        }
                        catch(Exception exception)
                        {}
                    }
                }
            });

            progressBar = view.findViewById(R.id.pb);

            retry = view.findViewById(R.id.re);

            // Retry re-runs update, which is how the screen recovers when wiring the form failed.
            retry.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    update();
                }
            });

            // update shows the progress bar and reveals R.id.rl only after the delayed wiring
            // succeeds.
            update();
        }
        catch(Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);

                toast.getView().setBackgroundResource(R.drawable.toast);

                toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);

                toast.show();

                new DBHelper(getContext()).addTrack(getContext(),"26","Error: " + e.getMessage());
            }
            catch(Exception exception)
            {}
        }
    }

    public void onResume()
    {
        super.onResume();

        try
        {
            // The root view must be focusable and hold focus, or the key listener below receives
            // no key events.
            view.setFocusableInTouchMode(true);

            view.requestFocus();

            view.setOnKeyListener(new View.OnKeyListener()
            {
                public boolean onKey(View arg0,int keyCode,KeyEvent event)
                {
                    // Consumes only the back key's release while the root view has focus, so it
                    // does not reach the activity; the press event and all other keys return
                    // false.
                    if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        return true;
                    }

                    return false;
                }
            });
        }
        catch(Exception e)
        {}
    }

    @Override
    public void onStop()
    {
        super.onStop();

        try
        {
            // Cleanup runs only when a queue exists, i.e. after at least one recover call since
            // the last stop.
            if(requestQueue != null)
            {
                // The filter accepts every request, so everything pending in this queue is
                // canceled and its listeners are not delivered.
                requestQueue.cancelAll(new RequestQueue.RequestFilter()
                {
                    @Override
                    public boolean apply(Request<?> request)
                    {
                        return true;
                    }
                });

                requestQueue = null;

                // A still-showing loading dialog means a request was in flight; since no listener
                // will run now, dismiss it and put the button back into its retry state here.
                if(dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();

                    Button button = view.findViewById(R.id.bu);

                    button.setText(getResources().getString(R.string.retry));

                    button.setEnabled(true);
                }
            }
        }
        catch(Exception e)
        {}
    }

    private void update()
    {
        try
        {
            if(!loading)
            {
                loading = true;

                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // The Handler binds to the calling thread's looper, which is the main thread here,
                // so the runnable can touch views 100 ms later.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");

                            ((TextView)view.findViewById(R.id.te)).setTypeface(typeface);

                            final Button button = view.findViewById(R.id.bu);

                            button.setTypeface(typeface);

                            // Each successful update sets a new listener, replacing any earlier
                            // one.
                            button.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        // Checking isEnabled and then disabling at once blocks a
                                        // second tap while a request is pending; each failure
                                        // branch below re-enables the button.
                                        if(!button.isEnabled())
                                        {return;}

                                        button.setEnabled(false);
                                        button.setText(getResources().getString(R.string.recoverMyPassword));

                                        // Hides the soft keyboard using the root view's window
                                        // token.
                                        InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

                                        if(inputMethodManager != null)
                                        {inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);}

                                        new DBHelper(getContext()).addTrack(getContext(),"26","Recover");

                                        // The loading dialog is non-cancelable, so only code can
                                        // dismiss it.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.loading);

                                        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading,null));

                                        dialog = builder.create();

                                        dialog.setCancelable(false);

                                        dialog.show();

                                        // The offline check comes after the dialog is shown, so
                                        // this branch must dismiss it and re-enable the button
                                        // itself.
                                        if(!Network.isOnline(getContext()))
                                        {
                                            Toast toast = Toast.makeText(getContext(),R.string.error_network,Toast.LENGTH_SHORT);

                                            toast.getView().setBackgroundResource(R.drawable.toast);

                                            toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);

                                            toast.show();

                                            button.setEnabled(true);

                                            dialog.dismiss();

                                            new DBHelper(getContext()).addTrack(getContext(),"26","Recover - Error Network");

                                            return;
                                        }

                                        // Trimmed so surrounding spaces do not fail the checks
                                        // below.
                                        String email = ((EditText)view.findViewById(R.id.em)).getText().toString().trim();

                                        if(Util.isNull(email) || email.length() < 3 || email.length() > 128 || !email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+"))
                                        {
                                            Toast toast = Toast.makeText(getContext(),R.string.errorEmail,Toast.LENGTH_SHORT);

                                            toast.getView().setBackgroundResource(R.drawable.toast);

                                            toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);

                                            toast.show();

                                            button.setEnabled(true);

                                            dialog.dismiss();

                                            new DBHelper(getContext()).addTrack(getContext(),"26","Recover - Error Email");

                                            return;
                                        }

                                        // The button stays disabled and the dialog stays up;
                                        // recover's listeners undo both.
                                        recover(email);
                                    }
                                    catch(Exception e)
                                    {
                                        // On an unexpected failure the button returns to its retry
                                        // label and is enabled, and the dialog closes.
                                        try
                                        {
                                            button.setText(getResources().getString(R.string.retry));

                                            button.setEnabled(true);

                                            dialog.dismiss();

                                            new DBHelper(getContext()).addTrack(getContext(),"26","Recover - Error: " + e.getMessage());
                                        }
                                        catch(Exception exception)
                                        {}
                                    }
                                }
                            });

                            // The form is shown only once wiring succeeded.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);

                            retry.setVisibility(View.GONE);
                        }
                        catch(Exception e)
                        {
                            // If wiring fails, the retry button appears so the user can call
                            // update again.
                            try
                            {
                                retry.setText(R.string.retry);

                                retry.setVisibility(View.VISIBLE);

                                new DBHelper(getContext()).addTrack(getContext(),"26","Error: " + e.getMessage());
                            }
                            catch(Exception exception)
                            {}
                        }

                        // Reached after either branch, so the progress bar hides and loading
                        // clears, allowing the next update.
                        progressBar.setVisibility(View.GONE);

                        loading = false;
                    }
                },100);
            }
        }
        catch(Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);

                toast.getView().setBackgroundResource(R.drawable.toast);

                toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);

                toast.show();

                new DBHelper(getContext()).addTrack(getContext(),"26","Error: " + e.getMessage());
            }
            catch(Exception exception)
            {}
        }
    }

    private void recover(final String email)
    {
        try
        {
            // The request carries "on" fixed at "4", the email, and the installed app's version
            // code as a string.
            final JSONObject parameters = new JSONObject();

            parameters.put("on","4");

            parameters.put("em",email);

            // getPackageInfo can throw NameNotFoundException, which the outer catch handles.
            parameters.put("vco",Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),0).versionCode));

            // Volley delivers both listeners on the main thread, so they update views directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://203.0.113.10/android16/connect.jsp",new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    // The button is looked up before the try so the catch can still reset it.
                    final Button button = view.findViewById(R.id.bu);

                    try
                    {
                        // The loading dialog is dismissed before the reply is examined.
                        dialog.dismiss();

                        // The trimmed reply is matched as text first; anything other than "1" or
                        // "2" falls to default and is parsed as a number.
                        switch(response.trim())
                        {
                            case "1":
                                // The button is re-enabled, but its label keeps the
                                // recoverMyPassword text set on click.
                                button.setEnabled(true);

                                new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.forgotPasswordSuccessMessage)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok),new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,int id)
                                    {
                                        try
                                        {
                                            // Here dialog is the DialogInterface parameter, which
                                            // shadows the field, so this closes the success
                                            // dialog, not the loading one.
                                            dialog.dismiss();

                                            Drawer.show(getActivity());

                                            getActivity().getSupportFragmentManager().popBackStack("Connect",FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                            if(init.equals("0"))
                                            {Drawer.setDefault(getContext(),getActivity());}

                                            new DBHelper(getContext()).addTrack(getContext(),"26","Recover - Success");
                                        }
                                        catch(Exception e)
                                        {
                                            try
                                            {
                                                Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);

                                                toast.getView().setBackgroundResource(R.drawable.toast);

                                                toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);

                                                toast.show();

                                                new DBHelper(getContext()).addTrack(getContext(),"26","Recover - Success - Error: " + e.getMessage());
                                            }
                                            catch(Exception exception)
                                            {}
                                        }
                                    }
                                }).show();

                                break;

                            case "2":
                                Toast toast = Toast.makeText(getContext(),R.string.errorEmail,Toast.LENGTH_SHORT);

                                toast.getView().setBackgroundResource(R.drawable.toast);

                                toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);

                                toast.show();

                                button.setText(getResources().getString(R.string.retry));

                                button.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(),"26","Recover - Error Email");

                                break;

                            default:
                                // A non-numeric reply throws NumberFormatException, which the
                                // catch below handles like any failure: retry label, button
                                // enabled, error tracked.
                                long value = Long.parseLong(response.trim());

                                // Values of 1000 or more are divided by 60000 and one is added:
                                // 150000 gives 2 + 1 = 3, 59999 gives 0 + 1 = 1, and exactly 60000
                                // gives 1 + 1 = 2; the result replaces "minuteValue" in the
                                // message.
                                if(value >= 1000)
                                {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                                    builder.setMessage(getResources().getString(R.string.errorSecurityEmail).replace("minuteValue", Long.toString((value / (1000 * 60)) + 1)));

                                    builder.setCancelable(false);

                                    builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            try
                                            {
                                                dialog.dismiss();

                                                // In this branch the track entry is written only
                                                // when the user presses OK.
                                                new DBHelper(getContext()).addTrack(getContext(), "26", "Recover - Error Security Email");
                                            }
                                            catch(Exception e)
                                            {
                                                try
                                                {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);

                                                    toast.getView().setBackgroundResource(R.drawable.toast);

                                                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);

                                                    toast.show();

                                                    new DBHelper(getContext()).addTrack(getContext(), "26", "Recover - Error Security Email - Error: " + e.getMessage());
                                                }
                                                catch(Exception exception)
                                                {}
                                            }
                                        }
                                    });

                                    builder.show();

                                    button.setText(getResources().getString(R.string.retry));

                                    button.setEnabled(true);
                                }
                                else
                                {
                                    // Any other number below 1000, including 0 and negatives, is
                                    // treated as a generic failure.
                                    button.setText(getResources().getString(R.string.retry));

                                    button.setEnabled(true);

                                    new DBHelper(getContext()).addTrack(getContext(),"26","Recover - Error");
                                }
                        }
                    }
                    catch(Exception e)
                    {
                        try
                        {
                            button.setText(getResources().getString(R.string.retry));

                            button.setEnabled(true);

                            new DBHelper(getContext()).addTrack(getContext(),"26","Recover - Error: " + e.getMessage());
                        }
                        catch(Exception exception)
                        {}
                    }
                }
            },new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Volley calls this instead of onResponse on network or server errors.
                    final Button button = view.findViewById(R.id.bu);

                    try
                    {
                        // If dismiss throws, the catch still restores the button.
                        dialog.dismiss();

                        button.setText(getResources().getString(R.string.retry));

                        button.setEnabled(true);

                        new DBHelper(getContext()).addTrack(getContext(),"26","Recover - Error");
                    }
                    catch(Exception e)
                    {
                        try
                        {
                            button.setText(getResources().getString(R.string.retry));

                            button.setEnabled(true);

                            new DBHelper(getContext()).addTrack(getContext(),"26","Recover - Error: " + e.getMessage());
                        }
                        catch(Exception exception)
                        {}
                    }
                }
            })
            {
                // Volley calls getParams when building the POST body; the form fields come from
                // Network.getParameters applied to the JSON object above.
                @Override
                protected Map<String,String> getParams()
                {
                    return Network.getParameters(getContext(),parameters);
                }
            };

            // Reused across taps until onStop sets it to null.
            if(requestQueue == null)
            {requestQueue = Volley.newRequestQueue(getContext());}

            // Zero initial timeout and a retry limit of -1: Volley's check that attempts so far do
            // not exceed the limit fails after the first error, so a failed request goes straight
            // to onErrorResponse without being resent.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(stringRequest);
        }
        catch(Exception e)
        {
            // Failures while building or queuing the request show the generic error toast and log
            // the message.
            try
            {
                Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);

                toast.getView().setBackgroundResource(R.drawable.toast);

                toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);

                toast.show();

                new DBHelper(getContext()).addTrack(getContext(),"26","Recover - Error: " + e.getMessage());
            }
            catch(Exception exception)
            {}
        }
    }
}
