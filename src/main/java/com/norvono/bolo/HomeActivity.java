/*
 * Runs the home screen, which shows four lists of alert records: suspects, missing, shared by
 * nearby groups and recently viewed. Each list is filled from the home-screen web service by an
 * AsyncTask and parsed into a Category, and one MainListAdapter displays all the categories.
 * onResume calls refresh, which rebuilds the categories with initValues, clears them and starts
 * one LoadRecords task per category. Each task's result goes to parseJSon, which appends the
 * records, adds a trailing loading placeholder, stores the category's newest timestamp in app
 * preferences and then updates the title bar with the latest record. update starts UpdateRecords
 * tasks that fetch records newer than each list's first record and insert them at the front. The
 * categories and the adapter are static, so initValues must run before any task result is parsed.
 */
package com.norvono.bolo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvono.bolo.adapters.MainListAdapter;
import com.norvono.bolo.model.Category;
import com.norvono.bolo.model.Record;
import com.norvono.bolo.model.RecordLoaderItem;
import com.norvono.bolo.webservice.WebserviceCall;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home screen of the application.
 */
@SuppressLint("Override")
public class HomeActivity extends MainActivity {

    protected static final String TAG = "HomeActivity";

    /**
     * Request code for CameraActivity; onActivityResult matches it to open the preview of the
     * returned image.
     */
    private static final int TAKE_PICTURE = 200;
    /**
     * Type codes, each stored as a Category's bolo type and sent as viewType by LoadRecords;
     * parseJSon compares the loader's type against them to pick the list that receives the
     * records.
     */
    public static final int SUSPECT = 1;
    public static final int MISSING = 2;
    public static final int RECENTLY_VIEWED = 3;
    public static final int SHARED_BY_NEAR_GROUP = 4;

    /**
     * Static, so they are shared by every instance; each call to initValues (through refresh)
     * replaces them with new, empty Category objects.
     */
    public static Category suspectsCategory;
    public static Category missingCategory;
    public static Category recentlyViewedCategory;
    public static Category sharedByNearbyGroupCategory;

    /**
     * Static adapter and list view; initValues rebuilds the adapter on every refresh, and onResume
     * and onStop drive its imageLoader.
     */
    private static MainListAdapter mainListAdapter;
    private static ListView mainListView;
    /**
     * Holds the categories in the order initValues adds them; parseJSon inserts or removes the
     * nearby-group category at index 2 depending on the data and the preference.
     */
    private ArrayList<Category> categories;

    private ImageView menuButton;
    private ImageView settingsButton;
    private ImageView searchButton;

    private ImageView shareButton;

    private TextView titleText;

    int status = 0;

    private ProgressBar pgBar;

    /**
     * Assigned only by getInstance.
     */
    public static HomeActivity instance = null;

    // Record shown as the latest news in the title bar
    private Record record = null;

