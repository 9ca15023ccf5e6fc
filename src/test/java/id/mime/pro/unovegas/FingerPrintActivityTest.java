/*
 * Robolectric tests of fingerprint sign-in. A password sign-in on BrowseActivity sets the
 * fingerprint setting, then the sign-in screen's fingerprint button opens FingerPrintActivity. Its
 * sensor is driven through Robolectric's ShadowFingerprintManager. Before each test the sensor
 * reports hardware and one enrolled finger, and a fresh backend runs per test. The tests follow a
 * recognised finger to the main screen with the saved credentials, then check the message for each
 * failure: no setting, a rejected finger, a lockout error, a saved password that no longer
 * matches, and no enrolled fingers.
 */
package id.mime.pro.unovegas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import backend.BackendServer;

import id.mime.pro.unovegas.storage.UNVGDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

/** Fingerprint sign-in, enabled on the main screen, through the fingerprint stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FingerPrintActivityTest {
    private final BackendServer backend = TestApp.startBackend();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's FingerprintManager. It is set in fingerOnDevice and used to
     * report scan results.
     */
    private ShadowFingerprintManager sensor;

    @Before
    public void fingerOnDevice() {
        sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Signs in with the password, sets "login with fingerprint" as given and leaves the app. */
    private void setting(boolean enabled) {
        ActivityController<BrowseActivity> main =
                Robolectric.buildActivity(BrowseActivity.class, TestApp.signedIn("andi", "rahasia1")).setup();
        ((CheckBox) main.get().findViewById(R.id.checkbox_fingerprint)).setChecked(true);
        ((CheckBox) main.get().findViewById(R.id.checkbox_fingerprint)).setChecked(enabled);
        // Taking the screen through destroy unregisters its broadcast receiver before the next
        // screen is built.
        main.pause().stop().destroy();
    }

    /** Opens the fingerprint screen from the sign-in screen's loginfp. */
    private FingerPrintActivity openFingerprint() {
        LoginActivity login = TestApp.openSignIn();
        login.findViewById(R.id.loginfp).performClick();
        return Robolectric.buildActivity(FingerPrintActivity.class, TestApp.next(login, FingerPrintActivity.class)).setup().get();
    }

    private static String message(FingerPrintActivity screen) {
        return ((TextView) screen.findViewById(R.id.auth_message_tv)).getText().toString();
    }

    @Test
    public void recognisedFingerSignsInWithTheSavedCredentials() {
        setting(true);
        FingerPrintActivity screen = openFingerprint();
        assertEquals("Scan your finger", message(screen));
        Cursor row = new UNVGDB(context).getUserFingerPrint("andi");
        row.moveToFirst();
        // Column 2 of the fingerprint row does not hold the plain password.
        assertNotEquals("rahasia1", row.getString(2));
        row.close();

        // A successful scan leads to the main screen with the saved username and password and a
        // page under Constant.URL_INDEX.
        sensor.authenticationSucceeds();
        TestApp.idle(0);
        Intent main = TestApp.next(screen, BrowseActivity.class);
        assertEquals("andi", main.getStringExtra("Username"));
        assertEquals("rahasia1", main.getStringExtra("Password"));
        assertEquals(true, main.getStringExtra("loginprompt").startsWith(Constant.URL_INDEX));
    }

    @Test
    public void failuresAndMissingSetUpAreShown() {
        FingerPrintActivity screen = openFingerprint();
        // No fingerprint row exists yet for this user.
        assertEquals("Enable the login with fingerprint first on the setting of the app", message(screen));

        setting(false);
        screen = openFingerprint();
        assertEquals("Enable the login with fingerprint first on the setting of the app", message(screen));
        // A disabled setting shows the same message, and no authentication is started, so no
        // callback is pending.
        assertNull(ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback"));

        setting(true);
        // Only the saved preference password is changed. A recognised finger then signs in with it
        // and gets the same alert as a wrong password.
        context.getSharedPreferences("fp_username", 0).edit().putString("password", "lupa").commit();
        screen = openFingerprint();
        sensor.authenticationFails();
        assertEquals("Cannot recognize your finger print. Please try again.", message(screen));
        FingerprintManager.AuthenticationCallback callback =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        // The pending callback is called directly with a lockout error, and its text is shown as
        // given.
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts");
        assertEquals("Too many attempts", message(screen));
        sensor.authenticationSucceeds();
        TestApp.idle(0);
        assertEquals("USERNAME ATAU PASSWORD TIDAK COCOK", TestApp.alertMessage());

        // With no enrolled fingers, the screen offers a button to the system security settings.
        sensor.setHasEnrolledFingerprints(false);
        screen = openFingerprint();
        assertEquals("There are no finger prints registered on this device. Please register your finger from settings.",
                message(screen));
        View settings = screen.findViewById(R.id.go_to_settings_btn);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
