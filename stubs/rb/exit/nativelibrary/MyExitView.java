// Stand-in for the exit-screen library rb.exit.nativelibrary (an exit screen with an ad, not
// rebuilt): it only asks whether to exit; yes finishes the activity given to init.
package rb.exit.nativelibrary;

import android.app.Activity;
import android.app.AlertDialog;

public class MyExitView {

    private static Activity activity;

    public static void init(Activity mActivity) {
        activity = mActivity;
    }

    public static void OpenExitScreen(boolean removeAds, boolean eeaUser, boolean adsConsentSet,
                                      boolean nonPersonalizedAds, String nativeAdUnitId) {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Exit", (dialog, which) -> activity.finish())
                .setNegativeButton("Cancel", null)
                .show();
    }
}
