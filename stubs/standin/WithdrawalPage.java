package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The stand-in server's answers for withdrawals and agents: withdrawal.jsp, agent.jsp, the P.Code calls of user.jsp
 * and the agent's share image.
 */
public class WithdrawalPage implements Server.Page {
    /** min and max gems per method 1 PayPal, 2 bank, 3 airtime, 4 M-Pesa, 5 mobile money */
    static final String[] limitKeys = {"", "pp", "ba", "at", "mp", "mm"};
    static final long[] minimum = {0, 100, 500, 50, 100, 100};
    static final long[] maximum = {0, 10000, 50000, 5000, 10000, 10000};
    /** agent's commission in percent of the gems his users withdraw; P.Code bonus gems, and for declining one */
    static final int percent = 10;
    static final int codeBonus = 50, noCodeBonus = 10;

    static final String[][] countries = {{"US", "United States"}, {"GB", "United Kingdom"}, {"NG", "Nigeria"}, {"GH", "Ghana"}, {"KE", "Kenya"}};
    static final Map<String, String[]> banks = new HashMap<>();
    static final Map<String, String[]> networks = new HashMap<>();
    static final Map<String, String> countryOfCurrency = new HashMap<>();

    static {
        banks.put("US", new String[]{"Bank of America", "Chase", "Wells Fargo"});
        banks.put("GB", new String[]{"Barclays", "HSBC", "Lloyds"});
        banks.put("NG", new String[]{"Access Bank", "First Bank", "Zenith Bank"});
        banks.put("GH", new String[]{"Ecobank Ghana", "GCB Bank"});
        banks.put("KE", new String[]{"Equity Bank", "KCB"});
        networks.put("GHS", new String[]{"MTN", "Vodafone", "AirtelTigo"});
        networks.put("UGX", new String[]{"MTN", "Airtel"});
        networks.put("RWF", new String[]{"MTN", "Airtel"});
        networks.put("TZS", new String[]{"Vodacom", "Tigo", "Airtel"});
        networks.put("ZMW", new String[]{"MTN", "Airtel"});
        networks.put("XAF", new String[]{"MTN", "Orange"});
        networks.put("XOF", new String[]{"Orange", "MTN", "Moov"});
        String[][] currencies = {{"USD", "US"}, {"GBP", "GB"}, {"NGN", "NG"}, {"GHS", "GH"}, {"KES", "KE"}};
        for (String[] currency : currencies) countryOfCurrency.put(currency[0], currency[1]);
    }

    /** each user's withdrawals, oldest first */
    public static final Map<String, List<JSONObject>> withdrawals = new HashMap<>();
    /** each user's payout details of his last withdrawal per method: "me1".."me5" */
    public static final Map<String, JSONObject> details = new HashMap<>();
    /** the P.Code each user chose: an agent's user code, or "0" for none */
    public static final Map<String, String> codes = new HashMap<>();
    /** when each user chose his P.Code */
    public static final Map<String, Long> codeTimes = new HashMap<>();
    /** the users who became agents */
    public static final Set<String> agents = new HashSet<>();
    /** each agent's commissions, oldest first */
    public static final Map<String, List<JSONObject>> revenues = new HashMap<>();

