// Stand-in for Google AdMob's AdRequest, made through its builder.
package unnamed;

public class AdRequest {
    public static class AdRequestBuilder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
