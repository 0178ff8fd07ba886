/*
 * Shows a win result in a borderless dialog. The caller passes two string arguments: "rety" picks
 * the icon and "re" holds the amount, which is parsed and formatted. The dialog closes itself
 * after ten seconds. On any failure it shows an error toast, records a track entry and dismisses.
 * A listener set beforehand is told when the dialog goes away.
 */
package com.rensabex.xwin.game.slot;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.Util;

public class SlotWinDialogFragment extends DialogFragment {

    /**
     * Optional caller callback forwarded from onDismiss; when null, nobody is notified.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // Drops the title bar and the default window background so only the inflated layout
            // shows; the feature is requested here, before the fragment attaches its view.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment attaches the returned view itself.
        return inflater.inflate(R.layout.game_slot_win, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView rei;
        TextView re;

        try {

            // Missing arguments or a non-numeric type or amount throw here or below and land in
            // the catch block.
            Bundle arguments = getArguments();
            String rety = arguments.getString("rety");
            String ree = arguments.getString("re");

            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            rei = view.findViewById(R.id.rei);
            // A type of 2 shows the coin and 3 shows the gem; any other number keeps the layout's
            // image.
            switch (Integer.parseInt(rety)) {
                case 2:
                    rei.setImageResource(R.drawable.coin_v1);
                    break;
                case 3:
                    rei.setImageResource(R.drawable.gem_v1);
                    break;
            }

            re = view.findViewById(R.id.re);
            // For example, "1500" parses to 1500.0 before Util.format builds the displayed text.
            re.setText(Util.format(Double.parseDouble(ree)));
            re.setTypeface(typeface);

            // Close the dialog automatically after ten seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Swallowed because the fragment may already be dismissed or detached when
                        // the delay ends.
                        dismiss();
                    } catch (Exception e) {
                    }
                }
            }, 10000);

        } catch (Exception e) {

            try {

                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Logging is best effort, so a failure in the toast or here skips the rest
                // silently.
                new DBHelper(getContext()).addTrack(getContext(), "150", "Win - Error: " + e.getMessage());

            } catch (Exception ex) {
            }

            // Kept in its own try so the dialog still closes when the toast or logging failed.
            try {
                dismiss();
            } catch (Exception ex) {
            }

        }

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The superclass cleanup runs before the caller's listener sees the dismissal.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

}
