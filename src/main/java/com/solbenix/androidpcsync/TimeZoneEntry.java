/*
 * Builds and caches a sorted list of time zones for selection, merging zone IDs that share a
 * display name and DST status into one entry, and finds the days each zone's daylight-saving state
 * changes. getAll scans every available ID, keys entries by upper-cased display name plus a no-DST
 * suffix, and drops names starting with the GMT prefix when duplicates are ignored. It sorts the
 * entries by raw offset and then by name, and puts the device default first. The array is cached
 * in TZ_ALL under the class lock: ThreadGetAll fills it in the background, and logTimeZones
 * briefly clears it to build an unmerged list. getDSTStart also decides whether a zone's DST claim
 * is kept.
 */
package com.solbenix.androidpcsync;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.TimeZone;

public class TimeZoneEntry implements Comparable<TimeZoneEntry>{

	public static final String TAG = "TimeZoneEntry";
	public String m_sDisplayName = null;
	public String m_sTimeZoneID = null; /* The first matching timezone ID */
	public long m_lOffset = 0; /* raw offset */
	/**
	 * IDs merged into this entry; the constructor adds the first, so index 0 always equals
	 * m_sTimeZoneID.
	 */
	public ArrayList<String> m_arrayTimeZoneIDs = new ArrayList<String>();
	public boolean m_bHasDST = false;
	
	public TimeZoneEntry(String sDisplayName,String sTimeZoneID,long lOffset,boolean bHasDST)
	{
		this.m_sDisplayName = sDisplayName;
		this.m_sTimeZoneID = sTimeZoneID;
		this.m_lOffset = lOffset;
		this.m_bHasDST = bHasDST;
		
		addTimeZoneID(sTimeZoneID);
	}
	
	/**
	 * Null until getAll builds the list; afterwards getAll returns this array unchanged.
	 */
	public static TimeZoneEntry[] TZ_ALL = null;
	
	/* Initialize in a thread */
	public static void ThreadGetAll()
	{
		Thread thread = new Thread()
        {
            @Override
            public void run() {
            	getAll();
            }
        };
        thread.start();
	}
	
	public static TimeZoneEntry[] getAll()
	{
		return getAll(true);
	}
	
	/**
	 * Synchronized so a background ThreadGetAll and a foreground caller build the list only once;
	 * once TZ_ALL is set, bIgnoreDuplicates has no effect.
	 */
	public static synchronized TimeZoneEntry[] getAll(boolean bIgnoreDuplicates)
	{
		if (TZ_ALL == null)
		{
			Log.d(TAG,"getAll() START");
			
			ArrayList<TimeZoneEntry> arrayTimeZones = new ArrayList<TimeZoneEntry>();
			TimeZoneEntry[] result = null;
			
			HashMap<String, TimeZoneEntry> hashExisting = new HashMap<String, TimeZoneEntry>();
			
			String[] sIDs = TimeZone.getAvailableIDs();
			/* This is always going to be a duplicate */
			/* We want a display name like: GMT-07:00 */
			TimeZone tzGMT = TimeZone.getTimeZone("GMT");
			String sGMTPrefix = tzGMT.getDisplayName();
			// Cuts the GMT display name at its '+', e.g. "GMT+00:00" becomes "GMT", so zones named
			// only by an offset can be skipped below.
			int iPos = sGMTPrefix.indexOf("+");
			if (iPos > 0)
			{
				sGMTPrefix = sGMTPrefix.substring(0,iPos);
			}
			
			int iCount = 0;
			if (sIDs != null)
				iCount = sIDs.length;
			for (int i = 0; i < iCount; i++)
			{
				TimeZone tz = TimeZone.getTimeZone(sIDs[i]);
				String sDisplayName = tz.getDisplayName();
				String sID = tz.getID();
				boolean bHasDST = tz.useDaylightTime();
				
				if (sDisplayName !=  null)
				{
					// Merges names such as "Pacific Standard Time" and "Pacific Time" under one
					// key.
					sDisplayName = sDisplayName.replace(" Standard ", " ");
				}
				
				if (bHasDST)
				{
					/* Some timezones erroneously report useDaylightTime() == true */
					Calendar cal = getDSTStart(tz);
					// No state change within a year means the zone is treated as having no DST,
					// which also changes its key below.
					if (cal == null)
					{
						bHasDST = false;
					}
				}
				
				String sKey = sDisplayName;
				if (bHasDST == false)
					sKey += "NoDST"; /* So they don't clash with the same time zone with DST */
				sKey = sKey.toUpperCase();
				
				boolean bIgnoreTimezone = false;
				/* If the first part of the display name matches the GMT + hour we always ignore */
				if (sGMTPrefix != null && sGMTPrefix.length() > 0 && sDisplayName.startsWith(sGMTPrefix) && bIgnoreDuplicates)
				{
					bIgnoreTimezone = true;
				}
					
				if (!bIgnoreTimezone)
				{
					// With duplicates ignored, a later zone sharing the key only contributes its
					// ID, and the entry keeps the first zone's raw offset; otherwise every zone
					// gets its own entry and the map entry is overwritten.
					if (hashExisting.containsKey(sKey) && bIgnoreDuplicates)
					{
						TimeZoneEntry entry = hashExisting.get(sKey);
						entry.addTimeZoneID(sID);
					}
					else
					{
						TimeZoneEntry entry = new TimeZoneEntry(sDisplayName,sID,tz.getRawOffset(),bHasDST);
						arrayTimeZones.add(entry);
						hashExisting.put(sKey, entry);
					}
				}
			}
			
			Collections.sort(arrayTimeZones);
			
			TimeZone tz = TimeZone.getDefault();
			
			String sDisplayName = tz.getDisplayName();
			if (sDisplayName !=  null)
			{
				sDisplayName = sDisplayName.replace(" Standard ", " ");			
			}
			TimeZoneEntry entryDef = new TimeZoneEntry(sDisplayName,tz.getID(),tz.getRawOffset(),tz.useDaylightTime());
			// Inserted after sorting so the device default is always first; it skips the GMT
			// filter and the DST check, so it may also appear in the sorted part.
			arrayTimeZones.add(0, entryDef);
			
			if (arrayTimeZones.size() > 0)
			{
				result = arrayTimeZones.toArray(new TimeZoneEntry[arrayTimeZones.size()]);
			}
			
			TZ_ALL = result;
			Log.d(TAG,"getAll() END");
			
			return result;
		}
		else
		{
			return TZ_ALL;
		}
	}
	
