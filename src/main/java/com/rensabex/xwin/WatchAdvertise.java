/*
 * Shows a screen where the user can watch a rewarded video ad to earn a bonus from the server, or
 * else waits out a countdown until the next ad is allowed. update() uses the loading flag to block
 * overlapping work and then calls get(), which asks the server for the remaining wait. A positive
 * wait runs a CountDownTimer that calls update() again when it ends; a wait of zero or less goes
 * to loadAd(), which shows the ad as soon as it loads, and an earned reward calls getBonus() to
 * report it. Repeated ad failures hand off to WatchAdvertiseImage. onStop() drops the ad, pending
 * requests and timer, and onStart() reloads through update() after any earlier stop.
 */
package com.rensabex.xwin;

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
import android.widget.ImageView;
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
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Its views, request queue and timer are set up from onViewCreated on, and every handler is
 * wrapped in try/catch so that an error shows a toast or the retry button instead of propagating.
 */
public class WatchAdvertise extends Fragment {

    /**
     * Static, so all instances of this fragment share one loaded ad; onAdLoaded replaces it, and
     * onStop, dismissal and each new loadAd call set it to null.
     */
    private static RewardedAd rewardedAd;
    private View view;
    private TextView text;
    private TextView deadline;
    private Button retry;
    private RequestQueue requestQueue = null;
    private AVLoadingIndicatorView progressBar;
    /**
     * Set by update() and cleared on the answer, failure, dismissal and stop paths below; while it
     * is true update() does nothing, so retry taps and timer ends cannot stack requests.
     */
    private boolean loading = false;
    private CountDownTimer countDownTimer = null;
    /**
     * Stays "1" until the first onStop sets "0"; onStart reloads only on "0", so the first start
     * does not repeat the update() that onViewCreated already ran.
     */
    private String resume =  "1";
    /**
     * Counts loadAd calls for the life of this instance and is never reset here; it both rotates
     * the ad unit and caps load or show failures at two before falling back to the image screen.
     */
    private int loadAttempts =  0;
    /**
     * Random start for the ad unit rotation, drawn once per instance from the string that
     * Util.getRandom(1, 7) returns.
     */
    private int randomOffset = Integer.parseInt(Util.getRandom(1, 7));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.watch_advertise, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so the response handler in get() can look up the text, deadline and container views
        // later.
        this.view = view;
        try {
            // A missing font asset throws here and lands in the outer catch, which then skips
            // wiring the close and retry buttons and skips the first update().
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/bebas_neue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(typeface);
            ((TextView) view.findViewById(R.id.de)).setTypeface(typeface);
            ((ImageView) view.findViewById(R.id.cl)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Closing pops this fragment off the activity's back stack, returning to
                        // the screen that added it.
                        getActivity().getSupportFragmentManager().popBackStack();
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                            Util.sendTrack(getContext(), "WatchAdvertise - Close - Error: " + e.getMessage());
                        } catch (Exception f) {}
                    }
                }
            });
            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);
            // Starts bound to update(); getBonus() can rebind it to getBonus(), and the bonus
            // success dialog binds it back to update().
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
            // First load; onStart does not repeat it because resume is still "1" at that point.
            update();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "WatchAdvertise - Error: " + e.getMessage());
            } catch (Exception f) {}
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // True only after an onStop, which cleared the ad, the requests and the timer, so
            // returning to the screen must fetch the wait again.
            if (resume.equals("0")) {
                // Together with the 100 ms delay inside update(), get() runs about 200 ms after
                // the fragment restarts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                }, 100);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Tells the next onStart to reload.
            resume = "0";
            if (rewardedAd != null) {
                rewardedAd = null;
            }
            if (requestQueue != null) {
                // The filter accepts every request and clears loading each time it is asked,
                // because cancelled Volley requests deliver no callback and would otherwise leave
                // update() blocked.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> r) {
                        loading = false;
                        return true;
                    }
                });
                // Discarded so the next get() or getBonus() builds a fresh queue.
                requestQueue = null;
            }
            if (countDownTimer != null) {
                // Cancelling stops onFinish from calling update() while the fragment is stopped.
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception e) {}
    }

    private void update() {
        try {
            // A second call while a request or ad is in progress is ignored rather than queued.
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // The Handler posts to the current thread's looper; the spinner is already visible
                // during the 100 ms before get() runs.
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
                toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "WatchAdvertise - Error: " + e.getMessage());
            } catch (Exception f) {}
        }
    }

    private void get() {
        try {
            JSONObject p = new JSONObject();
            // "on" selects the server operation: "6" here is the request whose answer carries
            // wadl, and "7" in getBonus() reports a reward.
            p.put("on", "6");
            p.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // An empty reply (as judged by Util.isNull), an HTML page containing
                        // DOCTYPE, or a bare "0" counts as failure; Network.isOnline decides
                        // whether the retry button says network or server error, and only the
                        // server case is tracked.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (Network.isOnline(getContext()) == false) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                Util.sendTrack(getContext(), "WatchAdvertise - Error Server");
                            }
                            // Returning skips the shared cleanup at the end, but each branch above
                            // already hid the spinner and cleared loading.
                            return;
                        }
                        // Any other reply must be JSON with a numeric wadl field; otherwise the
                        // catch below shows the retry button.
                        JSONObject result = new JSONObject(response.trim());
                        Typeface typefaceBebas = Typeface.createFromAsset(getContext().getAssets(), "fonts/bebas_neue.ttf");
                        Typeface typefaceAller = Typeface.createFromAsset(getContext().getAssets(), "fonts/aller_rg.TTF");
                        text = (TextView) view.findViewById(R.id.te);
                        text.setTypeface(typefaceAller);
                        deadline = (TextView) view.findViewById(R.id.dl);
                        deadline.setTypeface(typefaceBebas);
                        // wadl is read as milliseconds, since it goes straight into
                        // CountDownTimer.
                        long time = result.getLong("wadl");
                        if (time > 0) {
                            // Cancels any earlier countdown so that two timers cannot both call
                            // update() when they finish.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            // Ticks once per second with the remaining milliseconds; onFinish
                            // calls update(), which asks the server for the wait again.
                            countDownTimer = new CountDownTimer(time, 1000) {
                                @Override
                                public void onTick(long p1) {
                                    try {
                                        // Example: 3725000 ms left gives total 3725 s, hours 1,
                                        // minutes (3725 % 3600) / 60 = 2 and seconds 5, shown as
                                        // 01:02:05; hours are not capped at two digits.
                                        long total = p1 / 1000;
                                        long hours = total / 3600;
                                        long minutes = (total % 3600) / 60;
                                        long seconds = total % 60;
                                        text.setText(getResources().getString(R.string.nextAd));
                                        deadline.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                                    } catch (Exception e) {}
                                }

                                @Override
                                public void onFinish() {
                                    update();
                                }
                            };
                            countDownTimer.start();
                        } else {
                            // A wait of zero or less shows the intro text and starts loading an ad
                            // at once.
                            text.setText(getResources().getString(R.string.watchAdvertiseText1));
                            deadline.setText("");
                            loadAd();
                        }
                        // The content container is revealed only after a reply has parsed, in both
                        // the countdown and the ad case.
                        view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                        retry.setVisibility(View.GONE);
                    } catch (Exception e) {
                        try {
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);
                            Util.sendTrack(getContext(), "WatchAdvertise - Error: " + e.getMessage());
                        } catch (Exception f) {}
                    }
                    // Runs after both success and the catch, so the spinner hides and loading
                    // clears even when parsing failed.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Same handling as a bad reply above: the offline check picks the message,
                        // and only the server case is tracked.
                        if (Network.isOnline(getContext()) == false) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            Util.sendTrack(getContext(), "WatchAdvertise - Error Server");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                            Util.sendTrack(getContext(), "WatchAdvertise - Error: " + e.getMessage());
                        } catch (Exception f) {}
                    }
                }
            };
            // POSTs to the same endpoint as getBonus(); Network.getParameters builds the form body
            // from p when Volley sends the request.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.game-server.example/android16/main.jsp", responseListener, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), p);
                }
            };
            // Created lazily and shared with getBonus() until onStop discards it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // A negative retry count means Volley makes no second attempt, so any failure goes
            // straight to the error listener and retrying is left to the retry button.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "WatchAdvertise - Error: " + e.getMessage());
            } catch (Exception f) {}
        }
    }

    private void loadAd() {
        try {
            // Drops any previous ad before requesting a new one.
            if (rewardedAd != null) {
                rewardedAd = null;
            }
            // Rotates through the rewarded ad units, starting at a random one
            String adUnitId = null;
            // Example: randomOffset 3 and loadAttempts 0 give 3, the fourth unit; the next attempt
            // gives 4, the fifth; a sum of 7 wraps to 0 and the default case picks the first unit.
            switch ((randomOffset+loadAttempts)%7) {
                default:
                    adUnitId = getResources().getString(R.string.ad_rewardedVideo_id1);
                    break;
                case 1:
                    adUnitId = getResources().getString(R.string.ad_rewardedVideo_id2);
                    break;
                case 2:
                    adUnitId = getResources().getString(R.string.ad_rewardedVideo_id3);
                    break;
                case 3:
                    adUnitId = getResources().getString(R.string.ad_rewardedVideo_id4);
                    break;
                case 4:
                    adUnitId = getResources().getString(R.string.ad_rewardedVideo_id5);
                    break;
                case 5:
                    adUnitId = getResources().getString(R.string.ad_rewardedVideo_id6);
                    break;
                case 6:
                    adUnitId = getResources().getString(R.string.ad_rewardedVideo_id7);
                    break;
            }
            // The load completes asynchronously, so these callbacks run after loadAd has returned
            // and incremented loadAttempts.
            RewardedAd.load(getContext(), adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    try {
                        // Stored in the static field so that onStop and dismissal can drop it.
                        WatchAdvertise.rewardedAd = rewardedAd;
                        // Content callbacks must be set before show() so that the dismissal and
                        // show-failure events are delivered here.
                        WatchAdvertise.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {}

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                try {
                                    WatchAdvertise.rewardedAd = null;
                                    retry.setText(R.string.retry);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    loading = false;
                                } catch (Exception e) {}
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                try {
                                    // Same rule as a load failure: loadAttempts already includes
                                    // this load, so a first failure (count 1) loads again and a
                                    // second (count 2) opens the image screen.
                                    if (loadAttempts < 2) {
                                        loadAd();
                                    } else {
                                        loadImage();
                                    }
                                } catch (Exception e) {}
                            }

                            @Override
                            public void onAdImpression() {}

                            @Override
                            public void onAdShowedFullScreenContent() {
                                try {
                                    // Clears the labels while the ad covers the screen, so no
                                    // stale countdown text shows behind it.
                                    text.setText("");
                                    deadline.setText("");
                                } catch (Exception e) {}
                            }
                        });
                        // The ad is shown as soon as it loads, without a tap; the reward listener
                        // is the only path into getBonus().
                        WatchAdvertise.rewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                getBonus();
                            }
                        });
                    } catch (Exception e) {}
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    try {
                        // Example: the first load fails with loadAttempts 1, so it retries with
                        // the next unit; that one fails with 2, so loadImage() runs.
                        if (loadAttempts < 2) {
                            loadAd();
                        } else {
                            loadImage();
                        }
                    } catch (Exception e) {}
                }
            });
            // Runs before any load callback can arrive on this thread, which is why the callbacks
            // compare the already incremented count.
            loadAttempts++;
        } catch (Exception e) {
            // On any setup error, the screen resets to the retry state and loading clears so that
            // update() can run again.
            try {
                text.setText("");
                deadline.setText("");
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                loading = false;
                Util.sendTrack(getContext(), "WatchAdvertise - Load Ad - Error: " + e.getMessage());
            } catch (Exception f) {}
        }
    }

    private void loadImage() {
        try {
            // Swaps the container for WatchAdvertiseImage and pushes this screen on the back stack
            // under "WatchAdvertise", so Back returns here; commitAllowingStateLoss avoids the
            // exception a plain commit throws once state has been saved, which ad callbacks can
            // arrive after.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new WatchAdvertiseImage()).addToBackStack("WatchAdvertise").commitAllowingStateLoss();
        } catch (Exception e) {
            try {
                text.setText("");
                deadline.setText("");
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                loading = false;
                Util.sendTrack(getContext(), "WatchAdvertise - Load Image - Error: " + e.getMessage());
            } catch (Exception f) {}
        }
    }

    private void getBonus() {
        try {
            // Shows the spinner but leaves loading untouched, so this request does not block
            // update().
            progressBar.setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
            JSONObject p = new JSONObject();
            // Operation "7" reports the earned reward and sends both the version code and the
            // version name.
            p.put("on", "7");
            p.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            p.put("vna", getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // "1" means success and "3" a security error; any other reply is a generic
                        // failure, and both failure cases rebind retry to getBonus() so a tap
                        // re-sends the report instead of fetching the wait.
                        switch (response.trim()) {
                            case "1":
                                // The dialog cannot be cancelled, so only OK continues: it rebinds
                                // retry to update() and calls update() to fetch the new wait.
                                new AlertDialog.Builder(getContext())
                                    .setMessage(getResources().getString(R.string.watchAdvertiseSuccessMessage))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                retry.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        update();
                                                    }
                                                });
                                                update();
                                            } catch (Exception e) {
                                                try {
                                                    Util.sendTrack(getContext(), "WatchAdvertise - Get Bonus - Success - Error: " + e.getMessage());
                                                } catch (Exception f) {}
                                            }
                                        }
                                    }).show();
                                break;
                            case "3":
                                retry.setText(R.string.errorSecurity);
                                retry.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getBonus();
                                    }
                                });
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                Util.sendTrack(getContext(), "WatchAdvertise - Get Bonus - Error Security");
                                break;
                            default:
                                retry.setText(R.string.retry);
                                retry.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getBonus();
                                    }
                                });
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                Util.sendTrack(getContext(), "WatchAdvertise - Get Bonus - Error");
                                break;
                        }
                    } catch (Exception e) {
                        try {
                            retry.setText(R.string.retry);
                            retry.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getBonus();
                                }
                            });
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            Util.sendTrack(getContext(), "WatchAdvertise - Get Bonus - Error: " + e.getMessage());
                        } catch (Exception f) {}
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike get(), there is no offline check here; every transport failure shows
                    // the same retry message bound to getBonus().
                    try {
                        retry.setText(R.string.retry);
                        retry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getBonus();
                            }
                        });
                        retry.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        Util.sendTrack(getContext(), "WatchAdvertise - Get Bonus - Error");
                    } catch (Exception e) {
                        try {
                            retry.setText(R.string.retry);
                            retry.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getBonus();
                                }
                            });
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            Util.sendTrack(getContext(), "WatchAdvertise - Get Bonus - Error: " + e.getMessage());
                        } catch (Exception f) {}
                    }
                }
            };
            // Same endpoint, parameter builder and single-attempt policy as get().
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.game-server.example/android16/main.jsp", responseListener, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), p);
                }
            };
            // Rebuilt here if onStop discarded the queue while the ad was showing.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "WatchAdvertise - Get Bonus - Error: " + e.getMessage());
            } catch (Exception f) {}
        }
    }
}
