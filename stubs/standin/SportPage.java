package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The stand-in server's answers for sport bets: the sports, leagues and matches with their odds, the multiple,
 * single and mix games, the tickets they take against the user's balance, liked leagues, match details,
 * league tables and head-to-head results, and the pages explaining a bet type and showing a live stream.
 */
public class SportPage implements Server.Page {
    static final long HOUR = 60 * 60 * 1000L, DAY = 24 * HOUR;

    /** A league of a sport, with the finished matches its table and the head-to-heads are made from. */
    static class League {
        final String sp, lid, co, na;
        final List<String[]> results = new ArrayList<>(); // da, ho, gu, hos, gus

        League(String sp, String lid, String co, String na) {
            this.sp = sp;
            this.lid = lid;
            this.co = co;
            this.na = na;
        }
    }

    /** A match to come (or running), with the base odds its markets are made from. */
    static class Match {
        final String sp, mid, ho, gu;
        final League league;
        final long dat;
        final double home, draw, away, line, over, under;
        final boolean stream;

        Match(String sp, String mid, League league, String ho, String gu, long dat, double home, double draw, double away, double line, double over, double under, boolean stream) {
            this.sp = sp;
            this.mid = mid;
            this.league = league;
            this.ho = ho;
            this.gu = gu;
            this.dat = dat;
            this.home = home;
            this.draw = draw;
            this.away = away;
            this.line = line;
            this.over = over;
            this.under = under;
            this.stream = stream;
        }
    }

    static final String[][] SPORTS = {{"1", "Soccer", "soccer.png"}, {"2", "Basketball", "basketball.png"}};
    // bet types of each sport: ty, text, periods (pe:text)
    static final String[][][] TYPES = {
            {{"2", "1X2", "0:Full Time", "1:1st Half"}, {"3", "Over/Under", "0:Full Time"}, {"5", "Double Chance", "0:Full Time"}},
            {{"12", "Home/Away", "0:Full Time"}, {"3", "Over/Under", "0:Full Time"}}};
    static final String[][] STAKES = {{"2", "10"}, {"2", "50"}, {"2", "100"}, {"3", "1"}, {"3", "5"}};
    // the highest cost of one slip, per cost type (2 coins, 3 gems)
    static final Map<String, Double> MAX_COST = Map.of("2", 250.0, "3", 20.0);

    final long start = System.currentTimeMillis();
    final Map<String, League> leagues = new LinkedHashMap<>();
    final Map<String, Match> matches = new LinkedHashMap<>();
    /** Tickets taken, each {tid, pid, uc, gtyp, cty, fr, am, ph, fo, st, re}. */
    public static final List<JSONObject> tickets = new ArrayList<>();
    /** Liked leagues ("sp:lid") by user code. */
    public static final Map<String, Set<String>> likes = new HashMap<>();
    private int nextTicket = 5001, nextPackage = 901;

    public SportPage() {
        League pl = league("1", "11", "England", "Premier League");
        League ll = league("1", "12", "Spain", "La Liga");
        League nba = league("2", "21", "USA", "NBA");
        long day = today();
        match("1", "101", pl, "Arsenal", "Chelsea", day + DAY + 15 * HOUR, 2.10, 3.40, 3.30, 2.5, 1.90, 1.95, true);
        match("1", "102", pl, "Liverpool", "Everton", day + DAY + 18 * HOUR, 1.50, 4.20, 6.00, 2.5, 1.70, 2.15, false);
        match("1", "103", ll, "Barcelona", "Sevilla", day + DAY + 20 * HOUR, 1.60, 4.00, 5.20, 3.5, 2.05, 1.80, false);
        match("1", "104", ll, "Real Madrid", "Valencia", day + 2 * DAY + 20 * HOUR, 1.45, 4.60, 6.50, 2.5, 1.65, 2.20, false);
        match("2", "201", nba, "Lakers", "Celtics", day + DAY + 2 * HOUR, 1.95, 0, 1.85, 215.5, 1.90, 1.90, true);
        match("2", "202", nba, "Bulls", "Knicks", day + 2 * DAY + 1 * HOUR, 2.30, 0, 1.62, 208.5, 1.87, 1.93, false);
        result(pl, "2026-09-14", "Arsenal", "Chelsea", 2, 1);
        result(pl, "2026-10-05", "Liverpool", "Arsenal", 1, 1);
        result(pl, "2026-10-19", "Chelsea", "Everton", 3, 0);
        result(pl, "2026-11-02", "Everton", "Arsenal", 0, 2);
        result(pl, "2026-11-23", "Chelsea", "Arsenal", 1, 1);
        result(ll, "2026-10-12", "Barcelona", "Valencia", 3, 1);
        result(ll, "2026-11-09", "Sevilla", "Real Madrid", 0, 2);
        result(nba, "2026-11-20", "Celtics", "Lakers", 110, 104);
    }

