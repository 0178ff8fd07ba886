/*
 * Lets the user pick a date in a dialog and writes it into a text view that belongs to the host
 * activity, not to the dialog's own layout. onViewCreated finds that view (id bi, or da when bi is
 * absent), preloads the picker from its year-month-day text, and wires the button so a tap writes
 * the picked date back and dismisses. onDismiss then forwards to the listener stored by
 * setOnDismissListener, so the caller can react once the text is set. Setup exceptions show an
 * error toast, pass a message with code "82" to DBHelper.addTrack and close the dialog.
 */
package com.rensabex.xwin.user;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.Util;

public class DatePickerDialogFragment extends DialogFragment
{
    private DialogInterface.OnDismissListener onDismissListener;
    private DatePicker datePicker;
    private TextView textView;

    /**
     * Call this before the dialog is dismissed for the callback to fire; passing null disables
     * forwarding.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener)
    {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.date_picker, parent, false);
    }

    @Override
    public void onViewCreated(final View itemView, Bundle savedInstanceState)
    {
        super.onViewCreated(itemView, savedInstanceState);

        try
        {
            new DBHelper(getContext()).addTrack(getContext(), "82", "Enter");
            getDialog().setTitle(getResources().getString(R.string.datePicker));
            FragmentActivity activity = getActivity();

            // activity.findViewById searches the host activity's views, so the target lies outside
            // this dialog; bi wins when both ids exist.
            textView = (TextView) (activity.findViewById(R.id.bi) != null ? activity.findViewById(R.id.bi) : activity.findViewById(R.id.da));
            Typeface lato = Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");

            datePicker = (DatePicker) itemView.findViewById(R.id.da);
            // The preload runs only when Util.isNull does not flag the trimmed text.
            if(!Util.isNull(textView.getText().toString().trim()))
            {
                    // Text is expected as year-month-day: "1990-07-05" gives updateDate(1990, 6,
                    // 5), since DatePicker months count from 0; text in another form throws and
                    // reaches the outer catch, which closes the dialog.
                    String sp[] = textView.getText().toString().trim().split("-");
                    datePicker.updateDate(Integer.parseInt(sp[0]), Integer.parseInt(sp[1]) - 1, Integer.parseInt(sp[2]));
            }

            Button set = (Button) itemView.findViewById(R.id.bu);
            set.setTypeface(lato);

            set.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Month and day are zero-padded to two digits: year 2001, month index 2
                        // and day 9 give "2001-03-09", the same form the preload above parses.
                        String date = datePicker.getYear() + "-" + (datePicker.getMonth() + 1 < 10 ? "0" : "") + (datePicker.getMonth() + 1) + "-" +  (datePicker.getDayOfMonth() >= 10 ? "" : "0") + datePicker.getDayOfMonth();
                        textView.setText(date);
                        new DBHelper(getContext()).addTrack(getContext(), "82", "Set");
                        // Dismissal comes after the text is set, so the forwarded dismiss listener
                        // already sees the new date.
                        dismiss();
                    }
                    catch(Exception ex)
                    {
                        try
                        {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "82", "Set - Error: " + ex.getMessage());
                        }
                        catch(Exception e)
                        {
                        }
                    }
                }
            });
        }
        catch(Exception ex)
        {
            // Reporting and dismissing sit in separate try blocks so a failing toast or track call
            // still lets the dialog close.
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "82", "Error: " + ex.getMessage());
            }
            catch(Exception e)
            {
            }
            try
            {
                dismiss();
            }
            catch(Exception e)
            {
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // Called after super.onDismiss, so the caller is notified once the dialog itself has been
        // dismissed, whether it closed through the button or another way.
        if(onDismissListener != null)
            onDismissListener.onDismiss(dialog);
    }
}
