/*
 * Shows one record's details together with a swipeable gallery of its images. initLayout reads the
 * Record passed in the launching intent under "person" and fills the text views. initListeners
 * attaches handlers to views that initLayout looked up, so it must run after it. When the network
 * is available, initValues starts two background tasks. One fetches the image list, replaces the
 * shared list field and builds the gallery adapters. The other reports the record as viewed and
 * only prints the reply.
 */
package com.norvono.bolo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.norvono.bolo.imageprocessing.MyImageLoader;
import com.norvono.bolo.model.Record;
import com.norvono.bolo.util.DpToPix;
import com.norvono.bolo.webservice.WebserviceCall;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecordDescriptionActivity extends MainActivity {
	private ViewPager viewPager;

	private ImageView settingsButton, menuButton;
	private ImageView imageLeftButton, imageRightButton;
	private TextView boloCategoryTextView, boloTypeTextView,
			locationTextView, caseNumberTextView, commentTextView,
			timeStampTextView, nameTextView, userTextView, townTextView;

	private FancyCoverFlow fancyCoverFlow;
	private GestureDetector gestureDetector;

	/**
	 * Replaced as a whole by parseResponse; the double-tap handler and the selection listener read
	 * whichever list is current, so before the response arrives it is empty.
	 */
	private ArrayList<DescriptionImage> list = new ArrayList<DescriptionImage>();

	/**
	 * Tracks the state last requested through setDetailsVisible so toggleLayout can flip it;
	 * starts true because the details layout is shown initially.
	 */
	private boolean isDetailsLayoutVisible = true;

	private LinearLayout detailsLinearLayout;
	private RelativeLayout loadingLayout;

	private Record record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initLayout() {

		try {
			// The extra is read as a Record. Everything below dereferences record, so the
			// launching intent is expected to carry one.
			record = (Record) getIntent().getSerializableExtra("person");
		} catch (Exception e) {
		}

		/* setting layout */
		setContentView(R.layout.activity_record_description);

		viewPager = (ViewPager) findViewById(R.id.view_pager);

		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		boloCategoryTextView = (TextView) findViewById(R.id.bolo_category);
		boloTypeTextView = (TextView) findViewById(R.id.bolo_type);

		locationTextView = (TextView) findViewById(R.id.location);
		caseNumberTextView = (TextView) findViewById(R.id.case_no);
		commentTextView = (TextView) findViewById(R.id.comments);
		timeStampTextView = (TextView) findViewById(R.id.time_stamp);
		nameTextView = (TextView) findViewById(R.id.name);
		userTextView = (TextView) findViewById(R.id.user);
		townTextView = (TextView) findViewById(R.id.town);

		/* for layout */
		detailsLinearLayout = (LinearLayout) findViewById(R.id.details_layout);

		/* for cover flow */
		imageRightButton = (ImageView) findViewById(R.id.right_arrow_button);
		imageLeftButton = (ImageView) findViewById(R.id.left_arrow_button);

		fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);

		// Unselected cover flow items keep full opacity, are fully desaturated (saturation 0) and
		// shrink to 98% of their size.
		fancyCoverFlow.setUnselectedAlpha(1.0f);
		fancyCoverFlow.setUnselectedSaturation(0.0f);
		fancyCoverFlow.setUnselectedScale(.98f);
		fancyCoverFlow.setSpacing(1);
		fancyCoverFlow.setMaxRotation(5);
		fancyCoverFlow.setScaleDownGravity(0.5f);
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);

		String createdDate = record.getCreatedDate();
		// Drops the last 7 characters before parsing; a 26-character value becomes 19 characters.
		// The string must be at least 7 characters long or substring throws.
		createdDate = createdDate.substring(0, createdDate.length() - 7);

		// The trimmed text is converted to milliseconds and then formatted back into the display
		// form by the shared util object.
		long millisecond = getUtil().getMilliseconds(createdDate);

		String time = getUtil().getDateFromMillisecond(millisecond);

		timeStampTextView.setText(time);

		boloCategoryTextView.setText(record.getCategory());
		boloTypeTextView.setText(record.getBoloType());

		// Concatenating with "" turns the Spanned result into a plain String, so the HTML entities
		// are decoded but any styling is dropped; the comment view below keeps the Spanned and its
		// styling.
		locationTextView.setText("" + Html.fromHtml(record.getLocation()));
		caseNumberTextView.setText("" + record.getCaseNumber());
		commentTextView.setText(Html.fromHtml(record.getComment()));
		userTextView.setText("" + Html.fromHtml(record.getSharedBy()));
		townTextView.setText("" + Html.fromHtml(record.getGroup()));
		// Shown as last name, a space, then first name, decoded as one HTML string.
		nameTextView.setText("" + Html.fromHtml(record.getLastName() + " "
				+ record.getFirstName()));

		menuButton = (ImageView) findViewById(R.id.menu);
		settingsButton = (ImageView) findViewById(R.id.settings);
	}

	/**
	 * Fades the details panel in or out over 500 ms and records the new state. On hide the view is
	 * set GONE at once, but the listener makes it VISIBLE again when the animation starts so the
	 * fade can be seen, then GONE when it ends.
	 */
	public void setDetailsVisible(boolean visibility) {
		if (visibility) {
			detailsLinearLayout.setVisibility(View.VISIBLE);
			Animation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(500);
			detailsLinearLayout.setAnimation(anim);

		} else {
			Animation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(500);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					detailsLinearLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					detailsLinearLayout.setVisibility(View.GONE);
				}
			});
			detailsLinearLayout.setAnimation(anim);
			detailsLinearLayout.setVisibility(View.GONE);
		}
		isDetailsLayoutVisible = visibility;
	}

	/**
	 * Called by a single confirmed tap on the cover flow.
	 */
	private void toggleLayout() {
		setDetailsVisible(!isDetailsLayoutVisible);
	}

	@Override
	public void initListeners() {
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordDescriptionActivity.this,
						UserMenuActivity.class);
				startActivity(intent);
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordDescriptionActivity.this,
						SettingsActivity.class);
				startActivity(intent);

			}
		});

		// A single tap toggles the details panel. A double tap opens the zoom screen for the
		// selected image. Using onSingleTapConfirmed keeps a double tap from also toggling the
		// panel.
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				System.out.println("onSingleTapConfirmed");
				toggleLayout();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {

				// getSelectedItemPosition returns -1 when nothing is selected, for example before
				// the adapter is set, so list.get is only reached with a real position.
				if (fancyCoverFlow.getSelectedItemPosition() != -1) {
					Intent intent = new Intent(RecordDescriptionActivity.this,
							ImageZoomActivity.class);
					// Passes the image URL of the selected item under "imagePath"; this index
					// assumes the cover flow adapter was built from the current list.
					intent.putExtra("imagePath",
							list.get(fancyCoverFlow.getSelectedItemPosition())
									.getUrl());
					startActivity(intent);
				}
				return true;
			}

		});

		fancyCoverFlow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The event goes to both the gesture detector and the cover flow itself, so taps
				// are recognised while scrolling and flinging still work; the cover flow's own
				// result decides whether the touch is consumed.
				gestureDetector.onTouchEvent(event);
				return fancyCoverFlow.onTouchEvent(event);
			}
		});

		fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		imageRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves the selection one step right with animation. At the last item the
				// selection listener has already hidden this button.
				fancyCoverFlow.setSelection(fancyCoverFlow
						.getSelectedItemPosition() + 1, true);
			}
		});

		imageLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fancyCoverFlow.setSelection(fancyCoverFlow
						.getSelectedItemPosition() - 1, true);
			}
		});

		// Hides the arrow that would step past either end. With one image, position 0 is also the
		// last position, so both arrows are hidden.
		fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					imageLeftButton.setVisibility(View.GONE);
				} else {
					imageLeftButton.setVisibility(View.VISIBLE);
				}

				if (position == list.size() - 1) {
					imageRightButton.setVisibility(View.GONE);
				} else {
					imageRightButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void initValues() {
		// Both tasks run concurrently and independently. Without a network a message is shown, and
		// dismissing it closes the activity.
		if (isNetworkAvailable()) {
			GetDescriptionAsycTask getDescriptionAsycTask = new GetDescriptionAsycTask();
			getDescriptionAsycTask.execute();
			ReadAsycTask readAsycTask = new ReadAsycTask();
			readAsycTask.execute();
		} else {
			showMessage(this, "Network is not available")
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
		}
	}

	/**
	 * One gallery image. imgWidth and imgHeight start at 5 pixels until loadImage computes a
	 * fitted size; isThumbnail entries are filtered out before display.
	 */
	public class DescriptionImage {
		private String url;
		private boolean isThumbnail = false;
		private boolean isLoaded = false;
		private int imgWidth = 5, imgHeight = 5;

		public boolean isLoaded() {
			return isLoaded;
		}

		public void setLoaded(boolean isLoaded) {
			this.isLoaded = isLoaded;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public boolean isThumbnail() {
			return isThumbnail;
		}

		public void setThumbnail(boolean isThumbnail) {
			this.isThumbnail = isThumbnail;
		}

		public int getImgWidth() {
			return imgWidth;
		}

		public void setImgWidth(int imgWidth) {
			this.imgWidth = imgWidth;
		}

		public int getImgHeight() {
			return imgHeight;
		}

		public void setImgHeight(int imgHeight) {
			this.imgHeight = imgHeight;
		}

	}

	class GetDescriptionAsycTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown while the details are fetched. On success it stays up until the image loader
			// callbacks hide it; on failure parseResponse hides it.
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			WebserviceCall webserviceCall = new WebserviceCall();
			String response = null;
			try {
				// GET request carrying the device id and record id as query parameters and the
				// stored token.
				String url = "https://www.app-backend.example/getRecordDetails/?deviceId="
						+ getDeviceInfo().getDeviceId() + "&recordId="
						+ record.getRecordId();
				System.out.println("url : " + url);
				response = webserviceCall.getGetResponse(url, getAppPreference().getToken());

			} catch (Exception e) {
				// Any failure leaves response null; parsing a null result fails and falls into
				// parseResponse's catch, which reports "Invalid Response".
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			System.out.println("result : " + result);
			parseResponse(result);
		}


		/**
		 * Expects an object with a boolean "isSuccess" and, on success, an array "dataInfo" whose
		 * entries have "isThumbnail" and "imagePath". Any missing key throws and is handled like
		 * an unsuccessful response.
		 */
		@SuppressLint("NewApi")
		private void parseResponse(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");

				if (isSuccess) {
					JSONArray jsonArray = jsonObject.getJSONArray("dataInfo");

					// A new list is created instead of clearing the old one, so this becomes the
					// single list used by the adapters and listeners from now on.
					list = new ArrayList<RecordDescriptionActivity.DescriptionImage>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsObject = jsonArray.getJSONObject(i);

						DescriptionImage descriptionImage = new DescriptionImage();
						descriptionImage.setThumbnail(jsObject
								.getBoolean("isThumbnail"));
						descriptionImage.setUrl(jsObject.getString("imagePath"));

						// Only full images are kept: three entries with one thumbnail yield a list
						// of two.
						if (!jsObject.getBoolean("isThumbnail")) {
							list.add(descriptionImage);
						}
					}

					new ViewPagerAdapter(viewPager, list);

					System.out.println("list.size : " + list.size());

					FancyCoverFlowSampleAdapter fancyCoverFlowSampleAdapter = new FancyCoverFlowSampleAdapter(
							fancyCoverFlow, list);
					// Setting the adapter makes the cover flow request item views, which starts
					// the image loads through getCoverFlowItem.
					fancyCoverFlow.setAdapter(fancyCoverFlowSampleAdapter);
				} else {
					loadingLayout.setVisibility(View.GONE);
					showMessage(RecordDescriptionActivity.this, "Invalid Response");
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadingLayout.setVisibility(View.GONE);
				showMessage(RecordDescriptionActivity.this, "Invalid Response");
			}
		}
	}

	class ReadAsycTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			WebserviceCall webserviceCall = new WebserviceCall();
			String response = null;
			try {
				// POST with recordId and deviceId as form parameters plus the token; the reply is
				// only printed and has no effect on the screen.
				String url = "https://www.app-backend.example/updateRecentlyViewed/";
				System.out.println("url : " + url);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("recordId", ""
						+ record.getRecordId()));
				parameters.add(new BasicNameValuePair("deviceId",
						getDeviceInfo().getDeviceId()));
				response = webserviceCall.getPostWithTokenResponse(url, parameters, getAppPreference().getToken());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("result : " + result);

		}
	}

	/**
	 * Supplies the cover flow's item views and loads each image, storing a size that fits the
	 * image into the cover flow's area.
	 */
	class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {
		private ArrayList<DescriptionImage> descriptionImages;
		private MyImageLoader imageLoader;
		private DisplayImageOptions options;
		private FancyCoverFlow fancyCoverFlow;

		public FancyCoverFlowSampleAdapter(FancyCoverFlow fancyCoverFlow,
				ArrayList<DescriptionImage> descriptionImages) {
			this.descriptionImages = descriptionImages;
			this.fancyCoverFlow = fancyCoverFlow;

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					RecordDescriptionActivity.this).build();

			// Uses MyImageLoader's own instance, separate from the ImageLoader singleton that
			// ViewPagerAdapter configures.
			imageLoader = MyImageLoader.getOwnInstance();

			imageLoader.init(config);
			// Images are cached in memory and on disc, rotated by their EXIF data and decoded as
			// RGB_565, which takes 2 bytes per pixel.
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// Both caches are cleared each time an adapter is built, so images are downloaded
			// again on every visit.
			imageLoader.clearDiscCache();
			imageLoader.clearMemoryCache();
		}

		@Override
		public int getCount() {
			return this.descriptionImages.size();
		}

		@Override
		public DescriptionImage getItem(int i) {
			return this.descriptionImages.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * width and height bound the fitted size. The loading overlay is shown when a load starts
		 * and hidden when it fails or completes.
		 */
		public void loadImage(final ImageView imageView,
				final DescriptionImage descriptionImage, final int width,
				final int height) {

			imageLoader.displayImage("" + descriptionImage.getUrl(), imageView,
					options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							System.out.println("onLoadingStarted");
							loadingLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							loadingLayout.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Fits the bitmap inside width x height while keeping its aspect
							// ratio. For an 800x400 bitmap in a 1000x600 box, the ratio is 0.5,
							// giving a height of 500 and a width of 1000. For a 400x800 bitmap,
							// the ratio is 2, so the height of 2000 is capped at 600 and the width
							// becomes 0.5 x 600 = 300.
							float bitmapWidth = loadedImage.getWidth();
							float bitmapHeight = loadedImage.getHeight();

							float ratio = bitmapHeight / bitmapWidth;

							// The cast to int truncates the scaled height before it is stored back
							// into a float.
							float rHeight = (int) (width * ratio);
							float rWidth = width;

							float nRatio = rWidth / rHeight;

							rHeight = Math.min(height, rHeight);
							rWidth = nRatio * rHeight;

							descriptionImage.setImgWidth((int) rWidth);
							descriptionImage.setImgHeight((int) rHeight);

							// Asks the cover flow to rebuild its item views now that this image
							// has a fitted size.
							notifyDataSetChanged();
							descriptionImage.setLoaded(true);

							loadingLayout.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}

		@Override
		public View getCoverFlowItem(int i, View reusableView,
				ViewGroup viewGroup) {

			DescriptionImage descriptionImage = descriptionImages.get(i);
			LinearLayout layout = null;
			ImageView imageView = null;

			int padding = 50;

			// The space available for an image is the cover flow's measured size minus 50 dp on
			// each axis, converted to pixels for this screen.
			int width = fancyCoverFlow.getMeasuredWidth()
					- DpToPix.dpToPx(padding, viewGroup.getContext());
			int height = fancyCoverFlow.getMeasuredHeight()
					- DpToPix.dpToPx(padding, viewGroup.getContext());

			// A recycled layout already holds its ImageView under id 123456 and keeps its old
			// size. Only new layouts take their size from the stored imgWidth and imgHeight.
			if (reusableView != null) {
				layout = (LinearLayout) reusableView;
				imageView = (ImageView) layout.findViewById(123456);
			} else {
				FancyCoverFlow.LayoutParams layoutParams = new FancyCoverFlow.LayoutParams(
						descriptionImage.getImgWidth(), descriptionImage.getImgHeight());

				layout = new LinearLayout(viewGroup.getContext());
				layout.setBackgroundResource(android.R.color.white);
				layout.setLayoutParams(layoutParams);


				imageView = new ImageView(viewGroup.getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setId(123456);
				imageView.setBackgroundResource(android.R.color.white);
				FancyCoverFlow.LayoutParams imageLayoutParams = new FancyCoverFlow.LayoutParams(
						descriptionImage.getImgWidth(), descriptionImage.getImgHeight());
				imageView.setLayoutParams(imageLayoutParams);

				layout.addView(imageView);
			}

			// Runs for both new and recycled views, so each bind starts a display request for the
			// current URL.
			loadImage(imageView, descriptionImage, width, height);
			return layout;
		}
	}

	/**
	 * A pager over the same image list; each page is inflated from view_pager_view and its image
	 * loaded with the shared ImageLoader singleton.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		/* page count in viewpager */
		private int count;
		/**
		 * Caching options match the cover flow adapter's options; the caches are also cleared on
		 * construction.
		 */
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		/* holds the images shown in the pages */
		private ArrayList<DescriptionImage> objectArrayList = new ArrayList<DescriptionImage>();

		/* load viewpager for this instance */
		ViewPager pager;
		View view;

		public ViewPagerAdapter(final ViewPager viewPager,
				final ArrayList<DescriptionImage> objectArrayList) {
			this.objectArrayList = objectArrayList;
			this.pager = viewPager;
			// The page count is fixed here; a later change to the list does not change it.
			this.count = objectArrayList.size();

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					RecordDescriptionActivity.this).build();

			imageLoader = ImageLoader.getInstance();

			imageLoader.init(config);
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			imageLoader.clearDiscCache();
			imageLoader.clearMemoryCache();
		}

		@Override
		public int getCount() {
			return count;

		}

		@Override
		public View instantiateItem(final View collection, final int position) {

			/* the loader provides the page view for this position */
			ViewLoader descriptionViewLoader = new ViewLoader();

			// The ViewLoader inflates the page and exposes its image_view, which the display
			// request below fills.
			View view = descriptionViewLoader.loadView(pager.getContext(),
					objectArrayList.get(position), R.layout.view_pager_view);

			imageLoader.displayImage(
					"" + objectArrayList.get(position).getUrl(),
					descriptionViewLoader.getImageView(), options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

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

			((ViewPager) collection).addView(view, 0);
			// The page view itself serves as the key object, which is why isViewFromObject
			// compares by identity and destroyItem removes the object as a view.
			return view;

		}

		@Override
		public void destroyItem(final View container, final int position, final Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(final View container) {

		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return view == ((View) object);
		}

		@Override
		public void restoreState(final Parcelable state, final ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved, and restoreState has nothing to read
			// back.
			return null;
		}

		@Override
		public void startUpdate(final View container) {
		}

		/**
		 * Builds one page view. loadView stores its inputs and then runs firstLoad, initViews,
		 * clickListeners and loadData in that order. Only initViews does any work, inflating the
		 * layout and finding its image view.
		 */
		class ViewLoader {

			private View view;
			private LayoutInflater inflater;
			private Context context;
			private ImageView imageView;
			private int resourceId;

			public ViewLoader() {
			}

			public View loadView(final Context context,
					final Object object, final int resourceId) {
				this.context = context;
				this.resourceId = resourceId;
				this.inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				firstLoad();
				initViews();
				clickListeners();
				loadData();

				return view;
			}

			public void firstLoad() {
			}

			private void initViews() {
				// Inflated without a parent, so the view's root layout params come from the
				// container it is later added to.
				view = inflater.inflate(resourceId, null);
				imageView = (ImageView) view.findViewById(R.id.image_view);
			}

			private void loadData() {
			}

			public ImageView getImageView() {
				return imageView;
			}

			public void setImageView(ImageView imageView) {
				this.imageView = imageView;
			}

			private void clickListeners() {
			}

			/**
			 * Sets the drawable as the view's background, not as its image source, so an image
			 * loaded into the view is drawn over it.
			 */
			public void setImage(final int resourceId) {
				imageView.setBackgroundResource(resourceId);
			}
		}
	}
}
