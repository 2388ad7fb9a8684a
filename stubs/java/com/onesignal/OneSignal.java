/*
 * Stand-in for the OneSignal push SDK, which no registry here serves. This install's ids are made
 * once and kept in the app's preferences; deliver() hands a notification to the received handler
 * while subscribed, as the push service would.
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static Context context;
    private static NotificationReceivedHandler receivedHandler;
    private static boolean subscribed = true;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private NotificationReceivedHandler handler;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            OneSignal.context = context;
            receivedHandler = handler;
        }
    }

    /** Gives this install's ids on the main thread; they are made on first use and then kept. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        SharedPreferences prefs = context.getSharedPreferences("onesignal", Context.MODE_PRIVATE);
        if (!prefs.contains("userId")) {
            prefs.edit().putString("userId", UUID.randomUUID().toString())
                    .putString("registrationId", UUID.randomUUID().toString()).commit();
        }
        String userId = prefs.getString("userId", null);
        String registrationId = subscribed ? prefs.getString("registrationId", null) : null;
        new Handler(Looper.getMainLooper()).post(() -> handler.idsAvailable(userId, registrationId));
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }

    /** Delivers a notification as the push service would; ignored when not subscribed. */
    public static void deliver(String title, String body) {
        if (subscribed && receivedHandler != null) {
            receivedHandler.notificationReceived(new OSNotification(title, body));
        }
    }
}
