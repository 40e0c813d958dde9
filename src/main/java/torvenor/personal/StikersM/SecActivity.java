/*
 * Shows the stickers of one pack folder in a grid and lets the user add the pack to WhatsApp. The
 * folder path arrives in the "folder" extra. Each time the activity starts, LoadPackTask builds
 * the pack off the main thread and hands it to StickerAdapter. It then enables the add button, or
 * hides it if the pack is already added. The add button, Back and Up each count toward the shared
 * "AdClick" counter, and the fifth count shows a Facebook or Google interstitial before the action
 * runs. Banner ads follow a native-first, Google-fallback scheme.
 */
package torvenor.personal.StikersM;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.MessageDialogFragment;
import unnamed.PackStatusChecker;
import unnamed.StickerImageLoader;
import unnamed.StickerImageView;
import unnamed.StickerPack;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public class SecActivity extends AppCompatActivity {
    /**
     * Intent extra key whose value is the pack folder path. Both the action bar title and
     * LoadPackTask build a File from it, so the extra must be present.
     */
    public static String folderExtraKey = "folder";
    private AdView adView;
    public NativeBannerAd nativeBannerAd;
    RelativeLayout bannerContainer;
    private com.facebook.ads.InterstitialAd interstitialAd;
    private InterstitialAd googleInterstitial;
    /**
     * Loads sticker images at the item size dimension. StickerAdapter reaches it through its
     * activity reference.
     */
    private StickerImageLoader imageLoader;
    private StickerAdapter adapter;
    private View addButton;
    private View progressView;
    /**
     * The load started in onStart. onStop cancels and clears it, so a stopped activity gets no
     * result.
     */
    private LoadPackTask loadTask;

    /**
     * Inflates the native banner into bannerContainer and fills it from the ad. The AdChoices view
     * goes first in its container, and only the title and call-to-action button are registered as
     * clickable.
     */
    private void renderNativeBanner(NativeBannerAd ad) {
        ad.unregisterView();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.native_banner, bannerContainer, false);
        bannerContainer.addView(layout);
        RelativeLayout adChoicesContainer = layout.findViewById(R.id.ad_choices_container);
        AdChoicesView adOptionsView = new AdChoicesView(SecActivity.this, ad, true);
        adChoicesContainer.addView(adOptionsView, 0);
        TextView nativeAdTitle = layout.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = layout.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = layout.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = layout.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = layout.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        // Creates the shared preferences when they are still null, since the click counters in
        // this screen read them.
        if (SplashActivity.sharedPrefs == null) {
            SplashActivity.sharedPrefs = getSharedPreferences("Prefs", MODE_PRIVATE);
            SplashActivity.prefsEditor = SplashActivity.sharedPrefs.edit();
        }

        adView = (AdView) findViewById(R.id.adView);
        bannerContainer = findViewById(R.id.native_banner_ad_container);

        nativeBannerAd = new NativeBannerAd(SecActivity.this, getResources().getString(R.string.fb_nb4));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Only the ad held in nativeBannerAd is rendered; any other ad falls back to the
                // Google banner, as onError does.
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

        loadGoogleInterstitial();
        loadFacebookInterstitial();
        // Sized by the same dimension that sets the grid column width below.
        imageLoader = new StickerImageLoader(getResources().getDimensionPixelSize(R.dimen.sticker_item_in_pack_details));
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        final GridLayoutManager layoutManager;
        // Three columns serve as the starting count until the first layout reports the real width.
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // Fit as many columns as the list width allows
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Integer division by the item size: a 1080 px wide list with 240 px items
                        // gets 4 columns, and 120 px are left over. The listener stays registered,
                        // so the count is recomputed on every layout pass.
                        layoutManager.setSpanCount(
                                recyclerView.getWidth() / recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_item_in_pack_details));
                    }
                });
        adapter = new StickerAdapter(this);
        recyclerView.setAdapter(adapter);
        addButton = this.findViewById(R.id.add);
        // The button stays disabled until showPack has a pack, so it cannot reach addToWhatsApp
        // before loading ends.
        addButton.setEnabled(false);
        addButton.setOnClickListener(new AddClickListener());
        progressView = this.findViewById(R.id.progress);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is the last element of the folder path. showPack sets it again and adds
            // the sticker count as a subtitle.
            actionBar.setTitle(new File(getIntent().getStringExtra(folderExtraKey)).getName());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void loadFacebookInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int4));
        interstitialAd.loadAd();
    }

    public void loadGoogleInterstitial() {
        googleInterstitial = new InterstitialAd(this);
        googleInterstitial.setAdUnitId(getString(R.string.google_int4));
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        googleInterstitial.loadAd(adRequestInterstitial);
    }

    /**
     * Runs when the Facebook interstitial is not loaded or reports an error. whereTo 1 runs
     * addToWhatsApp and 3 finishes the activity, either after the Google ad closes or at once when
     * none is loaded. Other codes do nothing. The counter is reset only in onAdClosed, so without
     * a shown ad it stays at 5 and the next counted action tries again.
     */
    private void navigateAfterAd(final int whereTo) {
        if (googleInterstitial.isLoaded()) {
            googleInterstitial.show();
            googleInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    SplashActivity.prefsEditor.putInt("AdClick", 0).apply();
                    googleInterstitial.loadAd(new AdRequest.Builder().build());
                    if (whereTo == 1) {
                        addToWhatsApp();
                    } else if (whereTo == 3) {
                        finish();
                    }
                }
            });
        } else {
            if (whereTo == 1) {
                addToWhatsApp();
            } else if (whereTo == 3) {
                finish();
            }
        }
    }

    // Shows the Facebook interstitial if loaded, otherwise falls back to the Google one
    public void showInterstitialThen(final int whereTo) {
        // Tries the Facebook ad first. Dismissing it reloads the ad, resets the counter and runs
        // the action for whereTo, while an error falls back to navigateAfterAd.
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
                        addToWhatsApp();
                    } else if (whereTo == 3) {
                        finish();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the WhatsApp enable request from addToWhatsApp. On success the
        // activity closes. On cancel, the result may carry a "validation_error" extra, which is
        // logged. Other codes are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    finish();
                } else if (resultCode == RESULT_CANCELED && data != null) {
                    final String validationError = data.getStringExtra("validation_error");
                    if (validationError != null) {
                        Logger.log("Validation failed:" + validationError);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is counted like the add button. On the fifth count it waits for an interstitial
        // with code 3, which then calls finish instead of super.onBackPressed.
        int click = SplashActivity.sharedPrefs.getInt("AdClick", 0);
        if (click < 5) {
            click += 1;
        }
        SplashActivity.prefsEditor.putInt("AdClick", click).apply();
        if (click == 5) {
            showInterstitialThen(3);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The Up arrow goes through onBackPressed, so it counts toward the ad the same way.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The pack is rebuilt on every start, so changes made to the folder while the activity was
        // stopped show on return.
        loadTask = new LoadPackTask(this, new File(getIntent().getStringExtra(folderExtraKey)));
        loadTask.execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadTask != null) {
            // cancel(true) may interrupt the background build. A cancelled AsyncTask does not call
            // onPostExecute, so showPack never runs on a stopped activity.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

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

    @Override
    public void onDestroy() {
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

    /**
     * Holds one sticker ImageView that serves as the whole grid item, padded on all sides by the
     * pack-details padding dimension.
     */
    class PackHolder extends RecyclerView.ViewHolder {
        final SecActivity activity;

        PackHolder(SecActivity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            final int padding = itemView.getResources().getDimensionPixelSize(R.dimen.sticker_item_padding_in_pack_details);
            itemView.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Does nothing until a pack is loaded. It sends the pack id, the provider authority and the
     * pack name to WhatsApp's enable action, and the result returns to onActivityResult with code
     * 1. If no app handles the action, the exception message is shown in a long toast.
     */
    private void addToWhatsApp() {
        if (adapter.packData == null) {
            return;
        }
        // A pack with no stickers or fewer than minStickerCount is not sent; an error dialog is shown instead.
        if (adapter.packData.stickers == null || adapter.packData.stickers.length < StikProvider.minStickerCount) {
            MessageDialogFragment.newInstance(R.string.too_few_stickers, false)
                    .show(getSupportFragmentManager(), "error_dialog");
            return;
        }
        final Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", adapter.packData.getIdentifier(this));
        // Names the content provider authority through which WhatsApp reads this pack's stickers.
        intent.putExtra("sticker_pack_authority", "torvenor.personal.StikersM.provider");
        intent.putExtra("sticker_pack_name", adapter.packData.getName());
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(SecActivity.this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the stickers of the loaded pack and stays empty until setPackData supplies one.
     * Creating a holder passes through createHolder and buildHolder, which make a bare
     * StickerImageView rather than inflating a layout.
     */
    public class StickerAdapter extends RecyclerView.Adapter {
        final SecActivity activity;
        StickerPack packData;

        public StickerAdapter(SecActivity activity) {
            this.activity = activity;
        }

        void setPackData(StickerPack packData) {
            this.packData = packData;
            // notifyDataSetChanged redraws the whole grid, since a new pack can differ in both
            // size and content.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Reports zero items before loading, so the grid stays empty behind the progress view.
            return packData == null ? 0 : packData.getStickerCount();
        }

        public void bindSticker(PackHolder holder, int i) {
            // The holder's root view is the ImageView built in buildHolder, which is why the cast
            // holds.
            activity.imageLoader.load(packData.getSticker(i), (ImageView) holder.itemView);
        }

        public PackHolder buildHolder(ViewGroup viewGroup, int viewType) {
            ImageView iv = new StickerImageView(viewGroup.getContext());
            return new PackHolder(activity, iv);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSticker((PackHolder) holder, position);
        }

        public PackHolder createHolder(ViewGroup viewGroup, int viewType) {
            return buildHolder(viewGroup, viewType);
        }
    }

    /**
     * Counts the add click toward the shared counter. On the fifth count it shows an interstitial
     * with code 1 and adds the pack afterwards; otherwise it adds the pack at once.
     */
    class AddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int click = SplashActivity.sharedPrefs.getInt("AdClick", 0);
            if (click < 5) {
                click += 1;
            }
            SplashActivity.prefsEditor.putInt("AdClick", click).apply();
            if (click == 5) {
                showInterstitialThen(1);
            } else {
                addToWhatsApp();
            }
        }
    }

    /**
     * doInBackground passes through runBuildPack to buildPack on a worker thread. onPostExecute
     * passes through onPackLoaded to showPack on the main thread, where the views may be changed.
     */
    class LoadPackTask extends AsyncTask<Void, Void, StickerPack> {
        final SecActivity activity;
        final File folder;

        LoadPackTask(SecActivity activity, File folder) {
            this.activity = activity;
            this.folder = folder;
        }

        /**
         * Builds the pack from the folder, then asks PackStatusChecker, with the application
         * context, whether a pack with its identifier is already added.
         */
        protected StickerPack buildPack(Void... params) {
            final StickerPack pack = new StickerPack(folder);
            pack.alreadyAdded = PackStatusChecker.isPackAdded(activity.getApplicationContext(), pack.getIdentifier(activity.getApplicationContext()));
            return pack;
        }

        protected void onPackLoaded(StickerPack pack) {
            super.onPostExecute(pack);
            showPack(pack);
        }

        /**
         * Hides the progress view and enables the add button, but hides that button if the pack is
         * already added. The subtitle uses the stickers_count plural, so the count picks the word
         * form and also fills in the number.
         */
        protected void showPack(StickerPack pack) {
            adapter.setPackData(pack);
            progressView.setVisibility(View.GONE);
            addButton.setEnabled(true);
            addButton.setVisibility(pack.alreadyAdded ? View.GONE : View.VISIBLE);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(folder.getName());
                actionBar.setSubtitle(activity.getResources().getQuantityString(R.plurals.stickers_count, pack.getStickerCount(), pack.getStickerCount()));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        @Override
        protected StickerPack doInBackground(Void... params) {
            return runBuildPack(params);
        }

        protected StickerPack runBuildPack(Void[] params) {
            return buildPack(params);
        }

        @Override
        protected void onPostExecute(StickerPack pack) {
            onPackLoaded(pack);
        }
    }
}
