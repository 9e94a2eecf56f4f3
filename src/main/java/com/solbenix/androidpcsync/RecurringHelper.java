/*
 * Models an event's repeat pattern, converts it between iCalendar-style RRULE, RDATE and EXDATE
 * text and plain fields, and expands it into concrete occurrence times. Constructors either take
 * fields directly or call parseRRule, then parseExceptions and parseRDate. parseRDate must run
 * after parseRRule, because it switches the type to CUSTOM only while the type is still NEVER.
 * getInstances steps forward from the start by type and interval, and drops dates found in the
 * sorted exception list by binary search. toRRule, toRDate, getExceptions and getDisplayText turn
 * the state back into text, and getOriginalInstanceDate reuses getInstances with the exceptions
 * set aside.
 */
package com.solbenix.androidpcsync;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

/**
 * All state lives in public mutable fields, and toRRule, getInstances and getOriginalInstanceDate
 * write to those fields as a side effect, so even the conversion and query methods change the
 * object.
 */
public class RecurringHelper
{
	public static final String TAG = "RecurringHelper";
	
	/**
	 * A non-static inner class, so it can only be created through a RecurringHelper instance. Both
	 * values are epoch milliseconds; for custom dates read from plain yyyy-MM-dd text, the end
	 * equals the start.
	 */
	public class RecurringInstance
	{
		public long m_lStartDate = 0;
		public long m_lEndDate = 0;
	}
	
	/**
	 * Type codes stored in m_iRecurrenceType. parseRRule picks the BYDAY variants only when a
	 * BYDAY part is present, and NEVER is the only type for which getInstances returns null.
	 */
	public final static int RECURRENCETYPE_NEVER = 0;
	public final static int RECURRENCETYPE_DAILY = 1;
	public final static int RECURRENCETYPE_WEEKLY = 2;
	public final static int RECURRENCETYPE_MONTHLY_BYDAY = 3;
	public final static int RECURRENCETYPE_MONTHLY_BYDATE = 4;
	public final static int RECURRENCETYPE_YEARLY_BYDAY = 5;
	public final static int RECURRENCETYPE_YEARLY_BYDATE = 6;
	public final static int RECURRENCETYPE_CUSTOM = 7;
	
	/**
	 * Sentinel for an open-ended recurrence. parseRRule sets it when there is no UNTIL part, and
	 * toRRule, getInstances and getDisplayText skip the end limit when they see it.
	 */
	public final static long ENDDATE_NONE = -1;
	
	/**
	 * Day-of-week bit mask with Sunday in bit 0 through Saturday in bit 6, the same order as
	 * Calendar.SUNDAY to SATURDAY. WEEKDAYS 0x3E is Monday to Friday (2+4+8+16+32), and WEEKENDS
	 * 0x41 is Sunday plus Saturday (1+64).
	 */
	public final static int DAYOFWEEK_WEEKDAYS = 0x0000003E;
	public final static int DAYOFWEEK_WEEKENDS = 0x00000041;
	public final static int DAYOFWEEK_ALL      = 0x0000007F;
	public final static int DAYOFWEEK_SUNDAY   = 0x00000001;
	public final static int DAYOFWEEK_MONDAY   = 0x00000002;
	public final static int DAYOFWEEK_TUESDAY  = 0x00000004;
	public final static int DAYOFWEEK_WEDNESDAY = 0x00000008;
	public final static int DAYOFWEEK_THURSDAY = 0x00000010;
	public final static int DAYOFWEEK_FRIDAY   = 0x00000020;
	public final static int DAYOFWEEK_SATURDAY = 0x00000040;
	
	/**
	 * Marks the last such weekday of a month; parseRRule collapses any BYDAY position outside 0..4
	 * to this value.
	 */
	public final static int BYDAY_LAST = -1;
	
	/**
	 * Fixed-length day and week in milliseconds (86,400,000 and 604,800,000, both within int
	 * range). Daily and weekly stepping add these directly, and a separate DST step in
	 * getInstances restores the wall-clock hour.
	 */
	public final static long MILLISECONDS_PER_DAY = 24*60*60*1000;
	public final static long MILLISECONDS_PER_WEEK = 7*24*60*60*1000;
	
	public int m_iRecurrenceType = RECURRENCETYPE_NEVER;		// type of recurring (daily, weekly, etc...)
	public long m_lRecurrenceStartDate = 0;					// date set for the first occurrence
	/**
	 * parseRRule sets ENDDATE_NONE when there is no UNTIL part. getInstances moves the value to
	 * 23:59:59.999 of its day before comparing, so an instance anywhere on the last day still
	 * counts.
	 */
	public long m_lRecurrenceEndDate = 0;					// date range ends for occurring instances
	/**
	 * getInstances raises any value below 1 to 1 and stores it back in this field.
	 */
	public int m_iInterval = 0;								// recurrence period (e.g.  1 = every year, 2 = every 2 years)
	public int m_iDayOfWeek = 0;							// day of the week in recurrence pattern (bitwise - weekdays, monday, tuesday, etc)
	/**
	 * For the multi-day search in getInstances this is the number of matching days to count, with
	 * BYDAY_LAST meaning search backward; the single-day search uses the start date's week in the
	 * month instead, except for BYDAY_LAST.
	 */
	public int m_iByDay = 0;								// (Monthly Recurrences Only) what day in month (first, last, 1st, 2nd, etc...)
	
	// The 'exceptions' is a list of dates where recurrences should NOT appear.
	// It actually holds the date that WOULD be a recurrence, but the recurrence is moved, changed, or
	// canceleled.  In actual RFC specification is the field is named 'EXDATE'.
	public ArrayList<Long> m_arrayExceptions = new ArrayList<Long>();
	
	// The 'custom dates' is actually the list of specific dates the user choose and is the
	// recurrence type is "CUSTOM".
	// In the RFC spec this field is named 'RDATE'.
	public ArrayList<RecurringInstance> m_arrayCustomDates = new ArrayList<RecurringInstance>();
	
	// Set by getInstances()
	public long m_lLastInstanceDate = 0;
	/**
	 * Start of the final candidate getInstances computed, even one that fell outside the range or
	 * past the end date. m_lLastInstanceDate is set only once generation reaches the recurrence
	 * end date, and both are reset to 0 at the start of every call.
	 */
	public long m_lLastInstanceGeneratedDate = 0;
	
	// Is this the allday field of the event we are monitoring for recurrences
	// (Used for determining recurrence dates...)
	public boolean m_bAllday = false;
	
	/**
	 * Leaves the type as NEVER, so getInstances returns null until the fields are set.
	 */
	public RecurringHelper() {
	}
	
	// primary constructor.
	// pass exceptions as comma separated string listing dates as YYYYMMDD format
	public RecurringHelper(int iRecurrenceType, long lRecurrenceStartDate, long lRecurrenceEndDate, int iInterval, int iDayOfWeek, int iByDay, String sExceptions)
	{
		m_iRecurrenceType = iRecurrenceType;
		m_lRecurrenceStartDate = lRecurrenceStartDate;
		m_lRecurrenceEndDate = lRecurrenceEndDate;
		m_iInterval = iInterval;
		m_iDayOfWeek = iDayOfWeek;
		m_iByDay = iByDay;
		// Exceptions are parsed last; parseExceptions appends to m_arrayExceptions and sorts it so
		// that isException can binary-search it.
		parseExceptions(sExceptions);
	}
	
	// secondary constructor (if exact byday is unknown, constructor will fill it in)
	// pass exceptions as comma separated string listing dates as YYYYMMDD format
	public RecurringHelper(int iRecurrenceType, long lRecurrenceStartDate, long lRecurrenceEndDate, int iInterval, int iDayOfWeek, String sExceptions)
	{
		// Uses a UTC calendar, so the week position below is read from the start's UTC date,
		// unlike parseRRule, which reads it in the default time zone.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		m_iRecurrenceType = iRecurrenceType;
		m_lRecurrenceStartDate = lRecurrenceStartDate;
		m_lRecurrenceEndDate = lRecurrenceEndDate;
		m_iInterval = iInterval;
		m_iDayOfWeek = iDayOfWeek;
		parseExceptions(sExceptions);
		
		// if byday is not set, then default to the day in the start date week
		if (iRecurrenceType == RECURRENCETYPE_MONTHLY_BYDAY || iRecurrenceType == RECURRENCETYPE_YEARLY_BYDAY)
		{
			cal.setTimeInMillis(m_lRecurrenceStartDate);
			// DAY_OF_WEEK_IN_MONTH is (day-1)/7+1. For example, a start on the 15th gives 3 and a
			// start on the 29th to 31st gives 5, which toRRule writes as BYDAY=-1. m_iDayOfWeek is
			// not derived here.
			m_iByDay = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		}
		
	}
	
