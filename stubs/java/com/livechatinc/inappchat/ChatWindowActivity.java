/*
 * Stand-in for the live chat library's chat screen: a chat service that cannot be had here. It
 * only shows the group, licence and visitor name that it was opened with.
 */
package com.livechatinc.inappchat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatWindowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView chat = new TextView(this);
        chat.setText("Live chat\nGroup: " + getIntent().getStringExtra("KEY_GROUP_ID")
                + "\nLicence: " + getIntent().getStringExtra("KEY_LICENCE_NUMBER")
                + "\nVisitor: " + getIntent().getStringExtra("KEY_VISITOR_NAME"));
        setContentView(chat);
    }
}
