package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's answers for sign-in and account: connect.jsp (Facebook, Google, register, forgot and
 * change password, e-mail log-in) and the account's calls on user.jsp (profile, settings, avatars, currency,
 * activation, delete, the accounts used on a device).
 */
public class SignInPage implements Server.Page {
    /** An account's profile and sign-in data beyond User's fields. */
    public static class Account {
        // "2" e-mail, "3" Facebook, "4" Google
        public String ty = "2";
        public String fna = "", lna = "", bi = "", te = "", lo = "0", ph = "";
        /** the activation code last mailed, when it was mailed, and the wrong codes tried since */
        public String code = "";
        public long codeSent;
        public int wrongCodes;
        /** when a new password was last mailed, and that password */
        public long passwordSent;
        public String mailedPassword = "";
    }

    /** An account used on a device: what Connect's spinner lists. */
    static class DeviceAccount {
        final String id, did, uc;

        DeviceAccount(String id, String did, String uc) {
            this.id = id;
            this.did = did;
            this.uc = uc;
        }
    }

    /** gems a new account gets for connecting */
    public static final int CONNECT_GEMS = 10;
    /** wait between two mails (activation code, new password) */
    static final long MAIL_WAIT = 10 * 60 * 1000;
    static final String[][] COUNTRIES = {{"US", "United States", "USD", "$"}, {"GB", "United Kingdom", "GBP", "£"},
            {"DE", "Germany", "EUR", "€"}, {"NG", "Nigeria", "NGN", "₦"}, {"GH", "Ghana", "GHS", "GH₵"}, {"KE", "Kenya", "KES", "KSh"}};

    public static final Map<String, Account> accounts = new HashMap<>();
    /** "1:" + Facebook id or "2:" + Google id → user code */
    public static final Map<String, String> socialIds = new HashMap<>();
    /** e-mails of deleted accounts */
    public static final Set<String> deleted = new HashSet<>();
    static final List<DeviceAccount> deviceAccounts = new ArrayList<>();
    private static int nextDeviceAccount = 1;
    private static final SecureRandom random = new SecureRandom();

    public static synchronized Account account(User user) {
        return accounts.computeIfAbsent(user.uc, uc -> new Account());
    }

