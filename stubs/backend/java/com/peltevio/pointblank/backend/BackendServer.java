// Stand-in for the app's REST backend, which can't be had here: a small HTTP server on 127.0.0.1
// that answers the app's API calls from state kept in memory. The app is pointed at it with the
// system property pointblank.api.url=<the URL start() returns>.
//   java -cp <classes>:<gson> com.peltevio.pointblank.backend.BackendServer [port]
// starts it (port 0 or none: any free port) and prints its URL.
package com.peltevio.pointblank.backend;

import com.google.gson.Gson;
import com.peltevio.pointblank.backend.api.AccountEndpoints;
import com.peltevio.pointblank.backend.api.QuestionEndpoints;
import com.peltevio.pointblank.backend.api.PostEndpoints;
import com.peltevio.pointblank.backend.api.DiscoverEndpoints;
import com.peltevio.pointblank.backend.api.FeedEndpoints;
import com.peltevio.pointblank.backend.api.InboxEndpoints;
import com.peltevio.pointblank.backend.api.NotificationEndpoints;
import com.peltevio.pointblank.backend.api.AutocompleteEndpoints;
import com.peltevio.pointblank.backend.api.MessageEndpoints;
import com.peltevio.pointblank.backend.api.AnnouncementEndpoints;
import com.peltevio.pointblank.backend.api.ProfileEndpoints;
import com.peltevio.pointblank.backend.api.SettingsEndpoints;
import com.peltevio.pointblank.backend.api.PushEndpoints;
import com.peltevio.pointblank.backend.api.AnalyticsEndpoints;
import com.peltevio.pointblank.backend.api.RiffsyEndpoints;
import com.peltevio.pointblank.backend.api.SuggestedMediaEndpoints;
import com.peltevio.pointblank.backend.api.ProfilePageEndpoints;
import com.peltevio.pointblank.backend.api.FollowEndpoints;
import com.peltevio.pointblank.backend.api.PeopleListEndpoints;
import com.peltevio.pointblank.backend.api.EditProfileEndpoints;
import com.peltevio.pointblank.backend.api.PhoneEndpoints;
import com.peltevio.pointblank.backend.api.FindFriendsEndpoints;
import com.peltevio.pointblank.backend.api.MediaFileEndpoints;
import com.peltevio.pointblank.backend.api.OnboardingEndpoints;
import com.peltevio.pointblank.backend.api.TopicEndpoints;
import com.peltevio.pointblank.backend.api.QuestionSearchEndpoints;
import com.peltevio.pointblank.backend.api.TopicSearchEndpoints;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.model.Seed;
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
        QuestionEndpoints.register(router, state);
        PostEndpoints.register(router, state);
        DiscoverEndpoints.register(router, state);
        FeedEndpoints.register(router, state);
        NotificationEndpoints.register(router, state);
        InboxEndpoints.register(router, state);
        ProfileEndpoints.register(router, state);
        SettingsEndpoints.register(router, state);
        PushEndpoints.register(router, state);
        AnalyticsEndpoints.register(router, state);
        RiffsyEndpoints.register(router, state);
        SuggestedMediaEndpoints.register(router, state);
        MessageEndpoints.register(router, state);
        AutocompleteEndpoints.register(router, state);
        ProfilePageEndpoints.register(router, state);
        FollowEndpoints.register(router, state);
        PeopleListEndpoints.register(router, state);
        EditProfileEndpoints.register(router, state);
        PhoneEndpoints.register(router, state);
        FindFriendsEndpoints.register(router, state);
        MediaFileEndpoints.register(router, state);
        OnboardingEndpoints.register(router, state);
        TopicEndpoints.register(router, state);
        QuestionSearchEndpoints.register(router, state);
        TopicSearchEndpoints.register(router, state);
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
                body = response.getBytes() == null ? gson.toJson(response.getBody()) : null;
            }
            byte[] bytes = body != null ? body.getBytes(StandardCharsets.UTF_8) : response.getBytes();
            exchange.getResponseHeaders().set("Content-Type",
                    body != null ? "application/json; charset=utf-8" : response.getContentType());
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
        Seed.topics(backend.getState());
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
