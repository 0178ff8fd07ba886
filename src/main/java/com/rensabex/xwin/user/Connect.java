/*
 * Shows a sign-in screen that fetches a server reply with user entries for this device, then lets
 * the user link an account through Facebook, Google or a separate Login fragment. Showing the view
 * calls update(), which runs get() after a short delay. get()'s reply fills the text, wires the
 * sign-in buttons and, when entries exist, a spinner built by the inner UserAdapter. A finished
 * sign-in goes through connect(), which posts the provider data and stores the returned values
 * before popping this fragment. All requests share one lazily built Volley queue that onStop
 * cancels, and the loading and reload flags carry an interrupted fetch over to onStart.
 */
package com.rensabex.xwin.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.UpdateUnknownHostDialogFragment;
import com.rensabex.xwin.utils.DeviceIdGenerator;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The network and sign-in callbacks below read the fields of this fragment after the methods that
 * started them have returned, and each wraps its own error reporting in a second try/catch that
 * drops failures of the reporting itself.
 */
public class Connect extends Fragment {

    /**
     * Value of the "in" argument, "0" when absent. "1" hides the close icon and shows the skip
     * button, and the value is passed on to any Login fragment opened from here.
     */
    private String init;
    /**
     * Root view, kept for onResume's key listener and for response callbacks that look up widgets
     * after onViewCreated has returned.
     */
    private View view;
    private AVLoadingIndicatorView progressBar;
    /**
     * loading stays true from update() until get()'s reply is handled, so repeated retry taps do
     * not start duplicate fetches. retry is the button shown on failure.
     */
    private boolean loading = false; private Button retry;
    /**
     * Set by onStop when it cancels a fetch that has not finished, so that onStart starts it
     * again.
     */
    private boolean reload = false;
    /**
     * Last "us" array from a good reply. Its entries are copied into UserItem objects for the
     * spinner.
     */
    private JSONArray users;
    /**
     * Created in get()'s reply handler. onActivityResult passes it every activity result whose
     * request code is not 2.
     */
    private CallbackManager callbackManager;
    /**
     * Kept as a field so a Facebook row in the spinner can start the same login by calling
     * performClick.
     */
    private LoginButton lo_fb;
    /**
     * The client is built in onCreateView. The queue is created on first use by get, connect or
     * delete, and onStop clears it.
     */
    private GoogleSignInClient googleSignInClient; private RequestQueue requestQueue = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Requesting email makes getEmail available on the account read in onActivityResult. The
        // client must exist before any Google button or spinner row can be tapped.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build(); googleSignInClient = GoogleSignIn.getClient(getContext(), gso); return inflater.inflate(R.layout.connect, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState); this.view = view;
        try {

            // Records entry to the screen. Every track call in this class uses this same code with
            // a different label.
            new DBHelper(getContext()).addTrack(getContext(), "74", "Enter");
            Bundle arguments = getArguments();
            // Missing arguments or a missing "in" key fall back to "0", the close-button mode.
            init = arguments != null && arguments.containsKey("in") ? arguments.getString("in") : "0";

            // The drawer is hidden here and shown again on each exit path: skip, close, and OK
            // after a successful connect.
            Drawer.hide(getActivity());
            Typeface FButtonFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(FButtonFont);

            ImageView close = (ImageView) view.findViewById(R.id.cl);

            final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.pa);
            Button bYellow = (Button) view.findViewById(R.id.sk);

