// Stand-in for the app's REST backend, which can't be had here: what a handler answers, a status,
// a JSON body (or a file's bytes with their content type) and the cookies to set.
package com.peltevio.pointblank.backend.http;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class Response {

    private final int status;
    private final JsonElement body;
    private byte[] bytes;
    private String contentType;
    private final List<String> setCookies = new ArrayList<>();

    public Response(int status, JsonElement body) {
        this.status = status;
        this.body = body;
    }

    /**
     * 200 with the given JSON as the whole body.
     */
    public static Response json(JsonElement body) {
        return new Response(200, body);
    }

    /**
     * 200 with a file's bytes as the whole body, e.g. an image served at the URL the server gave.
     */
    public static Response bytes(byte[] bytes, String contentType) {
        Response response = new Response(200, null);
        response.bytes = bytes;
        response.contentType = contentType;
        return response;
    }

    /**
     * Adds one Set-Cookie header, e.g. "session=ab12; Path=/; Max-Age=31536000; HttpOnly".
     */
    public Response withCookie(String setCookie) {
        setCookies.add(setCookie);
        return this;
    }

    public int getStatus() {
        return status;
    }

    public JsonElement getBody() {
        return body;
    }

    /**
     * The file's bytes, or null for a JSON answer.
     */
    public byte[] getBytes() {
        return bytes;
    }

    public String getContentType() {
        return contentType;
    }

    public List<String> getSetCookies() {
        return setCookies;
    }
}
