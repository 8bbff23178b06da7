/*
 * Handles incoming push messages on the service's worker thread. It acts only on intents with
 * non-empty extras and the plain message type, and only when AppPreference reports the device as
 * registered. If the home screen is alive and MainActivity.context is a HomeActivity, that
 * activity is told to update. Otherwise the service logs in with the device id, stores the
 * returned token and posts a system notification. The appPreference field is shared by both paths
 * and is rebuilt from the application context each time.
 */
package com.norvono.bolo.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norvono.bolo.HomeActivity;
import com.norvono.bolo.MainActivity;
import com.norvono.bolo.R;
import com.norvono.bolo.controller.AppPreference;
import com.norvono.bolo.util.DeviceInfo;
import com.norvono.bolo.webservice.WebserviceCall;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GCMNotificationIntentService extends IntentService {
    /**
     * The id is fixed, so each new notification replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public static final String TAG = "GCMNotificationIntentService";

    AppPreference appPreference;


    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
// The getMessageType() intent parameter must be the intent you received
// in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {

                // It's an error.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                // Deleted messages on the server.

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {

                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                System.out.println("Notification received");
                try{
                    appPreference = new AppPreference(getApplicationContext());
                    // Unregistered devices get neither a screen update nor a login.
                    if(appPreference.isRegistered()){
                        // A live home screen is refreshed in place instead of raising a
                        // notification, and if the context is some other activity nothing happens.
                        if(MainActivity.isHomeActivityAlive){
                            if(MainActivity.context instanceof HomeActivity){
                                ((HomeActivity)MainActivity.context).update();
                            }
                        }else{

                            executeAsycTask();

                        }
                    }
                }catch (Exception e){
                    // Any failure here is only logged, and the wakeful intent is still completed
                    // below.
                    e.printStackTrace();
                }

                Log.i(TAG, "Received: " + extras.toString());
            }
        }

        // Reached whatever the message type or the login outcome, so the receiver's hold ends once
        // this work is done.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    public void executeAsycTask() {
        LoginAsyc loginAsyc = new LoginAsyc();
        // onHandleIntent runs on the service's own thread: log in and notify there, before the wake lock is released
        loginAsyc.onPostExecute(loginAsyc.doInBackground());
    }

    private void sendNotification(String msg) {
        Log.d(TAG, "Preparing to send notification...: " + msg);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);


        // Casting the current time to int keeps only its low 32 bits, and a fresh request code on
        // each call keeps each PendingIntent distinct.
        int requestID = (int) System.currentTimeMillis();


        Intent intent = new Intent(this, HomeActivity.class);
        // An existing HomeActivity at the top is reused through onNewIntent, and any activities
        // above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, requestID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this)
                .setAutoCancel(true)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle("BOLO")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);


        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        // The default notification sound is set directly on the built object, and vibration is
        // added to its defaults without dropping the other flags.
        notification.sound = soundUri;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        mNotificationManager.notify(NOTIFICATION_ID, notification);
        Log.d(TAG, "Notification sent successfully.");
    }

    private int getNotificationIcon() {
        // API 21 and above gets bolo_new, while older versions get ic_launcher.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.bolo_new : R.drawable.ic_launcher;
    }


    /**
     * executeAsycTask calls this class's two methods directly on the service thread, so
     * onPreExecute does not run on that path.
     */
    class LoginAsyc extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            WebserviceCall webserviceCall = new WebserviceCall();
            try {
                String url = "https://www.records-service.example/login/";
                System.out.println("url : " + url);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The login request sends the platform name and this device's id as form fields,
                // and any exception, including a failed device-id lookup, yields null.
                nameValuePairs.add(new BasicNameValuePair("device", "Android"));
                String deviceId = new DeviceInfo(getApplicationContext()).getDeviceId();
                Log.e("Device Id",deviceId);
                nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
                return webserviceCall.getPostResponse(url, nameValuePairs);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            System.out.println("result : " + response);
            if (response != null) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean isSuccess = object.getBoolean("isSuccess");
                    if (isSuccess) {
                        String token = object.getString("token");
                        appPreference = new AppPreference(getApplicationContext());
                        // The token is saved before the notification, so it stays stored even if
                        // posting the notification fails.
                        appPreference.setToken(token);

                        String msg = "New records are available";
                        sendNotification(msg);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
