/* Stand-in for OneSignal's received notification. */
package com.onesignal;

public class OSNotification {

    public final String title;
    public final String body;

    OSNotification(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
