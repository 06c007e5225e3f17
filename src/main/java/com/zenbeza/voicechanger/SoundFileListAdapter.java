/*
 * Reads the saved recordings in one folder, newest first, and renders each row by splitting its
 * file name into a sound name, a timestamp and an effect number that picks the icon. A tap on play
 * stops any other row, resets the shared player, plays the file and posts stopRunnable for the
 * clip's length; a second tap cancels it early. Delete goes through DeleteDialog to deleteSound,
 * which deletes the path held in song and reloads the list through MyAudioSoundActivity.CallAgain.
 * Share sends a file Uri through a chooser, which the StrictMode policy set in the constructor
 * lets pass.
 */
package com.zenbeza.voicechanger;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetix.voice.changer.effect.R;
import com.evmetix.voice.changer.effect.eu_consent_Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the saved recordings found under mRootPath + fileDirectory. All rows share one play state
 * through the static activeView, handler and stopRunnable, and through
 * MyAudioSoundActivity.mPlayer.
 */
public class SoundFileListAdapter  extends RecyclerView.Adapter<SoundFileListAdapter.ItemViewHolder> {


    /**
     * Used to start the share chooser and to build the delete dialog.
     */
    Context mContext;
    /**
     * names and values hold the same array; play reads values, while delete and share read names.
     */
    String names[];
    static ImageView activeView;
    /**
     * Overwritten by every bind, so it holds the effect of the most recently bound row, not of any
     * particular row.
     */
    int soundEffectIndex = 0;
    /**
     * Position of the playing row, or -1 when none; a tap compares it to tell whether a different
     * row is active.
     */
    int activePos = -1;
    int meterStep = 100;
    private final String[] values;

    /**
     * Appended to MyAudioSoundActivity.mRootPath for listing, playing, deleting and sharing, so
     * all four use the same folder.
     */
    static String fileDirectory = "/Kingdom/voicechanger/";

    /**
     * Shared by every row and by deleteSound, so any of them can cancel the stopRunnable that
     * another row posted.
     */
    public static Handler handler = new Handler();
    /**
     * Every bind overwrites it with that row's path, and a delete click sets it to the clicked
     * row; deleteSound deletes whatever it holds at that moment.
     */
    public static String song = "";

    /**
     * Posted for the length of the clip. It returns the active row to the play icon, then stops
     * and resets the player so it can take a new data source, also when the clip has already
     * ended on its own.
     */
    public static final Runnable stopRunnable = new Runnable() {
        public void run() {
            if (MyAudioSoundActivity.mPlayer != null && activeView != null) {
                activeView.setTag("play");
                activeView.setImageResource(R.drawable.play_work_icon);
                activeView = null;

                MyAudioSoundActivity.mPlayer.stop();
                MyAudioSoundActivity.mPlayer.reset();
            }
        }
    };


