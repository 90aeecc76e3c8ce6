/*
 * Checks the share list behind the top bar's Share button on both DailyActivity and
 * MyFavoriteActivity. Each screen test gets its activity, the looper behind its mHandler and the
 * exact text that screen should share, then hands them to one of three checks written once for
 * both screens. The checks open the list, pick a row by position (0 WhatsApp, 1 Facebook, 2
 * Others, 3 Copy) and settle the looper so posted work runs before anything is asserted. The
 * expected text is rebuilt from MyApplication's item lists, using the database index of the quote
 * on the current page and each screen's own spacing.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Sharing a quote from the daily screen and from the favourites screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Toast expected when no com.whatsapp package is installed.
     */
    private static final String NO_WHATSAPP = "Sorry, WhatsApp is not installed in your phone!";
    /**
     * Appended to the end of every shared text.
     */
    private static final String LINK = "https://play.google.com/store/apps/details?id=com.quanolix";

    @Before
    public void reset() {
        resetShareDialog();
        // isFavItem lives on the MyApplication singleton, so a star made by openFavourites in one
        // test would otherwise carry over to the next.
        MyApplication.getInstance().isFavItem.clear();
    }

    @After
    public void clear() {
        resetShareDialog();
    }

    private static void resetShareDialog() {
        // Passing nulls is used to clear the dialog's recorded share, so getLastShared reads null
        // until the current test shares something.
        ShareDialog.show(null, null);
    }

    // --- the daily screen ---

    @Test
    public void dailyShareListAndWhatsApp() {
        DailyActivity daily = AppRunner.startApp();
        checkListAndWhatsApp(daily, AppRunner.looperOf(daily.mHandler), dailyText(daily));
    }

    @Test
    public void dailyShareOnOthersAndCopy() {
        DailyActivity daily = AppRunner.startApp();
        checkOthersAndCopy(daily, AppRunner.looperOf(daily.mHandler), dailyText(daily));
    }

    @Test
    public void dailyShareOnFacebook() {
        DailyActivity daily = AppRunner.startApp();
        checkFacebook(daily, AppRunner.looperOf(daily.mHandler), dailyText(daily));
    }

    // --- the favourites screen ---

    @Test
    public void favouritesShareListAndWhatsApp() {
        MyFavoriteActivity fav = openFavourites();
        checkListAndWhatsApp(fav, AppRunner.looperOf(fav.mHandler), favouriteText(fav));
    }

    @Test
    public void favouritesShareOnOthersAndCopy() {
        MyFavoriteActivity fav = openFavourites();
        checkOthersAndCopy(fav, AppRunner.looperOf(fav.mHandler), favouriteText(fav));
    }

    @Test
    public void favouritesShareOnFacebook() {
        MyFavoriteActivity fav = openFavourites();
        checkFacebook(fav, AppRunner.looperOf(fav.mHandler), favouriteText(fav));
    }

    // --- the checks, the same on both screens ---

    private void checkListAndWhatsApp(Activity screen, Looper looper, String text) {
        ListView list = openShareList(screen, looper);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> options = new ArrayList<>();
        // Reads the adapter's items rather than the child views, so every option counts even if
        // its row is not laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            options.add((String) list.getAdapter().getItem(i));
        assertEquals(List.of("Share on WhatsApp", "Share on Facebook", "Share on Others", "Copy to Clipboard"),
                options);

        // Row 0 with no com.whatsapp package installed must only toast, start nothing and close
        // the list.
        pick(list, 0, looper);
        assertEquals(NO_WHATSAPP, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(View.GONE, list.getVisibility());

        // An empty PackageInfo under com.whatsapp is enough for the same pick to send. Toasts are
        // reset first, so the null check below shows that this pick raised none.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(screen.getPackageManager()).installPackage(whatsApp);
        ShadowToast.reset();
        // The earlier pick closed the list, so it is opened again before row 0 is picked.
        pick(openShareList(screen, looper), 0, looper);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(ShadowToast.getLatestToast());
    }

    private void checkOthersAndCopy(Activity screen, Looper looper, String text) {
        // Two apps accept text/plain sends. The chooser must offer only the one outside
        // com.whatsapp, and every target must carry the same text.
        addSendTarget(screen, "com.whatsapp", "com.whatsapp.ContactPicker");
        addSendTarget(screen, "org.example.mail", "org.example.mail.Compose");
        pick(openShareList(screen, looper), 2, looper);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        List<Intent> targets = new ArrayList<>();
        targets.add(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        // The initial-intents array must be present, or the loop fails; a total of one target
        // means it is empty and the only target is EXTRA_INTENT.
        Parcelable[] more = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        for (Parcelable p : more)
            targets.add((Intent) p);
        assertEquals(1, targets.size());
        for (Intent target : targets) {
            assertFalse(target.getPackage().contains("com.whatsapp"));
            assertEquals(text, target.getStringExtra(Intent.EXTRA_TEXT));
        }
        assertEquals("org.example.mail", targets.get(0).getPackage());

        // Row 3 copies the same text to the clipboard, toasts, and starts nothing.
        pick(openShareList(screen, looper), 3, looper);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Quote successfully copied to clipboard", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private void checkFacebook(Activity screen, Looper looper, String text) {
        // Row 1 first starts the Facebook login for a result with the SDK's request code; nothing
        // may be shared before the login answers.
        pick(openShareList(screen, looper), 1, looper);
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_ACTION, login.intent.getAction());
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, login.requestCode);
        assertNull(ShareDialog.getLastShared());

        // Returning RESULT_OK and settling the looper lets the screen go on to share a one-photo
        // post whose caption is the text and whose bitmap is not empty.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, null);
        AppRunner.settle(looper);
        SharePhotoContent shared = ShareDialog.getLastShared();
        assertNotNull(shared);
        assertEquals(1, shared.getPhotos().size());
        SharePhoto photo = shared.getPhotos().get(0);
        assertEquals(text, photo.getCaption());
        Bitmap image = photo.getBitmap();
        assertNotNull(image);
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
    }

    // --- the app as a user works it ---

    /** Taps the top bar's Share button (android:onClick="onClickShare") and returns the list. */
    private static ListView openShareList(Activity screen, Looper looper) {
        // FIND_VIEWS_WITH_TEXT matches text that contains "Share" in any case. The loop therefore
        // keeps only a Button whose text is exactly Share; if several match, the last one found
        // wins.
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, "Share", View.FIND_VIEWS_WITH_TEXT);
        Button share = null;
        for (View v : found)
            if (v instanceof Button && "Share".contentEquals(((Button) v).getText()))
                share = (Button) v;
        assertNotNull(share);
        assertTrue(share.performClick());
        // Settling runs whatever the click posted to the screen's handler, so the list is read
        // only after it has been shown.
        AppRunner.settle(looper);
        return (ListView) screen.findViewById(R.id.share_itemList_view);
    }

    private static void pick(ListView list, int position, Looper looper) {
        assertEquals(View.VISIBLE, list.getVisibility());
        // getView builds a fresh row for the position, used only as the clicked view, and the id
        // passed is the position itself.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppRunner.settle(looper);
    }

    /** An app of another package that takes ACTION_SEND text/plain. */
    private static void addSendTarget(Activity screen, String pkg, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = activity;
        // The filter and the text/plain send intent make this app answer only queries for that
        // kind of send.
        info.filter = new IntentFilter(Intent.ACTION_SEND);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(send, info);
    }

    /** Stars the daily screen's quote, then opens the slide menu's Favorites entry. */
    private static MyFavoriteActivity openFavourites() {
        DailyActivity daily = AppRunner.startApp();
        Looper looper = AppRunner.looperOf(daily.mHandler);
        // Starring the shown quote must raise its toast before the Favorites entry is tapped, so
        // the favourites screen has a quote to show.
        daily.findViewById(R.id.start_logo).performClick();
        AppRunner.settle(looper);
        assertEquals("Quote added to Favorites.", ShadowToast.getTextOfLatestToast());
        daily.findViewById(R.id.layout_favtItem).performClick();
        AppRunner.settle(looper);
        Intent open = shadowOf(daily).getNextStartedActivity();
        assertEquals(MyFavoriteActivity.class.getName(), open.getComponent().getClassName());
        MyFavoriteActivity fav = Robolectric.buildActivity(MyFavoriteActivity.class, open).setup().get();
        // The favourites handler's looper is settled so the first page is built before the caller
        // reads the shown quote.
        AppRunner.settle(AppRunner.looperOf(fav.mHandler));
        return fav;
    }

    // --- the share text in the form each screen builds it ---

    /** The database index of the quote that the screen shows now. */
    private static int shownIndex(Activity screen) {
        // Compares the page text with each trimmed database entry, so an entry may carry
        // surrounding whitespace while the page does not. If two entries match, the lower index is
        // returned.
        String shown = AppRunner.text(AppRunner.currentPage(AppRunner.pager(screen)), R.id.text_item);
        for (int i = 0; i < MyApplication.item_details.size(); i++)
            if (MyApplication.item_details.get(i).trim().equals(shown))
                return i;
        throw new AssertionError("not in the database: " + shown);
    }

    private static String dailyText(DailyActivity daily) {
        int i = shownIndex(daily);
        // Daily form: category, " says :", two spaces, the quoted entry, then a newline and a
        // space before the link, e.g. `Cat says :  "Quote"\n ` followed by the link.
        return MyApplication.getInstance().item_cats.get(i) + " says :  \"" + MyApplication.item_details.get(i)
                + "\"\n " + LINK;
    }

    private static String favouriteText(MyFavoriteActivity fav) {
        int i = shownIndex(fav);
        // Favourites form differs only in spacing: one space after the colon, and a space before
        // the newline instead of after it.
        return MyApplication.getInstance().item_cats.get(i) + " says : \"" + MyApplication.item_details.get(i)
                + "\" \n " + LINK;
    }
}
