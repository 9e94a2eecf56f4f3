package com.solbenix.androidpcsync;

import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection wrapper around the platform ContentProviderOperation. m_cInstance is the real
 * operation that goes into the list passed to ClxContentResolver.applyBatch().
 */
public class ClxContentProviderOperation {

	public static final String CLASS_NAME = "android.content.ContentProviderOperation";
	public static Class m_cClass = null;
	public Object m_cInstance = null;

	public static ClxContentProviderOperationBuilder newInsert(Uri uri) {
		return newBuilder("newInsert", uri);
	}

	public static ClxContentProviderOperationBuilder newUpdate(Uri uri) {
		return newBuilder("newUpdate", uri);
	}

	public static ClxContentProviderOperationBuilder newDelete(Uri uri) {
		return newBuilder("newDelete", uri);
	}

	/**
	 * Calls the named static factory of the platform class. On any reflection failure the returned
	 * wrapper holds a null instance.
	 */
	private static ClxContentProviderOperationBuilder newBuilder(String sMethod, Uri uri) {
		ClxContentProviderOperationBuilder result = new ClxContentProviderOperationBuilder();
		try {
			Method method = m_cClass.getMethod(sMethod, Uri.class);
			result.m_cInstance = method.invoke(null, uri);
		}
		catch(IllegalAccessException e) {
			return result;
		}
		catch(NoSuchMethodException e) {
			return result;
		}
		catch(InvocationTargetException e) {
			return result;
		}
		return result;
	}

	public static void initialize() {
		try {
			m_cClass = Class.forName(CLASS_NAME);
		}
		catch (ClassNotFoundException e) {
			return;
		}
	}
}
