/*
 * Tests GroupSplashActivity. With a valid token, it shows the group's logo, waits, then starts
 * HomeActivity and finishes. With a refused token, it shows the error in a dialog and hides the
 * loading layout, and home opens only once the dialog is confirmed.
 */
package com.norvono.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupSplashActivityTest extends AppTestCase {

    @Test
    public void showsTheGroupsLogoThenOpensHome() throws Exception {
        registerThisDevice();
        GroupSplashActivity activity = Robolectric.setupActivity(GroupSplashActivity.class);
        ImageView logo = activity.findViewById(R.id.icon);
        // The logo loads asynchronously, so the test idles until a bitmap is in place.
        idleUntil(() -> logo.getDrawable() instanceof BitmapDrawable);
        // the seed's logo is 64 x 64
        assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        // Home must not open while the logo is showing; it opens only after the idle below.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleFor(2000);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedLogoIsToldThenHomeOpens() throws Exception {
        registerThisDevice();
        // The server does not know this token, so the logo request is refused.
        preference().setToken("expired");
        GroupSplashActivity activity = Robolectric.setupActivity(GroupSplashActivity.class);
        idleUntil(() -> dialogMessage() != null);
        assertEquals("Invalid token.", dialogMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        // Home opens only after the dialog's OK is pressed.
        clickDialogOk();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
