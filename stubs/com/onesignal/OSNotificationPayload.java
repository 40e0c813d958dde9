// Stand-in for the OneSignal SDK's notification payload: only its launch link.
package com.onesignal;

public class OSNotificationPayload {
    public final String launchURL;

    OSNotificationPayload(String launchURL) {
        this.launchURL = launchURL;
    }
}
