/*
 * Drives the whole app through AppRunner and checks the subscription flag, the Ad-free entry, the
 * banner and the full-screen ads. IabHelper.setPaidForTest decides whether the next purchase
 * succeeds. Every tap is followed by settling the main looper and the screen's handler thread, so
 * work posted by the tap has run before the asserts.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.android.vending.billing.IabHelper;
import com.google.android.gms.ads.AdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Ad-free entry, banners and full-screen ads, through the running app. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Running before and after each test keeps the paid switch and the ad singleton's count and ad
     * from carrying over, so each test's first star tap counts from zero.
     */
    @Before
    @After
    public void reset() {
        IabHelper.setPaidForTest(false);
        ShowInterstitialAds.getInstance().resetAdInfo();
    }

    @Test
    public void adFreeUnpaidKeepsAdsAndTheEntry() {
        DailyActivity daily = AppRunner.startApp();
        tapAdFree(daily);

        assertFalse(subscribed());
        // The unpaid purchase ends in the listener's failure toast, and the flag stays false.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase not completed"));
        assertEquals(View.VISIBLE, daily.findViewById(R.id.layout_adFree).getVisibility());
        assertEquals(View.VISIBLE, daily.adView.getVisibility());

        // After pausing and stopping the screen and bringing it back, as with another screen on
        // top, the entry and the banner must still show.
        AppRunner.leaveAndReturn(daily);
        assertEquals(View.VISIBLE, daily.findViewById(R.id.layout_adFree).getVisibility());
        assertEquals(View.VISIBLE, daily.adView.getVisibility());
    }

    @Test
    public void adFreePaidStoresSubscriptionAndDropsEntryAndBanner() {
        DailyActivity daily = AppRunner.startApp();
        // Unpaid, the banner has loaded its ad and shows in the main layout.
        assertNotNull(daily.adView);
        assertEquals(View.VISIBLE, daily.adView.getVisibility());
        assertTrue(daily.adView.getParent() == daily.findViewById(R.id.mainLayout));

        // Set before the tap, so this purchase is reported as paid.
        IabHelper.setPaidForTest(true);
        tapAdFree(daily);
        assertTrue(subscribed());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you for subscribing"));

        // The entry, its divider and the banner are checked only once the screen has come back.
        AppRunner.leaveAndReturn(daily);
        assertEquals(View.GONE, daily.findViewById(R.id.layout_adFree).getVisibility());
        assertEquals(View.GONE, daily.findViewById(R.id.layout_adFree_line).getVisibility());
        assertEquals(View.GONE, daily.adView.getVisibility());
    }

    @Test
    public void interstitialShowsEveryThirdCallWhileUnpaidAndNeverOnceSubscribed() {
        DailyActivity daily = AppRunner.startApp();
        // Clears the screens started during launch, so nextAd sees only those started by the taps
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // With SHOW_EVERY_CALLS at 3, the first two taps leave the count at 1 and 2 and start no
        // ad; the third reaches 3, shows the loaded ad and sets the count back to 0.
        tapStar(daily);
        tapStar(daily);
        assertNull(nextAd());
        tapStar(daily);
        Intent ad = nextAd();
        assertNotNull("the third call shows the loaded ad", ad);
        // Closing the ad loads the next one, shown three calls later.
        closeAd(ad, daily);
        tapStar(daily);
        tapStar(daily);
        assertNull(nextAd());
        tapStar(daily);
        ad = nextAd();
        assertNotNull("the next ad shows three calls later", ad);
        closeAd(ad, daily);

        // Six taps, twice the interval, must start no ad once subscribed, because showInterstitial
        // returns before counting when IsSubscriptionDone is set.
        IabHelper.setPaidForTest(true);
        tapAdFree(daily);
        assertTrue(subscribed());
        for (int i = 0; i < 6; i++)
            tapStar(daily);
        assertNull("no full-screen ad once subscribed", nextAd());
    }

    /**
     * Takes the ad activity through its whole lifecycle so the ad reports its close; settling then
     * lets onAdClosed load the next ad.
     */
    private static void closeAd(Intent ad, DailyActivity daily) {
        Robolectric.buildActivity(AdActivity.class, ad).setup().pause().stop().destroy();
        AppRunner.settle(AppRunner.looperOf(daily.mHandler));
    }

    private static boolean subscribed() {
        return MyApplication.getInstance().getSharedPreferences().getBoolean("IsSubscriptionDone", false);
    }

    /** Opens the slide menu as its button does and taps its Ad-free entry. */
    private static void tapAdFree(DailyActivity daily) {
        daily.onSlideMenu(null); // the menu button has no id
        AppRunner.settle(AppRunner.looperOf(daily.mHandler));
        assertTrue(daily.isSlideMenuOpen);
        View adFree = daily.findViewById(R.id.layout_adFree);
        assertEquals(View.VISIBLE, adFree.getVisibility());
        // performClick returns true only when a click listener ran, so this also checks that the
        // entry is wired.
        assertTrue(adFree.performClick());
        AppRunner.settle(AppRunner.looperOf(daily.mHandler));
    }

    private static void tapStar(DailyActivity daily) {
        assertTrue(daily.findViewById(R.id.start_logo).performClick());
        AppRunner.settle(AppRunner.looperOf(daily.mHandler));
    }

    /** The next full-screen ad started since the last look, or null; other screens are skipped. */
    private static Intent nextAd() {
        Intent intent;
        // Takes started activities in order until an ad activity turns up; the ones passed over
        // are used up, so a later call does not see them again.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (AdActivity.class.getName().equals(intent.getComponent().getClassName()))
                return intent;
        }
        return null;
    }
}
