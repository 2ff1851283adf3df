package app.jaltero.framework.extend.module;

import android.app.Activity;

import java.util.LinkedList;

/**
 * The open pages, oldest first; PageActivity joins on create and leaves on destroy.
 */
public class eeui {

    /**
     * Not synchronized; PageActivity changes it from its main-thread lifecycle callbacks.
     */
    private static final LinkedList<Activity> activityList = new LinkedList<>();

    public static LinkedList<Activity> getActivityList() {
        return activityList;
    }
}
