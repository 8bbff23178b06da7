/*
 * Base activity for the app's screens: onCreate builds shared helpers, then calls the subclass
 * hooks initLayout, initListeners and initValues in that order, then wires an optional home icon.
 * The static homeStatus, context and appPreference are shared by every screen. Pressing the home
 * icon outside HomeActivity sets GO_HOME, so each activity finishes as it resumes until
 * HomeActivity resumes and resets it to STAY_IN_ACTIVITY, unwinding the back stack to home.
 */
package com.norvono.bolo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.norvono.bolo.controller.AppPreference;
import com.norvono.bolo.dialogs.MessageDialog;
import com.norvono.bolo.util.DeviceInfo;
import com.norvono.bolo.util.Util;

public abstract class MainActivity extends FragmentActivity {
	public static final int STAY_IN_ACTIVITY = 0;
	public static final int GO_HOME = 1;
	public static boolean isHomeActivityAlive = false;	
	public static int homeStatus = STAY_IN_ACTIVITY;									
	public abstract void initLayout();
	public abstract void initListeners();
	public abstract void initValues();
	private DeviceInfo deviceInfo;	
	/**
	 * Static and replaced by every onCreate, so all screens read the instance made by the latest
	 * one.
	 */
	private static AppPreference appPreference;	
	public static Context context;	
	private Handler handler;
	private Util util;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		util = new Util();
		// Tracks the activity most recently created or resumed; the home icon listener tests it
		// rather than the activity owning the listener.
		MainActivity.context = this;
		appPreference = new AppPreference(this);
		deviceInfo = new DeviceInfo(this);
		handler = new Handler();
		initLayout();
		initListeners();
		initValues();
		
		// Layouts without a home_icon view get no handler.
		ImageView homeImageView = (ImageView)findViewById(R.id.home_icon);
		if(homeImageView != null) {
			homeImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("(context == null) : "+(MainActivity.context == null));
					System.out.println("(context instanceof HomeActivity) : "+(MainActivity.context instanceof HomeActivity));
					if(!(MainActivity.context instanceof HomeActivity)) {
						homeStatus = GO_HOME;
						if(appPreference.getImageCount() > 0) {
							// Leaving for home drops any stored image items.
							appPreference.clearImageItems();
						}
						finish();
					} else if(MainActivity.context instanceof HomeActivity){
						HomeActivity.refreshRecords.onRefreshRecords();
					}
				}
			});
		}
	}
	
	
	public Util getUtil() {
		return util;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared only if no later activity has taken the slot.
		if (MainActivity.context == this) {
			MainActivity.context = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.context = this;
		// Reaching HomeActivity stops the unwinding; any other activity finishes while GO_HOME is
		// set.
		if(MainActivity.context instanceof HomeActivity) {
			homeStatus = STAY_IN_ACTIVITY;
			System.out.println("homeStatus : "+homeStatus);
		}
		
		System.out.println("homeStatus : "+homeStatus);
		if(homeStatus == GO_HOME) {
			finish();
		}
	}
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public static AppPreference getAppPreference() {
		return appPreference;
	}
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}
	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	
	public void setAppPreference(AppPreference appPreference) {
		MainActivity.appPreference = appPreference;
	}
	
	public MessageDialog showMessage(Context context, String msg) {
		MessageDialog msgDialog = new MessageDialog(context, "BOLO", msg);
		msgDialog.show();
		return msgDialog;
	}
	
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No active network yields false.
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
