package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in server's answers for dice, lottery, slot: game types and machines, draws that close at their
 * end time and are drawn at random, tickets and spins paid from the user's coins (cty 2) or gems (cty 3),
 * rewards by the odds sent, and a blank placeholder for the slot symbol images.
 */
public class GamePage implements Server.Page {
    /** Length of a dice and of a lottery draw, from its opening to its end time. */
    public static final long DICE_TIME = 60000, LOTTERY_TIME = 300000;
    /** How many draws or ticket groups one page of a history list holds. */
    static final int PAGE = 10;
    /** A 1x1 transparent PNG: the slot symbol images. */
    static final byte[] IMAGE = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAAC0lEQVR4nGNgAAIAAAUAAXpeqz8AAAAASUVORK5CYII=");

    /** the page the server made (tests read what it stored) */
    public static GamePage game;
    private static long skew;
    private Server server;
    private final Random random = new Random();
    private int nextId = 1;

    /** A dice or lottery game type: how many dice/numbers are picked, out of how many numbers (6 for dice). */
    public static class Type {
        public final String ty, tyt;
        public final int nu, tnu;
        /** score (hits) -> odds, best first */
        public final int[][] res;

        Type(String ty, String tyt, int nu, int tnu, int[][] res) {
            this.ty = ty;
            this.tyt = tyt;
            this.nu = nu;
            this.tnu = tnu;
            this.res = res;
        }
    }

    /** One draw of a type: open until edt, then drawn (ke). */
    public static class Draw {
        public final Type type;
        public final String id, code;
        public final long edt, ti;
        public List<String> ke;
        public final List<Ticket> tickets = new ArrayList<>();

        Draw(Type type, String id, String code, long edt, long ti) {
            this.type = type;
            this.id = id;
            this.code = code;
            this.edt = edt;
            this.ti = ti;
        }
    }

    /** A user's ticket on a draw: the picked numbers, the stake, then the hits, reward and status (1 open, 3 won, 4 lost). */
    public static class Ticket {
        public final String id, code, uc, cty, am;
        public final List<String> nus;
        public int sc, st = 1;
        public double re;

        Ticket(String id, String code, String uc, List<String> nus, String cty, String am) {
            this.id = id;
            this.code = code;
            this.uc = uc;
            this.nus = nus;
            this.cty = cty;
            this.am = am;
        }
    }

    /** A slot machine: symbols, columns, and reward lines (symbol per column, 0 = any) -> odds, best first. */
    public static class Machine {
        public final String sid, na;
        public final int it, co;
        public final int[][] keys;
        public final int[] odds;

        Machine(String sid, String na, int it, int co, int[][] keys, int[] odds) {
            this.sid = sid;
            this.na = na;
            this.it = it;
            this.co = co;
            this.keys = keys;
            this.odds = odds;
        }
    }

    /** One spin of a user on a machine. */
    public static class Spin {
        public final String id, uc, sid, cty, am;
        public final List<Integer> ke;
        public final double re;

        Spin(String id, String uc, String sid, List<Integer> ke, String cty, String am, double re) {
            this.id = id;
            this.uc = uc;
            this.sid = sid;
            this.ke = ke;
            this.cty = cty;
            this.am = am;
            this.re = re;
        }
    }

    public final List<Type> diceTypes = List.of(
            new Type("1", "Dice 1", 1, 6, new int[][]{{1, 5}}),
            new Type("2", "Dice 2", 2, 6, new int[][]{{2, 30}, {1, 2}}),
            new Type("3", "Dice 3", 3, 6, new int[][]{{3, 150}, {2, 10}, {1, 1}}));
    public final List<Type> lotteryTypes = List.of(
            new Type("1", "Lotto 3/20", 3, 20, new int[][]{{3, 500}, {2, 20}, {1, 1}}),
            new Type("2", "Lotto 5/40", 5, 40, new int[][]{{5, 10000}, {4, 500}, {3, 20}, {2, 2}}));
    public final List<Machine> machines = List.of(
            new Machine("1", "Fruits", 6, 3, new int[][]{{6, 6, 6}, {5, 5, 5}, {4, 4, 4}, {3, 3, 3}, {2, 2, 2}, {1, 1, 1}, {6, 6, 0}, {6, 0, 0}},
                    new int[]{100, 50, 25, 15, 10, 5, 3, 1}));
    /** the stakes a user may choose, [cty, am] */
    static final String[][] AMOUNTS = {{"2", "10"}, {"2", "50"}, {"2", "100"}, {"3", "1"}, {"3", "5"}};

