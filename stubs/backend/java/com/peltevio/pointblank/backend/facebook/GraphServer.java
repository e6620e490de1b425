// Stand-in for Facebook's Graph API, which can't be had here: an HTTPS server on 127.0.0.1 that
// answers the one call the app makes of it,
//   GET /<version>/me/invitable_friends ?access_token&fields
//       -> {"data": [{id, name, picture: {data: {url}}}]}, the friends of the Facebook account
//       whose token is given, in the order added; an unknown token is Graph's OAuthException (400).
// Every other call (the Facebook SDK's own settings and events) is 404 in Graph's error shape.
// The app reaches it at https://graph.<domain> through the system property
// pointblank.facebook.domain=localhost:<port> (a client of it resolves graph.localhost to this
// machine); the certificate, made by keytool at build time (pom.xml), is in the keystore that the
// system property pointblank.facebook.keystore names.
package com.peltevio.pointblank.backend.facebook;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.Request;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class GraphServer {

    public static final String DOMAIN_PROPERTY = "pointblank.facebook.domain";
    public static final String KEYSTORE_PROPERTY = "pointblank.facebook.keystore";
    private static final char[] PASSWORD = "changeit".toCharArray();

    /**
     * The friends ({id, name}) of each Facebook account, by its access token.
     */
    private final Map<String, List<String[]>> friendsByToken = new HashMap<>();
    private HttpsServer server;

    /**
     * Makes the account of the token (if new) and gives it a friend.
     */
    public synchronized void addFriend(String token, String id, String name) {
        if (!friendsByToken.containsKey(token)) {
            friendsByToken.put(token, new ArrayList<String[]>());
        }
        friendsByToken.get(token).add(new String[]{id, name});
    }

    public synchronized void start(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context()));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * TLS with the keystore's key, trusting its certificate.
     */
    private static SSLContext context() throws Exception {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), new TrustManager[]{trustManager()}, null);
        return context;
    }

    /**
     * Trusts the certificate of this server, as a client of it must.
     */
    public static X509TrustManager trustManager() throws Exception {
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trustManagers.init(keys());
        return (X509TrustManager) trustManagers.getTrustManagers()[0];
    }

    private static KeyStore keys() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty(KEYSTORE_PROPERTY))) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status;
        JsonObject body = new JsonObject();
        Request request = new Request(exchange, null);
        synchronized (this) {
            List<String[]> friends = friendsByToken.get(request.query("access_token"));
            if (!request.path().endsWith("/me/invitable_friends")) {
                status = 404;
                body.add("error", error("Unknown path components: " + request.path(), "GraphMethodException", 2500));
            } else if (friends == null) {
                status = 400;
                body.add("error", error("Invalid OAuth access token.", "OAuthException", 190));
            } else {
                status = 200;
                JsonArray data = new JsonArray();
                for (String[] friend : friends) {
                    JsonObject url = new JsonObject();
                    url.addProperty("url", "http://media.example/fb/" + friend[0] + ".jpg");
                    JsonObject picture = new JsonObject();
                    picture.add("data", url);
                    JsonObject item = new JsonObject();
                    item.addProperty("id", friend[0]);
                    item.addProperty("name", friend[1]);
                    item.add("picture", picture);
                    data.add(item);
                }
                body.add("data", data);
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
        exchange.close();
    }

    private static JsonObject error(String message, String type, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        error.addProperty("code", code);
        return error;
    }
}
