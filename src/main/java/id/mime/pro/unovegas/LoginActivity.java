/*
 * Runs the sign-in screen. On creation it blocks on a background HTTP fetch of a JSON config that
 * supplies the live chat licence and the register and forgot-password URLs, then prefills the user
 * field from the username saved in the "USERDATA" preferences. The sign-in button and the Enter
 * key on the password field run the same checks, swap the form for a loading panel and, two
 * seconds later, call LoginFunc on the main thread. LoginFunc sends the package values, the
 * credentials and MainActivity.UID through Connection and branches on the returned string. "0" and
 * "3" bring back the form with an alert; any other value saves the username, opens BrowseActivity
 * and finishes this screen.
 */
package id.mime.pro.unovegas;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.livechatinc.inappchat.ChatWindowActivity;

import id.mime.pro.unovegas.storage.UNVGDB;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private EditText UserLogin;
    private EditText PassLogin;
    private Button SignIn;
    private TextView loginfp;
    private TextView Contact;
    private TextView Register;
    private CheckBox checkShowPass;
    /**
     * login_panel holds the form and login_loading the progress view; the handlers below always
     * switch them as a pair, one VISIBLE and the other GONE.
     */
    private RelativeLayout login_panel,login_loading;
    /**
     * liveChatLicense comes from the config JSON in onCreate and stays null if that fetch fails;
     * urlinpos comes from the launch extras and is null when there are none.
     */
    private String urlinpos,liveChatLicense;
    /**
     * username holds the saved username, with the "0" default turned into an empty string;
     * registerUrl is read from the config JSON after the licence.
     */
    private String username, registerUrl;
    /**
     * Read last from the config JSON, so a failed fetch or any missing earlier key leaves this
     * null.
     */
    private String forgetPassUrl;

    private TextView txtForgetPass;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login_activity);

        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            // Yields null when the launching intent has no "urlinpos" extra.
            urlinpos = extras.getString("urlinpos");

        }
        login_panel = findViewById(R.id.login_panel);
        login_loading = findViewById(R.id.login_loading);
        // The form starts visible and the loading panel hidden; the sign-in paths below reverse
        // this.
        login_panel.setVisibility(View.VISIBLE);
        login_loading.setVisibility(View.GONE);
        loginfp = findViewById(R.id.loginfp);
        checkShowPass = findViewById(R.id.checkbox_show_pass);

        JSONObject getJson = null;
        try {
            // get() waits on the calling thread, at most four seconds, for doInBackground, so the
            // config values are known before any listener below can read them; a network or parse
            // failure or a slower answer gives null and the block below is skipped.
            getJson = new getUrl().execute().get(4, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }

        if (getJson != null) {
            try {
                // getString throws on a missing key, so the keys are read in order and the first
                // missing one leaves itself and every later field null. For example, with no
                // "register" key the licence is kept but both URLs stay null.
                liveChatLicense = getJson.getString("livechat_license");
                registerUrl = getJson.getString("register");
                forgetPassUrl = getJson.getString("forgetpass");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The licence is written under "live_chat_license" in the "live_chat" file even when the
        // fetch failed and it is null.
        SharedPreferences config = getApplicationContext().getSharedPreferences("live_chat", MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putString("live_chat_license", liveChatLicense);
        editor.apply();

        loginfp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens FingerPrintActivity on top of this screen without finishing it.
                Intent finger = new Intent(LoginActivity.this, FingerPrintActivity.class);
                startActivity(finger);
            }
        });

        login_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the panel background dismisses the keyboard; getCurrentFocus is null
                // when no view has focus, so the check avoids a null window token.
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    mgr.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

            }
        });

        SignIn = findViewById(R.id.SignInButton);
        UserLogin = findViewById(R.id.UserLogin);
        PassLogin = findViewById(R.id.PassLogin);

        // checkUsername returns "0" when nothing has been saved yet.
        username = checkUsername();
        // Objects.equals exists only from KitKat on, so older devices take the String.equals
        // branch; both branches do the same work, and the saved value is never null because
        // getString falls back to "0".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // "0" means no saved user, so the field is left empty. A saved user instead clears the
            // password field so only the password has to be typed. A username that is literally
            // "0" is shown as empty.
            if (Objects.equals(username, "0")) {
                username = "";
            } else {
                PassLogin.setText("");
            }
        } else {
            if (username.equals("0")) {
                username = "";
            } else {
                PassLogin.setText("");
            }
        }

        UserLogin.setText(username);

        // The button and the Enter key on the password field share this logic.
        SignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user field is checked first, then the password. The first empty field shows
                // one alert and stops. Text is not trimmed, so a field holding only spaces passes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Objects.equals(UserLogin.getText().toString(), "")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setMessage("USER ID TIDAK BOLEH KOSONG")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        if (Objects.equals(PassLogin.getText().toString(), "")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setMessage("PASSWORD TIDAK BOLEH KOSONG")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // The form is swapped for the progress view before the delay, so it is
                            // on screen during the wait and during the blocking work in LoginFunc.
                            login_loading.setVisibility(View.VISIBLE);
                            login_panel.setVisibility(View.GONE);
                            View view2 = getCurrentFocus();
                            if (view2 != null) {
                                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                mgr.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                            }
                            // A Handler built without a looper binds to the current thread, here
                            // the main thread, so LoginFunc runs on the UI thread 2000 ms after
                            // the tap.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    LoginFunc();
                                }
                            }, 2000);

                        }
                    }
                }else{
                    // Same checks and the same delayed LoginFunc call as the KitKat branch, using
                    // String.equals.
                    if(UserLogin.getText().toString().equals("")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setMessage("USER ID TIDAK BOLEH KOSONG")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }else {
                        if (PassLogin.getText().toString().equals("")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setMessage("PASSWORD TIDAK BOLEH KOSONG")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {

                            login_loading.setVisibility(View.VISIBLE);
                            login_panel.setVisibility(View.GONE);
                            View view2 = getCurrentFocus();
                            if (view2 != null) {
                                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                mgr.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                            }
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    LoginFunc();
                                }
                            }, 2000);

                        }
                    }
                }
            }
        });

        PassLogin.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down of Enter starts a sign-in. The key-up event and every other
                // key return false, so the EditText handles them normally.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_ENTER)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (Objects.equals(UserLogin.getText().toString(), "")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setMessage("USER ID TIDAK BOLEH KOSONG")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            if (Objects.equals(PassLogin.getText().toString(), "")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setMessage("PASSWORD TIDAK BOLEH KOSONG")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                login_loading.setVisibility(View.VISIBLE);
                                login_panel.setVisibility(View.GONE);
                                View view2 = getCurrentFocus();
                                if (view2 != null) {
                                    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    mgr.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                                }
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        LoginFunc();
                                    }
                                }, 2000);
                            }
                        }
                    }else{
                        if(UserLogin.getText().toString().equals("")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setMessage("USER ID TIDAK BOLEH KOSONG")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }else {
                            if (PassLogin.getText().toString().equals("")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setMessage("PASSWORD TIDAK BOLEH KOSONG")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                login_loading.setVisibility(View.VISIBLE);
                                login_panel.setVisibility(View.GONE);
                                View view2 = getCurrentFocus();
                                if (view2 != null) {
                                    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    mgr.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                                }
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        LoginFunc();
                                    }
                                }, 2000);

                            }
                        }
                    }
                    // Returning true consumes the Enter press even when an alert was shown, so the
                    // key never reaches the password field.
                    return true;
                }
                return false;
            }
        });

        Contact = findViewById(R.id.ContactSupport);
        Contact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the chat screen with group "0", the licence from the config (null if the
                // fetch failed) and the current username, which is empty when none is saved.
                Intent intent = new Intent(LoginActivity.this, ChatWindowActivity.class);
                intent.putExtra("KEY_GROUP_ID", "0");
                intent.putExtra("KEY_LICENCE_NUMBER", liveChatLicense);
                intent.putExtra("KEY_VISITOR_NAME", username );
                intent.putExtra("UnoVegas", "Android App");
                startActivity( intent );
            }
        });

        Register = findViewById(R.id.RegisterButton);
        Register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent browser = new Intent(LoginActivity.this, InnerBrowser.class);
                browser.putExtra("url", registerUrl);
                // Opens InnerBrowser on registerUrl with request code 0; registerUrl is null when
                // the config could not be read.
                startActivityForResult(browser, 0);
            }
        });

        checkShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text; unchecked masks it again with the
                // password transformation.
                if (b) {
                    PassLogin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    PassLogin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        txtForgetPass = findViewById(R.id.txt_forget_pass);
        txtForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens InnerBrowser with forgetPassUrl, which carries the same null case as
                // registerUrl.
                Intent ForgetPass = new Intent(LoginActivity.this, InnerBrowser.class);
                ForgetPass.putExtra("url", forgetPassUrl);
                startActivity(ForgetPass);
            }
        });

    }

    /**
     * Reads "USERNAME" from the "USERDATA" file and falls back to "0", which every caller treats
     * as "no saved user".
     */
    private String checkUsername(){

        SharedPreferences userData = getSharedPreferences("USERDATA", MODE_PRIVATE);
        return userData.getString("USERNAME", "0");
    }

    /**
     * onStop and onResume only defer to the superclass.
     */
    @Override
    protected void onStop(){
        super.onStop();
    }
    @Override
    protected void onResume(){
        super.onResume();
    }
    // Fetches the live chat licence and the register / forgot-password URLs.
    private static class getUrl extends AsyncTask<String, String, JSONObject> {

        /**
         * Runs on the AsyncTask worker thread and builds a new OkHttpClient for each call. The
         * whole response body is parsed as JSON whatever the HTTP status. Any IO or parse error is
         * printed and null is returned.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject respond = null;
            OkHttpClient httpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(Constant.URL_ENDPOINT + Constant.GAME_ID)
                    .build();

            // try-with-resources closes the response and its body even when JSON parsing throws.
            try(Response response = httpClient.newCall(request).execute()) {
                respond = new JSONObject(response.body().string());
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return respond;
        }

        /**
         * onCreate picks up the result through get(), so nothing more is done here.
         */
        @Override
        public void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
        }
    }

    /**
     * Called on the main thread by the Handler, so the fields are read when the delay ends, not at
     * the moment of the tap. It hides the keyboard again in case focus returned during the delay.
     */
    private void LoginFunc(){
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // These are the live Editable buffers; String.valueOf turns each into its current text
        // wherever it is used below.
        Editable username = UserLogin.getText();
        Editable password = PassLogin.getText();
        login_loading.setVisibility(View.VISIBLE);
        // Six values in a fixed order: the three MainActivity package values, then the typed user
        // and password, then MainActivity.UID; getConfiguration receives them by position.
        String[] InputTokens = new String[]{
                MainActivity.PACKAGENUMBER,
                MainActivity.PACKAGENAME,
                MainActivity.PACKAGE,

                String.valueOf(username),
                String.valueOf(password),
                MainActivity.UID
        };
        Connection getbrowser = new Connection();
        String PostDataLogin = null;
        while(PostDataLogin == null) {
            try {
                // A call that fails or gets no answer within Connection's bound is printed and
                // taken as "3", the result of an unreachable server, which ends the loop.
                PostDataLogin = getbrowser.getConfiguration(InputTokens);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                e.printStackTrace();
                PostDataLogin = "3";
            }
        }
        // Same KitKat split as elsewhere; both branches act the same on the result string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // "0" restores the form, hides the progress view and shows an alert; the user stays on
            // this screen.
            if (Objects.equals(PostDataLogin, "0")) {
                login_panel.setVisibility(View.VISIBLE);
                login_loading.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setMessage("USERNAME ATAU PASSWORD TIDAK COCOK")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // "3" also restores the form, with a different alert message.
                if(Objects.equals(PostDataLogin, "3")) {
                    login_panel.setVisibility(View.VISIBLE);
                    login_loading.setVisibility(View.GONE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage("UNOVEGAS SEDANG MAINTENANCE MOHON DICOBA SESAAT LAGI")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else {
                    try {
                        // Any other result counts as success. A failure while creating the
                        // database is printed and does not stop the sign-in.
                        CreateDB(String.valueOf(username));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent main = new Intent(LoginActivity.this, BrowseActivity.class);
                    // The raw server result is passed on as "loginprompt", together with the typed
                    // username and password.
                    main.putExtra("loginprompt", PostDataLogin);
                    main.putExtra("Username", String.valueOf(username));
                    main.putExtra("Password", String.valueOf(password));
                    // Both preference writes happen before finish(), so the next launch of this
                    // screen prefills the user field with this username.
                    LoginAct(String.valueOf(username));
                    UpdateLogix(String.valueOf(username));
                    finish();
                    // Opens BrowseActivity with request code 0 after this activity is marked
                    // finishing; overridePendingTransition(0, 0) turns off the switch animation.
                    startActivityForResult(main, 0);
                    overridePendingTransition(0, 0);
                }
            }
        }else{
            // Pre-KitKat copy of the result handling above, using String.equals.
            if (PostDataLogin.equals("0")) {
                login_panel.setVisibility(View.VISIBLE);
                login_loading.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setMessage("USERNAME ATAU PASSWORD TIDAK COCOK")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                if(PostDataLogin.equals("3")) {
                    login_panel.setVisibility(View.VISIBLE);
                    login_loading.setVisibility(View.GONE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage("UNOVEGAS SEDANG MAINTENANCE MOHON DICOBA SESAAT LAGI")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else {
                    try {
                        // As above, a database failure is printed and the sign-in continues.
                        CreateDB(String.valueOf(username));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent main = new Intent(LoginActivity.this, BrowseActivity.class);
                    main.putExtra("loginprompt", PostDataLogin);
                    main.putExtra("Username", String.valueOf(username));
                    main.putExtra("Password", String.valueOf(password));
                    LoginAct(String.valueOf(username));
                    UpdateLogix(String.valueOf(username));
                    finish();
                    startActivityForResult(main, 0);
                    overridePendingTransition(0, 0);
                }
            }
        }
    }
    /**
     * Builds a UNVGDB for this activity and calls CreateNotifDb with the application context and
     * the username. Exceptions propagate to LoginFunc, which prints them.
     */
    private void CreateDB(String username) throws Exception {
        UNVGDB NotifDb = new UNVGDB(this);
        NotifDb.CreateNotifDb(getApplicationContext(), username);
    }
    /**
     * Writes "RUNNING" = "false" into the preferences file named "true"; apply() makes the
     * in-memory value visible at once.
     */
    private void LoginAct(String username){

        SharedPreferences loginact = getSharedPreferences("true", MODE_PRIVATE);
        SharedPreferences.Editor editor = loginact.edit();
        editor.putString("RUNNING", "false");
        editor.apply();

    }
    /**
     * Stores the username in "USERDATA", then reloads it into the field and clears the password
     * field, as onCreate does.
     */
    private void UpdateLogix(String username){

        SharedPreferences user = getSharedPreferences("USERDATA", MODE_PRIVATE);
        SharedPreferences.Editor editor = user.edit();
        editor.putString("USERNAME", username);
        editor.apply();

        // apply() updates the in-memory preferences at once although the disk write is
        // asynchronous, so checkUsername already returns the username just stored.
        this.username = checkUsername();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Same "0" sentinel rule as in onCreate; with a real username the password is cleared
            // and receives focus.
            if (Objects.equals(this.username, "0")) {
                this.username = "";
            } else {
                PassLogin.setText("");
                PassLogin.requestFocus();
            }
        } else {
            if (this.username.equals("0")) {
                this.username = "";
            } else {
                PassLogin.setText("");
                PassLogin.requestFocus();
            }
        }
        UserLogin.setText(this.username);
    }
    /**
     * Back from this screen finishes it and then kills the app's own process, so the whole app
     * ends instead of going back to an earlier activity.
     */
    @Override
    public void onBackPressed() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
