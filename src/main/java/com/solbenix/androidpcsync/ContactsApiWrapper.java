package com.solbenix.androidpcsync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Contacts 2.0 (ContactsContract) URIs and the device's accounts. Only used when
 * DejaLink.useContact20(), so older code paths never load ContactsContract.
 */
public class ContactsApiWrapper {

	public static final String TAG = "ContactsApiWrapper";

	/**
	 * An account name and type pair.
	 */
	public static class ClxAccount {
		public String sAccountName = null;
		public String sAccountType = null;
	}

	public static Uri getRawContacts_CONTENT_URI() {
		return ContactsContract.RawContacts.CONTENT_URI;
	}

	public static Uri getData_CONTENT_URI() {
		return ContactsContract.Data.CONTENT_URI;
	}

	public static Uri getGroup_CONTENT_URI() {
		return ContactsContract.Groups.CONTENT_URI;
	}

	public static Uri getContacts_CONTENT_URI() {
		return ContactsContract.Contacts.CONTENT_URI;
	}

	public static Uri getAggregationExceptions_CONTENT_URI() {
		return ContactsContract.AggregationExceptions.CONTENT_URI;
	}

	public static Uri getCommonDataKinds_Email_CONTENT_URI() {
		return ContactsContract.CommonDataKinds.Email.CONTENT_URI;
	}

	public static Uri getCommonDataKinds_Phone_CONTENT_URI() {
		return ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	}

	public static Uri getCommonDataKinds_StructuredPostal_CONTENT_URI() {
		return ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
	}

	/**
	 * Returns the AccountManager's accounts, or null when they cannot be read. An Account always
	 * has a non-empty name and type.
	 */
	public static ClxAccount[] getAccounts(Context context) {
		ClxAccount[] result = null;
		try {
			Account[] accounts = AccountManager.get(context).getAccounts();
			result = new ClxAccount[accounts.length];
			for (int i = 0; i < accounts.length; i++) {
				result[i] = new ClxAccount();
				result[i].sAccountName = accounts[i].name;
				result[i].sAccountType = accounts[i].type;
			}
		}
		catch (Exception e) {
			Log.e(TAG, "getAccounts()", e);
		}
		return result;
	}
}
