package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server's answers for account, balances, bank: the offers to get coins and gems, the swaps between
 * them (account.jsp on 35, 11, 12, 44; user.jsp on 12), the log of a user's movements (on 8), the bank's tabs (on 26),
 * the payment accounts and their verification (on 27, 28, 29) and the uploaded documents (upload.php).
 */
public class BalancePage implements Server.Page {
    /** coins for one gem, both ways */
    public static final int COINS_PER_GEM = 100;
    /** rows of one page of a list */
    public static final int PAGE = 10;
    // coin packs on sale: coins and price in dollars; gem packs: gems and price
    static final double[][] COIN_PACKS = {{1000, 0.99}, {5000, 3.99}, {12000, 7.99}, {30000, 14.99}, {75000, 29.99}, {200000, 69.99}};
    static final double[][] GEM_PACKS = {{10, 0.99}, {50, 3.99}, {120, 7.99}};
    // the swap offers: coins got for gems (gem to coin) and gems got for coins (coin to gem)
    static final int[] SWAPS = {1, 5, 10, 50};
    // free offers: coins (or gems) for an advert, a review, a feedback, an agent's code
    static final int AD_COINS = 50, AD_MAX_COINS = 500, REVIEW_COINS = 1000, FEEDBACK_COINS = 200, AGENT_CODE_COINS = 2000, AD_GEMS = 1, AD_MAX_GEMS = 10;
    // status of a document: 1 to send, 2 pending, 3 verified, 4 unverified
    static final String[] STATUS_TEXTS = {"", "To verify", "Pending", "Verified", "Unverified"};

    /** One movement of a user's coins or gems: in ("1") or out ("2"), what it was, coins ("2") or gems ("3"). */
    public static class Movement {
        public final String me, tyt, amty;
        public final double am;
        public final long cr, da;

        Movement(String me, String tyt, String amty, double am, long cr) {
            this.me = me;
            this.tyt = tyt;
            this.amty = amty;
            this.am = am;
            this.cr = cr;
            this.da = System.currentTimeMillis();
        }
    }

    /** A payment account of a user (ty "1": a card, which also needs the card's photo) and its documents. */
    public static class PaymentAccount {
        public final String aid, ac, ty;
        public int stid = 1, stca = 1, stad = 1;
        public String ad = "";
        public final List<String> imid = new ArrayList<>(), imca = new ArrayList<>(), imad = new ArrayList<>();

        PaymentAccount(String aid, String ac, String ty) {
            this.aid = aid;
            this.ac = ac;
            this.ty = ty;
        }

        /** the account's status: verified when all its documents are, else the first that waits on the user or us */
        public int status() {
            int[] statuses = ty.equals("1") ? new int[]{stid, stca, stad} : new int[]{stid, stad};
            for (int wanted : new int[]{4, 1, 2}) {
                for (int status : statuses) if (status == wanted) return wanted;
            }
            return 3;
        }
    }

    /** each user's movements, oldest first */
    public static final Map<String, List<Movement>> movements = new ConcurrentHashMap<>();
    /** each user's payment accounts */
    public static final Map<String, List<PaymentAccount>> accounts = new ConcurrentHashMap<>();
    /** the uploaded images: name -> bytes */
    public static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private static long nextCreated = 1, nextAccount = 1;

    /** Records a movement of the user's balance (the balance itself is changed by the caller). */
    public static synchronized Movement addMovement(User user, String me, String tyt, String amty, double am) {
        Movement movement = new Movement(me, tyt, amty, am, nextCreated++);
        movements.computeIfAbsent(user.uc, uc -> new ArrayList<>()).add(movement);
        return movement;
    }

