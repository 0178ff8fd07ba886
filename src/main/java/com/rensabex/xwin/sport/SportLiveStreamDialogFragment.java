/*
 * Shows a web page from the url argument inside a title-less, transparent dialog, with a loading
 * indicator, a retry button and a close icon. onViewCreated wires the buttons and calls update(),
 * which sets loading and schedules the WebView setup and loadUrl 100 ms later. The WebViewClient
 * callbacks report back through the shared fields loading and pageFailed: an error shows retry,
 * and a finished page without a main-frame error reveals the content. Failures are logged through
 * DBHelper.addTrack, and setup failures also show a toast and dismiss the dialog.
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
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.wang.avi.AVLoadingIndicatorView;

public class SportLiveStreamDialogFragment extends DialogFragment {

    private View view;
    private String url;
    private Button retry;
    private AVLoadingIndicatorView progressBar;
    private WebView webView = null;
    /**
     * True from the start of update() until an error or page finish; while set, further update()
     * calls do nothing.
     */
    private boolean loading = false;
    /**
     * Set only by main-frame errors and cleared at each update(), so onPageFinished can tell a
     * failed page from a good one.
     */
    private boolean pageFailed = false;


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // Runs before the fragment's view is attached to the dialog, as requestFeature needs;
            // the transparent background lets the layout's own shape show.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.sport_live_stream, viewGroup, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        try {
            Bundle bundle = getArguments();
            // A missing Bundle throws here and leads to the toast and dismiss below.
            this.url = bundle.getString("url");
            ImageView cl = this.view.findViewById(R.id.cl);
            cl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The close is logged first, then the dialog dismissed; if either fails a
                        // toast is shown instead.
                        new DBHelper(getContext()).addTrack(getContext(), "107", "Close");
                        dismiss();
                    } catch (Exception e) {
                        //Error
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "107", "Close - Error: " + e.getMessage());
                        } catch (Exception ex) {
                            //error
                        }
                    }
                }
            });
            this.progressBar = this.view.findViewById(R.id.pb);
            this.retry = this.view.findViewById(R.id.re);
            this.retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps while a load is running are ignored by the loading guard in update().
                    update();
                }
            });
            update();
        } catch (Exception e) {
            //Error
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "107", "Error: " + e.getMessage());
            } catch (Exception ex) {
                //error
            }
            // The dialog is dismissed after any setup error, since without its views retry cannot
            // work.
            try {
                dismiss();
            } catch (Exception x) {
                //Error
            }
        }
    }


    @Override
    public void onStop() {
        // Adds nothing to the default stop handling.
        super.onStop();
    }


    private void update() {
        try {
            // Example: two quick retry taps; the first sets loading to true, so the second returns
            // at once and only one load is scheduled.
            if (!this.loading) {
                this.loading = true;
                this.pageFailed = false;
                this.progressBar.setVisibility(View.VISIBLE);
                this.retry.setVisibility(View.GONE);
                // new Handler() binds to the looper of the calling thread, here the main thread
                // from the lifecycle or click, so the WebView work runs there after 100 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The same WebView is reconfigured on every retry, each time with a
                            // new client.
                            webView = view.findViewById(R.id.wv);
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.setWebChromeClient(new WebChromeClient());
                            webView.getSettings().setDomStorageEnabled(true);
                            webView.setBackgroundColor(Color.TRANSPARENT);
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                    //Error
                                    try {
                                        // Only main-frame errors mark the page failed; a
                                        // subresource error still shows retry and clears loading,
                                        // but onPageFinished may then reveal the content and hide
                                        // retry again.
                                        if (request.isForMainFrame()) {
                                            pageFailed = true;
                                        }
                                        retry.setText(R.string.retry);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        new DBHelper(getContext()).addTrack(getContext(), "107", "Received Error");
                                    } catch (Exception e) {
                                        //Error
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "107", "Received Error - Error: " + e.getMessage());
                                        } catch (Exception ex) {
                                            //error
                                        }
                                    }
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    //Finish
                                    try {
                                        // After a failed main frame the retry button stays and rl
                                        // remains hidden.
                                        if (pageFailed) {
                                            return;
                                        }
                                        // rl is reached through the fragment's view, because this
                                        // callback's view parameter is the WebView.
                                        SportLiveStreamDialogFragment.this.view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                        retry.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        new DBHelper(getContext()).addTrack(getContext(), "107", "Page Finished");
                                    } catch (Exception e) {
                                        //Error
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "107", "Page Finished - Error: " + e.getMessage());
                                        } catch (Exception ex) {
                                            //error
                                        }
                                    }
                                }
                            });
                            // A null url throws here and lands in the catch below, which offers
                            // retry.
                            webView.loadUrl(url);
                        } catch (Exception e) {
                            //Error
                            try {
                                // Clearing loading lets the retry button start another attempt.
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "107", "Error: " + e.getMessage());
                            } catch (Exception ex) {
                                //error
                            }
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            //Error
            try {
                // Reached if update() itself fails, e.g. when the views were not found; the dialog
                // is then closed.
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "107", "Error: " + e.getMessage());
            } catch (Exception ex) {
                //error
            }
            try {
                dismiss();
            } catch (Exception x) {
                //Error
            }
        }
    }

}
