/*
 * Stand-in for the web host that the app's JSON links point at: a small static HTTP server on this
 * machine that serves the files of one folder. In served .json files "{webhost}" stands for the
 * server's own address, so that sample links point back at it.
 */
package stubs.webhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

public class StaticServer {
    private final HttpServer server;
    private final Path root;
    private final String host;

    /** host and port come from the caller's settings; port 0 takes a free port. */
    public StaticServer(Path root, String host, int port) throws IOException {
        this.root = root;
        this.host = host;
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::serve);
        // Each request on its own thread, as a web host serves them side by side.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://" + host + ":" + server.getAddress().getPort();
    }

    /** The text with "{webhost}" replaced by this server's address. */
    public String fill(String text) {
        return text.replace("{webhost}", url());
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
        int status = Files.isRegularFile(file) ? 200 : 404;
        byte[] body = status == 404 ? new byte[0] : Files.readAllBytes(file);
        if (file.toString().endsWith(".json") && status == 200) {
            body = fill(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
