/*
 * Serves as the start menu. It copies eight bundled sticker images to the shared Download folder,
 * shows a banner ad, and sends the user to the sticker, tips, exit, store and share screens. A
 * Facebook native banner is tried first, and a Google banner replaces it when the native ad fails
 * or a different ad arrives. Start and Tips clicks add to one counter, stored under "AdClick" in
 * SplashActivity.sharedPrefs. On the fifth counted click an interstitial is shown first, Facebook
 * before Google, and navigation waits until it closes. Both interstitials start loading in
 * onCreate so one may be ready by then.
 */
package torvenor.personal.StikersM;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.MessageDialogFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public class NextActivity extends AppCompatActivity {
    /**
     * Facebook interstitial. loadFacebookInterstitial replaces it after destroying the old
     * instance, and showInterstitialThen tries it before the Google one.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;
    private InterstitialAd googleInterstitial;
    /**
     * Google banner, shown only as the fallback when the native banner fails. It is paused,
     * resumed and destroyed along with the activity.
     */
    private AdView adView;
    public NativeBannerAd nativeBannerAd;
    /**
     * Holds the inflated native banner; it is hidden whenever the Google banner is shown instead.
     */
    RelativeLayout bannerContainer;

    /**
     * Fills the native banner layout from the loaded ad and adds it to bannerContainer.
     * unregisterView first drops any earlier registration of this ad. The layout is inflated with
     * attachToRoot false and then added by hand. Only the title and the call-to-action button are
     * registered as clickable, with the icon view as the ad's media view.
     */
    private void renderNativeBanner(NativeBannerAd ad) {
        ad.unregisterView();
        LayoutInflater layoutInflater = LayoutInflater.from(NextActivity.this);
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.native_banner, bannerContainer, false);
        bannerContainer.addView(layout);
        RelativeLayout adChoicesContainer = layout.findViewById(R.id.ad_choices_container);
        AdChoicesView adOptionsView = new AdChoicesView(NextActivity.this, ad, true);
        adChoicesContainer.addView(adOptionsView, 0);
        TextView nativeAdTitle = layout.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = layout.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = layout.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = layout.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = layout.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(
                ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        ad.registerViewForInteraction(layout, nativeAdIconView, clickableViews);
    }

    /**
     * Copies until read returns -1, writing only the bytes read in each pass; a 2500-byte asset is
     * written as 1024, 1024 and then 452 bytes. Neither stream is closed here, because the caller
     * owns both.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        int read;
        byte[] buffer = new byte[1024];
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // From Android 6 (M), storage access is granted at run time. Without it, the copy waits
        // for onRequestPermissionsResult with request code 1. Older versions hold the permission
        // from install and copy at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(NextActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            copyStickerAssets();
        }
        // When the shared preferences are still null here, they are created now, so the click
        // counters below never read a null field.
        if (SplashActivity.sharedPrefs == null) {
            SplashActivity.sharedPrefs = getSharedPreferences("Prefs", MODE_PRIVATE);
            SplashActivity.prefsEditor = SplashActivity.sharedPrefs.edit();
        }

        adView = (AdView) findViewById(R.id.adView);
        bannerContainer = findViewById(R.id.native_banner_ad_container);

        nativeBannerAd = new NativeBannerAd(NextActivity.this, getResources().getString(R.string.fb_nb1));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Only the ad held in nativeBannerAd is rendered. Any other ad, or a cleared
                // field, falls back to the Google banner exactly as onError does.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    bannerContainer.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    return;
                }
                // Banner ad is loaded and ready to be displayed

                bannerContainer.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);
                renderNativeBanner(nativeBannerAd);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                bannerContainer.setVisibility(View.GONE);
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        nativeBannerAd.loadAd();

        // Both interstitials start loading now, so one of them may be ready by the fifth counted
        // click.
        loadGoogleInterstitial();
        loadFacebookInterstitial();
    }

    /**
     * Destroys the previous Facebook interstitial before creating the next one, so each call
     * leaves a single live instance. It runs again after every dismissal to have the next ad
     * ready.
     */
    public void loadFacebookInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int1));
        interstitialAd.loadAd();
    }

    /**
     * Builds a new Google interstitial on each call. After a shown ad closes, navigateAfterAd
     * reloads this same instance instead of calling here.
     */
    public void loadGoogleInterstitial() {
        googleInterstitial = new InterstitialAd(this);
        googleInterstitial.setAdUnitId(getString(R.string.google_int1));
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        googleInterstitial.loadAd(adRequestInterstitial);
    }

    // Copies the bundled sticker images into the Download folder
    private void copyStickerAssets() {
        AssetManager assetManager = getAssets();
        // Copies str0.png through str7.png, eight files in all. A failure on one file is logged
        // and the loop goes on to the next.
        for (int i = 0; i < 8; ++i) {
            String filen = "str" + String.valueOf(i) + ".png";
            // Both streams are closed also when opening the output or copying throws.
            try (InputStream istr = assetManager.open(filen)) {
                String extr = Environment.getExternalStorageDirectory().getAbsolutePath();
                String fname = "/Download/";
                // The target is the external storage root plus /Download/strN.png.
                // FileOutputStream overwrites an existing file of that name.
                File fil = new File(extr + fname, filen);
                try (OutputStream ostr = new FileOutputStream(fil)) {
                    copyStream(istr, ostr);
                    ostr.flush();
                }
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filen, e);
            }
        }
    }

    /**
     * Runs when the Facebook interstitial is not loaded or reports an error. It shows the Google
     * interstitial and navigates once that closes, or navigates at once when none is loaded.
     * whereTo 1 opens MainActivity, 2 opens StepsActivity, and any other value opens nothing.
     */
    private void navigateAfterAd(final int whereTo) {
        if (googleInterstitial.isLoaded()) {
            googleInterstitial.show();
            googleInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Resetting to 0 starts the next count of five. Reloading the same instance
                    // lets a later fifth click show an ad again.
                    SplashActivity.prefsEditor.putInt("AdClick", 0).apply();
                    googleInterstitial.loadAd(new AdRequest.Builder().build());
                    if (whereTo == 1) {
                        startActivity(new Intent(NextActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else if (whereTo == 2) {
                        startActivity(new Intent(NextActivity.this, StepsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }
            });
        } else {
            // No ad was shown, so the counter is not reset and stays at 5. The next Start or Tips
            // click therefore tries an interstitial again.
            if (whereTo == 1) {
                startActivity(new Intent(NextActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else if (whereTo == 2) {
                startActivity(new Intent(NextActivity.this, StepsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

    /**
     * Opens the publisher search in the Play Store app through the market scheme. When no app
     * handles that scheme, the same listing opens as a web page instead.
     */
    public void MoreClick(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "Sample+Publisher")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + "Sample+Publisher")));
        }
    }

    /**
     * The store page is built from getPackageName, so it follows the installed application id.
     */
    public void RateClick(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Sends a plain-text invitation with this app's store link to any app that accepts ACTION_SEND
     * with text/plain.
     */
    public void ShareClick(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Create your Own Stickers for Whatsapp Messanger. \nGet this fabulous app " + "\"Personal Sticker Maker\" https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void StartClick(View view) {
        // Every fifth click goes through an interstitial ad
        int click = SplashActivity.sharedPrefs.getInt("AdClick", 0);
        // The counter is capped at 5. A stored 3 becomes 4 and navigates directly. A stored 4
        // becomes 5 and tries an ad. A stored 5 stays 5 until an ad closes and resets it.
        if (click < 5) {
            click += 1;
        }
        SplashActivity.prefsEditor.putInt("AdClick", click).apply();
        if (click == 5) {
            showInterstitialThen(1);
        } else {
            startActivity(new Intent(NextActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    /**
     * Counts the same way as StartClick under the same key, so both buttons feed one count; the
     * add, Back and Up actions of SecActivity also use this key. The target here is StepsActivity,
     * code 2.
     */
    public void TipsClick(View view) {
        int click = SplashActivity.sharedPrefs.getInt("AdClick", 0);
        if (click < 5) {
            click += 1;
        }
        SplashActivity.prefsEditor.putInt("AdClick", click).apply();
        if (click == 5) {
            showInterstitialThen(2);
        } else {
            startActivity(new Intent(NextActivity.this, StepsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    // Shows the Facebook interstitial if loaded, otherwise falls back to the Google one
    public void showInterstitialThen(final int whereTo) {
        // The listener is attached right after show. Dismissing the ad reloads it, resets the
        // counter and navigates by whereTo, while an error hands over to the Google ad through
        // navigateAfterAd.
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    navigateAfterAd(whereTo);
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    loadFacebookInterstitial();
                    SplashActivity.prefsEditor.putInt("AdClick", 0).apply();
                    if (whereTo == 1) {
                        startActivity(new Intent(NextActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else if (whereTo == 2) {
                        startActivity(new Intent(NextActivity.this, StepsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
        } else {
            navigateAfterAd(whereTo);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since onCreate asks for one permission. If the
        // permission is denied or the result array is empty, a dialog with
        // R.string.request_permission is shown and nothing is copied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            copyStickerAssets();
        } else {
            MessageDialogFragment.newInstance(R.string.request_permission, false).show(getSupportFragmentManager(), "error_dialog");
        }
    }

    /**
     * Back never calls super here. It opens ExitActivity with CLEAR_TOP instead of finishing this
     * screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(NextActivity.this, ExitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        // The banner pauses before super.onPause and resumes after super.onResume, mirroring the
        // order of the lifecycle.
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

    @Override
    public void onDestroy() {
        // Each ad object is null-checked before destroy, and all of them are released before
        // super.onDestroy.
        if (adView != null) {
            adView.destroy();
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