    private League league(String sp, String lid, String co, String na) {
        League league = new League(sp, lid, co, na);
        leagues.put(lid, league);
        return league;
    }

    private void match(String sp, String mid, League league, String ho, String gu, long dat, double home, double draw, double away, double line, double over, double under, boolean stream) {
        matches.put(mid, new Match(sp, mid, league, ho, gu, dat, home, draw, away, line, over, under, stream));
    }

    private static void result(League league, String da, String ho, String gu, int hos, int gus) {
        league.results.add(new String[]{da, ho, gu, Integer.toString(hos), Integer.toString(gus)});
    }

    /** Midnight (UTC) of the day the server started. */
    private long today() {
        return start - start % DAY;
    }

    static String day(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static String rate(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        String page = call.path.substring(call.path.lastIndexOf('/') + 1);
        switch (page) {
            case "formType.jsp":
                return formType(call);
            case "stream.jsp":
                return stream(call);
            case "like.jsp":
                return like(call);
            case "form.jsp":
                return call.on().equals("7") ? delete(call) : null;
            default:
                break;
        }
        JSONObject pa = call.pa;
        switch (call.on()) {
            case "15": // the multiple / single game of a sport
                return game(pa.optString("sp", "1")).toString();
            case "9": // the days with matches of a bet type and period
                return days(call).toString();
            case "10": // the leagues and matches of one day
                return leagues(call).toString();
            case "16": // a multiple bet
                return addMultiple(call);
            case "17": // single bets
                return addSingle(call);
            case "18": // one match: score, odds, league, head-to-head, stream
                return match(pa.optString("mid"));
            case "3": // a league's table
                return table(pa.optString("lid"));
            case "4": // head-to-head of a match's teams
                return h2h(pa.optString("mid"));
            case "11": // the mix games
                return mixGames().toString();
            case "12": // a mix bet
                return addMix(call);
            default:
                return null;
        }
    }

    // ---- games and matches

    private List<Match> matchesOf(String sp) {
        List<Match> list = new ArrayList<>();
        for (Match match : matches.values()) {
            if (match.sp.equals(sp) && match.dat > System.currentTimeMillis()) list.add(match);
        }
        return list;
    }

    private static String[][] typesOf(String sp) {
        return TYPES[sp.equals("2") ? 1 : 0];
    }

    private JSONObject game(String sp) throws Exception {
        JSONArray sps = new JSONArray();
        for (String[] sport : SPORTS) sps.put(new JSONObject().put("ty", sport[0]).put("na", sport[1]).put("im", sport[2]));
        JSONObject tys = new JSONObject();
        int count = matchesOf(sp).size();
        for (String[] type : typesOf(sp)) {
            JSONArray pes = new JSONArray();
            for (int i = 2; i < type.length; i++) {
                String[] pe = type[i].split(":");
                pes.put(new JSONObject().put("pe", pe[0]).put("pet", pe[1]).put("co", count));
            }
            tys.put("ty" + type[0], new JSONObject().put("ty", type[0]).put("tyt", type[1]).put("co", count).put("pes", pes));
        }
        return new JSONObject().put("ty", "3").put("tyt", "Multiple").put("mic", 1).put("mac", 10)
                .put("am", stakes()).put("amcty", "2").put("amfr", "10").put("sps", sps).put("tys", tys)
                .put("da", day(System.currentTimeMillis())).put("mareco", 100000).put("marege", 1000);
    }

    private static JSONArray stakes() throws Exception {
        JSONArray am = new JSONArray();
        for (String[] stake : STAKES) am.put(new JSONObject().put("cty", stake[0]).put("fr", stake[1]));
        return am;
    }

    /** The matches a list call asks for: sport, day ("" = all), my leagues only, name. */
    private List<Match> listed(Server.Call call, String da) {
        JSONObject pa = call.pa;
        String sp = pa.optString("sp", "1");
        String name = pa.optString("na", "").toLowerCase(Locale.US);
        Set<String> liked = call.user != null ? likes.getOrDefault(call.user.uc, Set.of()) : Set.of();
        List<Match> list = new ArrayList<>();
        for (Match match : matchesOf(sp)) {
            if (!da.isEmpty() && !day(match.dat).equals(da)) continue;
            if (pa.optString("sh").equals("1") && !liked.contains(match.sp + ":" + match.league.lid)) continue;
            if (!name.isEmpty() && !(match.ho + " " + match.gu).toLowerCase(Locale.US).contains(name)) continue;
            list.add(match);
        }
        return list;
    }

    private JSONArray days(Server.Call call) throws Exception {
        Set<String> days = new java.util.TreeSet<>();
        for (Match match : listed(call, call.pa.optString("da", ""))) days.add(day(match.dat));
        JSONArray answer = new JSONArray();
        String today = day(System.currentTimeMillis()), tomorrow = day(System.currentTimeMillis() + DAY);
        for (String da : days) {
            answer.put(new JSONObject().put("da", da).put("dat", da.equals(today) ? "Today" : da.equals(tomorrow) ? "Tomorrow" : da));
        }
        return answer;
    }

    private JSONArray leagues(Server.Call call) throws Exception {
        Map<String, JSONObject> byLeague = new LinkedHashMap<>();
        List<Match> list = listed(call, call.pa.optString("da", ""));
        if (call.pa.optString("so").equals("2")) list.sort((a, b) -> Long.compare(a.dat, b.dat));
        else list.sort((a, b) -> a.league.na.compareTo(b.league.na));
        Set<String> liked = call.user != null ? likes.getOrDefault(call.user.uc, Set.of()) : Set.of();
        for (Match match : list) {
            JSONObject league = byLeague.get(match.league.lid);
            if (league == null) {
                league = new JSONObject().put("lid", match.league.lid).put("co", match.league.co).put("na", match.league.na)
                        .put("li", liked.contains(match.sp + ":" + match.league.lid) ? "1" : "0").put("mas", new JSONArray());
                byLeague.put(match.league.lid, league);
            }
            league.getJSONArray("mas").put(new JSONObject().put("mid", match.mid).put("ho", match.ho).put("gu", match.gu)
                    .put("dat", match.dat).put("ras", rates(match)));
        }
        return new JSONArray(byLeague.values());
    }

    /** The odds of all markets of a match, by the keys the app reads (type_p{period}_{pick}). */
    private JSONObject rates(Match match) throws Exception {
        JSONObject ras = new JSONObject();
        for (String[] type : typesOf(match.sp)) {
            for (int i = 2; i < type.length; i++) {
                String pe = type[i].split(":")[0];
                // a half's odds lean towards the draw
                double spread = pe.equals("0") ? 1 : 1.25;
                switch (type[0]) {
                    case "2":
                        ras.put("ox2_p" + pe + "_1", rate(match.home * spread)).put("ox2_p" + pe + "_x", rate(match.draw / spread)).put("ox2_p" + pe + "_2", rate(match.away * spread));
                        break;
                    case "5":
                        ras.put("dc_p" + pe + "_1x", rate(1 / (1 / match.home + 1 / match.draw))).put("dc_p" + pe + "_12", rate(1 / (1 / match.home + 1 / match.away)))
                                .put("dc_p" + pe + "_2x", rate(1 / (1 / match.away + 1 / match.draw)));
                        break;
                    case "12":
                        ras.put("o2_p" + pe + "_1", rate(match.home)).put("o2_p" + pe + "_2", rate(match.away));
                        break;
                    case "3":
                        String ty = match.sp.equals("2") ? "4" : "1";
                        ras.put("ou_p" + pe, new JSONArray().put(new JSONObject().put("ty", ty).put("tyt", ty.equals("4") ? "Points" : "Goals")
                                .put("va", Double.toString(match.line)).put("ov", rate(match.over)).put("un", rate(match.under))));
                        break;
                    default:
                        break;
                }
            }
        }
        return ras;
    }

    /** The server's odds of one pick {ty, pe, ph1..3, exva}, or 0 when the match has no such pick. */
    private double rateOf(Match match, JSONObject pick) throws Exception {
        JSONObject ras = rates(match);
        String ty = pick.optString("ty"), pe = pick.optString("pe");
        int tick = pick.optString("ph1").equals("1") ? 1 : pick.optString("ph2").equals("1") ? 2 : pick.optString("ph3").equals("1") ? 3 : 0;
        String[] keys;
        switch (ty) {
            case "2":
                keys = new String[]{"ox2_p" + pe + "_1", "ox2_p" + pe + "_x", "ox2_p" + pe + "_2"};
                break;
            case "5":
                keys = new String[]{"dc_p" + pe + "_1x", "dc_p" + pe + "_12", "dc_p" + pe + "_2x"};
                break;
            case "12":
                keys = new String[]{null, "o2_p" + pe + "_1", "o2_p" + pe + "_2"};
                break;
            case "3":
                JSONArray lines = ras.optJSONArray("ou_p" + pe);
                if (lines == null || tick < 2) return 0;
                JSONObject line = lines.getJSONObject(0);
                return line.getString("va").equals(pick.optString("exva", line.getString("va"))) ? line.getDouble(tick == 2 ? "ov" : "un") : 0;
            default:
                return 0;
        }
        return tick > 0 && keys[tick - 1] != null && ras.has(keys[tick - 1]) ? ras.getDouble(keys[tick - 1]) : 0;
    }

    // ---- tickets

    /** The app's photocol of picks: per pick the ticks ph1 ph2 ph3 as one digit (100 = 4, 010 = 2, 001 = 1). */
    private static String photocol(JSONArray fo) throws Exception {
        StringBuilder ph = new StringBuilder();
        for (int i = 0; i < fo.length(); i++) {
            JSONObject pick = fo.getJSONObject(i);
            ph.append((pick.optString("ph1").equals("1") ? 4 : 0) + (pick.optString("ph2").equals("1") ? 2 : 0) + (pick.optString("ph3").equals("1") ? 1 : 0));
        }
        return ph.toString();
    }

    /** Checks the picks of a slip; null when good, else the status to answer. */
    private String check(JSONArray fo, String ph, int mic, int mac) throws Exception {
        if (fo.length() < mic || fo.length() > mac || !photocol(fo).equals(ph)) return "7";
        for (int i = 0; i < fo.length(); i++) {
            JSONObject pick = fo.getJSONObject(i);
            if (!ph.substring(i, i + 1).matches("[124]")) return "7";
            Match match = matches.get(pick.optString("mid"));
            if (match == null || match.dat <= System.currentTimeMillis() || rateOf(match, pick) == 0) return "5";
        }
        return null;
    }

    private static boolean isStake(String cty, String fr) {
        for (String[] stake : STAKES) {
            if (stake[0].equals(cty) && Double.parseDouble(stake[1]) == Double.parseDouble(fr)) return true;
        }
        return false;
    }

    private static double balance(User user, String cty) {
        return cty.equals("3") ? user.ge : user.co;
    }

    private static void pay(User user, String cty, double amount) {
        if (cty.equals("3")) user.ge -= amount;
        else user.co -= amount;
    }

    private JSONObject ticket(User user, String gtyp, String pid, String cty, double fr, double am, String ph, JSONArray fo, double re) throws Exception {
        JSONObject ticket = new JSONObject().put("tid", Integer.toString(nextTicket++)).put("pid", pid).put("uc", user.uc).put("gtyp", gtyp)
                .put("cty", cty).put("fr", fr).put("am", am).put("ph", ph).put("fo", fo).put("st", "2").put("re", re);
        tickets.add(ticket);
        return ticket;
    }

    private String addMultiple(Server.Call call) throws Exception {
        User user = call.user;
        if (user == null) return "2";
        JSONObject pa = call.pa;
        JSONArray fo = new JSONArray(pa.optString("fo", "[]"));
        String ph = pa.optString("ph"), cty = pa.optString("cty");
        String status = check(fo, ph, 2, 10);
        // a multiple takes one pick a match
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < fo.length() && status == null; i++) {
            if (!picked.add(fo.getJSONObject(i).optString("mid"))) status = "7";
        }
        if (status != null) return new JSONObject().put("s", status).toString();
        double fr = Double.parseDouble(pa.optString("fr", "0"));
        double am = Double.parseDouble(pa.optString("am", "0"));
        if (!isStake(cty, pa.optString("fr", "0")) || am != fr || am > MAX_COST.get(cty)) return new JSONObject().put("s", "8").toString();
        for (JSONObject ticket : tickets) {
            if (ticket.getString("uc").equals(user.uc) && ticket.getString("gtyp").equals("3") && ticket.getString("ph").equals(ph)
                    && sameMatches(ticket.getJSONArray("fo"), fo)) return "4";
        }
        double re = fr;
        for (int i = 0; i < fo.length(); i++) re *= rateOf(matches.get(fo.getJSONObject(i).getString("mid")), fo.getJSONObject(i));
        re = Math.min(Math.round(re * 100) / 100.0, cty.equals("3") ? 1000 : 100000);
        JSONObject ticket = ticket(user, "3", "", cty, fr, am, ph, fo, re);
        JSONObject answer = new JSONObject().put("da", new JSONArray().put(new JSONObject().put("tid", ticket.getString("tid")))).put("act", "1");
        if (balance(user, cty) < am) return answer.put("s", "9").toString();
        pay(user, cty, am);
        ticket.put("st", "1");
        return answer.put("s", "1").toString();
    }

