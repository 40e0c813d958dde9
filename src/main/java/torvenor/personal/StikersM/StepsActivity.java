/*
 * Shows a tips screen with a Facebook native banner that falls back to an AdMob banner, and spaces
 * out interstitials with the "AdClick" counter kept in SplashActivity's shared preferences.
 * BgDown, StartClick and onBackPressed each raise the counter, up to 5. Below 5 they act at once;
 * at 5 they pass an action code to showInterstitialThen. That method tries the Facebook
 * interstitial, and runAfterAd then tries the AdMob one; whichever ad closes resets the counter to
 * 0 before the action runs. Action 2 opens a store listing, 3 finishes the activity and 4 opens
 * MainActivity.
 */
package torvenor.personal.StikersM;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdRequest;
import android.support.v7.app.AppCompatActivity;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;

import static torvenor.personal.StikersM.SplashActivity.prefsEditor;
import static torvenor.personal.StikersM.SplashActivity.sharedPrefs;

public class StepsActivity extends AppCompatActivity {
    /**
     * Kept as a field so onAdLoaded can check that the loaded ad is this one and onDestroy can
     * release it.
     */
    public NativeBannerAd nativeAd;
    RelativeLayout nativeAdContainer;
    private AdView adView;
    private com.facebook.ads.InterstitialAd interstitialAd;
    private InterstitialAd adMobInterstitial;

    /**
     * Inflates native_banner into nativeAdContainer, fills its text from the ad and wires up
     * clicks. unregisterView first detaches the ad from any view it was registered with before.
     */
    @SuppressLint("SetTextI18n")
    private void showNativeAd(NativeBannerAd fbad) {
        fbad.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(StepsActivity.this);
        // Inflated with attachToRoot false and then added by hand, so it takes its layout params
        // from the container and is added only once.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_banner, nativeAdContainer, false);
        nativeAdContainer.addView(adView);
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adOptionsView = new AdChoicesView(StepsActivity.this,
                fbad, true);
        // Index 0 places the AdChoices view first in its container.
        adChoicesContainer.addView(adOptionsView, 0);
        TextView advertiserName = adView.findViewById(R.id.native_ad_title);
        TextView inAppRating = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(fbad.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when hasCallToAction() is false.
        nativeAdCallToAction.setVisibility(fbad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        advertiserName.setText(fbad.getAdvertiserName());
        inAppRating.setText(fbad.getAdSocialContext());
        sponsoredLabel.setText(fbad.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(advertiserName);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button react to clicks; nativeAdIcon is passed as
        // the view the ad fills with its icon.
        fbad.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
    }

    /**
     * AdMob step of the chain, also reached when the Facebook ad reports an error. When the ad is
     * loaded, the action runs only in onAdClosed, after "AdClick" is reset and a new ad is
     * requested. When it is not loaded, the action runs at once and the counter stays at 5. Codes
     * other than 2, 3 and 4 do nothing.
     */
    private void runAfterAd(final int action) {
        if (adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
            adMobInterstitial.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    prefsEditor.putInt("AdClick", 0).apply();
                    adMobInterstitial.loadAd(new AdRequest.Builder().build());
                    if (action == 2) {
                        openBgRemoverStore();
                    } else if (action == 3) {
                        StepsActivity.this.finish();
                    } else if (action == 4) {
                        startActivity(new Intent(StepsActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }
            });
        }else {
            if (action == 2) {
                openBgRemoverStore();
            } else if (action == 3) {
                StepsActivity.this.finish();
            } else if (action == 4) {
                startActivity(new Intent(StepsActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

    /**
     * Example: a stored 3 becomes 4, is saved, and the store opens directly. A stored 4 becomes 5
     * and goes through showInterstitialThen(2). A stored 5 stays 5 because of the cap, so every
     * later tap tries an ad again until one closes and resets the counter.
     */
    public void BgDown(View view) {
        int val=sharedPrefs.getInt("AdClick",0);
        if (val <5) {
            val = val+1;
        }
        prefsEditor.putInt("AdClick",val).apply();
        if (val == 5) {
            showInterstitialThen(2);
        }else {
            openBgRemoverStore();
        }
    }
    /**
     * Same counting as BgDown on the same key, so both buttons and Back add to one total; at 5 it
     * uses action 4, which opens MainActivity.
     */
    public void StartClick(View view) {
        int val=sharedPrefs.getInt("AdClick",0);
        if (val <5) {
            val = val+1;
        }
        prefsEditor.putInt("AdClick",val).apply();
        if (val == 5) {
            showInterstitialThen(4);
        }else {
            startActivity(new Intent(StepsActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    public void RateUs(View v) {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store activity out of the history stack once the user leaves it,
        // and NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * When the ad is loaded, show() is called and the listener picks the next step. onError
     * falls back to runAfterAd, and onInterstitialDismissed reloads, resets "AdClick" and runs the
     * action. Otherwise runAfterAd runs directly.
     */
    public void showInterstitialThen(final int action) {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    runAfterAd(action);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // loadFbInterstitial destroys this ad object and loads a new one, so a later
                    // count of 5 has an ad to show.
                    loadFbInterstitial();
                    prefsEditor.putInt("AdClick", 0).apply();
                    if (action == 2) {
                        openBgRemoverStore();
                    } else if (action == 3) {
                        StepsActivity.this.finish();
                    } else if (action == 4) {
                        startActivity(new Intent(StepsActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }
            });
        } else {
            runAfterAd(action);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        adView = (AdView) findViewById(R.id.adView);
        nativeAdContainer = findViewById(R.id.native_banner_ad_container);

        nativeAd = new NativeBannerAd(this, getResources().getString(R.string.fb_nb6));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // A callback for any ad object other than the current nativeAd is handled like a
                // failure: the native container is hidden and the AdMob banner loads in its place.
                if ((nativeAd == null) || (nativeAd != ad)) {

                    nativeAdContainer.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                    adView.loadAd(new AdRequest.Builder().build());

                    return;
                }

                nativeAdContainer.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);
                showNativeAd(nativeAd);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On error the AdMob banner takes over the slot, so only one banner source is
                // visible at a time.
                nativeAdContainer.setVisibility(View.GONE);
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });

        // Loading starts only after the listener is attached, so the load result reaches
        // onAdLoaded or onError.
        nativeAd.loadAd();
        loadAdMobInterstitial();
        loadFbInterstitial();
        // Shows the Up arrow. onOptionsItemSelected sends it to onBackPressed, so it counts toward
        // the ad limit just like Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Destroys the previous Facebook interstitial before creating and loading a new one; called
     * from onCreate and after each dismissal.
     */
    public void loadFbInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int2));
        interstitialAd.loadAd();
    }

    /**
     * Creates a new AdMob object only here; later reloads in runAfterAd call loadAd on the same
     * object.
     */
    public void loadAdMobInterstitial() {
        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.google_int2));
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);
    }

    public void openBgRemoverStore() {
        String packageName = "remover.fdghdfhz.bgremove";
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Back counts toward the same limit. At 5 the close goes through showInterstitialThen(3),
     * whose action finishes the activity after the ad; below 5 the default Back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        int val=sharedPrefs.getInt("AdClick",0);
        if (val <5) {
            val = val+1;
        }
        prefsEditor.putInt("AdClick",val).apply();
        if (val == 5) {
            showInterstitialThen(3);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Releases the banner, the native ad and the Facebook interstitial before the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        super.onDestroy();
    }

    /**
     * The AdMob banner is paused and resumed along with the activity, so it is not active while
     * the screen is in the background.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
