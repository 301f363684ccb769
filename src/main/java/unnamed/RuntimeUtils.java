/*
 * Decides from the VM version property alone.
 */
package unnamed;

/**
 * Tells which Android runtime runs the app.
 */
public class RuntimeUtils {

    /** ART reports a VM version of 2.0.0 or later; Dalvik reports 1.x. */
    public static boolean isArtInUse() {
        String version = System.getProperty("java.vm.version");
        // A missing property gives false; for example, "2.1.0" gives true and "1.6.0" gives false.
        return version != null && !version.startsWith("0.") && !version.startsWith("1.");
    }
}
