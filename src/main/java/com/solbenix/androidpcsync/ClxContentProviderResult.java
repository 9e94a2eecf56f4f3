/*
 * Wraps a platform ContentProviderResult through reflection. initialize() loads the class and
 * copies its static CREATOR. Each wrapper forwards calls to the object in m_cInstance, and
 * clxGetAllFields copies that object's public count and uri into this wrapper's fields of the same
 * names.
 */
package com.solbenix.androidpcsync;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ClxContentProviderResult {

	public static final String CLASS_NAME = "android.content.ContentProviderResult";	
	public static final int CONTENTS_FILE_DESCRIPTOR = 1;
	public static final int PARCELABLE_WRITE_RETURN_VALUE = 1;
	public static Class m_cClass = null;
	public Object m_cInstance = null;
	public static Parcelable.Creator CREATOR = null;	
	
	/**
	 * Unboxing a null result to int throws NullPointerException, so any lookup or call failure
	 * surfaces as that exception rather than as a default value.
	 */
	public int describeContents() {
		Object result = null;
		try {
			Method method = m_cClass.getMethod("describeContents");
			result = method.invoke(m_cInstance);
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
	
	public String toString() {
		Object result = null;
		try {
			Method method = m_cClass.getMethod("toString");
			result =  method.invoke(m_cInstance);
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
	
	public void writeToParcel(Parcel arg0, int arg1) {
		try {
			Method method = m_cClass.getMethod("writeToParcel", Parcel.class, int.class);
			method.invoke(m_cInstance, arg0, arg1);
		}
		catch(IllegalAccessException e) {
			return;
		}
		catch(NoSuchMethodException e) {
			return;
		}
		catch(InvocationTargetException e) {
			return;
		}
	}
	
	
	public static void initialize() {
		try {	
			m_cClass = Class.forName(CLASS_NAME);
			java.lang.reflect.Field field;
			// CREATOR is read only after the class has loaded. If this lookup fails, m_cClass
			// stays set but CREATOR stays null.
			field = m_cClass.getField("CREATOR");
			CREATOR = (Parcelable.Creator) field.get(null);	
			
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
	
	public Integer count;
	public Uri uri;	

	/**
	 * count is read before uri, so if its lookup fails uri keeps its old value. m_cInstance must
	 * be set first, because reading an instance field from null throws an uncaught
	 * NullPointerException.
	 */
	public void clxGetAllFields() {
		try{
			count = (Integer) m_cClass.getField("count").get(m_cInstance);
			uri = (Uri) m_cClass.getField("uri").get(m_cInstance);
		}
		catch(NoSuchFieldException e) {
			return;
		}
		catch(IllegalAccessException e) {
			return;
		}
		
	}	
	
}
