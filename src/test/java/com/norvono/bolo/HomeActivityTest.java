/*
 * Tests HomeActivity's rows of categories, filled from records that other users share through the
 * server. startHome builds the activity and idles until the progress bar is gone. It keeps the
 * controller so a test can drive that activity's lifecycle. rows, row, names and openedRecord read
 * the main list's adapter, the static category objects on HomeActivity, and the intent of the next
 * started activity. The tests cover paging, the highlighting of newer records, adding newer
 * records on update and on return, when the nearby row appears, a refused load, and the header
 * buttons.
 */
package com.norvono.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvono.bolo.model.Category;
import com.norvono.bolo.model.Record;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HomeActivityTest extends AppTestCase {
    /**
     * This holds the controller from the last startHome, so a test can pause, stop, restart or
     * destroy that same activity.
     */
    private ActivityController<HomeActivity> controller;

    /** The first names of the category's records, without the loading item. */
    private static List<String> names(Category category) {
        List<String> names = new ArrayList<>();
        for (Record record : category.getRecords()) {
            // A loading item is a placeholder record after a page, so it is skipped when names are
            // compared.
            if (!record.isLoading()) {
                names.add(record.getFirstName());
            }
        }
        return names;
    }

    private HomeActivity startHome() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The progress bar going away marks the end of the first load, and the extra idle lets any
        // work queued by that load run.
        idleUntil(() -> controller.get().findViewById(R.id.pgBar).getVisibility() == View.GONE);
        idleFor(100);
        return controller.get();
    }

    /** The rows on the screen: each category's title. */
    private static List<String> rows(HomeActivity activity) {
        ListView list = activity.findViewById(R.id.main_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convert view makes the adapter build a fresh view, so titles are read
            // even if the list has not laid out its children.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return rows;
    }

    private static HListView row(HomeActivity activity, int position) {
        ListView list = activity.findViewById(R.id.main_listview);
        // This is the horizontal list inside the row at that position, holding that category's
        // records.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.hl_view);
    }

    private static String openedRecord(HomeActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordDescriptionActivity.class.getName(), intent.getComponent().getClassName());
        // The record travels as a Serializable extra under the key person.
        return ((Record) intent.getSerializableExtra("person")).getFirstName();
    }

    @Test
    public void rowsShowTheGroupsRecordsPageByPageAndOpenThem() throws Exception {
        // carl signs up with the other access code, so his records belong to another group. Of his
        // two records, the one shared with the flag true is expected first in the nearby row.
        String carl = signUp("carl-device", "carl", OTHER_ACCESS_CODE);
        share(carl, "Nearby1", 2, true, 1);
        share(carl, "Private1", 2, false, 1);
        String bob = signUp("bob-device", "bob", ACCESS_CODE);
        share(bob, "Missing1", 4, false, 1);
        for (int i = 1; i <= 6; i++) {
            share(bob, "Suspect" + i, 1, false, 1);
        }
        registerThisDevice();
        String token = preference().getToken();
        // Records are numbered in the order shared, so 5 is Suspect2 and 7 is Suspect4. Suspect4
        // was viewed last, so it is expected first in the recently viewed row.
        call("updateRecentlyViewed/", token, "recordId", "5");
        call("updateRecentlyViewed/", token, "recordId", "7");

        HomeActivity activity = startHome();
        // The nearby row appears here because carl shared a nearby record.
        // nearbyRowNeedsRecordsAndTheSetting shows it left out otherwise.
        assertEquals(List.of("BOLO", "MISSING", "SHARED BY NEARBY GROUPS", "RECENTLY VIEWED"), rows(activity));
        // A page holds five records, newest first. Of the six suspects, Suspect1 waits for the
        // next page, and a loading item stands at index 5.
        assertEquals(List.of("Suspect6", "Suspect5", "Suspect4", "Suspect3", "Suspect2"),
                names(HomeActivity.suspectsCategory));
        assertTrue(HomeActivity.suspectsCategory.getRecords().get(5).isLoading());
        assertEquals(List.of("Missing1"), names(HomeActivity.missingCategory));
        assertEquals("Nearby1", HomeActivity.sharedByNearbyGroupCategory.getRecords().get(0).getFirstName());
        assertEquals(List.of("Suspect4", "Suspect2"), names(HomeActivity.recentlyViewedCategory).subList(0, 2));

        // scrolling to the loading item fetches the next page
        row(activity, 0).setSelection(5);
        idleUntil(() -> names(HomeActivity.suspectsCategory).equals(
                List.of("Suspect6", "Suspect5", "Suspect4", "Suspect3", "Suspect2", "Suspect1")));

        TextView title = activity.findViewById(R.id.title_content_text);
        // The banner describes the newest record. The date and time depend on the device's
        // formatting, so only their shape is matched.
        assertTrue(title.getText().toString(), title.getText().toString().matches(
                "Latest:Robbery reported by bob at \\d\\d-\\d\\d-\\d{4}, [\\d:]{8} from Springfield\\. Comments: Seen near the station "));
        // Tapping the banner opens the newest record, Suspect6.
        title.performClick();
        assertEquals("Suspect6", openedRecord(activity));
        // Item 0 of row 1, the MISSING row, is Missing1.
        row(activity, 1).performItemClick(null, 0, 0);
        assertEquals("Missing1", openedRecord(activity));
    }

    @Test
    public void onlyRecordsNewerThanTheLastSeenAreHighlightedForTenSeconds() throws Exception {
        String bob = signUp("bob-device", "bob", ACCESS_CODE);
        share(bob, "Suspect1", 1, false, 1);
        registerThisDevice();
        startHome();
        // With nothing seen before, the one record counts as new and is highlighted.
        assertTrue(HomeActivity.suspectsCategory.getRecords().get(0).isHighlighted());
        controller.pause().stop().destroy();

        // The sleep keeps Suspect2's time stamp apart from the first visit, so it falls after the
        // last-seen time saved then.
        Thread.sleep(1100);
        share(bob, "Suspect2", 1, false, 1);
        startHome();
        List<Record> records = HomeActivity.suspectsCategory.getRecords();
        assertEquals("Suspect2", records.get(0).getFirstName());
        assertTrue(records.get(0).isHighlighted());
        assertFalse(records.get(1).isHighlighted());
        // After ten seconds, the highlight is cleared on the same record objects read above.
        idleFor(10000);
        assertFalse(records.get(0).isHighlighted());
    }

    @Test
    public void newerRecordsAreAddedOnTopOnUpdateAndOnReturn() throws Exception {
        String bob = signUp("bob-device", "bob", ACCESS_CODE);
        share(bob, "Suspect1", 1, false, 1);
        registerThisDevice();
        HomeActivity activity = startHome();

        share(bob, "Suspect2", 1, false, 1);
        share(bob, "Suspect3", 1, false, 1);
        // update fetches the records newer than the top one and places them above it.
        activity.update();
        idleUntil(() -> names(HomeActivity.suspectsCategory).size() == 3);
        assertEquals(List.of("Suspect3", "Suspect2", "Suspect1"), names(HomeActivity.suspectsCategory));
        // Suspect2 is highlighted too, so every record added by the update is marked, not only the
        // newest.
        assertTrue(HomeActivity.suspectsCategory.getRecords().get(1).isHighlighted());

        // Stopping and restarting the same activity, without destroying it, is the return case;
        // the record shared in between must land on top.
        controller.pause().stop();
        share(bob, "Suspect4", 1, false, 1);
        controller.restart().start().resume();
        idleUntil(() -> !HomeActivity.suspectsCategory.getRecords().isEmpty());
        idleFor(100);
        assertEquals(List.of("Suspect4", "Suspect3", "Suspect2", "Suspect1"), names(HomeActivity.suspectsCategory));
    }

    @Test
    public void nearbyRowNeedsRecordsAndTheSetting() throws Exception {
        registerThisDevice();
        HomeActivity activity = startHome();
        // With no nearby records, the nearby row is left out.
        assertEquals(List.of("BOLO", "MISSING", "RECENTLY VIEWED"), rows(activity));
        controller.pause().stop().destroy();

        share(signUp("carl-device", "carl", OTHER_ACCESS_CODE), "Nearby1", 2, true, 1);
        // A nearby record now exists, but turning the setting off still keeps the row out.
        preference().setShowNearByGroupRecords(false);
        assertEquals(List.of("BOLO", "MISSING", "RECENTLY VIEWED"), rows(startHome()));
    }

    @Test
    public void aRefusedLoadLeavesTheRowsEmpty() throws Exception {
        share(signUp("bob-device", "bob", ACCESS_CODE), "Suspect1", 1, false, 1);
        registerThisDevice();
        // The server refuses the home load for an unknown token, so the categories stay empty and
        // the banner stays blank.
        preference().setToken("expired");
        HomeActivity activity = startHome();
        assertTrue(HomeActivity.suspectsCategory.getRecords().isEmpty());
        assertEquals("", ((TextView) activity.findViewById(R.id.title_content_text)).getText().toString());

        // the home icon refreshes, with the token the server knows
        preference().setToken(call("login/", null, "deviceId", DEVICE_ID).getString("token"));
        activity.findViewById(R.id.home_icon).performClick();
        idleUntil(() -> !HomeActivity.suspectsCategory.getRecords().isEmpty());
    }

    @Test
    public void headerButtonsOpenTheirScreens() throws Exception {
        registerThisDevice();
        // Granting the camera permission first lets the share button go straight to
        // CameraActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity activity = startHome();
        // buttons and screens are parallel arrays: each click is checked against the screen at the
        // same index.
        int[] buttons = {R.id.menu, R.id.settings, R.id.search_button, R.id.share_button};
        Class<?>[] screens = {UserMenuActivity.class, SettingsActivity.class, SearchActivity.class, CameraActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
