package unnamed;

import retrofit2.Retrofit;

/**
 * Holds the promo API's Retrofit client, which AdsInitializer.initialize builds.
 */
public class ApiClient {
    static Retrofit retrofit;

    public static Retrofit getClient() {
        return retrofit;
    }
}
