/*
 * Runs a rewarded-video cycle. A status POST returns "wadl", a wait in milliseconds: a positive
 * wait drives a countdown that asks again when it ends, while zero or less loads a rewarded ad and
 * shows it as soon as it arrives. Earning the reward sends a second POST, and a reply of "1" opens
 * a dialog whose OK button starts the cycle again through update. The methods share the loading
 * flag, the request queue, the retry button and the progress bar. update sets loading and the
 * reply handlers clear it, so one status request runs at a time, and repeated ad failures hand
 * over to WatchAdvertiseImage.
 */
package com.rensabex.xwin.user;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

public class WatchAdvertise extends Fragment
{
    /**
     * Root view kept from onViewCreated; the status reply handler looks up the text views through
     * it, so they stay null until a reply has been parsed.
     */
    private View view;

    /**
     * Created lazily by get or getBonus and shared by both; onStop cancels everything queued on it
     * and drops it, so the next request builds a new queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Holds "1" until the first onStop sets it to "0". onStart reloads only on "0", so the first
     * start relies on the update call in onViewCreated, and every later start refreshes the
     * status.
     */
    private String resume;

    private AVLoadingIndicatorView progressBar;
    private Button retry;

    private TextView text;
    private TextView deadline;

    /**
     * Set by update; cleared by the reply handlers in get, by ad dismissal, by the catch blocks of
     * loadAd and loadImage, and by onStop. While it is true, further update calls from retry taps,
     * timer ends or onStart are ignored.
     */
    private boolean loading = false;

    /**
     * At most one countdown runs: get cancels the old timer before starting a new one, and onStop
     * cancels it.
     */
    private CountDownTimer countDownTimer = null;

    /**
     * Static, so the reference is shared by every instance of this fragment class; it is cleared
     * before each load, on dismissal and in onStop.
     */
    private static RewardedAd rewardedAd;

    /**
     * Counts ad load requests over the fragment's lifetime and is never reset. It advances the ad
     * unit rotation, and once it has reached 2, a failed load or show falls back to the image
     * fragment instead of trying another unit.
     */
    private int loadAttempts;
    /**
     * Starting point of the ad unit rotation, parsed from the string that Util.getRandom returns.
     */
    private int randomOffset;

