/*
 * Sends the app's sign-in and device reports to the backend with OkHttp, each request on an
 * AsyncTask background thread. getConfiguration is the only blocking path: it picks four values
 * out of the caller's array, runs ConnectConfig, and returns the server's reply text, or "3" when
 * the request itself fails. The four Register methods start a task and return at once; each task's
 * trigger posts one JSON body with a fixed action name to the same device endpoint and drops the
 * response. Every task builds its own OkHttpClient and request, so the tasks share no state beyond
 * the values in Constant.
 */
package id.mime.pro.unovegas;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Connection  extends AppCompatActivity {
    public String PACKAGE_NAME;

    /**
     * Expects at least six elements, and indices 0 and 1 are not sent. With the sign-in screen's
     * array of package number, package name, package, user, password and UID, the request carries
     * package, user, password and UID in that order, matching params[0] to params[3] in
     * ConnectConfig. A slow server gives a TimeoutException after four seconds, and since nothing
     * cancels the task it may still finish in the background.
     */
    public  String getConfiguration (String[] PARAMETER) throws ExecutionException, InterruptedException, TimeoutException {

        // Each value goes on as its own argument, so a "+" in the user or password stays in it.
        String[] ALLPARAMETER = {String.valueOf(PARAMETER[2]), String.valueOf(PARAMETER[3]), String.valueOf(PARAMETER[4]), String.valueOf(PARAMETER[5])};

        // execute() queues on AsyncTask's shared serial executor, so a Register task started just
        // before this one runs first, and its time counts against the four-second wait below.
        AsyncTask<String, String, String> asyncTask = new ConnectConfig().execute(ALLPARAMETER);
        // The caller waits on the main thread, so the wait is bounded.
        return String.valueOf(asyncTask.get(4, TimeUnit.SECONDS));

    }

    public void RegisterDevice(String PARAMETER) {

        // doInBackground reads only params[0], so the two extra arguments have no effect.
        new RegDevice().execute(PARAMETER, "23", "23");

    }

    public void RegisterDeviceType(String PARAMETER) {

        // PARAMETER must have the form "type&deviceid"; for example "SM-A102U&abc" sends
        // devicetype SM-A102U and deviceid abc.
        new RegDevType().execute(PARAMETER, "23", "23");

    }

    public void RegisterDeviceLocation(String PARAMETER) {

        // Takes the same "value&deviceid" form as RegisterDeviceType, and the request is posted
        // with action location.
        new RegDevLocation().execute(PARAMETER, "23", "23");

    }

    public void RegisterAPILocation(String PARAMETER) {

        // Takes the same form as RegisterDeviceLocation, and the request differs only in its
        // action, gapi instead of location.
        new RegGAPILocation().execute(PARAMETER, "23", "23");

    }
    /**
     * Builds the sign-in body and returns the raw response text; the sign-in screen reads "0" as a
     * rejected login and "3" as the server being unreachable.
     */
    private class ConnectConfig extends AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {

            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

            JSONObject jsonbody  = new JSONObject();

            // Base64.DEFAULT wraps long output and ends each value with a newline, so these
            // strings reach the server with a trailing line break. getBytes uses the platform
            // charset, which is UTF-8 on Android.
            String PACKAGE_NAME = Base64.encodeToString(params[0].getBytes(), Base64.DEFAULT);
            String USERNAME = Base64.encodeToString(params[1].getBytes(), Base64.DEFAULT);
            String PASSWORD = Base64.encodeToString(params[2].getBytes(), Base64.DEFAULT);
            String DEVICECS = Base64.encodeToString(params[3].getBytes(), Base64.DEFAULT);

            // Each put sits in its own try, so a failure only prints a stack trace and the request
            // still goes out without that key.
            try {
                jsonbody.put("package",PACKAGE_NAME);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonbody.put("usid",USERNAME);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonbody.put("paid",PASSWORD);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonbody.put("devid",DEVICECS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonbody.put("code",Constant.GAME_CODE);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            OkHttpClient client = new OkHttpClient();

            // The body is the JSONObject's text, e.g.
            // {"package":"...","usid":"...","paid":"...","devid":"...","code":"unvg"}, with the
            // key order left to JSONObject.
            RequestBody body = RequestBody.create(mediaType, String.valueOf(jsonbody));
            Request request = new Request.Builder()
                    .url(Constant.URL_LOGIN)
                    .post(body)
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .addHeader("cache-control", "no-cache")
                    .build();

            Response response;

            try {

                // Any HTTP status is accepted here, so the body of an error page is returned just
                // as a normal reply would be.
                response = client.newCall(request).execute();
                // string() reads the whole body and closes it, which also releases the connection.
                return response.body().string();

            } catch (IOException e) {
                // A network failure maps to "3", the same value the sign-in screen uses for a
                // timeout, and both show the maintenance message.
                return "3";
            }
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Posts action register with the device id as given. The "success" result is fixed and does
     * not reflect the server's answer.
     */
    private class RegDevice extends AsyncTask<String, String, String> {
        public Exception exception;
        protected String doInBackground(String... params) {

            trigger(params[0]);

            return "success";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        private void trigger(String PARAMETER) {
            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

                JSONObject jsonbody  = new JSONObject();

                // Unlike in the sign-in task, the device id here goes out without Base64 encoding.
                jsonbody.put("deviceid", PARAMETER);
                jsonbody.put("code",Constant.GAME_CODE);
                jsonbody.put("action","register");

                OkHttpClient client = new OkHttpClient();

                RequestBody body = RequestBody.create(mediaType, String.valueOf(jsonbody));
                Request request = new Request.Builder()
                        .url(Constant.URL_REG_TOKEN)
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                // The response is closed unread only to free the connection. An IOException on
                // send is dropped without logging, so a failed registration leaves no trace.
                client.newCall(request).execute().close();

            } catch (IOException e) {
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class RegDevType extends AsyncTask<String, String, String> {
        public Exception exception;
        protected String doInBackground(String... params) {

            trigger(params[0]);

            return "success";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        private void trigger(String PARAMETER) {
            // split("&") takes a regex. With no "&" in PARAMETER, parts has one element and
            // parts[1] below throws ArrayIndexOutOfBoundsException, which neither catch clause
            // covers. A value with more "&" signs, such as "a&b&c", sends only a and b.
            String[] parts = PARAMETER.split("&");
            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

                JSONObject jsonbody  = new JSONObject();

                jsonbody.put("deviceid", parts[1]);
                jsonbody.put("code",Constant.GAME_CODE);
                jsonbody.put("devicetype",parts[0]);
                jsonbody.put("action","devicetype");

                OkHttpClient client = new OkHttpClient();

                RequestBody body = RequestBody.create(mediaType, String.valueOf(jsonbody));
                Request request = new Request.Builder()
                        .url(Constant.URL_REG_TOKEN)
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                client.newCall(request).execute().close();

            } catch (IOException e) {
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private class RegDevLocation extends AsyncTask<String, String, String> {
        public Exception exception;
        protected String doInBackground(String... params) {

            trigger(params[0]);

            return "success";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        private void trigger(String PARAMETER) {
            // Parsing is the same as in RegDevType: for example "x&abc" sends location x and
            // deviceid abc.
            String[] parts = PARAMETER.split("&");
            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

                JSONObject jsonbody  = new JSONObject();

                jsonbody.put("deviceid", parts[1]);
                jsonbody.put("code",Constant.GAME_CODE);
                jsonbody.put("location",parts[0]);
                jsonbody.put("action","location");

                OkHttpClient client = new OkHttpClient();

                RequestBody body = RequestBody.create(mediaType, String.valueOf(jsonbody));
                Request request = new Request.Builder()
                        .url(Constant.URL_REG_TOKEN)
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                client.newCall(request).execute().close();

            } catch (IOException e) {
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class RegGAPILocation extends AsyncTask<String, String, String> {
        public Exception exception;
        protected String doInBackground(String... params) {

            trigger(params[0]);

            return "success";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        private void trigger(String PARAMETER) {
            // The body differs from RegDevLocation's only in the action field, which is gapi here.
            String[] parts = PARAMETER.split("&");
            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

                JSONObject jsonbody  = new JSONObject();

                jsonbody.put("deviceid", parts[1]);
                jsonbody.put("code",Constant.GAME_CODE);
                jsonbody.put("location",parts[0]);
                jsonbody.put("action","gapi");

                OkHttpClient client = new OkHttpClient();

                RequestBody body = RequestBody.create(mediaType, String.valueOf(jsonbody));
                Request request = new Request.Builder()
                        .url(Constant.URL_REG_TOKEN)
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                client.newCall(request).execute().close();

            } catch (IOException e) {
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
