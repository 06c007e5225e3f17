/*
 * Shows one row per entry of the voices string array and lets the user play or save each voice
 * effect of the recording. Each bind sets the row's name, icon and save marker, then picks a delay
 * from MainActivity.recordTime that depends on the position. A play tap calls
 * MainActivity.callPlaySound and posts stopRunnable after that delay to put the play icon back. A
 * save tap shows SelectSoundActivity.saveDialog, calls MainActivity.callSaveSound and posts
 * MainActivity.saveDone after the same delay. The fields activeView and active_pos hold the one
 * row that is playing, so starting a row first sends the stop path to the old one.
 */
package com.zenbeza.voicechanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetix.voice.changer.effect.R;

public class SoundListAdapter extends RecyclerView.Adapter<SoundListAdapter.ItemViewHolder> {

    /**
     * Holds the same array as names, so both index the same entries; value for a row is taken from
     * here and passed to callSaveSound.
     */
    private final String[] values;

    /**
     * There is one handler and one stopRunnable, so only one icon reset can be pending at a time.
     * Starting another row cancels the old reset first.
     */
    Handler handler = new Handler();
    /**
     * Icon of the row that is playing, or null when nothing plays. Bind, the click listeners and
     * stopRunnable all read and replace it.
     */
    ImageView activeView = null;
    /**
     * Position of the playing row, or -1 after a stop tap; it is read only while activeView is
     * non-null.
     */
    int active_pos;



    /**
     * Used only to load the voice names.
     */
    Context context;
    String[] names;

//create constructor to initialize context and load the voice names
    public SoundListAdapter(Activity mActivity, Context context) {
        this.context = context;
        // Item count is the length of this array. Icons and delays are chosen for positions 0 to
        // 23; any other position keeps delay 0.
        names=context.getResources().getStringArray(R.array.voices);
        values=names;
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return names.length;
    }

