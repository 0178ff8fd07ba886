/*
 * Hosts VirtualRewardList in a dialog with no title and a transparent window background.
 * onViewCreated logs an "85" Enter track, reads the five arguments gid, tyt, gc, tsc and res, and
 * makes the close image log and dismiss. It then passes the same arguments to a new
 * VirtualRewardList placed in the fl container. Any failure during setup shows an error toast,
 * logs the message and dismisses the dialog.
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

import org.json.JSONArray;

public class VirtualRewardListDialogFragment extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();

        if (window != null)
        {
            // Done in onCreateDialog, before the DialogFragment sets the content view, because
            // requestFeature must come before any content is added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.virtual_reward_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        try
        {
            new DBHelper(getContext()).addTrack(getContext(), "85", "Enter");

            Bundle b = getArguments();
            String gameId = b.getString("gid");
            String typeText = b.getString("tyt");
            String gameCode = b.getString("gc");
            String totalScore = b.getString("tsc");
            // Because "res" is parsed here and re-serialised below, a malformed value fails in
            // this dialog, which then dismisses itself, before the list fragment is created.
            JSONArray rewards = new JSONArray(b.getString("res"));

            ImageView cl = view.findViewById(R.id.cl);
            cl.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        new DBHelper(getContext()).addTrack(getContext(), "85", "Close");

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

                            new DBHelper(getContext()).addTrack(getContext(), "85", "Close - Error: " + e.getMessage());
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }
            });

            // These keys must match the ones VirtualRewardList reads in onViewCreated.
            Bundle b1 = new Bundle();
            b1.putString("gid", gameId);
            b1.putString("tyt", typeText);
            b1.putString("gc", gameCode);
            b1.putString("tsc", totalScore);
            b1.putString("res", rewards.toString());

            VirtualRewardList virtualRewardList = new VirtualRewardList();
            virtualRewardList.setArguments(b1);
            // The child fragment manager ties the list to this dialog's lifetime.
            // commitAllowingStateLoss lets the commit proceed even after the state has been saved.
            getChildFragmentManager().beginTransaction().replace(R.id.fl, virtualRewardList).addToBackStack(null).commitAllowingStateLoss();
        }
        catch (Exception e)
        {
            try
            {
                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                t.getView().setBackgroundResource(R.drawable.toast);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();

                new DBHelper(getContext()).addTrack(getContext(), "85", "Error: " + e.getMessage());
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