    public WatchAdvertise()
    {
        resume = "1";
        loadAttempts = 0;
        // Fixed per instance, so each new fragment may start the rotation at a different unit.
        randomOffset = Integer.parseInt(Util.getRandom(1, 7));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.watch_advertise, container, false);
    }

    @Override
    public void onViewCreated(View layout, Bundle savedInstanceState)
    {
        super.onViewCreated(layout, savedInstanceState);

        view = layout;

        try
        {
            // Both header labels use the same asset font; a missing asset or view throws into the
            // catch below, which shows the error toast and records the message through DBHelper.
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            TextView tv = view.findViewById(R.id.ti);
            tv.setTypeface(font);

            tv = view.findViewById(R.id.de);
            tv.setTypeface(font);

            progressBar = view.findViewById(R.id.pb);

            retry = view.findViewById(R.id.re);
            // Retry starts out bound to update; getBonus rebinds it to getBonus after a failed
            // claim and back to update after a successful one.
            retry.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    update();
                }
            });

            // First status load; later calls return early while loading is still true.
            update();
        }
        catch (Exception error)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper helper = new DBHelper(getContext());

                helper.addTrack(getContext(), "64", "Error: " + error.getMessage());
            }
            catch (Exception e) { }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        try
        {
            // Only after a stop: onStop cancelled the queue and the timer, so the status is
            // fetched again 100 ms after the fragment starts again.
            if (resume.equals("0"))
            {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        update();
                    }
                }, 100);
            }
        }
        catch (Exception e) { }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        try
        {
            // Marks the fragment so the next onStart reloads the status.
            resume = "0";

            if (rewardedAd != null)
            {
                rewardedAd = null;
            }

            // The filter accepts every request, so both pending status and bonus requests are
            // cancelled and Volley will not deliver their replies; loading is therefore cleared
            // here.
            if (requestQueue != null)
            {
                requestQueue.cancelAll(new RequestQueue.RequestFilter()
                {
                    @Override
                    public boolean apply(Request<?> request)
                    {
                        return true;
                    }
                });

                requestQueue = null;
                loading = false;
            }

            // Cancelling keeps onFinish from calling update while the fragment is stopped.
            if (countDownTimer != null)
            {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
        catch (Exception e) { }
    }

    /**
     * Shows the progress bar, hides retry and schedules get 100 ms later on the calling thread's
     * looper. Because loading is set before anything else, calls that arrive before the reply is
     * handled are dropped.
     */
    private void update()
    {
        try
        {
            if (loading == false)
            {
                loading = true;

                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        get();
                    }
                }, 100);
            }
        }
        catch (Exception error)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper helper = new DBHelper(getContext());

                helper.addTrack(getContext(), "64", "Error: " + error.getMessage());
            }
            catch (Exception e) { }
        }
    }

    /**
     * Posts the status request. The reply counts as an error when Util.isNull flags it, when it
     * contains "DOCTYPE" or when it is exactly "0", and Network.isOnline then picks the network or
     * the server message. Otherwise the reply is parsed as JSON, and its "wadl" value picks
     * between the countdown and the ad.
     */
    private void get()
    {
        try
        {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "10");
            // The version code is sent as a decimal string; if getPackageInfo throws, the request
            // is never queued and the outer catch shows the toast.
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/user.jsp", new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0"))
                        {
                            if (Network.isOnline(getContext()) == false)
                            {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;

                                DBHelper helper = new DBHelper(getContext());
                                helper.addTrack(getContext(), "64", "Error Network");
                            }
                            else
                            {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;

                                DBHelper helper = new DBHelper(getContext());
                                helper.addTrack(getContext(), "64", "Error Server");
                            }
                        }
                        else
                        {
                            // A parse error, a missing "wadl" key or a missing view throws into
                            // the catch below, which shows retry.
                            JSONObject json = new JSONObject(response.trim());

                            Typeface font1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            Typeface font2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                            text = view.findViewById(R.id.te);
                            text.setTypeface(font2);

                            deadline = view.findViewById(R.id.dl);
                            deadline.setTypeface(font1);

                            // A wait in milliseconds, as passed to CountDownTimer below; zero or a
                            // negative value means the ad can be requested now.
                            Long duration = json.getLong("wadl");

                            if (duration > 0)
                            {
                                if (countDownTimer != null)
                                {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }

                                // Ticks every 1000 ms and shows whole seconds, rounded down. For
                                // example, 3725000 ms left gives 3725 s, shown as 01:02:05 (3725 /
                                // 3600 = 1 h, 125 / 60 = 2 min, 3725 % 60 = 5 s). Hours are not
                                // wrapped, so 100 hours prints as 100.
                                countDownTimer = new CountDownTimer(duration, 1000)
                                {
                                    @Override
                                    public void onTick(long millisUntilFinished)
                                    {
                                        try
                                        {
                                            millisUntilFinished /= 1000;

                                            text.setText(getResources().getString(R.string.waitFor));
                                            deadline.setText(String.format("%02d:%02d:%02d", millisUntilFinished / 3600, (millisUntilFinished % 3600) / 60, (millisUntilFinished % 60)));
                                        }
                                        catch (Exception error) { }
                                    }

                                    // When the wait ends, update fetches the status again instead
                                    // of loading an ad directly, so the server's next "wadl"
                                    // decides whether the ad comes.
                                    @Override
                                    public void onFinish()
                                    {
                                        update();
                                    }
                                };

                                countDownTimer.start();

                                DBHelper helper = new DBHelper(getContext());
                                helper.addTrack(getContext(), "64", "Count Down Timer");
                            }
                            else
                            {
                                // With no wait, the prompt replaces any countdown text and the ad
                                // is requested at once.
                                text.setText(getResources().getString(R.string.watchAdvertiseText1));
                                deadline.setText("");

                                loadAd();
                            }

                            // Reveals the status area once a reply has been handled.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);

                            retry.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception error)
                    {
                        try
                        {
                            // Sets only the retry text and visibility; the two lines after the
                            // catch hide the progress bar and clear loading.
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);

                            DBHelper helper = new DBHelper(getContext());

                            helper.addTrack(getContext(), "64", "Error: " + error.getMessage());
                        }
                        catch (Exception e) { }
                    }

                    // These run after every branch above, whether success, error reply or
                    // exception, so loading is cleared once per reply, even while an ad is still
                    // loading.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    try
                    {
                        // Volley failure: offline and server failures get separate messages and
                        // track entries, and both clear loading so that retry can start a new
                        // update.
                        if (Network.isOnline(getContext()) == false)
                        {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            loading = false;

                            DBHelper helper = new DBHelper(getContext());
                            helper.addTrack(getContext(), "64", "Error Network");
                        }
                        else
                        {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            loading = false;

                            DBHelper helper = new DBHelper(getContext());
                            helper.addTrack(getContext(), "64", "Error Server");
                        }
                    }
                    catch (Exception error2)
                    {
                        try
                        {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            DBHelper helper = new DBHelper(getContext());

                            helper.addTrack(getContext(), "64", "Error: " + error2.getMessage());
                        }
                        catch (Exception e) { }
                    }
                }
            })
            {
                // Volley calls this when it builds the POST body; Network.getParameters turns the
                // JSON parameters into the form fields.
                @Override
                protected Map<String, String> getParams()
                {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            // The queue is reused between calls; it is null on the first request and after onStop.
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // An initial timeout of 0 and a maximum retry count of -1: Volley makes a single
            // attempt and never resends the request.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }
        catch (Exception error)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper helper = new DBHelper(getContext());

                helper.addTrack(getContext(), "64", "Error: " + error.getMessage());
            }
            catch (Exception e) { }
        }
    }

    /**
     * Picks an ad unit from the rotation, requests a rewarded ad and shows it as soon as it loads.
     * The counter is raised right after the load is requested, so the callbacks see this attempt
     * already counted. The first load sets it to 1, and a failure then retries because 1 < 2; the
     * second load sets it to 2, and a further failure goes to loadImage.
     */
    private void loadAd()
    {
        try
        {
            // Drops any earlier ad, so only the one from this load is stored and shown.
            if (rewardedAd != null)
            {
                rewardedAd = null;
            }

            String unit = "";

            // Rotate through the rewarded ad units, starting at a random one
            switch ((randomOffset + loadAttempts) % 7)
            {
                // With randomOffset 3, the first attempt uses (3 + 0) % 7 = 3, which is unit id4,
                // and the next uses 4, which is unit id5; a sum divisible by 7 falls to the
                // default, unit id1.
                case 1:
                {
                    unit = getResources().getString(R.string.ad_rewardedVideo_id2);

                    break;
                }

                case 2:
                {
                    unit = getResources().getString(R.string.ad_rewardedVideo_id3);

                    break;
                }

                case 3:
                {
                    unit = getResources().getString(R.string.ad_rewardedVideo_id4);

                    break;
                }

                case 4:
                {
                    unit = getResources().getString(R.string.ad_rewardedVideo_id5);

                    break;
                }

                case 5:
                {
                    unit = getResources().getString(R.string.ad_rewardedVideo_id6);

                    break;
                }

                case 6:
                {
                    unit = getResources().getString(R.string.ad_rewardedVideo_id7);

                    break;
                }

                default:
                {
                    unit = getResources().getString(R.string.ad_rewardedVideo_id1);

                    break;
                }
            }

            // The ad is shown directly from onAdLoaded, with no separate step waiting for a tap.
            RewardedAd.load(getContext(), unit, new AdRequest.Builder().build(), new RewardedAdLoadCallback()
            {
                @Override
                public void onAdLoaded(RewardedAd ad)
                {
                    try
                    {
                        rewardedAd = ad;

                        // The callback is attached before show, so every full-screen event of this
                        // ad reaches it.
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
                        {
                            // A show failure is handled like a load failure: another unit is tried
                            // while fewer than 2 loads have been requested, and otherwise the
                            // image fragment takes over.
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError)
                            {
                                try
                                {
                                    if (loadAttempts < 2)
                                    {
                                        loadAd();
                                    }
                                    else
                                    {
                                        loadImage();
                                    }

                                    DBHelper helper = new DBHelper(getContext());
                                    helper.addTrack(getContext(), "64", "FailedToShowFullScreenContent: " + adError);
                                }
                                catch (Exception error) { }
                            }

                            @Override
                            public void onAdShowedFullScreenContent()
                            {
                                try
                                {
                                    // Clears the prompt while the ad covers the screen.
                                    text.setText("");
                                    deadline.setText("");
                                }
                                catch (Exception error) { }
                            }

                            @Override
                            public void onAdDismissedFullScreenContent()
                            {
                                try
                                {
                                    // The ad is single use. After dismissal the user gets the
                                    // retry button with whatever listener it holds at that moment:
                                    // update at first or after a successful claim, getBonus after
                                    // a failed one.
                                    rewardedAd = null;

                                    retry.setText(R.string.retry);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);

                                    loading = false;

                                    DBHelper helper = new DBHelper(getContext());
                                    helper.addTrack(getContext(), "64", "DismissedFullScreenContent");
                                }
                                catch (Exception error) { }
                            }

                            @Override
                            public void onAdImpression()
                            {
                                try
                                {
                                    DBHelper helper = new DBHelper(getContext());
                                    helper.addTrack(getContext(), "64", "Impression");
                                }
                                catch (Exception error) { }
                            }

                            @Override
                            public void onAdClicked()
                            {
                                try
                                {
                                    DBHelper helper = new DBHelper(getContext());
                                    helper.addTrack(getContext(), "64", "Clicked");
                                }
                                catch (Exception error) { }
                            }
                        });

                        // getBonus runs only from this reward listener, so a dismissal without a
                        // reward leads only to the retry state.
                        rewardedAd.show(getActivity(), new OnUserEarnedRewardListener()
                        {
                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem)
                            {
                                getBonus();
                            }
                        });

                        DBHelper helper = new DBHelper(getContext());
                        helper.addTrack(getContext(), "64", "Loaded");
                    }
                    catch (Exception error) { }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError)
                {
                    try
                    {
                        if (loadAttempts < 2)
                        {
                            loadAd();
                        }
                        else
                        {
                            loadImage();
                        }

                        DBHelper helper = new DBHelper(getContext());
                        helper.addTrack(getContext(), "64", "FailedToLoad: " + loadAdError);
                    }
                    catch (Exception error) { }
                }
            });

            // Counted whether or not the load later succeeds; it also moves the next load to the
            // following unit.
            ++loadAttempts;

            DBHelper helper = new DBHelper(getContext());
            helper.addTrack(getContext(), "64", "Load Ad - " + unit);
        }
        catch (Exception error)
        {
            // Any exception while choosing the unit or requesting the ad resets the screen to the
            // retry state and clears loading.
            try
            {
                text.setText("");
                deadline.setText("");

                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                loading = false;
            }
            catch (Exception e) { }
        }
    }

    /**
     * Replaces the fragment in container fl with WatchAdvertiseImage and records the change on the
     * back stack under "WatchAdvertise", so Back returns here. commitAllowingStateLoss lets the
     * commit go through even after the activity has saved its state.
     */
    private void loadImage()
    {
        try
        {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new WatchAdvertiseImage()).addToBackStack("WatchAdvertise").commitAllowingStateLoss();
        }
        catch (Exception error)
        {
            try
            {
                text.setText("");
                deadline.setText("");

                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                loading = false;
            }
            catch (Exception e) { }
        }
    }

    /**
     * Claims the reward with a second POST that carries the same parameters as the status request.
     * It shows progress but never sets or clears loading. A reply of "1" opens the success dialog,
     * "3" shows the errorSecurity text, and any other reply or a failure shows retry. Every
     * failure path rebinds retry to getBonus, so a tap resends the claim instead of reloading the
     * status.
     */
    private void getBonus()
    {
        try
        {
            progressBar.setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);

            final JSONObject parameters = new JSONObject();
            parameters.put("on", "10");
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        // The trimmed body is compared as a whole string; any value other than "1"
                        // or "3" falls through to the default error branch.
                        switch (response.trim())
                        {
                            case "1":
                            {
                                // setCancelable(false) leaves OK as the only way to close the
                                // dialog, so the next round starts from its handler.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setMessage(getResources().getString(R.string.watchAdvertiseSuccessMessage)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        try
                                        {
                                            dialog.dismiss();

                                            Drawer.get(getContext(), getActivity());

                                            DBHelper helper = new DBHelper(getContext());
                                            helper.addTrack(getContext(), "64", "Get Bonus - Success");

                                            // Retry goes back to update, replacing any getBonus
                                            // binding left by an earlier failed claim, and the
                                            // update call after it starts the next round.
                                            retry.setOnClickListener(new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View view)
                                                {
                                                    update();
                                                }
                                            });

                                            update();
                                        }
                                        catch (Exception error)
                                        {
                                            try
                                            {
                                                DBHelper helper = new DBHelper(getContext());
                                                helper.addTrack(getContext(), "64", "Get Bonus - Success - Error: " + error.getMessage());
                                            }
                                            catch (Exception e) { }
                                        }
                                    }
                                }).show();

                                break;
                            }

                            case "3":
                            {
                                retry.setText(R.string.errorSecurity);
                                retry.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        getBonus();
                                    }
                                });
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);

                                DBHelper helper = new DBHelper(getContext());
                                helper.addTrack(getContext(), "64", "Get Bonus - Error Security");

                                break;
                            }

                            default:
                            {
                                retry.setText(R.string.retry);
                                retry.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        getBonus();
                                    }
                                });
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);

                                DBHelper helper = new DBHelper(getContext());
                                helper.addTrack(getContext(), "64", "Get Bonus - Error");

                                break;
                            }
                        }
                    }
                    catch (Exception error)
                    {
                        try
                        {
                            retry.setText(R.string.retry);
                            retry.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    getBonus();
                                }
                            });
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            DBHelper helper = new DBHelper(getContext());
                            helper.addTrack(getContext(), "64", "Get Bonus - Error: " + error.getMessage());
                        }
                        catch (Exception e) { }
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Volley failure on the claim; the catch below repeats the same steps in case
                    // any of them throws.
                    try
                    {
                        retry.setText(R.string.retry);
                        retry.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                getBonus();
                            }
                        });
                        retry.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        DBHelper helper = new DBHelper(getContext());
                        helper.addTrack(getContext(), "64", "Get Bonus - Error");
                    }
                    catch (Exception error2)
                    {
                        try
                        {
                            retry.setText(R.string.retry);
                            retry.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    getBonus();
                                }
                            });
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            DBHelper helper = new DBHelper(getContext());
                            helper.addTrack(getContext(), "64", "Get Bonus - Error: " + error2.getMessage());
                        }
                        catch (Exception e) { }
                    }
                }
            })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            // Uses the same lazily built queue as get, so onStop also cancels a pending claim.
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // Same single-attempt policy as the status request: no resend on failure.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }
        catch (Exception error)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper helper = new DBHelper(getContext());

                helper.addTrack(getContext(), "64", "Get Bonus - Error: " + error.getMessage());
            }
            catch (Exception e) { }
        }
    }
}
