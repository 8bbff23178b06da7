/*
 * Binds the records of one Category to recycled cells of a horizontal HListView. Each cell's width
 * comes from the list's height, its background depends on whether the record is highlighted, and
 * it shows either a loading view or an image fetched through the ImageLoader it was given. Child
 * views are found once per inflated cell and kept in a ViewHolder stored as the view's tag. When
 * an unseen loading record is bound, getView calls HomeActivity.loadItems with LIMIT, the
 * category's bolo type and that record's created date, so context must be a HomeActivity or the
 * cast throws.
 */
package com.norvono.bolo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvono.bolo.HomeActivity;
import com.norvono.bolo.R;
import com.norvono.bolo.model.Category;
import com.norvono.bolo.model.Record;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.sephiroth.android.library.widget.HListView;

public class HorizotalListViewAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Read only for its current height when a cell is bound; if the list has not been laid out yet
	 * the height is 0 and so is the cell width.
	 */
	private HListView hListView;
	/**
	 * The records list is read from the category on every getCount and getItem call and not
	 * copied, so the adapter always reflects what that list holds right now.
	 */
	private Category category;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context context;

	public HorizotalListViewAdapter(Context context, Category category,
			HListView hListView, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.context = context;
		this.category = category;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.hListView = hListView;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return category.getRecords().size();
	}

	@Override
	public Record getItem(int position) {
		return category.getRecords().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, 0.
		return 0;
	}

	/**
	 * Caches the four child views of an inflated cell so a recycled cell skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		public ImageView image;
		public TextView nameTextView;
		public RelativeLayout loadingView;
		public RelativeLayout base;
	}

	/**
	 * Does nothing when the record has no image path, so the cell keeps the resource image getView
	 * set. Otherwise the listener moves between the loading view and the image as the fetch
	 * progresses.
	 */
	private void loadImage(final Record person, final ViewHolder viewHolder) {
		if (person.getImagePath() != null) {
			System.out.println(person.getImagePath());
			Log.d("HorizotalListViewAdapter", person.getImagePath());
			imageLoader.displayImage("" + person.getImagePath(),
					viewHolder.image, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingCancelled(String arg0, View view) {
							viewHolder.loadingView
									.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String arg0, View view,
								Bitmap arg2) {
							viewHolder.loadingView
									.setVisibility(View.GONE);
							viewHolder.image.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							viewHolder.loadingView
									.setVisibility(View.GONE);
						}

						// The start of a fetch hides the image and shows the loading view. Cancel,
						// failure and completion all hide the loading view again, but only
						// completion makes the image visible.
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							viewHolder.loadingView
									.setVisibility(View.VISIBLE);
							viewHolder.image.setVisibility(View.GONE);
						}
					});
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Record person = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated without a parent; the child views are then looked up once and kept in the
			// tag for reuse.
			convertView = layoutInflater.inflate(R.layout.hl_listview_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.base = (RelativeLayout) convertView
					.findViewById(R.id.base_base);
			viewHolder.loadingView = (RelativeLayout) convertView
					.findViewById(R.id.loading_view);
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each bind sets the record's resource image first, so a recycled cell does not keep the
		// previous record's picture while the remote image loads.
		viewHolder.image.setImageResource(person.getImageResource());
		// The cell is 90% as wide as the list is tall, truncated by the int cast. For example, a
		// height of 199 px gives 179.1, which becomes 179 px.
		viewHolder.base.getLayoutParams().width = (int) (hListView
				.getHeight() * 0.9);
		viewHolder.nameTextView.setText(person.getBoloType());

		// Both branches set a background, because a recycled cell would otherwise keep the
		// highlight of the record it showed before.
		if (person.isHighlighted()) {
			viewHolder.base.setBackgroundColor(Color.parseColor("#FFff0000"));
		} else {
			viewHolder.base.setBackgroundResource(R.drawable.item_press);
		}
		// Both branches set both views, for the same reason of recycling.
		if (person.isLoading()) {
			viewHolder.loadingView.setVisibility(View.VISIBLE);
			viewHolder.image.setVisibility(View.GONE);
		} else {
			viewHolder.loadingView.setVisibility(View.GONE);
			viewHolder.image.setVisibility(View.VISIBLE);
		}

		// An unseen loading placeholder triggers fetching the next page
		if (!person.isSeen() && person.isLoading() && getCount() > 1) {
			((HomeActivity) context).loadItems(HomeActivity.LIMIT, category.getBoloType(),
					person.getCreatedDate());
		}
		// Marking the record seen only after the check above means the page request fires once per
		// record; later rebinds of the same record skip it. The count test also skips the request
		// when the list holds only one record.
		person.setSeen(true);
		loadImage(person, viewHolder);

		return convertView;
	}
}
