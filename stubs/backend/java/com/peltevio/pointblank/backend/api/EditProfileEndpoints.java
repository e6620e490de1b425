// Stand-in for the app's REST backend, which can't be had here: changes to the signed-in user's
// own profile (401 without a session).
//   PUT /api/profile  multipart (KiwiOldApi.updateProfile): username, fullname, status,
//                     cover_photo_offset_y, and the files photo and cover_photo; each part sent
//                     replaces what the server keeps, the files are kept as uploads (served by
//                     MediaFileEndpoints)
//   PUT /api/profile  JSON {lang} (ProfileApi.changeLanguage)
// Both answer DataWrapper of the legacy profile as it now is. A username must have 1 to 16
// letters, digits or underscores and belong to no one else, a name must not be blank; otherwise
// the call is refused (400, nothing kept).
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Multipart;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.json.Envelopes;
import com.peltevio.pointblank.backend.json.ProfileJson;
import com.peltevio.pointblank.backend.model.Media;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class EditProfileEndpoints {

    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_]{1,16}");

    private EditProfileEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.put("/api/profile", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                if (request.parts().isEmpty()) {
                    JsonObject body = request.json();
                    if (body.has("lang") && !body.get("lang").isJsonNull()) {
                        me.lang = body.get("lang").getAsString();
                    }
                } else {
                    update(state, me, request);
                }
                return Response.json(Envelopes.data(ProfileJson.legacy(state, me, me)));
            }
        });
    }

    /**
     * Checks every part first, then keeps them all.
     */
    private static void update(ServerState state, User me, Request request) throws IOException, ApiException {
        String username = request.field("username");
        String fullname = request.field("fullname");
        String status = request.field("status");
        String offset = request.field("cover_photo_offset_y");
        if (username != null) {
            username = username.trim();
            if (!USERNAME.matcher(username).matches()) {
                throw new ApiException(ApiException.BAD_REQUEST,
                        "A username has 1 to 16 letters, digits or underscores");
            }
            User owner = state.userByUsername(username);
            if (owner != null && owner != me) {
                throw new ApiException(ApiException.CONFLICT, "This username is taken");
            }
        }
        if (fullname != null && fullname.trim().isEmpty()) {
            throw new ApiException(ApiException.BAD_REQUEST, "Name can't be empty");
        }
        int offsetY = 0;
        if (offset != null) {
            try {
                offsetY = Integer.parseInt(offset.trim());
            } catch (NumberFormatException e) {
                throw new ApiException(ApiException.BAD_REQUEST, "The cover offset must be a number");
            }
        }
        if (username != null) {
            me.username = username;
        }
        if (fullname != null) {
            me.fullname = fullname.trim();
        }
        if (status != null) {
            me.status = status;
        }
        Multipart.Part photo = request.part("photo");
        if (photo != null && photo.getFilename() != null) {
            me.photo = stored(state, request, photo);
        }
        Multipart.Part cover = request.part("cover_photo");
        if (cover != null && cover.getFilename() != null) {
            me.cover = stored(state, request, cover);
        }
        if (offset != null && me.cover != null) {
            me.cover.offsetY = offsetY;
        }
    }

    private static Media stored(ServerState state, Request request, Multipart.Part part) {
        String name = part.getFilename();
        int dot = name.lastIndexOf('.');
        String key = state.storeUpload(part.getData(), dot >= 0 ? name.substring(dot + 1) : null);
        String url = request.url("/media/" + key);
        Media media = new Media(Media.PHOTO, url, url);
        media.width = width(part.getData());
        return media;
    }

    /**
     * The picture's width in pixels, or 0 when it can't be read.
     */
    private static int width(byte[] data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            return image != null ? image.getWidth() : 0;
        } catch (IOException e) {
            return 0;
        }
    }
}
