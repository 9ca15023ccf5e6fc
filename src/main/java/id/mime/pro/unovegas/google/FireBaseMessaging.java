/*
 * Handles incoming Firebase data messages by storing them in the local UNVGDB database per user,
 * keeping a per-user unread count that drives the launcher badge, optionally posting a system
 * notification, and then sending a local "NewNotif" broadcast. An empty "target" fans the message
 * out to every user in the database without notifying. Any other target posts a notification, but
 * only while the static status is "OFF", then stores the message once. The static status is set
 * through notifStatus() and counts as "OFF" until that is called. The fields data, context, c and
 * count are shared between onMessageReceived and saveDataToDb and are overwritten for each
 * message.
 */
package id.mime.pro.unovegas.google;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import id.mime.pro.unovegas.MainActivity;
import id.mime.pro.unovegas.R;
import id.mime.pro.unovegas.mime.CursorUtils;
import id.mime.pro.unovegas.storage.UNVGDB;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

public class FireBaseMessaging extends FirebaseMessagingService {
    private static final String TAG = FireBaseMessaging.class.getSimpleName();
    private Map<String, String> data;
    private NotificationManager notificationManager;
    private LocalBroadcastManager broadcaster;
    public static final String MESSAGING_ACTION = "MESSAGING_ACTION";
    String isRead, mDate;
    private static String password;
    /**
     * Shared across instances through notifStatus(); the value "OFF" is what lets a system
     * notification be posted.
     */
    static String status;
    static String user;
    static String lastuser;
    Context context;
    /**
     * saveDataToDb reassigns c, so it holds only the most recently opened cursor, and each method
     * closes its own before returning.
     */
    Cursor c, d ;
    int count;

