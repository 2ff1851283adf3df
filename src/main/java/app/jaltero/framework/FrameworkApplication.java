/*
 * Starts the framework through eeui.init as the process's application is created, before any
 * activity is created.
 */
package app.jaltero.framework;

import android.app.Application;

import app.jaltero.framework.ui.eeui;

public class FrameworkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        eeui.init(this);
    }
}
