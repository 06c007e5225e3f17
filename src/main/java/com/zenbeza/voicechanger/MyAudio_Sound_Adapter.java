/*
 * A RecyclerView adapter that lists the audio files of the same folder, newest first. It decodes
 * each file name into a label, a time and an effect icon, and lets each row play, delete or share
 * its file. Playback uses the static MyAudioSoundActivity.mPlayer. The static activeView, handler
 * and stopRunnable track which row's button shows stop and reset it once the track's duration has
 * passed. Delete stores the chosen path in the static song field, confirms in a dialog, and on
 * success calls MyAudioSoundActivity.CallAgain to rebuild the list. File names are read once, in
 * the constructor.
 */
package com.zenbeza.voicechanger;

import android.app.Activity;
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

public class MyAudio_Sound_Adapter extends RecyclerView.Adapter<MyAudio_Sound_Adapter.ItemViewHolder> {

    Context context;
    /**
     * Overwritten on each bind with the effect number from the file name, which picks the row's
     * icon.
     */
    int effectIndex = 0;
    /**
     * Position of the row now playing, or -1 when none plays.
     */
    int activePos = -1;
    int meterStep = 100;
    /**
     * The same array as names. Play builds its path from values, while delete and share use names.
     */
    private final String[] values;
    /**
     * The play button of the playing row. It is static, so stopRunnable and deleteSound reach it
     * without a holder.
     */
    static ImageView activeView;
    static String mRootPath;
    static String fileDirectory = "/Kingdom/voicechanger/";
    String[] names;

    /**
     * Path that deleteSound removes. Binding also overwrites it, so the delete click sets it again
     * just before opening the dialog.
     */
    public static String song="";

    /**
     * The no-argument constructor ties the Handler to the looper of the thread that first loads
     * this class.
     */
    public static Handler handler = new Handler();
    // Resets the active play button and the player once playback has run its full duration,
    // also when the track has already ended on its own
    public static final Runnable stopRunnable = new Runnable() {

        @Override
        public void run() {
            // Skips the reset when the activity has released the player or when the user already
            // stopped playback by hand.
            if(MyAudioSoundActivity.mPlayer  != null &&  activeView != null) {

                activeView.setTag("play");
                activeView.setImageResource(R.drawable.play_work_icon);
                activeView = null;
                MyAudioSoundActivity.mPlayer.stop();
                MyAudioSoundActivity.mPlayer.reset();
            }
        }
    };


