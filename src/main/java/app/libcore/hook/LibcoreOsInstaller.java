package app.libcore.hook;

/**
 * DECLARATION: filled by issue 5.
 */
public final class LibcoreOsInstaller {
    public static void install() {
    }
}
