package app.alarm.hook;

/**
 * DECLARATION: filled by issue 5.
 */
public final class AlarmHook {
    public static void install() {
    }
}
