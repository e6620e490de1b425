// Stand-in for the app's REST backend, which can't be had here: one incoming call, with readers for
// the path parameters, the query, the cookies and the body as the app's Retrofit interfaces send it
// (JSON @Body, @FormUrlEncoded fields, @Multipart parts).
package com.peltevio.pointblank.backend.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {

    private final HttpExchange exchange;
    private final String baseUrl;
    private final String path;
    private final Map<String, List<String>> query;
    private Map<String, String> pathParams = Collections.emptyMap();
    private byte[] body;
    private Map<String, List<String>> form;
    private List<Multipart.Part> parts;

    public Request(HttpExchange exchange, String baseUrl) {
        this.exchange = exchange;
        this.baseUrl = baseUrl;
        this.path = exchange.getRequestURI().getRawPath();
        this.query = parseUrlEncoded(exchange.getRequestURI().getRawQuery());
    }

    public String method() {
        return exchange.getRequestMethod().toUpperCase();
    }

    /**
     * The raw path, e.g. "/api/v2/profile/me".
     */
    public String path() {
        return path;
    }

    /**
     * The server's own base URL, e.g. "http://127.0.0.1:41234".
     */
    public String baseUrl() {
        return baseUrl;
    }

    void setPathParams(Map<String, String> pathParams) {
        this.pathParams = pathParams;
    }

    /**
     * The value of a {name} segment of the route pattern, URL-decoded.
     */
    public String pathParam(String name) {
        return pathParams.get(name);
    }

    /**
     * First value of a query parameter, or null.
     */
    public String query(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * A query parameter as an int; missing or not a number gives the default.
     */
    public int queryInt(String name, int defaultValue) {
        String value = query(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /**
     * The value of the named cookie from the Cookie headers, or null.
     */
    public String cookie(String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                    return pair.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    public byte[] body() throws IOException {
        if (body == null) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            body = out.toByteArray();
        }
        return body;
    }

    /**
     * The body as a JSON object (a Retrofit @Body). An empty body gives an empty object; anything
     * that is not a JSON object is a 400.
     */
    public JsonObject json() throws IOException, ApiException {
        String text = new String(body(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement element = new JsonParser().parse(text);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // answered below
        }
        throw new ApiException(ApiException.BAD_REQUEST, "The body is not a JSON object");
    }

    /**
     * The first value of a field sent as a form field (@Field) or as a multipart text part
     * (@Part), or null.
     */
    public String field(String name) throws IOException {
        List<String> values = fields(name);
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * Every value of a field; a Retrofit @Field List is sent as the name repeated.
     */
    public List<String> fields(String name) throws IOException {
        List<String> values = new ArrayList<>();
        String contentType = contentType();
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            if (form == null) {
                form = parseUrlEncoded(new String(body(), StandardCharsets.UTF_8));
            }
            List<String> formValues = form.get(name);
            if (formValues != null) {
                values.addAll(formValues);
            }
        } else if (contentType.startsWith("multipart/")) {
            for (Multipart.Part part : parts()) {
                if (name.equals(part.getName()) && part.getFilename() == null) {
                    values.add(part.text());
                }
            }
        }
        return values;
    }

    /**
     * The parts of a multipart body (files and text); empty for any other body.
     */
    public List<Multipart.Part> parts() throws IOException {
        if (parts == null) {
            String contentType = contentType();
            parts = contentType.startsWith("multipart/")
                    ? Multipart.parse(contentType, body())
                    : new ArrayList<Multipart.Part>();
        }
        return parts;
    }

    /**
     * The first part with the given name, or null.
     */
    public Multipart.Part part(String name) throws IOException {
        for (Multipart.Part part : parts()) {
            if (name.equals(part.getName())) {
                return part;
            }
        }
        return null;
    }

    /**
     * An absolute URL on this server: url("/api/v2/profile/7/media", "cursor", 5, "count", 5) gives
     * "http://127.0.0.1:41234/api/v2/profile/7/media?cursor=5&count=5". Null values are left out; a
     * path that carries a query already gets the pairs after it.
     */
    public String url(String path, Object... keyValues) {
        StringBuilder url = new StringBuilder(baseUrl).append(path);
        char separator = path.indexOf('?') < 0 ? '?' : '&';
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] == null) {
                continue;
            }
            url.append(separator).append(encode(String.valueOf(keyValues[i])))
                    .append('=').append(encode(String.valueOf(keyValues[i + 1])));
            separator = '&';
        }
        return url.toString();
    }

    private String contentType() {
        String contentType = header("Content-Type");
        return contentType == null ? "" : contentType.toLowerCase();
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, List<String>> parseUrlEncoded(String raw) {
        Map<String, List<String>> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> list = values.get(name);
            if (list == null) {
                list = new ArrayList<>();
                values.put(name, list);
            }
            list.add(value);
        }
        return values;
    }
}
