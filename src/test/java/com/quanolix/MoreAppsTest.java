/*
 * Runs the app under Robolectric against a MediaServer that serves the catalogue and tune files,
 * then checks what the downloads put on screen and in the Utility and UtilityTune singletons.
 * Those singletons outlive a single test, so setUp empties their lists and puts their indexes back
 * to -1. startWithCatalogue starts the app, runs its started services and opens the slide menu.
 * Category blocks there and MoreAppsActivity screens reached through openCategory are read with
 * shownName, tapped with tap and checked with assertMarket.
 */
package com.quanolix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.moreapps.MoreAppsActivity;
import com.quanolix.moreapps.Utility;
import com.quanolix.tune.DownloadTuneInfo;
import com.quanolix.tune.TuneActivity;
import com.quanolix.tune.UtilityTune;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.server.MediaServer;

/** More apps and the tune info download against the stand-in media server. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    /**
     * Holds the hand-built catalogue of the big-category test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MediaServer server;
    private final Utility utility = Utility.getInstance();
    private final UtilityTune tunes = UtilityTune.getInstance();

    @Before
    public void setUp() throws Exception {
        server = serve(new File(System.getProperty("media.data")));
        utility.mCateInfo.clear();
        utility.mCateNoOfApps.clear();
        utility.mAppsNames.clear();
        utility.mAppsIcons.clear();
        utility.mAppsPackage.clear();
        utility.mAppsCateIndex.clear();
        // -1 stands for no category and no tune index, so later checks on catTobelong and
        // indexTuneCount only pass on values set by this test's own downloads.
        utility.catTobelong = -1;
        tunes.indexTuneCount = -1;
        AppRunner.allowMedia();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void slideMenuShowsEachCategoryNewestFirstAndRowsOpenTheirStorePages() {
        // Six packages: three categories with two downloaded apps each, the app's own package not
        // counted.
        DailyActivity daily = startWithCatalogue(6);
        // Category 0 is the one holding com.quanolix, which the package list leaves out.
        assertEquals(0, utility.catTobelong);
        assertFalse(utility.mAppsPackage.contains("com.quanolix"));

        // Blocks are stacked last category first; each row: shown name, then its package.
        String[][] blocks = {
                {"Learn Something", "Star Map Notes", "com.example.starmapnotes", "Word Garden", "com.example.wordgarden"},
                {"Calm and Health", "Sleep Sounds Lite", "com.example.sleepsounds", "Calm Breath Timer", "com.example.calmbreath"},
                // The app's own category: com.quanolix (app 2) is left out, yet "|3" counts it.
                {"Quotes and Words", "Proverb Cards", "com.example.proverbcards", "Haiku a Day", "com.example.haikuday"}};
        assertEquals(blocks.length, daily.listIds.getChildCount());
        for (int b = 0; b < blocks.length; b++) {
            ViewGroup block = (ViewGroup) daily.listIds.getChildAt(b);
            assertEquals(blocks[b][0], AppRunner.text(block, R.id.catName));
            ListView list = (ListView) block.getChildAt(1);
            assertEquals(2, list.getChildCount());
            for (int row = 0; row < 2; row++) {
                View view = list.getChildAt(row);
                assertEquals(blocks[b][1 + 2 * row], AppRunner.text(view, R.id.text));
                assertEquals(blocks[b][1 + 2 * row], list.getItemAtPosition(row));
                // Set to true before every click, so the check below shows that each row click
                // closes the menu, not just the first one.
                daily.isSlideMenuOpen = true;
                list.performItemClick(view, row, row);
                // getNextStartedActivity removes the intent it returns, so each row is checked
                // against its own start only.
                assertMarket(blocks[b][2 + 2 * row], shadowOf(daily).getNextStartedActivity());
                assertFalse(daily.isSlideMenuOpen);
            }
        }
    }

    @Test
    public void slideMenuShowsOnlyTheThreeNewestAppsOfABigCategory() throws Exception {
        File data = tmp.newFolder("data");
        File apps = new File(data, "apps");
        // One category of five apps; app n gets folder n with n.png and n.txt holding
        // name|package|1, app 1 being the app itself.
        write(new File(apps, "categories.txt"), "Big One|5\n");
        File icon = new File(System.getProperty("media.data"), "apps/0/0.png");
        for (int n = 0; n < 5; n++) {
            File dir = new File(apps, "" + n);
            dir.mkdirs();
            Files.copy(icon.toPath(), new File(dir, n + ".png").toPath());
            write(new File(dir, n + ".txt"), n == 1 ? "Us|com.quanolix|1" : "App " + n + "|com.example.app" + n + "|1");
        }
        // The server is restarted on the temp folder; both servers use port 443, so the first must
        // stop before the second starts.
        server.stop();
        server = serve(data);

        // Four packages: five apps less the app's own.
        DailyActivity daily = startWithCatalogue(4);
        ListView list = (ListView) ((ViewGroup) daily.listIds.getChildAt(0)).getChildAt(1);
        assertEquals(3, list.getChildCount());
        // Newest first with three rows: apps 4, 3 and 2; app 1, the app itself, and app 0 are not
        // shown.
        String[] shown = {"App 4", "App 3", "App 2"};
        for (int row = 0; row < 3; row++) {
            View view = list.getChildAt(row);
            assertEquals(shown[row], AppRunner.text(view, R.id.text));
            list.performItemClick(view, row, row);
            // Row r opens app 4 - r, so row 0 opens com.example.app4 and row 2 opens
            // com.example.app2.
            assertMarket("com.example.app" + (4 - row), shadowOf(daily).getNextStartedActivity());
        }
    }

    @Test
    public void categoryArrowListsItsAppsWithBundledOnesInCategoryOneAndBackCloses() {
        DailyActivity daily = startWithCatalogue(6);
        String[] local = utility.mAppsName_local;
        String[] localPackages = utility.mPackageName_local;

        // Categories are numbered from the bottom block: 0 is Quotes and Words, 1 is Calm and
        // Health.
        MoreAppsActivity calm = openCategory(daily, 1, "Calm and Health");
        ListView list = (ListView) calm.findViewById(R.id.card_listView);
        // header, two downloaded apps newest first, the bundled apps, footer
        assertEquals(1 + 2 + local.length + 1, list.getCount());
        List<String> names = new ArrayList<>();
        // Positions 1 to 2 + local.length are the app rows; position 0 is the header and the last
        // one the footer.
        for (int p = 1; p <= 2 + local.length; p++)
            names.add(shownName(list, p));
        List<String> expected = new ArrayList<>(List.of("Sleep Sounds Lite", "Calm Breath Timer"));
        expected.addAll(List.of(local));
        assertEquals(expected, names);
        tap(list, 1);
        assertMarket("com.example.sleepsounds", shadowOf(calm).getNextStartedActivity());
        tap(list, 2);
        assertMarket("com.example.calmbreath", shadowOf(calm).getNextStartedActivity());
        // Position 3 is the first bundled app, after the two downloaded ones; position 2 +
        // local.length is the last.
        tap(list, 3);
        assertMarket(localPackages[0], shadowOf(calm).getNextStartedActivity());
        tap(list, 2 + local.length);
        assertMarket(localPackages[local.length - 1], shadowOf(calm).getNextStartedActivity());
        backButton(calm).performClick();
        assertTrue(calm.isFinishing());

        MoreAppsActivity own = openCategory(daily, 0, "Quotes and Words");
        list = (ListView) own.findViewById(R.id.card_listView);
        // Four rows: header, the two downloaded apps, footer; the bundled apps appear only in
        // category 1.
        assertEquals(1 + 2 + 1, list.getCount());
        assertArrayEquals(new String[] {"Proverb Cards", "Haiku a Day"},
                new String[] {shownName(list, 1), shownName(list, 2)});
        tap(list, 1);
        assertMarket("com.example.proverbcards", shadowOf(own).getNextStartedActivity());
        tap(list, 2);
        assertMarket("com.example.haikuday", shadowOf(own).getNextStartedActivity());
    }

    @Test
    public void tuneInfoFillsTheListsFromTheServerCachesThemAndEndsAtTheFirstMissingIndex() throws Exception {
        DailyActivity daily = AppRunner.startApp();
        AppRunner.runStartedServices();
        AppRunner.waitFor(() -> tunes.indexTuneCount == 0);
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before the tune screen starts, since the tune files end
        // up in external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        daily.onSlideMenu(null);
        AppRunner.settle(AppRunner.looperOf(daily.mHandler));
        daily.findViewById(R.id.layout_TuneItem).performClick();
        Intent tuneScreen = shadowOf(daily).getNextStartedActivity();
        assertEquals(TuneActivity.class.getName(), tuneScreen.getComponent().getClassName());
        Robolectric.buildActivity(TuneActivity.class, tuneScreen).create();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadTuneInfo.class.getName(), started.getComponent().getClassName());
        ServiceController<DownloadTuneInfo> service =
                Robolectric.buildService(DownloadTuneInfo.class, started).create().startCommand(0, 1);
        AppRunner.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        // Each info line is name|description|length, one per tune index 0 to 3.
        String[] infos = {"Morning Calm|Soft bells for a quiet start|0:02",
                "Gentle Rise|Three warm notes climbing up|0:02",
                "Evening Glow|A low hum to end the day|0:02",
                "Clear Sky|One bright and simple chime|0:02"};
        assertEquals(List.of(infos), tunes.mTuneInfo);
        assertEquals(4, tunes.mTuneIcon.size());
        assertEquals(List.of(false, false, false, false), tunes.isUnLocked);
        assertEquals(4, tunes.mediaPlayerStatus.size());
        assertEquals(4, tunes.mp3Status.size());
        assertEquals(4, tunes.indexTuneCount);
        // Cached tune n sits in folder n under the external storage root plus folderName, as n.png
        // and n.txt holding its info line.
        File folder = new File(Environment.getExternalStorageDirectory() + tunes.folderName);
        for (int n = 0; n < 4; n++) {
            assertTrue(new File(folder, n + "/" + n + ".png").isFile());
            assertEquals(infos[n], new String(Files.readAllBytes(new File(folder, n + "/" + n + ".txt").toPath()),
                    StandardCharsets.UTF_8));
        }
        assertFalse(new File(folder, "4").exists());
        // One broadcast per tune (planner refresh on index 0), then the end of the list at index 4.
        List<Boolean> refresh = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (TuneActivity.UpdateTunesReceiver.PROCESS_RESPONSE.equals(intent.getAction()))
                refresh.add(intent.getBooleanExtra("isRefreshPlanner", false));
        assertEquals(List.of(true, false, false, false, true), refresh);

        // The next start reads the cached tunes back from storage.
        tunes.indexTuneCount = -1;
        AppRunner.startApp();
        // After the reset to -1, a count of 4 can only come from this second start.
        AppRunner.waitFor(() -> tunes.indexTuneCount == 4);
        assertEquals(List.of(infos), tunes.mTuneInfo);
        assertEquals(4, tunes.mTuneIcon.size());
    }

    private static MediaServer serve(File data) throws Exception {
        return MediaServer.start(data, new File(System.getProperty("media.dir"), "keystore.jks"),
                "changeit".toCharArray(), 443);
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the app, runs the more-apps download it started, then opens the slide menu. */
    private DailyActivity startWithCatalogue(int apps) {
        DailyActivity daily = AppRunner.startApp();
        AppRunner.runStartedServices();
        // The catalogue counts as ready once the package list holds the expected count, which
        // leaves out the app's own package.
        AppRunner.waitFor(() -> utility.mAppsPackage.size() == apps);
        daily.onSlideMenu(null);
        // Settling the looper behind mHandler lets the menu finish opening before isSlideMenuOpen
        // is checked.
        AppRunner.settle(AppRunner.looperOf(daily.mHandler));
        assertTrue(daily.isSlideMenuOpen);
        return daily;
    }

    private static MoreAppsActivity openCategory(DailyActivity daily, int category, String name) {
        // Category views carry the id 100 plus their index, so category 1 has id 101.
        daily.findViewById(100 + category).performClick();
        Intent intent = shadowOf(daily).getNextStartedActivity();
        assertEquals(MoreAppsActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen is laid out before its title is read.
        MoreAppsActivity more = Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
        assertEquals(name, AppRunner.text(more.getWindow().getDecorView(), R.id.appCateName));
        return more;
    }

    private static String shownName(ListView list, int position) {
        // Builds a fresh row from the adapter with no view to reuse, so the name is read whether
        // or not the list has laid that row out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.app_name)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
    }

    private static Button backButton(Activity activity) {
        LinearLayout main = (LinearLayout) activity.findViewById(R.id.mainLayout);
        // The back button is the first child of mainLayout's first child; moving it in the layout
        // breaks this lookup.
        return (Button) ((ViewGroup) main.getChildAt(0)).getChildAt(0);
    }

    private static void assertMarket(String packageName, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + packageName, intent.getDataString());
    }
}
