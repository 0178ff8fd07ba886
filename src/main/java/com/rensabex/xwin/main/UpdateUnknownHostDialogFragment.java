/*
 * Shows a borderless, title-less dialog that offers three ways out: close, open the app's store
 * listing, or open a fixed web page. Closing, whether by the close image or after a setup failure,
 * dismisses the dialog and finishes the hosting activity as well. The two fonts are loaded once in
 * onViewCreated and shared by the title, body text and both buttons. Each click handler catches
 * its own exceptions and shows the same centered error toast. Any failure while wiring the views
 * shows that toast and closes both the dialog and the activity.
 */
package com.rensabex.xwin.main;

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

import com.rensabex.xwin.R;

public class UpdateUnknownHostDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            // Requested here before onCreateView provides content, since window features cannot be
            // requested once content is set; the transparent background drops the default frame.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Returned unattached; the DialogFragment places the view into the dialog.
        return inflater.inflate(R.layout.update_unknown_host, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One try covers every lookup, cast, font load and listener setup, so a single missing
        // view or asset sends control to the catch at the end.
        try {
            ((ImageView) view.findViewById(R.id.cl)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog is dismissed first and then the host activity is finished;
                        // getActivity() returns null once the fragment is detached, and the
                        // resulting exception lands in the toast branch below.
                        dismiss();
                        getActivity().finish();
                    }
                    catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        catch (Exception ignored) {}
                    }
                }
            });
            // A missing font asset makes createFromAsset throw, which aborts the remaining setup
            // and triggers the outer close path.
            Typeface bebasNeue = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            Typeface aller = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(bebasNeue);
            ((TextView) view.findViewById(R.id.te)).setTypeface(aller);
            Button playStore = view.findViewById(R.id.ps_bu);
            playStore.setTypeface(bebasNeue);
            playStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The store URI carries the package name plus an "r" value from
                        // Math.round(Math.random() * 1000), an integer from 0 to 1000; for
                        // example, 0.4567 gives 456.7, which rounds to 457.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getContext().getPackageName() + "&r="
                                + Math.round(Math.random() * 1000))));
                    }
                    catch (ActivityNotFoundException e) {
                        // No store app installed, fall back to the web page
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" +
                                        getContext().getPackageName())));
                    }
                    catch (Exception e) {
                        // Reached for failures other than a missing handler activity, such as
                        // getContext() returning null, and shows the error toast instead of
                        // opening anything.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        catch (Exception ignored) {}
                    }
                }
            });
            Button link = view.findViewById(R.id.li_bu);
            link.setTypeface(bebasNeue);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A fixed web address is opened in whatever app handles ACTION_VIEW for
                        // it; if none exists, the exception lands in the toast branch.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-site.example/app/")));
                    }
                    catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        catch (Exception ignored) {}
                    }
                }
            });
        }
        catch (Exception e) {
            // The toast is attempted first and errors are swallowed, so the dismiss-and-finish
            // step below always gets a chance to run.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            catch (Exception ignored) {}
            // The activity is finished along with the dialog, matching the close button, so the
            // user is not left on the screen behind a broken dialog.
            try {
                dismiss();
                getActivity().finish();
            }
            catch (Exception ignored) {}
        }
    }
}
