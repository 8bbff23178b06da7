/*
 * Tests ImageZoomActivity. It loads the group logo by the path the server returns from getlogo/
 * and shows it at its 64-pixel height. A two-finger spread then raises the image matrix's
 * horizontal scale by more than half. pinch builds the two-pointer events for the gesture, and
 * every event shares the first finger's down time, so they form one gesture.
 */
package com.norvono.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageZoomActivityTest extends AppTestCase {

    /** A two-finger event, the fingers spread apart around (100, 100). */
    private static MotionEvent pinch(long downTime, int action, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits left of x 100 and pointer 1 right of it, so the fingers are twice the
            // spread apart: 100 pixels at spread 50 and 400 at spread 200.
            coords[i].x = 100 + (i == 0 ? -spread : spread);
            coords[i].y = 100;
        }
        // The arguments are pointer count 2, no meta or button state, and precision 1 on both
        // axes; the trailing zeros are device, edge flags, source and flags.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void showsTheImageAndAPinchZoomsIt() throws Exception {
        // The logo path is read from the server's getlogo/ reply for bob's group.
        String image = call("getlogo/", signUp("bob-device", "bob", ACCESS_CODE)).getJSONArray("dataInfo")
                .getJSONObject(0).getString("grpLogo");
        ImageZoomActivity activity = Robolectric.buildActivity(ImageZoomActivity.class,
                new Intent().putExtra("imagePath", image)).setup().get();
        ImageView imageView = activity.findViewById(R.id.touchImageView);
        idleUntil(() -> imageView.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getHeight());

        // The idle lets the view settle its first matrix before it is read as the baseline.
        idleFor(100);
        float[] before = new float[9];
        imageView.getImageMatrix().getValues(before);
        long down = SystemClock.uptimeMillis();
        // The first finger goes down alone at (90, 100) before the second joins.
        imageView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 90, 100, 0));
        // The second pointer's index, 1, is shifted into the action, so the view sees pointer 1
        // going down.
        imageView.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
        // Spreads run from 60 to 200 in steps of 20, eight moves, with an idle before each so they
        // arrive spaced over time.
        for (int spread = 60; spread <= 200; spread += 20) {
            idleFor(20);
            imageView.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, spread));
        }
        float[] after = new float[9];
        imageView.getImageMatrix().getValues(after);
        // Moving from 100 to 400 pixels apart must scale the image by more than 1.5.
        assertTrue(after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.5);
    }
}
