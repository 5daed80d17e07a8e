/*
 * Stand-in for the PIN mailer server (www.pinmailer.example), which can't be had here. LockScreen's
 * "Forgot PIN?" GETs /webserver/pvl_pinmailer.php?command=forgotPassword&email=...&key=... over
 * HTTPS; for a well-formed email and a non-empty key this sends the mail by writing it, to that
 * address and holding the PIN, into the outbox folder, and answers SUCCESS. Anything else gets an
 * error answer. Run on its own (README): java stubs/pinmailer/PinMailer.java KEYSTORE OUTBOX [PORT]
 * It listens on the loopback only; build/prepare.sh makes the keystore and the hosts file that
 * points the server's name at this machine.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PinMailer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    public static void main(String[] args) throws Exception {
        Path outbox = Paths.get(args[1]);
        Files.createDirectories(outbox);
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;

        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/webserver/pvl_pinmailer.php", exchange -> handle(exchange, outbox));
        server.start();
        System.out.println("PIN mailer stand-in listening on 127.0.0.1:" + port + ", outbox " + outbox.toAbsolutePath());
    }

    private static void handle(HttpExchange exchange, Path outbox) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String email = query.getOrDefault("email", "");
        String key = query.getOrDefault("key", "");
        if (!"forgotPassword".equals(query.get("command"))) {
            answer(exchange, 400, "ERROR: unknown command");
        } else if (!EMAIL.matcher(email).matches() || key.isEmpty()) {
            answer(exchange, 400, "ERROR: email and key are required");
        } else {
            String mail = "To: " + email + "\nSubject: Your PIN\n\nYour PIN is " + key + "\n";
            Files.write(outbox.resolve(System.currentTimeMillis() + "-" + email + ".eml"), mail.getBytes(StandardCharsets.UTF_8));
            answer(exchange, 200, "SUCCESS");
        }
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
