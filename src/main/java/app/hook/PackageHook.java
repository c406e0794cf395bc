package app.hook;

/**
 * DECLARATION: filled by issue 5.
 */
public final class PackageHook {
    public static void install() {
    }
}
