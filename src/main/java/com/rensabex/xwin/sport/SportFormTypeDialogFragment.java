/*
 * Shows a web page for one sport, form type and period inside a WebView in a borderless dialog,
 * with a loading indicator and a retry button. The three values come from the fragment arguments
 * under the keys "sp", "fty" and "pe" and become query parameters of the page address.
 * onViewCreated wires the close and retry buttons and starts the first load through update. The
 * WebViewClient callbacks end each load by showing either the page content or the retry button. A
 * shared loading flag stops a new load from starting while one is running, and each action or
 * outcome is recorded through DBHelper.addTrack under the code "121".
 */
package com.rensabex.xwin.sport;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.wang.avi.AVLoadingIndicatorView;

public class SportFormTypeDialogFragment extends DialogFragment {
    private WebView webView=null;
    private View view;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    private String sport,formType,period;
    /**
     * Becomes true when update schedules a load and goes back to false only in onReceivedError,
     * onPageFinished or the setup catch, so repeated retry taps cannot start parallel loads.
     */
    private boolean loading=false;

    @Override
    public Dialog onCreateDialog(Bundle instance) {
        // The title feature must be removed before any content is set, so it is done here on the
        // dialog the superclass builds; the transparent background lets the layout's own shape
        // replace the default dialog frame.
        Dialog dialog=super.onCreateDialog(instance);
        Window window=dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sport_form_type,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in a field because the delayed runnable and the WebViewClient callbacks look up
        // views from it after this method returns.
        this.view=view;
        try {
            // If no arguments were set, the resulting exception reaches the outer catch, which
            // shows the error toast and dismisses the dialog.
            Bundle bundle=getArguments();
            sport=bundle.getString("sp");
            formType=bundle.getString("fty");
            period=bundle.getString("pe");
            ImageView close=view.findViewById(R.id.cl);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Tracking comes before dismiss, so if tracking throws the dialog stays
                        // open and only the error toast and a second tracking call run.
                        new DBHelper(getContext()).addTrack(getContext(),"121","Close");
                        dismiss();
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                            View view1 = toast.getView();
                            view1.setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(),"121","Close - Error: "+e.getMessage());
                        } catch (Exception e1) {}
                    }
                }
            });
            progressBar=view.findViewById(R.id.pb);
            retry=view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through update, so taps are ignored while a load is still running.
                    update();
                }
            });
            update();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                View view1 = toast.getView();
                view1.setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(),"121","Error: "+e.getMessage());
            } catch (Exception e1) {}
            // Kept in its own try so a failing dismiss cannot escape onViewCreated after the error
            // was already reported.
            try { dismiss(); } catch (Exception e1) {}
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void update(){
        try {
            // While a load is running the call does nothing at all, not even reshowing the
            // indicator.
            if(!loading){
                loading=true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // The Handler binds to the calling thread's looper, which is the main thread for
                // both callers, so the WebView is touched on the UI thread 100 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The lookup and a fresh client happen on every attempt, so each retry
                            // replaces the previous client.
                            webView = view.findViewById(R.id.wv);
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                    try {
                                        retry.setText(R.string.retry);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading=false;
                                        new DBHelper(getContext()).addTrack(getContext(),"121","Received Error");
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                                            View view1 = toast.getView();
                                            view1.setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER,0,0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(),"121","Received Error - Error: "+e.getMessage());
                                        } catch (Exception e1) {}
                                    }
                                }
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    try {
                                        // When an error was reported during this load, the finish
                                        // is ignored and the loading flag stays as the error
                                        // handler left it.
                                        if (retry.getVisibility() == View.VISIBLE) return;
                                        // The outer-class qualifier is needed because the callback
                                        // parameter named view hides the field; the view with id
                                        // rl is made visible only here, after a page finishes
                                        // without an error.
                                        SportFormTypeDialogFragment.this.view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                        retry.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                        loading=false;
                                        new DBHelper(getContext()).addTrack(getContext(),"121","Page Finished");
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                                            View view1 = toast.getView();
                                            view1.setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER,0,0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(),"121","Page Finished - Error: "+e.getMessage());
                                        } catch (Exception e1) {}
                                    }
                                }
                            });
                            // The arguments are joined as they are, so sp=a, fty=b, pe=c gives
                            // formType.jsp?sp=a&fty=b&pe=c, and a missing argument appears as the
                            // text "null".
                            webView.loadUrl("https://203.0.113.10/android16/formType.jsp?sp="+sport+"&fty="+formType+"&pe="+period);
                        } catch (Exception e) {
                            // A setup failure leaves the dialog open in the retry state, unlike
                            // the outer failure paths, which dismiss it.
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading=false;
                                new DBHelper(getContext()).addTrack(getContext(),"121","Error: "+e.getMessage());
                            } catch (Exception e1) {}
                        }
                    }
                },100);

            }
        } catch (Exception e) {
            // Reached only when showing the indicator or scheduling the load fails; the error is
            // reported and the dialog is closed.
            try {
                Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                View view1 = toast.getView();
                view1.setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(),"121","Error: "+e.getMessage());
            } catch (Exception e1) {}
            try { dismiss(); } catch (Exception e1) {}
        }
    }
}
