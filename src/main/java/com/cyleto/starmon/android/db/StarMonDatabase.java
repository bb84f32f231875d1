/*
 * Holds the app's single SQLite database, built on BaseDBAdapter from the schema resource
 * R.raw.database. getInstance lazily creates the adapter, opens a writable database wrapped in
 * DBWrapper and registers the adapter as a disposable resource with the application; dispose
 * closes the wrapper and clears the singleton, so the next getInstance reopens it. onUpgrade
 * reapplies onCreate and then migrates widget_monster_logs from older versions before handing off
 * to the base upgrade.
 */
package com.cyleto.starmon.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cyleto.starmon.android.R;

import java.io.IOException;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.common.Disposable;
import net.garleza.android.lib.db.BaseDBAdapter;
import net.garleza.android.lib.db.DBWrapper;
import net.garleza.android.lib.util.Logger;

public class StarMonDatabase extends BaseDBAdapter implements Disposable {

	public static final String DB_NAME = "net.garleza.starmonster1.db";
	private static final int DB_VERSION = 3;
	/**
	 * Shared across threads and replaced whenever it is missing or its wrapper is absent or
	 * closed.
	 */
	private static StarMonDatabase instance;

	private StarMonDatabase(Context context, String dbName, int version, int dbSchemeResourceID) throws IOException {
		super(context, dbName, version, dbSchemeResourceID);
	}

	public static StarMonDatabase getInstance() {
		// Double-checked: the outer test skips locking on the common path, and the inner test
		// under the lock stops two threads from both building an instance.
		if (instance == null || instance.dbWrapper == null || !instance.dbWrapper.isOpen()) {
			synchronized (StarMonDatabase.class) {
				if (instance == null || instance.dbWrapper == null || !instance.dbWrapper.isOpen()) {
					try {
						instance = new StarMonDatabase(BaseApplication.getBaseApplicationContext(),
								DB_NAME, DB_VERSION, R.raw.database);
						try {
							instance.dbWrapper = new DBWrapper(instance.getWritableDatabase());
							BaseApplication.getBaseApplicationContext().addDisposableResource(instance);
						} catch (SQLiteException e) {
							Logger.e("Could not create and/or open the database [ " + DB_NAME
									+ " ] that will be used for reading and writing.", e);
							// Close the wrapper and drop the instance
							try {
								if (instance != null && instance.dbWrapper != null) {
									instance.dbWrapper.close();
								}
							} catch (Exception e2) {

							}
							// Dropping the instance after a failed open makes this call return
							// null and lets the next call retry.
							instance = null;
						}
					} catch (Exception e) {
						// Exceptions from the constructor, which declares IOException, are only
						// logged, so getInstance can return null.
						Logger.e(e);
					}
				}
			}
		}
		return instance;
	}

	public void dispose() {
		Logger.i("Closing the database [ " + DB_NAME + " ].");
		if (dbWrapper != null)
			try {
				dbWrapper.close();
			} catch (Exception e) {
				Logger.e(e);
			}
		// Clearing the field makes getInstance build a fresh adapter instead of handing back a
		// closed one.
		instance = null;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
		if (db.needUpgrade(newVersion)) {
			// Cases fall through with no break, so every step from the old version onward runs in
			// order: a version 1 database gets column v added and then the version 2 table
			// rebuild.
			switch (oldVersion) {
				case 1:
					db.execSQL("ALTER TABLE widget_monster_logs ADD COLUMN v TEXT");
				case 2:
					// The table is rebuilt by renaming it, creating the new layout and copying
					// user_monster_id, app_widget_id and ticket; other columns, v included, are
					// not carried over, and AUTOINCREMENT assigns new ids.
					db.execSQL("ALTER TABLE widget_monster_logs RENAME TO widget_monster_logs_origin;");
					db.execSQL("CREATE TABLE IF NOT EXISTS widget_monster_logs (\n"
							+ "  id INTEGER PRIMARY KEY AUTOINCREMENT,\n"
							+ "  user_monster_id INTEGER UNIQUE NOT NULL,\n"
							+ "  app_widget_id INTEGER NOT NULL,\n"
							+ "  ticket TEXT\n"
							+ ");");
					db.execSQL("INSERT INTO widget_monster_logs(user_monster_id, app_widget_id, ticket)\n"
							+ "SELECT user_monster_id, app_widget_id, ticket FROM widget_monster_logs_origin;");
					db.execSQL("DROP TABLE IF EXISTS widget_monster_logs_origin;");
				default:
					Logger.d("Database Upgraded Complete");
					super.onUpgrade(db, oldVersion, newVersion);
			}
		} else {
			Logger.d("Database Upgraded Complete");
			super.onUpgrade(db, oldVersion, newVersion);
		}
	}
}
