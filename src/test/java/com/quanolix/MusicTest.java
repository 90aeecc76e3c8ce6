/*
 * Drives the volume button of DailyActivity and reads the MediaPlayer kept in
 * MyApplication.myMediaPlayer through Robolectric's ShadowMediaPlayer, together with the
 * isMusicneed setting the button stores. A tune planned for today in the DailyTune settings
 * replaces the bundled raw music. Call-state changes sent through ShadowTelephonyManager reach
 * HandlePhoneCall, which pauses and resumes the player. resetStatics clears statics and singletons
 * before each test.
 */
package com.quanolix;

import static com.quanolix.AppRunner.looperOf;
import static com.quanolix.AppRunner.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;

import com.quanolix.tune.UtilityTune;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** Background music from the volume button, and phone calls pausing it. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Before
    public void resetStatics() {
        MyApplication.item_details.clear();
        ShowInterstitialAds.getInstance().resetAdInfo();
        // Singletons that keep a listener or a settings file of an earlier test's app.
        ReflectionHelpers.setStaticField(HandlePhoneCall.class, "instance", null);
        ReflectionHelpers.setField(UtilityTune.getInstance(), "sharedpreferences", null);
        ReflectionHelpers.setField(UtilityTune.getInstance(), "editor", null);
        AppRunner.allowMedia();
    }

    @Test
    public void volumeButtonStartsLoopingMusicAndReleasesIt() {
        DailyActivity daily = AppRunner.startApp();
        MyApplication app = MyApplication.getInstance();
        ImageButton volume = daily.findViewById(R.id.volume_logo);
        assertNull(app.myMediaPlayer);
        // No player exists, and the icon shows music off until the first click.
        assertEquals(R.drawable.music_no_logo, imageRes(volume));

        volume.performClick();
        // Settling the looper behind mHandler puts the click's effects in place before the player
        // is read.
        settle(looperOf(daily.mHandler));
        MediaPlayer player = app.myMediaPlayer;
        assertNotNull(player);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // With no tune planned for today, the bundled raw music resource is the source.
        assertEquals(R.raw.music, shadowOf(player).getSourceResId());
        assertEquals(R.drawable.music_yes_logo, imageRes(volume));
        // The default is false, so the check fails if the setting is missing.
        assertTrue(app.getSharedPreferences().getBoolean("isMusicneed", false));

        volume.performClick();
        settle(looperOf(daily.mHandler));
        assertNull(app.myMediaPlayer);
        // END is the shadow's state after release, so the second click released the player the
        // first one created.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(R.drawable.music_no_logo, imageRes(volume));
        // The default is true, so only a stored false passes.
        assertFalse(app.getSharedPreferences().getBoolean("isMusicneed", true));
    }

    @Test
    public void tunePlannedForTodayIsPlayedFromStorage() throws Exception {
        DailyActivity daily = AppRunner.startApp();
        UtilityTune tunes = UtilityTune.getInstance();
        // weekDayMaping turns Calendar's day of week into the key used in the DailyTune settings.
        // The value 0 stored under it selects tune 0, whose file is folderName/0/0.mp3 under
        // external storage.
        int today = tunes.weekDayMaping.get(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        daily.getSharedPreferences("DailyTune", Context.MODE_PRIVATE).edit().putInt("" + today, 0).commit();
        File mp3 = new File(Environment.getExternalStorageDirectory() + tunes.folderName + "/0", "0.mp3");
        mp3.getParentFile().mkdirs();
        Files.copy(new File(System.getProperty("media.data"), "tunes/0/0.mp3").toPath(), mp3.toPath());

        daily.findViewById(R.id.volume_logo).performClick();
        settle(looperOf(daily.mHandler));
        MediaPlayer player = MyApplication.getInstance().myMediaPlayer;
        // The player is given the path of the copied file rather than the raw resource.
        assertEquals(DataSource.toDataSource(mp3.getAbsolutePath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
    }

    @Test
    public void callOffHookPausesMusicAndItsEndResumesIt() {
        DailyActivity daily = AppRunner.startApp();
        daily.findViewById(R.id.volume_logo).performClick();
        settle(looperOf(daily.mHandler));
        MediaPlayer player = MyApplication.getInstance().myMediaPlayer;
        assertTrue(player.isPlaying());

        ShadowTelephonyManager phone = shadowOf((TelephonyManager) daily.getSystemService(Context.TELEPHONY_SERVICE));
        // HandlePhoneCall's instance was reset in resetStatics, so the registered listener is the
        // one this test's app made.
        assertSame(HandlePhoneCall.getInstance(), phone.getListener());
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // Ringing alone leaves the music playing; only off-hook pauses it.
        assertTrue(player.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(player.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.isPlaying());

        // Back on the screen the listener is registered again; a later outgoing call, which
        // does not ring, pauses and resumes the music the same way.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(daily);
        instrumentation.callActivityOnResume(daily);
        settle(looperOf(daily.mHandler));
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(player.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.isPlaying());
    }

    private static int imageRes(ImageButton button) {
        // Compares the resource id that the shown drawable was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }
}
