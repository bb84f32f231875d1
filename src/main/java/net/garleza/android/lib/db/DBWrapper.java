/*
 * Wraps an SQLiteDatabase and forwards calls to it. When the app config reports debuggable,
 * delete, insert, insertOrThrow, replace, replaceOrThrow and single-argument execSQL are timed and
 * logged under the tag "SQL", and beginTransaction/endTransaction log the transaction's span.
 * Queries, updates and most other calls pass straight through untimed. The listener,
 * conflict-algorithm and yield methods throw UnsupportedOperationException instead of forwarding.
 */
package net.garleza.android.lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.database.sqlite.SQLiteTransactionListener;

import java.util.Locale;
import java.util.Map;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.Logger;

public class DBWrapper {

    /**
     * Read once, when the class is first loaded, so BaseApplication.getBaseApplicationContext()
     * must already return a context with a config by then; later config changes do not reach it.
     */
    private static final boolean isDebuggable = BaseApplication.getBaseApplicationContext().getConfig().isDebuggable();

    /**
     * Threshold in milliseconds: anything longer is logged at warning level, anything up to and
     * including it at debug level.
     */
    public final int EXCUTE_WARNING_LIMIT = 50; // ms
    protected SQLiteDatabase delegator;
    /**
     * Start of the latest beginTransaction, set only when debuggable; a nested begin overwrites
     * the outer start, so the next endTransaction measures from the inner one.
     */
    private long beginTransactionAt;

    public DBWrapper(SQLiteDatabase sqLiteDatabase) {
        this.delegator = sqLiteDatabase;
    }

    /**
     * Logs elapsed time plus the given SQL text; for example, a start 73 ms ago gives the warning
     * "[73ms] DELETE FROM t WHERE _id=5", while exactly 50 ms stays at debug because the
     * comparison is strict.
     */
    private void printLog(String sql , long startTimeMillis) {
        long diffTimeMillis = System.currentTimeMillis() - startTimeMillis;
        if (diffTimeMillis > EXCUTE_WARNING_LIMIT) {
            Logger.wt("SQL", String.format("[%sms] %s", diffTimeMillis, sql));
        } else {
            Logger.dt("SQL", String.format("[%sms] %s", diffTimeMillis, sql));
        }
    }

    public void acquireReference() {
        delegator.acquireReference();
    }

    public void beginTransaction() {
        // The start time is taken before delegating, so the measured span includes the begin call
        // itself.
        if (isDebuggable) {
            this.beginTransactionAt = System.currentTimeMillis();
            Logger.dt("SQL", "++beginTransaction");
        }
        delegator.beginTransaction();
    }

    public void beginTransactionWithListener(SQLiteTransactionListener sqLiteTransactionListener) {
        throw new UnsupportedOperationException("beginTransactionWithListener");
    }

    public void close() {
        delegator.close();
    }

    public SQLiteStatement compileStatement(String sql) {
        return delegator.compileStatement(sql);
    }

    /**
     * startTimeMillis stays 0 when not debuggable, but it is then never read; the logged statement
     * is rebuilt from the arguments, so a null whereClause shows as "WHERE null".
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        long startTimeMillis = 0;
        if (isDebuggable) startTimeMillis = System.currentTimeMillis();
        int rowCount = delegator.delete(table, whereClause, whereArgs);
        if (isDebuggable) printLog(String.format("DELETE FROM %s WHERE %s", table, whereClause), startTimeMillis);
        return rowCount;
    }

    public void endTransaction() {
        if (isDebuggable) {
            // Measured before delegating, so the commit or rollback work of the underlying
            // endTransaction is not counted.
            long diff = System.currentTimeMillis() - beginTransactionAt;
            if (diff > EXCUTE_WARNING_LIMIT) {
                Logger.wt("SQL", String.format("--endTransaction [%sms]", diff));
            } else {
                Logger.dt("SQL", String.format("--endTransaction [%sms]", diff));
            }
        }
        delegator.endTransaction();
    }

    @Override
    public boolean equals(Object obj) {
        return delegator.equals(obj);
    }

    public void execSQL(String sql) {
        long startTimeMillis = 0;
        if (isDebuggable) startTimeMillis = System.currentTimeMillis();
        delegator.execSQL(sql);
        if (isDebuggable) printLog(sql, startTimeMillis);
    }

    /**
     * Unlike the single-argument execSQL, this overload is neither timed nor logged.
     */
    public void execSQL(String sql, Object[] bindArgs) {
        delegator.execSQL(sql, bindArgs);
    }

    public long getMaximumSize() {
        return delegator.getMaximumSize();
    }

    public long getPageSize() {
        return delegator.getPageSize();
    }

    /**
     * Returns the wrapped database itself; calls made on it bypass the timing and the
     * unsupported-operation exceptions.
     */
    public SQLiteDatabase getSqliteDatabase() {
        return delegator;
    }

    public Map<String, String> getSyncedTables() {
        return delegator.getSyncedTables();
    }

