/*
 * Shows the reward list for one game inside a borderless dialog by hosting SportRewardList in
 * R.id.fl. onViewCreated logs entry, reads the game id, type text, game code, total score and the
 * rewards JSON from the arguments, forwards them to the child and wires the close icon to log and
 * dismiss. Any setup failure shows a centered error toast, logs the message and dismisses.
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

import org.json.JSONArray;

public class SportRewardListDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title must be dropped before content is attached, hence here and not in
        // onViewCreated; the transparent background leaves the layout's own shape visible instead
        // of the default frame.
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
        return inflater.inflate(R.layout.sport_reward_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            new DBHelper(getContext()).addTrack(getContext(), "85", "Enter");

            // Without arguments b is null and the reads throw, which goes to the catch below, so
            // the dialog reports and closes rather than showing an empty frame.
            final Bundle b = this.getArguments();
            final String gameId = b.getString("gid");
            final String typeText = b.getString("tyt");
            final String gameCode = b.getString("gc");
            final String totalScore = b.getString("tsc");
            // Parsing here and writing the array back with toString for the child means malformed
            // JSON is caught by this dialog, which then dismisses, before SportRewardList is ever
            // created.
            final JSONArray rewards = new JSONArray(b.getString("res"));

            ImageView close = view.findViewById(R.id.cl);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new DBHelper(getContext()).addTrack(getContext(), "85", "Close");

                        dismiss();
                    } catch (Exception e) {
                        // Errors from the toast or the logging are swallowed so the click handler
                        // never throws.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            View view = toast.getView();
                            view.setBackgroundResource(R.drawable.toast);

                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "85", "Close - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            });

            Bundle args = new Bundle();
            args.putString("gid", gameId);
            args.putString("tyt", typeText);
            args.putString("gc", gameCode);
            args.putString("tsc", totalScore);
            args.putString("res", rewards.toString());
            SportRewardList fragment = new SportRewardList();
            fragment.setArguments(args);

            // The child manager keeps SportRewardList within this dialog's lifetime;
            // commitAllowingStateLoss still commits after state was saved, though the commit can
            // then be lost on restore.
            getChildFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                View view1 = toast.getView();
                view1.setBackgroundResource(R.drawable.toast);

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "85", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }

            // Wrapped on its own so an error from dismiss cannot escape onViewCreated.
            try {
                dismiss();
            } catch (Exception ex) {
            }
        }
    }
}
