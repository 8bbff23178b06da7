/*
 * Shows a user menu screen where the left arrow closes the screen and the record history row opens
 * RecordHistoryActivity. It fills in the layout, listener and value hooks it overrides from
 * MainActivity. initListeners uses the views that initLayout looks up, so it only works after
 * initLayout has run.
 */
package com.norvono.bolo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class UserMenuActivity extends MainActivity {

	private ImageView settingsImage;
	private ImageView menuImageView;
	private ImageView arrowImage;
	private RelativeLayout boloRecordHistory;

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
		setContentView(R.layout.activity_user_menu);
		settingsImage = (ImageView) findViewById(R.id.settings);
		menuImageView = (ImageView) findViewById(R.id.menu);
		// The menu and settings icons are hidden and the left arrow is shown, so the arrow is the
		// only header control.
		menuImageView.setVisibility(View.GONE);
		arrowImage = (ImageView) findViewById(R.id.left_arrow);
		arrowImage.setVisibility(View.VISIBLE);
		boloRecordHistory = (RelativeLayout) findViewById(R.id.bolo_record_history);
		settingsImage.setVisibility(View.GONE);
	}

	@Override
	public void initListeners() {
		arrowImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing drops this screen and returns to the one beneath it.
				finish();
			}
		});
		
		boloRecordHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No extras are passed, and this activity stays beneath the history screen.
				Intent intent = new Intent(UserMenuActivity.this, RecordHistoryActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initValues() {
	}

} // end of class UserMenuActivity
