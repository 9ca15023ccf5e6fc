/*
 * A Robolectric test that starts MainActivity from the app's launch intent with a fixed
 * ANDROID_ID. It checks the static package values and the hand-off to LoginActivity, then reads
 * the two requests the backend recorded.
 */
package id.mime.pro.unovegas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher start. Also the README's start run: the backend prints what it records. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final BackendServer backend = TestApp.startBackend();

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void launcherRegistersTheDeviceAndOpensSignIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Fixing ANDROID_ID makes UID, and the deviceid the backend records, predictable.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        assertEquals("26", MainActivity.PACKAGENUMBER);
        assertEquals("unvg", MainActivity.PACKAGENAME);
        assertEquals("id.mime.pro.unovegas", MainActivity.PACKAGE);
        assertEquals("device-7", MainActivity.UID);
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("app: MainActivity started, next screen " + next.getComponent().getShortClassName());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The test waits until the backend has two recorded requests, matching MainActivity's two
        // register calls, before reading them.
        TestApp.await(backend, 2);
        JSONObject register = TestApp.post(backend, "register");
        JSONObject type = TestApp.post(backend, "devicetype");
        assertEquals("device-7", register.getString("deviceid"));
        assertEquals("device-7", type.getString("deviceid"));
        // The device type request carries Build.MODEL as devicetype and the app's code as code,
        // alongside the same deviceid.
        assertEquals(Build.MODEL, type.getString("devicetype"));
        assertEquals("unvg", type.getString("code"));
    }
}
