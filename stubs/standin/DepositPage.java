package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import payment.PaymentProvider;

/**
 * The stand-in server's answers for deposits (account.jsp): the gateways a user may pay with for a coin or gem pack,
 * each gateway's transaction (add), its confirmation (active, which asks the payment provider whether it was paid
 * and then credits the pack) and its cancel (25).
 */
public class DepositPage implements Server.Page {
    /** A deposit transaction: what it buys, through which gateway, and its state (open, paid, canceled). */
    public static class Transaction {
        public final String alid, gateway;
        public final User user;
        public final String ty;
        public final long co;
        public final String am, cu;
        public String state = "open", pid = "";

        Transaction(String alid, String gateway, User user, String ty, long co, String am, String cu) {
            this.alid = alid;
            this.gateway = gateway;
            this.user = user;
            this.ty = ty;
            this.co = co;
            this.am = am;
            this.cu = cu;
        }
    }

    /** Every transaction, by its id. */
    public static final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
    private static int nextId = 5001;

    // units of each currency for one USD
    private static final Map<String, Double> rates = new HashMap<>();
    static {
        String[] pairs = {"USD", "1", "EUR", "0.9", "GBP", "0.8", "NGN", "1500", "KES", "130", "GHS", "15", "ZAR", "18", "UGX", "3800",
                "TZS", "2600", "RWF", "1300", "XOF", "600", "XAF", "600", "ZMW", "25", "SLL", "20000", "ARS", "900", "BRL", "5",
                "CLP", "900", "COP", "4000", "MXN", "17", "PEN", "3.7"};
        for (int i = 0; i < pairs.length; i += 2) rates.put(pairs[i], Double.valueOf(pairs[i + 1]));
    }
    // price of one coin and of one gem, in USD
    private static final double COIN = 0.001, GEM = 0.01;
    // fee of each gateway, a part of the price
    private static final Map<String, Double> fees = new HashMap<>();
    static {
        String[] pairs = {"cc", "0.03", "pp", "0.04", "go", "0", "cb", "0.01", "pm", "0.02", "po", "0.03", "ra", "0.035", "vo", "0.03",
                "pg", "0.04", "ps", "0.03", "dp", "0.03"};
        for (int i = 0; i < pairs.length; i += 2) fees.put(pairs[i], Double.valueOf(pairs[i + 1]));
    }
    private static final List<String> RAVE = Arrays.asList("NGN", "KES", "GHS", "ZAR", "UGX", "RWF", "XOF", "ZMW", "TZS", "SLL");
    private static final List<String> VOGUE = Arrays.asList("NGN", "KES", "GHS", "ZAR");
    private static final List<String> PAYGOL = Arrays.asList("ARS", "BRL", "CLP", "COP", "MXN", "PEN");
    private static final List<String> DUSUPAY = Arrays.asList("GHS", "KES", "NGN", "RWF", "TZS", "USD", "UGX", "XAF", "ZAR");

