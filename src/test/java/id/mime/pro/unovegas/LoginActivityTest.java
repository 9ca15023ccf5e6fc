/*
 * Robolectric tests of LoginActivity against a backend started fresh for each test. They cover
 * what opening the screen reads or sets up: the live chat license and the saved username. They
 * check the alerts for empty fields, a wrong password, a stopped backend and a backend that never
 * answers. They also cover a successful sign-in that opens BrowseActivity and creates the user's
 * message table, plus the password toggle, live chat, register and forgot-password actions.
 */
package id.mime.pro.unovegas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.webkit.WebView;

import backend.BackendServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import com.livechatinc.inappchat.ChatWindowActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-in screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final BackendServer backend = TestApp.startBackend();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static String text(LoginActivity login, int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }

    @Test
    public void setUpReadsTheConfigAndPrefillsTheSavedUser() {
        LoginActivity login = TestApp.openSignIn();
        // Opening the screen copies the configured live chat license into the "live_chat"
        // preferences.
        assertEquals("11223344", context.getSharedPreferences("live_chat", 0).getString("live_chat_license", null));
        assertEquals("", text(login, R.id.UserLogin));

        context.getSharedPreferences("USERDATA", 0).edit().putString("USERNAME", "budi").commit();
        login = TestApp.openSignIn();
        // A username saved under USERDATA fills the user field, while the password field stays
        // empty.
        assertEquals("budi", text(login, R.id.UserLogin));
        assertEquals("", text(login, R.id.PassLogin));
    }

    @Test
    public void emptyFieldsShowTheirAlerts() {
        LoginActivity login = TestApp.openSignIn();
        TestApp.signIn(login, "", "rahasia1");
        assertEquals("USER ID TIDAK BOLEH KOSONG", TestApp.alertMessage());

        ((EditText) login.findViewById(R.id.UserLogin)).setText("andi");
        ((EditText) login.findViewById(R.id.PassLogin)).setText("");
        // Enter on the password field submits the form the same way as the sign-in button.
        login.findViewById(R.id.PassLogin).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("PASSWORD TIDAK BOLEH KOSONG", TestApp.alertMessage());
        // After either empty-field alert, no screen is started.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordOrBackendDownBringsTheFormBack() {
        LoginActivity login = TestApp.openSignIn();
        TestApp.signIn(login, "andi", "kunci22");
        assertEquals("USERNAME ATAU PASSWORD TIDAK COCOK", TestApp.alertMessage());
        // After the failure, the form is shown again and the loading view is hidden.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_panel).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_loading).getVisibility());

        // With the backend stopped, the request fails and the maintenance alert is shown instead
        // of the wrong-password one.
        backend.stop();
        TestApp.signIn(login, "andi", "rahasia1");
        assertEquals("UNOVEGAS SEDANG MAINTENANCE MOHON DICOBA SESAAT LAGI", TestApp.alertMessage());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_panel).getVisibility());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightPasswordOnEnterOpensTheMainScreen() {
        LoginActivity login = TestApp.openSignIn();
        ((EditText) login.findViewById(R.id.UserLogin)).setText("andi");
        ((EditText) login.findViewById(R.id.PassLogin)).setText("rahasia1");
        login.findViewById(R.id.PassLogin).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestApp.idle(2);

        Intent main = TestApp.next(login, BrowseActivity.class);
        assertTrue(main.getStringExtra("loginprompt").startsWith(Constant.URL_INDEX));
        assertEquals("andi", main.getStringExtra("Username"));
        assertEquals("rahasia1", main.getStringExtra("Password"));
        // Success saves the username for the next prefill and closes the sign-in screen.
        assertEquals("andi", context.getSharedPreferences("USERDATA", 0).getString("USERNAME", null));
        assertTrue(login.isFinishing());
        SQLiteDatabase db = context.openOrCreateDatabase("UNVGDB-1.db", 0, null);
        // Sign-in creates the per-user message table, named "notif_" plus the username, in
        // UNVGDB-1.db.
        assertEquals(1, TestApp.count(db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[] {"notif_andi"})));
        db.close();
        TestApp.signedIn("citra", "kopi+susu1");
    }

    @Test
    public void silentBackendHoldsNeitherSetUpNorSignIn() throws Exception {
        // The socket accepts connections but never replies, and http.proxyPort points at it. The
        // 20-second bound (20_000_000_000 ns) then holds only if opening the screen and signing in
        // both give up on a silent server.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            long start = System.nanoTime();
            LoginActivity login = TestApp.openSignIn();
            TestApp.signIn(login, "andi", "rahasia1");
            assertEquals("UNOVEGAS SEDANG MAINTENANCE MOHON DICOBA SESAAT LAGI", TestApp.alertMessage());
            assertTrue(System.nanoTime() - start < 20_000_000_000L);
        }
    }

    @Test
    public void showPasswordUnmasksAndMasksAgain() {
        LoginActivity login = TestApp.openSignIn();
        EditText password = login.findViewById(R.id.PassLogin);
        CheckBox show = login.findViewById(R.id.checkbox_show_pass);
        show.performClick();
        // The first click shows the password, and the second masks it again.
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        show.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void contactSupportOpensLiveChat() {
        context.getSharedPreferences("USERDATA", 0).edit().putString("USERNAME", "budi").commit();
        LoginActivity login = TestApp.openSignIn();
        login.findViewById(R.id.ContactSupport).performClick();
        Intent chat = TestApp.next(login, ChatWindowActivity.class);
        // The chat intent carries group "0", the configured license and the saved username as the
        // visitor name.
        assertEquals("0", chat.getStringExtra("KEY_GROUP_ID"));
        assertEquals("11223344", chat.getStringExtra("KEY_LICENCE_NUMBER"));
        assertEquals("budi", chat.getStringExtra("KEY_VISITOR_NAME"));
    }

    @Test
    public void registerOpensTheConfiguredPage() {
        LoginActivity login = TestApp.openSignIn();
        login.findViewById(R.id.RegisterButton).performClick();
        // The register button opens InnerBrowser on the configured register page.
        assertEquals("http://backend.example/register.php", TestApp.next(login, InnerBrowser.class).getStringExtra("url"));
    }

    @Test
    public void forgotPasswordOpensAndLoadsTheConfiguredPage() {
        LoginActivity login = TestApp.openSignIn();
        login.findViewById(R.id.txt_forget_pass).performClick();
        Intent forgot = TestApp.next(login, InnerBrowser.class);
        InnerBrowser browser = Robolectric.buildActivity(InnerBrowser.class, forgot).setup().get();
        WebView page = browser.findViewById(R.id.webview);
        // InnerBrowser loads the "url" extra it was started with.
        assertEquals("http://backend.example/forgot_password.php", shadowOf(page).getLastLoadedUrl());
    }
}
