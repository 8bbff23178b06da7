/*
 * Checks the search form against five shared records. Each text criterion on its own, the category
 * and type spinners and the date range narrow the results, which come back as suspects and then
 * missing. An empty result shows a dialog and closes the results screen, and a from date after the
 * to date is refused without opening that screen. The @Before method shares the records from two
 * users and opens the form once its loading view is gone. search() submits the form, builds the
 * results activity from the started intent, collects the first names and checks the count text and
 * the first item's click.
 */
package com.norvono.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvono.bolo.model.Record;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SearchActivityTest extends AppTestCase {
    /**
     * The search screen opened before each test; every helper works on it.
     */
    private SearchActivity activity;

    @Before
    public void shareRecordsAndOpenSearch() throws Exception {
        // Two users with different access codes; the assertions expect this device to see bob's
        // three records and, of carl's, only Max, the one shared with true as its fifth argument.
        String carl = signUp("carl-device", "carl", OTHER_ACCESS_CODE);
        String bob = signUp("bob-device", "bob", ACCESS_CODE);
        share(bob, "Jo", "Main Street", 1, false, 1);
        share(bob, "Ann", "Park Road", 2, false, 1);
        share(bob, "Kim", "Main Street", 4, false, 1);
        share(carl, "Max", "Main Street", 1, true, 1);
        share(carl, "Zed", "Main Street", 1, false, 1);
        registerThisDevice();
        activity = Robolectric.setupActivity(SearchActivity.class);
        // The form is used only after the loading view is gone, which the tests take as the form
        // being ready.
        idleUntil(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
    }

    private void pickDate(int button, Calendar date) {
        activity.findViewById(button).performClick();
        // The date button is expected to open a DatePickerDialog, which is taken as the latest
        // dialog shown.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A little clock lets the form take in the chosen date before the next step.
        idleFor(10);
    }

    /** Searches with the form as it is: the first names found, suspects then missing. */
    private List<String> search() throws Exception {
        activity.findViewById(R.id.search_button).performClick();
        // Robolectric records the started intent but opens nothing, so the results activity is
        // built here from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        idleUntil(() -> results.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        List<String> names = new ArrayList<>();
        // Suspects are read before missing, which fixes the order the assertions expect, for
        // example Max, Ann, Jo and then Kim.
        for (int grid : new int[]{R.id.grid_view_suspects, R.id.grid_view_missing}) {
            GridView gridView = results.findViewById(grid);
            for (int i = 0; i < gridView.getAdapter().getCount(); i++) {
                names.add(((Record) gridView.getAdapter().getItem(i)).getFirstName());
            }
        }
        // No names means the empty path: the No Result found dialog must be shown, and OK must
        // finish the results screen.
        if (names.isEmpty()) {
            assertEquals("No Result found", dialogMessage());
            clickDialogOk();
            assertTrue(results.isFinishing());
        } else {
            assertEquals(names.size() + " records found",
                    ((TextView) results.findViewById(R.id.result_text)).getText().toString());
            // The first suspect is clicked, or the first missing record when there are no
            // suspects, so the opened record must be names.get(0) either way.
            GridView suspects = results.findViewById(R.id.grid_view_suspects);
            (suspects.getAdapter().isEmpty() ? (GridView) results.findViewById(R.id.grid_view_missing) : suspects)
                    .performItemClick(null, 0, 0);
            Intent open = shadowOf(results).getNextStartedActivity();
            // The opened record travels to the next screen as a Serializable extra named person.
            assertEquals(names.get(0), ((Record) open.getSerializableExtra("person")).getFirstName());
        }
        return names;
    }

    @Test
    public void eachCriterionNarrowsTheResults() throws Exception {
        // Before a category is picked the type list holds All and three types; picking index 0
        // empties it.
        assertEquals(List.of("All", "Robbery", "Burglary", "Vandalism"), types(activity));
        select(activity, R.id.category_spinner, 0);
        assertEquals(List.of(), types(activity));
        // Max, Ann and Jo are the suspects, newest first, followed by Kim, the only missing
        // record; Zed stays hidden from this device.
        assertEquals(List.of("Max", "Ann", "Jo", "Kim"), search());
        // Lower-case jo finds Jo, so keyword matching must ignore case.
        type(activity, R.id.search_keyword, "jo");
        assertEquals(List.of("Jo"), search());
        // Each field is cleared before the next is filled, so every search tests a single
        // criterion.
        type(activity, R.id.search_keyword, "");
        type(activity, R.id.user_editext, "carl");
        assertEquals(List.of("Max"), search());
        type(activity, R.id.user_editext, "");
        type(activity, R.id.location_editext, "park");
        assertEquals(List.of("Ann"), search());
        type(activity, R.id.location_editext, "");
        type(activity, R.id.case_editext, "1-0001");
        assertEquals(List.of("Jo"), search());
        type(activity, R.id.case_editext, "");

        // Category index 2 lists the two missing types and finds only Kim.
        select(activity, R.id.category_spinner, 2);
        assertEquals(List.of("All", "Missing child", "Missing adult"), types(activity));
        assertEquals(List.of("Kim"), search());
        select(activity, R.id.category_spinner, 1);
        assertEquals(List.of("Max", "Ann", "Jo"), search());
        // Type index 2 within the first category keeps only Ann.
        select(activity, R.id.type_spinner, 2);
        assertEquals(List.of("Ann"), search());

        Calendar today = Calendar.getInstance();
        // A range from today to today must still include records shared today, so the to date has
        // to count to the end of its day.
        pickDate(R.id.from_datepicker, today);
        pickDate(R.id.to_datepicker, today);
        assertEquals(List.of("Ann"), search());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        pickDate(R.id.from_datepicker, yesterday);
        pickDate(R.id.to_datepicker, yesterday);
        // A range of yesterday alone leaves nothing, which takes search() down its empty-result
        // path.
        assertEquals(List.of(), search());
    }

    @Test
    public void aFromDateAfterTheToDateIsRefused() throws Exception {
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DATE, -3);
        // The to date is three days back and the from date is today, so the form must refuse
        // before it starts any activity.
        pickDate(R.id.to_datepicker, earlier);
        pickDate(R.id.from_datepicker, Calendar.getInstance());
        activity.findViewById(R.id.search_button).performClick();
        assertEquals("From date cannot be after to date.", dialogMessage());
        // No started intent shows the results screen was never opened.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        clickDialogOk();

        // also with a to date in January
        Calendar january = Calendar.getInstance();
        // Calendar counts months from zero, January being 0 and February 1; the form must still
        // see 10 February as after 10 January of the same year.
        january.add(Calendar.YEAR, -1);
        january.set(Calendar.DAY_OF_MONTH, 10);
        january.set(Calendar.MONTH, Calendar.JANUARY);
        pickDate(R.id.to_datepicker, january);
        // The same Calendar is reused, so the two dates differ only in their month.
        january.set(Calendar.MONTH, Calendar.FEBRUARY);
        pickDate(R.id.from_datepicker, january);
        activity.findViewById(R.id.search_button).performClick();
        assertEquals("From date cannot be after to date.", dialogMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