	// secondary constructor (if day of week is unknown, constructor will fill it in)
	// pass exceptions as comma separated string listing dates as YYYYMMDD format
	public RecurringHelper(int iRecurrenceType, long lRecurrenceStartDate, long lRecurrenceEndDate, int iInterval, String sExceptions)
	{
		m_iRecurrenceType = iRecurrenceType;
		m_lRecurrenceStartDate = lRecurrenceStartDate;
		m_lRecurrenceEndDate = lRecurrenceEndDate;
		m_iInterval = iInterval;
		// The day of week is taken from the start date in UTC, as toRRule does; the position
		// m_iByDay stays 0.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(lRecurrenceStartDate);
		m_iDayOfWeek = convertCalendarDayOfWeek( cal.get(Calendar.DAY_OF_WEEK) );
		parseExceptions(sExceptions);
	}
	
	// secondary constructor -- uses RRULE string instead of formal recurrence data
	public RecurringHelper(String sRRule, long lStartDate)
	{
		// The start date must be set before parseRRule, which reads it to default a BYDAY position
		// and, when COUNT is present, to compute an end date.
		m_lRecurrenceStartDate = lStartDate;
		parseRRule(sRRule);
	}
	
	public RecurringHelper(String sRRule, long lStartDate, String sExceptions, String sRDate)
	{
		m_lRecurrenceStartDate = lStartDate;
		// parseRRule sets the type first, so parseRDate switches to CUSTOM only when the rule is
		// null or lacks the RRULE: prefix and the type is still NEVER.
		parseRRule(sRRule);
		parseExceptions(sExceptions);
		parseRDate(sRDate);
	}
	
	protected static int frequencyToType(String sFrequency)
	{
		// Unknown frequencies map to NEVER. MONTHLY and YEARLY map to the BYDATE types, which
		// parseRRule upgrades to BYDAY types when a BYDAY part appears. CUSTOM is the only value
		// matched case-sensitively.
		int iRecurrenceType = RECURRENCETYPE_NEVER;
		if (sFrequency.equalsIgnoreCase("DAILY") == true)
			iRecurrenceType = RECURRENCETYPE_DAILY;
		else if (sFrequency.equalsIgnoreCase("WEEKLY") == true)
			iRecurrenceType = RECURRENCETYPE_WEEKLY;
		else if (sFrequency.equalsIgnoreCase("MONTHLY") == true)
			iRecurrenceType = RECURRENCETYPE_MONTHLY_BYDATE;
		else if (sFrequency.equalsIgnoreCase("YEARLY") == true)
			iRecurrenceType = RECURRENCETYPE_YEARLY_BYDATE;
		else if (sFrequency.equals("CUSTOM") == true)
			iRecurrenceType = RECURRENCETYPE_CUSTOM;
		return iRecurrenceType;
	}

	// generate comma separated days of week string (i.e. "MO,TU,WE"), given enumerated days of week (bitwise value)
	protected static String getDayOfWeek(int iDayOfWeek)
	{
		// Emits codes in Sunday-to-Saturday bit order however the mask was built; for example,
		// 0x22 (Monday and Friday) gives "MO,FR", and a mask of 0 gives an empty string.
		String sDayOfWeek = "";
		ArrayList<String> daysOfWeek = new ArrayList<String> ();
		if ( (iDayOfWeek & 0x00000001) != 0 )
			daysOfWeek.add("SU");
		if ( (iDayOfWeek & 0x00000002) != 0 )
			daysOfWeek.add("MO");
		if ( (iDayOfWeek & 0x00000004) != 0 )
			daysOfWeek.add("TU");
		if ( (iDayOfWeek & 0x00000008) != 0 )
			daysOfWeek.add("WE");
		if ( (iDayOfWeek & 0x00000010) != 0 )
			daysOfWeek.add("TH");
		if ( (iDayOfWeek & 0x00000020) != 0 )
			daysOfWeek.add("FR");
		if ( (iDayOfWeek & 0x00000040) != 0 )
			daysOfWeek.add("SA");
		
		int iCount = daysOfWeek.size();
		for (int i = 0; i < iCount; i++)
		{
			if (sDayOfWeek.length() > 0)
				sDayOfWeek += ",";
			sDayOfWeek += daysOfWeek.get(i);
		}
		return sDayOfWeek;
	}
	
	/**
	 * Wrapping the input in commas makes each code match only as a whole list item, so "MO,FR"
	 * gives 0x22. Matching is case-sensitive, unknown codes are ignored, and a code with a number
	 * prefix such as "2MO" matches nothing, which is why parseRRule strips the prefix first. A
	 * null input becomes the text ",null," and yields 0.
	 */
	protected static int getDayOfWeek(String sDayOfWeek)
	{
		int iDayOfWeek = 0;
		sDayOfWeek = "," + sDayOfWeek + ",";
		if (sDayOfWeek.indexOf(",SU,") >= 0)
			iDayOfWeek |= 0x00000001;
		if (sDayOfWeek.indexOf(",MO,") >= 0)
			iDayOfWeek |= 0x00000002;
		if (sDayOfWeek.indexOf(",TU,") >= 0)
			iDayOfWeek |= 0x00000004;
		if (sDayOfWeek.indexOf(",WE,") >= 0)
			iDayOfWeek |= 0x00000008;
		if (sDayOfWeek.indexOf(",TH,") >= 0)
			iDayOfWeek |= 0x00000010;
		if (sDayOfWeek.indexOf(",FR,") >= 0)
			iDayOfWeek |= 0x00000020;
		if (sDayOfWeek.indexOf(",SA,") >= 0)
			iDayOfWeek |= 0x00000040;
		return iDayOfWeek;
	}
	
	/// Convert from Calendar.SUNDAY, etc. to RecurringHelper.DAYOFWEEK_SUNDAY, etc.
	public static int convertCalendarDayOfWeek(int iCalendarDayOfWeek)
	{
		// Any value that is not one of the seven Calendar day constants returns 0.
		int iDayOfWeek = 0;
		switch (iCalendarDayOfWeek)
		{
		case Calendar.SUNDAY:
			iDayOfWeek = RecurringHelper.DAYOFWEEK_SUNDAY;
			break;
		case Calendar.MONDAY:
			iDayOfWeek = RecurringHelper.DAYOFWEEK_MONDAY;
			break;
		case Calendar.TUESDAY:
			iDayOfWeek = RecurringHelper.DAYOFWEEK_TUESDAY;
			break;
		case Calendar.WEDNESDAY:
			iDayOfWeek = RecurringHelper.DAYOFWEEK_WEDNESDAY;
			break;
		case Calendar.THURSDAY:
			iDayOfWeek = RecurringHelper.DAYOFWEEK_THURSDAY;
			break;
		case Calendar.FRIDAY:
			iDayOfWeek = RecurringHelper.DAYOFWEEK_FRIDAY;
			break;
		case Calendar.SATURDAY:
			iDayOfWeek = RecurringHelper.DAYOFWEEK_SATURDAY;
			break;
		}
		return iDayOfWeek;
	}

	/// Convert from RecurringHelper.DAYOFWEEK_SUNDAY, etc. to Calendar.SUNDAY, etc.
	public static int  convertToCalendarDayOfWeek(int iRecurrenceDayOfWeek)
	{
		// A single-bit mask maps directly. A multi-bit mask falls to the default branch and yields
		// its earliest day in Sunday-first order, so WEEKDAYS 0x3E gives Calendar.MONDAY; a mask
		// of 0 returns 0.
		int iCalendarDayOfWeek = 0;
		switch (iRecurrenceDayOfWeek)
		{
		case RecurringHelper.DAYOFWEEK_SUNDAY:
			iCalendarDayOfWeek = Calendar.SUNDAY;
			break;
		case RecurringHelper.DAYOFWEEK_MONDAY:
			iCalendarDayOfWeek = Calendar.MONDAY;
			break;
		case RecurringHelper.DAYOFWEEK_TUESDAY:
			iCalendarDayOfWeek = Calendar.TUESDAY;
			break;
		case RecurringHelper.DAYOFWEEK_WEDNESDAY:
			iCalendarDayOfWeek = Calendar.WEDNESDAY;
			break;
		case RecurringHelper.DAYOFWEEK_THURSDAY:
			iCalendarDayOfWeek = Calendar.THURSDAY;
			break;
		case RecurringHelper.DAYOFWEEK_FRIDAY:
			iCalendarDayOfWeek = Calendar.FRIDAY;
			break;
		case RecurringHelper.DAYOFWEEK_SATURDAY:
			iCalendarDayOfWeek = Calendar.SATURDAY;
			break;
		default:
			if ( (iRecurrenceDayOfWeek & DAYOFWEEK_SUNDAY) == DAYOFWEEK_SUNDAY )
				iCalendarDayOfWeek = Calendar.SUNDAY;
			else if ( (iRecurrenceDayOfWeek & DAYOFWEEK_MONDAY) == DAYOFWEEK_MONDAY )
				iCalendarDayOfWeek = Calendar.MONDAY;
			else if ( (iRecurrenceDayOfWeek & DAYOFWEEK_TUESDAY) == DAYOFWEEK_TUESDAY )
				iCalendarDayOfWeek = Calendar.TUESDAY;
			else if ( (iRecurrenceDayOfWeek & DAYOFWEEK_WEDNESDAY) == DAYOFWEEK_WEDNESDAY )
				iCalendarDayOfWeek = Calendar.WEDNESDAY;
			else if ( (iRecurrenceDayOfWeek & DAYOFWEEK_THURSDAY) == DAYOFWEEK_THURSDAY )
				iCalendarDayOfWeek = Calendar.THURSDAY;
			else if ( (iRecurrenceDayOfWeek & DAYOFWEEK_FRIDAY) == DAYOFWEEK_FRIDAY )
				iCalendarDayOfWeek = Calendar.FRIDAY;
			else if ( (iRecurrenceDayOfWeek & DAYOFWEEK_SATURDAY) == DAYOFWEEK_SATURDAY )
				iCalendarDayOfWeek = Calendar.SATURDAY;
			break;
		}
		return iCalendarDayOfWeek;
	}
	
