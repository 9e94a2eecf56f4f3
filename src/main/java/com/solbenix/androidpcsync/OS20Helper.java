package com.solbenix.androidpcsync;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class OS20Helper {

  public static final String TAG = "OS20Helper";

  /**
   * Get the info from the account manager to be able to show the user which sync services are
   * active on their device
   * 
   * @param context
   * @return
   */
  public static ArrayList<AccountTypeInfo> getAccountTypeInfo(Context context)
  {
    // store the results here
    ArrayList<AccountTypeInfo> arrayResults = new ArrayList<AccountTypeInfo>();
    // Both Name and Icon are looked up from the authenticator's own package resources.
    PackageManager packageManager = null;
    String sName = "";
    Resources resources = null;

    try {
      Log.d(TAG, "getAccountTypeInfo()");

      //get the package manager
      packageManager = context.getPackageManager();

      //Use the account manager to get the authenticated accounts
      AccountManager accountMgr = AccountManager.get(context);
      if (accountMgr != null) {
        // get the auth types to see every account type
        AuthenticatorDescription[] descriptions = accountMgr.getAuthenticatorTypes();
        if (descriptions != null) {
          for (AuthenticatorDescription auth : descriptions) {

            //let's make sure we truly have a type
            if (auth.type != null) {
              // define the account type
              AccountTypeInfo accountTypeInfo = new AccountTypeInfo();
              try {
                // Using the package name on the auth for the package
                // name, as Android's system packages will like not
                // have the names we like
                resources = packageManager.getResourcesForApplication(auth.packageName);

                // Populate the name of this account
                accountTypeInfo.Name = resources.getString(auth.labelId);

                // Set the icon
                accountTypeInfo.Icon = resources.getDrawable(auth.iconId);

              } catch (Exception e) {
                // mark as unknown, but try to continue
                accountTypeInfo.Name = "Unknown";
              }

              // Get the account type
              accountTypeInfo.Type = auth.type;

              // Add the account to the results
              arrayResults.add(accountTypeInfo);
              // For logging purposes
              Log.d(TAG, "getAccountTypeInfo() " + "Name = " + accountTypeInfo.Name + ", Type = " + accountTypeInfo.Type);
            }
            else {
              // For logging purposes
              sName = resources.getString(auth.labelId);
              // Runs only when auth.type is null, and only as a log step. If resources is still
              // null or the label lookup fails, the outer catch ends the whole loop and returns
              // the accounts collected so far.
              Log.d(TAG, "getAccountTypeInfo() " + "Name = " + sName + ", Type = " + auth.type);
            }
          }
        }
      }
    }
    catch (Exception e) {
      // Any failure returns a partial or empty list, never null.
      Log.e(TAG, "getAccountTypeInfo()", e);
    }
    return arrayResults;
  }
  /**
   * Name is "Unknown" when the label or icon could not be loaded; Icon may stay null either way.
   */
  public static class AccountTypeInfo {
    public String Name = null;
    public String Type = null;
    public Drawable Icon = null;
  }

}
