/*
 * Checks the splash screen's routes once its delay has passed. An unregistered device goes to
 * sign-up; with no network a message is shown and the screen closes; a registered device logs in
 * and saves the token and group settings; a device the server does not know is refused. Time is
 * moved with idleFor, so the first test pins the delay between 1900 and 2100 ms.
 */
package com.norvono.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.norvono.bolo.controller.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ApplicationSplashActivityTest extends AppTestCase {

    @Test
    public void unregisteredDeviceGoesToSignupAfterTheSplash() {
        ApplicationSplashActivity activity = Robolectric.setupActivity(ApplicationSplashActivity.class);
        // The ANDROID_ID set in setUpDevice is what the app stores as the device's id.
        assertEquals(DEVICE_ID, MainActivity.getAppPreference().getAndroidId());
        // Nothing has started at 1.9 s but sign-up has by 2.1 s, which brackets the splash delay.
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
        // A null active network makes the app's network check fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        ApplicationSplashActivity activity = Robolectric.setupActivity(ApplicationSplashActivity.class);
        idleFor(2000);
        assertEquals("Network is not available.", dialogMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        clickDialogOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registeredDeviceLogsInAndSavesTokenAndSettings() throws Exception {
        registerThisDevice();
        ApplicationSplashActivity activity = Robolectric.setupActivity(ApplicationSplashActivity.class);
        idleFor(2000);
        // The login answer comes over real HTTP, so the looper is run until the activity finishes.
        idleUntil(() -> activity.isFinishing());
        assertEquals(GroupSplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppPreference preference = MainActivity.getAppPreference();
        // the saved token is the one the server now accepts
        assertTrue(call("getlogo/", preference.getToken()).getBoolean("isSuccess"));
        assertTrue(preference.getLocalPushNotification());
        assertTrue(preference.getSharedTownsPushNotification());
        assertTrue(preference.getAllowfromGallery());
        assertTrue(preference.getShowNearByGroupRecords());
    }

    @Test
    public void loginOfADeviceTheServerDoesNotKnowIsRefused() throws Exception {
        // Registered only in the preferences, with no sign-up on the freshly reset server, so the
        // login is refused.
        new AppPreference(RuntimeEnvironment.getApplication()).setRegistered(true);
        ApplicationSplashActivity activity = Robolectric.setupActivity(ApplicationSplashActivity.class);
        idleFor(2000);
        idleUntil(() -> dialogMessage() != null);
        assertEquals("Cannot Login", dialogMessage());
        // The screen stays up until the dialog is dismissed, then finishes without starting
        // anything.
        assertFalse(activity.isFinishing());
        clickDialogOk();
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
