package com.rensabex.xwin.sport;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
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
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.user.Connect;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import java.util.Map;
import org.json.JSONObject;

public class SportGameJackpot extends Fragment {

    private String ticketId, gameId, updateFlag, edit;
    private int costType;
    private double minCost, maxCost;
    private View view;
    private Dialog dialog;
    private RequestQueue requestQueue = null;
    private Button retry;

    private void addEdit(String ph, String am) {
        try {
            JSONObject parameters = new JSONObject();

            parameters.put("on", edit.equals("1") ? "3" : "1");
            if (edit.equals("1"))
                parameters.put("tid", ticketId);
            else
                parameters.put("gid", gameId);
            parameters.put("ph", ph);
            parameters.put("am", am);

            StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.1/android16/form.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Button bu = view.findViewById(R.id.bu);
                            try {
                                dialog.dismiss();
                                if (Util.isNull(s) || s.trim().contains("DOCTYPE") || s.trim().equals("0")) {
                                    if (!Network.isOnline(getContext())) {
                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        bu.setText(getResources().getString(R.string.retry));
                                        bu.setEnabled(true);
                                        if (edit.equals("1"))
                                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Network");
                                        else
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Network");
                                    } else {
                                        Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        bu.setText(getResources().getString(R.string.retry));
                                        bu.setEnabled(true);
                                        if (edit.equals("1"))
                                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Server");
                                        else
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Server");
                                    }
                                } else {
                                    JSONObject JRes = new JSONObject(s.trim());
                                    switch (JRes.getString("s")) {
                                        case "8": // game error - amount intervals
                                            bu.setText(getResources().getString(R.string.retry));
                                            bu.setEnabled(true);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("ty", "5");
                                            bundle.putString("cty", Integer.toString(costType));
                                            bundle.putString("mic", Double.toString(minCost));
                                            bundle.putString("mac", Double.toString(maxCost));
                                            SportGameErrorDialogFragment sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                            sportGameErrorDialogFragment.setArguments(bundle);
                                            sportGameErrorDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                            if (edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Amount");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Amount");
                                            return;
                                        case "7": // game error - photocol
                                            bu.setText(getResources().getString(R.string.retry));
                                            bu.setEnabled(true);
                                            bundle = new Bundle();
                                            bundle.putString("ty", "2");
                                            sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                            sportGameErrorDialogFragment.setArguments(bundle);
                                            sportGameErrorDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                            if (edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Photocol");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Photocol");
                                            return;
                                        case "11": // error - amount list
                                            bu.setEnabled(true);
                                            Bundle bundle2 = new Bundle();
                                            bundle2.putString("url", "/amount/list/");
                                            SiteWebView siteWebView = new SiteWebView();
                                            siteWebView.setArguments(bundle2);
                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.fl, siteWebView)
                                                    .addToBackStack(null)
                                                    .commitAllowingStateLoss();
                                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Amount List");
                                            return;
                                        case "4": // game error
                                            Toast toast = Toast.makeText(getContext(), R.string.sport_errorGame, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            bu.setText(getResources().getString(R.string.retry));
                                            bu.setEnabled(true);
                                            if (edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Game");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Game");
                                            return;
                                        case "5": // security error
                                            toast = Toast.makeText(getContext(), R.string.errorSecurity, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            bu.setText(getResources().getString(R.string.retry));
                                            bu.setEnabled(true);
                                            if (edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Security");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Security");
                                            return;
                                        case "2":
                                        case "3":   // need connect
                                            if (Util.isNull(ticketId))
                                                savePhotocol();
                                            bu.setEnabled(true);
                                            bundle = new Bundle();
                                            bundle.putString("in", "2");
                                            Connect connect = new Connect();
                                            connect.setArguments(bundle);
                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.fl, connect, "Connect")
                                                    .addToBackStack("Connect")
                                                    .commitAllowingStateLoss();
                                            if (edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Connect");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Connect");
                                            return;
                                        case "1":   // success active
                                            bu.setEnabled(true);
                                            ticketId = JRes.getJSONArray("da").getJSONObject(0).getString("tid");
                                            new AlertDialog.Builder(getContext())
                                                    .setMessage(getResources().getString(R.string.sport_ticket_successMessage))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(android.R.string.ok), (dialog, id) -> {
                                                        try {
                                                            dialog.dismiss();
                                                            Util.deleteFile(getContext(), "Data", "sp_ti_" + ticketId + ".json");
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                            Bundle bundle3 = new Bundle();
                                                            bundle3.putString("url", "/sport/ticket/list/");
                                                            SiteWebView siteWebView2 = new SiteWebView();
                                                            siteWebView2.setArguments(bundle3);
                                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                                    .replace(R.id.fl, siteWebView2)
                                                                    .addToBackStack(null)
                                                                    .commitAllowingStateLoss();
                                                            Drawer.get(getContext(), getActivity());
                                                            if (edit.equals("1"))
                                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Success Active");
                                                            else
                                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Success Active");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast errorToast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                errorToast.getView().setBackgroundResource(R.drawable.toast);
                                                                errorToast.setGravity(Gravity.CENTER, 0, 0);
                                                                errorToast.show();
                                                                if (edit.equals("1"))
                                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Success Active - Error: " + e.getMessage());
                                                                else
                                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Success Active - Error: " + e.getMessage());
                                                            } catch (Exception inc) {
                                                            }
                                                        }
                                                    }).show();
                                            return;
                                        case "10":   // success inactive
                                            bu.setEnabled(true);
                                            ticketId = JRes.getJSONArray("da").getJSONObject(0).getString("tid");
                                            Util.deleteFile(getContext(), "Data", "sp_ti_" + ticketId + ".json");
                                            getActivity().getSupportFragmentManager().popBackStack();
                                            Bundle bundle3 = new Bundle();
                                            bundle3.putString("url", "/sport/ticket/list/");
                                            SiteWebView siteWebView2 = new SiteWebView();
                                            siteWebView2.setArguments(bundle3);
                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.fl, siteWebView2)
                                                    .addToBackStack(null)
                                                    .commitAllowingStateLoss();
                                            if (edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Success Inactive");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Success Inactive");
                                            return;
                                        case "9":   // Go to gateway
                                            bu.setEnabled(true);
                                            ticketId = JRes.getJSONArray("da").getJSONObject(0).getString("tid");
                                            new AlertDialog.Builder(getContext())
                                                    .setMessage(getResources().getString(R.string.sport_ticket_gatewayMessage).replaceAll("costType", Util.getAmountType(getContext(), Integer.toString(costType))))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, id) -> {
                                                        try {
                                                            dialogInterface.dismiss();
                                                            Util.deleteFile(getContext(), "Data", "sp_ti_" + ticketId + ".json");
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                            if (!getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S") && JRes.getString("act").equals("0")) {
                                                                Bundle bundle4 = new Bundle();
                                                                bundle4.putString("url", "/amount/list/");
                                                                SiteWebView siteWebView3 = new SiteWebView();
                                                                siteWebView3.setArguments(bundle4);
                                                                getActivity().getSupportFragmentManager().beginTransaction()
                                                                        .replace(R.id.fl, siteWebView3)
                                                                        .addToBackStack(null)
                                                                        .commitAllowingStateLoss();
                                                            } else {
                                                                Bundle bundle4 = new Bundle();
                                                                bundle4.putString("url", "/ga/?eidty=1&eid=" + ticketId);
                                                                SiteWebView siteWebView3 = new SiteWebView();
                                                                siteWebView3.setArguments(bundle4);
                                                                getActivity().getSupportFragmentManager().beginTransaction()
                                                                        .replace(R.id.fl, siteWebView3)
                                                                        .addToBackStack("Gateway")
                                                                        .commitAllowingStateLoss();
                                                            }
                                                            if (edit.equals("1"))
                                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Gateway");
                                                            else
                                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Gateway");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast errorToast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                errorToast.getView().setBackgroundResource(R.drawable.toast);
                                                                errorToast.setGravity(Gravity.CENTER, 0, 0);
                                                                errorToast.show();
                                                                if (edit.equals("1"))
                                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Gateway - Error: " + e.getMessage());
                                                                else
                                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Gateway - Error: " + e.getMessage());
                                                            } catch (Exception incon) {
                                                            }
                                                        }
                                                    })
                                                    .setNegativeButton(getResources().getString(R.string.no), (dialog, id) -> {
                                                        try {
                                                            dialog.cancel();
                                                            updateFlag = "1";
                                                            edit = "1";
                                                            update();
                                                            if (edit.equals("1"))
                                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Gateway - No");
                                                            else
                                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Gateway - No");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast errorToast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                errorToast.getView().setBackgroundResource(R.drawable.toast);
                                                                errorToast.setGravity(Gravity.CENTER, 0, 0);
                                                                errorToast.show();
                                                                if (edit.equals("1"))
                                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Gateway - No - Error: " + e.getMessage());
                                                                else
                                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Gateway - No - Error: " + e.getMessage());
                                                            } catch (Exception incon) {
                                                            }
                                                        }
                                                    })
                                                    .setNeutralButton(getResources().getString(R.string.saveTicket), (dialog, id) -> {
                                                        try {
                                                            dialog.cancel();
                                                            Util.deleteFile(getContext(), "Data", "sp_ti_" + ticketId + ".json");
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                            Bundle bundle5 = new Bundle();
                                                            bundle5.putString("url", "/sport/ticket/list/");
                                                            SiteWebView siteWebView4 = new SiteWebView();
                                                            siteWebView4.setArguments(bundle5);
                                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                                    .replace(R.id.fl, siteWebView4)
                                                                    .addToBackStack(null)
                                                                    .commitAllowingStateLoss();
                                                            if (edit.equals("1"))
                                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Gateway - Save Form");
                                                            else
                                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Gateway - Save Form");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast errorToast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                errorToast.getView().setBackgroundResource(R.drawable.toast);
                                                                errorToast.setGravity(Gravity.CENTER, 0, 0);
                                                                errorToast.show();
                                                                if (edit.equals("1"))
                                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Gateway - Save Form - Error: " + e.getMessage());
                                                                else
                                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Gateway - Save Form - Error: " + e.getMessage());
                                                            } catch (Exception incon) {
                                                            }
                                                        }
                                                    }).show();
                                            return;
                                        default:
                                            bu.setText(getResources().getString(R.string.retry));
                                            bu.setEnabled(true);
                                            if (edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error");
                                    }
                                }
                            } catch (Exception e) {
                                try {
                                    bu.setText(getResources().getString(R.string.retry));
                                    bu.setEnabled(true);
                                    if (edit.equals("1"))
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error: " + e.getMessage());
                                    else
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error: " + e.getMessage());
                                } catch (Exception incon) {
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError v) {
                            Button bu = view.findViewById(R.id.bu);
                            try {
                                dialog.dismiss();
                                if (!Network.isOnline(getContext())) {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    bu.setText(getResources().getString(R.string.retry));
                                    bu.setEnabled(true);
                                    if (edit.equals("1"))
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Network");
                                    else
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Network");
                                } else {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    bu.setText(getResources().getString(R.string.retry));
                                    bu.setEnabled(true);
                                    if (edit.equals("1"))
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Server");
                                    else
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Server");

                                }
                            } catch (Exception e) {
                                try {
                                    bu.setText(getResources().getString(R.string.retry));
                                    bu.setEnabled(true);
                                    if (edit.equals("1"))
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error: " + e.getMessage());
                                    else
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error: " + e.getMessage());
                                } catch (Exception incon) {
                                }
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (edit.equals("1"))
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error: " + e.getMessage());
                else
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error: " + e.getMessage());
            } catch (Exception incon) {
            }
        }
    }
}
