package unnamed;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The promo web API: three lists of promoted apps, each at its own path under the base URL.
 */
public interface ApiService {
    @GET("start_data.json")
    Call<List<ItemData>> getStartData();

    @GET("start_banner.json")
    Call<List<ItemData>> getStartBanner();

    @GET("start_interstitials.json")
    Call<List<ItemData>> getStartInterstitials();
}
