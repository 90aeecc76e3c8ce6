/*
 * Runs the Tunes screen against a local MediaServer that serves each tune's png, txt and mp3 from
 * the media.data directory, with the UtilityTune singleton emptied before and after each test. The
 * helpers open the screen from the slide menu, optionally after putting a cache on external
 * storage, and read the All Tunes tab (fragment 0, newest first) and the Tune Planner tab
 * (fragment 1, one row per day). The tests cover the storage permission prompt and the
 * DownloadTuneInfo service, playing local and streamed mp3s through the one shared MediaPlayer,
 * unlocking and sharing, setting a ringtone, and assigning tunes to days in the DailyTune
 * preferences. Downloads and stream setup finish off the main thread, so steps wait with
 * AppRunner.waitFor and idle the main looper before reading views.
 */
package com.quanolix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quanolix.tune.DownloadTuneInfo;
import com.quanolix.tune.TuneActivity;
import com.quanolix.tune.UtilityTune;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.server.MediaServer;

/** The Tunes screen's All Tunes and Tune Planner tabs, from the slide menu on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class TunesTest {
    /**
     * Titles by tune index, as the served info files give them; the All Tunes list shows them in
     * reverse.
     */
    private static final String[] TITLES = {"Morning Calm", "Gentle Rise", "Evening Glow", "Clear Sky"};
    /**
     * Started for each test by serve(); one test stops and restarts it to make the first fetch
     * fail.
     */
    private MediaServer server;
    /**
     * The same UtilityTune instance the app uses, so its fields can be read and reset directly.
     */
    private final UtilityTune tunes = UtilityTune.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        serve();
        resetTunes();
        AppRunner.allowMedia();
    }

    @After
    public void tearDown() throws Exception {
        if (tunes.mediaPlayer != null)
            tunes.mediaPlayer.release();
        resetTunes();
        server.stop();
    }

    /**
     * UtilityTune outlives each test, so every list it keeps is replaced, both indexes go back to
     * -1 and the main activity is dropped. The private preferences fields are nulled through
     * reflection because they cannot be reached otherwise.
     */
    private void resetTunes() throws Exception {
        tunes.mTuneIcon = new ArrayList<>();
        tunes.mTuneInfo = new ArrayList<>();
        tunes.isUnLocked = new ArrayList<>();
        tunes.mediaPlayerStatus = new ArrayList<>();
        tunes.mp3Status = new ArrayList<>();
        tunes.mediaPlayer = null;
        tunes.playerPosition = -1;
        tunes.indexTuneCount = -1;
        tunes.setMainActivity(null);
        for (String name : new String[]{"sharedpreferences", "editor"}) {
            Field f = UtilityTune.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(tunes, null);
        }
    }

    // ---- helpers ----

    private void serve() throws Exception {
        // Serves the media.data tree over TLS on port 443, using the keystore in media.dir; both
        // directories come from system properties of the test run.
        server = MediaServer.start(new File(System.getProperty("media.data")),
                new File(System.getProperty("media.dir"), "keystore.jks"), "changeit".toCharArray(), 443);
    }

    private static File tuneFile(int tune, String ext) {
        // Storage path: the external storage root plus UtilityTune.folderName, then a folder named
        // after the tune index, e.g. tune 2's image is <root><folder>/2/2.png.
        return new File(Environment.getExternalStorageDirectory() + UtilityTune.getInstance().folderName
                + "/" + tune, tune + "." + ext);
    }

    private static File serverFile(int tune, String ext) {
        // The same per-tune layout under tunes/ in the served directory, e.g. tunes/2/2.mp3.
        return new File(System.getProperty("media.data"), "tunes/" + tune + "/" + tune + "." + ext);
    }

    /** Tunes fetched on an earlier run: image and info cached on storage, mp3s only for the given tunes. */
    private static void cached(int... withMp3) throws Exception {
        // All four tunes get their image and info. mp3s are copied only for the indexes passed in,
        // which decides which rows count as unlocked.
        for (int t = 0; t < 4; t++) {
            tuneFile(t, "png").getParentFile().mkdirs();
            Files.copy(serverFile(t, "png").toPath(), tuneFile(t, "png").toPath());
            Files.copy(serverFile(t, "txt").toPath(), tuneFile(t, "txt").toPath());
        }
        for (int t : withMp3)
            Files.copy(serverFile(t, "mp3").toPath(), tuneFile(t, "mp3").toPath());
    }

    /** The slide menu's Tunes entry and the TuneActivity it starts. */
    private ActivityController<TuneActivity> openTunes(DailyActivity daily) {
        // The click only queues the intent. The activity is then built from it, and the main
        // looper is idled so both tabs are laid out.
        daily.findViewById(R.id.layout_TuneItem).performClick();
        Intent next = shadowOf(daily).getNextStartedActivity();
        assertEquals(TuneActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<TuneActivity> c = Robolectric.buildActivity(TuneActivity.class, next).setup();
        idle();
        return c;
    }

    /** Starts the app with a cache on storage and storage permission held, and opens Tunes. */
    private ActivityController<TuneActivity> openCached(int... withMp3) throws Exception {
        cached(withMp3);
        // Granting both storage permissions up front keeps the permission dialog, which the first
        // test answers, out of the way.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DailyActivity daily = AppRunner.startApp();
        // Starting the app reads the cache in the background; four mp3Status entries mean every
        // cached tune was read before Tunes opens.
        AppRunner.waitFor(() -> tunes.mp3Status.size() == 4);
        return openTunes(daily);
    }

    /**
     * Keeps only the PROCESS_RESPONSE broadcasts, the updates sent to the Tunes screen, in the
     * order they were sent.
     */
    private List<Intent> updates() {
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (TuneActivity.UpdateTunesReceiver.PROCESS_RESPONSE.equals(i.getAction()))
                sent.add(i);
        return sent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(TuneActivity a, int tab) {
        List<Fragment> fragments = a.getSupportFragmentManager().getFragments();
        // Fragments are in tab order, 0 All Tunes and 1 Tune Planner; both tabs hold a list with
        // the id listViewAll.
        return (ListView) fragments.get(tab).getView().findViewById(R.id.listViewAll);
    }

    /** The All Tunes row of a tune: newest first, so tune 3 is row 0. */
    private static View row(TuneActivity a, int tune) {
        idle();
        ListView list = list(a, 0);
        // Tune t sits at adapter position count-1-t, and subtracting the first visible position
        // turns that into a child index. For example, with 4 tunes and none scrolled, tune 1 is
        // child 2; a row off screen has no child and comes back null.
        return list.getChildAt(list.getCount() - 1 - tune - list.getFirstVisiblePosition());
    }

    private static void tap(TuneActivity a, int tune, int button) {
        row(a, tune).findViewById(button).performClick();
        idle();
    }

    private static String text(View row, int id) {
        return AppRunner.text(row, id);
    }

    private static void assertPlanner(TuneActivity a, String... days) {
        idle();
        ListView list = list(a, 1);
        for (int day = 0; day < 7; day++) {
            View row = list.getChildAt(day);
            // A hidden row reads as "-"; a shown one reads as its day title and tune title joined
            // by a space, e.g. "MON Clear Sky".
            assertEquals(days[day], row.getVisibility() != View.VISIBLE ? "-"
                    : text(row, R.id.dayTitle) + " " + text(row, R.id.tuneTitle));
        }
    }

    private void assertPlan(int... plan) {
        for (int day = 0; day < 7; day++)
            assertEquals("day " + day, plan[day], tunes.readSharePreData("" + day));
    }

    // ---- tests ----

    @Test
    public void tunesEntryAsksStoragePermissionThenDownloadsAndListsNewestFirst() {
        DailyActivity daily = AppRunner.startApp();
        // Services started by the app's own start are cleared, so the checks below see only what
        // the permission answer starts.
        shadowOf(app).clearStartedServices();
        TuneActivity tune = openTunes(daily).get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Alert", shadowOf(dialog).getTitle().toString());
        // Accepting the alert only requests both storage permissions, with request code 2; no
        // service may start before the answer.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(tune).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                List.of(request.requestedPermissions));
        assertNull(shadowOf(app).peekNextStartedService());

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The answer is delivered by hand with both results 0, i.e. PERMISSION_GRANTED, after
        // which DownloadTuneInfo must be the started service.
        tune.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{0, 0});
        assertEquals(DownloadTuneInfo.class.getName(),
                shadowOf(app).peekNextStartedService().getComponent().getClassName());
        // Started services are only queued under Robolectric; this runs the download.
        AppRunner.runStartedServices();
        // one update per tune, then the last when tune 4 is not on the server and the service stops
        AppRunner.waitFor(() -> updates().size() == 5 && list(tune, 0).getChildCount() == 4);
        // Only the fifth, closing update asks for the planner to be refreshed.
        assertTrue(updates().get(4).getBooleanExtra("isRefreshPlanner", false));
        assertEquals(4, tunes.mTuneInfo.size());

        for (int t = 0; t < 4; t++) {
            View row = row(tune, t);
            assertEquals(TITLES[t], text(row, R.id.tuneTitle));
            assertEquals("0:02", text(row, R.id.tuneTime));
            // With no mp3 on storage, every row shows the unlock image and hides the share image.
            assertEquals(View.VISIBLE, row.findViewById(R.id.tuneUnlockImg).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.tuneShareImg).getVisibility());
            assertTrue(tuneFile(t, "png").exists());
            assertTrue(tuneFile(t, "txt").exists());
        }
        // Child 0 of the list is the newest tune, 3, so it shows the last title.
        assertEquals("Clear Sky", text(list(tune, 0).getChildAt(0), R.id.tuneTitle));
        assertEquals("Soft bells for a quiet start", text(row(tune, 0), R.id.tuneAbout));
    }

    @Test
    public void playLocalTuneThenPauseThenStreamAnother() throws Exception {
        // Only tune 1 has a cached mp3, so it must play from its file, while tune 2 below must
        // stream from the server's URL.
        TuneActivity tune = openCached(1).get();
        tap(tune, 1, R.id.playImage);
        assertTrue(tunes.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(tuneFile(1, "mp3").getAbsolutePath()), shadowOf(tunes.mediaPlayer).getDataSource());
        // mediaPlayerStatus holds each tune's play-button drawable: stop while it plays, play
        // otherwise.
        assertEquals(R.drawable.stop, (int) tunes.mediaPlayerStatus.get(1));

        // A second tap on the playing tune pauses it and puts its button back to play.
        tap(tune, 1, R.id.playImage);
        assertFalse(tunes.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, (int) tunes.mediaPlayerStatus.get(1));

        // Starting another tune must release the earlier player, leaving it in the END state. The
        // stream then starts in the background, hence the wait for a playing player.
        MediaPlayer local = tunes.mediaPlayer;
        tap(tune, 2, R.id.playImage);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(local).getState());
        AppRunner.waitFor(() -> tunes.mediaPlayer != null && tunes.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource("https://audio.example/tunes/2/2.mp3"), shadowOf(tunes.mediaPlayer).getDataSource());
        assertEquals(R.drawable.stop, (int) tunes.mediaPlayerStatus.get(2));
        assertEquals(R.drawable.play, (int) tunes.mediaPlayerStatus.get(1));
    }

    @Test
    public void streamTappedWhileAnotherIsStillPreparingPlaysAlone() throws Exception {
        TuneActivity tune = openCached().get();
        // A slow phone: both taps come before either stream is set up.
        List<Runnable> setups = new ArrayList<>();
        // Each AsyncTask runnable is queued instead of run, which holds both stream setups until
        // both taps are in. Running them in tap order then shows that the later tap wins: tune 3
        // plays and tune 2's button is back to play.
        ShadowPausedAsyncTask.overrideExecutor(setups::add);
        tap(tune, 2, R.id.playImage);
        tap(tune, 3, R.id.playImage);
        ShadowPausedAsyncTask.reset();
        setups.forEach(Runnable::run);
        idle();
        assertEquals(DataSource.toDataSource("https://audio.example/tunes/3/3.mp3"), shadowOf(tunes.mediaPlayer).getDataSource());
        assertTrue(tunes.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, (int) tunes.mediaPlayerStatus.get(2));
        assertEquals(R.drawable.stop, (int) tunes.mediaPlayerStatus.get(3));
    }

    @Test
    public void recreatedScreenKeepsBothTabs() throws Exception {
        ActivityController<TuneActivity> c = openCached();
        c.recreate(); // as on turning the phone: the system rebuilds the screen and its tabs
        // After recreation, tune 3's row is still found in the All Tunes tab. The planner, with no
        // tune saved for any day, shows all seven rows hidden.
        assertEquals("Clear Sky", text(row(c.get(), 3), R.id.tuneTitle));
        assertPlanner(c.get(), "-", "-", "-", "-", "-", "-", "-");
    }

    @Test
    public void infoFetchFailingOfflineEndsTheServiceAndTheNextOpenFetchesThatTune() throws Exception {
        // The cache lacks tune 3's info and the server is down, so the app's start can read only
        // three tunes.
        cached();
        tuneFile(3, "txt").delete();
        server.stop();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DailyActivity daily = AppRunner.startApp();
        AppRunner.waitFor(() -> tunes.mp3Status.size() == 3);
        // Clearing started services before opening Tunes leaves only the service start made by the
        // screen itself.
        shadowOf(app).clearStartedServices();
        openTunes(daily);
        // The service is built and started by hand, so the test can wait for it to stop itself
        // after the failed fetch while the list stays at three tunes.
        DownloadTuneInfo service = Robolectric.buildService(DownloadTuneInfo.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        AppRunner.waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(3, tunes.mTuneInfo.size());

        // With the server back, opening Tunes again starts the service anew, and it fetches the
        // missing tune 3.
        serve();
        TuneActivity tune = openTunes(daily).get();
        AppRunner.runStartedServices();
        AppRunner.waitFor(() -> list(tune, 0).getChildCount() == 4);
        assertEquals("Clear Sky", text(row(tune, 3), R.id.tuneTitle));
    }

    @Test
    public void unlockDownloadsMp3AndShareGivesFileProviderUri() throws Exception {
        TuneActivity tune = openCached().get();
        // No mp3 is cached, so unlocking downloads it; the share image turns visible only once the
        // file is written.
        tap(tune, 3, R.id.tuneUnlockImg);
        AppRunner.waitFor(() -> row(tune, 3).findViewById(R.id.tuneShareImg).getVisibility() == View.VISIBLE);
        byte[] mp3 = Files.readAllBytes(serverFile(3, "mp3").toPath());
        // The stored mp3 must match the served one byte for byte.
        assertArrayEquals(mp3, Files.readAllBytes(tuneFile(3, "mp3").toPath()));
        View row = row(tune, 3);
        assertEquals(View.GONE, row.findViewById(R.id.tuneUnlockImg).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tuneShareImg).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.setRingtoneImg).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.setAlarmImg).getVisibility());

        tap(tune, 3, R.id.tuneShareImg);
        Intent chooser = shadowOf(tune).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        // The shared stream must be a content URI under the com.quanolix.provider authority rather
        // than a file path, and reading it through the resolver must give the downloaded bytes.
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.quanolix.provider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(mp3, in.readAllBytes());
        }
    }

    @Test
    public void setAsRingtoneDirectlyOrAfterWriteSettingsScreen() throws Exception {
        // Registered under the media authority, so the ringtone insert made by the app lands in
        // this provider, which keeps the last values and URI.
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ActivityController<TuneActivity> c = openCached(0, 3);
        TuneActivity tune = c.get();
        tap(tune, 0, R.id.setRingtoneImg);
        // Tune 0 is set at once: a row for its file is inserted as a ringtone and becomes the
        // default ringtone.
        assertEquals(media.last, RingtoneManager.getActualDefaultRingtoneUri(tune, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Morning Calm", media.values.getAsString(MediaStore.MediaColumns.TITLE));
        assertEquals(tuneFile(0, "mp3").getAbsolutePath(), media.values.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(media.values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals("Morning Calm Set Successfully As Ringtone", ShadowToast.getTextOfLatestToast());

        Uri first = media.last;
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // With WRITE_SETTINGS errored, the tap on tune 3 must open the write-settings screen for
        // this package and leave the default on the first row.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(tune, 3, R.id.setRingtoneImg);
        Intent asked = shadowOf(tune).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:com.quanolix", asked.getDataString());
        assertEquals(first, RingtoneManager.getActualDefaultRingtoneUri(tune, RingtoneManager.TYPE_RINGTONE));

        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Returning through restart and resume with the permission allowed must finish setting
        // tune 3: a second insert gives a new URI, row 2, which becomes the default.
        c.pause().stop().restart().start().resume();
        idle();
        assertEquals("Clear Sky", media.values.getAsString(MediaStore.MediaColumns.TITLE));
        assertEquals(media.last, RingtoneManager.getActualDefaultRingtoneUri(tune, RingtoneManager.TYPE_RINGTONE));
        assertFalse(first.equals(media.last));
    }

    @Test
    public void setTuneForDaysFillsFreeDaysElseTickedDaysAndLeavingSavesThePlan() throws Exception {
        ActivityController<TuneActivity> c = openCached(0, 1);
        TuneActivity tune = c.get();
        // With every day free, setting tune 1 fills all seven days, toasts and saves the plan at
        // once.
        tap(tune, 1, R.id.setAppTuneImg);
        assertEquals("This tune is selected for all days", ShadowToast.getTextOfLatestToast());
        assertPlan(1, 1, 1, 1, 1, 1, 1);
        assertPlanner(tune, "MON Gentle Rise", "TUE Gentle Rise", "WED Gentle Rise", "THU Gentle Rise",
                "FRI Gentle Rise", "SAT Gentle Rise", "SUN Gentle Rise");

        // No day is free now, so setting tune 0 opens the day dialog; ticking rows 1 and 6, TUE
        // and SUN, assigns it to those days.
        tap(tune, 0, R.id.setAppTuneImg);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please select the Day", AppRunner.text(dialog.getWindow().getDecorView(), R.id.tuneName));
        ListView days = dialog.findViewById(R.id.listViewDailog);
        assertEquals(7, days.getCount());
        ((CheckBox) days.getChildAt(1).findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) days.getChildAt(6).findViewById(R.id.checkbox)).setChecked(true);
        dialog.findViewById(R.id.setBtn).performClick();
        assertFalse(dialog.isShowing());
        String[] planned = {"MON Gentle Rise", "TUE Morning Calm", "WED Gentle Rise", "THU Gentle Rise",
                "FRI Gentle Rise", "SAT Gentle Rise", "SUN Morning Calm"};
        assertPlanner(tune, planned);

        // The planner shows the dialog's choice at once, but the saved plan keeps 1 on every day
        // until the screen is destroyed, which writes index 0 for TUE and SUN.
        assertPlan(1, 1, 1, 1, 1, 1, 1);
        c.pause().stop().destroy();
        assertPlan(1, 0, 1, 1, 1, 1, 0);
        // A TuneActivity built from scratch must read the saved plan back into the planner.
        assertPlanner(Robolectric.buildActivity(TuneActivity.class).setup().get(), planned);
    }

    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void dayTicksStayWithTheirDaysWhenTheDialogListScrolls() throws Exception {
        TuneActivity tune = openCached().get();
        // Tune 3 fills every free day, so the tap on tune 2 opens the day dialog.
        tap(tune, 3, R.id.setAppTuneImg);
        tap(tune, 2, R.id.setAppTuneImg);
        ListView days = ShadowDialog.getLatestDialog().findViewById(R.id.listViewDailog);
        // the week does not fit this screen: scrolling reuses Monday's row for a later day
        ((CheckBox) days.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        // Scrolling down and back up must leave a tick only on position 0 in every visible row,
        // including rows reused for other days.
        for (int dy : new int[]{300, -300}) {
            days.scrollListBy(dy);
            idle();
            for (int i = 0; i < days.getChildCount(); i++)
                assertEquals(days.getFirstVisiblePosition() + i == 0,
                        ((CheckBox) days.getChildAt(i).findViewById(R.id.checkbox)).isChecked());
        }
        // The list must be back at the top after the round trip.
        assertEquals(0, days.getFirstVisiblePosition());
    }

    @Test
    public void plannerListsDaysAndPicksADownloadedTuneForADay() throws Exception {
        // Day 0, MON, is saved as tune 3 in the DailyTune preferences before the app starts.
        app.getSharedPreferences("DailyTune", 0).edit().putInt("0", 3).commit();
        // an mp3 kept on storage for a tune past the list (index 4, the list's size) is no pick
        tuneFile(4, "mp3").getParentFile().mkdirs();
        Files.write(tuneFile(4, "mp3").toPath(), new byte[]{1});
        TuneActivity tune = openCached(1, 3).get();
        assertPlanner(tune, "MON Clear Sky", "-", "-", "-", "-", "-", "-");

        // Choosing a tune for WED, planner row 2, opens the tune dialog.
        list(tune, 1).getChildAt(2).findViewById(R.id.tuneSelect).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please select the Tune", AppRunner.text(dialog.getWindow().getDecorView(), R.id.tuneName));
        ListView picks = dialog.findViewById(R.id.listViewDailog);
        // Only tunes 1 and 3 have mp3s within the list, so the dialog offers two, Gentle Rise at 0
        // and Clear Sky at 1; the file for index 4 adds nothing.
        assertEquals(2, picks.getCount());
        assertEquals("Clear Sky", text(picks.getChildAt(1), R.id.tuneTitle));
        picks.performItemClick(picks.getChildAt(0), 0, 0);
        idle();
        assertFalse(dialog.isShowing());
        assertPlanner(tune, "MON Clear Sky", "-", "WED Gentle Rise", "-", "-", "-", "-");
        // The pick is saved at once; only MON and WED hold a tune and every other day reads -1.
        assertPlan(3, -1, 1, -1, -1, -1, -1);
    }

    /** The system's media store as the host gives it (Robolectric's own refuses a delete that matches no row). */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * values and last record the most recent insert; rows counts the inserts so each gets the
         * next id.
         */
        ContentValues values;
        Uri last;
        int rows;

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override public Uri insert(Uri uri, ContentValues v) {
            values = v;
            // Returns the given URI with the insert count appended, e.g. /1 then /2, so a second
            // ringtone gets a URI different from the first.
            return last = ContentUris.withAppendedId(uri, ++rows);
        }

        @Override public int delete(Uri uri, String s, String[] a) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
