/*
 * Shows one page of the jackpot game rules, chosen by the string argument "ty" from "1" to "5". It
 * applies a font from assets, then sets or hides the title, the message and the image for that
 * page. A failure shows an error toast and records the message under track "128", and the fragment
 * stays in place.
 */
package com.rensabex.xwin.sport;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;

public class SportGameJackpotInfo extends Fragment {
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, for
     * example after a configuration change.
     */
    public SportGameJackpotInfo() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sport_game_jackpot_info,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            Bundle bundle=getArguments();
            // A missing arguments Bundle makes this line throw, which the catch turns into the
            // error toast.
            String type=bundle.getString("ty");

            Typeface typeface=Typeface.createFromAsset(getContext().getAssets(),"fonts/Aller_RG.TTF");
            TextView title=view.findViewById(R.id.te1);
            title.setTypeface(typeface);
            TextView message=view.findViewById(R.id.te2);
            message.setTypeface(typeface);
            ImageView image=view.findViewById(R.id.im);
            // Cases "1" to "3" hide the title, while "4" and "5" replace its text. "2" and "5"
            // hide the image. Any other value leaves the inflated layout unchanged.
            switch (type){
                case "1":
                    title.setVisibility(View.GONE);
                    message.setText("Select Host win / Draw / Guest win.");
                    image.setImageResource(R.drawable.sport_game_info_1);
                    break;
                case "2":
                    title.setVisibility(View.GONE);
                    message.setText("You should predict all matches in form.");
                    image.setVisibility(View.GONE);
                    break;
                case "3":
                    title.setVisibility(View.GONE);
                    message.setText("You can choose one, two or three options in each row.");
                    image.setImageResource(R.drawable.sport_game_info_2);
                    break;
                case "4":
                    title.setText("To increase your chance of winning:");
                    message.setText("Choose more two or three options in each row.");
                    image.setImageResource(R.drawable.sport_game_info_3);
                    break;
                case "5":
                    title.setText("Winners:");
                    message.setText("The ones who achieved the highest score in the form.");
                    image.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            // Unlike the error dialog, this handler only reports the failure and leaves the page
            // showing whatever was set before the exception.
            try {
                Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                View view1 = toast.getView();
                view1.setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(),"128","Info - Error: "+e.getMessage());
            } catch (Exception e1) {}
        }

    }
}
