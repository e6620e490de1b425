// Stand-in for the app's REST backend, which can't be had here: the files the app uploaded
// (profile and cover photos, the media of v2/upload), served at the URLs the server gave them.
//   GET /media/{key}   -> the file's bytes ("17.jpg" as ServerState.storeUpload answered); 404
//                         for an unknown key
package com.peltevio.pointblank.backend.api;

import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.model.ServerState;

import java.net.URLConnection;

public final class MediaFileEndpoints {

    private MediaFileEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.get("/media/{key}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                String key = request.pathParam("key");
                byte[] bytes = state.upload(key);
                if (bytes == null) {
                    throw new ApiException(ApiException.NOT_FOUND, "No such file");
                }
                String type = URLConnection.guessContentTypeFromName(key);
                return Response.bytes(bytes, type != null ? type : "application/octet-stream");
            }
        });
    }
}