    public int getVersion() {
        return delegator.getVersion();
    }

    @Override
    public int hashCode() {
        // Hashes the same as the wrapped database.
        return delegator.hashCode();
    }

    public boolean inTransaction() {
        return delegator.inTransaction();
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        long startTimeMillis = 0;
        if (isDebuggable) startTimeMillis = System.currentTimeMillis();
        long rowId = delegator.insert(table, nullColumnHack, values);
        // The logged text comes from the ContentValues' string form, not the statement SQLite ran,
        // and it is written even when insert returns -1.
        if (isDebuggable) printLog(String.format("INSERT INTO %s VALUES %s", table, values), startTimeMillis);
        return rowId;
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        long startTimeMillis = 0;
        if (isDebuggable) startTimeMillis = System.currentTimeMillis();
        // If insertOrThrow throws, no log line is written, because printLog only runs after the
        // delegated call returns.
        long rowId = delegator.insertOrThrow(table, nullColumnHack, values);
        if (isDebuggable) printLog(String.format("INSERT INTO %s VALUES %s", table, values), startTimeMillis);
        return rowId;
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm) {
        throw new UnsupportedOperationException("insertWithOnConflict");
    }

    public boolean isDbLockedByCurrentThread() {
        return delegator.isDbLockedByCurrentThread();
    }

    public boolean isDbLockedByOtherThreads() {
        return delegator.isDbLockedByOtherThreads();
    }

    public boolean isOpen() {
        return delegator.isOpen();
    }

    public boolean isReadOnly() {
        return delegator.isReadOnly();
    }

    public void markTableSyncable(String table, String deletedTable) {
        delegator.markTableSyncable(table, deletedTable);
    }

    public void markTableSyncable(String table, String foreignKey, String updateTable) {
        delegator.markTableSyncable(table, foreignKey, updateTable);
    }

    public boolean needUpgrade(int newVersion) {
        return delegator.needUpgrade(newVersion);
    }

    /**
     * Queries are forwarded as-is, with no timing or logging; the caller owns the returned Cursor
     * and must close it.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return delegator.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return delegator.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return delegator.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor queryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return delegator.queryWithFactory(cursorFactory, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return delegator.rawQuery(sql, selectionArgs);
    }

    public Cursor rawQueryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, String sql, String[] selectionArgs, String editTable) {
        return delegator.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable);
    }

    public void releaseReference() {
        delegator.releaseReference();
    }

    public void releaseReferenceFromContainer() {
        delegator.releaseReferenceFromContainer();
    }

    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        long startTimeMillis = 0;
        if (isDebuggable) startTimeMillis = System.currentTimeMillis();
        long rowId = delegator.replace(table, nullColumnHack, initialValues);
        // Only the logging is guarded: a failure while formatting or writing the log line is
        // logged as an error and the row ID is still returned, whereas anything thrown by the
        // delegated replace is outside the try.
        try {
            if (isDebuggable) printLog(String.format("INSERT OR REPLACE INTO %s VALUES %s", table, initialValues), startTimeMillis);
        } catch (Exception e) {
            Logger.e(e);
        }
        return rowId;
    }

    public long replaceOrThrow(String table, String nullColumnHack, ContentValues initialValues) {
        // Same pattern as replace, but the delegated call throws on failure, so nothing is logged
        // in that case.
        long startTimeMills = 0;
        if (isDebuggable) startTimeMills = System.currentTimeMillis();
        long rowId = delegator.replaceOrThrow(table, nullColumnHack, initialValues);
        try {
            if (isDebuggable) printLog(String.format("INSERT OR REPLACE INTO %s VALUES %s", table, initialValues), startTimeMills);
        } catch (Exception e) {
            Logger.e(e);
        }
        return rowId;
    }

    public void setLocale(Locale locale) {
        delegator.setLocale(locale);
    }

    public void setLockingEnabled(boolean lockingEnabled) {
        delegator.setLockingEnabled(lockingEnabled);
    }

    public long setMaximumSize(long numBytes) {
        return delegator.setMaximumSize(numBytes);
    }

    public void setPageSize(long numBytes) {
        delegator.setPageSize(numBytes);
    }

    public void setTransactionSuccessful() {
        delegator.setTransactionSuccessful();
    }

    public void setVersion(int version) {
        delegator.setVersion(version);
    }

    @Override
    public String toString() {
        return delegator.toString();
    }

    /**
     * Updates are not timed or logged, unlike delete and insert.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return delegator.update(table, values, whereClause, whereArgs);
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        // This method and the yield methods below refuse the call with
        // UnsupportedOperationException rather than forwarding it.
        throw new UnsupportedOperationException("updateWithOnConflict");
    }

    public boolean yieldIfContended() {
        throw new UnsupportedOperationException("yieldIfContended");

    }

    public boolean yieldIfContendedSafely() {
        throw new UnsupportedOperationException("yieldIfContendedSafely");
    }

    public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) {
        throw new UnsupportedOperationException("yieldIfContendedSafely");
    }
}
