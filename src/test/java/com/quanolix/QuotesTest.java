/*
 * Runs DailyActivity and MyFavoriteActivity under Robolectric over the ten quotes of the bundled
 * database, checking pages, labels, stars and stored settings. The day count is kept in myPrefs
 * under timeStamp_days as a yyyy.MM.dd stamp and a count joined by |. The pager shows one page per
 * counted day, capped at the ten records. Stars go to MyApplication.isFavItem and are saved as
 * favtItem in the app's own settings. tap and swipeTo settle the looper behind the activity's
 * mHandler, and restart empties isFavItem, so the next start reads the stored favourites.
 */
package com.quanolix;

import static com.quanolix.AppRunner.currentPage;
import static com.quanolix.AppRunner.looperOf;
import static com.quanolix.AppRunner.pager;
import static com.quanolix.AppRunner.settle;
import static com.quanolix.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.db.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The quotes database, the daily screen, favourites and the Home/Favorites/Rate menu. */
@RunWith(RobolectricTestRunner.class)
public class QuotesTest {
    /** The quotes of src/main/assets/quotes.sqlite, in id order. */
    private static final String[] QUOTES = {
            "A quiet mind hears what a busy one misses.",
            "Begin the day slowly and it will not run away from you.",
            "Still water shows the sky; a still heart shows the way.",
            "Small steps taken daily outwalk great leaps taken once.",
            "Fear knocks; let courage answer the door.",
            "The hill looks steeper from below than from halfway up.",
            "Kind words cost nothing and are remembered for years.",
            "Share your bread and the meal grows larger.",
            "Listen first; most people only need to be heard.",
            "Every morning is a page that has not been written yet."};

    @Before
    public void resetStatics() {
        // item_details is static, so it would still hold quotes loaded by an earlier test.
        MyApplication.item_details.clear();
        ShowInterstitialAds.getInstance().resetAdInfo();
    }

    @Test
    public void startShowsTodaysQuotesAndDateLabel() {
        DailyActivity daily = AppRunner.startApp();
        ViewPager pager = pager(daily);
        // First use: four days of quotes, the pager on the last one, and the count stored.
        assertEquals(4, pager.getAdapter().getCount());
        // Page 3 is the last of the four pages, today's, and it shows record 3.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(QUOTES[3], text(currentPage(pager), R.id.text_item));
        assertEquals("Courage Says", text(currentPage(pager), R.id.category_name));
        assertEquals("Words of Wisdom", text(daily.getWindow().getDecorView(), R.id.top_title));
        // Today's page is labelled with the date as an upper-cased month abbreviation and day;
        // earlier pages carry numbers.
        assertEquals(todayLabel(), label(daily));
        assertEquals(stamp(0) + "|4", prefs(daily).getString("timeStamp_days", null));
    }

    @Test
    public void swipeMovesDateLabelAndStar() {
        DailyActivity daily = AppRunner.startApp();
        tap(daily, R.id.start_logo);
        assertEquals(R.drawable.favorites_selected, imageRes(daily, R.id.start_logo));

        swipeTo(daily, 2);
        assertEquals(QUOTES[2], text(currentPage(pager(daily)), R.id.text_item));
        // Pages before today show their day number: page 2 of four is day 3.
        assertEquals("3", label(daily));
        // The star follows the page, and only today's quote was starred.
        assertEquals(R.drawable.favorites_unselected, imageRes(daily, R.id.start_logo));
        swipeTo(daily, 1);
        assertEquals("2", label(daily));
        swipeTo(daily, 2);
        assertEquals("3", label(daily));
        swipeTo(daily, 3);
        assertEquals(todayLabel(), label(daily));
        assertEquals(R.drawable.favorites_selected, imageRes(daily, R.id.start_logo));
    }

    @Test
    public void starIsSavedOnPauseAndReadBackOnNextStart() {
        DailyActivity daily = AppRunner.startApp();
        tap(daily, R.id.start_logo);
        assertEquals("Quote added to Favorites.", ShadowToast.getTextOfLatestToast());
        daily = restart(daily);
        // The stored list holds record 3, written when the screen paused.
        assertEquals("[3]", favourites().getString("favtItem", null));
        assertEquals(R.drawable.favorites_selected, imageRes(daily, R.id.start_logo));

        tap(daily, R.id.start_logo);
        assertEquals("Quote removed from Favorites.", ShadowToast.getTextOfLatestToast());
        daily = restart(daily);
        assertEquals("[]", favourites().getString("favtItem", null));
        assertEquals(R.drawable.favorites_unselected, imageRes(daily, R.id.start_logo));
    }

