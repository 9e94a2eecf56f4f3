/*
 * Wraps one SQLiteQueryBuilder. Callers set tables and an optional projection map first. The query
 * methods then run the built SQL against the database held by an SQLiteDatabaseHelper. buildQuery
 * and buildUnionQuery return SQL text without running it.
 */
package com.solbenix.androidpcsync;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.Map;

public class SQLiteQueryBuilderHelper {
	protected boolean m_bUseEncryption= false;
	protected SQLiteQueryBuilder m_qb= null;

	public SQLiteQueryBuilderHelper(boolean bUseEncryption) {
		m_bUseEncryption= bUseEncryption;
		// Each instance owns its own builder, so the tables and projection map set on it apply to
		// every later query or build from this instance.
		m_qb= new SQLiteQueryBuilder();
	}

	public void setTables(String inTables) {
		m_qb.setTables(inTables);
	}

	public void setProjectionMap(Map<String, String> columnMap) {
		m_qb.setProjectionMap(columnMap);
	}

	public Cursor query(SQLiteDatabaseHelper db, String[] projectionIn, String selection, String[] selectionArgs, String groupBy,
			String having, String sortOrder, String limit) {

		// Reads the helper's public database field, so that helper must already hold an open
		// database.
		return m_qb.query(db.mySqlDatabase, projectionIn, selection, selectionArgs, groupBy,
				having, sortOrder, limit);

	}
	
	public Cursor query(SQLiteDatabaseHelper db, String[] projectionIn, String selection, String[] selectionArgs, String groupBy,
            String having, String sortOrder) {
		return m_qb.query(db.mySqlDatabase, projectionIn, selection, selectionArgs, groupBy,
				having, sortOrder);
	}
	
	/**
	 * The subQueries are SQL strings, for example from buildQuery, which this joins into one union
	 * statement with an optional order and limit.
	 */
	public String buildUnionQuery(String[] subQueries, String sortOrder, String limit) {
		return m_qb.buildUnionQuery(subQueries, sortOrder, limit);
	}
	
	public String buildQuery(String[] projectionIn, String selection, String groupBy, 
			String having, String sortOrder, String limit) {
		return m_qb.buildQuery(projectionIn, selection, groupBy, having, sortOrder, limit);
	}
}
