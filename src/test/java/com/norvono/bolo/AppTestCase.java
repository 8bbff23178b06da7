/*
 * Base for the app's Robolectric tests, sharing one local BoloServer that is created when the
 * class initialises and whose base URL is put in the system property bolo.server.url. Before each
 * test the server is reset and the device's ANDROID_ID is set. Helpers call server endpoints as a
 * device would, sign devices up, fill the app preferences, post multipart shares, write one-colour
 * JPEG photos, fill and read views, drive the main looper, and read or dismiss the app's message
 * dialog.
 */
package com.norvono.bolo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvono.bolo.controller.AppPreference;
import com.norvono.bolo.model.BoloType;
import com.norvono.bolo.server.BoloServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: the server stand-in, the device's id, the looper and the app's message dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String DEVICE_ID = "device-1";
    protected static final String ACCESS_CODE = "SPRING-2026";
    protected static final String OTHER_ACCESS_CODE = "SHELBY-2026";
    /**
     * Created once at class initialisation, before any test's setup runs.
     */
    protected static final BoloServer server = startServer();

    private static BoloServer startServer() {
        try {
            BoloServer server = new BoloServer(0);
            // getBaseUrl gives the same address that call and share open connections to.
            System.setProperty("bolo.server.url", server.getBaseUrl());
            return server;
        } catch (Exception e) {
            // A static initialiser cannot throw checked exceptions, so a failed start is wrapped
            // and the class fails to initialise.
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUpDevice() throws Exception {
        // Each test starts with reset on the shared server, then stores DEVICE_ID as ANDROID_ID in
        // the emulated secure settings; the splash test reads it back as the app's android id.
        server.reset();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    /** Calls the server as a device does; form is name, value, name, value... */
    protected static JSONObject call(String path, String token, String... form) throws Exception {
        // URL-encoded body: only values are encoded, so form a, "x y" gives a=x+y; an odd-length
        // form runs past the array and throws.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/" + path).openConnection();
        // Token goes in a header named token; signUp passes null.
        connection.setRequestProperty("token", token);
        // With output enabled, HttpURLConnection sends the request as a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for a 4xx or 5xx status, so a refused call fails the test instead
        // of returning JSON.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Signs a device up on the server and returns its token. */
    protected static String signUp(String deviceId, String username, String accessCode) throws Exception {
        // Only the token is kept; unlike registerThisDevice, the answer's settings are ignored.
        return call("signup/", null, "deviceId", deviceId, "username", username, "accesscode", accessCode)
                .getString("token");
    }

    /** The preferences of this test's app. */
    protected static AppPreference preference() {
        // Built over the same Application object that the activities run in.
        return new AppPreference(RuntimeEnvironment.getApplication());
    }

    /** The app's preferences as after signing this device up. */
    protected static void registerThisDevice() throws Exception {
        // Uses the fixed DEVICE_ID, ACCESS_CODE and username ann; the group's settings come in the
        // first dataInfo item.
        JSONObject answer = call("signup/", null, "deviceId", DEVICE_ID, "username", "ann", "accesscode", ACCESS_CODE);
        JSONObject settings = answer.getJSONArray("dataInfo").getJSONObject(0);
        AppPreference preference = preference();
        preference.setToken(answer.getString("token"));
        preference.setRegistered(true);
        preference.setAllowfromGallery(settings.getBoolean("allowfromGallery"));
        preference.setShowNearByGroupRecords(settings.getBoolean("showNearByGroupRecords"));
    }

    /** Shares a case as the app does, with the seed's logo as each of its images; returns the record's id. */
    protected static int share(String token, String firstName, int typeId, boolean notifyGroups, int images)
            throws Exception {
        // Location defaults to Main Street.
        return share(token, firstName, "Main Street", typeId, notifyGroups, images);
    }

    protected static int share(String token, String firstName, String location, int typeId, boolean notifyGroups,
            int images) throws Exception {
        String boundary = "b0und4ry";
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/shareBOLOCase/").openConnection();
        connection.setRequestProperty("token", token);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setDoOutput(true);
        byte[] image = AppTestCase.class.getResourceAsStream("/bolo-logo.png").readAllBytes();
        // images counts the extra photos: the thumbnail entry comes first, then one non-thumbnail
        // entry per image. For example, images 2 gives three entries.
        String thumbnails = "[{\"isThumbnail\":true}" + ",{\"isThumbnail\":false}".repeat(images) + "]";
        // firstName and location go into the JSON unescaped, so they must not contain quotes.
        String caseJson = "{\"firstName\":\"" + firstName + "\",\"lastName\":\"Doe\",\"location\":\"" + location + "\","
                + "\"boloTypeId\":" + typeId + ",\"comments\":\"Seen near the station\",\"notifyGroups\":" + notifyGroups + "}";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"case\"\r\n\r\n" + caseJson + "\r\n--"
                    + boundary + "\r\nContent-Disposition: form-data; name=\"imageThumbnails\"\r\n\r\n" + thumbnails
                    + "\r\n").getBytes(StandardCharsets.UTF_8));
            // The bound is inclusive, so images + 1 file parts are sent, one for each
            // thumbnail-list entry.
            for (int i = 0; i <= images; i++) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileUpload\"; filename=\"" + i
                        + ".png\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(image);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The new record's id is read from the first dataInfo item.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONArray("dataInfo").getJSONObject(0).getInt("recordId");
    }

    /** A photo as the gallery hands it on: a JPEG file of one colour. */
    protected static Uri photo(String name, int width, int height, int color) throws Exception {
        // Filled with one colour, so the decoded JPEG is simply width by height with no detail to
        // check.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Reusing a name overwrites the earlier file in the app's files directory.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return Uri.fromFile(file);
    }

    protected static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    protected static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // 100 ms of looper time lets the spinner's selection listener run before the test goes on.
        idleFor(100);
    }

    /** The BOLO types that the type spinner offers. */
    protected static List<String> types(Activity activity) {
        // Assumes the type spinner's adapter holds BoloType items; getBolotype gives each shown
        // name.
        Spinner spinner = activity.findViewById(R.id.type_spinner);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            types.add(((BoloType) spinner.getAdapter().getItem(i)).getBolotype());
        }
        return types;
    }

    /** Runs the main looper, as the device would, until the condition holds or 10 s have passed. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is on the wall clock, because idle runs due tasks without moving the
        // looper's clock.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks now due, then sleeps 10 ms so work on other threads, such as a server
            // answer, can post its result.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static void idleFor(long millis) {
        // Moves the main looper's clock forward and runs what falls due: for example, 1900 ms
        // stops short of a 2000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The message of the dialog on the screen, or null. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still showing counts; a dismissed latest dialog, or one without
        // tvDialogMessage, gives null.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tvDialogMessage);
        return message == null ? null : message.getText().toString();
    }

    protected static void clickDialogOk() {
        // Expects a latest dialog with a btOk button; the idle runs whatever the click posts.
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
