package app.hook;

/**
 * DECLARATION: filled by issue 5.
 */
public final class ClipboardHook {
    public static void install() {
    }
}
