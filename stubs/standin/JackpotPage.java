package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's answers for sport jackpot and tickets: the jackpot games with their matches, the users'
 * tickets on them (add, edit, activate, delete, archive), the ticket lists, the winners and the live scores.
 * VirtualPage answers the same for virtual soccer with its own games and tickets.
 */
public class JackpotPage implements Server.Page {
    /** A match of a game: state "0" not started, "1" live (minute mi), "5" full time; the score s1:s2. */
    public static class Match {
        public final String mid, ho, gu;
        public final long dat;
        public String st = "0";
        public int s1, s2, mi;

        Match(String mid, String ho, String gu, long dat) {
            this.mid = mid;
            this.ho = ho;
            this.gu = gu;
            this.dat = dat;
        }

        String stt() {
            return st.equals("5") ? "FT" : st.equals("1") ? mi + "'" : "-";
        }

        /** the pick that wins, as a photocol bit: 4 home (1), 2 draw (X), 1 away (2); 0 while not final */
        int outcome() {
            return !st.equals("5") ? 0 : s1 > s2 ? 4 : s1 == s2 ? 2 : 1;
        }
    }

    /** A jackpot game: its matches, the cost per combination (fr) within mic..mac, and the coin reward per score. */
    public static class Game {
        public final String gid, tyt, gc, de;
        public final long edt;
        public final int cty = 2;
        public final double fr = 10, mic = 10, mac = 1000;
        public final List<Match> matches = new ArrayList<>();
        public final Map<Integer, Double> rewards = new LinkedHashMap<>();

        Game(String gid, String tyt, String gc, String de, long edt) {
            this.gid = gid;
            this.tyt = tyt;
            this.gc = gc;
            this.de = de;
            this.edt = edt;
        }

        boolean open() {
            return edt > System.currentTimeMillis();
        }

        boolean finished() {
            for (Match match : matches) if (!match.st.equals("5")) return false;
            return !open();
        }
    }

    /** A user's ticket: the picks (photocol ph, one digit a match), its cost am, status st "1" active / "2" inactive, archived ar. */
    public static class Ticket {
        public final String tid, tc, uc, gid;
        public String ph, st, ar = "0";
        public double am;

        Ticket(String tid, String uc, String gid) {
            this.tid = tid;
            this.tc = "T" + tid;
            this.uc = uc;
            this.gid = gid;
        }
    }

    public static final Map<String, Game> games = new LinkedHashMap<>();
    public static final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private static int nextTicket = 5001;

    static {
        long now = System.currentTimeMillis(), hour = 3600000L, day = 24 * hour;
        Game open = game(games, "", "101", "Jackpot 3", "J101", "Pick the result of 3 matches", now + 2 * day,
                new String[]{"Arsenal", "Chelsea", "Milan", "Inter", "Porto", "Benfica"}, now + 2 * day + hour);
        open.rewards.put(3, 1000.0);
        open.rewards.put(2, 200.0);
        Game running = game(games, "", "102", "Jackpot 3", "J102", "Pick the result of 3 matches", now - hour,
                new String[]{"Ajax", "PSV", "Lyon", "Nice", "Celtic", "Rangers"}, now - hour);
        running.rewards.put(3, 1000.0);
        running.rewards.put(2, 200.0);
        score(running.matches.get(0), "5", 2, 1, 90);
        score(running.matches.get(1), "1", 1, 1, 60);
        Game finished = game(games, "", "103", "Jackpot 3", "J103", "Pick the result of 3 matches", now - 2 * day,
                new String[]{"Roma", "Lazio", "Bayern", "Dortmund", "Real", "Barcelona"}, now - 2 * day);
        finished.rewards.put(3, 1000.0);
        finished.rewards.put(2, 200.0);
        score(finished.matches.get(0), "5", 1, 0, 90);
        score(finished.matches.get(1), "5", 2, 2, 90);
        score(finished.matches.get(2), "5", 0, 3, 90);
    }

