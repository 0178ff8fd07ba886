package com.rensabex.xwin.agent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

public class AgentCode extends Fragment {

    private String init;
    private View view;
    private RequestQueue requestQueue = null;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    private boolean loading = false;
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.agent_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        try {
            new DBHelper(getContext()).addTrack(getContext(), "75", "Enter");
            Bundle bundle = getArguments();
            init = (bundle != null && bundle.containsKey("in")) ? "1" : "0";
            if (init.equals("1")) Drawer.hide(getActivity());
            Typeface tf1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            TextView textView = view.findViewById(R.id.ti);
            textView.setTypeface(tf1);
            LinearLayout skipLay = view.findViewById(R.id.pa);
            Button skip = view.findViewById(R.id.sk);
            if (init.equals("1")) {
                skipLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Drawer.show(getActivity());
                            getActivity().getSupportFragmentManager().popBackStack();
                            Drawer.setDefault(getContext(), getActivity());
                            new DBHelper(getContext()).addTrack(getContext(), "75", "Skip");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "75", "Skip - Error: " + e.getMessage());
                            } catch (Exception ignored) {

                            }
                        }
                    }
                });
                skipLay.setVisibility(View.VISIBLE);
                skip.setTypeface(tf1);
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Drawer.show(getActivity());
                            getActivity().getSupportFragmentManager().popBackStack();
                            Drawer.setDefault(getContext(), getActivity());
                            new DBHelper(getContext()).addTrack(getContext(), "75", "Skip");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "75", "Skip - Error: " + e.getMessage());
                            } catch (Exception ignored) {

                            }
                        }
                    }
                });
                skip.setVisibility(View.VISIBLE);
            } else {
                skipLay.setVisibility(View.GONE);
                skip.setVisibility(View.GONE);
            }
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
            if (init.equals("1")) {
                update();
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "75", "Error: " + e.getMessage());
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            try {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        update();
                    }
                }, 100);
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (init.equals("1")) {
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                // Swallow the back key while the screen is shown as the initial step
                view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        return event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK);
                    }
                });
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
                if (loading) {
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    retry.setText(R.string.retry);
                    retry.setVisibility(View.VISIBLE);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    view.findViewById(R.id.bu1).setEnabled(true);
                    view.findViewById(R.id.bu2).setEnabled(true);
                }
            }
        } catch (Exception ignored) {

        }
    }

    private void update() {
        try {
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                get();
                            }
                        }, 100);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "75", "Error: " + e.getMessage());
            } catch (Exception ignored) {

            }
        }
    }

    private void get() {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("on", "10");
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/user.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                    if (!Network.isOnline(getContext())) {
                                        retry.setText(R.string.error_network);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        new DBHelper(getContext()).addTrack(getContext(), "75", "Error Network");
                                    } else {
                                        retry.setText(R.string.error_server);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        new DBHelper(getContext()).addTrack(getContext(), "75", "Error Server");
                                    }
                                } else {
                                    JSONObject json = new JSONObject(response.trim());
                                    Typeface tf1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                                    Typeface tf2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
                                    if (Util.isNull(json.getString("puc"))) {
                                        TextView t1 = view.findViewById(R.id.te1);
                                        t1.setTypeface(tf1);
                                        EditText ed = view.findViewById(R.id.puc);
                                        ed.setTypeface(tf1);
                                        final Button bu1 = view.findViewById(R.id.bu1);
                                        bu1.setTypeface(tf1);
                                        bu1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    if (bu1.isEnabled()) {
                                                        bu1.setEnabled(false);
                                                        bu1.setText(getResources().getString(R.string.confirm));
                                                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        if (imm != null)
                                                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                                        new DBHelper(getContext()).addTrack(getContext(), "75", "Edit");
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                                        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                                                        View dialogView = layoutInflater.inflate(R.layout.loading, null);
                                                        builder.setView(dialogView);
                                                        dialog = builder.create();
                                                        dialog.setCancelable(false);
                                                        dialog.show();
                                                        if (Network.isOnline(getContext())) {
                                                            EditText ed = view.findViewById(R.id.puc);
                                                            String pc = ed.getText().toString().trim();
                                                            if (Util.isNull(pc)) {
                                                                Toast toast = Toast.makeText(getContext(), R.string.errorAgentCode, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                bu1.setEnabled(true);
                                                                dialog.dismiss();
                                                                new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - Error Agent Code");
                                                            } else if (pc.equals(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", ""))) {
                                                                bu1.setEnabled(true);
                                                                dialog.dismiss();
                                                                new AlertDialog.Builder(getContext())
                                                                        .setMessage(getResources().getString(R.string.agentCodeUserCodeMessage))
                                                                        .setCancelable(false)
                                                                        .setPositiveButton(getResources().getString(R.string.agentCodeUserCodeNoAgentCode), new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                                try {
                                                                                    dialog.dismiss();
                                                                                    edit();
                                                                                    new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - Error Agent Code = User Code - Yes");
                                                                                } catch (Exception e) {
                                                                                    try {
                                                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                        toast.show();
                                                                                        new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - Error Agent Code = User Code - Yes - Error: " + e.getMessage());
                                                                                    } catch (Exception ignored) {

                                                                                    }
                                                                                }
                                                                            }
                                                                        })
                                                                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                                try {
                                                                                    dialog.cancel();
                                                                                    new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - Error Agent Code = User Code - Cancel");
                                                                                } catch (Exception e) {
                                                                                    try {
                                                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                        toast.show();
                                                                                        new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - Error Agent Code = User Code - Cancel - Error: " + e.getMessage());
                                                                                    } catch (Exception ignored) {

                                                                                    }
                                                                                }
                                                                            }
                                                                        })
                                                                        .show();
                                                            } else {
                                                                edit(pc);
                                                            }
                                                        } else {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            bu1.setEnabled(true);
                                                            dialog.dismiss();
                                                            new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - Error Network");
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    try {
                                                        bu1.setText(getResources().getString(R.string.retry));
                                                        bu1.setEnabled(true);
                                                        dialog.dismiss();
                                                        new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - Error: " + e.getMessage());
                                                    } catch (Exception ignored) {

                                                    }
                                                }
                                            }
                                        });
                                        Button bu2 = view.findViewById(R.id.bu2);
                                        bu2.setTypeface(tf2);
                                        bu2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    if (bu2.isEnabled()) {
                                                        bu2.setEnabled(false);
                                                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        if (imm != null)
                                                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                                        new DBHelper(getContext()).addTrack(getContext(), "75", "Edit");
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                                        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                                                        View dialogView = layoutInflater.inflate(R.layout.loading, null);
                                                        builder.setView(dialogView);
                                                        dialog = builder.create();
                                                        dialog.setCancelable(false);
                                                        dialog.show();
                                                        if (Network.isOnline(getContext())) {
                                                            edit();
                                                        } else {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            bu2.setEnabled(true);
                                                            dialog.dismiss();
                                                            new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - No - Error Network");
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        bu2.setEnabled(true);
                                                        dialog.dismiss();
                                                        new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - No - Error: " + e.getMessage());
                                                    } catch (Exception ignored) {

                                                    }
                                                }
                                            }
                                        });
                                        TextView mi = view.findViewById(R.id.mi_te);
                                        mi.setText(Html.fromHtml(getResources().getString(R.string.moreInformation)
                                                .replaceAll("Information", "<font color='#FFCC00'>Information</font>")));
                                        mi.setTypeface(tf1);
                                        TextView t2 = view.findViewById(R.id.te2);
                                        t2.setText(Html.fromHtml(getResources().getString(R.string.agentCodeText3)
                                                .replaceAll("agentBonusValue", "<b><font color='#FFCC00'>" + json.getString("puge") + "</font></b>")
                                                .replaceAll("noAgentBonusValue", "<b><font color='#FFCC00'>" + json.getString("noagge") + "</font></b>")));
                                        t2.setTypeface(tf2);
                                        view.findViewById(R.id.rl1).setVisibility(View.VISIBLE);
                                    } else {
                                        TextView t3 = view.findViewById(R.id.te3);
                                        if (!json.getString("puc").equals("0")) {
                                            t3.setText(Html.fromHtml(getResources().getString(R.string.agentCodeText4)
                                                    .replaceAll("agentName", "<font color='#FFCC00'>" + json.getString("puna") + "</font>")
                                                    .replaceAll("agentCode", json.getString("puc"))));
                                        } else {
                                            t3.setText(Html.fromHtml(getResources().getString(R.string.agentCodeText5)
                                                    .replaceAll("I do not have a P.Code", "<font color='#FFCC00'>I do not have a P.Code</font>")));
                                        }
                                        t3.setTypeface(tf2);
                                        view.findViewById(R.id.rl2).setVisibility(View.VISIBLE);
                                    }
                                    retry.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                try {
                                    retry.setText(R.string.retry);
                                    retry.setVisibility(View.VISIBLE);
                                    new DBHelper(getContext()).addTrack(getContext(), "75", "Error: " + e.getMessage());
                                } catch (Exception ignored) {

                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "75", "Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "75", "Error Server");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "75", "Error: " + e.getMessage());
                        } catch (Exception ignored) {

                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "75", "Error: " + e.getMessage());
            } catch (Exception ignored) {

            }
        }
    }

    private void edit(String pc) {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("on", "6");
            parameters.put("puc", pc);
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/user.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Button bu1 = view.findViewById(R.id.bu1);
                            try {
                                dialog.dismiss();
                                switch (response.trim()) {
                                    case "1":
                                        bu1.setEnabled(true);
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(getResources().getString(R.string.agentCodeSuccessMessage))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            dialog.dismiss();
                                                            Drawer.show(getActivity());
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                            Drawer.setDefault(getContext(), getActivity());
                                                            new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - Success");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - Success - Error: " + e.getMessage());
                                                            } catch (Exception ignored) {

                                                            }
                                                        }
                                                    }
                                                })
                                                .show();
                                        break;
                                    default:
                                        Toast toast = Toast.makeText(getContext(), R.string.errorAgentCode, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        bu1.setText(getResources().getString(R.string.retry));
                                        bu1.setEnabled(true);
                                        new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - Error");
                                }
                            } catch (Exception e) {
                                try {
                                    bu1.setText(getResources().getString(R.string.retry));
                                    bu1.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - Error: " + e.getMessage());
                                } catch (Exception ignored) {

                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Button bu1 = view.findViewById(R.id.bu1);
                    try {
                        dialog.dismiss();
                        Toast toast = Toast.makeText(getContext(), R.string.errorAgentCode, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        bu1.setText(getResources().getString(R.string.retry));
                        bu1.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - Error");
                    } catch (Exception e) {
                        try {
                            bu1.setText(getResources().getString(R.string.retry));
                            bu1.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - Error: " + e.getMessage());
                        } catch (Exception ignored) {

                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - Error: " + e.getMessage());
            } catch (Exception ignored) {

            }
        }
    }

    private void edit() {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("on", "6");
            parameters.put("puc", "0");
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/user.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Button bu2 = view.findViewById(R.id.bu2);
                            try {
                                dialog.dismiss();
                                switch (response.trim()) {
                                    case "1":
                                        bu2.setEnabled(true);
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(getResources().getString(R.string.noAgentCodeSuccessMessage))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            dialog.dismiss();
                                                            Drawer.show(getActivity());
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                            Drawer.setDefault(getContext(), getActivity());
                                                            new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - No - Success");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - No - Success - Error: " + e.getMessage());
                                                            } catch (Exception ignored) {

                                                            }
                                                        }
                                                    }
                                                })
                                                .show();
                                        break;
                                    default:
                                        Toast toast = Toast.makeText(getContext(), R.string.errorAgentCode, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        bu2.setEnabled(true);
                                        new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - No - Error");
                                }
                            } catch (Exception e) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    bu2.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - No - Error: " + e.getMessage());
                                } catch (Exception ignored) {

                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Button bu2 = view.findViewById(R.id.bu2);
                    try {
                        dialog.dismiss();
                        Toast toast = Toast.makeText(getContext(), R.string.errorAgentCode, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        bu2.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - No - Error");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            bu2.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - No - Error: " + e.getMessage());
                        } catch (Exception ignored) {

                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "75", "Edit - No - Error: " + e.getMessage());
            } catch (Exception ignored) {

            }
        }
    }
}
