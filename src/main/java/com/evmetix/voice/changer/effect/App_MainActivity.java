/*
 * Home screen of the app: it routes taps on four entries to other activities and, unless the
 * "REMOVE_ADS" flag in FastSave is set, shows an AdMob unified native ad and schedules two daily
 * broadcast alarms. Each onResume runs the consent check in AdMobConsent, which decides from
 * stored flags whether to load the ad or hide the ad layouts. A loaded ad is bound into an
 * inflated view by PopulateUnifiedNativeAdView and kept in unified_native_ad until onPause or
 * onDestroy destroys it. The alarms are set only after a Firebase instance token is fetched and
 * saved. Back presses choose between an exit dialog and the MyExitView exit screen from the same
 * flags.
 */
package com.evmetix.voice.changer.effect;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.zenbeza.voicechanger.MyAudioSoundActivity;
import com.zenbeza.voicechanger.MySoundSelectionActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.evmetix.voice.changer.effect.firebase.EveningReceiver;
import com.evmetix.voice.changer.effect.firebase.MorningReceiver;

import java.util.Calendar;

import rb.exit.nativelibrary.MyExitView;

public class App_MainActivity extends Activity
{
    /**
     * Static handle to the current instance, set in onCreate and passed to the eu_consent_Class
     * consent and exit-dialog calls; it keeps pointing at the last created instance.
     */
    public static Activity home_activity;

    /*Views*/
    RelativeLayout rel_startapp, rel_folder, rel_video, rel_native_ad, rel_static_ad_layout;
    ImageView setting_img;
    /*Views*/

