package com.evmetix.voice.changer.effect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Connectivity check, the ad consent question, the exit question and the success toast, shared by
 * all screens.
 */
public class eu_consent_Class {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks which ads the user allows. Either answer stores ADS_CONSENT_SET; SHOW_NON_PERSONALIZE_ADS
     * is true only for non-personalised ads, and then every ad request carries npa=1.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("Ads keep this app free. May we show ads that match your interests, or only ads that are not personalised?")
                .setCancelable(false)
                .setPositiveButton("Personalised ads", (dialog, which) -> SaveConsent(false))
                .setNegativeButton("Non-personalised ads", (dialog, which) -> SaveConsent(true))
                .show();
    }

    private static void SaveConsent(boolean nonPersonalized) {
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", nonPersonalized);
    }

    /** Yes closes the given activity, which closes the app from the home screen; no stays. */
    public static void ExitDialog(Context context, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.quit_title)
                .setPositiveButton(R.string.yes, (dialog, which) -> activity.finish())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public static void ShowSuccessToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
