package com.rensabex.xwin.virtual;
import android.app.Dialog;
import android.content.DialogInterface;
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

public class VirtualGameJackpot extends Fragment {
    private View view;
    private Button retry;
    private Dialog dialog;
    private RequestQueue requestQueue = null;
    private String ticketId, gameId, edit, updateFlag;
    private int costType;
    private double minCost, maxCost;

    private void addEdit(String ph, String am) {
        try {
            JSONObject post = new JSONObject();
            post.put("on", (edit.equals("1") ? "5" : "1"));
            if(edit.equals("1"))
                post.put("tid", ticketId);
            else
                post.put("gid", gameId);
            post.put("ph", ph);
            post.put("am", am);
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/virtual_soccer_form.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    Button bu = view.findViewById(R.id.bu);
                    try {
                        dialog.dismiss();
                        if(Util.isNull(result) || result.trim().contains("DOCTYPE") || result.trim().equals("0")) {
                            if(Network.isOnline(getContext())) {
                                Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                bu.setText(getResources().getString(R.string.retry));
                                bu.setEnabled(true);
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Server");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Server");
                            }
                            else {
                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                bu.setText(getResources().getString(R.string.retry));
                                bu.setEnabled(true);
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Network");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Network");
                            }
                            return;
                        }
                        JSONObject obj = new JSONObject(result.trim()), dataObj;
                        switch (obj.getString("s")) {
                            case "1": {
                                bu.setEnabled(true);
                                dataObj = obj.getJSONArray("da").getJSONObject(0);
                                ticketId = dataObj.getString("tid");
                                new AlertDialog.Builder(getContext())
                                        .setMessage(getResources().getString(R.string.sport_ticket_successMessage)).setCancelable(false)
                                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                try {
                                                    dialogInterface.dismiss();
                                                    Util.deleteFile(getContext(),"Data","vi_ti_"+ticketId+".json");
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                    Bundle bun = new Bundle();
                                                    bun.putString("gtyp", Integer.toString(1));
                                                    VirtualTicketListTab fragment = new VirtualTicketListTab();
                                                    fragment.setArguments(bun);
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
                                                    Drawer.get(getContext(), getActivity());
                                                    if(edit.equals("1"))
                                                        new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Success Active");
                                                    else
                                                        new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Success Active");
                                                }
                                                catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        if(edit.equals("1"))
                                                            new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Success Active - Error: " + e.getMessage());
                                                        else
                                                            new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Success Active - Error: " + e.getMessage());
                                                    }
                                                    catch (Exception ex) {}
                                                }
                                            }
                                        }).show();
                                break;
                            }
                            case "2": {
                                if(Util.isNull(ticketId))
                                    savePhotocol();
                                bu.setEnabled(true);
                                Bundle bundle = new Bundle();
                                bundle.putString("in", "2");
                                Connect fragment = new Connect();
                                fragment.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Connect");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Connect");
                                break;
                            }
                            case "3": {
                                if(Util.isNull(ticketId))
                                    savePhotocol();
                                bu.setEnabled(true);
                                Bundle bundle = new Bundle();
                                bundle.putString("in", "2");
                                Connect fragment = new Connect();
                                fragment.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Connect");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Connect");
                                break;
                            }
                            case "4": {
                                Toast toast = Toast.makeText(getContext(), R.string.sport_errorGame, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                bu.setText(getResources().getString(R.string.retry));
                                bu.setEnabled(true);
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Game");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Game");
                                break;
                            }
                            case "5": {
                                Toast toast = Toast.makeText(getContext(), R.string.errorSecurity, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                bu.setText(getResources().getString(R.string.retry));
                                bu.setEnabled(true);
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Security");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Security");
                                break;
                            }
                            case "7": {
                                bu.setText(getResources().getString(R.string.retry));
                                bu.setEnabled(true);
                                Bundle bundle = new Bundle();
                                bundle.putString("ty", "2");
                                VirtualGameErrorDialogFragment fragment = new VirtualGameErrorDialogFragment();
                                fragment.setArguments(bundle);
                                fragment.show(getActivity().getSupportFragmentManager(), "VirtualGameErrorDialogFragment");
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Photocol");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Photocol");
                                break;
                            }
                            case "8": {
                                bu.setText(getResources().getString(R.string.retry));
                                bu.setEnabled(true);
                                Bundle bundle = new Bundle();
                                bundle.putString("ty", "5");
                                bundle.putString("cty", Integer.toString(costType));
                                bundle.putString("mic", Double.toString(minCost));
                                bundle.putString("mac", Double.toString(maxCost));
                                VirtualGameErrorDialogFragment fragment = new VirtualGameErrorDialogFragment();
                                fragment.setArguments(bundle);
                                fragment.show(getActivity().getSupportFragmentManager(), "VirtualGameErrorDialogFragment");
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Amount");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Amount");
                                break;
                            }
                            case "9": {
                                bu.setEnabled(true);
                                dataObj = obj.getJSONArray("da").getJSONObject(0);
                                ticketId = dataObj.getString("tid");
                                new AlertDialog.Builder(getContext())
                                        .setMessage(getResources().getString(R.string.sport_ticket_gatewayMessage).replaceAll("costType", Util.getAmountType(getContext(), Integer.toString(costType)))).setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                try {
                                                    dialogInterface.dismiss();
                                                    Util.deleteFile(getContext(),"Data","vi_ti_"+ticketId+".json");
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                    Bundle bundle1;
                                                    if(!getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S")) {
                                                        if(obj.getString("act").equals("0")) {
                                                            bundle1 = new Bundle();
                                                            bundle1.putString("url", "/amount/list/");
                                                            SiteWebView web = new SiteWebView();
                                                            web.setArguments(bundle1);
                                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, web).addToBackStack(null).commitAllowingStateLoss();
                                                        }
                                                        else {
                                                            bundle1 = new Bundle();
                                                            bundle1.putString("url", "/ga/?eidty=4&eid=" + ticketId);
                                                            SiteWebView web = new SiteWebView();
                                                            web.setArguments(bundle1);
                                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, web).addToBackStack("Gateway").commitAllowingStateLoss();
                                                        }
                                                    }
                                                    else {
                                                        bundle1 = new Bundle();
                                                        bundle1.putString("url", "/ga/?eidty=4&eid=" + ticketId);
                                                        SiteWebView web = new SiteWebView();
                                                        web.setArguments(bundle1);
                                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, web).addToBackStack("Gateway").commitAllowingStateLoss();
                                                    }
                                                    if(edit.equals("1"))
                                                        new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Gateway");
                                                    else
                                                        new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Gateway");
                                                }
                                                catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        if(edit.equals("1"))
                                                            new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Gateway - Error: " + e.getMessage());
                                                        else
                                                            new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Gateway - Error: " + e.getMessage());
                                                    }
                                                    catch (Exception ex) {}
                                                }
                                            }
                                        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            dialogInterface.cancel();
                                            updateFlag = "1";
                                            edit = "1";
                                            update();
                                            if(edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Gateway - No");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Gateway - No");
                                        }
                                        catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                if(edit.equals("1"))
                                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Gateway - No - Error: " + e.getMessage());
                                                else
                                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Gateway - No - Error: " + e.getMessage());
                                            }
                                            catch (Exception ex) {}
                                        }
                                    }
                                }).setNeutralButton(getResources().getString(R.string.saveTicket), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            dialogInterface.cancel();
                                            Util.deleteFile(getContext(),"Data","vi_ti_"+ticketId+".json");
                                            getActivity().getSupportFragmentManager().popBackStack();
                                            Bundle bun = new Bundle();
                                            bun.putString("gtyp", Integer.toString(1));
                                            VirtualTicketListTab f = new VirtualTicketListTab();
                                            f.setArguments(bun);
                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, f).addToBackStack(null).commitAllowingStateLoss();
                                            if(edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Gateway - Save Form");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Gateway - Save Form");
                                        }
                                        catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                if(edit.equals("1"))
                                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Gateway - Save Form - Error: " + e.getMessage());
                                                else
                                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Gateway - Save Form - Error: " + e.getMessage());
                                            }
                                            catch (Exception ex) {}
                                        }
                                    }
                                }).show();
                                break;
                            }
                            case "10": {
                                bu.setEnabled(true);
                                dataObj = obj.getJSONArray("da").getJSONObject(0);
                                ticketId = dataObj.getString("tid");
                                Util.deleteFile(getContext(),"Data","vi_ti_"+ticketId+".json");
                                getActivity().getSupportFragmentManager().popBackStack();
                                Bundle bun = new Bundle();
                                bun.putString("gtyp", Integer.toString(1));
                                VirtualTicketListTab fragment = new VirtualTicketListTab();
                                fragment.setArguments(bun);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Success Inactive");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Success Inactive");
                                break;
                            }
                            case "11": {
                                bu.setEnabled(true);
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("url", "/amount/list/");
                                SiteWebView web = new SiteWebView();
                                web.setArguments(bundle1);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, web).addToBackStack(null).commitAllowingStateLoss();
                                new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Amount List");
                                break;
                            }
                            default: {
                                bu.setText(getResources().getString(R.string.retry));
                                bu.setEnabled(true);
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error");
                            }
                        }
                    }
                    catch (Exception e) {
                        try {
                            bu.setText(getResources().getString(R.string.retry));
                            bu.setEnabled(true);
                            if(edit.equals("1"))
                                new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error: " + e.getMessage());
                            else
                                new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error: " + e.getMessage());
                        }
                        catch (Exception ex) {}
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Button bu = view.findViewById(R.id.bu);
                    try {
                        dialog.dismiss();
                        if(!Network.isOnline(getContext())) {
                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            bu.setText(getResources().getString(R.string.retry));
                            bu.setEnabled(true);
                            if(edit.equals("1"))
                                new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Network");
                            else
                                new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Network");
                        }
                        else {
                            Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            bu.setText(getResources().getString(R.string.retry));
                            bu.setEnabled(true);
                            if(edit.equals("1"))
                                new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Server");
                            else
                                new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Server");
                        }
                    }
                    catch (Exception e) {
                        try {
                            bu.setText(getResources().getString(R.string.retry));
                            bu.setEnabled(true);
                            if(edit.equals("1"))
                                new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error: " + e.getMessage());
                            else
                                new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error: " + e.getMessage());
                        }
                        catch (Exception ex) {}
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), post);
                }
            };
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(request);
        }
        catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if(edit.equals("1"))
                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error: " + e.getMessage());
                else
                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error: " + e.getMessage());
            }
            catch (Exception ex) {}
        }
    }
}
