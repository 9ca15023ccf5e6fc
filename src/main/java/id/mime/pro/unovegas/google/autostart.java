/*
 * Starts the FireBaseMessaging service whenever this receiver gets any broadcast, without checking
 * the intent's action.
 */
package id.mime.pro.unovegas.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class autostart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent arg1) {

        Intent intent = new Intent(context, FireBaseMessaging.class);
        // startService on an already running service does not make a second instance.
        context.startService(intent);
        Log.i("Autostart", "started");

    }

}
