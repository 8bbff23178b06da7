/*
 * Drives the details form that shares a case. Photos are queued in the preferences before the
 * activity starts, fields are typed, spinners are chosen, send is pressed, and the message dialog
 * is read and dismissed. Results are checked on the server through the endpoints another device
 * would use, including the decoded sizes of the stored photos and of the thumbnail. Native
 * graphics mode makes JPEG encoding and decoding give real pixel sizes.
 */
package com.norvono.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.norvono.bolo.model.ImageItem;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnterDetailsActivityTest extends AppTestCase {

    private EnterDetailsActivity startWithPhotos(int count) throws Exception {
        // 300 wide by default, so two photos come out as 300x200 and 200x200.
        return startWithPhotos(count, 300);
    }

    /** The first photo is firstWidth x 200, each next one 100 px narrower. */
    private EnterDetailsActivity startWithPhotos(int count, int firstWidth) throws Exception {
        for (int i = 0; i < count; i++) {
            ImageItem item = new ImageItem();
            // Each photo gets its own colour: i 0 gives 0xff000040 and i 1 gives 0xff000080.
            item.setUri(photo("photo" + i, firstWidth - 100 * i, 200, 0xff000000 | (0x40 * (i + 1))));
            preference().addImageItem(item);
        }
        EnterDetailsActivity activity = Robolectric.setupActivity(EnterDetailsActivity.class);
        // Waits for the loading overlay to go, then gives the form a further second of looper
        // time.
        idleUntil(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        idleFor(1000);
        return activity;
    }

    private static void fillIn(EnterDetailsActivity activity) {
        type(activity, R.id.etFirstName, "Jo");
        type(activity, R.id.etLastName, "Doe");
        // Category 1, type 2: with Select at position 0, position 2 of that category's types is
        // Burglary.
        select(activity, R.id.category_spinner, 1);
        select(activity, R.id.type_spinner, 2);
        type(activity, R.id.location_editText, "Main Street");
    }

    private static String send(EnterDetailsActivity activity) throws Exception {
        // Waits for any dialog, success or failure, and returns its text after pressing OK.
        activity.findViewById(R.id.send_button).performClick();
        idleUntil(() -> dialogMessage() != null);
        String message = dialogMessage();
        clickDialogOk();
        return message;
    }

    @Test
    public void eachMissingFieldIsToldAndNothingIsSent() throws Exception {
        registerThisDevice();
        EnterDetailsActivity activity = startWithPhotos(1);
        // Each send reports the first empty field in order: names, then category, type and
        // location.
        assertEquals("First Name and Last Name Cannot be Empty", send(activity));
        type(activity, R.id.etFirstName, "Jo");
        type(activity, R.id.etLastName, "Doe");
        assertEquals("Please select category", send(activity));

        // Category 2 shows the type row with its own types, and switching back to category 1
        // reloads that category's list.
        select(activity, R.id.category_spinner, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.typeBase).getVisibility());
        assertEquals(List.of("Select", "Missing child", "Missing adult"), types(activity));
        select(activity, R.id.category_spinner, 1);
        assertEquals(List.of("Select", "Robbery", "Burglary", "Vandalism"), types(activity));
        assertEquals("Please select type", send(activity));
        select(activity, R.id.type_spinner, 2);
        assertEquals("Location Cannot be Empty", send(activity));
        // Position 0, Select, hides the type row again.
        select(activity, R.id.category_spinner, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.typeBase).getVisibility());

        // An empty history shows that none of the refused sends reached the server.
        assertEquals(0, call("getRecordHistory/", preference().getToken(), "viewType", "5", "recordLimit", "10")
                .getJSONArray("dataInfo").length());
    }

    @Test
    public void aCompleteCaseIsSharedWithItsPhotosAndAThumbnail() throws Exception {
        registerThisDevice();
        EnterDetailsActivity activity = startWithPhotos(2);
        fillIn(activity);
        type(activity, R.id.comment_editText, "Red cap");
        assertEquals("Image submission successful.", send(activity));
        assertTrue(activity.isFinishing());
        // A successful share clears the queued photos.
        assertEquals(0, preference().getImageCount());

        // another device of the group sees it on its home screen, with the two photos and the thumbnail
        String bob = signUp("bob-device", "bob", ACCESS_CODE);
        JSONObject record = call("getHomeScreen/", bob, "viewType", "1", "recordLimit", "5")
                .getJSONArray("dataInfo").getJSONObject(0);
        assertEquals("Jo Doe Main Street Burglary Red cap ann", record.getString("firstName") + " "
                + record.getString("lastName") + " " + record.getString("place") + " " + record.getString("boloType")
                + " " + record.getString("comment") + " " + record.getString("sharedBy"));
        JSONArray images = call("getRecordDetails/", bob, "recordId", record.getString("recordId")).getJSONArray("dataInfo");
        // Two photos plus the generated thumbnail make three images; the thumbnail is listed last
        // and is also the record's list image.
        assertEquals(3, images.length());
        assertTrue(images.getJSONObject(2).getBoolean("isThumbnail"));
        assertEquals(images.getJSONObject(2).getString("imagePath"), record.getString("imagePath"));
        try (InputStream in = new URL(record.getString("imagePath")).openStream()) {
            Bitmap thumbnail = BitmapFactory.decodeStream(in);
            // This 300x200 first photo and the 180x200 one in the next test both give a 150x180
            // thumbnail.
            assertEquals(150, thumbnail.getWidth());
            assertEquals(180, thumbnail.getHeight());
        }
        try (InputStream in = new URL(images.getJSONObject(1).getString("imagePath")).openStream()) {
            // The second photo keeps its 200 px width on the server.
            assertEquals(200, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void aPortraitFirstPhotoNearlySquareStillGivesTheThumbnail() throws Exception {
        registerThisDevice();
        // A 180x200 first photo is taller than wide but close to square.
        EnterDetailsActivity activity = startWithPhotos(1, 180);
        fillIn(activity);
        assertEquals("Image submission successful.", send(activity));
        String thumbnail = call("getRecordHistory/", preference().getToken(), "viewType", "5", "recordLimit", "10")
                .getJSONArray("dataInfo").getJSONObject(0).getString("imagePath");
        try (InputStream in = new URL(thumbnail).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            assertEquals(150, bitmap.getWidth());
            assertEquals(180, bitmap.getHeight());
        }
    }

    @Test
    public void anUploadTheServerRefusesIsToldAndTheyStay() throws Exception {
        registerThisDevice();
        EnterDetailsActivity activity = startWithPhotos(1);
        // Changed after the form has loaded, so only the send uses the unknown token.
        preference().setToken("expired");
        fillIn(activity);
        assertEquals("Image submission failed.", send(activity));
        // After the refused upload the queued photos are still there for another try.
        assertTrue(preference().getImageCount() > 0);
    }
}
