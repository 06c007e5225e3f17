/*
 * Turns one voice into 16-bit mono PCM at RATE, held in the static voice, and then opens
 * SelectSoundActivity. The voice is either recorded from the microphone on a background thread or
 * decoded from a picked file. The list then calls callPlaySound and callSaveSound, and both render
 * through Effect. Effect converts the samples to floats and stretches them with Resample or
 * SlowDown. It then pitch-shifts, filters, drives and modulates them, adds chorus and echo, may
 * reverse them, and clips them back to shorts. The statics are shared with the list and its
 * adapter, so UseVoice must run before an effect is built, and activity must be a created instance
 * before a save.
 */
package com.zenbeza.voicechanger;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evmetix.voice.changer.effect.App_Selection_Activity;
import com.evmetix.voice.changer.effect.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Records a voice from the microphone, or decodes the file picked on App_Selection_Activity
 * (From_SD), and hands it to SelectSoundActivity. The voice is kept as 16-bit mono PCM at RATE; the
 * list plays it through callPlaySound and saves it through callSaveSound, each effect made from the
 * EFFECTS table.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate; callSaveSound reads the app's external files folder through it.
     */
    public static Activity activity;
    /** Length of the voice in ms; SoundListAdapter scales it into each effect's length. */
    static int recordTime;
    /** Length of the Low Battery effect in ms, which slows down as it plays. */
    static float timeBattery;
    static boolean saving, released;
    /** Posted by SoundListAdapter once a save's delay has passed: the save is over. */
    static Runnable saveDone = new Runnable() {
        public void run() {
            saving = false;
            SelectSoundActivity.saveDialog.dismiss();
        }
    };

    /**
     * Every buffer here uses this rate, whether recorded, decoded, played or written, so one
     * sample lasts 1/44100 s; recordTime and the WAV header are derived from it.
     */
    static final int RATE = 44100;
    private static final int REQUEST_RECORD_AUDIO = 1;
    /**
     * Positions in EFFECTS that Effect handles specially: 3 is reversed at the end, and 8 goes
     * through SlowDown instead of Resample.
     */
    private static final int BACKWARD = 3, LOW_BATTERY = 8;

    /**
     * One row per position of R.array.voices: length factor (resampling, so it also moves the
     * pitch), same-length pitch factor, echo delay ms, echo decay, high-pass Hz, low-pass Hz,
     * tremolo Hz, tremolo depth, ring modulation Hz, drive, chorus. Backward is reversed and Low
     * Battery slows down on top of this.
     */
    private static final float[][] EFFECTS = {
            {1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0},                // 0 Normal
            {2, 1, 0, 0, 0, 0, 3, 0.5f, 0, 1, 0},             // 1 Drunk
            {0.6f, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0},             // 2 Squirrel
            {1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0},                // 3 Backward
            {1, 1, 250, 0.6f, 0, 1500, 0, 0, 0, 1, 0},        // 4 Cave
            {1, 1.7f, 0, 0, 0, 0, 0, 0, 0, 1, 0},             // 5 Helium
            {1, 0.6f, 0, 0, 0, 0, 0, 0, 0, 1, 0},             // 6 Hexafluoride
            {10f / 9, 1, 0, 0, 0, 0, 0, 0, 50, 1, 0},         // 7 Robot
            {1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0},                // 8 Low Battery
            {1, 1, 0, 0, 400, 3000, 0, 0, 0, 1, 0},           // 9 Telephone
            {1, 1.3f, 0, 0, 0, 0, 0, 0, 200, 1, 0},           // 10 Alien
            {2, 0.75f, 0, 0, 0, 0, 0, 0, 0, 1, 0},            // 11 Monster
            {1, 1.35f, 0, 0, 0, 0, 0, 0, 0, 1, 0},            // 12 Kids
            {1, 1, 45, 0.55f, 0, 0, 0, 0, 0, 1, 0},           // 13 Bathroom
            {1, 1, 0, 0, 600, 2400, 0, 0, 0, 4, 0},           // 14 Radio
            {1.5f, 1, 150, 0.4f, 0, 0, 0, 0, 0, 1, 0},        // 15 Death
            {1, 1.9f, 0, 0, 0, 0, 6, 0.3f, 0, 1, 0},          // 16 Cartoon
            {1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1},                // 17 Chorus
            {1, 1, 0, 0, 0, 500, 5, 0.5f, 0, 1, 0},           // 18 Underwater
            {0.5f, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0},             // 19 Fast
            {2, 1, 300, 0.5f, 0, 0, 0, 0, 0, 1, 0},           // 20 Wolf
            {5f / 9, 1, 0, 0, 0, 0, 40, 0.7f, 0, 1, 0},       // 21 Bee
            {1, 1, 0, 0, 0, 0, 20, 0.9f, 0, 1, 0},            // 22 Fan
            {1, 1, 400, 0.5f, 0, 0, 0, 0, 30, 1, 1},          // 23 Space
    };

    /**
     * Empty until UseVoice runs; an empty voice renders an empty effect, which callPlaySound then
     * skips.
     */
    private static short[] voice = new short[0];
    private static AudioTrack track;
    /**
     * -1 when nothing plays; otherwise the EFFECTS position that track is playing.
     */
    private static int playing = -1;

    private Button record_btn;
    private AudioRecord recorder;
    private Thread recordThread;
    /**
     * Volatile because the UI thread clears it while the record thread polls it in its loop.
     */
    private volatile boolean recording;
    /**
     * Written by the record thread as its last step; StopRecording reads it only after join, which
     * makes that write visible.
     */
    private short[] recorded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        released = false;

        record_btn = findViewById(R.id.record_btn);
        // One button both starts and stops recording; without the permission it asks for it, and
        // onRequestPermissionsResult starts recording once the permission is granted.
        record_btn.setOnClickListener(v -> {
            if (recording) {
                StopRecording();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                StartRecording();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            }
        });

        // A picked file replaces live recording, so the record button is hidden, and decoding runs
        // off the UI thread because Decode waits on the codec.
        if (App_Selection_Activity.From_SD) {
            record_btn.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txt_status)).setText("Loading the sound...");
            // Read before the thread starts, so the decode uses the path as it was when this
            // screen was created.
            String path = App_Selection_Activity.mRecordFile;
            new Thread(() -> {
                short[] pcm;
                try {
                    pcm = Decode(path);
                } catch (Exception e) {
                    Log.e("MainActivity", "cannot decode " + path, e);
                    pcm = null;
                }
                // A final copy, because the lambda below can only capture effectively final
                // locals.
                short[] decoded = pcm;
                runOnUiThread(() -> {
                    if (decoded == null || decoded.length == 0) {
                        Toast.makeText(this, "This sound file cannot be read", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        UseVoice(decoded);
                    }
                });
            }).start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Recording starts only on a grant; a denial leaves the button as it was.
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            StartRecording();
        }
    }

    private void StartRecording() {
        // The buffer is at least 4096 bytes. getMinBufferSize returns a negative error code for
        // unsupported settings, and max replaces that as well.
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        recorder.startRecording();
        recording = true;
        record_btn.setText("Stop");
        recordThread = new Thread(() -> {
            short[] buffer = new short[1024];
            // Starts with one second of samples and doubles when the next read will not fit. A
            // read is at most 1024 samples, so one doubling always makes room; a 3 s take of
            // 132300 samples grows 44100, 88200, 176400.
            short[] all = new short[RATE];
            int count = 0;
            while (recording) {
                int read = recorder.read(buffer, 0, buffer.length);
                // read can return 0 or a negative error code; those are skipped and the loop polls
                // again.
                if (read > 0) {
                    if (count + read > all.length) {
                        all = Arrays.copyOf(all, all.length * 2);
                    }
                    System.arraycopy(buffer, 0, all, count, read);
                    count += read;
                }
            }
            // Trimmed to the samples actually read, so the unused tail of the growth buffer never
            // reaches the effects.
            recorded = Arrays.copyOf(all, count);
        });
        recordThread.start();
    }

    private void StopRecording() {
        recording = false;
        try {
            // Waits for the record thread to leave its loop and publish recorded before the
            // recorder is stopped and released, so no read runs on a released recorder.
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder.stop();
        recorder.release();
        recorder = null;
        record_btn.setText("Record");
        // A take stopped before any samples arrived opens nothing.
        if (recorded.length > 0) {
            UseVoice(recorded);
        }
    }

    private void UseVoice(short[] pcm) {
        voice = pcm;
        // Milliseconds, computed in long so pcm.length * 1000 cannot overflow int: 132300 samples
        // give 3000 ms.
        recordTime = (int) (pcm.length * 1000L / RATE);
        // Runs SlowDown once only to learn its output length; 3000 ms of voice comes out near 4580
        // ms, about 1.53 times as long.
        timeBattery = SlowDown(ToFloat(pcm)).length * 1000f / RATE;
        startActivity(new Intent(this, SelectSoundActivity.class));
    }

    /** Toggles the effect at this position: a second call stops it, a call for another position switches. */
    static void callPlaySound(int position) {
        // Read before StopPlaySound resets playing to -1; a second tap on the same position
        // therefore only stops.
        boolean same = position == playing;
        StopPlaySound();
        if (same) {
            return;
        }
        // The whole effect is rendered on the calling thread before playback begins.
        byte[] bytes = ToBytes(Effect(position));
        if (bytes.length == 0) {
            return;
        }
        // MODE_STATIC with a buffer exactly the size of the data: the clip is written once and
        // then played from memory.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bytes.length, AudioTrack.MODE_STATIC);
        track.write(bytes, 0, bytes.length);
        track.play();
        playing = position;
    }

    static void StopPlaySound() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
        // With no track, this step only resets the playing position.
        playing = -1;
    }

    /**
     * Saves the effect (code - 100) as a 16-bit mono WAV file named
     * name_year_month_day_hour_minute_second_effect.wav, the form the saved-file lists parse.
     */
    static void callSaveSound(int code, String name) {
        // Codes arrive as the effect position plus 100, so code 104 saves Cave as effect 4.
        int effect = code - 100;
        Calendar now = Calendar.getInstance();
        // The folder is in the app's own external files directory; mkdirs returns false when the
        // folder already exists, and that result is not used.
        File folder = new File(activity.getExternalFilesDir(null), "Kingdom/voicechanger");
        folder.mkdirs();
        // Calendar.MONTH is zero-based, hence the +1; no field is zero-padded, and the effect
        // number comes last, just before .wav.
        String fileName = name + "_" + now.get(Calendar.YEAR) + "_" + (now.get(Calendar.MONTH) + 1) + "_"
                + now.get(Calendar.DAY_OF_MONTH) + "_" + now.get(Calendar.HOUR_OF_DAY) + "_" + now.get(Calendar.MINUTE)
                + "_" + now.get(Calendar.SECOND) + "_" + effect + ".wav";
        byte[] pcm = ToBytes(Effect(effect));
        // The 44-byte WAV header, little-endian. It holds the RIFF size (36 plus the data bytes)
        // and a 16-byte PCM fmt chunk: format 1, one channel, RATE, byte rate RATE*2, block align
        // 2 and 16 bits. It ends with the data chunk size. One second of effect is 88200 data
        // bytes and a RIFF size of 88236.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        // A write error is only logged; the caller is not told.
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(header.array());
            out.write(pcm);
        } catch (IOException e) {
            Log.e("MainActivity", "cannot save " + fileName, e);
        }
    }

    @Override
    protected void onDestroy() {
        // A recording still running at teardown is ended: clearing the flag lets the record
        // thread's loop finish.
        if (recorder != null) {
            recording = false;
            recorder.release();
        }
        StopPlaySound();
        released = true;
        super.onDestroy();
    }

    /** The voice through the effect at this position of EFFECTS. */
    static short[] Effect(int position) {
        // position must be a row of EFFECTS, 0 to 23.
        float[] p = EFFECTS[position];
        float[] x = ToFloat(voice);
        // Low Battery replaces the length step. Every other row goes through Resample; with a
        // factor of 1, Resample returns the samples unchanged.
        x = position == LOW_BATTERY ? SlowDown(x) : Resample(x, p[0]);
        if (p[1] != 1) {
            x = Pitch(x, p[1]);
        }
        // One-pole coefficients, 1/(1 + 2πf/RATE) for the high-pass and 1 - e^(-2πf/RATE) for the
        // low-pass; a 0 Hz setting means that filter is off. For Telephone they are about 0.946 at
        // 400 Hz and 0.348 at 3000 Hz.
        float highPass = p[4] > 0 ? (float) (1 / (1 + 2 * Math.PI * p[4] / RATE)) : 0;
        float lowPass = p[5] > 0 ? (float) (1 - Math.exp(-2 * Math.PI * p[5] / RATE)) : 0;
        float lastIn = 0, high = 0, low = 0;
        // Per sample, in this order: high-pass, low-pass, tanh drive, ring modulation, tremolo. t
        // counts time in the output, so each modulator runs at its stated Hz after resampling.
        for (int n = 0; n < x.length; n++) {
            double t = (double) n / RATE;
            if (p[4] > 0) {
                // lastIn keeps the previous unfiltered input, because x[n] is overwritten on the
                // next line.
                high = highPass * (high + x[n] - lastIn);
                lastIn = x[n];
                x[n] = high;
            }
            if (p[5] > 0) {
                low += lowPass * (x[n] - low);
                x[n] = low;
            }
            if (p[9] != 1) {
                // Soft clipping: with Radio's drive of 4, a sample at 0.5 becomes tanh(2), about
                // 0.96.
                x[n] = (float) Math.tanh(p[9] * x[n]);
            }
            if (p[8] > 0) {
                x[n] *= (float) Math.sin(2 * Math.PI * p[8] * t);
            }
            if (p[6] > 0) {
                // Gain swings between 1 and 1 - depth; Fan's depth of 0.9 dips the gain to 0.1
                // twenty times a second.
                x[n] *= (float) (1 - p[7] * (0.5 + 0.5 * Math.sin(2 * Math.PI * p[6] * t)));
            }
        }
        if (p[10] > 0) {
            // The chorus reads from an unmodified copy, so the delayed tap never reads samples
            // that are already mixed.
            float[] dry = x.clone();
            for (int n = 0; n < x.length; n++) {
                // The delay sweeps from 12 to 28 ms, about 529 to 1235 samples, at 0.8 Hz;
                // positions before the start read as silence in Sample.
                double delay = (0.02 + 0.008 * Math.sin(2 * Math.PI * 0.8 * n / RATE)) * RATE;
                x[n] = 0.6f * dry[n] + 0.4f * Sample(dry, n - delay);
            }
        }
        // Echo delay in samples: Cave's 250 ms is 11025. The loop adds in place, so each echo is
        // echoed again and decays by p[3] per pass (0.6, 0.36, …).
        int echo = (int) (p[2] * RATE / 1000);
        for (int n = echo; echo > 0 && n < x.length; n++) {
            x[n] += p[3] * x[n - echo];
        }
        // Swaps from both ends inward; for any position but Backward the condition fails at once.
        for (int i = 0, j = x.length - 1; position == BACKWARD && i < j; i++, j--) {
            float swap = x[i];
            x[i] = x[j];
            x[j] = swap;
        }
        // Sums from echo and chorus that pass full scale are clamped here, not wrapped.
        return ToShort(x);
    }

    /** Resamples to length * x.length samples, which changes the speed and the pitch together. */
    private static float[] Resample(float[] x, float length) {
        // The output length is rounded, and y[i] reads x at i/length: a factor of 2 reads
        // positions 0, 0.5, 1, …, so Drunk is twice as long and an octave lower.
        float[] y = new float[Math.round(x.length * length)];
        for (int i = 0; i < y.length; i++) {
            y[i] = Sample(x, i / (double) length);
        }
        return y;
    }

    /** Plays slower and slower, from full speed down to 0.4, like a player whose battery runs out. */
    private static float[] SlowDown(float[] x) {
        // Each step is at least 0.4, so the number of positions is at most 2.5 × length + 1; the
        // array is trimmed to n afterwards.
        float[] y = new float[(int) (x.length * 2.5) + 1];
        int n = 0;
        // The step shrinks linearly with position, so speed falls from 1 to 0.4 by the end; the
        // output is about ln(2.5)/0.6 ≈ 1.53 times as long.
        for (double pos = 0; pos < x.length; pos += 1 - 0.6 * pos / x.length) {
            y[n++] = Sample(x, pos);
        }
        return Arrays.copyOf(y, n);
    }

    /**
     * Same-length pitch shift: two read taps run through a window at the new speed, each faded
     * out where it jumps back, so the crossfaded sum keeps the original timing.
     */
    private static float[] Pitch(float[] x, float factor) {
        // 2048 samples, about 46 ms at RATE.
        int window = 2048;
        float[] y = new float[x.length];
        for (int n = 0; n < x.length; n++) {
            // d1 is the first tap's lag behind n, wrapped into [0, window). It grows by 1 - factor
            // per sample, so the tap reads at speed factor. The second modulo keeps d1 positive
            // when a factor above 1 makes n*(1-factor) negative.
            double d1 = ((n * (1 - factor)) % window + window) % window;
            double d2 = (d1 + window / 2.0) % window;
            // g² is 0 where d1 wraps to 0, while the other tap, half a window away, has weight 1.
            // At d1 = window/2 the roles swap, so each tap's jump falls where its weight is 0.
            double g = Math.sin(Math.PI * d1 / window);
            y[n] = (float) (g * g * Sample(x, n - d1) + (1 - g * g) * Sample(x, n - d2));
        }
        return y;
    }

    /** Linear interpolation of x at a fractional position; silence outside it. */
    private static float Sample(float[] x, double pos) {
        // floor rather than a cast, so a position like -0.5 maps to -1 and returns silence.
        int i = (int) Math.floor(pos);
        if (i < 0 || i >= x.length) {
            return 0;
        }
        // The last sample interpolates toward 0.
        float next = i + 1 < x.length ? x[i + 1] : 0;
        return (float) (x[i] + (next - x[i]) * (pos - i));
    }

    private static float[] ToFloat(short[] pcm) {
        float[] x = new float[pcm.length];
        for (int i = 0; i < pcm.length; i++) {
            // Dividing by 32768 maps -32768 to exactly -1.
            x[i] = pcm[i] / 32768f;
        }
        return x;
    }

    private static short[] ToShort(float[] x) {
        short[] pcm = new short[x.length];
        for (int i = 0; i < x.length; i++) {
            // Clamped before narrowing: 1.0 rounds to 32768, which would wrap to -32768 if cast
            // directly.
            pcm[i] = (short) Math.max(-32768, Math.min(32767, Math.round(x[i] * 32768)));
        }
        return pcm;
    }

    private static byte[] ToBytes(short[] pcm) {
        // Two bytes per sample, little-endian as WAV data requires; the ShortBuffer view writes
        // into the same backing array.
        ByteBuffer bytes = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(pcm);
        return bytes.array();
    }

    /** Decodes the file with the phone's own decoder to 16-bit mono PCM at RATE. */
    private static short[] Decode(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        MediaFormat format = null;
        // Takes the first track whose MIME type starts with audio/; the loop stops once a track is
        // selected.
        for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                format = extractor.getTrackFormat(i);
            }
        }
        if (format == null) {
            throw new IOException("no audio track");
        }
        // The container's values; they are replaced if the decoder reports a different output
        // format.
        int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false, outputDone = false;
        while (!outputDone) {
            if (!inputDone) {
                // 10 ms timeouts let the loop alternate between feeding input and draining output
                // without blocking on either.
                int in = codec.dequeueInputBuffer(10000);
                if (in >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(in);
                    buffer.clear();
                    int size = extractor.readSampleData(buffer, 0);
                    // readSampleData returns a negative size at the end. An empty buffer is then
                    // queued with the end-of-stream flag, and only once, because inputDone stops
                    // further feeding.
                    inputDone = size < 0;
                    codec.queueInputBuffer(in, 0, Math.max(size, 0), inputDone ? 0 : extractor.getSampleTime(),
                            inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    extractor.advance();
                }
            }
            int out = codec.dequeueOutputBuffer(info, 10000);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat output = codec.getOutputFormat();
                rate = output.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channels = output.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            } else if (out >= 0) {
                // Copies info.size bytes starting at info.offset before the buffer goes back to
                // the codec.
                byte[] chunk = new byte[info.size];
                ByteBuffer buffer = codec.getOutputBuffer(out);
                buffer.position(info.offset);
                buffer.get(chunk);
                pcm.write(chunk, 0, chunk.length);
                codec.releaseOutputBuffer(out, false);
                // The loop ends only when end-of-stream comes out of the decoder.
                outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            }
        }
        codec.stop();
        codec.release();
        extractor.release();

        // The decoded bytes are read as 16-bit little-endian samples, interleaved by channel.
        ShortBuffer samples = ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        // Averages the channels: a stereo frame (L, R) becomes (L + R)/2; a trailing partial frame
        // is dropped by the integer division.
        float[] mono = new float[samples.remaining() / channels];
        for (int i = 0; i < mono.length; i++) {
            for (int c = 0; c < channels; c++) {
                mono[i] += samples.get(i * channels + c) / 32768f / channels;
            }
        }
        // The resample factor is RATE/rate: a 22050 Hz file gets factor 2 and doubles in length,
        // so it keeps its speed and pitch when played at RATE.
        return ToShort(Resample(mono, (float) RATE / rate));
    }
}
