/*
 * Stores chat Message objects in message_detail_logs and reads one user's conversation back. A
 * record wraps one Message set by setMessage, and the BaseRecord overrides read from it, so it
 * must be set first. Each row keeps the message JSON in column v, with user_id, receiver_id and
 * send_time beside it, and populatedObject rebuilds a Message from v and id. Every DAO query
 * matches rows where the user is either sender or receiver and orders by the id column, so ids act
 * as the message order: getLastMessage takes the highest, getMessages the lowest 100, and the
 * after and before methods page forward and backward from a known id.
 */
package com.cyleto.starmon.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyleto.starmon.android.model.Message;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.db.BaseRecord;

public class MessageDetailLog extends BaseRecord {

    public static final String TABLE_NAME = "message_detail_logs";
    private static final String COL_ID = "id";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_RECEIVER_ID = "receiver_id";
    private static final String COL_SEND_TIME = "send_time";

    /**
     * Dereferenced by getPrimarykey and both toContentValues methods, so setMessage must come
     * first.
     */
    private Message message;

    public MessageDetailLog() {
        super(TABLE_NAME);
    }

    @Override
    public String getPrimaryColumnName() {
        return COL_ID;
    }

    @Override
    public long getPrimarykey() {
        return message.getId();
    }

    @Override
    public String getSecondaryCondition() {
        // Returns null, giving BaseRecord no secondary condition for this table, unlike
        // MessageBoxLog.
        return null;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    /**
     * Needs columns v and id in the cursor; each DAO query here selects all columns.
     */
    public static Message populatedObject(Cursor c) {
        Message message = new Message();
        message.setJSONString(c.getString(c.getColumnIndex("v")));
        message.setId(c.getLong(c.getColumnIndex(COL_ID)));
        return message;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = toContentValuesWithoutV();
        values.put("v", message.getJSONString());
        return values;
    }

    @Override
    public ContentValues toContentValuesWithoutV() {
        ContentValues values = new ContentValues();
        values.put(COL_USER_ID, message.getUserId());
        values.put(COL_RECEIVER_ID, message.getReceiverId());
        values.put(COL_SEND_TIME, message.getSendTime());
        return values;
    }

    public static class MessageDetailLogDAO {
        public static Message getLastMessage(String userId) {
            Message message = null;
            // The same user id fills both placeholders, so messages the user sent and received
            // both match.
            String selection = COL_USER_ID + " = ?" + " OR "
                    + COL_RECEIVER_ID + " = ?";
            String[] selectionArgs = new String[]{String.valueOf(userId), String.valueOf(userId)};
            // Descending id with limit 1 picks the newest matching message; null is returned when
            // none matches or there is no cursor.
            String sortOrder = COL_ID + " DESC";
            Cursor cursor = BaseRecord.getDAO().getDB()
                    .query(TABLE_NAME, null, selection, selectionArgs, null, null, sortOrder, String.valueOf(1));
            if (cursor != null) {
                try {
                    if (cursor.getCount() != 0) {
                        cursor.moveToPosition(0);
                        message = MessageDetailLog.populatedObject(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
            return message;
        }

        public static List<Message> getMessages(String userId) {
            List<Message> messages = null;
            String selection = COL_USER_ID + " = ?" + " OR "
                    + COL_RECEIVER_ID + " = ?";
            String[] selectionArgs = new String[]{String.valueOf(userId), String.valueOf(userId)};
            // Ascending order with limit 100 yields the oldest 100 matches, not the latest: for
            // ids 1 to 150 the list holds 1 to 100.
            String sortOrder = COL_ID + " ASC";
            Cursor cursor = BaseRecord.getDAO().getDB()
                    .query(TABLE_NAME, null, selection, selectionArgs, null, null, sortOrder, String.valueOf(100));
            // A null cursor leaves the result null rather than an empty list, so callers must
            // handle both.
            if (cursor != null) {
                final int count = cursor.getCount();
                messages = new ArrayList<>(cursor.getCount());
                try {
                    for (int i = 0; i < count; i++) {
                        cursor.moveToPosition(i);
                        Message message = MessageDetailLog.populatedObject(cursor);
                        messages.add(message);
                    }
                } finally {
                    cursor.close();
                }
            }
            return messages;
        }

        public static List<Message> getMessagesAfterId(String userId, long id) {
            List<Message> messages = null;
            // The parentheses make the id bound apply to both the sender and the receiver match;
            // without them, rows matched by user_id would skip the id bound.
            String selection = "(" + COL_USER_ID + " = ?"
                    + " OR " + COL_RECEIVER_ID + " = ?) AND " + COL_ID + " > " + id;
            String[] selectionArgs = new String[]{String.valueOf(userId), String.valueOf(userId)};
            String sortOrder = COL_ID + " ASC";
            Cursor cursor = BaseRecord.getDAO().getDB()
                    .query(TABLE_NAME, null, selection, selectionArgs, null, null, sortOrder);
            if (cursor != null) {
                final int count = cursor.getCount();
                messages = new ArrayList<>(cursor.getCount());
                try {
                    for (int i = 0; i < count; i++) {
                        cursor.moveToPosition(i);
                        Message message = MessageDetailLog.populatedObject(cursor);
                        messages.add(message);
                    }
                } finally {
                    cursor.close();
                }
            }
            return messages;
        }

        /**
         * Returns the at most 10 messages just below the given id, in ascending id order.
         * Returns null when there is no cursor.
         */
        public static List<Message> getMessagesBeforeId(String userId, long id) {
            List<Message> messages = null;
            String selection = "(" + COL_USER_ID + " = ?"
                    + " OR " + COL_RECEIVER_ID + " = ?) AND " + COL_ID + " < " + id;
            String[] selectionArgs = new String[]{String.valueOf(userId), String.valueOf(userId)};
            // Newest first, so the limit keeps the ten nearest the id; each is put at the front.
            String sortOrder = COL_ID + " DESC";
            Cursor cursor = BaseRecord.getDAO().getDB()
                    .query(TABLE_NAME, null, selection, selectionArgs, null, null, sortOrder, String.valueOf(10));
            if (cursor != null) {
                final int count = cursor.getCount();
                messages = new ArrayList<>(cursor.getCount());
                try {
                    for (int i = 0; i < count; i++) {
                        cursor.moveToPosition(i);
                        Message message = MessageDetailLog.populatedObject(cursor);
                        // Inserting each row at index 0 reverses the descending cursor: rows 49,
                        // 48, ..., 40 below id 50 end up as 40 to 49.
                        messages.add(0, message);
                    }
                } finally {
                    cursor.close();
                }
            }
            return messages;
        }
    }
}
