/*
 * Stand-in for the HListView library (it.sephiroth.android.library.widget), which no registry here serves:
 * a horizontal adapter view on the platform's Gallery, with only what the app calls.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class HListView extends Gallery {

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
