/*
 * Lists the recordings saved under the app's external files directory, newest first, and lets the
 * user play one or pick it for a video. Each file name is split into title, time and effect type
 * to fill its row. Play taps drive the shared MySoundSelectionActivity.mPlayer, and stopRunnable,
 * posted for the clip's length, puts the icon back and resets that player. The static activeView
 * and handler tie the one playing row to the static stopRunnable. Picking a row stores its path in
 * eu_consent_Helper.Select_Sound_Path and calls MySoundSelectionActivity.Select_Image;
 * ExecuteFFMPEGTask later runs an FFmpeg command while a dialog is shown.
 */
package com.zenbeza.voicechanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetix.voice.changer.effect.R;
import com.evmetix.voice.changer.effect.eu_consent_Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

public class SoundSelectFileListAdapter extends RecyclerView.Adapter<SoundSelectFileListAdapter.ItemViewHolder> {
    private final String[] values;
    /**
     * Static, so stopRunnable can reach it; it is the icon of the playing row, or null when
     * nothing plays.
     */
    static ImageView activeView;
    /**
     * soundType is overwritten on every bind and so holds the type of the last bound row.
     * activePos is -1 when no row is active.
     */
    int soundType=0,activePos=-1;

    Activity mActivity;
    Context context;
    String[] names;
    int meterStep=100;
    /**
     * Overwritten on each bind with the full path of the last bound row.
     */
    public static String song = "";
    /**
     * Static and set in the constructor. readSavedFiles and the click listeners build paths from
     * it, so it must be set before the file list is read.
     */
    static String mRootPath;
    /**
     * Starts and ends with "/", so paths are built by plain concatenation: root, then this, then
     * the file name.
     */
    static String fileDirectory = "/Kingdom/voicechanger/";

    /**
     * The handler is static and shared with the static stopRunnable, so a pending stop is not tied
     * to one adapter instance.
     */
    public static Handler handler = new Handler();
    /**
     * Handle of the task started by the most recent ExecuteFFMPEGTask call.
     */
    FFtask ffmpeg_task;
    /**
     * Shown while an FFmpeg command runs.
     */
    Dialog dialog;

    /**
     * Overwritten on each bind with the title of the last bound row.
     */
    String soundTitle;


    //create constructor to initialize context and load the saved sound files
    public SoundSelectFileListAdapter(Activity mActivity, Context context) {

        // A VM policy built with no detections checks nothing, so setting it clears any VM checks
        // that were active before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        this.mActivity = mActivity;
        this.context = context;
        // Set before readSavedFiles, which reads it.
        mRootPath = context.getExternalFilesDir(null).toString();
        names = readSavedFiles();
        values = names;
        // Created here so ExecuteFFMPEGTask can show and dismiss it.
        dialog = new Dialog(context, R.style.TransparentBackground);
        dialog.setContentView(R.layout.recordsound_dialog);

        // Only checks FFmpeg support and logs its version output.
        LoadFFmpeg();
    }

    // total number of cells
    @Override
    public int getItemCount() {
        // One row per regular file in the directory, hidden rows included.
        return names.length;

    }

