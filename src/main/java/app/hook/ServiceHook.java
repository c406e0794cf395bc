package app.hook;

/**
 * DECLARATION: filled by issue 5.
 */
public final class ServiceHook {
    public static void install() {
    }
}
