// Stand-in for the app's REST backend, which can't be had here: maps method + path pattern
// ("/api/v2/profile/{user_id}") to a handler. Among the patterns that match a path, the one with
// the most literal segments wins, so "/api/profile/settings" beats "/api/profile/{username}".
package com.peltevio.pointblank.backend.http;

import com.peltevio.pointblank.backend.json.Envelopes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Router {

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] segments;
        final int literals;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            int count = 0;
            for (String segment : segments) {
                if (!isParam(segment)) {
                    count++;
                }
            }
            this.literals = count;
            this.handler = handler;
        }

        /**
         * The path parameters when the path fits the pattern, else null.
         */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (isParam(segments[i])) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), Request.decode(path[i]));
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }

        private static boolean isParam(String segment) {
            return segment.startsWith("{") && segment.endsWith("}");
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public void add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    public void get(String pattern, Handler handler) {
        add("GET", pattern, handler);
    }

    public void post(String pattern, Handler handler) {
        add("POST", pattern, handler);
    }

    public void put(String pattern, Handler handler) {
        add("PUT", pattern, handler);
    }

    public void delete(String pattern, Handler handler) {
        add("DELETE", pattern, handler);
    }

    /**
     * Runs the matching handler. An ApiException becomes its status with the error envelope; no
     * route gives 404 (405 when only the method differs); any other failure gives 500.
     */
    public Response dispatch(Request request) {
        String[] path = split(request.path());
        Route best = null;
        Map<String, String> bestParams = null;
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = route.match(path);
            if (params == null) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(request.method()) && (best == null || route.literals > best.literals)) {
                best = route;
                bestParams = params;
            }
        }
        if (best == null) {
            return pathKnown
                    ? new Response(405, Envelopes.error(405, "Method not allowed: " + request.method() + " " + request.path()))
                    : new Response(404, Envelopes.error(404, "Not found: " + request.path()));
        }
        request.setPathParams(bestParams);
        try {
            return best.handler.handle(request);
        } catch (ApiException e) {
            return new Response(e.getStatus(), Envelopes.error(e.getErrorCode(), e.getMessage()));
        } catch (Exception e) {
            return new Response(500, Envelopes.error(500, "Internal error: " + e));
        }
    }

    private static String[] split(String path) {
        String trimmed = path;
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/");
    }
}