	/**
	 * Builds the rule from the fields, with times in UTC. It has a side effect: for a by-day type
	 * with no days set, m_iDayOfWeek is filled from the start date. For example, weekly, interval
	 * 2, Monday and Wednesday, with no end, gives "RRULE:FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE".
	 */
	public String toRRule()
	{
		boolean bByDay = false;
		String sRRule = "RRULE:FREQ=";
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		SimpleDateFormat dtFmt = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		dtFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		cal.setTimeInMillis( m_lRecurrenceStartDate );
		
		switch (m_iRecurrenceType)
		{
		case RECURRENCETYPE_DAILY:
			sRRule += "DAILY";
			break;
		case RECURRENCETYPE_WEEKLY:
			sRRule += "WEEKLY";
			bByDay = true;
			break;
		case RECURRENCETYPE_MONTHLY_BYDAY:
			sRRule += "MONTHLY";
			bByDay = true;
			break;
		case RECURRENCETYPE_MONTHLY_BYDATE:
			sRRule += "MONTHLY";
			break;
		case RECURRENCETYPE_YEARLY_BYDAY:
			sRRule += "YEARLY";
			bByDay = true;
			break;
		case RECURRENCETYPE_YEARLY_BYDATE:
			sRRule += "YEARLY";
			break;
		case RECURRENCETYPE_CUSTOM:
			sRRule += "CUSTOM";
			break;
		}
		
		// set recurrence interval
		sRRule += ";INTERVAL=" + m_iInterval;
		
		// DAILY recurrence has no other properties (i.e. we don't use byday for dailys recurrences)
		
		// set day of week
		if (bByDay == true)
		{
			// The UTC calendar holds the start date, so the filled-in day is the start's UTC
			// weekday.
			if (m_iDayOfWeek == 0)
				m_iDayOfWeek = convertCalendarDayOfWeek( cal.get(Calendar.DAY_OF_WEEK) );
			if (m_iRecurrenceType != RECURRENCETYPE_WEEKLY)
			{
				// Monthly and yearly by-day rules write the position before the day codes; for
				// example, position 2 with Tuesday gives "BYDAY=2TU". A stored 5 is written as -1,
				// and BYDAY_LAST reaches the same text through the else branch because it
				// concatenates as "-1".
				if (m_iByDay == 5)
					sRRule += ";BYDAY=-1";
				else
					sRRule += ";BYDAY=" + m_iByDay;
				sRRule += getDayOfWeek(m_iDayOfWeek);
			}
			else
			{
				sRRule += ";BYDAY=" + getDayOfWeek(m_iDayOfWeek);
			}
		}
		
		// set day of month
		if (m_iRecurrenceType == RECURRENCETYPE_MONTHLY_BYDATE)
		{
			// The day of month comes from the start date in UTC, not from any field.
			sRRule += ";BYMONTHDAY=" + cal.get(Calendar.DAY_OF_MONTH);
		}
		
		// set recurrence end date
		if (m_lRecurrenceEndDate != ENDDATE_NONE)
		{
			// UNTIL uses the same yyyyMMdd'T'HHmmss UTC pattern that parseRRule reads back.
			sRRule += ";UNTIL=" + dtFmt.format(m_lRecurrenceEndDate);
		}
		
		// ignore 'WKST' and 'COUNT'
		return sRRule;
	}
	
	public String toRDate()
	{
		return toRDate(false);
	}
	
	/**
	 * Returns null for any type other than CUSTOM. The PERIOD form writes each custom date as
	 * start and end stamps joined by a slash, with pairs separated by commas. The plain form
	 * writes only the start days as yyyy-MM-dd, which parseRDate recognises by the dash. Both
	 * formatters use the default time zone, as parseRDate does.
	 */
	public String toRDate(boolean bCLFormat)
	{
		String sRDate = null;
		SimpleDateFormat dtFmt = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		SimpleDateFormat dtFmtCL = new SimpleDateFormat("yyyy-MM-dd");
		
		if (m_iRecurrenceType != RECURRENCETYPE_CUSTOM)
			return sRDate;
		if (bCLFormat == true)
			sRDate = "";
		else
			sRDate = "RDATE;VALUE=PERIOD:";
		int iCount = m_arrayCustomDates.size();
		for (int i = 0; i < iCount; i++)
		{
			RecurringInstance instance = m_arrayCustomDates.get(i);
			if (i > 0)
				sRDate += ",";
			if (bCLFormat == true)
				sRDate += dtFmtCL.format( new Date(instance.m_lStartDate) );
			else	
				sRDate += dtFmt.format( new Date(instance.m_lStartDate) ) + "/" + dtFmt.format( new Date(instance.m_lEndDate) );
		}
		return sRDate;
	}
	
