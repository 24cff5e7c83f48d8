/*
 * Holds one app launch as an immutable pair of package name and time in milliseconds.
 */
package app.launch;

/**
 * One launch of the app, as the measurement service receives it.
 */
public final class AppLaunchEvent {
    public final String packageName;
    public final long timeMillis;

    public AppLaunchEvent(String packageName, long timeMillis) {
        this.packageName = packageName;
        this.timeMillis = timeMillis;
    }
}
