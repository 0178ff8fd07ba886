/*
 * Shows a borderless dialog that hosts a SportGameMixMultipleMatch fragment, passing it the six
 * string arguments this dialog was given. onCreateDialog sets up the window, onCreateView inflates
 * a layout with a close icon and a container, and onViewCreated wires the close icon and then
 * places the child fragment into that container. If setup throws, an error toast is shown, the
 * failure is passed to addTrack under code "87" and the dialog dismisses itself.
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

public class SportGameMixMultipleMatchDialogFragment extends DialogFragment{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // The title feature has to be requested before the dialog gets its content view, so it is
        // done here, before onCreateView's layout is attached to the window.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if(null != window){
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.sport_match_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        try{
            // Each event from this dialog (entry, close, errors) is passed to addTrack with the
            // same code "87" and a different label.
            new DBHelper(getContext()).addTrack(getContext(), "87", "Enter");

            // If the fragment was created without arguments, args is null and the first getString
            // throws; the outer catch then shows the toast and dismisses.
            Bundle args = getArguments();
            String sport = args.getString("sp");
            String matchId = args.getString("mid");
            String formType = args.getString("fty");
            String formTypeTitle = args.getString("ftyt");
            String period = args.getString("pe");
            String periodTitle = args.getString("pet");



            ImageView close = (ImageView) view.findViewById(R.id.cl);
            close.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    try {
                        new DBHelper(getContext()).addTrack(getContext(), "87", "Close");

                        // dismiss() closes only this dialog and its child fragment; nothing is
                        // passed back to the caller.
                        dismiss();
                    } catch (Exception e) {
                        // The error handling is wrapped in its own try so a failing toast or
                        // addTrack call can never escape from the click handler.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "87", "Close - Error: " + e.getMessage());
                        } catch (Exception ex) {}
                    }
                }
            });



            // The child gets a new Bundle with the same six keys, so a key absent from this
            // dialog's arguments arrives in the child as null.
            Bundle arguments = new Bundle();
            arguments.putString("sp", sport);
            arguments.putString("mid", matchId);
            arguments.putString("fty", formType);
            arguments.putString("ftyt", formTypeTitle);
            arguments.putString("pe", period);
            arguments.putString("pet", periodTitle);

            SportGameMixMultipleMatch fragment = new SportGameMixMultipleMatch();
            fragment.setArguments(arguments);
            // commitAllowingStateLoss lets the transaction go through even after the state has
            // been saved, rather than throwing; the child is placed in R.id.fl inside this
            // dialog's own layout.
            getChildFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "87", "Error: " + e.getMessage());
            } catch (Exception ex) {}

            // dismiss() is guarded separately so a failure while closing does not mask the
            // original error.
            try {
                dismiss();
            } catch (Exception ex) {}
        }
    }
}
