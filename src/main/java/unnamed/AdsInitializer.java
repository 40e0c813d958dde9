package unnamed;

import android.content.Context;

import retrofit2.Retrofit;
import torvenor.personal.StikersM.R;

/**
 * Readies the promo API's Retrofit client for ApiClient: the base URL is the string resource
 * api_base_url, bodies are read by the given converter factory and calls adapted by the given
 * call adapter factory.
 */
public class AdsInitializer {
    public static void initialize(Context context, JsonConverterFactory jsonFactory, CallAdapterFactory callFactory) {
        ApiClient.retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(jsonFactory)
                .addCallAdapterFactory(callFactory)
                .build();
    }
}
