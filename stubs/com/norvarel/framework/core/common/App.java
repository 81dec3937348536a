package com.norvarel.framework.core.common;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * Stand-in for the framework's base Application: it makes the running application reachable from
 * anywhere and tells whether this is a debuggable build.
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Application get() {
        return instance;
    }

    public static boolean isDebug() {
        return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
