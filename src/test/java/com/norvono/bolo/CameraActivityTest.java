/*
 * Covers taking a photo and picking one from the gallery. startCamera gives Robolectric's camera
 * shadow one back camera, builds the activity and calls surfaceCreated by hand, so the preview
 * path runs without a real surface. The first test goes from share on the home screen through the
 * permission request to the camera. It then hands the camera's result back to home and expects the
 * preview screen with the same Uri. The second test checks the gallery preference and the return
 * of the picked Uri.
 */
package com.norvono.bolo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.norvono.bolo.util.Constants;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

public class CameraActivityTest extends AppTestCase {

    private static CameraActivity startCamera(Intent intent) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers id 0 as a back camera; the test later expects that id to have been opened.
        ShadowCamera.addCameraInfo(0, info);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // the device's surface is ready: the preview starts
        SurfaceHolder holder = ((SurfaceView) camera.findViewById(R.id.surface)).getHolder();
        // The fake holder keeps the callbacks added in initListeners, so calling each one's
        // surfaceCreated runs the activity's camera setup.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return camera;
    }

    @Test
    public void shareAsksForTheCameraThenThePhotoTakenGoesToThePreview() throws Exception {
        registerThisDevice();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.share_button).performClick();
        // Both permissions are requested, although the test grants only the camera one.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission answer is delivered by hand, because the shadow does not answer the
        // request itself.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent cameraIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());

        CameraActivity camera = startCamera(cameraIntent);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The result is checked right after the click, so the picture callback is expected to run
        // within it.
        camera.findViewById(R.id.camera_button).performClick();
        assertTrue(camera.isFinishing());
        Uri photo = shadowOf(camera).getResultIntent().getData();
        // Compared as File objects, so the photo's parent must be exactly the image directory.
        assertEquals(new File(Constants.getImageDir(camera)), new File(photo.getPath()).getParentFile());
        assertTrue(new File(photo.getPath()).exists());

        // Passes the camera's result into home's onActivityResult, as the system would.
        shadowOf(home).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(photo, preview.getData());
    }

    @Test
    public void theGalleryIsOfferedOnlyWhereTheGroupAllowsIt() throws Exception {
        // Set before the activity starts, because initValues reads it once while the activity is
        // set up.
        preference().setAllowfromGallery(false);
        assertEquals(View.GONE, startCamera(new Intent()).findViewById(R.id.gallery_button).getVisibility());

        preference().setAllowfromGallery(true);
        CameraActivity camera = startCamera(new Intent());
        camera.findViewById(R.id.gallery_button).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A small one-colour file serves as the picked image; only its Uri is compared.
        Uri picked = photo("picked", 40, 30, 0xff808080);
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(camera.isFinishing());
        assertEquals(picked, shadowOf(camera).getResultIntent().getData());
    }
}
