package standin;

import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A user of the stand-in server: its code and key, sign-in, balances and the statuses the app reads.
 */
public class User {
    public final String uc, ek;
    public String em, password, un;
    public double co, ge;
    // activation status ("0" = activated), gem status, alert shown before play
    public String ast = "0", gst = "1", al = "";
    public String cu = "USD", cus = "$", cud = "USD", cuds = "$";
    // gem value in the user's currency, and the fine for deleting an active ticket
    public String geam = "0.01", geamd = "0.01", defi = "0";
    // the codes of the users this user follows
    public final Set<String> follows = new LinkedHashSet<>();
    // the messaging token of the user's device
    public String token;

    User(String uc, String em, String password) {
        this.uc = uc;
        this.em = em;
        this.password = password;
        this.un = uc;
        StringBuilder key = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 24; i++) key.append((char) ('a' + random.nextInt(26)));
        this.ek = key.toString();
    }
}
