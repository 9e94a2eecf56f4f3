package com.solbenix.androidpcsync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class ContactsSync {
   private Context mContext = null;
   private ContentResolver mContent = null;

   private Hashtable<String, String> m_hashSyncableAccounts = null;

   private String m_sAccountName = null;
   private String m_sAccountType = null;

   private Hashtable<String, Boolean> m_hashAndroidFields = null; // list of fields in Android DB

   private String[][] m_sAccountEntries;

   /**
    * A device contact group as read by getContactGroups. The account name or type may be null.
    */
   public static class ContactGroup {
      public long m_lID = 0;
      public String m_sName = null;

      public String m_sAccountName = null;
      public String m_sAccountType = null;

      public boolean m_bSynced = false;
   }

   // This creates missing groups but does NOT do any property synchronization. NOTE: writes to log
   public static void createAllContactGroups(Context context) {
      String sGroup = null;
      HashMap<String, ContactGroup> hashGroups = null;
      String sDefaultAccountName = null;
      String sDefaultAccountType = null;


      try {
         Log.d("ContactsSync", "createAllContactGroups() START");

         // Groups are only created when the "syncGroupToCategory" preference is exactly 1.
         boolean bSyncGroupToCategory = DejaLink.getPrefLong("syncGroupToCategory", 0L) == 1L;
         if (bSyncGroupToCategory) {
            if (DejaLink.sClSqlDatabase != null) {
               // get default account name & type
               String sDefaultAccount = DejaLink.sClSqlDatabase.getPrefStr("accountContactDefault", null);
               if (sDefaultAccount == null || sDefaultAccount.length() == 0) {
                  ArrayList<AndroidAccount> accounts = getContactAccounts(context, true);
                  int iIndex = getDefaultContactAccount(context, accounts);
                  if (iIndex >= 0) {
                     sDefaultAccountType = accounts.get(iIndex).m_sAccountType;
                     sDefaultAccountName = accounts.get(iIndex).m_sAccountName;
                  }
               } else {
                  // The preference holds "type;name". Any value that does not split into exactly
                  // two parts leaves the default account null.
                  String[] sSplit = sDefaultAccount.split(";");
                  if (sSplit != null && sSplit.length == 2) {
                     sDefaultAccountType = sSplit[0];
                     sDefaultAccountName = sSplit[1];
                     if (sDefaultAccountType.equalsIgnoreCase("com.google")) {

                     }
                  }
               }

               // build hash table of existing groups
               ArrayList<ContactGroup> arrayGroups = getContactGroups(context, null, null);
               if (arrayGroups != null) {
                  hashGroups = new HashMap<String, ContactGroup>();
                  int iCount = arrayGroups.size();
                  for (int i = 0; i < iCount; i++) {
                     ContactGroup group = arrayGroups.get(i);

                     // The key is the group name, account name and account type joined with "-"
                     // and upper-cased, so matching ignores case. A group missing either account
                     // part gets the key "NAME--".
                     if (group.m_sAccountName == null || group.m_sAccountType == null)
                        sGroup = group.m_sName + "--";
                     else
                        sGroup = group.m_sName + "-" + group.m_sAccountName + "-" + group.m_sAccountType;
                     sGroup = sGroup.toUpperCase();
                     hashGroups.put(sGroup, group);
                  }
               }

               // check for new groups if found then add them
               if (hashGroups != null) {
                  Cursor cursor = DejaLink.sClSqlDatabase.getCategoryCursor(1, null);
                  if (cursor != null) {
                     boolean bContinue = cursor.moveToFirst();
                     while (bContinue) {
                        String sName = cursor.getString(1);
                        String sAccountName = cursor.getString(3);
                        String sAccountType = cursor.getString(4);

                        // A category whose account name and type are both "-" is skipped and gets
                        // no device group.
                        if (sAccountName == null || !sAccountName.equalsIgnoreCase("-") || sAccountType == null || !sAccountType.equalsIgnoreCase("-")) {
                           // A category with no account name falls back to the default account.
                           // This can still leave both parts null.
                           if (sAccountName == null || sAccountName.length() == 0) {
                              sAccountName = sDefaultAccountName;
                              sAccountType = sDefaultAccountType;
                           }

                           if (sAccountName == null || sAccountType == null)
                              sGroup = sName + "--";
                           else
                              sGroup = sName + "-" + sAccountName + "-" + sAccountType;
                           sGroup = sGroup.toUpperCase();

                           ContactGroup group = hashGroups.get(sGroup);

                           // New groups are only created for google accounts, or when the account
                           // type is unknown. Existing groups are never changed here.
                           if (group == null) {
                              // only add to google accounts or when no account type is known
                              if (sAccountType == null || sAccountType.equalsIgnoreCase("com.google"))
                                 addGroup(sName, context.getContentResolver(), sAccountName, sAccountType);
                           }
                        }
                        bContinue = cursor.moveToNext();
                     }

                     cursor.close();
                     cursor = null;
                  }
               }
            }
         } else {
            Log.d("ContactsSync", "Group sync disabled, skipping group creation");
         }

         Log.d("ContactsSync", "createAllContactGroups() END");
      } catch (Exception e) {
         Log.e("ContactsSync", "createAllContactGroups()", e);
      }
   }

   public static boolean canSetAggregationMode() {
      if (DejaLink.isMyTouch4G()) {
      }

      // This always returns false, whatever the device check finds.
      return false;
   }

   protected boolean isField(Uri uri, String sName) {
      boolean bIsField = false;

      // The map is rebuilt whenever it is empty. Without the contacts 2.0 API every lookup
      // therefore rebuilds it and returns false.
      if (m_hashAndroidFields == null || m_hashAndroidFields.size() == 0)
         buildFieldMap();
      if (m_hashAndroidFields != null) {
         String sField = uri.toString() + sName;
         sField = sField.toUpperCase();

         bIsField = m_hashAndroidFields.containsKey(sField);
      }

      return bIsField;
   }

   protected void buildFieldMap() {
      // Columns of raw contacts and data share one map. The URI prefix in each key keeps them
      // apart.
      m_hashAndroidFields = new Hashtable<String, Boolean>();

      buildFieldMap(ContactsApiWrapper.getRawContacts_CONTENT_URI());
      buildFieldMap(ContactsApiWrapper.getData_CONTENT_URI());
   }

   protected void buildFieldMap(Uri uri) {
      Cursor cursor = null;
      String sSelect = "_id=?";
      String[] sSelectArgs = { "1" };

      try {
         // Column names are read from a query limited to _id 1, which keeps the result small. If
         // that query throws or returns null, the unfiltered query is used just to get the schema.
         if (DejaLink.useContact20()) {
            try {
               cursor = mContent.query(uri,
                                       null,
                                       sSelect,
                                       sSelectArgs,
                                       null);
            } catch (Exception e) {

            }

            if (cursor == null) {
               cursor = mContent.query(uri,
                                       null,
                                       null,
                                       null,
                                       null);
            }

            if (cursor != null) {
               String sField = null;

               int iCount = cursor.getColumnCount();
               for (int i = 0; i < iCount; i++) {
                  // Keys are the URI string plus the column name, upper-cased, so isField matches
                  // them without regard to case.
                  sField = uri.toString() + cursor.getColumnName(i);
                  sField = sField.toUpperCase();

                  m_hashAndroidFields.put(sField, true);
               }

               cursor.close();
               cursor = null;
            }
         }
      } catch (Exception e) {
         Log.e("ContactsSync", "buildFieldMap()", e);
      }

      if (cursor != null)
         cursor.close();
   }

   public static void fixNoAccountRecords(Context context) {
      String sDefaultAccountName = null;
      String sDefaultAccountType = null;
      // Each stage records its name here so the error log shows which step threw.
      String sLastStep = null;

      String[] sFieldsGroup = new String[] { "_id",
                                             "account_name",
                                             "account_type",
                                             "title" };
      HashMap<String, ContactGroup> hashGroups = null;

      try {
         Log.d("ContactsSync", "fixNoAccountRecords() START");

         // This runs only with the contacts 2.0 API and an open local database. Otherwise the
         // method just logs START and END.
         if (DejaLink.useContact20() && DejaLink.sClSqlDatabase != null) {
            // get value of default account
            sLastStep = "Retrieving default account name/type";
            // get default account name & type
            String sDefaultAccount = DejaLink.sClSqlDatabase.getPrefStr("accountContactDefault", null);
            if (sDefaultAccount == null || sDefaultAccount.length() == 0) {
               ArrayList<AndroidAccount> accounts = getContactAccounts(context, true);
               int iIndex = getDefaultContactAccount(context, accounts);
               if (iIndex >= 0) {
                  sDefaultAccountType = accounts.get(iIndex).m_sAccountType;
                  sDefaultAccountName = accounts.get(iIndex).m_sAccountName;
               }
            } else {
               String[] sSplit = sDefaultAccount.split(";");
               if (sSplit != null && sSplit.length == 2) {
                  sDefaultAccountType = sSplit[0];
                  sDefaultAccountName = sSplit[1];
                  if (sDefaultAccountType.equalsIgnoreCase("com.google")) {

                  }
               }
            }

            // These values hold the default account type and name. Both stay null when no default
            // could be found. Every update below writes these same values.
            ContentValues values = new ContentValues();
            values.put("account_name", sDefaultAccountName);
            values.put("account_type", sDefaultAccountType);

            ContentResolver content = context.getContentResolver();

            // build hash table of existing groups
            sLastStep = "Building existing group list";
            ArrayList<ContactGroup> arrayGroups = getContactGroups(context, null, null);
            if (arrayGroups != null) {
               hashGroups = new HashMap<String, ContactGroup>();
               int iCount = arrayGroups.size();
               for (int i = 0; i < iCount; i++) {
                  ContactGroup group = arrayGroups.get(i);

                  String sGroup = null;
                  if (group.m_sAccountName == null || group.m_sAccountType == null)
                     sGroup = group.m_sName + "--";
                  else
                     sGroup = group.m_sName + "-" + group.m_sAccountName + "-" + group.m_sAccountType;
                  sGroup = sGroup.toUpperCase();
                  hashGroups.put(sGroup, group);
               }
            }

            // Ids are collected first, and rows are only deleted or updated after the cursor is
            // closed. This keeps the query from running while its own rows change.
            ArrayList<Long> arrayDeletes = new ArrayList<Long>();
            ArrayList<Long> arrayUpdates = new ArrayList<Long>();

            sLastStep = "Determing which groups to update/delete";
            Cursor cursor = content.query(ContactsApiWrapper.getGroup_CONTENT_URI(),
                                          sFieldsGroup,
                                          "deleted=?",
                                          new String[] { "0" },
                                          null);
            if (cursor != null) {
               String sTemp = null;

               boolean bContinue = cursor.moveToFirst();
               while (bContinue) {
                  long lID = cursor.getLong(0);
                  String sName = cursor.getString(1);
                  String sAccountType = cursor.getString(2);
                  String sTitle = cursor.getString(3);

                  // Groups with no account type are the no-account records. Their key uses the
                  // group title with the default account. Example: title "Work" and default
                  // "me;com.google" give "WORK-ME-COM.GOOGLE".
                  if (sAccountType == null || sAccountType.length() == 0) {
                     sTemp = sTitle + "-" + sDefaultAccountName + "-" + sDefaultAccountType;
                     sTemp = sTemp.toUpperCase();
                     // If a group with the same title already exists under the default account,
                     // this no-account copy is deleted. Otherwise it is moved to the default
                     // account by the update below.
                     if (hashGroups.containsKey(sTemp)) {
                        // delete this record
                        arrayDeletes.add(Long.valueOf(lID));
                     } else {
                        // slate for update
                        arrayUpdates.add(Long.valueOf(lID));
                     }
                  }

                  bContinue = cursor.moveToNext();
               }

               cursor.close();
               cursor = null;
            }

            sLastStep = "Deleting groups";
            String sWhere = "_id=?";
            for (int i = 0, iCount = arrayDeletes.size(); i < iCount; i++) {
               content.delete(ContactsApiWrapper.getGroup_CONTENT_URI(),
                              sWhere,
                              new String[] { Long.toString(arrayDeletes.get(i).longValue() )} );
            }

            sLastStep = "Updating groups";
            sWhere = "_id=?";
            for (int i = 0, iCount = arrayUpdates.size(); i < iCount; i++)
               content.update(ContactsApiWrapper.getGroup_CONTENT_URI(),
                              values,
                              sWhere,
                              new String[] { Long.toString( arrayUpdates.get(i) ) } );

            // some phones (like DroidX) have contacts too so check that 
            if (DejaLink.isDroidX() || DejaLink.isDroid2() || DejaLink.isDroidPro()) {
               sLastStep = "Deleting contacts";
               sWhere = "account_name=? AND account_type=?";
               // On these models, raw contacts whose account name and type are both empty strings
               // are also deleted.
               content.delete(ContactsApiWrapper.getRawContacts_CONTENT_URI(),
                              sWhere,
                              new String[] { "", "" });
            }
         }
      } catch (Exception e) {
         Log.e("ContactsSync", "fixNoAccountRecords() (" + sLastStep + ")", e);
      }

      Log.d("ContactsSync", "fixNoAccountRecords() END");
   }

   public static String removeHTCTag(String sData) {
      if (sData != null && sData.length() > 0) {
         String sDataUpper = sData.toUpperCase();

         int iPos = sDataUpper.indexOf("<HTCDATA>");
         int iPosEnd = 0;
         while (iPos >= 0) {
            iPosEnd = sDataUpper.indexOf("</HTCDATA>", iPos);
            // An opening tag without a closing tag after it ends the loop. That tag and everything
            // after it are left in place.
            if (iPosEnd < 0)
               break;

            // Cut the whole tag block, from the opening tag through the end of the closing tag,
            // out of the original-case string. For example, "a<htcData>x</HTCDATA>b" becomes "ab".
            sData = sData.substring(0, iPos) + sData.substring(iPosEnd + "</HTCDATA>".length());

            // Rebuild the upper-case copy after every cut so its indexes match sData again. Then
            // search again from the start.
            sDataUpper = sData.toUpperCase();
            iPos = sDataUpper.indexOf("<HTCDATA>");
         }
      }

      return sData;
   }

   protected void initializeSyncableAccounts() {
      String sAccountName = null;
      String sAccountType = null;
      String sSelection = null;
      String[] sSelectionArgs = null;
      String sAccount = null;

      m_hashSyncableAccounts = new Hashtable<String, String>();

      // The stored default is "type;name", but the keys in this table are "name;type" in lower
      // case. If there is no stored default, the instance's own account type and name are used.
      sAccount = DejaLink.sClSqlDatabase.getPrefStr("accountContactDefault", null);
      if (sAccount == null || sAccount.length() == 0)
         sAccount = m_sAccountType + ";" + m_sAccountName;

      if (sAccount != null && sAccount.length() > 0) {
         String[] sAry = sAccount.split(";");
         // If the value has fewer than two parts, the account name and type stay null. In that
         // case the key becomes "null;null".
         if (sAry != null && sAry.length >= 2) {
            sAccountType = sAry[0];
            sAccountName = sAry[1];
         }

         String sKey = sAccountName + ";" + sAccountType;
         sKey = sKey.toLowerCase();
         // "-" marks the default account as syncable but with no category. getCategoryForAccount
         // turns it back into null.
         String sValue = "-";

         m_hashSyncableAccounts.put(sKey, sValue);
      }

      sSelection = "length(accountType)>0";
      Cursor cursor = DejaLink.sClSqlDatabase.getCategoryCursor(sSelection, sSelectionArgs);
      if (cursor != null) {
         boolean bContinue = cursor.moveToFirst();
         while (bContinue) {
            sAccountName = cursor.getString(3);
            sAccountType = cursor.getString(4);
            String sCategory = cursor.getString(1);
            long lContactID = cursor.getInt(5);

            // Category rows whose account type is "-" are skipped. When several categories share
            // an account, the first row read wins, because later ones are not put in.
            if (!sAccountType.equalsIgnoreCase("-")) {
               String sKey = sAccountName + ";" + sAccountType;
               sKey = sKey.toLowerCase();

               if (!m_hashSyncableAccounts.containsKey(sKey))
                  m_hashSyncableAccounts.put(sKey, sCategory);
            }

            bContinue = cursor.moveToNext();
         }

         cursor.close();
         cursor = null;
      }
   }

   protected boolean isAccountSyncable(String sAccountName, String sAccountType) {
      boolean bResult = false;

      // A null or empty account name or type is never syncable. The table is built lazily on first
      // use.
      if (sAccountName != null && sAccountType != null && sAccountName.length() > 0 && sAccountType.length() > 0) {
         if (m_hashSyncableAccounts == null)
            initializeSyncableAccounts();

         String sKey = sAccountName + ";" + sAccountType;
         sKey = sKey.toLowerCase();

         if (m_hashSyncableAccounts.containsKey(sKey))
            bResult = true;
      }

      return bResult;
   }

   protected void initializeAccountsArray() {
      String[] sSplit = null;
      String sAccountName = null;
      String sAccountType = null;

      if (m_hashSyncableAccounts == null)
         initializeSyncableAccounts();

      if (m_hashSyncableAccounts != null) {
         // Each entry is {type, name}, filled from the lower-cased keys. Entries that match a
         // device account are then reset to that account's original letter case.
         m_sAccountEntries = new String[m_hashSyncableAccounts.size()][];
         int i = 0;
         Iterator<Map.Entry<String, String>> itr = m_hashSyncableAccounts.entrySet().iterator();
         while (itr.hasNext()) {
            Map.Entry<String, String> entry = itr.next();
            sSplit = entry.getKey().split(";");
            // This relies on every key holding exactly one ";" between name and type.
            sAccountName = sSplit[0];
            sAccountType = sSplit[1];
            m_sAccountEntries[i] = new String[2];
            m_sAccountEntries[i][0] = sAccountType;
            m_sAccountEntries[i++][1] = sAccountName;
         }
      }

      // restore the original letter case of the account entries from the device accounts
      ArrayList<AndroidAccount> arrayAccounts = getContactAccounts(mContext);
      for (int i = 0, iCount = m_sAccountEntries.length; i < iCount; i++) {
         for (AndroidAccount account : arrayAccounts) {
            if (account.m_sAccountName == null || 
                account.m_sAccountType == null)
               continue;
            if (account.m_sAccountName.equalsIgnoreCase(m_sAccountEntries[i][1]) && 
                account.m_sAccountType.equalsIgnoreCase(m_sAccountEntries[i][0])) {
               m_sAccountEntries[i][1] = account.m_sAccountName;
               m_sAccountEntries[i][0] = account.m_sAccountType;
            }
         }
      }
   }

   protected String getCategoryForAccount(String sAccountName, String sAccountType) {
      String sCategory = null;
      
      if (sAccountName != null && sAccountType != null && sAccountName.length() > 0 && sAccountType.length() > 0) {
         if (m_hashSyncableAccounts == null)
            initializeSyncableAccounts();

         String sKey = sAccountName + ";" + sAccountType;
         sKey = sKey.toLowerCase();

         sCategory = m_hashSyncableAccounts.get(sKey);
         // "-" is the marker for an account with no category, so it is reported as null.
         if (sCategory != null && sCategory.equalsIgnoreCase("-"))
            sCategory = null;
      }
      
      return sCategory;
   }
   
   public static void checkForPhoneAccount(Context context) {
      ArrayList<String> arrayAccounts = new ArrayList<String>();
      String sSortOrder = null;
      boolean bFoundAccount = false;

      Log.d("ContactsSync", "checkForPhoneAccount() START");

      if (DejaLink.useContact20() && DejaLink.sClSqlDatabase != null) {
         Uri uri = ContactsApiWrapper.getRawContacts_CONTENT_URI();
         String[] sFields = new String[] { "_id" };
         String sSelection = "account_name=? AND account_type=?";

         // Each entry is account name, account type and preference key, separated by tabs. The
         // third entry has an empty name and type. Splitting keeps those leading empty fields,
         // giving {"", "", "phoneAccountESI"}.
         arrayAccounts.add("vnd.sec.contact.phone\tvnd.sec.contact.phone\tphoneAccountSamsung");
         arrayAccounts.add("pcsc\tcom.htc.android.pcsc\tphoneAccountHTC");
         arrayAccounts.add("\t\tphoneAccountESI");

         for (int i = 0, iCount = arrayAccounts.size(); i < iCount; i++) {
            String[] sAccountEntry =  arrayAccounts.get(i).split("\t"); // tab separated
            String sAccountName = sAccountEntry[0];
            String sAccountType = sAccountEntry[1];
            String sPreference = sAccountEntry[2];

            String[] sSelectArgs = { sAccountName, sAccountType };
            Cursor cursor = context.getContentResolver().query(uri,
                                                               sFields,
                                                               sSelection,
                                                               sSelectArgs,
                                                               sSortOrder);
            if (cursor != null) {
               Log.d("ContactsSync", "Records in account: " + sAccountName + "(" + sAccountType + ")" + " = " + cursor.getCount());

               // Each preference is set to 1 if the account has any raw contacts and to 0
               // otherwise. A null cursor leaves the preference unchanged.
               if (cursor.getCount() > 0) {
                  bFoundAccount = true;
                  DejaLink.sClSqlDatabase.setPrefLong(sPreference, 1L);
                  Log.d("ContactsSync", "Phone Account Exists: " + sPreference);
               } else {
                  DejaLink.sClSqlDatabase.setPrefLong(sPreference, 0L);
               }

               cursor.close();
               cursor = null;
            }
         }

         // The model-name checks only run when none of the accounts held records. They only ever
         // set a preference to 1 and never clear one.
         if (!bFoundAccount) {
            // The model is upper-cased, so the contains() checks only match upper-case parts.
            String sModel = Build.MODEL.toUpperCase();

            // verify samsung
            if (sModel.equalsIgnoreCase("GT-I9000T") || sModel.equalsIgnoreCase("SAMSUNG-SGH-I897") || 
                sModel.contains("T959") || sModel.contains("D700") || sModel.contains("I500") || sModel.contains("I400") || sModel.equalsIgnoreCase("GT-I9000M") ) {
               DejaLink.setPrefLong("phoneAccountSamsung", 1L);
               Log.d("ContactsSync", "Using old logic for Samsung phone account");
            } else if (sModel.equalsIgnoreCase("ADR6300") || sModel.equalsIgnoreCase("PC36100") ||
                       sModel.contains("A8181") || sModel.contains("A8182") || sModel.contains("A8183") ||
                       sModel.contains("A9191") || sModel.contains("A9192") || sModel.contains("A9193") ||
                       sModel.equalsIgnoreCase("HTC Wildfire") || sModel.equalsIgnoreCase("Desire HD") ||
                       sModel.contains("PG06100")) {
               DejaLink.setPrefLong("phoneAccountHTC", 1L);
               Log.d("ContactsSync", "Using old logic for HTC phone account");
            } else {
               if (DejaLink.isESI()) {
                  DejaLink.setPrefLong("phoneAccountESI", 1L);
                  Log.d("ContactsSync", "Using old logic for ESI phone account");
               }
            }
         }

         Log.d("ContactsSync", "checkForPhoneAccount() END");
      }
   }

   public static boolean hasPushToTalk() {
      boolean bResult = false;

      if (DejaLink.isMotorolaI1())
         bResult = true;

      return bResult;
   }
}
