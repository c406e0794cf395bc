package app.hook;

/**
 * DECLARATION: filled by issue 5.
 */
public final class NotificationHook {
    public static void install() {
    }
}
