/*
 * Formats dates with java.text.SimpleDateFormat, putting in day and month names from the app's
 * string resources and filling %week and %day placeholders from a week numbering that can start on
 * any weekday. initialize fills the static name tables, which every instance shares; until it
 * runs, format leaves E and M letters to SimpleDateFormat. The static factories take a pattern
 * from resources, or a fixed one when the resource is empty, and the week-number variants set a
 * flag and a first weekday that format passes to getWeekNumber. format rewrites the pattern and
 * builds a new SimpleDateFormat on each call, applying any time zone given to setTimeZone.
 */
package com.solbenix.androidpcsync;

import android.content.Context;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ClxSimpleDateFormat {

	public static final String TAG = "ClxSimpleDateFormat";
	
	protected static boolean m_bInitialized = false;
 
	
	/**
	 * Indexed by Calendar.DAY_OF_WEEK (1 = Sunday to 7 = Saturday), so slot 0 stays empty; null
	 * until initialize runs.
	 */
	protected static String[] m_sDaysOfWeek = null;
	protected static String[] m_sDaysOfWeekAbbrev = null;
	
	/**
	 * Indexed by Calendar.MONTH (0 = January to 11 = December); the last of the 13 slots stays
	 * empty.
	 */
	protected static String[] m_sMonthsOfYear = null;
	protected static String[] m_sMonthsOfYearAbbrev = null;
	
	/**
	 * Static switch read by getDateFormat and getMediumDateFormat to choose the _iso resource
	 * patterns; it affects only factory calls made after it changes.
	 */
	public static boolean m_bUseISODate = false;
	
	/**
	 * Result of getWeekNumber; DayInWeek runs from 1 to 7 counted from the chosen first weekday,
	 * so 1 is that weekday itself.
	 */
	public static class WeekNumberInfo {
		public int WeekNumber = 0;
		public int DayInWeek = 0;
	}

	/**
	 * Pattern that format rewrites; null only when built from a DateFormat that is not a
	 * SimpleDateFormat, and then format hands the work to m_dtFmtOriginal.
	 */
	protected String m_sFormat = null;
	
	public ClxSimpleDateFormat(String sFormat) {
		m_sFormat  = sFormat;
	}

	
	/**
	 * A SimpleDateFormat is split into its pattern and symbols, so format still puts in translated
	 * names while keeping the source's symbols, such as altered AM/PM strings; any other
	 * DateFormat is kept whole and used as is.
	 */
	public ClxSimpleDateFormat(DateFormat dtFormat) {
		if (dtFormat instanceof SimpleDateFormat) {
			m_sFormat = ((SimpleDateFormat)dtFormat).toPattern();
			m_dtFmtOriginalSymbols = ((SimpleDateFormat)dtFormat).getDateFormatSymbols();
		}
		m_dtFmtOriginal = dtFormat;
	}
	
	public String format(Calendar cal) {
		return format(cal.getTime());
	}
	
	public String format(long a_lDate) {
		return format(new Date(a_lDate));
	}
	
	
	public String format(Date a_dtDate) {
		String sResult = null;
		Calendar cal = Calendar.getInstance();
		String sFormat = m_sFormat;

		// A null date gives null, as does a missing pattern with no wrapped DateFormat.
		if (a_dtDate == null) return sResult;
		if (sFormat == null) {
			if (m_dtFmtOriginal == null) return sResult;
			else {
				
				// Setting the zone changes the wrapped DateFormat itself, so the zone stays on it
				// for later calls.
				if (m_timezone != null) m_dtFmtOriginal.setTimeZone(m_timezone);
				sFormat = m_dtFmtOriginal.format(a_dtDate);
				return sFormat;
			}
		}
		
		// Get date component values
		cal.setTime(a_dtDate);
		int iDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		int iMonth = cal.get(Calendar.MONTH);
		
		// Replace week number components
		if (m_bWeekNumberFormat) {
			// Placeholders are filled before letter tokens are handled; in a quoted pattern such
			// as 'w%week-%day', week 5 and day 3 give 'w5-3', which prints as the literal w5-3.
			WeekNumberInfo weekNumber = getWeekNumber(cal, m_iFirstDayOfWeek);
			sFormat = sFormat.replace("%week", Integer.toString(weekNumber.WeekNumber));
			sFormat = sFormat.replace("%day", Integer.toString(weekNumber.DayInWeek));
		}
		
		// Insert translated date format tokens
		if (m_sDaysOfWeek != null) sFormat = sFormat.replace("EEEE", "%1").replace("EEE", "%2").replace("EE", "%3").replace("E", "%4");
		// The longest runs are replaced first so that EEEE or MMMM is not split into shorter
		// tokens, and every token becomes a %n placeholder before any name goes in, so letters
		// inside inserted names, such as the M in Monday, are never rewritten. Example: "EEEE,
		// MMMM d" becomes "%1, %5 d", then "'Monday', 'February' d".
		if (m_sMonthsOfYear != null) sFormat = sFormat.replace("MMMM", "%5").replace("MMM", "%6").replace("MM", "%7").replace("M", "%8");
		
		// Each name is wrapped in single quotes so SimpleDateFormat prints it as literal text; EE
		// and E use the abbreviation just as EEE does.
		if (m_sDaysOfWeek != null) sFormat = sFormat.replace("%1", "'" + m_sDaysOfWeek[iDayOfWeek] + "'");
		if (m_sDaysOfWeekAbbrev != null) sFormat = sFormat.replace("%2", "'" + m_sDaysOfWeekAbbrev[iDayOfWeek] + "'");
		if (m_sDaysOfWeekAbbrev != null) sFormat = sFormat.replace("%3", "'" + m_sDaysOfWeekAbbrev[iDayOfWeek] + "'");
		if (m_sDaysOfWeekAbbrev != null) sFormat = sFormat.replace("%4", "'" + m_sDaysOfWeekAbbrev[iDayOfWeek] + "'");
		if (m_sMonthsOfYear != null) sFormat = sFormat.replace("%5", "'" + m_sMonthsOfYear[iMonth] + "'");
		if (m_sMonthsOfYearAbbrev != null) sFormat = sFormat.replace("%6", "'" + m_sMonthsOfYearAbbrev[iMonth] + "'");
		// Numeric month tokens are put back unchanged, so a pattern like yyyy-MM-dd still prints a
		// two-digit month.
		if (m_sMonthsOfYearAbbrev != null) sFormat = sFormat.replace("%7", "MM");
		if (m_sMonthsOfYearAbbrev != null) sFormat = sFormat.replace("%8", "M");
		
		try{
			// A new SimpleDateFormat is built on each call; if the rewritten pattern is rejected,
			// the pattern text itself is returned instead of a formatted date.
			SimpleDateFormat dtFmt = new SimpleDateFormat(sFormat);
			if (m_timezone != null) dtFmt.setTimeZone(m_timezone);
			if (m_dtFmtOriginalSymbols != null) dtFmt.setDateFormatSymbols(m_dtFmtOriginalSymbols);
			sResult = dtFmt.format(a_dtDate);
		}
		catch(IllegalArgumentException e){
			sResult = sFormat;
		}
		return sResult;
	}
	
	
	/**
	 * Fills the shared name tables from string resources; each call replaces all four tables.
	 */
	public static void initialize(Context context) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 2010);
		cal.set(Calendar.MONTH, 1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		
		m_sDaysOfWeek = null;
		m_sDaysOfWeekAbbrev = null;
		m_sMonthsOfYear = null;
		m_sMonthsOfYearAbbrev = null;
	

		m_sDaysOfWeek = new String[8];
		m_sDaysOfWeek[1] = context.getString(R.string.Sunday);
		m_sDaysOfWeek[2] = context.getString(R.string.Monday);
		m_sDaysOfWeek[3] = context.getString(R.string.Tuesday);
		m_sDaysOfWeek[4] = context.getString(R.string.Wednesday);
		m_sDaysOfWeek[5] = context.getString(R.string.Thursday);
		m_sDaysOfWeek[6] = context.getString(R.string.Friday);
		m_sDaysOfWeek[7] = context.getString(R.string.Saturday);
		
		m_sDaysOfWeekAbbrev = new String[8];
		m_sDaysOfWeekAbbrev[1] = context.getString(R.string.Sun);
		m_sDaysOfWeekAbbrev[2] = context.getString(R.string.Mon);
		m_sDaysOfWeekAbbrev[3] = context.getString(R.string.Tue);
		m_sDaysOfWeekAbbrev[4] = context.getString(R.string.Wed);
		m_sDaysOfWeekAbbrev[5] = context.getString(R.string.Thur);
		m_sDaysOfWeekAbbrev[6] = context.getString(R.string.Fri);
		m_sDaysOfWeekAbbrev[7] = context.getString(R.string.Sat);
		
		m_sMonthsOfYear = new String[13];
		m_sMonthsOfYear[0] = context.getString(R.string.January);
		m_sMonthsOfYear[1] = context.getString(R.string.February);
		m_sMonthsOfYear[2] = context.getString(R.string.March);
		m_sMonthsOfYear[3] = context.getString(R.string.April);
		m_sMonthsOfYear[4] = context.getString(R.string.May);
		m_sMonthsOfYear[5] = context.getString(R.string.June);
		m_sMonthsOfYear[6] = context.getString(R.string.July);
		m_sMonthsOfYear[7] = context.getString(R.string.August);
		m_sMonthsOfYear[8] = context.getString(R.string.September);
		m_sMonthsOfYear[9] = context.getString(R.string.October);
		m_sMonthsOfYear[10] = context.getString(R.string.November);
		m_sMonthsOfYear[11] = context.getString(R.string.December);
		
		m_sMonthsOfYearAbbrev = new String[13];
		m_sMonthsOfYearAbbrev[0] = context.getString(R.string.January_short);
		m_sMonthsOfYearAbbrev[1] = context.getString(R.string.February_short);
		m_sMonthsOfYearAbbrev[2] = context.getString(R.string.March_short);
		m_sMonthsOfYearAbbrev[3] = context.getString(R.string.April_short);
		m_sMonthsOfYearAbbrev[4] = context.getString(R.string.May_short);
		m_sMonthsOfYearAbbrev[5] = context.getString(R.string.June_short);
		m_sMonthsOfYearAbbrev[6] = context.getString(R.string.July_short);
		m_sMonthsOfYearAbbrev[7] = context.getString(R.string.August_short);
		m_sMonthsOfYearAbbrev[8] = context.getString(R.string.September_short);
		m_sMonthsOfYearAbbrev[9] = context.getString(R.string.October_short);
		m_sMonthsOfYearAbbrev[10] = context.getString(R.string.November_short);
		m_sMonthsOfYearAbbrev[11] = context.getString(R.string.December_short);
		
		m_bInitialized = true;
	}
	
	
	/**
	 * Set only by the week-number factories; m_iFirstDayOfWeek holds a Calendar.DAY_OF_WEEK value.
	 */
	protected boolean m_bWeekNumberFormat = false;
	protected int m_iFirstDayOfWeek = Calendar.SUNDAY;
	
	protected DateFormat m_dtFmtOriginal = null;
	protected DateFormatSymbols m_dtFmtOriginalSymbols = null;
	
	/**
	 * Null leaves the SimpleDateFormat built in format on the JVM default time zone.
	 */
	protected TimeZone m_timezone = null;
	public void setTimeZone(TimeZone a_timezone) {
		m_timezone = a_timezone;
	}
	
	/**
	 * Falls back to "M/d/yyyy" when the chosen resource string is empty; most resource-based
	 * factories below use the same empty check with their own fixed pattern.
	 */
	public static ClxSimpleDateFormat getDateFormat(Context context) {
		String sFormat = null;
		
		if (m_bUseISODate) sFormat = context.getString(R.string.format_date_10_iso);
		else sFormat = context.getString(R.string.format_date_10);		
		if (sFormat == null || sFormat.length() == 0) sFormat =  "M/d/yyyy";
	ClxSimpleDateFormat dtFmt = new ClxSimpleDateFormat(sFormat);
		return dtFmt;
	}
	
	public static ClxSimpleDateFormat getShortDateFormat(Context context) {
		String sFormat = context.getString(R.string.format_date_4);		
		if (sFormat == null || sFormat.length() == 0) sFormat =  "M/d";
		ClxSimpleDateFormat dtFmt = new ClxSimpleDateFormat(sFormat);
		return dtFmt;
	}
	
	public static ClxSimpleDateFormat getMediumDateFormat(Context context) {
		String sFormat = null;

		if (m_bUseISODate) sFormat = context.getString(R.string.format_mediumdate_12_iso);
		else sFormat = context.getString(R.string.format_mediumdate_12);
		
		if (sFormat == null || sFormat.length() == 0) sFormat =  "MMM d, yyyy";

		ClxSimpleDateFormat dtFmt = new ClxSimpleDateFormat(sFormat);
		return dtFmt;
	}
	
	public static ClxSimpleDateFormat getLongDateFormat(Context context) {
		String sFormat = context.getString(R.string.format_longdate);
		if (sFormat == null || sFormat.length() == 0) sFormat =  "MMMM d, yyyy";
		ClxSimpleDateFormat dtFmt = new ClxSimpleDateFormat(sFormat);
		return dtFmt;
	}
	
	public static ClxSimpleDateFormat getLongDateFormatWithDayOfWeek(Context context) {
		String sFormat = "EEEE, " + context.getString(R.string.format_longdate);
		if (sFormat == null || sFormat.length() == 0) sFormat =  "EEEE, MMMM d, yyyy";
		ClxSimpleDateFormat dtFmt = new ClxSimpleDateFormat(sFormat);
		return dtFmt;
	}
	
	/**
	 * Turns on week numbering, so %week and %day in the pattern are filled from getWeekNumber with
	 * iFirstDayOfWeek as the week start.
	 */
	public static ClxSimpleDateFormat getLongDateFormatWithDayOfWeekWN(Context context, int iFirstDayOfWeek) {
		String sFormat = "EEEE, " + context.getString(R.string.format_longdate_wn);
		if (sFormat == null || sFormat.length() == 0) sFormat =  "EEEE, MMMM d, yyyy 'w%week-%day'";
		ClxSimpleDateFormat dtFmt = new ClxSimpleDateFormat(sFormat);
		dtFmt.m_bWeekNumberFormat = true;
		dtFmt.m_iFirstDayOfWeek = iFirstDayOfWeek;
		return dtFmt;
	}
	
	public static ClxSimpleDateFormat getLongDateWNFormat(Context context, int iFirstDayOfWeek) {
		String sFormat = context.getString(R.string.format_longdate_wn);
		if (sFormat == null || sFormat.length() == 0) sFormat =  "MMMM d, yyyy";
		ClxSimpleDateFormat dtFmt = new ClxSimpleDateFormat(sFormat);
		dtFmt.m_bWeekNumberFormat = true;
		dtFmt.m_iFirstDayOfWeek = iFirstDayOfWeek;
		return dtFmt;
	}
	
	public static ClxSimpleDateFormat getMediumDateWNFormat(Context context, int iFirstDayOfWeek) {
		String sFormat = context.getString(R.string.format_mediumdate_wn);
		if (sFormat == null || sFormat.length() == 0) sFormat =  "MMM d, yyyy";
		ClxSimpleDateFormat dtFmt = new ClxSimpleDateFormat(sFormat);
		dtFmt.m_bWeekNumberFormat = true;
		dtFmt.m_iFirstDayOfWeek = iFirstDayOfWeek;
		return dtFmt;
	}
	
	public static ClxSimpleDateFormat getWNFormat(Context context, int iFirstDayOfWeek) {
		String sFormat = context.getString(R.string.format_week_number);
		if (sFormat == null || sFormat.length() == 0) sFormat =  "'w%week'";
		ClxSimpleDateFormat dtFmt = new ClxSimpleDateFormat(sFormat);
		dtFmt.m_bWeekNumberFormat = true;
		dtFmt.m_iFirstDayOfWeek = iFirstDayOfWeek;
		return dtFmt;
	}
	
	/**
	 * Starts from the system time format and cuts the AM/PM markers down to their lower-cased
	 * first letter, so "PM" becomes "p".
	 */
	public static ClxSimpleDateFormat getTimeFormat(Context context) {

		{
			DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(context);
			if (dateFormat instanceof SimpleDateFormat) {
				SimpleDateFormat simpleDateFormat = (SimpleDateFormat)dateFormat;
				DateFormatSymbols symbols = simpleDateFormat.getDateFormatSymbols();
				String ampm[] = symbols.getAmPmStrings();
				if ((ampm != null) && (ampm.length >= 2) && (ampm[0] != null) && (ampm[1] != null)) {
					ampm = new String[] { ampm[0].toLowerCase().substring(0, 1), ampm[1].toLowerCase().substring(0, 1) };
					symbols.setAmPmStrings(ampm);
				}

				simpleDateFormat.setDateFormatSymbols(symbols);
				String sPattern = simpleDateFormat.toPattern();
				// The pattern is then made to match the 24-hour setting: "h:mm a" becomes "H:mm"
				// in 24-hour mode, and "HH:mm" becomes "hh:mm a" in 12-hour mode.
				boolean bIs24Hour = android.text.format.DateFormat.is24HourFormat(context);

				if (bIs24Hour) {
					if (sPattern.indexOf("H") < 0) {
						sPattern = sPattern.replace("h", "H");
						sPattern = sPattern.replace("a", "");
						sPattern = sPattern.trim();
					}
				}
				else {
					if (sPattern.indexOf("h") < 0) {
						sPattern = sPattern.replace("H", "h");
						if (sPattern.indexOf("a") < 0) sPattern = sPattern + " a";
						sPattern = sPattern.trim();
					}
				}

				// Drops the space before the marker, so "h:mm a" prints like "3:05p".
				sPattern = sPattern.replace(" a", "a");
				
				simpleDateFormat.applyPattern(sPattern);
			}

			// The pattern is applied before wrapping because the constructor reads the pattern and
			// the changed symbols at that moment.
			ClxSimpleDateFormat dtFmt = new ClxSimpleDateFormat(dateFormat);
			return dtFmt;
			
		}


	}
	
	/**
	 * The CL formats use fixed patterns that do not depend on resources and do not use the
	 * context.
	 */
	public static ClxSimpleDateFormat getDateFormatCL(Context context) {
		ClxSimpleDateFormat dtFmt = new ClxSimpleDateFormat("yyyy-MM-dd");
		return dtFmt;
	}
	
	public static ClxSimpleDateFormat getTimeFormatCL(Context context) {
		ClxSimpleDateFormat dtFmt = new ClxSimpleDateFormat("HH:mm:ss");
		return dtFmt;
	}
	
	public static ClxSimpleDateFormat getDateTimeFormatCL(Context context) {
		ClxSimpleDateFormat dtFmt = new ClxSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dtFmt;
	}
	
	/**
	 * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone.
	 */
	public static String formatCL(Context context, long a_lTime) {
		ClxSimpleDateFormat dtFmt = getDateTimeFormatCL(context);
		return dtFmt.format(a_lTime);
	}
	
	
	// ****************************************************************
	// Returns week number for a given date and DayOfWeek that starts a week.
	// The first week to start on the given DayOfWeek that has at least four days
	// is the first week of the year.
	// 1=SUNDAY, 2=MONDAY, 3=TUESDAY, 4=WEDNESDAY, 5=THURSDAY, 6=FRIDAY, 7=SATURDAY
	// ****************************************************************
	public static WeekNumberInfo getWeekNumber(Calendar cal, int iFirstDayOfWeek) {

		// Worked example with a Monday (2) start and Jan 1 on a Tuesday: the offset is 1, so the
		// count becomes 1 and the flag is set; Jan 1 is not a Monday, so the count becomes 2; the
		// first Monday is day-of-year 7, where 0 days in gives week 2, day 1; day-of-year 3 gives
		// -4 days, so week 0 becomes 1 and the day is (-4 + 7) + 1 = 4.
		int iWeekNumber = 0;
		int iDayInWeek = 0;
		
		int iDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		
		Calendar calStartYear = Calendar.getInstance();
		calStartYear.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
		calStartYear.set(Calendar.MILLISECOND, 0);
		
		boolean bFirstWeekWithMinDaysRequirement = false;
		// Jan 1 within three days after the chosen week start puts at least four days of that week
		// in the new year, so the partial week counts as week 1.
		if ((calStartYear.get(Calendar.DAY_OF_WEEK) - iFirstDayOfWeek + 7) % 7 <= 3) {
			iWeekNumber++;
			bFirstWeekWithMinDaysRequirement = true;
		}
		// If Jan 1 is not the chosen week start, days before the first full week belong to a
		// partial week that is counted as well.
		if (calStartYear.get(Calendar.DAY_OF_WEEK) != iFirstDayOfWeek) iWeekNumber++;
		
		// Moves to the first day of the chosen weekday, at most six days ahead; the division below
		// counts full weeks from there.
		while (calStartYear.get(Calendar.DAY_OF_WEEK) != iFirstDayOfWeek) {
			calStartYear.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		int iDaysIntoYear = iDayOfYear - calStartYear.get(Calendar.DAY_OF_YEAR);
		// Dates before that first week start fall back to the partial first week or to the
		// previous year.
		if (iDaysIntoYear < 0) {
			iWeekNumber = 0;
		}
		else {
			iWeekNumber += iDaysIntoYear / 7;
		}
		
		iDayInWeek = iDaysIntoYear % 7;
		if (iDayInWeek < 0) iDayInWeek += 7;
		iDayInWeek++;
		
		if (iWeekNumber == 0) {
			if (bFirstWeekWithMinDaysRequirement) {
				iWeekNumber = 1;
			}
			else {
				// The date belongs to the previous year's last week: 53 when that year began or
				// ended on a Thursday, else 52; these checks use Thursday whatever week start was
				// chosen.
				iWeekNumber = 52;
				Calendar cal2 = Calendar.getInstance();
				cal2.set(cal.get(Calendar.YEAR) - 1, Calendar.JANUARY, 1,  0, 0, 0);
				if (cal2.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) iWeekNumber = 53;
				cal2.set(cal.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31,  0, 0, 0);
				if (cal2.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) iWeekNumber = 53;
			}
		}
		
		// A date counted as week 53 becomes week 1 when the date seven days later comes out as
		// week 2, which places this date in the next year's first week.
		if (iWeekNumber == 53) {
			Calendar cal3 = Calendar.getInstance();
			cal3.setTimeInMillis(cal.getTimeInMillis());
			cal3.add(Calendar.DAY_OF_MONTH, 7);
			WeekNumberInfo weekNumber = getWeekNumber(cal3, iFirstDayOfWeek);
			if (weekNumber.WeekNumber == 2) iWeekNumber = 1;
		}
		
		WeekNumberInfo result = new WeekNumberInfo();
		result.WeekNumber = iWeekNumber;
		result.DayInWeek = iDayInWeek;
		return result;
	}
}