	public String toString()
	{
		return this.m_sDisplayName;
	}
	
	/**
	 * Orders by ascending raw offset, e.g. -28800000 before -25200000, with equal offsets ordered
	 * by case-insensitive display name.
	 */
	@Override
	public int compareTo(TimeZoneEntry another) {
		
		int iCmp = 0;
		
		if (this.m_lOffset < another.m_lOffset)
			iCmp = -1;
		else if (this.m_lOffset > another.m_lOffset)
			iCmp = 1;
		else
			iCmp = this.m_sDisplayName.compareToIgnoreCase(another.m_sDisplayName);
		
		return iCmp;
	}
	
	public void addTimeZoneID(String sID)
	{
		this.m_arrayTimeZoneIDs.add(sID);
	}

	/**
	 * Case-insensitive linear search over every ID merged into this entry.
	 */
	public boolean hasID(String sID)
	{
		boolean bResult = false;
		
		for (String sCheckID : this.m_arrayTimeZoneIDs)
		{
			if (sCheckID.equalsIgnoreCase(sID))
			{
				bResult = true;
				break;
			}
		}
		
		return bResult;
	}
	
	public static Calendar getDSTStart(TimeZone tz)
	{
		return getDSTStart(tz,0);
	}
	
	/**
	 * Starts at noon on 1 January of the current year, or of iYear when positive, and steps
	 * forward a day at a time for up to 365 days. After the first day whose DST state differs from
	 * 1 January, one of the two checks below always breaks, so the result is that day at noon.
	 * Where 1 January is already in DST, this is the day DST ends. Returns null if the zone
	 * reports no DST or nothing changes.
	 */
	public static Calendar getDSTStart(TimeZone tz,int iYear)
	{
		Calendar calTZ = Calendar.getInstance(tz);
		
		int iDay;
		int iMax;
		boolean bInDST;
		boolean bInDSTOrig;
		boolean bFound = false;
		
		if (tz.useDaylightTime())
		{
			if (iYear > 0)
				calTZ.set(Calendar.YEAR, iYear);
			
			calTZ.set(Calendar.MONTH,0);
			calTZ.set(Calendar.DAY_OF_MONTH, 1);
			calTZ.set(Calendar.HOUR_OF_DAY, 12);
			
			bInDST = tz.inDaylightTime( calTZ.getTime() );
			bInDSTOrig = bInDST;
			
			iMax = 365;
			for (iDay = 0; iDay < iMax; iDay++)
			{
				calTZ.add(Calendar.DAY_OF_MONTH, 1);
				if (tz.inDaylightTime( calTZ.getTime() ) != bInDST)
				{
					if (bInDST)
						bInDST = false;
					else
						bInDST = true;
					
					if (bInDST && !bInDSTOrig)
					{
						bFound = true;
						break;
					}
					
					if (!bInDST && bInDSTOrig)
					{
						bFound = true;
						break;
					}
				}
			}
		}
		
		if (!bFound)
			calTZ = null;

		return calTZ;
	}
	
