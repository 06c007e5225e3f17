/*
 * Lists the voice files saved under the app's external files folder and switches one RecyclerView
 * between an audio mode and a video mode. onCreate wires the two tab buttons and the back button
 * and sets the static root path. onResume rebuilds the list for whichever mode the shared flag
 * eu_consent_Helper.Show_My_All_Audios holds, then decides whether to show ads. Views, file names
 * and one MediaPlayer sit in static fields, so static calls such as CallAgain can refresh the list
 * from other classes, but these fields are null until onCreate has run.
 */
package com.zenbeza.voicechanger;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.google.android.gms.ads.InterstitialAd;
import com.evmetix.voice.changer.effect.R;
import com.evmetix.voice.changer.effect.eu_consent_Class;
import com.evmetix.voice.changer.effect.eu_consent_Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyAudioSoundActivity extends AppCompatActivity {

    /**
     * Set in onCreate and handed to each new list adapter and to the consent process.
     */
    public static Activity activity;
    static RecyclerView rv_sound;
    /**
     * Holds the names from the latest folder read and is replaced on each switch between audio and
     * video.
     */
    static String[] names;
    static TextView nofile_found_txt;

    /**
     * Set in onCreate, and the read methods build their paths from it. Called before that, their
     * path starts with "null".
     */
    public static String mRootPath;
    /**
     * Audio files sit directly in this folder, and videos sit in its Voice_Video subfolder.
     */
    static String fileDirectory = "/Kingdom/voicechanger/";
    /**
     * One player shared with the list rows. It is created in onCreate and released and set to null
     * in onDestroy, so callers must check for null.
     */
    public static MediaPlayer mPlayer;

    RelativeLayout rel_back;

    RelativeLayout rel_ad_layout;
    static Button folder_audio;
    static Button folder_video;
    InterstitialAd admob_interstitial;
    AdRequest banner_adRequest, interstitial_adRequest;

    static MyVideo_Sound_Adapter myVideo_Sound_Adapter;
    static SoundFileListAdapter soundFileListAdapter;

    public MyAudioSoundActivity() {
    }

    /**
     * Static so a list row can refresh the screen after deleting a file, keeping whichever mode
     * the shared flag holds.
     */
    public static void CallAgain() {

        if (eu_consent_Helper.Show_My_All_Audios) {
            Show_All_Audios();
        } else {
            Show_All_Videos();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaudiosoundlist);
        activity = this;
        mPlayer = new MediaPlayer();
        //get widgets
        nofile_found_txt = findViewById(R.id.nofile_found_txt);
        rv_sound = findViewById(R.id.rv_sound);
        rel_back = findViewById(R.id.rel_back);
        rv_sound.hasFixedSize();

        rv_sound.setLayoutManager(new LinearLayoutManager(this));
        // getExternalFilesDir(null) is the app's own external folder; toString gives its absolute
        // path.
        mRootPath = getExternalFilesDir(null).toString();

        folder_audio = findViewById(R.id.folder_audio);
        folder_video = findViewById(R.id.folder_video);

        // Gives the tabs the same look Show_All_Audios sets; onResume then applies the mode
        // actually stored in the flag.
        folder_audio.setBackgroundResource(R.drawable.btn_shape_round_right_normal);
        folder_video.setBackgroundResource(R.drawable.btn_shape_round_left_press);
        folder_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Show_All_Audios();
            }
        });

        folder_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Show_All_Videos();
            }
        });

        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Clears the shared flag so the next resume or CallAgain comes back to videos. A new adapter
     * is built on each call instead of notifying the old one.
     */
    private static void Show_All_Videos() {

        eu_consent_Helper.Show_My_All_Audios = false;
        folder_audio.setBackgroundResource(R.drawable.btn_shape_round_right_press);
        folder_video.setBackgroundResource(R.drawable.btn_shape_round_left_normal);

        names = readVideoSavedFiles();
        // A missing folder and an empty one both reach here as length 0, because the read methods
        // return an empty array when listFiles gives null.
        if (names.length == 0) {
            nofile_found_txt.setVisibility(View.VISIBLE);
        } else {
            nofile_found_txt.setVisibility(View.GONE);
        }
        myVideo_Sound_Adapter = new MyVideo_Sound_Adapter(activity);
        rv_sound.setAdapter(myVideo_Sound_Adapter);
    }

    private static void Show_All_Audios() {
        eu_consent_Helper.Show_My_All_Audios = true;
        folder_audio.setBackgroundResource(R.drawable.btn_shape_round_right_normal);
        folder_video.setBackgroundResource(R.drawable.btn_shape_round_left_press);

        names = readAudioSavedFiles();
        if (names.length == 0) {
            nofile_found_txt.setVisibility(View.VISIBLE);
        } else {
            nofile_found_txt.setVisibility(View.GONE);
        }
        soundFileListAdapter = new SoundFileListAdapter(activity);
        rv_sound.setAdapter(soundFileListAdapter);
    }

    //get Audio files
    public static String[] readAudioSavedFiles() {
        // For example mRootPath + "/Kingdom/voicechanger/", whose files are the audio list.
        String folderPath = mRootPath + fileDirectory;
        File f = new File(folderPath);
        ArrayList<String> s = new ArrayList<>();
        // listFiles returns null when the folder does not exist or cannot be read, which the two
        // null checks below turn into an empty result.
        File[] files = f.listFiles();
        if (files != null) {
            // Newest first. With files modified at 200 and 100, compare(100-file, 200-file) is
            // Long.compare(200, 100), which is positive, so the 200 file sorts ahead.
            if (files.length > 1)
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        // Sorts by last-modified time, descending.
                        return Long.compare(f2.lastModified(), f1.lastModified());
                    }
                });
        }
        if (files != null) {
            for (File file : files) {
                // Folders are skipped, so the Voice_Video subfolder never shows up as an audio
                // entry.
                if (file.isFile()) {
                    s.add(file.getName());
                }
            }
        }

        return s.toArray(new String[s.size()]);
    }

    //get Video files
    public static String[] readVideoSavedFiles() {
        // Reads the Voice_Video subfolder with the same newest-first order and files-only filter
        // as the audio read.
        String folderPath = mRootPath + fileDirectory + "Voice_Video";
        File f = new File(folderPath);
        ArrayList<String> s = new ArrayList<>();
        File[] files = f.listFiles();
        if (files != null) {
            if (files.length > 1)
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return Long.compare(f2.lastModified(), f1.lastModified());
                    }
                });
        }
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    s.add(file.getName());
                }
            }
        }

        return s.toArray(new String[s.size()]);
    }

    @Override
    protected void onDestroy() {
        // Releasing frees the player's native resources. Setting the field to null lets the null
        // checks in other code skip the released player.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();

    }

    @Override
    public void onResume() {
        // Any exception while rebuilding the list or requesting ads is caught and dropped here,
        // leaving the screen as far as it got.
        try {
            super.onResume();
            // Rebuilt on each resume, so files saved or deleted while elsewhere are listed
            // correctly.
            if (eu_consent_Helper.Show_My_All_Audios) {
                Show_All_Audios();
            } else {
                Show_All_Videos();
            }
            AdMobConsent();

        } catch (Exception e) {
            e.toString();
        }
    }


    /**
     * Order of checks: REMOVE_ADS hides ads; no network hides them; an EEA user without stored
     * consent goes to the consent flow; every other case goes to AdsProcess.
     */
    private void AdMobConsent() {

        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            HideViews();

        } else {

            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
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
        }
    }

    private void AdsProcess() {
        // Ads load only when this stored flag is true; otherwise the ad container is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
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
            // The AdMob extra "npa" = "1" asks for non-personalized ads. It is attached to the
            // requests only when SHOW_NON_PERSONALIZE_ADS is set.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            com.google.android.gms.ads.AdView admob_adView = new com.google.android.gms.ads.AdView(this);
            // SMART_BANNER sizes the banner to the screen width.
            admob_adView.setAdSize(AdSize.SMART_BANNER);
            admob_adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            admob_adView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            // LoadAd runs on every resume, so the banner of the last one is replaced.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(admob_adView, params);

            // A fresh interstitial is made on each LoadAd, and onBackPressed uses the latest one.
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

                // Closing the interstitial finishes the screen, so a back press that showed an ad
                // still leaves afterwards.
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

    @Override
    public void onBackPressed() {
        // Users who removed ads leave at once; everyone else goes through ShowInterstitialAd.
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            BackScreen();
        } else {
            ShowInterstitialAd();
        }
    }

    /**
     * Falls back to BackScreen when no interstitial was created (ads hidden or offline) or none
     * has loaded yet, so back always leaves the screen.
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
        // Passing 0 for both animations turns off the exit transition.
        overridePendingTransition(0, 0);
    }
}
