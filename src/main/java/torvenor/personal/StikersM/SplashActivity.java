/*
 * Shows a full-screen splash for three seconds while three Retrofit requests fetch item lists and
 * cache each one as JSON in the "Prefs" preferences under "StartData", "StartBanner" and
 * "StartInte". onCreate opens those preferences into the static sharedPrefs and prefsEditor, which
 * StartActivity and StepsActivity import. It then builds apiService, starts one AsyncTask per
 * request and posts the switch to StartActivity. The timer does not wait for the responses.
 * StartActivity reads whichever keys exist when it is created, and a response that arrives later
 * still writes its key for a later read.
 */
package torvenor.personal.StikersM;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

import unnamed.AdsInitializer;
import retrofit2.Call;
import retrofit2.Callback;
import unnamed.ApiClient;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;
import unnamed.ApiService;
import android.support.v7.app.AppCompatActivity;
import unnamed.CallAdapterFactory;
import unnamed.ItemData;
import com.google.gson.Gson;

public class SplashActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before the three tasks start, because each task's doInBackground calls
     * it.
     */
    ApiService apiService;
    /**
     * Static so the other activities can read the cached lists through it; it holds a value only
     * while this process lives and SplashActivity.onCreate has run in it.
     */
    public static SharedPreferences sharedPrefs;
    public static SharedPreferences.Editor prefsEditor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it precedes both
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        // Both static fields are set before the tasks start, because the response callbacks write
        // through prefsEditor.
        sharedPrefs = getSharedPreferences("Prefs", MODE_PRIVATE);
        prefsEditor = sharedPrefs.edit();
        AdsInitializer.initialize(this,GsonConverterFactory.create(),new CallAdapterFactory());
        apiService= ApiClient.getClient().create(ApiService.class);

        // The three requests run concurrently and may finish in any order; each writes only its
        // own key, so their order does not matter.
        new DataFetchTask().execute("");
        new BannerFetchTask().execute("");
        new InterstitialFetchTask().execute("");

        // After 3 * 1000 = 3000 ms, StartActivity opens with FLAG_ACTIVITY_CLEAR_TOP and the
        // splash finishes, so Back cannot return to it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            public void run() {
                startActivity(new Intent(SplashActivity.this, StartActivity.class).
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                SplashActivity.this.finish();
            }
        }, 3 * 1000);
    }

    /**
     * enqueue returns at once and the response arrives on a Retrofit callback, so doInBackground
     * ends before any data is stored, and onPostExecute does nothing with its result.
     */
    class DataFetchTask extends AsyncTask{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            apiService.getStartData().enqueue(new Callback<List<ItemData>>() {
                @Override
                public void onResponse(Call<List<ItemData>> call, Response<List<ItemData>> response) {
                    // Retrofit gives a null body for a non-success response, so only a parsed list
                    // is stored. An empty list is still saved as "[]", which StartActivity parses
                    // to an empty list.
                    List<ItemData> datalist=response.body();
                    if (datalist != null) {
                        Gson serializer=new Gson();
                        String json = serializer.toJson(datalist);
                        prefsEditor.putString("StartData", json);
                        // apply() updates the in-memory values at once and writes to disk in the
                        // background. All three callbacks share this one editor.
                        prefsEditor.apply();
                    }
                }

                @Override
                public void onFailure(Call<List<ItemData>> call, Throwable t) {
                    // A failed request leaves any earlier "StartData" value in place, so
                    // StartActivity may show a list cached on a previous launch.
                    Log.e("err===>",t.toString());
                }
            });
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
        }
    }

    /**
     * Same pattern as DataFetchTask, for the slider banners stored under "StartBanner";
     * StartActivity hides the banner card when that key was never written.
     */
    class BannerFetchTask extends AsyncTask{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            apiService.getStartBanner().enqueue(new Callback<List<ItemData>>() {
                @Override
                public void onResponse(Call<List<ItemData>> call, Response<List<ItemData>> response) {
                    List<ItemData> datalist=response.body();
                    if (datalist != null) {
                        Gson serializer=new Gson();
                        String json = serializer.toJson(datalist);
                        prefsEditor.putString("StartBanner", json);
                        prefsEditor.apply();
                    }
                }

                @Override
                public void onFailure(Call<List<ItemData>> call, Throwable t) {
                    Log.e("err11===>",t.toString());
                }
            });
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
        }
    }

    /**
     * Same pattern, for the promotion items under "StartInte"; StartActivity picks one of them at
     * random for its overlay.
     */
    class InterstitialFetchTask extends AsyncTask{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            apiService.getStartInterstitials().enqueue(new Callback<List<ItemData>>() {
                @Override
                public void onResponse(Call<List<ItemData>> call, Response<List<ItemData>> response) {
                    List<ItemData> datalist=response.body();
                    if (datalist != null) {
                        Gson serializer=new Gson();
                        String json = serializer.toJson(datalist);
                        prefsEditor.putString("StartInte", json);
                        prefsEditor.apply();
                    }
                }

                @Override
                public void onFailure(Call<List<ItemData>> call, Throwable t) {
                    Log.e("err111===>",t.toString());
                }
            });
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
        }
    }
}
