/*
 * Shows a splash screen, waits two seconds, then sends the user to one of three places. A
 * registered device logs in to the backend, an unregistered one goes to SignupActivity, and a
 * device with no network gets a message, after which the activity closes. The login runs in
 * LoginAsyc off the main thread and posts the device type, the device id and the stored Android
 * id. A successful JSON reply stores the token and preference flags and opens GroupSplashActivity.
 * Any failure shows a "Cannot Login" dialog, and dismissing it finishes the activity.
 */
package com.norvono.bolo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.norvono.bolo.dialogs.MessageDialog;
import com.norvono.bolo.util.Constants;
import com.norvono.bolo.webservice.WebserviceCall;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ApplicationSplashActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes the image directory to standard output as a diagnostic only; nothing else reads
        // the printed value.
        System.out.println(Constants.getImageDir(this));
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_application_splash);
        // Stored image items are cleared each time this layout is set up, so none survive into the
        // next session's screens.
        getAppPreference().clearImageItems();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initValues() {
        // The Android id is read from secure settings only while the stored value is empty, so
        // after the first launch the stored copy is reused, and the login request sends that
        // stored copy.
        if (getAppPreference().getAndroidId().length() == 0) {
            getAppPreference().setAndroidId(Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        }
        // The routing decision runs only when the 2000 ms delay ends, so network state and
        // registration are checked at that moment, not when the screen first appears.
        new Handler().postDelayed(new Runnable() {
            /*
             * Showing splash screen with a timer. This will be useful when you
             * want to show case your app logo / company
             */

            @Override
            public void run() {
                // Three outcomes: online and registered starts the login task, online and
                // unregistered goes to signup, and offline shows a message.
                if (isNetworkAvailable()) {

                    if (getAppPreference().isRegistered()) {
                        LoginAsyc loginAsyc = new LoginAsyc();
                        loginAsyc.execute();
                    }
                    else {
                        Intent intent = new Intent(ApplicationSplashActivity.this,
                                SignupActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    // Finishing only on dismiss keeps the splash on screen until the user closes
                    // the message.
                    showMessage(ApplicationSplashActivity.this, "Network is not available.")
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                }

            }
        }, 2000);
    }

    /*
    * Login Async Task.
    * */


    class LoginAsyc extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Runs on a background thread and posts three form pairs. Any exception, network failures
         * included, is printed and leaves the response null, which onPostExecute treats as a
         * failed login.
         */
        @Override
        protected String doInBackground(String... params) {
            WebserviceCall webserviceCall = new WebserviceCall();
            String response = null;
            try {
                String url = "https://www.app-backend.example/login/";
                System.out.println("url : " + url);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("device", "Android"));
                nameValuePairs.add(new BasicNameValuePair("deviceId", getDeviceInfo()
                        .getDeviceId()));
                nameValuePairs.add(new BasicNameValuePair("androidId", getAppPreference().getAndroidId()));
                response = webserviceCall.getPostResponse(url, nameValuePairs);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Runs on the UI thread, so it can show dialogs and start activities.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("result : " + result);
            // The dialog is built up front and shown on each failure path: a null result,
            // isSuccess false, or any exception while parsing, such as non-JSON text, a missing
            // key or an empty dataInfo array.
            MessageDialog messageDialog = new MessageDialog(ApplicationSplashActivity.this,
                    "BOLO", "Cannot Login");
            if (result == null) {
                messageDialog.show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSuccess = jsonObject.getBoolean("isSuccess");
                    if (isSuccess) {
                        // Only the first element of dataInfo is read; an empty array throws and
                        // lands in the catch below.
                        JSONObject dataInfoJsonObject = jsonObject.getJSONArray("dataInfo")
                                .getJSONObject(0);
                        // The token sits at the top level of the reply, beside isSuccess, not
                        // inside dataInfo; e.g. {"isSuccess":true,"token":"t","dataInfo":[{...}]}.
                        String token = jsonObject.getString("token");
                        // Values are saved one at a time, so if a later key is missing, the values
                        // already written stay stored while the dialog is shown.
                        getAppPreference().setToken(token);
                        getAppPreference().setLocalPushNotification(dataInfoJsonObject.getBoolean("localPushNotification"));
                        getAppPreference().setSharedTownsPushNotification(dataInfoJsonObject.getBoolean("sharedTownsPushNotification"));
                        getAppPreference().setAllowfromGallery(dataInfoJsonObject.getBoolean("allowfromGallery"));
                        boolean showNearByGroupRecords = dataInfoJsonObject.getBoolean("showNearByGroupRecords");
                        getAppPreference().setShowNearByGroupRecords(showNearByGroupRecords);
                        Intent intent = new Intent(ApplicationSplashActivity.this, GroupSplashActivity.class);
                        startActivity(intent);
                        // Finishing removes the splash, so Back from the next screen does not
                        // return here.
                        finish();
                    } else {
                        messageDialog.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    messageDialog.show();
                }
            }

            // The listener is attached after show() in the failure branches. On success the dialog
            // is never shown, so this listener has no effect there.
            messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }

    }


    public int add(int a, int b) {
        return a + b;
    }
}
