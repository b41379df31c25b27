/*
 * Wraps a single SyncAppSettings field named settings, which has a getter but no setter.
 */
package dk.tallazo.cykling.sync;

public class SyncAppConfiguration {
    private SyncAppSettings settings;

    public SyncAppSettings getSettings() {
        return settings;
    }

    @Override public String toString() {
        return "SyncAppConfiguration{" +
                "settings=" + settings +
                '}';
    }
}