    /** The user codes Connect lists for a device (its "did"). */
    public static synchronized List<String> deviceUsers(String did) {
        List<String> users = new ArrayList<>();
        for (DeviceAccount row : deviceAccounts) if (row.did.equals(did)) users.add(row.uc);
        return users;
    }

    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        synchronized (SignInPage.class) {
            return call.path.endsWith("connect.jsp") ? connect(server, call) : user(server, call);
        }
    }

    private String connect(Server server, Server.Call call) throws Exception {
        JSONObject pa = call.pa;
        String em = pa.optString("em").trim();
        switch (call.on()) {
            case "1": // Facebook
            case "2": { // Google
                String id = pa.optString("id");
                if (id.isEmpty()) return "2";
                if (deleted.contains(em.toLowerCase())) return "3";
                String uc = socialIds.get(call.on() + ":" + id);
                User user = uc != null ? server.users.get(uc) : null;
                if (user == null && uc != null) return "3";
                if (user == null && !em.isEmpty()) user = server.findByEmail(em);
                if (user == null) {
                    user = newUser(server, em, "");
                    Account account = account(user);
                    account.ty = call.on().equals("1") ? "3" : "4";
                    account.fna = pa.optString("fna");
                    account.lna = pa.optString("lna");
                    account.ph = pa.optString("ph");
                }
                socialIds.put(call.on() + ":" + id, user.uc);
                return signedIn(pa, user);
            }
            case "3": { // register with e-mail and password
                if (em.isEmpty() || pa.optString("pa").length() < 6) return "0";
                if (deleted.contains(em.toLowerCase())) return "3";
                if (server.findByEmail(em) != null) return "2";
                return signedIn(pa, newUser(server, em, pa.optString("pa")));
            }
            case "4": { // forgot password: mail a new one
                User user = server.findByEmail(em);
                if (user == null) return "2";
                Account account = account(user);
                long wait = account.passwordSent + MAIL_WAIT - System.currentTimeMillis();
                if (wait > 0) return Long.toString(wait);
                user.password = code(8);
                account.mailedPassword = user.password;
                account.passwordSent = System.currentTimeMillis();
                return "1";
            }
            case "5": { // change password
                User user = call.user;
                if (user == null) return "0";
                if (!pa.optString("pao").equals(user.password)) return "3";
                if (pa.optString("pa").length() < 6) return "0";
                user.password = pa.optString("pa");
                return "1";
            }
            case "6": { // log in with e-mail and password
                if (deleted.contains(em.toLowerCase())) return "3";
                User user = server.findByEmail(em);
                if (user == null || user.password.isEmpty() || !user.password.equals(pa.optString("pa"))) return "2";
                return signedIn(pa, user);
            }
            default:
                return null;
        }
    }

    private static User newUser(Server server, String em, String password) {
        User user = server.addUser(em, password);
        user.ast = "1";
        user.ge += CONNECT_GEMS;
        account(user);
        return user;
    }

    // The device now lists the account; the app keeps its code and key
    private static String signedIn(JSONObject pa, User user) throws Exception {
        String did = pa.optString("did");
        if (!deviceUsers(did).contains(user.uc)) deviceAccounts.add(new DeviceAccount(Integer.toString(nextDeviceAccount++), did, user.uc));
        return new JSONObject().put("uc", user.uc).put("ek", user.ek).toString();
    }

    private String user(Server server, Server.Call call) throws Exception {
        User user = call.user;
        JSONObject pa = call.pa;
        switch (call.on()) {
            case "10": { // the account's data: Connect (with did), Activation, Setting
                JSONObject data = new JSONObject().put("coge", user == null ? CONNECT_GEMS : 0).put("de", pa.optString("did"));
                JSONArray us = new JSONArray();
                for (DeviceAccount row : deviceAccounts) {
                    User used = server.users.get(row.uc);
                    if (row.did.equals(pa.optString("did")) && used != null) {
                        Account account = account(used);
                        us.put(new JSONObject().put("did", row.id).put("uc", used.uc).put("ty", account.ty).put("em", used.em).put("ph", account.ph));
                    }
                }
                data.put("us", us);
                if (user != null) {
                    Account account = account(user);
                    data.put("uc", user.uc).put("un", user.un).put("em", user.em).put("ph", account.ph).put("fna", account.fna)
                            .put("lna", account.lna).put("bi", account.bi).put("te", account.te).put("lo", account.lo).put("ty", account.ty);
                    // AgentCode's P.Code and WatchAdvertise's wait read the same call
                    WithdrawalPage.agentCode(server, user, data).put("wadl", SocialPage.wadl(user));
                }
                return data.toString();
            }
            case "16": { // forget an account used on this device
                return deviceAccounts.removeIf(row -> row.id.equals(pa.optString("did"))) ? "1" : "0";
            }
            case "2": { // a profile: one's own (no un) or another user's, with the caller's follow ("1" followed, "-1" not) and the ranks
                User shown = pa.optString("un").isEmpty() ? user : byName(server, pa.optString("un"));
                if (shown == null) return "0";
                Account account = account(shown);
                boolean me = user != null && user.uc.equals(shown.uc);
                String una = (account.fna + " " + account.lna).trim();
                JSONObject profile = new JSONObject().put("uc", shown.uc).put("me", me ? "1" : "0").put("lo", account.lo)
                        .put("una", una.isEmpty() ? shown.un : una).put("un", shown.un).put("ph", account.ph)
                        .put("fost", user == null ? "-2" : SocialPage.status(user, shown, "fost")).put("ty", user == null ? "0" : account(user).ty)
                        .put("shim", "").put("pust", 0).put("vco", SitePage.versionCode);
                return SocialPage.ranks(shown, profile).toString();
            }
            case "3": { // avatars of a sex
                String se = pa.optString("se");
                if (!se.equals("1") && !se.equals("2")) return "0";
                JSONArray avatars = new JSONArray();
                for (int i = 1; i <= 6; i++) avatars.put("/images/avatar/" + (se.equals("1") ? "m" : "f") + i + ".png");
                return avatars.toString();
            }
            case "4": { // edit the profile
                if (user == null) return "0";
                String un = pa.optString("un").trim();
                if (!un.matches("[a-zA-Z0-9_.]{3,32}")) return "3";
                User other = byName(server, un);
                if (other != null && other != user) return "4";
                String em = pa.optString("em").trim();
                if (!em.isEmpty() && !em.equalsIgnoreCase(user.em)) {
                    if (!user.em.isEmpty() || server.findByEmail(em) != null) return "2";
                    user.em = em;
                }
                Account account = account(user);
                user.un = un;
                account.fna = pa.optString("fna");
                account.lna = pa.optString("lna");
                account.bi = pa.optString("bi");
                account.te = pa.optString("te");
                account.lo = pa.optString("lo");
                account.ph = pa.optString("ph");
                return "1";
            }
            case "7": { // currencies: the user's own country first, then all
                if (user == null) return "0";
                JSONArray dad = new JSONArray(), da = new JSONArray();
                for (String[] country : COUNTRIES) {
                    JSONObject item = new JSONObject().put("co", country[0]).put("na", country[1]);
                    if (country[2].equals(user.cu)) dad.put(item);
                    da.put(item);
                }
                return new JSONObject().put("dad", dad).put("da", da).toString();
            }
            case "8": { // change currency to a country's
                if (user == null) return "0";
                for (String[] country : COUNTRIES) {
                    if (country[0].equals(pa.optString("cu"))) {
                        user.cu = country[2];
                        user.cus = country[3];
                        return "1";
                    }
                }
                return "2";
            }
            case "13": { // delete the account
                if (user == null) return "0";
                server.users.remove(user.uc);
                deleted.add(user.em.toLowerCase());
                deviceAccounts.removeIf(row -> row.uc.equals(user.uc));
                return "1";
            }
            case "14": { // mail the activation code, to this (maybe new) e-mail
                if (user == null) return "0";
                if (user.ast.equals("0")) return "3";
                String em = pa.optString("em").trim();
                User other = server.findByEmail(em);
                if (other != null && other != user) return "4";
                Account account = account(user);
                long wait = account.codeSent + MAIL_WAIT - System.currentTimeMillis();
                if (wait > 0 && em.equalsIgnoreCase(user.em)) return Long.toString(wait);
                user.em = em;
                account.code = code(6).toUpperCase();
                account.codeSent = System.currentTimeMillis();
                account.wrongCodes = 0;
                user.ast = "2";
                return "1";
            }
            case "15": { // activate with the mailed code
                if (user == null) return "0";
                Account account = account(user);
                if (account.code.isEmpty()) return "4";
                if (account.wrongCodes >= 5) return "2";
                if (!account.code.equalsIgnoreCase(pa.optString("co").trim())) {
                    account.wrongCodes++;
                    return "3";
                }
                user.ast = "0";
                account.code = "";
                return "1";
            }
            default:
                return null;
        }
    }

    private static User byName(Server server, String un) {
        for (User user : server.users.values()) {
            if (user.un.equalsIgnoreCase(un)) return user;
        }
        return null;
    }

    private static String code(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        return code.toString();
    }
}
