package com.renrivik.mpkrunner;

import java.lang.reflect.Method;

public abstract class ServiceProxy {
    /**
     * Shared by all subclasses. It must be set before injectService or fetchService runs.
     */
    public static String serviceClassName;

    /**
     * Replaces the named class's static sService. Failures are swallowed and printed only when
     * debugging.
     */
    public static void injectService(Object service) {
        try {
            Class<?> serviceClass = Class.forName(ReflectUtils.identity(serviceClassName));
            ReflectUtils.setStaticField(serviceClass, ReflectUtils.identity("sService"), service);
        } catch (Exception e) {
            if (ReflectUtils.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    public static Object fetchService() {
        Object result = null;
        try {
            Class<?> serviceClass = Class.forName(ReflectUtils.identity(serviceClassName));
            Method getServiceMethod = serviceClass.getDeclaredMethod(ReflectUtils.identity("getService"), new Class[0]);
            getServiceMethod.setAccessible(true);
            result = getServiceMethod.invoke(null, new Object[0]);
        } catch (Exception e) {
            if (ReflectUtils.debugEnabled) {
                e.printStackTrace();
            }
        }
        // This is null if the class, its no-argument getService or the call fails.
        return result;
    }
}