    /** A game of teams paired in order, its matches (ids: prefix, gid, index) an hour apart from dat, put in games. */
    static Game game(Map<String, Game> games, String prefix, String gid, String tyt, String gc, String de, long edt, String[] teams, long dat) {
        Game game = new Game(gid, tyt, gc, de, edt);
        for (int i = 0; i < teams.length / 2; i++) {
            game.matches.add(new Match(prefix + gid + i, teams[2 * i], teams[2 * i + 1], dat + i * 3600000L));
        }
        games.put(gid, game);
        return game;
    }

    static void score(Match match, String st, int s1, int s2, int mi) {
        match.st = st;
        match.s1 = s1;
        match.s2 = s2;
        match.mi = mi;
    }

    /** A ticket of the user on a game, as the app's add would store it. */
    public static synchronized Ticket addTicket(User user, String gid, String ph, String st) {
        return add(games, tickets, Integer.toString(nextTicket++), user, gid, ph, st);
    }

    static Ticket add(Map<String, Game> games, Map<String, Ticket> tickets, String tid, User user, String gid, String ph, String st) {
        Ticket ticket = new Ticket(tid, user.uc, gid);
        ticket.ph = ph;
        ticket.st = st;
        ticket.am = amount(ph, games.get(gid));
        tickets.put(ticket.tid, ticket);
        return ticket;
    }

    /** This page's games and tickets, and a new ticket among them (VirtualPage has its own). */
    Map<String, Game> games() {
        return games;
    }

    Map<String, Ticket> tickets() {
        return tickets;
    }

    Ticket newTicket(User user, String gid, String ph, String st) {
        return addTicket(user, gid, ph, st);
    }

    /** The page names given, and the match files of the live scores this page answers (data16/sport/sp-1/match/MID.json). */
    static String[] files(String... pages) {
        return files(games, pages);
    }

    static String[] files(Map<String, Game> games, String... pages) {
        List<String> names = new ArrayList<>(java.util.Arrays.asList(pages));
        for (Game game : games.values()) for (Match match : game.matches) names.add(match.mid + ".json");
        return names.toArray(new String[0]);
    }

    /** The cost of a photocol: the product of the ticks of each row times the game's ratio; -1 when a row is empty or invalid. */
    static double amount(String ph, Game game) {
        if (ph == null || ph.length() != game.matches.size()) return -1;
        int combinations = 1;
        for (char c : ph.toCharArray()) {
            int pick = c - '0';
            if (pick < 1 || pick > 7) return -1;
            combinations *= Integer.bitCount(pick);
        }
        return combinations * game.fr;
    }

    /** How many of the ticket's picks hit the final results. */
    int score(Ticket ticket) {
        Game game = games().get(ticket.gid);
        int score = 0;
        for (int i = 0; i < game.matches.size(); i++) {
            if ((game.matches.get(i).outcome() & (ticket.ph.charAt(i) - '0')) != 0) score++;
        }
        return score;
    }

    /** The ticket's type in the lists: 0 upcoming, 1 running, 2 finished. */
    String type(Ticket ticket) {
        Game game = games().get(ticket.gid);
        return game.open() ? "0" : game.finished() ? "2" : "1";
    }

    List<Ticket> winners(Game game, int score) {
        List<Ticket> list = new ArrayList<>();
        for (Ticket ticket : tickets().values()) {
            if (ticket.gid.equals(game.gid) && ticket.st.equals("1") && !game.open() && score(ticket) == score) list.add(ticket);
        }
        return list;
    }

    private JSONArray rewards(Game game) throws Exception {
        JSONArray res = new JSONArray();
        for (Map.Entry<Integer, Double> reward : game.rewards.entrySet()) {
            int winners = game.finished() ? winners(game, reward.getKey()).size() : 0;
            double each = winners > 0 ? reward.getValue() / winners : reward.getValue();
            res.put(new JSONObject().put("sc", reward.getKey()).put("ge", 0).put("co", reward.getValue()).put("wco", winners)
                    .put("sh", winners).put("ege", 0).put("eco", each));
        }
        return res;
    }