    public MyAudio_Sound_Adapter(Activity activity, Context context) {


        this.context = context;
        mRootPath = context.getExternalFilesDir(null).toString();//Get Root Folder Name

        // The list is fixed at construction; later folder changes need a new adapter.
        names = readSavedFiles();
        values = names;
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    @Override
    public int getItemCount() {

        return names.length;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_file_item_sound, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        // Only the text before the first dot is used, so a dot inside the sound name cuts it short
        // and drops the underscore fields after it.
        final String[] dotParts = names[position].split("\\.");

        // Fields: 0 name, 1 year, 2 month, 3 day, 4 hour, 5 minute, 7 effect number; field 6 is
        // not read here. For "Voice_Y_M_D_9_5_x_4.mp3", hour "9" and minute "5" give "09:05 D/M/Y"
        // and effect 4.
        final String[] parts = dotParts[0].split("_");

        // A name without these parts, such as a file put there by hand, gets a hidden row.
        if (parts.length < 8) {
            holder.txtSoundName.setText(parts[0]);
            holder.main_row.setVisibility(View.GONE);
            return;
        }
        final String soundName = parts[0];
        String year = parts[1];
        String month = parts[2];
        String date = parts[3];
        String hour = parts[4];
        String minute = parts[5];

        if (hour.length() == 1) {
            hour = "0" + hour;
        }
        if (minute.length() == 1) {
            minute = "0" + minute;
        }

        final String timeText = hour + ":" + minute + " " + date + "/" + month + "/" + year;
        holder.txtSoundName.setText(soundName);
        holder.txtSoundTime.setText(timeText);

        // Ends up holding the last bound row's path until a delete click overwrites it.
        song = mRootPath + fileDirectory + names[position];

        // A non-numeric eighth field throws NumberFormatException out of the bind.
        effectIndex = Integer.parseInt(parts[7]);

        // Effect numbers 0 through 23 each set one icon; any other number leaves whatever image
        // the recycled holder already showed.
        if (effectIndex == 0) {
            holder.sound_img.setImageResource(R.drawable.normal_icon);
        }
    if (effectIndex == 1) {
         holder.sound_img.setImageResource(R.drawable.drunk_icon);
    }
     if( effectIndex == 2) {
         holder.sound_img.setImageResource(R.drawable.squirrel_icon);
    }
     if( effectIndex == 3) {
         holder.sound_img.setImageResource(R.drawable.backward_icon);
    }
     if( effectIndex == 4) {
         holder.sound_img.setImageResource(R.drawable.cave_icon);
    }
     if( effectIndex == 5) {
         holder.sound_img.setImageResource(R.drawable.helium_icon);
    }
     if( effectIndex == 6) {
         holder.sound_img.setImageResource(R.drawable.hexafluoride_icon);
    }
     if(effectIndex == 7) {
         holder.sound_img.setImageResource(R.drawable.robot_icon);
    }

     if( effectIndex == 8) {
         holder.sound_img.setImageResource(R.drawable.lowbattery_icon);
    }

     if( effectIndex==9) {
         holder.sound_img.setImageResource(R.drawable.telephone_icon);
    }
        if( effectIndex==10) {
            holder.sound_img.setImageResource(R.drawable.alien_icon);
        }



        if( effectIndex==11) {
            holder.sound_img.setImageResource(R.drawable.monster_icon);
        }

        if( effectIndex==12) {
            holder.sound_img.setImageResource(R.drawable.kids_icon);
        }

        if( effectIndex==13) {
            holder.sound_img.setImageResource(R.drawable.bathroom_icon);
        }

        if( effectIndex==14) {
            holder.sound_img.setImageResource(R.drawable.radio_icon);
        }

        if( effectIndex==15) {
            holder.sound_img.setImageResource(R.drawable.death_icon);
        }
        if( effectIndex==16) {
            holder.sound_img.setImageResource(R.drawable.cartoon_icon);
        }
        if( effectIndex==17) {
            holder.sound_img.setImageResource(R.drawable.chorus_icon);
        }

        if( effectIndex==18) {
            holder.sound_img.setImageResource(R.drawable.underwater_icon);
        }

        if( effectIndex==19) {
            holder.sound_img.setImageResource(R.drawable.fast_icon);
        }

        if( effectIndex==20) {
            holder.sound_img.setImageResource(R.drawable.wolf_icon);
        }

        if( effectIndex==21) {
            holder.sound_img.setImageResource(R.drawable.bee_icon);
        }

        if( effectIndex==22) {
            holder.sound_img.setImageResource(R.drawable.fan_icon);
        }

        if( effectIndex==23) {
            holder.sound_img.setImageResource(R.drawable.space_icon);
        }
        // Recycled views keep their last state, so every bind starts the button as play.
        holder.play_sound.setImageResource(R.drawable.play_work_icon);
        holder.play_sound.setTag("play");
        holder.main_row.setVisibility(View.VISIBLE);


        holder.play_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tag is set to the literal "play" when idle and "pause" while playing, and
                // this branch starts playback.
                if(holder.play_sound.getTag() =="play"){
                    // Another row is playing: reset its button, stop the player and cancel its
                    // pending stop before this row takes over.
                    if( activeView != null && position != activePos){
                        activeView.setTag("play");
                        activeView.setImageResource(R.drawable.play_work_icon);
                        if( MyAudioSoundActivity.mPlayer != null && MyAudioSoundActivity.mPlayer.isPlaying()) {

                            MyAudioSoundActivity.mPlayer.stop();
                            MyAudioSoundActivity.mPlayer.reset();
                        }
                        handler.removeCallbacks( stopRunnable);
                    }
                    holder.play_sound.setImageResource(R.drawable.stop_work_icon);
                    holder.play_sound.setTag("pause");
                    activeView = holder.play_sound;
                    activePos = position;

                    // setDataSource needs the player idle. The track before may have ended or
                    // failed without a stop, so the player is reset first.
                    try {
                        String filePath = mRootPath + fileDirectory + values[position];
                        MyAudioSoundActivity.mPlayer.reset();
                        MyAudioSoundActivity.mPlayer.setDataSource(filePath);
                        MyAudioSoundActivity.mPlayer.prepare();
                        MyAudioSoundActivity.mPlayer.start();

                        // The stop is timed by the track length in milliseconds. A 4500 ms track
                        // resets the button 4.5 s after start.
                        handler.postDelayed( stopRunnable, MyAudioSoundActivity.mPlayer.getDuration());

                    } catch (Exception e) {
                        // nothing plays, so the button goes back to play
                        holder.play_sound.setTag("play");
                        holder.play_sound.setImageResource(R.drawable.play_work_icon);
                        activeView = null;
                    }

                }else{

                    // Pressing stop on the playing row: cancel the timed reset, clear the active
                    // row and halt the player.
                    handler.removeCallbacks( stopRunnable);

                    activeView.setTag("play");
                    activeView.setImageResource(R.drawable.play_work_icon);
                    activeView = null;
                    activePos = -1;
                    if( MyAudioSoundActivity.mPlayer != null && MyAudioSoundActivity.mPlayer.isPlaying()) {

                        MyAudioSoundActivity.mPlayer.stop();
                        MyAudioSoundActivity.mPlayer.reset();
                    }

                }
            }
        });


        holder.delete_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // song is static, so this row's path is captured here before the dialog can act on
                // it.
                song = mRootPath + fileDirectory + names[position];

                MyAudio_Sound_Adapter.DeleteDialog(context);

            }
        });

        holder.share_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String dirPath = mRootPath + fileDirectory + names[position];

                shareSound(dirPath);

                Log.e("String share",dirPath);

            }
        });

    }

    /**
     * Deletes the file at song. Only when deletion succeeds does it stop any playing track and
     * cancel the timed reset, then rebuild the list; a failed delete changes nothing.
     */
    public static void deleteSound(){

        File file = new File(song);
        if(file.delete()){

            if( MyAudioSoundActivity.mPlayer != null && MyAudioSoundActivity.mPlayer.isPlaying()) {

                MyAudioSoundActivity.mPlayer.stop();
                MyAudioSoundActivity.mPlayer.reset();
            }

            handler.removeCallbacks( stopRunnable);
            MyAudioSoundActivity.CallAgain();

        }

    }


    /**
     * Shares the file through the system chooser, using the file Uri of the path.
     */
    public void shareSound(String dirPath) {

        Uri soundUri = Uri.fromFile(new File(dirPath));
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("audio/*");
        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, soundUri);
        context.startActivity(Intent.createChooser(sharingIntent, "Share Sound File"));

    }
    /**
     * Same newest-first, files-only read of the audio folder as
     * MyAudioSoundActivity.readAudioSavedFiles, but using this class's root path.
     */
    public String[] readSavedFiles() {


        String folderPath = mRootPath + fileDirectory;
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

    /**
     * Builds a confirm dialog from a layout, with its font loaded from the asset path in
     * eu_consent_Helper. Yes dismisses the dialog and then deletes the file at song; Cancel only
     * dismisses it.
     */
    public static void DeleteDialog(final Context context) {
        final Dialog conform_dialog = new Dialog(context,
                R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_delete);

        Button conform_btn_yes = conform_dialog
                .findViewById(R.id.dialog_conform_btn_yes);
        Button conform_btn_no = conform_dialog
                .findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = conform_dialog
                .findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog
                .findViewById(R.id.dialog_conform_txt_message);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(),eu_consent_Helper.roboto_font_path);
        conform_btn_yes.setTypeface(typeface);
        conform_btn_no.setTypeface(typeface);
        txt_header.setTypeface(typeface);
        txt_message.setTypeface(typeface);

        txt_header.setText("Delete");
        txt_message.setText("Are you sure you want to delete this file?");
        conform_btn_yes.setText("Delete");
        conform_btn_yes.setTextColor(context.getResources().getColor( R.color.eu_consent_material_red));
        conform_btn_no.setText("Cancel");

        conform_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conform_dialog.dismiss();
                deleteSound();
            }
        });

        conform_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }
    /**
     * Finds each row's views once, so binding does not search the layout again for recycled rows.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView txtSoundName, txtSoundTime;
        ImageView  sound_img, play_sound, delete_option, share_option;
        RelativeLayout main_row;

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


}
