// Stand-in for the app's REST backend, which can't be had here: the data the server is seeded with
// (BackendServer.main; a test that needs it seeds its server), read from the files under
// stubs/backend/seed (paths from the project folder, the working folder of the build and of the
// start command).
//   topics.json  [{name, sample_questions: [text, ...]}, ...]  the topics users can follow
// The files are read leniently, so they start with // comments saying what they hold.
package com.peltevio.pointblank.backend.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Seed {

    public static final String FOLDER = "stubs/backend/seed";

    private Seed() {
    }

    /**
     * Adds the topics of topics.json that the server doesn't hold yet (by name), each with a new id.
     */
    public static void topics(ServerState state) throws IOException {
        File file = new File(System.getProperty("user.dir"), FOLDER + "/topics.json");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        synchronized (state) {
            for (JsonElement element : new JsonParser().parse(text).getAsJsonArray()) {
                JsonObject json = element.getAsJsonObject();
                String name = json.get("name").getAsString();
                if (state.topicByName(name) != null) {
                    continue;
                }
                Topic topic = new Topic(state.newId(), name, System.currentTimeMillis());
                if (json.has("sample_questions")) {
                    for (JsonElement sample : json.getAsJsonArray("sample_questions")) {
                        topic.sampleQuestions.add(sample.getAsString());
                    }
                }
                state.topics().put(topic.id, topic);
            }
        }
    }
}
