/*
 * Wraps a platform ContentProviderOperation.Builder that is reached only through reflection.
 * initialize() loads the Builder class into the shared static m_cClass, and each wrapper holds one
 * platform builder object in m_cInstance. Each with* method looks up the platform method of the
 * same name by its parameter types, invokes it on the held object and returns a fresh wrapper
 * around the result, and build() does the same but returns a ClxContentProviderOperation. The
 * static _access$ helpers call static methods of the same names on the Builder class and cast what
 * comes back. initialize() must run before any other call, because every method dereferences
 * m_cClass.
 */
package com.solbenix.androidpcsync;

import android.content.ContentValues;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ClxContentProviderOperationBuilder {

	/**
	 * The binary name with '$' is the form Class.forName needs for a nested class, and the dotted
	 * source form would not load.
	 */
	public static final String CLASS_NAME = "android.content.ContentProviderOperation$Builder";	
	/**
	 * Shared by all wrappers. It stays null until initialize() succeeds, and until then every
	 * method throws NullPointerException from getMethod, which none of them catch.
	 */
	public static Class m_cClass = null;
	/**
	 * No constructor fills this field. The with* methods set it on the wrappers they return, and a
	 * caller has to assign it on the first wrapper. While it is null, invoking an instance method
	 * on it throws NullPointerException, which escapes these methods.
	 */
	public Object m_cInstance = null;
	
	/**
	 * Returns a wrapper even when the lookup fails or the platform build() throws, but then its
	 * m_cInstance is null, so callers can only detect failure by checking that field.
	 */
	public ClxContentProviderOperation build() {
		ClxContentProviderOperation result = new ClxContentProviderOperation();
		try {
			Method method = m_cClass.getMethod("build");
			result.m_cInstance = method.invoke(m_cInstance);
		}
		catch(IllegalAccessException e) {
			return result;
		}
		catch(NoSuchMethodException e) {
			return result;
		}
		catch(InvocationTargetException e) {
			// An exception thrown by the platform build() arrives here wrapped, is dropped, and
			// leaves the empty wrapper as the result.
			return result;
		}
		return result;		
	}
	
	/**
	 * Like every with* method here, this returns a new wrapper rather than this one, holding the
	 * object the platform method returned. On any caught failure the new wrapper's m_cInstance is
	 * null and the next call on it throws NullPointerException, so a chain such as
	 * b.withValue(...).withYieldAllowed(true).build() needs every link to succeed.
	 */
	public ClxContentProviderOperationBuilder withExpectedCount(int count) {
		ClxContentProviderOperationBuilder result = new ClxContentProviderOperationBuilder();
		try {
			// int.class is used rather than Integer.class because getMethod matches the primitive
			// parameter exactly, while invoke unboxes the autoboxed count.
			Method method = m_cClass.getMethod("withExpectedCount", int.class);
			result.m_cInstance = method.invoke(m_cInstance, count);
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
	
	public ClxContentProviderOperationBuilder withSelection(String selection,
			String[] selectionArgs) {
		ClxContentProviderOperationBuilder result = new ClxContentProviderOperationBuilder();
		try {
			// Passing selectionArgs as one of two invoke arguments makes Java build
			// Object[]{selection, selectionArgs}, so the array reaches the platform as a single
			// argument instead of being spread as varargs.
			Method method = m_cClass.getMethod("withSelection", String.class, String[].class);
			result.m_cInstance = method.invoke(m_cInstance, selection, selectionArgs);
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
	
	public ClxContentProviderOperationBuilder withSelectionBackReference(int selectionArgIndex, int fromResult) {
		ClxContentProviderOperationBuilder result = new ClxContentProviderOperationBuilder();
		try {
			Method method = m_cClass.getMethod("withSelectionBackReference", int.class, int.class);
			result.m_cInstance = method.invoke(m_cInstance, selectionArgIndex, fromResult);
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
	
	public ClxContentProviderOperationBuilder withValue(String key, Object value) {
		ClxContentProviderOperationBuilder result = new ClxContentProviderOperationBuilder();
		try {
			// The Object.class parameter lets any value, including null, through the reflective
			// call. Whether the value is accepted is up to the platform method, and a rejection
			// there ends in the InvocationTargetException branch.
			Method method = m_cClass.getMethod("withValue", String.class, Object.class);
			result.m_cInstance = method.invoke(m_cInstance, key, value);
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
	
	public ClxContentProviderOperationBuilder withValueBackReference(String key, int fromResult) {
		ClxContentProviderOperationBuilder result = new ClxContentProviderOperationBuilder();
		try {
			Method method = m_cClass.getMethod("withValueBackReference", String.class, int.class);
			result.m_cInstance = method.invoke(m_cInstance, key, fromResult);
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
	
	public ClxContentProviderOperationBuilder withValueBackReferences(ContentValues values) {
		ClxContentProviderOperationBuilder result = new ClxContentProviderOperationBuilder();
		try {
			Method method = m_cClass.getMethod("withValueBackReferences", ContentValues.class);
			result.m_cInstance = method.invoke(m_cInstance, values);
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
	
	public ClxContentProviderOperationBuilder withValues(ContentValues values) {
		ClxContentProviderOperationBuilder result = new ClxContentProviderOperationBuilder();
		try {
			Method method = m_cClass.getMethod("withValues", ContentValues.class);
			result.m_cInstance = method.invoke(m_cInstance, values);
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
	
	public ClxContentProviderOperationBuilder withYieldAllowed(boolean yieldAllowed) {
		ClxContentProviderOperationBuilder result = new ClxContentProviderOperationBuilder();
		try {
			Method method = m_cClass.getMethod("withYieldAllowed", boolean.class);
			result.m_cInstance = method.invoke(m_cInstance, yieldAllowed);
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
	
	/**
	 * Invokes a static method named "access$000" on the platform Builder class, passing the
	 * wrapped platform Builder as its argument. When the method isn't found or the call fails,
	 * result stays null and unboxing it to int throws NullPointerException, so this only returns
	 * normally when the call succeeds.
	 */
	static int _access$000(ClxContentProviderOperationBuilder builder) {
		Object result = null;
		try {
			// Lookup requires a parameter of exactly the platform Builder class. A Builder class
			// whose method takes a different type fails here with
			// NoSuchMethodException.
			Method method = m_cClass.getDeclaredMethod("access$000", m_cClass);
			// getDeclaredMethod also finds non-public methods, so access is opened before invoke;
			// without this a non-public method would fail with IllegalAccessException.
			method.setAccessible(true);
			result = method.invoke(null, builder.m_cInstance);
		}
		catch(IllegalAccessException e) {
			return (Integer) result;
		}
		catch(NoSuchMethodException e) {
			return (Integer) result;
		}
		catch(InvocationTargetException e) {
			return (Integer) result;
		}
		return (Integer) result;
	}
	
	/**
	 * Unlike _access$000 and _access$800, this looks up a public method whose parameter type is
	 * this wrapper class and passes the wrapper itself rather than m_cInstance. getMethod finds
	 * only public members, and any caught failure returns null.
	 */
	static Uri _access$100(ClxContentProviderOperationBuilder builder) {
		Object result = null;
		try {
			Method method = m_cClass.getMethod("access$100", ClxContentProviderOperationBuilder.class);
			result = method.invoke(null, builder);
		}
		catch(IllegalAccessException e) {
			return (Uri) result;
		}
		catch(NoSuchMethodException e) {
			return (Uri) result;
		}
		catch(InvocationTargetException e) {
			return (Uri) result;
		}
		return (Uri) result;
	}
	
	/**
	 * Uses the same lookup and argument as _access$100 and returns null on any caught failure.
	 */
	static ContentValues _access$200(ClxContentProviderOperationBuilder builder) {
		Object result = null;
		try {
			Method method = m_cClass.getMethod("access$200", ClxContentProviderOperationBuilder.class);
			result = method.invoke(null, builder);
		}
		catch(IllegalAccessException e) {
			return (ContentValues) result;
		}
		catch(NoSuchMethodException e) {
			return (ContentValues) result;
		}
		catch(InvocationTargetException e) {
			return (ContentValues) result;
		}
		return (ContentValues) result;
	}
	
	static String _access$300(ClxContentProviderOperationBuilder builder) {
		Object result = null;
		try {
			Method method = m_cClass.getMethod("access$300", ClxContentProviderOperationBuilder.class);
			result = method.invoke(null, builder);
		}
		catch(IllegalAccessException e) {
			return (String) result;
		}
		catch(NoSuchMethodException e) {
			return (String) result;
		}
		catch(InvocationTargetException e) {
			return (String) result;
		}
		return (String) result;
	}
	
	static String[] _access$400(ClxContentProviderOperationBuilder builder) {
		Object[] result = null;
		try {
			Method method = m_cClass.getMethod("access$400", ClxContentProviderOperationBuilder.class);
			// The returned array keeps its runtime type through the Object[] step, so the final
			// cast succeeds only when the call returned an actual String[]. Null passes through
			// both casts.
			result = (Object[]) method.invoke(null, builder);
		}
		catch(IllegalAccessException e) {
			return (String[]) result;
		}
		catch(NoSuchMethodException e) {
			return (String[]) result;
		}
		catch(InvocationTargetException e) {
			return (String[]) result;
		}
		return (String[]) result;
	}
	
	/**
	 * The return type is Integer, so a failed call yields null here rather than the
	 * NullPointerException that _access$000 raises when unboxing.
	 */
	static Integer _access$500(ClxContentProviderOperationBuilder builder) {
		Object result = null;
		try {
			Method method = m_cClass.getMethod("access$500", ClxContentProviderOperationBuilder.class);
			result = method.invoke(null, builder);
		}
		catch(IllegalAccessException e) {
			return (Integer) result;
		}
		catch(NoSuchMethodException e) {
			return (Integer) result;
		}
		catch(InvocationTargetException e) {
			return (Integer) result;
		}
		return (Integer) result;
	}
	
	static Map _access$600(ClxContentProviderOperationBuilder builder) {
		Object result = null;
		try {
			Method method = m_cClass.getMethod("access$600", ClxContentProviderOperationBuilder.class);
			result = method.invoke(null, builder);
		}
		catch(IllegalAccessException e) {
			return (Map) result;
		}
		catch(NoSuchMethodException e) {
			return (Map) result;
		}
		catch(InvocationTargetException e) {
			return (Map) result;
		}
		return (Map) result;
	}
	
	static ContentValues _access$700(ClxContentProviderOperationBuilder builder) {
		Object result = null;
		try {
			Method method = m_cClass.getMethod("access$700", ClxContentProviderOperationBuilder.class);
			result = method.invoke(null, builder);
		}
		catch(IllegalAccessException e) {
			return (ContentValues) result;
		}
		catch(NoSuchMethodException e) {
			return (ContentValues) result;
		}
		catch(InvocationTargetException e) {
			return (ContentValues) result;
		}
		return (ContentValues) result;
	}
	
	/**
	 * Uses the same lookup as _access$000 but unboxes to boolean. A null from any failure throws
	 * NullPointerException on return, so false comes back only when the call itself returned
	 * false.
	 */
	static boolean _access$800(ClxContentProviderOperationBuilder builder) {
		Object result = null;
		try {
			Method method = m_cClass.getDeclaredMethod("access$800", m_cClass);
			method.setAccessible(true);
			result = method.invoke(null, builder.m_cInstance);
		}
		catch(IllegalAccessException e) {
			return (Boolean) result;
		}
		catch(NoSuchMethodException e) {
			return (Boolean) result;
		}
		catch(InvocationTargetException e) {
			return (Boolean) result;
		}
		return (Boolean) result;
	}

	public void clxGetAllFields() {

	}
	
	/**
	 * On ClassNotFoundException m_cClass keeps its previous value, which is null on the first
	 * call. Nothing is reported, so a failed load only shows later as a NullPointerException in
	 * the other methods.
	 */
	public static void initialize() {
		try {	
			m_cClass = Class.forName(CLASS_NAME);
		} 
		catch (ClassNotFoundException e) {
			return;
		}
		
	}

}
