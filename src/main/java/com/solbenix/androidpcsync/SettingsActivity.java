/*
 * Lets the user choose whether contacts and calendars are synced and from which account, and set
 * the manual sync, contact group and logging options. onCreate reads the contact and calendar
 * account arrays once and builds a spinner adapter for each. onResume then loads the stored
 * preferences into the controls and selects the stored accounts, and onPause writes the controls
 * back inside one database transaction. The checkbox listeners, loadSettings and saveSettings all
 * share the two account arrays; an empty array keeps that sync unchecked and its spinner disabled.
 * A nested SimpleAdapter subclass draws each account row with its type icon and greys the row out
 * while the spinner is disabled.
 */
package com.solbenix.androidpcsync;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.solbenix.androidpcsync.OS20Helper.AccountTypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends Activity 
	{
	public static final String TAG = "SettingsActivity";

	/**
	 * Set once in onCreate. The same AndroidAccount objects go into the spinner adapter's maps,
	 * and selectAccountInSpinner depends on that because it compares by reference. A null or empty
	 * array means the contact controls must stay off.
	 */
	private AndroidAccount[] m_accountsContacts = null;
	private AndroidAccount[] m_accountsCalendar = null;
	/**
	 * Stays null when the SDK version is below 5, so the adapter then finds no type info for any
	 * account.
	 */
	private ArrayList<AccountTypeInfo> m_arrayAccountTypeInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_activity_settings);
		setContentView(R.layout.activity_settings);
		
		// Runs before the account lists are read below, so the arrays reflect its effect on the
		// accounts.
		ContactsSync.checkForPhoneAccount(getContext());
		
		if (DejaLink.GetSdkVersion() >= 5)
			m_arrayAccountTypeInfo = OS20Helper.getAccountTypeInfo(getContext());
		
		// Must be filled before the spinners are built and before the listeners below read it. No
		// later code reassigns the arrays, so accounts added while the screen is open are not
		// listed.
		m_accountsContacts = getContactAccounts();
		m_accountsCalendar = getCalendarAccounts();
	
		Spinner spinner;
		spinner = (Spinner)findViewById(R.id.spinnerContactAccount);
		fillAccountSpinner(spinner, m_accountsContacts);
		spinner = (Spinner)findViewById(R.id.spinnerCalendarAccount);
		fillAccountSpinner(spinner, m_accountsCalendar);
		
	    findViewById(R.id.ButtonSendLog).setOnClickListener(new View.OnClickListener()
	    	{public void onClick(View view)
	    		{onSendLog();}});
		    
	    PackageManager pm = getContext().getPackageManager();
	    PackageInfo pi = null;
	    // Any failure to read the package info leaves the version text view with its layout text.
	    try {pi = pm.getPackageInfo(getPackageName(), 0);} catch (Exception ex) {pi = null;}
	    if (pi != null)
	    	{
	    	TextView textView = (TextView)findViewById(R.id.TextViewVersion);
	    	textView.setText(Utility.getString(getString(R.string.version), pi.versionName, Integer.toString(pi.versionCode)));
	    	}
	    	
		((CheckBox)findViewById(R.id.checkBoxConduitContacts)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		    	{
		    	// With no accounts, setChecked(false) runs this listener a second time with
		    	// isChecked false. That pass takes the else branch, so the spinner and its label
		    	// are disabled as well as the dialog being shown. notifyDataSetChanged in the else
		    	// branch makes the rows redraw, because getView reads the parent's enabled state.
		    	if ((m_accountsContacts == null || m_accountsContacts.length == 0) && isChecked == true)
		    		{
		    		((CheckBox)findViewById(R.id.checkBoxConduitContacts)).setChecked(false);
		    		// Shown through the activity's managed dialogs; onCreateDialog builds it for
		    		// this id.
		    		showDialog(DIALOG_NO_ACCOUNTS_EXIST);
		    		}
		    	else
			    	{
				   	((Spinner)findViewById(R.id.spinnerContactAccount)).setEnabled(isChecked);
				   	((SimpleAdapter)((Spinner)findViewById(R.id.spinnerContactAccount)).getAdapter()).notifyDataSetChanged();
				   	((TextView)findViewById(R.id.TextViewContactAccount)).setEnabled(isChecked);
			    	}
		    	}
			}
		);

		((CheckBox)findViewById(R.id.checkBoxConduitCalendar)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		    	{
		    	// Same pattern as the contacts listener: the calendar checkbox cannot stay checked
		    	// while no calendar account exists.
		    	if ((m_accountsCalendar == null || m_accountsCalendar.length == 0) && isChecked == true)
		    		{
		    		((CheckBox)findViewById(R.id.checkBoxConduitCalendar)).setChecked(false);
		    		showDialog(DIALOG_NO_ACCOUNTS_EXIST);
		    		}
		    	else
			    	{
				   	((Spinner)findViewById(R.id.spinnerCalendarAccount)).setEnabled(isChecked);
				 	((SimpleAdapter)((Spinner)findViewById(R.id.spinnerCalendarAccount)).getAdapter()).notifyDataSetChanged();
				   	((TextView)findViewById(R.id.TextViewCalendarAccount)).setEnabled(isChecked);
			    	}
		    	}
			}
		);
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		// Adds no items; returning true only reports that the menu should be shown.
		return true;
		}

	private Context getContext()
		{
		return this;
		}

	//--------------------------------------------------------------------------
	// CONTACTS
	//--------------------------------------------------------------------------
	private AndroidAccount[] getContactAccounts()
		{
		Log.d(TAG, "getContactAccounts() START");
		ArrayList<AndroidAccount> accountsAll = ContactsSync.getContactAccounts(getContext(), true, true);
 		AndroidAccount[] accounts;
		Log.d(TAG, "getContactAccounts() END");
		// Copies the list into an array of exactly its size, so an empty list gives a zero-length
		// array, not null.
		accounts = accountsAll.toArray(new AndroidAccount[accountsAll.size()]);
		return accounts;
		}
	
	//--------------------------------------------------------------------------
	// CALENDAR
	//--------------------------------------------------------------------------
	private AndroidAccount[] getCalendarAccounts()
		{
		Log.d(TAG, "getCalendarAccounts() START");
		ArrayList<AndroidAccount> accountsAll = CalendarSync.getCalendarAccounts(getContext(), true, true);
 		AndroidAccount[] accounts;
		Log.d(TAG, "getCalendarAccounts() END");
		accounts = accountsAll.toArray(new AndroidAccount[accountsAll.size()]);
		return accounts;
		}

	@Override
	protected void onPause() 
		{
		super.onPause();
		// Settings are written each time the screen loses focus and reread in onResume, so the
		// stored preferences are the single source between visits.
		saveSettings();	
		}

	@Override
	protected void onResume()
		{
		super.onResume();
		// onCreate has already filled the spinners by this point, which loadSettings needs in
		// order to select the stored accounts.
		loadSettings();
		}
	
	protected void loadSettings()
		{
		// Without the database, no preference is read and the controls keep their layout defaults.
		if (DejaLink.sClSqlDatabase == null)
			return;
		Log.d(TAG, "loadSettings() START");

		// Make sure these accounts exist...
		if (DejaLink.isDJOContactAccountSupported() || DejaLink.isDJOCalendarAccountSupported())
			{
			if (AccountHelper.getDJOAccount(getContext()) == null)
				AccountHelper.addDefaultAccount(getContext());
			if (DejaLink.isDJOCalendarAccountSupported())
				{
				if (CalendarSync.getDJOCalendarId(getContext()) < 0)
					CalendarSync.createDJOCalendar(getContext());
				}
			}

		// Flags are stored as longs where 1 means on. When a key is unset, contacts and calendar
		// sync default to on and manual sync and groups default to off.
		boolean bSyncContacts = DejaLink.getPrefLong("syncAndroidContactsToPC", 1) == 1? true: false;
		boolean bSyncCalendar = DejaLink.getPrefLong("syncAndroidCalendarToPC", 1) == 1? true: false;
		boolean bSyncManual = DejaLink.getPrefLong("manualSync", 0) == 1? true: false;
		boolean bContactGroups = DejaLink.getPrefLong("syncGroupToCategory", 0) == 1? true: false;
		// A stored "on" is overridden when there is no account to sync, so the checkbox never
		// shows a sync that cannot run.
		if (m_accountsContacts == null || m_accountsContacts.length == 0)
			bSyncContacts = false;
		if (m_accountsCalendar == null || m_accountsCalendar.length == 0)
			bSyncCalendar = false;
		((CheckBox)findViewById(R.id.checkBoxConduitContacts)).setChecked(bSyncContacts);
		((CheckBox)findViewById(R.id.checkBoxConduitCalendar)).setChecked(bSyncCalendar);
		((CheckBox)findViewById(R.id.checkBoxManualSync)).setChecked(bSyncManual);
		((CheckBox)findViewById(R.id.checkBoxLogging)).setChecked(Log.m_bLoggingEnabled);
		((CheckBox)findViewById(R.id.checkBoxContactGroups)).setChecked(bContactGroups);

		int iAccountIndex;
		// getContactAccountIndex never returns a negative value, so the first contact account is
		// selected when nothing stored matches. getCalendarAccountIndex can return -1, and then
		// the calendar spinner keeps its current selection.
		iAccountIndex = getContactAccountIndex();
		if (m_accountsContacts != null && m_accountsContacts.length > 0 && iAccountIndex >= 0)
			selectAccountInSpinner((Spinner)findViewById(R.id.spinnerContactAccount), m_accountsContacts[iAccountIndex]);
		iAccountIndex = getCalendarAccountIndex();
		if (m_accountsCalendar != null && m_accountsCalendar.length > 0 && iAccountIndex >= 0)
			selectAccountInSpinner((Spinner)findViewById(R.id.spinnerCalendarAccount), m_accountsCalendar[iAccountIndex]);
		
		// Disable the account controls when no accounts exist...
		if (m_accountsContacts == null || m_accountsContacts.length == 0)
			{
    		((CheckBox)findViewById(R.id.checkBoxConduitContacts)).setChecked(false);
    		((Spinner)findViewById(R.id.spinnerContactAccount)).setEnabled(false);
			((TextView)findViewById(R.id.TextViewContactAccount)).setEnabled(false);
			((SimpleAdapter)((Spinner)findViewById(R.id.spinnerContactAccount)).getAdapter()).notifyDataSetChanged();
			}
		// As with contacts, setChecked(false) fires the checkbox listener with isChecked false,
		// which disables these controls too. The explicit calls below repeat that work.
		if (m_accountsCalendar == null || m_accountsCalendar.length == 0)
			{
			((CheckBox)findViewById(R.id.checkBoxConduitCalendar)).setChecked(false);
			((Spinner)findViewById(R.id.spinnerCalendarAccount)).setEnabled(false);
			((TextView)findViewById(R.id.TextViewCalendarAccount)).setEnabled(false);
			((SimpleAdapter)((Spinner)findViewById(R.id.spinnerCalendarAccount)).getAdapter()).notifyDataSetChanged();
			}
		}
	
	protected void saveSettings()
		{
		// Nothing is written without the database, matching the guard in loadSettings.
		if (DejaLink.sClSqlDatabase == null)
			return;
		// Read before the writes so it can be compared with the current logging state below;
		// enableLogging runs only when the value actually changed.
		boolean bLogging = ((CheckBox)findViewById(R.id.checkBoxLogging)).isChecked();

		// All preference writes sit between beginTransaction and endTransaction, and
		// checkCommitPrefs(true) is called only after the transaction is closed.
		DejaLink.sClSqlDatabase.beginTransaction();
		DejaLink.setPrefLong("syncAndroidContactsToPC",
			((CheckBox)findViewById(R.id.checkBoxConduitContacts)).isChecked()? 1: 0);

		DejaLink.setPrefLong("syncAndroidCalendarToPC",
			((CheckBox)findViewById(R.id.checkBoxConduitCalendar)).isChecked()? 1: 0);
		// Always stored as 1; no control on this screen sets it.
		DejaLink.setPrefLong("syncType",
			1);

		DejaLink.setPrefLong("manualSync",
			((CheckBox)findViewById(R.id.checkBoxManualSync)).isChecked()? 1: 0);

		DejaLink.setPrefLong("syncGroupToCategory",
			((CheckBox)findViewById(R.id.checkBoxContactGroups)).isChecked()? 1: 0);

		// Special handling for logging
		if (bLogging != Log.m_bLoggingEnabled)
			DejaLink.enableLogging(getContext(), bLogging);

		// Save selected accounts...
		AndroidAccount account;
	    HashMap<String, Object> item;
		String sDefaultAccount;
		String sAccounts;
		// getSelectedItem returns null when the adapter has no rows, for example with no accounts;
		// then no account is saved. The adapter's data maps always carry "androidaccount".
		item = (HashMap<String, Object>)((Spinner)findViewById(R.id.spinnerContactAccount)).getSelectedItem();
		account = item == null ? null : (AndroidAccount)item.get("androidaccount");
		if (account != null)
			{
			// For example, type "local" and name "Phone" give "local;Phone". Both the default and
			// the single-entry list get this value, and getContactAccountIndex splits it back on
			// ';'.
			sAccounts = account.m_sAccountType + ";" + account.m_sAccountName;
			sDefaultAccount = sAccounts;
			DejaLink.setPrefStr("accountContactDefault", sDefaultAccount);
			DejaLink.setPrefStr("accountContactList", sAccounts);
			}
		item = (HashMap<String, Object>)((Spinner)findViewById(R.id.spinnerCalendarAccount)).getSelectedItem();
		account = item == null ? null : (AndroidAccount)item.get("androidaccount");
		if (account != null)
			{
			// For example, calendar id 42 is stored as calendarId 42 and calendarAccountIds "42".
			// The list always holds just this one entry.
			sAccounts = Long.toString(account.m_lID);
			sDefaultAccount = sAccounts;
			DejaLink.setPrefLong("calendarId", Long.parseLong(sDefaultAccount));
			DejaLink.setPrefStr("calendarAccountIds", sAccounts);
			}

		DejaLink.sClSqlDatabase.endTransaction();
		DejaLink.sClSqlDatabase.checkCommitPrefs(true);		
		}
	
	protected int getContactAccountIndex()
		{
		// Looks first for the stored default "type;name" and, only if that fails, scans the
		// tab-separated list. Either way the result falls back to 0. The lookup runs only when
		// useContact20() is true and accounts exist.
		int iIndex = -1;
		
		try
			{
			if (DejaLink.useContact20() && m_accountsContacts != null && m_accountsContacts.length > 0)
				{
				String sDefaultAccount = DejaLink.getPrefStr("accountContactDefault", null);
				String sAccounts = DejaLink.getPrefStr("accountContactList", null);
				String[] sAccountsArray;
				String sAccount;
				String[] sAccountArray;
				int iCount = 0;
				int jCount = 0;
				int kCount = m_accountsContacts.length;

				if (sDefaultAccount != null)
					{
					// A stored value with no ';' makes sAccountArray[1] throw. The catch below
					// logs it and the method returns 0.
					sAccountArray = sDefaultAccount.split(";");
					for (jCount = 0; jCount < kCount; jCount++)
						{
						if (m_accountsContacts[jCount].m_sAccountType != null && m_accountsContacts[jCount].m_sAccountType.equals(sAccountArray[0]) &&
							m_accountsContacts[jCount].m_sAccountName != null && m_accountsContacts[jCount].m_sAccountName.equals(sAccountArray[1]))
							{
							iIndex = jCount;
							break;
							}
						}
					}
				
				// Only search the list if the default wasn't found...
				if (sAccounts != null && iIndex < 0)
					{
					// The inner break leaves only the inner loop, so the outer loop goes on and
					// the last matching entry wins. For example, with "t1;n1\tt2;n2" and both
					// accounts present, the index of n2 is returned.
					sAccountsArray = sAccounts.split("\t");
					for (iCount = 0, jCount = sAccountsArray.length; iCount < jCount; iCount++)
						{
						sAccount = sAccountsArray[iCount];
						sAccountArray = sAccount.split(";");
						for (kCount = 0; kCount < m_accountsContacts.length; kCount++)
							{
							if (m_accountsContacts[kCount].m_sAccountType != null && m_accountsContacts[kCount].m_sAccountType.equals(sAccountArray[0]) &&
								m_accountsContacts[kCount].m_sAccountName != null && m_accountsContacts[kCount].m_sAccountName.equals(sAccountArray[1]))
								{
								iIndex = kCount;
								break;
								}
							}
						}
					}
				}
			}
		catch (Exception ex)
			{
			Log.e(TAG, "getContactAccountIndex()", ex);
			}
		
		// Returns the first account when nothing matched, when useContact20() is false, or when
		// parsing threw.
		if (iIndex < 0)
			iIndex = 0;
		
		return iIndex;
		}

	protected int getCalendarAccountIndex()
		{
		// Unlike the contact lookup there is no fallback to 0, so -1 reaches loadSettings when
		// nothing matches.
		int iIndex = -1;
		
		try
			{
			if (DejaLink.useCalendar20() && m_accountsCalendar != null && m_accountsCalendar.length > 0)
				{
				// Never null, because it comes from Long.toString. With no stored id it is "0", so
				// the default branch always runs and matches only an account whose id is 0.
				String sDefaultAccount = Long.toString(DejaLink.getPrefLong("calendarId", 0));
				String sAccounts = DejaLink.getPrefStr("calendarAccountIds", null);
				String[] sAccountsArray;
				String sAccount;
				int iCount;
				int jCount;
				int kCount;
				int iEnd = m_accountsCalendar.length;
				long lAccountID;
				
				if (sDefaultAccount != null)
					{
					lAccountID = Long.parseLong(sDefaultAccount);
					for (kCount = 0; kCount < iEnd; kCount++)
						{
						if (m_accountsCalendar[kCount].m_lID == lAccountID)
							{
							iIndex = kCount;
							break;
							}
						}
					}
				
				if (sAccounts != null && iIndex < 0)
					{
					// Empty entries, such as those from a trailing tab, are skipped. A non-numeric
					// entry throws NumberFormatException, which is caught and logged, and any
					// index already found stays. As in the contact lookup, a later matching entry
					// replaces an earlier one.
					sAccountsArray = sAccounts.split("\t");
					for (jCount = 0, iCount = sAccountsArray.length; jCount < iCount; jCount++)
						{
						sAccount = sAccountsArray[jCount];
						if (sAccount.length() > 0)
							{
							lAccountID = Long.parseLong(sAccount);
							for (kCount = 0; kCount < iEnd; kCount++)
								{
								if (m_accountsCalendar[kCount].m_lID == lAccountID)
									{
									iIndex = kCount;
									break;
									}
								}
							}
						}
					}
				}
			}
		catch (Exception ex)
			{
			Log.e(TAG, "getCalendarAccountIndex()", ex);
			}

		return iIndex;
		}

	protected void onSendLog()
		{
		DejaLink.emailLog(getContext());
		}
	
	private void fillAccountSpinner(Spinner spinner, AndroidAccount[] accounts)
		{
		AndroidAccountAdapter adapter;
		// The adapter's maps keep references to the objects in this array, which lets
		// selectAccountInSpinner find a stored account by identity.
		adapter = AndroidAccountAdapter.CreateAndroidAccountAdapter(getContext(), accounts, m_arrayAccountTypeInfo);
		spinner.setAdapter(adapter);
		}
	
	private void selectAccountInSpinner(Spinner spinner, AndroidAccount account)
		{
		// Assumes the spinner's adapter came from fillAccountSpinner. If no row holds the account,
		// the selection is left as it was.
		AndroidAccountAdapter adapter = (AndroidAccountAdapter)spinner.getAdapter();
		HashMap<String, Object> item;
		
		for (int iIndex = 0, iEnd = adapter.getCount(); iIndex < iEnd; iIndex++)
			{
		    item = (HashMap<String, Object>)adapter.getItem(iIndex);
		    // Reference comparison; it works only because the loadSettings argument comes from the
		    // same array that built the adapter.
		    if (item.get("androidaccount") == account)
		    	{
		    	spinner.setSelection(iIndex);
		    	break;
		    	}
			}
		}
	
	/**
	 * Each row's map holds "name" and "type" for the two text views, plus "accountinfo" for the
	 * icon and "androidaccount" for callers that need the selected account.
	 */
	public static class AndroidAccountAdapter extends SimpleAdapter
		{
		/**
		 * Kept for loading the fallback icon drawable in getView and getDropDownView.
		 */
		public Context m_cContext = null;

		public AndroidAccountAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
			{
			super(context, data, resource, from, to);
			m_cContext = context;
			}
		
		public static AndroidAccountAdapter CreateAndroidAccountAdapter(Context context, AndroidAccount[] accounts, ArrayList<AccountTypeInfo> accountTypes)
			{
			// Only the two text columns are bound by SimpleAdapter; the image view is filled by
			// hand in getView and getDropDownView.
			String[] sFrom = new String[]{"name", "type"};
			int[] iTo = new int[]{R.id.TextViewName, R.id.TextViewType};

			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map;
			// Format string filled by Utility.getString with a label and a record count, for
			// example the type name and "12" for an account holding 12 records.
			String sBase = context.getString(R.string.name_record_count);
			
		    if (accounts != null)
		    	{
			    AccountTypeInfo info; 
			    for (AndroidAccount account:accounts)
			    	{
			    	info = null;
			    	// On SDK versions below 5, onCreate passes a null accountTypes, so this
			    	// lookup is skipped there and info stays null.
			    	if (accountTypes != null)
			    	for (AccountTypeInfo findType:accountTypes)
			    		{
			    		// The type match ignores case, and the first matching AccountTypeInfo is
			    		// used.
			    		if (findType.Type.equalsIgnoreCase(account.m_sAccountType))
			    			{
			    			info = findType;
			    			break;
			    			}
			    		}
			        map = new HashMap<String, Object>();
			        map.put("name", account.m_sDisplayName);
			    	// With no matching type info, the account's display name is used as the label
			    	// instead of the type name.
			    	map.put("type", info != null? Utility.getString(sBase, info.Name, Long.toString(account.m_lRecordCount)): Utility.getString(sBase, account.m_sDisplayName, Long.toString(account.m_lRecordCount)));
			        map.put("accountinfo", info);
			        map.put("androidaccount", account);
			        data.add(map);
			    	}
		    	}
		    	
		    AndroidAccountAdapter adapter = new AndroidAccountAdapter(context, data, R.layout.account_spinner_item, sFrom, iTo);
		    // The same row layout is used for the closed spinner and for the drop-down list.
		    adapter.setDropDownViewResource(R.layout.account_spinner_item);
		    
		    return adapter;
	 		}
		
		@Override
		    public View getDropDownView(int position, View convertView, ViewGroup parent)
	        {		
            // Sets the same icon as getView, but leaves text sizes and enabled state as the layout
            // defines them.
            View v = super.getDropDownView(position, convertView, parent);
            
            HashMap<String, Object> map = (HashMap<String, Object>)getItem(position); 
            if (map != null)
            	{
                AccountTypeInfo info = (AccountTypeInfo)map.get("accountinfo");
                if (info != null)
	                {
	                ((ImageView)v.findViewById(R.id.ImageViewImage)).setImageDrawable(info.Icon);
	                }
                else
	                {
	                ((ImageView)v.findViewById(R.id.ImageViewImage)).setImageDrawable(m_cContext.getResources().getDrawable(R.drawable.contact_call));
	                }
            	}

            return v;
	        }		
		
		@Override
		    public View getView(int position, View convertView, ViewGroup parent)
	        {
            View v = super.getView(position, convertView, parent);
            HashMap<String, Object> map = (HashMap<String, Object>)getItem(position);
            // The row copies the spinner's enabled state, so disabling the spinner greys its text
            // and icon only once the rows redraw; that is why callers call notifyDataSetChanged
            // after setEnabled.
            boolean bEnabled = parent.isEnabled();
            if (map != null)
            	{
                AccountTypeInfo info = (AccountTypeInfo)map.get("accountinfo");
                if (info != null)
	                {
	                ((ImageView)v.findViewById(R.id.ImageViewImage)).setImageDrawable(info.Icon);
	                }
                else
	                {
	                ((ImageView)v.findViewById(R.id.ImageViewImage)).setImageDrawable(m_cContext.getResources().getDrawable(R.drawable.contact_call));
	                }
            	}
            
            // Enforce text sizes
            ((TextView)v.findViewById(R.id.TextViewName)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            ((TextView)v.findViewById(R.id.TextViewType)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            ((ImageView)v.findViewById(R.id.ImageViewImage)).setMinimumHeight(0);
            ((ImageView)v.findViewById(R.id.ImageViewImage)).setMinimumWidth(0);
            
            ((TextView)v.findViewById(R.id.TextViewName)).setEnabled(bEnabled);
            ((TextView)v.findViewById(R.id.TextViewType)).setEnabled(bEnabled);
            ((ImageView)v.findViewById(R.id.ImageViewImage)).setEnabled(bEnabled);

            return v;
	        }		
		}		

	/**
	 * Passed to showDialog by both checkbox listeners when sync is switched on with no accounts.
	 */
	public static final int DIALOG_NO_ACCOUNTS_EXIST = 1;
	
	@Override
	protected Dialog onCreateDialog(int id)
		{
		// Any other id keeps the result of the superclass.
		Dialog dlg = super.onCreateDialog(id);
		
		switch (id)
			{
			case DIALOG_NO_ACCOUNTS_EXIST:
				{
				// A managed dialog is built once for each id and reused by later showDialog calls.
				GenericUrlDialog dlgGeneric = new GenericUrlDialog(this);
				dlg = dlgGeneric;
				
				dlgGeneric.add(2, getString(R.string.no_accounts_exist));
				dlgGeneric.addButton(4, getString(R.string.ok), null);			
    			}
            	break;
			}
		
		return dlg;
		}
	
	}