    private static boolean sameMatches(JSONArray a, JSONArray b) throws Exception {
        if (a.length() != b.length()) return false;
        for (int i = 0; i < a.length(); i++) {
            JSONObject x = a.getJSONObject(i), y = b.getJSONObject(i);
            if (!x.optString("mid").equals(y.optString("mid")) || !x.optString("ty").equals(y.optString("ty")) || !x.optString("pe").equals(y.optString("pe"))) return false;
        }
        return true;
    }

    private String addSingle(Server.Call call) throws Exception {
        User user = call.user;
        if (user == null) return new JSONObject().put("s", "2").toString();
        JSONArray fo = new JSONArray(call.pa.optString("fo", "[]"));
        String ph = call.pa.optString("ph");
        // single bets answer 4 for a bad slip, 5 for a match that can't be bet on
        String status = check(fo, ph, 1, 10);
        if (status != null) return new JSONObject().put("s", status.equals("7") ? "4" : status).toString();
        Map<String, Double> cost = new HashMap<>();
        for (int i = 0; i < fo.length(); i++) {
            JSONObject pick = fo.getJSONObject(i);
            if (!isStake(pick.optString("cty"), pick.optString("fr", "0"))) return new JSONObject().put("s", "4").toString();
            cost.merge(pick.getString("cty"), Double.parseDouble(pick.getString("fr")), Double::sum);
        }
        for (Map.Entry<String, Double> entry : cost.entrySet()) {
            if (entry.getValue() > MAX_COST.get(entry.getKey())) return new JSONObject().put("s", "4").toString();
        }
        boolean paid = true;
        for (Map.Entry<String, Double> entry : cost.entrySet()) paid &= balance(user, entry.getKey()) >= entry.getValue();
        String pid = Integer.toString(nextPackage++);
        JSONArray da = new JSONArray();
        for (int i = 0; i < fo.length(); i++) {
            JSONObject pick = fo.getJSONObject(i);
            double fr = Double.parseDouble(pick.getString("fr"));
            JSONObject ticket = ticket(user, "4", pid, pick.getString("cty"), fr, fr, ph.substring(i, i + 1), new JSONArray().put(pick),
                    Math.round(fr * rateOf(matches.get(pick.getString("mid")), pick) * 100) / 100.0);
            if (paid) ticket.put("st", "1");
            da.put(new JSONObject().put("tid", ticket.getString("tid")).put("pid", pid));
        }
        if (paid) {
            for (Map.Entry<String, Double> entry : cost.entrySet()) pay(user, entry.getKey(), entry.getValue());
        }
        return new JSONObject().put("s", paid ? "1" : "6").put("pid", pid).put("da", da).put("act", "1").toString();
    }

