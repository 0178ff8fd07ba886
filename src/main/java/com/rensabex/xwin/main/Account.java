/*
 * Builds an account verification screen that fetches the account's review statuses from a server,
 * lets the user attach up to two photos for each section (identity, an optional card section, and
 * address), and submits the uploaded file names back to the server. The flow is update, then a
 * short delay, then get, whose response handler shows the status views and wires every button.
 * Photos go from addImage to the camera or gallery, back through onActivityResult, then to
 * uploadImage. After a successful upload the target image view's tag holds the server file name,
 * and the send handler reads those tags to build the submission. The fields imageView, dialog,
 * loading and requestQueue are shared across these callbacks, and onStop cancels requests and
 * resets that state.
 */
package com.rensabex.xwin.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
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
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All UI work here runs on the main thread, because Volley delivers responses there and the click
 * and dialog listeners run there, so the shared fields below are never touched from two threads at
 * once.
 */
public class Account extends Fragment {
    /**
     * path holds the absolute path of the temporary camera file between launching the camera and
     * handling its result. accountId is the "aid" argument sent with every account request. flag
     * picks the back-button behaviour and defaults to "1".
     */
    private String path="",accountId,flag;
    /**
     * The fragment's root view, kept so that callbacks running long after onViewCreated can still
     * look up child views by id.
     */
    private View view;
    /**
     * The image slot that the next upload will fill, or the next delete will clear. A section
     * button or image click sets it before addImage or deleteImage, and it stays set across the
     * camera or gallery round trip until uploadImage's response uses it.
     */
    private ImageView imageView;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * The modal loading dialog shown during an upload or a send. It is replaced on each new upload
     * or send, and onStop or the request callbacks dismiss it.
     */
    private Dialog dialog;
    /**
     * Created lazily by get, uploadImage or send, and shared by all three. onStop cancels every
     * queued request and sets it back to null, so the next request builds a new queue.
     */
    private RequestQueue requestQueue=null;

    /**
     * The view is not attached here, because the fragment manager adds it to the container itself.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account, container, false);
    }

    /**
     * Reads the arguments, records an entry event, styles the title, wires the back and retry
     * buttons, and then starts the first status fetch. Any exception, such as missing arguments,
     * ends in an error toast and a tracked error message instead of a crash.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored before update runs, because get's response handler finds every section view
        // through this field.
        this.view=view;

        try {
            DBHelper dbHelper = new DBHelper(getContext());
            // Each user-visible step in this fragment is recorded through DBHelper.addTrack,
            // always with the same first argument "12" and a short event label.
            dbHelper.addTrack(getContext(),"12","Enter");
            Bundle bundle=getArguments();
            // getArguments can return null when no bundle was supplied. Then this line throws, the
            // outer catch shows the error toast, and no fetch starts.
            accountId=bundle.getString("aid");
            // A missing "f" key counts as "1", so by default the back button opens a Bank fragment
            // instead of popping the back stack.
            flag=bundle.containsKey("f")?bundle.getString("f"):"1";
            Typeface typeface= Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");

            TextView textView = view.findViewById(R.id.ti);
            textView.setTypeface(typeface);

            ImageView imageView=view.findViewById(R.id.ba);
            // The back arrow either replaces the container R.id.fl with a new Bank fragment (flag
            // "1") or pops the back stack (any other flag). commitAllowingStateLoss lets the
            // replace go through even after the host's state has been saved.
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        if (flag.equals("1"))
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new Bank()).addToBackStack(null).commitAllowingStateLoss();
                        else
                            getActivity().getSupportFragmentManager().popBackStack();

                        DBHelper dbHelper=new DBHelper(getContext());
                        dbHelper.addTrack(getContext(),"12","Back");
                    } catch (Exception e) {
                        // The nested try keeps a failure while reporting the error, such as a
                        // detached fragment with a null context, from escaping the click handler.
                        try {
                            Toast toast= Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();

                            DBHelper dbHelper=new DBHelper(getContext());
                            dbHelper.addTrack (getContext(),"12","Back - Error: "+e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            });

            progressBar =view.findViewById(R.id.pb);
            retry=view.findViewById(R.id.re);
            // The retry button reuses update, so its loading guard also blocks a second fetch
            // while one is still running.
            retry.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    update();
                }
            });

            update();
        } catch (Exception e) {
            try {
                Toast toast= Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                DBHelper dbHelper=new DBHelper(getContext());
                dbHelper.addTrack (getContext(),"12","Error: "+e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Request code 1 comes from the camera intent and 2 from the gallery pick. Any result other
     * than RESULT_OK, such as the user cancelling, is ignored, so the target slot stays unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode== Activity.RESULT_OK) {
            try {
                // Exceptions are swallowed here, but both upload paths already catch and report
                // their own errors, so this catch only guards the dispatch itself.
                if (requestCode==1)
                    uploadImageFromCapture();
                else if (requestCode==2)
                    uploadImageFromGallery(data);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * When the fragment stops, all in-flight requests are cancelled so that none of their
     * callbacks touch the UI later. The on-screen state those callbacks would have reset is
     * restored here instead.
     */
    public void onStop () {
        super.onStop();
        try {
            // Everything in this block depends on a queue having been created. If no request was
            // ever made, the loading flag and dialog were never set, so there is nothing to undo.
            if (requestQueue!=null) {
                // A filter that accepts every request cancels all queued and in-flight work,
                // whether it came from get, uploadImage or send. Volley then delivers no response
                // or error for them.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    public boolean apply(Request<?> request){
                        return true;
                    }
                });

