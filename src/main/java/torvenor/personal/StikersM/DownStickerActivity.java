/*
 * Shows the download screen with ads from two networks and puts an interstitial before two user
 * actions. A Facebook native banner fills adContainer when it loads; a load error or a mismatched
 * ad shows the AdMob banner instead. SearchClick and onBackPressed both raise the shared "AdClick"
 * counter in SplashActivity's preferences. At 5, showInterstitialThen tries the Facebook
 * interstitial, then the AdMob one, and runs the action (1 opens the search, 3 finishes) after the
 * ad closes, or at once if neither is ready. SplashActivity.sharedPrefs and prefsEditor must
 * already be set, because they are read here with no null check.
 */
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import android.support.v7.app.AppCompatActivity;
import unnamed.Logger;
import com.google.android.gms.ads.InterstitialAd;

public class DownStickerActivity extends AppCompatActivity {

    public NativeBannerAd nativeAd;
    private AdView bannerView;
    RelativeLayout adContainer;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    private InterstitialAd adMobInterstitial;

    /**
     * Builds the native banner views inside adContainer and registers them with the ad. It is
     * called from onAdLoaded, once the ad's text fields are available.
     */
    private void bindNativeAd(NativeBannerAd ad) {
        // Unregister last ad

        ad.unregisterView();

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with attachToRoot false so the container's layout params apply, then added by
        // hand on the next line.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_banner, adContainer, false);
        adContainer.addView(adView);

        // Create native UI using the ad metadata.
        RelativeLayout adChoicesContainer = (RelativeLayout) adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
        // Index 0 places the AdChoices badge before any other child of its container.
        adChoicesContainer.addView(adChoicesView, 0);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text.
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // You can use the following to specify the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the button are in the clickable list. The icon is passed as the ad's
        // icon view.
        ad.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
    }

    public void SearchClick(View view){
        int clickCount = SplashActivity.sharedPrefs.getInt("AdClick", 0);

        // The counter climbs to 5 and stays there. A stored 4 becomes 5 and shows an ad, and a
        // stored 5 stays 5. So every later click takes the interstitial path until a close
        // callback writes 0.
        clickCount = clickCount < 5 ? clickCount + 1 : clickCount;
        SplashActivity.prefsEditor.putInt("AdClick", clickCount).apply();

        if (clickCount == 5) {
            showInterstitialThen(1);
        }else {
            openSearchInBrowser();
        }

    }

