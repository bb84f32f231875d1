/*
 * Resolves a content Uri to a file path by asking the application's content resolver for the
 * MediaStore DATA column of the first row.
 */
package net.garleza.android.lib.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import net.garleza.android.lib.app.BaseApplication;

public class Utils {

	/**
	 * The file path behind a content Uri (MediaStore DATA column). Null when the Uri resolves to
	 * no row.
	 */
	public static String UriToRealPath(Uri uri) {
		String path = null;
		Cursor cursor = BaseApplication.getBaseApplicationContext().getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The column itself can hold null, so a row does not guarantee a path.
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
