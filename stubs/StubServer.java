// Stand-in for the game's online server (accounts, save backup, rankings, data sets; purchases are never paid).
// Start: java stubs/StubServer.java <port>   Client setting: MIDlet property Server-URL, e.g. http://127.0.0.1:8080/

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Speaks HttpSender's protocol: every request is a GET; "?firstConnection" opens a session, and the
 * request text comes URL-encoded in "input", cut into SPLIT_PART pieces when long (each piece but the
 * last is answered "&0&"). The request text is "operation.field.field..." with ints in decimal and
 * text and binary data in hex. A reply is an int status followed, on status 0, by the fields that
 * the client's RequestClient reads.
 */
public class StubServer {

    static final int OK = 0, NO_SAVE = 2, NOT_PAID = 1, NAME_TAKEN = 20, UNKNOWN_ACCOUNT = 21, BAD_NAME = 23,
            BAD_KEY = 24, NO_DATA = 25;

    static final class Account {
        final int id;
        final byte[] key;
        String name;
        String password;
        byte[] save;
        int score = -1;

        Account(int id, byte[] key, String name, String password) {
            this.id = id;
            this.key = key;
            this.name = name;
            this.password = password;
        }
    }

    /**
     * Accounts, saves and scores live only in this map, so a restart of the stub drops every
     * account and backup, which a real save-backup server does not do; ids come from the map size,
     * so the first account registered is 1.
     */
    final Map<Integer, Account> accounts = new HashMap<>();
    final Map<String, String[]> parts = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    int uploads;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = new StubServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", stub::exchange);
        server.start();
        System.out.println("stub server on port " + port);
    }

    void exchange(HttpExchange ex) throws IOException {
        byte[] body;
        try {
            body = answer(ex.getRequestURI().getRawQuery());
        } catch (Exception e) {
            e.printStackTrace();
            body = status(3).toByteArray();
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized byte[] answer(String query) throws IOException {
        if (query == null || query.equals("firstConnection")) {
            return "ok".getBytes();
        }
        Map<String, String> q = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        String input = q.getOrDefault("input", "");
        if (q.containsKey("SPLIT_PART")) {
            // the pieces are joined still encoded: an escape may be cut across two of them
            int part = Integer.parseInt(q.get("SPLIT_PART"));
            int count = Integer.parseInt(q.get("SPLIT_QUANTITY"));
            String[] pieces = parts.computeIfAbsent(q.get("SPLIT_RAND"), r -> new String[count]);
            pieces[part] = input;
            if (part < count - 1) {
                return "&0&".getBytes();
            }
            parts.remove(q.get("SPLIT_RAND"));
            input = String.join("", pieces);
        }
        String[] f = URLDecoder.decode(input, StandardCharsets.UTF_8).split("\\.", -1);
        System.out.println("request: " + f[0]);
        return handle(f).toByteArray();
    }

    ByteArrayOutputStream handle(String[] f) throws IOException {
        switch (f[0]) {
            case "register": {
                String name = text(f[1]);
                if (name.isEmpty()) {
                    return status(BAD_NAME);
                }
                for (Account a : accounts.values()) {
                    if (a.name.equals(name)) {
                        return status(NAME_TAKEN);
                    }
                }
                byte[] key = new byte[16];
                random.nextBytes(key);
                Account a = new Account(accounts.size() + 1, key, name, text(f[2]));
                accounts.put(a.id, a);
                ByteArrayOutputStream r = status(OK);
                DataOutputStream d = new DataOutputStream(r);
                d.writeInt(a.id);
                d.writeInt(key.length);
                d.write(key);
                return r;
            }
            case "data": {
                int kind = Integer.parseInt(f[1]);
                if (kind != 14) {
                    return status(NO_DATA);
                }
                // record 57: figures of the server, as the 16 ints the client reads (the last 12 unused)
                int ranked = ranking().size();
                ByteArrayOutputStream record = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(record);
                d.writeInt(accounts.size());
                d.writeInt(uploads);
                d.writeInt(ranked);
                d.writeInt(ranked == 0 ? 0 : ranking().get(0).score);
                d.write(new byte[12 * 4]);
                ByteArrayOutputStream r = status(OK);
                d = new DataOutputStream(r);
                d.writeInt(kind);
                d.writeInt(1);
                d.writeInt(57);
                d.writeInt(record.size());
                d.write(record.toByteArray());
                return r;
            }
            case "purchase":
                // Every field after the operation name is ignored, and each purchase is answered
                // with status 1 (NOT_PAID), so the client never sees a purchase succeed.
                return status(NOT_PAID);
        }
        // the other operations name an account: id, then key
        Account a = accounts.get(Integer.parseInt(f[1]));
        if (a == null) {
            return status(UNKNOWN_ACCOUNT);
        }
        if (!hex(a.key).equals(f[2])) {
            return status(BAD_KEY);
        }
        ByteArrayOutputStream r = status(OK);
        DataOutputStream d = new DataOutputStream(r);
        switch (f[0]) {
            case "login":
                a.name = text(f[3]);
                a.password = text(f[4]);
                break;
            case "text": {
                // kind 31: the leader of the ranking
                List<Account> top = ranking();
                d.writeInt(Integer.parseInt(f[3]));
                d.writeUTF(top.isEmpty() ? "" : "1. " + top.get(0).name + "  " + top.get(0).score);
                break;
            }
            case "upload":
                a.save = unhex(f[3]);
                uploads++;
                break;
            case "download":
                if (a.save == null) {
                    return status(NO_SAVE);
                }
                d.writeInt(0);
                d.writeInt(a.save.length);
                d.write(a.save);
                break;
            case "ranklogin":
                break;
            case "score":
                a.score = Math.max(a.score, Integer.parseInt(f[3]));
                d.writeInt(rankOf(a.score));
                break;
            case "list": {
                List<Account> top = ranking();
                d.writeInt(top.size());
                for (Account t : top) {
                    d.writeUTF(t.name);
                    d.writeInt(t.score);
                    d.writeInt(rankOf(t.score));
                }
                break;
            }
            default:
                return status(3);
        }
        return r;
    }

    /** Accounts with a score, best first. */
    List<Account> ranking() {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.score >= 0) {
                list.add(a);
            }
        }
        list.sort((x, y) -> y.score != x.score ? Integer.compare(y.score, x.score) : Integer.compare(x.id, y.id));
        return list;
    }

    /** Equal scores share a rank. */
    int rankOf(int score) {
        int rank = 1;
        for (Account a : accounts.values()) {
            if (a.score > score) {
                rank++;
            }
        }
        return rank;
    }

    static ByteArrayOutputStream status(int status) throws IOException {
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        new DataOutputStream(r).writeInt(status);
        return r;
    }

    static String text(String hex) {
        return new String(unhex(hex), StandardCharsets.UTF_8);
    }

    static byte[] unhex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
