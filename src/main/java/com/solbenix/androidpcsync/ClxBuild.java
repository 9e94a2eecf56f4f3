package com.solbenix.androidpcsync;

/**
 * Reflection wrapper around the platform android.os.Build. MANUFACTURER keeps its default until
 * initialize() has copied the platform field.
 */
public class ClxBuild {

	public static final String CLASS_NAME = "android.os.Build";
	public static Class m_cClass = null;

	public static String MANUFACTURER = "unknown";

	public static void initialize() {
		try {
			m_cClass = Class.forName(CLASS_NAME);
			java.lang.reflect.Field field;
			field = m_cClass.getField("MANUFACTURER");
			MANUFACTURER = (String) field.get(null);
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
}
