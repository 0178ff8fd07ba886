/*
 * Shows a borderless popup explaining why a sport game form was rejected. The content is picked by
 * the string argument "ty", from "1" to "5". onCreateDialog strips the title and clears the window
 * background, and onCreateView inflates the layout. onViewCreated then records an "Enter" track,
 * wires the close button, applies one font and hides or fills the views for the chosen case. Cases
 * "3" and "4" also read "cty" and "mimac" to show an amount with an icon. Any failure shows an
 * error toast, records the exception message and dismisses the dialog.
 */
package com.rensabex.xwin.sport;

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

import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.Util;

public class SportGameErrorDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle instance) {
        // The dialog comes from the superclass so that its window exists, and the feature request
        // is made here, before the fragment's view is set as the dialog content.
        Dialog dialog=super.onCreateDialog(instance);
        Window window=dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets only the inflated layout's own background show
            // around the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sport_game_error,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The entry is recorded before the arguments are read. If there are no arguments,
            // bundle is null and the next line throws, and the catch at the end shows the toast
            // and dismisses.
            new DBHelper(getContext()).addTrack(getContext(),"129","Enter");
            Bundle bundle=getArguments();
            String type=bundle.getString("ty");

            ImageView close=view.findViewById(R.id.cl);
            // A click records "Close" and then dismisses. If either step throws, a toast is shown
            // and the message is recorded, and any error inside that handler is ignored.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new DBHelper(getContext()).addTrack(getContext(),"129","Close");
                        dismiss();
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                            View view1 = toast.getView();
                            view1.setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(),"129","Close - Error: "+e.getMessage());
                        } catch (Exception e1) {}
                    }
                }
            });

            // One Typeface is loaded from assets and shared by every text view below.
            Typeface typeface=Typeface.createFromAsset(getContext().getAssets(),"fonts/Aller_RG.TTF");
            TextView title=view.findViewById(R.id.te1);
            title.setTypeface(typeface);
            TextView message=view.findViewById(R.id.te2);
            message.setTypeface(typeface);
            LinearLayout mimacp=view.findViewById(R.id.mimacp);
            ImageView mimaci=view.findViewById(R.id.mimaci);
            TextView mimac=view.findViewById(R.id.mimac);
            mimac.setTypeface(typeface);
            TextView info=view.findViewById(R.id.te3);
            info.setTypeface(typeface);
            ImageView image=view.findViewById(R.id.im);
            // A "ty" value matching no case leaves the layout as inflated. A null "ty" makes the
            // switch throw, which is handled by the catch.
            switch (type){
                case "1":
                    title.setVisibility(View.GONE);
                    message.setText("Select Host win / Draw / Guest win.");
                    mimacp.setVisibility(View.GONE);
                    info.setVisibility(View.GONE);
                    image.setImageResource(R.drawable.sport_game_info_1);
                    break;
                case "2":
                    title.setVisibility(View.GONE);
                    message.setText("You should predict all matches in form.");
                    mimacp.setVisibility(View.GONE);
                    info.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                    break;
                // "cty" "2" shows the coin icon and "3" the gem icon, and any other number keeps
                // the layout's image. "mimac" is parsed as a double and passed to Util.format, so
                // a non-numeric value throws and the dialog closes. Here info and image stay
                // visible.
                case "3":
                    title.setVisibility(View.GONE);
                    message.setText("The minimum amount of participation in the game is ");
                    switch (Integer.parseInt(bundle.getString("cty"))){
                        case 2: mimaci.setImageResource(R.drawable.coin_v1); break;
                        case 3: mimaci.setImageResource(R.drawable.gem_v1); break;
                    }
                    mimac.setText(Util.format(Double.parseDouble(bundle.getString("mimac"))));
                    mimacp.setVisibility(View.VISIBLE);
                    info.setText("Increase the amount of your form by increasing the number of ticks in each row.");
                    image.setImageResource(R.drawable.sport_game_info_2);
                    break;
                // Same as case "3" but for the maximum amount; the icon and amount are read the
                // same way.
                case "4":
                    title.setVisibility(View.GONE);
                    message.setText("The maximum amount of participation in the game is ");
                    switch (Integer.parseInt(bundle.getString("cty"))){
                        case 2: mimaci.setImageResource(R.drawable.coin_v1); break;
                        case 3: mimaci.setImageResource(R.drawable.gem_v1); break;
                    }
                    mimac.setText(Util.format(Double.parseDouble(bundle.getString("mimac"))));
                    mimacp.setVisibility(View.VISIBLE);
                    info.setText("Decrease the amount of your form by decreasing the number of ticks in each row.");
                    image.setImageResource(R.drawable.sport_game_info_2);
                    break;
                case "5":
                    title.setVisibility(View.GONE);
                    message.setText("Form cost must be between the minimum and maximum cost.");
                    mimacp.setVisibility(View.GONE);
                    info.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            // The toast and its tracking line are in their own try, so any failure here is
            // ignored.
            try {
                Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                View view1 = toast.getView();
                view1.setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(),"129","Error: "+e.getMessage());
            } catch (Exception e1) {}
            // Dismissing is tried separately, so the dialog still closes when the toast or the
            // tracking fails.
            try { dismiss(); } catch (Exception e1) {}
        }

    }
}