    // inflates the cell layout from rv_item_sound.xml
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup  parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_sound, parent, false);
        return new ItemViewHolder(view);
    }

    // binds the data to each row
    @SuppressLint({"ResourceAsColor", "RecyclerView"})
    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // Every bind first puts the row back in its idle play state, because a recycled holder may
        // still show the stop icon from another row.
        holder.txtSoundName.setText(names[position]);
        holder.play_sound.setImageResource(R.drawable.play_icon);
        holder.play_sound.setTag("play");
        holder.main_row.setVisibility(View.VISIBLE);
        // The row that is playing keeps its stop icon when it is bound again after scrolling, so
        // a tap on it stops it and cancels its reset.
        if (activeView != null && position == active_pos) {
            holder.play_sound.setImageResource(R.drawable.stop_icon);
            holder.play_sound.setTag("pause");
            // activeView is moved to this holder, so stopRunnable and the next tap change the icon
            // that is on screen now.
            activeView = holder.play_sound;
        }

        // values_Save holds saved positions as decimal strings, so the lookup must also use
        // String.valueOf(position).
        if(SelectSoundActivity.values_Save.contains(String.valueOf(position))){
            holder.save_sound.setImageResource(R.drawable.done_icon);
        }else{
            holder.save_sound.setImageResource(R.drawable.save_icon);
        }


        // Final copy of the effect name, so the anonymous save listeners can use it.
        final String value=values[position];
        // Stays 0 for a position that matches no branch, so stopRunnable is then posted with no
        // wait.
        long delay=0;

        if(position==0) {
            holder.sound_img.setImageResource(R.drawable.normal_icon);
            delay=MainActivity.recordTime;
        }
        else if(position==1) {
            holder.sound_img.setImageResource(R.drawable.drunk_icon);
            delay=MainActivity.recordTime*2;
        }
        else if(position==2) {
            holder.sound_img.setImageResource(R.drawable.squirrel_icon);
            // Multiplying before dividing keeps integer precision; with recordTime 3000 this gives
            // 3000*3/5 = 1800.
            delay=MainActivity.recordTime*3/5;
        }
        else if(position==3) {
            holder.sound_img.setImageResource(R.drawable.backward_icon);
            delay=MainActivity.recordTime;
        }
        else if(position==4) {
            // This row is hidden, so it takes no space in the list. Its listeners wait playDelay,
            // which is recordTime plus 3.
            holder.main_row.setVisibility(View.GONE);
            long playDelay=MainActivity.recordTime+3;
            ImageView playView=holder.play_sound;
            holder.play_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same switch as the shared play listener further down, with playDelay as the
                    // wait.
                    if(playView.getTag()=="play") {
                        if (activeView != null) {
                            if(position!=active_pos) {
                                activeView.setTag("play");
                                activeView.setImageResource(R.drawable.play_icon);
                                MainActivity.callPlaySound(active_pos);
                                handler.removeCallbacks(stopRunnable);
                            }
                        }
                        playView.setTag("pause");
                        playView.setImageResource(R.drawable.stop_icon);
                        MainActivity.callPlaySound(position);
                        activeView=playView;
                        active_pos=position;
                        handler.postDelayed(stopRunnable,playDelay);
                    }else{
                        playView.setTag("play");
                        playView.setImageResource(R.drawable.play_icon);
                        MainActivity.callPlaySound(position);
                        activeView=null;
                        active_pos=-1;
                        handler.removeCallbacks(stopRunnable);
                    }
                }
            });
            ///save call
            holder.save_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A position already in values_Save is ignored, so each effect is saved at
                    // most once.
                    if(!SelectSoundActivity.values_Save.contains(String.valueOf(position))) {
                        MainActivity.saving = true;
                        SelectSoundActivity.saveDialog.show();
                        // Passes the position plus 100 together with the effect name.
                        MainActivity.callSaveSound((position+100), value);
                        handler.postDelayed(MainActivity.saveDone, playDelay);
                        SelectSoundActivity.values_Save.add(String.valueOf(position));
                    }
                }
            });
            // The shared listeners set up after this chain use delay 0 for this row.
            delay=0;

        }
        else if(position==5) {
            holder.sound_img.setImageResource(R.drawable.helium_icon);
            delay=MainActivity.recordTime;
        }
        else if(position==6) {
            holder.sound_img.setImageResource(R.drawable.hexafluoride_icon);
            delay=MainActivity.recordTime;
        }
        else if(position==7) {
            holder.sound_img.setImageResource(R.drawable.robot_icon);
            // With recordTime 3000 this gives 30000/9 = 3333, the fraction being dropped.
            delay=MainActivity.recordTime*10/9;
        }
        else if(position==8) {
            holder.sound_img.setImageResource(R.drawable.lowbattery_icon);
            // This effect is timed by MainActivity.timeBattery instead of recordTime; the cast
            // drops any fraction.
            delay= (long) MainActivity.timeBattery;
        }
        else if(position==9) {
            holder.sound_img.setImageResource(R.drawable.telephone_icon);
            delay=MainActivity.recordTime;
        }

        else if(position==10) {
            holder.sound_img.setImageResource(R.drawable.alien_icon);
            delay=MainActivity.recordTime;
        }
        else if(position==11) {
            holder.sound_img.setImageResource(R.drawable.monster_icon);
            delay=MainActivity.recordTime*2;
        }
        else if(position==12) {
            holder.sound_img.setImageResource(R.drawable.kids_icon);
            delay=MainActivity.recordTime;
        }
        else if(position==13) {
            holder.sound_img.setImageResource(R.drawable.bathroom_icon);
            delay=MainActivity.recordTime;
        }
        else if(position==14) {
            holder.sound_img.setImageResource(R.drawable.radio_icon);
            delay=MainActivity.recordTime;
        }
        else if(position==15) {
            holder.sound_img.setImageResource(R.drawable.death_icon);
            delay=MainActivity.recordTime*3/2;
        }
        else if(position==16) {
            holder.sound_img.setImageResource(R.drawable.cartoon_icon);
            delay=MainActivity.recordTime;
        }
        else if(position==17) {
            holder.sound_img.setImageResource(R.drawable.chorus_icon);
            delay=MainActivity.recordTime;
        }
        else if(position==18) {
            holder.sound_img.setImageResource(R.drawable.underwater_icon);
            delay=MainActivity.recordTime;
        }
        else if(position==19) {
            holder.sound_img.setImageResource(R.drawable.fast_icon);
            // With recordTime 3000 this gives 1500.
            delay=MainActivity.recordTime/2;
        }
        else if(position==20) {
            holder.sound_img.setImageResource(R.drawable.wolf_icon);
            delay=MainActivity.recordTime*2;
        }else if(position==21) {
            holder.sound_img.setImageResource(R.drawable.bee_icon);
            delay=MainActivity.recordTime*5/9;
        }else if(position==22) {
            holder.sound_img.setImageResource(R.drawable.fan_icon);
            delay=MainActivity.recordTime;
        }
        else if(position==23) {
            holder.sound_img.setImageResource(R.drawable.space_icon);
            delay=MainActivity.recordTime;
        }

        // The listeners below capture these local copies, because delay is reassigned and so
        // cannot be used inside an anonymous class.
        ImageView playView=holder.play_sound;
        long finalDelay=delay;
        holder.save_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save icon turns into the done icon only when the row is bound again, since
                // only bind reads values_Save for the icon.
                if(!SelectSoundActivity.values_Save.contains(String.valueOf(position))) {
                    MainActivity.saving = true;
                    SelectSoundActivity.saveDialog.show();
                    MainActivity.callSaveSound((position + 100), value);
                    // MainActivity.saveDone runs once this effect's delay has passed.
                    handler.postDelayed(MainActivity.saveDone, finalDelay);
                    SelectSoundActivity.values_Save.add(String.valueOf(position));
                }
            }
        });

        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tag "play" marks an idle row; "pause" marks the row that is playing.
                if(playView.getTag()=="play") {
                    if (activeView != null) {
                        // Another row that is playing is put back to its play icon, receives the
                        // same callPlaySound call with its own position, and its pending reset is
                        // dropped.
                        if(position!=active_pos) {
                            activeView.setTag("play");
                            activeView.setImageResource(R.drawable.play_icon);
                            MainActivity.callPlaySound(active_pos);
                            handler.removeCallbacks(stopRunnable);
                        }
                    }
                    playView.setTag("pause");
                    playView.setImageResource(R.drawable.stop_icon);
                    MainActivity.callPlaySound(position);
                    activeView=playView;
                    active_pos=position;
                    // stopRunnable restores the play icon after finalDelay. With delay 0 it runs on
                    // the next handler turn.
                    handler.postDelayed(stopRunnable,finalDelay);
                }else{
                    // The tapped row is the one playing. callPlaySound is sent again with the same
                    // position, the row is cleared as active, and the pending reset is cancelled.
                    playView.setTag("play");
                    playView.setImageResource(R.drawable.play_icon);
                    MainActivity.callPlaySound(position);
                    activeView=null;
                    active_pos=-1;
                    handler.removeCallbacks(stopRunnable);
                }

                Log.i("play",""+position);


            }
        });
    }

    /**
     * Does nothing once MainActivity.released is true or when no row is active. Otherwise it
     * restores the play icon, sends callPlaySound for active_pos and clears activeView; active_pos
     * keeps its value but is only read while activeView is set.
     */
    public final Runnable stopRunnable = new Runnable() {
        public void run() {
            if(!MainActivity.released) {
                if (activeView != null) {
                    activeView.setTag("play");
                    activeView.setImageResource(R.drawable.play_icon);
                    MainActivity.callPlaySound(active_pos);
                    activeView = null;
                }
            }
        }
    };


    /**
     * Looks up the row's views once, so each bind only sets their content.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder  {
        TextView txtSoundName ;
        ImageView play_sound,save_sound,sound_img;
        RelativeLayout main_row ;

        public ItemViewHolder(View itemView) {
            super(itemView);

            main_row = itemView.findViewById(R.id.main_row);
            txtSoundName = itemView.findViewById(R.id.txtSoundName);
            play_sound = itemView.findViewById(R.id.play_sound);
            save_sound = itemView.findViewById(R.id.save_sound);
            sound_img=itemView.findViewById(R.id.sound_img);
        }
    }
}
