/*
 * Fills one page of the jackpot game help, picked by the "ty" argument, by setting a heading, a
 * body line and an illustration or hiding them. Only the one font and the fixed per-case strings
 * and images are applied. It records no entry or close tracks; only failures are recorded, under
 * track key "128". On error it shows a toast but stays on screen with whatever state setup had
 * reached.
 */
package com.rensabex.xwin.virtual;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;

public class VirtualGameJackpotInfo extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.virtual_game_jackpot_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        try
        {
            final Bundle bundle = getArguments();

            // Missing arguments or a null "ty" throw a NullPointerException at the switch, which
            // the catch below handles.
            String ty = bundle.getString("ty");

            Typeface roboto = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

            final TextView te1 = view.findViewById(R.id.te1);
            te1.setTypeface(roboto);

            final TextView te2 = view.findViewById(R.id.te2);
            te2.setTypeface(roboto);

            final ImageView im = view.findViewById(R.id.im);

            // Cases "1" to "3" hide the te1 heading, while "4" and "5" set it. A "ty" matching no
            // case leaves the inflated defaults with only the font applied.
            switch(ty)
            {
                case "1":
                    te1.setVisibility(View.GONE);

                    te2.setText("Select Host win / Draw / Guest win.");

                    im.setImageResource(R.drawable.virtual_game_info_1);
                    break;

                case "2":
                    te1.setVisibility(View.GONE);

                    te2.setText("You should predict all matches in form.");

                    // Cases "2" and "5" have no illustration, so the image view is hidden instead
                    // of given a drawable.
                    im.setVisibility(View.GONE);
                    break;

                case "3":
                    te1.setVisibility(View.GONE);

                    te2.setText("You can choose one, two or three options in each row.");

                    im.setImageResource(R.drawable.virtual_game_info_2);
                    break;

                case "4":
                    te1.setText("To increase your chance of winning:");

                    te2.setText("Choose more two or three options in each row.");

                    im.setImageResource(R.drawable.virtual_game_info_3);
                    break;

                case "5":
                    te1.setText("Winners:");

                    te2.setText("The ones who achieved the highest score in the form.");

                    im.setVisibility(View.GONE);
                    break;
            }
        }
        catch(Exception e)
        {
            // This is a plain Fragment, so there is nothing to dismiss. The error toast is shown
            // and the message is recorded with an "Info - Error:" prefix, and an empty catch
            // swallows any failure in doing so.
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "128", "Info - Error: " + e.getMessage());
            }
            catch(Exception e2)
            {
            }
        }
    }
}
