/*
 * Shows a fixed FAQ page, a title and an HTML-formatted body, each set in a font loaded from the
 * app's assets. update() shows a spinner and hides the retry button, then fills and reveals the
 * text 100 ms later on the main thread. If that fails, the retry button appears and calls update()
 * again. The loading flag blocks a second run while one is pending.
 */
package com.rensabex.xwin.main;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rensabex.xwin.R;
import com.wang.avi.AVLoadingIndicatorView;

public class TutorialFAQ extends Fragment {
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    private View view;
    /**
     * Set true before the delayed run is posted and reset at the end of that run, whatever its
     * outcome, so repeated taps during the 100 ms wait do nothing.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.tutorial_faq, viewGroup, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.view = view;
        try {
            this.progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            (this.retry = (Button) view.findViewById(R.id.re)).setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    TutorialFAQ.this.update();
                }
            });
            this.update();
        } catch (Exception e) {
            try {
                final Toast display = Toast.makeText(this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                display.getView().setBackgroundResource(R.drawable.toast);
                display.setGravity(17, 0, 0);
                display.show();
            } catch (Exception ex) {
            }
        }
    }

    private void update() {
        try {
            if (!this.loading) {
                this.loading = true;
                // 0 is VISIBLE and 8 is GONE.
                this.progressBar.setVisibility(0);
                this.retry.setVisibility(8);
                // A Handler built with no looper uses the current thread's looper, here the main
                // thread, so the run below may change views directly.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            // createFromAsset throws if a font file is missing; the catch below
                            // then shows the retry button instead of the text.
                            final Typeface font = Typeface.createFromAsset(TutorialFAQ.this.getContext().getAssets(), "fonts/BebasNeue.ttf");
                            final Typeface font2 = Typeface.createFromAsset(TutorialFAQ.this.getContext().getAssets(), "fonts/Aller_RG.TTF");
                            final TextView textView = (TextView) TutorialFAQ.this.view.findViewById(R.id.ti);
                            // Html.fromHtml turns the <br/> tags into line breaks and the font
                            // tags into coloured spans.
                            textView.setText(Html.fromHtml("Frequently Asked<br/><font color='#FFCC00'>Questions</font>"));
                            textView.setTypeface(font);
                            final TextView textView2 = (TextView) TutorialFAQ.this.view.findViewById(R.id.de);
                            textView2.setText(Html.fromHtml("<font color='#FFCC00'>Why should I buy football packages?</font><br/>Football packages provide you with a wide range of items. You can enjoy a wide range of football books, as well as participate in football competitions and get the chance to win unique awards. Also, buying packages that represent the card will turn you into a football representative who can make money by selling football products and packages. In fact, you will have the opportunity to take prizes and earn money.<br/><br/><font color='#FFCC00'>Why should my friend or customer buy a football package?</font><br/>In addition to all the features mentioned, such as books, competitions, prizes and the possibility of earning money, when your friend or customer purchases a package with your code:<br/>1- Your customer or friend will receive a discount.<br/>2- You receive the percentage of representation.<br/>3- Your agent also receives the percentage of representation.<br/><br/><font color='#FFCC00'>Can I buy more than one package at a time?</font><br/>Yes, there are no limits in terms of time and quantity to purchase the package. Buying more packages will allow you to use more books and also increase your chance to win exciting football matches.<br/><br/><font color='#FFCC00'>What happens if I do not use my sport or lottery ticket within a given time period?</font><br/>If your deadline for the tournament ends, you will lose your card."));
                            textView2.setTypeface(font2);
                            // The container is made visible only after both texts and fonts are
                            // set, so a half-filled page is never revealed.
                            TutorialFAQ.this.view.findViewById(R.id.rl).setVisibility(0);
                            TutorialFAQ.this.retry.setVisibility(8);
                        } catch (Exception e) {
                            try {
                                // Sets the button label again before showing it, so the button
                                // always reads the retry string.
                                TutorialFAQ.this.retry.setText(R.string.retry);
                                TutorialFAQ.this.retry.setVisibility(0);
                            } catch (Exception ex) {
                            }
                        }
                        // Placed after the try/catch so the spinner is hidden and the flag is
                        // reset on both success and failure, which lets a later retry go through.
                        TutorialFAQ.this.progressBar.setVisibility(8);
                        TutorialFAQ.this.loading = false;
                    }
                }, 100L);
            }
        } catch (Exception e) {
            // Reached only if setting up the delayed run fails; the user sees the shared error
            // toast.
            try {
                final Toast display = Toast.makeText(this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                display.getView().setBackgroundResource(R.drawable.toast);
                display.setGravity(17, 0, 0);
                display.show();
            } catch (Exception ex2) {
            }
        }
    }
}
