package com.evmetix.voice.changer.effect;

/**
 * Values the screens hand to each other: the ids split from the native string at app start, the
 * chosen tab and paths for the next screen, and the font asset of the dialogs.
 */
public class eu_consent_Helper {

    public static boolean Show_My_All_Audios;
    public static boolean Show_Video_Ad;
    public static String My_Video_Preview_path;
    public static String Select_Sound_Path;
    public static String roboto_font_path = "fonts/Roboto-Regular.ttf";

    public static String admob_pub_id;
    public static String admob_app_id;
    public static String admob_banner_ad_unit;
    public static String admob_interstial_ad_id;
    public static String ad_mob_native_ad_id;
    public static String MERCHANT_ID;
    public static String Inapp_PublicKey;
    public static String firebase_key;
}
