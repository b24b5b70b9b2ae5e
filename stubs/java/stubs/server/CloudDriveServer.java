/*
 * Stand-in for the cloud drive's web API (Jianguoyun) that CloudSync and LoginTask call, under
 * <base>/d/...: login with a session cookie, getUserInfo, browse, dlink + download, upload.
 * One account, files held in memory by full path ("/MATBACKUP.zip"). JDK only, 127.0.0.1.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class CloudDriveServer {
    private static final String COOKIE = "umn_session";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String email;
    private final String password;
    private final String sandboxId = randomId(8);
    private final String magic = randomId(16);
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> downloadTokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** port 0 picks any free port. */
    public CloudDriveServer(String email, String password, int port) throws IOException {
        this.email = email;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bytes stored under a full path such as "/MATBACKUP.zip", or null. */
    public byte[] getFile(String path) {
        byte[] data = files.get(path);
        return data == null ? null : data.clone();
    }

    public void putFile(String path, byte[] data) {
        files.put(path, data.clone());
    }

    private static String randomId(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = Http.decode(ex.getRequestURI().getRawPath(), false);
            String method = ex.getRequestMethod();
            Map<String, String> q = Http.query(ex);
            if (path.equals("/d/login") && method.equals("POST")) {
                login(ex);
            } else if (path.equals("/d/ajax/userop/getUserInfo")) {
                if (hasSession(ex)) {
                    Http.json(ex, 200, "{\"sandboxes\":[{\"sandboxId\":" + Http.quote(sandboxId)
                            + ",\"magic\":" + Http.quote(magic) + "}]}");
                } else {
                    Http.json(ex, 401, "{\"errorCode\":\"UnAuthorized\"}");
                }
            } else if (path.startsWith("/d/dl/")) {
                String file = downloadTokens.get(path.substring("/d/dl/".length()));
                byte[] data = file == null ? null : files.get(file);
                if (data == null) Http.json(ex, 404, "{\"errorCode\":\"FileNotFound\"}");
                else Http.send(ex, 200, "application/octet-stream", data);
            } else if (!path.startsWith("/d/ajax/")) {
                Http.json(ex, 404, "{\"errorCode\":\"NotFound\"}");
            } else if (!sandboxId.equals(q.get("sndId")) || !magic.equals(q.get("sndMagic"))) {
                Http.json(ex, 403, "{\"errorCode\":\"AccessDenied\"}");
            } else if (path.equals("/d/ajax/browse") || path.startsWith("/d/ajax/browse/")) {
                browse(ex, path.substring("/d/ajax/browse".length()));
            } else if (path.equals("/d/ajax/dlink")) {
                String file = q.get("path");
                if (file == null || !files.containsKey(file)) {
                    Http.json(ex, 404, "{\"errorCode\":\"FileNotFound\"}");
                } else {
                    String token = randomId(12);
                    downloadTokens.put(token, file);
                    Http.json(ex, 200, "{\"url\":" + Http.quote("/d/dl/" + token) + "}");
                }
            } else if (path.equals("/d/ajax/fileops/uploadXHRV2") && method.equals("POST")) {
                String dir = q.get("path");
                String name = q.get("name");
                if (dir == null || name == null || name.isEmpty() || name.contains("/")) {
                    Http.json(ex, 400, "{\"errorCode\":\"BadRequest\"}");
                    return;
                }
                files.put((dir.endsWith("/") ? dir : dir + "/") + name, Http.readBody(ex));
                Http.json(ex, 200, "{\"ok\":true}");
            } else {
                Http.json(ex, 404, "{\"errorCode\":\"NotFound\"}");
            }
        } catch (RuntimeException e) {
            Http.json(ex, 500, "{\"errorCode\":" + Http.quote(e.toString()) + "}");
        }
    }

    private void login(HttpExchange ex) throws IOException {
        String body = new String(Http.readBody(ex), StandardCharsets.ISO_8859_1);
        Map<String, String> form = Http.params(body, true);
        if (email.equals(form.get("login_email")) && password.equals(form.get("login_password"))) {
            String id = randomId(16);
            sessions.add(id);
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
            Http.send(ex, 200, "text/html; charset=utf-8", "<html><body>logged in</body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            Http.send(ex, 200, "text/html; charset=utf-8", "<html><body>wrong email or password</body></html>".getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean hasSession(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.contains(kv[1])) return true;
            }
        }
        return false;
    }

    /** Lists the names directly inside folder ("/" or "" is the root); sub-folders appear once. */
    private void browse(HttpExchange ex, String folder) throws IOException {
        String prefix = folder.endsWith("/") ? folder : folder + "/";
        if (!prefix.startsWith("/")) prefix = "/" + prefix;
        Set<String> names = new TreeSet<>();
        for (String p : files.keySet()) {
            if (!p.startsWith(prefix)) continue;
            String rest = p.substring(prefix.length());
            int slash = rest.indexOf('/');
            names.add(slash < 0 ? rest : rest.substring(0, slash));
        }
        if (names.isEmpty() && !prefix.equals("/")) {
            Http.json(ex, 404, "{\"errorCode\":\"PathNotExist\"}");
            return;
        }
        StringJoiner contents = new StringJoiner(",", "{\"contents\":[", "]}");
        for (String n : names) contents.add("{\"name\":" + Http.quote(n) + "}");
        Http.json(ex, 200, contents.toString());
    }

    /** args: email password [port] (default 8090). */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: CloudDriveServer <email> <password> [port]");
            System.exit(2);
        }
        CloudDriveServer s = new CloudDriveServer(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 8090);
        s.start();
        System.out.println("CloudDriveServer on http://127.0.0.1:" + s.getPort() + "/d/ (account " + args[0] + ")");
    }
}
