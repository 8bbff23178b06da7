/*
 * Holds shared values for thumbnail sizing, validation messages and an "All" search option, plus a
 * helper that returns the app's external image folder.
 */
package com.norvono.bolo.util;

import android.content.Context;

import java.io.File;

public class Constants {



	public static final float THUMBNAIL_IMAGEWIDTH = 150;
	/**
	 * Float division, so 150 / 180 gives about 0.833.
	 */
	public static final float THUMBNAIL_IMAGERATIO = (THUMBNAIL_IMAGEWIDTH / 180);
	public static final String REQ_FIELD_NAMES = "First Name and Last Name Cannot be Empty";
	public static final String REQ_FIELD_LOCATION = "Location Cannot be Empty";
	public static final int SEARCH_TYPE_ALL_ID = -1;
	public static final String SEARCH_TYPE_ALL = "All";
	public static String getImageDir(Context context){
		String imgDir = context.getExternalFilesDir( null ).getAbsolutePath() + "/images/";
		File dir = new File( imgDir );
		dir.mkdirs();

		return imgDir;

	}

}
