/*
 * Shows a borderless dialog that hosts a child User fragment for the username passed under "un".
 * It logs an "Enter" track event under code "112" when its view is created, and a "Close" event
 * when the close image is tapped. onCreateDialog prepares the window, onCreateView inflates the
 * layout, and onViewCreated wires the close button and inserts the child fragment. Any failure
 * shows a centered error toast, logs the exception message under the same code, and dismisses the
 * dialog.
 */
package com.rensabex.xwin.user;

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
import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;

public class UserDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature must run before the dialog's content is set, which is why it happens
            // here rather than once the view exists.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            new DBHelper(getContext()).addTrack(getContext(), "112", "Enter");
            // If no arguments were set, this throws, and the outer catch shows the error toast and
            // dismisses.
            String username = getArguments().getString("un");

            ImageView cl = view.findViewById(R.id.cl);
            cl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        new DBHelper(getContext()).addTrack(getContext(), "112", "Close");
                        UserDialogFragment.this.dismiss();
                    } catch (Exception e2) {
                        try {
                            Toast toastError = Toast.makeText(UserDialogFragment.this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toastError.getView().setBackgroundResource(R.drawable.toast);
                            toastError.setGravity(Gravity.CENTER, 0, 0);
                            toastError.show();
                            // Logging comes after the toast, so if building or showing the toast
                            // throws, nothing is logged and the failure is swallowed.
                            new DBHelper(getContext()).addTrack(getContext(), "112", "Close - Error: " + e2.getMessage());
                        } catch (Exception e1) {
                        }
                    }
                }
            });

            // The child receives "di" set to "1" plus the same username this dialog was given.
            Bundle bundle = new Bundle();
            bundle.putString("di", "1");
            bundle.putString("un", username);

            User user = new User();
            user.setArguments(bundle);
            // The child fragment manager ties the User fragment to this dialog's lifetime;
            // commitAllowingStateLoss lets the commit go ahead even after state has been saved.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl, user)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } catch (Exception ex) {
            try {
                Toast toastError = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toastError.getView().setBackgroundResource(R.drawable.toast);
                toastError.setGravity(Gravity.CENTER, 0, 0);
                toastError.show();
                new DBHelper(getContext()).addTrack(getContext(), "112", "Error: " + ex.getMessage());
            } catch (Exception e3) {
            }
            // dismiss sits in its own try, so it still runs when the toast or logging above fails.
            try {
                dismiss();
            } catch (Exception e3) {
            }
        }
    }
}