    // inflates the cell layout from rv_select_file_item_sound.xml
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_select_file_item_sound, parent, false);
        return new ItemViewHolder(view);
    }

    // binds the data to each row
    @SuppressLint({"ResourceAsColor", "RecyclerView"})
    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // File names are expected as parts joined by "_" before the first dot. Part 0 is the
        // title, 1 year, 2 month, 3 day, 4 hour, 5 minute and 7 the effect type. A name with fewer
        // than eight parts, such as a file put there by hand, gets a hidden row; a non-numeric
        // part 7 throws NumberFormatException. A title containing "_" or "." shifts or cuts the
        // parts.
        String baseName = names[position].split("\\.")[0];
        String[] parts = baseName.split("_");

        // A name with fewer than eight parts shows only its first part and the row is hidden.
        if (parts.length < 8) {
            holder.txtSoundName.setText(parts[0]);
            holder.main_row.setVisibility(View.GONE);
            return;
        }

        soundTitle = parts[0];
        String year = parts[1];
        String month = parts[2];
        String date = parts[3];
        String hour = parts[4];
        String min = parts[5];

        // Single-digit hour and minute get a leading zero: parts "9" and "4" give "09:04". Day and
        // month are not padded.
        if (hour.length() == 1) {
            hour = "0" + hour;
        }
        if (min.length() == 1) {
            min = "0" + min;
        }
        // Displayed as hour:minute day/month/year.
        String time = hour + ":" + min + " " + date + "/" + month + "/" + year;

        holder.txtSoundName.setText(soundTitle);
        holder.txtSoundTime.setText(time);
        song = mRootPath + fileDirectory+ names[position];
        // Parts 6 and anything after 7 are not read.
        soundType=Integer.parseInt(parts[7]);

        // Each type from 0 to 23 sets its own icon; type 4 uses the cave icon here. A type outside
        // that range sets no icon, so the holder keeps whatever it showed before.
        if(soundType==0) {
            holder.sound_img.setImageResource(R.drawable.normal_icon);
        }
        if(soundType==1) {
            holder.sound_img.setImageResource(R.drawable.drunk_icon);
        }
        if(soundType==2) {
            holder.sound_img.setImageResource(R.drawable.squirrel_icon);
        }
        if(soundType==3) {
            holder.sound_img.setImageResource(R.drawable.backward_icon);
        }
        if(soundType==4) {
            holder.sound_img.setImageResource(R.drawable.cave_icon);
        }
        if(soundType==5) {
            holder.sound_img.setImageResource(R.drawable.helium_icon);
        }
        if(soundType==6) {
            holder.sound_img.setImageResource(R.drawable.hexafluoride_icon);
        }
        if(soundType==7) {
            holder.sound_img.setImageResource(R.drawable.robot_icon);
        }
        if(soundType==8) {
            holder.sound_img.setImageResource(R.drawable.lowbattery_icon);
        }
        if(soundType==9) {
            holder.sound_img.setImageResource(R.drawable.telephone_icon);
        }
        if(soundType==10) {
            holder.sound_img.setImageResource(R.drawable.alien_icon);
        }
        if(soundType==11) {
            holder.sound_img.setImageResource(R.drawable.monster_icon);
        }
        if(soundType==12) {
            holder.sound_img.setImageResource(R.drawable.kids_icon);
        }
        if(soundType==13) {
            holder.sound_img.setImageResource(R.drawable.bathroom_icon);
        }
        if(soundType==14) {
            holder.sound_img.setImageResource(R.drawable.radio_icon);
        }
        if(soundType==15) {
            holder.sound_img.setImageResource(R.drawable.death_icon);
        }
        if(soundType==16) {
            holder.sound_img.setImageResource(R.drawable.cartoon_icon);
        }
        if(soundType==17) {
            holder.sound_img.setImageResource(R.drawable.chorus_icon);
        }
        if(soundType==18) {
            holder.sound_img.setImageResource(R.drawable.underwater_icon);
        }
        if(soundType==19) {
            holder.sound_img.setImageResource(R.drawable.fast_icon);
        }
        if(soundType==20) {
            holder.sound_img.setImageResource(R.drawable.wolf_icon);
        }if(soundType==21) {
            holder.sound_img.setImageResource(R.drawable.bee_icon);
        }if(soundType==22) {
            holder.sound_img.setImageResource(R.drawable.fan_icon);
        }if(soundType==23) {
            holder.sound_img.setImageResource(R.drawable.space_icon);
        }


        // Every bind resets the row to idle, because the holder may be recycled from the row that
        // was playing.
        holder.play_sound.setImageResource(R.drawable.play_work_icon);
        holder.play_sound.setTag("play");
        holder.main_row.setVisibility(View.VISIBLE);


        holder.play_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.play_sound.getTag() == "play") {
                    if (activeView != null) {
                        // Another row is active: its icon goes back to play, the player is stopped
                        // and reset if it is still playing, and its pending stop is dropped.
                        if (position != activePos) {
                            activeView.setTag("play");
                            activeView.setImageResource(R.drawable.play_work_icon);

                            if (MySoundSelectionActivity.mPlayer != null && MySoundSelectionActivity.mPlayer.isPlaying()) {
                                MySoundSelectionActivity.mPlayer.stop();
                                MySoundSelectionActivity.mPlayer.reset();
                            }
                            handler.removeCallbacks(stopRunnable);
                        }
                    }
                    holder.play_sound.setImageResource(R.drawable.stop_work_icon);
                    holder.play_sound.setTag("pause");
                    // Marked active before playback starts; the catch below clears activeView
                    // again if the file cannot be played.
                    activeView = holder.play_sound;
                    activePos = position;
                    try {
                        String filePath = mRootPath + SoundSelectFileListAdapter.fileDirectory + values[position];
                        // The clip before may have ended or failed without a stop, so the player
                        // is reset to idle before it takes the new file.
                        MySoundSelectionActivity.mPlayer.reset();
                        // prepare() is synchronous, so the file is loaded before start() and
                        // getDuration() is read.
                        MySoundSelectionActivity.mPlayer.setDataSource(filePath);
                        MySoundSelectionActivity.mPlayer.prepare();
                        MySoundSelectionActivity.mPlayer.start();
                        // stopRunnable fires after the clip's duration in milliseconds. It restores
                        // the play icon and frees the player for the next file.
                        handler.postDelayed(stopRunnable, MySoundSelectionActivity.mPlayer.getDuration());
                    } catch (Exception ex) {
                        // nothing plays, so the row goes back to its play icon
                        holder.play_sound.setTag("play");
                        holder.play_sound.setImageResource(R.drawable.play_work_icon);
                        activeView = null;
                    }
                } else {
                    // The pending stopRunnable is cancelled first so it cannot act on the row
                    // chosen next.
                    handler.removeCallbacks(stopRunnable);
                    // Only the active row carries the "pause" tag, so activeView belongs to this
                    // row here.
                    activeView.setTag("play");
                    activeView.setImageResource(R.drawable.play_work_icon);
                    activeView = null;
                    activePos = -1;
                    // The player is stopped only while it is still playing.
                    if (MySoundSelectionActivity.mPlayer != null && MySoundSelectionActivity.mPlayer.isPlaying()) {
                        MySoundSelectionActivity.mPlayer.stop();
                        MySoundSelectionActivity.mPlayer.reset();
                    }
                }
            }
        });

        holder.select_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built the same way as the play path, from mRootPath, fileDirectory and the file
                // name.
                eu_consent_Helper.Select_Sound_Path=mRootPath+SoundSelectFileListAdapter.fileDirectory+names[position];
                MySoundSelectionActivity.Select_Image();
            }
        });

    }

    /**
     * Runs once the clip's length has passed, also when playback has already ended on its own: the
     * row gets its play icon back and the player is stopped and reset.
     */
    public static final Runnable stopRunnable = new Runnable() {
        public void run() {
            // Skipped when the player has been released to null or no row is active; activePos is
            // not reset here.
            if ( MySoundSelectionActivity.mPlayer!= null && activeView != null) {
                activeView.setTag("play");
                activeView.setImageResource(R.drawable.play_work_icon);
                activeView = null;
                MySoundSelectionActivity.mPlayer.stop();
                MySoundSelectionActivity.mPlayer.reset();
            }
        }
    };


    /**
     * Returns the names of the regular files in mRootPath plus fileDirectory, newest first. A
     * missing directory makes listFiles return null, which gives an empty array and so an empty
     * list.
     */
    public String[] readSavedFiles() {
        File f = new File(mRootPath + fileDirectory);
        ArrayList<String> names = new ArrayList<String>();
        File[] files = f.listFiles();
        // Sorting needs at least two files; Arrays.sort on objects is stable, so files with the
        // same time keep their listFiles order.
        if (files != null && files.length > 1) {
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
        }

        if (files != null) {
            for (File file : files) {
                // Sorting happens before this filter, so subdirectories are sorted too but then
                // left out.
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        return names.toArray(new String[names.size()]);
    }
    public void opendialog(){
    }

    /**
     * Looks up the row's views once, so each bind only sets their content.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtSoundName, txtSoundTime;
        ImageView play_sound, select_option, sound_img;
        RelativeLayout main_row;

        public ItemViewHolder(View itemView) {
            super(itemView);

            main_row = itemView.findViewById(R.id.main_row);
            txtSoundName = itemView.findViewById(R.id.txtSoundName);
            txtSoundTime = itemView.findViewById(R.id.txtSoundTime);
            play_sound = itemView.findViewById(R.id.play_sound);
            select_option = itemView.findViewById(R.id.select_option);
            sound_img = itemView.findViewById(R.id.sound_img);
        }
    }

    /**
     * If FFmpeg is not supported, only an error is logged; nothing else is changed.
     */
    private void LoadFFmpeg() {
        if (FFmpeg.getInstance(context).isSupported()) {
            versionFFmpeg();
        } else {
            Log.e("FFMPEG :", "ffmpeg not supported!");
        }
    }


    /**
     * Runs FFmpeg with "-version" asynchronously; the output is only logged.
     */
    private void versionFFmpeg() {
        String[] cmd = {"-version"};
        FFmpeg.getInstance(context).execute(cmd, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                Log.d("VideoActivity", message);
            }

            @Override
            public void onProgress(String message) {
                Log.d("VideoActivity", message);
            }
        });
    }


    /**
     * Shows the dialog on start and dismisses it on failure, success and finish. On success it
     * sets Show_Video_Ad before opening MyVideoSoundActivity. The task handle is kept in
     * ffmpeg_task. MySoundSelectionActivity hands it the command once the picture is picked.
     */
    void ExecuteFFMPEGTask(String[] command) {


        ffmpeg_task = FFmpeg.getInstance(context).execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                // On failure the output is logged and the dialog closed; no message is shown to
                // the user.
                Log.d("Vioce Changer", "FAILED with output : " + s);
                dialog.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                Log.e("Vioce Changer", "SUCCESS with output : " + s);
                Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                // Set before startActivity, so it already holds when MyVideoSoundActivity starts.
                eu_consent_Helper.Show_Video_Ad = true;
                Intent intent = new Intent(context, MyVideoSoundActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onProgress(String s) {
                Log.d("Vioce Changer", "progress : " + s);

            }

            @Override
            public void onStart() {
                Log.e("Vioce Changer", "Started command : ffmpeg " + command);
                dialog.show();
            }

            @Override
            public void onFinish() {
                Log.e("Vioce Changer", "Finished command : ffmpeg " + command);
                // Also dismissed here after success and failure, so the dialog closes whatever the
                // outcome.
                dialog.dismiss();
            }

        });
    }

}
