/*
 * Installs itself once as the process-wide default uncaught-exception handler and remembers the
 * handler that was there before. On a crash it builds a JSON record of the AppContext's ids and
 * versions plus the stack trace, and saves it as crash<millis>.log in the logs folder. It then
 * always passes the exception on, so the previous handler's behaviour still follows.
 */
package com.renrivik.hsy.core.sdk.entry;

import android.content.Context;
import android.util.Log;

import com.renrivik.hsy.core.sdk.util.ResourceUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * The default uncaught-exception handler: writes the crash, with the app it happened in, to a
 * "crash..." file in the logs folder (SdkProvider.reportCrashLogsUncheckMid reads it), then hands
 * the exception on to the previous handler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Singleton: later getInstance calls return the first handler and ignore their AppContext, so
     * crashes are always logged with the first one.
     */
    private static CrashHandler instance;
    private final AppContext appContext;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(AppContext appContext) {
        this.appContext = appContext;
        // Captured before replacing it, so the chain to the earlier handler is kept.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashHandler getInstance(Context context, AppContext appContext) {
        if (instance == null) {
            instance = new CrashHandler(appContext);
        }
        return instance;
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            JSONObject log = new JSONObject();
            log.put("appid", appContext.getAppId());
            log.put("channelId", appContext.getChannelId());
            log.put("appVer", appContext.getAppVer());
            log.put("pkgName", appContext.getPkgName());
            log.put("pkgVer", appContext.pkgVer);
            log.put("libVer", appContext.getLibVer());
            log.put("plgVer", appContext.getPluginVer());
            log.put("content", trace.toString());
            ResourceUtil.mkFileDirs(ResourceUtil.getLogsFolder());
            // The millisecond timestamp keeps crash files apart; two crashes in the same
            // millisecond would write the same name.
            ResourceUtil.saveString(ResourceUtil.getLogsFolder() + "crash" + System.currentTimeMillis() + ".log",
                    log.toString());
        } catch (Exception e) {
            // Any failure while saving is only logged, so the exception still reaches the previous
            // handler below.
            Log.e("CrashHandler", "save crash log fail " + e.getMessage());
        }
        // With no earlier handler the crash is only saved, and nothing else is done here.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
