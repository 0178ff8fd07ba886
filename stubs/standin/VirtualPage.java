package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's answers for virtual soccer: JackpotPage's games, tickets and lists on virtual_soccer.jsp and
 * virtual_soccer_form.jsp with their own games and tickets, another's active ticket shown read-only, and the match
 * details, league table and head-to-head computed from the virtual matches' results.
 */
public class VirtualPage extends JackpotPage {
    public static final Map<String, Game> games = new LinkedHashMap<>();
    public static final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private static int nextTicket = 5001;

    static {
        long now = System.currentTimeMillis(), hour = 3600000L, day = 24 * hour;
        Game open = game(games, "v", "201", "Virtual Jackpot 3", "V201", "Pick the result of 3 virtual matches", now + 2 * day,
                new String[]{"Lions", "Tigers", "Eagles", "Wolves", "Bears", "Sharks"}, now + 2 * day + hour);
        open.rewards.put(3, 1000.0);
        open.rewards.put(2, 200.0);
        Game running = game(games, "v", "202", "Virtual Jackpot 3", "V202", "Pick the result of 3 virtual matches", now - hour,
                new String[]{"Tigers", "Eagles", "Wolves", "Bears", "Sharks", "Lions"}, now - hour);
        running.rewards.put(3, 1000.0);
        running.rewards.put(2, 200.0);
        score(running.matches.get(0), "5", 2, 1, 90);
        score(running.matches.get(1), "1", 1, 1, 60);
        Game finished = game(games, "v", "203", "Virtual Jackpot 3", "V203", "Pick the result of 3 virtual matches", now - 2 * day,
                new String[]{"Tigers", "Lions", "Wolves", "Eagles", "Sharks", "Bears"}, now - 2 * day);
        finished.rewards.put(3, 1000.0);
        finished.rewards.put(2, 200.0);
        score(finished.matches.get(0), "5", 1, 0, 90);
        score(finished.matches.get(1), "5", 2, 2, 90);
        score(finished.matches.get(2), "5", 0, 3, 90);
    }

    /** virtual_soccer_form.jsp's operations by the numbers of form.jsp. */
    private static final Map<String, String> FORM_OPERATIONS = Map.of("1", "1", "5", "3", "6", "5", "7", "7", "8", "10", "2", "9",
            "3", "11", "4", "2", "9", "12", "10", "13");

    /** A ticket of the user on a game, as the app's add would store it. */
    public static synchronized Ticket addTicket(User user, String gid, String ph, String st) {
        return add(games, tickets, Integer.toString(nextTicket++), user, gid, ph, st);
    }

    /** The page names given, and the match files of the live scores this page answers (data16/virtual/sp-1/match/MID.json). */
    static String[] files(String... pages) {
        return files(games, pages);
    }

    @Override
    Map<String, Game> games() {
        return games;
    }

    @Override
    Map<String, Ticket> tickets() {
        return tickets;
    }

    @Override
    Ticket newTicket(User user, String gid, String ph, String st) {
        return addTicket(user, gid, ph, st);
    }

    /** My ticket, or another's active one shown read-only. */
    @Override
    Ticket shown(Server.Call call) {
        Ticket ticket = tickets.get(call.pa.optString("tid"));
        return ticket != null && (own(call) == ticket || ticket.st.equals("1")) ? ticket : null;
    }

    @Override
    String formOperation(String on) {
        return FORM_OPERATIONS.getOrDefault(on, "");
    }

