/*
 * Signs a user in by fingerprint, using credentials saved earlier in the fp_username preferences.
 * onCreate loads those credentials and the views. onResume starts the scanner only when the local
 * database has an enabled row for that user and this device model, and onPause stops it. A
 * successful scan runs LoginFunc, which blocks on Connection.getConfiguration for up to four
 * seconds. It shows a dialog for reply "0" or "3"; for any other reply it prepares the
 * notification database, finishes this screen and opens BrowseActivity with the reply and the
 * credentials.
 */
package id.mime.pro.unovegas;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;
import com.multidots.fingerprintauth.FingerPrintUtils;

import id.mime.pro.unovegas.storage.UNVGDB;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class FingerPrintActivity extends AppCompatActivity implements FingerPrintAuthCallback {

    private Button mGoToSettingsBtn;
    private TextView mAuthMsgTv;
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    private ViewSwitcher mSwitcher;
    private RelativeLayout login_loading;
    Cursor cursor;
    String password;
    String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);

        // Missing keys read as empty strings, so a user who never saved credentials is looked up
        // below with an empty username.
        SharedPreferences settings = getSharedPreferences("fp_username", MODE_PRIVATE);
        username = settings.getString("username", "");
        password = settings.getString("password", "");

        mGoToSettingsBtn = findViewById(R.id.go_to_settings_btn);
        mGoToSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FingerPrintUtils.openSecuritySettings(FingerPrintActivity.this);
            }
        });

        mSwitcher = findViewById(R.id.main_switcher);
        mAuthMsgTv = findViewById(R.id.auth_message_tv);

        login_loading = findViewById(R.id.login_loading);

        mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The message and the settings button are reset on every resume, before the database check
        // decides whether the scanner starts.
        mGoToSettingsBtn.setVisibility(View.GONE);
        mAuthMsgTv.setText("Enable the login with fingerprint first on the setting of the app");

        UNVGDB users = new UNVGDB(this);
        users.openDatabase();

        String Device = Build.MODEL;

        //CEK FINGERPRINT
        cursor = users.getUserFingerPrint(username);
        String Status;
        String StatusDEV;

        // Both checks on the row must pass before the scanner starts. An empty cursor leaves the
        // default message and no scan runs.
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {

                // Column 3 holds the enable flag and column 4 the device models. Both are
                // substring tests, so "enabled" passes while "disable" does not, and a column
                // listing several models passes for each of them.
                Status = cursor.getString(3);
                StatusDEV = cursor.getString(4);

                if(Status.contains("enable") && StatusDEV.contains(Device))
                {
                    mAuthMsgTv.setText("Scan your finger");
                    mFingerPrintAuthHelper.startAuth();

                } else {
                    mAuthMsgTv.setText("Enable the login with fingerprint first on the setting of the app");
                }
            }
        }

        // The row is read only once, so the cursor and database can close here; the scan itself
        // needs nothing from them.
        cursor.close();
        users.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This is paired with startAuth in onResume, so the sensor is released whenever the screen
        // is not in front.
        mFingerPrintAuthHelper.stopAuth();
    }

    @Override
    public void onNoFingerPrintRegistered() {

        mAuthMsgTv.setText("There are no finger prints registered on this device. Please register your finger from settings.");
        mGoToSettingsBtn.setVisibility(View.VISIBLE);

    }

    @Override
    public void onNoFingerPrintHardwareFound() {
    }

    @Override
    public void onBelowMarshmallow() {
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {

        // The loading view is drawn before LoginFunc holds the main thread for the sign-in call.
        login_loading.setVisibility(View.VISIBLE);
        new Handler().post(new Runnable() {
            public void run() {
                LoginFunc(username, password);
            }
        });

    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        // Codes other than these two leave the current message unchanged. Code 843 shows the text
        // supplied with the error.
        switch (errorCode) {

            case 456:
                mAuthMsgTv.setText("Cannot recognize your finger print. Please try again.");

                break;
            case 843:
                mAuthMsgTv.setText(errorMessage);

                break;
        }
    }


    // LOGIN FUNCTION
    //
    private void LoginFunc(String USERNAME, String PASSWORD) {

        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        login_loading.setVisibility(View.VISIBLE);

        // The order matters: getConfiguration reads only indices 2 to 5, that is
        // MainActivity.PACKAGE, the user, the password and MainActivity.UID.
        String[] LOGIN_PARAMETER = {MainActivity.PACKAGENUMBER, MainActivity.PACKAGENAME, MainActivity.PACKAGE, USERNAME, PASSWORD, MainActivity.UID};

        //CALL CONNECTION CLASS
        Connection SERVICE_GET_CONF = new Connection();

        //EXECUTEASYNCTASK
        String launcherlist = null;

        // The loop body runs once. getConfiguration returns through String.valueOf, which never
        // gives null, and every caught exception sets "3". A timeout after four seconds therefore
        // ends in the maintenance dialog.
        while (launcherlist == null) {
            try {
                launcherlist = SERVICE_GET_CONF.getConfiguration(LOGIN_PARAMETER);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                e.printStackTrace();
                launcherlist = "3";
            }
        }

        Log.d("CONFIGURATION", launcherlist);
        // Only the exact strings "0" and "3" count as failures. Any other reply, even an empty
        // body or the text "null", is taken as a successful login.
        if (Objects.equals(launcherlist, "0"))
        {
            login_loading.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(FingerPrintActivity.this);
            builder.setMessage("USERNAME ATAU PASSWORD TIDAK COCOK")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } else if (Objects.equals(launcherlist, "3"))
        {
            login_loading.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(FingerPrintActivity.this);
            builder.setMessage("NOVAPLAY SEDANG MAINTENANCE MOHON DICOBA SESAAT LAGI")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }

        else {
            //CREATE DB
            try {
                // A failure here is only logged, so sign-in still goes ahead without the
                // notification database.
                CreateDB(String.valueOf(USERNAME));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // NEW ACTIVITY
            Intent i = new Intent(FingerPrintActivity.this, BrowseActivity.class);
            // The raw server reply is passed on as loginprompt, together with the credentials that
            // produced it.
            i.putExtra("loginprompt", launcherlist);
            i.putExtra("Username", String.valueOf(USERNAME));
            i.putExtra("Password", String.valueOf(PASSWORD));

            LoginAct(String.valueOf(USERNAME));

            // finish runs before the new activity starts, so this screen leaves the back stack and
            // pressing back in BrowseActivity does not return here.
            finish();

            startActivityForResult(i, 0);
            // Passing zero for both resources turns off the transition animation.
            overridePendingTransition(0, 0);



        }


    }

    private void CreateDB(String USERNAME) throws Exception{
        new UNVGDB(this).CreateNotifDb(getApplicationContext(), USERNAME);

    }
    /**
     * Writes RUNNING as "false" into the preferences file named "true".
     */
    private void LoginAct(String USERNAME) {

        SharedPreferences preferences = getSharedPreferences("true", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("RUNNING", "false");
        editor.apply();

    }

}
