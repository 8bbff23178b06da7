/*
 * Loads records from a web service into a pull-to-refresh grid, in pages of 10 with view type 5.
 * Pulling down clears the list and fetches from the start with an empty timestamp. Pulling up
 * sends the last record's created date as a cursor so that the next page is appended. The records
 * list is shared by the adapter, the refresh listeners and LoadRecords, which fills it on the UI
 * thread and then ends the refresh. The adapter is created in initValues, so both refresh
 * callbacks depend on initValues having run.
 */
package com.norvono.bolo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvono.bolo.adapters.RecordHistoryAdapter;
import com.norvono.bolo.model.Record;
import com.norvono.bolo.model.RecordLoaderItem;
import com.norvono.bolo.webservice.WebserviceCall;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordHistoryActivity extends MainActivity {

    private ImageView menuIcon;
    private ImageView leftArrow;
    private PullToRefreshGridView gridView;
    RecordHistoryAdapter recordHistoryAdapter;
    /**
     * Backing list of the adapter. Pull-down clears it, and LoadRecords.parseJSon appends parsed
     * records to its end.
     */
    ArrayList<Record> records = new ArrayList<Record>();
    private RelativeLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_record_history);

        menuIcon = (ImageView) findViewById(R.id.menu);
        leftArrow = (ImageView) findViewById(R.id.left_arrow);
        gridView = (PullToRefreshGridView) findViewById(R.id.grid_view);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void initListeners() {

        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // OnRefreshListener2 gives separate callbacks for a pull from the top and a pull from the
        // bottom.
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Clearing the list and notifying before the request removes stale rows at once.
                // The empty timestamp then asks for the first page.
                records.clear();
                recordHistoryAdapter.notifyDataSetChanged();
                loadItems(10, 5, "");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The cursor is the createdDate of the last record, which parseJSon fills from the
                // "timeStamp" field. With an empty list it stays "", the same as a first-page
                // load.
                String timeStamp = "";
                if (records.size() > 0) {
                    timeStamp = records.get(records.size() - 1).getCreatedDate();
                }
                loadItems(10, 5, timeStamp);
            }
        });
    }

    /**
     * On the offline path onRefreshComplete is called here, so the pull indicator stops. Otherwise
     * LoadRecords.parseJSon ends the refresh after parsing.
     */
    public void loadItems(int limit, int type, String timeStamp) {
        if (isNetworkAvailable()) {
            LoadRecords loadRecords = new LoadRecords();
            loadRecords.execute(new RecordLoaderItem(limit, type, timeStamp));

        } else {
            showMessage(this, "Network is not available");
            gridView.onRefreshComplete();
        }

    }

    @Override
    public void initValues() {

        recordHistoryAdapter = new RecordHistoryAdapter(this, records);
        gridView.setAdapter(recordHistoryAdapter);

        loadItems(10, 5, "");
    }

    /**
     * The request runs in doInBackground. JSON parsing, list updates and view changes happen in
     * onPreExecute and onPostExecute on the UI thread.
     */
    class LoadRecords extends AsyncTask<RecordLoaderItem, String, String> {
        RecordLoaderItem recordLoaderItem;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(RecordLoaderItem... params) {
            recordLoaderItem = params[0];
            WebserviceCall webserviceCall = new WebserviceCall();
            String response = null;
            try {

                // Only the timestamp is URL-encoded. It can hold spaces or punctuation taken from
                // server data, while the other values are numbers or the device id.
                String url = "https://www.records-api.example/getRecordHistory/?deviceId=" + getDeviceInfo().getDeviceId() + "&viewType=" + params[0].getType() + "&recordLimit=" + params[0].getLimit() + "&recordTimeStamp=" + URLEncoder.encode(params[0].getTimeStamp(), "UTF-8");
                System.out.println(url);
                String token = getAppPreference().getToken();
                // Any exception, including an encoding or network failure, leaves response null,
                // and onPostExecute still runs with it.
                response = webserviceCall.getGetResponse(url, token);
            } catch (Exception ex) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            System.out.println("response : " + response);
            parseJSon(response);
            // The loading overlay is hidden after parsing whether the response was valid or not.
            loadingLayout.setVisibility(View.GONE);

        }

        private void parseJSon(String response) {
            try {
                // A null or malformed response throws here and is handled by the catch below,
                // which shows "Invalid Response".
                JSONObject jsonObject = new JSONObject(response);
                boolean isSuccess = jsonObject.getBoolean("isSuccess");
                if (isSuccess) {
                    // getString returns the text of a nested array value, which is then parsed
                    // again as a JSONArray.
                    String dataInfo = jsonObject.getString("dataInfo");
                    System.out.println("dataInfo : " + dataInfo);
                    JSONArray jsonArray = new JSONArray(dataInfo);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsObject = jsonArray.getJSONObject(i);
                        Record record = new Record();
                        record.setRecordId(jsObject.getInt("recordId"));
                        record.setLocation(jsObject.getString("place"));
                        record.setBoloType(jsObject.getString("boloType"));
                        record.setCaseNumber(jsObject.getString("caseNumber"));
                        record.setComment(jsObject.getString("comment"));
                        record.setFirstName(jsObject.getString("firstName"));
                        record.setLastName(jsObject.getString("lastName"));

                        // This value is later read back as the pull-up cursor, so it must stay in
                        // the server's own format.
                        String timeStamp = jsObject.getString("timeStamp");
                        record.setCreatedDate(timeStamp);
                        record.setGroup(jsObject.getString("group"));
                        int categoryId = jsObject.getInt("categoryId");
                        // Only ids 1 and 2 get a category label. Any other id leaves the category
                        // unset but is still stored as categoryId.
                        if (categoryId == 1) {
                            record.setCategory("BOLO");
                        } else if (categoryId == 2) {
                            record.setCategory("MISSING");
                        }
                        record.setCategoryId(categoryId);
                        record.setImagePath(jsObject.getString("imagePath"));
                        records.add(record);
                    }
                } else {
                    showMessage(RecordHistoryActivity.this, "Invalid Response");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                showMessage(RecordHistoryActivity.this, "Invalid Response");
            }

            // The adapter is notified and the refresh ended even on failure, so the indicator
            // never stays spinning.
            recordHistoryAdapter.notifyDataSetChanged();

            gridView.onRefreshComplete();

            try {
                // This scrolls to the last record. With an empty list the position is -1, and any
                // exception is caught so that it cannot affect the steps above.
                gridView.getRefreshableView().smoothScrollToPosition(records.size() - 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

}
