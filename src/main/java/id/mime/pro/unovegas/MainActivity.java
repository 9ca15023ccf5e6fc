package id.mime.pro.unovegas;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher screen. Sets the package values and the device id that the sign-in screens send,
 * registers the device and its model with the backend, then hands on to LoginActivity.
 */
public class MainActivity extends AppCompatActivity {
    public static String PACKAGENUMBER;
    public static String PACKAGENAME;
    public static String PACKAGE;
    public static String UID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PACKAGENUMBER = Constant.GAME_ID;
        PACKAGENAME = Constant.GAME_CODE;
        PACKAGE = getPackageName();
        UID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Connection connection = new Connection();
        connection.RegisterDevice(UID);
        connection.RegisterDeviceType(Build.MODEL + "&" + UID);

        Intent login = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(login);
        finish();
    }
}
