/*
 * Shows two switches for push-notification preferences loaded from the app preferences, and on the
 * OK button posts both switch states plus the device id to the mobileUserSettings endpoint with
 * the stored token. The preferences are written only after the server reports success, so a failed
 * save leaves the stored values unchanged while the switches keep the user's edits. A
 * non-cancelable progress dialog stays up for the whole of each save.
 */
package com.norvono.bolo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.norvono.bolo.webservice.WebserviceCall;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SettingsActivity extends MainActivity {

	private Switch shared_town_pushnotification;
	private Switch localPushnotification;
	private ImageView okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_settings);
		shared_town_pushnotification = (Switch) findViewById(R.id.shared_town_pushnotification);
		localPushnotification = (Switch) findViewById(R.id.local_push_notification);
		okButton = (ImageView) findViewById(R.id.ok);
	}

	@Override
	public void initListeners() {
		// A new task is created on every tap because an AsyncTask instance can be executed only
		// once.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				SaveStateAsyc saveStateAsyc = new SaveStateAsyc();
				saveStateAsyc.execute();
			}
		});
	}

	@Override
	public void initValues() {
		// The switches mirror the stored preferences; changes are not stored until OK is tapped
		// and the server accepts them.
		if (getAppPreference().getLocalPushNotification()) {
			localPushnotification.setChecked(true);
		} else {
			localPushnotification.setChecked(false);
		}

		if (getAppPreference().getSharedTownsPushNotification()) {
			shared_town_pushnotification.setChecked(true);
		} else {
			shared_town_pushnotification.setChecked(false);
		}
	} // end of initValues
	
	class SaveStateAsyc extends AsyncTask<String, String, String> {
		private ProgressDialog progressDialog;
		public SaveStateAsyc() {
			// Created in the constructor, which runs on the UI thread when OK is tapped;
			// non-cancelable so the back key cannot dismiss it while the request runs.
			this.progressDialog = new ProgressDialog(SettingsActivity.this);
			progressDialog.setMessage("Saving");
			progressDialog.setCancelable(false);
		}
		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {

			String response = null;
			WebserviceCall webserviceCall = new WebserviceCall();
			try {
				String baseUrl = "https://www.records-service.example/";
				String apiUrl = "mobileUserSettings/";
				String url = baseUrl + apiUrl;

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();

				// Switch states are sent as the strings true or false, read on the background
				// thread at the moment the request is built.
				parameters.add(new BasicNameValuePair("sharedTownPush", ""
						+ shared_town_pushnotification.isChecked()));
				parameters.add(new BasicNameValuePair("allowLocalPush", ""
						+ localPushnotification.isChecked()));
				parameters.add(new BasicNameValuePair("deviceId",
						getDeviceInfo().getDeviceId()));

				response = webserviceCall.getPostWithTokenResponse(url,
						parameters, getAppPreference().getToken());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		} // end of doInBackground

		@Override
		protected void onPostExecute(String response) {
			// Dismissed before parsing so the dialog closes even when the reply is null or
			// malformed; a null response makes parsing throw and shows Invalid Response.
			progressDialog.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(response);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if (isSuccess) {
					// Only on success are the preferences updated, from the switches' current
					// state.
					getAppPreference().setLocalPushNotification(localPushnotification.isChecked());
					getAppPreference().setSharedTownsPushNotification(shared_town_pushnotification.isChecked());  
					
					showMessage(SettingsActivity.this, "Saved");
				} else {
					showMessage(SettingsActivity.this, "Invalid Response");
				}
			} catch (Exception e) {
				showMessage(SettingsActivity.this, "Invalid Response");
			}
			System.out.println(response);
			super.onPostExecute(response);
		} // end of onPostExecute
	}
		
} // end of class SettingsActivity