                // Dropping the queue makes the next get, upload or send create a fresh one through
                // its requestQueue==null check.
                requestQueue=null;

                // A cancelled fetch will never reach the code in get that clears loading, so it is
                // cleared here. Otherwise update's guard would block every later fetch and retry
                // tap.
                if (loading) {
                    loading=false;
                    progressBar.setVisibility(View.GONE);
                    retry.setText(R.string.retry);
                    retry.setVisibility(View.VISIBLE);
                }

                // A cancelled upload or send would otherwise leave the non-cancelable loading
                // dialog on screen and the send button disabled, so both are reset here.
                if (dialog!=null&&dialog.isShowing()) {
                    dialog.dismiss();
                    Button button=view.findViewById(R.id.bu);
                    button.setEnabled(true);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts a status fetch unless one is already running. It shows the progress indicator, hides
     * retry, and runs get about 100 ms later through a Handler on the current thread.
     */
    private void update() {
        try {
            // loading is set here and cleared only by get's response and error handlers or by
            // onStop, so taps on retry while a fetch runs do nothing.
            if (!loading) {
                loading=true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // The Handler is bound to the calling thread's Looper, which is the main thread
                // here, so get runs on the UI thread after the progress indicator has been shown.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast toast= Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                DBHelper dbHelper=new DBHelper(getContext());
                dbHelper.addTrack (getContext(),"12","Error: "+e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * True from update until the fetch finishes or onStop cancels it. Guards against overlapping
     * status requests.
     */
    private boolean loading=false;

    /**
     * POSTs the account id to the account endpoint and, on a valid JSON reply, builds the three
     * verification sections. Each section gets a status label, an upload button and two image
     * slots, and the shared send button is wired last.
     */
    private void get() {
        try {
            JSONObject parameters=new JSONObject();
            // Operation "28" asks for the account's statuses. send uses "29" on the same endpoint
            // to submit images.
            parameters.put("on", "28");
            parameters.put("aid", accountId);

            // The response listener either reports a failure through the retry button or fills in
            // the screen. In both cases the trailing lines of onResponse hide the progress
            // indicator and clear loading.
            StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                public void onResponse(String response) {
                    try {
                        // A null reply, an HTML page (detected by "DOCTYPE") or the literal "0"
                        // all count as failure. Network.isOnline then decides whether the retry
                        // button shows the network error text or the server error text.
                        if (Util.isNull(response)||response.trim().contains("DOCTYPE")||response.trim().equals("0")) {
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;

                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack (getContext(), "12", "Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;

                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "12", "Error Server");
                            }
                        } else {
                            // The reply must be a JSON object with the keys ac, stid, ty, stca, ad
                            // and stad. getString or getInt throws on a missing key, which drops
                            // into the catch below and shows the retry button.
                            JSONObject object = new JSONObject(response.trim());
                            // The two typefaces are loaded from assets on every successful
                            // response and applied to the titles, the descriptions and the status
                            // labels.
                            Typeface tradeGothicBold=Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");
                            Typeface tradeGothicRoman=Typeface.createFromAsset(getContext().getAssets(),"fonts/Aller_RG.TTF");

                            // The top label shows the server's "ac" value as-is.
                            TextView textView=view.findViewById(R.id.ac);
                            textView.setText(object.getString("ac"));
                            textView.setTypeface(tradeGothicBold);

                            // The identity section is always item 1. Its title is built as the
                            // number, a dot and a space, then the localized heading.
                            textView =view.findViewById(R.id.stid_ti);
                            textView.setText(1+". "+getResources().getString(R.string.accountStatusId));
                            textView.setTypeface(tradeGothicBold);

                            textView =view.findViewById(R.id.stid_de);
                            textView.setTypeface(tradeGothicRoman);

                            // From here until the switch below, textView must be the identity
                            // status label and button the identity upload button, because the
                            // switch sets only these two variables.
                            textView=view.findViewById(R.id.stid_st);
                            textView.setTypeface(tradeGothicBold);
                            textView.setVisibility(View.GONE);

                            // The upload button starts hidden and becomes visible only for status
                            // 1 or 4.
                            Button button=view.findViewById(R.id.stid_bu);
                            button.setTypeface(tradeGothicBold);
                            button.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        // use the first empty slot, or replace the first image when both are filled
                                        imageView=view.findViewById(R.id.stid_im1);
                                        if (imageView.getDrawable()!=null) {
                                            imageView=view.findViewById(R.id.stid_im2);
                                            if (imageView.getDrawable()!=null)
                                                imageView=view.findViewById(R.id.stid_im1);
                                        }
                                        addImage();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                            // Both image slots start hidden with an empty tag, which the send
                            // handler treats as "no image". uploadImage sets the tag to the
                            // uploaded file name and makes the slot visible.
                            button.setVisibility(View.GONE);

                            imageView=view.findViewById(R.id.stid_im1);
                            imageView.setTag("");
                            // Tapping a filled slot makes it the target and offers deletion.
                            // deleteImage clears the bitmap and tag, so the slot counts as empty
                            // again for both the send handler and the next slot choice.
                            imageView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        imageView=view.findViewById(R.id.stid_im1);
                                        deleteImage();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                            imageView.setVisibility(View.GONE);

                            imageView=view.findViewById(R.id.stid_im2);
                            imageView.setTag("");
                            imageView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        imageView=view.findViewById(R.id.stid_im2);
                                        deleteImage();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                            imageView.setVisibility(View.GONE);

                            // Status 1 only offers uploading. 2 and 3 show the pending or verified
                            // label and no button. 4 shows the unverified label and offers
                            // uploading again. Any other value leaves both the label and the
                            // button hidden.
                            switch (object.getInt("stid")) {
                                case 1:
                                    button.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    // Each status text is drawn with its own color parsed from a
                                    // fixed hex string, and the same three texts and colors are
                                    // reused by the card and address sections.
                                    textView.setText(getContext().getResources().getString(R.string.accountStatusPending));
                                    textView.setTextColor(Color.parseColor("#FFCC00"));
                                    textView.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    textView.setText(getContext().getResources().getString(R.string.accountStatusVerified));
                                    textView.setTextColor(Color.parseColor("#90EE90"));
                                    textView.setVisibility(View.VISIBLE);
                                    break;
                                case 4:
                                    textView.setText(getContext().getResources().getString(R.string.accountStatusUnverified));
                                    textView.setTextColor(Color.parseColor("#FF5050"));
                                    textView.setVisibility(View.VISIBLE);
                                    button.setVisibility(View.VISIBLE);
                                    break;
                            }

                            // Running item number for section titles. The card section takes
                            // number 2 only when present, so the address section is titled 3 when
                            // ty is "1" and 2 otherwise.
                            int number=2;
                            // The card section is built and shown only when ty is exactly the
                            // string "1". Otherwise its whole container stays hidden, its image
                            // tags are never reset, and its status stca is still read below for
                            // the send button's visibility.
                            if (object.getString("ty").equals("1")) {
                                textView =view.findViewById(R.id.stca_ti);
                                textView.setText(2+". "+getResources().getString(R.string.accountStatusCard));
                                textView.setTypeface(tradeGothicBold);

                                textView =view.findViewById(R.id.stca_de);
                                textView.setTypeface(tradeGothicRoman);

                                textView=view.findViewById(R.id.stca_st);
                                textView.setTypeface(tradeGothicBold);
                                textView.setVisibility(View.GONE);

                                // The button variable is reassigned to the card section's upload
                                // button, so the identity button's visibility must already be set
                                // by this point, which the switch above has done.
                                button=view.findViewById(R.id.stca_bu);
                                button.setTypeface(tradeGothicBold);
                                button.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        try {
                                            // The same slot choice as in the identity section,
                                            // applied to the card images.
                                            imageView=view.findViewById(R.id.stca_im1);
                                            if (imageView.getDrawable()!=null) {
                                                imageView=view.findViewById(R.id.stca_im2);
                                                if (imageView.getDrawable()!=null)
                                                    imageView=view.findViewById(R.id.stca_im1);
                                            }
                                            addImage();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                                button.setVisibility(View.GONE);

                                imageView=view.findViewById(R.id.stca_im1);
                                imageView.setTag("");
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        try {
                                            imageView=view.findViewById(R.id.stca_im1);
                                            deleteImage();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                                imageView.setVisibility(View.GONE);

                                imageView=view.findViewById(R.id.stca_im2);
                                imageView.setTag("");
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        try {
                                            imageView=view.findViewById(R.id.stca_im2);
                                            deleteImage();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                                imageView.setVisibility(View.GONE);

                                // The same four status codes as the identity switch, applied to
                                // the card's label and button through "stca".
                                switch (object.getInt("stca")) {
                                    case 1:
                                        button.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        textView.setText(getContext().getResources().getString(R.string.accountStatusPending));
                                        textView.setTextColor(Color.parseColor("#FFCC00"));
                                        textView.setVisibility(View.VISIBLE);
                                        break;
                                    case 3:
                                        textView.setText(getContext().getResources().getString(R.string.accountStatusVerified));
                                        textView.setTextColor(Color.parseColor("#90EE90"));
                                        textView.setVisibility(View.VISIBLE);
                                        break;
                                    case 4:
                                        textView.setText(getContext().getResources().getString(R.string.accountStatusUnverified));
                                        textView.setTextColor(Color.parseColor("#FF5050"));
                                        textView.setVisibility(View.VISIBLE);
                                        button.setVisibility(View.VISIBLE);
                                        break;
                                }

                                // The card container is shown only after all of its children are
                                // configured, so its hidden defaults are in place before it
                                // appears.
                                view.findViewById(R.id.stca).setVisibility(View.VISIBLE);

                                number++;
                            } else
                                view.findViewById(R.id.stca).setVisibility(View.GONE);

                            // number is 2 or 3 here, depending on whether the card section was
                            // counted above.
                            textView=view.findViewById(R.id.stad_ti);
                            textView.setText(number+". "+getResources().getString(R.string.accountStatusAddress));
                            textView.setTypeface(tradeGothicBold);

                            textView=view.findViewById(R.id.stad_de);
                            textView.setTypeface(tradeGothicRoman);

                            textView=view.findViewById(R.id.stad_st);
                            textView.setTypeface(tradeGothicBold);
                            textView.setVisibility(View.GONE);

                            // The address upload button follows the same visibility rules as the
                            // other sections. For status 1 or 4 the address text field is also
                            // shown next to it.
                            button=view.findViewById(R.id.stad_bu);
                            button.setTypeface(tradeGothicBold);
                            button.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        imageView=view.findViewById(R.id.stad_im1);
                                        if (imageView.getDrawable()!=null) {
                                            imageView=view.findViewById(R.id.stad_im2);
                                            if (imageView.getDrawable()!=null)
                                                imageView=view.findViewById(R.id.stad_im1);
                                        }
                                        addImage();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                            button.setVisibility(View.GONE);

                            // Address image slots reset in the same way as the other sections,
                            // with an empty tag and hidden until an upload succeeds.
                            imageView=view.findViewById(R.id.stad_im1);
                            imageView.setTag("");
                            imageView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        imageView=view.findViewById(R.id.stad_im1);
                                        deleteImage();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                            imageView.setVisibility(View.GONE);

                            imageView=view.findViewById(R.id.stad_im2);
                            imageView.setTag("");
                            imageView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        imageView=view.findViewById(R.id.stad_im2);
                                        deleteImage();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                            imageView.setVisibility(View.GONE);

                            // The server's current address is filled in before the field is
                            // hidden, so the text is already there if the status switch shows the
                            // field for editing.
                            EditText editText=view.findViewById(R.id.stad_ad);
                            editText.setText(object.getString("ad"));
                            editText.setVisibility(View.GONE);

                            // Unlike the other sections, statuses 1 and 4 here also reveal the
                            // address text field, and only then is its content read when sending.
                            switch (object.getInt("stad")) {
                                case 1:
                                    button.setVisibility(View.VISIBLE);
                                    editText.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    textView.setText(getContext().getResources().getString(R.string.accountStatusPending));
                                    textView.setTextColor(Color.parseColor("#FFCC00"));
                                    textView.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    textView.setText(getContext().getResources().getString(R.string.accountStatusVerified));
                                    textView.setTextColor(Color.parseColor("#90EE90"));
                                    textView.setVisibility(View.VISIBLE);
                                    break;
                                case 4:
                                    textView.setText(getContext().getResources().getString(R.string.accountStatusUnverified));
                                    textView.setTextColor(Color.parseColor("#FF5050"));
                                    textView.setVisibility(View.VISIBLE);
                                    button.setVisibility(View.VISIBLE);
                                    editText.setVisibility(View.VISIBLE);
                                    break;
                            }

                            // From here on, button is the shared send button. The click listener
                            // looks it up again by id rather than using this local variable.
                            button=view.findViewById(R.id.bu);
                            button.setText(getResources().getString(R.string.send));
                            button.setTypeface(tradeGothicBold);
                            // On tap, the handler disables the button, shows the loading dialog,
                            // checks connectivity, collects the uploaded file names per section
                            // from the image tags, validates the address rules, and then calls
                            // send. Each path that does not reach send re-enables the button and
                            // dismisses the dialog.
                            button.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Button button=view.findViewById(R.id.bu);
                                    try {
                                        // The enabled check plus the immediate disable keep a
                                        // double tap from starting two submissions. send's
                                        // callbacks or onStop enable the button again.
                                        if (button.isEnabled()) {
                                            button.setEnabled(false);
                                            button.setText(getResources().getString(R.string.send));
                                            // Hides the soft keyboard, which may still be open
                                            // from editing the address field.
                                            InputMethodManager inputMethodManager=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            if (inputMethodManager!=null)
                                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);

                                            DBHelper dbHelper=new DBHelper(getContext());
                                            dbHelper.addTrack(getContext(),"12","Send");

                                            // The dialog goes into the shared field so that send's
                                            // callbacks and onStop can dismiss it. It is not
                                            // cancelable, so the user cannot close it while a
                                            // request is running.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                            builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                            dialog = builder.create();
                                            dialog.setCancelable(false);
                                            dialog.show();

                                            // An offline device gets an immediate toast and no
                                            // request, with the button and dialog reset at once.
                                            if (!Network.isOnline(getContext())) {
                                                Toast toast=Toast.makeText(getContext(),R.string.error_network,Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER,0,0);
                                                toast.show();

                                                button.setEnabled(true);
                                                dialog.dismiss();

                                                dbHelper=new DBHelper(getContext());
                                                dbHelper.addTrack(getContext(),"12","Send - Error Network");
                                            } else {
                                                // Each array collects the non-empty tags of a
                                                // section's two slots in slot order. For example,
                                                // slot 1 empty and slot 2 tagged "x.jpg" gives
                                                // ["x.jpg"]. Tags that Util.isNull rejects are
                                                // skipped.
                                                JSONArray imageArray=new JSONArray();
                                                // A null tag is turned into an empty string before
                                                // the check, so a slot that was never given a tag
                                                // counts as empty.
                                                String imageId=view.findViewById(R.id.stid_im1).getTag()!=null?view.findViewById(R.id.stid_im1).getTag().toString():"";
                                                if (!Util.isNull(imageId))
                                                    imageArray.put(imageArray.length(),imageId);

                                                imageId=view.findViewById(R.id.stid_im2).getTag()!=null?view.findViewById(R.id.stid_im2).getTag().toString():"";
                                                if (!Util.isNull(imageId))
                                                    imageArray.put(imageArray.length(),imageId);

                                                // Card tags are read even when the card section is
                                                // hidden, because the image views exist in the
                                                // layout either way.
                                                JSONArray cardArray=new JSONArray();
                                                imageId=view.findViewById(R.id.stca_im1).getTag()!=null?view.findViewById(R.id.stca_im1).getTag().toString():"";
                                                if (!Util.isNull(imageId))
                                                    cardArray.put(cardArray.length(),imageId);

                                                imageId=view.findViewById(R.id.stca_im2).getTag()!=null?view.findViewById(R.id.stca_im2).getTag().toString():"";
                                                if (!Util.isNull(imageId))
                                                    cardArray.put(cardArray.length(),imageId);

                                                JSONArray addressArray=new JSONArray();
                                                imageId=view.findViewById(R.id.stad_im1).getTag()!=null?view.findViewById(R.id.stad_im1).getTag().toString():"";
                                                if (!Util.isNull(imageId))
                                                    addressArray.put(addressArray.length(),imageId);

                                                imageId=view.findViewById(R.id.stad_im2).getTag()!=null?view.findViewById(R.id.stad_im2).getTag().toString():"";
                                                if (!Util.isNull(imageId))
                                                    addressArray.put(addressArray.length(),imageId);

                                                // The address text is sent only when the address
                                                // section is editable (stad 1 or 4). In every other
                                                // status an empty string is submitted.
                                                String address="";
                                                if (object.getInt("stad")==1||object.getInt("stad")==4)
                                                    address=((EditText)view.findViewById(R.id.stad_ad)).getText().toString().trim();

                                                // Validation order: editable address with images but
                                                // no text gives the address error; editable address
                                                // with text but no images gives the image-address
                                                // error; no images in any section gives the general
                                                // image error; otherwise send is called. For
                                                // example, stad 4 with text "Main St" and no address
                                                // images triggers the second case.
                                                if ((object.getInt("stad")==1||object.getInt("stad")==4)&&Util.isNull(address)&&addressArray.length()>0) {
                                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.accountErrorAddress)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                        // Inside this listener the parameter named dialog
                                                        // shadows the field, so it closes only the message
                                                        // box. The loading dialog is dismissed separately
                                                        // just below.
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                dialog.dismiss();
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }).show();

                                                    // Validation failures return the screen to an
                                                    // editable state without contacting the server.
                                                    button.setEnabled(true);
                                                    dialog.dismiss();

                                                    dbHelper=new DBHelper(getContext());
                                                    dbHelper.addTrack(getContext(),"12","Send - Error Address");
                                                } else if ((object.getInt("stad")==1||object.getInt("stad")==4)&&!Util.isNull(address)&&addressArray.length()==0) {
                                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.accountErrorImageAddress)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                dialog.dismiss();
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }).show();

                                                    button.setEnabled(true);
                                                    dialog.dismiss();

                                                    dbHelper=new DBHelper(getContext());
                                                    dbHelper.addTrack(getContext(),"12","Send - Error Image Address");
                                                } else if (imageArray.length()==0&&cardArray.length()==0&&addressArray.length()==0) {
                                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.accountErrorImage)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                dialog.dismiss();
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }).show();

                                                    button.setEnabled(true);
                                                    dialog.dismiss();

                                                    dbHelper=new DBHelper(getContext());
                                                    dbHelper.addTrack(getContext(),"12","Send - Error Image");
                                                } else
                                                    send(imageArray.toString(),cardArray.toString(),addressArray.toString(),address);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // An exception while building the submission, such as a
                                        // missing key in object, sets the button text to retry and
                                        // re-enables it, so the user can try again.
                                        try {
                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);
                                            dialog.dismiss();

                                            DBHelper dbHelper=new DBHelper(getContext());
                                            dbHelper.addTrack(getContext(),"12","Send - Error: "+e.getMessage());
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            });
                            // The send button is shown when at least one section (identity, card
                            // or address) is in status 1 or 4, that is, when there is something
                            // the user can still upload.
                            button.setVisibility(object.getInt("stid")==1||object.getInt("stid")==4||object.getInt("stca")==1||object.getInt("stca")==4||
                                    object.getInt("stad")==1||object.getInt("stad")==4?View.VISIBLE:View.GONE);

                            // The main content container is revealed only after every section has
                            // been configured successfully.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);

                            retry.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // A parse or view failure leaves the content hidden and offers retry. The
                        // progress and loading reset after this block still run.
                        try {
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "12", "Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }

                    // These lines run after both the success and the failure branch, so loading is
                    // always cleared once a response arrives.
                    progressBar.setVisibility(View.GONE);
                    loading=false;
                }
            }, new Response.ErrorListener() {
                // A transport failure is split into a network or a server message by current
                // connectivity, in the same way as an empty or invalid reply.
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading=false;

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "12", "Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading=false;

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "12", "Error Server");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "12", "Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }) {
                // The POST body comes from Network.getParameters, which receives the JSON
                // parameters built above.
                protected Map<String,String> getParams() {
                    return Network.getParameters(getContext(),parameters);
                }
            };

            if (requestQueue==null)
                requestQueue= Volley.newRequestQueue(getContext());

            // A negative maximum retry count means DefaultRetryPolicy has no attempt left after
            // the first failure, so the error goes straight to onErrorResponse without a resend.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast= Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                DBHelper dbHelper=new DBHelper(getContext());
                dbHelper.addTrack (getContext(),"12","Error: "+e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Offers take photo, choose from gallery, or cancel. The chosen action starts an activity for
     * a result, which onActivityResult sends on to an upload into the slot already stored in
     * imageView.
     */
    private void addImage() {
        try {
            final CharSequence[] items = {getResources().getString(R.string.takePhoto),getResources().getString(R.string.chooseFromGallery),getResources().getString(R.string.cancel)};
            AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.addPhoto));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // The tapped item is matched by comparing its text with the same resource
                    // strings used to build the list, not by its index.
                    if (items[item].equals(getResources().getString(R.string.takePhoto)))
                        uploadImageFromCaptureIntent();
                    else if (items[item].equals(getResources().getString(R.string.chooseFromGallery)))
                        uploadImageFromGalleryIntent();
                    else if (items[item].equals(getResources().getString(R.string.cancel)))
                        dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            try {
                Toast toast= Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                DBHelper dbHelper=new DBHelper(getContext());
                dbHelper.addTrack (getContext(),"12","Add Image - Error: "+e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Offers to delete or keep the photo in the slot stored in imageView. Deleting clears the
     * bitmap and tag locally and hides the slot, without any server request.
     */
    private void deleteImage() {
        try {
            final CharSequence[] items = {getResources().getString(R.string.delete),getResources().getString(R.string.cancel)};
            AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.deletePhoto));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // With an empty tag and a null drawable, the send handler skips this slot and
                    // the next upload-button tap can pick it again.
                    if (items[item].equals(getResources().getString(R.string.delete))){
                        imageView.setImageDrawable(null);
                        imageView.setTag("");
                        imageView.setVisibility(View.GONE);
                    }
                    else if (items[item].equals(getResources().getString(R.string.cancel)))
                        dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            try {
                Toast toast= Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                DBHelper dbHelper=new DBHelper(getContext());
                dbHelper.addTrack (getContext(),"12","Delete Image - Error: "+e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Launches the camera with a new file as the output target, and keeps its path so that the
     * request-code-1 result can read the full-size image.
     */
    private void uploadImageFromCaptureIntent() {
        try {
            Intent intent=new Intent("android.media.action.IMAGE_CAPTURE");
            // If no activity can handle the capture intent, no file is created and an error toast
            // is shown instead.
            if (intent.resolveActivity(getContext().getPackageManager())!=null) {
                // The temp file name starts with the current time in milliseconds and ends in
                // .jpg. It is created in the app's external Documents folder, and createTempFile
                // adds its own random part to the name.
                File file = File.createTempFile(Long.toString(System.currentTimeMillis()), ".jpg", getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
                // Stored in a field because the camera result arrives in onActivityResult without
                // the path.
                path=file.getAbsolutePath();

                // The file is exposed through FileProvider under the app's provider authority,
                // giving the camera app a content URI to write into instead of a raw file path.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(),"com.rensabex.xwin.fileprovider",file));
                // Request code 1 routes the result to uploadImageFromCapture.
                startActivityForResult(intent,1);
            } else {
                Toast toast= Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                DBHelper dbHelper=new DBHelper(getContext());
                dbHelper.addTrack (getContext(),"12","Upload Image From Capture - Error");
            }
        } catch (Exception e) {
            try {
                Toast toast= Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                DBHelper dbHelper=new DBHelper(getContext());
                dbHelper.addTrack (getContext(),"12","Upload Image From Capture - Error: "+e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    private void uploadImageFromGalleryIntent() {
        try {
            // Picks from the shared image collection, limited to image MIME types. Request code 2
            // routes the chosen URI to uploadImageFromGallery.
            Intent intent=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent,2);
        } catch (Exception e) {
            try {
                Toast toast= Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                DBHelper dbHelper=new DBHelper(getContext());
                dbHelper.addTrack (getContext(),"12","Upload Image From Gallery - Error: "+e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Loads the photo the camera wrote to path and uploads it. An empty path means no capture was
     * prepared, so nothing happens.
     */
    private void uploadImageFromCapture() {
        try {
            if (!Util.isNull(path)) {
                // Reads the file through a file URI, since this app-owned path needs no
                // FileProvider for its own access.
                Uri uri = Uri.fromFile(new File(path));
                final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
                if (bitmap!=null)
                    uploadImage(bitmap);
            }
        } catch (Exception e) {
            try {
                Toast toast= Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                DBHelper dbHelper=new DBHelper(getContext());
                dbHelper.addTrack (getContext(),"12","Upload Image From Capture - Error: "+e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Decodes the picked image from the URI in the returned intent and uploads it. A null intent
     * is ignored.
     */
    private void uploadImageFromGallery(Intent data) {
        if (data!=null) {
            try {
                Uri uri = data.getData();
                // getBitmap throws on an unreadable URI, which ends in the error toast and tracked
                // message below.
                final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
                if (bitmap!=null)
                    uploadImage(bitmap);
            } catch (Exception e) {
                try {
                    Toast toast= Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();

                    DBHelper dbHelper=new DBHelper(getContext());
                    dbHelper.addTrack (getContext(),"12","Upload Image From Gallery - Error: "+e.getMessage());
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Compresses the bitmap, sends it to the upload endpoint under a generated file name and, when
     * the reply is "1", shows it in the slot stored in imageView and tags that slot with the name.
     * The send handler later submits that name.
     */
    private void uploadImage(final Bitmap bitmap) {
        try {
            // The loading dialog uses the shared field, so onStop can dismiss it if the upload is
            // cancelled.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
            builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG at quality 50 reduces the payload before Base64, which adds about one third
            // again to the size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
            final String base64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            // The name is chosen on the device and sent with the image, and the same string is
            // stored as the slot's tag, so what the send handler submits matches the name the
            // upload used.
            final String name=System.currentTimeMillis()+".jpg";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/upload.php", new Response.Listener<String>() {
                public void onResponse(String response) {
                    try {
                        // The dialog is dismissed first, so it closes even if updating the slot
                        // throws below.
                        dialog.dismiss();

                        // Only the exact reply "1", after trimming, counts as success. Any other
                        // text leaves the slot unchanged and shows the upload error.
                        switch (response.trim()) {
                            case "1":
                                // imageView is read here, when the response arrives, so the slot
                                // filled is whichever one was stored there at that moment.
                                imageView.setImageBitmap(bitmap);
                                imageView.setTag(name);
                                imageView.setVisibility(View.VISIBLE);
                                break;
                            default:
                                Toast toast= Toast.makeText(getContext(),R.string.errorUpload,Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();

                                DBHelper dbHelper=new DBHelper(getContext());
                                dbHelper.addTrack(getContext(),"12","Upload Image - Error Upload");
                                break;
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast= Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();

                            DBHelper dbHelper=new DBHelper(getContext());
                            dbHelper.addTrack (getContext(),"12","Upload Image - Error: "+e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // A transport failure leaves the slot unchanged and shows the same upload error as
                // a rejected reply.
                public void onErrorResponse(VolleyError error) {
                    try {
                        dialog.dismiss();

                        Toast toast= Toast.makeText(getContext(),R.string.errorUpload,Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();

                        DBHelper dbHelper=new DBHelper(getContext());
                        dbHelper.addTrack(getContext(),"12","Upload Image - Error Upload");
                    } catch (Exception e) {
                        try {
                            Toast toast= Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();

                            DBHelper dbHelper=new DBHelper(getContext());
                            dbHelper.addTrack (getContext(),"12","Upload Image - Error: "+e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }) {
                // Sends the Base64 text under "base64" and the generated file name under "na" as
                // form fields, without going through Network.getParameters.
                protected Map<String,String> getParams() {
                    try {
                        Map<String,String> map = new HashMap<>();
                        map.put("base64",base64);
                        map.put("na",name);
                        return map;
                    } catch (Exception e) {
                        return null;
                    }
                }
            };

            if (requestQueue==null)
                requestQueue= Volley.newRequestQueue(getContext());

            // As in get, a negative retry count stops the upload from being sent again after a
            // failure.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            // A failure before queuing, such as the bitmap compression throwing, is only tracked,
            // with no toast. The loading dialog may already be showing at that point.
            try {
                DBHelper dbHelper=new DBHelper(getContext());
                dbHelper.addTrack (getContext(),"12","Upload Image - Error: "+e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Submits the account id, the three JSON arrays of uploaded file names and the address text as
     * operation "29". On success it shows a confirmation whose OK button reloads the statuses.
     */
    private void send(final String image, final String imageCard, final String imageAddress, final String address) {
        try {
            JSONObject parameters=new JSONObject();
            parameters.put("on","29");
            parameters.put("aid", accountId);
            // The image arrays arrive already serialized as JSON text, for example
            // ["a.jpg","b.jpg"], so they are stored as string values rather than nested arrays.
            parameters.put("imid", image);
            parameters.put("imca", imageCard);
            parameters.put("imad", imageAddress);
            parameters.put("ad", address);

            StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                public void onResponse(String response) {
                    // The button is looked up inside each callback, so the catch blocks can
                    // re-enable it even when dismissing the dialog fails.
                    Button button=view.findViewById(R.id.bu);
                    try {
                        dialog.dismiss();

                        // The trimmed reply "1" means the submission was accepted. Any other reply
                        // sets the button text to retry and enables it, without any message box.
                        switch (response.trim()) {
                            case "1":
                                // The confirmation cannot be cancelled, so the user must press OK,
                                // which dismisses it and calls update to load the new statuses.
                                new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.accountSuccessMessage)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                            // update's loading guard applies here too, so no
                                            // second fetch starts if one is still running.
                                            update();

                                            DBHelper dbHelper=new DBHelper(getContext());
                                            dbHelper.addTrack(getContext(),"12","Send - Success");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast= Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER,0,0);
                                                toast.show();

                                                DBHelper dbHelper=new DBHelper(getContext());
                                                dbHelper.addTrack(getContext(),"12","Send - Success - Error: "+e.getMessage());
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                                }).show();

                                // Resets the button to its normal send text as soon as the
                                // confirmation appears, without waiting for OK.
                                button.setText(getResources().getString(R.string.send));
                                button.setEnabled(true);
                                break;
                            default:
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);

                                DBHelper dbHelper=new DBHelper(getContext());
                                dbHelper.addTrack(getContext(),"12","Send - Error");
                                break;
                        }
                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);

                            DBHelper dbHelper=new DBHelper(getContext());
                            dbHelper.addTrack(getContext(),"12","Send - Error: "+e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // A transport failure dismisses the loading dialog and leaves the button in its
                // retry state for another attempt. The earlier image uploads stay tagged, so they
                // are resubmitted as they are.
                public void onErrorResponse(VolleyError error) {
                    Button button=view.findViewById(R.id.bu);
                    try {
                        dialog.dismiss();

                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);

                        DBHelper dbHelper=new DBHelper(getContext());
                        dbHelper.addTrack(getContext(),"12","Send - Error");
                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);

                            DBHelper dbHelper=new DBHelper(getContext());
                            dbHelper.addTrack(getContext(),"12","Send - Error: "+e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }) {
                // The body goes through Network.getParameters, in the same way as the status
                // fetch.
                protected Map<String,String> getParams() {
                    return Network.getParameters(getContext(),parameters);
                }
            };

            if (requestQueue==null)
                requestQueue= Volley.newRequestQueue(getContext());

            // As with the other requests, no automatic resend happens after a failure. The user
            // retries by tapping the button again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            // If building or queuing the request throws, only a toast is shown. The send button
            // stays disabled and the loading dialog stays open on this path until onStop runs.
            try {
                Toast toast= Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                DBHelper dbHelper=new DBHelper(getContext());
                dbHelper.addTrack (getContext(),"12","Send - Error: "+e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }
}
