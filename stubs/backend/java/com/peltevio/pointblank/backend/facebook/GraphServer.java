// Stand-in for Facebook's Graph API, which can't be had here: an HTTPS server on 127.0.0.1 that
// answers the calls the app makes of it for the account whose token is given (access_token):
//   GET  /<version>/me ?fields=id,name,cover -> the fields asked for, of the account; its cover is
//        {id, source (URL), offset_y}
//   GET  /<version>/me/picture ?redirect=false -> {"data": {"url"}}, the account's profile picture
//   GET  /<version>/me/invitable_friends -> {"data": [{id, name, picture: {data: {url}}}]}, the
//        friends of the account, in the order added
//   POST /<version>/me/apprequests ?to=<ids>&message -> {"request": id, "to": [ids]}; the request is
//        kept when every recipient is a friend of the account, else it is Graph's error (400)
//   GET  /pictures/<id> -> the bytes of a picture given with an account, at the URLs above
// An unknown token is Graph's OAuthException (400); every other call (the Facebook SDK's own
// settings and events) is 404 in Graph's error shape.
// The app reaches it at https://graph.<domain> through the system property
// pointblank.facebook.domain=localhost:<port> (a client of it resolves graph.localhost to this
// machine); the certificate, made by keytool at build time (pom.xml), is in the keystore that the
// system property pointblank.facebook.keystore names. The backend stand-in, run beside it in the
// same process, asks it for a token's account and that account's friends (accountId, friendIds).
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
import java.util.Arrays;
import java.util.Collections;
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
     * A Facebook account: its user id, name, pictures (indexes into pictures) and friends ({id,
     * name}).
     */
    private static class Account {
        String id;
        String name;
        int picture;
        int cover;
        int coverOffsetY;
        final List<String[]> friends = new ArrayList<>();
    }

    /**
     * An app request as kept: its id, the sender's user id, the recipients' ids and the message.
     */
    public static class AppRequest {
        public final String id;
        public final String from;
        public final List<String> to;
        public final String message;

        AppRequest(String id, String from, List<String> to, String message) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.message = message;
        }
    }

    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final List<byte[]> pictures = new ArrayList<>();
    private final List<AppRequest> requests = new ArrayList<>();
    private HttpsServer server;

    /**
     * Makes the account of the token, with its profile picture and its cover picture (the bytes
     * served), the cover shown offset_y percent from its top.
     */
    public synchronized void addAccount(String token, String id, String name, byte[] picture, byte[] cover, int coverOffsetY) {
        Account account = new Account();
        account.id = id;
        account.name = name;
        pictures.add(picture);
        account.picture = pictures.size() - 1;
        pictures.add(cover);
        account.cover = pictures.size() - 1;
        account.coverOffsetY = coverOffsetY;
        accountsByToken.put(token, account);
    }

    /**
     * Gives the account of the token a friend.
     */
    public synchronized void addFriend(String token, String id, String name) {
        accountsByToken.get(token).friends.add(new String[]{id, name});
    }

    /**
     * The user id of the token's account; null when the token is unknown.
     */
    public synchronized String accountId(String token) {
        Account account = accountsByToken.get(token);
        return account == null ? null : account.id;
    }

    /**
     * The user ids of the friends of the token's account; null when the token is unknown.
     */
    public synchronized List<String> friendIds(String token) {
        Account account = accountsByToken.get(token);
        return account == null ? null : friendIds(account);
    }

    private static List<String> friendIds(Account account) {
        List<String> ids = new ArrayList<>();
        for (String[] friend : account.friends) {
            ids.add(friend[0]);
        }
        return ids;
    }

    /**
     * The app requests kept, in the order sent.
     */
    public synchronized List<AppRequest> requests() {
        return new ArrayList<>(requests);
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
        Request request = new Request(exchange, "https://" + exchange.getRequestHeaders().getFirst("Host"));
        String call = request.path().replaceFirst("^/v[0-9.]+/", "");
        String token = param(request, "access_token");
        int status = 200;
        JsonObject body = new JsonObject();
        byte[] image = null;
        synchronized (this) {
            Account account = accountsByToken.get(token);
            if (call.startsWith("/pictures/")) {
                int index = Integer.parseInt(call.substring("/pictures/".length()));
                image = index >= 0 && index < pictures.size() ? pictures.get(index) : null;
                if (image == null) {
                    status = 404;
                    body.add("error", error("Unknown picture: " + call, "GraphMethodException", 2500));
                }
            } else if (!Arrays.asList("me", "me/picture", "me/invitable_friends", "me/apprequests").contains(call)) {
                status = 404;
                body.add("error", error("Unknown path components: " + request.path(), "GraphMethodException", 2500));
            } else if (account == null) {
                status = 400;
                body.add("error", error("Invalid OAuth access token.", "OAuthException", 190));
            } else {
                if (call.equals("me")) {
                    String fields = request.query("fields");
                    List<String> asked = Arrays.asList((fields == null ? "id,name" : fields).split(","));
                    body.addProperty("id", account.id);
                    if (asked.contains("name")) {
                        body.addProperty("name", account.name);
                    }
                    if (asked.contains("cover")) {
                        JsonObject cover = new JsonObject();
                        cover.addProperty("id", String.valueOf(account.cover));
                        cover.addProperty("source", request.url("/pictures/" + account.cover));
                        cover.addProperty("offset_y", account.coverOffsetY);
                        body.add("cover", cover);
                    }
                } else if (call.equals("me/picture")) {
                    JsonObject url = new JsonObject();
                    url.addProperty("url", request.url("/pictures/" + account.picture));
                    body.add("data", url);
                } else if (call.equals("me/invitable_friends")) {
                    JsonArray data = new JsonArray();
                    for (String[] friend : account.friends) {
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
                } else {
                    String to = param(request, "to");
                    List<String> recipients = to == null || to.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(to.split(","));
                    if (recipients.isEmpty() || !friendIds(account).containsAll(recipients)) {
                        status = 400;
                        body.add("error", error("(#100) Param to must be friends of the sender: " + to, "GraphMethodException", 100));
                    } else {
                        AppRequest sent = new AppRequest(String.valueOf(requests.size() + 1), account.id, recipients, param(request, "message"));
                        requests.add(sent);
                        JsonArray ids = new JsonArray();
                        for (String id : recipients) {
                            ids.add(id);
                        }
                        body.addProperty("request", sent.id);
                        body.add("to", ids);
                    }
                }
            }
        }
        if (image != null) {
            send(exchange, 200, "image/jpeg", image);
        } else {
            send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A parameter from the query, or from the body of a POST (the SDK sends these as a form).
     */
    private static String param(Request request, String name) throws IOException {
        String value = request.query(name);
        return value != null ? value : request.field(name);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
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
