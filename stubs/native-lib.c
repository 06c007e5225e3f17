/* Host build of the app's native library "native-lib" (stand-in). The real library hides the app's
 * ad and billing ids; they are not restored here. StringAdmobCode returns eight "::"-separated
 * placeholder fields in the order FireBaseInitializeApp reads them; none is a real or working id. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_evmetix_voice_changer_effect_FireBaseInitializeApp_StringAdmobCode(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
            "placeholder-pub-id::placeholder-app-id::placeholder-banner-unit::placeholder-interstitial-unit"
            "::placeholder-native-unit::placeholder-merchant-id::placeholder-inapp-key::placeholder-firebase-key");
}
