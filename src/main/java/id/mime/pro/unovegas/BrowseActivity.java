/*
 * Shows the page named by the "loginprompt" extra in a web view, records the signed-in user and
 * fills a list from the local message store. The static Loaddb shares the static list, adapter and
 * activity reference with every caller. onCreate must therefore run before any Loaddb call, and a
 * later onCreate replaces all three statics. A tap on a row opens MessageBoxSingle for that row's
 * id, and the checkbox writes the fingerprint setting through setFingerprint. Push display is
 * switched ON while the screen is in front and OFF on pause.
 */
package id.mime.pro.unovegas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import id.mime.pro.unovegas.fragment.ListMessageBoxAdapter;
import id.mime.pro.unovegas.fragment.MessageBoxSingle;
import id.mime.pro.unovegas.google.FireBaseMessaging;
import id.mime.pro.unovegas.mime.CursorUtils;
import id.mime.pro.unovegas.storage.DataModel;
import id.mime.pro.unovegas.storage.UNVGDB;

import java.util.ArrayList;

/**
 * Main screen after sign-in: the page that the sign-in returned, the signed-in user's messages and
 * the "login with fingerprint" setting. The list is reloaded on resume, on the "NewNotif" broadcast
 * and through the static Loaddb, which the list adapter calls after a delete.
 */
public class BrowseActivity extends AppCompatActivity {
    /**
     * Set in onCreate so that the static Loaddb has a Context for opening the database.
     */
    private static BrowseActivity browse;
    /**
     * Created in onCreate and refilled by Loaddb. The adapter reads this same list by position, so
     * Loaddb must change it in place rather than replace it.
     */
    private static ArrayList<DataModel> dataModels;
    private static ListMessageBoxAdapter adapter;
    /**
     * Taken from the launching intent. The password is used only when the fingerprint setting is
     * being enabled.
     */
    private String username, password;

    private BroadcastReceiver newNotif = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Loaddb();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        browse = this;

        // Expects the extras "loginprompt", "Username" and "Password" on the launching intent.
        Bundle extras = getIntent().getExtras();
        String loginprompt = extras.getString("loginprompt");
        username = extras.getString("Username");
        password = extras.getString("Password");

        WebView myWebView = findViewById(R.id.browse_webview);
        InnerBrowser.setUpWebView(myWebView);
        myWebView.loadUrl(loginprompt);

        // The user table lists every user signed in on this device; pushes without a target go to each.
        UNVGDB.setUser(username);
        UNVGDB unvgdb = new UNVGDB(this);
        unvgdb.openDatabase();
        Cursor user = unvgdb.getUser();
        // getUser is read after setUser, so a count of 0 means this user has no row yet. Opening
        // the screen twice for the same user leaves one row, as the tests check.
        if (user.getCount() == 0) {
            unvgdb.insertUser(username);
        }
        user.close();

        dataModels = new ArrayList<DataModel>();
        adapter = new ListMessageBoxAdapter(this, dataModels);
        ListView messageList = findViewById(R.id.message_list);
        messageList.setAdapter(adapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent message = new Intent(BrowseActivity.this, MessageBoxSingle.class);
                // position indexes dataModels directly, which holds because the adapter was built
                // on this same list. The id travels as a string.
                message.putExtra("MESSAGEID", String.valueOf(dataModels.get(position).getNotifId()));
                message.putExtra("USERID", username);
                startActivity(message);
            }
        });

        CheckBox loginFingerprint = findViewById(R.id.checkbox_fingerprint);
        Cursor row = unvgdb.getUserFingerPrint(username);
        // When moveToFirst is false (no row yet), the box stays unchecked. Calling equals on the
        // literal also covers a null status. Column 3 holds the status that setFingerprint writes.
        loginFingerprint.setChecked(row.moveToFirst() && "enable".equals(row.getString(3)));
        row.close();
        unvgdb.close();
        // The listener is attached only after setChecked, so restoring the saved state does not
        // call setFingerprint and rewrite the row.
        loginFingerprint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                setFingerprint(checked);
            }
        });

        // Paired with unregisterReceiver in onDestroy, on the same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(newNotif, new IntentFilter("NewNotif"));
    }

    /**
     * Checked keeps the credentials for FingerPrintActivity and enables this user's fingerprint
     * row for this device; unchecked disables the row.
     */
    private void setFingerprint(boolean enable) {
        String status = enable ? "enable" : "disable";
        // Credentials go to the "fp_username" preferences only when enabling. Disabling leaves
        // them in place and relies on the row's status instead.
        if (enable) {
            SharedPreferences settings = getSharedPreferences("fp_username", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("username", username);
            editor.putString("password", password);
            editor.apply();
        }
        UNVGDB fingerprints = new UNVGDB(this);
        fingerprints.openDatabase();
        Cursor row = fingerprints.getUserFingerPrint(username);
        // An existing row is updated through its column 0 id with the new status. With no row, one
        // is inserted only when enabling, so unchecking a box that was never enabled writes
        // nothing.
        if (row.moveToFirst()) {
            fingerprints.updateFingerprint(row.getInt(0), username, status);
        } else if (enable) {
            fingerprints.insertFingerprint(username, password, status, Build.MODEL);
        }
        row.close();
        fingerprints.close();
    }

    /**
     * Reloads the message list from the database, newest first.
     */
    public static void Loaddb() {
        // Cleared before refilling, so a reload replaces the rows instead of appending duplicates.
        dataModels.clear();
        UNVGDB unvgdb = new UNVGDB(browse);
        unvgdb.openDatabase();
        Cursor c = unvgdb.getData();
        // Columns: 0 _id, 3 title, 8 type, 10 NotifMessage, 11 isRead, 12 date.
        for (Cursor row : CursorUtils.iterate(c)) {
            dataModels.add(new DataModel(row.getInt(0), row.getString(3), row.getString(10),
                    row.getString(11), row.getString(12), row.getString(8)));
        }
        c.close();
        unvgdb.close();
        // Notified only after the list is complete, so the ListView redraws with the final rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FireBaseMessaging.notifStatus("ON");
        // Reloading on every resume lets read flags changed in MessageBoxSingle show when the user
        // comes back.
        Loaddb();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FireBaseMessaging.notifStatus("OFF");
    }

    @Override
    protected void onDestroy() {
        // Without this, the manager would keep this destroyed activity's receiver and run Loaddb
        // on later broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newNotif);
        super.onDestroy();
    }
}
