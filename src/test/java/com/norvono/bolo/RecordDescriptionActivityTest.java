/*
 * Tests RecordDescriptionActivity with a Record built the way the home screen passes it, from the
 * first entry of the server's getHomeScreen/ reply. The first test checks the text fields, the
 * images in the cover flow and its arrow buttons, and that opening the record puts it first among
 * viewed records. It also checks that single taps toggle the details while a double tap opens
 * ImageZoomActivity with the shown image's path. The second test checks that a refused token ends
 * the image load in an error dialog.
 */
package com.norvono.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.norvono.bolo.model.Record;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RecordDescriptionActivityTest extends AppTestCase {

    /** The record as the home screen hands it on: from the server's own list. */
    private static Record homeRecord(String token) throws Exception {
        // Each test shares a single record, so the first entry of the reply is that record.
        JSONObject json = call("getHomeScreen/", token, "viewType", "2", "recordLimit", "5").getJSONArray("dataInfo")
                .getJSONObject(0);
        Record record = new Record();
        record.setRecordId(json.getInt("recordId"));
        record.setFirstName(json.getString("firstName"));
        record.setLastName(json.getString("lastName"));
        record.setLocation(json.getString("place"));
        record.setBoloType(json.getString("boloType"));
        record.setCaseNumber(json.getString("caseNumber"));
        record.setComment(json.getString("comment"));
        record.setSharedBy(json.getString("sharedBy"));
        record.setGroup(json.getString("group"));
        record.setCreatedDate(json.getString("timeStamp"));
        // The category is set by hand rather than read from the reply, and the screen shows it as
        // given.
        record.setCategory("MISSING");
        return record;
    }

    private static void tap(View view, long downTime) {
        // A tap is a down and, 50 ms later, an up at the same point, (50, 50).
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    private static String text(RecordDescriptionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRecordItsImagesAndMarksItViewed() throws Exception {
        share(signUp("bob-device", "bob", ACCESS_CODE), "Lisa", 4, false, 2);
        registerThisDevice();
        String token = preference().getToken();
        Record record = homeRecord(token);
        RecordDescriptionActivity activity = Robolectric.buildActivity(RecordDescriptionActivity.class,
                new Intent().putExtra("person", record)).setup().get();

        assertEquals("MISSING", text(activity, R.id.bolo_category));
        assertEquals("Missing child", text(activity, R.id.bolo_type));
        // The name is shown last name first.
        assertEquals("Doe Lisa", text(activity, R.id.name));
        assertEquals("Main Street", text(activity, R.id.location));
        assertEquals("1-0001", text(activity, R.id.case_no));
        assertEquals("Seen near the station", text(activity, R.id.comments));
        assertEquals("bob", text(activity, R.id.user));
        assertEquals("Springfield", text(activity, R.id.town));
        // The expected time goes through the same Util conversions as the screen, so both texts
        // are formatted the same way.
        assertEquals(new com.norvono.bolo.util.Util().getDateFromMillisecond(
                new com.norvono.bolo.util.Util().getMilliseconds(record.getCreatedDate())), text(activity, R.id.time_stamp));

        // the two images, not the thumbnail, in the cover flow
        FancyCoverFlow coverFlow = activity.findViewById(R.id.fancyCoverFlow);
        // This waits until the adapter is set and the selected child's image view, id 123456,
        // holds a loaded bitmap.
        idleUntil(() -> coverFlow.getAdapter() != null && coverFlow.getChildCount() > 0
                && ((ImageView) coverFlow.getSelectedView().findViewById(123456)).getDrawable() instanceof BitmapDrawable);
        assertEquals(2, coverFlow.getAdapter().getCount());
        // Record 1's details list the thumbnail first, so the second entry is the image the zoom
        // opens later.
        JSONArray images = call("getRecordDetails/", token, "recordId", "1").getJSONArray("dataInfo");
        assertTrue(images.getJSONObject(0).getBoolean("isThumbnail"));
        activity.findViewById(R.id.right_arrow_button).performClick();
        idleFor(500);
        assertEquals(1, coverFlow.getSelectedItemPosition());
        // At the last image, the right arrow is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.right_arrow_button).getVisibility());
        activity.findViewById(R.id.left_arrow_button).performClick();
        idleFor(500);
        assertEquals(0, coverFlow.getSelectedItemPosition());

        // opened: now first in what this device viewed
        assertEquals("Lisa", call("getHomeScreen/", token, "viewType", "3", "recordLimit", "5")
                .getJSONArray("dataInfo").getJSONObject(0).getString("firstName"));

        // a single tap hides or shows the details, a double tap opens the image
        View details = activity.findViewById(R.id.details_layout);
        assertEquals(View.VISIBLE, details.getVisibility());
        tap(coverFlow, SystemClock.uptimeMillis());
        // The long idle lets this tap count as a single tap before the next one arrives.
        idleFor(1000);
        assertEquals(View.GONE, details.getVisibility());
        tap(coverFlow, SystemClock.uptimeMillis());
        idleFor(1000);
        assertEquals(View.VISIBLE, details.getVisibility());
        long now = SystemClock.uptimeMillis();
        tap(coverFlow, now);
        // The second tap comes 100 ms after the first, so the two form a double tap.
        tap(coverFlow, now + 100);
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom gets the shown image's path, the second entry, not the thumbnail's.
        assertEquals(images.getJSONObject(1).getString("imagePath"), zoom.getStringExtra("imagePath"));
    }

    @Test
    public void imagesTheServerRefusesAreTold() throws Exception {
        share(signUp("bob-device", "bob", ACCESS_CODE), "Lisa", 4, false, 1);
        registerThisDevice();
        Record record = homeRecord(preference().getToken());
        // The record is read with a valid token, and then the token is spoiled, so only the
        // screen's own image request is refused.
        preference().setToken("expired");
        RecordDescriptionActivity activity = Robolectric.buildActivity(RecordDescriptionActivity.class,
                new Intent().putExtra("person", record)).setup().get();
        idleUntil(() -> dialogMessage() != null);
        assertEquals("Invalid Response", dialogMessage());
        // The loading layout is hidden even though the load failed.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
    }
}
