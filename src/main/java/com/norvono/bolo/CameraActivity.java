/*
 * Shows a live camera preview and hands the caller a photo Uri: a JPEG it writes after the shutter
 * button is pressed, or an image picked from the gallery. The surface callbacks own the camera.
 * surfaceCreated opens it and starts the preview, surfaceDestroyed stops and releases it, and the
 * shutter does nothing while the camera field is null. initListeners and initValues use the views
 * that initLayout finds, so initLayout has to run before them.
 */
package com.norvono.bolo;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.norvono.bolo.util.Constants;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Previews the camera and takes a photo, or picks one from the gallery where the group allows it;
 * the photo's Uri is the result.
 */
public class CameraActivity extends MainActivity implements SurfaceHolder.Callback {
	/**
	 * Request code checked in onActivityResult, so only the gallery pick's answer closes the
	 * screen.
	 */
	private static final int PICK_IMAGE = 100;
	private SurfaceView surfaceView;
	private ImageView cameraButton;
	private ImageView galleryButton;
	/**
	 * Null until surfaceCreated opens a camera, and null again after a failed open or after
	 * surfaceDestroyed; the shutter listener checks it before use.
	 */
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_camera);
		surfaceView = (SurfaceView) findViewById(R.id.surface);
		cameraButton = (ImageView) findViewById(R.id.camera_button);
		galleryButton = (ImageView) findViewById(R.id.gallery_button);
	}

	@Override
	public void initListeners() {
		surfaceView.getHolder().addCallback(this);

		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (camera != null) {
					// Only the JPEG callback is given (shutter and raw are null), so data holds
					// compressed JPEG bytes that savePhoto writes as they are.
					camera.takePicture(null, null, new Camera.PictureCallback() {
						@Override
						public void onPictureTaken(byte[] data, Camera camera) {
							File file = savePhoto(data);
							// If saving failed no result is set, so when finish runs the caller
							// gets the default cancelled result.
							if (file != null) {
								setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
							}
							finish();
						}
					});
				}
			}
		});

		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_IMAGE);
			}
		});
	}

	@Override
	public void initValues() {
		// Gallery access is a group setting read from the app preferences; GONE also takes the
		// button out of the layout.
		if (getAppPreference().getAllowfromGallery()) {
			galleryButton.setVisibility(View.VISIBLE);
		} else {
			galleryButton.setVisibility(View.GONE);
		}
	}

	private File savePhoto(byte[] data) {
		// Named by the current time in milliseconds plus .jpg, inside the app's image directory.
		File file = new File(Constants.getImageDir(this), System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		} catch (Exception e) {
			e.printStackTrace();
			// A null return tells the picture callback to finish without a result.
			return null;
		}
		return file;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a null answer leaves the activity open on the preview.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, new Intent().setData(data.getData()));
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() gives the first back-facing camera or null when there is none; a null
			// then fails at setPreviewDisplay and lands in the catch.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a camera that opened before the failure, and clears the field so the
			// shutter button stays inert.
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The preview stops before release; the field is cleared so a later click cannot reach
			// a released camera.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
