/*
 * Shows a borderless dialog that loads a remote how-to-play page into a WebView and lets the user
 * close it or retry a failed load. onViewCreated wires the close icon and the retry button, then
 * starts the first load through update. update and the WebViewClient callbacks share the loading
 * flag: update sets it and shows the progress indicator, and the error or page-finished callback
 * clears it and replaces the indicator with either the retry button or the page content. Each
 * outcome is logged through DBHelper.addTrack under code "102", and any exception shows a centered
 * error toast.
 */
package com.rensabex.xwin.main;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;
import com.wang.avi.AVLoadingIndicatorView;

public class TutorialHowToPlayDialogFragment extends DialogFragment {
    private View view;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    private WebView webView = null;
    /**
     * Guards update against overlapping loads; it stays true from the moment a load is requested
     * until a callback or the runnable's catch block resets it.
     */
    private boolean loading = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Letting the superclass build the dialog keeps the usual DialogFragment handling; only
        // the window decoration is changed afterwards.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature only works before content is added to the window, which is why it
            // runs here, before onCreateView's layout is attached.
            window.requestFeature(Window.FEATURE_NO_TITLE); // タイトル非表示
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景を透明
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tutorial_how_to_play_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept in a field because the delayed runnable and onPageFinished need the root view after
        // this method has returned.
        this.view = view;
        try {
            // A missing view here throws, and the outer catch then closes the dialog.
            ImageView cancel = view.findViewById(R.id.cl);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The close is logged before dismiss, so a failure while logging skips the
                        // dismiss and falls into the error toast instead.
                        new DBHelper(getContext()).addTrack(getContext(), "102", "Close");
                        dismiss();
                    } catch (Exception e) {
                        // Reporting is wrapped again so that a failed toast or log cannot crash
                        // the click handler.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "102", "Close - Error: " + e.getMessage());
                        } catch (Exception e2) {}
                    }
                }
            });
            // The indicator and the retry button must be assigned before update runs, because
            // update touches both at once.
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update();
                }
            });
            // Starts the first load automatically, so the retry button is only needed after a
            // failure.
            update();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "102", "Error: " + e.getMessage());
            } catch (Exception e2) {}
            // After any setup failure the dialog is closed instead of being left half-wired;
            // dismiss is guarded because it can also throw.
            try {
                dismiss();
            } catch (Exception e2) {}
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Begins a page load unless one is already in progress. For example, if the user taps retry
     * twice quickly, the first tap sets loading and posts the load, and the second tap finds
     * loading true and does nothing.
     */
    private void update() {
        try {
            if (!loading) {
                // アップデート中の場合、状態は変更しない
                loading = true;

                // 処理開始のため、プログレスバーの表示とボタンの非表示
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // タイマーでメインスレッド処理（遅延実行）
                Handler handler = new Handler();
                // The runnable runs on the calling thread's Looper, here the main thread, 100 ms
                // after update returns, so the WebView is looked up and loaded only at that point.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // WebView処理（viewが必要になる）
                            webView = (WebView) view.findViewById(R.id.wv);
                            // The page needs JavaScript enabled; this is set again on every retry,
                            // along with a fresh client.
                            webView.getSettings().setJavaScriptEnabled(true);

                            // WebViewClientを登録
                            webView.setWebViewClient(new WebViewClient() {
                                // Belongs to this client instance only. Because each update
                                // installs a new client, the flag starts false again on every
                                // retry.
                                private boolean failed = false;

                                @Override
                                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                    try {
                                        // リトライボタン表示、プログレスバーの非表示
                                        retry.setText(R.string.retry);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        // Clearing loading here lets the retry button start a new
                                        // update.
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
                                        // If onPageFinished arrives after an error was reported to
                                        // this same client, the retry state set by onReceivedError
                                        // is left as it is, and the content is not revealed.
                                        if (failed) {
                                            return;
                                        }
                                        // 処理完了のため、リトライボタンの非表示とプログレスバーの非表示
                                        TutorialHowToPlayDialogFragment.this.view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                        // The view rl is made visible only on a finish with no
                                        // error, so the page content appears only after a load has
                                        // completed.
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
                            // Covers failures while setting up the WebView itself; the UI falls
                            // back to the retry state so the user can try again.
                            try {
                                // リトライボタン表示、プログレスバーの非表示
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                // Without this reset, loading would stay true and every later
                                // retry tap would be ignored.
                                loading = false;

                                new DBHelper(getContext()).addTrack(getContext(), "102", "Error: " + e.getMessage());
                            } catch (Exception e2) {}
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            // Failures before the load is posted show the toast and then close the dialog, just as
            // setup failures in onViewCreated do.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "102", "Error: " + e.getMessage());
            } catch (Exception e2) {}
            try {
                dismiss();
            } catch (Exception e2) {}
        }
    }
}
