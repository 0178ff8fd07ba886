/*
 * Shows one match inside a borderless dialog by hosting a SportMatch fragment in the dialog's own
 * layout. onCreateDialog removes the title and frame, and onCreateView inflates the container.
 * onViewCreated logs entry through DBHelper, forwards seven string arguments to SportMatch and
 * wires the close icon. Any setup failure shows a centered error toast, logs the message and
 * dismisses the dialog.
 */
package com.rensabex.xwin.sport;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;

public class SportMatchDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature must run before the dialog's content is set, so the title is removed here
        // rather than in onViewCreated. The transparent background lets the inflated layout draw
        // its own edges in place of the default frame.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sport_match_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            new DBHelper(getContext()).addTrack(getContext(), "87", "Enter");

            // If no arguments were set, bd is null and the next line throws, so control goes to
            // the catch below, which reports the error and dismisses. A missing key only gives a
            // null string, which is passed on unchanged.
            final Bundle bd = this.getArguments();
            final String sportCode = bd.getString("sp");
            final String tournamentCode = bd.getString("tp");
            final String matchId = bd.getString("mid");
            final String prefixId = bd.getString("fty");
            final String prefixName = bd.getString("ftyt");
            final String eventId = bd.getString("pe");
            final String eventName = bd.getString("pet");

            ImageView close = view.findViewById(R.id.cl);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new DBHelper(getContext()).addTrack(getContext(), "87", "Close");

                        dismiss();
                    } catch (Exception e) {
                        // The inner try swallows errors from the toast or the logging, so the
                        // click handler itself never throws.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            View view = toast.getView();
                            view.setBackgroundResource(R.drawable.toast);

                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "87", "Close - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            });

            // Only these seven keys are copied, so any other argument given to this dialog does
            // not reach SportMatch.
            Bundle args = new Bundle();
            args.putString("sp", sportCode);
            args.putString("tp", tournamentCode);
            args.putString("mid", matchId);
            args.putString("fty", prefixId);
            args.putString("ftyt", prefixName);
            args.putString("pe", eventId);
            args.putString("pet", eventName);
            final SportMatch fragment = new SportMatch();
            fragment.setArguments(args);

            // The child manager ties SportMatch to this dialog's lifetime. commitAllowingStateLoss
            // lets the commit go through even after the host state was saved, at the cost that it
            // can be lost on restore.
            getChildFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                View view1 = toast.getView();
                view1.setBackgroundResource(R.drawable.toast);

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "87", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }

            // Dismiss has its own try, so an error from it cannot escape onViewCreated.
            try {
                dismiss();
            } catch (Exception ex) {
            }
        }
    }
}
