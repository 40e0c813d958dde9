package unnamed;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import torvenor.personal.StikersM.R;

/**
 * Readies the promo API's Retrofit client for ApiClient: the base URL is the string resource
 * api_base_url, bodies are read by the given Gson converter factory and calls adapted by the given
 * call adapter factory.
 */
public class AdsInitializer {
    public static void initialize(Context context, GsonConverterFactory gsonFactory, CallAdapterFactory callFactory) {
        ApiClient.retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(gsonFactory)
                .addCallAdapterFactory(callFactory)
                .build();
    }
}
