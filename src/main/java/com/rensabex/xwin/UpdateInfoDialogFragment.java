/*
 * Shows a closable update notice as a dialog with no title and a transparent window, so only the
 * inflated layout's own drawing is visible. The close icon dismisses the dialog. If wiring fails
 * or dismissing throws, the user sees a centered error toast, the error message is sent through
 * the tracking helper, and any failure while reporting is ignored.
 */
package com.rensabex.xwin;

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

// update info dialog fragment
public class UpdateInfoDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        if (window != null) {
            // The feature is requested before the fragment's view becomes the dialog content,
            // because the platform rejects feature requests once content has been added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background stops the default dialog frame from showing around
            // the layout's edges.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here because the dialog fragment places it in the dialog
        // itself.
        return inflater.inflate(R.layout.update_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // If the layout lacks this id, the listener call throws and the outer catch reports
            // the error and closes the dialog.
            ImageView close = view.findViewById(R.id.cl);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismiss();
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // The tracked text carries the exception message, which may be the
                            // text null when the exception has none.
                            Util.sendTrack(getContext(), "UpdateInfo - Close - Error: " + e.getMessage());
                        } catch (Exception ee) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Reporting and dismissing sit in separate try blocks so a failed toast still lets the
            // dialog close.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "UpdateInfo - Error: " + e.getMessage());
            } catch (Exception ee) {
            }
            try {
                this.dismiss();
            } catch (Exception ee) {
            }
        }
    }
}
