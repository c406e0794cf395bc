/*
 * Static helpers that read and write fields by name through reflection, making each field
 * accessible first. Every helper catches any exception and prints its stack trace only while
 * debugEnabled is true. It then falls back: the setters do nothing, getField returns null, and
 * getStaticInt returns the given default.
 */
package com.renrivik.mpkrunner;

import android.os.Build;
import android.os.StrictMode;

import java.lang.reflect.Field;

public final class ReflectUtils {
	
	static boolean debugEnabled = true;

	public static final Object[] noArgs = null;
	public static final Class[] noTypes = null;
	
	public static void setStaticField(Class clazz, String name, Object value) {
		try {
			Field field = clazz.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (Exception e) {
			if (debugEnabled)
				e.printStackTrace();
		}
	}

	public static void setField(Object obj, String name, Object value) {
		try {
			// getDeclaredField looks only at fields declared by the object's runtime class, not
			// inherited ones, so a superclass field fails here.
			Field field = obj.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(obj, value);
		} catch (Exception e) {
			if (debugEnabled)
				e.printStackTrace();
		}

	}
	
	public static Object getField(Object obj, String name) {
		Object result = null;
		try {
			Field field = obj.getClass().getDeclaredField(name);
			field.setAccessible(true);
			result = field.get(obj);
		} catch (Exception e) {
			if (debugEnabled)
				e.printStackTrace();
		}
		return result;
	}

	public static int getStaticInt(Class clazz, String name, int defVal) {
		try {
			Field field = clazz.getDeclaredField(name);
			field.setAccessible(true);
			return field.getInt(null);
		} catch (Exception e) {
			if (debugEnabled)
				e.printStackTrace();
		}
		return defVal;
	}
	
	public static String identity(String s) {
		return s;
	}
	
	public static void enableStrictMode() {
		// Replaces the calling thread's StrictMode policy with one that permits network access;
		// this is skipped up to API level 9.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			.permitNetwork() //允许网络访问，一般情况下禁掉此项，针对部分情况可酌情启用
			.build());
		}
	}
}
