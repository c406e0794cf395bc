package com.renrivik.mpkrunner;

import android.os.Handler;

import java.lang.reflect.Method;

public final class MessageCodes {
    /**
     * These are defaults. Each lookup below is passed the field's current value as its third
     * argument.
     */
    public static int launchActivityCode = 100;
    public static int receiverCode = 113;
    public static int createServiceCode = 114;

    static {
        try {
            Class<?> handlerClass = Class.forName(ReflectUtils.identity("android.app.ActivityThread$H"));
            createServiceCode = ReflectUtils.getStaticInt(handlerClass, ReflectUtils.identity("CREATE_SERVICE"), createServiceCode);
            receiverCode = ReflectUtils.getStaticInt(handlerClass, ReflectUtils.identity("RECEIVER"), receiverCode);
            launchActivityCode = ReflectUtils.getStaticInt(handlerClass, ReflectUtils.identity("LAUNCH_ACTIVITY"), launchActivityCode);
        } catch (Exception e) {
            if (ReflectUtils.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    public static String codeToName(int code) {
        try {
            final Handler mainHandler = HandlerProvider.getHandler();
            final Method codeToStringMethod = mainHandler.getClass().getDeclaredMethod(ReflectUtils.identity("codeToString"), new Class[]{int.class});
            codeToStringMethod.setAccessible(true);
            return (String) codeToStringMethod.invoke(mainHandler, code);
        } catch (Exception e) {
            // Any reflection failure yields the decimal number instead. Code 114 becomes "114".
            return Integer.toString(code);
        }
    }
}
