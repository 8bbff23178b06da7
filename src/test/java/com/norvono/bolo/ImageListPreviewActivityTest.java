/*
 * Tests the flow that builds the photo list kept in preferences. ImagePreviewActivity's next arrow
 * appends a photo and opens ImageListPreviewActivity. The list's grid deletes a photo on long
 * press after a confirming dialog, and it sends a tapped photo back to the preview for editing.
 * savedPhotos reads the stored list as URIs, so each step can be checked against the expected
 * order.
 */
package com.norvono.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.norvono.bolo.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageListPreviewActivityTest extends AppTestCase {

    /**
     * This returns the URIs of the stored image items, in stored order.
     */
    private static List<Uri> savedPhotos() {
        List<Uri> uris = new ArrayList<>();
        for (ImageItem item : preference().getImageItems()) {
            uris.add(item.getUri());
        }
        return uris;
    }

    /**
     * It takes MainActivity so it serves both the preview and the list screens; each call consumes
     * that screen's next started activity.
     */
    private static String nextScreen(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void photosAreAddedDeletedAndEditedInTheList() throws Exception {
        // Three photos of distinct greys make each URI in the list tell apart.
        Uri a = photo("a", 60, 40, 0xff404040), b = photo("b", 60, 40, 0xff606060), c = photo("c", 60, 40, 0xff808080);
        // The first photo is stored directly, so the previews below add the second and third after
        // it.
        ImageItem first = new ImageItem();
        first.setUri(a);
        preference().addImageItem(first);
        // a second photo from the preview goes to the list
        for (Uri next : new Uri[]{b, c}) {
            ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                    new Intent().setData(next)).setup().get();
            preview.findViewById(R.id.right_arrow_bottom).performClick();
            assertEquals(ImageListPreviewActivity.class.getName(), nextScreen(preview));
        }
        assertEquals(List.of(a, b, c), savedPhotos());

        ImageListPreviewActivity list = Robolectric.setupActivity(ImageListPreviewActivity.class);
        GridView grid = list.findViewById(R.id.grid_view);
        assertEquals(3, grid.getAdapter().getCount());
        // A long press on position 1 targets b, the middle photo.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
        assertEquals("Do you want to delete the image?", dialogMessage());
        clickDialogOk();
        // Confirming removes b from both the grid and the stored list.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(List.of(a, c), savedPhotos());

        // a tap edits the photo in the preview, which puts the edited one in its place
        grid.performItemClick(null, 1, 0);
        // After the deletion, position 1 holds c.
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(c, edit.getData());
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, edit).setup().get();
        ImageView image = preview.findViewById(R.id.image);
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        SeekBar brightness = preview.findViewById(R.id.brightness_progress);
        // A brightness change produces an edited image, so the stored URI must change.
        brightness.setProgress(50);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        preview.findViewById(R.id.done_text).performClick();
        preview.findViewById(R.id.right_arrow_bottom).performClick();
        assertEquals(ImageListPreviewActivity.class.getName(), nextScreen(preview));
        List<Uri> photos = savedPhotos();
        assertEquals(2, photos.size());
        assertEquals(a, photos.get(0));
        // The edited photo keeps c's place, second in the list, under a new URI.
        assertNotEquals(c, photos.get(1));

        list = Robolectric.setupActivity(ImageListPreviewActivity.class);
        // With photos in the list, the right arrow moves on to entering the details.
        list.findViewById(R.id.right_arrow).performClick();
        assertEquals(EnterDetailsActivity.class.getName(), nextScreen(list));
    }
}
