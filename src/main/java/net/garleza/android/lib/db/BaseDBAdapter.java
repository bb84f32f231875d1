package net.garleza.android.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;

import net.garleza.android.lib.util.Logger;

import org.apache.commons.io.IOUtils;

/**
 * The super class of a database adapter.
 *  
 */
public class BaseDBAdapter extends SQLiteOpenHelper {

	/**
	 * Row id column that every rowId-based delete, get and update in this class matches against.
	 */
	private static final String KEY_ID = "_id";

	/**
	 * getDB() returns this as is, so it must be set before any of the row helpers are used.
	 */
	protected DBWrapper dbWrapper;

	private int dbVersion;
	private String dbName;

	private String sql;

	public BaseDBAdapter(Context context, String name, int version, int sqlResourseId)
                throws IOException {
		super(context, name, null, version);
		dbVersion = version;
		dbName = name;

        sql = context.getResources().getString(sqlResourseId);
		Logger.d("sql : " + sql);

		// the schema script is read from the raw resource
		InputStream in = context.getResources().openRawResource(sqlResourseId);
		try {
			sql = IOUtils.toString(in);
		} finally {
			in.close();
		}
		Logger.d("sql : " + sql);
	}

	/**
	 * delete whole rows for given table.
	 *
	 * @param table table name
	 * @return Count of deleted row
	 */
	public int delete(String table) {
		// A where clause of "1" is always true, so every row is removed and the real count of
		// deleted rows is returned.
		return getDB().delete(table, "1", null);
	}

	/**
	 * delete target row.
	 *
	 * @param table String : table name
	 * @param rowId ID of the row to delete
	 * @return Number of deleted rows
	 */
	public int delete(String table, long rowId) {
		// The id is a long and is joined straight into the clause, so id 42 gives "_id=42".
		return getDB().delete(table, KEY_ID + "=" + rowId, null);
	}

	/**
	 * Fetch all rows from the table.
	 *
	 * @param table table name
	 * @param columns columns to be fetched
	 * @return Cursor over all rows
	 */
	public Cursor get(String table, String[] columns) {
		return getDB().query(table, columns, null, null, null, null, null);
	}

	/**
	 * Fetch a target row the table.
	 *
	 * @param table table name
	 * @param columns columns to be fetched
	 * @param rowId ID of the row to be fetched
	 * @return Cursor pointing to the first row
	 */
	public Cursor get(String table, String[] columns, long rowId) {
		// Distinct query for the single row with this id. With no match the cursor is empty and
		// moveToFirst returns false, so callers should check before reading.
		Cursor cursor = getDB().query(true, table, columns, KEY_ID + "=" + rowId, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	public DBWrapper getDB() {
		return dbWrapper;
	}

	/**
	 * Get the DB version.
	 *  
	 * @return DB version
	 */
	public int getDbVersion() {
		return dbVersion;
	}

	/**
	 * Check the table has the column
	 *
	 * @param db database to query
	 * @param tablename table name
	 * @param columnName column to look for
	 * @return hasColumn
	 */
	protected boolean havingColumn(SQLiteDatabase db, String tablename, String columnName) {
		Logger.d(String.format("havingColumn with tablename(%s) , columnName(%s)", tablename, columnName));

		//table, columns, selection, selectionArgs, groupBy, having, orderBy, limit
		Cursor cursor = db.query(tablename, null, null, null, null, null, null, "1");
		try {
			String[] columns = cursor.getColumnNames();

			for(String column : columns) {
				Logger.d(String.format("cheking has column -> %s", column));

				// The match is exact and case-sensitive.
				if(column.equals(columnName)) {
					Logger.d("hasColumn");
					return true;
				}
			}
			Logger.d(String.format("doesn't have column -> %s", columnName));

			return false;
		} finally {
			// Runs on both the found and not-found returns, so the cursor is always closed.
			cursor.close();
		}
	}

	/**
	 * Add a row to the table.
	 *
	 * @param table table name
	 * @param values New value of data
	 * @return ID of the new row for success. -1 for error.
	 */
	public long insert(String table, ContentValues values) {
		return getDB().insert(table, null, values);
	}

	/**
	 * Add a row to the table, throwing on error.
	 *
	 * @param table table name
	 * @param values New value of data
	 * @return ID of the new row
	 */
	public long insertOrThrow(String table, ContentValues values) {
		return getDB().insertOrThrow(table, null, values);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// The script is split on every ";" so each statement runs on its own, since execSQL takes
		// one statement. A ";" inside a literal or trigger body would split that statement as
		// well.
		for (String content : sql.split(";")) {
			if (content.trim().equals("")) {
				continue;
			}

			try {
				database.execSQL(content);
				Logger.d("execSQL: " + content);
			} catch (SQLException e) {
				// Rethrown so the creation is rolled back and runs again on the next open.
				Logger.e("Can not create the database table, [" + dbName + "]", e);
				throw e;
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		
	}

	/**
	 * Insert the row, or replace an existing row that conflicts with it.
	 * 
	 * @param table table name
	 * @param values ContentValues data
	 * @return ID of the row
	 */
	public long replace(String table, ContentValues values) {
		// SQLite INSERT OR REPLACE: a conflicting row is deleted and a new one inserted. Returns
		// -1 on error.
		return getDB().replace(table, null, values);
	}

	/**
	 * update target row.
	 *
	 * @param table table to update
	 * @param rowId ID of the row to be updated
	 * @param values ContentValues data
	 * @return number of target-rows
	 */
	public int update(String table, long rowId, ContentValues values) {
		return getDB().update(table, values, KEY_ID + "=" + rowId, null);
	}
}
