/*
 * Wraps a platform ContentResolver through reflection and forwards only applyBatch. initialize()
 * loads the class into m_cClass and copies its public static String constants into static fields
 * of the same names, while the int constants are fixed in this class. applyBatch invokes the
 * platform method on m_cInstance and wraps each returned element in a ClxContentProviderResult,
 * which callers can then fill with clxGetAllFields.
 */
package com.solbenix.androidpcsync;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ClxContentResolver {

	public static final String CLASS_NAME = "android.content.ContentResolver";	
	/**
	 * These int values are fixed here rather than read from the platform like the String constants
	 * below, so they hold only these literals.
	 */
	public static final int SYNC_ERROR_AUTHENTICATION = 2;
	public static final int SYNC_ERROR_CONFLICT = 5;
	public static final int SYNC_ERROR_INTERNAL = 8;
	public static final int SYNC_ERROR_IO = 3;
	public static final int SYNC_ERROR_PARSE = 4;
	public static final int SYNC_ERROR_SYNC_ALREADY_IN_PROGRESS = 1;
	public static final int SYNC_ERROR_TOO_MANY_DELETIONS = 6;
	public static final int SYNC_ERROR_TOO_MANY_RETRIES = 7;
	public static final int SYNC_OBSERVER_TYPE_ACTIVE = 4;
	/**
	 * 2147483647 is 0x7FFFFFFF, every bit except the sign bit, so it includes the single-bit
	 * values 1, 2, 4 and 8 around it. For example, ALL & ACTIVE = 4, which is non-zero.
	 */
	public static final int SYNC_OBSERVER_TYPE_ALL = 2147483647;
	public static final int SYNC_OBSERVER_TYPE_PENDING = 2;
	public static final int SYNC_OBSERVER_TYPE_SETTINGS = 1;
	public static final int SYNC_OBSERVER_TYPE_STATUS = 8;
	
	public static Class m_cClass = null;
	/**
	 * Must hold a platform ContentResolver before applyBatch is called. While it is null, the call
	 * fails inside the catch-all and applyBatch returns null.
	 */
	public Object m_cInstance = null;
	
	/**
	 * Elements of operations go to the platform unchanged, so they need to be the objects held in
	 * each ClxContentProviderOperation's m_cInstance, not the wrappers. Any failure returns null,
	 * including an unloaded m_cClass, because the final catch takes every Exception. An empty
	 * platform result gives an empty array.
	 */
	public ClxContentProviderResult[] applyBatch(String authority, ArrayList operations) {
		ClxContentProviderResult[] result = null;
		try {
			Method method = m_cClass.getMethod("applyBatch", String.class, ArrayList.class);
			Object [] proxyResult = (Object []) method.invoke(m_cInstance, authority, operations);
			int length = proxyResult.length;
			result = new ClxContentProviderResult[length];
			for(int i= 0; i < length; i++) {
				// Only m_cInstance is set, so count and uri stay null until clxGetAllFields() is
				// called on each entry.
				result[i] = new ClxContentProviderResult();
				result[i].m_cInstance = proxyResult[i];
			}
		}
		catch(IllegalAccessException e){
			
		}
		catch(NoSuchMethodException e) {
			
		}
		catch(InvocationTargetException e) {
			
		}
		catch(Exception e) {
			
		}
		
		return result;		
	}
	
	/**
	 * Null until initialize() copies each platform value into its same-named field.
	 */
	public static String CONTENT_SERVICE_NAME = null;
	public static String CURSOR_DIR_BASE_TYPE = null;
	public static String CURSOR_ITEM_BASE_TYPE = null;
	public static String SCHEME_ANDROID_RESOURCE = null;
	public static String SCHEME_CONTENT = null;
	public static String SCHEME_FILE = null;
	public static String SYNC_EXTRAS_ACCOUNT = null;
	public static String SYNC_EXTRAS_DISCARD_LOCAL_DELETIONS = null;
	public static String SYNC_EXTRAS_EXPEDITED = null;
	public static String SYNC_EXTRAS_FORCE = null;
	public static String SYNC_EXTRAS_INITIALIZE = null;
	public static String SYNC_EXTRAS_MANUAL = null;
	public static String SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS = null;
	public static String SYNC_EXTRAS_UPLOAD = null;
	
	public static void initialize() {
		try {	
			// Fields are read in this order and the first failure returns at once. For example, a
			// missing SCHEME_FILE leaves SCHEME_FILE through SYNC_EXTRAS_UPLOAD null, while the
			// earlier ones keep their values.
			m_cClass = Class.forName(CLASS_NAME);
			java.lang.reflect.Field field;
			field = m_cClass.getField("CONTENT_SERVICE_NAME");
			CONTENT_SERVICE_NAME = (String) field.get(null);	
			
			field = m_cClass.getField("CURSOR_DIR_BASE_TYPE");
			CURSOR_DIR_BASE_TYPE = (String) field.get(null);	
			
			field = m_cClass.getField("CURSOR_ITEM_BASE_TYPE");
			CURSOR_ITEM_BASE_TYPE = (String) field.get(null);	
			
			field = m_cClass.getField("SCHEME_ANDROID_RESOURCE");
			SCHEME_ANDROID_RESOURCE = (String) field.get(null);	
			
			field = m_cClass.getField("SCHEME_CONTENT");
			SCHEME_CONTENT = (String) field.get(null);	
			
			field = m_cClass.getField("SCHEME_FILE");
			SCHEME_FILE = (String) field.get(null);	
			
			field = m_cClass.getField("SYNC_EXTRAS_ACCOUNT");
			SYNC_EXTRAS_ACCOUNT = (String) field.get(null);	
			
			field = m_cClass.getField("SYNC_EXTRAS_DISCARD_LOCAL_DELETIONS");
			SYNC_EXTRAS_DISCARD_LOCAL_DELETIONS = (String) field.get(null);	
			
			field = m_cClass.getField("SYNC_EXTRAS_EXPEDITED");
			SYNC_EXTRAS_EXPEDITED = (String) field.get(null);	
			
			field = m_cClass.getField("SYNC_EXTRAS_FORCE");
			SYNC_EXTRAS_FORCE = (String) field.get(null);	
			
			field = m_cClass.getField("SYNC_EXTRAS_INITIALIZE");
			SYNC_EXTRAS_INITIALIZE = (String) field.get(null);	
			
			field = m_cClass.getField("SYNC_EXTRAS_MANUAL");
			SYNC_EXTRAS_MANUAL = (String) field.get(null);	
			
			field = m_cClass.getField("SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS");
			SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS = (String) field.get(null);	
			
			field = m_cClass.getField("SYNC_EXTRAS_UPLOAD");
			SYNC_EXTRAS_UPLOAD = (String) field.get(null);						
			
		} 
		catch (ClassNotFoundException e) {
			return;
		}
		catch (NoSuchFieldException e) {
			return;
		}
		catch (IllegalAccessException e) {
			return;
		}
		
	}		

	public void clxGetAllFields() {
		
	}
}
