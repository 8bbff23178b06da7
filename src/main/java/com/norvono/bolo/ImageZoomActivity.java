/*
 * Displays the image named by the "imagePath" extra full screen with no title bar, and lets a
 * pinch scale it about the fingers' focus point. The image loader loads it with memory caching and
 * applies the EXIF orientation. Touches on the image go to a scale detector, and its listener
 * folds each step's factor into one shared matrix.
 */
package com.norvono.bolo;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norvono.bolo.imageprocessing.MyImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows the image of extra "imagePath" full screen; pinch to zoom.
 */
public class ImageZoomActivity extends MainActivity {
	private ImageView touchImageView;
	/**
	 * The accumulated zoom transform: it is seeded from the fitted image matrix on the first pinch
	 * and then scaled in place by every later one.
	 */
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature is only allowed before any content is set, so both window calls
		// come ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_image_zoom);
		touchImageView = (ImageView) findViewById(R.id.touchImageView);
	}

	@Override
	public void initListeners() {
		scaleGestureDetector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						if (touchImageView.getScaleType() != ImageView.ScaleType.MATRIX) {
							// zoom from the image as it is fitted into the screen
							matrix.set(touchImageView.getImageMatrix());
							touchImageView.setScaleType(ImageView.ScaleType.MATRIX);
						}
						float factor = detector.getScaleFactor();
						// postScale multiplies onto earlier steps, so pinch factors of 1.2 and
						// then 1.5 give 1.8 overall, each step centred on its own focus point.
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						touchImageView.setImageMatrix(matrix);
						return true;
					}
				});
		touchImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector's answer is passed back; a true answer on the first touch is what
				// makes the view keep sending that gesture's later events here.
				return scaleGestureDetector.onTouchEvent(event);
			}
		});
	}

	@Override
	public void initValues() {
		MyImageLoader imageLoader = MyImageLoader.getOwnInstance();
		// The loader gets a default configuration here, before displayImage uses it.
		imageLoader.init(new ImageLoaderConfiguration.Builder(this).build());
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).considerExifParams(true).build();
		imageLoader.displayImage(getIntent().getStringExtra("imagePath"), touchImageView, options);
	}
}