    /** A new payment account of the user, whose documents are still to send. */
    public static synchronized PaymentAccount addAccount(User user, String ac, String ty) {
        PaymentAccount account = new PaymentAccount(String.valueOf(nextAccount++), ac, ty);
        accounts.computeIfAbsent(user.uc, uc -> new ArrayList<>()).add(account);
        return account;
    }

    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        if (call.path.endsWith("/upload.php")) return upload(call);
        User user = call.user;
        if (user == null) return null;
        if (call.path.endsWith("/user.jsp")) {
            if (!call.on().equals("12")) return null;
            // the coins of the account and those reserved (none are held back here)
            return new JSONObject().put("acco", user.co).put("reco", 0).toString();
        }
        switch (call.on()) {
            case "35": { // the tabs of getting coins and gems: gems only where the user has them
                String gems = user.gst.equals("0") ? "0" : "1";
                return new JSONObject().put("co", "1").put("ge", gems).put("coge", gems).put("geco", gems).toString();
            }
            case "11":
                return offers(user, call.pa.getString("ty"), Integer.parseInt(call.pa.getString("pn")));
            case "12": // gems to coins: the coins wanted
                return swap(user, parse(call.pa.optString("co")), true);
            case "44": // coins to gems: the gems wanted
                return swap(user, parse(call.pa.optString("ge")), false);
            case "8":
                return log(user, Long.parseLong(call.pa.getString("cr")));
            case "26": // the bank's tabs: its payment accounts, and the currency unless it is fixed
                return new JSONObject().put("acco", accounts.getOrDefault(user.uc, List.of()).size()).put("cu", user.cu).toString();
            case "27":
                return accountList(user, Integer.parseInt(call.pa.getString("pn")));
            case "28": {
                PaymentAccount account = account(user, call.pa.optString("aid"));
                if (account == null) return "0";
                return new JSONObject().put("ac", account.ac).put("ty", account.ty).put("stid", account.stid).put("stca", account.stca)
                        .put("stad", account.stad).put("ad", account.ad).toString();
            }
            case "29":
                return verify(user, call.pa);
            default:
                return null;
        }
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** one page of the offers of a list: 2 get coins, 4 get gems, 3 gems to coins, 5 coins to gems */
    private static String offers(User user, String type, int page) throws Exception {
        List<JSONObject> offers = new ArrayList<>();
        switch (type) {
            case "2":
                offers.add(new JSONObject().put("ty", "1").put("co", AD_COINS).put("mco", AD_MAX_COINS).put("st", "1"));
                offers.add(new JSONObject().put("ty", "4").put("co", REVIEW_COINS).put("st", "1"));
                offers.add(new JSONObject().put("ty", "5").put("co", FEEDBACK_COINS).put("st", "1"));
                offers.add(new JSONObject().put("ty", "7").put("co", AGENT_CODE_COINS).put("st", "1"));
                for (double[] pack : COIN_PACKS) offers.add(pack(user, "2", "co", pack));
                break;
            case "4":
                offers.add(new JSONObject().put("ty", "1").put("ge", AD_GEMS).put("mge", AD_MAX_GEMS).put("st", "1"));
                for (double[] pack : GEM_PACKS) offers.add(pack(user, "6", "ge", pack));
                break;
            case "3":
                for (int gems : SWAPS) {
                    offers.add(new JSONObject().put("ty", "3").put("co", gems * COINS_PER_GEM).put("am", gems).put("am_co", gems).put("st", "1"));
                }
                break;
            case "5":
                for (int gems : SWAPS) {
                    offers.add(new JSONObject().put("ty", "10").put("ge", gems).put("am", gems * COINS_PER_GEM).put("am_co", gems * COINS_PER_GEM).put("st", "1"));
                }
                break;
            default:
                return "0";
        }
        JSONArray answer = new JSONArray();
        for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(offers.size(), page * PAGE); i++) answer.put(offers.get(i));
        return answer.toString();
    }

    private static JSONObject pack(User user, String type, String unit, double[] pack) throws Exception {
        String price = String.format(java.util.Locale.ENGLISH, "%.2f", pack[1]);
        return new JSONObject().put("ty", type).put(unit, (long) pack[0]).put("am", price).put("amd", price).put("am_co", price)
                .put("am_cod", price).put("cu", user.cu).put("cus", user.cus).put("cud", user.cud).put("cuds", user.cuds).put("st", "1");
    }

    /** gems to coins (the coins wanted) or coins to gems (the gems wanted): "1" done, "3" too few to pay, "0" no such swap */
    private static String swap(User user, double wanted, boolean toCoins) {
        double cost = toCoins ? wanted / COINS_PER_GEM : wanted * COINS_PER_GEM;
        if (wanted <= 0 || cost != Math.floor(cost)) return "0";
        if ((toCoins ? user.ge : user.co) < cost) return "3";
        if (toCoins) {
            user.ge -= cost;
            user.co += wanted;
            addMovement(user, "2", "Gems to coins", "3", cost);
            addMovement(user, "1", "Gems to coins", "2", wanted);
        } else {
            user.co -= cost;
            user.ge += wanted;
            addMovement(user, "2", "Coins to gems", "2", cost);
            addMovement(user, "1", "Coins to gems", "3", wanted);
        }
        return "1";
    }

    /** the user's movements, newest first, older than the cursor cr ("0": from the newest) */
    private static String log(User user, long created) throws Exception {
        List<Movement> list = movements.getOrDefault(user.uc, List.of());
        JSONArray answer = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = list.size() - 1; i >= 0 && answer.length() < PAGE; i--) {
            Movement movement = list.get(i);
            if (created != 0 && movement.cr >= created) continue;
            answer.put(new JSONObject().put("me", movement.me).put("tyt", movement.tyt).put("amty", movement.amty)
                    .put("am", movement.am).put("da", format.format(new Date(movement.da))).put("cr", movement.cr));
        }
        return answer.toString();
    }

    private static String accountList(User user, int page) throws Exception {
        List<PaymentAccount> list = accounts.getOrDefault(user.uc, List.of());
        JSONArray answer = new JSONArray();
        for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(list.size(), page * PAGE); i++) {
            PaymentAccount account = list.get(i);
            answer.put(new JSONObject().put("aid", account.aid).put("ac", account.ac).put("st", account.status())
                    .put("stt", STATUS_TEXTS[account.status()]));
        }
        return answer.toString();
    }

    private static PaymentAccount account(User user, String aid) {
        for (PaymentAccount account : accounts.getOrDefault(user.uc, List.of())) {
            if (account.aid.equals(aid)) return account;
        }
        return null;
    }

    /** an unencrypted upload of an image: "1" stored under its name */
    private static String upload(Server.Call call) {
        String name = call.form.getOrDefault("na", "");
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(call.form.getOrDefault("base64", ""));
        } catch (IllegalArgumentException e) {
            return "0";
        }
        if (name.isEmpty() || image.length == 0) return "0";
        uploads.put(name, image);
        return "1";
    }

    /** the documents sent for an account: each part with images and still to send goes pending */
    private static String verify(User user, JSONObject pa) throws Exception {
        PaymentAccount account = account(user, pa.optString("aid"));
        if (account == null) return "0";
        List<List<String>> parts = new ArrayList<>();
        for (String key : new String[]{"imid", "imca", "imad"}) {
            List<String> names = new ArrayList<>();
            JSONArray array = new JSONArray(pa.optString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                if (!uploads.containsKey(array.getString(i))) return "0";
                names.add(array.getString(i));
            }
            parts.add(names);
        }
        if (parts.get(0).isEmpty() && parts.get(1).isEmpty() && parts.get(2).isEmpty()) return "0";
        if (!parts.get(0).isEmpty() && (account.stid == 1 || account.stid == 4)) {
            account.imid.addAll(parts.get(0));
            account.stid = 2;
        }
        if (!parts.get(1).isEmpty() && account.ty.equals("1") && (account.stca == 1 || account.stca == 4)) {
            account.imca.addAll(parts.get(1));
            account.stca = 2;
        }
        if (!parts.get(2).isEmpty() && (account.stad == 1 || account.stad == 4)) {
            account.imad.addAll(parts.get(2));
            account.ad = pa.optString("ad");
            account.stad = 2;
        }
        return "1";
    }
}
