/*
 * Shows search result records as grid cells, each with its type text and an image loaded
 * asynchronously from its image path through the shared image loader. A per-cell loading view is
 * made visible at every bind, and the load listener hides it when the image arrives or the load
 * fails. Cells are recycled through convertView.
 */
package com.norvono.bolo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvono.bolo.R;
import com.norvono.bolo.model.Record;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * The records of a search in a grid: the image and the type of each.
 */
public class SearchResultGridAdapter extends BaseAdapter {
	public ImageLoader imageLoader;
	private LayoutInflater layoutInflater;
	private ArrayList<Record> records;
	private DisplayImageOptions options;

	public SearchResultGridAdapter(Context context, ArrayList<Record> records) {
		this.records = records;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		// Memory and disk caching, 2-byte RGB_565 pixels and EXIF orientation apply to every cell.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.search_result_grid_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.type)).setText(getItem(position).getBoloType());
		final View loadingView = convertView.findViewById(R.id.loading_view);
		// Shown again on each bind, because a recycled cell may have had it hidden by an earlier
		// load.
		loadingView.setVisibility(View.VISIBLE);
		// Concatenation turns a null image path into the text "null", so the loader always
		// receives a non-null string.
		imageLoader.displayImage("" + getItem(position).getImagePath(),
				(ImageView) convertView.findViewById(R.id.image), options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loadingView.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loadingView.setVisibility(View.GONE);
					}
				});
		return convertView;
	}
}
