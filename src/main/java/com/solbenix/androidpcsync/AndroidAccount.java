package com.solbenix.androidpcsync;

/**
 * Contains Android Contact Account information for a single Account type/name
 */
public class AndroidAccount
{
	/**
	 * Public and mutable; the constructor does not set m_bWritable or m_lRecordCount, so they keep
	 * these defaults unless assigned.
	 */
	public long m_lID = 0;
	public String m_sAccountName = null;
	public String m_sAccountType = null;
	public String m_sDisplayName = null;
	public int m_iAccountType = 0;
	public boolean m_bWritable = true;
	public long m_lRecordCount = 0;

	// Account types
	public static final String ACCOUNTTYPE_DONOTSYNC = "-";
	public static final int ACCOUNTTYPE_CONTACT = 1;
	public static final int ACCOUNTTYPE_CALENDAR = 2;
	
	// Account ID's
	public static final String ACCOUNTNAME_DONOTSYNC = "-";
	/**
	 * Sentinel id used together with the "-" account name and type for accounts that are not
	 * synced.
	 */
	public static final int ACCOUNTID_DONOTSYNC = -1;

	/**
	 * AndroidAccount Constructor
	 * 
	 * @param lID
	 *            ContactContract.RawContact.ACCOUNT_ID
	 * @param sDisplayName
	 *            Display Name for account i.e. Phone, ZYB Contacts
	 * @param sAccountName
	 *            ContactContract.RawContact.ACCOUNT_NAME
	 * @param sAccountType
	 *            ContactContract.RawContact.ACCOUNT_TYPE
	 * @param iAccountType
	 *            ACCOUNTTYPE_CONTACT or ACCOUNTTYPE_CALENDAR
	 */
	public AndroidAccount(long lID, String sDisplayName, String sAccountName, String sAccountType, int iAccountType)
	{
		m_lID = lID;
		m_sDisplayName = sDisplayName;
		m_sAccountName = sAccountName;
		m_sAccountType = sAccountType;
		m_iAccountType = iAccountType;
	}

	/**
	 * Return the "best" text source for representing the account
	 * 
	 * @return Android Account Display Name (if not null or empty) otherwise Android Account Name
	 */
	@Override
	public String toString()
	{
		// Falls back to the account name when the display name is null or empty; returns null if
		// both are null.
		String sResult = m_sDisplayName;
		if (sResult == null || sResult.length() == 0)
		{
			sResult = m_sAccountName;
		}
		return sResult;
	}
};
