/*
 * Builds the start screen from the lists SplashActivity cached: a slider of banners, a grid of
 * items, and a full-screen promotion overlay filled from one randomly chosen entry. Both
 * interstitials are requested in onCreate. Pressing start tries the Facebook ad, then the AdMob
 * ad, then goes straight to NextActivity, and every one of these paths finishes this activity.
 * Store links use a market URI and fall back to the web listing when no app handles it. Back hides
 * the overlay first and after that toggles the exit card.
 */
package torvenor.personal.StikersM;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.smarteist.autoimageslider.SliderLayout;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.google.android.gms.ads.AdRequest;
import android.support.v7.app.AppCompatActivity;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import unnamed.ItemAdapter;
import unnamed.ItemData;
import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.reflect.TypeToken;

import static torvenor.personal.StikersM.SplashActivity.prefsEditor;
import static torvenor.personal.StikersM.SplashActivity.sharedPrefs;

public class StartActivity extends AppCompatActivity {
	TextView startButton;
	GridView adGrid;
	SliderLayout imageSlider;
	/**
	 * The three lists start empty so the grid and slider have something to work with when a key is
	 * missing; a cached key replaces the matching list in onCreate.
	 */
	List<ItemData> dataList=new ArrayList<>();
	List<ItemData> bannerList=new ArrayList<>();
	List<ItemData> interList=new ArrayList<>();
	private InterstitialAd interstitialAd;
	private com.facebook.ads.InterstitialAd fbInterstitial;
	CardView exitLayout;
	RelativeLayout adsLayout;
	ImageView adsClose;
	/**
	 * Used by the overlay click when no promotion item is cached; otherwise both fields are
	 * replaced by the values of the random entry.
	 */
	String promoPackage="com.language.mykeyboard.hindi";
	String promoImageUrl="";
	int randomIndex = 0;

