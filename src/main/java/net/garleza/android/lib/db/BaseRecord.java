package net.garleza.android.lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.Logger;

/**
 * Abstract Record class.<br>
 * column name "v" is for other columns packed JSONObject-String if it is choiced.
 * 
 *
 */
public abstract class  BaseRecord {

	public static final String COL_V = "v";
	
	private String tableName;
	
	protected JSONColumnMapper jv;
	
	public BaseRecord(String tableName) {
		this.tableName = tableName;
		jv = new JSONColumnMapper(COL_V);
	}
	
	/**
	 * Every record reads and writes through the adapter held by the application context.
	 */
	public static BaseDBAdapter getDAO() {
        return BaseApplication.getBaseApplicationContext().getDBAdapter();
	}
	
	/**
	 * create data in the table
	 * @return id of created one
	 */
	public long create() {
		return getDAO().insert(tableName, toContentValues());
	}
	
	/**
	 * create data in the table
	 * @param values
	 * @return id of created one
	 */
	public long create(ContentValues values) {
		return getDAO().insert(tableName, values);
	}
	
	/**
	 * Do create the instance in the database.
	 * If a constraint exception occurs, update the data.
	 */
	public void createConflictUpdate() {
		createConflictUpdate(toContentValues());
	}
	
	/**
	 * Do create the instance in the database.
	 * If a constraint exception occurs, log the argument ContentValues and
	 * update the data matching the secondary condition.
	 * @param values
	 */
	public void createConflictUpdate(ContentValues values) {
		// Insert uses toContentValues(), and so does the fallback update of the rows matching
		// getSecondaryCondition(). The values argument is only logged.
		try {
			createOrThrow();
			
		} catch (SQLiteConstraintException e) {
			try {
	            Logger.w(values.toString(), e);
			}catch(Exception re) {
				// If values.toString() fails, only the original constraint exception is logged.
				Logger.w(e);
			}
			
			update(getSecondaryCondition());
		}
	}
	
	/**
	 * Create the instance in the database.
	 * After then, you can use getPrimarykey()
	 * 
	 * @return  primary key of row
	 * @throws SQLiteConstraintException
	 *          if a constraint is violated
	 */
	public long createOrThrow() {
		return getDAO().insertOrThrow(tableName, toContentValues());
	}
	
	/**
	 * Create the instance in the database.
	 * After then, you can use getPrimarykey()
	 * @param values
	 * @return primary key of row
	 * @throws SQLiteConstraintException
	 *          if a constraint is violated
	 */
	public long createOrThrow(ContentValues values) {
		return getDAO().insertOrThrow(tableName, values);
	}
	
	/**
	 * Do create the instance in the database.
	 * If a constraint exception occurs, update the data.
	 */
	public void createOrUpdate() {
		createOrUpdate(toContentValues());
	}
	
	/**
	 * Do create the instance in the database using argument ContentValues.
	 * If a constraint exception occurs, update the data.
	 * @param values {@link ContentValues}
	 */
	public void createOrUpdate(ContentValues values) {
		
		try {
			// On a constraint violation, the same values update the row found by primary key.
			// Other exceptions reach the caller.
			createOrThrow(values);
		} catch (SQLiteConstraintException e) {
			try {
	            Logger.w(values.toString(), e);
			}catch(Exception re) {
				Logger.w(re);
			}
			
			update(values);
		}
	}
	
	/**
	 * Delete the instance in the database
	 */
	public void destroy() {
		// Deletes by primary key only. Nothing happens if no row matches.
		getDAO().getDB().delete(tableName, getPrimaryCondition(), null);
	}
	
	/**
	 * should return primary column name.
	 */
	public abstract String getPrimaryColumnName();
	
	/**
	 * return primary condition string for update or delete
	 * @return
	 */
	protected String getPrimaryCondition() {
		// The key is a long joined into the clause, so column "id" and key 7 give "id=7".
		return getPrimaryColumnName() + "=" + getPrimarykey();
	}
	
	/**
	 * @return primary key as long type value
	 */
	public abstract long getPrimarykey();
	
	/**
	 * you can give additional condition
	 * @return additional condition like "key=value AND ...."
	 */
	public abstract String getSecondaryCondition();
	
	/**
	 * Get JSONObject data-extended column value as string
	 * @return JSON string
	 */
	public String getV() {
		return jv.getV();
	}
	
	
	/**
	 * Replace the data in the table
	 * @return id of created one
	 */
	public long replace() {
		// REPLACE deletes a conflicting row before inserting, so columns missing from
		// toContentValues() fall back to their defaults.
		return getDAO().replace(tableName, toContentValues());
	}
	
	/**
	 * Replace the data in the table with the value
	 * @return id of target instance
	 */
	public long replace(ContentValues values) {
		return getDAO().replace(tableName, values);
	}
	
	/**
	 * Replace the data in the table without the "v" column
	 * @return id of target instance
	 */
	public long replaceWithoutV() {
		// Because REPLACE deletes the old row, column "v" does not keep its stored value but takes
		// its default.
		return getDAO().replace(tableName, toContentValuesWithoutV());
	}
	
	/**
	 * Set JSONObject to "v" column. 
	 * @param cursor initialized cursor  
	 */
	public void setV(Cursor cursor) {
		jv.setV(cursor);
	}
	
	/**
	 * Set JSONObject to "v" column.
	 * @param vString the value string to set
	 */
	public void setV(String vString) {
		jv.setV(vString);
	}
	
	/**
	 * try merge passed data
	 * @param vString
	 */
	public void setVforMerge(String vString) {
		// The temporary mapper only parses vString. Its keys overwrite same-named keys in jv, and
		// keys only in jv are kept.
		JSONColumnMapper mapper = new JSONColumnMapper("");
		mapper.setV(vString);
		Iterator<String> keys = mapper.getVkeys();
		while(keys.hasNext()) {
			String key = keys.next();
			jv.setVObject(key, mapper.getVObject(key));
		}
	}
	
	public abstract ContentValues toContentValues();
	
	public abstract ContentValues toContentValuesWithoutV();
	
	/**
	 * Persist the instance in the database.
	 */
	public void update() {
		getDAO().getDB().update(tableName, toContentValues(), getPrimaryCondition(), null);
	}
	
	/**
	 * Persist the instance in the database.
	 * @param values {@link ContentValues}
	 */
	public void update(ContentValues values) {
		getDAO().getDB().update(tableName, values, getPrimaryCondition(), null);
	}
	
	/**
	 * Persist the instance in the database.
	 * @param condition String
	 */
	public void update(String condition) {		
		// Writes every column to all rows matching condition. A null condition updates the whole
		// table.
		getDAO().getDB().update(tableName, toContentValues(), condition, null);
	}
	
	/**
	 * update based on passed update strings.
	 * "v" is JSON object 
	 * @param updateValues 
	 */
	public void update(Map<String, String> updateValues) {
		// All values are stored as strings, and only the listed columns change.
		ContentValues values = new ContentValues();
		for(String column : updateValues.keySet()) {
			values.put(column, updateValues.get(column));
		}
		
		getDAO().getDB().update(tableName, values, getPrimaryCondition(), null);
	}
	
	/**
	 * save update data
	 */
	public void updateV() {
		// Writes only column "v" and leaves the other stored columns as they are.
		Map<String,String> map = new HashMap<String, String>();
		map.put(COL_V, getV());
		update(map);
	}
}