    /** A finished active ticket is listed as won or lost. */
    @Override
    JSONObject status(JSONObject item, Ticket ticket, Game game) throws Exception {
        String st = !game.finished() || !ticket.st.equals("1") ? ticket.st : game.rewards.containsKey(score(ticket)) ? "3" : "4";
        return item.put("st", st).put("stt", st.equals("1") ? "Active" : st.equals("2") ? "Inactive" : st.equals("3") ? "Won" : "Lost");
    }

    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        if (call.path.contains("/data16/virtual/")) return liveScore(call);
        if (call.path.endsWith("virtual_soccer.jsp")) return game(server, call);
        if (call.path.endsWith("virtual_soccer_form.jsp")) return form(call);
        return null;
    }

    /** JackpotPage's games, and a match's details, its league table and head-to-head. */
    @Override
    String game(Server server, Server.Call call) throws Exception {
        switch (call.on()) {
            case "6": { // a match: its teams, state, scores, the 1X2 odds from the teams' points so far, its league and head-to-head
                Match match = match(call.pa.optString("mid"));
                if (match == null) return null;
                double home = 1 + points(match.ho), away = 1 + points(match.gu), draw = (home + away) / 3;
                double total = home + away + draw;
                JSONObject res = new JSONObject();
                if (!match.st.equals("0")) res.put("sc_p0_t1", Integer.toString(match.s1)).put("sc_p0_t2", Integer.toString(match.s2));
                return new JSONObject().put("ho", match.ho).put("gu", match.gu).put("stt", match.stt())
                        .put("ras", new JSONObject().put("ox2_p0_1", odds(total / home)).put("ox2_p0_x", odds(total / draw)).put("ox2_p0_2", odds(total / away)))
                        .put("res", res).put("lsid", LEAGUE).put("h2h", "1").toString();
            }
            case "3": { // the league table from the finished matches of every game
                if (!call.pa.optString("lsid").equals(LEAGUE)) return null;
                Map<String, int[]> table = new LinkedHashMap<>(); // played, won, drawn, lost, goals for, goals against
                for (Game game : games.values()) {
                    for (Match match : game.matches) {
                        int[] ho = table.computeIfAbsent(match.ho, t -> new int[6]), gu = table.computeIfAbsent(match.gu, t -> new int[6]);
                        if (!match.st.equals("5")) continue;
                        ho[0]++; gu[0]++;
                        ho[4] += match.s1; ho[5] += match.s2; gu[4] += match.s2; gu[5] += match.s1;
                        int[] winner = match.s1 > match.s2 ? ho : match.s1 < match.s2 ? gu : null, loser = winner == ho ? gu : winner == gu ? ho : null;
                        if (winner == null) { ho[2]++; gu[2]++; } else { winner[1]++; loser[3]++; }
                    }
                }
                List<Map.Entry<String, int[]>> rows = new ArrayList<>(table.entrySet());
                rows.sort((a, b) -> (b.getValue()[1] * 3 + b.getValue()[2]) - (a.getValue()[1] * 3 + a.getValue()[2]) != 0
                        ? (b.getValue()[1] * 3 + b.getValue()[2]) - (a.getValue()[1] * 3 + a.getValue()[2])
                        : (b.getValue()[4] - b.getValue()[5]) - (a.getValue()[4] - a.getValue()[5]));
                JSONArray lts = new JSONArray();
                for (Map.Entry<String, int[]> row : rows) {
                    int[] t = row.getValue();
                    lts.put(new JSONObject().put("tna", row.getKey()).put("po", Integer.toString(t[1] * 3 + t[2])).put("ma", Integer.toString(t[0]))
                            .put("wi", Integer.toString(t[1])).put("dr", Integer.toString(t[2])).put("lo", Integer.toString(t[3]))
                            .put("gf", Integer.toString(t[4])).put("ga", Integer.toString(t[5])).put("gd", Integer.toString(t[4] - t[5])));
                }
                return new JSONObject().put("co", "Virtual").put("na", "League").put("lts", lts).toString();
            }
            case "4": { // head-to-head: the finished matches of the two teams together, then of each
                Match match = match(call.pa.optString("mid"));
                if (match == null) return null;
                JSONArray mas = new JSONArray(), homas = new JSONArray(), gumas = new JSONArray();
                for (Game game : games.values()) {
                    for (Match played : game.matches) {
                        if (!played.st.equals("5")) continue;
                        JSONObject row = new JSONObject().put("da", SportPage.day(played.dat)).put("ho", played.ho).put("hos", Integer.toString(played.s1))
                                .put("gus", Integer.toString(played.s2)).put("gu", played.gu);
                        boolean ho = played.ho.equals(match.ho) || played.gu.equals(match.ho), gu = played.ho.equals(match.gu) || played.gu.equals(match.gu);
                        if (ho && gu) mas.put(row);
                        if (ho) homas.put(row);
                        if (gu) gumas.put(row);
                    }
                }
                return new JSONObject().put("mas", new JSONObject().put("mas", mas).put("homas", homas).put("gumas", gumas)).toString();
            }
            default:
                return super.game(server, call);
        }
    }

    static final String LEAGUE = "1";

    static Match match(String mid) {
        for (Game game : games.values()) for (Match match : game.matches) if (match.mid.equals(mid)) return match;
        return null;
    }

    /** A team's league points from its finished matches. */
    static int points(String team) {
        int points = 0;
        for (Game game : games.values()) {
            for (Match match : game.matches) {
                if (!match.st.equals("5") || !(match.ho.equals(team) || match.gu.equals(team))) continue;
                int own = match.ho.equals(team) ? match.s1 : match.s2, other = match.ho.equals(team) ? match.s2 : match.s1;
                points += own > other ? 3 : own == other ? 1 : 0;
            }
        }
        return points;
    }

    private static String odds(double value) {
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }
}
