/*
 * Shows a change-password screen: after a short delayed setup it wires the submit button, which
 * checks three password fields locally and, if they pass, posts the old and new passwords to a
 * server with Volley. The click handler, the Volley listeners and onStop share the loading dialog,
 * the lazily created request queue and the stored root view, so whichever of them finishes a
 * submit attempt dismisses the dialog. The submit button's enabled state guards against a second
 * submission while one is in progress, and the failure paths in the click handler and the
 * listeners turn it back on. Each step also calls DBHelper.addTrack under the tag "25".
 */
package com.rensabex.xwin.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Lifecycle: onViewCreated calls update, which wires the form after a delay; onStop cancels
 * pending requests and restores the button.
 */
public class EditPassword extends Fragment
{
    /**
     * Created lazily by edit on a submit and set back to null in onStop after its requests are
     * cancelled, so a null value also tells onStop there is nothing to clean up.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set while update's delayed setup is pending, so a retry tap during the 100 ms wait does not
     * post a second setup runnable.
     */
    private boolean loading = false;
    /**
     * Root view kept for the anonymous listeners, which look up the button and fields through it
     * after onViewCreated has returned.
     */
    private View view;
    private Button retry;
    private AVLoadingIndicatorView progressBar;
    /**
     * Non-cancelable loading dialog created on each submit; it is dismissed by the validation
     * failures, the Volley listeners or onStop.
     */
    private Dialog dialog;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates without attaching; the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.edit_password, container, false);
    }
    
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        this.view = view;
        
        try
        {
            // Logged before any UI setup, so the entry is recorded even if font loading or a view
            // lookup below throws.
            new DBHelper(getContext()).addTrack(getContext(), "25", "Enter");
            
            // createFromAsset throws if the font asset cannot be loaded, which lands in the catch
            // below with the generic error toast.
            Typeface f = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            
            TextView ti = view.findViewById(R.id.ti);
            
            ti.setTypeface(f);
            
            progressBar = view.findViewById(R.id.pb);
            
            retry = view.findViewById(R.id.re);
            // Lets the user rerun update after a failed delayed setup; update hides this button
            // again while it loads.
            retry.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    update();
                }
            });
            
            // Starts the first setup; the form container is only made visible at the end of the
            // delayed runnable.
            update();
        }
        catch (Exception e)
        {
            // The inner try guards the toast and logging themselves, since getContext returns null
            // once the fragment is detached; any failure here is swallowed.
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
    
                new DBHelper(getContext()).addTrack(getContext(), "25", "Error: " + e.getMessage());
            }
            catch (Exception ignored) {}
        }
    }
    
    /**
     * Runs when the fragment leaves the screen: cancels any in-flight password request and
     * restores the form so it is usable if the user comes back.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        
        try
        {
            // Only runs when edit has created a queue since the last stop; otherwise nothing is
            // cleaned up here.
            if (requestQueue != null)
            {
                // The filter accepts every request, so all pending requests on this queue are
                // cancelled and Volley will not deliver their responses to the listeners.
                requestQueue.cancelAll(new RequestQueue.RequestFilter()
                {
                    @Override
                    public boolean apply(Request<?> request)
                    {
                        return true;
                    }
                });
                
                // Dropping the queue makes the next submit create a fresh one in edit.
                requestQueue = null;
                
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                
                // Re-enabled here because the cancelled request will never reach the listeners
                // that normally turn the button back on.
                view.findViewById(R.id.bu).setEnabled(true);
            }
        }
        catch (Exception ignored) {}
    }
    
    /**
     * Shows the progress bar, then after 100 ms wires the submit button and reveals the form
     * container; the loading flag stops overlapping calls from stacking runnables and is cleared
     * at the end of the runnable whether setup succeeded or not.
     */
    private void update()
    {
        try
        {
            if (!loading)
            {
                loading = true;
                
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                
                // new Handler() binds to the calling thread's looper; update is called from
                // onViewCreated and a click listener, both on the main thread, so the runnable
                // also runs there and may touch views.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Typeface typeFaceBebasNeueBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            
                            // Declared final so the click listener below can act on the same
                            // button it is registered on.
                            final Button bu = view.findViewById(R.id.bu);
                            bu.setTypeface(typeFaceBebasNeueBold);
                            // Submit handler: disables the button, hides the keyboard, shows the
                            // loading dialog, then either fails fast on a local check or hands off
                            // to edit, which finishes asynchronously.
                            bu.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        // The enabled state is the in-flight guard: it stays false
                                        // from here until a validation failure, a Volley listener,
                                        // the catch below or onStop sets it back, so repeated taps
                                        // do nothing.
                                        if (bu.isEnabled())
                                        {
                                            bu.setEnabled(false);
                                            bu.setText(EditPassword.this.getResources().getString(R.string.confirm));
    
                                            InputMethodManager imm = (InputMethodManager) EditPassword.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    
                                            if (imm != null)
                                            {
                                                // Any view's window token works for hiding the
                                                // keyboard, so the root view covers whichever field
                                                // had focus.
                                                imm.hideSoftInputFromWindow(EditPassword.this.view.getWindowToken(), 0);
                                            }
    
                                            new DBHelper(EditPassword.this.getContext()).addTrack(EditPassword.this.getContext(), "25", "Edit");
                                            
                                            // The dialog is shown before the checks so each branch
                                            // below has the same cleanup: every failure dismisses
                                            // it, while the valid path leaves it for the Volley
                                            // listeners.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(EditPassword.this.getContext(), R.style.loading);
                                            builder.setView(EditPassword.this.getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                            dialog = builder.create();
                                            dialog.setCancelable(false);
                                            dialog.show();
        
                                            // Checked before the fields are read, so an offline
                                            // device gets the network toast even if the passwords
                                            // are also invalid.
                                            if (!com.rensabex.xwin.utils.Network.isOnline(EditPassword.this.getContext()))
                                            {
                                                Toast toast = Toast.makeText(EditPassword.this.getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
    
                                                bu.setEnabled(true);
                                                dialog.dismiss();
                                                new DBHelper(EditPassword.this.getContext()).addTrack(EditPassword.this.getContext(), "25", "Edit - Error Network");
                                            }
                                            else
                                            {
                                                // Values are trimmed, so leading or trailing spaces
                                                // are neither counted in the length checks nor sent
                                                // to the server.
                                                String pao = ((EditText) EditPassword.this.view.findViewById(R.id.pao)).getText().toString().trim();
                                                String pa = ((EditText) EditPassword.this.view.findViewById(R.id.pa)).getText().toString().trim();
                                                String par = ((EditText) EditPassword.this.view.findViewById(R.id.par)).getText().toString().trim();
        
                                                // Checks run in the order old, new, retyped, and
                                                // only the first failure is reported. Old and new
                                                // must be 6 to 32 characters after trimming: "abc12"
                                                // (5) fails, "abc123" (6) passes, and 33 characters
                                                // fail.
                                                if (!com.rensabex.xwin.utils.Util.isNull(pao) && pao.length() >= 6 && pao.length() <= 32)
                                                {
                                                    if (!com.rensabex.xwin.utils.Util.isNull(pa) && pa.length() >= 6 && pa.length() <= 32)
                                                    {
                                                        // The retyped value has no length check of its own;
                                                        // matching pa exactly implies the same range. The
                                                        // comparison is case-sensitive, so "Secret1" against
                                                        // "secret1" fails with errorPasswordR.
                                                        if (!com.rensabex.xwin.utils.Util.isNull(par) && pa.equals(par))
                                                        {
                                                            // The button stays disabled and the dialog stays up;
                                                            // edit's listeners finish this attempt.
                                                            edit(pao, pa);
                                                        }
                                                        else
                                                        {
                                                            Toast toast = Toast.makeText(EditPassword.this.getContext(), R.string.errorPasswordR, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
    
                                                            bu.setEnabled(true);
                                                            dialog.dismiss();
                                                            new DBHelper(EditPassword.this.getContext()).addTrack(EditPassword.this.getContext(), "25", "Edit - Error Retyped New Password");
                                                        }
                                                    }
                                                    else
                                                    {
                                                        Toast toast = Toast.makeText(EditPassword.this.getContext(), R.string.errorPassword, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
    
                                                        bu.setEnabled(true);
                                                        dialog.dismiss();
                                                        new DBHelper(EditPassword.this.getContext()).addTrack(EditPassword.this.getContext(), "25", "Edit - Error New Password");
                                                    }
                                                }
                                                else
                                                {
                                                    Toast toast = Toast.makeText(EditPassword.this.getContext(), R.string.errorPasswordO, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
    
                                                    bu.setEnabled(true);
                                                    dialog.dismiss();
                                                    new DBHelper(EditPassword.this.getContext()).addTrack(EditPassword.this.getContext(), "25", "Edit - Error Old Password");
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        // Unlike the validation failures, an unexpected exception
                                        // also relabels the button to retry.
                                        try
                                        {
                                            bu.setText(EditPassword.this.getResources().getString(R.string.retry));
                                            bu.setEnabled(true);
        
                                            dialog.dismiss();
        
                                            new DBHelper(EditPassword.this.getContext()).addTrack(EditPassword.this.getContext(), "25", "Edit - Error: " + e.getMessage());
                                        }
                                        catch (Exception ignored) {}
                                    }
                                }
                            });
                            
                            // Reached only when the button lookup and listener setup succeeded; a
                            // failure above skips this and shows the retry button instead.
                            EditPassword.this.view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setVisibility(View.GONE);
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
    
                                new DBHelper(getContext()).addTrack(getContext(), "25", "Error: " + e.getMessage());
                            }
                            catch (Exception ignored) {}
                        }
                        
                        // Runs after both the success and the failure branch, so the progress bar
                        // is hidden and the loading flag cleared either way, letting the retry
                        // button start a new setup.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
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
    
                new DBHelper(getContext()).addTrack(getContext(), "25", "Error: " + e.getMessage());
            }
            catch (Exception ignored) {}
        }
    }
    
    /**
     * Builds a form POST with the old and new password and queues it; the result comes back on the
     * main thread in onResponse or onErrorResponse, each of which dismisses the submit dialog and
     * re-enables the button. The caller has already disabled the button and shown the dialog.
     */
    private void edit(final String pao, final String pa)
    {
        try
        {
            // The JSON object is not sent as a body itself; getParams below passes it to
            // Network.getParameters, and the returned map becomes the POST form fields.
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "5");
            parameters.put("pao", pao);
            parameters.put("pa", pa);
            
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/connect.jsp", new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    // Looks the button up again through the stored root view instead of capturing
                    // it from the click handler.
                    final Button bu = view.findViewById(R.id.bu);
                    
                    try
                    {
                        // Dismissed first so the loading dialog never stays up behind the result,
                        // whatever the reply.
                        dialog.dismiss();
                        
                        // Trimmed so surrounding whitespace from the server still matches: "1"
                        // leads to the success dialog, "3" to the old-password toast, and any
                        // other text to the retry state without a toast.
                        switch (response.trim())
                        {
                            case "1":
                                bu.setEnabled(true);
                                // Non-cancelable, so the only way out is OK, which runs the
                                // navigation below; the button label is left unchanged here.
                                new AlertDialog.Builder(EditPassword.this.getContext()).setMessage(EditPassword.this.getResources().getString(R.string.editPasswordSuccessMessage)).setCancelable(false).setPositiveButton(EditPassword.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        try
                                        {
                                            dialog.dismiss();
                    
                                            // popBackStack is asynchronous, so the fragment is
                                            // still attached when getContext and getActivity are
                                            // used on the following lines.
                                            EditPassword.this.getActivity().getSupportFragmentManager().popBackStack();
                                            
                                            Drawer.setDefault(EditPassword.this.getContext(), EditPassword.this.getActivity());
                                            
                                            new DBHelper(EditPassword.this.getContext()).addTrack(EditPassword.this.getContext(), "25", "Edit - Success");
                                        }
                                        catch (Exception e)
                                        {
                                            try
                                            {
                                                Toast toast = Toast.makeText(EditPassword.this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
    
                                                new DBHelper(EditPassword.this.getContext()).addTrack(EditPassword.this.getContext(), "25", "Edit - Success - Error: " + e.getMessage());
                                            }
                                            catch (Exception ignored) {}
                                        }
                                    }
                                }).show();
                                break;
                            case "3":
                                // A server rejection of the old password reuses the message of the
                                // local old-password check.
                                Toast toast = Toast.makeText(EditPassword.this.getContext(), R.string.errorPasswordO, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
    
                                bu.setText(EditPassword.this.getResources().getString(R.string.retry));
                                bu.setEnabled(true);
    
                                new DBHelper(EditPassword.this.getContext()).addTrack(EditPassword.this.getContext(), "25", "Edit - Error Old Password");
                                break;
                            // Any unrecognized reply, including an empty one, is handled as a
                            // generic failure with no toast.
                            default:
                                bu.setText(EditPassword.this.getResources().getString(R.string.retry));
                                bu.setEnabled(true);
    
                                new DBHelper(EditPassword.this.getContext()).addTrack(EditPassword.this.getContext(), "25", "Edit - Error");
                                break;
                        }
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            bu.setText(EditPassword.this.getResources().getString(R.string.retry));
                            bu.setEnabled(true);
    
                            new DBHelper(EditPassword.this.getContext()).addTrack(EditPassword.this.getContext(), "25", "Edit - Error: " + e.getMessage());
                        }
                        catch (Exception ignored) {}
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Called for transport failures and non-2xx responses; no second attempt is
                    // made because of the retry policy set below.
                    final Button bu = view.findViewById(R.id.bu);
                    
                    try
                    {
                        dialog.dismiss();
                        
                        bu.setText(EditPassword.this.getResources().getString(R.string.retry));
                        bu.setEnabled(true);
    
                        new DBHelper(EditPassword.this.getContext()).addTrack(EditPassword.this.getContext(), "25", "Edit - Error");
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            bu.setText(EditPassword.this.getResources().getString(R.string.retry));
                            bu.setEnabled(true);
    
                            new DBHelper(EditPassword.this.getContext()).addTrack(EditPassword.this.getContext(), "25", "Edit - Error: " + e.getMessage());
                        }
                        catch (Exception ignored) {}
                    }
                }
            })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    // Volley calls this when it encodes the request body, after the request has
                    // been queued, not when the request is constructed.
                    return com.rensabex.xwin.utils.Network.getParameters(EditPassword.this.getContext(), parameters);
                }
            };
            
            // Reuses the queue across submits; onStop nulls it, so a submit after a stop gets a
            // new queue.
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            
            // Zero timeout and a retry count of -1: Volley's retry check compares the attempts
            // made against -1 and fails on the first error, so a failed request goes straight to
            // onErrorResponse and is never re-sent.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(request);
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                
                new DBHelper(getContext()).addTrack(getContext(), "25", "Edit - Error: " + e.getMessage());
            }
            catch (Exception ignored) {}
        }
    }
}