    /** form.jsp on=7: deletes the user's unpaid tickets of a package or one ticket; not ours: null. */
    private String delete(Server.Call call) {
        if (call.user == null) return null;
        String pid = call.pa.optString("pid"), tid = call.pa.optString("tid");
        boolean found = false;
        for (JSONObject ticket : new ArrayList<>(tickets)) {
            boolean match = !pid.isEmpty() ? ticket.optString("pid").equals(pid) : ticket.optString("tid").equals(tid);
            if (match && ticket.optString("uc").equals(call.user.uc)) {
                found = true;
                if (ticket.optString("st").equals("2")) tickets.remove(ticket);
            }
        }
        return found ? "1" : null;
    }

    // ---- likes

    private String like(Server.Call call) {
        if (call.user == null) return "2";
        String league = call.pa.optString("sp", "1") + ":" + call.pa.optString("tid");
        if (!leagues.containsKey(call.pa.optString("tid"))) return "0";
        Set<String> liked = likes.computeIfAbsent(call.user.uc, k -> new HashSet<>());
        switch (call.on()) {
            case "1":
                liked.add(league);
                return "1";
            case "2":
                liked.remove(league);
                return "1";
            default:
                return "0";
        }
    }

    // ---- match details

    /** A match by its code; a jackpot game's match (JackpotPage) is the league's match of the same teams. */
    private Match find(String mid) {
        if (matches.containsKey(mid)) return matches.get(mid);
        for (JackpotPage.Game game : JackpotPage.games.values()) {
            for (JackpotPage.Match jackpot : game.matches) {
                if (!jackpot.mid.equals(mid)) continue;
                for (Match match : matches.values()) if (match.ho.equals(jackpot.ho) && match.gu.equals(jackpot.gu)) return match;
            }
        }
        return null;
    }

