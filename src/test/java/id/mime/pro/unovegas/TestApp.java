/*
 * Shared helpers for the Robolectric tests: starting and polling the local backend, walking from
 * the launcher through MainActivity to LoginActivity and signing in, and reading results from
 * started intents, cursors and dialogs. Tests chain openSignIn, then signIn, then next, or call
 * signedIn to do all three. The main looper advances only when a helper calls idle, so delayed
 * work the app posts runs only then.
 */
package id.mime.pro.unovegas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: the backend stand-in and the app's screens as a user reaches them. */
final class TestApp {

    /**
     * The checked IOException is wrapped so the helper can initialise a field.
     */
    static BackendServer startBackend() {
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
        // 100 polls of 100 ms give ten seconds. A timeout returns without failing, so the caller's
        // later assertion reports it.
        for (int i = 0; i < 100 && backend.devicePosts.size() < posts; i++) {
            Thread.sleep(100);
        }
    }

    static JSONObject post(BackendServer backend, String action) {
        for (JSONObject post : backend.devicePosts) {
            // optString gives "" for a post with no action field, so such posts never match a
            // non-empty action.
            if (action.equals(post.optString("action"))) {
                return post;
            }
        }
        // fail throws AssertionError, so the return after it is never reached.
        fail("no " + action + " post in " + backend.devicePosts);
        return null;
    }

    /** The launcher start: MainActivity, then the sign-in screen it opens. */
    static LoginActivity openSignIn() {
        Context context = RuntimeEnvironment.getApplication();
        // MainActivity may read the Android id on start, so it is set before the activity is
        // built.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // LoginActivity is built from the intent MainActivity started; getNextStartedActivity
        // removes that intent from the shadow's queue.
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Types the credentials, taps Sign in and lets the two-second delay pass. */
    static void signIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.UserLogin)).setText(user);
        ((EditText) login.findViewById(R.id.PassLogin)).setText(password);
        login.findViewById(R.id.SignInButton).performClick();
        // Advances the main looper two seconds, enough for sign-in work delayed by up to that long
        // to run.
        idle(2);
    }

    /** Signs in with the right password and returns the main screen's intent. */
    static Intent signedIn(String user, String password) {
        LoginActivity login = openSignIn();
        signIn(login, user, password);
        // Fails unless the screen started after sign-in is BrowseActivity.
        return next(login, BrowseActivity.class);
    }

    static Intent next(Activity activity, Class<?> screen) {
        // Each call takes the next intent off the queue, and a null here, meaning nothing was
        // started, fails at getComponent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static void idle(int seconds) {
        // idleFor moves the main looper's clock forward and runs every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static int count(Cursor cursor) {
        int count = cursor.getCount();
        // Closing here keeps a test from leaking cursors across several rows() calls.
        cursor.close();
        return count;
    }

    static String alertMessage() {
        Dialog alert = ShadowDialog.getLatestDialog();
        // android.R.id.message is the message view of an AlertDialog; with no dialog shown, alert
        // is null and this throws.
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }
}
