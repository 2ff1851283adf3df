/*
 * Handles the two broadcast actions of the playback notification: "action.play" comes from its
 * button, and "action.view" is sent by sendBroad. Each one switches the notification's play/pause
 * icon through NotificationUtil and fires a global event on the topmost page. Whether the button
 * means pause or resume is read from AudioPlayer when the broadcast arrives. The receiver calls
 * nothing on the player itself, so the JS page that handles the event makes the change. Both
 * actions do nothing while eeui's activity list is empty.
 */
package eeui.android.iflytekHyapp.module.remoteaudio.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.jaltero.framework.activity.PageActivity;
import app.jaltero.framework.extend.module.eeui;
import app.jaltero.framework.message.MessageCreater;

import eeui.android.iflytekHyapp.module.remoteaudio.AudioPlayer;

import java.util.LinkedList;

public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LinkedList<Activity> arr = eeui.getActivityList();
        // With no open activity there is no page to tell, so the notification icon is left
        // unchanged as well.
        if (arr.size() <= 0) {
            return;
        }
        if (action.equals("action.play")) {
            // Playing now means the tap asks for a pause, so the icon is set with isPause true and
            // the page gets storyPlayStatusPause; otherwise the icon goes to play and the page
            // gets storyPlayStatusPlay.
            if (AudioPlayer.getInstance(context).isPlaying()) {
                NotificationUtil.getInstance(context).toggleSwitch(true);
                // Only the last activity in the list gets the event, and only when it is a
                // PageActivity; any other activity type on top means the event is dropped.
                if (arr.getLast() instanceof PageActivity) {
                    ((PageActivity) arr.getLast()).getmWXSDKInstance().fireGlobalEventCallback("storyPlayStatusPause", MessageCreater.createInvokeMessage("10001", "暂停播放","1"));
                }
            } else {
                NotificationUtil.getInstance(context).toggleSwitch(false);
                if (arr.getLast() instanceof PageActivity) {
                    ((PageActivity) arr.getLast()).getmWXSDKInstance().fireGlobalEventCallback("storyPlayStatusPlay", MessageCreater.createInvokeMessage("10001", "继续播放","2"));
                }
            }
        } else if (action.equals("action.view")) {
            // "action.view" reports the end of playback: the page gets storyPlayEnd, then the icon
            // returns to the play image.
            if (arr.getLast() instanceof PageActivity) {
                ((PageActivity) arr.getLast()).getmWXSDKInstance().fireGlobalEventCallback("storyPlayEnd", MessageCreater.createInvokeMessage("10001", "播放完成","1"));
            }
            NotificationUtil.getInstance(context).toggleSwitch(false);
        }
    }

    /**
     * Broadcasts "action.view" through the newest activity, so this class's onReceive takes the
     * end-of-playback branch; nothing is sent when no activity is open.
     */
    public static void sendBroad() {
        Intent intent = new Intent("action.view");
        LinkedList<Activity> arr = eeui.getActivityList();
        if (arr.size() <= 0) {
            return;
        }
        // Named to this app's package, as a receiver in the manifest gets no implicit broadcast.
        intent.setPackage(arr.getLast().getPackageName());
        arr.getLast().sendBroadcast(intent);//发送广播
    }

}
