/*
 * Shows and edits the user's profile. On creation it posts a request to the user endpoint and
 * fills the form from the JSON reply, and the form's listeners are attached only once that reply
 * arrives. Saving runs client-side checks and then edit(), whose reply leads to an error toast or
 * to a success dialog. A profile photo is taken with the camera or picked from the gallery through
 * startActivityForResult, uploaded as Base64 by uploadImage(), and its server name kept in the
 * image view's tag until the next save sends it. Account deletion goes through a confirmation
 * dialog and delete(), which blanks two stored preferences and restarts MainActivity. All requests
 * share one lazily created Volley queue that onDestroy cancels, and one loading-dialog field that
 * each flow shows and its callbacks dismiss.
 */
package com.rensabex.xwin.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.login.LoginManager;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Takes no arguments; its state lives in the fields below, which the Volley and dialog callbacks
 * read and write on the main thread.
 */
public class Setting extends Fragment {

    /**
     * Root view saved in onViewCreated; the listeners look widgets up through it again, such as
     * the save button and the delete text, so it must be set before update() runs.
     */
    private View view;
    /**
     * Profile photo view, assigned only when get() succeeds. Its tag holds the photo value that a
     * save sends: "0" for no photo, the loaded "ph" value, or the file name from a successful
     * upload.
     */
    private ImageView imageView;
    /**
     * Absolute path of the temp file handed to the camera. uploadImageFromCaptureIntent writes it
     * before the camera starts, and uploadImageFromCapture reads it back when request code 1
     * returns.
     */
    private String path = "";
    /**
     * Shared non-cancelable loading dialog. Each save, delete or upload replaces it with a new
     * instance, and that flow's response or error callback dismisses whichever instance the field
     * then holds.
     */
    private Dialog dialog;
    /**
     * Created on first use by get(), uploadImage(), edit() or delete(); onDestroy cancels
     * everything in it and sets it back to null.
     */
    private RequestQueue requestQueue = null;
    /**
     * Spinner and retry button for the initial load. update() shows the spinner and hides retry.
     * The listeners of get() hide the spinner again and, on failure, show retry with a message.
     */
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Guards against overlapping loads. update() sets it before get() is scheduled, and get()'s
     * listeners clear it, so retry taps during a pending request do nothing.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in a field because the listeners set up later call findViewById on it long after
        // this method returns.
        this.view = view;
        try {
            // Records entering the screen through DBHelper.addTrack; every tracking call in this
            // class passes the same "80" tag with its own label.
            new DBHelper(getContext()).addTrack(getContext(), "80", "Enter");
            // The same font asset is loaded again in get()'s response for the form labels; here it
            // only styles the title.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            TextView titleView = view.findViewById(R.id.ti);
            titleView.setTypeface(typeface);
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // Retry reruns update(), which does nothing while a load is still marked as running.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
            // Starts the first load as soon as the view exists.
            update();
        } catch (Exception e) {
            // Any failure above, such as an absent view id or font asset, shows the generic error
            // toast and records the message. The inner catch swallows exceptions from the
            // reporting itself so that none escapes the lifecycle callback.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "80", "Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored. Request code 1 is the camera launched by
        // uploadImageFromCaptureIntent and 2 is the gallery from uploadImageFromGalleryIntent;
        // other codes fall through untouched.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // The camera branch ignores data and reads the picture from the file named by
                // path, which was passed as EXTRA_OUTPUT. The gallery branch needs data for the
                // chosen image's Uri.
                if (requestCode == 1) {
                    uploadImageFromCapture();
                } else if (requestCode == 2) {
                    uploadImageFromGallery(data);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The filter accepts every request, so all pending loads, saves, uploads and deletes
            // are cancelled and Volley delivers none of their callbacks to this destroyed
            // fragment. Nulling the field lets a later call build a fresh queue.
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a profile load unless one is running: it marks loading, switches the spinner on and
     * retry off, then posts get() 100 ms later through a Handler bound to the calling thread's
     * looper. The visibility changes are therefore made before the request is built.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception e) {
            // Only a toast and a tracking record are produced here; the spinner and retry button
            // keep whatever state they had reached.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "80", "Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Builds a JSON body with "on" set to "10" and the app's versionCode as "vco", and posts it to
     * the user endpoint through Network.getParameters. On a usable reply it fills every form field
     * and attaches the screen's remaining listeners before revealing the layout with id rl.
     */
    private void get() {
        try {
            final JSONObject json = new JSONObject();
            json.put("on", "10");
            // versionCode is sent as a decimal string; for example, version code 42 becomes "42".
            json.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            // Volley delivers both listeners below on the main thread, which is why they can touch
            // views directly.
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/user.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Three replies count as failure: one that Util.isNull flags, any text
                        // containing "DOCTYPE" (an HTML page rather than JSON) and a bare "0"
                        // after trimming. The message then depends on Network.isOnline when the
                        // reply arrives: offline puts error_network on the retry button, otherwise
                        // error_server.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "80", "Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "80", "Error Server");
                            }
                        } else {
                            // From here every field is read with getString, which throws
                            // JSONException when a key is absent. One absent key jumps to the
                            // catch below, leaving the rest of the form unwired and skipping the
                            // line that makes rl visible.
                            JSONObject jsonObject = new JSONObject(response.trim());
                            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            // Archived opens a SiteWebView in the container fl with the url
                            // argument below, pushed on the back stack so Back returns to this
                            // screen.
                            final View archived = view.findViewById(R.id.ar);
                            archived.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", "/sport/ticket/list/?ar=1");
                                        SiteWebView webView = new SiteWebView();
                                        webView.setArguments(bundle);
                                        // commitAllowingStateLoss lets the transaction proceed
                                        // even after the activity has saved its state, where
                                        // commit() would throw.
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, webView).addToBackStack(null).commitAllowingStateLoss();
                                        new DBHelper(getContext()).addTrack(getContext(), "80", "Click Archived");
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "80", "Click Archived - Error: " + e.getMessage());
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            });
                            imageView = view.findViewById(R.id.ph);
                            // The tag starts as "0", the value used for no photo, and is replaced
                            // by the loaded "ph" value unless Util.isNull flags it. edit() later
                            // turns "0" back into an empty "ph" field.
                            imageView.setTag("0");
                            if (!Util.isNull(jsonObject.getString("ph"))) {
                                imageView.setTag(jsonObject.getString("ph"));
                            }
                            // The raw "ph" value is passed here whether or not it became the tag,
                            // together with "uc" and the view itself.
                            Util.viewUserPhoto(getContext(), jsonObject.getString("uc"), jsonObject.getString("ph"), imageView, "1", "1", "1");
                            // Tapping the photo offers camera, gallery, delete or cancel through
                            // editDeleteImage.
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    editDeleteImage();
                                }
                            });
                            // The camera and gallery buttons start the same pickers as the photo
                            // menu; their results come back through onActivityResult with codes 1
                            // and 2.
                            view.findViewById(R.id.up_im_ca).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        uploadImageFromCaptureIntent();
                                        new DBHelper(getContext()).addTrack(getContext(), "80", "Click Upload Image From Capture");
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "80", "Click Upload Image From Capture - Error: " + e.getMessage());
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            });
                            view.findViewById(R.id.up_im_ga).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        uploadImageFromGalleryIntent();
                                        new DBHelper(getContext()).addTrack(getContext(), "80", "Click Upload Image From Gallery");
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "80", "Click Upload Image From Gallery - Error: " + e.getMessage());
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            });
                            // Opens AvatarListTabDialogFragment over the activity and records the
                            // click.
                            TextView textView = view.findViewById(R.id.im_av);
                            textView.setTypeface(typeface);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        new AvatarListTabDialogFragment().show(getActivity().getSupportFragmentManager(), "AvatarListTabDialogFragment");
                                        new DBHelper(getContext()).addTrack(getContext(), "80", "Click Avatar");
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "80", "Click Avatar - Error: " + e.getMessage());
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            });
                            textView = view.findViewById(R.id.unatt);
                            textView.setTypeface(typeface);
                            TextView userNameMessageView = view.findViewById(R.id.unat);
                            // The user name is shown only when "un" differs from "uc". When they
                            // are equal, for example both "abc", the label and the edit field keep
                            // whatever text the layout gives them, and the save checks then apply
                            // to that text.
                            if (!jsonObject.getString("un").equals(jsonObject.getString("uc"))) {
                                userNameMessageView.setText("@" + jsonObject.getString("un"));
                            }
                            textView = view.findViewById(R.id.unt);
                            textView.setTypeface(typeface);
                            EditText editText = view.findViewById(R.id.un);
                            if (!jsonObject.getString("un").equals(jsonObject.getString("uc"))) {
                                editText.setText(jsonObject.getString("un"));
                            }
                            // Only afterTextChanged does anything: each edit rewrites the unat
                            // label as "@" plus the trimmed field text, so typing " ann " shows
                            // "@ann".
                            editText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    try {
                                        // The field is looked up again because editText is
                                        // reassigned further down, and Java lets an inner class
                                        // capture only effectively final locals.
                                        String userName = "@" + ((EditText) view.findViewById(R.id.un)).getText().toString().trim();
                                        TextView textView = view.findViewById(R.id.unat);
                                        textView.setText(userName);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            // textView and editText are reused for each label and field in turn;
                            // the labels get the font and the fields get the loaded values.
                            textView = view.findViewById(R.id.fnat);
                            textView.setTypeface(typeface);
                            editText = view.findViewById(R.id.fna);
                            editText.setText(jsonObject.getString("fna"));
                            textView = view.findViewById(R.id.lnat);
                            textView.setTypeface(typeface);
                            editText = view.findViewById(R.id.lna);
                            editText.setText(jsonObject.getString("lna"));
                            textView = view.findViewById(R.id.bit);
                            textView.setTypeface(typeface);
                            textView = view.findViewById(R.id.bi);
                            // The birthday is held as plain text in the bi view and is sent
                            // exactly as shown at save time.
                            textView.setText(jsonObject.getString("bi"));
                            // Tapping it opens DatePickerDialogFragment; the save handler reads
                            // whatever text bi holds afterwards.
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        new DatePickerDialogFragment().show(getActivity().getSupportFragmentManager(), "DatePickerDialogFragment");
                                        new DBHelper(getContext()).addTrack(getContext(), "80", "Click Date Picker");
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "80", "Click Date Picker - Error: " + e.getMessage());
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            });
                            textView = view.findViewById(R.id.emt);
                            textView.setTypeface(typeface);
                            editText = view.findViewById(R.id.em);
                            editText.setText(jsonObject.getString("em"));
                            // The email field is editable only when Util.isNull flags the loaded
                            // "em" value. A stored email therefore cannot be changed here, but it
                            // is still validated and sent on save.
                            editText.setEnabled(Util.isNull(jsonObject.getString("em")));
                            textView = view.findViewById(R.id.tet);
                            textView.setTypeface(typeface);
                            editText = view.findViewById(R.id.te);
                            editText.setText(jsonObject.getString("te"));
                            RadioGroup radioGroup = view.findViewById(R.id.lo);
                            // An "lo" value of "1" checks lo_pr and any other value checks lo_pu;
                            // the save handler turns the choice back into "1" or "0".
                            radioGroup.check(jsonObject.getString("lo").equals("1") ? R.id.lo_pr : R.id.lo_pu);
                            final Button button = view.findViewById(R.id.bu);
                            button.setTypeface(typeface);
                            // Validates the form in a fixed order and stops at the first failure.
                            // Each failure shows its own toast, re-enables the button and
                            // dismisses the loading dialog. Only a form that passes every check
                            // reaches edit(), whose listeners then reset the button and the
                            // dialog.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Button button = view.findViewById(R.id.bu);
                                    try {
                                        // The button stays disabled from here until a failure path
                                        // below or one of edit()'s listeners re-enables it, so
                                        // repeated taps cannot start a second save.
                                        if (!button.isEnabled()) {
                                            return;
                                        }
                                        button.setEnabled(false);
                                        // The label reads confirm while the save runs. Validation
                                        // failures keep that text, while edit()'s failure replies
                                        // switch it to retry.
                                        button.setText(getResources().getString(R.string.confirm));
                                        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                        if (inputMethodManager != null) {
                                            // Hides the soft keyboard through the root view's
                                            // window token; a null service is simply skipped.
                                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                        }
                                        new DBHelper(getContext()).addTrack(getContext(), "80", "Edit");
                                        // The loading dialog uses the loading style and layout and
                                        // cannot be dismissed by the user, so each branch below or
                                        // one of edit()'s listeners has to dismiss it.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                        dialog = builder.create();
                                        dialog.setCancelable(false);
                                        dialog.show();
                                        // Connectivity is checked before any field, so with no
                                        // network the form is never validated.
                                        if (!Network.isOnline(getContext())) {
                                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            new DBHelper(getContext()).addTrack(getContext(), "80", "Edit - Error Network");
                                        } else {
                                            String email = ((EditText) view.findViewById(R.id.em)).getText().toString().trim();
                                            // The email must be 3 to 128 characters after trimming
                                            // and match Patterns.EMAIL_ADDRESS. A 129-character
                                            // address fails on length before the pattern is tried,
                                            // because the checks short-circuit.
                                            if (Util.isNull(email) || email.length() < 3 || email.length() > 128 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                                Toast toast = Toast.makeText(getContext(), R.string.errorEmail, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                button.setEnabled(true);
                                                dialog.dismiss();
                                                new DBHelper(getContext()).addTrack(getContext(), "80", "Edit - Error Email");
                                            } else {
                                                String userName = ((EditText) view.findViewById(R.id.un)).getText().toString().trim();
                                                // The user name, first name and last name each need
                                                // at least two characters after trimming: "a" fails
                                                // and "al" passes. There is no upper limit on these
                                                // fields here.
                                                if (Util.isNull(userName) || userName.length() < 2) {
                                                    Toast toast = Toast.makeText(getContext(), R.string.errorUserName, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    button.setEnabled(true);
                                                    dialog.dismiss();
                                                    new DBHelper(getContext()).addTrack(getContext(), "80", "Edit - Error User Name");
                                                } else {
                                                    String firstName = ((EditText) view.findViewById(R.id.fna)).getText().toString().trim();
                                                    if (Util.isNull(firstName) || firstName.length() < 2) {
                                                        Toast toast = Toast.makeText(getContext(), R.string.errorFirstName, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        button.setEnabled(true);
                                                        dialog.dismiss();
                                                        new DBHelper(getContext()).addTrack(getContext(), "80", "Edit - Error First Name");
                                                    } else {
                                                        String lastName = ((EditText) view.findViewById(R.id.lna)).getText().toString().trim();
                                                        if (Util.isNull(lastName) || lastName.length() < 2) {
                                                            Toast toast = Toast.makeText(getContext(), R.string.errorLastName, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            button.setEnabled(true);
                                                            dialog.dismiss();
                                                            new DBHelper(getContext()).addTrack(getContext(), "80", "Edit - Error Last Name");
                                                        } else {
                                                            String birthday = ((TextView) view.findViewById(R.id.bi)).getText().toString().trim();
                                                            // The birthday only has to pass Util.isNull; its
                                                            // format is not checked.
                                                            if (Util.isNull(birthday)) {
                                                                Toast toast = Toast.makeText(getContext(), R.string.errorBirthday, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                button.setEnabled(true);
                                                                dialog.dismiss();
                                                                new DBHelper(getContext()).addTrack(getContext(), "80", "Edit - Error Birthday");
                                                            } else {
                                                                // The te field is sent without any check.
                                                                String text = ((TextView) view.findViewById(R.id.te)).getText().toString().trim();
                                                                RadioGroup radioGroup = view.findViewById(R.id.lo);
                                                                // The checked radio button is found through the
                                                                // group, and the lock value is chosen by comparing
                                                                // its label with the lock_private string rather than
                                                                // by view id. A matching label gives "1"; anything
                                                                // else gives "0".
                                                                AppCompatRadioButton appCompatRadioButton = view.findViewById(radioGroup.getCheckedRadioButtonId());
                                                                String lock = appCompatRadioButton.getText().toString().trim().equals(getResources().getString(R.string.lock_private)) ? "1" : "0";
                                                                // Sends whatever the photo tag holds: "0", the
                                                                // loaded "ph" value, or the name from the last
                                                                // successful upload.
                                                                String ph = imageView.getTag().toString();
                                                                edit(email, userName, firstName, lastName, birthday, text, ph, lock);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any exception during the checks puts retry on the button
                                        // and re-enables it, without a toast.
                                        try {
                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);
                                            dialog.dismiss();
                                            new DBHelper(getContext()).addTrack(getContext(), "80", "Edit - Error: " + e.getMessage());
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            });
                            textView = view.findViewById(R.id.ed);
                            textView.setTypeface(typeface);
                            // The edit password link is shown and wired only when "ty" equals "2";
                            // otherwise it is hidden and has no listener.
                            if (jsonObject.getString("ty").equals("2")) {
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new EditPassword()).addToBackStack(null).commitAllowingStateLoss();
                                            new DBHelper(getContext()).addTrack(getContext(), "80", "Click Edit Password");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "80", "Click Edit Password - Error: " + e.getMessage());
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }
                                });
                                textView.setVisibility(View.VISIBLE);
                            } else {
                                textView.setVisibility(View.GONE);
                            }
                            textView = view.findViewById(R.id.de);
                            textView.setTypeface(typeface);
                            // Delete asks for confirmation in a non-cancelable dialog, and only
                            // the Yes button proceeds to delete().
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.deleteUserMessage)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                            // The parameter named dialog shadows the field, so the
                                            // field is reached below as Setting.this.dialog.
                                            public void onClick(final DialogInterface dialog, int id) {
                                                // The delete text is disabled while a deletion is
                                                // pending. Each failure path here and in delete()
                                                // re-enables it, so a second Yes is ignored until
                                                // then.
                                                TextView textView = view.findViewById(R.id.de);
                                                try {
                                                    if (!textView.isEnabled()) {
                                                        return;
                                                    }
                                                    textView.setEnabled(false);
                                                    new DBHelper(getContext()).addTrack(getContext(), "80", "Delete User");
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                                    builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                                    Setting.this.dialog = builder.create();
                                                    Setting.this.dialog.setCancelable(false);
                                                    Setting.this.dialog.show();
                                                    // When offline, the request is skipped, the delete
                                                    // text is re-enabled and the loading dialog is
                                                    // closed.
                                                    if (!Network.isOnline(getContext())) {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        textView.setEnabled(true);
                                                        Setting.this.dialog.dismiss();
                                                        new DBHelper(getContext()).addTrack(getContext(), "80", "Delete User - Error Network");
                                                    } else {
                                                        delete();
                                                    }
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        textView.setEnabled(true);
                                                        Setting.this.dialog.dismiss();
                                                        new DBHelper(getContext()).addTrack(getContext(), "80", "Delete User - Error: " + e.getMessage());
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            }
                                        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            // Cancel only records the choice and closes the
                                            // confirmation dialog.
                                            public void onClick(DialogInterface dialog, int id) {
                                                try {
                                                    new DBHelper(getContext()).addTrack(getContext(), "80", "Delete User - Cancel");
                                                    dialog.cancel();
                                                } catch (Exception e) {
                                                    try {
                                                        new DBHelper(getContext()).addTrack(getContext(), "80", "Delete User - Cancel - Error: " + e.getMessage());
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            }
                                        }).show();
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "80", "Click Delete User - Error: " + e.getMessage());
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            });
                            // Reached only after every field and listener above has been set up;
                            // it reveals the form and hides retry.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Parsing or wiring errors put the plain retry text on the button; the
                        // spinner and the loading flag are reset just after this block.
                        try {
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);
                            new DBHelper(getContext()).addTrack(getContext(), "80", "Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                    // Runs after both branches above, so the spinner is hidden and a new load is
                    // allowed however this reply was handled.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Transport errors and non-success HTTP statuses end here; the message
                        // again depends on Network.isOnline at that moment.
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "80", "Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "80", "Error Server");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "80", "Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), json);
                }
            };
            // The shared queue is created on the first request after the fragment is created, or
            // after onDestroy has nulled it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // An initial timeout of 0 and a maximum retry count of -1 mean Volley's retry check
            // fails on the first error, so the request is never resent and the backoff multiplier
            // of 1.0 has no effect.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(request);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "80", "Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shows a list dialog with four choices. The handler matches items by label text rather than
     * by index, which stays correct under reordering as long as the four strings differ.
     */
    private void editDeleteImage() {
        try {
            final CharSequence[] items = {getResources().getString(R.string.takePhoto), getResources().getString(R.string.chooseFromGallery), getResources().getString(R.string.delete), getResources().getString(R.string.cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.editDeletePhoto));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals(getResources().getString(R.string.takePhoto))) {
                        uploadImageFromCaptureIntent();
                    } else if (items[item].equals(getResources().getString(R.string.chooseFromGallery))) {
                        uploadImageFromGalleryIntent();
                    } else if (items[item].equals(getResources().getString(R.string.delete))) {
                        // Delete only clears the image and sets the tag to "0" locally. Nothing is
                        // sent until the next save, where edit() turns "0" into an empty "ph".
                        imageView.setImageBitmap(null);
                        imageView.setTag("0");
                    } else if (items[item].equals(getResources().getString(R.string.cancel))) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "80", "Edit/Delete Image - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Starts the camera only if some activity resolves ACTION_IMAGE_CAPTURE; otherwise it shows
     * the error toast and records the failure.
     */
    private void uploadImageFromCaptureIntent() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                // Creates an empty .jpg in the app's external Pictures directory with the current
                // time in milliseconds as prefix. createTempFile adds its own random part to the
                // name, so two taps in the same millisecond still get different files.
                File file = File.createTempFile(Long.toString(System.currentTimeMillis()), ".jpg", getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                // Saved before the camera starts because the result arrives later in
                // onActivityResult, which reads the picture from this path.
                path = file.getAbsolutePath();
                // The camera app receives a content Uri from FileProvider under the authority
                // given here, which must match a provider the app declares.
                Uri uri = FileProvider.getUriForFile(getContext(), "com.rensabex.xwin.fileprovider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Request code 1 routes the result to uploadImageFromCapture.
                startActivityForResult(intent, 1);
            } else {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "80", "Upload Image From Capture - Error");
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "80", "Upload Image From Capture - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    private void uploadImageFromGalleryIntent() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "80", "Upload Image From Gallery - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reads the captured file back as a Bitmap through the content resolver and uploads it.
     * Nothing happens when Util.isNull flags path or when decoding yields null.
     */
    private void uploadImageFromCapture() {
        try {
            if (!Util.isNull(path)) {
                // getBitmap decodes the whole image at full size; a decoding or file error lands
                // in the catch and shows the error toast.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), Uri.fromFile(new File(path)));
                if (bitmap == null) {
                    return;
                }
                uploadImage(bitmap);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "80", "Upload Image From Capture - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * A null data intent is ignored; otherwise the Uri in data is decoded to a Bitmap and
     * uploaded.
     */
    private void uploadImageFromGallery(Intent data) {
        try {
            if (data != null) {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), data.getData());
                if (bitmap == null) {
                    return;
                }
                uploadImage(bitmap);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "80", "Upload Image From Gallery - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shows the loading dialog, encodes the bitmap, and posts it with a generated file name to the
     * upload endpoint. When the server answers "1", it shows the bitmap and stores the name in the
     * photo tag. That tag reaches the user endpoint only when the save button later calls edit().
     */
    private void uploadImage(final Bitmap bitmap) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
            builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Compresses to JPEG at quality 50 into memory.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
            // Base64.DEFAULT wraps lines every 76 characters and pads with "=", so the text is
            // about four thirds the size of the JPEG: 300,000 bytes give roughly 400,000
            // characters plus line breaks.
            final String base64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            // The name is the current time in milliseconds plus ".jpg"; it is sent as "na" and, on
            // success, stored as the tag.
            final String name = System.currentTimeMillis() + ".jpg";
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/upload.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        dialog.dismiss();
                        // Only a trimmed "1" counts as success. Any other reply leaves the
                        // previous image and tag in place and shows errorUpload.
                        switch (response.trim()) {
                            case "1":
                                imageView.setImageBitmap(bitmap);
                                imageView.setTag(name);
                                break;
                            default:
                                Toast toast = Toast.makeText(getContext(), R.string.errorUpload, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "80", "Upload Image - Error Upload");
                                break;
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "80", "Upload Image - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        dialog.dismiss();
                        Toast toast = Toast.makeText(getContext(), R.string.errorUpload, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        new DBHelper(getContext()).addTrack(getContext(), "80", "Upload Image - Error Upload");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "80", "Upload Image - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Unlike the user endpoint requests, this one sends its own two form fields,
                    // "base64" and "na", instead of going through Network.getParameters.
                    try {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("base64", base64);
                        map.put("na", name);
                        return map;
                    } catch (Exception e) {
                        return null;
                    }
                }
            };
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // Uses the same no-retry policy as get(), so a failed upload must be started again by
            // the user.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(request);
        } catch (Exception e) {
            try {
                new DBHelper(getContext()).addTrack(getContext(), "80", "Upload Image - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Posts the validated form with "on" set to "4" and the values under the same keys that get()
     * read them from. Its listeners dismiss the loading dialog that the save handler opened and
     * reset the save button.
     */
    private void edit(String email, String userName, String firstName, String lastName, String birthday, String text, String photo, String lock) {
        try {
            final JSONObject json = new JSONObject();
            json.put("on", "4");
            json.put("em", email);
            json.put("un", userName);
            json.put("fna", firstName);
            json.put("lna", lastName);
            json.put("bi", birthday);
            json.put("te", text);
            // The "0" tag used for no photo is sent as an empty string; any other tag, such as
            // "123.jpg" from an upload, is sent unchanged.
            json.put("ph", photo.equals("0") ? "" : photo);
            json.put("lo", lock);
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/user.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Looked up again through the root view because the save handler's button
                    // variable is not in scope here.
                    final Button button = view.findViewById(R.id.bu);
                    try {
                        // Dismissed first, so every reply below, success or not, closes the
                        // loading dialog.
                        dialog.dismiss();
                        // "", "0" and "2" are failures, "3" and "4" are user name errors, anything else is success
                        switch (response.trim()) {
                            case "":
                            case "0":
                            case "2":
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "80", "Edit - Error");
                                break;
                            case "3":
                                Toast toast = Toast.makeText(getContext(), R.string.errorUserName, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "80", "Edit - Error User Name");
                                break;
                            case "4":
                                toast = Toast.makeText(getContext(), R.string.errorUniqueUserName, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "80", "Edit - Error Unique User Name");
                                break;
                            default:
                                // Success shows a non-cancelable message whose OK button calls
                                // Drawer.get with the context and activity and records the
                                // success. The button is reset to confirm and enabled right away,
                                // without waiting for OK.
                                new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.settingSuccessMessage)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            dialog.dismiss();
                                            Drawer.get(getContext(), getActivity());
                                            new DBHelper(getContext()).addTrack(getContext(), "80", "Edit - Success");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "80", "Edit - Success - Error: " + e.getMessage());
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }
                                }).show();
                                button.setText(getResources().getString(R.string.confirm));
                                button.setEnabled(true);
                                break;
                        }
                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "80", "Edit - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport and HTTP errors reset the button to retry without a toast.
                    final Button button = view.findViewById(R.id.bu);
                    try {
                        dialog.dismiss();
                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "80", "Edit - Error");
                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "80", "Edit - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), json);
                }
            };
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(request);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "80", "Edit - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Posts "on" set to "13" to the user endpoint. A reply of "1" blanks the stored "uc" and "ek"
     * preferences and, after the user confirms, logs out through the Facebook LoginManager and
     * restarts MainActivity. Every other outcome shows the error toast and re-enables the delete
     * text.
     */
    private void delete() {
        // Captured for the outer catch below, which re-enables it if the request cannot be built.
        final TextView textView = view.findViewById(R.id.de);
        try {
            final JSONObject json = new JSONObject();
            json.put("on", "13");
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/user.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    final TextView textView = view.findViewById(R.id.de);
                    try {
                        dialog.dismiss();
                        switch (response.trim()) {
                            case "1":
                                // Writes to the app's private preferences file named after the
                                // package; the two values are overwritten with empty strings
                                // rather than removed.
                                SharedPreferences.Editor preferencesEditor = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
                                preferencesEditor.putString("uc", "");
                                preferencesEditor.putString("ek", "");
                                // commit() writes synchronously and returns whether it succeeded,
                                // so the success dialog appears only once the blanked values are
                                // stored. A failed write re-enables delete and reports an error.
                                if (preferencesEditor.commit()) {
                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.deleteUserSuccessMessage)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();
                                                new DBHelper(getContext()).addTrack(getContext(), "80", "Delete User - Success");
                                                // finish() only schedules the activity's
                                                // destruction, so the fragment's context can still
                                                // start a fresh MainActivity right after.
                                                LoginManager.getInstance().logOut();
                                                getActivity().finish();
                                                Intent intent = new Intent(getContext(), MainActivity.class);
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "80", "Delete User - Success - Error: " + e.getMessage());
                                                } catch (Exception ex) {
                                                }
                                            }
                                        }
                                    }).show();
                                } else {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    textView.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "80", "Delete User - Error Shared Preferences");
                                }
                                break;
                            // Any reply other than a trimmed "1" is treated as a failure.
                            default:
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                textView.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "80", "Delete User - Error");
                                break;
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            textView.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "80", "Delete User - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP errors give the same toast as a bad reply and re-enable the
                    // delete text.
                    final TextView textView = view.findViewById(R.id.de);
                    try {
                        dialog.dismiss();
                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        textView.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "80", "Delete User - Error");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            textView.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "80", "Delete User - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), json);
                }
            };
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // Uses the same no-retry policy as the other requests, so a failed deletion has to be
            // confirmed again.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(request);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                textView.setEnabled(true);
                new DBHelper(getContext()).addTrack(getContext(), "80", "Delete User - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }
}
