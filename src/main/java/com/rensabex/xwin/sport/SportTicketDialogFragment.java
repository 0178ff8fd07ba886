/*
 * Shows a title-less dialog with a transparent window that embeds a SiteWebView child fragment,
 * which is given a ticket page path built from the "tid" argument. Entry, close and failures are
 * recorded through DBHelper.addTrack under code "113". onCreateDialog prepares the window,
 * onCreateView inflates the layout, and onViewCreated logs entry, wires the close image and
 * commits the child fragment. Any exception during setup shows a centered error toast, logs the
 * message and dismisses the dialog.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.SiteWebView;

public class SportTicketDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // Window features must be requested before content is set, so this runs on the fresh
            // dialog before the fragment's view is attached.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent background removes the default dialog frame, so only the inflated
            // layout's own drawables show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container here, because DialogFragment attaches it
        // itself.
        View view = inflater.inflate(R.layout.sport_ticket_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try{
            DBHelper db = new DBHelper(getContext());
            db.addTrack(getContext(),"113","Enter");

            // Needs arguments from the caller: if they are null, the call throws and the catch
            // below dismisses the dialog. A missing key yields null, which ends up as the text
            // "null" in the path.
            String tid = getArguments().getString("tid");

            ImageView cl = view.findViewById(R.id.cl);
            cl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        DBHelper db = new DBHelper(getContext());
                        db.addTrack(getContext(),"113","Close");

                        dismiss();
                    }catch (Exception ex){
                        // Failures while reporting are swallowed, so the click handler never
                        // throws.
                        try{
                            Toast toast = Toast.makeText(getContext(), R.string.error , Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(),"113","Close" + " - Error: " + ex.getMessage());
                        }catch (Exception ex2){}
                    }
                }
            });

            //Load site
            Bundle args = new Bundle();
            // For example, a tid of "42" gives "/sport/ticket/?tid=42&di=1", which is handed to
            // SiteWebView as its "url" argument.
            String url = "/sport/ticket/?tid="+ tid +"&di=1";
            args.putString("url", url);

            SiteWebView swv = new SiteWebView();
            swv.setArguments(args);
            // commitAllowingStateLoss lets the transaction run even after state is saved, at the
            // risk of it being lost if the fragment is restored.
            getChildFragmentManager().beginTransaction().replace(R.id.fl, swv).addToBackStack(null).commitAllowingStateLoss();
        }
        catch (Exception ex){
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error , Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper db = new DBHelper(getContext());
                db.addTrack(getContext(),"113","Error: " + ex.getMessage());
            }catch (Exception ex2){}

            // Dismissal has its own try, so a failure here cannot escape onViewCreated.
            try{
                dismiss();
            }catch (Exception ex0){}
        }
    }
}
