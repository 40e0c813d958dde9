// Stand-in for the push-notification SDK's entry point (obfuscated name "dlm"). Nothing is sent
// or received over the network: receive(dld) hands in a notification the service would push.
package unnamed;

import android.content.Context;

public class dlm {
    /** Handler for received notifications. */
    public interface k {
        void a(dld notification);
    }

    private static dlm instance;
    private k handler;
    private boolean started;

    /** Starts the set-up. */
    public static dlm b(Context context) {
        if (instance == null) {
            instance = new dlm();
        }
        return instance;
    }

    /** Sets the handler for received notifications. */
    public dlm a(k handler) {
        this.handler = handler;
        return this;
    }

    /** Finishes the set-up. */
    public void a() {
        started = true;
    }

    /** Passes a pushed notification to the handler once the set-up is finished. */
    public static void receive(dld notification) {
        if (instance != null && instance.started && instance.handler != null) {
            instance.handler.a(notification);
        }
    }
}
