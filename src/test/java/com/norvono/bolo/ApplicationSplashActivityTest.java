package com.norvono.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ApplicationSplashActivityTest extends AppTestCase {

    @Test
    public void unregisteredDeviceGoesToSignupAfterTheSplash() {
        ApplicationSplashActivity activity = Robolectric.setupActivity(ApplicationSplashActivity.class);
        assertEquals(DEVICE_ID, MainActivity.getAppPreference().getAndroidId());
        idleFor(1900);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        idleFor(200);
        assertEquals(SignupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTheSplashSaysSoAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ApplicationSplashActivity activity = Robolectric.setupActivity(ApplicationSplashActivity.class);
        idleFor(2000);
        assertEquals("Network is not available.", dialogMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        clickDialogOk();
        assertTrue(activity.isFinishing());
    }
}
