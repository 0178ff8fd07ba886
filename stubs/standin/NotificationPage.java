package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's answers for notifications: the polled log and admin feeds, the admin's answers to
 * reviews and feedbacks from a notification's buttons, and each user's messaging token.
 */
class NotificationPage implements Server.Page {
    /** the titles of the log's types (1 sport ticket, 2 message, 8 follow, 9 lottery, 10 dice, 11 virtual ticket, 12 agent, 13 slot) */
    static final Map<String, String> TYPES = Map.of("1", "Sport ticket", "2", "Message", "8", "Follow", "9", "Lottery",
            "10", "Dice", "11", "Virtual ticket", "12", "Agent", "13", "Slot");
    /** messages for the admin feed: {bo, cr} */
    final List<JSONObject> admin = new ArrayList<>();
    final Map<String, String> reviews = new HashMap<>(), feedbacks = new HashMap<>();

    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        User user = call.user;
        if (user == null) return null;
        String page = call.path.substring(call.path.lastIndexOf('/') + 1);
        switch (page + " " + call.on()) {
            case "log.jsp 2": { // the user's log entries newer than cr
                JSONArray entries = new JSONArray();
                for (SitePage.Log entry : SitePage.logs.getOrDefault(user.uc, new ArrayList<>())) {
                    if (entry.cr > call.pa.getLong("cr")) {
                        entries.put(new JSONObject().put("tyt", TYPES.getOrDefault(entry.ty, "XWin")).put("bo", entry.bo).put("cr", String.valueOf(entry.cr)));
                    }
                }
                return entries.toString();
            }
            case "admin.jsp 1": { // the newest admin message after cr
                JSONObject newest = new JSONObject().put("bo", "").put("cr", call.pa.getString("cr"));
                for (JSONObject message : admin) {
                    if (message.getLong("cr") > newest.getLong("cr")) newest = message;
                }
                return newest.toString();
            }
            case "account.jsp 33": // the admin activates or rejects a review; once
                return reviews.putIfAbsent(call.pa.getString("rid"), call.pa.getString("st")) == null ? "1" : "4";
            case "account.jsp 34": // the admin rewards a feedback with an amount, or not; once
                return feedbacks.putIfAbsent(call.pa.getString("fid"), call.pa.getString("am")) == null ? "1" : "4";
            case "user.jsp 17": // the messaging token of the user's device
                user.token = call.pa.getString("to");
                return "1";
            default:
                return null;
        }
    }
}
