package app.alarm.hook;

/**
 * AlarmManager keeps its service in each instance (mService), not in a field of the process, so
 * there is nothing process-wide to swap: install leaves the process as it is.
 */
public final class AlarmHook {
    public static void install() {
    }
}