    // the "on" that adds a transaction, by gateway, and the "on" that confirms it
    private static final Map<String, String> adds = new HashMap<>(), actives = new HashMap<>();
    static {
        String[] rows = {"go", "6", "7", "ra", "15", "16", "vo", "17", "18", "pm", "19", "20", "pg", "36", "38", "cb", "42", "43",
                "dp", "45", "46", "cc", "3", "4", "pp", "5", "9", "raSdk", "21", "22", "ps", "23", "24", "po", "39", "40"};
        for (int i = 0; i < rows.length; i += 3) {
            adds.put(rows[i + 1], rows[i]);
            actives.put(rows[i + 2], rows[i]);
        }
    }

    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        User user = call.user;
        if (user == null) return null;
        String on = call.on();
        if (on.equals("2")) return gateways(user, call.pa);
        if (adds.containsKey(on)) return add(user, adds.get(on), call.pa);
        if (on.equals("37")) return payGolMethod(user, call.pa);
        if (actives.containsKey(on)) return active(user, actives.get(on), call.pa);
        if (on.equals("25")) return cancel(user, call.pa);
        return null;
    }

    private static double rate(String currency) {
        return rates.getOrDefault(currency, 1.0);
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static double priceUsd(String ty, long co) {
        return co * (ty.equals("2") ? GEM : COIN);
    }

    /** on 2: the pack and its cost, and the gateways allowed for the user's currency, each with its amount and fee. */
    private String gateways(User user, JSONObject pa) throws Exception {
        String ty = pa.optString("ty"), co = pa.optString("co");
        if (!ty.equals("1") && !ty.equals("2")) ty = "1";
        long coins;
        try {
            coins = Long.parseLong(co);
        } catch (NumberFormatException e) {
            return "0";
        }
        if (coins <= 0) return "0";
        double usd = priceUsd(ty, coins);
        JSONObject answer = new JSONObject().put("coty", ty).put("co", String.valueOf(coins))
                .put("am_co", money(usd * rate(user.cu))).put("am_cod", money(usd * rate(user.cud)))
                .put("cu", user.cu).put("cus", user.cus).put("cud", user.cud).put("cuds", user.cuds).put("cc", country(user.cud));
        JSONObject gas = new JSONObject();
        List<String> allowed = new ArrayList<>(Arrays.asList("cc", "pp", "go", "cb", "pm", "po", "ps"));
        if (RAVE.contains(user.cud)) allowed.add("ra");
        if (VOGUE.contains(user.cud)) allowed.add("vo");
        if (PAYGOL.contains(user.cud)) allowed.add("pg");
        if (DUSUPAY.contains(user.cud)) allowed.add("dp");
        for (String gateway : allowed) {
            double fee = usd * fees.get(gateway);
            JSONObject item = new JSONObject().put("am", money((usd + fee) * rate(user.cu))).put("amd", money((usd + fee) * rate(user.cud)))
                    .put("fe", money(fee * rate(user.cu))).put("fed", money(fee * rate(user.cud)));
            if (gateway.equals("ra")) {
                JSONObject st = new JSONObject();
                for (String flag : new String[]{"sdk_ca", "sdk_ba", "sdk_us", "sdk_mp", "sdk_mm", "wv_ca", "wv_ba", "wv_us", "wv_qr", "wv_mp", "wv_mm"}) {
                    st.put(flag, "1");
                }
                item.put("st", st);
            }
            gas.put(gateway, item);
        }
        return answer.put("gas", gas).toString();
    }

    private static String country(String currency) {
        switch (currency) {
            case "NGN": return "NG";
            case "KES": return "KE";
            case "GHS": return "GH";
            case "ZAR": return "ZA";
            case "BRL": return "BR";
            case "MXN": return "MX";
            case "EUR": return "DE";
            default: return "US";
        }
    }

    /** An add: a new open transaction for the pack, paid through the gateway. */
    private String add(User user, String gateway, JSONObject pa) throws Exception {
        String ty = pa.optString("ty");
        long co;
        try {
            co = Long.parseLong(pa.optString("co"));
        } catch (NumberFormatException e) {
            return "0";
        }
        if ((!ty.equals("1") && !ty.equals("2")) || co <= 0 || pa.optString("am").isEmpty()) return "0";
        Transaction transaction = new Transaction(String.valueOf(nextId++), gateway, user, ty, co, pa.optString("am"), pa.optString("cu"));
        transactions.put(transaction.alid, transaction);
        JSONObject answer = new JSONObject().put("s", "1").put("alid", transaction.alid);
        switch (gateway) {
            case "go":
                answer.put("sku", (ty.equals("1") ? "coin_" : "gem_") + co);
                break;
            case "cb":
                answer.put("url", "https://commerce.coinbase.com/charges/" + transaction.alid);
                break;
            case "vo":
                answer.put("url", "https://pay.voguepay.com/?p=" + transaction.alid);
                break;
            case "po":
                answer.put("url", "https://checkout.payop.com/en/payment/invoice-preprocessing/" + transaction.alid);
                break;
            case "ps":
                answer.put("url", "https://www.payssion.com/checkout/" + transaction.alid);
                break;
            case "pg":
                JSONArray methods = new JSONArray()
                        .put(new JSONObject().put("co", "card").put("na", "Card").put("im", "/images16/paygol/card.png")
                                .put("pa", new JSONObject().put("em", "1").put("fna", "1").put("lna", "1")))
                        .put(new JSONObject().put("co", "cash").put("na", "Cash").put("im", "/images16/paygol/cash.png")
                                .put("pa", new JSONObject().put("em", "1").put("pid", "1").put("ph", "1")));
                answer.put("mes", methods);
                break;
        }
        return answer.toString();
    }

    /** on 37: PayGol's chosen method and the payer's details; answers the payment id and the page to pay on. */
    private String payGolMethod(User user, JSONObject pa) throws Exception {
        Transaction transaction = transactions.get(pa.optString("alid"));
        if (transaction == null || transaction.user != user || !transaction.state.equals("open")) {
            return new JSONObject().put("s", "0").put("e", "Unknown transaction").toString();
        }
        String[] needed = pa.optString("me").equals("card") ? new String[]{"em", "fna", "lna"}
                : pa.optString("me").equals("cash") ? new String[]{"em", "pid", "ph"} : null;
        if (needed == null) return new JSONObject().put("s", "0").put("e", "Unknown method").toString();
        for (String field : needed) {
            if (pa.optString(field).isEmpty()) return new JSONObject().put("s", "0").put("e", "Missing " + field).toString();
        }
        transaction.pid = "PG" + transaction.alid;
        return new JSONObject().put("s", "1").put("pid", transaction.pid)
                .put("url", "https://www.paygol.com/pay/" + transaction.pid).toString();
    }

    /**
     * An active: the gateway's confirmation. The provider tells whether the transaction was paid (Google: the purchase
     * the app reports); a paid pack is credited once.
     */
    private String active(User user, String gateway, JSONObject pa) throws Exception {
        Transaction transaction = transactions.get(pa.optString("alid"));
        if (transaction == null || transaction.user != user || !transaction.gateway.equals(gateway)) {
            return new JSONObject().put("s", "0").put("e", "Unknown transaction").toString();
        }
        if (!transaction.state.equals("open")) {
            return new JSONObject().put("s", "0").put("e", "Transaction " + transaction.state).toString();
        }
        String paid;
        if (gateway.equals("go")) {
            paid = pa.optString("to").isEmpty() || pa.optString("pid").isEmpty() ? null : pa.optString("pid");
        } else {
            paid = PaymentProvider.paymentOf(transaction.alid);
            String reference = pa.has("re") ? pa.optString("re") : pa.optString("pid");
            if (paid != null && !reference.isEmpty() && !reference.equals(paid) && !reference.equals(transaction.pid)) paid = null;
        }
        if (paid == null) {
            return new JSONObject().put("s", "0").put("e", "Not paid").toString();
        }
        transaction.state = "paid";
        transaction.pid = paid;
        if (transaction.ty.equals("2")) {
            user.ge += transaction.co;
        } else {
            user.co += transaction.co;
        }
        return new JSONObject().put("s", "1").put("pid", paid).toString();
    }

    /** on 25: the user left a started deposit; an open transaction is canceled. */
    private String cancel(User user, JSONObject pa) {
        Transaction transaction = transactions.get(pa.optString("alid"));
        if (transaction == null || transaction.user != user || !transaction.state.equals("open")) return "0";
        transaction.state = "canceled";
        return "1";
    }

    /** The user's latest transaction, or null. */
    public static Transaction last(User user) {
        Transaction last = null;
        for (Transaction transaction : transactions.values()) {
            if (transaction.user == user && (last == null || Integer.parseInt(transaction.alid) > Integer.parseInt(last.alid))) last = transaction;
        }
        return last;
    }
}
