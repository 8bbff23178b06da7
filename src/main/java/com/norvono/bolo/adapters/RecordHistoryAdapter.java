/*
 * Shows history rows for a list of Records, each with a category, a bolo type, a trimmed created
 * date and an image. The image is loaded through the ImageLoader singleton. The constructor
 * initialises that singleton with a default configuration, builds display options that cache in
 * memory and on disc, and then clears both caches, so every new adapter starts with empty image
 * caches. getView fills the text from the record at the position and passes the image path to
 * loadImage, whose listener shows the loading view while the fetch runs.
 */
package com.norvono.bolo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvono.bolo.R;
import com.norvono.bolo.model.Record;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class RecordHistoryAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ArrayList<Record> records = new ArrayList<Record>();

	public RecordHistoryAdapter(Context context, ArrayList<Record> records) {
		this.context = context;
		// The caller's list replaces the empty list the field starts with; it is kept by
		// reference, not copied.
		this.records = records;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		// RGB_565 stores 2 bytes per pixel instead of 4, and considerExifParams lets the loader
		// apply the orientation recorded in the image's EXIF data.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();

	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Record getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, 0.
		return 0;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView categoryTextView;
		public TextView typeTextView;
		public TextView timeStamp;
		public RelativeLayout loadingView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated without a parent; the child views are looked up once and stored as the tag,
			// so recycled rows only rebind their data.
			convertView = layoutInflater.inflate(R.layout.record_history_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image);
			viewHolder.categoryTextView = (TextView) convertView
					.findViewById(R.id.bolo_type);
			viewHolder.typeTextView = (TextView) convertView
					.findViewById(R.id.type);
			viewHolder.timeStamp = (TextView) convertView
					.findViewById(R.id.time_stamp);
			viewHolder.loadingView = (RelativeLayout) convertView
					.findViewById(R.id.loading_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.categoryTextView.setText(getItem(position).getCategory());
		viewHolder.typeTextView.setText(getItem(position).getBoloType());

		// Drop the last 7 characters of the created date before display
		String dateTime = getItem(position).getCreatedDate().substring(0,
				getItem(position).getCreatedDate().length() - 7);
		// For example, a 26-character date shows its first 19 characters. A date shorter than 7
		// characters makes substring throw, and a null date throws when its length is read.
		viewHolder.timeStamp.setText(dateTime);
		// The empty-string prefix turns a null path into the text "null" rather than passing null
		// to the loader.
		loadImage("" + getItem(position).getImagePath(),
				viewHolder.imageView, viewHolder.loadingView);

		return convertView;
	}

	/**
	 * Shows loadingView when the fetch starts and hides it on failure or completion; there is no
	 * null check on the path.
	 */
	private void loadImage(String path, ImageView imageView,
			final RelativeLayout loadingView) {
		imageLoader.displayImage(path, imageView, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						loadingView.setVisibility(View.VISIBLE);

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						loadingView.setVisibility(View.GONE);

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						loadingView.setVisibility(View.GONE);
					}

					// Nothing happens on cancel, so the loading view stays in whatever state it
					// was last set to.
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
	}
}
