/*
 * Robolectric tests that drive BrowseActivity, its list adapter and MessageBoxSingle against the
 * local message store. A backend is started fresh for each test and stopped after it. Messages are
 * written straight into UNVGDB with store and dated relative to now with ago. Rows are read back
 * through the list's adapter rather than from laid-out children. The tests check which user's
 * messages appear and in what order, how a row renders and deletes, the elapsed-time texts, and
 * how a single message is shown and then marked read.
 */
package id.mime.pro.unovegas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import id.mime.pro.unovegas.fragment.ListMessageBoxAdapter;
import id.mime.pro.unovegas.fragment.MessageBoxSingle;
import id.mime.pro.unovegas.storage.DataModel;
import id.mime.pro.unovegas.storage.UNVGDB;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its message rows and the single message screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {
    /**
     * Durations in milliseconds, passed to ago to date messages before now.
     */
    private static final long SECOND = 1000, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    /**
     * Created per test instance, so each test has its own backend; stopBackend stops it
     * afterwards.
     */
    private final BackendServer backend = TestApp.startBackend();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Dates carry second precision in this pattern. For example, ago(3 * MINUTE) is the time three
     * minutes back, which a row shows as "3 minutes ago".
     */
    private static String ago(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
    }

    /** Stores a message as the push service does: UNVGDB.insertData, not yet read. */
    private void store(String target, String title, String type, String date, String webBody, String link) {
        // The id is the title plus "-id", and the body and text are built from the title. The flag
        // before the link is "0" without a link and "1" with one, and the message starts unread as
        // "false".
        new UNVGDB(context).insertData(title + "-id", target, title, title + " body", webBody, link == null ? "0" : "1",
                link, type, "", title + " text", "false", date);
    }

    private ListView list(BrowseActivity browse) {
        return browse.findViewById(R.id.message_list);
    }

    /**
     * getView with no recycled view builds a fresh row, so rows can be checked without the list
     * being laid out.
     */
    private View row(BrowseActivity browse, int position) {
        ListView list = list(browse);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsThePageAndTheUsersMessagesNewestFirst() {
        // The middle message is for another user, so only two of the three appear. "Newer" is an
        // hour old against two days, so it comes first.
        store("andi", "Older", "news", ago(2 * DAY), "null", null);
        store("budi", "Other user", "news", ago(HOUR), "null", null);
        store("andi", "Newer", "bonus", ago(HOUR), "null", null);
        Intent signedIn = TestApp.signedIn("andi", "rahasia1");
        // A first screen is created and destroyed, so the second creation proves the user row is
        // not added twice.
        Robolectric.buildActivity(BrowseActivity.class, signedIn).setup().destroy();
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, signedIn).setup().get();

        WebView page = browse.findViewById(R.id.browse_webview);
        assertEquals(signedIn.getStringExtra("loginprompt"), shadowOf(page).getLastLoadedUrl());
        UNVGDB.setUser("andi");
        assertEquals(1, TestApp.count(new UNVGDB(context).getUser()));
        assertEquals(2, list(browse).getAdapter().getCount());
        assertEquals("Newer", ((DataModel) list(browse).getAdapter().getItem(0)).getNotifTitle());

        // An empty target makes the message reach every user. The broadcast makes the open screen
        // reload without a resume.
        store("", "For everyone", "update", ago(0), "null", null);
        LocalBroadcastManager.getInstance(browse).sendBroadcast(new Intent("NewNotif"));
        // LocalBroadcastManager delivers through a main-thread handler, so the list is read only
        // after TestApp.idle has run.
        TestApp.idle(0);
        DataModel newest = (DataModel) list(browse).getAdapter().getItem(0);
        assertEquals("For everyone", newest.getNotifTitle());

        // The click goes through the activity's item listener, whose intent must carry the row's
        // id and the signed-in user.
        list(browse).performItemClick(row(browse, 0), 0, 0);
        Intent open = TestApp.next(browse, MessageBoxSingle.class);
        assertEquals(String.valueOf(newest.getNotifId()), open.getStringExtra("MESSAGEID"));
        assertEquals("andi", open.getStringExtra("USERID"));
    }

    @Test
    public void rowShowsTheMessageAndDeleteRemovesIt() {
        store("andi", "Read me", "promotion", ago(3 * MINUTE), "null", null);
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, TestApp.signedIn("andi", "rahasia1")).setup().get();

        View row = row(browse, 0);
        assertEquals("Read me", text(row, R.id.txtViewTitle));
        assertEquals("Read me text", text(row, R.id.txtViewDescription));
        // Three minutes old shows in minutes. The background colour checked next is the one this
        // unread row is expected to have.
        assertEquals("3 minutes ago", text(row, R.id.duration));
        assertEquals(0xFFA9D7FB, ((ColorDrawable) row.getBackground()).getColor());
        ImageView icon = row.findViewById(R.id.notic_pic);
        // A "promotion" message uses the promo icon.
        assertEquals(R.mipmap.promo_ic, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Delete removes the message from both the list and the store, and shows a toast.
        row.findViewById(R.id.delete).performClick();
        assertEquals("Successfully removed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(browse).getAdapter().getCount());
        assertEquals(0, TestApp.count(new UNVGDB(context).getData()));
    }

    @Test
    public void elapsedTimeHasTextAtEveryBound() {
        // Each age sits on a unit's lower bound, so the expected texts show where one unit hands
        // over to the next. 29 days stays in days, 30 days is already one month, and 400 days
        // reads as one year.
        long[] ages = {0, SECOND, MINUTE, HOUR, DAY, 29 * DAY, 30 * DAY, 400 * DAY};
        String[] texts = {"Now", "1 second ago", "1 minute ago", "1 hour ago", "1 day ago", "29 days ago",
                "1 month ago", "1 year ago"};
        ArrayList<DataModel> rows = new ArrayList<DataModel>();
        // The adapter is given the rows list itself, so rows added below are visible to getView at
        // once.
        ListMessageBoxAdapter adapter = new ListMessageBoxAdapter(Robolectric.setupActivity(Activity.class), rows);
        String[] shown = new String[ages.length];
        // Tried again when the clock passed into another second while the rows were made and shown.
        for (long second = -1; second != System.currentTimeMillis() / 1000; ) {
            second = System.currentTimeMillis() / 1000;
            rows.clear();
            for (int i = 0; i < ages.length; i++) {
                rows.add(new DataModel(i, "t", "m", "true", ago(ages[i]), "news"));
                // A null recycled view and parent make getView inflate a new row for position i,
                // read straight after that row is added.
                shown[i] = text(adapter.getView(i, null, null), R.id.duration);
            }
        }
        assertArrayEquals(texts, shown);
    }

    @Test
    public void singleMessageShowsItsTextOrPageAndIsReadAfterwards() throws Exception {
        String html = "<p>Bonus & more</p>";
        // The web body is stored URL-encoded, and the page must receive the decoded HTML.
        store("andi", "Web", "news", ago(DAY), URLEncoder.encode(html, "UTF-8"), null);
        // "Linked" is an hour old and "Web" a day old, so Linked is row 0 and Web is row 1.
        store("andi", "Linked", "update", ago(HOUR), "null", "http://backend.example/promo");
        ActivityController<BrowseActivity> controller =
                Robolectric.buildActivity(BrowseActivity.class, TestApp.signedIn("andi", "rahasia1")).setup();
        BrowseActivity browse = controller.get();

        list(browse).performItemClick(row(browse, 0), 0, 0);
        MessageBoxSingle linked = Robolectric.buildActivity(MessageBoxSingle.class,
                TestApp.next(browse, MessageBoxSingle.class)).setup().get();
        // The greeting uses the USERID extra passed by the list click.
        assertEquals("Hi, andi", text(linked.getWindow().getDecorView(), R.id.greeting_text));
        assertEquals("Linked", text(linked.getWindow().getDecorView(), R.id.message_title));
        assertEquals("Linked body", text(linked.getWindow().getDecorView(), R.id.message_content));
        linked.findViewById(R.id.link_button).performClick();
        // The link button opens InnerBrowser with the stored link as its "url" extra.
        assertEquals("http://backend.example/promo", TestApp.next(linked, InnerBrowser.class).getStringExtra("url"));
        linked.findViewById(R.id.back_button).performClick();
        assertTrue(linked.isFinishing());

        list(browse).performItemClick(row(browse, 1), 1, 1);
        MessageBoxSingle web = Robolectric.buildActivity(MessageBoxSingle.class,
                TestApp.next(browse, MessageBoxSingle.class)).setup().get();
        WebView page = web.findViewById(R.id.webView);
        assertEquals(html, shadowOf(page).getLastLoadData().data);
        // A message with a web body hides the plain text and the link button.
        assertEquals(View.GONE, web.findViewById(R.id.message_content).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.link_button).getVisibility());

        // Pausing and resuming reloads the list, so both opened messages now show as read.
        controller.pause().resume();
        assertEquals("true", ((DataModel) list(browse).getAdapter().getItem(0)).getIsRead());
        assertEquals("true", ((DataModel) list(browse).getAdapter().getItem(1)).getIsRead());

        // Stored with a null web body and a null link. insertData returns the new row id, which is
        // opened as MESSAGEID without going through the list.
        long plain = new UNVGDB(context).insertData("p", "andi", "Plain", "Plain body", null, "0", null, "news", "",
                "Plain text", "false", ago(DAY));
        MessageBoxSingle text = Robolectric.buildActivity(MessageBoxSingle.class, new Intent(context, MessageBoxSingle.class)
                .putExtra("MESSAGEID", String.valueOf(plain)).putExtra("USERID", "andi")).setup().get();
        assertEquals("Plain body", text(text.getWindow().getDecorView(), R.id.message_content));
        // Opening a plain message shows its body and leaves the stored message unchanged.
        assertEquals("Plain body", new UNVGDB(context).get(plain).getAsString("message"));
    }
}