    private JSONObject game(Game game) throws Exception {
        JSONArray fo = new JSONArray();
        for (Match match : game.matches) {
            JSONObject form = new JSONObject().put("sp", "1").put("spt", "Soccer").put("tp", "2").put("mid", match.mid)
                    .put("ty", "1").put("tyt", "1X2").put("pe", "0").put("pet", "FT").put("exty", "0").put("extyt", "").put("exva", "")
                    .put("ho", match.ho).put("gu", match.gu).put("dat", match.dat).put("st", match.st).put("stt", match.stt());
            if (match.st.equals("5")) form.put("res", new JSONObject().put("sc_p0_t1", match.s1).put("sc_p0_t2", match.s2));
            fo.put(form);
        }
        return new JSONObject().put("gid", game.gid).put("typ", 1).put("ty", "1").put("tyt", game.tyt).put("gc", game.gc)
                .put("cty", game.cty).put("fr", game.fr).put("mic", game.mic).put("mac", game.mac).put("edt", game.edt)
                .put("de", game.de).put("fo", fo).put("res", rewards(game));
    }

    private static double balance(User user, Game game) {
        return game.cty == 3 ? user.ge : user.co;
    }

    private static void pay(User user, Game game, double amount) {
        if (game.cty == 3) user.ge -= amount;
        else user.co -= amount;
    }

