/*
 * Keeps app notifications and related records in two SQLite files. The per-user methods open
 * "UNVGDB-1.db" through the Context on each call and close it before returning. They work on a
 * table named for the user, which CreateNotifDb must have created first. The other methods go
 * through SimpleSQLiteOpenHelper on "notification.db", which holds shared notification, count,
 * user and fingerprint tables. Methods that return a Cursor leave their database open, and getData
 * and getUser filter by the static userid that setUser stores.
 */
package id.mime.pro.unovegas.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class UNVGDB {

    /**
     * Handle set by openDatabase or by the helper's onCreate; close() needs one of them to have
     * run first, or there is nothing to close.
     */
    SQLiteDatabase dbase;
    /**
     * Reassigned at the start of every per-user method to a fresh "UNVGDB-1.db" handle, so it is
     * only meaningful within one call.
     */
    private SQLiteDatabase db;

    // Database Version
    public static final int DATABASE_VERSION = 0;
    // Database Name
    public static final String DATABASE_NAME = "UNVGDB-1.db";
    /**
     * Source of every handle on "notification.db"; the tables there exist once the helper's
     * onCreate has run on first open.
     */
    private SQLiteOpenHelper _openHelper;

    public UNVGDB(Context context) {
        this._openHelper = new SimpleSQLiteOpenHelper(context);
    }

    /**
     * Opens, or creates on first use, "notification.db" and keeps the writable handle for close().
     */
    public void openDatabase(){
        dbase = _openHelper.getWritableDatabase();
    }
    public void close() {
        dbase.close();
    }

    /**
     * Builds the quoted per-user table name by wrapping it in backticks and doubling any backtick
     * inside, so the name stays one identifier; for example, a`b becomes `notif_a``b`, and a null
     * username gives `notif_null`.
     */
    private static String notifTable(String username) {
        return "`notif_" + String.valueOf(username).replace("`", "``") + "`";
    }

    /**
     * Must run for a username before any other per-user method, since they all query that user's
     * table directly.
     */
    public void CreateNotifDb(Context c, String username) {
        //create or open database
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Because `id` is declared int(255), not INTEGER, it is not a rowid alias and is never
        // auto-assigned, so inserts must supply it. Duplicate messageID values are rejected by the
        // unique constraint, and `date` is filled with the current UTC time when an insert leaves
        // it out.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + notifTable(username) + " ("+
                "`id` int(255), "+
                "`messageID` VARCHAR(255) not null unique ,"+
                "`title` VARCHAR(255),"+
                "`content` longtext,"+
                "`isLink` int(2),"+
                "`LinkURI` longtext, "+
                "`is_read` int(2),"+
                "`date` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,"+
                "PRIMARY KEY (`id`)"+
                ");");
        db.close();
    }

    public int CountNotif(Context c,String username) {
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // The int(2) column has integer affinity, so the text '0' is compared as the number 0 and
        // this counts unread rows.
        String q = "SELECT count(*) FROM "+notifTable(username)+" WHERE `is_read` = '0'";
        Cursor data = db.rawQuery(q, null);
        data.moveToFirst();
        Integer val = data.getInt(0);
        data.close();
        db.close();
        return val;
    }

    public int CountAllNotif(Context c,String username) {
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // WHERE 1 is always true, so this counts every row, read or not.
        String q = "SELECT count(*) FROM "+notifTable(username)+" WHERE 1";
        Cursor data = db.rawQuery(q, null);
        data.moveToFirst();
        Integer val = data.getInt(0);
        data.close();
        db.close();
        return val;
    }

    public boolean isNotifEmpty(Context c,String username) {
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String q = "SELECT count(*) FROM "+notifTable(username);
        Cursor data = db.rawQuery(q, null);
        data.moveToFirst();
        Integer val = data.getInt(0);
        data.close();
        db.close();
        // Returns true only when the table has no rows at all.
        return val <= 0;
    }

    /**
     * Returns the largest `id`, or 0 for an empty table; with ids 3, 7 and 5 stored it returns 7.
     */
    public int getlastidnotif(Context c,String username) {
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String q = "SELECT count(*) FROM "+notifTable(username);
        Cursor data = db.rawQuery(q, null);
        data.moveToFirst();
        Integer count = data.getInt(0);

        data.close();
        // Checking the count first avoids reading from an empty cursor when the table has no rows.
        if(count > 0) {

            q = "SELECT `id` FROM " + notifTable(username) + " WHERE 1 ORDER BY `id` DESC LIMIT 1;";
            data = db.rawQuery(q,null);
            data.moveToFirst();
            if(data != null) {
                Integer val = data.getInt(0);
                data.close();
                db.close();
                return val;
            } else {
                return 0;
            }
        }
        db.close();
        return 0;
    }

    public void InsertNotif(Context c,String username,int id, String title, String content, String isLink, String LinkURI, String msgid) throws Exception {
            //create or open database
            db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            // String.valueOf turns any null argument into the text "null" rather than SQL NULL.
            // Every new row starts unread, and a second insert with the same msgid throws on the
            // unique messageID column.
            db.execSQL("INSERT INTO " + notifTable(username) + " (`id`,`title`, `content`, `isLink`, `LinkURI`, `is_read`, `messageID`) VALUES " +
                    "(?,?,?,?,?,'0',?)",
                    new Object[] {id, String.valueOf(title), String.valueOf(content), String.valueOf(isLink), String.valueOf(LinkURI), String.valueOf(msgid)});
            db.close();
    }

    public List<String[]> readNotif(Context c,String username,int limit) {
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // LIMIT 0,n returns the newest n rows by `id`; a negative limit returns all rows.
        Cursor data = db.rawQuery("SELECT * FROM "+notifTable(username)+" WHERE 1 ORDER BY `id` DESC LIMIT 0,"+limit+";", null);
        data.moveToFirst();
        List<String[]> list = new ArrayList<String[]>();
        data.moveToFirst();
        Integer id;
        String title;
        String content;
        Integer isLink;
        String LinkUri;
        Integer read;
        String date;
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        while(!data.isAfterLast()){
            // Indexes follow the CREATE TABLE column order, skipping messageID at 1, so each array
            // is [id, title, content, isLink, LinkURI, is_read, date].
            id = data.getInt(0);
            title = data.getString(2);
            content = data.getString(3);
            isLink = data.getInt(4);
            LinkUri = data.getString(5);
            read = data.getInt(6);
            date = data.getString(7);
            String[] mydata = new String[] {Integer.toString(id),title,content,Integer.toString(isLink),LinkUri,Integer.toString(read),date};
            list.add(mydata);
            data.moveToNext();
        }
        data.close();
        db.close();
        return list;
    }

    public List<String[]> nextNotif(Context c,String username,int limit, int off) {
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Log.d("MIME","SELECT * FROM "+notifTable(username)+" WHERE 1 ORDER BY `id` DESC LIMIT "+off+","+limit+";");
        // LIMIT off,limit skips `off` rows first; with off 10 and limit 10 this returns the 11th
        // to 20th newest rows.
        Cursor data = db.rawQuery("SELECT * FROM "+notifTable(username)+" WHERE 1 ORDER BY `id` DESC LIMIT "+off+","+limit+";", null);
        data.moveToFirst();
        List<String[]> list = new ArrayList<String[]>();
        data.moveToFirst();
        Integer id;
        String title;
        String content;
        Integer isLink;
        String LinkUri;
        Integer read;
        String date;
        while(!data.isAfterLast()){
            id = data.getInt(0);
            title = data.getString(2);
            content = data.getString(3);
            isLink = data.getInt(4);
            LinkUri = data.getString(5);
            read = data.getInt(6);
            date = data.getString(7);
            String[] mydata = new String[] {Integer.toString(id),title,content,Integer.toString(isLink),LinkUri,Integer.toString(read),date};
            list.add(mydata);
            data.moveToNext();
        }
        data.close();
        db.close();
        return list;
    }

    /**
     * Returns [title, content, isLink, LinkURI], with isLink read as text such as "1". A row with
     * this id must exist, because reading from an empty cursor throws.
     */
    public String[] loadnotif(Context c,String username,int id) {
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String q = "SELECT `title`,`content`,`isLink`,`LinkURI` FROM "+notifTable(username)+" WHERE `id` = "+id;
        Cursor data = db.rawQuery(q, null);
        data.moveToFirst();
        String[] mydata = new String[] {data.getString(0), data.getString(1), data.getString(2), data.getString(3)};
        data.close();
        db.close();
        return mydata;
    }

    public void readednotif(Context c,String username,int id) {
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Marks one row as read; an id with no row changes nothing.
        String q = "UPDATE "+notifTable(username)+" SET `is_read` = '1' WHERE `id` = "+id;
        db.execSQL(q);
        db.close();
    }

    /**
     * Static, so the value from setUser is shared by every instance and used by getData and
     * getUser.
     */
    static String userid;
    /**
     * Returns the notifications for the current user and those without a target
     */
    public Cursor getData(){
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;
        // Rows with an empty target are for all users. Dates are stored as text, so the sort is by
        // string order.
        String query = "SELECT * FROM notification WHERE target = ? OR target = '' ORDER BY date DESC";
        Log.e("userrrr" , userid);
        return db.rawQuery(query, new String[] {String.valueOf(userid)});
    }

    public Cursor getCount(String user){
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;
        String query = "SELECT * FROM count WHERE user = ?";
        // Lowercased to match how insertCount and updateCount store the user.
        return db.rawQuery(query, new String[] {user.toLowerCase()});
    }

    public Cursor getCountNull(){
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;
        // Selects count rows saved with an empty user name.
        String query = "SELECT * FROM count WHERE user = ''";
        return db.rawQuery(query, null);
    }

    public Cursor getUser(){
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;
        String query = "SELECT * FROM user WHERE username = ?";
        // String.valueOf turns a userid that was never set into the text "null", which then
        // matches only a user stored under that name.
        return db.rawQuery(query, new String[] {String.valueOf(userid)});
    }

    public Cursor getAllUser(){
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;
        String query = "SELECT * FROM user";
        return db.rawQuery(query, null);
    }

    /**
     * Returns the details of the notification with the given id
     *
     * @param id id of the notification
     */
    public ContentValues get(long id) {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;

        // Stays empty when no row matches. Column values are copied under new keys, with body
        // under "message" and imgntf under "imageurl".
        ContentValues cv = new ContentValues();
        Cursor cursor = db.rawQuery("select _id, title, body, imgntf, date from notification where _id = ?", new String[] {String.valueOf(id)});
        if (cursor.moveToNext()) {
            cv.put("id", cursor.getLong(0));
            cv.put("title", cursor.getString(1));
            cv.put("message", cursor.getString(2));
            cv.put("imageurl", cursor.getString(3));
            cv.put("date", cursor.getString(4));
        }
        cursor.close();
        db.close();
        return cv;
    }

    public Cursor getUserFingerPrint(String username){
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;

        String query = "SELECT * FROM fingerprint WHERE username=?";
        return db.rawQuery(query, new String[] {username.toLowerCase()});
    }

    public long insertFingerprint(String username, String password, String status, String device){
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues values = new ContentValues();
        values.put("username" , username.toLowerCase());
        // Only the salted hash is stored. A later check must split the stored value at ':', decode
        // the salt and derive the hash again with the same settings.
        values.put("password" , hashPassword(password));
        values.put("status" , status);
        values.put("device" , device);
        // SQLiteDatabase.insert gives the new row id, or -1 if the insert fails; 0 here means no
        // database handle was available.
        long rowID = db.insert("fingerprint", null, values);

        db.close();
        return rowID;
    }

    /**
     * A salted PBKDF2 hash of the password, as Base64 "salt:hash", so that the password itself is
     * not stored.
     */
    private static String hashPassword(String password) {
        // A fresh random salt on each call means the same password yields a different stored
        // string every time, so stored values cannot be compared directly.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // 10000 iterations with a 256-bit key give a 32-byte hash.
            byte[] hash = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            // NO_WRAP keeps the output on one line: 16 salt bytes give 24 characters and 32 hash
            // bytes give 44. Base64 never uses ':', so the separator is unambiguous.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wrapped unchecked so that callers need not handle a checked exception for an
            // unavailable algorithm.
            throw new IllegalStateException(e);
        }
    }

    public long updateFingerprint(int _id, String username, String status){
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues values = new ContentValues();
        Log.e("status" , status);
        values.put("status" , status);

        // Changes only status, and only where both the row id and the lowercased username match.
        // The returned value is the number of rows updated, 0 if none.
        final long rowID = db.update("fingerprint", values, "_id="+_id+" AND username=?", new String[] {username.toLowerCase()});

        db.close();
        return rowID;
    }

    public long insertData(String messageId, String target, String title, String body, String WebBody, String isLink, String LinkURI, String type, String imgNotif, String NotifMessage, String isRead, String date){
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues values = new ContentValues();
        values.put("messageId" , messageId);
        values.put("target" , target);
        values.put("title" , title);
        values.put("body" , body);
        values.put("webbody" , WebBody);
        values.put("isLink" , isLink);
        values.put("LinkURI" , LinkURI);
        values.put("type" , type);
        // SQLite column names ignore case, so "imgNtf" fills the imgntf column.
        values.put("imgNtf" , imgNotif);
        values.put("NotifMessage" , NotifMessage);
        values.put("isRead" , isRead);
        values.put("date" , date);
        long rowID = db.insert("notification", null, values);

        db.close();
        return rowID;
    }

    public long insertCount(Integer count, String user) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues values = new ContentValues();
        values.put("count" , count);
        values.put("user" , user.toLowerCase());

        // Each call adds a new row, even if a row for this user already exists.
        long rowID = db.insert("count", null, values);

        db.close();

        return rowID;
    }

    public long insertUser(String user) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues values = new ContentValues();
        values.put("username" , user.toLowerCase());

        // Each call adds a new row, so repeated calls for one name leave duplicate usernames.
        long rowID = db.insert("user", null, values);

        Log.e("userid", String.valueOf(rowID));

        db.close();

        return rowID;
    }

    public long updateCount(long row , long count, String user){
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues values = new ContentValues();
        // Writes back the same _id used in the WHERE clause, so the row keeps its id.
        values.put("_id" , row);
        values.put("count" , count);
        values.put("user" , user.toLowerCase());

        // Both _id and the lowercased user must match, and the return value is the number of rows
        // changed.
        final long rowID = db.update("count", values, "_id="+row+" AND user=?", new String[] {user.toLowerCase()});

        db.close();
        return rowID;
    }

    public Cursor loadnotification(long id) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return null;

        // _id has integer affinity, so the quoted value is compared as a number. The returned
        // cursor keeps the database open until the caller closes it.
        String query = "SELECT * FROM notification WHERE _id = '" + id + "'";
        return db.rawQuery(query, null);
    }

    public long readnotification(long id, String is_read) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues values = new ContentValues();
        // Stored as the caller's text, so readers must expect whatever strings the callers use.
        values.put("isRead" , is_read);

        final long rowID = db.update("notification",
                values,
                "_id = ?",
                new String[] {
                        String.valueOf(id)
                }
        );

        db.close();
        return rowID;
    }

    public long readallnotification(String is_read) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues values = new ContentValues();
        values.put("isRead" , is_read);

        // A null WHERE clause updates every notification row, and the number of rows changed is
        // returned.
        final long rowID = db.update("notification",
                values,
                null,
                null);

        db.close();
        return rowID;
    }

        /**
         * Deletes a specific notification
         *
         * @param id Pass the id of the notification you want to delete
         */
    public void delete(long id) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return;

        // Removes at most one row, since _id is the primary key.
        db.delete(
                "notification",
                "_id = ?",
                new String[] {
                        String.valueOf(id)
                }
        );
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return;

        // A null WHERE clause deletes all rows from the notification table only.
        db.delete(
                "notification",
                null,
                null
        );
        db.close();
    }

    public static void setUser(String user) {
        // Lowercased to match the stored usernames; a null user throws here.
        userid = user.toLowerCase();
    }

    /**
     * Non-static so that onCreate can assign the outer dbase field.
     */
    class SimpleSQLiteOpenHelper extends SQLiteOpenHelper {
        private static final String DATABASE = "notification.db";
        /**
         * onUpgrade does nothing, so raising this number would leave existing tables as they are.
         */
        private static final int VERSION = 1;

        SimpleSQLiteOpenHelper(Context context) {
            super(context, DATABASE, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Runs only when "notification.db" does not exist yet, creating all four tables in one
            // pass.
            database.execSQL("create table notification (_id integer primary key autoincrement, messageId text, target text, title text, body text, webbody text, isLink text, LinkURI text, type text, imgntf text, NotifMessage text, isRead text, date text)");
            database.execSQL("create table count (_id integer primary key autoincrement, count integer, user text)");
            database.execSQL("create table user (_id integer primary key autoincrement, username text)");
            database.execSQL("create table fingerprint (_id integer primary key autoincrement, username text, password text, status text, device text)");
            dbase = database;
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }
    }
}