    private String match(String mid) throws Exception {
        Match match = find(mid);
        if (match == null) return "0";
        JSONArray pes = new JSONArray();
        pes.put("Full Time");
        if (match.sp.equals("1")) pes.put("1st Half");
        JSONObject answer = new JSONObject().put("mid", match.mid).put("sp", match.sp).put("ho", match.ho).put("gu", match.gu)
                .put("dat", match.dat).put("stt", day(match.dat)).put("res", new JSONObject()).put("ras", rates(match))
                .put("pes", pes).put("tp", pes.length()).put("lid", match.league.lid)
                .put("h2h", headToHead(match).length() > 0 ? "1" : "0");
        if (match.stream) answer.put("str", "http://203.0.113.10/android16/stream.jsp?sp=" + match.sp + "&mid=" + match.mid);
        return answer.toString();
    }

    private static JSONArray headToHead(Match match) throws Exception {
        JSONArray mas = new JSONArray();
        for (String[] r : match.league.results) {
            if ((r[1].equals(match.ho) && r[2].equals(match.gu)) || (r[1].equals(match.gu) && r[2].equals(match.ho))) mas.put(result(r));
        }
        return mas;
    }

    private static JSONObject result(String[] r) throws Exception {
        return new JSONObject().put("da", r[0]).put("ho", r[1]).put("gu", r[2]).put("hos", r[3]).put("gus", r[4]);
    }