    private static long created = System.currentTimeMillis();

    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        String page = call.path.substring(call.path.lastIndexOf('/') + 1);
        if (page.equals("agent.jpg")) {
            BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", bytes);
            call.body = bytes.toByteArray();
            call.contentType = "image/jpeg";
            return "";
        }
        User user = call.user;
        if (user == null) return null;
        switch (page) {
            case "withdrawal.jsp":
                return withdrawal(user, call.pa);
            case "agent.jsp":
                return agent(server, user, call.pa);
            case "user.jsp":
                return code(server, user, call.pa);
            default:
                return null;
        }
    }

    private String withdrawal(User user, JSONObject pa) throws Exception {
        switch (pa.optString("on")) {
            case "1": { // the withdrawable gems, their value, the limits and the saved payout details
                JSONObject answer = new JSONObject().put("reco", 0).put("recoge", 0).put("rege", user.ge)
                        .put("ream", user.geam).put("reamd", user.geamd).put("cu", user.cu).put("cus", user.cus)
                        .put("cud", user.cud).put("cuds", user.cuds).put("cc", countryOfCurrency.getOrDefault(user.cud, ""));
                for (int method = 1; method <= 5; method++) {
                    answer.put("wimi" + limitKeys[method], minimum[method]).put("wima" + limitKeys[method], maximum[method]);
                }
                JSONObject saved = details.get(user.uc);
                if (saved != null) {
                    for (java.util.Iterator<String> keys = saved.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        answer.put(key, saved.get(key));
                    }
                }
                return answer.toString();
            }
            case "2": { // a withdrawal request: amount in gems and the method's payout details
                JSONObject method = new JSONObject(pa.getString("me"));
                int me = method.getInt("me");
                double amount = Double.parseDouble(pa.getString("am"));
                if (me < 1 || me > 5) return "0";
                if (amount < minimum[me] || amount > maximum[me] || amount % 5 != 0 || amount > user.ge) return "3";
                if (!user.ast.equals("0")) return "4";
                user.ge -= amount;
                JSONObject saved = details.computeIfAbsent(user.uc, k -> new JSONObject());
                JSONObject payout = new JSONObject(method.toString());
                payout.remove("me");
                payout.remove("met");
                saved.put("me" + me, payout);
                String detail;
                switch (me) {
                    case 1: detail = method.getString("em"); break;
                    case 2: detail = method.getString("bana") + " " + method.getString("iban"); break;
                    case 3: detail = method.getString("op") + " " + method.getString("ph"); break;
                    case 4: detail = method.getString("ac"); break;
                    default: detail = method.getString("ne") + " " + method.getString("ph"); break;
                }
                long time = ++created;
                withdrawals.computeIfAbsent(user.uc, k -> new ArrayList<>()).add(new JSONObject()
                        .put("tyt", method.getString("met")).put("me", me).put("ge", amount)
                        .put("am", money(amount * Double.parseDouble(user.geam))).put("cu", user.cu).put("cus", user.cus)
                        .put("amd", money(amount * Double.parseDouble(user.geamd))).put("cud", user.cud).put("cuds", user.cuds)
                        .put("co", detail).put("st", "0").put("da", date(time)).put("cr", String.valueOf(time)));
                String agent = codes.get(user.uc);
                if (agent != null && agents.contains(agent)) {
                    revenues.computeIfAbsent(agent, k -> new ArrayList<>()).add(new JSONObject()
                            .put("uc", user.uc).put("un", user.un).put("una", user.un).put("tyt", method.getString("met"))
                            .put("amty", "3").put("am", money(amount * percent / 100)).put("da", date(time)).put("cr", String.valueOf(time)));
                }
                return "1";
            }
            case "3": { // countries for a bank account
                JSONArray answer = new JSONArray();
                for (String[] country : countries) answer.put(new JSONObject().put("id", country[0]).put("na", country[1]));
                return answer.toString();
            }
            case "4": { // the banks of a country
                return new JSONArray(banks.getOrDefault(pa.optString("co"), new String[0])).toString();
            }
            case "5": // the user's withdrawals, newest first, after the last one shown
                return page(withdrawals.get(user.uc), pa.optString("cr")).toString();
            case "6": { // countries with airtime
                JSONArray answer = new JSONArray();
                for (String[] country : countries) {
                    if (country[0].equals("US") || country[0].equals("NG") || country[0].equals("GH")) {
                        answer.put(new JSONObject().put("id", country[0]).put("na", country[1]));
                    }
                }
                return answer.toString();
            }
            case "7": { // mobile money networks of the user's currency
                JSONArray answer = new JSONArray();
                for (String network : networks.getOrDefault(user.cud, new String[0])) answer.put(new JSONObject().put("na", network));
                return answer.toString();
            }
            default:
                return null;
        }
    }

    private String agent(Server server, User user, JSONObject pa) throws Exception {
        switch (pa.optString("on")) {
            case "1": // become an agent; a guest (no e-mail) has to connect his account first
                if (user.em == null || user.em.isEmpty()) return "3";
                agents.add(user.uc);
                return "1";
            case "2": { // the agent's status, totals, commission and share image
                double gems = 0;
                for (JSONObject revenue : revenues.getOrDefault(user.uc, new ArrayList<>())) gems += revenue.getDouble("am");
                return new JSONObject().put("us", new JSONObject().put("agst", agents.contains(user.uc) ? 1 : 0)
                                .put("tagco", 0).put("tagge", gems).put("cuco", joined(user.uc).size()))
                        .put("pe", String.valueOf(percent)).put("shim", "/images16/agent/agent.jpg").toString();
            }
            case "3": { // the users who chose this agent's P.Code, newest first
                List<JSONObject> users = new ArrayList<>();
                for (String uc : joined(user.uc)) {
                    User joined = server.users.get(uc);
                    users.add(new JSONObject().put("uc", uc).put("un", joined.un).put("una", joined.un)
                            .put("da", date(codeTimes.get(uc))).put("cr", String.valueOf(codeTimes.get(uc))));
                }
                users.sort((a, b) -> a.optString("cr").compareTo(b.optString("cr")));
                return page(users, pa.optString("cr")).toString();
            }
            case "4": // the agent's commissions, newest first
                return page(revenues.get(user.uc), pa.optString("cr")).toString();
            default:
                return null;
        }
    }

    private String code(Server server, User user, JSONObject pa) throws Exception {
        switch (pa.optString("on")) {
            case "10": // the P.Code the user chose and the bonuses
                return agentCode(server, user, new JSONObject()).toString();
            case "6": { // choose an agent's P.Code ("0": none), once
                String code = pa.optString("puc");
                if (codes.containsKey(user.uc)) return "0";
                if (!code.equals("0") && (code.equals(user.uc) || !agents.contains(code))) return "0";
                codes.put(user.uc, code);
                codeTimes.put(user.uc, ++created);
                user.ge += code.equals("0") ? noCodeBonus : codeBonus;
                return "1";
            }
            default:
                return null;
        }
    }

    /** The P.Code the user chose and the bonuses, put in the account's data (user.jsp on 10). */
    public static JSONObject agentCode(Server server, User user, JSONObject data) throws Exception {
        String code = codes.getOrDefault(user.uc, "");
        User agent = server.users.get(code);
        return data.put("puc", code).put("puna", agent != null ? agent.un : "")
                .put("puge", String.valueOf(codeBonus)).put("noagge", String.valueOf(noCodeBonus));
    }

    private static List<String> joined(String agent) {
        List<String> users = new ArrayList<>();
        for (Map.Entry<String, String> code : codes.entrySet()) {
            if (code.getValue().equals(agent)) users.add(code.getKey());
        }
        return users;
    }

    /** Up to 20 items, newest first, older than the one created at cr ("0": from the newest). */
    private static JSONArray page(List<JSONObject> items, String cr) {
        JSONArray answer = new JSONArray();
        if (items == null) return answer;
        for (int i = items.size() - 1; i >= 0 && answer.length() < 20; i--) {
            if (cr.isEmpty() || cr.equals("0") || Long.parseLong(items.get(i).optString("cr")) < Long.parseLong(cr)) answer.put(items.get(i));
        }
        return answer;
    }

    private static String money(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
