/*
 * A fragment that shows a paged grid of banner images fetched from a server for one banner type,
 * and lets the user save or share each image. Loads go through update then get: update("1")
 * reloads from page one (on first visibility, a retry tap, or a restart after an interrupted
 * load), and update("0") appends the next page when the grid is scrolled to the bottom. get posts
 * a Volley request whose listeners fill the adapter, advance pageNumber and clear the loading
 * flag. The loading flag allows one load at a time, and onStop cancels pending requests and sets
 * reload so that onStart restarts the load.
 */
package com.rensabex.xwin.agent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentBannerList extends Fragment {
    /**
     * Read from the "ty" argument and sent as "ty" with every request. The adapter also uses it to
     * pick image heights and to prefix image cache keys.
     */
    private String type;
    private AgentBannerListAdapter adapter;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    private RequestQueue requestQueue = null;
    /**
     * Last page that loaded with at least one item, as a decimal string. It stays null until then,
     * and get parses it unless the flag is "1".
     */
    private String pageNumber;
    /**
     * Set by update and cleared by the response or error listener (or by onStop), so calls to
     * update made while a request is pending are ignored.
     */
    private boolean loading = false;
    /**
     * Set only when onStop cancels a request that was still loading, so that onStart can start it
     * again.
     */
    private boolean reload = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.agent_banner_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // getArguments() returns null when no arguments were set; the resulting exception goes
            // to the catch below, which leaves the grid without an adapter.
            type = getArguments().getString("ty");
            adapter = new AgentBannerListAdapter(getContext(), new ArrayList<AgentBannerListItem>());
            final CustomGridView gridView = (CustomGridView) view.findViewById(R.id.li);
            gridView.setInteractive(true);
            gridView.setAdapter(adapter);
            // Reaching the bottom requests the page after pageNumber and appends it to the rows
            // already shown.
            gridView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
                @Override
                public void onScrollBottom() {
                    update("0");
                }
            });
            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);
            // Retry always starts again from page one, replacing any rows.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update("1");
                }
            });
        } catch (Exception e) {
            // Setup failures show a generic toast and write a track entry; the inner catch
            // swallows failures of this reporting itself.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "36", "Banner List Error: " + e.getMessage());
            } catch (Exception inE) {
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // When this fragment becomes the visible page, it loads page one unless rows are already
        // shown. If the views do not exist yet, the 100 ms delay gives onViewCreated time to
        // create the adapter before update uses it.
        if (menuVisible) {
            try {
                if (adapter == null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            update("1");
                        }
                    }, 100);
                } else {
                    // A populated page keeps its rows and page number when it is shown again.
                    if (adapter.getCount() == 0) {
                        update("1");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts from page one a load that onStop cancelled.
        if (reload) {
            reload = false;
            update("1");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // The filter accepts every request, so all pending requests are cancelled and Volley
            // delivers none of their listeners. Without the lines below, loading would stay true
            // and block every later update. Setting the queue to null makes get create a fresh
            // one.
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
                    reload = true;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * flag "1" reloads from the first page and clears old rows on success; any other value appends
     * the next page. Returns at once while a load is pending.
     */
    private void update(final String flag) {
        try {
            if (!loading) {
                loading = true;
                // With rows already shown, the spinner is moved over the list: to the top with a
                // 20 px margin for a reload, or to the bottom for an append. With an empty list
                // its layout position is left as it is.
                if (adapter.getCount() > 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                    if (flag.equals("1")) {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        layoutParams.setMargins(0, 20, 0, 0);
                    } else {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        layoutParams.setMargins(0, 0, 0, 20);
                    }
                    progressBar.setLayoutParams(layoutParams);
                }
                progressBar.setVisibility(View.VISIBLE);
                // Hiding retry stops a second load from being started from it while this one runs.
                retry.setVisibility(View.GONE);
                // The 100 ms delay lets the spinner and button changes draw before the request is
                // built.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get(flag);
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "36", "Banner List Error: " + e.getMessage());
            } catch (Exception inE) {
            }
        }
    }

    /**
     * Builds and queues the POST for one page. For example, with pageNumber "2", flag "0" asks for
     * page "3", while flag "1" always asks for page "1".
     */
    private void get(final String flag) {
        try {
            String currentPage = pageNumber;
            if (flag.equals("1")) {
                currentPage = "0";
            }
            // pageNumber itself only changes after a non-empty response, so a failed or empty
            // append asks for the same page next time.
            final String nextPage = Integer.toString(Integer.parseInt(currentPage) + 1);
            // Sent as form parameters through getParams, which passes this object to
            // Network.getParameters.
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "6");
            parameters.put("ty", type);
            parameters.put("pn", nextPage);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.1/android16/agent.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<AgentBannerListItem> arrayList = null;
                    int messageID;
                    try {
                        // A null or blank response (as judged by Util.isNull), an HTML page
                        // containing "DOCTYPE", or the text "0" leaves arrayList null and counts
                        // as a failure. Any other response must be a JSON array, and each element
                        // becomes one item holding its string as the image path.
                        if (!Util.isNull(response) && !(response.trim().contains("DOCTYPE")) && !response.trim().equals("0")) {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            arrayList = new ArrayList<AgentBannerListItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                arrayList.add(new AgentBannerListItem(jsonArray.getString(i)));
                            }
                        }
                        // On failure, Network.isOnline chooses between the network and server
                        // messages. An empty grid shows the message on the retry button, so a tap
                        // reloads; otherwise a toast appears and the existing rows stay.
                        if (arrayList == null) {
                            messageID = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;
                            if (adapter.getCount() == 0) {
                                retry.setText(messageID);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), messageID, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "36", "Banner List " + (!Network.isOnline(getContext()) ? "Error Network" : "Error Server"));
                        } else if (arrayList.size() == 0) {
                            if (adapter.getCount() == 0) {
                                retry.setText(R.string.noCase);
                                retry.setVisibility(View.VISIBLE);
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "36", "Banner List No Case");
                            } else {
                                retry.setVisibility(View.GONE);
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "36", "Banner List No More");
                            }
                        } else {
                            // Clearing only on a reload lets page one replace the old rows instead
                            // of being appended after them.
                            if (flag.equals("1")) {
                                adapter.clear();
                            }
                            pageNumber = nextPage;
                            adapter.addAll(arrayList);
                            adapter.notifyDataSetChanged();
                            retry.setVisibility(View.GONE);
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "36", "Banner List Page " + pageNumber);
                        }
                    } catch (final Exception e) {
                        try {
                            int messageID2;
                            messageID2 = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;
                            if (adapter.getCount() == 0) {
                                retry.setText(messageID2);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                final Toast toast = Toast.makeText(getContext(), messageID2, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "36", "Banner List Error: " + e.getMessage());
                        } catch (Exception inE) {
                        }
                    }
                    // Reached after every branch above, because the inner catches swallow their
                    // own failures, so the spinner hides and later updates are allowed again.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        int messageID;
                        messageID = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;
                        if (adapter.getCount() == 0) {
                            retry.setText(messageID);
                            retry.setVisibility(View.VISIBLE);
                        } else {
                            final Toast toast = Toast.makeText(getContext(), messageID, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            retry.setVisibility(View.GONE);
                        }
                        DBHelper dbHelper = new DBHelper(getContext());
                        dbHelper.addTrack(getContext(), "36", "Banner List " + (!Network.isOnline(getContext()) ? "Error Network" : "Error Server"));
                    } catch (final Exception e) {
                        try {
                            final Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "36", "Banner List Error: " + e.getMessage());
                        } catch (Exception inE) {
                        }
                    }
                    // As in the response listener, this runs whether or not the reporting above
                    // succeeded, so loading is always cleared.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }) {
                // Volley calls this when it builds the POST body, so parameters are converted at
                // send time rather than here.
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // Created on demand, because onStop discards the queue and the next load after a
            // restart needs a new one.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "36", "Banner List Error: " + e.getMessage());
            } catch (Exception inE) {
            }
        }
    }

    /**
     * One banner, holding one string element of the server's JSON array, which is used as the
     * image path.
     */
    class AgentBannerListItem {
        private String image;

        AgentBannerListItem(String image) {
            this.image = image;
        }

        public String getImage() {
            return image;
        }
    }

    /**
     * The arrayList field is the same list passed to ArrayAdapter. The fragment's clear and addAll
     * therefore change it too, and get(position) stays in step with getCount.
     */
    class AgentBannerListAdapter extends ArrayAdapter<AgentBannerListItem> {

        private LayoutInflater layoutInflater;
        private ArrayList<AgentBannerListItem> arrayList;
        private Typeface typeface;

        AgentBannerListAdapter(Context context, ArrayList<AgentBannerListItem> objects) {
            super(context, R.layout.agent_banner_list_item, objects);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arrayList = objects;
            // Loaded once per adapter and applied to the save and share labels of every row.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Recycled rows are rebound completely (height, image and both listeners), so they
                // never keep data from their previous position.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.agent_banner_list_item, null);
                }
                final ImageView imageView = (ImageView) convertView.findViewById(R.id.ba);
                ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
                // Heights are in pixels for types "1", "2" and "3". Any other type leaves the
                // height as it was inflated.
                switch (type) {
                    case "1":
                        imageParams.height = 275;
                        break;
                    case "2":
                        imageParams.height = 350;
                        break;
                    case "3":
                        imageParams.height = 550;
                        break;
                }
                imageView.setLayoutParams(imageParams);
                String image = arrayList.get(position).getImage();
                // The cache key is the type plus the file name without its extension. For example,
                // type "2" with ".../img/abc.png" gives "2-abc". A path with no dot after its last
                // slash throws here, and the outer catch handles it.
                Util.viewImage(getContext(), "ba", type + "-" + image.substring(image.lastIndexOf("/") + 1, image.lastIndexOf(".")), image, imageView, "1");
                RelativeLayout sap = (RelativeLayout) convertView.findViewById(R.id.sap);
                // Save writes the bitmap currently in the row's ImageView. If no bitmap drawable
                // has loaded yet, the cast or call throws and the generic error toast is shown. A
                // null Uri from Util.save means the save failed.
                sap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                            Uri uri = Util.save(getContext(), bitmap);
                            if (uri != null) {
                                Toast toast = Toast.makeText(getContext(), R.string.banner_saveSuccess, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "36", "Banner List - Save - Success");
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.banner_saveError, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "36", "Banner List - Save - Error");
                            }
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "36", "Banner List - Save - Error: " + e.getMessage());
                            } catch (Exception inE) {
                            }
                        }
                    }
                });
                // Label of the save control, drawn in the adapter's shared typeface.
                TextView sa = (TextView) convertView.findViewById(R.id.sa);
                sa.setTypeface(typeface);
                RelativeLayout shp = (RelativeLayout) convertView.findViewById(R.id.shp);
                // Share first saves the bitmap to get a Uri for EXTRA_STREAM, then opens a
                // chooser. Its text is the share string with "agentCode" replaced by the stored
                // "uc" value (empty if unset), followed by a link that ends with that same value.
                shp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                            Uri uri = Util.save(getContext(), bitmap);
                            if (uri != null) {
                                String userCode = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", "");
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.banner_shareText).replaceAll("agentCode", userCode) + "http://banners.example/ag/" + userCode + "/");
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                // FLAG_ACTIVITY_NEW_TASK lets the chooser start from the adapter's
                                // context, which is not guaranteed to be an Activity.
                                getContext().startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "36", "Banner List - Share");
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.banner_shareError, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "36", "Banner List - Share - Error");
                            }
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "36", "Banner List - Share - Error: " + e.getMessage());
                            } catch (Exception inE) {
                            }
                        }
                    }
                });
                // Label of the share control, drawn in the same typeface as the save label.
                TextView sh = (TextView) convertView.findViewById(R.id.sh);
                sh.setTypeface(typeface);
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "36", "Banner List - Get View - Error: " + e.getMessage());
                } catch (Exception inE) {
                }
            }
            // convertView is null here only if inflating the row itself failed.
            return convertView;
        }
    }
}
