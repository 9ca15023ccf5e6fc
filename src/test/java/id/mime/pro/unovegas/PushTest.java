/*
 * Drives the app's push handling end to end under Robolectric. deliver() finds the service the
 * manifest declares for a Firebase action, starts it with the intent, then runs the main looper so
 * the app's posted work finishes. Each test gets its own local backend, started when the instance
 * is built and stopped afterwards, plus a LocalBroadcastManager receiver, registered before the
 * test, that records NewNotif and registrationComplete intents in order. Results are read back
 * from notification.db, the shadow NotificationManager, the app's broadcasts, shared preferences
 * and the backend's recorded posts.
 */
package id.mime.pro.unovegas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import backend.BackendServer;

import com.google.firebase.iid.FirebaseInstanceId;

import id.mime.pro.unovegas.google.FireBaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** Push messages, token refresh and start on boot, as the push service and the system start them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Action of the launcher badge broadcast; the last one sent must carry the unread count in its
     * badge_count extra.
     */
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";
    /**
     * JUnit builds a new instance for each test method, so every test starts its own server and
     * stopBackend() closes it.
     */
    private final BackendServer backend = TestApp.startBackend();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Local broadcasts in arrival order; the tests check both the count and the position of each
     * one.
     */
    private final List<Intent> local = new ArrayList<Intent>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter("NewNotif");
        filter.addAction("registrationComplete");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, filter);
    }

    @After
    public void stopBackend() {
        // Only the server stops; the proxy properties that start() set stay in place for the rest
        // of the JVM.
        backend.stop();
    }

    /** Hands the intent to the service that the manifest names for its action, as the push service does. */
    @SuppressWarnings("unchecked")
    private void deliver(Intent intent) throws ClassNotFoundException {
        // The lookup is limited to this package, and get(0) throws IndexOutOfBoundsException when
        // no service declares the action.
        String name = context.getPackageManager()
                .queryIntentServices(new Intent(intent.getAction()).setPackage(context.getPackageName()), 0)
                .get(0).serviceInfo.name;
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, which hands the
        // intent to the handler for its action.
        Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().startCommand(0, 1);
        // idle(0) runs tasks that are already due without moving the clock, so the service's
        // posted work finishes before the assertions run.
        TestApp.idle(0);
    }

    /**
     * Every data value is put as a String because only string extras become message data;
     * messageID reuses the title, so each push in a test has its own id.
     */
    private void push(String target, String title) throws ClassNotFoundException {
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
                .putExtra("target", target).putExtra("title", title).putExtra("body", title + " body")
                .putExtra("NotifMessage", title + " text").putExtra("type", "News").putExtra("messageID", title)
                .putExtra("isLink", "0").putExtra("LinkURI", "").putExtra("imgntf", ""));
    }

    private int rows(String sql, String... args) {
        // Flag 0 is OPEN_READWRITE without CREATE, so this throws if the app has not yet created
        // notification.db.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("notification.db").getPath(), null, 0);
        int rows = TestApp.count(db.rawQuery(sql, args));
        db.close();
        return rows;
    }

    private List<Notification> notifications() {
        // These are all the notifications posted so far, read from the shadow manager.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushesAreStoredNotifiedAndCounted() throws Exception {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        ComponentName launcher = new ComponentName("home.launcher", "home.launcher.Badges");
        // Declaring a receiver with a filter for the badge action gives that broadcast a target in
        // the shadow package manager.
        packages.addReceiverIfNotPresent(launcher);
        packages.addIntentFilterForReceiver(launcher, new IntentFilter(BADGE));
        // Both users sign in and both screens are paused, so no screen is in the foreground for
        // the first two pushes.
        Robolectric.buildActivity(BrowseActivity.class, TestApp.signedIn("budi", "kunci22")).setup().pause();
        ActivityController<BrowseActivity> main =
                Robolectric.buildActivity(BrowseActivity.class, TestApp.signedIn("andi", "rahasia1")).setup().pause();

        // The target is upper case, yet the queries below look for 'andi' and 'news', so the test
        // expects the target and type to be stored in lower case.
        push("ANDI", "First");
        assertEquals(1, notifications().size());
        assertEquals("First", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("First text", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, rows("SELECT * FROM notification WHERE target = 'andi' AND type = 'news'"));
        assertEquals(1, rows("SELECT * FROM count WHERE user = 'andi' AND count = 1"));

        // An empty target must reach both signed-in users, giving one row each, while the system
        // still shows a single notification.
        push("", "Everyone");
        assertEquals(1, notifications().size());
        assertEquals(1, rows("SELECT * FROM notification WHERE title = 'Everyone' AND target = 'andi'"));
        assertEquals(1, rows("SELECT * FROM notification WHERE title = 'Everyone' AND target = 'budi'"));
        assertEquals(1, rows("SELECT * FROM count WHERE user = 'budi' AND count = 1"));

        // With andi's screen resumed, the third push makes 3 rows for andi (First, Everyone, While
        // open), and both the count table and the last badge say 3.
        main.resume();
        push("andi", "While open");
        assertEquals(1, notifications().size());
        assertEquals(3, rows("SELECT * FROM notification WHERE target = 'andi'"));
        assertEquals(1, rows("SELECT * FROM count WHERE user = 'andi' AND count = 3"));
        List<Intent> badges = new ArrayList<Intent>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BADGE.equals(sent.getAction())) {
                badges.add(sent);
            }
        }
        // This throws if no badge broadcast was sent at all.
        assertEquals(3, badges.get(badges.size() - 1).getIntExtra("badge_count", 0));
        // Three local broadcasts in total, the last of them a NewNotif.
        assertEquals(3, local.size());
        assertEquals("NewNotif", local.get(2).getAction());
    }

    @Test
    public void tokenRefreshIsStoredPostedAndAnnounced() throws Exception {
        // Sets the Android id so the device post can be matched against a known value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        // The instance keeps one token for the whole run, so this is the same token the service
        // got.
        String token = FirebaseInstanceId.getInstance().getToken();

        assertEquals(token, context.getSharedPreferences("androidrace", 0).getString("regId", null));
        assertEquals("registrationComplete", local.get(0).getAction());
        assertEquals(token, local.get(0).getStringExtra("token"));
        // The post is sent off the main thread, so the test polls for it; a timeout shows up as
        // the failure inside post().
        TestApp.await(backend, 1);
        JSONObject post = TestApp.post(backend, "firebase");
        assertEquals(token, post.getString("token"));
        assertEquals("device-7", post.getString("deviceid"));
    }

    @Test
    public void bootStartsTheMessagingService() {
        // idle(0) lets the boot receiver run; getNextStartedService gives null if nothing was
        // started, which fails at getComponent.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApp.idle(0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FireBaseMessaging.class.getName(), started.getComponent().getClassName());
    }
}
