/*
 * Adapter for the saved video files: on construction it reads the file names of the Voice_Video
 * folder under MyAudioSoundActivity.mRootPath, newest first, and each row shows a Glide thumbnail
 * of the file with play, delete and share buttons. Play stores the full path in
 * eu_consent_Helper.My_Video_Preview_path and opens PreviewVideo; delete asks through a dialog,
 * removes the file and has the owning screen build a new adapter; share sends the file Uri through
 * a chooser. The name list is fixed at construction, so changes on disk show only when a new
 * adapter is made.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evmetix.voice.changer.effect.PreviewVideo;
import com.evmetix.voice.changer.effect.R;
import com.evmetix.voice.changer.effect.eu_consent_Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MyVideo_Sound_Adapter extends RecyclerView.Adapter<MyVideo_Sound_Adapter.ItemViewHolder> {

    String[] names;
    /**
     * Holds the same array as names, not a copy.
     */
    private final String[] values;
    File file;

    int index = 0;
    Context mContext;

    /**
     * activeView, the static handler and stopPlayback form a shared playback state across adapter
     * instances; new Handler() binds to the Looper of the thread that first loads this class.
     */
    static ImageView activeView;
    int activePos = -1;
    int meterStep = 100;

    static String fileDirectory = "/Kingdom/voicechanger/";

    public static Handler handler = new Handler();
    /**
     * Acts only while MyAudioSoundActivity.mPlayer is playing, and then needs activeView to be
     * set, because the row icon is reset to play before the player is stopped and reset for reuse.
     */
    public static final Runnable stopPlayback = new Runnable() {
        public void run() {
            if (MyAudioSoundActivity.mPlayer != null && MyAudioSoundActivity.mPlayer.isPlaying()) {
                // set row back to play state
                activeView.setTag("play");
                activeView.setImageResource(R.drawable.play_work_icon);
                activeView = null;
                // stop audio playback
                MyAudioSoundActivity.mPlayer.stop();
                MyAudioSoundActivity.mPlayer.reset();
            }
        }
    };

    public MyVideo_Sound_Adapter(Context mContext) {
        this.mContext = mContext;
        // Read once; getItemCount and every click use this snapshot.
        names = readSavedFiles();
        values = names;

        // Installs a VM policy with no checks, which replaces whatever policy was set before;
        // shareSound hands out a file Uri.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }


    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_file_item_sound, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // The label is the row index, not the file name: the newest file shows as "Voice_Video 0".
        holder.txtSoundName.setText("Voice_Video " + position);

        holder.play_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position is captured per bind, so the path is built from names at click time for
                // the row that was bound.
                eu_consent_Helper.My_Video_Preview_path = MyAudioSoundActivity.mRootPath + fileDirectory + "Voice_Video/" + names[position];

                mContext.startActivity(new Intent(mContext, PreviewVideo.class));

            }
        });

        // The static Voice_Video_path is overwritten on every bind; the delete click rebuilds it
        // before use, so it never depends on which row was bound last.
        Voice_Video_path = MyAudioSoundActivity.mRootPath + fileDirectory + "Voice_Video/" + names[position];
        Uri videoUri = Uri.fromFile(new File(Voice_Video_path));
        RequestOptions options = new RequestOptions();
        options.isMemoryCacheable();

        // Glide decodes a frame of the local video file as the row thumbnail.
        Glide.with(mContext)
                .setDefaultRequestOptions(options)
                .load(videoUri)
                .into(holder.sound_img);

        holder.delete_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Voice_Video_path = MyAudioSoundActivity.mRootPath + fileDirectory + "Voice_Video/" + names[position];
                DeleteDialog(mContext, Voice_Video_path);
            }
        });

        holder.share_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String videoPath = MyAudioSoundActivity.mRootPath + fileDirectory + "Voice_Video/" + names[position];
                shareSound(videoPath);
                // Logs the shared path at error level.
                Log.e("String share", videoPath);
            }
        });
    }


    public static String Voice_Video_path="";


    /**
     * Looks up the row views once per holder; the time text is hidden for every video row.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout main_row;
        TextView txtSoundName;
        TextView txtSoundTime;
        ImageView play_sound;
        ImageView delete_option;
        ImageView share_option;
        ImageView sound_img;

        public ItemViewHolder(View itemView) {
            super(itemView);
            main_row = itemView.findViewById(R.id.main_row);
            txtSoundName = itemView.findViewById(R.id.txtSoundName);
            txtSoundTime = itemView.findViewById(R.id.txtSoundTime);
            txtSoundTime.setVisibility(View.GONE);

            play_sound = itemView.findViewById(R.id.play_sound);

            delete_option = itemView.findViewById(R.id.delete_option);
            share_option = itemView.findViewById(R.id.share_option);

            sound_img = itemView.findViewById(R.id.sound_img);
        }
    }

    /**
     * The list is refreshed only when the delete succeeds; on failure the rows stay as they were.
     * The refreshed list is the one of the screen that shows this adapter: My Creation's video tab
     * or MyVideoSoundActivity.
     */
    public static void deleteSound(Context context, String path) {
        File file = new File(path);
        // File.delete returns false for a missing file or a failed delete, and in that case
        // neither screen is refreshed.
        if (file.delete()) {
            if (context instanceof MyAudioSoundActivity) {
                MyAudioSoundActivity.CallAgain();
            } else {
                MyVideoSoundActivity.CallAgain();
            }
        }
    }

    public void shareSound(String path) {
        Uri uri = Uri.fromFile(new File(path));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        mContext.startActivity(Intent.createChooser(shareIntent, "Share Video File"));
    }

    /**
     * Same listing and newest-first order as MyVideoSoundActivity.readSavedFiles, but the root
     * comes from MyAudioSoundActivity.mRootPath; with that root null the path starts with "null",
     * listFiles returns null and the list is empty.
     */
    public String[] readSavedFiles() {
        String folderPath = MyAudioSoundActivity.mRootPath + fileDirectory + "Voice_Video";
        File folder = new File(folderPath);
        List<String> asList = new ArrayList<String>();
        File[] mFiles = folder.listFiles();
        // newest files first
        if (mFiles != null && mFiles.length > 1) {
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

    /**
     * Builds a new confirm dialog and loads the typeface from assets on each call. Yes dismisses
     * the dialog first and then deletes; Cancel only dismisses.
     */
    public static void DeleteDialog(final Context context, final String path) {

        final Dialog conform_dialog = new Dialog(context, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_delete);

        Button btn_conform_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_conform_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), eu_consent_Helper.roboto_font_path);
        btn_conform_yes.setTypeface(typeface);
        btn_conform_no.setTypeface(typeface);
        txt_header.setTypeface(typeface);
        txt_message.setTypeface(typeface);

        txt_header.setText("Delete");
        txt_message.setText("Are you sure you want to delete this file?");

        btn_conform_yes.setText("Delete");
        btn_conform_yes.setTextColor(context.getResources().getColor(R.color.eu_consent_material_red));
        btn_conform_no.setText("Cancel");

        btn_conform_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conform_dialog.dismiss();
                deleteSound(context, path);
            }
        });
        btn_conform_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }


}
