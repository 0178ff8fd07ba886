/*
 * Shows an untitled, borderless dialog whose body hosts a VirtualMatch child fragment, handing it
 * seven string arguments copied under the same keys from the dialog's own arguments. Opening and
 * closing are recorded through DBHelper.addTrack with code "87". Any failure during setup shows a
 * centered error toast, records the message and dismisses the dialog. Setup runs in onViewCreated,
 * after onCreateView has inflated the layout that holds the close image R.id.cl and the child
 * container R.id.fl.
 */
package com.rensabex.xwin.virtual;

import android.app.Dialog;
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
import com.rensabex.xwin.main.DBHelper;

public class VirtualMatchDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();

        if(window != null) {

            // requestFeature has to run before any content is added to the window, which is why it
            // is done here and not after the view is inflated.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own
            // background shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the dialog framework.
        return layoutInflater.inflate(R.layout.virtual_match_dialog, viewGroup, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        super.onViewCreated(v, savedInstanceState);

        try {

            new DBHelper(getContext()).addTrack(getContext(), "87", "Enter");

            // Arguments are read without a null check; if none were set, the resulting exception
            // lands in the outer catch, which shows the toast and dismisses.
            Bundle bundle0 = getArguments();
            String sport = bundle0.getString("sp");
            String type = bundle0.getString("tp");
            String matchId = bundle0.getString("mid");
            String finalType = bundle0.getString("fty");
            String finalTypeTitle = bundle0.getString("ftyt");
            String period = bundle0.getString("pe");
            String periodTitle = bundle0.getString("pet");

            ImageView imageView = v.findViewById(R.id.cl);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        new DBHelper(getContext()).addTrack(getContext(), "87", "Close");

                        dismiss();

                    } catch (Exception e) {

                        // The nested try keeps a failure while reporting the error from escaping
                        // the click handler.
                        try {

                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "87", "Close - Error: " + e.getMessage());

                        } catch (Exception ex) {}
                    }
                }
            });

            // A missing key is copied through as null, since Bundle.getString returns null for it.
            Bundle bundle1 = new Bundle();
            bundle1.putString("sp", sport);
            bundle1.putString("tp", type);
            bundle1.putString("mid", matchId);
            bundle1.putString("fty", finalType);
            bundle1.putString("ftyt", finalTypeTitle);
            bundle1.putString("pe", period);
            bundle1.putString("pet", periodTitle);

            VirtualMatch virtualMatch = new VirtualMatch();
            virtualMatch.setArguments(bundle1);

            // commitAllowingStateLoss lets the transaction go through even after state was saved,
            // at the cost of not restoring it.
            getChildFragmentManager().beginTransaction().replace(R.id.fl, virtualMatch).addToBackStack(null).commitAllowingStateLoss();

        } catch (Exception e) {

            try {

                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "87", "Error: " + e.getMessage());

            } catch (Exception ex) {}

            // Dismissing in its own try means it still runs when the toast or tracking step threw.
            try {
                dismiss();
            } catch (Exception ex) {}
        }
    }
}