	public static Calendar getDSTEnd(TimeZone tz)
	{
		return getDSTEnd(tz,0);
	}
	
	/**
	 * Mirror of getDSTStart that walks backward from noon on 31 December and stops at the first
	 * change. It returns the first noon after DST ends when 31 December is outside DST, or the
	 * last noon outside DST before it starts when 31 December is inside DST.
	 */
	public static Calendar getDSTEnd(TimeZone tz,int iYear)
	{
		Calendar calTZ = Calendar.getInstance(tz);
		
		int iDay;
		int iMax;
		boolean bInDST;
		boolean bInDSTOrig;
		boolean bFound = false;
		
		if (tz.useDaylightTime())
		{
			if (iYear > 0)
				calTZ.set(Calendar.YEAR, iYear);
			
			calTZ.set(Calendar.MONTH,11);
			calTZ.set(Calendar.DAY_OF_MONTH, 31);
			calTZ.set(Calendar.HOUR_OF_DAY, 12);
			
			bInDST = tz.inDaylightTime( calTZ.getTime() );
			bInDSTOrig = bInDST;
			
			iMax = 365;
			for (iDay = 0; iDay < iMax; iDay++)
			{
				calTZ.add(Calendar.DAY_OF_MONTH, -1);
				if (tz.inDaylightTime( calTZ.getTime() ) != bInDST)
				{
					if (bInDST)
						bInDST = false;
					else
						bInDST = true;
					
					if (!bInDST && bInDSTOrig)
					{
						bFound = true;
						break;
					}
					
					if (bInDST && !bInDSTOrig)
					{
						// Steps back over the change so the result is the first day out of DST
						// rather than the last day in it.
						calTZ.add(Calendar.DAY_OF_MONTH, 1);
						bFound = true;
						break;
					}
				}
			}
		}
		
		if (!bFound)
			calTZ = null;

		return calTZ;
	}
	
	public static void logTimeZones(Context context)
	{
		TimeZoneEntry[] entries;
		// Holding the same lock as getAll, saves the cache and clears it to force an unmerged
		// rebuild, then restores it, so other callers never see the null or the unmerged list.
		synchronized (TimeZoneEntry.class)
		{
			TimeZoneEntry[] tzSave = TZ_ALL;
			TZ_ALL = null;
			Log.d(TAG,"logTimeZones()");
			entries = TimeZoneEntry.getAll(false);
			TZ_ALL = tzSave;
		}
		if (entries != null)
		{
			int iCount = entries.length;
			for (int i = 0; i < iCount; i++)
			{
				// Only the first ID of each entry is described.
				TimeZone tz = TimeZone.getTimeZone( entries[i].m_sTimeZoneID);

				String sInfo = "TimeZone(" + i + " of " + iCount + ") ";
				sInfo = sInfo + tzToString(tz,context);
				
				Log.d(TAG,sInfo);
			}
		}
	}
	
	public static String tzToString(TimeZone tz,Context context)
	{
		ClxSimpleDateFormat dtFmt = ClxSimpleDateFormat.getDateFormatCL(context);
		
		String sTZ = tz.getID();
		String sTZLog = sTZ + " [" + tz.getDisplayName() + "]";
		
		Calendar cal = getDSTStart(tz);
		if (cal != null)
		{
			sTZLog += " [DST Start: " + dtFmt.format( cal.getTimeInMillis() )  + "]";
		}
		cal = getDSTEnd(tz);
		if (cal != null)
		{
			sTZLog += " [DST End: " + dtFmt.format( cal.getTimeInMillis() )  + "]";
		}
		// Offsets are logged in minutes, e.g. a raw offset of -28800000 ms gives -480.
		sTZLog += " [RawOffset: " + (tz.getRawOffset() / 60000) + "]";
		sTZLog += " [Savings: " + (tz.getDSTSavings() / 60000) + "]";
		
		return sTZLog;
	}
	
}
