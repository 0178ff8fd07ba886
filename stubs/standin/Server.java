package standin;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's server, which can't be had: answers the app's requests on 127.0.0.1.
 * The JVM's proxy settings point the app's fixed addresses here; https comes as CONNECT and is spoken
 * with a self-signed certificate for those addresses. Users, balances and the rest are kept in memory.
 * Each {@link Page} answers the operations ("on") of the pages it is registered for; a page path is matched by its file name.
 */
public class Server {
    /** One request: the decrypted parameters "pa" of the user "uc", or the plain form of an unencrypted call. */
    public static class Call {
        public String host, path, method;
        public Map<String, String> form = new HashMap<>();
        public JSONObject pa = new JSONObject();
        /** set by a page that answers with bytes (an image) instead of text */
        public byte[] body;
        public String contentType = "text/plain; charset=UTF-8";
        public User user;
        /** whether the call came over TLS */
        public boolean secure;

        public String on() {
            return pa.optString("on");
        }
    }

    /** Answers the calls of some pages of the server; null: not its call. */
    public interface Page {
        String answer(Server server, Call call) throws Exception;
    }

    private static Server server;

    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Whether the last call of each page and operation (as "account.jsp 42") came over TLS. */
    public final Map<String, Boolean> secure = new ConcurrentHashMap<>();
    private final Map<String, List<Page>> pages = new HashMap<>();
    private ServerSocket serverSocket;
    private SSLContext sslContext;
    private String trustStore;
    private int nextCode = 100001;

    /** Starts the server once (per class loader) and points the JVM's proxies and trust at it. */
    public static synchronized Server start() throws Exception {
        if (server == null) {
            server = new Server();
            server.open();
        }
        server.point();
        return server;
    }

    private Server() {
        // the drawer
        page(new DrawerPage(), "user.jsp");

        // sign-in and account
        page(new SignInPage(), "connect.jsp", "user.jsp");

        // shared screens
        page(new SitePage(), "user.jsp", "message.jsp", "log.jsp", "aboutUs.jsp", "howToPlay.jsp", "privacy.jsp", "responsible.jsp", "rules.jsp", "terms.jsp", "XWin.apk");

        // friends, follows, rankings, feedback, review, adverts
        page(new SocialPage(), "friend.jsp", "follow.jsp", "game.jsp", "user.jsp", "account.jsp");

        // account, balances, bank
        page(new BalancePage(), "account.jsp", "user.jsp", "upload.php");

        // deposits
        page(new DepositPage(), "account.jsp");

        // withdrawals and agents
        page(new WithdrawalPage(), "withdrawal.jsp", "agent.jsp", "user.jsp", "agent.jpg");

        // dice, lottery, slot
        page(new GamePage(), "dice.jsp", "lottery.jsp", "slot.jsp", "user.jsp", "slot_1.png", "slot_2.png", "slot_3.png", "slot_4.png", "slot_5.png", "slot_6.png");

        // sport bets
        page(new SportPage(), "game.jsp", "form.jsp", "like.jsp", "formType.jsp", "stream.jsp");

        // sport jackpot and tickets
        page(new JackpotPage(), JackpotPage.files("game.jsp", "form.jsp"));

        // virtual soccer
        page(new VirtualPage(), VirtualPage.files("virtual_soccer.jsp", "virtual_soccer_form.jsp"));

        // notifications
        page(new NotificationPage(), "log.jsp", "admin.jsp", "follow.jsp", "account.jsp", "user.jsp");
    }

    private void page(Page page, String... names) {
        for (String name : names) pages.computeIfAbsent(name, n -> new ArrayList<>()).add(page);
    }

    /** The JVM's proxies and trust lead here (again: another Robolectric sandbox may have its own server). */
    private void point() {
        String port = String.valueOf(serverSocket.getLocalPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore);
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    private void open() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("standin").toFile();
        File store = new File(dir, "standin.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=standin",
                "-ext", "SAN=ip:203.0.113.1,ip:203.0.113.7,ip:203.0.113.10",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "standin".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        trustStore = store.getPath();
        Thread thread = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (Exception e) {
                    return;
                }
            }
        }, "standin");
        thread.setDaemon(true);
        thread.start();
    }

    /** A new user the server knows, with its own user code and key. */
    public synchronized User addUser(String email, String password) {
        User user = new User(String.valueOf(nextCode++), email, password);
        users.put(user.uc, user);
        return user;
    }

    public User findByEmail(String email) {
        for (User user : users.values()) {
            if (email.equalsIgnoreCase(user.em)) return user;
        }
        return null;
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String request = readLine(in);
            if (request == null) return;
            String[] parts = request.split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            OutputStream out = s.getOutputStream();
            if (parts[0].equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(s, parts[1].split(":")[0], s.getPort(), true);
                tls.setUseClientMode(false);
                serve(tls);
                return;
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            URI uri = new URI(parts[1]);
            Call call = new Call();
            call.method = parts[0];
            call.host = uri.getHost() != null ? uri.getHost() : headers.get("host");
            call.path = uri.getPath();
            call.secure = s instanceof SSLSocket;
            for (String pair : (new String(body, StandardCharsets.UTF_8) + "&" + uri.getRawQuery()).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) call.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String answer = route(call);
            byte[] bytes = call.body != null ? call.body : (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
            String status = answer == null && call.body == null ? "404 Not Found" : "200 OK";
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + call.contentType + "\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            /* the client went away */
        }
    }

    private String route(Call call) throws Exception {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        List<Page> named = pages.get(name);
        if (named == null) return null;
        if (call.form.containsKey("pa")) {
            call.user = users.get(call.form.getOrDefault("uc", ""));
            String json = decrypt(call.form.get("pa"), call.user != null ? call.user.ek : "");
            if (json == null) return "0";
            call.pa = new JSONObject(json);
        }
        secure.put(name + (call.on().isEmpty() ? "" : " " + call.on()), call.secure);
        synchronized (this) {
            for (Page page : named) {
                String answer = page.answer(this, call);
                if (answer != null) return answer;
            }
            return "0";
        }
    }

    /** The app's Util.decrypt: DESede with the key padded to 24 bytes, Base64 text. */
    static String decrypt(String value, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
