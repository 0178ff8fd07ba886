/*
 * Shows a borderless, title-less info dialog whose only control is a close image. Tapping it
 * records a track entry through DBHelper with code "83" and then dismisses the dialog. Every
 * failure, whether during wiring or on click, falls back to a centered error toast plus another
 * "83" track entry. The outer failure path also dismisses the dialog.
 */
package com.rensabex.xwin.main;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;

public class UpdateInfoDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            // Window features must be requested before any content is added to the window, so it
            // is done here right after the base dialog is created and before onCreateView supplies
            // the layout.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background removes the default dialog frame, so only the
            // inflated layout's own drawing is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the returned view to the dialog
        // itself.
        return inflater.inflate(R.layout.update_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If R.id.cl is absent or not an ImageView, the cast or setOnClickListener throws here and
        // control jumps to the outer catch.
        try {
            ((ImageView) view.findViewById(R.id.cl)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The track entry is written before dismiss(), so if addTrack throws, the
                        // dialog stays open and the error path runs instead.
                        new DBHelper(getContext()).addTrack(getContext(), "83", "Info - Close");
                        dismiss();
                    }
                    catch (Exception e) {
                        // The whole error report sits in its own try so a failure while showing
                        // the toast or logging cannot escape the click handler.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "83", "Info - Close - Error: " + e.getMessage());
                        }
                        catch (Exception ignored) {}
                    }
                }
            });
        }
        catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "83", "Info - Error: " + e.getMessage());
            }
            catch (Exception ignored) {}
            // dismiss() is guarded separately so the dialog still closes even when the toast or
            // the track entry above failed.
            try {
                dismiss();
            }
            catch (Exception ignored) {}
        }
    }
}