    /**
     * Second stage of the chain. If the AdMob interstitial is loaded it is shown and the action
     * waits for onAdClosed. If not, the action runs at once and the counter stays at 5.
     */
    private void showAdThenAction(final int action) {
        if (adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
            // A new listener is set on each call, so it carries the action of the latest request.
            adMobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    SplashActivity.prefsEditor.putInt("AdClick", 0).apply();

                    // Reloads the same object so a fresh ad can be ready the next time the counter
                    // reaches 5.
                    adMobInterstitial.loadAd(new AdRequest.Builder().build());

                    if (action == 3) {
                        finish();
                    }else if (action == 1) {
                        openSearchInBrowser();
                    }
                }
            });
        }else{

            // Action codes other than 1 and 3 do nothing.
            if (action == 3) {
                finish();
            }else if (action == 1) {
                openSearchInBrowser();
            }
        }
    }

    /**
     * First stage of the chain: shows the Facebook interstitial when it has loaded, and runs the
     * action only after it is dismissed.
     */
    public void showInterstitialThen(final int action){

        // Both the else branch and the onError callback fall through to
        // showAdThenAction, so the action still runs.
        if (fbInterstitial.isAdLoaded()) {
            fbInterstitial.show();

            // Dismissal is where this path resets the counter and runs the bound action.
            fbInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad)
                {
                }

                @Override
                public void onError(Ad ad, AdError adError)
                {
                    showAdThenAction(action);
                }

                @Override
                public void onAdClicked(Ad ad)
                {
                }

                @Override
                public void onLoggingImpression(Ad ad)
                {
                }

                @Override
                public void onInterstitialDismissed(Ad ad)
                {
                    // Replaces the shown interstitial with a freshly loaded one. The new object
                    // has no listener until the next showInterstitialThen call.
                    loadFbInterstitial();

                    SplashActivity.prefsEditor.putInt("AdClick", 0).apply();
                    if (action == 3) {
                        finish();
                    }else if (action == 1) {
                        openSearchInBrowser();
                    }
                }

                @Override
                public void onInterstitialDisplayed(Ad ad)
                {
                }
            });
        }else{
            showAdThenAction(action);
        }
    }

    public void loadFbInterstitial(){

                // The previous instance is destroyed before the field is overwritten, so only one
                // Facebook interstitial is held at a time.
                if (fbInterstitial != null) {
                    fbInterstitial.destroy();
                }
                fbInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int5));
                fbInterstitial.loadAd();

    }

    public void loadAdMobInterstitial(){
        // Called once from onCreate. Later reloads after an ad closes reuse this object.
        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.google_int6));

        AdRequest adRequest = new AdRequest.Builder().build();

        adMobInterstitial.loadAd(adRequest);
    }

    public void openSearchInBrowser(){
        String url = "https://www.google.com/search?tbs=itp%3Aclipart%2Csur%3Afc%2Cic%3Atrans&tbm=isch&sa=1&q=funny&oq=funny";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Tags the intent with this package so the browser can tell which app sent it, and asks
        // for a new tab.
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

        int clickCount = SplashActivity.sharedPrefs.getInt("AdClick", 0);

        // Uses the same capped counter and key as SearchClick, so searches and back presses
        // together reach 5.
        clickCount = clickCount < 5 ? clickCount + 1 : clickCount;
        SplashActivity.prefsEditor.putInt("AdClick", clickCount).apply();
        if (clickCount == 5) {
            // Action 3 finishes the activity after the ad, in place of the default back behaviour.
            showInterstitialThen(3);
        }else {
            super.onBackPressed();
        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        // Needs a theme that provides an action bar, since getSupportActionBar returns null
        // otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bannerView =  findViewById(R.id.adView);

        adContainer =  findViewById(R.id.native_banner_ad_container);

        // Instantiate a NativeAd object.
        nativeAd = new NativeBannerAd(this, getResources().getString(R.string.fb_nb5));

        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onAdLoaded(Ad ad){

                // Only the ad held in the field is rendered. A different or cleared ad gets the
                // same AdMob fallback as onError.
                if (nativeAd == null || nativeAd != ad) {

                    adContainer.setVisibility(View.GONE);

                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.loadAd(new AdRequest.Builder().build());

                }else{
                    adContainer.setVisibility(View.VISIBLE);
                    bannerView.setVisibility(View.GONE);

                    // Render the Native Ad Template
                    bindNativeAd(nativeAd);

                }
            }

            @Override
            public void onAdClicked(Ad ad){
            }

            @Override
            public void onLoggingImpression(Ad ad){
            }

            @Override
            public void onError(Ad ad, AdError adError){
                adContainer.setVisibility(View.GONE);

                bannerView.setVisibility(View.VISIBLE);
                bannerView.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onMediaDownloaded(Ad ad){
            }
        });

        nativeAd.loadAd();

        // Both interstitials start loading here, so one may be ready by the time the counter
        // reaches 5.
        loadAdMobInterstitial();
        loadFbInterstitial();
    }

    @Override
    public void onDestroy() {
        // Releases the banner, the Facebook interstitial and the native ad along with the
        // activity.
        if (bannerView != null) {
            bannerView.destroy();
        }if (fbInterstitial != null) {
            fbInterstitial.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (bannerView != null) {
            bannerView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            bannerView.resume();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so it counts toward the ad counter just like the
                // back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
