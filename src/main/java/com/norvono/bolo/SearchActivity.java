/*
 * Collects search criteria and opens SearchResultActivity with all of them as string extras. On
 * start, GetBoloTypes fetches the type list once and splits it by parentType into a suspect list
 * and a missing list. The category spinner then swaps the type spinner between an empty list and
 * one of these two. Start and end dates live in six int fields, seeded with today and overwritten
 * by two date-picker listeners. Whether the start and end text views are empty decides if a date
 * is sent at all. Before launching, isCorrectDate checks that the start date is not after the end
 * date.
 */
package com.norvono.bolo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvono.bolo.adapters.SpinAdapter;
import com.norvono.bolo.model.BoloType;
import com.norvono.bolo.util.Constants;
import com.norvono.bolo.webservice.WebserviceCall;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends MainActivity {

    private EditText userEditText;
    private EditText searchKeywordEditText;
    private EditText locationEditText;
    private EditText caseEditText;


    private TextView startDateTextView;
    private TextView endDateTextView;

    private Spinner categorySpinner;
    private Spinner typeSpinner;

    private ImageView menu;
    private ImageView leftArrow;
    private ImageView settingsButton;
    private ImageView searchButton;
    private ImageView toDatePickerButton;
    private ImageView fromDatePickerButton;

    private RelativeLayout loadingLayout;

    /**
     * Types with parentType 1 and parentType 2 respectively. After a successful load each list
     * gets a "search all" entry at index 0 unless it already holds an equal one.
     */
    private ArrayList<BoloType> suspectArrayList = new ArrayList<BoloType>();
    private ArrayList<BoloType> missingArrayList = new ArrayList<BoloType>();

    /**
     * Ids passed to showDialog and matched in onCreateDialog. They only need to differ from each
     * other.
     */
    static final int DATE_DIALOG_ID_FROM = 100;
    static final int DATE_DIALOG_ID_TO = 200;
    /**
     * Months are 0-based, as in Calendar. After initLayout all six fields hold today's date until
     * a picker changes them, so they are never zero during a search.
     */
    private int yearFrom;
    private int monthFrom;
    private int dayFrom;
    private int yearTo;
    private int monthTo;
    private int dayTo;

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
        setContentView(R.layout.activity_search);

        searchButton = (ImageView) findViewById(R.id.search_button);
        toDatePickerButton = (ImageView) findViewById(R.id.to_datepicker);
        fromDatePickerButton = (ImageView) findViewById(R.id.from_datepicker);
        typeSpinner = (Spinner) findViewById(R.id.type_spinner);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        categorySpinner = (Spinner) findViewById(R.id.category_spinner);
        // Index 1 becomes categoryId "1" in the search handler and the suspect type list in the
        // selection listener.
        categorySpinner.setSelection(1);

        startDateTextView = (TextView) findViewById(R.id.start_date_textview);
        endDateTextView = (TextView) findViewById(R.id.end_date_textview);

        userEditText = (EditText) findViewById(R.id.user_editext);
        searchKeywordEditText = (EditText) findViewById(R.id.search_keyword);
        locationEditText = (EditText) findViewById(R.id.location_editext);
        caseEditText = (EditText) findViewById(R.id.case_editext);
        leftArrow = (ImageView) findViewById(R.id.left_arrow);
        menu = (ImageView) findViewById(R.id.menu);
        menu.setVisibility(View.GONE);
        leftArrow.setVisibility(View.VISIBLE);
        settingsButton = (ImageView) findViewById(R.id.settings);


        // Today's date seeds both the from and to pickers and the values used by isCorrectDate.
        Calendar cal = Calendar.getInstance();
        yearFrom = cal.get(Calendar.YEAR);
        monthFrom = cal.get(Calendar.MONTH);
        dayFrom = cal.get(Calendar.DAY_OF_MONTH);
        yearTo = cal.get(Calendar.YEAR);
        monthTo = cal.get(Calendar.MONTH);
        dayTo = cal.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * Maps a 0-based Calendar month to a three-letter name, for example 2 gives "Mar". Any value
     * outside 0–11 returns "".
     */
    private String getMonth(int month) {
        String monthString = "";
        switch (month) {
            case 0:
                monthString = "Jan";
                break;
            case 1:
                monthString = "Feb";
                break;
            case 2:
                monthString = "Mar";
                break;
            case 3:
                monthString = "Apr";
                break;
            case 4:
                monthString = "May";
                break;
            case 5:
                monthString = "Jun";
                break;
            case 6:
                monthString = "Jul";
                break;
            case 7:
                monthString = "Aug";
                break;
            case 8:
                monthString = "Sep";
                break;
            case 9:
                monthString = "Oct";
                break;
            case 10:
                monthString = "Nov";
                break;
            case 11:
                monthString = "Dec";
                break;
        }
        return monthString;
    }

    /**
     * Shows the date as month name, day and year separated by spaces. For example, day 5 and month
     * 2 give "Mar 5" followed by the year.
     */
    private void changeDate(TextView textView, int day, int month, int year) {
        textView.setText(new StringBuilder().append(getMonth(month)).append(" ")
                .append(day).append(" ").append(year));
    }

    /**
     * Both pickers cap the selectable date at the current time, so future dates cannot be chosen.
     * An unknown id falls through and returns null. Dialogs built through showDialog are kept by
     * the activity after first creation, so the year, month and day passed here only set the
     * initial selection.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog datePickerDialog = null;
        switch (id) {
            case DATE_DIALOG_ID_FROM:
                datePickerDialog = new DatePickerDialog(this, datePickerListenerFrom,
                        yearFrom, monthFrom, dayFrom);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                return datePickerDialog;
            case DATE_DIALOG_ID_TO:
                datePickerDialog = new DatePickerDialog(this, datePickerListenerTo,
                        yearTo, monthTo, dayTo);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                return datePickerDialog;

        }
        return datePickerDialog;
    }

    /**
     * Both calendars start from the current instant and differ only in year, month and day. toDate
     * is created later, so equal days give a fromDate that is not after it, and the check passes.
     * For example, a start and end on the same day is accepted, while a start one day after the
     * end fails. If yearTo or dayTo is zero the check is skipped and returns true.
     */
    private boolean isCorrectDate() {
        boolean flag = true;
        if (yearTo != 0 && dayTo != 0) {
            Calendar fromDate = Calendar.getInstance();
            fromDate.set(Calendar.YEAR, yearFrom);
            fromDate.set(Calendar.MONTH, monthFrom);
            fromDate.set(Calendar.DATE, dayFrom);
            Calendar toDate = Calendar.getInstance();
            toDate.set(Calendar.YEAR, yearTo);
            toDate.set(Calendar.MONTH, monthTo);
            toDate.set(Calendar.DATE, dayTo);

            if (fromDate.after(toDate)) {
                flag = false;
            }
        }
        return flag;
    }

    private DatePickerDialog.OnDateSetListener datePickerListenerFrom = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            // When no end date is shown yet, the end is filled with today, so picking only a start
            // still gives a full range.
            if (endDateTextView.getText() == null || endDateTextView.getText().length() == 0) {
                Calendar cal = Calendar.getInstance();
                yearTo = cal.get(Calendar.YEAR);
                monthTo = cal.get(Calendar.MONTH);
                dayTo = cal.get(Calendar.DAY_OF_MONTH);
                changeDate(endDateTextView, dayTo, monthTo, yearTo);
            }

            yearFrom = selectedYear;
            monthFrom = selectedMonth;
            dayFrom = selectedDay;
            changeDate(startDateTextView, dayFrom, monthFrom, yearFrom);
        }
    };


    private DatePickerDialog.OnDateSetListener datePickerListenerTo = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            // When startDateTextView's text is null or endDateTextView's text is empty, the start
            // is reset to today and shown before the picked end date is stored.
            if (startDateTextView.getText() == null || endDateTextView.getText().length() == 0) {
                Calendar cal = Calendar.getInstance();
                yearFrom = cal.get(Calendar.YEAR);
                monthFrom = cal.get(Calendar.MONTH);
                dayFrom = cal.get(Calendar.DAY_OF_MONTH);
                changeDate(startDateTextView, dayFrom, monthFrom, yearFrom);
            }

            yearTo = selectedYear;
            monthTo = selectedMonth;
            dayTo = selectedDay;
            changeDate(endDateTextView, dayTo, monthTo, yearTo);

        }
    };


    @Override
    public void initListeners() {
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SearchActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The search runs only when isCorrectDate passes. Otherwise a message is shown and no
        // activity is started.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCorrectDate()) {
                    Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                    // The format here is day, month name, year, for example 5, "Mar" and the year.
                    // The screen shows month, day, year instead.
                    String fromDate = "" + dayFrom + " " + getMonth(monthFrom) + " " + yearFrom;
                    String toDate = "" + dayTo + " " + getMonth(monthTo) + " " + yearTo;

                    // Both strings are built from numbers and never empty, so the time suffix is
                    // always appended here.
                    if (fromDate.length() != 0) {
                        fromDate = "" + fromDate + ", 00:00:00:000000";
                    }
                    if (toDate.length() != 0) {
                        toDate = "" + toDate + ", 00:00:00:000000";
                    }
                    // An empty text view means no date was picked, so the built string is dropped
                    // and "" is sent.
                    if (startDateTextView.getText().toString().isEmpty()) {
                        fromDate = "";
                    }
                    if (endDateTextView.getText().toString().isEmpty()) {
                        toDate = "";
                    }
                    intent.putExtra("fromDate", "" + fromDate);
                    intent.putExtra("toDate", "" + toDate);
                    // The "" prefix turns each Editable into a String extra.
                    intent.putExtra("searchKeyword", "" + searchKeywordEditText.getText());
                    intent.putExtra("user", "" + userEditText.getText());
                    // Positions 0, 1 and 2 map to categoryId "-1", "1" and "2". Any other position
                    // adds no categoryId extra.
                    switch (categorySpinner.getSelectedItemPosition()) {
                        case 0:
                            intent.putExtra("categoryId", "-1");
                            break;
                        case 1:
                            intent.putExtra("categoryId", "1");
                            break;
                        case 2:
                            intent.putExtra("categoryId", "2");
                            break;
                    }
                    // With an empty type list getSelectedItem returns null, so calling getId
                    // throws. The catch then leaves id as "", which is sent as the type.
                    String id = "";
                    try {
                        id = "" + ((BoloType) typeSpinner.getSelectedItem()).getId();
                    } catch (Exception ex) {
                    }

                    intent.putExtra("boloType", "" + id);
                    intent.putExtra("location", "" + locationEditText.getText());
                    intent.putExtra("caseNumber", "" + caseEditText.getText());
                    startActivity(intent);
                } else {
                    showMessage(SearchActivity.this, "From date cannot be after to date.");
                }

            }
        });

        toDatePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID_TO);
            }
        });

        fromDatePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID_FROM);
            }
        });

        // Position 0 shows an empty type list, so no type can be chosen. Positions 1 and 2 show
        // the suspect or missing list. Each selection builds a new adapter over the shared list.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                if (pos == 0) {
                    SpinAdapter suspectAdapter = new SpinAdapter(SearchActivity.this, new ArrayList<BoloType>());
                    typeSpinner.setAdapter(suspectAdapter);
                } else if (pos == 1) {
                    SpinAdapter suspectAdapter = new SpinAdapter(SearchActivity.this, suspectArrayList);
                    typeSpinner.setAdapter(suspectAdapter);
                } else if (pos == 2) {
                    SpinAdapter missingAdapter = new SpinAdapter(SearchActivity.this, missingArrayList);
                    typeSpinner.setAdapter(missingAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    @Override
    public void initValues() {
        // Fetches bolo types once per initValues call. Until the response arrives, both type lists
        // are empty.
        GetBoloTypes getBoloTypes = new GetBoloTypes();
        getBoloTypes.execute();
    }

    class GetBoloTypes extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            WebserviceCall webserviceCall = new WebserviceCall();
            try {
                // The device id identifies the caller, and the token from app preferences is
                // passed along with the request.
                String url = "https://www.records-api.example/getBoloTypes/?deviceId=" + getDeviceInfo().getDeviceId();

                response = webserviceCall.getGetResponse(url, getAppPreference().getToken());

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // On any exception the response is null. parseJson then fails in its try block, shows
            // "Invalid Response" and still hides the overlay.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            parseJson(result);

        }


        private void parseJson(String json) {
            System.out.println("json : " + json);
            try {
                // Both lists are cleared first, so a repeated load does not duplicate entries.
                suspectArrayList.clear();
                missingArrayList.clear();
                JSONObject jsonObject = new JSONObject(json);
                boolean isSuccess = jsonObject.getBoolean("isSuccess");

                if (isSuccess) {
                    JSONArray jsonArray = jsonObject.getJSONArray("dataInfo");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject js = jsonArray.getJSONObject(i);
                        BoloType boloType = new BoloType();
                        boloType.setBolotype(js.getString("boloType"));
                        boloType.setId(js.getInt("id"));
                        // Only parentType 1 and 2 are kept. Types with any other parent are
                        // dropped.
                        if (js.getInt("parentType") == 1) {
                            suspectArrayList.add(boloType);
                        } else if (js.getInt("parentType") == 2) {
                            missingArrayList.add(boloType);
                        }
                    }

                    // One "search all" entry is shared by both lists at index 0. The contains
                    // check uses BoloType's equality, so an equal entry from the server prevents a
                    // second copy.
                    BoloType boloType = new BoloType();
                    boloType.setBolotype(Constants.SEARCH_TYPE_ALL);
                    boloType.setId(Constants.SEARCH_TYPE_ALL_ID);
                    if (!suspectArrayList.contains(boloType)) {
                        suspectArrayList.add(0, boloType);
                    }
                    if (!missingArrayList.contains(boloType)) {
                        missingArrayList.add(0, boloType);
                    }
                    // After loading, the type spinner always shows the suspect list, whatever the
                    // category spinner currently shows, until the category changes again.
                    SpinAdapter suspectAdapter = new SpinAdapter(SearchActivity.this, suspectArrayList);
                    typeSpinner.setAdapter(suspectAdapter);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                showMessage(SearchActivity.this, "Invalid Response");
            }
            // Runs after both success and failure, so the loading overlay never stays visible.
            loadingLayout.setVisibility(View.GONE);

        }
    }
}
