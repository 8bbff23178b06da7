/*
 * Wraps a private SharedPreferences file named "prefs" with typed getters and setters. It stores
 * registration state, a token, three ids, three millisecond values, several notification and
 * gallery flags, and a list of image items. Each setter opens a fresh editor in the shared
 * prefsEditor field and commits it synchronously before returning. Getters return "", 0 or false
 * for a key that was never written. Image items are stored under indexed keys image_uri_N and
 * thumbnail_N, with image_count holding how many there are, so every image-item method relies on
 * that count matching the indexes written.
 */
package com.norvono.bolo.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.norvono.bolo.model.ImageItem;

import java.util.ArrayList;

public class AppPreference {

	private SharedPreferences preferences;
	/**
	 * Reassigned by every setter, so it only ever holds the editor of the most recent call.
	 */
	private SharedPreferences.Editor prefsEditor;

	/**
	 * IMAGE_URI and THUMBNAIL are used only as prefixes in clearImageItems; the other image
	 * methods spell "image_uri_" and "thumbnail_" out, so both spellings must stay identical.
	 */
	private static final String IMAGE_URI = "image_uri";
	private static final String THUMBNAIL = "thumbnail";
	private static final String IMAGE_COUNT = "image_count";
	private static final String IS_REGISTERED = "isRegistered";
	private static final String TOKEN = "token";
	private static final String DATE_MS_NEAR = "date-ms-near";
	private static final String DATE_MS_BOLO = "date-ms-bolo";
	private static final String DATE_MS_MISSING = "date-ms-missing";

	private static final String USER_ID = "user_id";
	private static final String ANDROID_ID = "androidId";
	private static final String GROUP_ID = "group_id";