    private String h2h(String mid) throws Exception {
        Match match = find(mid);
        if (match == null) return "0";
        JSONArray homas = new JSONArray(), gumas = new JSONArray();
        for (String[] r : match.league.results) {
            if (r[1].equals(match.ho) || r[2].equals(match.ho)) homas.put(result(r));
            if (r[1].equals(match.gu) || r[2].equals(match.gu)) gumas.put(result(r));
        }
        return new JSONObject().put("mas", new JSONObject().put("mas", headToHead(match)).put("homas", homas).put("gumas", gumas)).toString();
    }

    /** A league's table from its finished matches: 3 points a win (soccer), 1 a draw; basketball counts wins. */
    private String table(String lid) throws Exception {
        League league = leagues.get(lid);
        if (league == null) return "0";
        Map<String, int[]> rows = new LinkedHashMap<>(); // ma wi dr lo gf ga
        for (String[] r : league.results) {
            int hos = Integer.parseInt(r[3]), gus = Integer.parseInt(r[4]);
            count(rows, r[1], hos, gus);
            count(rows, r[2], gus, hos);
        }
        List<Map.Entry<String, int[]>> sorted = new ArrayList<>(rows.entrySet());
        sorted.sort((a, b) -> {
            int points = points(b.getValue()) - points(a.getValue());
            return points != 0 ? points : (b.getValue()[4] - b.getValue()[5]) - (a.getValue()[4] - a.getValue()[5]);
        });
        JSONArray lts = new JSONArray();
        for (Map.Entry<String, int[]> row : sorted) {
            int[] v = row.getValue();
            lts.put(new JSONObject().put("po", Integer.toString(points(v))).put("tna", row.getKey()).put("ma", Integer.toString(v[0]))
                    .put("wi", Integer.toString(v[1])).put("dr", Integer.toString(v[2])).put("lo", Integer.toString(v[3]))
                    .put("gf", Integer.toString(v[4])).put("ga", Integer.toString(v[5])).put("gd", Integer.toString(v[4] - v[5])));
        }
        return new JSONObject().put("co", league.co).put("na", league.na).put("lts", lts).toString();
    }

