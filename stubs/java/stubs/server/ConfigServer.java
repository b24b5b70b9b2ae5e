/*
 * Stand-in for the app's config server (the host SearchActivity asks for block-rule files).
 * Serves the files of one folder on 127.0.0.1, JDK only:
 *   GET /?q=KEY      names of the files whose names contain KEY, sorted, one a line ("\n")
 *   GET /file/NAME   the bytes of that file (404 when missing or outside the folder)
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigServer {
    private final File dir;
    private final HttpServer server;

    /** port 0 picks any free port. */
    public ConfigServer(File dir, int port) throws IOException {
        this.dir = dir;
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

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                Http.text(ex, 405, "method not allowed\n");
                return;
            }
            String path = ex.getRequestURI().getRawPath();
            if (path.equals("/")) {
                search(ex, Http.query(ex).get("q"));
            } else if (path.startsWith("/file/")) {
                file(ex, Http.decode(path.substring("/file/".length()), false));
            } else {
                Http.text(ex, 404, "not found\n");
            }
        } catch (RuntimeException e) {
            Http.text(ex, 500, e.toString());
        }
    }

    private void search(HttpExchange ex, String key) throws IOException {
        List<String> names = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && (key == null || f.getName().contains(key))) names.add(f.getName());
            }
        }
        Collections.sort(names);
        Http.text(ex, 200, String.join("\n", names));
    }

    private void file(HttpExchange ex, String name) throws IOException {
        File f = new File(dir, name);
        boolean inside = !name.isEmpty() && !name.contains("/") && !name.contains("\\")
                && !name.equals(".") && !name.equals("..")
                && f.getCanonicalFile().getParentFile().equals(dir.getCanonicalFile());
        if (!inside || !f.isFile()) {
            Http.text(ex, 404, "not found\n");
            return;
        }
        Http.send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    /** args: folder [port] (default 8889). */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ConfigServer <folder> [port]");
            System.exit(2);
        }
        ConfigServer s = new ConfigServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8889);
        s.start();
        System.out.println("ConfigServer serving " + new File(args[0]).getAbsolutePath()
                + " on http://127.0.0.1:" + s.getPort() + "/");
    }
}
