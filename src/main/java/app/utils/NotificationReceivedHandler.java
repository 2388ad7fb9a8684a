/*
 * Writes the title and body of each push notification that the OneSignal SDK delivers to the info
 * log.
 */
package app.utils;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

/** Logs each push notification that arrives. */
public class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
        Log.i("Notification", notification.title + ": " + notification.body);
    }
}