	/**
	 * Returns true once every part is read without an exception. Any failure, such as a
	 * non-numeric INTERVAL or an unreadable UTC stamp, is logged and returns false, with the
	 * fields left as set so far. Input without the case-sensitive "RRULE:" prefix returns false
	 * before any field is touched.
	 */
	public boolean parseRRule(String sRRule)
	{
		int jCount;
		boolean bResult = false;
		boolean bByDay = false;
		SimpleDateFormat dtFmt = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		// A default-time-zone calendar, used only to derive the BYDAY position, and a weekly rule's
		// missing day, from the start date.
		Calendar cal = Calendar.getInstance();
		
	    try
	    {
	    	long lInstanceCount = -1;
	    	dtFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
	    	if (sRRule == null || sRRule.startsWith("RRULE:") == false)
	    		return bResult;
	    	// strip of rrule: header marker
	    	sRRule = sRRule.substring(6);
	    
	    	// Defaults applied before the parts are read: a rule with no FREQ part is daily, with
	    	// interval 1 and no end.
	    	m_iRecurrenceType = RECURRENCETYPE_DAILY;
	    	m_iInterval = 1;
	    	m_lRecurrenceEndDate = ENDDATE_NONE;
	    	m_iByDay = 0;

	    	// process by pairs..
	    	String[] sSplit = sRRule.split(";");
	    	if (sSplit != null)
	    	{
	    		int iLength = sSplit.length;
	    		for (int i = 0; i < iLength; i++)
	    		{
	    			// Parts without exactly one '=' are skipped, so an empty part or a bare "FREQ"
	    			// is ignored.
	    			String[] sTokenValue = sSplit[i].split("=");
	    			if (sTokenValue == null || sTokenValue.length != 2)
	    				continue;
	    			if (sTokenValue[0].equalsIgnoreCase("FREQ") == true)
	    				m_iRecurrenceType = frequencyToType(sTokenValue[1]);
	    			else if (sTokenValue[0].equalsIgnoreCase("INTERVAL") == true)
	    				m_iInterval = Integer.parseInt(sTokenValue[1]);
	    			else if (sTokenValue[0].equalsIgnoreCase("BYDAY") == true)
		    		{
		    			int jValue;
		    			String sValue = sTokenValue[1];
		    			jCount = sValue.length();
		    			// separate out multiple matches by
		    			for (jValue = 0; jValue < jCount; jValue++)
		    			{
		    				char cValue = sValue.charAt(jValue);
		    				// The scan stops at the first character that is neither a digit nor
		    				// '-', so jValue ends as the length of the position prefix.
		    				if ( ('0' > cValue || cValue > '9') && (cValue != '-') )
		    				{
		    					break;
		    				}
		    			}
		    			// the number prefix is only taken when a day name follows it
		    			if (jValue > 0 && jValue < jCount)
		    			{
		    				// For example, "-1SU" gives position -1 and day text "SU", and
		    				// "2TU,TH" gives position 2 with "TU,TH". A bare number such as "3"
		    				// has no day after it, is left whole, and matches no day.
		    				m_iByDay = Integer.parseInt(sValue.substring(0, jValue));
	    					sValue = sValue.substring(jValue);
		    			}
		    			m_iDayOfWeek = getDayOfWeek(sValue);
	    				// Records that BYDAY was seen so that MONTHLY and YEARLY become by-day
	    				// types below. Positions outside 0..4, such as 5 or -2, collapse to
	    				// BYDAY_LAST.
	    				bByDay = true;
	    				// byday -1 means the last week.
	    				if (m_iByDay < 0 || 4 < m_iByDay)
	    					m_iByDay = -1;
		    		}
	    			else if (sTokenValue[0].equalsIgnoreCase("BYMONTHDAY") == true)
		    		{
		    			// ignored
		    		}
	    			else if (sTokenValue[0].equalsIgnoreCase("UNTIL") == true)
		    		{
		    			// DateFormat.parse reads from the start of the text and ignores anything
		    			// trailing, so a Z suffix is accepted, but a date-only value fails at the
		    			// 'T' and the whole parse returns false.
		    			m_lRecurrenceEndDate = dtFmt.parse(sTokenValue[1]).getTime();
		    		}
	    			else if (sTokenValue[0].equalsIgnoreCase("WKST") == true)
		    		{
		    			// ignore this completely..
		    		}
	    			else if (sTokenValue[0].equalsIgnoreCase("COUNT") == true)
		    		{
		    			// The count gives the end date computed below.
		    			lInstanceCount = Long.parseLong(sTokenValue[1]);
		    		}
	    			else
	    				// unknown field
	    				Log.d(TAG, "parseRRule() - Unknown parameter: '" + sTokenValue[0] + "' in " + sRRule);
	    		}
	    	}
	    
	    	// if valid RRULE has day of week (bitwise), then it's not a date recurrence, but is
	    	// a position recurrence (i.e. 1st SUNDAY, 3rd TUESDAY, etc...)
	    	if (bByDay == true)
	    	{
	    		// By-date monthly and yearly types become position types. WEEKLY keeps its type
	    		// and uses the day mask directly.
	    		if (m_iRecurrenceType == RECURRENCETYPE_MONTHLY_BYDATE)
	    			m_iRecurrenceType = RECURRENCETYPE_MONTHLY_BYDAY;
	    		else if (m_iRecurrenceType == RECURRENCETYPE_YEARLY_BYDATE)
	    			m_iRecurrenceType = RECURRENCETYPE_YEARLY_BYDAY;
	    		
	    		// if ByDay is not specified, default to the start date's week in the month
	    		if (m_iByDay == 0)
	    		{
	    			cal.setTimeInMillis(m_lRecurrenceStartDate);
	    			// The position comes from the start date in the default time zone; for
	    			// example, a start on the 22nd gives 4, and one on the 30th gives 5, which is
	    			// stored as -1.
	    			m_iByDay = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
	    			// if last week in a month, use -1
	    			if (m_iByDay == 5)
	    				m_iByDay = -1;
	    		}
	    	}
	    
	    	// A weekly rule without BYDAY repeats on the start date's weekday, as toRRule writes it.
	    	if (m_iRecurrenceType == RECURRENCETYPE_WEEKLY && bByDay == false)
	    	{
	    		cal.setTimeInMillis(m_lRecurrenceStartDate);
	    		m_iDayOfWeek = convertCalendarDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
	    	}
	    
	    	// if a start date exists, and a certain number of instances, then
	    	// calculate an end date from the generated instances.
	    	if (m_lRecurrenceStartDate != 0 && lInstanceCount > 0)
	    	{
	    		// Runs getInstances with the fields just parsed and takes the last generated start
	    		// as the end date. This also resets the m_lLastInstance fields and may raise
	    		// m_iInterval to 1. The range gives each instance a year per interval, so that a
	    		// yearly count fits too.
	    		ArrayList<RecurringInstance> instances = getInstances(m_lRecurrenceStartDate, (m_lRecurrenceStartDate + lInstanceCount * Math.max(m_iInterval, 1) * 366 * MILLISECONDS_PER_DAY), (int) lInstanceCount, 0, null);
	    		if (instances != null)
	    			m_lRecurrenceEndDate = instances.get(instances.size() - 1).m_lStartDate;
	    	}
	    	bResult = true;
	    }
	    
		catch (Exception e)
		{
			Log.e(TAG, "parseRRule() " + sRRule, e);
		}
    	return bResult;
	}
	
	public void parseExceptions(String sExceptions)
	{
		// Each entry is read as midnight UTC of a yyyyMMdd date and appended, so repeated calls
		// add to the list and duplicates are kept; null or blank input changes nothing.
		SimpleDateFormat dtFmtExceptions = new SimpleDateFormat("yyyyMMdd");
		try
		{
			dtFmtExceptions.setTimeZone(TimeZone.getTimeZone("UTC"));
			if (sExceptions != null)
				sExceptions = sExceptions.trim();
			if (sExceptions == null || sExceptions.length() <= 0)
				return;
				
			// add comma separated list of dates to it...
			String[] sExceptionArray = sExceptions.split(",");
			int iCount = sExceptionArray.length;
			for (int i = 0; i < iCount; i++)
			{
				// Stored as UTC midnight, the same form addException(String) builds and the key
				// getInstances computes for each candidate.
				try
				{
					Date date = dtFmtExceptions.parse(sExceptionArray[i]);
					if (date != null)
						m_arrayExceptions.add( date.getTime() );
				}
				catch (ParseException e)
				{
					Log.e(TAG, "parseExceptions() " + sExceptionArray[i], e);
				}
			}

			// sort exceptions since we use a binary search and that only works on sorted lists
			Collections.sort(m_arrayExceptions, new Comparator<Long>() {
				public int compare(Long object1, Long object2)
				{
					return object1.compareTo(object2);
				}
			});
		}
		catch (Exception e)
		{
			Log.e(TAG, "parseExceptions()", e);
		}
	}
	
	/**
	 * The inverse of parseExceptions: UTC yyyyMMdd values joined by commas in list order, or an
	 * empty string when there are none.
	 */
	public String getExceptions()
	{
		SimpleDateFormat dtFmtExceptions = new SimpleDateFormat("yyyyMMdd");
		String sExceptions = "";
		dtFmtExceptions.setTimeZone(TimeZone.getTimeZone("UTC"));
		int iCount = m_arrayExceptions.size();
		for (int i = 0; i < iCount; i++)
		{
			if (i > 0)
				sExceptions += ",";
			sExceptions += dtFmtExceptions.format( new Date(m_arrayExceptions.get(i)) );
		}
		return sExceptions;
	}
	
	/**
	 * Returns 0 when the index is past the end of the list; a negative index is passed on to the
	 * list.
	 */
	public long getException(int i)
	{
		long lValue = 0;
		if (m_arrayExceptions.size() > i)
			lValue = m_arrayExceptions.get(i);
		return lValue;
	}
	
	public int getExceptionCount()
	{
		return m_arrayExceptions.size();
	}
	
	/**
	 * Matches only the exact millisecond value, so callers must pass the same UTC-midnight form
	 * stored in the list, and the result depends on the list staying sorted.
	 */
	public boolean isException(long lDate)
	{
		if (m_arrayExceptions != null && Collections.binarySearch(m_arrayExceptions, lDate, new Comparator<Long>() {
			public int compare(Long object1, Long object2) 
			{
				return object1.compareTo(object2);
			}
		} ) >= 0)
			return true;
		return false;
	}
	
	public void addException(long lDate)
	{
		int iIndex = Collections.binarySearch(m_arrayExceptions, lDate, new Comparator<Long>() {
			public int compare(Long object1, Long object2) 
			{
				return object1.compareTo(object2);
			}
		} );
		if (iIndex < 0)
		{
			// Converts the search's negative result to the insertion point, which keeps the list
			// sorted; for example, -3 means insert at index 2. A value already present is not
			// added again.
			iIndex = -iIndex - 1;
			m_arrayExceptions.add(iIndex, lDate);	
		}
	}
	
	// sDate is given as yyyyMMdd and converted to yyyy-MM-dd for parsing
	public void addException(String sDate)
	{
	
		try
		{
			// Convert to yyyy-mm-dd if needed
			if (sDate != null && sDate.length() >= 8)
			{
				// Any input of eight or more characters is treated as yyyyMMdd, and everything
				// after the eighth character is dropped.
				sDate = sDate.substring(0, 4) + "-" + sDate.substring(4, 6) + "-" + sDate.substring(6, 8);
			}
			
			// Convert date string to GMT date/time
			if (sDate == null || sDate.equals("") || sDate.equals("-"))
				return;
			ClxStringToken tokenizer = new ClxStringToken(sDate, "-");
			int iYear = Integer.valueOf(tokenizer.getNextToken("-"));
			int iMonth = Integer.valueOf(tokenizer.getNextToken("-"));
			int iDay = Integer.valueOf(tokenizer.getNextToken(" "));
			int iHour = 0;
			int iMinute = 0;
			int iSecond = 0;
			// Rebuilt as midnight UTC with the milliseconds cleared, matching parseExceptions, so
			// the two forms compare equal in isException.
			Calendar convert = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			convert.set(Calendar.YEAR, iYear);
			convert.set(Calendar.MONTH, iMonth - 1);
			convert.set(Calendar.DAY_OF_MONTH, iDay);
			convert.set(Calendar.HOUR_OF_DAY, iHour);
			convert.set(Calendar.MINUTE, iMinute);
			convert.set(Calendar.SECOND, iSecond);
			convert.set(Calendar.MILLISECOND, 0);
		
			addException( convert.getTimeInMillis() );
		}
		catch (Exception e)
		{
			// Any failure while converting is logged, and no exception is added.
			Log.e(TAG, "RecurringHelper.addException(" + sDate + ")", e);
		}
	}
	
