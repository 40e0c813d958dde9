// Stand-in for the OneSignal SDK's received notification: its Android notification id and its
// payload's launch link.
package com.onesignal;

public class OSNotification {
    public final int androidNotificationId;
    public final OSNotificationPayload payload;

    public OSNotification(int androidNotificationId, String launchURL) {
        this.androidNotificationId = androidNotificationId;
        payload = new OSNotificationPayload(launchURL);
    }
}
