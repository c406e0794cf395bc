package app.hook;

/**
 * DECLARATION: filled by issue 3.
 */
public final class ActivityHook {
    public static void install() {
    }
}
