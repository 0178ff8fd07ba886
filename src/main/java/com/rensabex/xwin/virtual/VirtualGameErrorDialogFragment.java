/*
 * Shows a pop-up explaining why a virtual game form was rejected, with the message picked by the
 * "ty" argument. onCreateDialog strips the dialog's title and frame, onCreateView inflates the
 * layout, and onViewCreated records an "Enter" track, wires the close button, applies one font and
 * then fills or hides views case by case. Arguments must carry "ty", and cases "3" and "4" also
 * need "cty" and "mimac". Any failure during setup shows an error toast, records the exception
 * message under track key "129" and dismisses the dialog.
 */
package com.rensabex.xwin.virtual;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.Util;

public class VirtualGameErrorDialogFragment extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if(null != window)
        {
            // requestFeature only works before content is set; onCreateDialog runs before the
            // fragment's inflated view is attached to the dialog, so the title can still be
            // removed here.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background means only what the inflated layout draws is
            // visible, not the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.virtual_game_error, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        try
        {
            // onViewCreated runs each time the view is built, so a rebuilt view records another
            // "Enter" track.
            new DBHelper(getContext()).addTrack(getContext(), "129", "Enter");

            final Bundle bundle = getArguments();

            // A missing arguments bundle or a null "ty" makes the switch below throw a
            // NullPointerException, which the outer catch turns into the error toast and a
            // dismiss.
            String ty = bundle.getString("ty");

            final ImageView cl = view.findViewById(R.id.cl);
            // Close records a "Close" track and then dismisses. If that fails, it shows the error
            // toast and records the exception message, and the inner empty catch keeps a second
            // failure from escaping the click.
            cl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        new DBHelper(getContext()).addTrack(getContext(), "129", "Close");

                        dismiss();
                    }
                    catch(Exception e)
                    {
                        try
                        {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "129", "Close - Error: " + e.getMessage());
                        }
                        catch(Exception e2)
                        {
                        }
                    }
                }
            });

            // One typeface from assets is shared by every text view. A missing asset throws here,
            // before any case runs, and goes to the outer catch.
            Typeface roboto = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

            final TextView te1 = view.findViewById(R.id.te1);
            te1.setTypeface(roboto);

            final TextView te2 = view.findViewById(R.id.te2);
            te2.setTypeface(roboto);

            final LinearLayout mimacp = view.findViewById(R.id.mimacp);
            final ImageView mimaci = view.findViewById(R.id.mimaci);
            final TextView mimac = view.findViewById(R.id.mimac);
            mimac.setTypeface(roboto);

            final TextView te3 = view.findViewById(R.id.te3);
            te3.setTypeface(roboto);

            final ImageView im = view.findViewById(R.id.im);

            // Each case hides the views it does not use. Views a case leaves alone keep their
            // layout visibility, and a "ty" matching no case leaves the layout as inflated apart
            // from the fonts.
            switch(ty)
            {
                case "1":
                    te1.setVisibility(View.GONE);

                    te2.setText("Select Host win / Draw / Guest win.");

                    mimacp.setVisibility(View.GONE);
                    te3.setVisibility(View.GONE);

                    im.setImageResource(R.drawable.virtual_game_info_1);
                    break;

                case "2":
                    te1.setVisibility(View.GONE);

                    te2.setText("You should predict all matches in form.");

                    mimacp.setVisibility(View.GONE);
                    te3.setVisibility(View.GONE);
                    im.setVisibility(View.GONE);
                    break;

                case "3":
                    te1.setVisibility(View.GONE);

                    // In cases "3" and "4", te2 is a lead-in sentence and the amount row mimacp
                    // follows it with an icon and a number.
                    te2.setText("The minimum amount of participation in the game is ");

                    // "cty" selects the icon: 2 gives the coin, 3 gives the gem, and any other
                    // number leaves the layout's image. A missing or non-numeric value throws
                    // NumberFormatException and goes to the outer catch.
                    int cty = Integer.parseInt(bundle.getString("cty"));
                    switch(cty)
                    {
                        case 2:
                            mimaci.setImageResource(R.drawable.coin_v1);
                            break;

                        case 3:
                            mimaci.setImageResource(R.drawable.gem_v1);
                            break;
                    }

                    // "mimac" arrives as text and is parsed to a double before formatting, so
                    // "1500" becomes 1500.0 when passed to Util.format.
                    mimac.setText(Util.format(Double.parseDouble(bundle.getString("mimac"))));

                    mimacp.setVisibility(View.VISIBLE);

                    te3.setText("Increase the amount of your form by increasing the number of ticks in each row.");

                    im.setImageResource(R.drawable.virtual_game_info_2);
                    break;

                case "4":
                    te1.setVisibility(View.GONE);

                    te2.setText("The maximum amount of participation in the game is ");

                    // This reuses the cty variable declared in case "3", which is legal because
                    // all switch cases share one scope. It is assigned here before it is read.
                    cty = Integer.parseInt(bundle.getString("cty"));
                    switch(cty)
                    {
                        case 2:
                            mimaci.setImageResource(R.drawable.coin_v1);
                            break;

                        case 3:
                            mimaci.setImageResource(R.drawable.gem_v1);
                            break;
                    }

                    mimac.setText(Util.format(Double.parseDouble(bundle.getString("mimac"))));

                    mimacp.setVisibility(View.VISIBLE);

                    te3.setText("Decrease the amount of your form by decreasing the number of ticks in each row.");

                    im.setImageResource(R.drawable.virtual_game_info_2);
                    break;

                case "5":
                    te1.setVisibility(View.GONE);

                    te2.setText("Form cost must be between the minimum and maximum cost.");

                    mimacp.setVisibility(View.GONE);
                    te3.setVisibility(View.GONE);
                    im.setVisibility(View.GONE);
                    break;
            }
        }
        catch(Exception e)
        {
            // The toast and tracking are in their own try, so dismiss below is still attempted if
            // either of them fails.
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "129", "Error: " + e.getMessage());
            }
            catch(Exception e2)
            {
            }

            // dismiss sits in a separate try so that a failure there is swallowed too and nothing
            // leaves onViewCreated.
            try
            {
                dismiss();
            }
            catch(Exception e2)
            {
            }
        }
    }
}
