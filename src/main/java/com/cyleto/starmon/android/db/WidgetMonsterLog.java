/*
 * Links app widgets to user monsters through widget_monster_logs, which stores user_monster_id,
 * app_widget_id and ticket. populatedObject rebuilds a WidgetMonster from a joined row whose JSON
 * in column v comes from user_monster_logs, so every DAO read joins that table (a) with this one
 * (b) on user_monster_id. The BaseRecord overrides use the WidgetMonster given to
 * setWidgetMonster, which must be called before them. A widget whose monster has no row in
 * user_monster_logs is never returned by these reads, because the join drops it.
 */
package com.cyleto.starmon.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyleto.starmon.android.model.WidgetMonster;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.db.BaseRecord;

public class WidgetMonsterLog extends BaseRecord {

    public static final String TABLE_NAME = "widget_monster_logs";
    private static final String COL_USER_MONSTER_ID = "user_monster_id";
    private static final String COL_APP_WIDGET_ID = "app_widget_id";
    private static final String COL_TICKET = "ticket";

    /**
     * Read by getPrimarykey, getSecondaryCondition and toContentValues, so each fails until
     * setWidgetMonster has been called.
     */
    private WidgetMonster widgetMonster;

    public WidgetMonsterLog() {
        super(TABLE_NAME);
    }

    public String getPrimaryColumnName() {
        return COL_USER_MONSTER_ID;
    }

    public long getPrimarykey() {
        return widgetMonster.getUserMonsterId();
    }

    public String getSecondaryCondition() {
        return COL_USER_MONSTER_ID + "=" + widgetMonster.getUserMonsterId();
    }

    public void setWidgetMonster(WidgetMonster widgetMonster) {
        this.widgetMonster = widgetMonster;
    }

    public ContentValues toContentValuesWithoutV() {
        // Nothing is written to v by this record; the stored columns are the three put by
        // toContentValues.
        ContentValues values = new ContentValues();
        return values;
    }

    public ContentValues toContentValues() {
        ContentValues values = toContentValuesWithoutV();
        values.put(COL_USER_MONSTER_ID, widgetMonster.getUserMonsterId());
        values.put(COL_APP_WIDGET_ID, widgetMonster.getAppWidgetId());
        values.put(COL_TICKET, widgetMonster.getTicket());
        return values;
    }

    /**
     * Expects a joined row from the DAO. Both tables supply user_monster_id, but the join makes
     * the two values equal, so either column index gives the same id.
     */
    public static WidgetMonster populatedObject(Cursor c) {
        WidgetMonster widgetMonster = WidgetMonster.getInstance(c.getString(c
                .getColumnIndex("v")));
        widgetMonster.setUserMonsterId(c.getInt(c
                .getColumnIndex(COL_USER_MONSTER_ID)));
        widgetMonster.setAppWidgetId(c.getInt(c
                .getColumnIndex(COL_APP_WIDGET_ID)));
        widgetMonster.setTicket(c.getString(c
                .getColumnIndex(COL_TICKET)));
        return widgetMonster;
    }