            // Mode "1" offers skip instead of close. Any other value, including the default "0",
            // takes the else branch.
            if (init.equals("1")) {
                // The pa layout gets the same skip handler as the button, but it is set to GONE a
                // few steps later, so only the button can be tapped.
                close.setVisibility(View.GONE); linearLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            // Popping the "Connect" entry inclusively removes this screen and any
                            // Login fragment pushed under that same name. Skip also calls
                            // Drawer.setDefault.
                            Drawer.show(getActivity()); getActivity().getSupportFragmentManager().popBackStack("Connect", FragmentManager.POP_BACK_STACK_INCLUSIVE); Drawer.setDefault(getContext(), getActivity()); new DBHelper(getContext()).addTrack(getContext(), "74", "Skip");
                        } catch (Exception ex) {
                            try {
                                showToast(R.string.error);
                                new DBHelper(getContext()).addTrack(getContext(), "74", "Skip - Error: " + ex.getMessage());
                            } catch (Exception ignored) {}
                        }
                    }
                }); linearLayout.setVisibility(View.GONE); bYellow.setTypeface(FButtonFont); bYellow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            // Same steps as the pa handler above, logged with the same "Skip"
                            // label.
                            Drawer.show(getActivity()); getActivity().getSupportFragmentManager().popBackStack("Connect", FragmentManager.POP_BACK_STACK_INCLUSIVE); Drawer.setDefault(getContext(), getActivity()); new DBHelper(getContext()).addTrack(getContext(), "74", "Skip");
                        } catch (Exception ex) {
                            try {
                                showToast(R.string.error);
                                new DBHelper(getContext()).addTrack(getContext(), "74", "Skip - Error: " + ex.getMessage());
                            } catch (Exception ignored) {}
                        }
                    }
                });
                bYellow.setVisibility(View.VISIBLE);
            } else {
                close.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            // Unlike skip, close does not call Drawer.setDefault. It only pops
                            // back to whatever was below this screen.
                            Drawer.show(getActivity()); getActivity().getSupportFragmentManager().popBackStack("Connect", FragmentManager.POP_BACK_STACK_INCLUSIVE); new DBHelper(getContext()).addTrack(getContext(), "74", "Close");
                        } catch (Exception ex) {
                            try {
                                showToast(R.string.error);
                                new DBHelper(getContext()).addTrack(getContext(), "74", "Close - Error: " + ex.getMessage());
                            } catch (Exception ignored) {}
                        }
                    }
                });
                close.setVisibility(View.VISIBLE); linearLayout.setVisibility(View.GONE); bYellow.setVisibility(View.GONE);
            }

            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);
            // Retry goes through update(), which ignores the tap while a fetch is still loading.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update(); }
            });
            // Starts the first fetch. The rl container is made visible only after a reply has been
            // parsed successfully.
            update(); } catch (Exception ex) {
            try {
                showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Error: " + ex.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * Request code 2 is the code passed to startActivityForResult by both the Google button and
     * Google rows in the spinner. Every other request code goes to Facebook's callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 2) {
                try {
                    // getResult throws ApiException when sign-in did not succeed. On success,
                    // connect gets provider "2" with the account id, email, given and family
                    // names, photo URL (or "") and ID token. Gender, access token, expiry and the
                    // last three slots are passed as empty strings.
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class); connect("2", account.getId(), account.getEmail(), account.getGivenName(), account.getFamilyName(), "", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "", "", "", account.getIdToken(), "", "", "");
                } catch (ApiException ex) {
                    try {
                        // Logs the numeric status code carried by the ApiException rather than a
                        // message.
                        showToast(R.string.unSuccess); new DBHelper(getContext()).addTrack(getContext(), "74", "Google - Error: " + ex.getStatusCode());
                    } catch (Exception toastEx) {
                        try {
                            new DBHelper(getContext()).addTrack(getContext(), "74", "Google - Error: " + toastEx.getMessage());
                        } catch (Exception ignored) {}
                    }
                } catch (Exception ex) {
                    try {
                        showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Google - Error: " + ex.getMessage());
                    } catch (Exception ignored) {}
                } catch (Throwable throwable) {
                    try {
                        showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Google - Error: " + throwable.getMessage());
                    } catch (Exception ignored) {}
                }
            } else {
                // callbackManager is assigned only in get()'s reply handler, so this forwarding
                // depends on that reply having been handled first.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } } catch (Exception ex) {
            try {
                new DBHelper(getContext()).addTrack(getContext(), "74", "Google - Error: " + ex.getMessage());
            } catch (Exception ignored) {}
        }
        // Runs after both branches, including when the handling above threw.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The listener returns true only for back-key releases, so those events count as
            // handled by this view, while key presses return false and pass on. The view must be
            // focusable and focused to receive keys at all.
            view.setFocusableInTouchMode(true); view.requestFocus(); view.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK);
                }
            });
        } catch (Exception ignored) {}
    }

    @Override
    public void onStart() {
        super.onStart();
        // When onStop cancelled an unfinished fetch, returning to the foreground repeats it. A
        // fetch that had already completed is not run again.
        if (reload) {
            reload = false;
            update();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                // The filter matches every request, so pending get, connect and delete calls are
                // all dropped.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Nulling the field makes the next request build a fresh queue.
                requestQueue = null;
                // Only a fetch still in flight is marked for reload. loading is cleared so that
                // update() in onStart is not ignored.
                if (loading) {
                    loading = false;
                    reload = true;
                }
            }
        } catch (Exception ignored) {}
    }

    // Shows a short centered toast with the app's toast background.
    private void showToast(int message) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.getView().setBackgroundResource(R.drawable.toast);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Starts a fetch unless one is already running. It sets loading, shows the progress bar, hides
     * retry, then runs get() 100 ms later on a Handler tied to the calling thread's looper.
     * Callers here run on the main thread.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true; progressBar.setVisibility(View.VISIBLE); retry.setVisibility(View.GONE); new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception ex) {
            try {
                showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Error: " + ex.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * Posts an "on" value of "10", the incremented device id and the app version code to the user
     * endpoint. getParams converts the JSON into form fields through Network.getParameters. A good
     * reply builds the whole sign-in UI. Failures are classed as server or network errors by
     * checking Network.isOnline when the failure arrives.
     */
    private void get() {
        try {
            // The version code comes from PackageManager and is sent as a decimal string.
            // connect() sends it the same way.
            final JSONObject jsonParams = new JSONObject(); jsonParams.put("on", "10"); jsonParams.put("did", Util.increment(DeviceIdGenerator.getDeviceId(getContext()))); jsonParams.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode)); StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/user.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A null reply, one containing "DOCTYPE" (an HTML document), or the
                        // literal "0" counts as failure and goes to the else branch.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONObject object = new JSONObject(response.trim());
                            Typeface FButtonFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            Typeface RobotoFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                            // With coge 5, the gemValue placeholder in connectText12 is replaced
                            // by a bold dark "5" and the result is rendered as HTML. A value of
                            // zero or less shows connectText2 unchanged.
                            TextView textView = (TextView) view.findViewById(R.id.te); if (object.getDouble("coge") > 0) {
                                textView.setText(Html.fromHtml(getResources().getString(R.string.connectText12).replaceAll("gemValue", "<b><font color='#141414'>" + object.getString("coge") + "</font></b>")));
                            } else {
                                textView.setText(getResources().getString(R.string.connectText2));
                            }
                            textView.setTypeface(RobotoFont);

                            // A new manager is created on every good reply, so a reload replaces
                            // it and registers the Facebook callback again.
                            callbackManager = CallbackManager.Factory.create();
                            lo_fb = (LoginButton) view.findViewById(R.id.lo_fb);
                            // Removes the button's built-in icon and asks only for the profile and
                            // email read permissions.
                            lo_fb.setTypeface(FButtonFont); lo_fb.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); lo_fb.setReadPermissions(Arrays.asList("public_profile", "email"));
                            lo_fb.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    try {
                                        // The login token is used for a Graph "me" request. That
                                        // request's asynchronous callback makes the connect call.
                                        final AccessToken accessToken = loginResult.getAccessToken();
                                        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                try {
                                                    if ((Network.isOnline(getContext()))) {
                                                        // Facebook uses provider "1". The id is required:
                                                        // getString throws if it is absent, and control
                                                        // lands in the catch. Email, names, gender and
                                                        // picture URL default to "". The token and its
                                                        // expiry in epoch milliseconds fill the accessToken
                                                        // and expires slots.
                                                        connect("1", object.getString("id"), object.has("email") ? object.getString("email") : "", object.has("first_name") ? object.getString("first_name") : "", object.has("last_name") ? object.getString("last_name") : "", object.has("gender") ? object.getString("gender") : "", object.has("picture") ? object.getJSONObject("picture").getJSONObject("data").getString("url") : "", accessToken.getToken(), Long.toString(accessToken.getExpires().getTime()), "", "", "", "");
                                                    } else {
                                                        showToast(R.string.error_network);
                                                        new DBHelper(getContext()).addTrack(getContext(), "74", "Facebook - Error Network");
                                                    }
                                                } catch (Exception ex) {
                                                    try {
                                                        showToast(R.string.error);
                                                        new DBHelper(getContext()).addTrack(getContext(), "74", "Facebook - Error: " + ex.getMessage());
                                                    } catch (Exception ignored) {}
                                                }
                                            }
                                        });
                                        // The field list asks for the large picture and email. The
                                        // nested picture.data.url read above depends on this field
                                        // form.
                                        Bundle parameters = new Bundle(); parameters.putString("fields", "id,name,first_name,last_name,picture.type(large),email"); request.setParameters(parameters); request.executeAsync();
                                    } catch (Exception ex) {
                                        try {
                                            showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Facebook - Error: " + ex.getMessage());
                                        } catch (Exception ignored) {}
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    try {
                                        // Like onError, a cancel logs out of the Facebook session.
                                        // Only onError also shows a toast.
                                        LoginManager.getInstance().logOut(); new DBHelper(getContext()).addTrack(getContext(), "74", "Facebook - Cancel");
                                    } catch (Exception ex) {
                                        try {
                                            showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Facebook - Cancel - Error: " + ex.getMessage());
                                        } catch (Exception ignored) {}
                                    }
                                }

                                @Override
                                public void onError(FacebookException exception) {
                                    try {
                                        LoginManager.getInstance().logOut(); showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Facebook - Error: " + exception.getMessage());
                                    } catch (Exception ignored) {}
                                }
                            });
                            // The Google button checks connectivity first, then starts sign-in
                            // with request code 2, which onActivityResult sends to the Google
                            // branch.
                            SignInButton sb_gp = (SignInButton) view.findViewById(R.id.lo_gp); sb_gp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if ((Network.isOnline(getContext()))) {
                                            Intent signInIntent = googleSignInClient.getSignInIntent();
                                            startActivityForResult(signInIntent, 2);
                                        } else {
                                            showToast(R.string.error_network);
                                            new DBHelper(getContext()).addTrack(getContext(), "74", "Google - Error Network");
                                        }
                                    } catch (Exception ex) {
                                        try {
                                            showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Google - Error: " + ex.getMessage());
                                        } catch (Exception ignored) {}
                                    }
                                }
                            }); setGooglePlusButton(sb_gp, getResources().getString(R.string.connectWith_gp)); LinearLayout linearLayoutLogin = (LinearLayout) view.findViewById(R.id.lop); linearLayoutLogin.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    try {
                                        // Opens Login in place of this screen and passes init on.
                                        // The back-stack name "Connect" lets the inclusive pops
                                        // elsewhere remove both fragments together.
                                        // commitAllowingStateLoss lets the transaction go through
                                        // even after state has been saved.
                                        Bundle bundle = new Bundle(); bundle.putString("in", init); Login login = new Login(); login.setArguments(bundle); getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, login, "Login").addToBackStack("Connect").commitAllowingStateLoss(); new DBHelper(getContext()).addTrack(getContext(), "74", "Click Login");
                                    } catch (Exception ex) {
                                        try {
                                            showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Click Login - Error: " + ex.getMessage());
                                        } catch (Exception ignored) {}
                                    }
                                }
                            });
                            TextView lo = (TextView) view.findViewById(R.id.lo); lo.setTypeface(FButtonFont);

                            // The usp block is shown only when "us" exists and has at least one
                            // entry.
                            if (object.has("us") && object.getJSONArray("us").length() > 0) {
                                // A blank UserItem goes first as a placeholder row. Two server
                                // entries give three rows, and rows 1 and 2 hold each entry's did,
                                // uc, ty, em and ph in that order.
                                users = object.getJSONArray("us"); ArrayList<UserItem> arrayList = new ArrayList<UserItem>(); arrayList.add(new UserItem("", "", "", "", "")); for (int a = 0; a < users.length(); a++) {
                                    JSONObject user = users.getJSONObject(a);
                                    arrayList.add(new UserItem(user.getString("did"), user.getString("uc"), user.getString("ty"), user.getString("em"), user.getString("ph")));
                                }
                                UserAdapter userAdapter = new UserAdapter(getContext(), arrayList);
                                Spinner spinner = view.findViewById(R.id.us); spinner.setAdapter(userAdapter); spinner.setSelection(Integer.MIN_VALUE, true);
                                spinner.getBackground().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP); view.findViewById(R.id.usp).setVisibility(View.VISIBLE);
                            } else {
                                view.findViewById(R.id.usp).setVisibility(View.GONE);
                            }

                            // Stores "de" in the app's private preferences. getString throws if
                            // the field is missing, which skips the steps after it and goes to the
                            // catch.
                            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("de", object.getString("de")).apply(); view.findViewById(R.id.rl).setVisibility(View.VISIBLE); retry.setVisibility(View.GONE);
                        } else {
                            // Same split as the error listener: when online, the server gave an
                            // unusable answer; when offline, the network is blamed.
                            if (Network.isOnline(getContext())) {
                                retry.setText(R.string.error_server); retry.setVisibility(View.VISIBLE); progressBar.setVisibility(View.GONE); loading = false; new DBHelper(getContext()).addTrack(getContext(), "74", "Error Server");
                            } else {
                                retry.setText(R.string.error_network); retry.setVisibility(View.VISIBLE); progressBar.setVisibility(View.GONE); loading = false; new DBHelper(getContext()).addTrack(getContext(), "74", "Error Network");
                            }
                        }
                    } catch (Exception ex) {
                        try {
                            // Parse or UI failures show the generic retry text. The statements
                            // after this try/catch still hide the progress bar and clear loading.
                            retry.setText(R.string.retry); retry.setVisibility(View.VISIBLE); new DBHelper(getContext()).addTrack(getContext(), "74", "Error: " + ex.getMessage());
                        } catch (Exception ignored) {}
                    }
                    // Runs after every branch of the reply handler, including the catch.
                    progressBar.setVisibility(View.GONE); loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (Network.isOnline(getContext())) {
                            // Only this exact message opens UpdateUnknownHostDialogFragment
                            // instead of showing the retry button. This branch does not touch the
                            // progress bar or loading.
                            if ("java.net.UnknownHostException: host == null".equals(error.getMessage())) {
                                new UpdateUnknownHostDialogFragment().show(getActivity().getSupportFragmentManager(), "UpdateUnknownHostDialogFragment");
                            } else {
                                retry.setText(R.string.error_server); retry.setVisibility(View.VISIBLE); progressBar.setVisibility(View.GONE); loading = false; new DBHelper(getContext()).addTrack(getContext(), "74", "Error Server");
                            }
                        } else {
                            retry.setText(R.string.error_network); retry.setVisibility(View.VISIBLE); progressBar.setVisibility(View.GONE); loading = false; new DBHelper(getContext()).addTrack(getContext(), "74", "Error Network");
                        }
                    } catch (Exception ex) {
                        try {
                            showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Error: " + ex.getMessage());
                        } catch (Exception ignored) {}
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the POST body, so the final jsonParams
                    // captured above is read at send time.
                    return Network.getParameters(getContext(), jsonParams);
                }
            };
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            } stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); requestQueue.add(stringRequest);
        } catch (Exception ex) {
            try {
                showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Error: " + ex.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * Restyles the first TextView child of the Google button with the given text, the Bebas font,
     * dark text on white and start alignment, then stops. A button with no TextView child is left
     * as it is.
     */
    private void setGooglePlusButton(SignInButton loginButton, String text) {
        try {
            for (int a = 0; a < loginButton.getChildCount(); a++) {
                View view = loginButton.getChildAt(a); if (view instanceof TextView) {
                    Typeface FButtonFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                    // Match-parent layout params let the text fill the button, so the START
                    // gravity places it against the left edge.
                    TextView tv = (TextView) view; tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                    tv.setText(text); tv.setTypeface(FButtonFont);

                    tv.setBackgroundColor(Color.parseColor("#FFFFFF")); tv.setTextColor(Color.parseColor("#141414")); tv.setTextSize(21); tv.setPadding(5, 0, 5, 0); break;
                }
            }
        } catch (Exception ex) {
            try {
                new DBHelper(getContext()).addTrack(getContext(), "74", "Set Google Button - Error: " + ex.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * Posts one sign-in attempt. on identifies the provider ("1" from the Facebook path, "2" from
     * Google), and each string argument becomes one form field. Any value Util.isNull reports is
     * sent as "". Facebook fills acc and exp, Google fills it, and both callers pass to, tos and
     * ove empty.
     */
    private void connect(final String on, String id, String ema, String fiName, String laName, String gen, String pho, String acc, String exp, String it, String to, String tos, String ove) {
        try {
            final JSONObject jsonParams = new JSONObject(); jsonParams.put("on", on); jsonParams.put("did", Util.increment(DeviceIdGenerator.getDeviceId(getContext()))); jsonParams.put("id", (!Util.isNull(id)) ? id : ""); jsonParams.put("em", (!Util.isNull(ema)) ? ema : ""); jsonParams.put("fna", (!Util.isNull(fiName)) ? fiName : ""); jsonParams.put("lna", (!Util.isNull(laName)) ? laName : ""); jsonParams.put("ge", (!Util.isNull(gen)) ? gen : ""); jsonParams.put("ph", (!Util.isNull(pho)) ? pho : ""); jsonParams.put("accessToken", (!Util.isNull(acc)) ? acc : ""); jsonParams.put("expires", (!Util.isNull(exp)) ? exp : ""); jsonParams.put("id_token", (!Util.isNull(it)) ? it : ""); jsonParams.put("token", (!Util.isNull(to)) ? to : ""); jsonParams.put("token_secret", (!Util.isNull(tos)) ? tos : ""); jsonParams.put("oauth_verifier", (!Util.isNull(ove)) ? ove : ""); jsonParams.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/connect.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Unlike get(), this check lets "0" through. It is handled as one of the
                        // error codes in the switch.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE")) {
                            // Replies "0", "2" and "3" map to the generic, id and deleted-user
                            // error toasts. Any other reply is parsed as JSON holding uc and ek.
                            switch (response.trim()) {
                                case "0":
                                    showToast(R.string.error);
                                    new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error");
                                    break;
                                case "2":
                                    showToast(R.string.errorId);
                                    new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error Id");
                                    break;
                                case "3":
                                    showToast(R.string.errorDeleteUser);
                                    new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error Delete User");
                                    break;
                                default:
                                    JSONObject object = new JSONObject(response.trim());
                                    SharedPreferences.Editor editor = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
                                    // commit writes synchronously and reports success, so the
                                    // success dialog appears only after uc and ek are saved. A
                                    // false return shows the error toast instead.
                                    editor.putString("uc", object.getString("uc")); editor.putString("ek", object.getString("ek")); if (editor.commit()) {
                                        // The dialog cannot be cancelled, so pressing OK is the
                                        // only way this screen closes after a successful connect.
                                        new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.connectSuccessMessage)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // After the inclusive pop, Drawer.setDefault runs
                                                    // when init is "0" or "1", and Drawer.init runs in
                                                    // every mode.
                                                    dialog.dismiss(); Drawer.show(getActivity()); getActivity().getSupportFragmentManager().popBackStack("Connect", FragmentManager.POP_BACK_STACK_INCLUSIVE); if (init.equals("0")) {
                                                        Drawer.setDefault(getContext(), getActivity());
                                                    } else if (init.equals("1")) {
                                                        Drawer.setDefault(getContext(), getActivity());
                                                    } Drawer.init(getContext(), null); new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Success");
                                                } catch (Exception ex) {
                                                    try {
                                                        showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Success - Error: " + ex.getMessage());
                                                    } catch (Exception ignored) {}
                                                }
                                            }
                                        }).show();
                                    } else {
                                        showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error Shared Preferences");
                                    }
                                    break;
                            }
                        } else {
                            // Null or HTML replies are classed as server or network errors by the
                            // current connectivity.
                            if (Network.isOnline(getContext())) {
                                showToast(R.string.error_server); new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error Server");
                            } else {
                                showToast(R.string.error_network); new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error Network");
                            }
                        }
                    } catch (Exception ex) {
                        try {
                            showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error: " + ex.getMessage());
                        } catch (Exception ignored) {}
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Every Volley error here shows the same generic toast. Connectivity is
                        // not checked.
                        showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error");
                    } catch (Exception ex) {
                        try {
                            showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error: " + ex.getMessage());
                        } catch (Exception ignored) {}
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), jsonParams);
                }
            };
            // Shares the queue with get() and delete(), so onStop also cancels a connect that is
            // still pending.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            } stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); requestQueue.add(stringRequest);
        } catch (Exception ex) {
            try {
                showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "Connect - Error: " + ex.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * One spinner row: the did, uc, ty, em and ph strings of a "us" entry. The placeholder row has
     * all five empty.
     */
    class UserItem {

        private String deviceId, userCode, type, email, photo;
        UserItem(String deviceId, String userCode, String type, String email, String photo) {
            this.deviceId = deviceId; this.userCode = userCode; this.type = type; this.email = email; this.photo = photo;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getUserCode() {
            return userCode;
        }

        public String getType() {
            return type;
        }

        public String getEmail() {
            return email;
        }

        public String getPhoto() {
            return photo;
        }
    }

    /**
     * Renders UserItem rows for the spinner and handles taps on them. The email text reopens the
     * matching sign-in flow, and the delete icon removes the entry on the server and then reloads
     * the screen through update().
     */
    class UserAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater; private ArrayList<UserItem> arrayList;
        private Typeface RobotoFont;

        UserAdapter(Context context, ArrayList<UserItem> arrayList) {
            // The inflater comes from the context passed in. The font is loaded once per adapter
            // rather than once per row.
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); this.arrayList = arrayList; RobotoFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
        }

        @Override
        public int getCount() {
            // The count includes the placeholder row at index 0.
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Inflation and findViewById run only for new rows. Recycled rows reuse the holder
                // stored as their tag.
                final ViewHolder viewHolder; if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.connect_user_item, null);
                    viewHolder = new ViewHolder(); viewHolder.type = (ImageView) convertView.findViewById(R.id.ty); viewHolder.email = (TextView) convertView.findViewById(R.id.em); viewHolder.photo = (ImageView) convertView.findViewById(R.id.ph); viewHolder.delete = (ImageView) convertView.findViewById(R.id.de);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                } switch (arrayList.get(position).getType()) {
                    // Type "2" shows the app icon, "3" the Facebook icon and "4" the Google icon.
                    // The same codes pick the sign-in flow in the click handler below.
                    case "2":
                        viewHolder.type.setImageResource(R.drawable.ic_launcher); break;
                    case "3":
                        viewHolder.type.setImageResource(R.drawable.facebook_v2); break;
                    case "4":
                        viewHolder.type.setImageResource(R.drawable.google_plus_v1); break;
                } viewHolder.email.setTypeface(RobotoFont); if (!Util.isNull(arrayList.get(position).getUserCode())) {
                    // Rows with a non-empty user code show the email and get tap and delete
                    // handlers. The placeholder row takes the else branch.
                    viewHolder.email.setText(arrayList.get(position).getEmail()); viewHolder.email.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                // Type "2" opens Login with the email passed as the "em" argument,
                                // "3" replays the Facebook button, and "4" starts Google sign-in
                                // with request code 2. Other types do nothing.
                                switch (arrayList.get(position).getType()) {
                                    case "2":
                                        Bundle bundle = new Bundle(); bundle.putString("in", init); bundle.putString("em", arrayList.get(position).getEmail()); Login login = new Login(); login.setArguments(bundle); getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, login, "Login").addToBackStack("Connect").commitAllowingStateLoss(); break;
                                    case "3":
                                        lo_fb.performClick(); break;
                                    case "4":
                                        Intent signInIntent = googleSignInClient.getSignInIntent(); startActivityForResult(signInIntent, 2); break;
                                }
                            } catch (Exception ex) {
                                try {
                                    showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "User - Get View - Error: " + ex.getMessage());
                                } catch (Exception ignored2) {
                                }
                            }
                        }
                    });
                    // Util.viewUserPhoto receives the row's user code and photo value along with
                    // the target ImageView.
                    Util.viewUserPhoto(getContext(), arrayList.get(position).getUserCode(), arrayList.get(position).getPhoto(), viewHolder.photo); viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                // Asks for confirmation first. The yes handler checks isEnabled
                                // again, so confirming while a delete is already pending does
                                // nothing.
                                new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.connectDeleteUserMessage)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss(); if (viewHolder.delete.isEnabled()) {
                                                // The icon stays disabled until delete() reports a
                                                // failure or the list reloads. When offline, it is
                                                // enabled again at once.
                                                viewHolder.delete.setEnabled(false); new DBHelper(getContext()).addTrack(getContext(), "74", "User - Delete"); if ((Network.isOnline(getContext()))) {
                                                    delete(arrayList.get(position).getDeviceId(), viewHolder.delete);
                                                } else {
                                                    showToast(R.string.error_network); viewHolder.delete.setEnabled(true); new DBHelper(getContext()).addTrack(getContext(), "74", "User - Delete - Error Network");
                                                }
                                            }
                                        } catch (Exception ex) {
                                            try {
                                                showToast(R.string.error); viewHolder.delete.setEnabled(true); new DBHelper(getContext()).addTrack(getContext(), "74", "User - Delete - Error: " + ex.getMessage());
                                            } catch (Exception ignored2) {}
                                        }
                                    }
                                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            // Cancel enables the icon again before dismissing the
                                            // dialog.
                                            viewHolder.delete.setEnabled(true); new DBHelper(getContext()).addTrack(getContext(), "74", "User - Delete - Cancel"); dialog.cancel();
                                        } catch (Exception ex) {
                                            try {
                                                new DBHelper(getContext()).addTrack(getContext(), "74", "User - Delete - Cancel - Error: " + ex.getMessage());
                                            } catch (Exception ignored2) {}
                                        }
                                    }
                                }).show();
                            } catch (Exception ex) {
                                try {
                                    showToast(R.string.error); new DBHelper(getContext()).addTrack(getContext(), "74", "User - Delete - Error: " + ex.getMessage());
                                } catch (Exception ignored2) {}
                            }
                        }
                    }); viewHolder.delete.setVisibility(View.VISIBLE);
                } else {
                    // Placeholder row: prompt text, the app icon as the photo, and no delete icon.
                    viewHolder.email.setText(getResources().getString(R.string.connectSelectUser)); viewHolder.photo.setImageResource(R.drawable.ic_launcher); viewHolder.delete.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "74", "User - Get View - Error: " + ex.getMessage());
                } catch (Exception ignored) {}
            }
            // Returned even when a step above threw, so the row may be only partly filled.
            return convertView;
        }

        /**
         * Caches the four row widgets that getView looks up once per inflated row.
         */
        class ViewHolder {
            ImageView type, delete;
            TextView email; ImageView photo;
        }
        /**
         * Posts "on" "16" with the chosen row's device id to the user endpoint. Reply "1" reloads
         * the whole screen through update(). Any other reply, a Volley error or an exception
         * enables the icon again so the delete can be tried once more.
         */
        private void delete(final String deviceID, final ImageView delete) {
            try {
                final JSONObject jsonParams = new JSONObject(); jsonParams.put("on", "16"); jsonParams.put("did", deviceID); StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/user.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            switch (response.trim()) {
                                case "1": // User Deleted
                                    // update() runs get() again, which rebuilds the spinner from
                                    // the server's current list.
                                    new DBHelper(getContext()).addTrack(getContext(), "74", "User - Delete - Success"); update(); break;
                                default:
                                    showToast(R.string.error); delete.setEnabled(true); new DBHelper(getContext()).addTrack(getContext(), "74", "User - Delete - Error"); break;
                            }
                        } catch (Exception ex) {
                            try {
                                showToast(R.string.error); delete.setEnabled(true); new DBHelper(getContext()).addTrack(getContext(), "74", "User - Delete - Error: " + ex.getMessage());
                            } catch (Exception ignored) {}
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            showToast(R.string.error); delete.setEnabled(true); new DBHelper(getContext()).addTrack(getContext(), "74", "User - Delete - Error");
                        } catch (Exception ex) {
                            try {
                                showToast(R.string.error); delete.setEnabled(true); new DBHelper(getContext()).addTrack(getContext(), "74", "User - Delete - Error: " + ex.getMessage());
                            } catch (Exception ignored) {}
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        return Network.getParameters(getContext(), jsonParams);
                    }
                };
                // Uses the same shared queue as get and connect, so onStop cancels a pending
                // delete too.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getContext());
                } stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); requestQueue.add(stringRequest);
            } catch (Exception ex) {
                try {
                    showToast(R.string.error); delete.setEnabled(true); new DBHelper(getContext()).addTrack(getContext(), "74", "User - Delete - Error: " + ex.getMessage());
                } catch (Exception ignored) {}
            }
        }
    }
}