    private static void count(Map<String, int[]> rows, String team, int scored, int conceded) {
        int[] row = rows.computeIfAbsent(team, k -> new int[6]);
        row[0]++;
        row[scored > conceded ? 1 : scored == conceded ? 2 : 3]++;
        row[4] += scored;
        row[5] += conceded;
    }

    private static int points(int[] row) {
        return row[1] * 3 + row[2];
    }

    // ---- pages for web views

    private static final Map<String, String> EXPLAINED = Map.of(
            "2", "1X2: bet on the home win (1), a draw (X) or the guest win (2).",
            "3", "Over/Under: bet that the total goals or points are over or under the line.",
            "5", "Double Chance: two of the three outcomes win: 1X, 12 or X2.",
            "12", "Home/Away: bet on the home win (1) or the guest win (2); there is no draw.");

    private String formType(Server.Call call) {
        String text = EXPLAINED.get(call.form.getOrDefault("fty", ""));
        if (text == null) return null;
        String period = "1".equals(call.form.get("pe")) ? " Only the first half counts." : " The full time counts.";
        call.contentType = "text/html; charset=UTF-8";
        return "<html><body><p>" + text + period + "</p></body></html>";
    }

    private String stream(Server.Call call) {
        Match match = matches.get(call.form.getOrDefault("mid", ""));
        if (match == null || !match.stream) return null;
        call.contentType = "text/html; charset=UTF-8";
        return "<html><body><h1>" + match.ho + " - " + match.gu + "</h1><video src=\"live/" + match.mid + ".m3u8\" autoplay></video></body></html>";
    }