    @Test
    public void favouritesScreenBrowsesRemovesAndClosesAfterTheLast() {
        DailyActivity daily = AppRunner.startApp();
        // Stars pages 3, 2 and 1 in that order, so the stored list is [3, 2, 1].
        for (int page = 3; page >= 1; page--) {
            swipeTo(daily, page);
            tap(daily, R.id.start_logo);
        }
        openSlideMenu(daily);
        daily.findViewById(R.id.layout_favtItem).performClick();
        MyFavoriteActivity favs = Robolectric.buildActivity(MyFavoriteActivity.class,
                nextStarted(MyFavoriteActivity.class)).setup().get();
        settle(looperOf(favs.mHandler));

        // Favourites [3, 2, 1] in the order starred; the screen opens on the last.
        ViewPager pager = pager(favs);
        assertEquals("My Favorites", text(favs.getWindow().getDecorView(), R.id.top_title));
        assertEquals(3, pager.getAdapter().getCount());
        // The last favourite, record 1, is shown at position 2 with label 3, one more than the
        // position.
        assertEquals(QUOTES[1], text(currentPage(pager), R.id.text_item));
        assertEquals("3", label(favs));
        swipeTo(favs, 1);
        assertEquals(QUOTES[2], text(currentPage(pager), R.id.text_item));
        assertEquals("2", label(favs));

        // Removing the shown one shows the page before it, and the next tap removes that page.
        tap(favs, R.id.start_logo);
        assertEquals("Quote removed from Favorites.", ShadowToast.getTextOfLatestToast());
        // isFavItem holds record numbers, not pager positions.
        assertEquals(Arrays.asList(3, 1), MyApplication.getInstance().isFavItem);
        assertEquals(QUOTES[3], text(currentPage(pager), R.id.text_item));
        assertEquals("1", label(favs));
        tap(favs, R.id.start_logo);
        assertEquals(Arrays.asList(1), MyApplication.getInstance().isFavItem);
        assertEquals(QUOTES[1], text(currentPage(pager), R.id.text_item));

        // Removing the last favourite shows the notice and stores an empty list.
        tap(favs, R.id.start_logo);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(MyApplication.getInstance().no_favt_item, shadowOf(notice).getMessage());
        // The empty list is stored at once here, without waiting for a pause.
        assertEquals("[]", favourites().getString("favtItem", null));
        // Shown from the screen's handler thread, whose looper runs the button's click.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(looperOf(favs.mHandler));
        assertTrue(favs.isFinishing());
    }

    @Test
    public void rateEntryDialogYesAsksForTheMarketLink() {
        DailyActivity daily = AppRunner.startApp();
        openSlideMenu(daily);
        daily.findViewById(R.id.layout_rateApp).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(daily.getString(R.string.rate_msg), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // For this dialog, idling the main looper is enough for the market link to start, unlike
        // the favourites notice.
        shadowOf(Looper.getMainLooper()).idle();
        // nextStarted(null) takes the first started activity that is not an ad screen.
        Intent market = nextStarted(null);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.quanolix", market.getDataString());
    }

    @Test
    public void laterDayAddsOneQuote() {
        // Yesterday's count of 5 becomes 6 today: six pages, today's showing record 5, and today's
        // stamp stored with 6.
        storeDayCount(stamp(-1) + "|5");
        DailyActivity daily = AppRunner.startApp();
        ViewPager pager = pager(daily);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(QUOTES[5], text(currentPage(pager), R.id.text_item));
        assertEquals(stamp(0) + "|6", prefs(daily).getString("timeStamp_days", null));
        swipeTo(daily, 4);
        // Page 4 is one day before today, day 5.
        assertEquals("5", label(daily));
    }

    @Test
    public void dayCountPastTheRecordsWrapsAround() {
        storeDayCount(stamp(-1) + "|12");
        DailyActivity daily = AppRunner.startApp();
        ViewPager pager = pager(daily);
        // 13 days over 10 records: every record once, starting at 13 % 10.
        assertEquals(10, pager.getAdapter().getCount());
        // Page p shows record (p + 3) % 10: today's page 9 shows record 2, and page 6 shows record
        // 9.
        assertEquals(QUOTES[2], text(currentPage(pager), R.id.text_item));
        swipeTo(daily, 8);
        assertEquals(QUOTES[1], text(currentPage(pager), R.id.text_item));
        swipeTo(daily, 7);
        assertEquals(QUOTES[0], text(currentPage(pager), R.id.text_item));
        swipeTo(daily, 6);
        assertEquals(QUOTES[9], text(currentPage(pager), R.id.text_item));
        // Page 6 is three days before day 13, so its label is 10.
        assertEquals("10", label(daily));
    }

    @Test
    public void categoryImageMapIsReadBackAsStored() {
        MyApplication app = MyApplication.getInstance();
        HashMap<String, String> images = new HashMap<>();
        // A hundred entries are stored; clearing hashMap before reading makes the result come from
        // what storeMapData kept.
        for (int n = 0; n < 100; n++)
            images.put("Category " + n, "" + R.drawable.play);
        app.storeMapData(images);
        app.hashMap = null;
        assertEquals(images, app.getHashMap());
    }

    @Test
    public void isLoadDBFileCopiesThenPopulatesOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MyApplication.getInstance().setDataBaseName_db("quotes");
        // The database name quotes gives the file quotes.sqlite checked below.
        MyApplication.getInstance().setDataName();
        File dbFile = app.getDatabasePath("quotes.sqlite");
        assertFalse(dbFile.exists());
        CountDownLatch populated = new CountDownLatch(1);
        List<Boolean> presentOffMainWhenPopulated = new ArrayList<>();
        DataBaseHelper helper = DataBaseHelper.getInstance(app, () -> {
            // Records whether the file is in place, and whether the callback runs off the main
            // looper, at the moment population ends.
            presentOffMainWhenPopulated.add(dbFile.exists() && Looper.myLooper() != Looper.getMainLooper());
            populated.countDown();
        });
        // The first call reports the file as not yet loaded. The copy then finishes in the
        // background, and the latch waits up to 10 seconds for it.
        assertFalse(helper.isLoadDBFile());
        assertTrue(populated.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(true), presentOffMainWhenPopulated);
        // No .tmp file remains once the copy is done.
        assertFalse(new File(dbFile.getPath() + ".tmp").exists());

        helper.openDataBase();
        assertEquals(Arrays.asList(QUOTES), MyApplication.item_details);
        assertEquals(10, MyApplication.getInstance().total_record);
        // One category per record, in id order.
        assertEquals(Arrays.asList("Calm", "Calm", "Calm", "Courage", "Courage", "Courage",
                "Kindness", "Kindness", "Kindness", "Calm"), MyApplication.getInstance().item_cats);
        helper.openDataBase();
        // A second open keeps ten entries rather than adding another ten.
        assertEquals(10, MyApplication.item_details.size());
        assertTrue(helper.isLoadDBFile());
    }

