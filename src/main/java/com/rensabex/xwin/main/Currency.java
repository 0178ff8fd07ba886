/*
 * Loads a list of currencies from a server, lets the user pick one and sends that choice back.
 * Showing the fragment or tapping retry calls update, which posts get. When get's POST succeeds,
 * it builds one radio button per entry of "dad", an extra button tagged "0" that reveals a
 * searchable spinner listing the "da" entries, and a submit button. Tapping the submit button
 * shows a blocking dialog and calls edit with the chosen "co" value; on success, OK calls
 * Drawer.setDefault then Drawer.init. The loading flag, the request queue, the dialog and
 * jsonArray are shared by these callbacks, and onStop cancels queued requests and restores the
 * controls.
 */
package com.rensabex.xwin.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Currency extends Fragment {
    /**
     * Root view stored by onViewCreated; the network callbacks look up every widget through it, so
     * it is null until the view exists.
     */
    private View view;
    /**
     * Holds the "da" entries from the last successful fetch; the spinner rows are built in this
     * same order, so a spinner position indexes straight into this array.
     */
    private JSONArray jsonArray;
    /**
     * Created lazily by get or edit and shared by both; onStop cancels its requests and sets it
     * back to null so the next request builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from the moment update starts a fetch until get's callback finishes; update refuses to
     * start a second fetch while it is set.
     */
    private boolean loading = false;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Non-cancelable loading dialog shown while edit's request runs; edit's callbacks and onStop
     * dismiss it.
     */
    private Dialog dialog;
    /**
     * Group of radio buttons rebuilt from the "dad" array on each successful fetch.
     */
    private RadioGroup radioGroup;
    /**
     * Searchable list of the "da" entries, shown only while the radio button tagged "0" is
     * checked.
     */
    private SearchableSpinner spinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.currency, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for the network callbacks, which run later and have no other way to reach the
        // layout.
        this.view = view;
        try {
            // A missing font asset throws here and lands in the catch below, which skips wiring
            // the retry button.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(typeface);
            this.progressBar = view.findViewById(R.id.pb);
            this.retry = view.findViewById(R.id.re);
            // Retry simply restarts update; while a fetch is already running the tap is ignored by
            // update's loading check.
            this.retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
        } catch (Exception e) {
            // Error reporting has its own try because showing the toast or logging can throw too,
            // and such a failure is deliberately swallowed.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                // 17 is the value of Gravity.CENTER, so the toast appears in the middle of the
                // screen.
                toast.setGravity(17, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "76", "Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Only becoming visible starts a fetch; a call with false does nothing beyond the
        // superclass.
        if (menuVisible) {
            try {
                // The Handler is bound to the calling thread's looper, and the 100 ms delay defers
                // the tracking call and update until after this visibility change returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new DBHelper(getContext()).addTrack(getContext(), "76", "Enter");
                            update();
                        } catch (Exception e) {
                        }
                    }
                }, 100);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStop() {
        // All cleanup sits inside the request queue check, so if no request has been made yet the
        // loading flag and dialog are left as they are.
        super.onStop();
        try {
            if (this.requestQueue != null) {
                // A filter that returns true matches every queued request, so all pending fetches
                // and edits are cancelled and Volley delivers none of their callbacks.
                this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Cleared so that the next get or edit builds a new queue instead of reusing the
                // stopped one.
                this.requestQueue = null;
                // A cancelled fetch never reaches the code that resets loading, so it is reset
                // here; otherwise update would ignore every later retry tap.
                if (this.loading) {
                    this.loading = false;
                    this.progressBar.setVisibility(View.GONE);
                    this.retry.setVisibility(View.VISIBLE);
                }
                // The cancelled edit will never dismiss its dialog, so it is closed here and the
                // submit button is re-enabled with the retry text.
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                    Button button = this.view.findViewById(R.id.bu);
                    button.setText(getResources().getString(R.string.retry));
                    button.setEnabled(true);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a fetch unless one is already running: it sets loading, swaps the retry button for
     * the progress indicator and posts get after 100 ms.
     */
    private void update() {
        try {
            if (!this.loading) {
                this.loading = true;
                this.progressBar.setVisibility(View.VISIBLE);
                this.retry.setVisibility(View.GONE);
                // The short delay lets the progress indicator appear before the request is built.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(17, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "76", "Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Builds a POST StringRequest whose form fields come from Network.getParameters with "on" set
     * to "7", then queues it; the listeners fill or reset the screen when the response arrives.
     */
    private void get() {
        try {
            final JSONObject parameter = new JSONObject();
            parameter.put("on", "7");
            // The response listener runs on the main thread, which is why it can touch views
            // directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/user.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        // A reply counts as data only if Util.isNull reports it not null, it
                        // contains no "DOCTYPE" text as an HTML document would, and it is not
                        // exactly "0"; anything else goes to the error branch.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONObject jsonObject = new JSONObject(response.trim());
                            // Both arrays must be present; a missing key makes getJSONArray throw,
                            // which the catch below turns into a retry button.
                            JSONArray countries = jsonObject.getJSONArray("dad");
                            jsonArray = jsonObject.getJSONArray("da");

                            Typeface heading = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            Typeface body = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                            ((TextView) view.findViewById(R.id.te)).setTypeface(heading);

                            radioGroup = view.findViewById(R.id.rg);
                            // Clearing first keeps a repeated fetch from appending a second set of
                            // buttons.
                            radioGroup.removeAllViews();

                            for (int i = 0; i < countries.length(); i++) {
                                JSONObject country = countries.getJSONObject(i);
                                AppCompatRadioButton appCompatRadioButton = new AppCompatRadioButton(getContext());
                                // The tag holds the bare "co" value that edit later sends, while
                                // the label joins "co" and "na", so an entry with co "X" and na
                                // "Y" shows "X - Y" and submits "X".
                                appCompatRadioButton.setTag(country.getString("co"));
                                appCompatRadioButton.setText(country.getString("co") + " - " + country.getString("na"));
                                appCompatRadioButton.setTypeface(body);
                                appCompatRadioButton.setTextSize(16f);
                                appCompatRadioButton.setSupportButtonTintList(ContextCompat.getColorStateList(getContext(), R.color.radioButton_button_color));
                                appCompatRadioButton.setTextColor(getResources().getColor(R.color.radioButton_text_color));
                                radioGroup.addView(appCompatRadioButton);
                            }

                            // The extra button is added after all the "dad" entries and tagged
                            // "0", which no "dad" entry is expected to use; checking it is what
                            // reveals the spinner.
                            AppCompatRadioButton appCompatRadioButton = new AppCompatRadioButton(getContext());
                            appCompatRadioButton.setTag("0");
                            appCompatRadioButton.setText(getResources().getString(R.string.plusMore));
                            appCompatRadioButton.setTypeface(body);
                            appCompatRadioButton.setTextSize(16f);
                            appCompatRadioButton.setSupportButtonTintList(ContextCompat.getColorStateList(getContext(), R.color.radioButton_button_color));
                            appCompatRadioButton.setTextColor(getResources().getColor(R.color.radioButton_text_color));
                            radioGroup.addView(appCompatRadioButton);

                            // Built in jsonArray order, so spinner position j always matches
                            // jsonArray entry j.
                            ArrayList<String> spinnerArray = new ArrayList<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject object = jsonArray.getJSONObject(j);
                                spinnerArray.add(object.getString("co") + " - " + object.getString("na"));
                            }

                            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_1, spinnerArray);
                            spinner = view.findViewById(R.id.sp);
                            spinner.setAdapter(spinnerAdapter);
                            spinner.setTitle(getResources().getString(R.string.currencyHint));

                            // The buttons were added without ids, and RadioGroup gives each child
                            // a generated id when it is added, which is what lets checkedId be
                            // looked up here.
                            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    try {
                                        // A checked button tagged "0" shows the spinner and any
                                        // other tag hides it; a failed lookup is ignored and
                                        // leaves the spinner as it was.
                                        spinner.setVisibility(group.findViewById(checkedId).getTag().toString().equals("0") ? View.VISIBLE : View.GONE);
                                    } catch (Exception e) {
                                    }
                                }
                            });

                            ((AppCompatRadioButton) radioGroup.getChildAt(0)).setChecked(true);

                            // The submit button gets its click handler only after a successful
                            // fetch, so it cannot be used before the lists exist.
                            Button button = view.findViewById(R.id.bu);
                            button.setTypeface(heading);

                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Button button = view.findViewById(R.id.bu);
                                    try {
                                        // The enabled state works as a one-shot lock: the first
                                        // tap disables the button, and it stays disabled until
                                        // edit's callbacks, the offline path or onStop enable it
                                        // again.
                                        if (button.isEnabled()) {
                                            button.setEnabled(false);
                                            button.setText(getResources().getString(R.string.confirm));

                                            new DBHelper(getContext()).addTrack(getContext(), "76", "Edit");

                                            // The dialog cannot be cancelled by the user; only
                                            // code closes it once the request ends.
                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.loading);
                                            alertDialog.setView((getActivity()).getLayoutInflater().inflate(R.layout.loading, null));
                                            dialog = alertDialog.create();
                                            dialog.setCancelable(false);
                                            dialog.show();

                                            if (Network.isOnline(getContext())) {
                                                // The choice comes from the checked button's tag;
                                                // for the "0" button it is replaced by the "co" of
                                                // the spinner's row, so picking that button with
                                                // spinner position 3 sends jsonArray entry 3's "co".
                                                String tag = view.findViewById(radioGroup.getCheckedRadioButtonId()).getTag().toString();
                                                tag = tag.equals("0") ? jsonArray.getJSONObject(spinner.getSelectedItemPosition()).getString("co") : tag;

                                                edit(tag);
                                            } else {
                                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(17, 0, 0);
                                                toast.show();

                                                // Offline, no request is sent, so the button and
                                                // dialog are restored right away.
                                                button.setEnabled(true);
                                                dialog.dismiss();

                                                new DBHelper(getContext()).addTrack(getContext(), "76", "Edit - Error Network");
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any failure while starting the edit, such as no checked
                                        // button or no spinner selection, resets the button to
                                        // retry and closes the dialog.
                                        try {
                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);
                                            dialog.dismiss();

                                            new DBHelper(getContext()).addTrack(getContext(), "76", "Edit - Error: " + e.getMessage());
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            });

                            // The content container is revealed only after every list and listener
                            // is in place.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setVisibility(View.GONE);
                        } else {
                            // For a rejected reply, the network check picks which message the
                            // retry button shows: the network error when offline, otherwise the
                            // server error.
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "76", "Error Network");
                                // The return skips the shared reset at the end of the listener,
                                // since this branch has already hidden the progress indicator and
                                // cleared loading.
                                return;
                            }

                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "76", "Error Server");
                            return;
                        }
                    } catch (Exception e) {
                        try {
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);
                            new DBHelper(getContext()).addTrack(getContext(), "76", "Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }

                    // Reached after success or after the catch above; clearing loading here is
                    // what lets a later retry start a new fetch.
                    progressBar.setVisibility(View.GONE);
                    loading = false;

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A Volley error goes through the same offline or server choice as a rejected
                    // reply.
                    try {
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "76", "Error Network");
                            return;
                        }

                        retry.setText(R.string.error_server);
                        retry.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                        new DBHelper(getContext()).addTrack(getContext(), "76", "Error Server");
                    } catch (Exception e) {
                        try {
                            // If even the error display fails, loading stays set and update will
                            // ignore later calls until onStop resets it.
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(17, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "76", "Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the form body, so the parameter object is
                    // sent through Network.getParameters.
                    return Network.getParameters(getContext(), parameter);
                }
            };

            // Reuses the shared queue so that onStop can cancel this request along with any
            // others.
            if (this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue(getContext());
            }
            // DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum retry
            // count and the backoff multiplier, in that order.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(17, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "76", "Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Sends the chosen currency code as "cu" with "on" set to "8", and reports the result through
     * a dialog or by resetting the submit button.
     */
    private void edit(String country) {
        try {
            final JSONObject parameter = new JSONObject();
            parameter.put("on", "8");
            parameter.put("cu", country);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/user.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Button button = view.findViewById(R.id.bu);
                    try {
                        // The loading dialog is closed first so it goes away whatever the reply
                        // turns out to be.
                        dialog.dismiss();

                        String errorCode = response.trim();
                        boolean success = true;
                        // The trimmed reply decides the outcome: "", "0" and "2" mean failure and
                        // any other text means success, so " 2\n" fails while "1" succeeds.
                        switch (errorCode) {
                            case "":
                            case "0":
                            case "2":
                                success = false;
                                break;
                        }

                        if (success) {
                            // On success the button is only re-enabled; its text stays as set when
                            // it was tapped.
                            button.setEnabled(true);
                            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.currencySuccessMessage)).setCancelable(false)
                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                dialogInterface.dismiss();

                                                // Drawer.setDefault runs before Drawer.init, in that
                                                // order, once the user confirms the message.
                                                Drawer.setDefault(getContext(), getActivity());
                                                Drawer.init(getContext(), null);

                                                new DBHelper(getContext()).addTrack(getContext(), "76", "Edit - Success");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(17, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "76", "Edit - Success - Error: " + e.getMessage());
                                                } catch (Exception ex) {
                                                }
                                            }
                                        }
                                    }).show();
                            // The return keeps the success path from falling into the failure
                            // reset below.
                            return;
                        }

                        // Failure codes leave the button showing retry so the user can submit
                        // again.
                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "76", "Edit - Error");
                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "76", "Edit - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport failure closes the dialog and restores the button the same way a
                    // failure code does.
                    Button button = view.findViewById(R.id.bu);
                    try {
                        dialog.dismiss();
                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "76", "Edit - Error");
                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "76", "Edit - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameter);
                }
            };

            // Lazily creates the shared queue in case edit runs before any fetch has built it.
            if (this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue(getContext());
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            // If building the request throws, only a toast and a tracking entry follow; the dialog
            // and disabled button are left as the click handler set them.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(17, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "76", "Edit - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }
}