    /**
     * The folder is read once here; the list stays the same until a new adapter is built, as
     * CallAgain does after a delete.
     */
    public SoundFileListAdapter(Context context) {
        this.mContext = context;
        names = readSavedFiles();
        values = names;

        // The empty builder replaces the VM policy with one that has no detections. That includes
        // the file-Uri exposure check, which the file Uri from shareSound would otherwise
        // trigger on newer Android versions.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    @Override
    public int getItemCount() {
        // Hidden rows with malformed names still count, since every file in the folder is in
        // names.
        return names.length;
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout main_row;
        TextView txtSoundName, txtSoundTime;
        ImageView delete_option, play_sound, sound_img, share_option;

        public ItemViewHolder(View itemView) {
            super(itemView);

            main_row = itemView.findViewById(R.id.main_row);
            txtSoundName = itemView.findViewById(R.id.txtSoundName);
            txtSoundTime = itemView.findViewById(R.id.txtSoundTime);
            play_sound = itemView.findViewById(R.id.play_sound);
            delete_option = itemView.findViewById(R.id.delete_option);
            share_option = itemView.findViewById(R.id.share_option);
            sound_img = itemView.findViewById(R.id.sound_img);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_file_item_sound, parent, false);
        return new ItemViewHolder(item);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        // Only the text before the first dot is kept, and the fields are split on underscores:
        // name, year, month, day, hour, minute, an unread sixth field, then the effect number.
        String dotParts[] = names[position].split("\\.");
        String baseName = dotParts[0];

        String parts[] = baseName.split("_");

        // A name without the eight fields, such as a file put there by hand, gets a hidden row.
        if (parts.length < 8) {
            holder.txtSoundName.setText(parts[0]);
            holder.main_row.setVisibility(View.GONE);
            return;
        }

        String soundName = parts[0];
        String year = parts[1];
        String month = parts[2];
        String date = parts[3];
        String hour = parts[4];
        String minute = parts[5];

        // Single-digit hour and minute get a leading zero, so hour 9 and minute 5 show as 09:05.
        if (hour.length() == 1) {
            hour = "0" + hour;
        }
        if (minute.length() == 1) {
            minute = "0" + minute;
        }
        String time = hour + ":" + minute + " " + date + "/" + month + "/" + year;
        holder.txtSoundName.setText(soundName);
        holder.txtSoundTime.setText(time);

        song = MyAudioSoundActivity.mRootPath + fileDirectory + names[position];

        // A non-numeric eighth field throws NumberFormatException here; a number outside 0 to 23
        // matches no branch and leaves the image the recycled view already had.
        soundEffectIndex = Integer.parseInt(parts[7]);

        if (soundEffectIndex == 0)
            holder.sound_img.setImageResource(R.drawable.normal_icon);
        if (soundEffectIndex == 1)
            holder.sound_img.setImageResource(R.drawable.drunk_icon);
        if (soundEffectIndex == 2)
            holder.sound_img.setImageResource(R.drawable.squirrel_icon);
        if (soundEffectIndex == 3)
            holder.sound_img.setImageResource(R.drawable.backward_icon);
        if (soundEffectIndex == 4)
            holder.sound_img.setImageResource(R.drawable.cave_icon);
        if (soundEffectIndex == 5)
            holder.sound_img.setImageResource(R.drawable.helium_icon);
        if (soundEffectIndex == 6)
            holder.sound_img.setImageResource(R.drawable.hexafluoride_icon);
        if (soundEffectIndex == 7)
            holder.sound_img.setImageResource(R.drawable.robot_icon);
        if (soundEffectIndex == 8)
            holder.sound_img.setImageResource(R.drawable.lowbattery_icon);
        if (soundEffectIndex == 9)
            holder.sound_img.setImageResource(R.drawable.telephone_icon);
        if (soundEffectIndex == 10)
            holder.sound_img.setImageResource(R.drawable.alien_icon);
        if (soundEffectIndex == 11)
            holder.sound_img.setImageResource(R.drawable.monster_icon);
        if (soundEffectIndex == 12)
            holder.sound_img.setImageResource(R.drawable.kids_icon);
        if (soundEffectIndex == 13)
            holder.sound_img.setImageResource(R.drawable.bathroom_icon);
        if (soundEffectIndex == 14)
            holder.sound_img.setImageResource(R.drawable.radio_icon);
        if (soundEffectIndex == 15)
            holder.sound_img.setImageResource(R.drawable.death_icon);
        if (soundEffectIndex == 16)
            holder.sound_img.setImageResource(R.drawable.cartoon_icon);
        if (soundEffectIndex == 17)
            holder.sound_img.setImageResource(R.drawable.chorus_icon);
        if (soundEffectIndex == 18)
            holder.sound_img.setImageResource(R.drawable.underwater_icon);
        if (soundEffectIndex == 19)
            holder.sound_img.setImageResource(R.drawable.fast_icon);
        if (soundEffectIndex == 20)
            holder.sound_img.setImageResource(R.drawable.wolf_icon);
        if (soundEffectIndex == 21)
            holder.sound_img.setImageResource(R.drawable.bee_icon);
        if (soundEffectIndex == 22)
            holder.sound_img.setImageResource(R.drawable.fan_icon);
        if (soundEffectIndex == 23)
            holder.sound_img.setImageResource(R.drawable.space_icon);


        // Each bind resets the icon and tag because RecyclerView reuses views that may still show
        // another row's stop state.
        holder.play_sound.setImageResource(R.drawable.play_work_icon);
        holder.play_sound.setTag("play");

        holder.main_row.setVisibility(View.VISIBLE);

        holder.play_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag marks the row's state: "play" while idle, "pause" while its clip plays.
                if (holder.play_sound.getTag() == "play") {
                    // When another row is playing, its icon is reset, the player is stopped, and
                    // its pending stopRunnable is cancelled before this row takes over.
                    if (activeView != null && position != activePos) {
                        activeView.setTag("play");
                        activeView.setImageResource(R.drawable.play_work_icon);
                        if (MyAudioSoundActivity.mPlayer != null && MyAudioSoundActivity.mPlayer.isPlaying()) {
                            MyAudioSoundActivity.mPlayer.stop();
                            MyAudioSoundActivity.mPlayer.reset();
                        }
                        handler.removeCallbacks(stopRunnable);
                    }

                    holder.play_sound.setImageResource(R.drawable.stop_work_icon);
                    holder.play_sound.setTag("pause");
                    // From here the shared stopRunnable and any other row's tap act on this view.
                    activeView = holder.play_sound;
                    activePos = position;
                    try {
                        // setDataSource needs an idle player. The clip before may have ended or
                        // failed without a stop, so the player is reset first.
                        MyAudioSoundActivity.mPlayer.reset();
                        // Playback reads values, while delete and share read names; both hold the
                        // same array.
                        MyAudioSoundActivity.mPlayer.setDataSource(MyAudioSoundActivity.mRootPath + fileDirectory + values[position]);
                        MyAudioSoundActivity.mPlayer.prepare();
                        MyAudioSoundActivity.mPlayer.start();
                        // The delay is the clip length in milliseconds; a 4200 ms clip runs
                        // stopRunnable 4.2 seconds later.
                        handler.postDelayed(stopRunnable, MyAudioSoundActivity.mPlayer.getDuration());
                    } catch (Exception e) {
                        // nothing plays, so the row goes back to its play icon
                        holder.play_sound.setTag("play");
                        holder.play_sound.setImageResource(R.drawable.play_work_icon);
                        activeView = null;
                    }

                } else {
                    // The pending stopRunnable is cancelled first, so it cannot act on the row
                    // being cleared.
                    handler.removeCallbacks(stopRunnable);
                    // Here activeView is expected to be the view that showed the stop icon, so it
                    // is cleared along with activePos.
                    activeView.setTag("play");
                    activeView.setImageResource(R.drawable.play_work_icon);
                    activeView = null;
                    activePos = -1;

                    if (MyAudioSoundActivity.mPlayer != null && MyAudioSoundActivity.mPlayer.isPlaying()) {
                        MyAudioSoundActivity.mPlayer.stop();
                        MyAudioSoundActivity.mPlayer.reset();
                    }
                }
            }
        });


        holder.delete_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the file to delete is the one of this row
                song = MyAudioSoundActivity.mRootPath + fileDirectory + names[position];
                DeleteDialog(mContext);
            }
        });

        holder.share_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same path that playback uses, built from the row's file name.
                String path = MyAudioSoundActivity.mRootPath + fileDirectory + names[position];
                shareSound(path);
                Log.e("String share", path);
            }
        });
    }

    /**
     * Only a successful delete stops playback, cancels stopRunnable and reloads the list through
     * CallAgain. If the delete fails, nothing changes and no message is shown.
     */
    public static void deleteSound() {
        // Deletes the path that song held when the user confirmed, which the delete click set to
        // the tapped row.
        File file = new File(song);

        if (file.delete()) {
            if (MyAudioSoundActivity.mPlayer != null && MyAudioSoundActivity.mPlayer.isPlaying()) {
                MyAudioSoundActivity.mPlayer.stop();
                MyAudioSoundActivity.mPlayer.reset();
            }
            handler.removeCallbacks(stopRunnable);
            // Reloading goes through MyAudioSoundActivity, which builds a new adapter and so reads
            // the folder again.
            MyAudioSoundActivity.CallAgain();
        }
    }

    /**
     * Wraps the path in a file Uri, marks it as any audio type and lets the user pick the
     * receiving app through a chooser.
     */
    public void shareSound(String path){

        Uri myUri = Uri.fromFile(new File(path));

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM,myUri);
        mContext.startActivity(Intent.createChooser(intent, "Share Sound File"));
    }


    /**
     * A missing folder gives a null listing and so an empty array. Sorting runs only with two or
     * more entries, and only regular files are kept, so subfolders never become rows. For files
     * last changed at 100 ms and 200 ms, the 200 ms file comes first.
     */
    public String[] readSavedFiles() {
        File directory = new File(MyAudioSoundActivity.mRootPath + fileDirectory);
        ArrayList<String> results = new ArrayList<String>();

        File[] files = directory.listFiles();
        if (files != null && files.length > 1) {
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    // newest first
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
        }
        if (files != null) {
            for (File file : files) {
                if (file.isFile())
                    results.add(file.getName());
            }
        }
        return results.toArray(new String[results.size()]);
    }

    /**
     * Builds a title-less dialog on a transparent style with the Roboto font from assets. Yes
     * dismisses it, then calls deleteSound on the current song; Cancel only dismisses. A caller
     * must set song before opening it.
     */
    public static void DeleteDialog(final Context context) {

        final Dialog conform_dialog = new Dialog(context, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_delete);

        final Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        final Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        final TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        final TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), eu_consent_Helper.roboto_font_path);
        btn_yes.setTypeface(typeface);
        btn_no.setTypeface(typeface);
        txt_header.setTypeface(typeface);
        txt_message.setTypeface(typeface);

        txt_header.setText("Delete");
        txt_message.setText("Are you sure you want to delete this file?");

        btn_yes.setText("Delete");
        // The red color marks Delete as the destructive choice next to Cancel.
        btn_yes.setTextColor(context.getResources().getColor(R.color.eu_consent_material_red));

        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
                deleteSound();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

}
