/*
 * Static helpers for an Android client: number and currency formatting, a one-digit-per-row
 * selection code built from grid views or JSON and priced from its combinations, image loading and
 * caching in the app's private "com.rensabex.xwin" directory, small text files in the external
 * "Data" folder, DESede encryption and date helpers, plus string and int code constants. Image
 * URLs built from relative paths get a fixed host prefix and all share one cached random query
 * suffix from getRandom(), which setRandom() clears so the next URL differs. Cached images are
 * named type + "-" + id + extension, and saveImage, deleteImage, saveImageFromRaw and viewImage
 * must agree on that name. Most methods catch their own exceptions and report failure as "0", "",
 * "-1" or null; convertJSONArrayToString is the one that declares a checked exception.
 */
package com.rensabex.xwin.utils;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Base64;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util {

    /**
     * Millisecond durations computed in int arithmetic before widening to long; the largest,
     * oneWeek, is 604,800,000, below the int limit, so a longer span written the same way would
     * overflow before the widening.
     */
    public static final long oneMinute = 60 * 1000;
    public static final long oneHour = 60 * 60 * 1000;
    public static final long oneDay = 24 * 60 * 60 * 1000;
    public static final long oneWeek = 7 * 24 * 60 * 60 * 1000;

    /**
     * Currency kinds; getAmountType compares parsed codes against 2 and 3 and gives "" for 1 or
     * anything else.
     */
    public static final int amountTypeAmount = 1;
    public static final int amountTypeCoin = 2;
    public static final int amountTypeGem = 3;

    /**
     * Several of these int groups reuse the same small numbers, so a value only has meaning next
     * to the group it is compared with.
     */
    public static final int withdrawalMethodPayPal = 1;
    public static final int withdrawalMethodBank = 2;
    public static final int withdrawalMethodAirtime = 3;
    public static final int withdrawalMethodMPesa = 4;
    public static final int withdrawalMethodMobileMoney = 5;

    public static final int accountStatusUnapproved = 1;
    public static final int accountStatusPending = 2;
    public static final int accountStatusVerified = 3;
    public static final int accountStatusUnverified = 4;

    public static final int sportGameTypeParentJackpot = 1;
    public static final int sportGameTypeParentMix = 2;
    public static final int sportGameTypeParentMultiple = 3;
    public static final int sportGameTypeParentSingle = 4;
    public static final int sportGameTypeJackpotWini = 3;

    public static final int virtualGameTypeParentJackpot = 1;
    public static final int virtualGameTypeParentMix = 2;
    public static final int virtualGameTypeParentMultiple = 3;
    public static final int virtualGameTypeParentSingle = 4;
    public static final int virtualGameTypeJackpotVirtual10 = 4;

    public static final int sportFormSportSoccer = 1;

    public static final int sportFormPeriodFT = 0;

    public static final int sportFormType12 = 12;
    public static final int sportFormType1X2 = 1;
    public static final int sportFormType1X2SC = 2;

    public static final int sportFormTypeOU = 3;
    public static final int sportFormTypeOUGoals = 1;
    public static final int sportFormTypeOUSets = 2;
    public static final int sportFormTypeOUGames = 3;
    public static final int sportFormTypeOUPoints = 4;

    public static final int sportFormTypeDNB = 4;

    public static final int sportFormTypeDC = 5;

    public static final int sportFormTypeBTS = 6;

    public static final int sportFormTypeAH = 7;
    public static final int sportFormTypeAHGoals = 1;
    public static final int sportFormTypeAHSets = 2;
    public static final int sportFormTypeAHGames = 3;
    public static final int sportFormTypeAHPoints = 4;

    public static final int sportFormTypeTSF = 8;

    public static final int sportFormTypePE = 9;

    public static final int sportFormTypeSO = 10;

    public static final int sportFormTypeEO = 11;

    /**
     * Match states and ticket statuses are strings, so comparisons against them need equals rather
     * than ==.
     */
    public static final String sportMatchStateUndefined = "0";
    public static final String sportMatchStateFullTime = "5";

    public static final String virtualMatchStateUndefined = "0";
    public static final String virtualMatchStateFullTime = "5";

    public static final String sportTicketStatusActive = "1";
    public static final String sportTicketStatusInactive = "2";

    public static final String virtualTicketStatusActive = "1";
    public static final String virtualTicketStatusInactive = "2";

    public static final String gameTypeSingle = "1";
    public static final String gameTypeMultiple = "2";

    /**
     * Codes passed as the track type, as readFile does with trackTypeDrawer through
     * DBHelper.addTrack; they are not in numeric order, so a new one has to be checked against the
     * whole list for a clash.
     */
    public static final String trackTypeLogin = "3";
    public static final String trackTypeRegister = "4";
    public static final String trackTypeActivation = "5";
    public static final String trackTypeUser = "7";
    public static final String trackTypeSportGame = "8";
    public static final String trackTypeSportTicket = "9";
    public static final String trackTypeGateway = "11";
    public static final String trackTypeAccount = "12";
    public static final String trackTypeTerms = "16";
    public static final String trackTypeFeedback = "20";
    public static final String trackTypeEditPassword = "25";
    public static final String trackTypeForgotPassword = "26";
    public static final String trackTypeGatewayGoogle = "98";
    public static final String trackTypeGatewayStripe = "96";
    public static final String trackTypeGatewayPayPal = "97";
    public static final String trackTypeNotification = "99";
    public static final String trackTypeWithdrawalPayPal = "100";
    public static final String trackTypeWithdrawalBank = "101";
    public static final String trackTypeHowToPlay = "102";
    public static final String trackTypeRules = "103";
    public static final String trackTypeBank = "104";
    public static final String trackTypeFriend = "105";
    public static final String trackTypeReview = "106";
    public static final String trackTypeSportLiveStreamDialogFragment = "107";
    public static final String trackTypeFollow = "108";
    public static final String trackTypeFollowList = "109";
    public static final String trackTypeUserDialogFragment = "112";
    public static final String trackTypeSportTicketDialogFragment = "113";
    public static final String trackTypeGatewayRave = "114";
    public static final String trackTypeSportGameMix = "117";
    public static final String trackTypeSportGameMixMatchList = "116";
    public static final String trackTypeGatewayVogue = "118";
    public static final String trackTypeGatewayPerfectMoney = "119";
    public static final String trackTypeSportGameMixAmountListDialogFragment = "120";
    public static final String trackTypeSportFormTypeDialogFragment = "121";
    public static final String trackTypeGatewayPayssion = "124";
    public static final String trackTypeWithdrawalAirtime = "123";
    public static final String trackTypeAccountList = "122";
    public static final String trackTypePrivacy = "126";
    public static final String trackTypeResponsible = "127";
    public static final String trackTypeSportGameJackpot = "128";
    public static final String trackTypeWithdrawalMPesa = "125";
    public static final String trackTypeSportGameErrorDialogFragment = "129";
    public static final String trackTypeSportGameMultipleMatchList = "130";
    public static final String trackTypeSportGameMultiple = "131";
    public static final String trackTypeSportGameMultipleAmountListDialogFragment = "132";
    public static final String trackTypeWithdrawalMobileMoney = "133";
    public static final String trackTypeSportGameMultipleDialogFragment = "134";
    public static final String trackTypeGameLottery = "135";
    public static final String trackTypeGameLotteryList = "136";
    public static final String trackTypeMessaging = "137";
    public static final String trackTypeMessagingSetting = "138";
    public static final String trackTypeGameLotteryAmountListDialogFragment = "139";
    public static final String trackTypeGameLotteryRewardList = "140";
    public static final String trackTypeGameLotteryTicketList = "141";
    public static final String trackTypeSportGameMultipleMatch = "142";
    public static final String trackTypeGameLotteryTicket = "143";
    public static final String trackTypeGameDice = "144";
    public static final String trackTypeGameDiceList = "145";
    public static final String trackTypeGameDiceAmountListDialogFragment = "146";
    public static final String trackTypeGameDiceRewardList = "147";
    public static final String trackTypeGameDiceTicketList = "148";
    public static final String trackTypeGameDiceTicket = "149";
    public static final String trackTypeGameSlot = "150";
    public static final String trackTypeGameSlotAmountListDialogFragment = "151";
    public static final String trackTypeGameSlotRewardList = "152";
    public static final String trackTypeGameSlotList = "153";
    public static final String trackTypeGameSlotSpinList = "154";
    public static final String trackTypeGatewayPayGol = "155";
    public static final String trackTypeGatewayPayOp = "156";
    public static final String trackTypeGatewayCoinBase = "157";
    public static final String trackTypeGameTicketList = "158";
    public static final String trackTypeCoinTab = "159";
    public static final String trackTypeGemTab = "160";
    public static final String trackTypeArchivedTab = "161";
    public static final String trackTypeSportVirtualTicketListTab = "162";
    public static final String trackTypeGatewayDusuPay = "163";
    public static final String trackTypeSportGameMultipleSportListDialogFragment = "164";

    public static final String trackTypeLogList = "34";
    public static final String trackTypeAgent = "36";
    public static final String trackTypeRankList = "37";
    public static final String trackTypeFriendList = "40";
    public static final String trackTypeSportGameJackpotList = "43";
    public static final String trackTypeSportTicketList = "90";
    public static final String trackTypeSportTicketListDialogFragment = "91";
    public static final String trackTypeAgentRevenueList = "93";
    public static final String trackTypeAgentUserList = "94";
    public static final String trackTypeAccountLogList = "95";
    public static final String trackTypeMessageList = "70";
    public static final String trackTypeAmountList = "71";
    public static final String trackTypeMainActivity = "73";
    public static final String trackTypeConnect = "74";
    public static final String trackTypeAgentRegister = "75";
    public static final String trackTypeCurrency = "76";
    public static final String trackTypeDrawer = "77";
    public static final String trackTypeFriendRequestList = "78";
    public static final String trackTypeFindFriendList = "79";
    public static final String trackTypeSetting = "80";
    public static final String trackTypeAvatarList = "81";
    public static final String trackTypeDatePickerDialogFragment = "82";
    public static final String trackTypeUpdate = "83";
    public static final String trackTypeSportRewardList = "84";
    public static final String trackTypeSportRewardListDialogFragment = "85";
    public static final String trackTypeSportAllTicketListDialogFragment = "86";
    public static final String trackTypeSportMatchDialogFragment = "87";
    public static final String trackTypeWithdrawal = "66";
    public static final String trackTypeWithdrawalList = "68";
    public static final String trackTypeAboutUs = "18";
    public static final String trackTypeWatchAdvertise = "64";

    public static final String deviceTypeAndroidApp = "2";

    public static final String userTypeNone = "0";
    public static final String userTypeNormal = "2";
    public static final String userTypeFaceBook = "3";
    public static final String userTypeGooglePlus = "4";

    public static final String accountLogStatusActive = "1";

    public static final String rankTypeGlobal = "1";
    public static final String rankTypeFollow = "2";
    public static final String rankTypeScore = "1";
    public static final String rankTypeRewardCoin = "2";
    public static final String rankTypeRewardGem = "3";

    public static final String friendStatusReview = "0";
    public static final String friendStatusActive = "1";

    public static final String followStatusActive = "1";

    public static final String gatewayTypeCoin = "1";
    public static final String gatewayTypeGem = "2";

    public static final String gatewayExtraIdTypeSport = "1"; //Sports
    public static final String gatewayExtraIdTypeLottery = "2"; //Lottery
    public static final String gatewayExtraIdTypeDice = "3"; //Dice
    public static final String gatewayExtraIdTypeVirtual = "4"; //Virtual Sports
    public static final String gatewayExtraIdTypeSlot = "5"; //Slot Machine

    public static final String logTypeMessage = "2";
    public static final String logTypeReview = "6";
    public static final String logTypeSportGameReward = "1";
    public static final String logTypeVirtualGameReward = "11";
    public static final String logTypeGameLotteryReward = "9";
    public static final String logTypeGameDiceReward = "10";
    public static final String logTypeGameSlotReward = "13";
    public static final String logTypeAgentBonus = "12";
    public static final String logTypeFeedback = "7";
    public static final String logTypeFollow = "8";
    public static final String logTypeAgentRegister = "14";
    public static final String accountLogTypeWatchAdvertiseImageGem = "86";
    public static final String logTypeConvertCoinToGem = "15";

    public static final String gatewayTypeStripe = "1";

    public static final String likeTypeSportSoccerLeague = "1";
    public static final String likeTypeSportTennisLeague = "2";
    public static final String likeTypeSportHockeyLeague = "3";
    public static final String likeTypeSportBasketballLeague = "4";
    public static final String likeTypeSportHandballLeague = "5";
    public static final String likeTypeSportVolleyballLeague = "6";
    public static final String likeTypeSportBaseballLeague = "7";

    /**
     * Messaging codes run from "1" to "19" in declaration order.
     */
    public static final String messagingTypeMessage = "1";
    public static final String messagingTypeReview = "2";
    public static final String messagingTypeFeedback = "3";
    public static final String messagingTypeFollow = "4";
    public static final String messagingTypeSportGameReward = "5";
    public static final String messagingTypeSportGameDeadline = "6";
    public static final String messagingTypeUpdate = "7";
    public static final String messagingTypeAdminMessage = "8";
    public static final String messagingTypeAdminReview = "9";
    public static final String messagingTypeAdminFeedback = "10";
    public static final String messagingTypeAdminWithdrawal = "11";
    public static final String messagingTypeAdminAccount = "12";
    public static final String messagingTypeGameLotteryReward = "13";
    public static final String messagingTypeGameDiceReward = "14";
    public static final String messagingTypeVirtualGameReward = "15";
    public static final String messagingTypeVirtualGameDeadline = "16";
    public static final String messagingTypeAgentBonus = "17";
    public static final String messagingTypeGameSlotReward = "18";
    public static final String messagingTypeAgentRegister = "19";

    /**
     * Shared cache-busting suffix; every URL built stays on the same value until setRandom()
     * resets it to null.
     */
    private static String random = null;

    /**
     * Clearing the cached suffix gives the next image URL a fresh query string, so the loader sees
     * it as a new address.
     */
    public static void setRandom() {

        Util.random = null;

    }

    /**
     * Lazily picks Math.round(Math.random() * 100000), a value from 0 to 100000, and returns that
     * same text on later calls.
     */
    private static String getRandom() {

        if (Util.random == null) {

            Util.random = Long.toString(Math.round(Math.random() * 100000));

        }

        return Util.random;

    }

    /**
     * Hashes the first signing certificate of this package with the "SHA" MessageDigest and
     * returns it as Base64 text; Base64.DEFAULT ends the result with a newline. Returns "0" when
     * there is no signature or any step throws.
     */
    public static String getKeyHash(Context context) {

        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            if (packageInfo.signatures.length > 0) {

                Signature signature = packageInfo.signatures[0];

                MessageDigest messageDigest = MessageDigest.getInstance("SHA");

                messageDigest.update(signature.toByteArray());

                return new String(Base64.encode(messageDigest.digest(), Base64.DEFAULT));

            }

        } catch (Exception exception) {

        }

        return "0";

    }

    /**
     * Trims first, then counts null, blank text and the words "null", "undefined" and "NaN" in any
     * case as missing, so such placeholder words never pass as real values.
     */
    public static boolean isNull(String value) {

        if (value == null || value.trim().equals("") || value.trim().equalsIgnoreCase("null") || value.trim().equalsIgnoreCase("undefined") || value.trim().equalsIgnoreCase("NaN")) {

            return true;

        } else {

            return false;

        }

    }

    public static String same(String value) {

        return value;

    }

    /**
     * Builds a reversed copy; a null value throws from the StringBuilder constructor.
     */
    public static String reverse(String value) {

        StringBuilder reverse = new StringBuilder(value);

        return reverse.reverse().toString();

    }

    /**
     * Lowers every char by one code unit, e.g. "bcd" becomes "abc"; the char cast wraps, so
     * increment undoes it exactly.
     */
    public static String decrement(String value) {

        String decrement = "";

        for (int i = 0; i < value.length(); i++) {

            decrement = decrement + (char) (value.charAt(i) - 1);

        }

        return decrement;

    }

    /**
     * Raises every char by one code unit, e.g. "abc" becomes "bcd"; decrement undoes it.
     */
    public static String increment(String value) {

        String increment = "";

        for (int i = 0; i < value.length(); i++) {

            increment = increment + (char) (value.charAt(i) + 1);

        }

        return increment;

    }

    /**
     * Uniform integer between the bounds inclusive, in either order: for 5 and 2 there are |3| + 1
     * = 4 slots, floor gives 0 to 3, and adding the minimum 2 yields 2 to 5.
     */
    public static String getRandom(int n1, int n2) {

        return Integer.toString((int) (Math.floor(Math.random() * (Math.abs(n1 - n2) + 1)) + Math.min(n1, n2)));

    }

    /**
     * Picks the "v" string of one entry with probability proportional to its "w" weight by
     * matching a draw r in [0, total) against running sums. With weights 1 and 3 the total is 4; r
     * = 0 picks the first, r = 1, 2 or 3 the second. A zero or negative total makes nextInt throw,
     * and a missing key throws too; both end in "0".
     */
    public static String getWeightedRandom(JSONArray array) {

        try {

            int t = 0;

            for (int i = 0; i < array.length(); i++) {

                JSONObject jsonObject = array.getJSONObject(i);

                t = t + jsonObject.getInt("w");

            }

            Random random = new Random();

            // r is strictly below the total, so with non-negative weights the final running sum
            // exceeds r and the loop returns before it ends.
            int r = random.nextInt(t);

            int i = 0;

            int w = 0;

            while (i < array.length()) {

                JSONObject jsonObject = array.getJSONObject(i);

                w = w + jsonObject.getInt("w");

                if (r < w) {

                    return jsonObject.getString("v");

                }

                i++;

            }

        } catch (Exception exception) {

        }

        return "0";

    }

    /**
     * Returns the extension with its dot, from the last "." to the end, cut at any "?":
     * "/img/a.png?v=2" gives ".png". A name without a dot makes substring(-1) throw, and that
     * case, like null, yields "".
     */
    public static String getPostfix(String image) {

        try {

            String postfix = image.trim().substring(image.trim().lastIndexOf("."), image.trim().length()).trim();

            postfix = postfix.substring(0, (postfix.contains("?") ? postfix.indexOf("?") : postfix.length()));

            return postfix;

        } catch (Exception exception) {

            return "";

        }

    }

    /**
     * Whole number with English grouping commas whatever the device locale, e.g. 1234567 gives
     * "1,234,567".
     */
    public static String format(long number) {

        try {

            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);

            decimalFormat.applyPattern("#,###");

            return decimalFormat.format(number);

        } catch (Exception exception) {

            return "";

        }

    }

    /**
     * Rounds to three decimals with DecimalFormat's default HALF_EVEN, then drops the third digit,
     * so the two shown decimals are cut rather than rounded: 1.239 prints "1.23". A trailing ".00"
     * is removed, so 12.0 gives "12" while 12.5 gives "12.50".
     */
    public static String format(double number) {

        try {

            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);

            decimalFormat.applyPattern("#,##0.000");

            String value = decimalFormat.format(number);

            // Dropping one character relies on the pattern always printing exactly three decimals.
            value = value.substring(0, value.length() - 1);

            return (value.endsWith(".00") ? value.replace(".00", "") : value);

        } catch (Exception exception) {

            return "";

        }

    }

    /**
     * Same two-step rounding as format(double) without grouping: 1234.5 gives "1234.50" and 15.0
     * gives "15".
     */
    public static String formatWithoutComma(double number) {

        try {

            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);

            decimalFormat.applyPattern("#0.000");

            String value = decimalFormat.format(number);

            value = value.substring(0, value.length() - 1);

            return (value.endsWith(".00") ? value.replace(".00", "") : value);

        } catch (Exception exception) {

            return "";

        }

    }

    /**
     * HALF_DOWN entry to the magnitude-based rounding below, with the currency deciding the
     * printed pattern.
     */
    public static String formatHalfDown(double number, String currency) {

        return format(number, currency, RoundingMode.HALF_DOWN);

    }

    /**
     * Cuts a value to a few significant digits depending on its size, then prints it. Below 1 it
     * rounds to cents. From 1 to below 1000 it scales the value in cents into a small fraction
     * whose scale p comes from the length of its Double.toString text, rounds there and scales
     * back, keeping two significant digits of the cents; from 1000 it does the same with the
     * truncated whole part, keeping three. Negative input takes the first branch.
     */
    private static String format(double number, String currency, RoundingMode roundingMode) {

        Double d = number;

        try {

            // Below 1 only two decimals are kept: 0.456 becomes 0.46 with HALF_DOWN.
            if (number < 1) {

                BigDecimal bigDecimal = new BigDecimal(number);

                bigDecimal = bigDecimal.setScale(2, roundingMode);

                d = bigDecimal.doubleValue();

            } else if (number < 10) {

                BigDecimal bigDecimal = new BigDecimal(number);

                bigDecimal = bigDecimal.setScale(2, roundingMode);

                double temp = bigDecimal.doubleValue() * 100;

                String value = Double.toString(temp);

                int p = value.length();

                temp = temp / Math.pow(10, p);

                bigDecimal = new BigDecimal(temp);

                bigDecimal = bigDecimal.setScale(p - 1, roundingMode);

                temp = bigDecimal.doubleValue();

                d = (temp * Math.pow(10, p)) / 100;

            } else if (number < 100) {

                BigDecimal bigDecimal = new BigDecimal(number);

                bigDecimal = bigDecimal.setScale(2, roundingMode);

                double temp = bigDecimal.doubleValue() * 100;

                String value = Double.toString(temp);

                int p = value.length();

                temp = temp / Math.pow(10, p);

                bigDecimal = new BigDecimal(temp);

                // Scale p - 2 again keeps two significant digits: cents 4736.0 give p = 6,
                // 0.004736 becomes 0.0047, and the result is about 47.
                bigDecimal = bigDecimal.setScale(p - 2, roundingMode);

                temp = bigDecimal.doubleValue();

                d = (temp * Math.pow(10, p)) / 100;

            } else if (number < 1000) {

                BigDecimal bigDecimal = new BigDecimal(number);

                bigDecimal = bigDecimal.setScale(2, roundingMode);

                double temp = bigDecimal.doubleValue() * 100;

                String value = Double.toString(temp);

                int p = value.length();

                temp = temp / Math.pow(10, p);

                bigDecimal = new BigDecimal(temp);

                // Scale p - 3 keeps two significant digits too: cents 12345.0 give p = 7,
                // 0.0012345 becomes 0.0012, and the result is about 120.
                bigDecimal = bigDecimal.setScale(p - 3, roundingMode);

                temp = bigDecimal.doubleValue();

                d = (temp * Math.pow(10, p)) / 100;

            } else if (number < 10000) {

                // The fraction is dropped first: for 4567.8 the whole part prints as "4567.0", so
                // p = 6; 0.004567 rounded to 5 places is 0.00457, and scaling back gives about
                // 4570, shown as "4,570".
                long temp = (long) number;

                String value = Double.toString(temp);

                int p = value.length();

                double dd = temp;

                dd = dd / Math.pow(10, p);

                BigDecimal bigDecimal = new BigDecimal(dd);

                bigDecimal = bigDecimal.setScale(p - 1, roundingMode);

                dd = bigDecimal.doubleValue();

                d = dd * Math.pow(10, p);

            } else if (number < 100000) {

                long temp = (long) number;

                String value = Double.toString(temp);

                int p = value.length();

                double dd = temp;

                dd = dd / Math.pow(10, p);

                BigDecimal bigDecimal = new BigDecimal(dd);

                bigDecimal = bigDecimal.setScale(p - 2, roundingMode);

                dd = bigDecimal.doubleValue();

                d = dd * Math.pow(10, p);

            } else {

                long temp = (long) number;

                String value = Double.toString(temp);

                int p = value.length();

                double dd = temp;

                dd = dd / Math.pow(10, p);

                BigDecimal bigDecimal = new BigDecimal(dd);

                bigDecimal = bigDecimal.setScale(p - 3, roundingMode);

                dd = bigDecimal.doubleValue();

                d = dd * Math.pow(10, p);

            }

        } catch (Exception exception) {

            return "";

        }

        try {

            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);

            String pattern;

            // BTC prints six decimals and IRR none; otherwise two decimals appear only when a
            // fraction remains, and a trailing ".00" is stripped afterwards, so float noise left
            // by the scaling still prints "12,300". A null currency throws here and gives "".
            if (currency.equalsIgnoreCase("BTC")) {

                pattern = "#,##0.000000";

            } else if (currency.equals("IRR")) {

                pattern = "#,###";

            } else if (d - (long) d.longValue() > 0) {

                pattern = "#,##0.00";

            } else {

                pattern = "#,###.#";

            }

            decimalFormat.applyPattern(pattern);

            // GHS amounts are rounded up after the pattern is chosen, e.g. 3.8 becomes 4.0; the
            // pattern may still be "#,##0.00", and the final replace turns "4.00" into "4".
            if (currency.equals("GHS")) {

                d = Math.ceil(d);

            }

            String value = decimalFormat.format(d);

            return (value.endsWith(".00") ? value.replace(".00", "") : value);

        } catch (Exception exception) {

            return "";

        }

    }

    /**
     * With a code the symbol leads, "$" and "10" giving "$10"; without one the currency name
     * follows after a space, "10 USD".
     */
    public static String getAmount(String amount, String currency, String code) {

        try {

            return (isNull(code) ? "" : code) + amount + (isNull(code) ? " " + currency : "");

        } catch (Exception exception) {

            return "";

        }

    }

    /**
     * Same text with a backslash before the code, so it can serve as a replacement in
     * String.replaceAll, where a bare "$" would be read as a group reference.
     */
    public static String getAmountForReplace(String amount, String currency, String code) {

        try {

            return (isNull(code) ? "" : "\\" + code) + amount + (isNull(code) ? " " + currency : "");

        } catch (Exception exception) {

            return "";

        }

    }

    /**
     * Defaults forced to "0", so a locally stored copy is shown when present.
     */
    public static void viewImage(Context context, String type, String id, String image, ImageView imageView) {

        viewImage(context, type, id, image, imageView, "0");

    }

    /**
     * Lazily initialises the shared ImageLoader with default settings, then turns off its memory
     * and disk caches and clears the view before each load. forced "1" always fetches over the
     * network; otherwise a stored type-id-extension file is shown if it exists, or else the image
     * is fetched with an ImageLoaderTarget for the same type, id and image as listener. Relative
     * paths get the host prefix, and every network URL carries the shared random suffix.
     */
    public static void viewImage(Context context, String type, String id, String image, ImageView imageView, String forced) {

        try {

            ImageLoader imageLoader = ImageLoader.getInstance();

            if (!imageLoader.isInited()) {

                imageLoader.init(ImageLoaderConfiguration.createDefault(context));

            }

            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).resetViewBeforeLoading(true).build();

            if (forced.equals("1")) {

                imageLoader.displayImage(Uri.parse((image.startsWith("http") ? "" : "http://203.0.113.10") + image + "?" + getRandom()).toString(), imageView, displayImageOptions);

            } else {

                // The name must match the one saveImage writes, or the stored copy is never found.
                File file = new File(new ContextWrapper(context).getDir("com.rensabex.xwin", Context.MODE_PRIVATE), type + "-" + id + getPostfix(image));

                if (file.exists()) {

                    imageLoader.displayImage(Uri.fromFile(file).toString(), imageView, displayImageOptions);

                } else {

                    imageLoader.displayImage(Uri.parse((image.startsWith("http") ? "" : "http://203.0.113.10") + image + "?" + getRandom()).toString(), imageView, displayImageOptions, new ImageLoaderTarget(context, type, id, image));

                }

            }

        } catch (Exception exception) {

        }

    }

    /**
     * Defaults: not a direct URL, clear the view first, no ImageLoaderTarget listener.
     */
    public static void viewUserPhoto(Context context, String id, String image, ImageView imageView) {

        viewUserPhoto(context, id, image, imageView, "0", "1", "0");

    }

    /**
     * User photos use the same cache naming with type "uc", i.e. "uc-" + id + extension. isUrl "1"
     * skips the local file; isForce "1" adds an ImageLoaderTarget for "uc". The host prefix is
     * always prepended here, so image must be a path on that host. A missing image shows the
     * bundled avatar drawable.
     */
    public static void viewUserPhoto(Context context, String id, String image, ImageView imageView, String isUrl, String isReset, String isForce) {

        try {

            if (isReset.equals("1")) {

                imageView.setImageDrawable(null);

            }

            ImageLoader imageLoader = ImageLoader.getInstance();

            if (!imageLoader.isInited()) {

                imageLoader.init(ImageLoaderConfiguration.createDefault(context));

            }

            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();

            if (!isNull(image)) {

                String name = "uc-" + id + getPostfix(image);

                if (isUrl.equals("1")) {

                    if (isForce.equals("1")) {

                        imageLoader.displayImage(Uri.parse("http://203.0.113.10" + image + "?" + getRandom()).toString(), imageView, displayImageOptions, new ImageLoaderTarget(context, "uc", id, image));

                    } else {

                        imageLoader.displayImage(Uri.parse("http://203.0.113.10" + image + "?" + getRandom()).toString(), imageView, displayImageOptions);

                    }

                } else {

                    File file = new File(new ContextWrapper(context).getDir("com.rensabex.xwin", Context.MODE_PRIVATE), name);

                    if (file.exists()) {

                        imageLoader.displayImage(Uri.fromFile(file).toString(), imageView, displayImageOptions);

                    } else {

                        if (isForce.equals("1")) {

                            imageLoader.displayImage(Uri.parse("http://203.0.113.10" + image + "?" + getRandom()).toString(), imageView, displayImageOptions, new ImageLoaderTarget(context, "uc", id, image));

                        } else {

                            imageLoader.displayImage(Uri.parse("http://203.0.113.10" + image + "?" + getRandom()).toString(), imageView, displayImageOptions);

                        }

                    }

                }

            } else {

                imageLoader.displayImage("drawable://" + R.drawable.avatar, imageView, displayImageOptions);

            }

        } catch (Exception exception) {

        }

    }

    /**
     * Downloads the image and stores it in the private directory; returns "1" when the file exists
     * afterwards and "0" for missing arguments, a response that is not an image, or any exception.
     * An existing file is kept unless forced is "1". The download blocks the calling thread.
     */
    public static String saveImage(Context context, String type, String id, String image, String forced) {

        if (isNull(type) || isNull(id) || isNull(image) || isNull(forced)) {

            return "0";

        } else {

            try {

                File path = new ContextWrapper(context).getDir("com.rensabex.xwin", Context.MODE_PRIVATE);

                if (!path.exists()) {

                    path.mkdir();

                }

                String postfix = getPostfix(image);

                File file = new File(path, (type + "-" + id + postfix));

                if (!file.exists() || forced.equals("1")) {

                    try {

                        // Permits all operations on this thread, so the blocking read below does
                        // not raise NetworkOnMainThreadException when called from the UI thread;
                        // the relaxed policy stays in force for the thread afterwards.
                        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

                        StrictMode.setThreadPolicy(threadPolicy);

                    } catch (Exception exception) {

                    }

                    URL url = new URL("http://203.0.113.10" + image + "?" + getRandom());

                    InputStream inputStream = url.openConnection().getInputStream();

                    // A null bitmap returns before the output file is opened, so no empty file is
                    // left behind.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                    if (bitmap == null) {

                        inputStream.close();

                        return "0";

                    }

                    FileOutputStream outputStream = new FileOutputStream(file);

                    // ".png" names are written as PNG and every other extension as JPEG at quality
                    // 100, so the stored bytes are a re-encoding, not the downloaded ones.
                    bitmap.compress((postfix.equals(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG), 100, outputStream);

                    outputStream.close();

                    inputStream.close();

                }

                if (file.exists()) {

                    return "1";

                }

            } catch (Exception exception) {

            }

        }

        return "0";

    }

    /**
     * Returns "1" when the file is gone afterwards, whether deleted now or never present; "0" for
     * missing arguments, a missing directory, a failed delete or an exception.
     */
    public static String deleteImage(Context context, String type, String id, String image) {

        if (isNull(type) || isNull(id) || isNull(image)) {

            return "0";

        } else {

            try {

                File path = new ContextWrapper(context).getDir("com.rensabex.xwin", Context.MODE_PRIVATE);

                if (!path.exists()) {

                    return "0";

                }

                File file = new File(path, (type + "-" + id + getPostfix(image)));

                if (!file.exists()) {

                    return "1";

                } else if (file.delete()) {

                    return "1";

                }

            } catch (Exception exception) {

            }

        }

        return "0";

    }

    /**
     * Joins the lines with "\n" and trims the result; "0" on failure, which a caller cannot tell
     * from a resource whose text is "0".
     */
    public static String readFromRaw(Context context, int id) {

        try {

            InputStream inputStream = context.getResources().openRawResource(id);

            BufferedReader inputBuffer = new BufferedReader(new InputStreamReader(inputStream));

            String content = "";

            String line = "";

            while ((line = inputBuffer.readLine()) != null) {

                content = content + line + "\n";

            }

            inputBuffer.close();

            inputStream.close();

            return content.trim();

        } catch (Exception exception) {

            return "0";

        }

    }

    /**
     * Seeds the private image cache from a raw resource under the same type-id-extension name; an
     * existing file is never overwritten. Returns "1" when the file exists afterwards.
     */
    public static String saveImageFromRaw(Context context, String type, String id, String image, int raw) {

        if (isNull(type) || isNull(id) || isNull(image)) {

            return "0";

        } else {

            try {

                File path = new ContextWrapper(context).getDir("com.rensabex.xwin", Context.MODE_PRIVATE);

                if (!path.exists()) {

                    path.mkdir();

                }

                String postfix = getPostfix(image);

                File file = new File(path, (type + "-" + id + postfix));

                if (!file.exists()) {

                    InputStream inputStream = context.getResources().openRawResource(raw);

                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                    FileOutputStream outputStream = new FileOutputStream(file);

                    bitmap.compress((postfix.equals(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG), 100, outputStream);

                    outputStream.close();

                    inputStream.close();

                }

                if (file.exists()) {

                    return "1";

                }

            } catch (Exception exception) {

            }

        }

        return "0";

    }

    /**
     * Writes the bitmap as JPEG to a new temp file in the app-specific external "Pictures" folder,
     * named from the current time, and returns its content URI from FileProvider; the authority
     * string must match a provider declared in the manifest. Null on any failure.
     */
    public static Uri save(Context context, Bitmap bitmap) {

        try {

            File file = File.createTempFile(Long.toString(System.currentTimeMillis()), ".jpg", context.getExternalFilesDir("Pictures"));

            Uri uri = FileProvider.getUriForFile(context, "com.rensabex.xwin.fileprovider", file);

            OutputStream outputStream = context.getContentResolver().openOutputStream(uri);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            outputStream.flush();

            outputStream.close();

            return uri;

        } catch (Exception exception) {

            return null;

        }

    }

    /**
     * Wraps each element in single quotes and joins them with commas: ["a","b"] gives "'a','b'"
     * and an empty array gives "". JSON errors propagate to the caller.
     */
    public static String convertJSONArrayToString(JSONArray jsonArray) throws Exception {

        String string = "";

        for (int i = 0; i < jsonArray.length(); i++) {

            string = string + "'" + jsonArray.getString(i) + "'" + (i != jsonArray.length() - 1 ? "," : "");

        }

        return string;

    }

    /**
     * Builds one digit per grid child: each of the TextViews ph1, ph2 and ph3 counts as chosen
     * when its text color equals color, and getPhoto turns the three flags into 0 to 7, so ph1 and
     * ph3 chosen give "101", i.e. "5". Only children currently attached to the GridView are read.
     * Any exception, such as an unparseable color, gives "0".
     */
    public static String getPhotocol(GridView gridView, String color) {

        try {

            String visual = "";

            for (int i = 0; i < gridView.getChildCount(); i++) {

                visual = visual + getPhoto((((TextView) gridView.getChildAt(i).findViewById(R.id.ph1)).getCurrentTextColor() == Color.parseColor(color) ? "1" : "0") + (((TextView) gridView.getChildAt(i).findViewById(R.id.ph2)).getCurrentTextColor() == Color.parseColor(color) ? "1" : "0") + (((TextView) gridView.getChildAt(i).findViewById(R.id.ph3)).getCurrentTextColor() == Color.parseColor(color) ? "1" : "0"));

            }

            return visual;

        } catch (Exception exception) {

            return "0";

        }

    }

    /**
     * Same code from objects whose "ph1", "ph2" and "ph3" strings hold "0" or "1"; a missing key
     * makes the whole result "0".
     */
    public static String getPhotocol(JSONArray jsonArray) {

        try {

            String visual = "";

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                visual = visual + getPhoto(jsonObject.getString("ph1") + jsonObject.getString("ph2") + jsonObject.getString("ph3"));

            }

            return visual;

        } catch (Exception exception) {

            return "0";

        }

    }

    /**
     * Reads the three characters as a binary number, ph1 the 4s bit, ph2 the 2s and ph3 the 1s:
     * "011" gives "3". "000" and any other string give "0"; null throws in the switch and is
     * caught, also giving "0".
     */
    public static String getPhoto(String photoLeft) {

        String photo = "0";

        try {

            switch (photoLeft) {

                case "001":

                    photo = "1";

                    break;

                case "010":

                    photo = "2";

                    break;

                case "011":

                    photo = "3";

                    break;

                case "100":

                    photo = "4";

                    break;

                case "101":

                    photo = "5";

                    break;

                case "110":

                    photo = "6";

                    break;

                case "111":

                    photo = "7";

                    break;

            }

        } catch (Exception exception) {

        }

        return photo;

    }

    /**
     * "1" only when the array and the code have equal length and every row passes: "ty" 1 needs a
     * digit 1 to 7 (at least one choice), "ty" 2 to 12 need exactly one choice (1, 2 or 4). Other
     * ty values pass unchecked. For ty 1 and 2 with "53", the second row's 3 holds two choices, so
     * the result is "0"; a non-digit or missing key also gives "0".
     */
    public static String checkPhotocol(JSONArray jsonArray, String visual) {

        if (jsonArray != null) {

            if (!isNull(visual)) {

                if (jsonArray.length() == visual.length()) {

                    try {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            int g = Integer.parseInt(Character.toString(visual.charAt(i)));

                            if ((jsonObject.getInt("ty") == 1 && (g < 1 || g > 7))
                                    || ((jsonObject.getInt("ty") == 2
                                    || jsonObject.getInt("ty") == 3
                                    || jsonObject.getInt("ty") == 4
                                    || jsonObject.getInt("ty") == 5
                                    || jsonObject.getInt("ty") == 6
                                    || jsonObject.getInt("ty") == 7
                                    || jsonObject.getInt("ty") == 8
                                    || jsonObject.getInt("ty") == 9
                                    || jsonObject.getInt("ty") == 10
                                    || jsonObject.getInt("ty") == 11
                                    || jsonObject.getInt("ty") == 12)
                                    && (g != 1 && g != 2 && g != 4))) {

                                return "0";

                            }

                        }

                        return "1";

                    } catch (Exception exception) {

                    }

                }

            }

        }

        return "0";

    }

    /**
     * Counts rows with any choice, i.e. characters other than '0': "1030" gives 2. Null-like input
     * and "0" give 0.
     */
    public static int getRowCount(String visual) {

        if (!isNull(visual) && !visual.equals("0")) {

            try {

                int r = 0;

                for (int i = 0; i < visual.length(); i++) {

                    if (!Character.toString(visual.charAt(i)).equals("0")) {

                        r++;

                    }

                }

                return r;

            } catch (Exception exception) {

            }

        }

        return 0;

    }

    /**
     * Multiplies the choice counts of all rows, so "35" gives 2 * 2 = 4 combinations. Empty rows
     * are skipped, except that with isBanker any empty row returns 0; a non-digit also returns 0.
     * With no choices at all the product stays 1.
     */
    private static int getTotalSumOfTicks(String visual, boolean isBanker) {

        int t = 1;

        try {

            for (int i = 0; i < visual.length(); i++) {

                int s = getSumOfTicks(Integer.parseInt(Character.toString(visual.charAt(i))));

                if (s == 0 && isBanker) {

                    return 0;

                }

                if (s != 0) {

                    t = t * s;

                }

            }

        } catch (Exception exception) {

            return 0;

        }

        return t;

    }

    /**
     * Price of a selection: combinations times amount. "-1" when the count is 0 (an empty row with
     * isBanker, a bad character or an exception); "0" when the count is 1 only because nothing was
     * chosen. For "370", isBanker false and 2.5: 2 * 3 = 6 combinations, 15.0, printed as "15";
     * with isBanker true the '0' row gives "-1".
     */
    public static String getAmount(String visual, boolean isBanker, double amount) {

        try {

            int t = getTotalSumOfTicks(visual, isBanker);

            if (t == 0) {

                return "-1";
            } else if (t == 1 && !(visual.contains("1") || visual.contains("2") || visual.contains("3") || visual.contains("4") || visual.contains("5") || visual.contains("6") || visual.contains("7"))) {

                return "0";

            }

            double result = t * amount;

            return formatWithoutComma(result);

        } catch (Exception exception) {

        }

        return "-1";

    }

    /**
     * Parses type as an int; 2 and 3 give the localized coin and gem names, anything else,
     * including unparseable text, gives "".
     */
    public static String getAmountType(Context context, String type) {

        if (isNull(type)) {

            return "";

        } else {

            try {

                int p = Integer.parseInt(type);

                if (p == Util.amountTypeCoin) {

                    return context.getResources().getString(R.string.coin);

                } else if (p == Util.amountTypeGem) {

                    return context.getResources().getString(R.string.gem);

                }

            } catch (Exception exception) {

            }

            return "";

        }

    }

    /**
     * Key bytes in UTF-8 are cut or zero-padded to 24 and used as a DESede key in ECB mode with
     * PKCS5 padding; the output is Base64 in Android's DEFAULT form, which wraps long text and
     * ends with a newline. Keys sharing their first 24 bytes act alike. "" on failure.
     */
    public static String encrypt(String value, String key) {

        try {

            byte[] keyBytes = Arrays.copyOf(key.getBytes("utf-8"), 24);

            SecretKey secretKey = new SecretKeySpec(keyBytes, "DESede");

            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            byte[] value8Bytes = value.getBytes("utf-8");

            return Base64.encodeToString(cipher.doFinal(value8Bytes), Base64.DEFAULT);

        } catch (Exception exception) {

            return "";

        }

    }

    /**
     * Mirror of encrypt with the same key handling; Base64.decode accepts the newlines encrypt
     * adds. A wrong key or altered text can fail the padding check and then yields "".
     */
    public static String decrypt(String encrypted, String key) {

        try {

            byte[] keyBytes = Arrays.copyOf(key.getBytes("utf-8"), 24);

            SecretKey secretKey = new SecretKeySpec(keyBytes, "DESede");

            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            byte[] decryptedBytes = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));

            return new String(decryptedBytes, "utf-8");

        } catch (Exception exception) {

            return "";

        }

    }

    /**
     * getTimeInMillis counts milliseconds since the epoch, which does not depend on the zone, so
     * the result matches the Date fallback.
     */
    public static long getGMT() {

        try {

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

            return calendar.getTimeInMillis();

        } catch (Exception exception) {

        }

        Date date = new Date();

        return date.getTime();

    }

    public static String getDateWithoutCalendarAndTimeZone(Date date) {

        return getDateWithoutCalendarAndTimeZone(date, "yyyy-MM-dd HH:mm:ss.SSS");

    }

    /**
     * new SimpleDateFormat(format) uses the device's default locale and time zone; each call
     * builds its own formatter, so threads never share one. "" for a bad pattern or a null date.
     */
    public static String getDateWithoutCalendarAndTimeZone(Date date, String format) {

        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

            return simpleDateFormat.format(date);

        } catch (Exception exception) {

            return "";

        }

    }

    public static Date parseDateWithoutCalendarAndTimeZone(String date) {

        return parseDateWithoutCalendarAndTimeZone(date, "yyyy-MM-dd HH:mm:ss.SSS");

    }

    /**
     * Parsing starts at the beginning of the text and may ignore trailing characters; null when
     * nothing matches or the pattern is invalid.
     */
    public static Date parseDateWithoutCalendarAndTimeZone(String date, String format) {

        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

            return simpleDateFormat.parse(date);

        } catch (Exception exception) {

            return null;

        }

    }

    /**
     * Reads a UTF-8 file from the app-specific external "Data" folder char by char and trims it.
     * On any failure, a missing file included, it deletes the file and records the message through
     * DBHelper.addTrack under trackTypeDrawer, then returns "". Used together with writeFile and
     * checkFile.
     */
    public static String readFile(Context context, String name) {

        String content = "";

        try {

            FileInputStream fileInputStream = new FileInputStream(new File(context.getExternalFilesDir("Data"), name));

            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);

            InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream, StandardCharsets.UTF_8);

            StringBuilder stringBuilder = new StringBuilder();

            int b;

            while ((b = inputStreamReader.read()) != -1) {

                stringBuilder.append((char) b);

            }

            content = stringBuilder.toString().trim();

            inputStreamReader.close();

            bufferedInputStream.close();

            fileInputStream.close();

        } catch (Exception exception) {

            try {

                Util.deleteFile(context, "Data", name);

            } catch (Exception innerException) {

            }

            try {

                new DBHelper(context).addTrack(context, Util.trackTypeDrawer, "Error Read File: " + exception.getMessage());

            } catch (Exception innerException) {

            }

        }

        return content;

    }

    /**
     * Replaces the whole file with the UTF-8 text; any error is ignored.
     */
    public static void writeFile(Context context, String name, String content) {

        try {

            FileOutputStream fileOutputStream = new FileOutputStream(new File(context.getExternalFilesDir("Data"), name));

            fileOutputStream.write(content.getBytes(StandardCharsets.UTF_8));

            fileOutputStream.close();

        } catch (Exception exception) {

        }

    }

    /**
     * "1" when the file is missing or an error occurs, "2" when it is at least time ms old, "0"
     * when fresher: with time = oneHour, a file written 90 minutes ago gives "2".
     */
    public static String checkFile(Context context, String name, long time) {

        try {

            File file = new File(context.getExternalFilesDir("Data"), name);

            if (!file.exists()) {

                return "1";

            } else {

                Date date = new Date();

                return ((date.getTime() - file.lastModified()) >= time ? "2" : "0");

            }

        } catch (Exception exception) {

            return "1";

        }

    }

    /**
     * type names the external subfolder; "1" if the file is absent or was deleted, otherwise "0".
     */
    public static String deleteFile(Context context, String type, String name) {

        try {

            File file = new File(context.getExternalFilesDir(type), name);

            if (!file.exists()) {

                return "1";

            } else if (file.delete()) {

                return "1";

            }

        } catch (Exception exception) {

        }

        return "0";

    }

    /**
     * Deletes every file in the external subfolder when forced is "1", otherwise only files last
     * modified 3 days (259,200,000 ms) or more ago. A failure on one file does not stop the rest;
     * a missing folder ends the call quietly.
     */
    public static void deleteFiles(Context context, String type, String forced) {

        try {

            String[] fileList = context.getExternalFilesDir(type).list();

            Date date = new Date();

            for (String name : fileList) {

                try {

                    File file = new File(context.getExternalFilesDir(type), name);

                    if (forced.equals("1") || (date.getTime() - file.lastModified()) >= oneDay * 3) {

                        file.delete();

                    }

                } catch (Exception exception) {

                }

            }

        } catch (Exception exception) {

        }

    }

    /**
     * Counts the TextView from the number it shows, commas removed, to value over 2500 ms,
     * formatting each frame with format(double); empty text is replaced at once. Non-numeric text
     * throws and leaves the view as it was. ValueAnimator needs a Looper thread such as the UI
     * thread.
     */
    public static void setValueAnimator(final TextView textView, Double value) {

        try {

            if (!isNull(textView.getText().toString())) {

                ValueAnimator valueAnimator = new ValueAnimator();

                valueAnimator.setObjectValues(Double.parseDouble(textView.getText().toString().replaceAll(",", "").trim()), value);

                valueAnimator.setDuration(2500);

                // Linear blend between the Double endpoints, needed because setObjectValues has no
                // built-in evaluator for Double.
                valueAnimator.setEvaluator(new TypeEvaluator<Double>() {

                    @Override
                    public Double evaluate(float fraction, Double start, Double end) {

                        return start + fraction * (end - start);

                    }

                });

                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        textView.setText(Util.format(Double.parseDouble(animation.getAnimatedValue().toString())));

                    }

                });

                valueAnimator.start();

            } else {

                textView.setText(Util.format((double) value));

            }

        } catch (Exception exception) {

        }

    }

    /**
     * Number of choices in one row digit, i.e. its set bits: 1, 2 and 4 give 1; 3, 5 and 6 give 2;
     * 7 gives 3; 0, 8 and 9 give 0.
     */
    private static int getSumOfTicks(int t) {

        int s = 0;

        switch (t) {

            case 1:

            case 2:

            case 4:

                s = 1;

                break;

            case 3:

            case 5:

            case 6:

                s = 2;

                break;

            case 7:

                s = 3;

                break;

        }

        return s;

    }

}
