/*
 * Loads the image named by the intent's data Uri into a crop view locked to the thumbnail's aspect
 * ratio. On OK it writes the crop as a full-quality JPEG in the app's image directory and returns
 * that file's Uri. Cancel, or a failed write, finishes without setting a result.
 */
package com.norvono.bolo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.norvono.bolo.util.Constants;
import com.norvono.bolo.util.UriParser;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the image of the intent's Uri to the thumbnail's ratio; the cropped JPEG's Uri is the result.
 */
public class ImageCropperActivity extends MainActivity {
	private CropImageView cropImageView;
	private Button okButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_image_cropper);
		cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		okButton = (Button) findViewById(R.id.ok_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
	}

	@Override
	public void initListeners() {
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap croppedImage = cropImageView.getCroppedImage();
				File file = new File(Constants.getImageDir(ImageCropperActivity.this),
						System.currentTimeMillis() + ".jpg");
				try (FileOutputStream out = new FileOutputStream(file)) {
					// Quality 100 on the 0..100 scale; the result is set only if compress returns
					// without throwing.
					croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
					setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even after a failed write, so the caller then gets the default cancelled
				// result.
				finish();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initValues() {
		cropImageView.setFixedAspectRatio(true);
		// Both sides are truncated to int: for example, width 200 and ratio 2.5 give an aspect
		// ratio of 200:80.
		cropImageView.setAspectRatio((int) Constants.THUMBNAIL_IMAGEWIDTH,
				(int) (Constants.THUMBNAIL_IMAGEWIDTH / Constants.THUMBNAIL_IMAGERATIO));
		Bitmap bitmap = BitmapFactory.decodeFile(UriParser.getPath(this, getIntent().getData()));
		// decodeFile gives null for a file it cannot decode, and the crop view is then left empty.
		if (bitmap != null) {
			cropImageView.setImageBitmap(bitmap);
		}
	}
}
