// Stand-in for the app's REST backend, which can't be had here: a small HTTP server on 127.0.0.1
// that answers the app's API calls from state kept in memory. The app is pointed at it with the
// system property pointblank.api.url=<the URL start() returns>.
//   java -cp <classes>:<gson> com.peltevio.pointblank.backend.BackendServer [port]
// starts it (port 0 or none: any free port) and prints its URL.
package com.peltevio.pointblank.backend;

import com.google.gson.Gson;
import com.peltevio.pointblank.backend.api.AccountEndpoints;
import com.peltevio.pointblank.backend.api.AnnouncementEndpoints;
import com.peltevio.pointblank.backend.api.ProfileEndpoints;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.model.ServerState;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /**
     * The system property the app reads for its API base URL.
     */
    public static final String API_URL_PROPERTY = "pointblank.api.url";

    private final ServerState state;
    private final Router router = new Router();
    private final Gson gson = new Gson();
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    public BackendServer() {
        this(new ServerState());
    }

    public BackendServer(ServerState state) {
        this.state = state;
        AnnouncementEndpoints.register(router, state);
        AccountEndpoints.register(router, state);
        ProfileEndpoints.register(router, state);
    }

    /**
     * Listens on 127.0.0.1 at the port (0: any free one) and returns the base URL, e.g.
     * "http://127.0.0.1:41234".
     */
    public synchronized String start(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public ServerState getState() {
        return state;
    }

    /**
     * One call at a time holds the state; the body is written out after.
     */
    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange, baseUrl);
            Response response;
            String body;
            synchronized (state) {
                response = router.dispatch(request);
                body = gson.toJson(response.getBody());
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            for (String cookie : response.getSetCookies()) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            }
            exchange.sendResponseHeaders(response.getStatus(), bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        final BackendServer backend = new BackendServer();
        String url = backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                backend.stop();
            }
        });
        System.out.println(url);
    }
}