    /*Ad Objects*/
    AdRequest native_ad_request;
    /**
     * Most recently loaded native ad, set when the ad is bound to its view; onPause and onDestroy
     * destroy it when it is non-null.
     */
    UnifiedNativeAd unified_native_ad;
    /*Ad Objects*/


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_main);
        // Assigned before anything below can hand home_activity to eu_consent_Class.
        home_activity = this;

        MyExitView.init(this);
        // Token fetch and alarm scheduling happen only for users who have not removed ads; with
        // the flag set neither alarm is set here.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>()
                    {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult)
                        {
                            String newToken = instanceIdResult.getToken();
                            Log.e("newToken", newToken);

                            // The token is stored before the alarms are scheduled, so a failed
                            // fetch leaves both the token and the alarms unset.
                            FastSave.getInstance().saveString("fire_base_token", newToken);

                            MorningTask();
                            EveningTask();
                        }
                    });
        }

        /*Find*/
        rel_startapp = findViewById(R.id.rel_startapp);
        rel_folder = findViewById(R.id.rel_folder);
        rel_video = findViewById(R.id.rel_video);
        setting_img = findViewById(R.id.setting_img);
        /*Find*/

        /*Click*/
        rel_startapp.setOnClickListener(btn_listener);
        rel_folder.setOnClickListener(btn_listener);
        rel_video.setOnClickListener(btn_listener);
        setting_img.setOnClickListener(btn_listener);
        /*Click*/
    }

    /**
     * Single listener shared by all four clickable views, dispatching on the view id; any other id
     * falls through the switch and does nothing.
     */
    View.OnClickListener btn_listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.rel_startapp: //Start...
                    StartAppActivity();
                    break;

                case R.id.rel_folder: // My Creation...
                    MyCreationActivity();
                    break;

                case R.id.rel_video: // Video Making...
                    MakeVideoActivity();
                    break;

                case R.id.setting_img: // Settings...
                    SettingActivity();
                    break;
            }
        }
    };

    private void MakeVideoActivity()
    {
        Intent i = new Intent(App_MainActivity.this, MySoundSelectionActivity.class);
        startActivity(i);
    }

    private void SettingActivity()
    {
        Intent i = new Intent(App_MainActivity.this, SettingsActivity.class);
        startActivity(i);
    }

    private void StartAppActivity()
    {
        Intent i = new Intent(App_MainActivity.this, App_Selection_Activity.class);
        startActivity(i);
    }

    private void MyCreationActivity()
    {
        // Sets a shared flag read by the audio list screen before it starts, so it is raised ahead
        // of startActivity.
        eu_consent_Helper.Show_My_All_Audios = true;

        Intent i = new Intent(App_MainActivity.this, MyAudioSoundActivity.class);
        startActivity(i);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, not just once, so returning from any screen or from the consent
        // process re-evaluates the flags and may request a fresh ad.
        AdMobConsent();
    }

    /**
     * Decision order: ads removed or no network hides both ad layouts; an EEA user without a
     * stored consent goes through the consent process; otherwise "GOOGLE_PLAY_STORE_USERS_ONLY"
     * picks between loading the ad and hiding only the native layout. Example: an EEA user with
     * consent set and that flag false reaches Hide_Only_Ad_Layout, so the static ad layout stays
     * visible.
     */
    private void AdMobConsent()
    {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            if (eu_consent_Class.isOnline(App_MainActivity.this))
            {
                if (FastSave.getInstance().getBoolean("EEA_USER", false))
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
                    {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
                        {
                            LoadAd();
                        }
                        else
                        {
                            Hide_Only_Ad_Layout();
                        }
                    }
                    else
                    {
                        // No ad is loaded on this path during this call; a later resume re-checks
                        // the flags once consent has been stored.
                        eu_consent_Class.DoConsentProcess(App_MainActivity.this, home_activity);
                    }
                }
                else
                {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
                    {
                        LoadAd();
                    }
                    else
                    {
                        Hide_Only_Ad_Layout();
                    }
                }

            }
            else
            {
                Hide_Ad_Layout();
            }
        }
        else
        {
            Hide_Ad_Layout();
        }
    }

    /**
     * Hides both the native and the static ad containers, used when no ad should show at all.
     */
    private void Hide_Ad_Layout()
    {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(RelativeLayout.GONE);

        rel_static_ad_layout = findViewById(R.id.rel_staticad);
        rel_static_ad_layout.setVisibility(RelativeLayout.GONE);
    }

    /**
     * Hides only the native ad container and leaves the static ad layout as it is.
     */
    private void Hide_Only_Ad_Layout()
    {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(RelativeLayout.GONE);
    }

    private void LoadAd()
    {
        try
        {
            rel_native_ad = findViewById(R.id.ad_layout);
            // The container is made visible before the request, so it shows whatever the layout
            // holds until the ad arrives or the load fails.
            rel_native_ad.setVisibility(RelativeLayout.VISIBLE);


            LoadUnifiedNativeAd();
        }
        catch (Exception mException)
        {
            mException.printStackTrace();
        }
    }

    private void LoadUnifiedNativeAd()
    {
        // The ad unit id comes from eu_consent_Helper and is the same one passed to the exit
        // screen on back press.
        AdLoader.Builder builder = new AdLoader.Builder(this, eu_consent_Helper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
        {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd)
            {
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                // Clearing the frame first means a reload on a later resume replaces the earlier
                // ad view instead of stacking a second one.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Video assets in the native ad start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int i)
            {
                // A failed load is only logged; the container stays visible with its previous
                // contents.
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();


        // The "npa" extra with value "1" asks AdMob for non-personalized ads; it is attached only
        // when "SHOW_NON_PERSONALIZE_ADS" is stored true.
        Bundle npaBundle = new Bundle();
        npaBundle.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
        {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, npaBundle)
                    .build();
        }
        else
        {
            native_ad_request = new AdRequest.Builder().build();
        }

        adLoader.loadAd(native_ad_request);
    }

    private void PopulateUnifiedNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView)
    {
        // Kept in the field so the pause and destroy handlers can release it.
        unified_native_ad = unifiedNativeAd;

        unified_native_ad.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks()
        {
            @Override
            public void onVideoEnd()
            {
                super.onVideoEnd();
            }
        });

        View iconView = adView.findViewById(R.id.ad_app_icon);
        View headLineView = adView.findViewById(R.id.ad_headline);
        View bodyView = adView.findViewById(R.id.ad_body);
        View starRatingView = adView.findViewById(R.id.ad_stars);
        View priceView = adView.findViewById(R.id.ad_price);
        View storeView = adView.findViewById(R.id.ad_store);
        View AdvertiserView = adView.findViewById(R.id.ad_advertiser);
        View callToActionView = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(iconView);
        adView.setHeadlineView(headLineView);
        adView.setBodyView(bodyView);
        adView.setStarRatingView(starRatingView);
        adView.setPriceView(priceView);
        adView.setStoreView(storeView);
        adView.setAdvertiserView(AdvertiserView);
        adView.setCallToActionView(callToActionView);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        // Media is shown through the MediaView, so the separate main image view is always hidden.
        mainImageView.setVisibility(View.GONE);

        ((TextView) headLineView).setText(unifiedNativeAd.getHeadline());
        ((TextView) bodyView).setText(unifiedNativeAd.getBody());
        ((Button) callToActionView).setText(unifiedNativeAd.getCallToAction());

        if (unifiedNativeAd.getIcon() == null)
        {
            iconView.setVisibility(View.GONE);
        }
        else
        {
            ((ImageView) iconView).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
        }

        // Missing optional fields are hidden with INVISIBLE, which keeps their space in the
        // layout, while a missing icon uses GONE.
        if (unifiedNativeAd.getPrice() == null)
        {
            priceView.setVisibility(View.INVISIBLE);
        }
        else
        {
            priceView.setVisibility(View.VISIBLE);
            ((TextView) priceView).setText(unifiedNativeAd.getPrice());
        }

        if (unifiedNativeAd.getStore() == null)
        {
            storeView.setVisibility(View.INVISIBLE);
        }
        else
        {
            storeView.setVisibility(View.VISIBLE);
            ((TextView) storeView).setText(unifiedNativeAd.getStore());
        }

        if (unifiedNativeAd.getStarRating() == null)
        {
            starRatingView.setVisibility(View.INVISIBLE);
        }
        else
        {
            ((RatingBar) starRatingView).setRating(unifiedNativeAd.getStarRating().floatValue());
            starRatingView.setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getAdvertiser() == null)
        {
            AdvertiserView.setVisibility(View.INVISIBLE);
        }
        else
        {
            ((TextView) AdvertiserView).setText(unifiedNativeAd.getAdvertiser());
            AdvertiserView.setVisibility(View.VISIBLE);
        }

        // These settings override the per-field choices above: body, rating and advertiser end up
        // visible even when the ad gave null for them, and store and price end up gone even when
        // present.
        bodyView.setVisibility(View.VISIBLE);
        starRatingView.setVisibility(View.VISIBLE);
        AdvertiserView.setVisibility(View.VISIBLE);

        storeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);
        // Registering the ad with its view comes last, after all asset views are assigned and
        // filled.
        adView.setNativeAd(unifiedNativeAd);
    }

    @Override
    public void onBackPressed()
    {
        // With ads removed the exit dialog is shown; otherwise it is shown only when offline, and
        // the online case opens the exit screen.
        boolean REMOVE_ADS = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (REMOVE_ADS)
        {
            eu_consent_Class.ExitDialog(App_MainActivity.this, home_activity);
        }
        else
        {
            if (eu_consent_Class.isOnline(App_MainActivity.this))
            {
                // REMOVE_ADS is always false on this branch; the stored consent flags and ad id
                // are passed so the exit screen can build its own ad request.
                MyExitView.OpenExitScreen(REMOVE_ADS, FastSave.getInstance().getBoolean("EEA_USER", false),
                        FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false),
                        FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false),
                        eu_consent_Helper.ad_mob_native_ad_id);
            }
            else
            {
                eu_consent_Class.ExitDialog(App_MainActivity.this, home_activity);
            }
        }
    }

    /**
     * Schedules a daily RTC alarm at 10:00 local time for MorningReceiver. Example: called at
     * 11:30 the 10:00 time has passed, so the first trigger is 10:00 tomorrow; called at 09:15 it
     * is 10:00 today.
     */
    public void MorningTask()
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 10);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Strictly after, so a call at exactly 10:00:00.000 keeps today's time.
        if (Calendar.getInstance().after(cal))
        {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(App_MainActivity.this, MorningReceiver.class);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so calling this again replaces the
        // existing alarm rather than adding another; the receiver class keeps it distinct from the
        // evening one despite the shared request code 10000.
        PendingIntent pendingintent = PendingIntent.getBroadcast(App_MainActivity.this, 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so a trigger while asleep is delivered when the device
        // next wakes.
        am.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingintent);
    }

    /**
     * Same scheme as MorningTask at 18:00 for EveningReceiver; called at 19:00 the first trigger
     * is 18:00 the next day.
     */
    public void EveningTask()
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 18);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        if (Calendar.getInstance().after(cal))
        {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(App_MainActivity.this, EveningReceiver.class);
        PendingIntent pendingintent = PendingIntent.getBroadcast(App_MainActivity.this, 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingintent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Guards against the case where no ad ever loaded, such as ads removed, offline or a
        // failed request.
        if (unified_native_ad != null)
        {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The ad is destroyed on pause, and the next onResume requests a new one through
        // AdMobConsent.
        if (unified_native_ad != null)
        {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
        }
    }
}
