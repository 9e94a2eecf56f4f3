package com.solbenix.androidpcsync;

import android.content.Context;

/**
 * This class is simply a wrapper around the ContactAccountAuthenticator.
 */
public class AccountHelper
{
	/**
	 * Account type string; it equals the application package name.
	 */
	public static final String ACCOUNT_TYPE = "com.solbenix.androidpcsync";
	
	/**
	 * Add the default account
	 * 
	 * @param context
	 *            Context
	 */
	public static boolean addDefaultAccount(Context context)
	{
		// Every method here only forwards to the matching ContactAccountAuthenticator static
		// method.
		return ContactAccountAuthenticator.addDefaultAccount(context);
	}

	/**
	 * Return the application's own account
	 * 
	 * @param context
	 *            Context
	 * 
	 * @return AndroidAccount application account
	 */
	public static AndroidAccount getDJOAccount(Context context)
	{
		return ContactAccountAuthenticator.getDJOAccount(context);
	}

	/*
	sd card availability changed, update Account Type flags
	*/
	public static void updateAccountFlags(Context context)
	{
		ContactAccountAuthenticator.updateAccountFlags(context);
	}

	/**
	 * Log account info
	 */
	public static void logAccountInfo(Context context)
	{
		ContactAccountAuthenticator.logAccountInfo(context);
	}
};