    ///Refresh Records Interface
    public interface RefreshRecords {
        /**
         * Invoked through the static refreshRecords field so that other code can trigger a reload
         * of every list.
         */
        public void onRefreshRecords();
    }
    /**
     * Set in onCreate, so it always points at the refresh of the instance that most recently ran
     * onCreate.
     */
    public static RefreshRecords refreshRecords ;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wraps refresh so that callers holding only the interface reload all four categories.
        refreshRecords = new RefreshRecords() {
            @Override
            public void onRefreshRecords() {
                refresh();
            }
        };
    }

    @Override
    public void initLayout() {
        // Looks up every view used later; mainListView and titleText must be found here before
        // initValues and showLatestNews run.
        setContentView(R.layout.activity_home);


        mainListView = (ListView) findViewById(R.id.main_listview);

        titleText = (TextView) findViewById(R.id.title_content_text);

        searchButton = (ImageView) findViewById(R.id.search_button);

        shareButton = (ImageView) findViewById(R.id.share_button);

        menuButton = (ImageView) findViewById(R.id.menu);
        settingsButton = (ImageView) findViewById(R.id.settings);
        pgBar = (ProgressBar) findViewById(R.id.pgBar);
    }

    @Override
    public void initListeners() {
        // Menu, settings and search each open their own activity without passing data.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, UserMenuActivity.class);
                startActivity(intent);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 23 and above the camera permission is checked at runtime; below that it
                // is granted at install time, so the camera opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(HomeActivity.this, CameraActivity.class);
                        startActivityForResult(intent, TAKE_PICTURE);
                    } else {
                        // Asks for camera and storage access with request code 1;
                        // onRequestPermissionsResult opens the camera if the first grant succeeds.
                        ActivityCompat.requestPermissions(HomeActivity.this,
                                new String[]{
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                },
                                1
                        );
                    }
                }
                else {
                    Intent intent = new Intent(HomeActivity.this, CameraActivity.class);
                    startActivityForResult(intent, TAKE_PICTURE);
                }
            }
        });

        // Opens the details of the record chosen by showLatestNews; does nothing until at least
        // one list has a record.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(record != null) {
                    Intent intent = new Intent(HomeActivity.this, RecordDescriptionActivity.class);
                    intent.putExtra("person", record);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code is handled; only the first grant result decides, which for the share
        // button's request is the camera permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(this, CameraActivity.class);
            startActivityForResult(intent, TAKE_PICTURE);
        }
    }


    /**
     * Singleton implementation
     */
    public static HomeActivity getInstance() {
        // Builds an instance with the plain constructor when none is stored yet, and otherwise
        // returns the stored one.
        if (instance == null) {
            instance = new HomeActivity();
        }
        return instance;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case TAKE_PICTURE:
                // Only a successful capture continues; the image URI from the result intent is
                // passed on as the data of the ImagePreviewActivity intent.
                if (resultCode == RESULT_OK) {

                    Uri selectedImage = data.getData();
                    System.out.println("selectedImage : " + selectedImage.toString());
                    Intent intent = new Intent(HomeActivity.this, ImagePreviewActivity.class);
                    intent.setData(selectedImage);
                    startActivity(intent);
                }
                break;

        }
    }

    //Define the limit of number
    public static final int LIMIT = 5;
    /**
     * Rebuilds the categories and adapter, shows the empty lists, then requests the first LIMIT
     * records of each category. Each request is a separate task, so the lists fill in whatever
     * order the responses arrive.
     */
    public void refresh() {
        initValues();
        // initValues has just created these categories, so this hands the adapter explicitly empty
        // lists before it is notified.
        suspectsCategory.setRecords(new ArrayList<Record>());
        missingCategory.setRecords(new ArrayList<Record>());
        recentlyViewedCategory.setRecords(new ArrayList<Record>());
        mainListAdapter.notifyDataSetChanged();
        if(isNetworkAvailable()) {
            // Shown here and hidden by the first LoadRecords task to finish, even while the others
            // are still running.
            pgBar.setVisibility(View.VISIBLE);
            loadItems(LIMIT, SUSPECT, "");
            loadItems(LIMIT, MISSING, "");
            loadItems(LIMIT, SHARED_BY_NEAR_GROUP, "");

        }else{
            showMessage(HomeActivity.this, "Network is not available");
        }

        // The recently viewed list is cleared again and loaded separately. Its horizontal adapter
        // is null-checked because it may not exist yet for a freshly built category.
        recentlyViewedCategory.setRecords(new ArrayList<Record>());
        if(recentlyViewedCategory.getHorizotalListViewAdapter() != null) recentlyViewedCategory.getHorizotalListViewAdapter().notifyDataSetChanged();
        if(isNetworkAvailable()) {
            loadItems(LIMIT, RECENTLY_VIEWED, "");
        }else{
            showMessage(HomeActivity.this, "Network is not available");
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared while paused so that code reading this flag knows the home screen is not in the
        // foreground.
        isHomeActivityAlive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isHomeActivityAlive = true;

        // Every return to this screen reloads all lists from the server, starting from empty.
        refresh();
        // Resumes the image loading that onStop halted.
        mainListAdapter.imageLoader.resume();
    }

    public void update(){
        // Codes 5, 6 and 7 are sent as viewType; UpdateRecords maps them to the suspects, missing
        // and nearby lists respectively.
        new UpdateRecords().execute("5");
        new UpdateRecords().execute("6");
        new UpdateRecords().execute("7");
    }

    @Override
    protected void onStop() {
        super.onStop();

        mainListAdapter.imageLoader.stop();

    }

    @Override
    public void initValues() {

        // Order gives BOLO at 0, MISSING at 1, SHARED BY NEARBY GROUPS at 2 and RECENTLY VIEWED at
        // 3; parseJSon relies on index 2 when it puts the nearby category back.
        categories = new ArrayList<Category>();

        suspectsCategory = new Category();
        suspectsCategory.setBoloType(SUSPECT);
        suspectsCategory.setCategoryName("BOLO");

        categories.add(suspectsCategory);

        missingCategory = new Category();
        missingCategory.setBoloType(MISSING);
        missingCategory.setCategoryName("MISSING");

        categories.add(missingCategory);

        sharedByNearbyGroupCategory = new Category();
        sharedByNearbyGroupCategory.setCategoryName("SHARED BY NEARBY GROUPS");
        sharedByNearbyGroupCategory.setBoloType(SHARED_BY_NEAR_GROUP);

        categories.add(sharedByNearbyGroupCategory);

        recentlyViewedCategory = new Category();
        recentlyViewedCategory.setCategoryName("RECENTLY VIEWED");
        recentlyViewedCategory.setBoloType(RECENTLY_VIEWED);

        categories.add(recentlyViewedCategory);

        // Needs mainListView from initLayout; a new adapter is bound each time so that it holds
        // the new category objects.
        mainListAdapter = new MainListAdapter(this, categories, mainListView);
        mainListView.setAdapter(mainListAdapter);

    }

    /**
     * The overload without arguments reloads everything through refresh.
     */
    public void loadItems() {
        refresh();
    }

    public void loadItems(int limit, int type, String timeStamp) {
        // One task per call. AsyncTask.execute runs tasks one after another on a single background
        // thread, so the four loads are fetched in sequence.
        LoadRecords recordLoader = new LoadRecords();
        recordLoader.execute(new RecordLoaderItem(limit, type, timeStamp));
    }

    class LoadRecords extends AsyncTask<RecordLoaderItem, String, String> {

        /**
         * Saved in doInBackground so that onPostExecute knows which category the response belongs
         * to.
         */
        RecordLoaderItem recordLoaderItem;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(RecordLoaderItem... params) {

            recordLoaderItem = params[0];

            WebserviceCall webserviceCall = new WebserviceCall();
            String response = null;

            try {
                // Builds the query from the device id, type, limit and URL-encoded timestamp; for
                // refresh with SUSPECT this gives viewType=1&recordLimit=5 and an empty
                // recordTimeStamp.
                String url = "https://www.alertservice.example/getHomeScreen/?deviceId=" + HomeActivity.this.getDeviceInfo().getDeviceId() + "&viewType=" + params[0].getType() + "&recordLimit=" + params[0].getLimit() + "&recordTimeStamp=" + URLEncoder.encode(params[0].getTimeStamp(), "UTF-8");
                System.out.println(url);

                // The stored token is sent with every request.
                String token = getAppPreference().getToken();
                response = webserviceCall.getGetResponse(url, token);

                if (recordLoaderItem.getType() == SHARED_BY_NEAR_GROUP){
                    System.out.println(url);
                }
                System.out.println(response);
            } catch (Exception e) {

            }

            // Null when the request or URL encoding threw, because the exception is swallowed;
            // parseJSon then skips parsing.
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Parsing runs on the UI thread here, so the list changes and the adapter
            // notifications happen on the main thread.
            parseJSon(response, recordLoaderItem);
            pgBar.setVisibility(View.GONE);

        }

    }


    /**
     * Adds the records of one response to the category chosen by the loader's type, then refreshes
     * the adapters, the stored timestamps, the nearby category's visibility and the title text.
     */
    private void parseJSon(String response, RecordLoaderItem recordLoaderItem) {

        if (response != null) {
            try {

                JSONObject jsonObject = new JSONObject(response);
                // A missing key throws and is caught at the end, so the lists can be left partly
                // updated.
                boolean isSuccess = jsonObject.getBoolean("isSuccess");
                if (isSuccess) {
                    String dataInfo = jsonObject.getString("dataInfo");
                    System.out.println("dataInfo : " + dataInfo);

                    if (recordLoaderItem.getType() == SUSPECT) {
                        // Drops a trailing loading placeholder before new records are appended, so
                        // each response leaves at most one placeholder at the end: [r1, r2,
                        // loading] becomes [r1, r2]. A list holding only the placeholder keeps it,
                        // because the size must exceed one.
                        if (suspectsCategory.getRecords().size() > 1 && suspectsCategory.getRecords().get(suspectsCategory.getRecords().size() - 1).isLoading()) {
                            suspectsCategory.getRecords().remove(suspectsCategory.getRecords().size() - 1);
                        }
                    }
                    else if (recordLoaderItem.getType() == MISSING) {
                        if (missingCategory.getRecords().size() > 1 && missingCategory.getRecords().get(missingCategory.getRecords().size() - 1).isLoading()) {
                            missingCategory.getRecords().remove(missingCategory.getRecords().size() - 1);
                        }
                    }
                    else if (recordLoaderItem.getType() == RECENTLY_VIEWED) {
                        if (recentlyViewedCategory.getRecords().size() > 1 && recentlyViewedCategory.getRecords().get(recentlyViewedCategory.getRecords().size() - 1).isLoading()) {
                            recentlyViewedCategory.getRecords().remove(recentlyViewedCategory.getRecords().size() - 1);
                        }
                    }
                    else if (recordLoaderItem.getType() == SHARED_BY_NEAR_GROUP) {
                        if (sharedByNearbyGroupCategory.getRecords().size() > 1 && sharedByNearbyGroupCategory.getRecords().get(sharedByNearbyGroupCategory.getRecords().size() - 1).isLoading()) {
                            sharedByNearbyGroupCategory.getRecords().remove(sharedByNearbyGroupCategory.getRecords().size() - 1);
                        }
                    }

                    // dataInfo is read as a string and parsed again as a JSON array of record
                    // objects.
                    JSONArray jsonArray = new JSONArray(dataInfo);
                    int i = 0;
                    String timeStamp = "";
                    // i is declared outside the loop so that afterwards it equals the number of
                    // records parsed; the placeholder step below uses it.
                    for (i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsObject = jsonArray.getJSONObject(i);

                        Record record = new Record();
                        record.setRecordId(jsObject.getInt("recordId"));
                        record.setLocation(jsObject.getString("place"));
                        record.setBoloType(jsObject.getString("boloType"));
                        record.setCaseNumber(jsObject.getString("caseNumber"));
                        record.setComment(jsObject.getString("comment"));
                        record.setSharedBy(jsObject.getString("sharedBy"));

                        record.setFirstName(jsObject.getString("firstName"));
                        record.setLastName(jsObject.getString("lastName"));
                        timeStamp = jsObject.getString("timeStamp");
                        // Converted to milliseconds for comparison with the timestamp stored in
                        // preferences for this category.
                        long recordTimeStamp = getUtil().getMilliseconds(timeStamp);
                        record.setCreatedDate(timeStamp);

                        record.setGroup(jsObject.getString("group"));

                        int categoryId = jsObject.getInt("categoryId");

                        // Only ids 1 and 2 get a category name; any other id leaves the name unset
                        // but is still stored as the category id.
                        if (categoryId == 1) {
                            record.setCategory("BOLO");
                        } else if (categoryId == 2) {
                            record.setCategory("MISSING");
                        }
                        record.setCategoryId(categoryId);
                        record.setImagePath(jsObject.getString("imagePath"));

                        long appPreferenceTimeStamp;
                        // A record is highlighted when it is newer than the timestamp saved on the
                        // previous load: with a stored value of 1000 ms, a record at 1500 ms is
                        // highlighted and one at 900 ms is not.
                        if (recordLoaderItem.getType() == SUSPECT) {
                            appPreferenceTimeStamp = getAppPreference().getMillisecondBolo();
                            System.out.println(recordTimeStamp + " >> " + appPreferenceTimeStamp);
                            if(recordTimeStamp > appPreferenceTimeStamp){
                                record.setHighlighted(true);
                            }

                            suspectsCategory.getRecords().add(record);
                        }

                        else if (recordLoaderItem.getType() == MISSING) {
                            appPreferenceTimeStamp = getAppPreference().getMillisecondMissing();
                            if(recordTimeStamp > appPreferenceTimeStamp){
                                record.setHighlighted(true);
                            }
                            missingCategory.getRecords().add(record);
                        }

                        else if (recordLoaderItem.getType() == RECENTLY_VIEWED) {
                            // Recently viewed records are never compared with a stored timestamp;
                            // only the first one returned is highlighted.
                            if(i == 0){
                                 record.setHighlighted(true);
                            }
                            recentlyViewedCategory.getRecords().add(record);

                        }
                        else if (recordLoaderItem.getType() == SHARED_BY_NEAR_GROUP) {
                            appPreferenceTimeStamp = getAppPreference().getMillisecondNear();
                            if(recordTimeStamp > appPreferenceTimeStamp){
                                record.setHighlighted(true);
                            }
                            sharedByNearbyGroupCategory.getRecords().add(record);
                        }
                    }

                    // Placeholder marking the list end for the adapter; it carries the timestamp
                    // of the last parsed record, or an empty string when none was parsed.
                    Record record = new Record();
                    record.setCreatedDate(timeStamp);
                    record.setLoading(true);
                    if (recordLoaderItem.getType() == SUSPECT) {
                        // The placeholder is added only when this response had records, but the
                        // adapter is notified either way.
                        if( i > 0) {
                            suspectsCategory.getRecords().add(record);
                        }
                        suspectsCategory.getHorizotalListViewAdapter().notifyDataSetChanged();
                    }
                    else if (recordLoaderItem.getType() == MISSING) {
                        if( i > 0) {
                            missingCategory.getRecords().add(record);
                        }
                        missingCategory.getHorizotalListViewAdapter().notifyDataSetChanged();
                    }

                    else if (recordLoaderItem.getType() == RECENTLY_VIEWED) {
                        if( i > 0) {
                            recentlyViewedCategory.getRecords().add(record);
                        }
                        recentlyViewedCategory.getHorizotalListViewAdapter().notifyDataSetChanged();
                    }
                    else if (recordLoaderItem.getType() == SHARED_BY_NEAR_GROUP) {
                        if( i > 0) {
                            sharedByNearbyGroupCategory.getRecords().add(record);
                        }
                        sharedByNearbyGroupCategory.getHorizotalListViewAdapter().notifyDataSetChanged();
                    }

                    // Treats element 0 as the newest record and saves its time, so the next load
                    // highlights only records newer than this one.
                    if (suspectsCategory.getRecords().size() > 0 && recordLoaderItem.getType() == SUSPECT) {
                        Record newestRecord = suspectsCategory.getRecords().get(0);
                        long recordTimeStamp = getUtil().getMilliseconds(newestRecord.getCreatedDate());
                        getAppPreference().setMillisecondBolo(recordTimeStamp);
                    }
                    if (missingCategory.getRecords().size() > 0 && recordLoaderItem.getType() == MISSING) {
                        Record newestRecord = missingCategory.getRecords().get(0);
                        long recordTimeStamp = getUtil().getMilliseconds(newestRecord.getCreatedDate());
                        getAppPreference().setMillisecondMissing(recordTimeStamp);
                    }
                    if (sharedByNearbyGroupCategory.getRecords().size() > 0 && recordLoaderItem.getType() == SHARED_BY_NEAR_GROUP) {
                        Record newestRecord = sharedByNearbyGroupCategory.getRecords().get(0);
                        long recordTimeStamp = getUtil().getMilliseconds(newestRecord.getCreatedDate());
                        getAppPreference().setMillisecondNear(recordTimeStamp);
                    }


                    // Runs after every response, whatever its type. If a suspect response is
                    // parsed before the nearby one, the nearby list is still empty and the
                    // category is removed. The nearby response then adds it back at index 2,
                    // provided the preference allows it.
                    if(sharedByNearbyGroupCategory.getRecords().size() > 0 && getAppPreference().getShowNearByGroupRecords()){
                        getAppPreference().setMillisecondNear(getUtil().getMilliseconds(sharedByNearbyGroupCategory.getRecords().get(0).getCreatedDate()));
                        if(!categories.contains(sharedByNearbyGroupCategory) && getAppPreference().getShowNearByGroupRecords()){
                            categories.add(2, sharedByNearbyGroupCategory);
                            mainListAdapter.notifyDataSetChanged();
                        }
                    }else{
                        if(categories.contains(sharedByNearbyGroupCategory)){
                            categories.remove(sharedByNearbyGroupCategory);
                            mainListAdapter.notifyDataSetChanged();
                        }
                    }

                    // Highlights added by this response are cleared after the delay.
                    removeHighlight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when the response was null or parsing failed, so the title still reflects
        // whatever the lists hold.
        showLatestNews();
    }

    /**
    * Removes the highlight of records after ten seconds.
    */
    public void removeHighlight() {
        // Clears the highlight flags ten seconds later on the handler's thread. Recently viewed
        // records are not cleared here, so their highlight stays.
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {

                boolean isSuspect = false;
                boolean isMissing = false;
                boolean isShareBy = false;

                for(Record record: suspectsCategory.getRecords()){
                    if(record.isHighlighted()){
                        record.setHighlighted(false);
                        isSuspect = true;
                    }
                }

                for(Record record: missingCategory.getRecords()){
                    if(record.isHighlighted()){
                        record.setHighlighted(false);
                        isMissing = true;
                    }
                }

                for(Record record: sharedByNearbyGroupCategory.getRecords()){
                    if(record.isHighlighted()){
                        record.setHighlighted(false);
                        isShareBy = true;
                    }
                }

                // Only adapters whose lists actually changed are notified.
                if(isSuspect){
                    suspectsCategory.getHorizotalListViewAdapter().notifyDataSetChanged();
                }

                if(isMissing){
                    missingCategory.getHorizotalListViewAdapter().notifyDataSetChanged();
                }

                if(isShareBy){
                    sharedByNearbyGroupCategory.getHorizotalListViewAdapter().notifyDataSetChanged();
                }
            }
        }, 10000);
    }

    /**
     * Finds the record with the latest created time across the suspect, missing and nearby lists
     * and shows it in the title. Recently viewed records are not considered.
     */
    private void showLatestNews() {

        long millisecond = 0;
        record = null;
        for (int i = 0; i < suspectsCategory.getRecords().size(); i++) {

            // The strict comparison keeps the first record found on ties, so suspects win over
            // missing and a real record wins over the placeholder that copies its time.
            if (millisecond < getUtil().getMilliseconds(suspectsCategory.getRecords().get(i).getCreatedDate())) {
                millisecond = getUtil().getMilliseconds(suspectsCategory.getRecords().get(i).getCreatedDate());
                record = suspectsCategory.getRecords().get(i);
            }
        }

        for (int i = 0; i < missingCategory.getRecords().size(); i++) {

            if (millisecond < getUtil().getMilliseconds(missingCategory.getRecords().get(i).getCreatedDate())) {
                millisecond = getUtil().getMilliseconds(missingCategory.getRecords().get(i).getCreatedDate());
                record = missingCategory.getRecords().get(i);
            }
        }

        for (int i = 0; i < sharedByNearbyGroupCategory.getRecords().size(); i++) {

            if (millisecond < getUtil().getMilliseconds(sharedByNearbyGroupCategory.getRecords().get(i).getCreatedDate())) {
                millisecond = getUtil().getMilliseconds(sharedByNearbyGroupCategory.getRecords().get(i).getCreatedDate());
                record = sharedByNearbyGroupCategory.getRecords().get(i);
            }
        }


        // When every list is empty, record stays null, the title keeps its previous text and
        // tapping it does nothing.
        if(record != null){
            String comment = record.getComment();

            // Comments longer than 50 characters are cut to their first 50 followed by "..."; a
            // 60-character comment becomes 53 characters.
            int size = 50;
            if(comment.length() > size){
                comment = comment.substring(0, size) + "...";
            }

            String latestNews = record.getBoloType() + " reported by " + record.getSharedBy() + " at " + getUtil().getDateFromMillisecond(getUtil().getMilliseconds(record.getCreatedDate())) + " from " + record.getGroup() + ". Comments: " + comment;
            // Html.fromHtml renders the bold coloured "Latest:" prefix followed by the summary in
            // black.
            titleText.setText(Html.fromHtml("<font color='#0b0e6d'><b>Latest:</b></font><font color='#000000'>" + latestNews + " </font>"));
        }
    }



    /**
     * Fetches records newer than the first record of the list selected by the code, and inserts
     * them at the front with highlighting.
     */
    class UpdateRecords extends AsyncTask<String, String, String> {
        /**
         * Saved in doInBackground so that onPostExecute can choose the list.
         */
        private String code = "";
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            WebserviceCall webserviceCall = new WebserviceCall();
            String response = null;

            try {
                String timeStamp = "";

                code = params[0];

                // Uses the created date of the list's first record as the newest time; an empty
                // list sends an empty timestamp.
                if (params[0].equals("5")) {
                    if (suspectsCategory.getRecords().size() > 0) {
                        timeStamp = suspectsCategory.getRecords().get(0).getCreatedDate();
                    }
                } else if (params[0].equals("6")) {
                    if (missingCategory.getRecords().size() > 0) {
                        timeStamp = missingCategory.getRecords().get(0).getCreatedDate();
                    }
                } else if (params[0].equals("7")) {
                    if (sharedByNearbyGroupCategory.getRecords().size() > 0) {
                        timeStamp = sharedByNearbyGroupCategory.getRecords().get(0).getCreatedDate();
                    }
                }

                // Same endpoint as LoadRecords, but viewType is the code string and the limit is
                // always LIMIT.
                String url = "https://www.alertservice.example/getHomeScreen/?deviceId=" + HomeActivity.this.getDeviceInfo().getDeviceId() + "&viewType=" + params[0] + "&recordLimit=" + LIMIT + "&recordTimeStamp=" + URLEncoder.encode(timeStamp, "UTF-8");

                String token = getAppPreference().getToken();
                response = webserviceCall.getGetResponse(url, token);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                // A null response makes this throw, and the exception is caught below, so nothing
                // changes.
                JSONObject jsonObject = new JSONObject(response);
                boolean isSuccess = jsonObject.getBoolean("isSuccess");
                if (isSuccess) {
                    String dataInfo = jsonObject.getString("dataInfo");
                    JSONArray jsonArray = new JSONArray(dataInfo);
                    int i = 0;
                    boolean isSuspect = false;
                    boolean isMissing = false;
                    boolean isNearBy = false;
                    // Inserting at index i keeps the response order ahead of the existing records:
                    // [a, b] plus a response [x, y] gives [x, y, a, b]. Each new record is
                    // highlighted.
                    for (i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsObject = jsonArray.getJSONObject(i);

                        Record record = new Record();

                        record.setFirstName(jsObject.getString("firstName"));
                        record.setLastName(jsObject.getString("lastName"));
                        record.setRecordId(jsObject.getInt("recordId"));
                        record.setLocation(jsObject.getString("place"));
                        record.setBoloType(jsObject.getString("boloType"));
                        record.setCaseNumber(jsObject.getString("caseNumber"));
                        record.setComment(jsObject.getString("comment"));
                        String timeStamp = jsObject.getString("timeStamp");
                        record.setCreatedDate(timeStamp);

                        record.setGroup(jsObject.getString("group"));

                        record.setSharedBy(jsObject.getString("sharedBy"));
                        record.setHighlighted(true);

                        int categoryId = jsObject.getInt("categoryId");

                        if (categoryId == 1) {
                            record.setCategory("BOLO");
                        } else if (categoryId == 2) {
                            record.setCategory("MISSING");
                        }


                        if (code.equals("5")) {
                            isSuspect = true;
                            suspectsCategory.getRecords().add(i, record);

                        } else if (code.equals("6")) {
                            isMissing = true;
                            missingCategory.getRecords().add(i, record);
                        } else if (code.equals("7")) {
                            isNearBy = true;
                            sharedByNearbyGroupCategory.getRecords().add(i, record);
                        }
                        // Set after insertion on the same object, so the list sees these values;
                        // if imagePath is missing, the record is already in the list without an
                        // image path.
                        record.setCategoryId(categoryId);
                        record.setImagePath(jsObject.getString("imagePath"));
                    }

                    // Saves the new first record's time so that the next highlight comparison
                    // starts from it, then redraws the updated list.
                    if (isSuspect) {
                        if (suspectsCategory.getRecords().size() > 0) {
                            Record newestRecord = suspectsCategory.getRecords().get(0);
                            long recordTimeStamp = HomeActivity.this.getUtil().getMilliseconds(newestRecord.getCreatedDate());
                            HomeActivity.this.getAppPreference().setMillisecondBolo(recordTimeStamp);
                        }

                        HomeActivity.suspectsCategory.getHorizotalListViewAdapter().notifyDataSetChanged();
                    }
                    if (isMissing) {
                        if (missingCategory.getRecords().size() > 0) {
                                Record newestRecord = missingCategory.getRecords().get(0);
                            long recordTimeStamp = HomeActivity.this.getUtil().getMilliseconds(newestRecord.getCreatedDate());
                                HomeActivity.this.getAppPreference().setMillisecondMissing(recordTimeStamp);
                            }
                        HomeActivity.missingCategory.getHorizotalListViewAdapter().notifyDataSetChanged();
                    }
                    if (isNearBy) {
                        if (sharedByNearbyGroupCategory.getRecords().size() > 0) {
                            Record newestRecord = sharedByNearbyGroupCategory.getRecords().get(0);
                            long recordTimeStamp = HomeActivity.this.getUtil().getMilliseconds(newestRecord.getCreatedDate());
                            HomeActivity.this.getAppPreference().setMillisecondNear(recordTimeStamp);
                        }

                        HomeActivity.sharedByNearbyGroupCategory.getHorizotalListViewAdapter().notifyDataSetChanged();
                    }



                    // Highlights are cleared ten seconds later and the title is recomputed to
                    // include the new records.
                    removeHighlight();

                    showLatestNews();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }



        }

    }
}
