/*
 * Signs a user up with a username and access code: the button checks connectivity and that both
 * fields are non-empty, then a background task registers with Google Cloud Messaging and posts the
 * credentials, registration id, device id and Android id to the signup endpoint. A successful
 * reply stores the token and four settings flags from the first dataInfo entry in the app
 * preferences, marks the app registered and moves on to GroupSplashActivity. Otherwise the
 * server's message or Invalid Response is shown. A loading overlay covers the screen while the
 * task runs.
 */
package com.norvono.bolo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.norvono.bolo.webservice.WebserviceCall;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SignupActivity extends MainActivity {
	private static final String TAG = "SignupActivity";
	private Button signupButton;
	private EditText etUsername;
	private EditText accessCodeEditText;
	private RelativeLayout loadingLayout;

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
		setContentView(R.layout.activity_signup);
		signupButton = (Button) findViewById(R.id.sign_up_button);
		etUsername = (EditText) findViewById(R.id.username_editext);
		accessCodeEditText = (EditText) findViewById(R.id.acces_code_editext);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_view);
	}

	@Override
	public void initListeners() {
		signupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network neither field is validated and no task starts.
				if (isNetworkAvailable()) {
					signUp();
				} else {
					showMessage(SignupActivity.this, "Network is not available");
				}
			}
		});
	}

	@Override
	public void initValues() {

	}

	private void signUp() {
		String accessCode = accessCodeEditText.getText().toString();
		String username = etUsername.getText().toString();
		if (isValid(username)) {
			// The username is checked first, so at most one field shows an error per tap.
			if (accessCode == null || accessCode.length() == 0
					|| accessCode.equals("")) {
				accessCodeEditText.setError("Access code is empty");
			} else {
				RegistrationAsycTask registrationAsycTask = new RegistrationAsycTask();
				registrationAsycTask.execute();
			}
		} else {
			etUsername.setError("Username is empty");
		}
	}

	private boolean isValid(String username) {
		boolean isValid = true;
		// Only null or empty fails; a name made of spaces passes.
		if (username == null || username.equals("") || username.length() == 0) {
			isValid = false;
		}
		return isValid;
	}

	class RegistrationAsycTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			WebserviceCall webserviceCall = new WebserviceCall();
			// Stays null if anything below throws, which onPostExecute reports as Invalid
			// Response.
			String response = null;
			try {
				// webService
				String baseUrl = "https://www.records-service.example/";
				String apiUrl = "signup/";
				String url = baseUrl + apiUrl;
				System.out.println(url);
				// parameter
				String accessCode = accessCodeEditText.getText().toString();
				String username = etUsername.getText().toString();

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();

				// Registration runs synchronously on this background thread; registerGCM returns
				// null if it throws, and the request still goes out with that value as
				// regTokenKey.
				String regTokenKey = registerGCM();

				parameters.add(new BasicNameValuePair("accesscode", accessCode));
				parameters.add(new BasicNameValuePair("username", username));
				parameters.add(new BasicNameValuePair("device", "Android"));
				parameters.add(new BasicNameValuePair("regTokenKey",
						regTokenKey));
				parameters.add(new BasicNameValuePair("deviceId",
						getDeviceInfo().getDeviceId()));

				parameters.add(new BasicNameValuePair("androidId",
						getAppPreference().getAndroidId()));

				System.out.println("getDeviceInfo >>> "
						+ getDeviceInfo().getDeviceId());

				response = webserviceCall.getPostResponse(url, parameters);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		} // end of doInBackground

		public String registerGCM() {
			GoogleCloudMessaging gcm;
			String regId = null;
			try {
				gcm = GoogleCloudMessaging
						.getInstance(getApplicationContext());
				regId = gcm.register("YOUR_GCM_SENDER_ID");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return regId;
		}

		private void parseJSon(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				// message is required even on success: a reply without it throws and shows Invalid
				// Response.
				String message = jsonObject.getString("message");
				if (isSuccess) {
					String token = jsonObject.getString("token");
					// Throws only if dataInfo is missing; the getJSONArray call below further
					// requires it to be an array with at least one entry holding all four
					// booleans.
					jsonObject.getString("dataInfo");
					// The token is saved before the settings are read, so a failure later in this
					// block leaves the new token stored without setRegistered(true) being called.
					getAppPreference().setToken(token);

					// Save user settings
					JSONArray dataInfoJsonArray = jsonObject
							.getJSONArray("dataInfo");
					JSONObject dataInfoJsonObject = dataInfoJsonArray
							.getJSONObject(0);

					boolean localPushNotification = dataInfoJsonObject
							.getBoolean("localPushNotification");
					getAppPreference().setLocalPushNotification(
							localPushNotification);

					boolean sharedTownsPushNotification = dataInfoJsonObject
							.getBoolean("sharedTownsPushNotification");
					getAppPreference().setSharedTownsPushNotification(
							sharedTownsPushNotification);

					boolean allowfromGallery = dataInfoJsonObject
							.getBoolean("allowfromGallery");
					getAppPreference().setAllowfromGallery(allowfromGallery);

					boolean showNearByGroupRecords = dataInfoJsonObject
							.getBoolean("showNearByGroupRecords");
					getAppPreference().setShowNearByGroupRecords(
							showNearByGroupRecords);
					// Reached only after every field above has parsed and been stored.
					getAppPreference().setRegistered(true);

					Intent intent = new Intent(SignupActivity.this,
							GroupSplashActivity.class);
					startActivity(intent);
					// finish removes signup from the back stack, so back from the next screen does
					// not return here.
					finish();
				} else {
					showMessage(SignupActivity.this, message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMessage(SignupActivity.this, "Invalid Response");
			}
		} // end of parseJSon

		@Override
		protected void onPostExecute(String response) {
			loadingLayout.setVisibility(View.GONE);
			// Only a null response skips parsing; any other text, even empty, goes to parseJSon,
			// whose catch shows the same message.
			if (response != null) {
				parseJSon(response);
			} else {
				showMessage(SignupActivity.this, "Invalid Response");
			}
		} // end of onPostExecute
	}// end of RegistrationAsycTask
} // end of class SignupActivity