	public void removeException(int iIndex)
	{
		// Out-of-range indices are ignored; removing an entry keeps the list sorted.
		if (iIndex >= 0 && iIndex < m_arrayExceptions.size())
			m_arrayExceptions.remove(iIndex);
	}
	
	public void clearExceptions()
	{
		m_arrayExceptions.clear();
	}

	/**
	 * Accepts two forms, chosen by the "RDATE;" prefix or by the presence of a dash:
	 * "RDATE;VALUE=PERIOD:" followed by start/end pairs of yyyyMMdd'T'HHmmss stamps, or a comma
	 * list of yyyy-MM-dd dates. Parsed entries are appended, and the whole list is then re-sorted
	 * by start, so repeated calls accumulate. Times are read in the default time zone.
	 */
	public void parseRDate(String sRDate)
	{
		int iCount = 0;
		int jCount;
		SimpleDateFormat dtFmt = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		SimpleDateFormat dtFmtCL = new SimpleDateFormat("yyyy-MM-dd");
		
		try
		{
			boolean bCLFormat = false;
			// Any non-blank input turns a NEVER recurrence into CUSTOM, even if no entry parses.
			if (m_iRecurrenceType == RECURRENCETYPE_NEVER && sRDate != null && sRDate.trim().length() > 0)
				m_iRecurrenceType = RECURRENCETYPE_CUSTOM;
			if (sRDate != null && sRDate.length() > 0)
			{
				// Without the prefix, a dash selects the yyyy-MM-dd form. Otherwise the text is
				// split on ';', and only tokens beginning with VALUE are read.
				if (sRDate.startsWith("RDATE;") == true)
					// strip of RDATE; header marker
					sRDate = sRDate.substring(6);
				else if (sRDate.indexOf("-") >= 0)
					bCLFormat = true;
				String[] sTokens;
				if (bCLFormat == true)
					sTokens = sRDate.split(",");
				else
					sTokens = sRDate.split(";");
				if (sTokens != null)
					iCount = sTokens.length;
				for (int i = 0; i < iCount; i++)
				{
					// After the prefix is stripped, "VALUE=PERIOD:..." has no ';', so it stays one
					// token. A token with more than one '=' is skipped.
					if (sTokens[i].startsWith("VALUE") == true)
					{
						String[] sTokenValue = sTokens[i].split("=");
						if (sTokenValue == null || sTokenValue.length != 2)
							continue;
						String sValue = sTokenValue[1];
						if (sValue.startsWith("PERIOD:") == true)
						{
							String sDateList = sValue.substring(7);
							String[] sDateArray = sDateList.split(",");
							if (sDateArray != null)
								jCount = sDateArray.length;
							else
								jCount = 0;
							for (int j = 0; j < jCount; j++)
							{
								String[] sStartEnd = sDateArray[j].split("/");
								// A pair without exactly one '/' is skipped, and a pair whose
								// stamps fail to parse is logged and skipped while the other pairs
								// are kept.
								if (sStartEnd != null && sStartEnd.length == 2)
								{
									try
									{
										RecurringInstance instance = new RecurringInstance();
										instance.m_lStartDate = dtFmt.parse(sStartEnd[0]).getTime();
										instance.m_lEndDate = dtFmt.parse(sStartEnd[1]).getTime();
										m_arrayCustomDates.add(instance);
									}
									catch (ParseException e)
									{
										Log.e(TAG, "parseRDate() (Period)", e);
									}
								}
							}
						}
					}
					else if (bCLFormat == true && sTokens[i] != null && sTokens[i].length() == 10)
					{
						// A Simple Date in YYYY-MM-DD format
						RecurringInstance instance = new RecurringInstance();
						// Only tokens exactly ten characters long are taken, so a date with
						// surrounding spaces is ignored. End and start are the same instant.
						instance.m_lStartDate = dtFmtCL.parse(sTokens[i]).getTime();
						instance.m_lEndDate = instance.m_lStartDate;
						m_arrayCustomDates.add(instance);
					}
				}
			}
			
			// sort custom dates by their start date
			Collections.sort(m_arrayCustomDates, new Comparator<RecurringInstance>() {
				public int compare(RecurringInstance object1, RecurringInstance object2)
				{
					return Long.valueOf(object1.m_lStartDate).compareTo(Long.valueOf(object2.m_lStartDate));
				}
			});
			
		}
		catch (Exception e)
		{
			Log.e(TAG, "parseRDate()", e);
		}
	}
	
