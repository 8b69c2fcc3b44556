// Stand-in for the app's news server (normally reached over https): it serves the app config, curation list,
// notices, version, detail-url whitelist, flash news, on-air status, push topic list, and the pages and images,
// all as plain files from a data folder. In text files every "{base}" is replaced by this server's own address.
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NewsServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final String baseUrl;

    private NewsServer(HttpServer server, ExecutorService executor, Path dataDir) {
        this.server = server;
        this.executor = executor;
        this.dataDir = dataDir;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts serving dataDir on 127.0.0.1:port (0 = any free port). */
    public static NewsServer start(int port, Path dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "news-server");
            t.setDaemon(true);
            return t;
        });
        NewsServer ns = new NewsServer(http, pool, dataDir.toAbsolutePath().normalize());
        http.createContext("/", ns::handle);
        http.setExecutor(pool);
        http.start();
        return ns;
    }

    /** e.g. http://127.0.0.1:18080 (no trailing slash). */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(); // decoded, query string not included
            Path file = dataDir.resolve(path.replaceFirst("^/+", "")).normalize();
            if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
                send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = file.getFileName().toString();
            byte[] body = Files.readAllBytes(file); // read on every request: tests may change the files
            if (name.matches(".*\\.(json|html|js|txt)$")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8);
            }
            send(ex, 200, contentType(name), body);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Usage: java stubs/news-server/NewsServer.java PORT DATA_DIR */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java NewsServer.java PORT DATA_DIR");
            System.exit(2);
        }
        NewsServer ns = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println(ns.baseUrl());
    }
}
