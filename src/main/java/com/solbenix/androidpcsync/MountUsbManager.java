/*
 * Reaches the platform's USB mass-storage switch through reflection and caches it in static fields
 * when the class loads. Setup picks the interface class and two method names by SDK level, gets
 * the binder named "mount" from ServiceManager, and wraps it with the stub's asInterface to get a
 * service object. The two Method fields are then looked up on that object's runtime class. mount,
 * unMount and isUsbMassStorageConnected call these cached methods, and isAvailable reports whether
 * the service object was loaded.
 */
package com.solbenix.androidpcsync;

import android.os.Build;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MountUsbManager {
  private static Object mountService;
  private static String mountServiceStubClass;
  private static String setUsbMassStorageEnabledMethodName;
  private static String isUsbMassStorageConnectedMethodName;
  private static Method setUsbMassStorageEnabledMethod;
  private static Method isUsbMassStorageConnectedMethod;

  private static String serviceManagerClassName = "android.os.ServiceManager";

  private static final String TAG = "MountUsbManager";

  static {
    // Runs once, when the class is first used, so every static field is filled before any public
    // method runs. A failed lookup is only logged, and its field stays null.
    initCompatibility();
  }

  /**
   * Initialize needed replacement for hidden objects in Android
   * so we dont need to compile with Android's api hidden objects
   *
   */
  public static void initCompatibility()
  {
    //Determine the running version of android
      String sSDKVersion = android.os.Build.VERSION.SDK;
     // SDK is a numeric string. For example, "8" parses to 8, which is at least FROYO (8), so
     // setupSdk8 runs, while "7" takes setupSdk3_7.
     if (Integer.parseInt(sSDKVersion)>= android.os.Build.VERSION_CODES.FROYO) {
      setupSdk8();
    } else {
      setupSdk3_7();
    }
  }

  public static void mount()
  {
    mount(true);
  }

  public static void unMount()
  {
    mount(false);
  }

  public static boolean isUsbMassStorageConnected()
  {
    // The result is unboxed from Boolean, so a null from invoke, which happens when a reflection
    // error is caught, throws NullPointerException here.
    return (Boolean) invoke(isUsbMassStorageConnectedMethod, mountService);
  }

  /**
   * The mount service is available if it could be loaded.
   * @return
   */
  
  public static boolean isAvailable() {
    // Only the service object is checked. The two cached Method fields can still be null when this
    // returns true.
    return (mountService!=null);
  }

  
  private static void mount(boolean enable)
  {
    // The boolean is boxed into the varargs array. The target returns nothing, so the result of
    // invoke is dropped.
    invoke(setUsbMassStorageEnabledMethod, mountService, enable);
  }

  private static Object getMountService()
  {
    final Class< ? > serviceManagerClass = getClassForName(serviceManagerClassName);
    final Method getService = getMethodFromClass(serviceManagerClass, "getService", new Class< ? >[]
      { String.class });
    // getService is static, so Method.invoke ignores the owner argument. "mount" is the name the
    // binder is looked up by.
    final Object mountServiceBinder = invoke(getService, serviceManagerClass, "mount");

    final Class< ? > iMountServiceStubClass = getClassForName(mountServiceStubClass);
    if (iMountServiceStubClass == null) {
      return null;
    }
    // asInterface turns the raw IBinder into an object that implements the mount service
    // interface. The reflected methods are looked up on that object.
    final Method asInterface = getMethodFromClass(iMountServiceStubClass, "asInterface", new Class< ? >[]
      { IBinder.class });
    // Apart from a missing stub class, a null earlier in this chain makes a later step throw
    // NullPointerException. The null checks in the callers only cover a null result from this
    // method.
    final Object mountService = invoke(asInterface, iMountServiceStubClass, mountServiceBinder);
    return mountService;
  }

  private static Method getUsbMassStorageConnectedMethod(Object iMountService)
  {
    Method getMassStorageConnectedMethod = null;
    if (iMountService != null) {
      // getMethod finds only public methods. This one is looked up with an empty parameter list.
      getMassStorageConnectedMethod = getMethodFromClass(iMountService.getClass(), isUsbMassStorageConnectedMethodName,
          new Class< ? >[]
          {});
    }
    if (getMassStorageConnectedMethod == null) {
      android.util.Log.e(TAG, "getMassStorageConnectedMethod is null");
    }
    return getMassStorageConnectedMethod;
  }

  private static Method setMassStorageEnabledMethod(Object iMountService)
  {
    Method setMassStorageEnabledMethod = null;
    if (iMountService != null) {
      // The setter is matched on a primitive boolean parameter, so it takes the boxed value passed
      // in from mount(boolean).
      setMassStorageEnabledMethod = getMethodFromClass(iMountService.getClass(), setUsbMassStorageEnabledMethodName,
          new Class< ? >[]
          { boolean.class });
    }
    if (setMassStorageEnabledMethod == null) {
      android.util.Log.d(TAG, "setMassStorageEnabledMethod is null");
    }
    return setMassStorageEnabledMethod;
  }

  /**
   * Only reflection errors are caught; an exception thrown by the method itself, such as the
   * platform refusing the call, is thrown on, and a null method throws NullPointerException. A void
   * method also returns null.
   */
  private static Object invoke(Method method, Object methodOwner, Object... args)
  {
    Object returnObject = null;
    try {
      returnObject = method.invoke(methodOwner, args);
    }
    catch (IllegalArgumentException e) {
      e.printStackTrace();
      android.util.Log.e(TAG, "invoke()", e);
    }
    catch (IllegalAccessException e) {
      e.printStackTrace();
      android.util.Log.e(TAG, "invoke()", e);
    }
    catch (InvocationTargetException e) {
      e.printStackTrace();
      android.util.Log.e(TAG, "invoke()", e);
      // The target's own exception becomes the cause of a RuntimeException. The two catches above
      // instead log the error and fall through to return null.
      throw new RuntimeException(e.getCause());
    }
    return returnObject;
  }

  private static Class< ? > getClassForName(String className)
  {
    Class< ? > classObject = null;
    try {
      // A class that cannot be found gives null, and getMountService then returns null at the
      // check after the stub lookup.
      classObject = Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    if (classObject == null) {
      android.util.Log.d(TAG,  "class by name not found: " + className);
    }
    return classObject;
  }

  private static Method getMethodFromClass(Class< ? > classObject, String methodName, Class< ? >[] parameterTypes)
  {
    Method methodObject = null;
    try {

      methodObject = classObject.getMethod(methodName, parameterTypes);
    }
    catch (SecurityException e) {
      e.printStackTrace();
    }
    catch (NoSuchMethodException e) {
      e.printStackTrace();
    }

    if (methodObject == null) {
      android.util.Log.d(TAG, "method not found: " + methodName);
    }
    return methodObject;
  }

  private static void setupSdk3_7()
  {
    mountServiceStubClass = "android.os.IMountService$Stub";
    setUsbMassStorageEnabledMethodName = "setMassStorageEnabled";
    isUsbMassStorageConnectedMethodName = "getMassStorageConnected";

    // This must come first, because both method lookups below take the service object. A null
    // service leaves both Method fields null.
    mountService = getMountService();
    if (mountService == null) {
      android.util.Log.e(TAG, "mountService could not be loaded");
    }

    setUsbMassStorageEnabledMethod = setMassStorageEnabledMethod(mountService);

    if (setUsbMassStorageEnabledMethod == null) {
      android.util.Log.e(TAG, "setUsbMassStorageEnabledMethod could not be loaded");
    }

    isUsbMassStorageConnectedMethod = getUsbMassStorageConnectedMethod(mountService);

    if (isUsbMassStorageConnectedMethod == null) {
      android.util.Log.e(TAG, "isUsbMassStorageConnectedMethod could not be loaded");
    }
  }

  private static void setupSdk8()
  {
    // The two setup paths differ only in these three names. The loading steps and their order are
    // the same.
    mountServiceStubClass = "android.os.storage.IMountService$Stub";
    isUsbMassStorageConnectedMethodName = "isUsbMassStorageConnected";
    setUsbMassStorageEnabledMethodName = "setUsbMassStorageEnabled";

    mountService = getMountService();
    if (mountService == null) {
      android.util.Log.e(TAG, "mountService could not be loaded");
    }

    setUsbMassStorageEnabledMethod = setMassStorageEnabledMethod(mountService);

    if (setUsbMassStorageEnabledMethod == null) {
      android.util.Log.e(TAG, "setUsbMassStorageEnabledMethod could not be loaded");
    }

    isUsbMassStorageConnectedMethod = getUsbMassStorageConnectedMethod(mountService);

    if (isUsbMassStorageConnectedMethod == null) {
      android.util.Log.e(TAG, "isUsbMassStorageConnectedMethod could not be loaded");
    }
  }

  /**
   * Returns null while the service object is not loaded, and otherwise the runtime class of the
   * proxy.
   */
  public static Class< ? extends Object> getMountServiceClass()
  {
    Class< ? extends Object> result = null;
    if (mountService != null)
      result = mountService.getClass();
    return result;
  }

  protected static Object mountVolume()
  {
    Object m_Volume = null;
    return m_Volume;
  }
}
