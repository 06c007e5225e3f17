/*
 * Lists the saved sounds through SoundSelectFileListAdapter. Once one is chosen and its path is in
 * eu_consent_Helper.Select_Sound_Path, the static Select_Image opens a picture picker on the
 * instance kept in activity. onActivityResult resolves the picture to a file path and passes it,
 * with the sound, to the adapter's ExecuteFFMPEGTask, which writes the video. One MediaPlayer,
 * made in onCreate and shared through mPlayer for previews, lives as long as this screen.
 */
package com.zenbeza.voicechanger;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetix.voice.changer.effect.App_Selection_Activity;
import com.evmetix.voice.changer.effect.R;
import com.evmetix.voice.changer.effect.eu_consent_Helper;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Video making: the user picks a saved sound from the list, then a picture, and FFmpeg makes
 * Voice_Video/<sound name>.mp4 of the still picture with the sound.
 */
public class MySoundSelectionActivity extends AppCompatActivity {

    /** Plays the previews of SoundSelectFileListAdapter; released in onDestroy. */
    public static MediaPlayer mPlayer;
    /**
     * Select_Image starts the picker through this, so it needs this screen to have been created
     * first.
     */
    static Activity activity;
    private static final int PICK_IMAGE = 2;
    SoundSelectFileListAdapter soundSelectFileListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysoundselection);
        activity = this;
        mPlayer = new MediaPlayer();

        RecyclerView rv_sound = findViewById(R.id.rv_sound);
        rv_sound.setLayoutManager(new LinearLayoutManager(this));
        soundSelectFileListAdapter = new SoundSelectFileListAdapter(this, this);
        rv_sound.setAdapter(soundSelectFileListAdapter);
        // Shows the empty-list text when the adapter starts with no items.
        findViewById(R.id.nofile_found_txt).setVisibility(soundSelectFileListAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.rel_back).setOnClickListener(v -> onBackPressed());
    }

    /** Asks for the picture of the video; the sound is already in eu_consent_Helper.Select_Sound_Path. */
    public static void Select_Image() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, a result for another request or a result without data leaves the
        // screen as it is.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        String image;
        try {
            image = App_Selection_Activity.getPath(this, data.getData());
        } catch (URISyntaxException e) {
            image = null;
        }
        // A picture that does not resolve to a file path is skipped, and no video is attempted.
        if (image == null) {
            return;
        }
        String sound = eu_consent_Helper.Select_Sound_Path;
        File folder = new File(getExternalFilesDir(null), "Kingdom/voicechanger/Voice_Video");
        folder.mkdirs();
        // Named after the sound file's name up to its first dot, so my.voice.wav becomes my.mp4;
        // the -y flag lets ffmpeg overwrite an earlier video of that name.
        String video = new File(folder, new File(sound).getName().split("\\.")[0] + ".mp4").getPath();
        // The still image is looped as video and scaled to an even width and height, which yuv420p
        // needs; -shortest ends the video when the sound ends.
        soundSelectFileListAdapter.ExecuteFFMPEGTask(new String[]{"-y", "-loop", "1", "-i", image, "-i", sound,
                "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2,format=yuv420p", "-c:v", "mpeg4", "-q:v", "3",
                "-c:a", "aac", "-shortest", video});
    }

    @Override
    protected void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }
}
