/*
 * Offers two ways forward, a live option and picking an audio file, and both lead to MainActivity
 * after an optional interstitial ad. A picked content uri is turned into a filesystem path by
 * getPath and stored in the static mRecordFile, and From_SD records which way was taken. On each
 * resume, stored flags decide whether ads load: removed ads or no connection hide the ad area, a
 * consent flow may run first, and an installer flag must also be set before native and
 * interstitial ads are requested. OnNextClick tells BackScreen where to go once the interstitial
 * closes or is skipped: 1 opens MainActivity, 0 finishes this screen.
 */
package com.evmetix.voice.changer.effect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.zenbeza.voicechanger.MainActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.net.URISyntaxException;

public class App_Selection_Activity extends Activity {

    /**
     * Static, so it outlives this instance; set to true as soon as a pick result arrives and back
     * to false by the live option.
     */
    public static boolean From_SD = false;
    /**
     * Assigned on each successful pick result, and becomes null when getPath cannot resolve the
     * uri; the live option leaves it unchanged.
     */
    public static String mRecordFile;


    /**
     * Created only in LoadAd; while it is null or still loading, ShowInterstitialAd goes straight
     * to BackScreen.
     */
    InterstitialAd admob_interstitial;
    RelativeLayout rel_native_ad;
    AdRequest interstitial_adRequest;
    AdRequest native_ad_request;
    /**
     * Last native ad bound to the view, kept so onPause and onDestroy can destroy it.
     */
    UnifiedNativeAd unified_native_ad;



