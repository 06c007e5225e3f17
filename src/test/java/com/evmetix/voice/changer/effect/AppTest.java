/*
 * Robolectric tests that drive the screens through clicks, lifecycle steps and dialog answers.
 * They check the started intents, view visibility, dialogs, stored FastSave flags, alarms and
 * notifications. FastSave and the static helper fields carry state from one step to the next, so
 * each test sets the flags it needs before it builds a screen. The helpers build a started home
 * screen, fetch the newest dialog, click a dialog button and idle the main looper, and drop the
 * active network. AudioProvider answers queries as a picker's provider would, with a _data path
 * built from the Uri.
 */
package com.evmetix.voice.changer.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;

import com.appizona.yehiahd.fastsave.FastSave;
import com.evmetix.voice.changer.effect.firebase.EveningReceiver;
import com.evmetix.voice.changer.effect.firebase.MorningReceiver;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.zenbeza.voicechanger.MainActivity;
import com.zenbeza.voicechanger.MyAudioSoundActivity;
import com.zenbeza.voicechanger.MyVideoSoundActivity;
import com.zenbeza.voicechanger.MySoundSelectionActivity;
import com.zenbeza.voicechanger.SelectSoundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/** App start, home, daily reminders, leaving, ad consent and the start screen. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void set(String key, boolean value) {
        FastSave.getInstance().saveBoolean(key, value);
    }

    private static App_MainActivity home() {
        // setup runs create, start and resume, so any work the screen does on resume has already
        // run.
        return Robolectric.buildActivity(App_MainActivity.class).setup().get();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) {
        dialog().getButton(button).performClick();
        // AlertDialog button handlers run through a posted message, so the looper is idled before
        // their effects are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void offline() {
        // With no active network, isOnline returns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void appStartSplitsTheNativeIdsAndStoresTheInstaller() {
        // The test application is the app's own Application class, and its start fills the ids in
        // eu_consent_Helper.
        assertTrue(app instanceof FireBaseInitializeApp);
        assertEquals("placeholder-pub-id", eu_consent_Helper.admob_pub_id);
        assertEquals("placeholder-native-unit", eu_consent_Helper.ad_mob_native_ad_id);
        assertEquals("placeholder-firebase-key", eu_consent_Helper.firebase_key);
        // Read with a default of true, so false shows that app start stored the flag as false for
        // an install that did not come from the store.
        assertFalse(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true));

        // verifyInstallerId is also checked directly, since the stored flag was set only once at
        // start.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        assertTrue(FireBaseInitializeApp.verifyInstallerId(app));
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.store");
        assertFalse(FireBaseInitializeApp.verifyInstallerId(app));
    }

    @Test
    public void homeRoutesToEachScreen() {
        App_MainActivity home = home();
        int[] ids = {R.id.rel_startapp, R.id.rel_folder, R.id.rel_video, R.id.setting_img};
        Class<?>[] screens = {App_Selection_Activity.class, MyAudioSoundActivity.class, MySoundSelectionActivity.class, SettingsActivity.class};
        // Cleared first, so that the true asserted after the loop can only come from one of the
        // clicks.
        eu_consent_Helper.Show_My_All_Audios = false;
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            // Each click starts one activity, and getNextStartedActivity removes it from the
            // queue, so each pass sees only its own.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(eu_consent_Helper.Show_My_All_Audios);
    }

    @Test
    public void homeAdAreaFollowsTheStoredFlagsOnEveryResume() {
        // The controller is kept so the same screen can be paused and resumed after each flag
        // change.
        ActivityController<App_MainActivity> controller = Robolectric.buildActivity(App_MainActivity.class).setup();
        App_MainActivity home = controller.get();
        View nativeAd = home.findViewById(R.id.ad_layout), staticAd = home.findViewById(R.id.rel_staticad);
        // a sideloaded install: no native ad, the static one stays
        assertEquals(View.GONE, nativeAd.getVisibility());
        assertEquals(View.VISIBLE, staticAd.getVisibility());

        set("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        controller.pause().resume();
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        // With no non-personalised choice stored, the request carries no AdMob extras bundle.
        assertNull(home.native_ad_request.getNetworkExtrasBundle(AdMobAdapter.class));

        set("SHOW_NON_PERSONALIZE_ADS", true);
        controller.pause().resume();
        // A non-personalised choice adds npa=1 on the next resume.
        assertEquals("1", home.native_ad_request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        set("REMOVE_ADS", true);
        controller.pause().resume();
        assertEquals(View.GONE, nativeAd.getVisibility());
        assertEquals(View.GONE, staticAd.getVisibility());

        set("REMOVE_ADS", false);
        offline();
        controller.pause().resume();
        // Offline also hides the static ad.
        assertEquals(View.GONE, staticAd.getVisibility());
    }

    @Test
    public void dailyRemindersAreSetOnceTheTokenArrivesAndOpenHome() throws Exception {
        home();
        // Idling lets the token arrive; the test then expects the token stored and both alarms
        // set.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FastSave.getInstance().getString("fire_base_token", "").length() > 0);

        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // One alarm for each reminder receiver.
        assertEquals(2, alarms.size());
        Calendar now = Calendar.getInstance();
        for (ScheduledAlarm alarm : alarms) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            assertEquals(receiver.equals(MorningReceiver.class.getName()) ? 10 : 18, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, at.get(Calendar.MINUTE));
            // The first trigger is ahead of now and no more than one day away, and the alarm then
            // repeats every day.
            assertTrue(at.after(now) && at.getTimeInMillis() - now.getTimeInMillis() <= AlarmManager.INTERVAL_DAY);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // Firing an alarm's operation broadcasts to its receiver, which posts its notification
            // once the looper is idled.
            alarm.operation.send();
        }
        // Two separate PendingIntents, so neither alarm replaced the other.
        assertTrue(alarms.get(0).operation != alarms.get(1).operation);
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        // Tapping a reminder opens the home screen.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(App_MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void backOnHomeAsksBeforeClosingTheApp() {
        // online with ads: the exit screen
        App_MainActivity home = home();
        home.onBackPressed();
        // The negative answer keeps home open; the positive answer below finishes it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());

        // ads removed, then offline: the app's own exit dialog
        set("REMOVE_ADS", true);
        home = home();
        home.onBackPressed();
        // The quit_title dialog is the app's own exit dialog, shown here instead of the exit
        // screen.
        assertEquals(app.getString(R.string.quit_title), shadowOf(dialog()).getTitle());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());

        set("REMOVE_ADS", false);
        offline();
        home = home();
        home.onBackPressed();
        assertEquals(app.getString(R.string.quit_title), shadowOf(dialog()).getTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void eeaUserWithoutConsentChoosesAndCanChangeItInSettings() {
        set("EEA_USER", true);
        home();
        assertTrue(dialog().isShowing());
        // Negative is the non-personalised answer, so both flags end up true.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false));

        // Clearing the dialog record means the next check sees only dialogs shown by the second
        // home.
        ShadowDialog.reset();
        home();
        // Consent is already stored, so the second home asks nothing.
        assertNull(ShadowDialog.getLatestDialog());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rel_consent).performClick();
        // Positive is the personalised answer; reading with a default of true shows false was
        // written.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", true));
        settings.findViewById(R.id.rel_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void startScreenOpensLiveRecordingOrAPickedFile() {
        App_Selection_Activity selection = Robolectric.buildActivity(App_Selection_Activity.class).setup().get();
        // Set first, to show that choosing live recording clears it.
        App_Selection_Activity.From_SD = true;
        selection.findViewById(R.id.rel_live).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
        assertFalse(App_Selection_Activity.From_SD);

        selection.findViewById(R.id.rel_audio_pic).performClick();
        Intent pick = shadowOf(selection).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());

        // cancelled: nothing changes
        shadowOf(selection).receiveResult(pick, android.app.Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(selection).getNextStartedActivity());
        assertFalse(App_Selection_Activity.From_SD);

        // a file Uri
        File file = new File(app.getFilesDir(), "voice.mp3");
        shadowOf(selection).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // A file Uri resolves to its own path.
        assertEquals(file.getPath(), App_Selection_Activity.mRecordFile);
        assertTrue(App_Selection_Activity.From_SD);
        assertEquals(MainActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());

        // a content Uri resolved through its _data column
        Robolectric.setupContentProvider(AudioProvider.class, "test.audio");
        shadowOf(selection).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.audio/7")));
        // AudioProvider answers with /music/ plus the Uri's last segment plus .mp3 in the _data
        // column.
        assertEquals("/music/7.mp3", App_Selection_Activity.mRecordFile);
        assertEquals(MainActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());

        // a Uri nobody resolves: stay on this screen
        shadowOf(selection).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nobody/1")));
        // An unresolvable Uri clears mRecordFile and starts nothing.
        assertNull(App_Selection_Activity.mRecordFile);
        assertNull(shadowOf(selection).getNextStartedActivity());

        // a Downloads document whose id is not a number, as on newer Android: its own _data is read
        ProviderInfo downloads = new ProviderInfo();
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.name = AudioProvider.class.getName();
        downloads.packageName = app.getPackageName();
        // Registers AudioProvider under the Downloads documents authority and as a documents
        // provider, so a document Uri with an id such as msf:12 is queried there for its own
        // _data.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(app, AudioProvider.class), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        shadowOf(selection).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildDocumentUri(downloads.authority, "msf:12")));
        assertEquals("/music/msf:12.mp3", App_Selection_Activity.mRecordFile);
    }

    @Test
    public void eachScreenKeepsOneBannerAcrossResumes() {
        set("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        for (Class<? extends Activity> screen : List.of(MyAudioSoundActivity.class, MyVideoSoundActivity.class, SelectSoundActivity.class, PreviewVideo.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            controller.pause().resume();
            // Still one child after a pause and resume, so resuming does not add a second banner.
            assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.ad_layout)).getChildCount());
        }
    }

    /** A picker's provider that knows each file by its _data path. */
    public static class AudioProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // addRow needs exactly one value per column, so this provider answers only a
            // one-column projection such as the _data lookup.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/music/" + uri.getLastPathSegment() + ".mp3"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
