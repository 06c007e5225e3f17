/*
 * Shows the recordsound_dialog layout in a title-less, transparent, non-cancelable dialog over a
 * SelectSoundActivity. dismiss shows a success toast, has SelectSoundActivity rebuild its list
 * through CallAgain, and only then closes the dialog.
 */
package com.zenbeza.voicechanger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.evmetix.voice.changer.effect.R;
import com.evmetix.voice.changer.effect.eu_consent_Class;

public class SaveSoundDialog {
	Dialog dialog;
	ViewGroup view;
	Context context;
	SelectSoundActivity activity;

	public SaveSoundDialog(Activity activity) {
		// Any activity that is not a SelectSoundActivity makes this cast throw ClassCastException.
		this.activity = (SelectSoundActivity) activity;
		this.context = activity.getApplicationContext();
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.recordsound_dialog, null);
		dialog.setContentView(view);
	}

	public void show() {
		// Back presses and outside touches don't close it; only dismiss() does.
		dialog.setCancelable(false);
		dialog.show();
	}

	public void dismiss() {
		// An exception from the toast or CallAgain is swallowed and skips dialog.dismiss, so the
		// dialog stays open.
		try {
			eu_consent_Class.ShowSuccessToast(activity, "Recording Saved Successfully");
			SelectSoundActivity.CallAgain();
			dialog.dismiss();
		} catch (Exception ex) {}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}
}
