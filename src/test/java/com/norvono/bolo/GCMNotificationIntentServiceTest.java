/*
 * Tests how a pushed GCM message is handled. push broadcasts a receive intent to the app and
 * checks that the receiver started GCMNotificationIntentService. It then runs that service's
 * onHandleIntent directly on the test thread. The three tests give three outcomes: with the home
 * screen live, the new record is added there and no notification is posted; with the home flag
 * cleared, a notification is posted; and on an unregistered device nothing happens.
 */
package com.norvono.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norvono.bolo.gcm.GCMNotificationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class GCMNotificationIntentServiceTest extends AppTestCase {

    /** The host delivers a GCM message to the app's receiver, which hands it to the service. */
    private static void push() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app's receivers, and the message extra is the
        // payload the service receives.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", "new case"));
        // The idle lets the receiver run and start the service before the started-service queue is
        // read.
        idleFor(10);
        // getNextStartedService returns null if the receiver started nothing, and the next line
        // would then fail with a NullPointerException rather than a plain assertion.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), service.getComponent().getClassName());
        // as the service's own thread does, with the main looper not running meanwhile
        ReflectionHelpers.callInstanceMethod(IntentService.class,
                Robolectric.buildIntentService(GCMNotificationIntentService.class, service).create().get(),
                "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, service));
    }

    /**
     * The shadow of this manager lists the notifications posted so far.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void withHomeShowingItsNewerRecordsAreAdded() throws Exception {
        // bob is a second user whose token shares the records, so the home screen has something to
        // show before the push.
        String bob = signUp("bob-device", "bob", ACCESS_CODE);
        share(bob, "Suspect1", 1, false, 1);
        registerThisDevice();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Waiting for the first load makes the record shared next newer than anything the screen
        // already holds.
        idleUntil(() -> !HomeActivity.suspectsCategory.getRecords().isEmpty());
        share(bob, "Suspect2", 1, false, 1);
        push();
        // The pushed record must reach the top of the suspects row and be highlighted, with no
        // notification posted, because the home screen is showing.
        idleUntil(() -> "Suspect2".equals(HomeActivity.suspectsCategory.getRecords().get(0).getFirstName()));
        assertTrue(HomeActivity.suspectsCategory.getRecords().get(0).isHighlighted());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void otherwiseItLogsInAndTellsThatNewRecordsAreAvailable() throws Exception {
        registerThisDevice();
        // With the home flag cleared, the service takes the notification path instead of updating
        // a screen.
        MainActivity.isHomeActivityAlive = false;
        push();
        // done before the service ends and lets the device sleep
        assertEquals(1, shadowOf(notifications()).size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("New records are available", shadowOf(notification).getContentText().toString());
        // Tapping the notification must open HomeActivity.
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The token stored in preferences still works against the server after the service has
        // run.
        assertTrue(call("getlogo/", preference().getToken()).getBoolean("isSuccess"));
    }

    @Test
    public void anUnregisteredDeviceIgnoresIt() throws Exception {
        MainActivity.isHomeActivityAlive = false;
        push();
        // The long idle leaves time for any late work, so the empty checks below mean nothing
        // happened, not that it has not happened yet.
        idleFor(1000);
        assertEquals(0, shadowOf(notifications()).size());
        // No token was stored, so the service did not log in.
        assertEquals("", preference().getToken());
    }
}
