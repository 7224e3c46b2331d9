package lib.debug.core;

/**
 * Stand-in for the debug helper library (not served): keeps the debug switch.
 */
public class DebugSettings {
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        DebugSettings.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
