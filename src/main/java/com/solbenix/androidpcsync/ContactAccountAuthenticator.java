package com.solbenix.androidpcsync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

/**
 * The application's own account: type ACCOUNT_TYPE, named after R.string.app_name. Only used while
 * DejaLink.isDJOContactAccountSupported() or isDJOCalendarAccountSupported() returns true.
 */
public class ContactAccountAuthenticator
{
	public static final String TAG = "ContactAccountAuthenticator";

	public static final String ACCOUNT_TYPE = AccountHelper.ACCOUNT_TYPE;

	private static final String[] AUTHORITIES = { ContactsContract.AUTHORITY, CalendarContract.AUTHORITY };

	/**
	 * Returns the first account of ACCOUNT_TYPE, or null if there is none.
	 */
	private static Account getAndroidAccount(Context context)
	{
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length > 0)
			return accounts[0];
		return null;
	}

	private static void setSyncable(Account account, int iSyncable)
	{
		for (String sAuthority : AUTHORITIES)
			ContentResolver.setIsSyncable(account, sAuthority, iSyncable);
	}

	/**
	 * Adds the account unless it exists. Returns true if the account exists afterwards.
	 */
	public static boolean addDefaultAccount(Context context)
	{
		boolean bResult = false;
		try
		{
			bResult = (getAndroidAccount(context) != null);
			if (!bResult)
			{
				Account account = new Account(context.getString(R.string.app_name), ACCOUNT_TYPE);
				bResult = AccountManager.get(context).addAccountExplicitly(account, null, null);
				if (bResult)
					setSyncable(account, 1);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "addDefaultAccount()", e);
		}
		return bResult;
	}

	/**
	 * Returns the application's own account, or null if there is none.
	 */
	public static AndroidAccount getDJOAccount(Context context)
	{
		AndroidAccount result = null;
		try
		{
			Account account = getAndroidAccount(context);
			if (account != null)
				result = new AndroidAccount(0, account.name, account.name, account.type, AndroidAccount.ACCOUNTTYPE_CONTACT);
		}
		catch (Exception e)
		{
			Log.e(TAG, "getDJOAccount()", e);
		}
		return result;
	}

	/**
	 * Returns the account name: the existing account's, else the name addDefaultAccount gives it.
	 */
	public static String getAccount(Context context)
	{
		AndroidAccount account = getDJOAccount(context);
		if (account != null)
			return account.m_sAccountName;
		return context.getString(R.string.app_name);
	}

	/**
	 * The account syncs only while storage is available.
	 */
	public static void updateAccountFlags(Context context)
	{
		try
		{
			Account account = getAndroidAccount(context);
			if (account != null)
				setSyncable(account, DejaLink.isStorageAvailable() ? 1 : 0);
		}
		catch (Exception e)
		{
			Log.e(TAG, "updateAccountFlags()", e);
		}
	}

	public static void logAccountInfo(Context context)
	{
		try
		{
			for (Account account : AccountManager.get(context).getAccounts())
				Log.d(TAG, "Account: " + account.name + " [" + account.type + "]");

			Account account = getAndroidAccount(context);
			if (account == null)
				Log.d(TAG, "No " + ACCOUNT_TYPE + " account");
			else
			{
				for (String sAuthority : AUTHORITIES)
					Log.d(TAG, account.name + " syncable for " + sAuthority + ": " + ContentResolver.getIsSyncable(account, sAuthority));
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "logAccountInfo()", e);
		}
	}
}
