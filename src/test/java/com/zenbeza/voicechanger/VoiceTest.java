/*
 * Runs the record-and-effects flow under Robolectric, feeding a made-up voice to ShadowAudioRecord
 * and capturing every buffer written to any AudioTrack. record() takes MainActivity through the
 * permission request and a full recording, then builds the SelectSoundActivity it starts; effect()
 * replays one effect through MainActivity.callPlaySound and returns its bytes. The listener is
 * added before each test and removed, together with the record source, after it, so captured
 * buffers and the source do not carry over into the next test. The tests cover Normal and reverse
 * output, effect lengths, saving to WAV, how rows toggle and reset, and back navigation; bytes,
 * waitUntil and row are also used by SavedFilesTest.
 */
package com.zenbeza.voicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetix.voice.changer.effect.App_Selection_Activity;
import com.evmetix.voice.changer.effect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Record or load a voice, hear the effects, save them, leave the effects screen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * played and tracks grow together, one entry per AudioTrack write, so index i in each refers
     * to the same write.
     */
    private final List<byte[]> played = new ArrayList<>();
    private final List<AudioTrack> tracks = new ArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, bytes, format) -> {
        played.add(bytes);
        tracks.add(track);
    };
    /**
     * Counts samples handed to the recorder so far; the source returns nothing more once it
     * reaches VOICE.length.
     */
    private int fed;

    /** 0.1 s of a rising, swelling tone: no two effects, and no reversal, give it back unchanged. */
    private static final short[] VOICE = new short[4410];

    static {
        for (int n = 0; n < VOICE.length; n++) {
            // The amplitude grows from 0 to 9000 while the factor (200 + n/10) grows from 200 to
            // 641, so the signal is neither periodic nor symmetric in time.
            VOICE[n] = (short) (9000.0 * n / VOICE.length * Math.sin(2 * Math.PI * (200 + n / 10.0) * n / 44100));
        }
    }

    @Before
    public void listen() {
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void stop() {
        ShadowAudioTrack.removeAudioDataListener(listener);
        ShadowAudioRecord.clearSource();
    }

    static byte[] bytes(short[] pcm) {
        // Packs each short as two little-endian bytes, the 16-bit PCM layout the captured
        // AudioTrack data and the WAV files use.
        ByteBuffer buffer = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(pcm);
        return buffer.array();
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 600 times with 50 ms sleeps, about 30 s, running pending main-looper tasks
        // each time so results posted from background threads arrive; fails if the condition is
        // still false.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the tasks the dialog click posts, so their effects are visible to the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list screen's rv_sound at this position, laid out. */
    static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rv_sound);
        // Scrolling, then an explicit 480×800 measure and layout, makes the RecyclerView bind a
        // holder for that position; without the layout, findViewHolderForAdapterPosition would
        // return null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(SelectSoundActivity screen, int position, int view) {
        row(screen, position).findViewById(view).performClick();
    }

    private static Object tag(SelectSoundActivity screen, int position) {
        return row(screen, position).findViewById(R.id.play_sound).getTag();
    }

    /** Records VOICE on the live screen, as a user does, and opens the effects screen it starts. */
    private SelectSoundActivity record() throws InterruptedException {
        App_Selection_Activity.From_SD = false;
        // The permission is denied at first, so the first tap only requests it, and fed staying 0
        // shows nothing was recorded.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        fed = 0;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Copies VOICE in order and returns 0 once it is used up, so the recording is
                // exactly VOICE.
                int count = Math.min(sizeInShorts, VOICE.length - fed);
                System.arraycopy(VOICE, fed, audioData, offsetInShorts, count);
                fed += count;
                return count;
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = main.findViewById(R.id.record_btn);
        button.performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, fed);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Granting, then delivering the result with request code 1, starts the recording;
        // waitUntil lets the reader take all 4410 samples before the second tap stops it.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> fed == VOICE.length);
        button.performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectSoundActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SelectSoundActivity.class, next).setup().get();
    }

    /** What the effect at this position plays: it is started, then stopped by a second call. */
    private byte[] effect(int position) {
        // Stopping straight away leaves no track playing when the next effect starts.
        MainActivity.callPlaySound(position);
        MainActivity.callPlaySound(position);
        return played.get(played.size() - 1);
    }

    @Test
    public void recordedVoiceIsWhatNormalPlays() throws Exception {
        SelectSoundActivity screen = record();
        // 4410 samples at 44100 Hz give a recordTime of 100 ms.
        assertEquals(100, MainActivity.recordTime);
        tap(screen, 0, R.id.play_sound);
        assertArrayEquals(bytes(VOICE), played.get(0));
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, tracks.get(0).getPlayState());
    }

    @Test
    public void pickedFileIsDecodedToMonoAtTheAppRate() throws Exception {
        // 0.1 s of stereo at 22050 Hz: left and right average to VOICE's first half at half rate
        short[] stereo = new short[4410];
        // Left is VOICE[2i] − 1000 and right is VOICE[2i] + 1000, so each frame averages to
        // VOICE[2i]; 2205 frames at 22050 Hz last 0.1 s.
        for (int i = 0; i < 2205; i++) {
            stereo[2 * i] = (short) (VOICE[2 * i] - 1000);
            stereo[2 * i + 1] = (short) (VOICE[2 * i] + 1000);
        }
        String path = new File(app.getFilesDir(), "picked.mp3").getPath();
        // ShadowMediaExtractor serves these bytes for the path as one audio/mpeg track with the
        // given rate and channel count.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mpeg", 22050, 2), bytes(stereo));
        App_Selection_Activity.From_SD = true;
        App_Selection_Activity.mRecordFile = path;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(SelectSoundActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(100, MainActivity.recordTime);

        byte[] normal = effect(0);
        // At 44100 Hz, 0.1 s is 4410 samples, which is 8820 bytes.
        assertEquals(4410 * 2, normal.length);
        ByteBuffer pcm = ByteBuffer.wrap(normal).order(ByteOrder.LITTLE_ENDIAN);
        // Byte 2000 is output sample 1000, which maps to input frame 500, whose average is
        // VOICE[1000]; a tolerance of 1 allows for rounding.
        assertEquals(VOICE[1000], pcm.getShort(2000), 1);

        // a file the decoder cannot read closes the screen with a message
        App_Selection_Activity.mRecordFile = new File(app.getFilesDir(), "unknown.mp3").getPath();
        // No track is registered for unknown.mp3, so decoding fails: the screen finishes with a
        // toast and starts nothing.
        MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(failed::isFinishing);
        assertEquals("This sound file cannot be read", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void playTogglesAnEffectAndTheListResetsItAfterItsLength() throws Exception {
        SelectSoundActivity screen = record();
        tap(screen, 1, R.id.play_sound);
        assertEquals("pause", tag(screen, 1));
        // Row 1 writes twice VOICE's byte count, 8820 samples or 200 ms, matching effect 1 in the
        // lengths table.
        assertEquals(VOICE.length * 2 * 2, played.get(0).length);
        tap(screen, 1, R.id.play_sound);
        assertEquals("play", tag(screen, 1));
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(0).getPlayState());

        // another row stops the first
        tap(screen, 0, R.id.play_sound);
        // Row 0 started track 1; tapping row 2 stops it, resets row 0's tag and starts track 2.
        tap(screen, 2, R.id.play_sound);
        assertEquals("play", tag(screen, 0));
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(1).getPlayState());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, tracks.get(2).getPlayState());

        // Squirrel lasts 3/5 of the recording; then the list resets the row and stops it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.recordTime * 3 / 5));
        assertEquals("play", tag(screen, 2));
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(2).getPlayState());
    }

    @Test
    public void saveWritesTheEffectAsAWavFileThenMarksTheRow() throws Exception {
        SelectSoundActivity screen = record();
        // Saving row 2 writes the file at once and shows the dialog; MainActivity.saving stays
        // true until the effect's length has passed.
        tap(screen, 2, R.id.save_sound);
        assertTrue(SelectSoundActivity.saveDialog.isShowing());
        assertTrue(MainActivity.saving);

        File[] saved = new File(app.getExternalFilesDir(null), "Kingdom/voicechanger").listFiles();
        assertEquals(1, saved.length);
        // The name is the effect's name, year and five further date and time numbers, then the row
        // position 2.
        assertTrue(saved[0].getName(), saved[0].getName().matches("Squirrel_\\d{4}(_\\d{1,2}){5}_2\\.wav"));
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(saved[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8));
        // Header offsets 22, 24 and 34 hold the channel count (1), the sample rate and the bits
        // per sample; offset 40 holds the data size, which must equal the file length minus the
        // 44-byte header.
        assertEquals(1, wav.getShort(22));
        assertEquals(44100, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        int data = wav.getInt(40);
        assertEquals(wav.capacity() - 44, data);
        // data / 2 samples × 1000 / 44100 gives ms; Squirrel's 60 ms is about 2646 samples, or
        // 5292 bytes.
        assertEquals(MainActivity.recordTime * 3 / 5, data / 2 * 1000 / 44100, 1);

        // rel_next stays hidden until a save completes.
        assertEquals(View.GONE, screen.findViewById(R.id.rel_next).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.recordTime * 3 / 5));
        assertFalse(MainActivity.saving);
        assertFalse(SelectSoundActivity.saveDialog.isShowing());
        assertEquals("Recording Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_next).getVisibility());
        // After the save, the row's save icon becomes done_icon.
        ImageView save = row(screen, 2).findViewById(R.id.save_sound);
        assertEquals(R.drawable.done_icon, shadowOf(save.getDrawable()).getCreatedFromResId());

        // a second tap on the same row saves nothing more
        tap(screen, 2, R.id.save_sound);
        assertEquals(1, new File(app.getExternalFilesDir(null), "Kingdom/voicechanger").listFiles().length);
    }

    @Test
    public void nextOpensMyCreationAndBackAsksToQuit() throws Exception {
        SelectSoundActivity screen = record();
        // MainActivity.activity refers to the recorder screen that record() built.
        MainActivity main = (MainActivity) MainActivity.activity;
        // Next opens My Creation and finishes both the effects screen and the recorder.
        screen.findViewById(R.id.rel_next).performClick();
        assertEquals(MyAudioSoundActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing() && screen.isFinishing());

        // live: no leaves only the dialog, yes stops the sound and goes back to the recorder
        screen = record();
        main = (MainActivity) MainActivity.activity;
        tap(screen, 0, R.id.play_sound);
        screen.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(0).getPlayState());

        // back on the recorder, a recording that got no samples opens nothing
        TextView button = main.findViewById(R.id.record_btn);
        shadowOf(main).clearNextStartedActivities();
        // The source was used up by the last recording, so this Record and Stop pair captures no
        // samples.
        button.performClick();
        assertEquals("Stop", button.getText().toString());
        button.performClick();
        assertEquals("Record", button.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // a picked file: yes closes the decoder screen as well
        App_Selection_Activity.From_SD = true;
        // With From_SD true, Yes finishes both this screen and the recorder held in main.
        screen = Robolectric.buildActivity(SelectSoundActivity.class).setup().get();
        screen.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing() && main.isFinishing());
    }

    @Test
    public void effectsFollowTheListsLengthsAndRules() throws Exception {
        record();
        // Effect 0 returns VOICE unchanged, and effect 3 returns it reversed sample by sample.
        assertArrayEquals(bytes(VOICE), effect(0));

        short[] reversed = new short[VOICE.length];
        for (int i = 0; i < VOICE.length; i++) {
            reversed[i] = VOICE[VOICE.length - 1 - i];
        }
        assertArrayEquals(bytes(reversed), effect(3));

        // the lengths SoundListAdapter waits for, in ms of a 100 ms recording
        float[][] lengths = {{1, 200}, {2, 60}, {7, 111}, {8, MainActivity.timeBattery}, {11, 200}, {15, 150},
                {19, 50}, {20, 200}, {21, 55}, {0, 100}, {5, 100}, {23, 100}};
        for (float[] length : lengths) {
            assertEquals("effect " + (int) length[0], length[1], effect((int) length[0]).length / 2 * 1000f / 44100, 1);
        }
        assertTrue(MainActivity.timeBattery > 100 && MainActivity.timeBattery < 250);

        // All 24 effects are compared pairwise, 276 pairs in all, and no two may give identical
        // bytes.
        byte[][] all = new byte[24][];
        for (int i = 0; i < 24; i++) {
            all[i] = effect(i);
            for (int j = 0; j < i; j++) {
                assertFalse("effects " + j + " and " + i + " sound the same", Arrays.equals(all[i], all[j]));
            }
        }
    }
}
