/*
 * Shows one picture from the launching intent's uri, lets the user crop it in another activity or
 * brighten it with a seek bar, and on confirm stores it as an image item in the app preferences.
 * The base class calls initLayout, then initListeners, then initValues, so views bound here are
 * ready when listeners attach. Brightness edits start from the bitmap first read from the view,
 * kept in bitmap, while the shown result lives in changedBitmap. A successful crop replaces uri,
 * reloads the view and clears both bitmaps.
 */
package com.norvono.bolo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.norvono.bolo.imageprocessing.ImageProcessor;
import com.norvono.bolo.imageprocessing.MyImageLoader;
import com.norvono.bolo.model.ImageItem;
import com.norvono.bolo.util.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ImagePreviewActivity extends MainActivity {
	/**
	 * Request code sent with the crop activity and matched in onActivityResult.
	 */
	public static final int REQUEST_CROP = 6709;
	private ImageView cropButton, brightnessButton, menu, settings,
			rightArrow, home;
	private Uri uri;
	private SeekBar brightnessProgress;
	private ImageView touchImageView;
	private RelativeLayout seekbarBack;
	private Bitmap bitmap, changedBitmap;
	/**
	 * isThumbnail turns true only after a successful crop; isSeekbarBackVisible mirrors the
	 * brightness panel for the toggle button.
	 */
	private boolean isSeekbarBackVisible = false, isThumbnail = false;
	private TextView cancelTextView, doneTextView;
	/**
	 * Stays null for a new picture; any non-null extra means the item at imageItemsId is being
	 * replaced.
	 */
	private String edit = null;
	private MyImageLoader imageLoader;
	private DisplayImageOptions options;
	private int imageItemsId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initLayout() {
		// uri is read first, so a missing uri throws before the extras are read and edit stays
		// null; a missing extras bundle also throws, and both cases are only logged.
		try {
			uri = getIntent().getData();
			System.out.println("ImagePreviewActivity : " + uri.toString());
			edit = getIntent().getExtras().getString("edit");
			imageItemsId = getIntent().getExtras().getInt("imageItemsId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setContentView(R.layout.activity_image_preview);

		touchImageView = (ImageView) findViewById(R.id.image);
		cropButton = (ImageView) findViewById(R.id.crop_icon);
		brightnessButton = (ImageView) findViewById(R.id.bright_icon);
		brightnessProgress = (SeekBar) findViewById(R.id.brightness_progress);
		seekbarBack = (RelativeLayout) findViewById(R.id.brightness_back);
		menu = (ImageView) findViewById(R.id.menu);
		settings = (ImageView) findViewById(R.id.settings);
		rightArrow = (ImageView) findViewById(R.id.right_arrow_bottom);
		home = (ImageView) findViewById(R.id.home);
		cancelTextView = (TextView) findViewById(R.id.caccel_text);
		doneTextView = (TextView) findViewById(R.id.done_text);

		menu.setVisibility(View.GONE);
		home.setVisibility(View.VISIBLE);

		// Progress runs 0 to 255 and is passed unchanged as the brightness amount in updateImage.
		brightnessProgress.setMax(255);

		setSeekbarVisible(false);

		ImageLoaderConfiguration imgConfig = new ImageLoaderConfiguration.Builder(
				this).build();
		imageLoader = MyImageLoader.getOwnInstance();
		imageLoader.init(imgConfig);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(false).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Both caches are emptied once per screen creation, so the first load reads the uri from
		// its source.
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();

		loadUrl();
	}

	/**
	 * Stops at the first stored item flagged as thumbnail; an empty list yields false.
	 */
	private boolean isContainsThumbnail() {
		boolean isContainsThumbnail = false;
		ArrayList<ImageItem> imageItemsArrayList = getAppPreference()
				.getImageItems();
		for (ImageItem imageItem : imageItemsArrayList) {
			if (imageItem.isThumbnail()) {
				isContainsThumbnail = true;
				break;
			}
		}
		return isContainsThumbnail;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the screen drops the progress to 0 and hides the panel, but the shown
		// image is not redrawn here.
		brightnessProgress.setProgress(0);
		setSeekbarVisible(false);

	}

	private void loadUrl() {
		if (uri != null) {
			imageLoader.displayImage(uri.toString(), touchImageView, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});

		}

	}

	private void setSeekbarVisible(boolean isVisible) {
		isSeekbarBackVisible = isVisible;

		if (isVisible) {
			seekbarBack.setVisibility(View.VISIBLE);
		} else {
			seekbarBack.setVisibility(View.GONE);
		}
	}

	@Override
	public void initListeners() {
		cancelTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel redraws at progress 0, so changedBitmap becomes the original at
				// brightness 0 rather than null, and it is still saved on confirm.
				brightnessProgress.setProgress(0);
				setSeekbarVisible(false);
				updateImage();
			}
		});

		doneTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Done only hides the panel; the adjusted changedBitmap stays for the right arrow
				// to save.
				setSeekbarVisible(false);
			}
		});

		home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		settings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		rightArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				File imageFile = null;
				// Only an edited bitmap is written to disk; otherwise uri still points at the
				// loaded or cropped picture.
				if (changedBitmap != null) {
					imageFile = savePhoto(changedBitmap);
					if (imageFile == null) {
						showMessage(ImagePreviewActivity.this, "Image could not be saved.");
						return;
					}
					uri = Uri.fromFile(imageFile);
				}

				// With at least one stored item the user goes to the list screen; with none, the
				// first item is stored and the details screen opens.
				if (getAppPreference().getImageCount() > 0) {
					if (edit == null) {
						// new list item
						ImageItem imageItem = new ImageItem();
						imageItem.setUri(uri);
						// The thumbnail flag is copied only while no stored item has one, so a
						// second cropped picture does not gain it.
						if (!isContainsThumbnail()) {
							imageItem.setThumbnail(isThumbnail);
						}
						getAppPreference().addImageItem(imageItem);
					} else {
						// edit
						ArrayList<ImageItem> imageItems = getAppPreference()
								.getImageItems();
						getAppPreference().setImageCount(0);
						for (int i = 0; i < imageItems.size(); i++) {
							if (i == imageItemsId) {
								imageItems.get(i).setUri(uri);
							}

							getAppPreference().addImageItem(imageItems.get(i));
						}

					}

					Intent intent = new Intent(ImagePreviewActivity.this,
							ImageListPreviewActivity.class);
					startActivity(intent);
					finish();

				} else {
					ImageItem imageItem = new ImageItem();
					imageItem.setUri(uri);
					if (!isContainsThumbnail()) {
						imageItem.setThumbnail(isThumbnail);
					}

					getAppPreference().addImageItem(imageItem);
					Intent intent = new Intent(ImagePreviewActivity.this,
							EnterDetailsActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		brightnessProgress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The image is recomputed only when the finger lifts, not on each progress step.
				updateImage();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		cropButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImagePreviewActivity.this,
						ImageCropperActivity.class);
				// The crop works on the current uri, so a second crop starts from the result of
				// the first.
				intent.setData(uri);
				startActivityForResult(intent, REQUEST_CROP);
			}
		});

		brightnessButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isSeekbarBackVisible) {
					setSeekbarVisible(false);
				} else {
					setSeekbarVisible(true);
				}
			}
		});
	}

	/**
	 * The displayed bitmap is read once and kept, so repeated adjustments apply to that original
	 * rather than stacking on earlier results; if the view holds no BitmapDrawable, nothing
	 * happens.
	 */
	public void updateImage() {
		if (bitmap == null) {
			if (!(touchImageView.getDrawable() instanceof BitmapDrawable)) {
				return;
			}
			bitmap = ((BitmapDrawable) touchImageView.getDrawable()).getBitmap();
		}
		// Contrast stays at 1.0 and the progress is the brightness, so progress 40 passes 40.
		changedBitmap = ImageProcessor.changeBitmapContrastBrightness(bitmap,
				1.0f, brightnessProgress.getProgress());
		touchImageView.setImageBitmap(changedBitmap);
		touchImageView.invalidate();
	}

	@Override
	public void initValues() {
	}

	/**
	 * Writes the bitmap at JPEG quality 100 into the app image folder and returns the file, or
	 * null if writing throws; mkdir creates only the last folder level and its result is ignored.
	 */
	public File savePhoto(Bitmap bmp) {
		File imageFileFolder = new File(Constants.getImageDir(this));
		imageFileFolder.mkdir();
		Calendar calendar = Calendar.getInstance();

		StringBuilder mStringBuilder = new StringBuilder();
		// Joins month, day, year, hour, minute and second, each padded by fromInt; Calendar.MONTH
		// counts from 0, so the first month gives "00", and two saves within one second share a
		// name, the later overwriting the earlier.
		mStringBuilder = mStringBuilder.append(fromInt(calendar.get(Calendar.MONTH)))
				.append(fromInt(calendar.get(Calendar.DAY_OF_MONTH)))
				.append(fromInt(calendar.get(Calendar.YEAR)))
				.append(fromInt(calendar.get(Calendar.HOUR_OF_DAY)))
				.append(fromInt(calendar.get(Calendar.MINUTE)))
				.append(fromInt(calendar.get(Calendar.SECOND)));
		
		File imageFileName = new File(imageFileFolder,
				mStringBuilder.toString() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(imageFileName)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return imageFileName;
	}

	/**
	 * Pads to at least two digits with US digits, so 7 gives "07", 12 stays "12", and longer
	 * values are not cut.
	 */
	public String fromInt(int val) {
		return String.format(Locale.US, "%02d", val);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CROP:

			// Any other result, such as a cancelled crop, keeps the current uri and edits.
			// Clearing both bitmaps makes the next adjustment read the new picture and keeps an
			// old edit from being saved over the crop.
			if (resultCode == RESULT_OK) {
				uri = data.getData();
				isThumbnail = true;
				loadUrl();
				bitmap = null;
				changedBitmap = null;
			}
			break;
		}
	}
}
