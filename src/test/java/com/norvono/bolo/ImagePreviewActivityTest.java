/*
 * Tests ImagePreviewActivity under native graphics, so pixel values are real. Brightness is
 * applied to a grey photo and then cancelled. Crop goes through ImageCropperActivity, and its
 * result is handed back. The next arrow then stores the cropped image as the single, thumbnail
 * photo and opens EnterDetailsActivity. A second test checks that the brightness controls, used on
 * a photo that failed to load, leave the image view empty.
 */
package com.norvono.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.norvono.bolo.model.ImageItem;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewActivityTest extends AppTestCase {

    private static int red(ImageView image) {
        // This reads the red channel at pixel (10, 10). The photo is one uniform grey, so any
        // pixel stands for the whole image.
        return Color.red(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10));
    }

    @Test
    public void brightnessCropAndNextMakeTheFirstPhotoAndItsThumbnail() throws Exception {
        Uri photo = photo("grey", 300, 200, Color.rgb(100, 100, 100));
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent().setData(photo)).setup().get();
        ImageView image = activity.findViewById(R.id.image);
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        // The starting red value is about 100, from the grey made with Color.rgb(100, 100, 100).
        int before = red(image);

        activity.findViewById(R.id.bright_icon).performClick();
        SeekBar brightness = activity.findViewById(R.id.brightness_progress);
        brightness.setProgress(80);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        // A progress of 80 adds about 80 to the channel, from about 100 to about 180, within a
        // tolerance of 2.
        assertEquals(before + 80, red(image), 2);
        // Cancel brings back the image from before the brightness change.
        activity.findViewById(R.id.caccel_text).performClick();
        assertEquals(before, red(image), 2);

        activity.findViewById(R.id.crop_icon).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // The cropper is sent the original photo's URI.
        assertEquals(photo, crop.getData());
        ImageCropperActivity cropper = Robolectric.buildActivity(ImageCropperActivity.class, crop).setup().get();
        // The idle lets the cropper load and lay out its image before OK is pressed.
        idleFor(100);
        cropper.findViewById(R.id.ok_button).performClick();
        assertTrue(cropper.isFinishing());
        Intent cropped = shadowOf(cropper).getResultIntent();
        Bitmap thumbnail = BitmapFactory.decodeFile(cropped.getData().getPath());
        // The saved crop has a 150 to 180 width-to-height ratio, about 0.833, within 0.02, even
        // though the source is 300 x 200.
        assertEquals(150.0 / 180, (double) thumbnail.getWidth() / thumbnail.getHeight(), 0.02);

        // The cropper's result intent is handed back to the preview as the answer to the crop
        // request.
        shadowOf(activity).receiveResult(crop, ImagePreviewActivity.RESULT_OK, cropped);
        activity.findViewById(R.id.right_arrow_bottom).performClick();
        assertEquals(EnterDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<ImageItem> items = preference().getImageItems();
        assertEquals(1, items.size());
        // Only the cropped image is stored, as the single item, and it is marked as the thumbnail.
        assertEquals(cropped.getData(), items.get(0).getUri());
        assertTrue(items.get(0).isThumbnail());
    }

    @Test
    public void brightnessOnAPhotoThatFailedToLoadLeavesTheScreenAsItIs() throws Exception {
        // This file is never written, so loading the photo fails.
        Uri gone = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.jpg"));
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent().setData(gone)).setup().get();
        // The idle lets the failed load finish before the controls are used.
        idleFor(500);
        activity.findViewById(R.id.bright_icon).performClick();
        SeekBar brightness = activity.findViewById(R.id.brightness_progress);
        brightness.setProgress(80);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        activity.findViewById(R.id.caccel_text).performClick();
        // No bitmap was ever set, and neither brightness nor cancel set one.
        assertNull(((ImageView) activity.findViewById(R.id.image)).getDrawable());
    }
}
