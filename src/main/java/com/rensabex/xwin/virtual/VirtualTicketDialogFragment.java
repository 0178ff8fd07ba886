/*
 * Hosts a VirtualTicket fragment in a dialog with no title and a transparent window background.
 * onViewCreated logs a "113" Enter track, reads the ticket id from the "tid" argument, and makes
 * the close image log and dismiss. It then adds VirtualTicket to the fl container of the child
 * fragment manager, with "di" set to "1" and the same ticket id. If setup throws, it shows an
 * error toast, logs the message and dismisses itself.
 */
package com.rensabex.xwin.virtual;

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

public class VirtualTicketDialogFragment extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();

        if (window != null)
        {
            // Done before the DialogFragment sets the content view, because requestFeature must
            // come before any content is added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.virtual_ticket_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        try
        {
            new DBHelper(getContext()).addTrack(getContext(), "113", "Enter");

            Bundle b = getArguments();
            // A missing argument bundle throws here and takes the catch path that dismisses the
            // dialog. A missing "tid" key comes back as null and is passed on as null.
            String ticketId = b.getString("tid");

            ImageView cl = view.findViewById(R.id.cl);
            cl.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        new DBHelper(getContext()).addTrack(getContext(), "113", "Close");

                        dismiss();
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            t.getView().setBackgroundResource(R.drawable.toast);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();

                            new DBHelper(getContext()).addTrack(getContext(), "113", "Close - Error: " + e.getMessage());
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }
            });

            Bundle b1 = new Bundle();
            // VirtualTicket always gets "di" as "1" when it is opened from this dialog.
            b1.putString("di", "1");
            b1.putString("tid", ticketId);

            VirtualTicket virtualTicket = new VirtualTicket();
            virtualTicket.setArguments(b1);
            // The child fragment manager ties the ticket view to this dialog's lifetime.
            // commitAllowingStateLoss lets the commit proceed even after the state has been saved.
            getChildFragmentManager().beginTransaction().replace(R.id.fl, virtualTicket).addToBackStack(null).commitAllowingStateLoss();
        }
        catch (Exception e)
        {
            try
            {
                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                t.getView().setBackgroundResource(R.drawable.toast);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();

                new DBHelper(getContext()).addTrack(getContext(), "113", "Error: " + e.getMessage());
            }
            catch (Exception ex)
            {
            }

            // Dismiss has its own try, so a failure while dismissing cannot escape onViewCreated.
            try
            {
                dismiss();
            }
            catch (Exception ex)
            {
            }
        }
    }
}
