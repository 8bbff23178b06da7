/*
 * Reads search filters from the launching intent, converts the two dates with Util.getGMTTime and
 * appends a fixed zero time suffix, then runs a background GET against the searchRecords endpoint
 * with the filters as query parameters and the stored token. The JSON reply is parsed on the UI
 * thread into Record objects, split by categoryId into two lists, and each list is shown in its
 * own grid through SearchResultGridAdapter. Tapping a grid cell opens RecordDescriptionActivity
 * with that Record. An empty result or a parse failure shows a message whose dismissal closes the
 * screen, and onDestroy cancels the task and stops the image loaders of any adapters built.
 */
package com.norvono.bolo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvono.bolo.adapters.SearchResultGridAdapter;
import com.norvono.bolo.model.Record;
import com.norvono.bolo.util.Util;
import com.norvono.bolo.webservice.WebserviceCall;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends MainActivity {

	/**
	 * Filters default to empty strings but are replaced by whatever the intent extras hold, and
	 * Bundle.getString returns null when a key is absent.
	 */
	private String fromDate = "";
	private String toDate = "";
	private String searchKeyword = "";
	private String categoryId = "";
	private String boloType = "";
	private String location = "";
	private String caseNumber = "";
	private String user = "";
	private RelativeLayout loadingLayout;
	private GridView suspectGridView;
	private GridView missingGridView;
	private SearchResultGridAdapter suspectsGridAdapter;
	private SearchResultGridAdapter missingGridAdapter;
	/**
	 * Shared between the task and the click listeners: parseJson clears and refills them, and the
	 * listeners index into them by grid position, so each grid's adapter must be built over the
	 * same list it is read from.
	 */
	ArrayList<Record> suspectsRecords = new ArrayList<Record>();
	ArrayList<Record> missingRecords = new ArrayList<Record>();
	private ImageView leftArrow;
	private TextView resultTextView;
	/**
	 * Kept so onDestroy can cancel the request started in initLayout.
	 */
	private GetSerachItems getSerachItems;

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
		setContentView(R.layout.activity_search_result);
		suspectGridView = (GridView) findViewById(R.id.grid_view_suspects);
		missingGridView = (GridView) findViewById(R.id.grid_view_missing);
		leftArrow = (ImageView) findViewById(R.id.left_arrow);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		resultTextView = (TextView) findViewById(R.id.result_text);
		// Every extra is read before any date is converted, all inside one try; if the intent has
		// no extras bundle, the first getString call throws and every filter keeps its empty
		// default.
		try {
			fromDate = getIntent().getExtras().getString("fromDate");
			toDate = getIntent().getExtras().getString("toDate");
			searchKeyword = getIntent().getExtras().getString("searchKeyword");
			categoryId = getIntent().getExtras().getString("categoryId");
			boloType = getIntent().getExtras().getString("boloType");
			location = getIntent().getExtras().getString("location");
			caseNumber = getIntent().getExtras().getString("caseNumber");
			user = getIntent().getExtras().getString("user");

			// Convert date in GMT
			Util util = new Util();
			// Dates are converted only when present, and the converted value gets the literal
			// suffix ":000000" appended; an empty date stays empty and is sent as an empty
			// fromDate or toDate parameter.
			if (fromDate != null && !fromDate.isEmpty())
				fromDate = util.getGMTTime(fromDate) + ":000000";
			if (toDate != null && !toDate.isEmpty())
				toDate = util.getGMTTime(toDate) + ":000000";
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The task reads the filter fields set above, so it has to start after them.
		getSerachItems = new GetSerachItems();
		getSerachItems.execute();
	} // end of initLayout

	@Override
	public void initListeners() {
		leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initValues() {
		// Both listeners map the clicked position straight to the list behind that grid, so
		// position 0 in the suspects grid opens suspectsRecords.get(0).
		suspectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Record person = suspectsRecords.get(position);
				Intent intent = new Intent(SearchResultActivity.this, RecordDescriptionActivity.class);
				intent.putExtra("person", person);
				startActivity(intent);
			}
		});
		missingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Record person = missingRecords.get(position);
				Intent intent = new Intent(SearchResultActivity.this, RecordDescriptionActivity.class);
				intent.putExtra("person", person);
				startActivity(intent);
			}
		});
	} // end of initValues

	/**
	 * Runs the search off the UI thread; the loading overlay is shown before the request and
	 * hidden only after the reply has been parsed.
	 */
	class GetSerachItems extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			WebserviceCall webserviceCall = new WebserviceCall();
			// Stays empty if building the URL or the request throws, which makes the JSON parse
			// fail and leads to the Invalid Response message.
			String response = "";
			try {
				// webService
				String baseUrl = "https://www.records-service.example/";
				String apiUrl = "searchRecords/";
				// parameter
				String deviceId = getDeviceInfo().getDeviceId();

				// deviceId, categoryId and boloType are appended as they are, while the other
				// values are URL-encoded as UTF-8. URLEncoder.encode throws on a null value, so a
				// missing extra for any encoded field stops the request here and leaves the
				// response empty.
				String url = baseUrl + apiUrl + "?" + "deviceId=" + deviceId
						+ "&" + "fromDate="
						+ URLEncoder.encode(fromDate, "UTF-8") + "&" + "toDate="
						+ URLEncoder.encode(toDate, "UTF-8") + "&"
						+ "searchKeyword="
						+ URLEncoder.encode(searchKeyword, "UTF-8") + "&"
						+ "categoryId=" + categoryId + "&" + "boloType="
						+ boloType + "&" + "location="
						+ URLEncoder.encode(location, "UTF-8") + "&"
						+ "caseNumber="
						+ URLEncoder.encode(caseNumber, "UTF-8") + "&" + "user="
						+ URLEncoder.encode(user, "UTF-8");
				System.out.println(url);
				response = webserviceCall.getGetResponse(url, getAppPreference().getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		} // end of doInBackground

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			System.out.println(response);
			parseJson(response);
			loadingLayout.setVisibility(View.GONE);
		} // end of onPostExecute

		private void parseJson(String response) {
			// Both lists are cleared first, so records from an earlier parse never mix with this
			// one.
			suspectsRecords.clear();
			missingRecords.clear();
			try {
				int count = 0;

				JSONObject jsonObject = new JSONObject(response);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				// When isSuccess is false no records are read and the count text is left as it
				// was, so both lists stay empty and the no-result branch below closes the screen.
				if (isSuccess) {
					String dataInfo = jsonObject.getString("dataInfo");
					JSONArray recordArray = new JSONArray(dataInfo);
					// count is the length of the whole array, including entries whose categoryId
					// is neither 1 nor 2, which land in neither grid; entries with categoryIds 1,
					// 2 and 3 give "3 records found" with one card in each grid.
					count = recordArray.length();
					// A missing key or wrong type in any entry throws, abandoning the rest of the
					// parse, so no adapters are set and Invalid Response is shown.
					for (int i = 0; i < recordArray.length(); i++) {
						JSONObject jsObject = recordArray.getJSONObject(i);
						Record record = new Record();
						record.setRecordId(jsObject.getInt("recordId"));
						record.setLocation(jsObject.getString("place"));
						record.setBoloType(jsObject.getString("boloType"));
						record.setCaseNumber(jsObject.getString("caseNumber"));
						record.setComment(jsObject.getString("comment"));
						record.setFirstName(jsObject.getString("firstName"));
						record.setLastName(jsObject.getString("lastName"));
						String timeStamp = jsObject.getString("timeStamp");
						record.setCreatedDate(timeStamp);
						record.setGroup(jsObject.getString("group"));
						record.setSharedBy(jsObject.getString("sharedBy"));
						int categoryId = jsObject.getInt("categoryId");
						// Label mapping is 1 to BOLO and 2 to MISSING; any other id leaves the
						// label unset.
						if (categoryId == 1)
							record.setCategory("BOLO");
						else if (categoryId == 2)
							record.setCategory("MISSING");
						record.setCategoryId(categoryId);
						record.setImagePath(jsObject.getString("imagePath"));

						// Sort the record into the suspects or missing list
						if (record.getCategoryId() == 1) {
							suspectsRecords.add(record);
						} else if (record.getCategoryId() == 2) {
							missingRecords.add(record);
						}
					}

					resultTextView.setText(count + " records found");

				}
				
				// Adapters are rebuilt on every parse, each over its own list.
				suspectsGridAdapter = new SearchResultGridAdapter(
						SearchResultActivity.this, suspectsRecords);
				suspectGridView.setAdapter(suspectsGridAdapter);
				missingGridAdapter = new SearchResultGridAdapter(
						SearchResultActivity.this, missingRecords);
				missingGridView.setAdapter(missingGridAdapter);
				
				// No records in either category, whether from an empty array, unknown categoryIds
				// or isSuccess false, shows a message that closes the screen when dismissed.
				if(suspectsRecords.size() == 0 && missingRecords.size() == 0){
					showMessage(SearchResultActivity.this, "No Result found")
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							finish();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMessage(SearchResultActivity.this, "Invalid Response")
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						finish();
					}
				});
			}
		} // end of parseJson
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts a request still in flight and keeps onPostExecute from running
		// on this destroyed screen; the adapters exist only after a parse reached them, hence the
		// null checks.
		getSerachItems.cancel(true);
		if (suspectsGridAdapter != null) {
			suspectsGridAdapter.imageLoader.stop();
		}
		if (missingGridAdapter != null) {
			missingGridAdapter.imageLoader.stop();
		}
	}

} // end of class SearchResultActivity
