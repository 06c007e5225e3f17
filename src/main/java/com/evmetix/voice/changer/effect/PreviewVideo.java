/*
 * Plays a saved video full screen from the path held in eu_consent_Helper and lets the user share
 * it, delete it or go to MainActivity. onCreate wires the VideoView so playback starts once the
 * file is prepared, hands the file to another app on a playback error, and starts a one-second
 * poll that shows or hides the play button; onDestroy removes that poll. Each onResume stores the
 * activity in a static field and uses FastSave flags to either load a banner or hide the ad area.
 * Delete goes through a confirmation dialog whose Yes button calls the static deleteVideo, which
 * finishes the activity stored in that field.
 */
package com.evmetix.voice.changer.effect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.zenbeza.voicechanger.MainActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class PreviewVideo extends AppCompatActivity {

	/**
	 * Set on every resume; the static deleteVideo reaches the screen only through this field, and
	 * the consent process receives it too.
	 */
	public static Activity activity;
	VideoView videoview;
	TextView play;
	Uri video;
	/**
	 * Static so deleteVideo can read it; copied from eu_consent_Helper once in onCreate and used
	 * by playback, share, delete and the error fallback.
	 */
	static String videofilepath;
	Handler handler;
	RelativeLayout rel_back, rel_ad_layout;
	AdRequest banner_adRequest;

	// Shows the play button whenever the video is not playing; re-checked every second.
	Runnable playButtonCheck = new Runnable() {
		public void run() {
			// Reposting comes before the check, so the loop keeps running even if the check
			// throws.
			handler.postDelayed(playButtonCheck, 1000);

			if (videoview.isPlaying()) {
				play.setVisibility(View.GONE);
			} else {
				play.setVisibility(View.VISIBLE);
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_preview_video);
		play = findViewById(R.id.back_play);



		videoview = findViewById(R.id.videoView1);

		rel_back = findViewById(R.id.rel_back);
		rel_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		videofilepath = eu_consent_Helper.My_Video_Preview_path;

		handler = new Handler();
		// The first check runs one second after creation.
		handler.postDelayed(playButtonCheck, 1000);

		// Any exception while wiring the player is only printed, and the screen stays open with no
		// video source.
		try {
			MediaController mc = new MediaController(this);
			mc.setAnchorView(videoview);
			video = Uri.parse(videofilepath);
			videoview.setMediaController(mc);
			videoview.setVideoURI(video);
			videoview.setZOrderOnTop(false);

		} catch (Exception e) {
			e.printStackTrace();
		}

		videoview.requestFocus();
		// Playback starts on its own as soon as the file is prepared, with no tap needed.
		videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoview.start();

			}
		});
		// On any playback error the same path is opened by another app as video/mp4; returning
		// true marks the error as handled, so VideoView shows no error dialog of its own.
		videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Uri myUri = Uri.parse(videofilepath);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(myUri, "video/mp4");
				startActivity(intent);
				return true;
			}
		});

		// The poll hides this button within about a second of playback starting.
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoview.start();
			}
		});

	}

	/**
	 * Sends the file as a file Uri stream typed video/mp4 through a system chooser titled "Share
	 * Video Using:".
	 */
	public void share(View v) {

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		Uri videoUri = Uri.fromFile(new File(videofilepath));

		shareIntent.setType("video/mp4");
		shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
		startActivity(Intent.createChooser(shareIntent, "Share Video Using:"));
	}

	/**
	 * Closes this preview and opens MainActivity as a new screen.
	 */
	public void home(View v) {
		finish();
		startActivity(new Intent(PreviewVideo.this, MainActivity.class));
		finish();

	}

	/**
	 * Nothing is removed here; deletion happens only from the dialog's Yes button.
	 */
	public void delete(View v) {
		DeleteDialog(PreviewVideo.this);


	}

	@Override
	public void onBackPressed() {
		finish();
	}

	// The play button check stops with the preview.
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(playButtonCheck);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Exceptions from the consent and ad steps are caught here, so a failed ad setup does not
		// stop the resume.
		try {
			super.onResume();
			activity = PreviewVideo.this;
			AdMobConsent();
		} catch (Exception e) {
			e.toString();

		}
	}


	/**
	 * Example: with REMOVE_ADS false, online, EEA_USER true and ADS_CONSENT_SET false, the consent
	 * process runs and the ad area is left as it is; REMOVE_ADS true or no connection hides the ad
	 * area.
	 */
	private void AdMobConsent() {
		if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
			if (eu_consent_Class.isOnline(this)) {
				if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
					if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
						AdsProcess();
					} else {
						eu_consent_Class.DoConsentProcess(PreviewVideo.this, activity);
					}
				} else {
					AdsProcess();
				}
			} else {
				HideViews();
			}
		} else {
			HideViews();
		}
	}

	private void AdsProcess() {
		// GOOGLE_PLAY_STORE_USERS_ONLY defaults to false, so unless it was saved as true the ad
		// area is hidden.
		if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
			LoadAd();
		} else {
			HideViews();
		}
	}

	private void HideViews() {
		// The ad layout is looked up here because onCreate never stores it.
		rel_ad_layout = findViewById(R.id.ad_layout);
		rel_ad_layout.setVisibility(View.GONE);
	}

	private void LoadAd() {
		try {

			// The "npa" extra is built on every call but attached only when
			// SHOW_NON_PERSONALIZE_ADS is set; otherwise a plain request is sent.
			Bundle extras = new Bundle();
			extras.putString("npa", "1");

			if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
				banner_adRequest = new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build();
			} else {
				banner_adRequest = new AdRequest.Builder().build();
			}

			// A new banner view is created on each call and takes the full width at its wrapped
			// height.
			AdView adView = new AdView(PreviewVideo.this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
			adView.loadAd(banner_adRequest);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			rel_ad_layout = findViewById(R.id.ad_layout);
			// LoadAd runs on every resume, so the banner of the last one is replaced.
			rel_ad_layout.removeAllViews();
			rel_ad_layout.addView(adView, params);


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a styled Yes/No dialog; only Yes deletes, and the dialog is dismissed before
	 * deleteVideo so it is gone when the activity finishes.
	 */
	public void DeleteDialog(Context context) {
		final Dialog conform_dialog = new Dialog(context, R.style.TransparentBackground);
		conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		conform_dialog.setContentView(R.layout.dialog_delete);

		Button btnYes, btnNo;
		TextView txtHeader, txtMessage;

		btnYes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
		btnNo = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
		txtHeader = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
		txtMessage = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

		// The font is loaded from assets again each time the dialog is built.
		Typeface font = Typeface.createFromAsset(context.getAssets(), eu_consent_Helper.roboto_font_path);
		btnYes.setTypeface(font);
		btnNo.setTypeface(font);
		txtHeader.setTypeface(font);
		txtMessage.setTypeface(font);

		txtHeader.setText("Delete");
		txtMessage.setText("Are you sure you want to delete this file?");

		btnYes.setText("Delete");
		btnYes.setTextColor(context.getResources().getColor(R.color.eu_consent_material_red));
		btnNo.setText("Cancel");

		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				conform_dialog.dismiss();
				deleteVideo();
			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				conform_dialog.dismiss();
			}
		});


		conform_dialog.show();
	}



	/**
	 * Deletes the file, asks the media scanner to drop it (before KitKat, to rescan the external
	 * storage root), then closes the preview. From KitKat on, apps cannot send the mounted
	 * broadcast, so the scanner intent is used instead. An exception skips the finish.
	 */
	private static void deleteVideo() {
		try {
			File file = new File(videofilepath);
			// The boolean result of delete is ignored, so the scan broadcast and finish run
			// whether or not the file was removed.
			file.delete();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				activity.sendBroadcast(mediaScanIntent);
			} else {
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()))));
			}

			activity.finish();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
