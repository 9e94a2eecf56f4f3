package com.solbenix.androidpcsync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class Expenses implements BaseColumns
{
	static private final String TAG = "Expenses";

	private Expenses()
	{
		
	}
	
	//
	// Table name string literals
	//
	final static public String TABLE_NAME = "expenses";
	final static public String TABLE_TYPES_NAME = "expense_types";
	final static public String TABLE_METHODS_NAME = "expense_methods";
	final static public String TABLE_CURRENCY_NAME = "expense_currency";
	
	//
	// Android field name string literals (i.e. _id column)
	//
	final static public String AUTOID = "autoid";
	final static public String ID = "id";
	final static public String EXTERNAL_ID = "externalId";
	final static public String CATEGORY = "clxcategory";
	final static public String MULTICATEGORY = "multiCategory";
	final static public String RECORD_TYPE = "recordType";
	final static public String MODIFIED_PC = "modifiedPC";
	final static public String MODIFIED_HH = "modifiedHH";
	final static public String PRIVATE = "private";
	final static public String AMOUNT = "amount";
	final static public String NOTE = "note";
	final static public String DATETIME = "datetime";
	final static public String TYPE = "type";
	final static public String PAYMENT = "payment";
	final static public String CURRENCY = "currency";
	final static public String LOCATION = "location";
	final static public String VENDOR = "vendor";
	final static public String MULTICONTACTIDS = "multiContactIds";
	final static public String MULTICONTACTNAMES = "multiContactNames";
	final static public String WIRELESSID = "wirelessID";
	final static public String TYPESTRING = "typeString";
	final static public String LOCATIONLONGITUDE = "locLong";
	final static public String LOCATIONLATITUDE = "locLat";		

	//
	// Joined Table field names (table_name.field_name)
	//
	public static final String JOINED_CATEGORY = "categories.clxcategory";
	public static final String JOINED_FULLNAME = "contacts.fullName";
	
	final static public short EXPENSE_ID_COL = 0;
	final static public short EXPENSE_CATEGORY_COL = 1;
	final static public short EXPENSE_MULTICATEGORY_COL = 2;
	final static public short EXPENSE_MODIFIED_PC_COL = 3;
	final static public short EXPENSE_MODIFIED_HH_COL = 4;
	final static public short EXPENSE_PRIVATE_COL = 5;
	final static public short EXPENSE_AMOUNT_COL = 6;
	final static public short EXPENSE_NOTE_COL = 7;
	final static public short EXPENSE_DATETIME_COL = 8;
	final static public short EXPENSE_TYPE_COL = 9;
	final static public short EXPENSE_PAYMENT_COL = 10;
	final static public short EXPENSE_CURRENCY_COL = 11;
	final static public short EXPENSE_LOCATION_COL = 12;
	final static public short EXPENSE_VENDOR_COL = 13;
	final static public short EXPENSE_MULTICONTACTIDS_COL = 14;
	final static public short EXPENSE_MULTICONTACTNAMES_COL = 15;
	final static public short EXPENSE_WIRELESSID_COL = 16;
	final static public short EXPENSE_TYPESTRING_COL = 17;
	final static public short EXPENSE_LOCATIONLONGITUDE_COL = 18;
	final static public short EXPENSE_LOCATIONLATITUDE_COL = 19;
	
	// String that describes the default sort order for the Expense database
	public static final String DEFAULT_SORTORDER = TYPESTRING;

	// An array listing of all the fields in the Android Expense database
	public static final String[] EXPENSE_FIELDS_ALL = new String[] 
				{
		                _ID,
						CATEGORY,
						MULTICATEGORY,
						MODIFIED_PC,
						MODIFIED_HH,
						PRIVATE,
						AMOUNT,
						NOTE,
						DATETIME,
						TYPE,
						PAYMENT,
						CURRENCY,
						LOCATION,
						VENDOR,
						MULTICONTACTIDS,
						MULTICONTACTNAMES,
						WIRELESSID,
						TYPESTRING,
						LOCATIONLONGITUDE,
						LOCATIONLATITUDE
				};

	public static final short EXPENSE_JOINED_FULLNAME_COL = (short)EXPENSE_FIELDS_ALL.length;
	
	final static public Uri CONTENT_URI = Uri.parse("content://com.companionlink.clusb/expenses");

	////////////////////////////////////////////////////////////////////////////////
	// Method:		getMethods
	// Description: Get a cursor pointing to the expense methods
	////////////////////////////////////////////////////////////////////////////////
	public static Cursor getMethods(String sSelection, String[] sSelectionArgs, String sOrderBy)
	{
		Cursor cursor = null;
		String sGropBy = null;
		String sHaving = null;
		
		try
		{
			cursor = DejaLink.sClSqlDatabase.mySqlDatabaseHelper.query(TABLE_METHODS_NAME, CL_Tables.ExpenseMethods.FIELDS_ALL, sSelection, sSelectionArgs, sGropBy, sHaving, sOrderBy);
		}catch (Exception e)
		{
			Log.e(TAG, "getExpenseMethods()", e);
		}

		return cursor;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Method:		getMethods
	// Description: Get a cursor pointing to all expense methods sorted by name
	////////////////////////////////////////////////////////////////////////////////
	public static Cursor getMethods()
	{
		Cursor cursor = null;
		
		// setup the selection
		String sSelection = null;
    	String[] sSelectionArgs = null;
    	String sOrderBy = "name COLLATE LOCALIZED";
		
		try
		{
			cursor = getMethods(sSelection, sSelectionArgs, sOrderBy);
		}catch (Exception e)
		{
			Log.e(TAG, "getExpenseMethods()", e);
		}

		return cursor;
	}
	
	public static Cursor getMethod(long lID)
	{
		String sSelection = _ID + "=?";
		String[] sSelectionArgs = new String[1];
		
		sSelectionArgs[0] = Long.toString(lID);
		
		return getMethods(sSelection, sSelectionArgs, null);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// Method:		getMethodName
	// Description: Get the name of an expense method
	////////////////////////////////////////////////////////////////////////////////
	public static String getMethodName(long lID)
	{
		String sName = null;
		Cursor cursor = getMethod(lID);
		
		if(cursor != null)
		{
			if(cursor.moveToFirst() == true)
				sName = cursor.getString(1);
			
			cursor.close();
		}
		
		return sName;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// Method:		addDefaultMethods
	// Description: Fill the expense methods table with the default methods
	////////////////////////////////////////////////////////////////////////////////
	public static void addDefaultMethods(Context c)
	{
		// setup default data here
		addMethod(0, c.getString(R.string.AmericanExpress));
		addMethod(1, c.getString(R.string.Cash));
		addMethod(2, c.getString(R.string.CreditCard));
		addMethod(3, c.getString(R.string.MasterCard));
		addMethod(4, c.getString(R.string.Prepaid));
		addMethod(5, c.getString(R.string.VISA));
		addMethod(6, c.getString(R.string.Other));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// Method:		addMethod
	// Description: Add an expense method
	////////////////////////////////////////////////////////////////////////////////	
	protected static void addMethod(long lID, String sName)
	{
		ContentValues values = new ContentValues();

		values.put(_ID, lID);
		values.put("name", sName);
		
		insertMethod(values);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// Method:		insertMethod
	// Description: Insert an expense method
	////////////////////////////////////////////////////////////////////////////////	
	public static long insertMethod(ContentValues values)
	{
		return DejaLink.sClSqlDatabase.insert(CL_Tables.ExpenseMethods.CONTENT_URI, values);
	}
	
	final static public String createTypesTableStr = "CREATE TABLE IF NOT EXISTS " + TABLE_TYPES_NAME +
		"(" +
		"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
		"name TEXT DEFAULT '');";
	
	final static public String createMethodsTableStr = "CREATE TABLE IF NOT EXISTS " + TABLE_METHODS_NAME +
		"(" +
		"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
		"name TEXT DEFAULT '');";
	
	final static public String createCurrencyTableStr = "CREATE TABLE IF NOT EXISTS " + TABLE_CURRENCY_NAME +
		"(" +
		"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
		"name TEXT DEFAULT '', " +
		"digits INTEGER DEFAULT 0, " +
		"readOnly INTEGER DEFAULT 0);";
	
	// the create table string for the expenses table
	final static public String createTableStr = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
		" (" +
		AUTOID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
		ID + " TEXT, " +
		EXTERNAL_ID + " TEXT, " +
		CATEGORY + " TEXT DEFAULT '', " +
		MULTICATEGORY + " TEXT DEFAULT '', " +
		RECORD_TYPE + " INTEGER DEFAULT 6, " +
		MODIFIED_PC + " INTEGER DEFAULT 0, " +
		MODIFIED_HH + " INTEGER DEFAULT 0, " +
		PRIVATE + " INTEGER DEFAULT 0, " +
		AMOUNT + " INTEGER DEFAULT 0, " +
		NOTE + " TEXT DEFAULT '', " +
		DATETIME + " INTEGER DEFAULT 0, " +
		TYPE + " INTEGER DEFAULT 0, " +  
		PAYMENT + " INTEGER DEFAULT 0, " +
		CURRENCY + " INTEGER DEFAULT 0, " +
		LOCATION + " TEXT DEFAULT '', " +
		VENDOR + " TEXT DEFAULT '', " +
		MULTICONTACTIDS + " TEXT DEFAULT '', " +
		MULTICONTACTNAMES + " TEXT DEFAULT '', " +
		WIRELESSID + " TEXT DEFAULT '', " +
		TYPESTRING + " TEXT DEFAULT '', " +
		LOCATIONLONGITUDE + " REAL DEFAULT 0, " +
		LOCATIONLATITUDE + " REAL DEFAULT 0)";
			
	////////////////////////////////////////////////////////////////////////////////
	// Method:		getFormattedCurrency
	// Description: Format an amount based on the currency parameters
	////////////////////////////////////////////////////////////////////////////////
	public static String getFormattedCurrency(String sSymbol, int iDigits, long lAmount)
	{
		String sResult = "";
		String sDecimalDigitString = "";
		int i = 0;
		
		if(iDigits > 0)	// if we have decimal digits then we start with a 0.0 format
		{
			// scale the stored amount down by the number of decimal digits
			double dAmount = (double)lAmount / Math.pow(10.0, (double)iDigits);
			
			// build the decimal digit string based on number of decimal digits
			for(i = 0; i < iDigits; i++)
				sDecimalDigitString += "0";
			
			DecimalFormat dec = new DecimalFormat("0." + sDecimalDigitString);
			
			sResult = dec.format(dAmount);
		}else
		{	// just add the amount as an integer
			sResult = Long.toString(lAmount);
		}		
		
		// add the currency symbol if we have one
		if(sSymbol != null)
		{
			if(sSymbol.length() > 0)
				sResult = sSymbol + sResult;
		}
		
		return sResult;
	}

	// Replace tabs and line breaks so a value stays within one column of one row
	private static String toExportField(String sValue)
	{
		return String.valueOf(sValue).replaceAll("[\t\r\n]", " ");
	}

	////////////////////////////////////////////////////////////////////////////////
	// Method:		exportToFile
	// Description: generate the expenses export text file
	////////////////////////////////////////////////////////////////////////////////
	public static String exportToFile(Context c, String sCategory)
	{
		String sFileName = DejaLink.getStorageLocationDb() + "expenses.txt";
		String sFile = "";
		Cursor cursor = null;
		boolean bContinue = false;
		// get the date formats for formatting the dates
		ClxSimpleDateFormat dtFormat = ClxSimpleDateFormat.getDateFormat(c);
		ClxSimpleDateFormat dtFormatTime = ClxSimpleDateFormat.getTimeFormat(c);
		
		try
		{
			Log.d(TAG, "exportExpenseDB() begin");
			
			// get the currencies
			HashMap<Long, ClSqlDatabase.ExpenseCurrencyInfo> hashCurrencyInfo = DejaLink.sClSqlDatabase.getExpenseCurrencyInfoMap();
			
			if(DejaLink.sClSqlDatabase != null)
				cursor = DejaLink.sClSqlDatabase.getExpenses("", sCategory, "", true);

			if(cursor != null)
			{
				// parse each field that we need to translate as the first row
				bContinue = cursor.moveToFirst();
				sFile += c.getString(R.string.ExpenseType) + "\t";
				sFile += c.getString(R.string.Amount) + "\t";
				sFile += c.getString(R.string.ExpensePayment) + "\t";
				sFile += c.getString(R.string.ExpenseVendor) + "\t";
				sFile += c.getString(R.string.Date) + "\t";
				sFile += c.getString(R.string.categories) + "\t";
				sFile += c.getString(R.string.Location) + "\t";
				sFile += c.getString(R.string.field_linking_info) + "\t";
				sFile += c.getString(R.string.note);
				
				while(bContinue == true)
				{
					sFile += "\r\n";
					
					// Type
					int iType = cursor.getInt(EXPENSE_TYPE_COL);
					sFile += DejaLink.sClSqlDatabase.getExpenseTypeName(iType) + "\t";

					// Amount
					iType = cursor.getInt(EXPENSE_CURRENCY_COL);  // reuse the iType param since this is the currency ID
					long lAmount = cursor.getLong(EXPENSE_AMOUNT_COL);
					ClSqlDatabase.ExpenseCurrencyInfo currencyInfo = hashCurrencyInfo.get((long) iType);
					if(currencyInfo != null)
						sFile += getFormattedCurrency(currencyInfo.Symbol, currencyInfo.Digits, lAmount);
					else
						sFile += Long.toString(lAmount);
					sFile += "\t";

					// Payment
					iType = cursor.getInt(EXPENSE_PAYMENT_COL);  // reuse the iType param since this is the payment type ID
					sFile += getMethodName(iType);
					sFile += "\t";

					// Vendor
					sFile += toExportField(cursor.getString(EXPENSE_VENDOR_COL)) + "\t";

					// Date
					long lDate = Utility.verifyUntimedDateInUTC(cursor.getLong(EXPENSE_DATETIME_COL));
					Date dt = new Date(lDate);
					if(dt != null && lDate != 0)
						sFile += dtFormat.format(dt) + " " + dtFormatTime.format(dt);
					sFile += "\t";

					// Categories
					String sCategories = cursor.getString(EXPENSE_MULTICATEGORY_COL);
					sCategories = CL_Tables.Categories.getFriendlyName(sCategories);
					sFile += sCategories + "\t";
					
					// Location
					sFile += cursor.getString(EXPENSE_LOCATION_COL) + "\t";
					
					// Linking Info
					String[] sNameList = Utility.splitString(cursor.getString(EXPENSE_MULTICONTACTNAMES_COL), ";");
						if(sNameList != null)
					{
						String sNames = Arrays.toString(sNameList);
						sNames = sNames.replace("[", "");
						sNames = sNames.replace("]", "");
						sNames = sNames.trim();
						
						sFile += sNames;
					}
					sFile += "\t";

					// Note
					sFile += toExportField(cursor.getString(EXPENSE_NOTE_COL)) + "\t";

					// advance the cursor
					bContinue = cursor.moveToNext();
				}
				
				Utility.stringToFile(sFileName, sFile);
				
				cursor.close();
			}
		}catch(Exception e)
		{
			Log.e(TAG, "exportExpenseDB()", e);
		}
		
		return sFileName;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Method:		emailExport
	// Description: Email the expenses export file
	////////////////////////////////////////////////////////////////////////////////
	public static void emailExport(Context context, String sCategory)
	{
		Log.d(TAG, "emailExpenseDB()");
		
		String sFile = exportToFile(context, sCategory);

		// Create the new Intent using the 'Send' action.
		Intent intent = new Intent(Intent.ACTION_SEND);

		// Set the subject 
		intent.putExtra(Intent.EXTRA_TEXT, "DejaOffice Expense Report");
		intent.putExtra(Intent.EXTRA_SUBJECT, "DejaOffice Expense Report");
		
		// add the export file as the attachment
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sFile));

		intent.setType("text/csv");

		context.startActivity(intent);
	}	
};
