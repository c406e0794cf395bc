/*
 * Stores each data point as a row of the "event" table in hsy_event.db, which the first add opens.
 * getPending returns the rows as JSON so an upload task can send them and then remove them by id
 * through delete. schedule installs that task, and a main-looper Handler runs it every PERIOD ms
 * (30 s) while it is scheduled; cancel, resume and release switch this off and on. All state is
 * static and guarded by the class lock.
 */
package com.renrivik.hsy.core.sdk.suport;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.renrivik.hsy.core.sdk.entry.AppContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps data points in an SQLite table until they are uploaded, and runs the upload task every
 * PERIOD on the main thread while it is scheduled.
 */
public final class EventReporter {
    public static final long PERIOD = 30000;
    /**
     * Same order as the SELECT after id, so COLUMNS[i] reads cursor column i + 1.
     */
    private static final String[] COLUMNS = { "appId", "chnId", "afid", "eventId", "pInfo", "extend", "dParam", "time" };
    private static SQLiteDatabase db;
    private static Runnable task;
    private static boolean scheduled;
    private static Handler handler;
    /**
     * Reposts itself under the lock and then runs the task outside it, so a slow upload does not
     * block add on other threads.
     */
    private static final Runnable tick = new Runnable() {
        public void run() {
            Runnable current;
            synchronized (EventReporter.class) {
                current = task;
                // After cancel or release, the next tick ends the chain here.
                if (!scheduled || current == null) {
                    return;
                }
                handler.postDelayed(this, PERIOD);
            }
            current.run();
        }
    };

    public static synchronized void add(Context context, AppContext appContext, String eventId, String pInfo, String extend, String dParam) {
        if (db == null) {
            db = context.openOrCreateDatabase("hsy_event.db", Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS event (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "appId INTEGER, chnId INTEGER, afid INTEGER, eventId TEXT, pInfo TEXT, extend TEXT, dParam TEXT, time INTEGER)");
        }
        // The afid column is filled with getAppVer, and time is the wall-clock millisecond of
        // insertion.
        db.execSQL("INSERT INTO event (appId, chnId, afid, eventId, pInfo, extend, dParam, time) VALUES (?,?,?,?,?,?,?,?)",
                new Object[] { appContext.getAppId(), appContext.getChannelId(), appContext.getAppVer(), eventId,
                        pInfo, extend, dParam, System.currentTimeMillis() });
    }

    /**
     * Schedules the upload task; its first run comes after PERIOD.
     */
    public static synchronized void schedule(Context context, Runnable uploadTask) {
        // Cancelling first removes any earlier tick chain, so only the new task runs, first after
        // PERIOD.
        cancel();
        task = uploadTask;
        resume();
    }

    /**
     * The data points not yet uploaded, each a JSON object with its row id.
     */
    public static synchronized List getPending() {
        if (db == null) {
            // Returns null, not an empty list, until add has opened the database, so callers must
            // check.
            return null;
        }
        List records = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT id, appId, chnId, afid, eventId, pInfo, extend, dParam, time FROM event", null);
        try {
            while (cursor.moveToNext()) {
                JSONObject record = new JSONObject();
                record.put("id", cursor.getLong(0));
                for (int i = 0; i < COLUMNS.length; i++) {
                    // Every column is read as text, so appId comes back as "5", not 5; only id
                    // stays numeric.
                    record.put(COLUMNS[i], cursor.getString(i + 1));
                }
                records.add(record);
            }
        } catch (Exception e) {
            // A failure stops the read, and the rows already collected are still returned.
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * Deletes the uploaded data points.
     */
    public static synchronized void delete(List records) {
        Iterator it = records.iterator();
        while (it.hasNext()) {
            // Takes records as getPending made them; an object without "id" gives optLong's 0,
            // which matches no AUTOINCREMENT row.
            db.execSQL("DELETE FROM event WHERE id = ?", new Object[] { ((JSONObject) it.next()).optLong("id") });
        }
    }

    /**
     * Cancels the upload task's schedule.
     */
    public static synchronized void cancel() {
        scheduled = false;
        if (handler != null) {
            // Removes a tick still waiting in the queue, so no further run happens.
            handler.removeCallbacks(tick);
        }
    }

    /**
     * Schedules the upload task again, if one was given and it is not scheduled.
     */
    public static synchronized void resume() {
        if (task != null && !scheduled) {
            scheduled = true;
            // A main-looper Handler, so ticks and the task run on the main thread whichever thread
            // calls resume.
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(tick, PERIOD);
        }
    }

    /**
     * After release, add reopens the database lazily, but uploads stop until schedule is called
     * again.
     */
    public static synchronized void release() {
        cancel();
        task = null;
        if (db != null) {
            db.close();
            db = null;
        }
    }
}
