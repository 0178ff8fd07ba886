/*
 * Shows a dialog listing the sports found in the shared SportGameMultiple.game JSON under "sps",
 * and lets the user pick one. onViewCreated wires the close and retry buttons and calls update.
 * Guarded by the loading flag, update shows a progress indicator, then after 100 ms builds Item
 * objects and an Adapter for the grid, or shows the retry button if that fails. Tapping a sport
 * saves its type in shared preferences under "mu_ml_sp", copies it into the static
 * SportGameMultiple.sport and dismisses the dialog, which calls any listener set through
 * setOnDismissListener. The Adapter highlights the row whose type equals SportGameMultiple.sport.
 */
package com.rensabex.xwin.sport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportGameMultipleSportListDialogFragment extends DialogFragment {

    private View view;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * True while a list build is pending. update ignores calls during that window, so repeated
     * retry taps don't queue more builds.
     */
    private boolean loading = false;
    /**
     * Kept as a field so the item click listener can look up the tapped Item by position.
     */
    private Adapter adapter;
    /**
     * Optional callback invoked from onDismiss after the superclass handles dismissal, whether the
     * dialog was closed by the close icon, by a selection or after a failure.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // The no-title feature has to be requested before the dialog's content is installed.
            // The transparent ColorDrawable of 0 lets only the layout's own background show.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sport_game_multiple_sport_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        try {
            // The opening is reported through DBHelper.addTrack before any views are wired. A
            // failure here or further down shows an error toast and dismisses the dialog.
            new DBHelper(getContext()).addTrack(getContext(), "164", "Enter");
            ImageView close = view.findViewById(R.id.cl);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        {
                            // Reports the close before dismissing. If either call throws, an error
                            // toast appears and the dialog stays open.
                            new DBHelper(getContext()).addTrack(getContext(), "164", "Close");
                            dismiss();
                        }
                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "164",
                                    "Close - Error: " + ex.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry goes through the same loading guard as the first load, so taps while a
                    // build is pending are ignored.
                    update();
                }
            });
            // progressBar and retry must be assigned before this first call, because update
            // changes the visibility of both.
            update();
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "164", "Error: " + ex.getMessage());
            } catch (Exception ignored) {
            }
            try {
                dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    private void update() {
        try {
            // The flag is set here and cleared only at the end of the delayed runnable, whether
            // the build succeeded or failed.
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // The list itself is built 100 ms later through a handler on the current thread,
                // after the progress indicator has been made visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ArrayList<Item> items = new ArrayList<>();
                            // Reads the shared game object directly. Each entry needs "ty", "na"
                            // and "im", and a missing key or a missing "sps" aborts the whole
                            // build and shows the retry button. Example: two entries give two
                            // Items in the same order, at grid positions 0 and 1.
                            JSONArray sports = SportGameMultiple.game.getJSONArray("sps");
                            for (int i = 0; i < sports.length(); i++) {
                                JSONObject sport = sports.getJSONObject(i);
                                items.add(new Item(sport.getString("ty"), sport.getString("na"), sport.getString("im")));
                            }
                            adapter = new Adapter(getContext(), items);
                            CustomGridView listView = view.findViewById(R.id.li);
                            listView.setExpanded(true);
                            listView.setAdapter(adapter);
                            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        // The selection is written with commit, which writes
                                        // synchronously and returns whether it succeeded. Only on
                                        // success are the static sport changed and the dialog
                                        // closed, so the in-memory value changes only once the
                                        // preference is stored.
                                        SharedPreferences.Editor sharedPreferencesEditor = getContext().getSharedPreferences("com.rensabex." +
                                                "xwin", Context.MODE_PRIVATE).edit();
                                        sharedPreferencesEditor.putString("mu_ml_sp", ((Item) adapter.getItem(position)).getType());
                                        if (sharedPreferencesEditor.commit()) {
                                            SportGameMultiple.sport = ((Item) adapter.getItem(position)).getType();
                                            // After reporting the choice, the dialog is found
                                            // again by tag through the activity's fragment
                                            // manager. It must therefore have been shown with the
                                            // tag "SportGameMultipleSportListDialogFragment";
                                            // otherwise the lookup yields null, and the resulting
                                            // exception is reported with an error toast.
                                            new DBHelper(getContext()).addTrack(getContext(), "164", "Set");
                                            ((DialogFragment) getActivity().getSupportFragmentManager()
                                                    .findFragmentByTag("SportGameMultipleSportListDialogFragment"))
                                                    .dismiss();
                                        } else {
                                            // On a failed commit the previous sport stays in
                                            // place, and the dialog remains open for another try.
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "164",
                                                    "Set - Error Shared Preferences");
                                        }
                                    } catch (Exception ex) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "164",
                                                    "Set - Error: " + ex.getMessage());
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            });
                            // The grid container becomes visible only after the adapter and click
                            // listener are attached; retry is hidden again on the success path.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setVisibility(View.GONE);
                        } catch (Exception ex) {
                            try {
                                // On failure the retry button is labelled and shown while the
                                // container keeps its previous visibility, so a later retry
                                // rebuilds the list from SportGameMultiple.game.
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(), "164", "Error: " + ex.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                        // Runs after both success and failure, ending the loading window that
                        // update opened.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }, 100);
            }
        } catch (Exception ex) {
            // Covers failures before the runnable is posted, such as a null progressBar or retry
            // view; the dialog is closed after the toast.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "164", "Error: " + ex.getMessage());
            } catch (Exception ignored) {
            }
            try {
                dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Grid adapter over the Item list. It keeps its own reference to the list for position
     * lookups, and loads the BebasNeue typeface from assets once per adapter instead of once per
     * row.
     */
    class Adapter extends ArrayAdapter<Item> {

        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        Adapter(Context context, ArrayList<Item> arrayList) {
            super(context, R.layout.sport_game_multiple_sport_list_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
            try {
                ViewHolder viewHolder;
                // Rows are inflated only when no recycled view is offered. The ViewHolder stored
                // in the tag lets recycled rows skip the findViewById lookups.
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.sport_game_multiple_sport_list_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.relativeLayout = view.findViewById(R.id.rl);
                    viewHolder.imageView = view.findViewById(R.id.im);
                    viewHolder.textView = view.findViewById(R.id.te);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                // The background is set on every bind, not only on inflation, because a recycled
                // row may have shown the selected sport before. A type equal to
                // SportGameMultiple.sport gives #FFCC00; anything else, including a null current
                // sport, gives #FFFFFF.
                viewHolder.relativeLayout.setBackgroundColor(Color.parseColor(arrayList.get(position).getType().
                        equals(SportGameMultiple.sport) ? "#FFCC00" : "#FFFFFF"));
                Util.viewImage(getContext(), "sp", arrayList.get(position).getType(), arrayList.get(position).getImage(),
                        viewHolder.imageView);
                viewHolder.textView.setText(arrayList.get(position).getName());
                viewHolder.textView.setTypeface(typeface);
            } catch (Exception ex) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "164", "Get View - Error: " + ex.getMessage());
                } catch (Exception ignored) {
                }
            }
            return view;
        }

        class ViewHolder {
            RelativeLayout relativeLayout;
            ImageView imageView;
            TextView textView;
        }
    }

    /**
     * Holds one sport's "ty", "na" and "im" values. The type both decides the highlight and is the
     * value saved on selection.
     */
    class Item {

        private String type;
        private String name;
        private String image;

        Item(String type, String name, String image) {
            this.type = type;
            this.name = name;
            this.image = image;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}
