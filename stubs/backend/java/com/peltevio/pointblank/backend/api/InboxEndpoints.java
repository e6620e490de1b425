// Stand-in for the app's REST backend, which can't be had here: clearing the signed-in user's
// question inbox (session cookie; 401 without one).
//   DELETE /api/question/me/all/{question_id}   every question asked to the user that waits for
//          an answer and was last asked no later than the given one (the newest the user saw) is
//          dropped; questions that came in after it stay. An unknown question is 404. It answers
//          {} (the app reads an EmptyClass without the DataWrapper).
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

public final class InboxEndpoints {

    private InboxEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.delete("/api/question/me/all/{question_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                Question newest = state.question(request.pathParam("question_id"));
                if (newest == null || !me.id.equals(newest.toUserId)) {
                    throw new ApiException(ApiException.NOT_FOUND, "This question doesn't exist");
                }
                for (Question question : state.pendingQuestionsFor(me.id)) {
                    if (question.lastAskedAt <= newest.lastAskedAt) {
                        state.questions().remove(question);
                    }
                }
                return Response.json(new JsonObject());
            }
        });
    }
}
