/*
 * Shows a how-to-play page in a WebView inside a fragment, with a loading indicator while it loads
 * and a retry button when loading fails. onViewCreated wires the retry button to update and calls
 * update once. update shows the indicator, then after a short delay loads the page and installs a
 * WebViewClient whose callbacks end the load by either revealing the content container or showing
 * retry. The loading and failed flags are shared between update and those callbacks and gate
 * repeat starts and the finish path. Each outcome is recorded through DBHelper.addTrack under the
 * tag 102, and unexpected exceptions show a centered error toast.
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

public class TutorialHowToPlay extends Fragment {
    /**
     * Root view kept from onViewCreated so the delayed Runnable and the page-finished callback can
     * still look up child views even where a parameter named view shadows it.
     */
    private View view;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    private WebView webView = null;
    /**
     * True from the start of update until a callback or the catch path ends the load; while true,
     * update does nothing, so repeated retry taps cannot start overlapping loads.
     */
    private boolean loading = false;
    /**
     * Set by onReceivedError so that a later onPageFinished for the same load leaves the retry
     * button showing instead of revealing the content.
     */
    private boolean failed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tutorial_web_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;
        try {
            // If this log call or any lookup below throws, the catch shows the error toast and
            // logs the exception message, and no load is started.
            new DBHelper(getContext()).addTrack(getContext(), "102", "Enter");
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update();
                }
            });
            update();
        } catch (Exception e) {
            // The inner catch swallows any failure while reporting, so an error report itself
            // never propagates out of the lifecycle callback; the same pattern repeats in every
            // catch below.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "102", "Error: " + e.getMessage());
            } catch (Exception e2) {}
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void update() {
        try {
            if (!loading) {
                // アップデート中の場合、状態は変更しない
                loading = true;
                // Cleared here so an error flag left from a previous failed attempt does not
                // suppress the finish handling of this retry.
                failed = false;

                // 処理開始のため、プログレスバーの表示とボタンの非表示
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // タイマーでメインスレッド処理（遅延実行）
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // WebView処理（viewが必要になる）
                            webView = (WebView) view.findViewById(R.id.wv);
                            webView.getSettings().setJavaScriptEnabled(true);

                            // WebViewClientを登録
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                    try {
                                        // リトライボタン表示、プログレスバーの非表示
                                        retry.setText(R.string.retry);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        // Clearing loading lets the retry button start a new
                                        // attempt through update.
                                        loading = false;
                                        failed = true;

                                        new DBHelper(getContext()).addTrack(getContext(), "102", "Received Error");
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            new DBHelper(getContext()).addTrack(getContext(), "102", "Received Error - Error: " + e.getMessage());
                                        } catch (Exception e2) {}
                                    }
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    try {
                                        // An error already reported for this load has shown retry;
                                        // returning keeps the content container hidden and the
                                        // state as the error path left it.
                                        if (failed) {
                                            return;
                                        }
                                        // 処理完了のため、リトライボタンの非表示とプログレスバーの非表示
                                        TutorialHowToPlay.this.view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                        retry.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);

                                        loading = false;

                                        new DBHelper(getContext()).addTrack(getContext(), "102", "Page Finished");
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            new DBHelper(getContext()).addTrack(getContext(), "102", "Page Finished - Error: " + e.getMessage());
                                        } catch (Exception e2) {}
                                    }
                                }
                            });

                            // 読み込み開始
                            webView.loadUrl("https://203.0.113.10/android16/howToPlay.jsp");
                        } catch (Exception e) {
                            // Unlike onReceivedError this path leaves failed unset; the next
                            // update clears it anyway before starting again.
                            try {
                                // リトライボタン表示、プログレスバーの非表示
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;

                                new DBHelper(getContext()).addTrack(getContext(), "102", "Error: " + e.getMessage());
                            } catch (Exception e2) {}
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "102", "Error: " + e.getMessage());
            } catch (Exception e2) {}
        }
    }
}
