/*
 * Shows a list of ImageItem photos as grid cells. Each cell is inflated from image_list_item once
 * and then reused, and its ImageView is filled asynchronously by the shared Universal Image Loader
 * from the item's uri. Every call reads the list the adapter was given, so changes to that list
 * appear once the owner calls notifyDataSetChanged.
 */
package com.norvono.bolo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvono.bolo.R;
import com.norvono.bolo.model.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The chosen photos in a grid.
 */
public class ImageListGridViewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<ImageItem> imageItems;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ImageListGridViewAdapter(GridView gridView, Context context,
			ArrayList<ImageItem> imageItems) {
		this.imageItems = imageItems;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).build();
		// getInstance returns one process-wide loader, so every adapter here that calls init is
		// configuring the same object.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		// Images are cached in memory only, not on disk. RGB_565 stores 2 bytes per pixel instead
		// of 4, and EXIF orientation is applied when decoding.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(false).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return imageItems.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return imageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.image_list_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		// This runs on every bind, so a recycled cell is pointed at the new item's uri instead of
		// keeping the previous photo.
		imageLoader.displayImage(getItem(position).getUri().toString(), imageView, options);
		return convertView;
	}
}
