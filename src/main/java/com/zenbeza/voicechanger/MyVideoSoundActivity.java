/*
 * Lists the saved video files of the Voice_Video folder in the app's external files directory,
 * newest first, in a RecyclerView fed by MyVideo_Sound_Adapter, and shows a "no file" text when
 * that folder holds no files. onCreate fills the static fields (activity, views, mRootPath) that
 * the static CallAgain and readSavedFiles read, so those must not run before onCreate. Each resume
 * decides from stored FastSave flags whether to load a banner and an interstitial or to hide the
 * ad area. Back navigation shows the interstitial when one is loaded, and the activity finishes
 * when that ad closes.
 */
package com.zenbeza.voicechanger;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.evmetix.voice.changer.effect.R;
import com.evmetix.voice.changer.effect.eu_consent_Class;
import com.evmetix.voice.changer.effect.eu_consent_Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MyVideoSoundActivity extends AppCompatActivity {

    public static Activity activity;
    public static MediaPlayer mPlayer;
    RelativeLayout rel_back;
    static RecyclerView rv_sound;
    static TextView nofile_found_txt;

    static String[] names;
    static MyVideo_Sound_Adapter myVideo_Sound_Adapter;
    static String mRootPath;
    static String fileDirectory = "/Kingdom/voicechanger/";

    RelativeLayout rel_ad_layout;
    InterstitialAd admob_interstitial;
    AdRequest banner_adRequest;
    AdRequest interstitial_adRequest;


    /**
     * Re-reads the folder and sets a fresh adapter, which reads the folder again itself;
     * MyVideo_Sound_Adapter.deleteSound calls it after a successful delete. It uses the static
     * views and activity from onCreate, so it needs onCreate to have run on the current instance.
     */
    public static void CallAgain() {
        names = readSavedFiles();
        if (names.length == 0) {
            nofile_found_txt.setVisibility(View.VISIBLE);
        } else {
            nofile_found_txt.setVisibility(View.GONE);
        }
        myVideo_Sound_Adapter = new MyVideo_Sound_Adapter(activity);
        rv_sound.setAdapter(myVideo_Sound_Adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvideosoundlist);

        activity = MyVideoSoundActivity.this;

        // The player made here is released and nulled in onDestroy.
        mPlayer = new MediaPlayer();

        nofile_found_txt = findViewById(R.id.nofile_found_txt);
        rv_sound = findViewById(R.id.rv_sound);
        rel_back = findViewById(R.id.rel_back);

        rv_sound.hasFixedSize();
        rv_sound.setLayoutManager(new LinearLayoutManager(this));

        mRootPath = getExternalFilesDir(null).toString();
        // MyVideo_Sound_Adapter builds its paths from MyAudioSoundActivity's root.
        MyAudioSoundActivity.mRootPath = mRootPath;

        // These names only decide whether the empty text shows; the adapter below reads its own
        // list from the same folder.
        names = readSavedFiles();

        if (names.length == 0) {
            nofile_found_txt.setVisibility(View.VISIBLE);
        } else {
            nofile_found_txt.setVisibility(View.GONE);
        }

        myVideo_Sound_Adapter = new MyVideo_Sound_Adapter(this);
        rv_sound.setAdapter(myVideo_Sound_Adapter);

        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns bare file names, not paths, from mRootPath + "/Kingdom/voicechanger/Voice_Video". A
     * missing folder makes listFiles return null, and the result is then an empty array, as it is
     * for a folder that holds only subfolders, since those are skipped.
     */
    public static String[] readSavedFiles() {
        String folderPath = mRootPath + fileDirectory + "Voice_Video";
        File folder = new File(folderPath);
        List<String> asList = new ArrayList<String>();
        File[] mFiles = folder.listFiles();
        // newest files first
        if (mFiles != null && mFiles.length > 1) {
            // The arguments are reversed to sort descending: with f1 modified at 100 and f2 at
            // 200, compare returns 1, so f2 (200) comes first.
            Arrays.sort(mFiles, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
        }
        if (mFiles != null) {
            for (File f : mFiles) {
                if (f.isFile())
                    asList.add(f.getName());
            }
        }
        return asList.toArray(new String[asList.size()]);
    }

    @Override
    protected void onDestroy() {
        // Nulling after release keeps a second onDestroy from releasing the player twice.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {
        // super.onResume sits inside the try as well; any exception from the ad setup is
        // swallowed, so the list stays usable without ads.
        try {
            super.onResume();
            AdMobConsent();
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Order of checks: REMOVE_ADS set or no network hides the ad area; an EEA user with no stored
     * consent goes through the consent process; everyone else goes on to AdsProcess.
     */
    private void AdMobConsent() {
        boolean remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);

        if (!remove_ads) {
            if (eu_consent_Class.isOnline(this)) {
                boolean EEA_USER = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (EEA_USER) {
                    boolean ADS_CONSENT_SET = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);

                    if (ADS_CONSENT_SET) {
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

    /**
     * Ads load only when the GOOGLE_PLAY_STORE_USERS_ONLY flag is true; with the default false the
     * ad area is hidden.
     */
    private void AdsProcess() {
        boolean google_play_users = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);

        if (google_play_users) {
            LoadAd();

        } else {
            HideViews();
        }
    }

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            boolean show_non_personalize_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);

            if (show_non_personalize_ads) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);

            // Full width, height of the banner.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            // LoadAd runs on every resume, so the banner of the last one is replaced.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(adView, params);


            // A new interstitial is made on each resume, so onBackPressed always sees the one from
            // the latest resume.
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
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
                    // Closing the ad finishes the activity, so the ad takes the place of the back
                    // step.
                    BackScreen();
                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both the system back key and rel_back land here; the interstitial is tried only when
     * Show_Video_Ad is on and REMOVE_ADS is off.
     */
    @Override
    public void onBackPressed() {

        if (eu_consent_Helper.Show_Video_Ad) {

            boolean remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);

            if (!remove_ads) {
                ShowInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }

    }

    /**
     * admob_interstitial is null when ads were hidden or LoadAd failed early; in that case, or
     * while the ad is still loading, the activity finishes at once.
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
        // Zero resources turn off the exit animation.
        overridePendingTransition(0, 0);
    }

}
