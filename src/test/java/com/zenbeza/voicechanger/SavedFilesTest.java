/*
 * Drives the saved-sound list, the saved-video list, the sound-selection screen that builds a
 * video, and the video preview under Robolectric, using real files under the app's external files
 * directory. Helpers write files with chosen modification times, register fake playback lengths or
 * errors with ShadowMediaPlayer for each path, and read row texts and icon resource ids back
 * through VoiceTest.row. Each test sets static fields on eu_consent_Helper and the screens before
 * building an activity, because the screens read them during setup. The video test waits for work
 * done in the background and then checks that the file it wrote is an MP4.
 */
package com.zenbeza.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetix.voice.changer.effect.PreviewVideo;
import com.evmetix.voice.changer.effect.R;
import com.evmetix.voice.changer.effect.eu_consent_Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** My Creation's lists, making a video with FFmpeg, and the video preview. */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * sounds is the folder the list screens read saved recordings from, and videos is its
     * Voice_Video subfolder.
     */
    private final File sounds = new File(app.getExternalFilesDir(null), "Kingdom/voicechanger");
    private final File videos = new File(sounds, "Voice_Video");

    /**
     * Creates missing parent folders, writes the bytes and sets the modification time, so each
     * test controls which file counts as newer.
     */
    private static File write(File file, byte[] data, long modified) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        file.setLastModified(modified);
        return file;
    }

    /** A 16-bit mono 44100 Hz WAV file of 0.5 s of a 440 Hz tone. */
    private static byte[] wav() {
        // 22050 samples at 44100 Hz make 0.5 s, and an amplitude of 8000 stays well inside the
        // 16-bit range.
        short[] pcm = new short[22050];
        for (int n = 0; n < pcm.length; n++) {
            pcm[n] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 44100));
        }
        byte[] data = VoiceTest.bytes(pcm);
        // Standard 44-byte PCM WAV header: the RIFF size is 36 plus the data length, then a
        // 16-byte fmt chunk with format 1 (PCM), 1 channel, 44100 Hz, byte rate 88200 = 44100 × 2
        // bytes, block align 2 and 16 bits, then the data chunk.
        ByteBuffer wav = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data.length).put(data);
        return wav.array();
    }

    /**
     * The first MediaInfo argument is the duration in ms and the second the preparation delay, so
     * 500 and 0 make a path play for half a second with no delay before it is ready.
     */
    private static void media(File file, ShadowMediaPlayer.MediaInfo info) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
    }

    /**
     * Counts adapter items, which still include rows whose content is hidden for files that are
     * not sounds, as the notes.txt checks show.
     */
    private static int rows(Activity screen) {
        return ((RecyclerView) screen.findViewById(R.id.rv_sound)).getAdapter().getItemCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id that the ImageView's current drawable was created from, so a test
     * can tell which icon is shown.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Presses Yes on the most recently shown dialog, the delete confirmation.
     */
    private static void confirmDelete() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
    }

    /**
     * Share opens a chooser, and the actual share intent travels inside its EXTRA_INTENT.
     */
    private static Intent shared(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void myAudioListsSavedSoundsNewestFirstToPlayShareAndDelete() throws Exception {
        // The name carries year, month, day, hour, minute, second and a last number: 2026_4_3_9_5
        // shows as "09:05 3/4/2026", and the last number matches the icon, 2 giving squirrel_icon
        // and 19 giving fast_icon.
        File hello = write(new File(sounds, "Hello_2026_4_3_9_5_7_2.wav"), wav(), 1_000_000);
        File world = write(new File(sounds, "World_2026_12_17_18_30_0_19.wav"), wav(), 2_000_000);
        videos.mkdirs();
        media(hello, new ShadowMediaPlayer.MediaInfo(500, 0));
        media(world, new ShadowMediaPlayer.MediaInfo(500, 0));
        // true opens My Creation on its audio list; the video test later sees it turn false on the
        // video tab.
        eu_consent_Helper.Show_My_All_Audios = true;
        MyAudioSoundActivity screen = Robolectric.buildActivity(MyAudioSoundActivity.class).setup().get();
        // as on a phone, a call in the wrong state throws
        shadowOf(MyAudioSoundActivity.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        // World has both the later modification time and the later date, and it is listed first.
        assertEquals(2, rows(screen));
        assertEquals("World", text(VoiceTest.row(screen, 0), R.id.txtSoundName));
        assertEquals("18:30 17/12/2026", text(VoiceTest.row(screen, 0), R.id.txtSoundTime));
        assertEquals(R.drawable.fast_icon, icon(VoiceTest.row(screen, 0), R.id.sound_img));
        assertEquals("Hello", text(VoiceTest.row(screen, 1), R.id.txtSoundName));
        assertEquals("09:05 3/4/2026", text(VoiceTest.row(screen, 1), R.id.txtSoundTime));
        assertEquals(R.drawable.squirrel_icon, icon(VoiceTest.row(screen, 1), R.id.sound_img));
        assertEquals(View.GONE, screen.findViewById(R.id.nofile_found_txt).getVisibility());

        // play, stop, and the reset at the end of the sound
        VoiceTest.row(screen, 0).findViewById(R.id.play_sound).performClick();
        // One button toggles its row: the first tap plays and shows stop_work_icon, the second
        // stops and shows play_work_icon.
        assertTrue(MyAudioSoundActivity.mPlayer.isPlaying());
        assertEquals(R.drawable.stop_work_icon, icon(VoiceTest.row(screen, 0), R.id.play_sound));
        VoiceTest.row(screen, 0).findViewById(R.id.play_sound).performClick();
        assertFalse(MyAudioSoundActivity.mPlayer.isPlaying());
        assertEquals(R.drawable.play_work_icon, icon(VoiceTest.row(screen, 0), R.id.play_sound));
        VoiceTest.row(screen, 1).findViewById(R.id.play_sound).performClick();
        assertTrue(MyAudioSoundActivity.mPlayer.isPlaying());
        // Idling 600 ms passes the 500 ms duration, so completion fires and the row's tag returns
        // to "play"; the next tap starts the sound again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("play", VoiceTest.row(screen, 1).findViewById(R.id.play_sound).getTag());
        VoiceTest.row(screen, 1).findViewById(R.id.play_sound).performClick();
        assertTrue(MyAudioSoundActivity.mPlayer.isPlaying());

        // a sound that breaks off, then is stopped: the next one still plays
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(500, 0);
        // World's media info is replaced so playback raises MEDIA_ERROR_UNKNOWN 100 ms in; the 200
        // ms idle lets the error fire before the stop tap.
        broken.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        media(world, broken);
        VoiceTest.row(screen, 0).findViewById(R.id.play_sound).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        VoiceTest.row(screen, 0).findViewById(R.id.play_sound).performClick();
        VoiceTest.row(screen, 1).findViewById(R.id.play_sound).performClick();
        assertTrue(MyAudioSoundActivity.mPlayer.isPlaying());

        VoiceTest.row(screen, 0).findViewById(R.id.share_option).performClick();
        Intent share = shared(screen);
        assertEquals("audio/*", share.getType());
        assertEquals(Uri.fromFile(world), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Hello is row 1, so deleting it leaves World; deleting the last row shows the empty text.
        VoiceTest.row(screen, 1).findViewById(R.id.delete_option).performClick();
        confirmDelete();
        assertFalse(hello.exists());
        assertTrue(world.exists());
        assertEquals(1, rows(screen));
        VoiceTest.row(screen, 0).findViewById(R.id.delete_option).performClick();
        confirmDelete();
        assertEquals(0, rows(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nofile_found_txt).getVisibility());

        // a file not saved by the app is left out of the list
        write(new File(sounds, "notes.txt"), new byte[]{1}, 1_000_000);
        // CallAgain reloads the list from the folder; notes.txt still takes a row, but that row's
        // content is hidden.
        MyAudioSoundActivity.CallAgain();
        assertEquals(View.GONE, VoiceTest.row(screen, 0).findViewById(R.id.main_row).getVisibility());
    }

    @Test
    public void myVideosListPlayShareAndDelete() throws Exception {
        // The later modification time puts World at row 0 and Hello at row 1.
        File older = write(new File(videos, "Hello_2026_4_3_9_5_7_2.mp4"), new byte[]{1}, 1_000_000);
        File newer = write(new File(videos, "World_2026_4_3_9_6_7_2.mp4"), new byte[]{1}, 2_000_000);
        // opened straight after making a video, before My Creation ever ran
        MyAudioSoundActivity.mRootPath = null;
        MyVideoSoundActivity screen = Robolectric.buildActivity(MyVideoSoundActivity.class).setup().get();
        assertEquals(2, rows(screen));
        // Video rows show the folder name and an index instead of the file's name, a play icon,
        // and no time line.
        assertEquals("Voice_Video 0", text(VoiceTest.row(screen, 0), R.id.txtSoundName));
        assertEquals(R.drawable.play_work_icon, icon(VoiceTest.row(screen, 0), R.id.play_sound));
        assertEquals(View.GONE, VoiceTest.row(screen, 0).findViewById(R.id.txtSoundTime).getVisibility());

        VoiceTest.row(screen, 0).findViewById(R.id.play_sound).performClick();
        // Play opens PreviewVideo and hands it the chosen file's path through
        // eu_consent_Helper.My_Video_Preview_path.
        assertEquals(PreviewVideo.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(newer.getPath(), eu_consent_Helper.My_Video_Preview_path);

        // Row 1 is the older file because rows are listed newest first.
        VoiceTest.row(screen, 1).findViewById(R.id.share_option).performClick();
        assertEquals(Uri.fromFile(older), shared(screen).getParcelableExtra(Intent.EXTRA_STREAM));

        VoiceTest.row(screen, 1).findViewById(R.id.delete_option).performClick();
        confirmDelete();
        assertFalse(older.exists());
        assertEquals(1, rows(screen));

        // the same list as My Creation's video tab refreshes that tab
        MyAudioSoundActivity creation = Robolectric.buildActivity(MyAudioSoundActivity.class).setup().get();
        // Opening the video tab clears Show_My_All_Audios and lists only the remaining video;
        // deleting it there empties the tab.
        creation.findViewById(R.id.folder_video).performClick();
        assertFalse(eu_consent_Helper.Show_My_All_Audios);
        assertEquals(1, rows(creation));
        VoiceTest.row(creation, 0).findViewById(R.id.delete_option).performClick();
        confirmDelete();
        assertFalse(newer.exists());
        assertEquals(0, rows(creation));
        assertEquals(View.VISIBLE, creation.findViewById(R.id.nofile_found_txt).getVisibility());
    }

    @Test
    public void aSavedSoundAndAPictureMakeAVideo() throws Exception {
        // With no saved sounds, the empty text shows and rel_back finishes the screen.
        MySoundSelectionActivity empty = Robolectric.buildActivity(MySoundSelectionActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nofile_found_txt).getVisibility());
        empty.findViewById(R.id.rel_back).performClick();
        assertTrue(empty.isFinishing());

        File sound = write(new File(sounds, "Hello_2026_4_3_9_5_7_2.wav"), wav(), 1_000_000);
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // A binary PPM (P6) of 64×48 pixels at 3 bytes each: red 200, green rising by 4 across
        // each row from 0 to 252, blue 40.
        picture.writeBytes("P6\n64 48\n255\n".getBytes());
        for (int i = 0; i < 64 * 48; i++) {
            picture.writeBytes(new byte[]{(byte) 200, (byte) (i % 64 * 4), 40});
        }
        File image = write(new File(app.getFilesDir(), "picture.ppm"), picture.toByteArray(), 1_000_000);

        // The older time puts this non-sound file after the sound, as row 1 with its content
        // hidden.
        write(new File(sounds, "notes.txt"), new byte[]{1}, 500_000);
        media(sound, new ShadowMediaPlayer.MediaInfo(500, 0));

        MySoundSelectionActivity screen = Robolectric.buildActivity(MySoundSelectionActivity.class).setup().get();
        shadowOf(MySoundSelectionActivity.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        assertEquals(View.GONE, screen.findViewById(R.id.nofile_found_txt).getVisibility());
        assertEquals("Hello", text(VoiceTest.row(screen, 0), R.id.txtSoundName));
        assertEquals(View.GONE, VoiceTest.row(screen, 1).findViewById(R.id.main_row).getVisibility());
        // a preview plays to its end and can play again; one that cannot be opened shows as stopped
        View play = VoiceTest.row(screen, 0).findViewById(R.id.play_sound);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("play", play.getTag());
        play.performClick();
        assertTrue(MySoundSelectionActivity.mPlayer.isPlaying());
        play.performClick();
        // With an IOException registered for the path, the next attempt to open it fails, and the
        // row must then show as stopped.
        ShadowMediaPlayer.addException(DataSource.toDataSource(sound.getPath()), new IOException("unreadable"));
        play.performClick();
        assertEquals("play", play.getTag());
        // Select stores the chosen sound's path and asks for an image with ACTION_GET_CONTENT.
        VoiceTest.row(screen, 0).findViewById(R.id.select_option).performClick();
        assertEquals(sound.getPath(), eu_consent_Helper.Select_Sound_Path);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A cancelled pick makes no video, so the Voice_Video folder is never created.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertFalse(videos.exists());

        // With a picture the video is made in the background; waitUntil polls until
        // MyVideoSoundActivity is started, and by then the progress dialog must be dismissed.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        VoiceTest.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyVideoSoundActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The video keeps the sound's file name with an .mp4 extension; bytes 4 to 7 of an MP4
        // file hold the ftyp box type.
        byte[] video = Files.readAllBytes(new File(videos, "Hello_2026_4_3_9_5_7_2.mp4").toPath());
        assertEquals("ftyp", new String(video, 4, 4));
        MyVideoSoundActivity list = Robolectric.buildActivity(MyVideoSoundActivity.class, next).setup().get();
        assertEquals(1, rows(list));
    }

    @Test
    public void previewPlaysSharesDeletesAndGoesHome() throws Exception {
        File video = write(new File(videos, "Hello_2026_4_3_9_5_7_2.mp4"), new byte[]{1}, 1_000_000);
        // The preview reads the file to show from this static path.
        eu_consent_Helper.My_Video_Preview_path = video.getPath();
        ActivityController<PreviewVideo> controller = Robolectric.buildActivity(PreviewVideo.class).setup();
        PreviewVideo preview = controller.get();
        View play = preview.findViewById(R.id.back_play);
        // After a second of idling, the play overlay is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, play.getVisibility());
        // with no ad shown, Back stays at the top and the video fills the space above the buttons
        View back = preview.findViewById(R.id.rel_back), videoView = preview.findViewById(R.id.videoView1);
        assertEquals(back.getBottom(), videoView.getTop());
        assertTrue(videoView.getHeight() > back.getHeight());
        // Tapping the overlay starts the video and hides the overlay.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, play.getVisibility());

        // Buttons are found by their label text, not by id.
        button(preview, "Share").performClick();
        Intent share = shared(preview);
        assertEquals("video/mp4", share.getType());
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));

        button(preview, "Home").performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // once the preview is gone, its play button is no longer updated
        controller.pause().stop().destroy();
        ((VideoView) videoView).pause();
        // Hiding the overlay by hand and idling two seconds after destroy shows whether anything
        // still changes it.
        play.setVisibility(View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, play.getVisibility());

        // A new preview of the same file: No keeps the file, while Yes deletes it and closes the
        // preview.
        preview = Robolectric.buildActivity(PreviewVideo.class).setup().get();
        button(preview, "Delete").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_no).performClick();
        assertTrue(video.exists());
        button(preview, "Delete").performClick();
        confirmDelete();
        assertFalse(video.exists());
        assertTrue(preview.isFinishing());
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches any view whose text contains the label,
     * ignoring case, so the first match is used; with no match, get(0) throws.
     */
    private static View button(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
