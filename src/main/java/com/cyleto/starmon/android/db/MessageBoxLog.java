/*
 * Maps MessageBox objects to rows of the message_box_logs table and back. A record wraps one
 * MessageBox set through setMessageBox, and the BaseRecord overrides read the id, the user_id
 * condition and the column values from it, so the box must be set before any of them is called.
 * The box's JSON text is stored in column v beside user_id and last_updated_time, and
 * populatedObject rebuilds a box from that JSON plus the id column. The nested DAO reads through
 * the shared database from BaseRecord.getDAO(), ordering by last_updated_time with the newest
 * first.
 */
package com.cyleto.starmon.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyleto.starmon.android.model.MessageBox;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.db.BaseRecord;

public class MessageBoxLog extends BaseRecord {

    public static final String TABLE_NAME = "message_box_logs";
    private static final String COL_ID = "id";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_LAST_UPDATED_TIME = "last_updated_time";

    /**
     * The box this record writes; getPrimarykey, getSecondaryCondition and both toContentValues
     * methods dereference it, so each throws NullPointerException until setMessageBox has been
     * called.
     */
    private MessageBox messageBox;

    public MessageBoxLog() {
        super(TABLE_NAME);
    }

    @Override
    public String getPrimaryColumnName() {
        return COL_ID;
    }

    @Override
    public long getPrimarykey() {
        return messageBox.getId();
    }

    @Override
    public String getSecondaryCondition() {
        // Builds a literal condition by wrapping the user id in single quotes, e.g. user u1 gives
        // user_id = 'u1'.
        return COL_USER_ID + " = '" + messageBox.getUserId() + "'";
    }

    public void setMessageBox(MessageBox messageBox) {
        this.messageBox = messageBox;
    }

    /**
     * The cursor must include columns v and id, so it should come from a query over all columns,
     * as the DAO methods use.
     */
    public static MessageBox populatedObject(Cursor c) {
        MessageBox messageBox = new MessageBox();
        messageBox.setJSONString(c.getString(c.getColumnIndex("v")));
        messageBox.setId(c.getLong(c.getColumnIndex(COL_ID)));
        return messageBox;
    }

    @Override
    public ContentValues toContentValues() {
        // The full set is the set without v plus the box's JSON text stored under v.
        ContentValues values = toContentValuesWithoutV();
        values.put("v", messageBox.getJSONString());
        return values;
    }

    @Override
    public ContentValues toContentValuesWithoutV() {
        ContentValues values = new ContentValues();
        values.put(COL_USER_ID, messageBox.getUserId());
        values.put(COL_LAST_UPDATED_TIME, messageBox.getLastUpdatedTime());
        return values;
    }

    public static class MessageBoxLogDAO {
        /**
         * Unlike the other lookups in this document, returns an empty list rather than null when
         * the query gives no cursor.
         */
        public static List<MessageBox> getAllMessageBoxes() {
            List<MessageBox> listMessageBoxs = null;
            String sortOrder = COL_LAST_UPDATED_TIME + " DESC";
            Cursor cursor = BaseRecord.getDAO().getDB().query(TABLE_NAME, null, null, null, null, null, sortOrder);
            if (cursor == null) {
                listMessageBoxs = new ArrayList<>();
            } else {
                final int count = cursor.getCount();
                listMessageBoxs = new ArrayList<>(cursor.getCount());
                try {
                    // Rows are read by position, so the list keeps the query's newest-first order.
                    for (int i = 0; i < count; i++) {
                        cursor.moveToPosition(i);
                        MessageBox messageBox = MessageBoxLog.populatedObject(cursor);
                        listMessageBoxs.add(messageBox);
                    }
                } finally {
                    cursor.close();
                }
            }
            return listMessageBoxs;
        }

        /**
         * Returns only the most recently updated box for the user (limit 1), or null when there is
         * no match or no cursor.
         */
        public static MessageBox getMessageBox(String userId) {
            MessageBox messageBox = null;
            String selection = COL_USER_ID + " = ?";
            String[] selectionArgs = new String[]{String.valueOf(userId)};
            String sortOrder = COL_LAST_UPDATED_TIME + " DESC";
            Cursor cursor = BaseRecord.getDAO().getDB()
                    .query(TABLE_NAME, null, selection, selectionArgs, null, null, sortOrder, String.valueOf(1));
            if (cursor != null) {
                try {
                    if (cursor.getCount() != 0) {
                        cursor.moveToPosition(0);
                        messageBox = MessageBoxLog.populatedObject(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
            return messageBox;
        }

        public static boolean hasChatRoom(String userId) {
            String selection = COL_USER_ID + " = ?";
            String[] selectionArgs = new String[]{String.valueOf(userId)};
            String sortOrder = COL_LAST_UPDATED_TIME + " DESC";
            Cursor cursor = BaseRecord.getDAO().getDB()
                    .query(TABLE_NAME, null, selection, selectionArgs, null, null, sortOrder);
            if (cursor != null) {
                try {
                    // Only the row count matters; finally closes the cursor even as the result is
                    // returned.
                    return (cursor.getCount() > 0);
                } finally {
                    cursor.close();
                }
            }
            return false;
        }
    }
}
