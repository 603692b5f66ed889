/*
 * Stand-in for the SDK's reporting backend (stubs/): a small HTTP server on this machine. It keeps
 * every request that it receives and answers GET requests from the files under its folder. Point
 * the SDK at it with the system property anyline.reporting.url (see getUrl).
 */
package stubs.reporting;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportingServer implements AutoCloseable {

    /** A request as it arrived. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;
        public final String authorization;

        Request(String method, String path, String body, String authorization) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.authorization = authorization;
        }
    }

    private final HttpServer server;
    private final File folder;
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    /** Listens on a free port of this machine. */
    public ReportingServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public List<Request> getRequests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        requests.add(new Request(exchange.getRequestMethod(), path, body, exchange.getRequestHeaders().getFirst("Authorization")));
        byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
        int code = 200;
        if ("GET".equals(exchange.getRequestMethod())) {
            File file = new File(folder, path);
            if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                answer = Files.readAllBytes(file.toPath());
            } else {
                code = 404;
                answer = new byte[0];
            }
        }
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
