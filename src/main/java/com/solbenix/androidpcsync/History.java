/*
 * Defines the history table and the static helpers that query, insert, update, delete and match
 * its records through the shared DejaLink.sClSqlDatabase, which must be set before any call. The
 * getHistory overloads all end in the seven-argument version, which picks the tables (plain,
 * joined with categories, or joined with contacts), builds a projection map, stores the query in
 * m_cLastQueryInfo and runs it through SQLiteQueryBuilderHelper. The filter-level overload turns
 * category and privacy choices into a parameterized selection first. findDuplicates builds an AND
 * of whichever identifying fields are present, and delete reads a record's contact ids before
 * removing it so those contacts can be refreshed.
 */
package com.solbenix.androidpcsync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementing BaseColumns supplies _ID, which serves as the autoincrement key column.
 */
public class History implements BaseColumns
{
	private static final String TAG = "History";
	
	/**
	 * Used both as the table name and as the prefix that qualifies columns in joined queries.
	 */
	public static final String TABLE_NAME = "history";	
	
	/////////////////////////////
	// Field names
	public static final String FIELD_AUTOID				= History._ID;
	/**
	 * Each field constant is a column name from createTableStr; FIELD_DELETED and FIELD_RECORDTYPE
	 * are columns that FIELDS_ALL does not include.
	 */
	public static final String FIELD_WIRELESSID			= "wirelessID";
	public static final String FIELD_CATEGORY			= "category";
	public static final String FIELD_MULTICATEGORY		= "multiCategory";
	public static final String FIELD_SUBJECT			= "subject";
	public static final String FIELD_TYPE				= "type";
	public static final String FIELD_NOTE				= "note";
	public static final String FIELD_DURATION			= "duration";
	public static final String FIELD_TIMESTAMP			= "timeStamp";
	public static final String FIELD_MODIFIED_PC 		= "modifiedPC";
	public static final String FIELD_MODIFIED_HH 		= "modifiedHH";
	public static final String FIELD_PRIVATE			= "private";
	public static final String FIELD_DELETED			= "clxdeleted";
	public static final String FIELD_RECORDTYPE			= "recordType";
	public static final String FIELD_CONTACTIDS			= "contactIds";
	public static final String FIELD_CONTACTNAMES		= "contactNames";
	public static final String FIELD_COMPANY			= "company";
	
	/**
	 * Sorts by the timeStamp column.
	 */
	public static final String DEFAULT_SORT 			= "timeStamp";

	public static final String JOINED_CATEGORY			= "categories.clxcategory";
	/**
	 * The contacts join adds this column to the projection, and the category join sorts and
	 * selects on the categories column named above.
	 */
	public static final String JOINED_FULLNAME			= "contacts.fullName";
	
	/////////////////////////////
	// Column indexes
	public static final short COL_ID					= 0;		
	/**
	 * Column indexes are positions in FIELDS_ALL, so they are only valid for cursors projected
	 * with FIELDS_ALL; COL_ID also fits any projection that starts with _id, as findDuplicates
	 * uses.
	 */
	public static final short COL_WIRELESSID			= 1;
	public static final short COL_CATEGORY				= 2;
	public static final short COL_MULTICATEGORY			= 3;
	public static final short COL_MODIFIED_PC 			= 4;
	public static final short COL_MODIFIED_HH 			= 5;
	public static final short COL_TIMESTAMP				= 6;
	public static final short COL_DURATION				= 7;
	public static final short COL_PRIVATE				= 8;
	public static final short COL_SUBJECT				= 9;
	public static final short COL_NOTE					= 10;
	public static final short COL_TYPE					= 11;
	public static final short COL_CONTACTIDS			= 12;
	public static final short COL_CONTACTNAMES			= 13;
	public static final short COL_COMPANY				= 14;
	
	/////////////////////////////
	// Values
	public static final boolean INCLUDE					= true;
	