	/**
	 * Adds one SliderView per bannerList entry, so with an empty list no slide is added. It needs
	 * imageSlider found and bannerList loaded, which onCreate does before calling it.
	 */
	private void addSliderItems() {
		for (int i = 0; i < bannerList.size(); i++){
			SliderView sliderView = new SliderView(this);
			sliderView.setImageUrl(bannerList.get(i).getBannerImage());
			sliderView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
			sliderView.setDescription(bannerList.get(i).getDescription());
			// The loop variable is not effectively final, so it is copied here for the anonymous
			// listener to capture; the click then reads the entry at that position.
			final int index=i;
			sliderView.setOnSliderClickListener(new SliderView.OnSliderClickListener() {
				@Override
				public void onSliderClick(SliderView sliderView) {
					try {
						// The market URI opens the store app. If no activity handles it,
						// ActivityNotFoundException leads to the web listing for the same package.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + bannerList.get(index).getPackageName())));
					} catch (android.content.ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +  bannerList.get(index).getPackageName())));
					}
				}
			});

			imageSlider.addSliderView(sliderView);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.start_activity);
		// Both loads start here. Their state is only checked when start is pressed, in
		// showInterstitialThenNext and goToNextScreen.
		loadAdMobInterstitial();
		loadFbInterstitial();
		adsLayout = findViewById(R.id.ads_lay);
		adsLayout.setVisibility(View.VISIBLE);
		adsClose = findViewById(R.id.ads_close);
		exitLayout =  findViewById(R.id.exit_lay);
		imageSlider = (SliderLayout) findViewById(R.id.imageSlider);
		adGrid = (GridView) findViewById(R.id.ad_data_lay);
		startButton =  findViewById(R.id.btn_start);

		// The static fields are null when this activity is created in a process where
		// SplashActivity.onCreate has not run. Reopening the same "Prefs" file gives the same
		// stored values.
		if (sharedPrefs == null) {
			sharedPrefs = getSharedPreferences("Prefs", MODE_PRIVATE);
			prefsEditor = sharedPrefs.edit();
		}

		Gson serializer=new Gson();
		// Each key is parsed only when it has a stored value; the "" default of getString marks a
		// key that was never written.
		if (!sharedPrefs.getString("StartInte","").equalsIgnoreCase("")){
			String json=sharedPrefs.getString("StartInte","");
			interList=serializer.fromJson(json,new TypeToken<ArrayList<ItemData>>() {}.getType());
			// A cached "[]" parses to an empty list, so no pick is made and the default package
			// stays. With three entries, nextInt(3) returns 0, 1 or 2, and both fields come from
			// that one entry.
			if (!interList.isEmpty()) {
				Random rand = new Random();
				randomIndex = rand.nextInt(interList.size());
				promoPackage=interList.get(randomIndex).getPackageName();
				promoImageUrl=interList.get(randomIndex).getPromoImage();
			}

		}
		if (!sharedPrefs.getString("StartData","").equalsIgnoreCase("")){
			String json=sharedPrefs.getString("StartData","");
			dataList=serializer.fromJson(json,new TypeToken<ArrayList<ItemData>>() {}.getType());

		}
		// With no cached banners the slider card top1 is hidden. A cached empty list keeps the
		// card visible but gives it no slides.
		if (!sharedPrefs.getString("StartBanner","").equalsIgnoreCase("")){
			String json=sharedPrefs.getString("StartBanner","");
			bannerList=serializer.fromJson(json,new TypeToken<ArrayList<ItemData>>() {}.getType());
		}else {
			((CardView) findViewById(R.id.top1)).setVisibility(View.GONE);
		}


		// The screen size in pixels is passed to the Glide target, so the image is loaded at the
		// size of the full-screen overlay.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		//what is the actual height and width of the screen in pixels
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		Glide.with(this)
				.asBitmap()
				.load(promoImageUrl)
				.into(

						new SimpleTarget<Bitmap>(width,height) {
							@Override
							public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {


								BitmapDrawable ob = new BitmapDrawable(getResources(), resource);
								// View.setBackground exists from API 16 (JELLY_BEAN); on older
								// devices the overlay keeps the background from its layout.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									adsLayout.setBackground(ob);
								}

							}
						}

				);
		// A tap opens the promoted listing and hides the overlay 2000 ms later, not at once.
		adsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without a store app, the web page of the listing opens instead.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + promoPackage)));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + promoPackage)));
				}
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					public void run() {
						adsLayout.setVisibility(View.GONE);
					}
				}, 2000);

			}
		});

		adsClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adsLayout.setVisibility(View.GONE);
			}
		});

		// The exit card starts hidden; onBackPressed shows and hides it.
		exitLayout.setVisibility(View.GONE);

		imageSlider.setIndicatorAnimation(SliderLayout.Animations.FILL); //set indicator animation
		imageSlider.setScrollTimeInSec(5); //set scroll delay in seconds

		addSliderItems();


		// dataList is either the cached list or the empty default when "StartData" was never
		// stored.
		adGrid.setAdapter(new ItemAdapter(this, dataList));
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
		startButton.setAnimation(anim);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showInterstitialThenNext();

			}
		});
	}

	/**
	 * AdMob step, reached when the Facebook ad is not loaded or reports an error. When the ad is
	 * loaded, the listener is attached after show(). On close it resets the shared "AdClick"
	 * counter that StepsActivity counts up, requests the next ad and moves on. When it is not
	 * loaded, the screen changes at once. In both cases NextActivity opens with CLEAR_TOP and this
	 * activity finishes.
	 */
	private void goToNextScreen() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
			interstitialAd.setAdListener(new AdListener(){
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					prefsEditor.putInt("AdClick", 0).apply();
					interstitialAd.loadAd(new AdRequest.Builder().build());
					startActivity(new Intent(StartActivity.this, NextActivity.class).
							addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					StartActivity.this.finish();
				}
			});
		}else {
			startActivity(new Intent(StartActivity.this, NextActivity.class).
					addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			StartActivity.this.finish();
		}
	}
	public void rateClick(View v) {
		final String appPackageName =  getPackageName();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}
	/**
	 * finishAffinity closes this activity and the ones below it in the task that share its
	 * affinity.
	 */
	public void exitClick(View v) {
		finishAffinity();
	}

	/**
	 * Unlike the start button, this opens NextActivity without an ad and does not finish this
	 * activity.
	 */
	public void homeClick(View v) {
		startActivity(new Intent(StartActivity.this, NextActivity.class).
				addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * The previous ad object is destroyed before it is replaced, so each reload leaves one live
	 * instance; it runs again after a dismissal.
	 */
	public void loadFbInterstitial() {
		if (fbInterstitial != null) {
			fbInterstitial.destroy();
		}
		fbInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int6));
		fbInterstitial.loadAd();
	}

	public void loadAdMobInterstitial() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.google_int5));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * When the ad is loaded, show() is called and the listener decides what follows. onError
	 * falls back to goToNextScreen, and onInterstitialDismissed reloads and opens NextActivity.
	 * Otherwise goToNextScreen runs directly.
	 */
	public void showInterstitialThenNext() {
		if (fbInterstitial.isAdLoaded()) {
			fbInterstitial.show();
			fbInterstitial.setAdListener(new InterstitialAdListener() {
				@Override
				public void onAdLoaded(Ad ad) {
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					goToNextScreen();
				}

				@Override
				public void onAdClicked(Ad ad) {
				}

				@Override
				public void onLoggingImpression(Ad ad) {
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					// Reloading replaces fbInterstitial with a new object before the screen
					// changes.
					loadFbInterstitial();
					startActivity(new Intent(StartActivity.this, NextActivity.class).
							addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					StartActivity.this.finish();
				}

				@Override
				public void onInterstitialDisplayed(Ad ad) {
				}
			});
		} else {
			goToNextScreen();
		}
	}

	@Override
	public void onBackPressed() {
		// Back never reaches super.onBackPressed here, so it does not close the activity; it hides
		// the overlay if shown, otherwise it flips the exit card, and exitClick is what closes the
		// app.
		if (adsLayout.getVisibility() == View.VISIBLE) {
			adsLayout.setVisibility(View.GONE);
		}else {
			exitLayout.setVisibility(exitLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		}
	}
}
