/*
 * Sets the process up once, then tracks open activities. onCreate stores itself as the global
 * instance, empties the activity list, and then prepares the settings, file folders, crash
 * handler, database and socket server, in that order. Activities join the list through
 * addActivity, and exitApp finishes every one in it. Every access to the list locks on the list
 * itself.
 */
package com.torvovan.manager;

import android.app.Activity;
import android.app.Application;

import com.torvovan.db.DatabaseHelper;
import com.torvovan.log.CrashHandler;
import com.torvovan.sync.KdsSocketServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ManagerApp extends Application {
    private static ManagerApp instance;
    /**
     * Guarded by synchronizing on this list. Activity does not override equals, so contains
     * matches the same object only.
     */
    private static final List<Activity> activities = new ArrayList<>();

    /**
     * The application context; null before onCreate.
     */
    public static ManagerApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls, so a ConfigStore read that falls back to getInstance during
        // them gets this context and not null.
        instance = this;
        synchronized (activities) {
            // The list is static and is not rebuilt with a new Application object, so entries left
            // over from an earlier start are dropped here.
            activities.clear();
        }
        ConfigStore.init(this);
        AppConfig.init(this);
        CrashHandler.getInstance().init(this);
        DatabaseHelper.init(this);
        KdsSocketServer.getInstance(this).startServer();
    }

    /**
     * Keeps the activity so exitApp can finish it. Activities already finishing or destroyed are
     * dropped here.
     */
    public static void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (activities) {
            // Removing through the iterator avoids a concurrent modification error while pruning.
            Iterator<Activity> it = activities.iterator();
            while (it.hasNext()) {
                Activity a = it.next();
                if (a.isFinishing() || a.isDestroyed()) {
                    it.remove();
                }
            }
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    /**
     * Finishes every kept activity. The process itself is left to Android.
     */
    public static void exitApp() {
        List<Activity> copy;
        synchronized (activities) {
            // The list is copied and emptied under the lock, and finish runs outside it. A second
            // exitApp then finds nothing to finish twice, and addActivity is not blocked
            // meanwhile.
            copy = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