    public static class WidgetMonsterLogDAO {
        public static WidgetMonster getWidgetMonster(long userMonsterId) {
            WidgetMonster widgetMonster = null;
            // The user monster id is bound as a parameter against b, and the join ties it to the
            // cached monster; the first row is used, or null when nothing matches.
            String query = "SELECT a.*, b.* FROM " + UserMonsterLog.TABLE_NAME + " a, "
                    + WidgetMonsterLog.TABLE_NAME + " b" + " WHERE " + "b." + COL_USER_MONSTER_ID + " = ?" + " AND"
                    + " a." + COL_USER_MONSTER_ID + " = " + "b." + COL_USER_MONSTER_ID;
            String selectionArgs[] = new String[]{Long.toString(userMonsterId)};
            Cursor cursor = BaseRecord.getDAO().getDB().rawQuery(query, selectionArgs);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    cursor.close();
                } else {
                    try {
                        cursor.moveToFirst();
                        widgetMonster = WidgetMonsterLog.populatedObject(cursor);
                    } finally {
                        cursor.close();
                    }
                }
            }
            return widgetMonster;
        }

        public static WidgetMonster getLastAddedWidgetMonster() {
            WidgetMonster widgetMonster = null;
            String query = "SELECT a.*, b.*"
                    + " FROM " + UserMonsterLog.TABLE_NAME + " a, " + WidgetMonsterLog.TABLE_NAME + " b"
                    + " WHERE a." + COL_USER_MONSTER_ID
                    + " = b." + COL_USER_MONSTER_ID;
            // Ordering by id descending with LIMIT 1 keeps the single row with the highest id.
            String sortOrder = "id DESC";
            Cursor cursor = BaseRecord.getDAO().getDB()
                    .rawQuery(query + " ORDER BY " + sortOrder + " LIMIT 1", null);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    cursor.close();
                } else {
                    try {
                        cursor.moveToFirst();
                        widgetMonster = WidgetMonsterLog.populatedObject(cursor);
                    } finally {
                        cursor.close();
                    }
                }
            }
            return widgetMonster;
        }

        public static WidgetMonster getWidgetMonsterByWidgetId(int widgetId) {
            WidgetMonster widgetMonster = null;
            // The same join, filtered by app_widget_id; if several rows share a widget id, only
            // the first one returned is used.
            String query = "SELECT a.*, b.* FROM " + UserMonsterLog.TABLE_NAME + " a, "
                    + WidgetMonsterLog.TABLE_NAME + " b" + " WHERE " + "b." + COL_APP_WIDGET_ID + " = ?" + " AND"
                    + " a." + COL_USER_MONSTER_ID + " = " + "b." + COL_USER_MONSTER_ID;
            String selectionArgs[] = new String[]{Integer.toString(widgetId)};
            Cursor cursor = BaseRecord.getDAO().getDB().rawQuery(query, selectionArgs);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    cursor.close();
                } else {
                    try {
                        cursor.moveToFirst();
                        widgetMonster = WidgetMonsterLog.populatedObject(cursor);
                    } finally {
                        cursor.close();
                    }
                }
            }
            return widgetMonster;
        }

        public static List<WidgetMonster> getWidgetMonsters() {
            List<WidgetMonster> widgetMonsters = null;
            String query = "SELECT a.*, b.* FROM " + UserMonsterLog.TABLE_NAME + " a, "
                    + WidgetMonsterLog.TABLE_NAME + " b" + " WHERE a."
                    + COL_USER_MONSTER_ID + " = " + "b." + COL_USER_MONSTER_ID;
            // No ORDER BY is given, so the list follows whatever order SQLite returns; a null
            // cursor gives null.
            Cursor cursor = BaseRecord.getDAO().getDB().rawQuery(query, null);
            if (cursor != null) {
                int count = cursor.getCount();
                widgetMonsters = new ArrayList<>(cursor.getCount());
                try {
                    for (int i = 0; i < count; i++) {
                        cursor.moveToPosition(i);
                        WidgetMonster widgetMonster = WidgetMonsterLog.populatedObject(cursor);
                        widgetMonsters.add(widgetMonster);
                    }
                } finally {
                    cursor.close();
                }
            }
            return widgetMonsters;
        }

        /**
         * Each widget id is deleted separately, and the count covers ids that removed at least one
         * row, not rows: for ids {3, 7} where only 3 exists the result is 1. A null array throws
         * NullPointerException in the loop.
         */
        public static int deleteWidgetMonstersByIds(int[] ids) {
            int returnVal = 0;
            for (int id : ids) {
                int numRowsAffected = BaseRecord.getDAO().getDB()
                        .delete(TABLE_NAME, COL_APP_WIDGET_ID + "=?", new String[]{Integer.toString(id)});
                if (numRowsAffected > 0) {
                    returnVal++;
                }
            }
            return returnVal;
        }
    }
}
