/*
 * Shows one stored notification in a full-screen activity. onCreate reads MESSAGEID (parsed as an
 * int) and USERID from the intent extras, greets the user, shows the message with loadMessage and
 * then marks it read with readmessage; without extras the activity finishes at once. loadMessage
 * reads the row from UNVGDB and shows either plain text or URL-decoded HTML in a WebView, plus a
 * link button that opens InnerBrowser when the link-icon column is "1". A tapped web link's href
 * is delivered to mHandler, which opens http URLs with an ACTION_VIEW intent.
 */
package id.mime.pro.unovegas.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import id.mime.pro.unovegas.InnerBrowser;
import id.mime.pro.unovegas.R;
import id.mime.pro.unovegas.storage.UNVGDB;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Objects;

public class MessageBoxSingle extends AppCompatActivity {

    private TextView MESSAGE_TITLE, MESSAGE_CONTENT, GREETINGS;
    private ImageView BACK_BUTTON;
    private String username;
    Context context;
    private Tracker mTracker;
    /**
     * Used only inside loadMessage, which closes it before returning.
     */
    private Cursor c;
    private WebView mWebView;
    private RelativeLayout relWeb;

    /**
     * Holds the URL-decoded HTML that loadMessage hands to the WebView.
     */
    String webBodyText;
    private Button OPEN_LINK;
    /**
     * Receives the Message filled by requestFocusNodeHref, whose data bundle carries the href
     * under "url". Only URLs starting with "http" are opened, and only once onCreate has set
     * context.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String url = (String) msg.getData().get("url");
            if (url.startsWith("http")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (context != null) {
                    context.startActivity(intent);
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The fullscreen flags are set before setContentView so they apply from the first layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.message_box);


        Bundle extras = getIntent().getExtras();

        BACK_BUTTON = findViewById(R.id.back_button);
        MESSAGE_TITLE = findViewById(R.id.message_title);
        MESSAGE_CONTENT = findViewById(R.id.message_content);
        OPEN_LINK = findViewById(R.id.link_button);
        GREETINGS = findViewById(R.id.greeting_text);
        relWeb = findViewById(R.id.relWeb);
        mWebView = findViewById(R.id.webView);

        if (extras != null) {
            // The id arrives as a string extra; a non-numeric value makes Integer.parseInt throw
            // NumberFormatException.
            int notifid = Integer.parseInt(extras.getString("MESSAGEID"));
            username = extras.getString("USERID");

            GREETINGS.setText("Hi, " + username);

            Log.e("notifid", String.valueOf(notifid));

            // The message is displayed first and then flagged as read.
            loadMessage(notifid);
            readmessage(notifid);

            BACK_BUTTON.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            // Without extras there is no message to show, so the activity closes.
            finish();
        }
    }

    /**
     * Reads columns 3 to 7 of the notification row, fills the title, chooses between plain text
     * and a WebView, and shows or hides the link button.
     */
    private void loadMessage(int notifid) {
        String messagetitle = null;
        String messagecontent = null;
        String messagewebcontent = null;
        String messagelinkicon = null;
        String messagelinkuri = null;

        UNVGDB unvgdb = new UNVGDB(this);
        unvgdb.openDatabase();

        c = unvgdb.loadnotification(notifid);
        // Columns 3 to 7 are read by position. When several rows match, the last row's values win.
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    messagetitle = c.getString(3);
                    messagecontent = c.getString(4);
                    messagewebcontent = c.getString(5);
                    messagelinkicon = c.getString(6);
                    messagelinkuri = c.getString(7);
                } while (c.moveToNext());
            }
        }
        // The cursor and database are closed before any view update; the values are already copied
        // into locals, and all stay null when no row matched.
        c.close();
        unvgdb.close();
        MESSAGE_TITLE.setText(messagetitle);

        // The literal text "null", a database NULL or no matching row means the message has no
        // web content.
        if (messagewebcontent == null || messagewebcontent.equals("null")) {
            relWeb.setVisibility(View.GONE);
            MESSAGE_CONTENT.setText(messagecontent);
        } else {
            MESSAGE_CONTENT.setVisibility(View.GONE);
            relWeb.setVisibility(View.VISIBLE);
            try {
                // Decoding turns percent escapes and plus signs back into text, so "%3Cp%3E+hi"
                // becomes "<p> hi".
                webBodyText = URLDecoder.decode(messagewebcontent, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mWebView.loadData(webBodyText, "text/html; charset=utf-8", "UTF-8");
            // When a finger lifts on a link or an image link, the href is requested into a message
            // for mHandler. An http link returns true to consume the touch, while any other href
            // falls through to break and returns false.
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    WebView.HitTestResult result = ((WebView) v)
                            .getHitTestResult();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        switch (result.getType()) {
                            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                                Message msg = mHandler.obtainMessage();
                                mWebView.requestFocusNodeHref(msg);
                                String url = Uri.parse(msg.getData().getString("url")).toString();
                                if (url.startsWith("http")) {
                                    return true;
                                }
                            case WebView.HitTestResult.IMAGE_TYPE:
                                break;
                            default:
                                break;
                        }
                    }
                    // Returning false leaves every other touch to the WebView's normal handling.
                    return false;
                }
            });
        }

        // The text "null" hides the button. A database NULL passes this check but then fails the
        // "1" comparison, so the button is hidden too. Both SDK branches behave alike:
        // Objects.equals needs KitKat, and older devices use "1".equals.
        if (!"null".equals(messagelinkicon)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Objects.equals(messagelinkicon, "1")) {
                    OPEN_LINK.setVisibility(View.VISIBLE);
                    // Copied into a final local so the click listener can capture it.
                    final String finalLinkURI = messagelinkuri;
                    OPEN_LINK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent message_link = new Intent(MessageBoxSingle.this, InnerBrowser.class);
                            // The link opens in InnerBrowser as a new, separate task, and the
                            // URI is passed under the "url" extra.
                            message_link.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            message_link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            message_link.putExtra("url", finalLinkURI);
                            startActivity(message_link);
                        }
                    });
                } else {
                    OPEN_LINK.setVisibility(View.GONE);
                }
            } else {
                if ("1".equals(messagelinkicon)) {
                    OPEN_LINK.setVisibility(View.VISIBLE);
                    final String finalLinkURI = messagelinkuri;
                    OPEN_LINK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent message_link = new Intent(MessageBoxSingle.this, InnerBrowser.class);
                            message_link.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            message_link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            message_link.putExtra("url", finalLinkURI);
                            startActivity(message_link);
                        }
                    });
                } else {
                    OPEN_LINK.setVisibility(View.GONE);
                }
            }
        } else {

            OPEN_LINK.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume writes RUNNING = "false" into the private preferences file named "true";
        // apply saves it asynchronously.
        SharedPreferences statuspreference = this.getSharedPreferences("true", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = statuspreference.edit();
        editor.putString("RUNNING", "false");
        editor.apply();

    }

    /**
     * Uses the context field set in onCreate, so it must run after onCreate. It writes the string
     * "true" as the read flag; the list adapter tints rows whose flag is "false".
     */
    public void readmessage(int id) {
        UNVGDB unvgdb = new UNVGDB(context);
        unvgdb.openDatabase();
        unvgdb.readnotification(id, "true");
        unvgdb.close();
    }
}
