/*
 * Supplies the app's event code with an error log that writes to the Android log under one tag,
 * and a local store of bundles not yet delivered. Both objects are created once per host and
 * handed out by the getters.
 */
package app.launch;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app's events rely on: a log and the local store of data not yet delivered.
 */
public final class AppEventHost {
    private final EventLog log = new EventLog();
    private final LocalStore localStore = new LocalStore();

    public EventLog getLog() {
        return log;
    }

    public LocalStore getLocalStore() {
        return localStore;
    }

    public static final class EventLog {
        /**
         * Every level writes under this tag.
         */
        private static final String TAG = "AppEvents";

        /**
         * The only level offered; messages go out at Log.ERROR priority.
         */
        public final Level error = new Level(Log.ERROR);

        public static final class Level {
            private final int priority;

            /**
             * Private, so EventLog alone creates levels.
             */
            private Level(int priority) {
                this.priority = priority;
            }

            public void log(String message) {
                Log.println(priority, TAG, message);
            }

            public void log(String message, Throwable throwable) {
                // The stack trace follows the message on a new line, all in one log entry.
                Log.println(priority, TAG, message + '\n' + Log.getStackTraceString(throwable));
            }
        }
    }

    public static final class LocalStore {
        /**
         * Data kept until the service has taken the next launch.
         */
        public final List<Bundle> pending = new ArrayList<>();

        public void clearPending() {
            pending.clear();
        }
    }
}