    /** all draws of dice ("d") and lottery ("l"), oldest first, by the type key "d1", "l2"... */
    public final Map<String, List<Draw>> draws = new HashMap<>();
    public final List<Spin> spins = new ArrayList<>();

    /** Lets time pass on the stand-in (draws close at their end time). */
    GamePage() {
        game = this;
    }

    public static synchronized void pass(long millis) {
        skew += millis;
    }

    static synchronized long now() {
        return System.currentTimeMillis() + skew;
    }

    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        this.server = server;
        String page = call.path.substring(call.path.lastIndexOf('/') + 1);
        if (page.startsWith("slot_")) { // a slot symbol image
            call.body = IMAGE;
            call.contentType = "image/png";
            return "";
        }
        switch (page) {
            case "dice.jsp":
                return draw(call, "d", diceTypes, "dtid", "did", "dc", "dts", "dtc");
            case "lottery.jsp":
                return draw(call, "l", lotteryTypes, "ltid", "lid", "lc", "lts", "ltc");
            case "slot.jsp":
                return slot(call);
            case "user.jsp":
                if (!call.on().equals("19") || call.user == null) return null;
                // the user's game tickets: ty1 lottery, ty2 dice
                return new JSONObject().put("ty1", count("l", call.user.uc)).put("ty2", count("d", call.user.uc)).toString();
            default:
                return null;
        }
    }

    /** Dice and lottery: the same operations, with their own names for the draw and ticket fields. */
    private String draw(Server.Call call, String game, List<Type> types, String ticketIdName, String idName, String codeName, String ticketsName, String ticketCodeName) throws Exception {
        JSONObject pa = call.pa;
        String uc = call.user != null ? call.user.uc : "";
        switch (call.on()) {
            case "1": { // the types
                JSONArray answer = new JSONArray();
                for (Type type : types) {
                    answer.put(new JSONObject().put("ty", type.ty).put("tyt", type.tyt).put("nu", type.nu).put("res", res(type)));
                }
                return answer.toString();
            }
            case "2": { // the open draw of a type (or of a ticket), with the stakes and rewards
                Type type = find(types, pa.optString("ty"));
                Draw ticketDraw = findTicketDraw(game, pa.optString(ticketIdName));
                if (ticketDraw != null) type = ticketDraw.type;
                if (type == null) type = types.get(0);
                Draw draw = open(game, type);
                JSONArray ams = new JSONArray();
                for (String[] amount : AMOUNTS) ams.put(new JSONObject().put("cty", amount[0]).put("am", amount[1]));
                return new JSONObject().put("ty", type.ty).put("tyt", type.tyt).put("ams", ams).put("amscty", AMOUNTS[0][0])
                        .put("amsam", AMOUNTS[0][1]).put(codeName, draw.code).put("nu", type.nu).put("tnu", type.tnu)
                        .put("edt", draw.edt).put("n", now()).put("ti", draw.ti).put("res", res(type)).put(idName, draw.id).toString();
            }
            case "3": { // a ticket: s 1 placed, 2 not signed in, 4 draw closed, 6 numbers, 7 amount, 8 balance too low
                if (call.user == null) return new JSONObject().put("s", "2").toString();
                Draw draw = findDraw(game, pa.optString(idName));
                if (draw == null || draw.ke != null || now() >= draw.edt) return new JSONObject().put("s", "4").toString();
                JSONArray numbers = new JSONArray(pa.optString("nus", "[]"));
                List<String> nus = new ArrayList<>();
                for (int i = 0; i < numbers.length(); i++) nus.add(numbers.getString(i));
                if (nus.size() != draw.type.nu || !valid(game, draw.type, nus)) return new JSONObject().put("s", "6").toString();
                String cty = pa.optString("cty"), am = pa.optString("am");
                if (!amount(cty, am)) return new JSONObject().put("s", "7").toString();
                if (!pay(call.user, cty, Double.parseDouble(am))) {
                    return new JSONObject().put("s", "8").put("act", "0").put("da", new JSONObject().put(ticketIdName, "")).toString();
                }
                String id = String.valueOf(nextId++);
                Ticket ticket = new Ticket(id, String.valueOf(500000 + Integer.parseInt(id)), uc, nus, cty, am);
                draw.tickets.add(ticket);
                return new JSONObject().put("s", "1").put("act", "0").put("da", new JSONObject().put(ticketIdName, id)).toString();
            }
            case "4": { // the user's tickets by draw, newest first, a page at a time; ty "0": all types
                List<Draw> mine = new ArrayList<>();
                for (Draw draw : all(game, types, pa.optString("ty"))) {
                    if (!mine(draw, uc).isEmpty()) mine.add(draw);
                }
                JSONArray answer = new JSONArray();
                for (Draw draw : page(mine, pa.optInt("pn", 1))) {
                    answer.put(draw(draw, uc, idName, codeName, ticketsName, ticketIdName, ticketCodeName).put("tyt", draw.type.tyt));
                }
                return answer.toString();
            }
            case "5": { // the past draws of a type, newest first, a page at a time
                List<Draw> drawn = new ArrayList<>();
                for (Draw draw : all(game, types, pa.optString("ty"))) {
                    if (draw.ke != null) drawn.add(draw);
                }
                JSONArray answer = new JSONArray();
                for (Draw draw : page(drawn, pa.optInt("pn", 1))) {
                    answer.put(new JSONObject().put(idName, draw.id).put(codeName, draw.code).put("ke", new JSONArray(draw.ke)));
                }
                return answer.toString();
            }
            case "6":   // the open draw and the last ones, with the user's tickets
            case "7": { // the open draw and the last ones
                Type type = find(types, pa.optString("ty"));
                if (type == null) return "0";
                open(game, type);
                List<Draw> list = draws.get(game + type.ty);
                JSONArray answer = new JSONArray();
                for (int i = list.size() - 1; i >= Math.max(0, list.size() - 5); i--) {
                    answer.put(draw(list.get(i), call.on().equals("6") ? uc : "", idName, codeName, ticketsName, ticketIdName, ticketCodeName));
                }
                return answer.toString();
            }
            default:
                return null;
        }
    }

    private JSONObject draw(Draw draw, String uc, String idName, String codeName, String ticketsName, String ticketIdName, String ticketCodeName) throws Exception {
        JSONArray tickets = new JSONArray();
        for (Ticket ticket : mine(draw, uc)) {
            tickets.put(new JSONObject().put(ticketIdName, ticket.id).put(ticketCodeName, ticket.code).put("nus", new JSONArray(ticket.nus))
                    .put("cty", ticket.cty).put("am", ticket.am).put("sc", ticket.sc).put("re", ticket.re).put("st", ticket.st));
        }
        return new JSONObject().put(idName, draw.id).put(codeName, draw.code).put("ke", draw.ke == null ? "" : new JSONArray(draw.ke))
                .put("res", res(draw.type)).put(ticketsName, tickets);
    }

    /** The open draw of a type; a draw past its end time is drawn and paid first, and the next one opened. */
    Draw open(String game, Type type) {
        List<Draw> list = draws.computeIfAbsent(game + type.ty, k -> new ArrayList<>());
        Draw last = list.isEmpty() ? null : list.get(list.size() - 1);
        if (last != null && now() < last.edt) return last;
        if (last != null) settle(game, last);
        long ti = game.equals("d") ? DICE_TIME : LOTTERY_TIME;
        String id = String.valueOf(nextId++);
        Draw draw = new Draw(type, id, String.valueOf(1000 + list.size() + 1), now() + ti, ti);
        list.add(draw);
        return draw;
    }

    private void settle(String game, Draw draw) {
        List<String> ke = new ArrayList<>();
        while (ke.size() < draw.type.nu) {
            String number = String.valueOf(1 + random.nextInt(draw.type.tnu));
            if (game.equals("d") || !ke.contains(number)) ke.add(number);
        }
        draw.ke = ke;
        for (Ticket ticket : draw.tickets) {
            ticket.sc = 0;
            for (int i = 0; i < ticket.nus.size(); i++) {
                if (game.equals("d") ? ticket.nus.get(i).equals(ke.get(i)) : ke.contains(ticket.nus.get(i))) ticket.sc++;
            }
            for (int[] line : draw.type.res) {
                if (line[0] == ticket.sc) ticket.re = Double.parseDouble(ticket.am) * line[1];
            }
            ticket.st = ticket.re > 0 ? 3 : 4;
            User user = server.users.get(ticket.uc);
            if (user != null && ticket.re > 0) {
                if (ticket.cty.equals("3")) user.ge += ticket.re;
                else user.co += ticket.re;
            }
        }
    }

    private String slot(Server.Call call) throws Exception {
        JSONObject pa = call.pa;
        switch (call.on()) {
            case "1": { // the machines
                JSONArray answer = new JSONArray();
                for (Machine machine : machines) {
                    answer.put(new JSONObject().put("sid", machine.sid).put("na", machine.na).put("im", "/android16/slot/" + machine.sid + "/slot_1.png").put("res", res(machine)));
                }
                return answer.toString();
            }
            case "2": { // a machine (or the machine of a spin), with the stakes, rewards and the user's winnings on it
                Machine machine = null;
                for (Spin spin : spins) {
                    if (spin.id.equals(pa.optString("ssid"))) machine = machine(spin.sid);
                }
                if (machine == null) machine = machine(pa.optString("sid"));
                if (machine == null) return "0";
                double treco = 0, trege = 0;
                for (Spin spin : spins) {
                    if (call.user != null && spin.uc.equals(call.user.uc) && spin.sid.equals(machine.sid)) {
                        if (spin.cty.equals("3")) trege += spin.re;
                        else treco += spin.re;
                    }
                }
                JSONArray ams = new JSONArray();
                for (String[] amount : AMOUNTS) ams.put(new JSONObject().put("cty", amount[0]).put("am", amount[1]));
                return new JSONObject().put("sid", machine.sid).put("it", machine.it).put("ams", ams).put("amscty", AMOUNTS[0][0])
                        .put("amsam", AMOUNTS[0][1]).put("itpa", "/android16/slot/" + machine.sid + "/slot_index.png").put("treco", treco)
                        .put("trege", trege).put("co", machine.co).put("res", res(machine)).toString();
            }
            case "3": { // a spin: s 1 spun, 2 not signed in, 4 machine, 6 amount, 7 balance too low
                if (call.user == null) return new JSONObject().put("s", "2").toString();
                Machine machine = machine(pa.optString("sid"));
                if (machine == null) return new JSONObject().put("s", "4").toString();
                String cty = pa.optString("cty"), am = pa.optString("am");
                if (!amount(cty, am)) return new JSONObject().put("s", "6").toString();
                if (!pay(call.user, cty, Double.parseDouble(am))) {
                    return new JSONObject().put("s", "7").put("act", "0").put("ssid", "").toString();
                }
                List<Integer> ke = new ArrayList<>();
                for (int i = 0; i < machine.co; i++) ke.add(1 + random.nextInt(machine.it));
                int odds = 0;
                for (int i = 0; i < machine.keys.length; i++) {
                    boolean match = true;
                    for (int c = 0; c < machine.co; c++) match &= machine.keys[i][c] == 0 || machine.keys[i][c] == ke.get(c);
                    if (match) odds = Math.max(odds, machine.odds[i]);
                }
                double re = Double.parseDouble(am) * odds;
                if (cty.equals("3")) call.user.ge += re;
                else call.user.co += re;
                Spin spin = new Spin(String.valueOf(nextId++), call.user.uc, machine.sid, ke, cty, am, re);
                spins.add(spin);
                return new JSONObject().put("s", "1").put("ke", new JSONArray(ke)).put("re", re).put("cty", cty).put("act", "0").put("ssid", spin.id).toString();
            }
            default:
                return null;
        }
    }

    private static JSONArray res(Type type) throws Exception {
        JSONArray res = new JSONArray();
        for (int[] line : type.res) res.put(new JSONObject().put("sc", line[0]).put("odds", line[1]));
        return res;
    }

    private static JSONArray res(Machine machine) throws Exception {
        JSONArray res = new JSONArray();
        for (int i = 0; i < machine.keys.length; i++) {
            JSONArray ke = new JSONArray();
            for (int key : machine.keys[i]) ke.put(key);
            res.put(new JSONObject().put("ke", ke).put("odds", machine.odds[i]));
        }
        return res;
    }

    private static boolean valid(String game, Type type, List<String> nus) {
        for (String number : nus) {
            int n;
            try {
                n = Integer.parseInt(number);
            } catch (NumberFormatException e) {
                return false;
            }
            if (n < 1 || n > type.tnu) return false;
            if (game.equals("l") && nus.indexOf(number) != nus.lastIndexOf(number)) return false;
        }
        return true;
    }

    private static boolean amount(String cty, String am) {
        for (String[] amount : AMOUNTS) {
            if (amount[0].equals(cty) && amount[1].equals(am)) return true;
        }
        return false;
    }

    /** Takes the stake from the user's coins or gems; false when they are too few. */
    private static boolean pay(User user, String cty, double am) {
        if (cty.equals("3")) {
            if (user.ge < am) return false;
            user.ge -= am;
        } else {
            if (user.co < am) return false;
            user.co -= am;
        }
        return true;
    }

    private static Type find(List<Type> types, String ty) {
        for (Type type : types) {
            if (type.ty.equals(ty)) return type;
        }
        return null;
    }

    private Machine machine(String sid) {
        for (Machine machine : machines) {
            if (machine.sid.equals(sid)) return machine;
        }
        return null;
    }

    Draw findDraw(String game, String id) {
        for (Map.Entry<String, List<Draw>> entry : draws.entrySet()) {
            if (!entry.getKey().startsWith(game)) continue;
            for (Draw draw : entry.getValue()) {
                if (draw.id.equals(id)) return draw;
            }
        }
        return null;
    }

    private Draw findTicketDraw(String game, String ticketId) {
        for (Map.Entry<String, List<Draw>> entry : draws.entrySet()) {
            if (!entry.getKey().startsWith(game)) continue;
            for (Draw draw : entry.getValue()) {
                for (Ticket ticket : draw.tickets) {
                    if (ticket.id.equals(ticketId)) return draw;
                }
            }
        }
        return null;
    }

    /** The draws of a type (all types for "0"), newest first, each past its end time drawn. */
    private List<Draw> all(String game, List<Type> types, String ty) {
        List<Draw> list = new ArrayList<>();
        for (Type type : types) {
            if (!ty.equals("0") && !type.ty.equals(ty)) continue;
            if (draws.containsKey(game + type.ty)) open(game, type);
            list.addAll(draws.getOrDefault(game + type.ty, new ArrayList<>()));
        }
        list.sort((a, b) -> Integer.parseInt(b.id) - Integer.parseInt(a.id));
        return list;
    }

    private static List<Draw> page(List<Draw> list, int pn) {
        int from = Math.min(list.size(), Math.max(0, (pn - 1) * PAGE));
        return list.subList(from, Math.min(list.size(), from + PAGE));
    }

    private static List<Ticket> mine(Draw draw, String uc) {
        List<Ticket> mine = new ArrayList<>();
        for (Ticket ticket : draw.tickets) {
            if (ticket.uc.equals(uc)) mine.add(ticket);
        }
        return mine;
    }

    private int count(String game, String uc) {
        int count = 0;
        for (Map.Entry<String, List<Draw>> entry : draws.entrySet()) {
            if (!entry.getKey().startsWith(game)) continue;
            for (Draw draw : entry.getValue()) count += mine(draw, uc).size();
        }
        return count;
    }
}
