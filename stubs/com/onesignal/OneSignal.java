// Stand-in for the OneSignal push-notification SDK's entry point (its startInit builder). Nothing
// is sent or received over the network: receive(OSNotification) hands in a notification the
// service would push.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    /** The builder whose init() ran last. */
    private static Builder started;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private NotificationReceivedHandler handler;

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            started = this;
        }
    }

    /** Passes a pushed notification to the handler once init() has run. */
    public static void receive(OSNotification notification) {
        if (started != null && started.handler != null) {
            started.handler.notificationReceived(notification);
        }
    }
}
