/*
 * Drives the record history screen under Robolectric. It checks that the grid shows only the
 * records this device shared, newest first, ten to a page; that a pull up at the end appends the
 * next page; and that a pull down at the top reloads the first page. It also checks that a failed
 * load and a pull without network each end in a dialog, and that the home icon finishes the
 * screens stacked above home. The helpers feed the pull view a drag of touch events and advance
 * the main looper's clock until a condition holds or the wait runs out.
 */
package com.norvono.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norvono.bolo.model.Record;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

public class RecordHistoryActivityTest extends AppTestCase {

    /** Drags the finger over the grid from one height to another, as a pull does. */
    private static void pull(View view, float fromY, float toY) {
        // Every event gives this same down time as the start of its gesture, while each event time
        // is read after the clock has moved, so the moves carry rising times as a real drag does.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Ten moves, each after 16 ms of clock, split the drag evenly; from 350 to 20 the fifth
        // move lands at 350 + (20 - 350) * 5 / 10 = 185 and the tenth at 20.
        for (int i = 1; i <= 10; i++) {
            idleFor(16);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, toY, 0));
        // A second of clock after the release gives the pull view time to act on it before the
        // caller checks the outcome.
        idleFor(1000);
    }

    /** Lets the frames go on, as the layout traversal holds back the looper's other messages till then. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 16 ms of clock plus 10 ms of real time, that is 8 s of clock and at
        // least 5 s of wall time, so a result that arrives from another thread also has time to
        // land; if the condition still fails after the loop, the assertion fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idleFor(16);
            Thread.sleep(10);
        }
        assertEquals(true, condition.getAsBoolean());
    }

    private static String first(GridView grid, int position) {
        // Records are told apart by first name only, which is all the assertions compare.
        return ((Record) grid.getAdapter().getItem(position)).getFirstName();
    }

    /**
     * The two-minute timeout bounds the whole test, including the real sleeps inside each waitFor.
     */
    @Test(timeout = 120000)
    public void theRecordsThisDeviceSharedTenAtATime() throws Exception {
        // frames only as the clock goes on, so that the grid's smooth scroll moves as on a device
        ShadowChoreographer.setPaused(true);
        registerThisDevice();
        // Case1 to Case12 are shared in that order; even numbers pass 4 and odd ones pass 1, and
        // the item check below expects Case12 to show as MISSING Missing child.
        for (int i = 1; i <= 12; i++) {
            share(preference().getToken(), "Case" + i, i % 2 == 0 ? 4 : 1, false, 1);
        }
        // A record shared by another user, which the history must leave out; twelve rows and not
        // thirteen prove it.
        share(signUp("bob-device", "bob", ACCESS_CODE), "NotMine", 1, false, 1);
        UserMenuActivity menu = Robolectric.setupActivity(UserMenuActivity.class);
        menu.findViewById(R.id.bolo_record_history).performClick();
        // The history is built from the intent the menu started, so the menu's button is covered
        // as well.
        RecordHistoryActivity activity = Robolectric.buildActivity(RecordHistoryActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        PullToRefreshGridView pullToRefresh = activity.findViewById(R.id.grid_view);
        GridView grid = pullToRefresh.getRefreshableView();
        // The first page holds ten of the twelve, Case12 down to Case3, newest first.
        waitFor(() -> grid.getAdapter().getCount() == 10);
        assertEquals("Case12", first(grid, 0));
        assertEquals("Case3", first(grid, 9));
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("MISSING Missing child", ((TextView) item.findViewById(R.id.bolo_type)).getText() + " "
                + ((TextView) item.findViewById(R.id.type)).getText());
        // The shown time stamp must equal the first 21 characters of the record's created date.
        assertEquals(((Record) grid.getAdapter().getItem(0)).getCreatedDate().substring(0, 21),
                ((TextView) item.findViewById(R.id.time_stamp)).getText().toString());

        // scrolled to the end, a pull up loads the next page
        grid.setSelection(9);
        // The idle lets the grid lay out at its last item before the drag starts.
        idleFor(100);
        // Dragging from 350 up to 20 is the upward pull.
        pull(pullToRefresh, 350, 20);
        // Only Case2 and Case1 are left, so they are appended behind the ten.
        waitFor(() -> grid.getAdapter().getCount() == 12);
        assertEquals("Case1", first(grid, 11));
        // back at the top, once the grid has scrolled to the new page, a pull down reloads the first
        idleFor(3000);
        grid.setSelection(0);
        idleFor(100);
        pull(pullToRefresh, 20, 350);
        // The count dropping from 12 back to 10 shows the reload replaced the list instead of
        // adding to it.
        waitFor(() -> grid.getAdapter().getCount() == 10);
        assertEquals("Case12", first(grid, 0));
    }

    @Test
    public void aLoadThatFailsIsToldAndAPullWithoutNetworkStops() throws Exception {
        registerThisDevice();
        // The test expects this token to make the load started on creation fail with the Invalid
        // Response dialog.
        preference().setToken("expired");
        RecordHistoryActivity activity = Robolectric.setupActivity(RecordHistoryActivity.class);
        waitFor(() -> "Invalid Response".equals(dialogMessage()));
        clickDialogOk();

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the pull must be stopped with a dialog and the refresh indicator
        // must be left off.
        shadowOf(cm).setActiveNetworkInfo(null);
        PullToRefreshGridView pullToRefresh = activity.findViewById(R.id.grid_view);
        pull(pullToRefresh, 20, 350);
        assertEquals("Network is not available", dialogMessage());
        assertFalse(pullToRefresh.isRefreshing());
    }

    @Test
    public void theHomeIconTwoScreensDeepGoesBackHome() throws Exception {
        registerThisDevice();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<UserMenuActivity> menu = Robolectric.buildActivity(UserMenuActivity.class).setup();
        // Home and menu are left stopped beneath the screens opened after them, as on a back
        // stack; Robolectric restores none of them, so the test resumes each by hand.
        home.pause().stop();
        RecordHistoryActivity history = Robolectric.setupActivity(RecordHistoryActivity.class);
        menu.pause().stop();
        history.findViewById(R.id.home_icon).performClick();
        assertTrue(history.isFinishing());
        // The menu, resumed as it would be once history closes, is expected to finish at once and
        // so pass the way on to home.
        menu.restart().start().resume();
        assertTrue(menu.get().isFinishing());
        home.restart().start().resume();
        // Home, the end of the way back, must stay open.
        assertFalse(home.get().isFinishing());
        // and from home, a screen opened again stays
        assertFalse(Robolectric.setupActivity(UserMenuActivity.class).isFinishing());
    }
}
