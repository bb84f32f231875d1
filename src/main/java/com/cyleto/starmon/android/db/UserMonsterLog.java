/*
 * Caches UserMonster objects in user_monster_logs, keyed by user_monster_id, with the monster's
 * JSON in column v. A record wraps one UserMonster set through setUserMonster, which must happen
 * before BaseRecord uses the overrides. The DAO can clear the table, insert a list one record at a
 * time, and read one monster or all of them back; WidgetMonsterLog joins against this table to get
 * the JSON for its widgets.
 */
package com.cyleto.starmon.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyleto.starmon.android.model.UserMonster;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.db.BaseRecord;
import net.garleza.android.lib.util.Logger;

public class UserMonsterLog extends BaseRecord {

	public static final String TABLE_NAME = "user_monster_logs";
	private static final String COL_USER_MONSTER_ID = "user_monster_id";

	private UserMonster userMonster;

	public UserMonsterLog() {
		super(TABLE_NAME);
	}

	public String getPrimaryColumnName() {
		return COL_USER_MONSTER_ID;
	}

	public long getPrimarykey() {
		return userMonster.getUserMonsterId();
	}

	public String getSecondaryCondition() {
		// The condition is built from the numeric id, e.g. id 42 gives user_monster_id=42.
		return COL_USER_MONSTER_ID + "=" + userMonster.getUserMonsterId();
	}

	public void setUserMonster(UserMonster userMonster) {
		this.userMonster = userMonster;
	}

	public ContentValues toContentValuesWithoutV() {
		// Left empty here: the key and v are only added by toContentValues.
		ContentValues values = new ContentValues();
		return values;
	}

	public ContentValues toContentValues() {
		ContentValues values = toContentValuesWithoutV();
		values.put(COL_USER_MONSTER_ID, userMonster.getUserMonsterId());
		values.put("v", userMonster.toJson());
		return values;
	}

	public static UserMonster populatedObject(Cursor c) {
		// The monster is built from the JSON in v, then the id column overrides its user monster
		// id; getInt narrows the stored value to an int.
		UserMonster userMonster = UserMonster.getInstance(c.getString(c
				.getColumnIndex("v")));
		userMonster.setUserMonsterId(c.getInt(c
				.getColumnIndex(COL_USER_MONSTER_ID)));
		return userMonster;
	}

	public static class UserMonsterLogDAO {
		public static int executeDeleteUserMonsterLog() {
			// A null where-clause deletes every row; the return value is the number deleted.
			return BaseRecord.getDAO().getDB().delete(TABLE_NAME, null, null);
		}

		/**
		 * Returns how many inserts succeeded; a null or empty list gives 0. A failing insert is
		 * logged and skipped, so the remaining monsters are still tried.
		 */
		public static int executeInsertAllMonsters(List<UserMonster> results) {
			int returnVal = 0;
			if (results != null && results.size() != 0) {
				for (UserMonster userMonster : results) {
					UserMonsterLog userMonsterLog = new UserMonsterLog();
					userMonsterLog.setUserMonster(userMonster);
					try {
						if (userMonsterLog.createOrThrow() > 0)
							returnVal++;
					} catch (Exception e) {
						Logger.e(e);
					}
				}
			}
			return returnVal;
		}

		public static UserMonster getUserMonster(long userMonsterId) {
			UserMonster userMonster = null;
			String selection = COL_USER_MONSTER_ID + " = " + userMonsterId;
			Cursor cursor = BaseRecord.getDAO().getDB()
					.query(TABLE_NAME, null, selection, null, null, null, String.valueOf(1));
			if (cursor != null) {
				// An empty result closes the cursor and leaves the result null.
				if (cursor.getCount() == 0) {
					cursor.close();
				} else {
					try {
						cursor.moveToFirst();
						userMonster = UserMonsterLog.populatedObject(cursor);
					} finally {
						cursor.close();
					}
				}
			}
			return userMonster;
		}

		public static List<UserMonster> getUserMonsters() {
			List<UserMonster> userMonsters = null;
			// Highest user_monster_id first; a null cursor makes the method return null instead of
			// a list.
			String sortOrder = COL_USER_MONSTER_ID + " DESC";
			Cursor cursor = BaseRecord.getDAO().getDB()
					.query(TABLE_NAME, null, null, null, null, null, sortOrder);
			if (cursor != null) {
				final int count = cursor.getCount();
				userMonsters = new ArrayList<>(cursor.getCount());
				try {
					for (int i = 0; i < count; i++) {
						cursor.moveToPosition(i);
						UserMonster userMonster = UserMonsterLog.populatedObject(cursor);
						userMonsters.add(userMonster);
					}
				} finally {
					cursor.close();
				}
			}
			return userMonsters;
		}
	}
}