    // ---- mix

    // mix games: ty, text, picks; stakes: cty, fr, reward
    static final String[][] MIX_GAMES = {{"21", "Mix 3", "3"}, {"22", "Mix 5", "5"}};
    static final String[][] MIX_STAKES = {{"2", "10", "60"}, {"2", "50", "300"}, {"3", "1", "6"}};

    private JSONArray mixGames() throws Exception {
        JSONArray games = new JSONArray();
        int count = matchesOf("1").size();
        for (String[] mix : MIX_GAMES) {
            int picks = Integer.parseInt(mix[2]);
            JSONArray am = new JSONArray();
            for (String[] stake : MIX_STAKES) {
                double re = Double.parseDouble(stake[2]) * (picks == 3 ? 1 : 4);
                am.put(new JSONObject().put("cty", stake[0]).put("fr", stake[1]).put("re", Double.toString(re)).put("mic", stake[1]).put("mac", stake[1]));
            }
            JSONObject game = new JSONObject().put("ty", mix[0]).put("tyt", mix[1]).put("mic", picks).put("mac", picks).put("am", am)
                    .put("amcty", "2").put("amfr", "10").put("da", day(System.currentTimeMillis())).put("re", "");
            for (int ty = 2; ty <= 12; ty++) game.put("ty" + ty, ty == 2 || ty == 3 || ty == 5 ? count : 0);
            games.put(game);
        }
        return games;
    }

    private String addMix(Server.Call call) throws Exception {
        User user = call.user;
        if (user == null) return "2";
        JSONObject pa = call.pa;
        String[] game = null;
        for (String[] mix : MIX_GAMES) {
            if (mix[0].equals(pa.optString("ty"))) game = mix;
        }
        if (game == null) return new JSONObject().put("s", "4").toString();
        JSONArray fo = new JSONArray(pa.optString("fo", "[]"));
        String ph = pa.optString("ph"), cty = pa.optString("cty");
        int picks = Integer.parseInt(game[2]);
        String status = check(fo, ph, picks, picks);
        if (status != null) return new JSONObject().put("s", status).toString();
        double fr = Double.parseDouble(pa.optString("fr", "0")), am = Double.parseDouble(pa.optString("am", "0"));
        String[] stake = null;
        for (String[] s : MIX_STAKES) {
            if (s[0].equals(cty) && Double.parseDouble(s[1]) == fr) stake = s;
        }
        if (stake == null || am != fr) return new JSONObject().put("s", "8").toString();
        for (JSONObject ticket : tickets) {
            if (ticket.getString("uc").equals(user.uc) && ticket.getString("gtyp").equals("2") && ticket.getString("ph").equals(ph)
                    && sameMatches(ticket.getJSONArray("fo"), fo)) return "4";
        }
        double re = Double.parseDouble(stake[2]) * (picks == 3 ? 1 : 4);
        JSONObject ticket = ticket(user, "2", "", cty, fr, am, ph, fo, re);
        JSONObject answer = new JSONObject().put("da", new JSONArray().put(new JSONObject().put("tid", ticket.getString("tid")))).put("act", "1");
        if (balance(user, cty) < am) return answer.put("s", "9").toString();
        pay(user, cty, am);
        ticket.put("st", "1");
        return answer.put("s", "1").toString();
    }
}
