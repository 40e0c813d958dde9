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

import com.facebook.ads.AdIconView;
import com.facebook.ads.c;
import com.facebook.ads.d;
import com.facebook.ads.i;
import com.facebook.ads.r;
import com.facebook.ads.s;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdRequest;
import android.support.v7.app.AppCompatActivity;
import unnamed.InterstitialAd;
import unnamed.InterstitialAdListener;

import static torvenor.personal.StikersM.SplashActivity.prefsEditor;
import static torvenor.personal.StikersM.SplashActivity.sharedPrefs;

/**
 * Shows a native banner, falling back to the banner AdView. Button actions pass through the shared
 * "AdClick" counter, which routes every fifth counted action through an interstitial.
 */
public class StepsActivity extends AppCompatActivity {
    public s nativeAd;
    RelativeLayout nativeAdContainer;
    private AdView adView;
    private i interstitialAd;
    private InterstitialAd adMobInterstitial;

    @SuppressLint("SetTextI18n")
    private void showNativeAd(s fbad) {
        fbad.u();
        LayoutInflater inflater = LayoutInflater.from(StepsActivity.this);
        // Inflated with attachToRoot false so the parent's layout params apply, then added
        // explicitly.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_banner, nativeAdContainer, false);
        nativeAdContainer.addView(adView);
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        c adOptionsView = new c(StepsActivity.this,
                fbad, true);
        adChoicesContainer.addView(adOptionsView, 0);
        TextView advertiserName = adView.findViewById(R.id.native_ad_title);
        TextView inAppRating = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(fbad.n());
        // INVISIBLE rather than GONE keeps the button's space in the layout when k() is false.
        nativeAdCallToAction.setVisibility(fbad.k() ? View.VISIBLE : View.INVISIBLE);
        advertiserName.setText(fbad.m());
        inAppRating.setText(fbad.o());
        sponsoredLabel.setText(fbad.p());
        // Only the title and the call-to-action button are registered as clickable.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(advertiserName);
        clickableViews.add(nativeAdCallToAction);
        fbad.a(adView, nativeAdIcon, clickableViews);
    }

    /**
     * Action codes: 2 opens the store page, 3 finishes this screen and 4 opens MainActivity. Any
     * other value does nothing. When the ad is loaded, the action runs only after it closes.
     */
    private void runAfterAd(final int action) {
        if (adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
            adMobInterstitial.setAdListener(new InterstitialAdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Resetting to 0 means the next four counted actions skip the ad path.
                    prefsEditor.putInt("AdClick", 0).apply();
                    adMobInterstitial.loadAd(new AdRequest.AdRequestBuilder().build());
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
     * The counter rises to 5 and stays there. A stored 4 becomes 5 and takes the ad path, while 0
     * to 3 just act. It resets only in ad-close callbacks, so while no ad shows, every later click
     * sees 5 and tries again.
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
        // NEW_DOCUMENT with MULTIPLE_TASK opens the store page in its own task. NO_HISTORY drops
        // it once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * When c() returns true, d() is called and the listener picks the next step. a(ad, adError)
     * falls back to runAfterAd, and d(ad) reloads, resets "AdClick" and runs the action. Otherwise
     * runAfterAd runs directly.
     */
    public void showInterstitialThen(final int action) {
        if (interstitialAd.c()) {
            interstitialAd.d();
            interstitialAd.a(new com.facebook.ads.a() {
                @Override
                public void a(com.facebook.ads.b ad) {
                }

                @Override
                public void a(com.facebook.ads.b ad, d adError) {
                    runAfterAd(action);
                }

                @Override
                public void b(com.facebook.ads.b ad) {
                }

                @Override
                public void c(com.facebook.ads.b ad) {
                }

                @Override
                public void d(com.facebook.ads.b ad) {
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
                public void e(com.facebook.ads.b ad) {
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

        nativeAd = new s(this, getResources().getString(R.string.fb_nb6));
        nativeAd.a(new r() {
            @Override
            public void a(com.facebook.ads.b ad) {
                // A callback for an ad other than the current nativeAd shows the banner AdView
                // instead of the native layout.
                if ((nativeAd == null) || (nativeAd != ad)) {

                    nativeAdContainer.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                    adView.a(new AdRequest.AdRequestBuilder().build());

                    return;
                }

                nativeAdContainer.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);
                showNativeAd(nativeAd);
            }

            @Override
            public void a(com.facebook.ads.b ad, d adError) {
                // Failure takes the same fallback as a mismatched ad.
                nativeAdContainer.setVisibility(View.GONE);
                adView.setVisibility(View.VISIBLE);
                adView.a(new AdRequest.AdRequestBuilder().build());
            }

            @Override
            public void b(com.facebook.ads.b ad) {

            }

            @Override
            public void c(com.facebook.ads.b ad) {
            }

            @Override
            public void e(com.facebook.ads.b ad) {
            }
        });

        nativeAd.i();
        loadAdMobInterstitial();
        loadFbInterstitial();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    public void loadFbInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.b();
        }
        interstitialAd = new i(this, getString(R.string.fb_int2));
        interstitialAd.a();
    }

    public void loadAdMobInterstitial() {
        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.google_int2));
        AdRequest adRequest1 = new AdRequest.AdRequestBuilder().build();
        adMobInterstitial.loadAd(adRequest1);
    }

    public void openBgRemoverStore() {
        String str = "remover.fdghdfhz.bgremove";
        Uri uri = Uri.parse("market://details?id=" + str);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + str)));
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses count as well. On the fifth, finishing is deferred to the ad path with
        // action 3.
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
            // The toolbar's up button goes through onBackPressed, so it also counts toward
            // "AdClick".
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.c();
        }
        if (nativeAd != null) {
            nativeAd.b();
        }
        if (interstitialAd != null) {
            interstitialAd.b();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.b();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.d();
        }
    }
}
