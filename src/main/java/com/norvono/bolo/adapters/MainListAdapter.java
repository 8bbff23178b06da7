/*
 * Builds one row per category up front, each showing the category name and a horizontal list with
 * its own HorizotalListViewAdapter. All rows share one image loader and one set of display
 * options. getView ignores convertView and returns the prebuilt row for a position, so each row
 * and the state of its views live as long as the adapter. Tapping a record opens
 * RecordDescriptionActivity with the record in the "person" extra.
 */
package com.norvono.bolo.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvono.bolo.R;
import com.norvono.bolo.RecordDescriptionActivity;
import com.norvono.bolo.model.Category;
import com.norvono.bolo.model.Record;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import it.sephiroth.android.library.widget.HListView;

/**
 * One row per category: its title and a horizontal list of its records.
 */
public class MainListAdapter extends BaseAdapter {
	public ImageLoader imageLoader;
	private ArrayList<Category> categories;
	/**
	 * Keyed by Category and filled only in the constructor, so the category list must be complete
	 * before the adapter is built and must not grow afterwards.
	 */
	private HashMap<Category, View> rows = new HashMap<Category, View>();

	public MainListAdapter(final Context context, ArrayList<Category> categories,
			ListView listView) {
		this.categories = categories;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		// Disk caching is on here, unlike the grid of chosen photos, so downloaded record images
		// are also kept on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		for (final Category category : categories) {
			View row = layoutInflater.inflate(R.layout.mainlist_item, listView, false);
			((TextView) row.findViewById(R.id.title)).setText(category.getCategoryName());
			HListView hListView = (HListView) row.findViewById(R.id.hl_view);
			HorizotalListViewAdapter adapter = new HorizotalListViewAdapter(context,
					category, hListView, imageLoader, options);
			// Stored on the category so that code holding the category can reach the adapter of
			// its row.
			category.setHorizotalListViewAdapter(adapter);
			hListView.setAdapter(adapter);
			hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The record is looked up at tap time from the category's current records,
					// using the tapped position. Records flagged as loading are ignored.
					Record record = category.getRecords().get(position);
					if (!record.isLoading()) {
						Intent intent = new Intent(context, RecordDescriptionActivity.class);
						intent.putExtra("person", record);
						context.startActivity(intent);
					}
				}
			});
			rows.put(category, row);
		}
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Category getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return rows.get(getItem(position));
	}
}
