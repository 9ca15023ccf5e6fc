package id.mime.pro.unovegas;

import static org.junit.Assert.fail;

import backend.BackendServer;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.json.JSONObject;

/** Test helpers around the backend stand-in. */
final class Backend {

    static BackendServer start() {
        try {
            BackendServer backend = new BackendServer();
            backend.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits up to ten seconds for the app's background posts to reach the backend. */
    static void await(BackendServer backend, int posts) throws InterruptedException {
        for (int i = 0; i < 100 && backend.devicePosts.size() < posts; i++) {
            Thread.sleep(100);
        }
    }

    static JSONObject post(BackendServer backend, String action) {
        for (JSONObject post : backend.devicePosts) {
            if (action.equals(post.optString("action"))) {
                return post;
            }
        }
        fail("no " + action + " post in " + backend.devicePosts);
        return null;
    }
}
