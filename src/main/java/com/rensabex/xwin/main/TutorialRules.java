/*
 * Fragment that loads a remote rules page into a WebView, switching between a loading indicator, a
 * retry button and the content area. onViewCreated stores the root view, finds the indicator and
 * retry, and calls update, which the retry button also triggers. update marks an attempt as
 * running, then posts a delayed task that configures the WebView, installs a new client and starts
 * the load. The client's error and finish callbacks clear the shared loading flag, so only one
 * attempt runs at a time. Each stage passes a label to DBHelper.addTrack under one shared first
 * argument.
 */
package com.rensabex.xwin.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rensabex.xwin.R;
import com.wang.avi.AVLoadingIndicatorView;

public class TutorialRules extends Fragment {
    private WebView webView = null;
    /**
     * Guards update: true while an attempt is pending or loading, and reset only by the client
     * callbacks or the runnable's catch block.
     */
    private boolean loading = false;
    private Button retry;
    private AVLoadingIndicatorView progressBar;
    /**
     * Fragment root saved in onViewCreated, which later code uses because the callbacks run after
     * that method has returned.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tutorial_web_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        try {
            // The "Enter" label goes out first, before any view lookup that could throw.
            new DBHelper(getContext()).addTrack(getContext(), "103", "Enter");
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // Tapping retry calls update directly, and it only starts a new load once loading has
            // been cleared.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
            // Starts the first load immediately when the view is created.
            update();
        }
        catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "103", "Error: " + e.getMessage());
            }
            catch (Exception ignored) {}
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void update() {
        try {
            if (!loading) {
                // Raised at once, so any call arriving during the 100 ms delay returns without
                // posting a second runnable.
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // The Handler uses the current thread's Looper, the main thread here, so WebView
                // setup happens on the UI thread after roughly 100 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Every attempt looks up the WebView again and gives it a new client,
                            // so failed is false at the start of each load.
                            webView = view.findViewById(R.id.wv);
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.setWebViewClient(new WebViewClient() {
                                // Belongs to a single attempt. Because WebView calls
                                // onPageFinished even after a load error, this flag keeps the
                                // error UI in place instead of showing the content area.
                                private boolean failed = false;

                                @Override
                                public void onReceivedError(WebView view, WebResourceRequest request,
                                                            WebResourceError error) {
                                    try {
                                        retry.setText(R.string.retry);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        // Set only after the UI updates, so if one of them throws,
                                        // failed stays false and a later onPageFinished goes on to
                                        // show the rl view and hide retry.
                                        failed = true;
                                        new DBHelper(getContext()).addTrack(getContext(), "103", "Received Error");
                                    }
                                    catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "103", "Received Error - Error: " + e.getMessage());
                                        }
                                        catch (Exception ignored) {}
                                    }
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    try {
                                        // An errored attempt stops here and leaves retry showing.
                                        if (failed) return;
                                        // Only a load without a reported error makes the rl view
                                        // visible. The qualified this avoids the view parameter
                                        // that shadows the field.
                                        TutorialRules.this.view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                        retry.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                        // Clearing loading lets a later retry tap start over.
                                        loading = false;
                                        new DBHelper(getContext()).addTrack(getContext(), "103", "Page Finished");
                                    }
                                    catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "103", "Page Finished - Error: " + e.getMessage());
                                        }
                                        catch (Exception ignored) {}
                                    }
                                }
                            });
                            webView.loadUrl("https://203.0.113.10/android16/rules.jsp");
                        }
                        catch (Exception e) {
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "103", "Error: " + e.getMessage());
                            }
                            catch (Exception ignored) {}
                        }
                    }
                }, 100);
            }
        }
        catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "103", "Error: " + e.getMessage());
            }
            catch (Exception ignored) {}
        }
    }
}
