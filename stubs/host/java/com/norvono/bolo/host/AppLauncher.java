/*
 * Stand-in for the Android device: starts the server stand-in on a free port, points the app at it, starts
 * BOLO's launcher activity under Robolectric (the host) and follows the screens it opens, printing each screen
 * and the texts on it, until the app waits for the user. Given -Dbolo.user and -Dbolo.accesscode, it types
 * them into the sign-up screen and signs up. Run it with the README's start command.
 */
package com.norvono.bolo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvono.bolo.ApplicationSplashActivity;
import com.norvono.bolo.R;
import com.norvono.bolo.SignupActivity;
import com.norvono.bolo.server.BoloServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        BoloServer server = new BoloServer(0);
        System.setProperty("bolo.server.url", server.getBaseUrl());
        System.out.println("Server stand-in at " + server.getBaseUrl());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, System.getProperty("bolo.device", "bolo-device"));
        Activity activity = Robolectric.buildActivity(ApplicationSplashActivity.class).setup().get();
        print(activity);
        long quiet = System.currentTimeMillis();
        // Stops after five seconds with no new screen, where on a device the app keeps running.
        while (System.currentTimeMillis() - quiet < 5000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                print(activity);
                quiet = System.currentTimeMillis();
                if (activity instanceof SignupActivity && System.getProperty("bolo.user") != null) {
                    ((EditText) activity.findViewById(R.id.username_editext)).setText(System.getProperty("bolo.user"));
                    ((EditText) activity.findViewById(R.id.acces_code_editext))
                            .setText(System.getProperty("bolo.accesscode", ""));
                    System.out.println("Signing up as " + System.getProperty("bolo.user"));
                    activity.findViewById(R.id.sign_up_button).performClick();
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("DIALOG:" + texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("The app waits on " + activity.getClass().getSimpleName());
        server.stop();
    }

    private static void print(Activity activity) {
        System.out.println("SCREEN " + activity.getClass().getSimpleName() + ":"
                + texts(activity.findViewById(android.R.id.content)));
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof EditText) {
            return " [" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : " \"" + text + "\"";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
