/*
 * Keeps one JSONObject for the column named at construction: setV loads it from the cursor's
 * current row or from text, the key methods read and change it in memory, and getV turns it back
 * into text for writing.
 */
package net.garleza.android.lib.db;

import android.database.Cursor;

import java.util.Iterator;

import net.garleza.android.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the JSONObject packed into one text column of a record (the "v" column).
 */
public class JSONColumnMapper {

	private String column;
	/**
	 * Starts empty, so getV gives {} before anything is loaded.
	 */
	private JSONObject v = new JSONObject();

	public JSONColumnMapper(String column) {
		this.column = column;
	}

	/**
	 * @return the JSON text of the held object
	 */
	public String getV() {
		return v.toString();
	}

	/**
	 * Reads the column from the cursor's current row. A missing column or a null value leaves
	 * the held object as it is.
	 */
	public void setV(Cursor cursor) {
		int index = cursor.getColumnIndex(column);
		if (index >= 0 && !cursor.isNull(index)) {
			setV(cursor.getString(index));
		}
	}

	/**
	 * Replaces the held object. Text that is not a JSON object is logged and leaves an empty
	 * object.
	 */
	public void setV(String vString) {
		try {
			v = new JSONObject(vString);
		} catch (JSONException e) {
			Logger.w(e);
			v = new JSONObject();
		}
	}

	public Iterator<String> getVkeys() {
		return v.keys();
	}

	public Object getVObject(String key) {
		// Gives null for a missing key instead of throwing.
		return v.opt(key);
	}

	public void setVObject(String key, Object value) {
		try {
			// A null value removes the key; a value JSONObject rejects, such as a non-finite
			// number, is only logged and leaves the object as it was.
			v.put(key, value);
		} catch (JSONException e) {
			Logger.w(e);
		}
	}
}