	public AppPreference(Context context) {
		preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	public int getImageCount() {
		return preferences.getInt(IMAGE_COUNT, 0);
	}

	/**
	 * Changes only the stored count; the indexed item keys stay untouched.
	 */
	public void setImageCount(int count) {
		prefsEditor = preferences.edit();
		prefsEditor.putInt(IMAGE_COUNT, count);
		prefsEditor.commit();
	}

	public void setUserId(String userId) {
		prefsEditor = preferences.edit();
		prefsEditor.putString(USER_ID, userId);
		prefsEditor.commit();
	}

	public String getUserId() {
		return preferences.getString(USER_ID, "");
	}

	public void setAndroidId(String androidId) {
		prefsEditor = preferences.edit();
		prefsEditor.putString(ANDROID_ID, androidId);
		prefsEditor.commit();
	}

	public String getAndroidId() {
		return preferences.getString(ANDROID_ID, "");
	}

	/**
	 * Near, bolo and missing are three independent long values, each reading 0 until first set.
	 */
	public void setMillisecondNear(long milliseconds) {
		prefsEditor = preferences.edit();
		prefsEditor.putLong(DATE_MS_NEAR, milliseconds);
		prefsEditor.commit();
	}

	public long getMillisecondNear() {
		return preferences.getLong(DATE_MS_NEAR, 0);
	}

	public void setMillisecondBolo(long milliseconds) {
		prefsEditor = preferences.edit();
		prefsEditor.putLong(DATE_MS_BOLO, milliseconds);
		prefsEditor.commit();
	}

	public long getMillisecondBolo() {
		return preferences.getLong(DATE_MS_BOLO, 0);
	}

	public void setMillisecondMissing(long milliseconds) {
		prefsEditor = preferences.edit();
		prefsEditor.putLong(DATE_MS_MISSING, milliseconds);
		prefsEditor.commit();
	}

	public long getMillisecondMissing() {
		return preferences.getLong(DATE_MS_MISSING, 0);
	}

	public void setGroupId(String GroupId) {
		prefsEditor = preferences.edit();
		prefsEditor.putString(GROUP_ID, GroupId);
		prefsEditor.commit();
	}

	public String getGroupId() {
		return preferences.getString(GROUP_ID, "");
	}

	/**
	 * Reads indexes 0 up to the stored count minus 1. For example, a count of 2 reads image_uri_0
	 * and image_uri_1. A missing URI key yields Uri.parse(""), and a missing thumbnail flag yields
	 * false.
	 */
	public ArrayList<ImageItem> getImageItems() {
		ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
		int imageCount = getImageCount();
		for (int i = 0; i < imageCount; i++) {
			ImageItem imageItem = new ImageItem();

			imageItem.setUri(Uri.parse(preferences.getString("image_uri_" + i,
					"")));
			imageItem.setThumbnail(preferences.getBoolean("thumbnail_" + i,
					false));
			imageItems.add(imageItem);
		}
		return imageItems;
	}

	/**
	 * Writes from index 0 regardless of what is already stored, then sets the count to the list
	 * size, all in one commit. For example, three items give keys _0 to _2 and a count of 3. Each
	 * item's URI must be non-null, or toString throws before anything is committed.
	 */
	public void addImageItemList(ArrayList<ImageItem> imageItems) {
		prefsEditor = preferences.edit();
		int count = 0;
		for (ImageItem imageItem : imageItems) {

			prefsEditor.putString("image_uri_" + count, imageItem.getUri()
					.toString());
			prefsEditor.putBoolean("thumbnail_" + count,
					imageItem.isThumbnail());
			count++;
		}
		prefsEditor.putInt(IMAGE_COUNT, count);
		prefsEditor.commit();
	}

	/**
	 * Appends at the index equal to the current count. For example, with a count of 3 the item
	 * goes to index 3 and the count becomes 4.
	 */
	public void addImageItem(ImageItem imageItem) {
		int count = getImageCount();
		prefsEditor = preferences.edit();

		prefsEditor.putString("image_uri_" + count, imageItem.getUri()
				.toString());
		prefsEditor.putBoolean("thumbnail_" + count, imageItem.isThumbnail());

		count++;
		prefsEditor.putInt(IMAGE_COUNT, count);
		prefsEditor.commit();
	}

	public void clearImageItems() {
		prefsEditor = preferences.edit();
		// The condition reads the stored count on every pass; that value is unaffected by the
		// uncommitted removals queued in this editor.
		for (int i = 0; i < getImageCount(); i++) {
			prefsEditor.remove(IMAGE_URI + "_" + i);
			prefsEditor.remove(THUMBNAIL + "_" + i);
		}
		prefsEditor.commit();
		// The count is reset in a separate commit after the removals have been written.
		setImageCount(0);
	}

	public boolean isRegistered() {
		return preferences.getBoolean(IS_REGISTERED, false);
	}

	public void setRegistered(boolean isRegistered) {
		prefsEditor = preferences.edit();
		prefsEditor.putBoolean(IS_REGISTERED, isRegistered);
		prefsEditor.commit();
	}

	public void setToken(String token) {
		prefsEditor = preferences.edit();
		prefsEditor.putString(TOKEN, token);
		prefsEditor.commit();
	}

	public String getToken() {
		return preferences.getString(TOKEN, "");
	}

	/**
	 * The key is a literal repeated in the getter, so changing it in one place makes the getter
	 * fall back to false.
	 */
	public void setLocalPushNotification(boolean isEnable) {
		prefsEditor = preferences.edit();
		prefsEditor.putBoolean("setLocalPushNotification", isEnable);
		prefsEditor.commit();
	}

	public boolean getLocalPushNotification() {
		return preferences.getBoolean("setLocalPushNotification", false);
	}

	public void setSharedTownsPushNotification(boolean isEnable) {
		prefsEditor = preferences.edit();
		prefsEditor.putBoolean("setSharedTownsPushNotification", isEnable);
		prefsEditor.commit();
	}

	public boolean getSharedTownsPushNotification() {
		return preferences.getBoolean("setSharedTownsPushNotification", false);
	}

	public void setAllowfromGallery(boolean isEnable) {
		prefsEditor = preferences.edit();
		prefsEditor.putBoolean("setAllowfromGallery", isEnable);
		prefsEditor.commit();
	}

	public boolean getAllowfromGallery() {
		return preferences.getBoolean("setAllowfromGallery", false);
	}

	public void setShowNearByGroupRecords(boolean isEnable) {
		prefsEditor = preferences.edit();
		prefsEditor.putBoolean("setShowNearByGroupRecords", isEnable);
		prefsEditor.commit();
	}

	public boolean getShowNearByGroupRecords() {
		return preferences.getBoolean("setShowNearByGroupRecords", false);
	}

}
