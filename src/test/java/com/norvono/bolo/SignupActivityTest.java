/*
 * Checks sign-up. The group's access code registers the device, stores a token the server accepts
 * along with the group's settings, and opens the group splash. Empty fields are marked on the form
 * and nothing reaches the server. A wrong code shows the server's own message and registers
 * nothing. signUp() fills both fields on a fresh activity and clicks the button, and each test
 * does its own waiting.
 */
package com.norvono.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.norvono.bolo.controller.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignupActivityTest extends AppTestCase {

    private SignupActivity signUp(String username, String accessCode) {
        SignupActivity activity = Robolectric.setupActivity(SignupActivity.class);
        ((EditText) activity.findViewById(R.id.username_editext)).setText(username);
        ((EditText) activity.findViewById(R.id.acces_code_editext)).setText(accessCode);
        activity.findViewById(R.id.sign_up_button).performClick();
        return activity;
    }

    @Test
    public void signUpWithTheGroupsAccessCodeRegistersTheDevice() throws Exception {
        SignupActivity activity = signUp("ann", ACCESS_CODE);
        // The activity finishing marks the end of sign-up, so the checks wait for it.
        idleUntil(() -> activity.isFinishing());
        assertEquals(GroupSplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppPreference preference = MainActivity.getAppPreference();
        assertTrue(preference.isRegistered());
        // getlogo with the stored token succeeding shows that the token is one the server accepts.
        assertTrue(call("getlogo/", preference.getToken()).getBoolean("isSuccess"));
        assertTrue(preference.getAllowfromGallery());
        assertTrue(preference.getSharedTownsPushNotification());
        // the server now knows the device
        assertTrue(call("login/", null, "deviceId", DEVICE_ID).getBoolean("isSuccess"));
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingIsSent() throws Exception {
        SignupActivity activity = signUp("", ACCESS_CODE);
        assertEquals("Username is empty",
                ((EditText) activity.findViewById(R.id.username_editext)).getError().toString());
        activity = signUp("ann", "");
        assertEquals("Access code is empty",
                ((EditText) activity.findViewById(R.id.acces_code_editext)).getError().toString());
        // A second of clock gives any request the clicks might have started time to arrive before
        // the server is asked about the device.
        idleFor(1000);
        assertFalse(call("login/", null, "deviceId", DEVICE_ID).getBoolean("isSuccess"));
        assertFalse(MainActivity.getAppPreference().isRegistered());
    }

    @Test
    public void aWrongAccessCodeShowsTheServersMessage() throws Exception {
        SignupActivity activity = signUp("ann", "WRONG");
        idleUntil(() -> dialogMessage() != null);
        // The expected text is fetched from the server with the same wrong code, so the test does
        // not depend on its wording.
        assertEquals(call("signup/", null, "deviceId", "x", "accesscode", "WRONG").getString("message"),
                dialogMessage());
        assertFalse(MainActivity.getAppPreference().isRegistered());
        // A refused sign-up must leave the app on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
