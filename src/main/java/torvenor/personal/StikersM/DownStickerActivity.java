package torvenor.personal.StikersM;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdIconView;
import com.facebook.ads.c;
import com.facebook.ads.d;
import com.facebook.ads.i;
import com.facebook.ads.r;
import com.facebook.ads.s;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import unnamed.InterstitialAdListener;
import unnamed.AdRequest;
import android.support.v7.app.AppCompatActivity;
import unnamed.Logger;
import unnamed.InterstitialAd;

/**
 * Search screen that shows either a native ad or a banner. Search clicks and back presses share
 * one "AdClick" counter in shared preferences that gates an interstitial.
 */
public class DownStickerActivity extends AppCompatActivity {

    public s nativeAd;
    private AdView bannerView;
    RelativeLayout adContainer;
    private i fbInterstitial;
    private InterstitialAd adMobInterstitial;

    private void bindNativeAd(s ad) {
        // Unregister last ad

        ad.u();

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_banner, adContainer, false);
        adContainer.addView(adView);

        // Create native UI using the ad metadata.
        RelativeLayout adChoicesContainer = (RelativeLayout) adView.findViewById(R.id.ad_choices_container);
        c adChoicesView = new c(this, ad, true);
        // Index 0 puts this view first in its container.
        adChoicesContainer.addView(adChoicesView, 0);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text.
        nativeAdCallToAction.setText(ad.n());
        // INVISIBLE keeps the button's space, so the row does not shift when it is hidden.
        nativeAdCallToAction.setVisibility(ad.k() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(ad.m());
        nativeAdSocialContext.setText(ad.o());
        sponsoredLabel.setText(ad.p());

        // You can use the following to specify the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button are passed as clickable views.
        ad.a(adView, nativeAdIcon, clickableViews);
    }

    public void SearchClick(View view){
        // The counter stops at 5 and stays there. Every later click takes the ad path until an ad
        // callback resets it to 0.
        int Ad_Click = SplashActivity.sharedPrefs.getInt("AdClick", 0);

        Ad_Click = Ad_Click < 5 ? Ad_Click + 1 : Ad_Click;
        SplashActivity.prefsEditor.putInt("AdClick", Ad_Click).apply();

        if (Ad_Click == 5) {
            // Action codes: 1 opens the search, 3 finishes the activity; any other value does
            // nothing.
            showInterstitialThen(1);
        }else {
            openSearchInBrowser();
        }

    }

    private void showAdThenAction(final int action) {
        // When this branch is skipped, the action runs at once and the counter is not reset, so
        // the next click comes back here.
        if (adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
            adMobInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    // Resetting to 0 lets the next four clicks or back presses skip the ad path.
                    SplashActivity.prefsEditor.putInt("AdClick", 0).apply();

                    adMobInterstitial.loadAd(new AdRequest.AdRequestBuilder().build());

                    if (action == 3) {
                        finish();
                    }else if (action == 1) {
                        openSearchInBrowser();
                    }
                }
            });
        }else{

            if (action == 3) {
                finish();
            }else if (action == 1) {
                openSearchInBrowser();
            }
        }
    }

    public void showInterstitialThen(final int action){

        // Both the else branch and the two-argument a(...) callback fall through to
        // showAdThenAction, so the action still runs.
        if (fbInterstitial.c()) {
            fbInterstitial.d();

            fbInterstitial.a(new com.facebook.ads.a() {
                @Override
                public void a(com.facebook.ads.b p1)
                {
                }

                @Override
                public void a(com.facebook.ads.b p1, d p2)
                {
                    showAdThenAction(action);
                }

                @Override
                public void b(com.facebook.ads.b p1)
                {
                }

                @Override
                public void c(com.facebook.ads.b p1)
                {
                }

                @Override
                public void d(com.facebook.ads.b p1)
                {
                    // A new object replaces fbInterstitial here, so the next use of this path
                    // works on a fresh instance.
                    loadFbInterstitial();

                    SplashActivity.prefsEditor.putInt("AdClick", 0).apply();
                    if (action == 3) {
                        finish();
                    }else if (action == 1) {
                        openSearchInBrowser();
                    }
                }

                @Override
                public void e(com.facebook.ads.b p1)
                {
                }
            });
        }else{
            showAdThenAction(action);
        }
    }

    public void loadFbInterstitial(){

                if (fbInterstitial != null) {
                    fbInterstitial.b();
                }
                fbInterstitial = new i(this, getString(R.string.fb_int5));
                fbInterstitial.a();

    }

    public void loadAdMobInterstitial(){
        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.google_int6));

        AdRequest adRequest = new AdRequest.AdRequestBuilder().build();

        adMobInterstitial.loadAd(adRequest);
    }

    public void openSearchInBrowser(){
        String url = "https://www.google.com/search?tbs=itp%3Aclipart%2Csur%3Afc%2Cic%3Atrans&tbm=isch&sa=1&q=funny&oq=funny";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Tagging with the package name lets the browser group tabs from this app. The second
        // extra asks for a new tab.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
        intent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, true);
        try {
            startActivity(intent);
        } catch (Exception ex) {
            Logger.log("btn_start internet",ex);
            Toast.makeText(getApplicationContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {

        int Ad_Click = SplashActivity.sharedPrefs.getInt("AdClick", 0);

        Ad_Click = Ad_Click < 5 ? Ad_Click + 1 : Ad_Click;
        SplashActivity.prefsEditor.putInt("AdClick", Ad_Click).apply();
        // Back presses count toward the same limit as search clicks. On reaching 5, finishing
        // happens only from the ad path.
        if (Ad_Click == 5) {
            showInterstitialThen(3);
        }else {
            super.onBackPressed();
        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bannerView =  findViewById(R.id.adView);

        adContainer =  findViewById(R.id.native_banner_ad_container);

        // Instantiate a NativeAd object.
        nativeAd = new s(this, getResources().getString(R.string.fb_nb5));

        nativeAd.a(new r() {

            @Override
            public void a(com.facebook.ads.b ad){

                // A load callback for an object other than the one held in nativeAd falls back to
                // the banner, the same as the error callback.
                if (nativeAd == null || nativeAd != ad) {

                    adContainer.setVisibility(View.GONE);

                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.a(new AdRequest.AdRequestBuilder().build());

                }else{
                    adContainer.setVisibility(View.VISIBLE);
                    bannerView.setVisibility(View.GONE);

                    // Render the Native Ad Template
                    bindNativeAd(nativeAd);

                }
            }

            @Override
            public void b(com.facebook.ads.b ad){
            }

            @Override
            public void c(com.facebook.ads.b ad){
            }

            @Override
            public void a(com.facebook.ads.b ad, d adError){
                adContainer.setVisibility(View.GONE);

                bannerView.setVisibility(View.VISIBLE);
                bannerView.a(new AdRequest.AdRequestBuilder().build());
            }

            @Override
            public void e(com.facebook.ads.b ad){
            }
        });

        nativeAd.i();

        // Both interstitial fields are first assigned here. The click and back paths dereference
        // them without null checks.
        loadAdMobInterstitial();
        loadFbInterstitial();
    }

    @Override
    public void onDestroy() {
        if (bannerView != null) {
            bannerView.c();
        }if (fbInterstitial != null) {
            fbInterstitial.b();
        }
        if (nativeAd != null) {
            nativeAd.b();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (bannerView != null) {
            bannerView.b();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            bannerView.d();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button goes through onBackPressed, so it is counted and may trigger an
                // interstitial.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