	// lDurationPerEvent is used to indicate how long each event it...
	// it will be used to calculate and set the "InstanceEndDate" for each of the returned instance objects.
	// iMaxInstances is used to limit how many instances you get back (0 means no limit)
	// lStartRange specifies the earliest date to include an instance for, and lEndRange indicates the latest.
	// If lStartRange is before the recurrence start date, then the recurrence start date is used.
	public ArrayList<RecurringInstance> getInstances(long lStartRange, long lEndRange, int iMaxInstances, long lDurationPerEvent, String sTimezone)
	{
		// For generated types the list can include a candidate just past lEndRange, because
		// generation runs one extra cycle and adding checks only the end date, the exceptions and
		// lStartRange. Only the custom branch filters on the whole range.
		ArrayList<RecurringInstance> instances = null;
		
		// initialize timezone stuff		
		boolean bFirst = true;
		int iOnInstance = 0;
		// DST detection below always uses the default zone, even when sTimezone names another
		// zone.
		TimeZone tz = TimeZone.getDefault();
		boolean bPreviousInstanceInDST = false;
		int iDSTOffset = 0;
		int iDayOfWeekCount = 0;
		Calendar cal;
		Calendar calUTC;
		long lRecurrenceEndDate = m_lRecurrenceEndDate;		// store our own endrange date that accounts for the timezone.. (timestring without time can create corrupt dates..)
		boolean bFoundLastInstanceInRange = false;

		// UTC calendar for the end date and all-day calculations
		calUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		
		// Reset on every call, so these fields describe only the latest run.
		m_lLastInstanceDate = 0;
		m_lLastInstanceGeneratedDate = 0;
		
		// snap the recurrence end date to the end of its day
		if (m_lRecurrenceEndDate != ENDDATE_NONE)
		{
			// For all-day events, or when no zone is given, the end is read as a UTC day and moved
			// to 23:59:59.999 UTC.
			if (m_bAllday == true || sTimezone == null || sTimezone.length() == 0)
			{
				/// the end date is GMT, so snap to day
				calUTC.setTimeInMillis(lRecurrenceEndDate);
				calUTC.set(Calendar.HOUR_OF_DAY, 23);
				calUTC.set(Calendar.MINUTE, 59);
				calUTC.set(Calendar.SECOND, 59);
				calUTC.set(Calendar.MILLISECOND, 999);
				lRecurrenceEndDate = calUTC.getTimeInMillis();
			}
			else
			{				
				// Snap to end of day in the given timezone, because row timezone could differ
				calUTC.setTimeInMillis(m_lRecurrenceEndDate);
				// Keeps the UTC calendar date of the stored end but takes the end of that date in
				// sTimezone, so the limit is the last millisecond of that date as the event's zone
				// sees it.
				cal = Calendar.getInstance(TimeZone.getTimeZone(sTimezone));
				cal.set(Calendar.YEAR, calUTC.get(Calendar.YEAR));
				cal.set(Calendar.MONTH, calUTC.get(Calendar.MONTH));
				cal.set(Calendar.DAY_OF_MONTH, calUTC.get(Calendar.DAY_OF_MONTH));
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				cal.set(Calendar.MILLISECOND, 999);
				lRecurrenceEndDate = cal.getTimeInMillis();
			}
		}
		
		// Custom dates keep their own day but take the hour, minute and second of the recurrence
		// start in the chosen zone. Each one is kept if its start or end lies within the range;
		// exceptions and the end date do not apply in this branch.
		if (m_iRecurrenceType == RECURRENCETYPE_CUSTOM)
		{
			if (sTimezone != null && sTimezone.length() != 0)
				cal = Calendar.getInstance(TimeZone.getTimeZone(sTimezone));
			else
				cal = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance(cal.getTimeZone());
			instances = new ArrayList<RecurringInstance>();
			int iCount = m_arrayCustomDates.size();
			int i;
			for (i = 0; i < iCount; i++)
			{
				RecurringInstance instance = m_arrayCustomDates.get(i);
				RecurringInstance instance2 = new RecurringInstance();
				// start and end date are already in GMT...
				cal.setTimeInMillis(instance.m_lStartDate);
				
				cal2.setTimeInMillis(m_lRecurrenceStartDate);
				cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
				cal.set(Calendar.SECOND, cal2.get(Calendar.SECOND));
				cal.set(Calendar.MILLISECOND, 0);
				
				instance2.m_lStartDate = cal.getTimeInMillis();
				instance2.m_lEndDate = instance2.m_lStartDate + lDurationPerEvent;
				if ( ( (instance2.m_lStartDate >= lStartRange && instance2.m_lStartDate <= lEndRange) ||
						(instance2.m_lEndDate >= lStartRange && instance2.m_lEndDate <= lEndRange) ) )
					instances.add(instance2);
			}
		}
		else if (m_iRecurrenceType != RECURRENCETYPE_NEVER)
		{
			if (sTimezone != null && sTimezone.length() != 0)
				cal = Calendar.getInstance(TimeZone.getTimeZone(sTimezone));
			else
				cal = Calendar.getInstance();			// default timezone
			instances = new ArrayList<RecurringInstance>();

			// Stepping always begins at the recurrence start, so a later lStartRange keeps the
			// pattern's times; candidates that end before lStartRange are not added.
			long lCurrentDate = m_lRecurrenceStartDate;
			
			// Anchors come from the recurrence start, not the range start: the day of month for
			// by-date types and the week in the month for single-day by-day types, both read in
			// the chosen zone.
			cal.setTimeInMillis( m_lRecurrenceStartDate );

			// figure out the constant values for the given min date
			int iDayOfWeek = convertToCalendarDayOfWeek(m_iDayOfWeek);		// returns the calendar day of the week for the day of week constants
			int iDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
			int iWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			convertCalendarDayOfWeek(iDayOfWeek);

			// determine if current date is during DST and get DST offset.
			bPreviousInstanceInDST = tz.inDaylightTime( new Date(lCurrentDate) );
			// The DST state is seeded from the first candidate so that the first crossing is
			// detected. getDSTSavings is the zone's usual shift, for example 3,600,000 ms for one
			// hour.
			iDSTOffset = tz.getDSTSavings();
	
			// count on how many days in the week we are repeating
			for (int i = 1; i <= DAYOFWEEK_SATURDAY; i <<= 1)
			{
				// Counts the set day bits; for example, 0x22 gives 2. A count above 1 sends the
				// by-day types to the day-by-day search.
				if ( (m_iDayOfWeek & i) != 0 )
					iDayOfWeekCount++;
			}
		
			// Written back to the field, so an interval of 0 becomes 1 for later calls too.
			if (m_iInterval < 1)
				m_iInterval = 1;
		
			boolean bContinue = true;
			while (bContinue)
			{
				RecurringInstance instance;
				long lDateOnly;

				iOnInstance++;
				// The limit counts candidates, including those later dropped as exceptions or past
				// the end date, so fewer instances than iMaxInstances may be returned.
				if (iMaxInstances > 0 && iOnInstance > iMaxInstances)
					break;
				
				// create the new instance
				instance = new RecurringInstance();

				// The first candidate is lCurrentDate, the recurrence start, and each later
				// candidate steps from the one before it.
				if (iOnInstance == 1)
				{
					// just use the first instance as the first date...
					instance.m_lStartDate = lCurrentDate;
					bFirst = false;
				}
				else
				{
					// determine next occurrence
					switch (m_iRecurrenceType)
					{
					case RECURRENCETYPE_DAILY:
						// The int interval widens to long before the multiplication.
						instance.m_lStartDate = lCurrentDate + (m_iInterval * MILLISECONDS_PER_DAY);
						break;
					case RECURRENCETYPE_WEEKLY:
						{
							// go day of week by day of week (i.e. sunday, monday, tuesday...) until a new day of week in our list is found
							int iAddDays = 0;
							// Walks bit by bit from the day after the current one to the next
							// selected day in the same week. If none remains, it wraps to the
							// first selected day from Sunday and adds (interval-1) weeks. For
							// example, with Monday and Wednesday selected, interval 2, and current
							// day Wednesday: Thursday to Saturday give 4 steps with no match, the
							// wrap adds 1 more to reach Monday, and adding 7 gives 12 days.
							cal.setTimeInMillis( lCurrentDate );
							iDayOfWeek = convertCalendarDayOfWeek( cal.get(Calendar.DAY_OF_WEEK) );		// convert the calendar day of the week.
							if (bFirst == false)
							{
								iDayOfWeek <<= 1;
								iAddDays++;
							}
							bFirst = false;
							while (iDayOfWeek <= DAYOFWEEK_SATURDAY)
							{
								if ( (m_iDayOfWeek & iDayOfWeek) != 0 )
									break;
								iDayOfWeek <<= 1;
								iAddDays++;
							}
							// if we've hit the end of the week then process the next week instead
							if (iDayOfWeek > DAYOFWEEK_SATURDAY)
							{
								iDayOfWeek = DAYOFWEEK_SUNDAY;
								while (iDayOfWeek <= DAYOFWEEK_SATURDAY)
								{
									if ( (m_iDayOfWeek & iDayOfWeek) != 0 )
										break;
									iDayOfWeek <<= 1;
									iAddDays++;
								}
								// The interval applies only at the Saturday wrap, so every
								// selected day in one Sunday-based week is produced before
								// interval-1 weeks are skipped.
								if (m_iInterval > 1)
									iAddDays += (m_iInterval - 1) * 7;
							}
							instance.m_lStartDate = lCurrentDate + iAddDays * MILLISECONDS_PER_DAY;
						}
						break;
					case RECURRENCETYPE_MONTHLY_BYDAY:
						{	// one day per week (note special case for 2+ days per week)
							if (iDayOfWeekCount > 1)
							{
								// go day by day of month until a day of week is selected
								cal.setTimeInMillis( lCurrentDate );
								// Jumps to the 1st of the month one interval on (or to its last
								// day for BYDAY_LAST), then walks forward counting days whose bit
								// is set until the m_iByDay-th match, or backward to the first
								// match. For example, with Tuesday and Thursday selected, position
								// 2, and a month starting on Tuesday: the 1st and the 3rd match,
								// giving the 3rd.
								cal.set(Calendar.DAY_OF_MONTH, 1);
								cal.add(Calendar.MONTH, m_iInterval);
								if (m_iByDay == BYDAY_LAST)
									cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH) );
								int iMatches = 0;
								while ( (m_iByDay != BYDAY_LAST && iMatches < m_iByDay) ||
										(m_iByDay == BYDAY_LAST && iMatches == 0) )
								{
									iDayOfWeek = convertCalendarDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
									if ( (iDayOfWeek & m_iDayOfWeek) != 0 )
										iMatches++;
									if (iMatches < m_iByDay || (m_iByDay == BYDAY_LAST && iMatches == 0) )
									{
										if (m_iByDay == BYDAY_LAST)
											cal.add(Calendar.DAY_OF_MONTH, -1);
										else
											cal.add(Calendar.DAY_OF_MONTH, 1);
									}
								}
								instance.m_lStartDate = cal.getTimeInMillis();
							}
							else
							{
								// first check day of week that we want is in this week or not...
								cal.setTimeInMillis( lCurrentDate );
								cal.set(Calendar.DAY_OF_MONTH, 1);
								cal.add(Calendar.MONTH, m_iInterval);

								// select a day in the given week..
								int iLimitDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
								// iDayOfWeek still holds the Calendar constant set before the
								// loop, because this branch never reassigns it.
								if (iDayOfWeek < iLimitDayOfWeek)
								{
									cal.add(Calendar.DAY_OF_MONTH, 7 - (iLimitDayOfWeek - iDayOfWeek));
								}
								else
									cal.add(Calendar.DAY_OF_MONTH, iDayOfWeek - iLimitDayOfWeek);
								
								// DAY_OF_WEEK_IN_MONTH then fixes the position: the month's
								// maximum for BYDAY_LAST, or otherwise the start date's week in
								// the month.
								if (m_iByDay == BYDAY_LAST)
								{
									cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, cal.getActualMaximum(Calendar.DAY_OF_WEEK_IN_MONTH) );
								}
								else
									cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, iWeekInMonth);
								instance.m_lStartDate = cal.getTimeInMillis();
							}
						}
						break;
					case RECURRENCETYPE_MONTHLY_BYDATE:
						{
							// Moves to the 1st before adding months so that a start on the 31st
							// never spills into the following month. The start's day is then
							// clamped; for example, the 31st becomes the 30th in a 30-day month.
							// Later months return to the 31st because iDayOfMonth comes from the
							// start, not from the previous instance.
							cal.setTimeInMillis(lCurrentDate);
							cal.set(Calendar.DAY_OF_MONTH, 1);
							cal.add(Calendar.MONTH, m_iInterval);
							int iDaysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
							if (iDayOfMonth > iDaysInMonth)
								cal.set(Calendar.DAY_OF_MONTH, iDaysInMonth);
							else
								cal.set(Calendar.DAY_OF_MONTH, iDayOfMonth);
							instance.m_lStartDate = cal.getTimeInMillis();
						}
						break;
					case RECURRENCETYPE_YEARLY_BYDAY:
						{
							if (iDayOfWeekCount > 1)
							{
								// go day by day of month.. (since months are not a fixed freq.) until a day of week is selected
								cal.setTimeInMillis( lCurrentDate );
								cal.set(Calendar.DAY_OF_MONTH, 1);
								cal.add(Calendar.YEAR, m_iInterval);
								// process from beginning or end, depending on first or last instance
								if (m_iByDay == BYDAY_LAST)
									cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH) );
								int iMatches = 0;
								while ( (m_iByDay != BYDAY_LAST && iMatches < m_iByDay) ||
										(m_iByDay == BYDAY_LAST && iMatches == 0) )
								{
									iDayOfWeek = convertCalendarDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
									if ( (iDayOfWeek & m_iDayOfWeek) != 0 )
										iMatches++;
									if (iMatches < m_iByDay || (m_iByDay == BYDAY_LAST && iMatches == 0) )
									{
										if (m_iByDay == BYDAY_LAST)
											cal.add(Calendar.DAY_OF_MONTH, -1);
										else
											cal.add(Calendar.DAY_OF_MONTH, 1);
									}
								}
								instance.m_lStartDate = cal.getTimeInMillis();
							}
							else
							{
								// first check day of week that we want is in this week or not...
								cal.setTimeInMillis( lCurrentDate );
								// The same weekday and position placement as the monthly
								// single-day case, applied one interval of years on.
								cal.set(Calendar.DAY_OF_MONTH, 1);
								cal.add(Calendar.YEAR, m_iInterval);

								// select a day in the given week..
								int iLimitDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
								if (iDayOfWeek < iLimitDayOfWeek)
									cal.add(Calendar.DAY_OF_MONTH, 7 - (iLimitDayOfWeek - iDayOfWeek));
								else
									cal.add(Calendar.DAY_OF_MONTH, iDayOfWeek - iLimitDayOfWeek);
								
								// set the week of the month..
								if (m_iByDay == BYDAY_LAST)
									cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, cal.getActualMaximum(Calendar.DAY_OF_WEEK_IN_MONTH) );
								else
									cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, iWeekInMonth);
									
								instance.m_lStartDate = cal.getTimeInMillis();
							}
						}
						break;
					case RECURRENCETYPE_YEARLY_BYDATE:
						// The same clamping as the monthly case: a start on the 29th of February
						// gives the 28th in non-leap years and the 29th again in leap years.
						cal.setTimeInMillis(lCurrentDate);
						cal.set(Calendar.DAY_OF_MONTH, 1);
						cal.add(Calendar.YEAR, m_iInterval);
						int iDaysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
						if (iDayOfMonth > iDaysInMonth)
							cal.set(Calendar.DAY_OF_MONTH, iDaysInMonth);
						else
							cal.set(Calendar.DAY_OF_MONTH, iDayOfMonth);
						instance.m_lStartDate = cal.getTimeInMillis();
						break;
					}
				}

				// if DST changes then offset according to the start of DST or end of DST, whereby at the beginning of DST time starts 1 hour late.
				if (m_iRecurrenceType == RECURRENCETYPE_DAILY || m_iRecurrenceType == RECURRENCETYPE_WEEKLY)
				{
					// Daily and weekly steps are fixed millisecond lengths, so after moving into
					// DST the local time reads an hour later, and after leaving it an hour
					// earlier. Subtracting or adding the saving keeps, for example, 09:00 at
					// 09:00. Monthly and yearly use Calendar field arithmetic, which already keeps
					// the local time.
					boolean bCurrentInDST = tz.inDaylightTime( new Date(instance.m_lStartDate) );
					if (bCurrentInDST != bPreviousInstanceInDST)
					{
						// if switching to DST, they subtract an hour... if switching from DST they add an hour..
						if (bPreviousInstanceInDST == false && bCurrentInDST == true)
							instance.m_lStartDate -= iDSTOffset;
						else
							instance.m_lStartDate += iDSTOffset;
						bPreviousInstanceInDST = bCurrentInDST;
					}
				}

				// set end date
				instance.m_lEndDate = instance.m_lStartDate + lDurationPerEvent;

				// date-only value used to match against the exceptions
				if (m_bAllday == true)
				{
					// For all-day events, the local date in the chosen zone is rebuilt as midnight
					// UTC, the form in which exceptions are stored.
					cal.setTimeInMillis(instance.m_lStartDate);
					calUTC.set(cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH),
							cal.get(Calendar.DAY_OF_MONTH),
							0,
							0,
							0);
					calUTC.set(Calendar.MILLISECOND, 0);
					lDateOnly = calUTC.getTimeInMillis();
				}
				else
				{
					cal.setTimeInMillis( instance.m_lStartDate );
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					
					// Local midnight plus the zone offset gives the UTC-midnight value of the same
					// local date. For example, local midnight at UTC+2 is 22:00 UTC the day
					// before, and adding 2 hours lands on 00:00 UTC of the local date.
					lDateOnly = cal.getTimeInMillis() + cal.getTimeZone().getOffset( cal.getTimeInMillis() );
				}

				
				// cap the end range by our end date
				if ( (m_lRecurrenceEndDate == ENDDATE_NONE || instance.m_lStartDate <= lRecurrenceEndDate) &&
						instance.m_lEndDate >= lStartRange && isException(lDateOnly) == false)
					instances.add(instance);

				// A candidate dropped as an exception or for being past the end still becomes the
				// base for the next step, so the pattern continues across skipped dates.
				lCurrentDate = instance.m_lStartDate;

				// continue one extra cycle just beyond range...
				if (bFoundLastInstanceInRange == true)
					bContinue = false;
				// The flag is set here and checked at the top of the next pass, so generation
				// stops one cycle after the first candidate that reaches lEndRange or the end date,
				// and that following candidate may still be added.
				if (lCurrentDate >= lEndRange || (m_lRecurrenceEndDate != ENDDATE_NONE && lCurrentDate >= lRecurrenceEndDate) )
					bFoundLastInstanceInRange = true;

				// store last instance date for optimization
				if (m_lRecurrenceEndDate != ENDDATE_NONE &&  lCurrentDate >= lRecurrenceEndDate)
					m_lLastInstanceDate = instance.m_lStartDate;
				
				m_lLastInstanceGeneratedDate = instance.m_lStartDate;
				
			}
		}
		return instances;
	}
	
	/**
	 * Builds a localized multi-line summary: the type name, then the day list (weekly) or the
	 * position phrase (by-day types), then the interval and the end date, each on its own line,
	 * with surrounding whitespace trimmed. NEVER and CUSTOM add no type line.
	 */
	public String getDisplayText(Context context)
	{
		ClxSimpleDateFormat dtFmt = ClxSimpleDateFormat.getLongDateFormat(context);
		ClxSimpleDateFormat dtFmtUTC = ClxSimpleDateFormat.getLongDateFormat(context);
		ClxSimpleDateFormat dtMonthDay = new ClxSimpleDateFormat("MMMM d");
		ClxSimpleDateFormat dtMonth = new ClxSimpleDateFormat("MMMM");
		String sInterval = null;
		String sDaysOfWeekList = null;
		ArrayList<String> arrayDaysOfWeek = new ArrayList<String>();
		int iDaysOfWeek = 0;
		String sInstance = null;
		String sEndDate = null;
		Calendar cal = Calendar.getInstance();
		TimeZone tz = TimeZone.getDefault();
		String sText = "";
		dtFmtUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		switch (m_iRecurrenceType)
		{
		case RECURRENCETYPE_DAILY:
			sText += context.getString(R.string.Recur_Day);
			sInterval = context.getString(R.string.every_x_days);
			break;
		case RECURRENCETYPE_WEEKLY:
			sText += context.getString(R.string.Recur_Week);
			sInterval = context.getString(R.string.every_x_weeks);
			break;
		case RECURRENCETYPE_MONTHLY_BYDAY:
			sText += context.getString(R.string.Recur_MonthByDay);
			sInterval = context.getString(R.string.every_x_months);
			break;
		case RECURRENCETYPE_MONTHLY_BYDATE:
			sText += context.getString(R.string.Recur_MonthByDate);
			sInterval = context.getString(R.string.every_x_months);
			break;
		case RECURRENCETYPE_YEARLY_BYDAY:
			sText += context.getString(R.string.Recur_YearByDay);
			sInterval = context.getString(R.string.every_x_years);
			break;
		case RECURRENCETYPE_YEARLY_BYDATE:
			sText += context.getString(R.string.Recur_YearByDate);
			sInterval = context.getString(R.string.every_x_years);
			break;
		}
		sText += "\n";
		
		// Day names are collected Sunday first and counted, and the count picks a list template
		// for that many items. With no days set, the list stays null.
		if ( (m_iDayOfWeek & DAYOFWEEK_SUNDAY) == DAYOFWEEK_SUNDAY)
		{
			arrayDaysOfWeek.add( getString_DayOfWeek(DAYOFWEEK_SUNDAY) );
			iDaysOfWeek++;
		}
		if ( (m_iDayOfWeek & DAYOFWEEK_MONDAY) == DAYOFWEEK_MONDAY)
		{
			arrayDaysOfWeek.add( getString_DayOfWeek(DAYOFWEEK_MONDAY) );
			iDaysOfWeek++;
		}
		if ( (m_iDayOfWeek & DAYOFWEEK_TUESDAY) == DAYOFWEEK_TUESDAY)
		{
			arrayDaysOfWeek.add( getString_DayOfWeek(DAYOFWEEK_TUESDAY) );
			iDaysOfWeek++;
		}
		if ( (m_iDayOfWeek & DAYOFWEEK_WEDNESDAY) == DAYOFWEEK_WEDNESDAY)
		{
			arrayDaysOfWeek.add( getString_DayOfWeek(DAYOFWEEK_WEDNESDAY) );
			iDaysOfWeek++;
		}
		if ( (m_iDayOfWeek & DAYOFWEEK_THURSDAY) == DAYOFWEEK_THURSDAY)
		{
			arrayDaysOfWeek.add( getString_DayOfWeek(DAYOFWEEK_THURSDAY) );
			iDaysOfWeek++;
		}
		if ( (m_iDayOfWeek & DAYOFWEEK_FRIDAY) == DAYOFWEEK_FRIDAY)
		{
			arrayDaysOfWeek.add( getString_DayOfWeek(DAYOFWEEK_FRIDAY) );
			iDaysOfWeek++;
		}
		if ( (m_iDayOfWeek & DAYOFWEEK_SATURDAY) == DAYOFWEEK_SATURDAY)
		{
			arrayDaysOfWeek.add( getString_DayOfWeek(DAYOFWEEK_SATURDAY) );
			iDaysOfWeek++;
		}
		switch (iDaysOfWeek)
		{
		case 1:
			// A single day uses just its own placeholder instead of a list template.
			sDaysOfWeekList = "%1";
			break;
		case 2:
			sDaysOfWeekList = context.getString(R.string.list2);
			break;
		case 3:
			sDaysOfWeekList = context.getString(R.string.list3);
			break;
		case 4:
			sDaysOfWeekList = context.getString(R.string.list4);
			break;
		case 5:
			sDaysOfWeekList = context.getString(R.string.list5);
			break;
		case 6:
			sDaysOfWeekList = context.getString(R.string.list6);
			break;
		case 7:
			sDaysOfWeekList = context.getString(R.string.list7);
			break;
		}
		if (sDaysOfWeekList != null)
			sDaysOfWeekList = Utility.getString(sDaysOfWeekList, arrayDaysOfWeek.toArray(new String[arrayDaysOfWeek.size()]) );
		
		if (m_iRecurrenceType == RECURRENCETYPE_WEEKLY)
		{
			sText += sDaysOfWeekList;
			sText += "\n";
		}
		else if (m_iRecurrenceType == RECURRENCETYPE_MONTHLY_BYDAY || m_iRecurrenceType == RECURRENCETYPE_YEARLY_BYDAY)
		{
			if (m_bAllday == true)
				tz = TimeZone.getTimeZone("UTC");
			dtMonthDay.setTimeZone(tz);
			dtMonth.setTimeZone(tz);
			dtFmt.setTimeZone(tz);
			// generate the month specific instance
			switch (m_iByDay)
			{
			// Positions -1 and 1 to 5 each select an ordinal word; any other value selects none.
			case BYDAY_LAST:
				sInstance = context.getString(R.string.last);
				break;
			case 1:
				sInstance = context.getString(R.string.first);
				break;
			case 2:
				sInstance = context.getString(R.string.second);
				break;
			case 3:
				sInstance = context.getString(R.string.third);
				break;
			case 4:
				sInstance = context.getString(R.string.fourth);
				break;
			case 5:
				sInstance = context.getString(R.string.fifth);
				break;
			}
			
			if (m_iRecurrenceType == RECURRENCETYPE_YEARLY_BYDAY)
			{
				ClxSimpleDateFormat fmt = new ClxSimpleDateFormat("MMMM");
				// The month name comes from the recurrence start in the default time zone.
				cal.setTimeInMillis(m_lRecurrenceStartDate);
				String sMonth = fmt.format(cal.getTime());
				sInstance = Utility.getString(context.getString(R.string.byday_year), sInstance, sDaysOfWeekList, sMonth);
			}
			else
			{
				sInstance = Utility.getString(context.getString(R.string.byday_month), sInstance, sDaysOfWeekList);
			}
			
			// capitalize the first letter..
			sInstance = sInstance.substring(0, 1).toUpperCase() + sInstance.substring(1);
			sText += sInstance;
			sText += "\n";
		}
		
		if (sInterval != null)
		{
			// Every "%1" in the interval template becomes the number; for example, interval 3
			// shows 3 there.
			sInterval = sInterval.replace("%1", Integer.toString(m_iInterval));
			sText += sInterval;
			sText += "\n";
		}
		
		if (m_lRecurrenceEndDate != ENDDATE_NONE)
		{
			// The end date is formatted in UTC, consistent with how end dates are read as UTC days
			// elsewhere.
			sEndDate = dtFmtUTC.format( new Date(m_lRecurrenceEndDate) );
			sEndDate = Utility.getString(context.getString(R.string.ends), sEndDate);
			sText += sEndDate;
			sText += "\n";
		}
	
		// return the generated string
		return sText.trim();
	}
	
	// for use in getDisplayText()
	protected static String getString_DayOfWeek(int iDayOfWeek)
	{
		// Setting DAY_OF_WEEK moves the current date to that weekday within its week, and only the
		// formatted full weekday name is returned, so the actual date does not matter. A multi-bit
		// mask gives the name of its earliest day.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dtFmt = new SimpleDateFormat("EEEE");
		cal.set(Calendar.DAY_OF_WEEK, convertToCalendarDayOfWeek(iDayOfWeek) );
		return dtFmt.format( cal.getTime() );
	}
	
	// specify any arbitrary date in a recurrence, and this method returns the original instance date from the
	// original start of the recurrence. It will return 0, if it was not really in the recurrence, and a valid
	// instance date otherwise!
	protected long getOriginalInstanceDate(long lStartDate)
	{
		// Returns the first generated instance whose previous instance starts before lStartDate
		// and whose next instance starts after it, or 0 when none does. For example, with daily
		// instances on days 10, 11 and 12, any time after day 10's start and before day 12's gives
		// day 11. The first and last generated instances are never returned, because each lacks a
		// neighbour.
		long lOriginalInstanceDate = 0;
		// The saved list is put back after the try block, so the real exceptions return even when
		// generation throws.
		ArrayList<Long> arrayExceptionsSave = m_arrayExceptions;
		long lEndRange = 0;
		int iCount = 0;
		
		try
		{
			// temporarily clear the exception list so that all instances are generated
			m_arrayExceptions = new ArrayList<Long> ();
			switch (m_iRecurrenceType)
			{
			case RECURRENCETYPE_DAILY:
				// The range end reaches one interval plus one unit past lStartDate, so an instance
				// after it is generated; for example, daily with interval 2 reaches three days
				// past. The 31-day and 366-day units cover any month or year length.
				lEndRange = lStartDate + MILLISECONDS_PER_DAY * (m_iInterval + 1);
				break;
			case RECURRENCETYPE_WEEKLY:
				lEndRange = lStartDate + MILLISECONDS_PER_WEEK * (m_iInterval + 1);
				break;
			case RECURRENCETYPE_MONTHLY_BYDAY:
			case RECURRENCETYPE_MONTHLY_BYDATE:
				lEndRange = lStartDate + (1000L*60*60*24*31) * (m_iInterval + 1);
				break;
			case RECURRENCETYPE_YEARLY_BYDAY:
			case RECURRENCETYPE_YEARLY_BYDATE:
				lEndRange = lStartDate + (1000L*60*60*24*366) * (m_iInterval + 1);
				break;
			}
			// CUSTOM and NEVER leave lEndRange at 0, so they skip generation and return 0.
			if (lEndRange > lStartDate)
			{
				// Generation starts at the recurrence start with no limit, so the work grows with
				// the distance from the start, and the m_lLastInstance fields are overwritten as a
				// side effect.
				ArrayList<RecurringInstance> arrayInstances = getInstances(m_lRecurrenceStartDate, lEndRange, 0, 0, null);
				if (arrayInstances != null)
					iCount = arrayInstances.size();
				for (int i = 1; i < iCount - 1; i++)
				{
					RecurringInstance instance1 = arrayInstances.get(i - 1);
					RecurringInstance instance = arrayInstances.get(i);
					RecurringInstance instance2 = arrayInstances.get(i + 1);
					if (instance1.m_lStartDate < lStartDate && instance2.m_lStartDate > lStartDate)
					{
						lOriginalInstanceDate = instance.m_lStartDate;
						break;
					}
				}
			}
			
		}
		catch (Exception e)
		{
			Log.e(TAG, "getOriginalInstanceDate()", e);
		}		
		// restore exceptions array
		m_arrayExceptions = arrayExceptionsSave;
		return lOriginalInstanceDate;
	}


}