    // ---- helpers ----

    private static String stamp(int daysFromToday) {
        // Formats the day offset from today as yyyy.MM.dd in the US locale, the stamp form stored
        // under timeStamp_days; -1 gives yesterday.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(day.getTime());
    }

    private static String todayLabel() {
        // Month abbreviation and two-digit day, upper-cased, in the US locale.
        return new SimpleDateFormat("MMM dd", Locale.US).format(new Date()).toUpperCase(Locale.US);
    }

    /** The file calculateDays keeps its count in, with a database name set. */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
    }

    /** The app's own settings file, where the favourites are kept. */
    private static SharedPreferences favourites() {
        return MyApplication.getInstance().getSharedPreferences();
    }

    private static void storeDayCount(String value) {
        // commit writes synchronously, so the value is in place before the app starts.
        prefs(RuntimeEnvironment.getApplication()).edit().putString("timeStamp_days", value).commit();
    }

    private static String label(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.date);
    }

    private static int imageRes(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Looper handlerLooper(Activity activity) {
        // Only these two screens have mHandler; any other activity fails the cast.
        return looperOf(activity instanceof DailyActivity ? ((DailyActivity) activity).mHandler
                : ((MyFavoriteActivity) activity).mHandler);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The click's work is settled on the handler's looper before the caller checks it.
        settle(handlerLooper(activity));
    }

    /** A swipe: the pager scrolls smoothly to the page, frame by frame. */
    private static void swipeTo(Activity activity, int page) {
        ViewPager pager = pager(activity);
        // Smooth scrolling takes time: 50 frames of 16 ms advance the main looper by 800 ms.
        pager.setCurrentItem(page, true);
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll(); // what drawing each frame does; Robolectric draws none
        }
        // Work from the page change is settled on the handler's looper, as after a tap.
        settle(handlerLooper(activity));
    }

    private static void openSlideMenu(DailyActivity daily) {
        daily.onSlideMenu(null);
        settle(looperOf(daily.mHandler));
        assertTrue(daily.isSlideMenuOpen);
    }

    /** The next activity the app started of that class (null: any), past full-screen ads. */
    private static Intent nextStarted(Class<?> type) {
        Intent intent;
        // Each call removes one started activity, so skipped intents are gone for later calls.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent with no component counts as the name "", which type null accepts since it
            // does not end with .AdActivity.
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (type == null ? !name.endsWith(".AdActivity") : type.getName().equals(name))
                return intent;
        }
        // Running out of started activities without a match fails the test.
        throw new AssertionError("not started: " + type);
    }

    /** Pauses, stops and destroys the screen, then starts the app again in a fresh process state. */
    private static DailyActivity restart(DailyActivity daily) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(daily);
        // Settling after the pause lets the favourites be written before the screen stops.
        settle(looperOf(daily.mHandler));
        instrumentation.callActivityOnStop(daily);
        instrumentation.callActivityOnDestroy(daily);
        // Emptying the in-memory list makes the next start read favtItem from the settings.
        MyApplication.getInstance().isFavItem = new ArrayList<>();
        return AppRunner.startApp();
    }
}
