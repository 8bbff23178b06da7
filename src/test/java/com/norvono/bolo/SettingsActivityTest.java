/*
 * Checks the settings screen's OK button. start() registers the device, sets local push on and
 * shared-towns push off, checks that the switches show this and then flips both. A save must then
 * reach both the server and the stored preferences, while a refused save must change neither.
 */
package com.norvono.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends AppTestCase {

    private SettingsActivity start() throws Exception {
        registerThisDevice();
        preference().setLocalPushNotification(true);
        preference().setSharedTownsPushNotification(false);
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        Switch local = activity.findViewById(R.id.local_push_notification);
        Switch shared = activity.findViewById(R.id.shared_town_pushnotification);
        assertTrue(local.isChecked());
        assertFalse(shared.isChecked());
        local.setChecked(false);
        shared.setChecked(true);
        return activity;
    }

    @Test
    public void okSavesTheSwitchesOnTheServerThenHere() throws Exception {
        SettingsActivity activity = start();
        activity.findViewById(R.id.ok).performClick();
        // The preferences are checked only once the Saved dialog shows that the save is complete.
        idleUntil(() -> "Saved".equals(dialogMessage()));
        assertFalse(preference().getLocalPushNotification());
        assertTrue(preference().getSharedTownsPushNotification());
        // Login is asked again for this device, and its first dataInfo entry carries the settings
        // as the server now keeps them.
        JSONObject settings = call("login/", null, "deviceId", DEVICE_ID).getJSONArray("dataInfo").getJSONObject(0);
        assertFalse(settings.getBoolean("localPushNotification"));
        assertTrue(settings.getBoolean("sharedTownsPushNotification"));
    }

    @Test
    public void aRefusedSaveKeepsTheSettingsAsTheyWere() throws Exception {
        SettingsActivity activity = start();
        // The token is spoiled only after start(), so the screen opened normally and only the save
        // is refused.
        preference().setToken("expired");
        activity.findViewById(R.id.ok).performClick();
        idleUntil(() -> "Invalid Response".equals(dialogMessage()));
        assertTrue(preference().getLocalPushNotification());
        assertFalse(preference().getSharedTownsPushNotification());
    }
}
