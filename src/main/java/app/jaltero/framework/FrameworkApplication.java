package app.jaltero.framework;

import android.app.Application;

import app.jaltero.framework.ui.eeui_2;

public class FrameworkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        eeui_2.init(this);
    }
}
