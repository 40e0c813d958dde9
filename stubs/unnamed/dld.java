// Stand-in for the push-notification SDK's received notification (obfuscated name "dld"):
// c is its notification id, d its payload, d.k its launch link.
package unnamed;

public class dld {
    public final int c;
    public final Payload d;

    public dld(int id, String launchLink) {
        c = id;
        d = new Payload(launchLink);
    }

    public static class Payload {
        /** Launch link. */
        public final String k;

        Payload(String launchLink) {
            k = launchLink;
        }
    }
}
