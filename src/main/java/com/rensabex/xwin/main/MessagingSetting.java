/*
 * Shows the messaging_setting layout with a short delayed styling step. On view creation it
 * records an entry track, sets the font of the ti view, wires the retry button and starts update.
 * update hides the retry button, shows the loading indicator and, 100 ms later on the same thread,
 * applies two typefaces to pairs of text views and reveals the rl container. If that step fails,
 * the retry button comes back with retry text, and pressing it runs update again. The loading
 * flag, shared by update and its delayed task, stops a second call from scheduling a parallel run.
 */
package com.rensabex.xwin.main;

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

import androidx.fragment.app.Fragment;

import com.rensabex.xwin.R;
import com.wang.avi.AVLoadingIndicatorView;

public class MessagingSetting extends Fragment {
    /**
     * Kept from onViewCreated so that the delayed task in update can still find views after
     * onViewCreated has returned.
     */
    private View view;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * True from the moment update schedules its task until that task finishes. While it is true,
     * further update calls do nothing.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.messaging_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        try {
            // Recorded before any view setup. If recording throws, the catch below shows the error
            // toast and nothing after this line runs.
            new DBHelper(getContext()).addTrack(getContext(), "138", "Enter");
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(typeface);

            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);

            // The first load and every retry go through the same update, whose loading guard
            // ignores taps while a run is pending.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            update();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "138", "Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Nothing is fetched here. The delayed task only sets typefaces and visibility, so a retry
     * just repeats that styling step.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // new Handler() binds to the calling thread's looper, which is the main thread
                // here because update runs from onViewCreated and from a click. That lets the task
                // touch views, and the delay keeps the indicator visible for at least 100 ms.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Both typefaces are read from assets again on every run. Once
                                    // the fragment is detached, getContext() returns null, so this
                                    // throws and takes the retry path below.
                                    Typeface typefaceB = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                                    Typeface typefaceR = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                                    ((TextView) view.findViewById(R.id.me_ti)).setTypeface(typefaceB);
                                    ((TextView) view.findViewById(R.id.me_de)).setTypeface(typefaceR);
                                    ((TextView) view.findViewById(R.id.me_ti)).setTypeface(typefaceB);
                                    ((TextView) view.findViewById(R.id.me_de)).setTypeface(typefaceR);
                                    ((TextView) view.findViewById(R.id.fe_ti)).setTypeface(typefaceB);
                                    ((TextView) view.findViewById(R.id.fe_de)).setTypeface(typefaceR);
                                    ((TextView) view.findViewById(R.id.fo_ti)).setTypeface(typefaceB);
                                    ((TextView) view.findViewById(R.id.fo_de)).setTypeface(typefaceR);
                                    ((TextView) view.findViewById(R.id.sp_ga_re_ti)).setTypeface(typefaceB);
                                    ((TextView) view.findViewById(R.id.sp_ga_re_de)).setTypeface(typefaceR);
                                    ((TextView) view.findViewById(R.id.sp_ga_de_ti)).setTypeface(typefaceB);
                                    ((TextView) view.findViewById(R.id.sp_ga_de_de)).setTypeface(typefaceR);
                                    ((TextView) view.findViewById(R.id.ga_lo_re_ti)).setTypeface(typefaceB);
                                    ((TextView) view.findViewById(R.id.ga_lo_re_de)).setTypeface(typefaceR);
                                    ((TextView) view.findViewById(R.id.ga_di_re_ti)).setTypeface(typefaceB);
                                    ((TextView) view.findViewById(R.id.ga_di_re_de)).setTypeface(typefaceR);
                                    ((TextView) view.findViewById(R.id.vi_ga_re_ti)).setTypeface(typefaceB);
                                    ((TextView) view.findViewById(R.id.vi_ga_re_de)).setTypeface(typefaceR);
                                    ((TextView) view.findViewById(R.id.vi_ga_de_ti)).setTypeface(typefaceB);
                                    ((TextView) view.findViewById(R.id.vi_ga_de_de)).setTypeface(typefaceR);
                                    ((TextView) view.findViewById(R.id.ag_bo_ti)).setTypeface(typefaceB);
                                    ((TextView) view.findViewById(R.id.ag_bo_de)).setTypeface(typefaceR);
                                    ((TextView) view.findViewById(R.id.ga_sl_re_ti)).setTypeface(typefaceB);
                                    ((TextView) view.findViewById(R.id.ga_sl_re_de)).setTypeface(typefaceR);
                                    ((TextView) view.findViewById(R.id.up_ti)).setTypeface(typefaceB);
                                    ((TextView) view.findViewById(R.id.up_de)).setTypeface(typefaceR);

                                    // rl becomes visible only after every lookup above has
                                    // succeeded. A missing view or an unreadable font leaves it
                                    // hidden.
                                    view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    try {
                                        // The retry button reappears only on failure, and it gets
                                        // its retry text here.
                                        retry.setText(R.string.retry);
                                        retry.setVisibility(View.VISIBLE);
                                        new DBHelper(getContext()).addTrack(getContext(), "138", "Error: " + e.getMessage());
                                    } catch (Exception ex) {
                                    }
                                }

                                // Runs after both the success and the failure path, so the
                                // indicator is hidden and loading is reset, which lets the next
                                // update call proceed.
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                            }
                        }, 100);
            }
        } catch (Exception e) {
            // Reached if showing the indicator or posting the task throws. The user sees the error
            // toast, and the message is recorded under the same "138" code.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "138", "Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }
}