	// History record types
	public static final int TYPE_OTHER					= 0;
	public static final int TYPE_EVENT					= 1;
	public static final int TYPE_TASK					= 2;
	public static final int TYPE_CALL					= 3;
	public static final int TYPE_EMAIL					= 4;
	public static final int TYPE_NOTE					= 5;
	/**
	 * Number of defined types, one more than the highest code.
	 */
	public static final int TYPE_COUNT					= 6;
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// Get the string name associated with that type
	public static String getType(Context c, int iType)
	{
		String retVal;
		// default shares the TYPE_OTHER case, so an unknown type value gets the Other label.
		switch(iType)
		{
		default:
		case TYPE_OTHER:
			retVal = c.getString(R.string.Other);
			break;
		case TYPE_EVENT:
			retVal = c.getString(R.string.Event);
			break;
		case TYPE_TASK:
			retVal = c.getString(R.string.Task);
			break;
		case TYPE_CALL:
			retVal = c.getString(R.string.action_call);
			break;
		case TYPE_EMAIL:
			retVal = c.getString(R.string.label_contact_email);
			break;
		case TYPE_NOTE:
			retVal = c.getString(R.string.note);
			break;
		}
		return retVal;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// URIs
	public static final Uri CONTENT_URI = Uri.parse("content://com.companionlink.clusb/history");
	
	/////////////////////////////
	// All fields, in column index order
	public static final String[] FIELDS_ALL = new String[] 
	{
		History.FIELD_AUTOID,		
		History.FIELD_WIRELESSID,
		History.FIELD_CATEGORY,
		History.FIELD_MULTICATEGORY,
		History.FIELD_MODIFIED_PC,
		History.FIELD_MODIFIED_HH,
		History.FIELD_TIMESTAMP,
		History.FIELD_DURATION,
		History.FIELD_PRIVATE,
		History.FIELD_SUBJECT,
		History.FIELD_NOTE,
		History.FIELD_TYPE,
		History.FIELD_CONTACTIDS,
		History.FIELD_CONTACTNAMES,
		History.FIELD_COMPANY
	};
	
	/**
	 * Overwritten by every getHistory and getRecord call, so it describes only the most recent
	 * query made through this class.
	 */
	public static ClSqlDatabase.QueryInfo m_cLastQueryInfo = null;
	/**
	 * Maps each column to itself; it is the projection map for plain queries.
	 */
	private static HashMap<String, String> sHashMap; 
	static
	{
		sHashMap = new HashMap<String, String>();
		sHashMap.put(FIELD_AUTOID, FIELD_AUTOID);
		sHashMap.put(FIELD_AUTOID, FIELD_AUTOID);
		sHashMap.put(FIELD_WIRELESSID, FIELD_WIRELESSID);
		sHashMap.put(FIELD_CATEGORY, FIELD_CATEGORY);
		sHashMap.put(FIELD_MULTICATEGORY, FIELD_MULTICATEGORY);
		sHashMap.put(FIELD_MODIFIED_HH, FIELD_MODIFIED_HH);
		sHashMap.put(FIELD_MODIFIED_PC, FIELD_MODIFIED_PC);
		sHashMap.put(FIELD_SUBJECT, FIELD_SUBJECT);
		sHashMap.put(FIELD_NOTE, FIELD_NOTE);
		sHashMap.put(FIELD_PRIVATE, FIELD_PRIVATE);
		sHashMap.put(FIELD_TIMESTAMP, FIELD_TIMESTAMP);
		sHashMap.put(FIELD_DURATION, FIELD_DURATION);
		sHashMap.put(FIELD_RECORDTYPE, FIELD_RECORDTYPE);
		sHashMap.put(FIELD_TYPE, FIELD_TYPE);
		sHashMap.put(FIELD_CONTACTIDS, FIELD_CONTACTIDS);
		sHashMap.put(FIELD_CONTACTNAMES, FIELD_CONTACTNAMES);
		sHashMap.put(FIELD_COMPANY, FIELD_COMPANY);
	}

	/////////////////////////////
	// CREATE TABLE statement
	public static final String createTableStr = "CREATE TABLE IF NOT EXISTS history (" +
			"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
			"wirelessID TEXT DEFAULT '', " +
			"subject TEXT DEFAULT '', " +
			"type INTEGER DEFAULT 0, " +
			"timeStamp INTEGER DEFAULT 0, " +
			"duration INTEGER DEFAULT 0, " +
			"category TEXT DEFAULT '', " +
			"multiCategory TEXT DEFAULT '', " +
			"modifiedPC INTEGER DEFAULT 0, " +
			"modifiedHH INTEGER DEFAULT 0, " +
			"private INTEGER DEFAULT 0, " +
			"company TEXT DEFAULT '', " +
			"note TEXT DEFAULT '', " +
			"contactIds TEXT DEFAULT '', " +
			"contactNames TEXT DEFAULT '', " +
			"clxdeleted INTEGER DEFAULT 0, " +
			"recordType INTEGER DEFAULT 7)";

	/////////////////////////////
	// History query with all fields and without category join
	public static Cursor getHistory(String optionalFilter, String showCategory, String orderBy, boolean showPrivate)
	{
		// Uses FIELDS_ALL, so the COL_ constants can index the returned cursor.
		return getHistory(FIELDS_ALL, optionalFilter, showCategory, orderBy, showPrivate);
	}
	
	/////////////////////////////
	// History query without category join
	public static Cursor getHistory(String[] projectionIn, String optionalFilter, String showCategory, String orderBy, boolean showPrivate)
	{
		// Runs without either join.
		return getHistory(projectionIn, optionalFilter, showCategory, orderBy, showPrivate, false, false);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// getHistory query with limited fields and joining the category table
	public static Cursor getHistory(String[] projectionIn, 
									String optionalFilter, 
									String showCategory, 
									String orderBy, 
									boolean showPrivate, 
									boolean bJoinCategory, 
									boolean bJoinContacts)
	{
		Cursor aCursor = null;
		
		// Build the selection and selection Args
		String selection = null;
		ArrayList<String> selectionArray = new ArrayList<String>();
		if( (optionalFilter != null) &&
			(optionalFilter.length() > 0) )
		{
			// Filter text is currently not applied
		}
		// "-" selects records with no category, meaning an empty string or NULL in category.
		if( (showCategory != null) &&
			(showCategory.equals("-")) )
		{
			// Records with no category
			selection = "";
			selection += "(";
			selection += History.FIELD_CATEGORY + "=?";
			selection += " OR ";
			selection += History.FIELD_CATEGORY + " ISNULL";
			selection += ")";
			selectionArray.add("");
		}
		else if( (showCategory != null) &&
				 !(showCategory.equals("*")) )
		{
			// We want records in a specific category
			selection = "";
			selection += "(";
			selection += History.FIELD_CATEGORY + "=?";
			selection += " OR ";
			selection += History.FIELD_MULTICATEGORY + " LIKE ?";
			selection += ")";
			selectionArray.add(showCategory);
			selectionArray.add("%;" + showCategory + ";%");
		}
		// if we don't want private records
		if(showPrivate == false)
		{
			// Joins to any category clause with AND. For example, "Work" with showPrivate false
			// gives "(category=? OR multiCategory LIKE ?) AND (private=?)" with the args "Work",
			// "%;Work;%", "0".
			if(selection != null)
				selection += " AND ";
			else
				selection = "";
			selection += "(";
			selection += History.FIELD_PRIVATE + "=?";
			selection += ")";
			selectionArray.add("0");
		}
		
		// Build the selection args
		String[] selectionArgs = selectionArray.toArray(new String[selectionArray.size()]);
		aCursor = History.getHistory(projectionIn, selection, selectionArgs, orderBy, bJoinCategory, bJoinContacts);
		return aCursor;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Get History records
	public static Cursor getHistory(String[] projectionIn, String selection, String[] selectionArgs, String orderBy)
	{
		return getHistory(projectionIn, selection, selectionArgs, orderBy, false, false);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// Get History records
	public static Cursor getHistory(String[] projectionIn, String selection, String[] selectionArgs, String orderBy, String sLimit)
	{
		return getHistory(projectionIn, selection, selectionArgs, orderBy, false, false, sLimit);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// getHistory query with limited fields and joining the category table
	public static Cursor getHistory(String[] projectionIn, String selection, String[] selectionArgs, String orderBy, boolean bJoinCategory, boolean bJoinContacts)
	{
		return getHistory(projectionIn, selection, selectionArgs, orderBy, bJoinCategory, bJoinContacts, null);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// getHistory query with limited fields and joining the category table
	public static Cursor getHistory(String[] projectionIn, String selection, String[] selectionArgs, String orderBy, boolean bJoinCategory, boolean bJoinContacts, String sLimit)
	{
		Cursor aCursor = null;
		
		try
		{
			// The helper is told whether the database is encrypted.
			SQLiteQueryBuilderHelper qb = new SQLiteQueryBuilderHelper(DejaLink.sClSqlDatabase.isEncrypted());
			HashMap<String, String> hashMap = sHashMap;
			// The category join takes precedence; the contacts join is used only when
			// bJoinCategory is false.
			if(bJoinCategory)
			{
				hashMap = new HashMap<String, String>();
				hashMap.putAll(hashMap);
				// These columns are qualified with the history table so their values come from
				// history after the join, while the plain names remain the result column names.
				hashMap.put( FIELD_AUTOID, TABLE_NAME + "." + FIELD_AUTOID + " AS " + FIELD_AUTOID );
				// The result column for category becomes clxcategory and holds the joined
				// category's name rather than the stored category text.
				hashMap.put( FIELD_CATEGORY, "categories.clxcategory AS clxcategory" );
				hashMap.put( FIELD_MODIFIED_HH, TABLE_NAME + "." + FIELD_MODIFIED_HH + " AS " + FIELD_MODIFIED_HH ); 
				hashMap.put( FIELD_MODIFIED_PC, TABLE_NAME + "." + FIELD_MODIFIED_PC + " AS " + FIELD_MODIFIED_PC );
				hashMap.put( FIELD_PRIVATE, TABLE_NAME + "." + FIELD_PRIVATE + " AS " + FIELD_PRIVATE );
				
				// qualify the category and id columns in the sort order
				if(orderBy != null)
				{
					// Qualified names are first reduced to bare ones so that qualifying afterwards
					// never doubles a prefix. For example, "categories.clxcategory" goes to
					// "clxcategory" and back, and "history._id" goes to "_id" and back to
					// "history._id".
					orderBy = orderBy.replace("categories.clxcategory", "clxcategory");
					orderBy = orderBy.replace("clxcategory", "categories.clxcategory");
					orderBy = orderBy.replace(TABLE_NAME + "." + FIELD_AUTOID, FIELD_AUTOID);
					orderBy = orderBy.replace(FIELD_AUTOID, TABLE_NAME + "." + FIELD_AUTOID);
				}
				// qualify the private column in the selection
				if(selection != null)
				{
					// Qualifies private so the privacy clause built by the filter overload refers
					// to the history column once categories are joined.
					selection = selection.replace(FIELD_PRIVATE, TABLE_NAME + "." + FIELD_PRIVATE);
				}
				
				// The inner join yields one row per category listed in multiCategory, so ";A;B;"
				// joins both A and B. A record with an empty or NULL category joins the category
				// row whose specialCode is '100', and a record matching no category row is left
				// out.
				qb.setTables(	TABLE_NAME + 
								" INNER JOIN categories" + 
								" ON (" +
								TABLE_NAME + "." + FIELD_MULTICATEGORY + " LIKE ('%;' || categories.clxcategory || ';%')" +
								" OR ((" + TABLE_NAME + "." + FIELD_CATEGORY + "='' OR " + TABLE_NAME + "." + FIELD_CATEGORY + " IS NULL) AND categories.specialCode='100')" +
								")");
			}
			else if(bJoinContacts)
			{
				ArrayList<String> fieldList = new ArrayList<String>();
				hashMap = new HashMap<String, String>();
				hashMap.putAll(hashMap);
				// Every history column, including _id, is mapped to its table-qualified form so
				// that names shared with contacts resolve to history.
				hashMap.put( FIELD_AUTOID, TABLE_NAME + "." + FIELD_AUTOID + " AS " + FIELD_AUTOID );
				hashMap.put( JOINED_FULLNAME, JOINED_FULLNAME );
				
				// Map every history field to its table-qualified column
				for(String sField : FIELDS_ALL)
				{
					if(sField.equalsIgnoreCase(FIELD_AUTOID) == false)
					{
						hashMap.put(sField, TABLE_NAME + "." + sField + " AS " + sField);
					}
				}

				// Copy all the fields
				int iCount = projectionIn.length;
				for(int i = 0; i < iCount; i++)
				{
					String sField = projectionIn[i];
					fieldList.add(sField);
				}

				// Add the joined fields
				fieldList.add(JOINED_FULLNAME);
				
				// Convert to an array
				projectionIn = fieldList.toArray(new String[fieldList.size()]);
				
				// The left join keeps history rows with no matching contact. A record whose
				// contactIds is ";3;7;" yields one row for each of contacts 3 and 7.
				qb.setTables(	TABLE_NAME + 
								" LEFT JOIN contacts" + 
								" ON (" +
								TABLE_NAME + "." + FIELD_CONTACTIDS + " LIKE ('%;' || contacts.autoid || ';%')" +
								")");
			}
			else
			{
				qb.setTables(TABLE_NAME);
			}
			
			// Build the mapping from all fields to actual fields
			int iCount = projectionIn.length;
			for(int i = 0; i < iCount; i++)
			{
				if(projectionIn[i].contains(" AS "))
				{
					String [] splits = projectionIn[i].split(" AS ");
					if( (splits != null) &&
						(splits.length == 2) )
					{
						hashMap.put( splits[1], projectionIn[i]);
						projectionIn[i] = splits[1];
					}
				}
			}

			// Any projected name still missing from the map is mapped to itself, so the builder
			// passes it through unchanged.
			for(String sField: projectionIn)
			{
				if(hashMap.containsKey(sField) == false)
				{
					hashMap.put(sField, sField);
				}
			}
			
			qb.setProjectionMap(hashMap);
			// Saved before querying, so the info is recorded even if the query then fails.
			m_cLastQueryInfo = new ClSqlDatabase.QueryInfo(TABLE_NAME, projectionIn, selection, selectionArgs, orderBy, bJoinCategory);
			aCursor = qb.query(DejaLink.sClSqlDatabase.mySqlDatabaseHelper, projectionIn, selection, selectionArgs, null, null, orderBy, sLimit);
		}
		catch (Exception e)
		{
			Log.e(TAG, "getHistory failed", e);
		}
		
		return aCursor;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Get a particular record
	public static Cursor getRecord(long lAutoID)
	{
		Cursor aCursor = null;
		
		try
		{
			// Uses the identity map and FIELDS_ALL, so the COL_ constants index the result.
			SQLiteQueryBuilderHelper qb = new SQLiteQueryBuilderHelper(DejaLink.sClSqlDatabase.isEncrypted());
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(sHashMap);
			String[] projectionIn = FIELDS_ALL;
			// The id is a long, so writing it straight into the selection needs no quoting or
			// args.
			String selection = FIELD_AUTOID + "=" + Long.toString(lAutoID);
			String[] selectionArgs = null;
			m_cLastQueryInfo = new ClSqlDatabase.QueryInfo(TABLE_NAME, projectionIn, selection, selectionArgs, null);
			aCursor = qb.query(DejaLink.sClSqlDatabase.mySqlDatabaseHelper, projectionIn, selection, selectionArgs, null, null, null);
		}
		catch (Exception e)
		{
			Log.e(TAG, "getHistory failed", e);
		}
		
		return aCursor;		
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Delete the specified id
	public static void delete(long lID)
	{
		String sIds = null;
		// The contact ids are read before the delete because the row no longer exists afterwards;
		// if the record is missing, null is passed on.
		Cursor cursor = getRecord(lID);
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				sIds = cursor.getString(History.COL_CONTACTIDS);
			}
			cursor.close();
		}
		DejaLink.sClSqlDatabase.delete(CONTENT_URI, lID);
		
		// Refresh the history flag of the linked contacts
		DejaLink.sClSqlDatabase.updateContactHasHistory(sIds);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Update an entry
	public static int update(long lID, ContentValues cv)
	{
		// Addresses the single record by appending its id to the content URI and returns what the
		// database update returns.
		int uID = DejaLink.sClSqlDatabase.update(Uri.withAppendedPath(CONTENT_URI, Long.toString(lID)), cv, null, null);
		return uID;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// Insert a new entry into the database
	public static long insert(ContentValues values)
	{
		// Returns the id that the database insert reports.
		long lID = DejaLink.sClSqlDatabase.insert(CONTENT_URI, values);
		
		return lID;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// Check for a change
	public static boolean isChanged(ContentValues values, long lAutoID)
	{
		boolean bRet = false;
		
		// Compares the given values with the stored record at the id-appended URI.
		bRet = DejaLink.sClSqlDatabase.isRecordChanged(Uri.withAppendedPath(History.CONTENT_URI, Long.toString(lAutoID)), values);
		
		return bRet;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// Check for duplicates
	public static long[] findDuplicates(ContentValues cv)
	{
		long[] lRet = null;
		
		// The defaults -1, 0 and null tell the other overload to leave that field out of the
		// match.
		int iType = -1;
		long lTimestamp = 0;
		String sSubject = null;
		
		// Extract the type
		if(cv.containsKey(History.FIELD_TYPE) == true)
			iType = cv.getAsInteger(History.FIELD_TYPE);
		
		// Extract the subject
		if(cv.containsKey(History.FIELD_SUBJECT) == true)
			sSubject = cv.getAsString(History.FIELD_SUBJECT);
		
		// Extract the timestamp
		if(cv.containsKey(History.FIELD_TIMESTAMP) == true)
			lTimestamp = cv.getAsLong(History.FIELD_TIMESTAMP);
		
		lRet = findDuplicates(iType, lTimestamp, sSubject);
		
		return lRet;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Check for duplicates
	public static long[] findDuplicates(int iType, long lTimestamp, String sSubject)
	{
		long[] lRet = null;
		
		// Query the table for any records that match the important fields
		long[] lReturnList;
		ArrayList<Long> findList = new ArrayList<Long>();
		ArrayList<String> selectionArray = new ArrayList<String>();
		ArrayList<String> whereArray = new ArrayList<String>();
		String[] fields = {FIELD_AUTOID};
		// Stays zero; it only appears in the log message.
		int iMatchesAlreadyInSync = 0;
		
		// Build the where list
		
		// If the subject is NOT blank, then add it to the list of fields to match
		if( (sSubject != null) &&
			(sSubject.length() > 0) )
		{
			// Each present field adds a clause and its arg in the same order. For example, subject
			// "Lunch", timestamp 0 and type 3 give "subject=? AND type=? AND clxdeleted=?" with
			// the args "Lunch", "3", "0".
			whereArray.add(FIELD_SUBJECT + "=?");
			selectionArray.add(sSubject);
		}
		
		// If the timestamp is NOT blank, then add it to the list of fields to match
		if(lTimestamp != 0)
		{
			whereArray.add(FIELD_TIMESTAMP + "=?");
			selectionArray.add(Long.toString(lTimestamp));
		}
		
		// If the type is >= 0, then add it to the list of fields to match
		if(iType >= 0)
		{
			whereArray.add(FIELD_TYPE + "=?");
			selectionArray.add(Long.toString(iType));
		}
		
		// Always search non-deleted items
		whereArray.add(FIELD_DELETED + "=?");
		selectionArray.add("0");

		// Build the selection string
		if(whereArray.size() > 0)
		{
			int iCount = whereArray.size();
			String selection = "";
			for(int iIndex = 0; iIndex < iCount; iIndex++)
			{
				// print an AND
				if(iIndex > 0)
					selection += " AND ";
				
				selection += whereArray.get(iIndex);
			}
			
			String[] selectionArgs = selectionArray.toArray(new String[selectionArray.size()]);

			// Query for the selection
			Cursor c = History.getHistory(fields, selection, selectionArgs, null);
			
			// Read through the selection
			if(c != null)
			{
				boolean bEOF = true;
				bEOF = (c.moveToFirst() == false);
				while(bEOF == false)
				{
					// COL_ID is 0, which is the only projected column here.
					findList.add(c.getLong(COL_ID));
					bEOF = (c.moveToNext() == false);
				}
				
				c.close();
			}
			
			// Convert the array list into a long list so we always return the same data type
			if(findList.size() > 0)
			{
				int iIndex;
				iCount = findList.size();
				lReturnList = new long[iCount];
				for(iIndex = 0; iIndex < iCount; iIndex++)
				{
					lReturnList[iIndex] = findList.get(iIndex).longValue();
				}
				lRet = lReturnList;
			}
		}
		
		// Logs the match count for the type and subject searched.
		Log.d(TAG, "findDuplicates(" + iType + ", " + sSubject + ") found " + findList.size() + " matches " + "(" + iMatchesAlreadyInSync + " ignored since already in sync)");
		
		return lRet;
	}
}
