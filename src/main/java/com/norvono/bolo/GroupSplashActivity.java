/*
 * Shows a group logo fetched from the backend, then moves on to HomeActivity. initValues sets up
 * the shared image loader, clears its caches and starts GetLogoAsycTask. That task shows the
 * loading layout, requests the logo info with the stored token, and on success passes the grpLogo
 * URL to the image loader. Every path ends in gotoNextActivity: after a 2000 ms hold when the
 * image loads, at once when loading fails or is cancelled, or after the user dismisses a message
 * when the request or parsing fails.
 */
package com.norvono.bolo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvono.bolo.webservice.WebserviceCall;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONObject;

/**
 * The nested task reads imageView, loadingLayout, imageLoader and options, so initLayout and the
 * setup in initValues must both have run before the task executes.
 */
public class GroupSplashActivity extends MainActivity {

    /********
     * The ImageView  for this activity.
     *******/
    private ImageView imageView;
    /**
     * The ImageLoader implemnetation .
     */
    private ImageLoader imageLoader;
    /*
    * The DisplayImageOptions
    * */
    private DisplayImageOptions options;

    /********
     * The loading layout for this activity.
     *******/
    private RelativeLayout loadingLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_group_splash);
        imageView = (ImageView) findViewById(R.id.icon);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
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
        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        // getInstance returns the loader singleton, and init applies the configuration built just
        // above.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        // The logo is cached in memory only, with disc caching off. RGB_565 stores 2 bytes per
        // pixel, against 4 for ARGB_8888, and has no alpha channel.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Both caches are emptied before loading, so the logo is fetched again instead of reusing
        // an image cached earlier.
        imageLoader.clearDiscCache();
        imageLoader.clearMemoryCache();
        GetLogoAsycTask getLogoAsycTask = new GetLogoAsycTask();
        getLogoAsycTask.execute();
    }

    class GetLogoAsycTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading layout stays visible until one of the outcome paths hides it.
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            WebserviceCall webserviceCall = new WebserviceCall();
            String response = null;
            try {
                // The device id goes in the query string, and the token is passed separately to
                // getGetResponse.
                String url = "https://www.app-backend.example/getlogo/?deviceId="+getDeviceInfo().getDeviceId();
                System.out.println(url);
                String token = getAppPreference().getToken();
                // Any exception leaves the response null, which onPostExecute reports as "Invalid
                // Response".
                response = webserviceCall.getGetResponse(url, token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            System.out.println("response : " + response);
            if (response != null) {
                parseJSon(response);

            } else {
                showMessageThenGoOn("Invalid Response");
            }
        }

        /**
         * Hides the spinner and shows the message. Navigation waits until the user dismisses it,
         * so every error path still reaches HomeActivity.
         */
        private void showMessageThenGoOn(String message) {
            loadingLayout.setVisibility(View.GONE);
            showMessage(GroupSplashActivity.this, message).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    gotoNextActivity();
                }
            });
        }

        private void gotoNextActivity() {
            // Hides the loading layout again because the failure and cancel callbacks reach here
            // without having hidden it.
            loadingLayout.setVisibility(View.GONE);
            Intent intent = new Intent(GroupSplashActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }

        private void parseJSon(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean isSuccess = jsonObject.getBoolean("isSuccess");
                if (isSuccess) {
                    // The logo URL comes from the first dataInfo entry. A missing array, an empty
                    // array or a missing key throws and is handled by the catch below.
                    String url = jsonObject.getJSONArray("dataInfo").getJSONObject(0).getString("grpLogo");
                    imageLoader.displayImage("" + url, imageView, options, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            // A failed image load skips the 2000 ms hold and moves on at once.
                            gotoNextActivity();

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // The spinner is hidden first, so the loaded logo stays on screen
                            // alone for 2000 ms before navigation.
                            loadingLayout.setVisibility(View.GONE);
                            new Handler().postDelayed(new Runnable() {
                                /*
                                 * Showing splash screen with a timer. This will be useful when you
                                 * want to show case your app logo / company
                                 */

                                @Override
                                public void run() {
                                    gotoNextActivity();
                                }}, 2000);

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                            // A cancelled load also moves on at once, so the screen never waits
                            // indefinitely for the image.
                            gotoNextActivity();

                        }
                    });


                } else {
                    // The server's own message is shown when isSuccess is false. If that key is
                    // missing too, the catch shows "Invalid Message" instead.
                    showMessageThenGoOn(jsonObject.getString("message"));
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any parse error, including non-JSON text, ends in a message and then navigation
                // rather than leaving the splash stuck.
                showMessageThenGoOn("Invalid Message");

            }
        }

    }




}