    @Override
    public void onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this);
        // The channel must exist before notify() on Android O and later; its id, the package name,
        // matches the one used in buildNotif.
        createNotificationChannel();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e(TAG, "From: " + remoteMessage.getFrom());
        data = remoteMessage.getData();
        context = this;
        count = 0;
        checkRunning();
        SharedPreferences per = getSharedPreferences("true", Context.MODE_PRIVATE);
        String checkPerm = per.getString("PERMISSON","false");
        // A message with an empty data map stores nothing, but the "NewNotif" broadcast below is
        // still sent.
        if (data.size() > 0) {

            Intent intents = new Intent(getApplicationContext(), MainActivity.class);
            intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, which opens MainActivity with CLEAR_TOP.
            PendingIntent noIntent = PendingIntent.getActivity(this, 0, intents,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // The id is random in 0–59999, so new notifications normally stack instead of
            // replacing each other; an equal id replaces the earlier one.
            int rand = new Random().nextInt(60000);
            // A payload without "target" makes this throw, and the rest of the handler does not
            // run.
            String target = data.get("target").toLowerCase();
            String imgNtf = data.get("imgntf");
            String notifMessage = data.get("NotifMessage");

            // Before notifStatus() is first called, status is null and is treated as "OFF", so
            // notifications are shown.
            if(status == null) {
                status = "OFF";
            }
            if("".equals(target)) {
                // no target: store the message for every known user
                ArrayList<String> userList = new ArrayList<String>();
                UNVGDB conn = new UNVGDB(context);
                conn.openDatabase();
                c = conn.getAllUser();
                if(c.getCount() > 0 ) {
                    for(Cursor cur : CursorUtils.iterate(c)) {
                        // Column 1 of each user row is taken as the user name stored against the
                        // message.
                        userList.add(cur.getString(1));
                    }
                }
                Log.e("userr", String.valueOf(userList));
                c.close();
                conn.close();
                for(String usr : userList) {
                    // Each user gets its own row and count update; ShortcutBadger then ends on the
                    // count of the last user in the list.
                    saveDataToDb(data, usr, imgNtf, notifMessage);
                }
            }else {
                if(status.equals("OFF")) {
                    NotificationCompat.Builder notify = buildNotif(data, noIntent);
                    notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(rand, notify.build());
                }
                // The message is stored under the lowercased target, so its counts are kept under
                // that lowercase name.
                saveDataToDb(data, target, imgNtf, notifMessage);
            }
        }
        Intent intent = new Intent("NewNotif");
        intent.putExtra("isNew", true);
        broadcaster.sendBroadcast(intent);

    }
    private void saveDataToDb(Map<String, String> data, String target, String imgNtf, String notifMessage){
        String title = data.get("title");
        String body =  data.get("body");
        // The literal text "null" is stored when the payload has no "webbody" key.
        String webBody = "null";
        if(data.containsKey("webbody")) {
            webBody = data.get("webbody");
        }
        Log.e("web", webBody);

        String isLink = data.get("isLink");
        String linkUri = data.get("LinkURI");
        String messagId = data.get("messageID");
        // "type" must be present, or toLowerCase() throws before anything is inserted.
        String linkTyp = data.get("type").toLowerCase();

        UNVGDB conn = new UNVGDB(context);
        conn.openDatabase();
        // "false" stores the message as unread, and the timestamp comes from setCurrentDate().
        conn.insertData(messagId, target, title, body, webBody, isLink, linkUri, linkTyp, imgNtf, notifMessage, "false", setCurrentDate());
        c = conn.getCount(target);
        // The target's first message creates its count row of 1; after that that row's count
        // rises by one and updates the badge.
        if(c.getCount() == 0){
            conn.insertCount(1, target);
        }else {
            if(c.moveToFirst()){
                // Column 0 is the count row's id and column 1 its count; a stored count of 3
                // becomes 4 and is written back and shown on the badge.
                count = c.getInt(1)+1;
                Log.e("count", String.valueOf(count));
                conn.updateCount(c.getInt(0), count, target);
                ShortcutBadger.applyCount(getApplicationContext(), count);
            }
        }
        c.close();
        conn.close();
    }
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "UnoVegas";
            String description = "Notification";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(getApplicationContext().getPackageName(), name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        }
    }

    private NotificationCompat.Builder buildNotif(Map<String, String> data, PendingIntent intent) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, getApplicationContext().getPackageName());
        // The image is downloaded right here on the messaging thread; on any failure the bitmap is
        // null and the notification shows no large picture.
        Bitmap imgicon = getBitmapfromUrl(data.get("imgntf"));
        notification.setSmallIcon(R.drawable.ic_stat_ic_notification);
        notification.setLargeIcon(imgicon);
        notification.setContentTitle(data.get("title"));
        notification.setContentText(data.get("NotifMessage"));
        notification.setAutoCancel(true);
        notification.setColor(Color.parseColor("#264361"));
        notification.setVibrate(new long[]{0L, 100L, 200L, 300L});
        // setNumber(1) marks each notification as a single item, separate from the per-user count
        // kept in the database.
        notification.setNumber(1);
        notification.setSound(Uri.parse("android.resource://id.mime.pro.unovegas/" + R.raw.notif_sound));
        notification.setContentIntent(intent);
        // The big-picture style is used only when the download produced a bitmap.
        if (imgicon != null) {
            notification.setStyle(
                    new NotificationCompat.BigPictureStyle()
                            .setSummaryText(data.get("NotifMessage"))
                            .bigPicture(imgicon));
        }

        return notification;
    }

    private String setCurrentDate(){

        // Uses the device's default time zone and a 24-hour clock, with the year first so that
        // these strings sort in time order.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime());

    }

    private String checkRunning() {

        SharedPreferences running = getSharedPreferences("true", Context.MODE_PRIVATE);
        // Returns "0" when "RUNNING" has never been written to the "true" preferences file.
        return running.getString("RUNNING","0");
    }
    public Bitmap getBitmapfromUrl(String imgUrl) {
        try {
            // A null or malformed URL throws here; the catch below turns that into a null bitmap.
            URL url = new URL(imgUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitMap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitMap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Sets whether later messages post system notifications; only the exact value "OFF" lets them
     * through.
     */
    public static void notifStatus(String stat){
        status = stat;
    }
    /**
     * Stores the name lowercased, matching the lowercased targets used for storage.
     */
    public static void setUser(String usr){
        user = usr.toLowerCase();
    }
    public static void setLastUser(String usr){
        lastuser = usr.toLowerCase();
    }

}
