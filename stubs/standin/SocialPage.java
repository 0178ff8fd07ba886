package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in server's answers for friends, follows, rankings, feedback, review, adverts.
 * Lists are ordered by user code and paged by it (cr: the last code shown, "0" from the start).
 */
public class SocialPage implements Server.Page {
    static final int PAGE = 20;
    /** the wait before the next advert (its coins: BalancePage.AD_COINS, which the offers promise) */
    public static final long AD_WAIT = 60 * 60 * 1000;

    /** friends of each user: code → friend's code → since */
    public static final Map<String, Map<String, Long>> friends = new HashMap<>();
    /** open friend requests to each user: code → asking user's code → sent (the request list's cursor mo) */
    public static final Map<String, Map<String, Long>> requests = new HashMap<>();
    /** what users earned, for the rankings: {uc, sty ("1" score, "2" reward coin, "3" reward gem), am, cr (ms)} */
    public static final List<JSONObject> results = new ArrayList<>();
    /** review claims {rid, uc, na} and feedbacks {fid, uc, bo}, for the admin to answer */
    public static final List<JSONObject> reviews = new ArrayList<>(), feedbacks = new ArrayList<>();
    /** when each user's last advert was rewarded, and with which kind (ty "86": image advert) */
    public static final Map<String, Long> adTimes = new HashMap<>();
    public static final Map<String, String> adTypes = new HashMap<>();
    private static long sequence;

    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        User user = call.user;
        if (user == null) return null;
        String page = call.path.substring(call.path.lastIndexOf('/') + 1);
        switch (page + " " + call.on()) {
            case "follow.jsp 1": { // follow the user uco
                User other = server.users.get(call.pa.getString("uco"));
                if (other == null || other == user) return "0";
                user.follows.add(other.uc);
                return "1";
            }
            case "follow.jsp 2": // unfollow the user uco
                return user.follows.remove(call.pa.getString("uco")) ? "1" : "0";
            case "follow.jsp 3": // whom uco follows
            case "follow.jsp 4": { // who follows uco
                User owner = server.users.get(call.pa.getString("uco"));
                if (owner == null) return "0";
                Map<String, User> list = new TreeMap<>();
                for (User other : server.users.values()) {
                    if (call.on().equals("3") ? owner.follows.contains(other.uc) : other.follows.contains(owner.uc)) list.put(other.uc, other);
                }
                return list(user, list, call.pa, "fost");
            }
            case "user.jsp 5": // find users by name
                return list(user, new TreeMap<>(server.users), call.pa, "fost");
            case "friend.jsp 1": { // ask uco to be friends, or accept uco's request
                User other = server.users.get(call.pa.getString("uco"));
                if (other == null || other == user || friendsOf(user.uc).containsKey(other.uc)) return "0";
                if (requestsTo(user.uc).remove(other.uc) != null) {
                    long since = ++sequence;
                    friendsOf(user.uc).put(other.uc, since);
                    friendsOf(other.uc).put(user.uc, since);
                } else {
                    requestsTo(other.uc).put(user.uc, ++sequence);
                }
                return "1";
            }
            case "friend.jsp 2": { // unfriend uco, or reject uco's request
                String other = call.pa.getString("uco");
                boolean done = friendsOf(user.uc).remove(other) != null | requestsTo(user.uc).remove(other) != null;
                friendsOf(other).remove(user.uc);
                return done ? "1" : "0";
            }
            case "friend.jsp 3": { // requests to the user, oldest first, after mo
                JSONArray array = new JSONArray();
                for (Map.Entry<String, Long> request : requestsTo(user.uc).entrySet()) {
                    User other = server.users.get(request.getKey());
                    if (request.getValue() > call.pa.getLong("mo") && named(other, call.pa.getString("na")) && array.length() < PAGE) {
                        array.put(person(other).put("mo", request.getValue()));
                    }
                }
                return array.toString();
            }
            case "friend.jsp 4": { // uco's friends; on one's own list a searched name also finds the other users to ask
                User owner = server.users.get(call.pa.getString("uco"));
                if (owner == null) return "0";
                boolean search = owner == user && !call.pa.getString("na").isEmpty();
                Map<String, User> list = new TreeMap<>();
                for (User other : server.users.values()) {
                    if (search || friendsOf(owner.uc).containsKey(other.uc)) list.put(other.uc, other);
                }
                return list(user, list, call.pa, "frst");
            }
            case "game.jsp 7": // rankings of the last da days: score, reward coin, reward gem; global (ty 1) or followings (ty 2)
            case "game.jsp 8":
            case "game.jsp 14": {
                String kind = call.on().equals("7") ? "1" : call.on().equals("8") ? "2" : "3";
                List<Map.Entry<String, Double>> ranking = ranking(kind, call.pa.getInt("da"));
                JSONArray array = new JSONArray();
                int rank = 0, first = (call.pa.getInt("pn") - 1) * PAGE;
                for (Map.Entry<String, Double> entry : ranking) {
                    if (call.pa.getString("ty").equals("2") && !user.follows.contains(entry.getKey()) && !entry.getKey().equals(user.uc)) continue;
                    if (++rank <= first || array.length() == PAGE) continue;
                    JSONObject row = person(server.users.get(entry.getKey())).put("ra", rank).put("am", entry.getValue());
                    array.put(entry.getKey().equals(user.uc) ? row.put("ty", "1") : row);
                }
                return array.toString();
            }
            case "user.jsp 10": // the wait before the next advert (wadl, ms)
                return new JSONObject().put("wadl", wadl(user)).toString();
            case "account.jsp 10": { // the bonus of a watched advert
                if (wadl(user) > 0) return "0";
                user.co += BalancePage.AD_COINS;
                adTimes.put(user.uc, System.currentTimeMillis());
                adTypes.put(user.uc, call.pa.optString("ty", ""));
                results.add(new JSONObject().put("uc", user.uc).put("sty", "2").put("am", BalancePage.AD_COINS).put("cr", System.currentTimeMillis()));
                return "1";
            }
            case "account.jsp 13": // a review claim, the name shown on the review ("" from the in-app review)
                reviews.add(new JSONObject().put("rid", String.valueOf(++sequence)).put("uc", user.uc).put("na", call.pa.getString("na")));
                return "1";
            case "account.jsp 14": // a feedback
                if (call.pa.getString("bo").trim().isEmpty()) return "0";
                feedbacks.add(new JSONObject().put("fid", String.valueOf(++sequence)).put("uc", user.uc).put("bo", call.pa.getString("bo")));
                return "1";
            default:
                return null;
        }
    }

    /** The milliseconds the user still waits before the next advert. */
    public static long wadl(User user) {
        Long last = adTimes.get(user.uc);
        return last == null ? 0 : Math.max(0, last + AD_WAIT - System.currentTimeMillis());
    }

    static Map<String, Long> friendsOf(String uc) {
        return friends.computeIfAbsent(uc, c -> new LinkedHashMap<>());
    }

    static Map<String, Long> requestsTo(String uc) {
        return requests.computeIfAbsent(uc, c -> new LinkedHashMap<>());
    }

    /** Sums of each user's results of a kind in the last days, highest first. */
    static List<Map.Entry<String, Double>> ranking(String kind, int days) {
        Map<String, Double> sums = new TreeMap<>();
        long since = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        for (JSONObject result : results) {
            if (result.optString("sty").equals(kind) && result.optLong("cr") >= since) sums.merge(result.optString("uc"), result.optDouble("am"), Double::sum);
        }
        List<Map.Entry<String, Double>> ranking = new ArrayList<>(sums.entrySet());
        ranking.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        return ranking;
    }

    /** A profile's ranks ("0": none) and amounts of the last 30 days: score (rascmo, scmo), reward coin (raremo, remo), reward gem (raregemo, regemo). */
    static JSONObject ranks(User shown, JSONObject profile) throws Exception {
        String[][] ranks = {{"1", "rascmo", "scmo"}, {"2", "raremo", "remo"}, {"3", "raregemo", "regemo"}};
        for (String[] rank : ranks) {
            profile.put(rank[1], "0").put(rank[2], 0);
            List<Map.Entry<String, Double>> ranking = ranking(rank[0], 30);
            for (int i = 0; i < ranking.size(); i++) {
                if (ranking.get(i).getKey().equals(shown.uc)) profile.put(rank[1], String.valueOf(i + 1)).put(rank[2], ranking.get(i).getValue());
            }
        }
        return profile;
    }

    /** A page of users named like na after the code cr, each with the caller's status towards it. */
    private static String list(User user, Map<String, User> users, JSONObject pa, String status) throws Exception {
        JSONArray array = new JSONArray();
        for (User other : users.values()) {
            if (Long.parseLong(other.uc) > pa.getLong("cr") && named(other, pa.getString("na")) && array.length() < PAGE) {
                array.put(person(other).put(status, status(user, other, status)).put("cr", other.uc));
            }
        }
        return array.toString();
    }

    private static boolean named(User user, String name) {
        return user != null && user.un.toLowerCase().contains(name.trim().toLowerCase());
    }

    private static JSONObject person(User user) throws Exception {
        return new JSONObject().put("uc", user.uc).put("un", user.un).put("una", user.un).put("ph", "");
    }

    /** "-2" oneself; follows (fost): "1" followed, "-1" not; friends (frst): "1" friends, "0" asked, "-1" not */
    static String status(User user, User other, String status) {
        if (user == other) return "-2";
        if (status.equals("fost")) return user.follows.contains(other.uc) ? "1" : "-1";
        if (friendsOf(user.uc).containsKey(other.uc)) return "1";
        return requestsTo(other.uc).containsKey(user.uc) ? "0" : "-1";
    }
}
