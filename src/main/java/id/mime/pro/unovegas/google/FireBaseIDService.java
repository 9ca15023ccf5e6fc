/*
 * When Firebase issues a new instance token, the token is saved in private preferences under
 * "regId", posted with the device's Android ID to the registration URL on a background task, and
 * announced through a local "registrationComplete" broadcast. The save runs first and is
 * synchronous. The network post runs asynchronously, so the broadcast goes out before the server
 * has answered, and it goes out whether or not the post succeeds.
 */
package id.mime.pro.unovegas.google;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import id.mime.pro.unovegas.Constant;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FireBaseIDService extends FirebaseInstanceIdService {
    private static final String TAG = FireBaseIDService.class.getSimpleName();
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // commit() blocks until the value is written, so "regId" is stored before the send below
        // begins.
        storeRegIdInPref(refreshedToken);
        sendRegistrationToServer(refreshedToken);

        // notify local listeners that registration finished
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }
    public void sendRegistrationToServer(String refreshedToken) {
        Log.e(TAG, "sendRegistrationToServer");
        // execute() queues the task and returns at once; the background work reads only the first
        // argument, the token.
        new RegToken().execute(refreshedToken,"23","23");
    }
    private void storeRegIdInPref(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "androidrace", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        editor.commit();
    }
    /**
     * Runs the token post off the main thread, because OkHttp's execute() blocks until the server
     * responds.
     */
    private class RegToken extends AsyncTask<String, String, String> {

        public Exception exception;
        @Override
        public String doInBackground(String... params) {

            // params[0] is the refreshed token given to execute().
            trigger(params[0]);

            // The result is "success" even when trigger() caught a failure, because its exceptions
            // never reach here.
            return "success";
        }


        @Override
        public void onPostExecute(String result) {


            super.onPostExecute(result);
        }

        private void trigger(String param){

            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject jsonbody = new JSONObject();
                // Only the text before the first comma is sent: "abc,def" becomes "abc", and a
                // token with no comma is sent whole.
                String usr = param.split(",")[0];
                // ANDROID_ID is read on each send, so the server gets the current device id with
                // every token.
                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                jsonbody.put("token", usr);
                jsonbody.put("deviceid", deviceId);
                jsonbody.put("code", "unvg");
                jsonbody.put("action", "firebase");

                OkHttpClient client = new OkHttpClient();
                // The body is the JSON object's text, e.g.
                // {"token":"…","deviceid":"…","code":"unvg","action":"firebase"}.
                RequestBody body = RequestBody.create(mediaType, String.valueOf(jsonbody));
                Request request = new Request.Builder()
                        .url(Constant.URL_REG_TOKEN)
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                // The response is closed unread, and a network failure is caught below and
                // dropped, so registration is never retried here.
                client.newCall(request).execute().close();

            } catch (IOException e) {

            } catch (JSONException e) {
                // Only JSON building errors are logged; the IOException branch above is silent.
                e.printStackTrace();
            }
        }
    }

}
