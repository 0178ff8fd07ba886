/*
 * Shows a remote page inside a WebView, with a loading indicator while it loads and a retry button
 * when it fails. onViewCreated wires the retry button and calls update(), which uses the loading
 * flag to run one load at a time and, after a 100 ms delay, gives the WebView a fresh
 * WebViewClient and loads the page. The client's error and finish callbacks restore the controls
 * and clear loading, and each step records a track entry tagged "18" through DBHelper.
 */
package com.rensabex.xwin.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rensabex.xwin.R;
import com.wang.avi.AVLoadingIndicatorView;

public class TutorialAboutUs extends Fragment {
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Root view kept from onViewCreated so the delayed runnable and the client callbacks can look
     * up views later.
     */
    private View view;
    private WebView webView = null;
    /**
     * True from the start of a load until the client reports an error or a finished page, or setup
     * fails; update() does nothing while it is set, so repeated retry taps do not start parallel
     * loads.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.tutorial_web_view, viewGroup, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.view = view;
        try {
            final DBHelper dbHelper = new DBHelper(this.getContext());
            dbHelper.addTrack(this.getContext(), "18", "Enter");
            this.progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            (this.retry = (Button) view.findViewById(R.id.re)).setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    // Retrying reruns the whole update(), which is a no-op while a load is still
                    // in progress.
                    TutorialAboutUs.this.update();
                }
            });
            this.update();
        } catch (Exception e) {
            try {
                // A setup failure shows a short error toast with the toast drawable as background,
                // centred because gravity 17 is CENTER.
                final Toast display = Toast.makeText(this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                display.getView().setBackgroundResource(R.drawable.toast);
                display.setGravity(17, 0, 0);
                display.show();
                final DBHelper dbHelper2 = new DBHelper(this.getContext());
                dbHelper2.addTrack(this.getContext(), "18", "Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Switches to the loading state at once by showing the indicator (0 is VISIBLE) and hiding
     * retry (8 is GONE); the WebView setup is posted 100 ms later through a Handler on the calling
     * thread.
     */
    private void update() {
        try {
            if (!this.loading) {
                this.loading = true;
                this.progressBar.setVisibility(0);
                this.retry.setVisibility(8);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            TutorialAboutUs.this.webView = (WebView) TutorialAboutUs.this.view.findViewById(R.id.wv);
                            // JavaScript is enabled for the loaded page.
                            TutorialAboutUs.this.webView.getSettings().setJavaScriptEnabled(true);
                            // A new client per attempt gives each retry its own failed flag, so an
                            // error in an earlier attempt does not block the next successful
                            // finish.
                            TutorialAboutUs.this.webView.setWebViewClient(new WebViewClient() {
                                // Set by onReceivedError so that a later onPageFinished for the
                                // same failed load leaves the retry state showing instead of
                                // revealing the page.
                                private boolean failed = false;

                                public void onReceivedError(final WebView webView, final WebResourceRequest webResourceRequest, final WebResourceError webResourceError) {
                                    try {
                                        this.failed = true;
                                        TutorialAboutUs.this.retry.setText(R.string.retry);
                                        TutorialAboutUs.this.retry.setVisibility(0);
                                        TutorialAboutUs.this.progressBar.setVisibility(8);
                                        TutorialAboutUs.this.loading = false;
                                        final DBHelper dbHelper = new DBHelper(TutorialAboutUs.this.getContext());
                                        dbHelper.addTrack(TutorialAboutUs.this.getContext(), "18", "Received Error");
                                    } catch (Exception e) {
                                        try {
                                            final Toast display = Toast.makeText(TutorialAboutUs.this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            display.getView().setBackgroundResource(R.drawable.toast);
                                            display.setGravity(17, 0, 0);
                                            display.show();
                                            final DBHelper dbHelper2 = new DBHelper(TutorialAboutUs.this.getContext());
                                            dbHelper2.addTrack(TutorialAboutUs.this.getContext(), "18", "Received Error - Error: " + e.getMessage());
                                        } catch (Exception ex) {
                                        }
                                    }
                                }

                                public void onPageFinished(final WebView webView, final String s) {
                                    if (this.failed) {
                                        return;
                                    }
                                    try {
                                        // The rl container is made visible only here, on a load
                                        // that reported no error.
                                        TutorialAboutUs.this.view.findViewById(R.id.rl).setVisibility(0);
                                        TutorialAboutUs.this.retry.setVisibility(8);
                                        TutorialAboutUs.this.progressBar.setVisibility(8);
                                        TutorialAboutUs.this.loading = false;
                                        final DBHelper dbHelper = new DBHelper(TutorialAboutUs.this.getContext());
                                        dbHelper.addTrack(TutorialAboutUs.this.getContext(), "18", "Page Finished");
                                    } catch (Exception e) {
                                        try {
                                            final Toast display = Toast.makeText(TutorialAboutUs.this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            display.getView().setBackgroundResource(R.drawable.toast);
                                            display.setGravity(17, 0, 0);
                                            display.show();
                                            final DBHelper dbHelper2 = new DBHelper(TutorialAboutUs.this.getContext());
                                            dbHelper2.addTrack(TutorialAboutUs.this.getContext(), "18", "Page Finished - Error: " + e.getMessage());
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            });
                            TutorialAboutUs.this.webView.loadUrl("https://203.0.113.10/android16/aboutUs.jsp");
                        } catch (Exception e) {
                            try {
                                // If configuring or loading the WebView throws, the same retry
                                // state as a load error is restored, so the user can try again.
                                TutorialAboutUs.this.retry.setText(R.string.retry);
                                TutorialAboutUs.this.retry.setVisibility(0);
                                TutorialAboutUs.this.progressBar.setVisibility(8);
                                TutorialAboutUs.this.loading = false;
                                final DBHelper dbHelper3 = new DBHelper(TutorialAboutUs.this.getContext());
                                dbHelper3.addTrack(TutorialAboutUs.this.getContext(), "18", "Error: " + e.getMessage());
                            } catch (Exception ex3) {
                            }
                        }
                    }
                }, 100L);
            }
        } catch (Exception e) {
            try {
                final Toast display = Toast.makeText(this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                display.getView().setBackgroundResource(R.drawable.toast);
                display.setGravity(17, 0, 0);
                display.show();
                final DBHelper dbHelper2 = new DBHelper(this.getContext());
                dbHelper2.addTrack(this.getContext(), "18", "Error: " + e.getMessage());
            } catch (Exception ex2) {
            }
        }
    }
}
