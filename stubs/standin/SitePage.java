package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server's answers for shared screens: the app's latest release (update check), the support
 * conversation of each user (message.jsp), each user's notification log (log.jsp), the tutorial pages,
 * and the sign-in and profile calls the site's web pages lead to.
 */
public class SitePage implements Server.Page {
    /** A support message: from the user (me) or from the support staff. */
    public static class Message {
        public final String una, bo;
        public final boolean me;
        public final long cr;

        Message(String una, String bo, boolean me, long cr) {
            this.una = una;
            this.bo = bo;
            this.me = me;
            this.cr = cr;
        }
    }

    /** A notification of the log: its type (1 sport ticket, 2 message, 8 follow...), the id it names, its text. */
    public static class Log {
        public final String uc, un, ph, ty, tid, stid, bo;
        public final long cr;

        Log(String uc, String un, String ph, String ty, String tid, String stid, String bo, long cr) {
            this.uc = uc;
            this.un = un;
            this.ph = ph;
            this.ty = ty;
            this.tid = tid;
            this.stid = stid;
            this.bo = bo;
            this.cr = cr;
        }
    }

    static final int PAGE = 10;

    // the latest release of the app: version code, on the Play Store ("1"), its APK and its size, a page to get it
    public static int versionCode = 97;
    public static String playStore = "1", apk = "", link = "";
    public static byte[] apkBytes = new byte[0];

    // per user code: the support conversation and the notification log, oldest first
    public static final Map<String, List<Message>> messages = new ConcurrentHashMap<>();
    public static final Map<String, List<Log>> logs = new ConcurrentHashMap<>();

    private static long last;

    /** A new, later time stamp (ms): every message and log entry has its own. */
    static synchronized long now() {
        last = Math.max(last + 1, System.currentTimeMillis());
        return last;
    }

    /** The support staff answers the user: the message and its notification (type 2). */
    public static synchronized void reply(User user, String body) {
        long cr = now();
        messages.computeIfAbsent(user.uc, k -> new ArrayList<>()).add(new Message("Support", body, false, cr));
        log(user, "", "", "", "2", "", "", "Support: " + body, cr);
    }

    /** Adds a notification to the user's log, written at cr (ms). */
    public static synchronized void log(User user, String uc, String un, String ph, String ty, String tid, String stid, String bo, long cr) {
        logs.computeIfAbsent(user.uc, k -> new ArrayList<>()).add(new Log(uc, un, ph, ty, tid, stid, bo, cr));
    }

    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        switch (name) {
            case "aboutUs.jsp":
            case "howToPlay.jsp":
            case "privacy.jsp":
            case "responsible.jsp":
            case "rules.jsp":
            case "terms.jsp":
                call.contentType = "text/html; charset=UTF-8";
                return "<html><body><h1>XWin " + name.substring(0, name.length() - 4) + "</h1></body></html>";
            case "XWin.apk":
                if (apkBytes.length == 0) return null;
                call.body = apkBytes;
                call.contentType = "application/vnd.android.package-archive";
                return "";
            default:
                break;
        }
        User user = call.user;
        if (user == null) return null;
        switch (name + " " + call.on()) {
            case "user.jsp 18": // the latest release, against the app's own version
                JSONObject release = new JSONObject().put("vco", versionCode).put("ps", playStore).put("si", apkBytes.length);
                if (versionCode > call.pa.getInt("vco")) {
                    if (!apk.isEmpty()) release.put("url", apk);
                    if (!link.isEmpty()) release.put("li", link);
                }
                return release.toString();
            case "message.jsp 1": // the user writes to support
                String body = call.pa.optString("bo").trim();
                if (body.isEmpty()) return "0";
                messages.computeIfAbsent(user.uc, k -> new ArrayList<>()).add(new Message(user.un, body, true, now()));
                return "1";
            case "message.jsp 2": // a page of the conversation: di 0 older than cr (newest first), 1 newer than cr (oldest first)
                return conversation(user, call.pa.optString("di"), call.pa.optString("cr"));
            case "log.jsp 1": // a page of the log, newest first, older than cr ("0": the newest)
                long before = call.pa.optString("cr").isEmpty() || call.pa.optString("cr").equals("0") ? Long.MAX_VALUE : Long.parseLong(call.pa.optString("cr"));
                List<Log> log = new ArrayList<>(logs.getOrDefault(user.uc, new ArrayList<>()));
                JSONArray page = new JSONArray();
                for (int i = log.size() - 1; i >= 0 && page.length() < PAGE; i--) {
                    Log item = log.get(i);
                    if (item.cr >= before) continue;
                    page.put(new JSONObject().put("uc", item.uc).put("un", item.un).put("ph", item.ph).put("ty", item.ty)
                            .put("tid", item.tid).put("stid", item.stid).put("bo", item.bo).put("cr", item.cr));
                }
                return page.toString();
            default:
                return null;
        }
    }

    private String conversation(User user, String di, String cr) throws Exception {
        List<Message> all = new ArrayList<>(messages.getOrDefault(user.uc, new ArrayList<>()));
        long at = cr.isEmpty() ? -1 : Long.parseLong(cr);
        JSONArray page = new JSONArray();
        long time = System.currentTimeMillis();
        if (di.equals("1")) {
            for (int i = 0; i < all.size() && page.length() < PAGE; i++) {
                if (all.get(i).cr > at) page.put(item(all.get(i), time));
            }
        } else {
            for (int i = all.size() - 1; i >= 0 && page.length() < PAGE; i--) {
                if (at < 0 || all.get(i).cr < at) page.put(item(all.get(i), time));
            }
        }
        return page.toString();
    }

    private static JSONObject item(Message message, long time) throws Exception {
        return new JSONObject().put("una", message.una).put("bo", message.bo).put("di", time - message.cr)
                .put("me", message.me ? "1" : "0").put("cr", Long.toString(message.cr));
    }

}
