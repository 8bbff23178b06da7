/*
 * Collects a report (first and last name, category, type, location, comments and a notify flag)
 * together with the image items kept in the app preference, and uploads them. The overridden
 * initLayout, initListeners and initValues hooks bind the views, wire the listeners and fill the
 * category spinner. initValues also starts GetBoloTypes, which fills the suspect and missing type
 * lists; the category spinner then picks which list the type spinner shows. The send button checks
 * the fields and runs MultipartFileUpload, which makes sure a thumbnail item exists, posts the
 * fields and files, and on success clears the stored images and closes the screen. Camera results
 * are passed on to ImagePreviewActivity.
 */
package com.norvono.bolo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.norvono.bolo.adapters.SpinAdapter;
import com.norvono.bolo.imageprocessing.MyImageLoader;
import com.norvono.bolo.model.BoloType;
import com.norvono.bolo.model.ImageItem;
import com.norvono.bolo.util.Base64Converter;
import com.norvono.bolo.util.Constants;
import com.norvono.bolo.util.DpToPix;
import com.norvono.bolo.util.MultipartUtility;
import com.norvono.bolo.util.UriParser;
import com.norvono.bolo.webservice.WebserviceCall;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EnterDetailsActivity extends MainActivity {

	/**
	 * Request code for the camera screen; onActivityResult acts only when this code comes back.
	 */
	private static final int TAKE_PICTURE = 200;
	private ImageView menu, sendButton, leftArrow, addImageButton,
	imageLeftButton, imageRightButton;
	private EditText locationEditText, commentsEditText,etFirstName,etLastName;
	private Spinner typeSpinner, categorySpinner;
	private LinearLayout typeBase;
	private RelativeLayout loadingLayout;
	private FancyCoverFlow fancyCoverFlow;
	/**
	 * Filled only when the delayed runnable in initLayout runs; the cover flow selection listener
	 * reads its size to decide whether to hide the right arrow.
	 */
	private ArrayList<ImageItem> list;
	/**
	 * Types whose parentType is 1, plus the list below for parentType 2. parseJson rebuilds both,
	 * and each starts with a "Select" entry whose id is -1.
	 */
	private ArrayList<BoloType> suspectArrayList = new ArrayList<BoloType>();
	private ArrayList<BoloType> missingArrayList = new ArrayList<BoloType>();
	private TextView tvComment;
	private CheckBox notifyGroupsCheckBox;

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
		setContentView(R.layout.activity_enter_details);
		menu = (ImageView) findViewById(R.id.menu);
		leftArrow = (ImageView) findViewById(R.id.left_arrow);
		sendButton = (ImageView) findViewById(R.id.send_button);
		addImageButton = (ImageView) findViewById(R.id.add_photo_button);
		imageLeftButton = (ImageView) findViewById(R.id.left_arrow_button);
		imageRightButton = (ImageView) findViewById(R.id.right_arrow_button);
		etFirstName=(EditText)findViewById(R.id.etFirstName);
		etLastName=(EditText)findViewById(R.id.etLastName);
		locationEditText = (EditText) findViewById(R.id.location_editText);
		commentsEditText = (EditText) findViewById(R.id.comment_editText);
		typeSpinner = (Spinner) findViewById(R.id.type_spinner);
		categorySpinner = (Spinner) findViewById(R.id.category_spinner);
		typeBase = (LinearLayout) findViewById(R.id.typeBase);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		tvComment = (TextView) findViewById(R.id.tvComment);
		notifyGroupsCheckBox = (CheckBox) findViewById(R.id.notify_nearby_groups_checkbox);

		menu.setVisibility(View.GONE);
		leftArrow.setVisibility(View.VISIBLE);
		fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
		fancyCoverFlow.setUnselectedAlpha(1.0f);
		fancyCoverFlow.setUnselectedSaturation(0.0f);
		fancyCoverFlow.setUnselectedScale(0.98f);
		fancyCoverFlow.setSpacing(1);
		fancyCoverFlow.setMaxRotation(10);
		fancyCoverFlow.setScaleDownGravity(0.5f);
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
		// The adapter is installed one second after layout, so list stays null until then and the
		// cover flow has no adapter before that point.
		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				list = getAppPreference().getImageItems();
				FancyCoverFlowSampleAdapter fancyCoverFlowSampleAdapter = new FancyCoverFlowSampleAdapter(fancyCoverFlow, list);
				fancyCoverFlow.setAdapter(fancyCoverFlowSampleAdapter);
			}
		}, 1000);
	}

	@Override
	public void initListeners() {
		tvComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.e("Text Count", commentsEditText.getText().toString().length()+"");
			}
		});
		leftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		loadingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Swallows clicks while loading
			}
		});
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int pos, long arg3) {

				// Positions follow the order built in initValues: 0 is "Select" and hides the type
				// row, 1 is "BOLO" and shows the suspect types, 2 is "MISSING" and shows the
				// missing types.
				if (pos == 0) {
					typeBase.setVisibility(View.GONE);
				} else if (pos == 1) {
					SpinAdapter suspectAdapter = new SpinAdapter(EnterDetailsActivity.this, suspectArrayList);
					typeSpinner.setAdapter(suspectAdapter); // Set the custom
					// adapter to the
					// spinner
					typeBase.setVisibility(View.VISIBLE);
				} else if (pos == 2) {

					SpinAdapter missingAdapter = new SpinAdapter(EnterDetailsActivity.this,
							missingArrayList);
					typeSpinner.setAdapter(missingAdapter); // Set the custom
					// adapter to the
					// spinner
					typeBase.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		addImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EnterDetailsActivity.this, CameraActivity.class);
				startActivityForResult(intent, TAKE_PICTURE);
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the names and the location are trimmed; comments are sent as typed and are
				// never required.
				String firstName=etFirstName.getText().toString().trim();
				String lastName=etLastName.getText().toString().trim();
				String location=locationEditText.getText().toString().trim();
				String comments=commentsEditText.getText().toString();
				
				// After the trim, a blank or whitespace-only name fails here; the length test and
				// the equals("") test catch the same case.
				if(firstName.length()<1||lastName.length()<1||firstName.equals("")||lastName.equals("")){
					showMessage(EnterDetailsActivity.this, "First Name and Last Name Cannot be Empty");

				}else{
					// Both the category list and each type list start with a "Select" entry, so
					// leaving either spinner on its first entry stops the upload.
					if (((BoloType) categorySpinner.getSelectedItem()).getBolotype().equals("Select")) {
						showMessage(EnterDetailsActivity.this, "Please select category");
					} else if (((BoloType) typeSpinner.getSelectedItem()).getBolotype().equals("Select")) {
						showMessage(EnterDetailsActivity.this, "Please select type");
					} else if (location.length()<1 || location.equals("") ) {
						showMessage(EnterDetailsActivity.this, "Location Cannot be Empty");
					} else {
						// The task reads the field values again on its own, so whatever was typed
						// by the time it runs is what gets sent.
						MultipartFileUpload uploadTask = new MultipartFileUpload();
						uploadTask.execute();
					}
				}
			}
		});

		imageRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Moves the selection one step with animation. The selection listener hides the
				// arrow at each end, so these buttons are not visible when the step would leave
				// the list.
				fancyCoverFlow.setSelection(fancyCoverFlow.getSelectedItemPosition()+1,true);
			}
		});

		imageLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				fancyCoverFlow.setSelection(fancyCoverFlow.getSelectedItemPosition()-1,true);
			}
		});

		fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// With three images, position 0 hides the left arrow and position 2 hides the
				// right one; a single image hides both.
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
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode)
		{
		case TAKE_PICTURE:
			// The returned image URI goes to ImagePreviewActivity, and this screen finishes
			// instead of waiting for the preview to return.
			if (resultCode == Activity.RESULT_OK) 
			{
				System.out.println("selectedImage : "+data.getData().toString());

				Intent intent = new Intent(EnterDetailsActivity.this, ImagePreviewActivity.class);
				intent.setData(data.getData());
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void initValues() {
		// The order of these entries fixes the positions that the category listener tests: Select,
		// BOLO, MISSING.
		ArrayList<BoloType> list = new ArrayList<BoloType>();
		BoloType boloType = new BoloType ();
		boloType.setBolotype("Select");
		list.add(boloType);
		boloType = new BoloType ();
		boloType.setBolotype("BOLO");
		list.add(boloType);
		boloType = new BoloType ();
		boloType.setBolotype("MISSING");
		list.add(boloType);
		SpinAdapter suspectAdapter = new SpinAdapter(EnterDetailsActivity.this, list);
		categorySpinner.setAdapter(suspectAdapter); // Set the custom adapter
		// to the spinner

		GetBoloTypes task = new GetBoloTypes();
		// Fetches the type lists. The loading overlay stays up until parseJson hides it.
		task.execute();

	}
	
	/**
	 * Returns true as soon as any stored image item is flagged as a thumbnail.
	 */
	private boolean isContainsThumbnail() {
		ArrayList<ImageItem> imageItems=getAppPreference().getImageItems();
		for (ImageItem item : imageItems) {
			if(item.isThumbnail()){
				return true;
			}
		}
		return false;
	}
	
	// Crops the first image to a 150 px wide 5:6 thumbnail and stores it as an extra item
	private void createThumbnail() {
		ArrayList<ImageItem> imageItems=getAppPreference().getImageItems();
		float ratio=Constants.THUMBNAIL_IMAGERATIO;
		final float dstWidth=Constants.THUMBNAIL_IMAGEWIDTH;
		// The target height comes from the width divided by the width-to-height ratio.
		float dstHeight=dstWidth/ratio;
		if(imageItems.size()>0){
			ImageItem item=imageItems.get(0);
			String pathStr=UriParser.getPath(this, item.getUri());
			Bitmap bitmap=BitmapFactory.decodeFile(pathStr);
			float bitmapWidth=bitmap.getWidth();
			float bitmapHeight=bitmap.getHeight();
			float bitmapRatio=bitmapWidth/bitmapHeight;
			// Scales so the bitmap covers the target box before cropping. A wider-than-target
			// bitmap is scaled to the target height, a taller one to the target width. For a ratio
			// of 0.5 and a width of 100, the height is 200, so a 400x400 bitmap (ratio 1, which is
			// at least 0.5) scales to 200x200.
			if (bitmapRatio >= ratio) {
				bitmap=Bitmap.createScaledBitmap(bitmap, (int)(dstHeight*bitmapRatio), (int)(dstHeight), false);
			} else {
				bitmap=Bitmap.createScaledBitmap(bitmap, (int)(dstWidth), (int)(dstWidth/bitmapRatio), false);
			}
			// Crops the centre. In the 200x200 example the crop starts at x = 100 - 50 = 50 and y
			// = 100 - 100 = 0 and is 100x200.
			bitmap=Bitmap.createBitmap(bitmap, bitmap.getWidth()/2-(int)dstWidth/2, bitmap.getHeight()/2-(int)dstHeight/2, (int)dstWidth, (int)dstHeight);
			File file=savePhoto(bitmap);
			ImageItem imageItem=new ImageItem();
			imageItem.setUri(Uri.fromFile(file));
			imageItem.setThumbnail(true);
			// The thumbnail is appended after the existing images, so the first item stays the
			// source image.
			getAppPreference().addImageItem(imageItem);
		}
	}

	/**
	 * Pager adapter that shows one inflated page per image item, loading each image through the
	 * shared image loader.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		View view;
		private ArrayList<ImageItem> objectArrayList = new ArrayList<ImageItem>();
		ViewPager pager;
		private int count;
		MyImageLoader imageLoader;
		DisplayImageOptions options;

		public ViewPagerAdapter(ViewPager pager, ArrayList<ImageItem> imageItems) {
			objectArrayList = imageItems;
			this.pager = pager;
			// The count is fixed when the adapter is built; later changes to the list's size are
			// not reflected in getCount.
			count = objectArrayList.size();
			ImageLoaderConfiguration conf = new ImageLoaderConfiguration.Builder(
					EnterDetailsActivity.this).build();
			imageLoader = MyImageLoader.getOwnInstance();
			imageLoader.init(conf);
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bolo_icon)
			.cacheInMemory(true)
			.cacheOnDisc(false)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			// Clears the disc and memory caches of the loader returned by getOwnInstance each time
			// an adapter is built, so images are decoded fresh.
			imageLoader.clearDiscCache();
			imageLoader.clearMemoryCache();
		}

		class ViewLoader {
			private LayoutInflater inflater;
			private View view;
			private ImageView imageView;
			private int resourceId;

			/**
			 * The steps run in a fixed order: initViews inflates the layout and finds the image
			 * view, and getImageView and setImage rely on it having run.
			 */
			public View loadView(Context context, Object object, int resourceId) {

				this.resourceId = resourceId;
				inflater = (LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				firstLoad();
				initViews();
				clickListeners();
				loadData();
				return view;
			}

			public void firstLoad() {

			}

			private void initViews() {
				// Inflated with no parent; instantiateItem adds the view to the pager itself.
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

			public void setImage(Uri uri) {
				imageLoader.displayImage("" + uri.toString(), imageView,
						options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			}
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public View instantiateItem(View container, int position) {
			ViewLoader descriptionViewLoader = new ViewLoader();
			// The view returned here also serves as the page key, which isViewFromObject compares
			// by identity.
			View view = descriptionViewLoader.loadView(pager.getContext(),
					objectArrayList.get(position),
					R.layout.view_pager_view);
			descriptionViewLoader.setImage(objectArrayList.get(position).getUri());
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches its key only when they are the same view object, since
			// instantiateItem returns the view itself.
			return view == ((View) object);
		}

		/**
		 * Called when the a change in the shown pages is going to start being
		 * made.
		 *
		 * @param container
		 *            The containing View which is displaying this adapter's
		 *            page views.
		 */
		@Override
		public void startUpdate(View container) {
		}

		/**
		 * Called when a change in the shown pages has been completed. At this
		 * point you must ensure that all of the page views you have created and
		 * shown using the adapter have been added to the container.
		 *
		 * @param container
		 *            The containing View which is displaying this adapter's
		 *            page views.
		 */
		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * Return any existing state associated with the the ViewPager. This
		 * state can be used with {@link #restoreState(Parcelable, ClassLoader)}
		 * to later recreate the state.
		 *
		 * @return Returns a Parcelable representing the state of the ViewPager.
		 *         May return null if no state needs to be saved.
		 */
		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read back.
			return null;
		}

		/**
		 * Restore any instance state associated with this ViewPager that was
		 * previously returned by {@link #saveState()}.
		 *
		 * @param state
		 *            The state to restore.
		 * @param loader
		 *            The ClassLoader that should be used to instantiate any
		 *            Fragments.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	/**
	 * Cover flow adapter over the stored image items. Each cell is a white LinearLayout holding
	 * one ImageView, and the measured size of each image is written back onto its ImageItem.
	 */
	class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {
		private ArrayList<ImageItem> descriptionImages;
		private FancyCoverFlow fancyCoverFlow;
		private MyImageLoader imageLoader;
		private DisplayImageOptions options;

		public FancyCoverFlowSampleAdapter(FancyCoverFlow fancyCoverFlow, ArrayList<ImageItem> descriptionImages) {
			this.descriptionImages = descriptionImages;
			this.fancyCoverFlow = fancyCoverFlow;
			ImageLoaderConfiguration conf = new ImageLoaderConfiguration.Builder(
					EnterDetailsActivity.this).build();
			imageLoader = MyImageLoader.getOwnInstance();
			imageLoader.init(conf);
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(false)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			imageLoader.clearDiscCache();
			imageLoader.clearMemoryCache();
		}

		@Override
		public int getCount() {
			return descriptionImages.size();
		}

		@Override
		public ImageItem getItem(int i) {
			return descriptionImages.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Loads the image asynchronously. When it finishes, the fitted size is stored on the item
		 * and the adapter is told to redraw, so cells are rebuilt with the new size.
		 */
		public void loadImage(final ImageView imageView, final ImageItem descriptionImage, final int width, final int height) {
			imageLoader.displayImage(""+descriptionImage.getUri().toString(), imageView, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Fit the image into the available width, capped by the available height
					float w = loadedImage.getWidth();
					float h = loadedImage.getHeight();
					// Fits the image to the given width, then caps the height. For a 1000x500
					// image in an 800x300 box, r is 0.5, nh is 400, nr is 2, oh is min(300, 400) =
					// 300 and ow is 2 x 300 = 600, giving 600x300.
					float r = h/w;
					float nh = (int)(width*r);
					float nw = width;
					float nr = nw/nh;

					float oh = Math.min(height, nh);
					float ow = nr*oh;
					descriptionImage.setImgWidth((int)ow);
					descriptionImage.setImgHeight((int)oh);
					System.out.println("width : "+ow);
					System.out.println("height : "+oh);
					// Cells built before the load used the item's earlier width and height, so
					// this refresh asks for the cells again.
					notifyDataSetChanged();
					descriptionImage.setLoaded(true);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}

		@Override
		public View getCoverFlowItem(int position, View reusableView, ViewGroup viewGroup) {

			ImageView imageView;
			LinearLayout linearLayout;
			final ImageItem descriptionImage = descriptionImages.get(position);
			int padding = 50;
			// The space left for each image is the cover flow's measured size minus 50 dp on each
			// axis.
			int w = fancyCoverFlow.getMeasuredWidth()-DpToPix.dpToPx(padding, viewGroup.getContext());
			int h = fancyCoverFlow.getMeasuredHeight()-DpToPix.dpToPx(padding, viewGroup.getContext());
			// A recycled cell is identified by the fixed id given to its ImageView when it was
			// created below.
			if (reusableView != null) {
				linearLayout = (LinearLayout)reusableView;
				imageView = (ImageView) linearLayout.findViewById(123456);
			} else {
				// A new cell takes the item's stored width and height, which are the fitted values
				// only after an earlier load has completed.
				FancyCoverFlow.LayoutParams layoutParams = new FancyCoverFlow.LayoutParams(descriptionImage.getImgWidth(), descriptionImage.getImgHeight());
				linearLayout = new LinearLayout(viewGroup.getContext());
				linearLayout.setBackgroundResource(android.R.color.white);
				linearLayout.setLayoutParams(layoutParams);
				imageView = new ImageView(viewGroup.getContext());
				imageView.setId(123456);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				layoutParams = new FancyCoverFlow.LayoutParams(descriptionImage.getImgWidth(), descriptionImage.getImgHeight());
				imageView.setLayoutParams(layoutParams);
				linearLayout.addView(imageView);
			}
			loadImage(imageView, descriptionImage, w, h);
			return linearLayout;
		}
	}

	/**
	 * Fetches the BOLO types for this device, showing the loading overlay while the request runs.
	 */
	class GetBoloTypes extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String response = null;
			WebserviceCall call = new WebserviceCall();
			try {
				String urlString = "https://reports.example/getBoloTypes/?deviceId="+getDeviceInfo().getDeviceId();
				// The request sends the stored token. Any exception leaves the response null, and
				// parseJson then fails on it.
				response = call.getGetResponse(urlString, getAppPreference().getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			parseJson(result);
		}

		/**
		 * Both lists are reset to their "Select" headers before parsing, so a failed or
		 * unsuccessful response still leaves a "Select" entry in each.
		 */
		private void parseJson(String json) {
			System.out.println("json : "+json);
			try {
				suspectArrayList.clear();
				missingArrayList.clear();

				BoloType boloType = new BoloType ();
				boloType.setBolotype("Select");
				boloType.setId(-1);
				suspectArrayList.add(boloType);
				boloType = new BoloType ();
				boloType.setBolotype("Select");
				boloType.setId(-1);
				missingArrayList.add(boloType);

				JSONObject object = new JSONObject(json);
				boolean isSuccess = object.getBoolean("isSuccess");
				
				if(isSuccess){
					JSONArray jarray = object.getJSONArray("dataInfo");
					for (int i = 0; i < jarray.length(); i++) {

						JSONObject jobj = jarray.getJSONObject(i);

						BoloType bolotype = new BoloType ();
						bolotype.setBolotype(jobj.getString("boloType"));
						bolotype.setId(jobj.getInt("id"));
						// Entries whose parentType is neither 1 nor 2 are dropped.
						if(jobj.getInt("parentType")==1){//SUSPECT
							suspectArrayList.add(bolotype);
						} else if(jobj.getInt("parentType")==2){//MISSING
							missingArrayList.add(bolotype);
						}
					}
					// The suspect list goes to the type spinner right away because category
					// position 1 (BOLO) shows that list.
					SpinAdapter suspectAdapter = new SpinAdapter(EnterDetailsActivity.this, suspectArrayList);
					typeSpinner.setAdapter(suspectAdapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMessage(EnterDetailsActivity.this, "Invalid Response");
			}
			// Runs after both success and failure, so the overlay is always hidden once parsing
			// ends.
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the report as a multipart form: deviceId, the case as JSON, a per-image thumbnail flag
	 * array, and one fileUpload part per stored image.
	 */
	class MultipartFileUpload extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String response = null;
			try {
				final String firstName = etFirstName.getText().toString();
				final String lastName = etLastName.getText().toString();
				final String location = locationEditText.getText().toString();
				final String comments = commentsEditText.getText().toString();
				final boolean isNotifyGroupsAdded;
				if(notifyGroupsCheckBox.isChecked()) {
					isNotifyGroupsAdded = true;
				} else {
					isNotifyGroupsAdded = false;
				}
				String charset = "UTF-8";
				
				JSONObject caseObject=new JSONObject();
				caseObject.put("firstName", firstName);
				caseObject.put("lastName", lastName);
				caseObject.put("location", location);
				caseObject.put("boloTypeId", ((BoloType)typeSpinner.getSelectedItem()).getId());
				caseObject.put("comments",comments);
				caseObject.put("caseNumber","");
				caseObject.put("groupId","");
				caseObject.put("notifyGroups", isNotifyGroupsAdded);
				
				// Guarantees a thumbnail. If none is stored, one is cropped from the first image.
				// If one is stored and it is the only item, a non-thumbnail copy of it is added so
				// that the full image is sent too.
				if (!isContainsThumbnail()) {
					createThumbnail();
				}else {
					if (getAppPreference().getImageItems().size()==1) {
						ImageItem item=getAppPreference().getImageItems().get(0);
						ImageItem newItem=new ImageItem();
						newItem.setThumbnail(false);
						newItem.setUri(item.getUri());
						newItem.setLoaded(item.isLoaded());
						newItem.setImgHeight(item.getImgHeight());
						newItem.setImgWidth(item.getImgWidth());
						getAppPreference().addImageItem(newItem);
					}
				}
				MultipartUtility multipart = new MultipartUtility("https://reports.example/shareBOLOCase/", charset, getAppPreference().getToken());
				multipart.addFormField("deviceId", getDeviceInfo().getDeviceId());
				multipart.addFormField("case", caseObject.toString());
				// The items are read again here so that any thumbnail or copy added above is
				// included.
				ArrayList<ImageItem> imageItems=getAppPreference().getImageItems();
				JSONArray caseImageArray = new JSONArray();
				// The flags are written in list order, and the files below use the same order, so
				// the n-th flag describes the n-th fileUpload part.
				for (ImageItem item : imageItems) {
					JSONObject obj=new JSONObject();
					obj.put("isThumbnail", item.isThumbnail());
					caseImageArray.put(obj);
				}
				multipart.addFormField("imageThumbnails", caseImageArray.toString());
				
				// Every file goes under the same field name, fileUpload.
				for (ImageItem item : imageItems) {
					String pathStr=UriParser.getPath(EnterDetailsActivity.this, item.getUri());
					File file=new File(pathStr);
					multipart.addFilePart("fileUpload", file);
				}

				// finish sends the request and returns the reply as lines, which are joined with
				// no separator.
				List<String> responseList = multipart.finish();

				System.out.println("SERVER REPLIED:");
				response = "";
				for (String line : responseList) {
					System.out.println(line);
					response+=line;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			System.out.println("Completed!");

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				System.out.println(result);
				JSONObject object = new JSONObject(result);
				// On success the dialog's dismiss clears the stored images and closes the screen;
				// on failure the images are kept so the user can try again.
				if(object.getBoolean("isSuccess")){
					showMessage(EnterDetailsActivity.this, "Image submission successful.").setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface arg0) {
							// Done on dismiss rather than at once, so the images stay stored until
							// the user closes the message.
							getAppPreference().clearImageItems();
							finish();
						}
					});
				} else {
					showMessage(EnterDetailsActivity.this, "Image submission failed.");
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMessage(EnterDetailsActivity.this, "Invalid Message");
			}
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the same case as MultipartFileUpload but posts it as URL-encoded form fields, with
	 * each image embedded as base64 inside a caseImg JSON array.
	 */
	class SendImageToServer extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String response = null;
			try {
				WebserviceCall call = new WebserviceCall();
				
				final String firstName = etFirstName.getText().toString();
				final String lastName = etLastName.getText().toString();
				final String location = locationEditText.getText().toString();
				final String comments = commentsEditText.getText().toString();
				final boolean isNotifyGroupsAdded;
				if(notifyGroupsCheckBox.isChecked()) {
					isNotifyGroupsAdded = true;
				} else {
					isNotifyGroupsAdded = false;
				}
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				JSONObject caseObject=new JSONObject();
				caseObject.put("firstName", firstName);
				caseObject.put("lastName", lastName);
				caseObject.put("location", location);
				caseObject.put("boloTypeId", ((BoloType)typeSpinner.getSelectedItem()).getId());
				caseObject.put("comments",comments);
				caseObject.put("caseNumber","");
				caseObject.put("groupId","");
				caseObject.put("notifyGroups", isNotifyGroupsAdded);
				params.add(new BasicNameValuePair("case", caseObject.toString()));

				JSONArray caseImageArray = new JSONArray();

				// Only a missing thumbnail is handled here; a lone thumbnail is not copied the way
				// MultipartFileUpload does it.
				if (!isContainsThumbnail()) {
					createThumbnail();
				}

				ArrayList<ImageItem> imageItems=getAppPreference().getImageItems();
				Base64Converter base64Converter=new Base64Converter();
				int cnt=0;
				// Each item becomes an object with its base64 data and its thumbnail flag, in list
				// order.
				for (ImageItem item : imageItems) {
					JSONObject obj=new JSONObject();
					
					String pathStr=UriParser.getPath(EnterDetailsActivity.this, item.getUri());
					System.out.println("path : "+pathStr);
					String base64 = base64Converter.getBase64(new File(pathStr).getAbsolutePath());
					obj.put("imageData", base64);
					obj.put("isThumbnail", item.isThumbnail());
					cnt++;
					System.out.println(cnt);
					caseImageArray.put(obj);
				}
				
				params.add(new BasicNameValuePair("caseImg", caseImageArray.toString()));
				params.add(new BasicNameValuePair("deviceId", getDeviceInfo().getDeviceId()));

				String urlString = "https://reports.example/shareBOLOCase/";

				// Any exception above leaves the response null, and onPostExecute then shows
				// "Invalid Message".
				response = call.getPostWithTokenResponse(urlString, params, getAppPreference().getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			try {
				JSONObject object = new JSONObject(result);
				if(object.getBoolean("isSuccess")){
					showMessage(EnterDetailsActivity.this, "Image submission successful.").setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface arg0) {
							getAppPreference().clearImageItems();
							finish();
						}
					});
				} else {
					showMessage(EnterDetailsActivity.this, "Image submission failed.");
				}
			} catch (Exception e) {
				// Catches the JSON failure from a null or malformed reply, as well as a missing
				// isSuccess field.
				showMessage(EnterDetailsActivity.this, "Invalid Message");
			}
			loadingLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 to the image directory, naming the file by month,
	 * day, year, hour, minute and second. It returns null if writing fails.
	 */
	public File savePhoto(Bitmap bmp) {
		File imageFileFolder = new File(Constants.getImageDir(this));
		imageFileFolder.mkdir();
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so March contributes "02". Each part is padded to two
		// digits by fromInt.
		String date = fromInt(c.get(Calendar.MONTH))
				+ fromInt(c.get(Calendar.DAY_OF_MONTH))
				+ fromInt(c.get(Calendar.YEAR))
				+ fromInt(c.get(Calendar.HOUR_OF_DAY))
				+ fromInt(c.get(Calendar.MINUTE))
				+ fromInt(c.get(Calendar.SECOND));
		File imageFileName = new File(imageFileFolder, date + ".jpg");

		// try-with-resources closes the stream even when compress or flush throws.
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
	 * Pads with a leading zero to two digits: 7 becomes "07", while 2024 keeps its four digits.
	 */
	public String fromInt(int val) {
		return String.format(Locale.US, "%02d", val);
	}
}
