/*
 * Turns a Uri into a file path. A content Uri is looked up in the media store's DATA column and
 * the first row is used; any other Uri gives its own path part.
 */
package com.norvono.bolo.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriParser {
    /**
     * The file path of a file or content Uri.
     */
    public static String getPath(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = null;
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                // No cursor, or a cursor with no row, gives null, which callers have to handle.
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            }
            return path;
        }
        return uri.getPath();
    }
}