    Ticket own(Server.Call call) {
        Ticket ticket = tickets().get(call.pa.optString("tid"));
        return ticket != null && call.user != null && ticket.uc.equals(call.user.uc) ? ticket : null;
    }

    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        if (call.path.contains("/data16/sport/")) return liveScore(call);
        if (call.path.endsWith("game.jsp")) return game(server, call);
        if (call.path.endsWith("form.jsp")) return form(call);
        return null;
    }

    String liveScore(Server.Call call) throws Exception {
        String mid = call.path.substring(call.path.lastIndexOf('/') + 1).replace(".json", "");
        for (Game game : games().values()) {
            for (Match match : game.matches) {
                if (match.mid.equals(mid)) {
                    return new JSONObject().put("st", match.st).put("stt", match.stt()).put("mi", match.st.equals("1") ? Integer.toString(match.mi) : "")
                            .put("li", match.st.equals("1") ? "1" : "0").put("sc_p0_t1", match.st.equals("0") ? "-" : Integer.toString(match.s1))
                            .put("sc_p0_t2", match.st.equals("0") ? "-" : Integer.toString(match.s2)).toString();
                }
            }
        }
        return null;
    }

    String game(Server server, Server.Call call) throws Exception {
        switch (call.on()) {
            case "1": { // the jackpot games: open, running, finished
                JSONArray ty0 = new JSONArray(), ty1 = new JSONArray(), ty2 = new JSONArray();
                for (Game game : games().values()) {
                    JSONObject item = new JSONObject().put("gid", game.gid).put("ty", "1").put("tyt", game.tyt).put("gc", game.gc);
                    if (game.open()) ty0.put(item.put("de", game.de).put("edt", game.edt).put("res", rewards(game)));
                    else (game.finished() ? ty2 : ty1).put(item);
                }
                return new JSONObject().put("ty0", ty0).put("ty1", ty1).put("ty2", ty2).toString();
            }
            case "2": { // a game, or one of my tickets on it; no gid nor tid: the next open game
                String tid = call.pa.optString("tid"), gid = call.pa.optString("gid");
                Ticket ticket = null;
                Game game = null;
                if (!tid.isEmpty()) {
                    ticket = shown(call);
                    if (ticket == null) return "0";
                    game = games().get(ticket.gid);
                } else if (!gid.isEmpty()) {
                    game = games().get(gid);
                } else {
                    for (Game open : games().values()) if (game == null && open.open()) game = open;
                }
                if (game == null) return "0";
                JSONObject answer = game(game);
                if (ticket != null) {
                    answer.put("tid", ticket.tid).put("tc", ticket.tc).put("st", ticket.st).put("ph", ticket.ph).put("sc", score(ticket));
                    Double reward = game.finished() && ticket.st.equals("1") ? game.rewards.get(score(ticket)) : null;
                    if (reward != null) answer.put("reco", reward / winners(game, score(ticket)).size()).put("rege", 0);
                } else {
                    int mine = 0;
                    boolean any = false;
                    for (Ticket t : tickets().values()) {
                        if (!t.gid.equals(game.gid)) continue;
                        if (call.user != null && t.uc.equals(call.user.uc)) mine++;
                        if (t.st.equals("1")) any = true;
                    }
                    boolean won = false;
                    for (int score : game.rewards.keySet()) won |= game.finished() && !winners(game, score).isEmpty();
                    answer.put("gatl", any ? "1" : "0").put("witl", won ? "1" : "0").put("foco", mine);
                }
                return answer.toString();
            }
            case "5": { // everyone's active tickets on a game; sc -1: the winners, sc n: those scoring n
                Game game = games().get(call.pa.optString("gid"));
                if (game == null) return null;
                String sc = call.pa.optString("sc");
                JSONArray da = new JSONArray();
                if (call.pa.optInt("pn", 1) <= 1) {
                    for (Ticket ticket : tickets().values()) {
                        if (!ticket.gid.equals(game.gid) || !ticket.st.equals("1")) continue;
                        int score = score(ticket);
                        if (sc.equals("-1") ? !game.rewards.containsKey(score) : !sc.isEmpty() && !sc.equals(Integer.toString(score))) continue;
                        User owner = server.users.get(ticket.uc);
                        String name = owner != null ? owner.un : ticket.uc;
                        da.put(new JSONObject().put("uc", ticket.uc).put("un", name).put("una", name).put("tid", ticket.tid)
                                .put("tc", ticket.tc).put("ph", ticket.ph).put("am", ticket.am).put("sc", game.open() ? "" : Integer.toString(score)));
                    }
                }
                return new JSONObject().put("da", da).toString();
            }
            default:
                return null;
        }
    }

    String form(Server.Call call) throws Exception {
        User user = call.user;
        switch (formOperation(call.on())) {
            case "1": // add a ticket
            case "3": { // edit one
                boolean add = call.on().equals("1");
                if (user == null) return new JSONObject().put("s", "2").toString();
                Ticket ticket = add ? null : own(call);
                Game game = games().get(add ? call.pa.optString("gid") : ticket != null ? ticket.gid : "");
                if (game == null || !game.open()) return new JSONObject().put("s", "4").toString();
                String ph = call.pa.optString("ph");
                double amount = amount(ph, game);
                if (amount < 0) return new JSONObject().put("s", "7").toString();
                if (amount < game.mic || amount > game.mac || Math.abs(amount - call.pa.optDouble("am", -1)) > 0.001)
                    return new JSONObject().put("s", "8").toString();
                String s;
                if (!add && ticket.st.equals("2")) { // an inactive ticket stays inactive
                    s = "10";
                } else {
                    if (add) ticket = newTicket(user, game.gid, ph, "2");
                    else pay(user, game, -ticket.am);
                    ticket.st = balance(user, game) >= amount ? "1" : "2";
                    if (ticket.st.equals("1")) pay(user, game, amount);
                    s = ticket.st.equals("1") ? "1" : "9";
                }
                ticket.ph = ph;
                ticket.am = amount;
                return new JSONObject().put("s", s).put("da", new JSONArray().put(new JSONObject().put("tid", ticket.tid)))
                        .put("act", game.cty == 1 ? "1" : "0").toString();
            }
            case "5": { // activate: pay an inactive ticket from the balance
                Ticket ticket = own(call);
                if (ticket == null) return null;
                Game game = games().get(ticket.gid);
                if (!game.open()) return "3";
                if (ticket.st.equals("1")) return "1";
                if (balance(user, game) < ticket.am) return "4";
                pay(user, game, ticket.am);
                ticket.st = "1";
                return "1";
            }
            case "7": { // delete: an active ticket is paid back less the fine
                Ticket ticket = own(call);
                if (ticket == null) return null;
                Game game = games().get(ticket.gid);
                if (!game.open() && ticket.st.equals("1")) return "3";
                if (ticket.st.equals("1")) pay(user, game, -(ticket.am - (game.cty == 2 ? Double.parseDouble(user.defi) : 0)));
                tickets().remove(ticket.tid);
                return "1";
            }
            case "10": { // how many tickets I have on a game
                if (user == null || !games().containsKey(call.pa.optString("gid"))) return null;
                int count = 0;
                for (Ticket ticket : tickets().values()) if (ticket.uc.equals(user.uc) && ticket.gid.equals(call.pa.optString("gid"))) count++;
                return Integer.toString(count);
            }
            case "9": { // my tickets by type: upcoming, running, finished
                if (user == null) return null;
                int[] counts = new int[3];
                for (Ticket ticket : mine(user, call.pa.optString("ar"))) counts[Integer.parseInt(type(ticket))]++;
                return new JSONObject().put("ty0", counts[0]).put("ty1", counts[1]).put("ty2", counts[2]).toString();
            }
            case "11": { // my tickets of a type by game type (1 jackpot)
                if (user == null) return null;
                int count = 0;
                for (Ticket ticket : mine(user, call.pa.optString("ar"))) if (type(ticket).equals(call.pa.optString("ty"))) count++;
                return new JSONObject().put("gtyp1", count).toString();
            }
            case "2": { // a page of my jackpot tickets of a type; ty -1: those of the game gc
                if (user == null || !(call.pa.optString("gtyp").equals("1") || call.pa.optString("ty").equals("-1"))) return null;
                JSONArray list = new JSONArray();
                if (call.pa.optInt("pn", 1) <= 1) {
                    String ty = call.pa.optString("ty");
                    for (Ticket ticket : ty.equals("-1") ? mine(user, null) : mine(user, call.pa.optString("ar"))) {
                        Game game = games().get(ticket.gid);
                        if (ty.equals("-1") ? !game.gc.equals(call.pa.optString("gc")) : !type(ticket).equals(ty)) continue;
                        list.put(status(new JSONObject().put("tid", ticket.tid).put("tc", ticket.tc).put("tyt", game.tyt).put("gc", game.gc)
                                .put("ph", ticket.ph).put("sc", game.open() ? "" : Integer.toString(score(ticket))).put("f", "0"), ticket, game));
                    }
                }
                return list.toString();
            }
            case "12": { // archive or bring back one ticket
                Ticket ticket = own(call);
                if (ticket == null) return null;
                ticket.ar = call.pa.optString("ar");
                return "1";
            }
            case "13": { // archive or bring back all my running and finished tickets
                if (user == null) return null;
                String ar = call.pa.optString("ar");
                for (Ticket ticket : mine(user, ar.equals("1") ? "0" : "1")) if (!type(ticket).equals("0")) ticket.ar = ar;
                return "1";
            }
            default:
                return null;
        }
    }

    /** The ticket a game's page shows on 2: my own. */
    Ticket shown(Server.Call call) {
        return own(call);
    }

    /** form.jsp's operation of this number (VirtualPage's form numbers them otherwise). */
    String formOperation(String on) {
        return on;
    }

    /** A listed ticket's status fields. */
    JSONObject status(JSONObject item, Ticket ticket, Game game) throws Exception {
        return item.put("st", ticket.st).put("fst", ticket.st).put("fstt", "");
    }

    private List<Ticket> mine(User user, String ar) {
        List<Ticket> list = new ArrayList<>();
        for (Ticket ticket : tickets().values()) {
            if (ticket.uc.equals(user.uc) && (ar == null || ticket.ar.equals(ar))) list.add(ticket);
        }
        return list;
    }
}
