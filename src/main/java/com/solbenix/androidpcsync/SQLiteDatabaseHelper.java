/*
 * Wraps one Android SQLiteDatabase, and most methods pass their call straight to it.
 * openOrCreateDatabase opens the file and attaches it through setDatabase. The database field
 * stays null until setDatabase runs, so it must be called before any forwarding method. The public
 * encryption flag is read by useEncryption and reset to false each time a database is attached.
 */
package com.solbenix.androidpcsync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Locale;

public class SQLiteDatabaseHelper {
	/**
	 * Public and writable, but setDatabase forces it back to false, so any true value must be set
	 * again after each setDatabase.
	 */
	public boolean m_bUseEncryption= false;
	/**
	 * Public because SQLiteQueryBuilderHelper.query reads it directly. Forwarding methods called
	 * while it is still null throw NullPointerException.
	 */
	public SQLiteDatabase mySqlDatabase= null;
	
	public SQLiteDatabaseHelper() {}
	
	public static SQLiteDatabaseHelper openOrCreateDatabase(String sDatabasePath, 
			SQLiteDatabase.CursorFactory factory) {
		SQLiteDatabaseHelper database= new SQLiteDatabaseHelper();
		// The wrapped SQLiteDatabase call creates the file if it is absent, and setDatabase then
		// leaves the flag false.
		database.setDatabase(SQLiteDatabase.openOrCreateDatabase(sDatabasePath, factory));
		return database;
	}
	
	public boolean useEncryption() {
		return m_bUseEncryption;
	}
	
	public void setDatabase(SQLiteDatabase database) {
		mySqlDatabase= database;
		m_bUseEncryption= false;	
	}
	
	public void close() { mySqlDatabase.close();}
	
	public void setLocale(Locale locale) { mySqlDatabase.setLocale(locale); }
	
	public void execSQL(String sSQL) { mySqlDatabase.execSQL(sSQL); }

	public void execSQL(String sql, String[] params) {
		mySqlDatabase.execSQL(sql, params);
	}
	
	public SQLiteStatement compileStatement(String sSQL) throws SQLException {
		return mySqlDatabase.compileStatement(sSQL);
	}
	
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return mySqlDatabase.rawQuery(sql, selectionArgs);
	}
	
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mySqlDatabase.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mySqlDatabase.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return mySqlDatabase.delete(table, whereClause, whereArgs);
	}
	
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return mySqlDatabase.query(table, columns, selection, selectionArgs, groupBy, having,
		                 orderBy, limit);
		
	}
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
		return mySqlDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	/**
	 * Use the usual order: beginTransaction, then setTransactionSuccessful once the work succeeds,
	 * then endTransaction in a finally block. If endTransaction runs without the success mark, the
	 * work is rolled back.
	 */
	public void beginTransaction() { mySqlDatabase.beginTransaction();}
	public void endTransaction() {mySqlDatabase.endTransaction();}
	public void setTransactionSuccessful() {
		mySqlDatabase.setTransactionSuccessful();
	}
	public boolean inTransaction() {return mySqlDatabase.inTransaction();}

	public boolean isOpen() {
		return mySqlDatabase.isOpen();
	}
		
	/**
	 * Drops one reference held on the wrapped SQLiteDatabase object.
	 */
	public void releaseReference() {
		mySqlDatabase.releaseReference();
	}
}
