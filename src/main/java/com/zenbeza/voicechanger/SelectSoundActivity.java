/*
 * Shows a list of sounds through SoundListAdapter and a next button that leads to
 * MyAudioSoundActivity, with a banner ad and an exit interstitial. Much of its state is static:
 * values_Save, rv_sound, rel_next, soundListAdapter and activity, so that the static CallAgain can
 * rebuild the list and reveal the next button from outside. CallAgain relies on activity, which
 * onResume sets, so it needs onResume to have run first. Each onResume reruns the consent and ad
 * chain, which either loads the banner and interstitial or hides the ad area. Back opens a quit
 * dialog instead of closing, and the interstitial's close handler ends the screen.
 */
package com.zenbeza.voicechanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evmetix.voice.changer.effect.App_Selection_Activity;
import com.evmetix.voice.changer.effect.R;
import com.evmetix.voice.changer.effect.eu_consent_Class;
import com.evmetix.voice.changer.effect.eu_consent_Helper;

import java.util.ArrayList;

public class SelectSoundActivity extends AppCompatActivity {

    RelativeLayout rel_back;
    /**
     * Cleared on every onCreate; CallAgain reveals rel_next only when this list holds at least one
     * entry.
     */
    public static ArrayList<String> values_Save = new ArrayList<>();
    static RelativeLayout rel_next;
    static RecyclerView rv_sound;
    RelativeLayout rel_ad_layout;
    static SoundListAdapter soundListAdapter;
    Animation fadeAnimation;
    public static SaveSoundDialog saveDialog;
    /**
     * Set in onResume, not onCreate; CallAgain passes it as both context and activity to the new
     * adapter.
     */
    public static Activity activity;
    AdRequest interstitial_adRequest, banner_adRequest;
    InterstitialAd admob_interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soundlist);

        values_Save.clear();
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade);
        saveDialog = new SaveSoundDialog(this);

        rel_back = findViewById(R.id.rel_back);
        rel_next = findViewById(R.id.rel_next);
        // Stays hidden until CallAgain finds at least one entry in values_Save.
        rel_next.setVisibility(View.GONE);
        rel_next.startAnimation(fadeAnimation);
        rv_sound = findViewById(R.id.rv_sound);
        rv_sound.hasFixedSize();
        rv_sound.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives this activity twice, once as context and once as activity, the same
        // way CallAgain builds it.
        soundListAdapter = new SoundListAdapter(this, this);
        rv_sound.setAdapter(soundListAdapter);

        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rel_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Open_My_Work();
            }
        });
    }

    /**
     * Sets the flag, finishes MainActivity and App_Selection_Activity when they are alive, opens
     * MyAudioSoundActivity and finishes this screen, so back from the new screen does not land on
     * any of the three.
     */
    private void Open_My_Work() {
        eu_consent_Helper.Show_My_All_Audios = true;
        if (MainActivity.activity != null) {
            MainActivity.activity.finish();
        }
        if (App_Selection_Activity.activity != null) {
            App_Selection_Activity.activity.finish();
        }
        startActivity(new Intent(this, MyAudioSoundActivity.class));
        finish();

    }

    /**
     * Rebuilds the adapter to reload the list, and shows the next button once values_Save has
     * entries. Nothing here hides the button again.
     */
    public static void CallAgain() {
        soundListAdapter = new SoundListAdapter(activity, activity);
        rv_sound.setAdapter(soundListAdapter);

        if (values_Save.size() != 0) {
            rel_next.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Yes always stops MainActivity's sound first; No only closes the dialog and leaves the screen
     * open.
     */
    public void createListExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.quit_title)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.StopPlaySound();
                        // With From_SD set, MainActivity and this screen are finished right away
                        // and no ad is shown.
                        if (App_Selection_Activity.From_SD) {
                            MainActivity.activity.finish();
                            finish();
                        } else {
                            // When ads are not removed, the interstitial is tried; its onAdClosed
                            // calls BackScreen, so the screen closes only after the ad is
                            // dismissed.
                            if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) == false) {
                                ShowInterstitialAd();
                            } else {
                                BackScreen();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.no, null);
        AlertDialog exit = builder.create();
        exit.show();
    }

    /**
     * Runs on every return to the screen, so activity points at the latest instance and the ad
     * chain repeats; any exception here is swallowed.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            activity = this;
            AdMobConsent();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Trace: REMOVE_ADS true, or no connection, hides the ad area. An EEA user without
     * ADS_CONSENT_SET goes to the consent process and loads no ad on this resume. A non-EEA user,
     * or an EEA user with consent, goes on to AdsProcess.
     */
    private void AdMobConsent() {
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) == false) {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false) == true) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false) == true) {
                        AdsProcess();
                    } else {
                        eu_consent_Class.DoConsentProcess(this, activity);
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

    private void AdsProcess() {
        // Ads load only when this flag is true; otherwise the ad area is hidden even though ads
        // are not removed.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false) == true) {
            LoadAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * Builds the banner and interstitial requests the same way, places a new banner in ad_layout,
     * and starts loading the interstitial used later by ShowInterstitialAd; any exception leaves
     * the ad area as it was.
     */
    private void LoadAd() {

        try {
            final Bundle extras = new Bundle();
            // The AdMob extra "npa" set to "1" requests non-personalized ads; the bundle is
            // attached only when SHOW_NON_PERSONALIZE_ADS is true.
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false) == true) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            final AdView admob_banner = new AdView(this);
            admob_banner.setAdSize(AdSize.SMART_BANNER);
            admob_banner.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            admob_banner.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams banner_params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            rel_ad_layout = findViewById(R.id.ad_layout);
            // LoadAd runs on every resume, so the banner of the last one is replaced.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(admob_banner, banner_params);


            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            // Only onAdClosed does anything, so a failed load leaves admob_interstitial unloaded
            // and ShowInterstitialAd falls back to BackScreen.
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back always goes through the quit dialog rather than closing the screen directly.
     */
    @Override
    public void onBackPressed() {
        createListExitDialog();
    }


    /**
     * If no interstitial was created or it has not finished loading, the screen closes at once
     * instead of waiting for the ad.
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

    private void BackScreen() {
        finish();
        // Called right after finish, the zero resources switch off the exit animation.
        overridePendingTransition(0, 0);
    }




}
