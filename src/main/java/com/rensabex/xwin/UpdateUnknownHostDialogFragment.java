/*
 * Shows a no-title, transparent-window dialog about an unreachable update host and gives three
 * exits. The close icon dismisses the dialog and finishes the host activity. One button opens the
 * app's store listing, and another opens a fixed web page. Both fonts come from assets and are
 * applied to the title, body text and both buttons. Every failure ends in a centered error toast,
 * and a failure during setup also closes the dialog and the activity.
 */
package com.rensabex.xwin;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

// update unknown host dialog fragment
public class UpdateUnknownHostDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.update_unknown_host, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception during setup, such as a missing view, a missing font asset or a detached
        // context, jumps to the final catch.
        try {
            ImageView close = view.findViewById(R.id.cl);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismiss();
                        // Finishing the activity as well as dismissing leaves the user no screen
                        // behind this dialog. If the fragment is already detached, the null
                        // activity throws after dismissing, and the catch below shows the toast.
                        getActivity().finish();
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } catch (Exception ee) {
                        }
                    }
                }
            });

            // Loading a font throws when the asset is missing, so a missing font aborts the whole
            // setup.
            Typeface bebas = Typeface.createFromAsset(getContext().getAssets(), "fonts/bebas_neue.ttf");
            Typeface aller = Typeface.createFromAsset(getContext().getAssets(), "fonts/aller_rg.TTF");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(bebas);
            ((TextView) view.findViewById(R.id.te)).setTypeface(aller);

            Button playStore = view.findViewById(R.id.ps_bu);
            playStore.setTypeface(bebas);
            playStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The r parameter is a rounded random number from 0 to 1000, so a random
                        // value of 0.4567 becomes 456.7 and then 457, making each request's text
                        // differ.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName() + "&r=" + Math.round(Math.random() * 1000))));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } catch (Exception ee) {
                        }
                    }
                }
            });

            Button link = view.findViewById(R.id.li_bu);
            link.setTypeface(bebas);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The page address is fixed in the code and does not follow the installed
                        // package name.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/app/?app=com.rensabex.xwin")));
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } catch (Exception ee) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } catch (Exception ee) {
            }
            // Closing the dialog and finishing the activity after the toast means a half-built
            // dialog is never left on screen.
            try {
                this.dismiss();
                getActivity().finish();
            } catch (Exception ee) {
            }
        }
    }
}
