/*
 * Collects static helpers for an Android app: filling and selecting spinners, stream and file I/O,
 * copying and deleting directories, placeholder text substitution, shifting dates between local
 * time and GMT or UTC, converting colors between RGB and HSL, packing ints as big-endian bytes,
 * scaling bitmaps and restyling view trees. The only static field is the log tag, so the methods
 * share no mutable state. Most overloads fill in defaults and pass to one full-argument version
 * that does the work. Most I/O helpers catch every exception, log it under TAG and return null,
 * false, -1 or a partial result instead of throwing.
 */
package com.solbenix.androidpcsync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class Utility {
	/**
	 * Base height of small controls; getSmallHeight multiplies it by display density, so 35 at
	 * density 1.5 gives 52 pixels.
	 */
	public final static int SMALL_HEIGHT = 35;
	/**
	 * Base text size of small controls; getSmallTextSize scales it, so at density 1.5 it becomes
	 * 13, and densities below 1 use 12 instead.
	 */
	public final static int SMALL_TEXTSIZE = 9;
	
	/**
	 * Holds a color in the form that the two convertColor overloads produce and consume: h is a
	 * hue in degrees from 0 up to 360, and s and l are fractions from 0 to 1.
	 */
	public static class ColorHSL {
        public double h = 0;
        public double s = 0;
        public double l = 0;
	}
	
	/**
	 * Spinner entry that carries either a numeric id or a string id next to its label. toString
	 * returns the label so an ArrayAdapter shows it, and compareTo orders entries by label, so
	 * Arrays.sort in fillSpinner sorts them alphabetically. SetSpinnerItemLong and
	 * SetSpinnerItemString find entries by these ids.
	 */
	public static class SpinnerItem implements Comparable<SpinnerItem> {
        public String m_sName = null;
        public long m_lId = 0;
        public String m_sId = null;

        /**
         * Numeric-id entry; m_sId stays null, so SetSpinnerItemString matches it only when
         * searching for null.
         */
        public SpinnerItem(String sName, long lId) {
            m_sName = sName;
            m_lId = lId;
        }

        /**
         * String-id entry; m_lId stays 0, so SetSpinnerItemLong with id 0 also matches it.
         */
        public SpinnerItem(String sName, String sId) {
            m_sName = sName;
            m_sId = sId;
        }

        @Override
        public String toString() {
            return m_sName;
        }

        /**
         * Narrows the id by keeping its low 32 bits, so ids beyond the int range wrap; 4294967297
         * becomes 1.
         */
        public int getInt() {
            return (int)m_lId;
        }

		/**
		 * Delegates to String.compareTo on the labels, so ordering follows UTF-16 code units and
		 * uppercase labels sort before lowercase ones; a null label throws NullPointerException.
		 */
		@Override
		public int compareTo(SpinnerItem another) {
	        if (another instanceof SpinnerItem) {
	            return (this.toString().compareTo(another.toString()));
	        } else {
	            throw new ClassCastException();
	        }
		}
	}
	
	/**
	 * Spinner that owns an adapter of private Option entries, so callers add labeled numeric ids
	 * with addOption and set or read the selection by id instead of by position.
	 */
	public static class DjoSpinner extends Spinner {
		/**
		 * Label-and-id pair kept only inside this spinner's adapter; its toString supplies the
		 * text the adapter displays.
		 */
		private class Option {
			public String m_sName = null;
			public long m_lId = 0;
			
			public Option(String sName, long lId) {
				m_sName = sName;
				m_lId = lId;
			}

	        @Override
	        public String toString() {
	            return m_sName;
	        }
		}

		/**
		 * Created in the constructor and bound as this spinner's adapter; every item it holds is
		 * an Option, which is what lets setOption and getSelectedItemLong cast items without
		 * checking.
		 */
		private ArrayAdapter<Option> m_adapter = null;
		
		public DjoSpinner(Context context) {
			super(context);
			// Uses the platform simple spinner item layout for the closed view and the dropdown
			// item layout for the open list.
			m_adapter = new ArrayAdapter<Option>(context, android.R.layout.simple_spinner_item);
			m_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			setAdapter(m_adapter);
		}
	
		/**
		 * Appends to the end of the list; duplicate ids are allowed, but setOption then selects
		 * only the first of them.
		 */
		public void addOption(String sName, long lId) {
			m_adapter.add(new Option(sName, lId));
		}

		/**
		 * Scans positions in order and selects the first option whose id matches; when none
		 * matches, the current selection is left unchanged.
		 */
		public void setOption(long lId) {
			int iCount = getCount();
			for (int iLoop = 0; iLoop < iCount; iLoop ++) {
				Option opt = (Option)getItemAtPosition(iLoop);
				if (opt.m_lId == lId) {
					setSelection(iLoop);
					break;
				}
			}
		}

		public long getSelectedItemLong() {
			// Reads the id of the currently selected option, so at least one option must have been
			// added.
			Option opt = (Option)getSelectedItem();
			return opt.m_lId;
		}

		/**
		 * Applies the same low-32-bit narrowing as SpinnerItem.getInt.
		 */
		public int getSelectedItemInt() {
			return (int)getSelectedItemLong();
		}
	}

	/**
	 * fillSpinner(Spinner ,context, data) - Populate the specified spinner with the specified data.
	 * @param spinner The existing spinner that you want to fill with data.
	 * @param context The current context.
	 * @param data The data to go within the spinner.
	 */
	public static void fillSpinner(Spinner spinner, Context context, Object[] data)	{
		// Uses the platform simple item layout and keeps the order as given.
		fillSpinner(spinner, context, data, false);
	}

	/**
	 * fillSpinner(Spinner, context, data, sort) - Populate the specified spinner with the specified data.
	 * @param spinner The existing spinner that you want to fill with data.
	 * @param context The current context.
	 * @param data The data to go within the spinner.
	 * @param sort Whether or not the data should be sorted.
	 */
	public static void fillSpinner(Spinner spinner, Context context, Object[] data, boolean sort) {
		fillSpinner(spinner, context, data, sort, false);
	}

	/**
	 * fillSpinner(Spinner, context, data, sort, useDefaultList) - Populate the specified spinner with the specified data.
	 * @param spinner The existing spinner that you want to fill with data.
	 * @param context The current context.
	 * @param data The data to go within the spinner.
	 * @param sort Whether or not the data should be sorted.
	 * @param useDefaultList Currently unused; the default spinner item layout is always used.
	 */
	public static void fillSpinner(Spinner spinner, Context context, Object[] data, boolean sort, boolean useDefaultList) {
		fillSpinner(spinner, context, data, sort, android.R.layout.simple_spinner_item);
	}

	/**
	 * fillSpinner(Spinner, context, data, sort, view) - Populate the specified spinner with the specified data.
	 * @param spinner The existing spinner that you want to fill with data.
	 * @param context The current context.
	 * @param data The data to go within the spinner.
	 * @param sort Whether or not the data should be sorted.
	 * @param view The layout resource used for the spinner items.
	 */
	public static void fillSpinner(Spinner spinner, Context context, Object[] data, boolean sort, int view) {
		// Sort the data if necessary.
		if (sort) {
			// Sorts the caller's array in place by natural order, so the caller sees its array
			// reordered afterward. Every element must be Comparable with the others, as
			// SpinnerItem is.
			Arrays.sort(data);
		}
		
		// Prepare a new ArrayAdapter for containing our list of data.
		ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<Object>(context, view);
		
		// Fill the ArrayAdapter with our data.
		if (data != null) {
			// A null array adds nothing and leaves the spinner with no items.
			final int COUNT = data.length;
			for (int iLoop = 0; iLoop < COUNT; iLoop ++) {
				arrayAdapter.add(data[iLoop]);
			}
		}
		
		// Customize the dropdown view.
 		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 		
 		// Set the adapter of the spinner to our new adapter.
		spinner.setAdapter(arrayAdapter);
	}

	/**
	 * getAssetAsString(context, filename) - Open an asset and convert it to a string.
	 * @param context The current context.
	 * @param filename The filename relative to the asset folder.
	 * @return The text same as a string if found, otherwise null.
	 */
	public static String getAssetAsString(Context context, String filename) {
		// Stays null when the asset cannot be opened; the exception is logged under TAG and not
		// rethrown.
		String result = null;
		
		try {
			// Hands the asset stream to the stream helper, which reads it to the end and drops a
			// leading UTF-8 byte order mark.
			InputStream stream = context.getResources().getAssets().open(filename);
			try {
				result = getStringFromInputStream(stream);
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "getAssetAsString()", e);
		}
		
		return result;
	}
	
	/**
	 * getStringFromInputStream() - Convert an InputStream to a byte array, then to a string.
	 * @param stream The InputStream to convert.
	 * @return The InputStream same as a string.
	 */
	public static String getStringFromInputStream(InputStream stream) {
		// A null encoding means the platform default charset is used, unless the data begins with
		// a UTF-8 byte order mark.
		return getStringFromInputStream(stream, null);
	}

	/**
	 * getStringFromInputStream() - Convert an InputStream to a byte array, then to a string.
	 * @param stream The InputStream to convert.
	 * @param encoding The encoding, if any, to use for the string.
	 * @return The InputStream same as a string.
	 */
	public static String getStringFromInputStream(InputStream stream, String encoding) {
		String result = null;
		
		try {
			// Reads the whole stream first; on a read error this holds whatever bytes arrived
			// before the failure.
			byte[] cbData = getBytesFromInputStream(stream);
			
			int iOffset = 0;
			
			// Check for the byte order mark for UTF8.
			if (cbData.length >= 3 && cbData[0] == (byte)0xef && cbData[1] == (byte)0xbb && cbData[2] == (byte)0xbf) {
				// Skipping the three mark bytes keeps the mark out of the decoded text; the length
				// check above stops short inputs from indexing past the end.
				iOffset = 3;
				
				// An encoding passed by the caller takes precedence over the mark; only a null
				// encoding is switched to UTF8 here.
				if (encoding == null) encoding = "UTF8";
			}
			
			if (encoding == null) {
		        // Without an encoding, the bytes are decoded with the platform default charset.
		        result = new String(cbData, iOffset, cbData.length - iOffset);
			} else {
				// An unsupported encoding name throws, and the catch below turns that into a null
				// result.
				result = new String(cbData, iOffset, cbData.length - iOffset, encoding);
			}
		} catch (Exception e) {
			Log.e(TAG, "getStringFromInputStream()", e);
		}
		
		return result;
	}

	/**
	 * getBytesFromInputStream() - Read an entire input stream and convert the contents to a byte array.
	 * @param stream The input stream to read.
	 * @return The contents of the InputStream in bytes if successful, otherwise a blank byte array.
	 */
	public static byte[] getBytesFromInputStream(InputStream stream) {
        // A fixed 1024-byte chunk buffer, reused for every read.
        byte[] cbData = new byte[1024];
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
	        // Keeps reading until read reports no more data; a read that returns 0 also ends the
	        // loop.
	        for (int iRead = stream.read(cbData, 0, 1024); iRead > 0; iRead = stream.read(cbData, 0, 1024)) {
	        	output.write(cbData, 0, iRead);
	        }
        } catch (Exception e) {
        	// On failure the loop stops, and the bytes collected so far are still returned below.
        	Log.e(TAG, "getBytesFromInputStream()", e);
        }
        
        // An empty stream gives a zero-length array, not null.
        return output.toByteArray();
	}
	
	/**
	 * getVersionCode() - Get the current version code.
	 * @return The version code, otherwise -1.
	 */
	public static long getVersionCode(Context context) {
		// Stays -1 when the context or package manager is null or the package lookup throws, so -1
		// marks failure.
		long lCode = -1;
		
		try {
			if (context != null) {
				PackageManager pm = context.getPackageManager();
				
				if (pm != null) {
					// Looks up this app's own package with no extra flags; only versionCode is
					// read from it.
					PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
					lCode = pi.versionCode;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getVersionCode()", e);
		}
		
		return lCode;
	}
	
	/**
	 * areAllValuesBlank(ContentValues) - Checks to see if all values in the ContentValues object are blank.
	 * @param values The values to check.
	 * @return Whether or not all values in the ContentValues object are blank.
	 */
	public static boolean areAllValuesBlank(ContentValues values) {
		// Treats non-String values as not blank and ignores no keys.
		return areAllValuesBlank(values, false, null);
	}
	
	/**
	 * areAllValuesBlank(ContentValues, boolean) - Checks to see if all values in the ContentValues object are blank.
	 * @param values The values to check.
	 * @param considerOnlyStringType Only consider the String type to be blank when considering if all values are blank.
	 * @return Whether or not all values in the ContentValues object are blank.
	 */
	public static boolean areAllValuesBlank(ContentValues values, boolean considerOnlyStringType) {
		return areAllValuesBlank(values, considerOnlyStringType, null);
	}
	
	/**
	 * areAllValuesBlank(ContentValues, boolean, String[]) - Checks to see if all values in the ContentValues object are blank.
	 * @param values The values to check.
	 * @param considerOnlyStringType Only consider the String type to be blank when considering if all values are blank.
	 * @param ignoreTheseStrings The strings to not count when considering if all values are blank.
	 * @return Whether or not all values in the ContentValues object are blank.
	 */
	public static boolean areAllValuesBlank(ContentValues values, boolean considerOnlyStringType, String[] ignoreTheseStrings) {
		// Null or empty values fall through to this true result, so an empty set counts as all
		// blank.
		boolean result = true;
		
		// Keys whose String values count as blank whatever their content.
		HashMap<String,Boolean> ignoreList = null;
		
		if (ignoreTheseStrings != null && ignoreTheseStrings.length > 0) {
			ignoreList = new HashMap<String,Boolean>();
			
			final int COUNT = ignoreTheseStrings.length;
			for (int iLoop = 0; iLoop < COUNT; iLoop ++) {
				// Duplicate names collapse into a single key.
				ignoreList.put(ignoreTheseStrings[iLoop], true);
			}
		}
			
		if (values != null && values.size() != 0) {
			// Walks the key-value pairs and returns false as soon as one value is not blank.
			Set<Map.Entry<String,Object>> data = values.valueSet();
		
			if (data != null) {
				Iterator<Map.Entry<String,Object>> iterator = data.iterator();
				
				// Taking the first entry before the loop relies on the size check above, which
				// guarantees at least one entry.
				Map.Entry<String,Object> entry = iterator.next();
				
				while (entry != null) {
					Object oValue = entry.getValue();

					boolean blank = false;
					
					// A String value is blank when it is empty or when its key is on the ignore
					// list; with ignore list {"id"}, the pair id="42" counts as blank.
					if (oValue != null && oValue.getClass().equals(String.class)) {
						if (((String)oValue).equals("")) blank = true;
						if (ignoreList != null && ignoreList.get(entry.getKey()) != null) blank = true;
					} else if (oValue == null || considerOnlyStringType) {
						blank = true;
					}
					
					// Returns early, so the remaining entries are not examined.
					if (blank == false) return false;
					
					if (iterator.hasNext()) {
						entry = iterator.next();
					} else {
						entry = null;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Tag passed to every Log.e call in this class.
	 */
	private static final String TAG = "Utility";
	
	/**
	 * changeAppearance(Context, ViewGroup, int, int) - Change the style or all TextViews in the given
	 * parent while preserving bold fonts.
	 * @param parent The parent to act on.
	 * @param iStyle The style to apply to regular style TextViews.
	 * @param iStyleBold The style to apply to bold TextViews.
	 */
	public static void changeAppearance(Context context, ViewGroup parent, int iStyle, int iStyleBold) {
		// Ignores no view ids.
		changeAppearance(context, parent, iStyle, iStyleBold, null);
	}
	
	/**
	 * changeAppearance(Context, ViewGroup, int, int, int[]) - Change the style or all TextViews in the given
	 * parent while preserving bold fonts.
	 * @param parent The parent to act on.
	 * @param iStyle The style to apply to regular style TextViews.
	 * @param iStyleBold The style to apply to bold TextViews.
	 * @param idsToIgnore Any view IDs to ignore.
	 */
	public static void changeAppearance(Context context, ViewGroup parent, int iStyle, int iStyleBold, int[] idsToIgnore) {
		// Ignore set built from idsToIgnore; it is rebuilt on every recursive call, because the
		// recursion passes the raw array down.
		HashMap<Integer,Boolean> ignore = new HashMap<Integer,Boolean>();
		
		int iLoop ,iCount;
		
		if (idsToIgnore != null) {
			iCount = idsToIgnore.length;
			for (iLoop = 0; iLoop < iCount; iLoop ++) {
				ignore.put(idsToIgnore[iLoop], true);
			}
		}
		
		// Only direct children are visited here; nested groups are handled by the recursive call
		// below.
		iCount = parent.getChildCount();
		for (iLoop = 0; iLoop < iCount; iLoop ++) {
			View v = parent.getChildAt(iLoop);
			
			// An ignored view is skipped together with its whole subtree, because the recursion
			// happens only inside this branch.
			if (ignore == null || ignore.containsKey(v.getId()) == false) {
				// Every TextView subclass, including Button and EditText, is restyled here, and
				// its current boldness decides which style it gets.
				if (v instanceof TextView) {
				 	// The typeface is read before the new style is applied, so the choice reflects
				 	// the view's current boldness; a view with no typeface set counts as regular.
				 	Typeface font = ((TextView)v).getTypeface();
		        	
		        	if (font != null && font.isBold()) {
		        		((TextView)v).setTextAppearance(context, iStyleBold);
		        	} else {
		        		((TextView)v).setTextAppearance(context, iStyle);
		        	}
				} else if (v instanceof ViewGroup) {
					// Recurses with the original id array, so ignored ids apply at every depth.
					changeAppearance(context, (ViewGroup)v, iStyle, iStyleBold, idsToIgnore);
				}
			}
		}
	}
	
	/**
	 * getFileAsBytes() - Return the contents of the specified file as a byte array.
	 * @param sFile The name of the file to load.
	 * @return The contents of the file if found, otherwise null.
	 */
	public static byte[] getFileAsBytes(String sFile) {
        // Stays null when the file cannot be opened.
        byte[] cbData = null;
		
        try {
            File f = new File(sFile);

            // A missing file throws FileNotFoundException here, which the catch below handles.
            FileInputStream stream = new FileInputStream(f);

            try {
                cbData = getBytesFromInputStream(stream);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
        	Log.e(TAG, "getFileAsBytes()", e);
        }
        
        return cbData;
	}
	
	/**
	 * ArrayListToHash() - Take the specified array list and convert it to a Hashtable.
	 * @param list The list to convert to the Hashtable.
	 * @return The new Hashtable.
	 */
	public static Hashtable<String,Boolean> ArrayListToHash(ArrayList<String> list) {
		// A null list gives null, not an empty table.
		Hashtable<String,Boolean> hash = null;
		
		if (list != null) {
			hash = new Hashtable<String,Boolean>();
			
			final int COUNT = list.size();
			for (int iLoop = 0; iLoop < COUNT; iLoop ++) {
				// Each string becomes a key mapped to true, so duplicates collapse. Hashtable
				// rejects null keys, so a null element throws NullPointerException out of this
				// method.
				hash.put(list.get(iLoop), true);
			}
		}
		
		return hash;
	}

	/**
	 * ArrayListToString() - Take the specified array list and convert it to a string, separating items with the specified delimiter.
	 * @param list The list to convert to the new string.
	 * @return The new string.
	 */
	public static String ArrayListToString(ArrayList<String> list, String delimiter) {
		// Stays null for a null list, a null delimiter or an empty list.
		String result = null;
		
		if (list != null && delimiter != null) {
	        final int COUNT = list.size();
	        for (int iLoop = 0; iLoop < COUNT; iLoop ++) {
	            // The first element starts the string and each later one is preceded by the
	            // delimiter, so [a, b, c] with ", " gives "a, b, c".
	            if (result == null) {
	                result = list.get(iLoop);
	            } else {
	                result = result + delimiter + list.get(iLoop);
	            }
	        }
		}
		
		return result;
	}
	
	/**
	 * DateToGMT(Calendar) - Convert a local Calendar value to the remote GMT date.
	 * for the current timezone.
	 * @param cal The Calendar representing the current date and time.
	 * @return The GMT date and time.
	 */
	public static long DateToGMT(Calendar cal) {
		// Uses the offset that includes daylight saving time at the given instant.
		return DateToGMT(cal, true);
	}

	/**
	 * DateToGMT(Calendar, boolean) - Convert a local Calendar value to the remote GMT date.
	 * for the current timezone.
	 * @param cal The Calendar representing the current date and time.
	 * @param compensateForDST Whether or not to compensate for daylight savings time. The default is true.
	 * @return The GMT date and time.
	 */
	public static long DateToGMT(Calendar cal, boolean compensateForDST) {
		// Calendar time is always in epoch milliseconds; only the offset below depends on the
		// calendar's zone.
		long lDate = cal.getTimeInMillis();
		
		long lOffset = 0;
		
		if (compensateForDST == false) {
			// The raw offset is the zone's standard offset and leaves out daylight saving.
			lOffset = cal.getTimeZone().getRawOffset();
		} else {
			// getOffset includes any daylight saving in effect at lDate; for a zone at UTC+1 with
			// one hour of daylight saving active it returns 7200000.
			lOffset = cal.getTimeZone().getOffset(lDate);
		}

		// Adds the offset, so for a zone at UTC+2 an input of 0 becomes 7200000; the result read
		// as GMT shows the local wall-clock time.
		return lDate + lOffset;
	}

	/**
	 * DateToGMT(long) - Convert a local date value to the remote GMT date.
	 * for the current timezone.
	 * @param lDate The date to convert. By default this date represents whatever the current local timezone is.
	 * @return The new value of the date.
	 */
	public static long DateToGMT(long lDate) {
		// Defaults to the offset that includes daylight saving.
		return DateToGMT(lDate, true);
	}

	/**
	 * DateToGMT(long, boolean) - Convert a local date value to the remote GMT date.
	 * for the current timezone.
	 * @param lDate The date to convert. By default this date represents whatever the current local timezone is.
	 * @param compensateForDST Whether or not to compensate for daylight savings time. The default is true.
	 * @return The new value of the date.
	 */
	public static long DateToGMT(long lDate, boolean compensateForDST) {
		// Create new Calendar.
		Calendar cal = Calendar.getInstance();

		// Convert the Date value to Calendar.
		cal.setTimeInMillis(lDate);
		
		// Get the timezone offset.
		return DateToGMT(cal, compensateForDST);
	}
	
	/**
	 * DateToLocal(Calendar) - Convert a GMT date value to the date representing the current timezone.
	 * This will compensate for daylight savings time if any.
	 * @param cal The Calendar representing the GMT date and time.
	 * @return The local current date and time.
	 */
	public static long DateToLocal(Calendar cal) {
		return DateToLocal(cal, true);
	}

	/**
	 * DateToLocal(Calendar, boolean) - Convert a GMT date value to the date representing the current timezone.
	 * @param cal The Calendar representing the GMT date and time.
	 * @param compensateForDST Whether or not to compensate for daylight savings time. The default is true.
	 * @return The local current date and time.
	 */
	public static long DateToLocal(Calendar cal, boolean compensateForDST) {
		// Always uses the device's default zone and ignores the zone of cal, unlike
		// DateToGMT(Calendar), which uses the zone of the calendar passed in.
		Calendar calCurrent = Calendar.getInstance();

		long lDate = cal.getTimeInMillis();
		
		long lOffset = 0;
		
		if (compensateForDST == false) {
			lOffset = calCurrent.getTimeZone().getRawOffset();
		} else {
			// The offset is looked up at the shifted value itself, so near a daylight-saving
			// change it can differ by one hour from the offset DateToGMT added.
			lOffset = calCurrent.getTimeZone().getOffset(lDate);
		}

		// Subtracts the offset, which reverses DateToGMT: in a zone at UTC+2, 7200000 becomes 0.
		return lDate - lOffset;
	}

	/**
	 * DateToLocal(long) - Convert a GMT date value to the specified date representing the current timezone.
	 * This will compensate for daylight savings time if any.
	 * @param lDate The GMT date value to convert.
	 * @return The new date representing the local current date and time.
	 */
	public static long DateToLocal(long lDate) {
		return DateToLocal(lDate, true);
	}

	/**
	 * DateToLocal(long, boolean) - Convert a GMT date value to the specified date representing the current timezone.
	 * @param lDate The GMT date value to convert.
	 * @param compensateForDST Whether or not to compensate for daylight savings time. The default is true.
	 * @return The new date representing the local current date and time.
	 */
	public static long DateToLocal(long lDate, boolean compensateForDST) {
		// Create new Calendar.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		// Convert the Date value to Calendar.
		cal.setTimeInMillis(lDate);
		
		// Get the timezone offset.
		return DateToLocal(cal, compensateForDST);
	}

	/**
	 * makeURLView(TextView, String, Context, int-themeID)
	 * - Take the specified text view and make the entire text of the text view
	 * a clickable URL view.
	 * @param view The View to manipulate.
	 * @param sUrl The URL that should be loaded when the view is clicked.
	 * @param iThemeID The theme ID of the current application theme.
	 * @return Nothing.
	 */
	public static void makeURLView(TextView view, final String sUrl, final Context context, int iThemeID) {
		// Leaves the styling to makeClickableView and attaches a listener that opens sUrl with an
		// ACTION_VIEW intent.
		makeClickableView(view, context, iThemeID, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// If no installed activity can handle the URI, startActivity throws, and the
					// catch logs it so the click does not crash the app.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
					context.startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, "makeURLView()", e);
				}
			}
		});
	}

	/**
	 * makeClickableView(TextView, Context, int-themeID, OnClickListener) - Take the specified text view and
	 * make the entire text of the view a clickable, colored and underlined link.
	 * @param view The View to manipulate.
	 * @param iThemeID The theme ID of the current application theme.
	 * @param onClickListener The listener to call when the view is clicked or null.
	 * @return Nothing.
	 */
	public static void makeClickableView(TextView view, Context context, int iThemeID, View.OnClickListener onClickListener) {
		// Fixed link color applied to every view styled through this overload.
		int iColor = Color.rgb(210, 250, 190);
		makeClickableView(view, iColor, false, onClickListener);
	}

	/**
	 * makeClickableView(TextView, int, boolean, OnClickListener) - Take the specified text view and
	 * make the entire text of the view a clickable, colored and underlined link.
	 * @param view The View to manipulate.
	 * @param iColorRGB The color of the text.
	 * @param bUnderline Currently unused; the text is always underlined.
	 * @param onClickListener The listener to call when the view is clicked or null.
	 * @return Nothing.
	 */
	public static void makeClickableView(TextView view, int iColorRGB, boolean bUnderline, View.OnClickListener onClickListener) {
		// Wraps the view's current text in a Spannable so that color and underline spans can be
		// added.
		Spannable sb = new SpannableString(view.getText());
		
		// Both spans cover the whole text, from 0 to its length; EXCLUSIVE_EXCLUSIVE keeps them
		// from spreading over text inserted later at either end.
		sb.setSpan(new ForegroundColorSpan(iColorRGB), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new UnderlineSpan(), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The styled text has to be set back on the view, because the spans were added to a new
		// object and not to the view's own text.
		view.setText(sb);
	
		// A null listener leaves any listener already on the view in place.
		if (onClickListener != null) {
			view.setOnClickListener(onClickListener);
		}
	}

	/**
	 * convertColor(int) - Convert the RGB color value to an HSL color.
	 * @param iRGB The Android RGB color value to convert.
	 * @return The new color value.
	 */
	public static ColorHSL convertColor(int iRGB) {
		ColorHSL result = new ColorHSL();
		
		// Channels are scaled to 0..1; for pure blue (0, 0, 255) this gives r=0, g=0, b=1, so
		// min=0, max=1 and l=0.5.
		double r = (double)Color.red(iRGB) / 255.0;
		double g = (double)Color.green(iRGB) / 255.0;
		double b = (double)Color.blue(iRGB) / 255.0;
		
		double min = Math.min(Math.min(r, g), b); //Min. value of RGB
		double max = Math.max(Math.max(r, g), b); //Max. value of RGB
		
	    // Lightness is the midpoint of the largest and smallest channel.
	    result.l = (max + min) / 2.0; // Luminance
	    
	    // Equal channels mean a gray, which has no saturation or hue; without this branch the hue
	    // formulas below would divide by zero.
	    if (max == min) { //Monochromatic
	        result.s = 0.0;
	        result.h = 0.0;
	    } else {
	        // Saturation divides the channel range by a denominator that depends on which half of
	        // the lightness range the color falls in; pure blue, with l=0.5, takes the second
	        // branch and gets 1/(2-1-0)=1.
	        if (result.l < .50) {
	            result.s = (max - min) / (max + min);
	        } else {
	            result.s = (max - min) / (2.0 - max - min);
	        }
	    
	        //Calculate hue
	        if (r == max) {
	            // Hue sector offsets are 0, 2 and 4 for a red, green or blue maximum; pure blue
	            // gives 4 + (0-0)/1 = 4.
	            result.h = (g - b) / (max - min);
	        } else if (g == max) {
	            result.h = 2.0 + (b - r) / (max - min);
	        } else if (b == max) {
	            result.h = 4.0 + (r - g) / (max - min);
	        }
	    
	        // Sectors are 60 degrees wide, so 4 becomes 240.
	        result.h *= 60.0;
	    
	        // A red-max color with b greater than g gives a negative sector; -0.5 becomes -30
	        // degrees, which wraps to 330.
	        if (result.h < 0.0) result.h = result.h + 360.0;
	    }
		
		return result;
	}
	
	/**
	 * convertColor(ColorHSL)
	 * - Convert a color represented in HSL to RGB.
	 * @param hsl The HSL color value to convert.
	 * @return The new RGB color value.
	 */
	public static int convertColor(ColorHSL hsl) {
		int r = 0;
		int g = 0;
		int b = 0;
		
		double temp2 = 0;
		
		// Zero saturation is a gray: each channel is lightness times 255, truncated, so l=0.5
		// gives 127.
		if (hsl.s == 0 ) {
			r = (int)(hsl.l * 255.0);
			g = (int)(hsl.l * 255.0);
			b = (int)(hsl.l * 255.0);
		} else {
			// temp2 is the upper bound of the channel range and temp1 the lower bound; h=240, s=1,
			// l=0.5 gives temp2=1 and temp1=0.
			if (hsl.l < 1.0/2.0) {
				temp2 = hsl.l * (1 + hsl.s);
			} else {
				temp2 = hsl.l + hsl.s - (hsl.l * hsl.s);
			}
 
			double temp1 = 2 * hsl.l - temp2;
 
			// Hue as a fraction of the full circle, so 240 becomes 2/3.
			double h = hsl.h / 360.0;
 
			// First calculate the hue.
			double tempr = h + 1.0/3.0;
			double tempg = h;
			// Red and blue sample the hue a third of a turn ahead of and behind green; for h=2/3,
			// red samples 1, green 2/3 and blue 1/3.
			double tempb = h - 1.0/3.0;
			
			double col = 0;
			double temp3 = 0;
			
			// Now, adjust each color according to the above series of if statements.
			for (int iLoop = 0; iLoop < 3; iLoop ++) {
				// Each pass handles one channel: pass 0 is red, pass 1 green, pass 2 blue.
				if (iLoop == 0) {
					temp3 = tempr;
				} else if (iLoop == 1) {
					temp3 = tempg;
				} else if (iLoop == 2) {
					temp3 = tempb;
				}
				
				// A single wrap is enough for hue fractions from 0 to 1, because the offsets stay
				// within -1/3 to 4/3; a hue outside 0..360 can leave temp3 out of range.
				if (temp3 < 0) {
					temp3 += 1;
				} else if (temp3 > 1) {
					temp3 -= 1;
				}

				// The channel curve is piecewise: rising below 1/6, flat at temp2 up to 1/2,
				// falling until 2/3 and flat at temp1 after that. For h=240, red at 1 and green at
				// 2/3 both come out 0, and blue at 1/3 sits on the flat top and gives 1, so the
				// result is rgb(0, 0, 255).
				if( 6 * temp3 < 1) {
					col = temp1 + (temp2 - temp1) * 6 * temp3;
				} else if (2 * temp3 < 1) {
					col = temp2;
				} else if (3 * temp3 < 2) {
					col = temp1 + (temp2 - temp1) * ((2.0 / 3.0) - (temp3)) * 6;
				} else {
					col = temp1;
				}
				
				// Each color is a value between 0 and 1. So, multiply the result by 255 for the required color.
				if (iLoop == 0) {
					// Truncates rather than rounds, so 0.5 becomes 127.
					r = (int)(255 * col);
				} else if (iLoop == 1) {
					g = (int)(255 * col);
				} else if (iLoop == 2) {
					b = (int)(255 * col);
				}
			}
		}

		// Color.rgb makes the result fully opaque.
		return Color.rgb(r, g, b);
	}
	
	/**
	 * splitString(String, String) - Split the specified string by all tokens in the specified delimiter
	 * and return them as an array.
	 * @param sString The string to split.
	 * @param sToken The individual strings should be separated by any of these characters. If a particular string ends up being blank,
	 * it will not be returned.
	 * @return The resulting array if anything was found, otherwise null.
	 */
	public static String[] splitString(String sString, String sToken) {
		// Stays null for null or empty input, an empty delimiter set, or input made only of
		// delimiters.
		String[] result = null;
		
		ArrayList<String> list = new ArrayList<String>();
		
		if (sString != null && sString.length() > 0 && sToken != null && sToken.length() > 0) {
		    // Each character of sToken is a separate delimiter, and runs of delimiters yield no
		    // empty tokens, so "a,,b;c" with ",;" gives [a, b, c].
		    StringTokenizer tokens = new StringTokenizer(sString, sToken);
		
		    while (tokens.hasMoreTokens()) {
		    	String temp = tokens.nextToken();
		    	
		    	if (temp != null && temp.length() > 0) {
		    		list.add(temp);
		    	}
		    }
		    
		    if (list.size() > 0) {
		    	result = list.toArray(new String[list.size()]);
		    }
		}
		
		return result;
	}
	
	/**
	 * stringToFile(String, String) - Write the specified string to a file.
	 * @param sFile The name of the file to write to.
	 * @param sData The string to write to file.
	 */
	public static void stringToFile(String sFile, String sData) {
		// Writes a UTF-8 byte order mark before the text by default.
		stringToFile(sFile, sData, true);
	}

	/**
	 * stringToFile(String, String, boolean) - Write the specified string to a file.
	 * @param sFile The name of the file to write to.
	 * @param sData The string to write to file.
	 * @param bIncludeUTF8Header Whether or not a UTF8 header should be written to the file.
	 */
	public static void stringToFile(String sFile, String sData, boolean bIncludeUTF8Header) {
		// Becomes true once the header is written, so the text is appended after it instead of
		// overwriting it.
		boolean bAppend = false;
		
		try {
			File file = new File(sFile);

			if (bIncludeUTF8Header) {
				byte[] cbHeader = {(byte)0xef, (byte)0xbb, (byte)0xbf};
				
				// binaryToFile truncates the file, so it has to run before the text writer opens
				// the file in append mode.
				binaryToFile (sFile, cbHeader);
				bAppend = true;
			}
			
			// FileWriter encodes with the platform default charset; without the header, bAppend is
			// false and any existing content is replaced.
			BufferedWriter location = new BufferedWriter(new FileWriter(file, bAppend));

			location.write(sData);
			// Closing flushes the buffered text to the file.
			location.close();
		} catch (Exception e) {
			Log.e(TAG, "stringToFile()", e);
		}
	}
	
	/**
	 * fileToString(String) - Create a string from the contents of the specified file.
	 * @param sFile The name of the file to read
	 * @return The contents of the file in string format if successful, otherwise null.
	 */
	public static String fileToString(String sFile) {
		// Stays null when the file is missing or unreadable.
		String sData = null;

		int iOffset = 0;
		
		byte[] cbData = fileToBinary(sFile);
		
		if (cbData != null) {
			int iLength = cbData.length;

			// Check for the byte order mark for UTF8.
			if (iLength >= 3 && cbData[0] == (byte)0xef && cbData[1] == (byte)0xbb && cbData[2] == (byte)0xbf) {
				// Decoding starts after the three mark bytes and the length shrinks to match, so a
				// file holding only the mark gives an empty string.
				iOffset = 3;
				iLength -= 3;
			}
			
	        // Decodes with the platform default charset.
	        sData = new String(cbData, iOffset, iLength);
		}
        
        return sData;
	}
	
	/**
	 * binaryToFile(String, byte[]) - Write the binary data to a file.
	 * @param sFile The name of the file to write.
	 * @param cbData The binary to write to the disk.
	 */
	public static void binaryToFile(String sFile, byte[] cbData) {
		// Writes the whole array; a null array throws before the file is touched.
		binaryToFile(sFile, cbData, 0, cbData.length);
	}

	/**
	 * binaryToFile(String, byte[], int, int) - Write the binary data to a file.
	 * @param sFile The name of the file to write.
	 * @param cbData The binary to write to the disk.
	 * @param iOffset The index into the byte array where the write should be started.
	 * @param iCount The number of bytes in the buffer to write.
	 */
	public static void binaryToFile(String sFile, byte[] cbData, int iOffset, int iCount) {
		try {
			File file = new File(sFile);
			// Append set to false truncates any existing file before writing.
			FileOutputStream outStream = new FileOutputStream(file, false);
			
			outStream.write(cbData, iOffset, iCount);

			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			Log.e(TAG, "binaryToFile()", e);
		}
	}

	/**
	 * fileToBinary() - Return the contents of the specified file as a byte array.
	 * @param sFile The name of the file to load.
	 * @return The contents of the file if found, otherwise null.
	 */
	public static byte[] fileToBinary(String sFile) {
        byte[] cbData = null;
		byte[] cbBuffer = new byte[1024];

		try {
        	File file = new File(sFile);
        	
        	// A missing file returns null without logging; a file that exists but cannot be read
        	// is logged and also returns null.
        	if (file.exists()) {
                FileInputStream inStream = new FileInputStream(file);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                 
                // Reads 1024-byte chunks until the end of the file.
                for (int iRead = inStream.read(cbBuffer); iRead > 0; iRead = inStream.read(cbBuffer)) {
                	output.write(cbBuffer, 0, iRead);
                }
                
                inStream.close();
                
                cbData = output.toByteArray();
        	}
        } catch (Exception e) {
        	Log.e(TAG, "fileToBinary()", e);
        }

		return cbData;
	}

	/**
	 * getDateOnly(date, time-zone) - Converts the supplied date into a date by itself, with the time value
	 * all zeros.
	 * @param lTime The time in milliseconds to convert into a date.
	 * @param sSourceTimeZone The time zone of the date that is possibly different than the current time zone.
	 * @return The date in milliseconds.
	 */
	public static long getDateOnly(long lTime, String sSourceTimeZone) {
		// The result calendar is in UTC and only the calendar date is copied into it, so the
		// return value is UTC midnight of that date.
		Calendar calComplete = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Calendar calPartial = null;

		// A null or empty zone id means the device's default zone; TimeZone.getTimeZone falls back
		// to GMT for an id it does not recognize.
		if (sSourceTimeZone != null && sSourceTimeZone.length() != 0) {
			calPartial = Calendar.getInstance(TimeZone.getTimeZone(sSourceTimeZone));
		} else {
			calPartial = Calendar.getInstance();
		}
		
		calPartial.setTimeInMillis(lTime);

		// Copies year, month and day as seen in the source zone. For example, 23:30 in a zone at
		// UTC-5 is 04:30 UTC the next day, but the source-zone date is the earlier day, so the
		// result is UTC midnight of that earlier day.
		calComplete.set(calPartial.get(Calendar.YEAR), calPartial.get(Calendar.MONTH), calPartial.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// Setting six fields leaves the milliseconds untouched, so they are cleared separately;
		// otherwise the millisecond value of the current time would remain in the result.
		calComplete.set(Calendar.MILLISECOND, 0);
		
		return calComplete.getTimeInMillis();
	}
	
	/**
	 * getDeviceID(Context) - Returns a device specific ID.
	 * @param context The current context.
	 * @return The device ID.
	 */
	public static String getDeviceID(Context context) {
		// Stays null when there is no telephony service.
		String sDeviceID = null;
		
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			
			if (tm != null) {
				// Any exception here, such as a refused permission, leads to the fixed text
				// "Unknown".
				sDeviceID = tm.getDeviceId();
				
				if (sDeviceID == null) {
					// Falls back to the device model name, which every device of that model
					// shares.
					sDeviceID = Build.MODEL;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getDeviceID()", e);
			sDeviceID = "Unknown";
		}
		
		return sDeviceID;
	}
	
	/**
	 * Replaces each placeholder %1, %2 and so on with the value at the matching array position, so
	 * "%1 of %2" with [3, 5] gives "3 of 5"; null entries leave their placeholder in place.
	 */
	public static String getString(String sBase, String[] sValues) {
		final int COUNT = sValues.length;
		for (int iLoop = 0; iLoop < COUNT; iLoop ++) {
			if (sValues[iLoop] != null) {
				// Every occurrence is replaced, and values go in ascending order, so text inserted
				// for an earlier placeholder is itself scanned for later placeholders.
				sBase = sBase.replace("%" + (iLoop + 1), sValues[iLoop]);
			}
		}

		return sBase;
	}

	/**
	 * Performs the same placeholder substitution for up to seven values; a null value leaves its
	 * placeholder untouched.
	 */
	public static String getString(String sBase, String sValue1, String sValue2, String sValue3, String sValue4, String sValue5, String sValue6, String sValue7) {
		if (sValue1 != null) {
			// When the template has no %1 but does contain %d, the first value fills every %d
			// instead, so "%d items" with "4" gives "4 items".
			if (sBase.indexOf("%1") < 0 && sBase.indexOf("%d") >= 0) {
				sBase = sBase.replace("%d", sValue1);
			} else {
				sBase = sBase.replace("%1", sValue1);
			}
		}
		
		if (sValue2 != null) sBase = sBase.replace("%2", sValue2);
		if (sValue3 != null) sBase = sBase.replace("%3", sValue3);
		if (sValue4 != null) sBase = sBase.replace("%4", sValue4);
		if (sValue5 != null) sBase = sBase.replace("%5", sValue5);
		if (sValue6 != null) sBase = sBase.replace("%6", sValue6);
		if (sValue7 != null) sBase = sBase.replace("%7", sValue7);

		return sBase;
	}

	/**
	 * The shorter overloads pass null for the missing values, which leaves those placeholders as
	 * they are.
	 */
	public static String getString(String sBase, String sValue1, String sValue2, String sValue3, String sValue4, String sValue5, String sValue6) {
		return getString(sBase, sValue1, sValue2, sValue3, sValue4, sValue5, sValue6, null);
	}

	public static String getString(String sBase, String sValue1, String sValue2, String sValue3, String sValue4, String sValue5) {
		return getString(sBase, sValue1, sValue2, sValue3, sValue4, sValue5, null, null);
	}

	public static String getString(String sBase, String sValue1, String sValue2, String sValue3, String sValue4) {
		return getString(sBase, sValue1, sValue2, sValue3, sValue4, null, null, null);
	}

	public static String getString(String sBase, String sValue1, String sValue2, String sValue3) {
		return getString(sBase, sValue1, sValue2, sValue3, null, null, null, null);
	}

	public static String getString(String sBase, String sValue1, String sValue2) {
		return getString(sBase, sValue1, sValue2, null, null, null, null, null);
	}

	public static String getString(String sBase, String sValue) {
		return getString(sBase, sValue, null, null, null, null, null, null);
	}

	/**
	 * copyFile(String, String, boolean) - Copy the contents of one file to a new file.
	 * @param filenameSource The source file to copy.
	 * @param filenameDestination The destination file to copy.
	 * @param deleteIfExists Whether or not an existing destination file should be replaced.
	 * @return Whether or not the copy was successful.
	 */
	protected static boolean copyFile(String filenameSource, String filenameDestination, boolean deleteIfExists) {
        File source = new File(filenameSource);
        File destination = new File(filenameDestination);
        
        boolean result = false;
        
        try {
            // Copies only when the source exists and the destination is absent or may be replaced;
            // otherwise nothing is touched and false is returned.
            if (source.exists() && (!destination.exists() || deleteIfExists)) {
            	if (destination.exists()) destination.delete();

            	File parent = destination.getParentFile();
            	
            	// mkdir creates only the immediate parent, so if a deeper part of the path is
            	// missing, opening the output stream throws and the copy returns false.
            	if (!parent.exists()) {
            		parent.mkdir();
            	}
            	
        		FileInputStream streamSource = new FileInputStream(source);
        		try {
        			FileOutputStream streamDestination = new FileOutputStream(destination);
        			try {
        				byte[] buffer = new byte[1024];

        				// Streams in 1024-byte chunks, so memory use does not grow with file size.
        				for (int iRead = streamSource.read(buffer); iRead > 0; iRead = streamSource.read(buffer)) {
        					streamDestination.write(buffer, 0, iRead);
        				}
        			} finally {
        				streamDestination.close();
        			}
        		} finally {
        			streamSource.close();
        		}
                
                // Set only after every chunk was written; any exception leaves it false.
                result = true;
            }
        } catch (Exception e) {
        	Log.e(TAG, "copyFile()", e);
        }
        
        return result;
	}
	
	/**
	 * copyDirectory(String, String, boolean) - Copy the contents of one directory to a new directory, including subfolders.
	 * @param directorySource The name of the source directory to copy.
	 * @param directoryDestination The name of the destination directory to contain the copied data.
	 * @param deleteIfExists Whether or not the destination file names should be deleted if they already exist.
	 */
	public static void copyDirectory(String directorySource, String directoryDestination, boolean deleteIfExists) {
        File source = new File(directorySource);
        File destination = new File(directoryDestination);
        
        // A missing source, or one that is a plain file, makes this do nothing.
        if (source.exists() && source.isDirectory()) {
    		if (!destination.exists()) {
    			// mkdir creates only the last path segment, so the destination's parent must
    			// already exist.
    			destination.mkdir();
    		}

    		// Makes sure child names can be appended directly, so "out" plus "a.txt" becomes
    		// "out/a.txt".
    		if (!directoryDestination.endsWith("/")) directoryDestination = directoryDestination + "/";
    		
    		File[] files = source.listFiles();
        	
        	for (File file : files) {
        		if (file.isDirectory()) {
        			// Subdirectories recurse, so the whole tree is copied, and deleteIfExists
        			// applies to files at every depth.
        			copyDirectory(file.getAbsolutePath(), directoryDestination + file.getName(), deleteIfExists);
        		} else {
        			// The copy result is not checked, so a file that fails to copy is skipped and
        			// the loop goes on.
        			copyFile(file.getAbsolutePath(), directoryDestination + file.getName(), deleteIfExists);
        		}
        	}
        }
	}
	
	/**
	 * deleteDirectory(String, boolean) - Delete the contents of the entire directory on the file system.
	 * @param directorySource The name of the source directory to delete.
	 * @param deleteSubfolders Whether or not subfolders should also be deleted.
	 */
	public static void deleteDirectory(String directorySource, boolean deleteSubfolders) {
        File source = new File(directorySource);
        
        if (source.exists() && source.isDirectory()) {
    		File[] files = source.listFiles();
        	
    		final int COUNT = files.length;
        	for (int iLoop = 0; iLoop < COUNT; iLoop ++) {
        		File file = files[iLoop];
        		
        		if (file.isDirectory()) {
        			// With deleteSubfolders false, subdirectories and their contents stay, which
        			// also keeps this directory from being removed below.
        			if (deleteSubfolders) {
        				deleteDirectory(file.getAbsolutePath(), deleteSubfolders);
        			}
        		} else {
        			file.delete();
        		}
        	}

        	// Only remove the directory itself once it is empty.
    		files = source.listFiles();

        	// A null listing counts as empty here, so the directory delete is attempted.
        	if (files == null || files.length == 0) source.delete();
        }
	}

	/**
	 * copyBytes(byte[], byte[], int) - Copy all the contents of the source array to the destination array
	 * starting at the given offset.
	 * @param cbDestination The destination buffer to receive the source contents.
	 * @param cbSource The buffer to read.
	 * @param iDestinationStart The zero-index from which copying should start in the destination buffer.
	 */
	public static void copyBytes(byte[] cbDestination, byte[] cbSource, int iDestinationStart) {
		// Copies the full source starting at iDestinationStart, cut short at the end of the
		// destination.
		copyBytes(cbDestination, cbSource, iDestinationStart, 0, cbSource.length);
	}

	/**
	 * copyBytes(byte[], byte[], int, int) - Copy the contents of the source array to the destination array
	 * starting at the given offset.
	 * @param cbDestination The destination buffer to receive the source contents.
	 * @param cbSource The buffer to read.
 	 * @param iDestinationStart The zero-index from which copying should start in the destination buffer.
 	 * @param iSourceStart The starting index to begin copying from the source.
	 */
	public static void copyBytes(byte[] cbDestination, byte[] cbSource, int iDestinationStart, int iSourceStart) {
		// Copies from iSourceStart to the end of the source.
		copyBytes(cbDestination, cbSource, iDestinationStart, iSourceStart, cbSource.length - iSourceStart);
	}

	/**
	 * copyBytes(byte[], byte[], int, int, int) - Copy the contents of the source array to the destination array
	 * starting at the given offset.
	 * @param cbDestination The destination buffer to receive the source contents.
	 * @param cbSource The buffer to read.
 	 * @param iDestinationStart The zero-index from which copying should start in the destination buffer.
 	 * @param iSourceStart The starting index to begin copying from the source.
 	 * @param iSourceLength The number of bytes that should be copied from the source array.
	 */
	public static void copyBytes(byte[] cbDestination, byte[] cbSource, int iDestinationStart, int iSourceStart, int iSourceLength) {
		// Null buffers, or a start at or past the end of the destination, make this a no-op.
		if (cbDestination == null || cbSource == null || cbDestination.length <= iDestinationStart) {
			return;
		}
		
		int iIndexSource = iSourceStart;
		
		// Room left in the destination after the start position.
		int iCount = cbDestination.length - iDestinationStart;
		
        // A length that would run past the end of the source is trimmed to what remains.
        if (iSourceStart + iSourceLength > cbSource.length) {
        	iSourceLength = cbSource.length - iSourceStart;
        }
		
		// Copies the smaller of the room and the source length: a 10-byte destination with start 8
		// and 5 source bytes gets 2 bytes, in positions 8 and 9.
		if (iSourceLength < iCount) iCount = iSourceLength;
		
		for (int iLoop = iDestinationStart; iLoop < iDestinationStart + iCount; iIndexSource ++, iLoop ++) {
			cbDestination[iLoop] = cbSource[iIndexSource];
		}
	}

	/**
	 * byteArrayToInt(byte[], int) - Convert four bytes of the byte buffer to an integer value.
	 * @param buf The array that holds the value to read.
	 * @param ofs The index of the first byte in the buffer to read.
	 * @return The integer value of the given array starting at the given index.
	 */
	public static final int byteArrayToInt(byte buf[], int ofs) {
		// Big-endian: the first byte is the most significant, so bytes 00 00 01 02 give 258. The
		// lower three bytes are masked with 0xff because a byte such as 0x80 widens to -128 with
		// all high bits set; the first byte needs no mask, since shifting it by 24 pushes those
		// bits out.
		return (((buf[ofs]) << 24) | ((buf[ofs + 1] & 0xff) << 16) | ((buf[ofs + 2] & 0xff) << 8) | (buf[ofs + 3] & 0xff));
	}

	/**
	 * intToByteArray(int, byte[], int) - Store an integer value as four bytes in the byte buffer.
	 * @param value The value to store.
	 * @param buf The array to receive the value.
	 * @param ofs The index of the first byte in the buffer to write.
	 */
	public static final void intToByteArray(int value, byte[] buf, int ofs) {
		// Writes in the same big-endian order that byteArrayToInt reads, so the two round-trip,
		// and 258 becomes 00 00 01 02; the buffer needs four bytes starting at ofs.
		buf[ofs] = (byte)((value >>> 24) & 0xff);
		buf[ofs + 1] = (byte)((value >>> 16) & 0xff);
		buf[ofs + 2] = (byte)((value >>> 8) & 0xff);
		buf[ofs + 3] = (byte)(value & 0xff);
	}

	/**
	 * intToByteArray(int) - Convert an integer to a byte array and store it in a buffer.
	 * @param value The value to convert into a byte array.
	 * @return The new byte array containing the value.
	 */
	public static byte[] intToByteArray(int value) {
	    byte[] cbData = new byte[4];
	    
	    intToByteArray(value, cbData, 0);
	    
	    return cbData;
	}

	/**
	 * resizeBitmap(Bitmap, int, int) - Resize the specified bitmap image to fit within the specified sizes.
	 * @param existing The Bitmap to resize.
	 * @param iNewWidth The new maximum width.
	 * @param iNewHeight The new maximum height.
	 * @return The resized Bitmap image.
	 */
	public static Bitmap resizeBitmap(Bitmap existing, int iNewWidth, int iNewHeight) {
		Bitmap result = null;
		
		if (existing != null) {
			// A null bitmap or a non-positive target size gives null rather than the original
			// bitmap.
			if (iNewWidth > 0 && iNewHeight > 0) {
		        final Matrix matrix = new Matrix();

		        int iWidth = existing.getWidth();
		        int iHeight = existing.getHeight();

		        alterResizeMatrix(matrix, iWidth, iHeight, iNewWidth, iNewHeight);
		        		
                // Scales the whole source through the matrix with filtering on.
                result = Bitmap.createBitmap(existing, 0, 0, iWidth, iHeight, matrix, true);
			}
		}
		
		return result;
	}
	
	/**
	 * alterResizeMatrix(Matrix, int, int, int, int) - Resize the specified matrix for a bitmap to fit within the specified sizes.
	 * @param matrix The Matrix to alter.
	 * @param iExistingWidth The current width of the bitmap.
	 * @param iExistingHeight The current height of the bitmap.
	 * @param iNewWidth The new maximum width.
	 * @param iNewHeight The new maximum height.
	 * @return Nothing.
	 */
	public static void alterResizeMatrix(Matrix matrix, int iExistingWidth, int iExistingHeight, int iNewWidth, int iNewHeight) {
		int iWidth = iExistingWidth;
		int iHeight = iExistingHeight;
		
        // Calculate what the size of the new image should be.
        if ((long)iWidth * iNewHeight > (long)iHeight * iNewWidth) {
        	// The image is relatively wider than the target box.
        	iNewHeight = (int)((float)iHeight / (float)iWidth * (float)iNewWidth);
        } else {
        	// The image is relatively at least as tall as the target box.
        	iNewWidth = (int)((float)iWidth / (float)iHeight * (float)iNewHeight);
        }

        // Only the target dimension on the side that limits the fit is kept, and the other is
        // recomputed from the aspect ratio. So a 200x100 image with target 50x50 becomes 50x25 at
        // scale 0.25, and a 100x200 image becomes 25x50. Both scales come out equal apart from
        // integer truncation.
        float fScaleWidth = (float)iNewWidth / (float)iWidth;
        float fScaleHeight = (float)iNewHeight / (float)iHeight;

        // postScale multiplies onto what the matrix already holds, so any transforms already in
        // the matrix are kept.
        matrix.postScale(fScaleWidth, fScaleHeight);
	}

	/**
	 * useURL(String, String, String, String) - Use the specified URL,
	 * and use it in the text, replacing the specified text.
	 * @param sText The text to look at for the token to replace.
	 * @param sReplaceToken The token to replace in the text.
	 * @param sURL The URL that that will be used for the entire url or null.
	 * @param sDisplayText The URL that should be displayed or null.
	 * @return The text in its new form.
	 */
	public static Spanned useURL(String sText, String sReplaceToken, String sURL, String sDisplayText) {
		// Without text, a non-empty token and a URL, nothing is replaced, but the text is still
		// parsed as HTML below.
		if (sText != null && sReplaceToken != null && sReplaceToken.length() > 0 && sURL != null) {
			if (sDisplayText == null || sDisplayText.length() == 0) {
				sDisplayText = sURL;
				
				if (sDisplayText.toLowerCase().startsWith("http://")) {
					sDisplayText = sDisplayText.substring(7);
				}

				if (sDisplayText.toLowerCase().startsWith("https://")) {
					sDisplayText = sDisplayText.substring(8);
				}
			}
			
			// Builds an anchor element whose href is sURL and whose body is the display text.
			String sURLToken = "<a href=\"" + sURL + "\">" + sDisplayText + "</a>";
			
			// Bold tags inside the anchor are turned into entities, so they show as literal text
			// instead of bold formatting.
			sURLToken = sURLToken.replace("<b>", "&lt;b&gt;").replace("</b>", "&lt;/b&gt;");
			
			// Every occurrence of the token is replaced.
			sText = sText.replace(sReplaceToken, sURLToken);
		}

		// Html.fromHtml interprets the whole text, so other markup in sText is rendered too, and
		// characters such as < and & that should appear as text must already be escaped.
		return Html.fromHtml(sText);
	}

	/**
	 * useURL(TextView, String, String, String) - Use the specified URL,
	 * and use it in the text, replacing the specified text.
	 * @param txtView The text view like a TextView or EditText to change.
	 * @param sReplaceToken The token to replace in the text.
	 * @param sURL The URL that that will be used for the entire url or null.
	 * @param sDisplayText The URL that should be displayed or null.
	 * @return Nothing.
	 */
	public static void useURL(TextView txtView, String sReplaceToken, String sURL, String sDisplayText) {
		// The view's text is read as a plain string, so any existing spans are dropped before the
		// HTML is rebuilt.
		Spanned text = Utility.useURL(txtView.getText().toString(), sReplaceToken, sURL, sDisplayText);
		
		txtView.setText(text);
        // LinkMovementMethod makes the anchor respond to taps; without it the link is shown but
        // does nothing.
        txtView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * useURL(TextView, String, String) - Use the specified URL,
	 * and use it in the text, replacing the specified text.
	 * @param txtView The text view like a TextView or EditText to change.
	 * @param sReplaceToken The token to replace in the text.
	 * @param sURL The URL that that will be used for the entire url or null.
	 * @return Nothing.
	 */
	public static void useURL(TextView txtView, String sReplaceToken, String sURL) {
		// The display text comes from the URL with its scheme stripped.
		Spanned text = Utility.useURL(txtView.getText().toString(), sReplaceToken, sURL, null);
		
		txtView.setText(text);
        txtView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * useURL(TextView, String) - Use the specified URL,
	 * and use it for the entire text of the view.
	 * @param txtView The text view like a TextView or EditText to change.
	 * @param sURL The URL that that will be used for the entire url or null.
	 * @return Nothing.
	 */
	public static void useURL(TextView txtView, String sURL) {
		// The whole current text is used as both the token and the display text, so the entire
		// text becomes one link.
		Spanned text = Utility.useURL(txtView.getText().toString(), txtView.getText().toString(), sURL, txtView.getText().toString());
		
		txtView.setText(text);
        txtView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * fixUI1_5(Context, ViewGroup, int[]) - Remove centering gravity and rules from the layouts
	 * of all children of the given parent.
	 * @param idsToIgnore Any view IDs to ignore.
	 */
	public static void fixUI1_5(Context context, ViewGroup parent, int[] idsToIgnore) {
		HashMap<Integer,Boolean> ignore = new HashMap<Integer,Boolean>();
		
		int iLoop ,iCount;
		
		if (idsToIgnore != null) {
			iCount = idsToIgnore.length;
			for (iLoop = 0; iLoop < iCount; iLoop ++) {
				ignore.put(idsToIgnore[iLoop], true);
			}
		}
		
		iCount = parent.getChildCount();
		for (iLoop = 0; iLoop < iCount; iLoop ++) {
			View v = parent.getChildAt(iLoop);
			
			// An ignored view keeps its layout, and its subtree is not visited.
			if (ignore == null || ignore.containsKey(v.getId()) == false) {
				ViewGroup.LayoutParams params = v.getLayoutParams();
				
				if (params instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams paramsLinearLayout = (LinearLayout.LayoutParams)params;
					
					// Clears the center-horizontal and center-vertical bits of the child's layout
					// gravity and keeps the other bits.
					if ((paramsLinearLayout.gravity & Gravity.CENTER_HORIZONTAL) != 0) paramsLinearLayout.gravity = paramsLinearLayout.gravity & ~Gravity.CENTER_HORIZONTAL;
					if ((paramsLinearLayout.gravity & Gravity.CENTER_VERTICAL) != 0) paramsLinearLayout.gravity = paramsLinearLayout.gravity & ~Gravity.CENTER_VERTICAL;
				} else if (params instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams paramsRelativeLayout = (RelativeLayout.LayoutParams)params;
					
					// A subject of 0 removes the rule, so the child stops centering in its
					// RelativeLayout parent.
					paramsRelativeLayout.addRule(RelativeLayout.CENTER_VERTICAL, 0);
					paramsRelativeLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
				}
				
				// Recurses into any group, whatever type of layout params it has.
				if (v instanceof ViewGroup) {
					fixUI1_5(context, (ViewGroup)v, idsToIgnore);
				}
			}
		}
	}
	
	/**
	 * fixLargeEditText(EditText) - Keep the cursor of the EditText in view when it is clicked.
	 * @param editText The EditText to look at.
	 */
	public static void fixLargeEditText(EditText editText) {
		fixLargeEditText(editText, null);
	}

	/**
	 * fixLargeEditText(EditText, ScrollView) - Keep the cursor of the EditText in view when it is clicked.
	 * @param editText The EditText to look at.
	 * @param scrollView Currently unused.
	 */
	public static void fixLargeEditText(final EditText editText, final ScrollView scrollView) {
		// Replaces any click listener already set on the edit text.
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs 100 ms after the click instead of immediately, and reads the selection as
				// it stands at that moment.
				editText.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Get the text and determine the beginning and end.
						Editable editable = editText.getEditableText();
						
						int iPos = Selection.getSelectionStart(editable);
						int iPosEnd = Selection.getSelectionEnd(editable);
						
						// Acts only on a plain caret; a selected range is left alone.
						if (iPos == iPosEnd) {
							// Sets the selection again at the same caret position, then
							// bringPointIntoView scrolls the view so the caret is visible.
							Selection.setSelection(editable, iPos);
							
			            	editText.bringPointIntoView(iPos);
						}
					}
				}, 100);
			}
		});
	}
	
	/**
	 * SetSpinnerItemLong(Spinner, long) - Set the spinner to show the correct item.
	 * @param spinner The spinner to manipulate.
	 * @param lID The ID of the item to select.
	 * @return Nothing.
	 */
	public static void SetSpinnerItemLong(Spinner spinner, long lID) {
		// Every adapter item must be a SpinnerItem or null, otherwise the cast throws
		// ClassCastException; the first item with a matching numeric id is selected, and no match
		// leaves the selection unchanged.
		for (int iLoop = 0; iLoop < spinner.getCount(); iLoop ++) {
			SpinnerItem item = (SpinnerItem)spinner.getItemAtPosition(iLoop);
			
			if (item != null && item.m_lId == lID) {
				spinner.setSelection(iLoop);
				break;
			}
		}
	}

	/**
	 * SetSpinnerItemString(Spinner, String) - Set the spinner to show the correct item.
	 * @param spinner The spinner to manipulate.
	 * @param sID The ID of the item to select according to a matching string ID.
	 * @return Nothing.
	 */
	public static void SetSpinnerItemString(Spinner spinner, String sID) {
		for (int iLoop = 0; iLoop < spinner.getCount(); iLoop ++) {
			SpinnerItem item = (SpinnerItem)spinner.getItemAtPosition(iLoop);
			
			// Null-safe string comparison: a null sID matches an item whose string id is null,
			// such as one built with a numeric id.
			if (item != null && (item.m_sId == null ? sID == null : item.m_sId.equals(sID))) {
				spinner.setSelection(iLoop);
				break;
			}
		}
	}

	/**
	 * SetSpinnerItem(Spinner, Object) - Set the spinner to show the correct item.
	 * @param spinner The spinner to manipulate.
	 * @param objItem The item to select according to a matching object.
	 * @return Nothing.
	 */
	public static void SetSpinnerItem(Spinner spinner, Object objItem) {
		for (int iLoop = 0; iLoop < spinner.getCount(); iLoop ++) {
			// Compares by reference, not equals, so only the exact same object instance is found.
			if (spinner.getItemAtPosition(iLoop) == objItem) {
				spinner.setSelection(iLoop);
				break;
			}
		}
	}

	/**
	 * verifyUntimedDateInUTC(long) - Check the supplied date in UTC time to verify that the time is at noon.
	 * If the time is not at noon, the time will be adjusted to fall on noon.
	 * @param lDate The date to suppose is untimed to verify.
	 * @return The new untimed date adjusted for UTC, if applicable.
	 */
	public static long verifyUntimedDateInUTC(long lDate) {
		Calendar cal = Calendar.getInstance();
		Calendar calUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		
		// Zero is treated as no date and returned unchanged.
		if (lDate != 0) {
			cal.setTimeInMillis(lDate);
			calUTC.setTimeInMillis(lDate);
			
			// Get the hour of the UTC time.
			int iHourUTC = calUTC.get(Calendar.HOUR_OF_DAY);
			
			// Check to see if the value is untimed.
			if (iHourUTC != 0 && iHourUTC != 12) {
				// The value is not an untimed value in UTC time.
				
				if (cal.get(Calendar.HOUR_OF_DAY) == 0) {
					// The value is at local midnight, so shift it by the local offset.
					lDate = DateToGMT(cal);
					
					// Change to the UTC timezone and set it to the date and time at noon.
					cal.setTimeZone(TimeZone.getTimeZone("UTC"));
					
					// After the zone switch the calendar reads the shifted value in UTC, so its
					// UTC date is the local date the input started on. For example, local midnight
					// in a zone at UTC-5 is 05:00 UTC; DateToGMT adds -5 hours, giving 00:00 UTC
					// of the same date, which is then moved to noon.
					cal.setTimeInMillis(lDate);
					
					// Minutes and smaller fields are cleared, so the result is exactly noon UTC.
					cal.set(Calendar.HOUR_OF_DAY, 12);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					
					lDate = cal.getTimeInMillis();
				} else {
					// Any other hour keeps the UTC calendar date and moves to noon on it, so 18:45
					// UTC becomes 12:00 UTC the same day.
					calUTC.setTimeInMillis(lDate);
					
					// Set the date to the UTC date with the time set to noon.
					calUTC.set(Calendar.HOUR_OF_DAY, 12);
					calUTC.set(Calendar.MINUTE, 0);
					calUTC.set(Calendar.SECOND, 0);
					calUTC.set(Calendar.MILLISECOND, 0);
					
					lDate = calUTC.getTimeInMillis();
				}
			} else {
				// A value at UTC midnight moves to noon of that date. Only the hour changes, so
				// any minutes or seconds present stay, and a value already at UTC noon is returned
				// as is.
				if (iHourUTC == 0) {
					calUTC.set(Calendar.HOUR_OF_DAY, 12);
					lDate = calUTC.getTimeInMillis();
				}
			}
		}
		
		return lDate;
	}
	
	/**
	 * getUntimedMidnight(long) - Fix the date value so the time corresponds to midnight UTC.
	 * @param lDate The date value to fix.
	 * @return The new date value set to UTC midnight.
	 */
	public static long getUntimedMidnight(long lDate) {
		Calendar cal = Calendar.getInstance();
		Calendar calUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		
		// Zero is returned unchanged.
		if (lDate != 0) {
			cal.setTimeInMillis(lDate);
			calUTC.setTimeInMillis(lDate);
			
			// Set the UTC value to be the date at UTC midnight.
			calUTC.setTimeInMillis(lDate);
			calUTC.set(Calendar.HOUR_OF_DAY, 0);
			calUTC.set(Calendar.MINUTE, 0);
			calUTC.set(Calendar.SECOND, 0);
			calUTC.set(Calendar.MILLISECOND, 0);
			// The result is midnight UTC of the input's UTC date, so 18:45 UTC becomes 00:00 UTC
			// the same day.
			lDate = calUTC.getTimeInMillis();
		}
		
		return lDate;
	}

	/**
	 * getSmallHeight(Context) - Get the height of small controls scaled for the display density.
	 * @param context The current context.
	 * @return The height in pixels.
	 */
	public static int getSmallHeight(Context context) {
		DisplayMetrics dm = DejaLink.getDisplayMetrics(context);
		
		// Scales by density and truncates: 35 gives 52 at density 1.5 and 70 at 2.0.
		return (int)(SMALL_HEIGHT * dm.density);
	}

	/**
	 * getSmallTextSize(Context) - Get the text size of small controls scaled for the display density.
	 * @param context The current context.
	 * @return The text size.
	 */
	public static int getSmallTextSize(Context context) {
		int iTextSize = SMALL_TEXTSIZE;
		
		DisplayMetrics dm = DejaLink.getDisplayMetrics(context);
		
		// At density 1.5, 9 becomes 13 after truncation.
		iTextSize = (int)(iTextSize * dm.density);
		
		// Use a fixed minimum size on low density displays.
		if (dm.density < 1.0f) iTextSize = 12;
		
		return iTextSize;
	}

	/**
	 * changeEditText(View) - Make the input controls within the view small.
	 * @param view The view to change.
	 */
	public static void changeEditText(View view) {
		// Takes the height and text size from the view's context, then starts the recursive walk.
		changeEditText(view, getSmallHeight(view.getContext()), getSmallTextSize(view.getContext()));
	}

	/**
	 * changeEditText(ViewGroup, int, int) - Make all input controls within the group small.
	 * @param viewGroup The group whose children should be changed.
	 * @param iHeight The height of the controls.
	 * @param iTextSize The text size of the controls.
	 */
	public static void changeEditText(ViewGroup viewGroup, int iHeight, int iTextSize) {
		final int COUNT = viewGroup.getChildCount();
		for (int iLoop = 0; iLoop < COUNT; iLoop ++) {
			// Each child goes through the View overload, which calls back here for nested groups.
			changeEditText(viewGroup.getChildAt(iLoop), iHeight, iTextSize);
		}
	}

	/**
	 * changeEditText(View, int, int) - Make the input control small, or all input controls within it if it is a group.
	 * @param view The view to change.
	 * @param iHeight The height of the controls.
	 * @param iTextSize The text size of the controls.
	 */
	public static void changeEditText(View view, int iHeight, int iTextSize) {
		DisplayMetrics dm = DejaLink.getDisplayMetrics(view.getContext());
		Context context = view.getContext();
		
		// Sets the EditText text size in scaled pixels, the TextView default unit. Single-line
		// fields get the fixed height, and every EditText gets padding of 6 density-scaled pixels
		// on each side.
		if (view instanceof EditText) {
			((EditText)view).setTextSize(iTextSize);
			
			// Multi-line fields keep their own height.
			if ((((EditText)view).getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
				((EditText)view).getLayoutParams().height = iHeight;
			}
			
			((EditText)view).setPadding((int)(dm.density * 6.0f), (int)(dm.density * 6.0f), (int)(dm.density * 6.0f), (int)(dm.density * 6.0f));
		} else if (!(view instanceof CheckBox) && !(view instanceof RadioButton)) {
			// CheckBox and RadioButton are Button subclasses, so they are excluded first and keep
			// their backgrounds. Other buttons get the small platform button drawable, spinners
			// get 1.2 times the height (52 becomes 62), and groups are walked.
			if (view instanceof Button) {
				((Button)view).setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.btn_default_small));
			} else if (view instanceof Spinner) {
				((Spinner)view).getLayoutParams().height = (int)(iHeight * 1.2);
			} else if (view instanceof ViewGroup) {
				changeEditText((ViewGroup)view, iHeight, iTextSize);
			}
		}
	}

	/**
	 * isNumber(char) - Check to see if the character is a number.
	 * @param cChar character to check
	 * @return Whether or not the character was a number
	 */
	public static boolean isNumber(char cChar) {
		boolean bIsNumber = false;

		// Only the ASCII digits 0 to 9 count; other Unicode digits return false.
		switch (cChar) {
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				bIsNumber = true;
				break;
		}

		return bIsNumber;
	}

	/**
	 * isLetter(char) - Check to see if the character is an English letter.
	 * @param cChar character to check
	 * @return Whether or not the character was an English letter
	 */
	public static boolean isLetter(char cChar) {
		boolean bIsCharacter = false;
		
		// Only unaccented ASCII letters count.
		if ((cChar >= 'a' && cChar <= 'z') || (cChar >= 'A' && cChar <= 'Z')) bIsCharacter = true;
		
		return bIsCharacter;
	}
	/**
	 * calculateDayDifference(Calendar, Calendar)
	 * - Calculate the difference in days between the two dates accounting for DST.
	 * @param cal1 The first Calendar to compare.
	 * @param cal2 The second Calendar to compare.
	 * @return The difference in days between the two Calendar dates, with a positive value
	 * if the first date is later than the second date, otherwise negative.
	 */
	public static int calculateDayDifference(Calendar cal1, Calendar cal2) {
		// Direction of the search: 1 when cal1 is at or after cal2, -1 when it is earlier.
		int iDayShift = 1;

		if (cal1 != null && cal2 != null) {
			// Works on copies, each in its calendar's own zone, so adding days never changes the
			// caller's calendars.
			Calendar calCheck1 = Calendar.getInstance(cal1.getTimeZone());
			calCheck1.setTimeInMillis(cal1.getTimeInMillis());
			
			Calendar calCheck2 = Calendar.getInstance(cal2.getTimeZone());
			calCheck2.setTimeInMillis(cal2.getTimeInMillis());
            
            if (cal1.getTimeInMillis() < cal2.getTimeInMillis()) iDayShift = -1;
            
        	// Estimate the number of whole days between the dates.
            int iDays = (int)((calCheck1.getTimeInMillis() - cal2.getTimeInMillis()) / 86400000L);
            
            // Moves the copy of cal2 by the estimate in calendar days, which keeps its wall-clock
            // time across daylight-saving changes.
            calCheck2.add(Calendar.DATE, iDays);
            
            // If that step passed cal1 in the direction of travel, one day is taken back.
            if ((iDayShift == -1 && (calCheck2.getTimeInMillis() < calCheck1.getTimeInMillis())) || (iDayShift == 1 && (calCheck2.getTimeInMillis() > calCheck1.getTimeInMillis()))) {
            	// The estimate went past the first date, so step back one day.
            	iDays -= iDayShift;
            	
            	calCheck2.add(Calendar.DATE, iDayShift * -1);
            }
            
    		// Continue searching for the matching date.
            while (calCheck1.get(Calendar.YEAR) != calCheck2.get(Calendar.YEAR) || calCheck1.get(Calendar.MONTH) != calCheck2.get(Calendar.MONTH) || calCheck1.get(Calendar.DATE) != calCheck2.get(Calendar.DATE)) {
            	// Steps one calendar day at a time until year, month and day of both copies match,
            	// each read in its own calendar's zone. For example, cal2 on day 1 at 20:00 and
            	// cal1 on day 4 at 08:00 are 2.5 days apart, estimated as 2. Day 3 at 20:00 has a
            	// different date, so one more step reaches day 4 and the result is 3.
            	iDays += iDayShift;
            	
            	calCheck2.add(Calendar.DATE, iDayShift);
            }
            
			return iDays;
		}
		
		// A null calendar gives 0, the same result as two dates on the same day.
		return 0;
	}

	/**
	 * md5(String) - Generate a new hash code from an input string.
	 * 
	 * @param s The string to get the hash of.
	 * @return The hash of the input string, always the same length.
	 */
	public final static String md5(final String s) {
		final String MD5 = "MD5";
		
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
			
			// The string is encoded with the platform default charset before hashing.
			digest.update(s.getBytes());
			
			byte messageDigest[] = digest.digest();
			
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			
			for (int iLoop = 0; iLoop < messageDigest.length; iLoop ++) {
				// Masking with 0xFF turns a negative byte into 0..255, and single-digit results
				// get a leading zero, so 0x0a gives "0a" and the 16-byte digest always becomes 32
				// lowercase hex characters.
				String h = Integer.toHexString(0xFF & messageDigest[iLoop]);
				
				while (h.length() < 2) h = "0" + h;
				
				hexString.append(h);
			}
			
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Reached only when the MD5 algorithm is unavailable.
		return "";
	}

	/**
	 * minmax(int, int, int) - Return either the integer value or the maximum or minimum value specified by the third and second parameter respectively.
	 * @param iValue The value to make sure is between the specified values.
	 * @param iMin The minimum value to return.
	 * @param iMax The maximum value to return.
	 * @return The value if it is between both values, otherwise the minimum or maximum value.
	 */
	public static final int minmax(int iValue, int iMin, int iMax) {
		// minmax(15, 0, 10) gives 10 and minmax(-3, 0, 10) gives 0; if iMin is greater than iMax,
		// iMin wins because the max is applied last.
		return Math.max(Math.min(iValue, iMax), iMin);
	}
	
	public static boolean fileExists(String sFilename) {
		File file = new File(sFilename);
		
		// True for any existing path, whether a file or a directory.
		return file.exists();
	}
}
