/*
 * Shows an exit screen built from two JSON lists cached in SplashActivity's preferences.
 * "StartData" feeds the app grid, and "StartBanner" feeds the image slider, whose slides open each
 * app's store page. onCreate must parse both lists before loadSliderItems and the grid adapter
 * read them. The back key only toggles a confirmation card. The screen is left through exitClick,
 * homeClick or the store links.
 */
package torvenor.personal.StikersM;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarteist.autoimageslider.SliderLayout;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;

import android.support.v7.app.AppCompatActivity;
import com.google.gson.Gson;
import unnamed.ItemAdapter;
import unnamed.ItemData;
import com.google.gson.reflect.TypeToken;

public class ExitActivity extends AppCompatActivity {

    GridView appGrid;
    TextView rateButton;
    CardView exitLayout;

    SliderLayout imageSlider;
    List<ItemData> startItems = new ArrayList<>();
    List<ItemData> bannerItems = new ArrayList<>();

    /**
     * Adds one slide per banner item; an empty list adds none. finalI copies the loop index
     * because the click listener can only capture effectively final locals.
     */
    private void loadSliderItems(){
        for (int i = 0; i < bannerItems.size(); i++) {
            final SliderView sliderView = new SliderView(this);

            sliderView.setImageUrl(bannerItems.get(i).getImageUrl());
            sliderView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            sliderView.setDescription(bannerItems.get(i).getDescription());
            final int finalI = i;
            sliderView.setOnSliderClickListener(new SliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(SliderView slider) {
                    try {
                        // Opens the item's listing in a store app, and falls back to the web page
                        // when no app handles market links.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + bannerItems.get(finalI).getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + bannerItems.get(finalI).getPackageName())));
                    }
                }
            });

            imageSlider.addSliderView(sliderView);
        }
    }

    public void exitClick(View view){
        // Finishes this activity and every activity below it in the task that shares its affinity.
        finishAffinity();
    }

    public void homeClick(View view){

        Intent activityIntent = new Intent(this, NextActivity.class);
        // If NextActivity is already in the task, the activities above it, this one included, are
        // cleared and it comes to the front.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(activityIntent);
    }

    public void rateClick(View view){
        // Without a store app, the web page of the listing opens instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes this screen; it only shows or hides the exit card.
        exitLayout.setVisibility(exitLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.start_activity);

        // Opens the same "Prefs" file here when this screen is reached before SplashActivity has
        // set the shared fields.
        if (SplashActivity.sharedPrefs == null) {
            SplashActivity.sharedPrefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
            SplashActivity.prefsEditor = SplashActivity.sharedPrefs.edit();
        }

        Gson serializer = new Gson();

        // A missing key reads as an empty string and is skipped, which leaves startItems as an
        // empty list.
        if (!SplashActivity.sharedPrefs.getString("StartData", "").equalsIgnoreCase("")){

            // The TypeToken subclass keeps the generic element type, so Gson builds ItemData
            // objects and not generic maps.
            startItems = serializer.fromJson(SplashActivity.sharedPrefs.getString("StartData", ""),
                    new TypeToken<ArrayList<ItemData>>(){}.getType());

        }

        if (!SplashActivity.sharedPrefs.getString("StartBanner", "").equalsIgnoreCase("")){

            bannerItems = serializer.fromJson(SplashActivity.sharedPrefs.getString("StartBanner", ""),
                    new TypeToken<ArrayList<ItemData>>(){}.getType());

        }else{
            // With no banner data, bannerItems stays empty and the slider gets no slides, so this
            // card is hidden.
            CardView top1 = (CardView) findViewById(R.id.top1);
            top1.setVisibility(View.GONE);
        }

        exitLayout = (CardView) findViewById(R.id.exit_lay);
        // Hidden at start, so the first back press shows it.
        exitLayout.setVisibility(View.GONE);

        imageSlider = findViewById(R.id.imageSlider);
        imageSlider.setIndicatorAnimation(SliderLayout.Animations.FILL);
        imageSlider.setScrollTimeInSec(5);

        loadSliderItems();

        appGrid = (GridView) findViewById(R.id.ad_data_lay);
        appGrid.setAdapter(new ItemAdapter(this, startItems));

        rateButton = (TextView) findViewById(R.id.btn_start);

        rateButton.setText("Rate Us");

        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
        rateButton.setAnimation(shake);

        // The button is relabelled for rating, and its click goes to the same rateClick as the
        // layout's rate action.
        rateButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                rateClick(v);
            }
        });



    }
}
