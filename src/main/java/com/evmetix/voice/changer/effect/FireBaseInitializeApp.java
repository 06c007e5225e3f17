/*
 * Sets the app up at launch: it initializes the mobile ads SDK and the FastSave store, records
 * whether the installer is an accepted store package, and fills the eu_consent_Helper settings
 * from a string returned by the native library. Application.onCreate runs before any activity, so
 * these values are in place when the screens read them.
 */
package com.evmetix.voice.changer.effect;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FireBaseInitializeApp extends MultiDexApplication {

    private static FireBaseInitializeApp fire_base_app;

    @Override
    public void onCreate() {
        super.onCreate();
        fire_base_app = this;

        MobileAds.initialize(getApplicationContext(), getApplicationContext().getString(R.string.admob_app_id));
        FastSave.init(getApplicationContext());

        boolean AppInstall_by_googlePlayStore = verifyInstallerId(getApplicationContext());
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", AppInstall_by_googlePlayStore);


        // The native string is split on "::" and its first eight parts are assigned by position;
        // fewer than eight parts makes an index throw during startup.
        String[] mystring = StringAdmobCode().split("::");
        eu_consent_Helper.admob_pub_id = mystring[0];
        eu_consent_Helper.admob_app_id = mystring[1];
        eu_consent_Helper.admob_banner_ad_unit = mystring[2];
        eu_consent_Helper.admob_interstial_ad_id = mystring[3];
        eu_consent_Helper.ad_mob_native_ad_id = mystring[4];
        eu_consent_Helper.MERCHANT_ID = mystring[5];
        eu_consent_Helper.Inapp_PublicKey = mystring[6];
        eu_consent_Helper.firebase_key = mystring[7];

    }

    /**
     * Returns true only when the recorded installer package is non-null and is one of the two
     * listed names; when no installer is recorded the result is false.
     */
    public static boolean verifyInstallerId(Context context) {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

        // The package name of the app that has installed your app
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer);
    }

    /**
     * MultiDex.install runs once the base context is attached and before onCreate, so classes from
     * secondary dex files are available at startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Returns the instance stored in onCreate, which is null before that.
     */
    public static synchronized FireBaseInitializeApp getInstance() {
        return fire_base_app;
    }

    //Native Function
    public native String StringAdmobCode();

    static {
        // Loaded when the class is initialized, which comes before onCreate, so StringAdmobCode is
        // bound when onCreate calls it.
        System.loadLibrary("native-lib");
    }
}
