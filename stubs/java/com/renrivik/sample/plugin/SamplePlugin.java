package com.renrivik.sample.plugin;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for an SDK plugin's API class (plugin "samplePlugin"): it keeps the arguments of each
 * call, by method name, so a run can show what reached it.
 */
public class SamplePlugin {
    public static final Map<String, Object[]> calls = new ConcurrentHashMap<String, Object[]>();

    public void onCreate(Context context, Object[] args) {
        calls.put("onCreate", args);
    }

    public void onCommand(Context context, Object[] args) {
        calls.put("onCommand", args);
    }

    public void onMessage(Context context, ArrayList messengers, Message message, ClassLoader loader) {
        calls.put("onMessage", new Object[] { messengers, message.what });
    }
}
