/*
 * Shows the sticker packs in a three-column grid and lets the user add a pack to the messaging app
 * or open its detail screen. Packs are loaded on a background task. That task is restarted in
 * onStart, after a pack-enable result and after storage permission is granted, and it is cancelled
 * in onStop. Around navigation, a tap counter named AdClick is kept in SplashActivity's static
 * preferences and capped at 5. A counted tap that reaches 5 tries the Facebook interstitial, then
 * the Google one, then navigates directly. The activity also loads a native banner with a regular
 * banner as its fallback, and shows a rate dialog from the second launch on.
 */
package torvenor.personal.StikersM;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Browser;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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

import unnamed.MessageDialogFragment;
import unnamed.StickerImageLoader;
import unnamed.Logger;
import unnamed.StickerPack;
import unnamed.StickerPackList;
import unnamed.PackStatusChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity implements RatingBar.OnRatingBarChangeListener{
    /**
     * Created by showRateDialog; its buttons and onRatingChanged dismiss it, so they rely on the
     * dialog having been shown first.
     */
    AlertDialog rateDialog;
    View rateDialogView;
    /**
     * The launch number for this onCreate, read from the stored numRun value plus one and written
     * back before maybeShowRateDialog checks it.
     */
    int runCount;
    private PackAdapter adapter;
    private View progressView;
    private View emptyView;
    /**
     * Holds the one current load task; each restart cancels the previous task first, so a stale
     * task's result cannot overwrite a newer one.
     */
    private LoadPacksTask stickerLoadTask;
    private StickerImageLoader imageLoader;

    //inline ad
    RelativeLayout nativeBannerContainer;
    /**
     * Native banner requested in onCreate; its listener compares the loaded ad against this field
     * to decide between native display and the banner fallback.
     */
    public NativeBannerAd nativeAd;
    /**
     * Regular banner that stays hidden unless the native banner fails or reports an ad other than
     * the current one.
     */
    private AdView adView;

    /**
     * Second-choice interstitial, used by navigateTo when the Facebook one is not ready or errors.
     */
    private InterstitialAd googleInterstitialAd;
    /**
     * First-choice interstitial, recreated after each dismissal by loadFacebookInterstitial.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;

    /**
     * Unregisters the ad from any earlier views, inflates a fresh native layout into the container
     * and fills it from the ad's metadata. It then registers the layout so the ad library handles
     * clicks on the title and the call-to-action button.
     */
    private void showNativeAd(NativeBannerAd nativeAd) {
        nativeAd.unregisterView();

        LinearLayout adView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_banner, nativeBannerContainer, false);
        nativeBannerContainer.addView(adView);


        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = (RelativeLayout) adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_icon_view);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // You can use the following to specify the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
    }

    /**
     * Refuses packs that are null-stickered or have fewer stickers than
     * StikProvider.minStickerCount and shows an error dialog. Otherwise it asks the messaging app
     * to enable the pack; a missing handler becomes a toast with the exception message.
     */
    private void enableStickerPack (StickerPack stickerPack) {
        if (stickerPack.stickers == null || stickerPack.stickers.length < StikProvider.minStickerCount) {
            //if the pack has no stickers or fewer than the minimum, it will show this message
            MessageDialogFragment.newInstance(R.string.too_few_stickers, false).show(getSupportFragmentManager(), "error_dialog");
        }
        else {
            //Intent is used to start another activity
            Intent intent = new Intent();
            intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
            // The identifier, provider authority and name together tell the receiving app which
            // pack to read through this app's content provider.
            intent.putExtra("sticker_pack_id", stickerPack.getIdentifier(this));
            intent.putExtra("sticker_pack_authority", "torvenor.personal.StikersM.provider");
            intent.putExtra("sticker_pack_name", stickerPack.getName());
            try {
                // Request code 1 is the one onActivityResult handles, so the pack list is reloaded
                // when the user returns.
                this.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, ""+e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    //interstitial ad
    private void navigateTo(final int destination, final StickerPack pack) {
        // navigateTo is the fallback path: it runs when the first interstitial is skipped or its
        // onError callback fires. Destinations are 1 for DownStickerActivity, 2 for the
        // sticker detail (needs a non-null pack) and 3 for NextActivity. Any other value does
        // nothing.
        if (googleInterstitialAd.isLoaded()) {
            googleInterstitialAd.show();

            // The listener is attached after show() is called. Its onAdClosed() resets AdClick to 0,
            // queues a new request and only then navigates, so navigation waits for this callback.
            googleInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    SplashActivity.prefsEditor.putInt("AdClick", 0).apply();

                    // Reuses the same ad object so a fresh interstitial is loading for the next
                    // time the counter reaches 5.
                    googleInterstitialAd.loadAd(new AdRequest.Builder().build());

                    if (destination == 1) {
                        startActivity(new Intent(MainActivity.this, DownStickerActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else if (destination == 2) {
                        openStickerDetail(pack);
                    } else if (destination == 3) {
                        startActivity(new Intent(MainActivity.this, NextActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }
            });

        } else {
            // No Google ad is ready either, so the tap navigates immediately and AdClick stays at
            // 5; the next counted tap tries the ads again.
            if (destination == 1) {
                startActivity(new Intent(this, DownStickerActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else if (destination == 2) {
                openStickerDetail(pack);
            } else if (destination == 3) {
                startActivity(new Intent(this, NextActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

        }

    }

    /**
     * SecActivity finds the pack again from its folder's absolute path, passed under
     * SecActivity.folderExtraKey.
     */
    private void openStickerDetail (StickerPack stickerPack) {
        Intent detailIntent = new Intent(this, SecActivity.class);
        detailIntent.putExtra(SecActivity.folderExtraKey, stickerPack.folder.getAbsolutePath());
        startActivity(detailIntent);
    }

    /**
     * Opens a browser image search for transparent clipart, with a fixed query placed in both the
     * q and oq parameters.
     */
    private void openSearch() {
        String prefetchQuery = "funny";

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?tbs=itp%3Aclipart%2Csur%3Afc%2Cic%3Atrans&tbm=isch&sa=1&q=" + prefetchQuery + "&oq=" + prefetchQuery));
        // The application id lets the browser group pages opened by this app, and the new-tab flag
        // asks for a separate tab.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
        intent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, true);

        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.log("btn_start internet", e);
            Toast.makeText(getApplicationContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Click handler for the search view that forwards to the activity's openSearch.
     */
    class SearchClickListener implements View.OnClickListener {
        final MainActivity activity;

        SearchClickListener(MainActivity activity) {
            this.activity = activity;
        }


        @Override
        public void onClick(View v) {


            activity.openSearch();
        }
    }

    /**
     * Builds the rate dialog from its own layout. The rating bar reports to this activity's
     * onRatingChanged. "Don't show again" stores a flag, and "later" counts as one tap toward the
     * interstitial.
     */
    private void showRateDialog() {
        rateDialogView = LayoutInflater.from(this).inflate(R.layout.rate_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        RatingBar ratingBar = (RatingBar) rateDialogView.findViewById(R.id.ratingBar);
        Button btnDontShow = (Button) rateDialogView.findViewById(R.id.dontshowagain);
        Button btnCancel = (Button) rateDialogView.findViewById(R.id.later);
        btnDontShow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With dontshowagain set, maybeShowRateDialog skips its launch bookkeeping on
                // every later start.
                SplashActivity.sharedPrefs.edit().putBoolean("dontshowagain", true).commit();
                rateDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rateDialog.dismiss();
                int count = SplashActivity.sharedPrefs.getInt("AdClick", 0);
                // Same capped increment as the other counted taps, for example 4 becomes 5 and 5
                // stays 5; this tap shows no ad, but the next counted tap that reads 5 will.
                count = count < 5 ? ++count : count;
                SplashActivity.prefsEditor.putInt("AdClick", count).apply();

            }
        });
        ratingBar.setOnRatingBarChangeListener(this);
        builder.setView(rateDialogView);
        rateDialog = builder.create();
        rateDialog.show();
    }

    /**
     * Counts launches while the dialog is still allowed and records the first launch time once. It
     * shows the dialog once the count reaches 2.
     */
    private void maybeShowRateDialog() {
        if (runCount >= 1) {
            if (!SplashActivity.sharedPrefs.getBoolean("dontshowagain", false)) {
                // launch_count is incremented through the shared editor here but only written by
                // the commit at the end of this block.
                long launchCount = SplashActivity.sharedPrefs.getLong("launch_count", 0) + 1;
                SplashActivity.prefsEditor.putLong("launch_count", launchCount);
                Long dateFirstLaunch = SplashActivity.sharedPrefs.getLong("date_firstlaunch", 0);
                // A zero stored time means no first launch has been recorded yet, so this launch
                // becomes the first.
                if (dateFirstLaunch == 0) {
                    dateFirstLaunch = System.currentTimeMillis();
                    SplashActivity.prefsEditor.putLong("date_firstlaunch", dateFirstLaunch);
                }
                // The added delay is zero, so only the count matters: the first launch stores 1
                // and shows nothing, and the second stores 2 and shows the dialog.
                if (launchCount >= 2 && System.currentTimeMillis() >= dateFirstLaunch + ((long) 0)) {
                    showRateDialog();
                }
                // commit writes launch_count and date_firstlaunch synchronously in one step.
                SplashActivity.prefsEditor.commit();
            }
        }
    }

    //interstitial ad
    public void showAdThenNavigate(final int destination, final StickerPack pack) {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();

            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // onInterstitialDismissed is the only callback that resets AdClick to 0. Until it fires, the
                    // counter stays at 5 and every counted tap comes back here.
                    loadFacebookInterstitial();
                    SplashActivity.prefsEditor.putInt("AdClick", 0).apply();

                    if (destination == 1){
                        startActivity(new Intent(MainActivity.this, DownStickerActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else if (destination == 2){
                        openStickerDetail(pack);
                    } else if (destination == 3) {
                        startActivity(new Intent(MainActivity.this, NextActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    // onError falls back to the other interstitial, or straight navigation, through
                    // navigateTo.
                    navigateTo(destination, pack);
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }
            });

        } else {
            // Facebook ad still loading or failed, so the Google interstitial or plain navigation
            // decides.
            navigateTo(destination, pack);
        }
    }

    //interstitial ad
    public void loadFacebookInterstitial() {
        // Creates a new instance each time, destroying and replacing the one just used, so the next
        // show has its own object.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int3));
        // Loading is asynchronous; until it completes, isAdLoaded is false and showAdThenNavigate
        // falls through to navigateTo.
        interstitialAd.loadAd();

    }

    //interstitial ad
    public void loadGoogleInterstitial() {
        // Called once from onCreate; afterwards navigateTo reloads this same object rather than
        // creating a new one.
        googleInterstitialAd = new InterstitialAd(this);
        googleInterstitialAd.setAdUnitId(getString(R.string.google_int3));

        AdRequest adRequest = new AdRequest.Builder().build();
        googleInterstitialAd.loadAd(adRequest);

    }

    //rate the app
    public void rateApp(){
        try{
            // Tries the store app's market scheme first; if no app handles it, the same listing
            // opens as a web page.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(rateIntent);
        }catch (ActivityNotFoundException e){
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(rateIntent);
        }
    }
    //our developer's page
    public void openDeveloperPage(){
        try{
            // Same two-step launch as rateApp: the store app's publisher search first, then the
            // web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Publisher")));
        }catch (ActivityNotFoundException e){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Example+Publisher")));
        }
    }
    //share this application to your friends
    public void shareApp(){
        // Sends a plain-text message containing this app's store link to whichever app the system
        // picks for ACTION_SEND.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Create your Own Stickers for Whatsapp Messanger. \nGet this fabulous app \"Personal Sticker Maker\" at: https://play.google.com/store/apps/details?id=" + getPackageName());
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //enable packs and validate using whatsapp intents
        switch (requestCode) {
            case 1:
                // A cancel with data only logs validation_error. Every other outcome reloads the
                // packs so the "added" state is refreshed.
                if (resultCode == RESULT_CANCELED && data != null) {
                    String validationError = data.getStringExtra("validation_error");
                    if (validationError != null) {
                        Logger.log("Validation failed:" + validationError);
                    }
                } else {
                    if (stickerLoadTask != null) {
                        stickerLoadTask.cancel(true);
                    }
                    stickerLoadTask = new LoadPacksTask(this);
                    stickerLoadTask.execute();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //show interstitial ad
        int count = SplashActivity.sharedPrefs.getInt("AdClick", 0);
        count = count < 5 ? ++count : count;

        SplashActivity.prefsEditor.putInt("AdClick", count).apply();

        if (count == 5) {
            showAdThenNavigate(3, null);
        } else {
            startActivity(new Intent(MainActivity.this, NextActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_list);
        //for marshmallow and above, ask permission before using any operation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                // The answer arrives in onRequestPermissionsResult, which starts a pack load if
                // access was granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }

        //intializing shared pref
        if (SplashActivity.sharedPrefs == null) {
            SplashActivity.sharedPrefs = getSharedPreferences("Prefs", MODE_PRIVATE);
            SplashActivity.prefsEditor = SplashActivity.sharedPrefs.edit();
        }
        adView = (AdView) findViewById(R.id.adView);

        // inline ad
        //two type of ads banner and inline adds
        nativeBannerContainer = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
        nativeAd = new NativeBannerAd(this, getResources().getString(R.string.fb_nb3));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // A callback for an object other than the current native ad is treated like a
                // failure and switches to the banner.
                if (nativeAd == null || nativeAd != ad) {
                    nativeBannerContainer.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    return;
                }
                nativeBannerContainer.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);
                showNativeAd(nativeAd);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // onError uses the same banner fallback.
                nativeBannerContainer.setVisibility(View.GONE);
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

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
        nativeAd.loadAd();


        //interstitial add 
        loadGoogleInterstitial();
        loadFacebookInterstitial();

        //action bar setup
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        imageLoader = new StickerImageLoader(getResources().getDimensionPixelSize(R.dimen.sticker_item_in_pack_list));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        // Three packs per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PackAdapter(this);
        recyclerView.setAdapter(adapter);
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        findViewById(R.id.search).setOnClickListener(new SearchClickListener(this));

        // numRun is written with commit so the new count is stored before maybeShowRateDialog
        // runs.
        runCount = SplashActivity.sharedPrefs.getInt("numRun", 0);
        runCount++;
        SplashActivity.sharedPrefs.edit().putInt("numRun", runCount).commit();
        maybeShowRateDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search menu item uses the shared tap counter; at 5 it routes through the ad path to
        // DownStickerActivity, otherwise it opens that screen directly.
        if (item.getItemId() == R.id.search_stickers){
            //show ad
            int clickCount = SplashActivity.sharedPrefs.getInt("AdClick", 0);
            clickCount = clickCount < 5 ? ++clickCount : clickCount;

            SplashActivity.prefsEditor.putInt("AdClick", clickCount).apply();

            if (clickCount == 5) {
                showAdThenNavigate(1, null);
            } else {
                startActivity(new Intent(MainActivity.this, DownStickerActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            return true;
        }
        if (item.getItemId() == R.id.action_rate) {
            rateApp();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            shareApp();
            return true;
        } else if (item.getItemId() == R.id.action_privacy) {
            openPrivacyPage();
            return true;
        } else if (item.getItemId() == R.id.action_more) {
            openDeveloperPage();
            return true;
        }else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Pausing the banner with the activity and resuming it in onResume keeps it from
        // refreshing while off screen.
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

    /**
     * Records that a rating was given. A rating of 3.5 is below 4, so it swaps in the bad-rating
     * text and schedules the dialog to close after 3 seconds with dontshowagain set. A rating of
     * 4.0 opens the store, sets dontshowagain and finishes this activity.
     */
    public void onRatingChanged(RatingBar ratingBar, float rateChangeValue, boolean fromUser) {
        SplashActivity.sharedPrefs.edit().putString("rating_status", "rateok").commit();
        if (rateChangeValue < 4) {
            ((TextView) this.rateDialogView.findViewById(R.id.tvContent)).setText(getString(R.string.rating_bad));
            Handler handler = new Handler();
            Runnable runnable_close = new Runnable() {
                public void run() {
                    SplashActivity.sharedPrefs.edit().putBoolean("dontshowagain", true).commit();
                    rateDialog.dismiss();
                }
            };
            // The close runnable is queued on the main thread's handler, so the dismissal happens
            // about 3000 ms of uptime later.
            handler.postAtTime(runnable_close, SystemClock.uptimeMillis() + 3000);
            handler.postDelayed(runnable_close, 3000);
            return;
        }
        // The store is opened before this activity finishes, so the user lands on the listing.
        rateApp();
        SplashActivity.sharedPrefs.edit().putBoolean("dontshowagain", true).commit();
        finish();
        rateDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //load the packs from the asset
            if (stickerLoadTask != null) {
                stickerLoadTask.cancel(true);
            }
            stickerLoadTask = new LoadPacksTask(this);
            stickerLoadTask.execute();
        } else {
            MessageDialogFragment.newInstance(R.string.request_permission, false).show(getSupportFragmentManager(), "error_dialog");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (stickerLoadTask != null) {
            stickerLoadTask.cancel(true);
        }
        stickerLoadTask = new LoadPacksTask(this);
        stickerLoadTask.execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (stickerLoadTask != null) {
            stickerLoadTask.cancel(true);
            stickerLoadTask = null;
        }
    }

    //privacy policy page
    public void openPrivacyPage(){
        // Opens a fixed store URL in whatever app handles ACTION_VIEW for it.
        String privacyLink = "http://play.google.com/store/apps/developer?id=Example+Publisher";

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyLink)));
    }

    /**
     * Loads packs on a background thread through loadPacks and hands the result to showPacks on
     * the main thread. It reaches the adapter and views through the activity it was given.
     */
    class LoadPacksTask extends AsyncTask<Void, Void, StickerPackList> {
        final MainActivity activity;

        LoadPacksTask(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Only packs with an icon are checked for their added state; other packs keep whatever
         * alreadyAdded value they already had.
         */
        protected StickerPackList loadPacks(Void... params) {
            StickerPackList packs = new StickerPackList();
            for (StickerPack stickerPack : packs.packs) {
                if (stickerPack.findIcon(activity.getApplicationContext()) != null) {
                    //packs with an icon get their added state checked
                    stickerPack.alreadyAdded = PackStatusChecker.isPackAdded(activity.getApplicationContext(), stickerPack.getIdentifier(activity.getApplicationContext()));
                }
            }
            return packs;
        }

        /**
         * Replaces the adapter's list, hides the spinner, and shows the empty view only when the
         * list has zero packs.
         */
        protected void showPacks(StickerPackList packs) {
            activity.adapter.setPacks(packs);
            activity.progressView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(packs.size() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        protected StickerPackList doInBackground(Void... params) {
            return loadPacks(params);
        }

        @Override
        protected void onPostExecute(StickerPackList packs) {
            super.onPostExecute(packs);
            showPacks(packs);
        }
    }

    /**
     * Caches the row's views once so bind only sets data and listeners.
     */
    class PackViewHolder extends RecyclerView.ViewHolder {
        View addButton;
        View addedIcon;
        ImageView iconView;
        TextView infoView;
        TextView titleView;


        PackViewHolder(MainActivity activity, View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            infoView = (TextView) itemView.findViewById(R.id.info);
            addButton = itemView.findViewById(R.id.add);
            addedIcon = itemView.findViewById(R.id.added);
            iconView = (ImageView) itemView.findViewById(R.id.icons);
        }

        /**
         * Fills a row from the pack. The folder name is the title and a plural-aware count is the
         * info line. The add button and the added icon reflect alreadyAdded, and the row itself is
         * wired to the counted-tap logic.
         */
        void bind(final StickerPack pack) {
            titleView.setText(pack.folder.getName());
            infoView.setText(infoView.getResources().getQuantityString(R.plurals.stickers_count, pack.getStickerCount(), pack.getStickerCount()));
            // Loads at most the first sticker as the row icon: a count of 12 gives end 1, and a
            // count of 0 gives end 0, which skips loading.
            int end = Math.min(1, pack.getStickerCount());
            for (int i = 0; i < end; i++) {
                imageLoader.load(pack.getSticker(i), iconView);
            }
            // Listeners are set on every bind because recycled holders would otherwise act on the
            // pack they showed before.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enableStickerPack(pack);
                }
            });

            // INVISIBLE keeps the add button's space so the row layout does not shift between
            // added and not-added packs.
            if (pack.alreadyAdded) {
                addButton.setVisibility(View.INVISIBLE);
                addedIcon.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.VISIBLE);
                addedIcon.setVisibility(View.GONE);
            }

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //show ad
                    int clickCount = SplashActivity.sharedPrefs.getInt("AdClick", 0);
                    clickCount = clickCount < 5 ? ++clickCount : clickCount;

                    SplashActivity.prefsEditor.putInt("AdClick", clickCount).apply();

                    // At 5 the tap goes through the ad path to the detail screen; below 5 it opens
                    // the detail screen directly.
                    if (clickCount == 5) {
                        showAdThenNavigate(2, pack);
                    } else {
                        openStickerDetail(pack);
                    }
                }
            });
        }
    }

    /**
     * Grid adapter backed by the most recent StickerPackList from a load task.
     */
    public class PackAdapter extends RecyclerView.Adapter<PackViewHolder> {
        final MainActivity activity;
        StickerPackList packs;

        public PackAdapter(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Replaces the whole list and then calls notifyDataSetChanged().
         */
        void setPacks(StickerPackList packs) {
            this.packs = packs;
            notifyDataSetChanged();
        }


        @Override
        public int getItemCount() {
            // Reports zero rows until setPacks runs, so nothing is bound against a null list.
            return packs == null ? 0 : packs.size();
        }

        public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPackHolder(parent, viewType);
        }

        public void onBindViewHolder(PackViewHolder holder, int position) {
            bindPackHolder(holder, position);
        }

        public PackViewHolder createPackHolder(ViewGroup parent, int viewType) {
            return new PackViewHolder(activity, activity.getLayoutInflater().inflate(R.layout.second_list_item, parent, false));
        }

        public void bindPackHolder(PackViewHolder holder, int position) {
            holder.bind(packs.get(position));
        }
    }
}