    RelativeLayout rel_live, rel_audio_pic;
    /**
     * Static reference to the most recently resumed instance, which the consent flow receives as
     * its second argument.
     */
    public static Activity activity;
    /**
     * Destination for BackScreen, 1 for MainActivity and 0 for leaving this screen; it is set
     * before the interstitial is shown because the ad's close callback reads it later.
     */
    int OnNextClick;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);

        rel_live = findViewById(R.id.rel_live);
        rel_audio_pic = findViewById(R.id.rel_audio_pic);

        rel_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartAppActivity();

            }
        });
        rel_audio_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Select_Audio();
            }
        });

    }

    /**
     * Asks any app that can supply audio content to return one; the answer arrives in
     * onActivityResult under request code 1.
     */
    private void Select_Audio() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    /**
     * Live path: clears From_SD and heads to MainActivity, through the interstitial unless
     * REMOVE_ADS is stored as true.
     */
    private void StartAppActivity() {
        OnNextClick = 1;
        From_SD = false;
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri audioUri = data.getData();
            // Set before path resolution, so it stays true even when getPath yields null and
            // nothing further happens.
            From_SD = true;

            try {
                mRecordFile = App_Selection_Activity.getPath(this, audioUri);
                // A null path (unsupported uri, no _data column, failed query) leaves the user on
                // this screen with no navigation.
                if (App_Selection_Activity.mRecordFile != null) {
                    OnNextClick = 1;
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowInterstitialAd();
                    } else {
                        BackScreen();
                    }


                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves a uri to a filesystem path. On KitKat and later, document uris are first mapped by
     * provider: an external storage id such as "primary:Music/a.mp3" becomes the external storage
     * root plus "/Music/a.mp3" at once; a numeric downloads id is rewritten to a public downloads
     * uri; a media id such as "audio:42" switches to the matching MediaStore table filtered by
     * _id=42. Any remaining content uri is queried for its _data column, a file uri returns its
     * path, and anything else gives null.
     */
    @SuppressLint({"NewApi"})
    public static String getPath(Context ctx, Uri uri) throws URISyntaxException {
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;

        if (isKitKat && DocumentsContract.isDocumentUri(ctx.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                // Only the part after the first colon is used, so the volume name is dropped; an
                // id with no colon has no second element and indexing it throws.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                // A numeric downloads document id is appended to the public downloads uri, which
                // is then queried below. Other ids, such as "msf:12" on newer Android, keep the
                // document uri.
                try {
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(DocumentsContract.getDocumentId(uri)));
                } catch (NumberFormatException e) {
                }
            } else if (isMediaDocument(uri)) {
                String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                String type = split2[0];
                // Unknown media types keep the document uri
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The _id filter is applied even when the type is unrecognised, so then the
                // document uri itself is queried with it.
                selection = "_id=?";
                selectionArgs = new String[]{split2[1]};
            }
        }
        // Downloads and media document uris reach this branch too; only the media case carries a
        // selection.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = new String[]{"_data"};
            // The cursor is closed automatically; a null cursor or a missing _data column throws
            // inside the try and is caught below, giving null.
            try (Cursor cursor = ctx.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        } else {
            return null;
        }
    }

    /**
     * These three checks compare only the uri authority with a fixed provider name, and getPath
     * uses them to choose its branch.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


    @Override
    public void onResume() {
        // Exceptions thrown here, including from super.onResume and the ad setup, are caught and
        // discarded.
        try {
            super.onResume();

            // Set before AdMobConsent, because the consent branch passes this field along with the
            // activity itself.
            activity = this;
            AdMobConsent();

        } catch (Exception ex) {
            ex.toString();
        }
    }
    /**
     * Decision chain from stored flags: REMOVE_ADS true or offline hides the ad area; an EEA user
     * with no stored consent goes to the consent flow and nothing loads here; every other online
     * case moves on to AdsProcess.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(App_Selection_Activity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        eu_consent_Class.DoConsentProcess(App_Selection_Activity.this, activity);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    /**
     * Ads load only when the installer check at startup stored GOOGLE_PLAY_STORE_USERS_ONLY as
     * true; otherwise the ad area is hidden.
     */
    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    /**
     * Builds the interstitial request, shows and fills the native ad area, then loads the
     * interstitial. When SHOW_NON_PERSONALIZE_ADS is true, the extras with npa=1 are attached,
     * which the AdMob adapter treats as a request for non-personalized ads.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.VISIBLE);
            LoadUnifiedNativeAd();

            // A new interstitial is created on every resume and replaces the field, so any one
            // loaded earlier is dropped.
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                // Closing the ad finishes the navigation that StartAppActivity, onActivityResult
                // or onBackPressed put off, going wherever OnNextClick points.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests one native ad with unmuted video; on success it is inflated from native_ad_unified,
     * filled by PopulateUnifiedNativeAdView and replaces whatever native_ad_layout held; a failure
     * is only logged.
     */
    private void LoadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, eu_consent_Helper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                FrameLayout Native_Ad_frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                Native_Ad_frameLayout.removeAllViews();
                Native_Ad_frameLayout.addView(adView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        // Same non-personalized rule as the interstitial request in LoadAd.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }
        adLoader.loadAd(native_ad_request);
    }

    /**
     * Registers each asset view with the ad view, fills in the text and the optional assets, then
     * hands over the ad. A null optional asset first makes its view INVISIBLE.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd unified_native_ad, UnifiedNativeAdView my_unifiedNativeAdView) {
        // Stored in the field so the pause and destroy callbacks can release it.
        this.unified_native_ad = unified_native_ad;
        VideoController vc = this.unified_native_ad.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();

            }
        });
        View NativeAdAppIcon = my_unifiedNativeAdView.findViewById(R.id.ad_app_icon);
        View NativeAdAppTitle = my_unifiedNativeAdView.findViewById(R.id.ad_headline);
        View NativeAdAppDecp = my_unifiedNativeAdView.findViewById(R.id.ad_body);
        View NativeAdAppStars = my_unifiedNativeAdView.findViewById(R.id.ad_stars);
        View NativeAdAppPrice = my_unifiedNativeAdView.findViewById(R.id.ad_price);
        View NativeAdAppInstall = my_unifiedNativeAdView.findViewById(R.id.ad_store);
        View NativeAdAdvertiser = my_unifiedNativeAdView.findViewById(R.id.ad_advertiser);
        View NativeAdBtn = my_unifiedNativeAdView.findViewById(R.id.ad_call_to_action);

        my_unifiedNativeAdView.setIconView(NativeAdAppIcon);
        my_unifiedNativeAdView.setHeadlineView(NativeAdAppTitle);
        my_unifiedNativeAdView.setBodyView(NativeAdAppDecp);
        my_unifiedNativeAdView.setStarRatingView(NativeAdAppStars);
        my_unifiedNativeAdView.setPriceView(NativeAdAppPrice);
        my_unifiedNativeAdView.setStoreView(NativeAdAppInstall);
        my_unifiedNativeAdView.setAdvertiserView(NativeAdAdvertiser);
        my_unifiedNativeAdView.setCallToActionView(NativeAdBtn);

        MediaView mediaView = my_unifiedNativeAdView.findViewById(R.id.ad_media);
        my_unifiedNativeAdView.setMediaView(mediaView);

        ImageView mainImageView = my_unifiedNativeAdView.findViewById(R.id.ad_image);
        // The separate image view is always hidden, so images and video show only through the
        // MediaView.
        mainImageView.setVisibility(View.GONE);

        ((TextView) NativeAdAppTitle).setText(unified_native_ad.getHeadline());
        ((TextView) NativeAdAppDecp).setText(unified_native_ad.getBody());
        ((Button) NativeAdBtn).setText(unified_native_ad.getCallToAction());

        if (unified_native_ad.getIcon() == null) {
            NativeAdAppIcon.setVisibility(View.GONE);
        } else {
            ((ImageView) NativeAdAppIcon).setImageDrawable(unified_native_ad.getIcon().getDrawable());
            NativeAdAppIcon.setVisibility(View.VISIBLE);
        }

        if (unified_native_ad.getPrice() == null) {
            NativeAdAppPrice.setVisibility(View.INVISIBLE);
        } else {
            NativeAdAppPrice.setVisibility(View.VISIBLE);
            ((TextView) NativeAdAppPrice).setText(unified_native_ad.getPrice());
        }

        if (unified_native_ad.getStore() == null) {
            NativeAdAppInstall.setVisibility(View.INVISIBLE);
        } else {
            NativeAdAppInstall.setVisibility(View.VISIBLE);
            ((TextView) NativeAdAppInstall).setText(unified_native_ad.getStore());
        }

        if (unified_native_ad.getStarRating() == null) {
            NativeAdAppStars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) NativeAdAppStars).setRating(unified_native_ad.getStarRating().floatValue());
            NativeAdAppStars.setVisibility(View.VISIBLE);
        }

        if (unified_native_ad.getAdvertiser() == null) {
            NativeAdAdvertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) NativeAdAdvertiser).setText(unified_native_ad.getAdvertiser());
            NativeAdAdvertiser.setVisibility(View.VISIBLE);
        }

        // These settings run last and win: stars and advertiser are made visible even when their
        // values were null, while store and price are taken out of the layout.
        NativeAdAppDecp.setVisibility(View.VISIBLE);
        NativeAdAppStars.setVisibility(View.VISIBLE);
        NativeAdAdvertiser.setVisibility(View.VISIBLE);
        NativeAdAppInstall.setVisibility(View.GONE);
        NativeAdAppPrice.setVisibility(View.GONE);
        // setNativeAd comes after every asset view has been registered and filled.
        my_unifiedNativeAdView.setNativeAd(unified_native_ad);
    }


    /**
     * Back goes through the same ad gate but with OnNextClick set to 0, so the screen finishes
     * after the ad instead of opening MainActivity.
     */
    @Override
    public void onBackPressed() {
        OnNextClick = 0;
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * Navigation does not wait for an ad to load: with no interstitial or an unloaded one,
     * BackScreen runs at once; otherwise it runs later from onAdClosed.
     */
    private void ShowInterstitialAd() {
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    /**
     * 0 finishes with no exit animation; 1 opens MainActivity and leaves this activity in the back
     * stack; any other value does nothing.
     */
    private void BackScreen() {
        switch (OnNextClick) {
            case 0:
                finish();
                overridePendingTransition(0, 0);
                break;

            case 1:
                startActivity(new Intent(App_Selection_Activity.this, MainActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    /**
     * The native ad is destroyed on every pause, and the next onResume may load a new one through
     * AdMobConsent.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
        }
    }
}
