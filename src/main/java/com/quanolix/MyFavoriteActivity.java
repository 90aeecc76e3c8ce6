/*
 * Shows the user's saved favorite quotes in a swipeable pager and lets the user remove, share or
 * copy the current quote, switch music and notifications, and open a slide-out menu and a share
 * list. The application singleton holds the shared data: the quote texts and categories, the
 * favorites index list, and the settings. A private handler on its own looper thread receives
 * small integer message codes that open and close menus, load ads, start or stop music and write
 * the favorites. Favorites are read in onResume, and writes are queued on back press, on user
 * leave and when the last favorite is removed. Boolean fields record which menu is open, whether a
 * favorites write is already queued, and whether the next onResume should skip rebuilding the
 * pager.
 */
package com.quanolix;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ListAdapter;
import com.quanolix.dbFileDownload.PopulateDataInterface;
import com.quanolix.moreapps.FacebookClass;
import com.quanolix.moreapps.Utility;
import com.quanolix.tune.TuneActivity;
import com.quanolix.tune.UtilityTune;
import com.db.DataBaseHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Also acts as the PopulateDataInterface callback given to the database helper, so populateQuotes
 * rebuilds the pager once data is ready.
 */
public class MyFavoriteActivity extends Activity implements PopulateDataInterface {

    /**
     * Runtime class name, used as the log tag here and by the handler's error log.
     */
    final String TAG = getClass().getName();
    /**
     * When true, the next onResume skips reloading favorites and rebuilding the pager. Sharing,
     * opening the time screen and message 6 set it, and onResume clears it afterwards.
     */
    private boolean isShared = false;
    /**
     * True once a favorites write (message 5) is queued or the user is leaving through a share or
     * the time screen. onUserLeaveHint checks it so it does not queue a second write.
     */
    private boolean isFavtWriteDone;

    /**
     * Created once in onStart on a background looper; every message code used in this class is
     * handled in HandlerClass.handleMessage.
     */
    public HandlerClass mHandler;
    ListAdapter adapter;
    Bitmap bm;
    public boolean isSlideMenuOpen = false;
    private boolean isShareMenuOpen;
    DataBaseHelper database;

    /**
     * Comma-separated image resource ids from the application. If the first entry is empty, images
     * are looked up by category instead.
     */
    private String[] masterImgArray;

    private MyApplication myApplication;

    private ListView share_itemList;
    private AdView adView;

    private Utility mUtility;
    ViewPager viewPager;
    MyPagerAdapter myPagerAdapter;
    /**
     * selectedPage is the current pager index. It starts at -1, and the adapter's getCount
     * replaces that with the last index. total_favt caches the number of favorites.
     */
    private int selectedPage = -1, total_favt;
    private Typeface tf_bold, tf_italic, tf_regu;
    /**
     * Shared touch listener attached to each pager page so that touching a quote closes any open
     * menu.
     */
    private OnTouchListener listenIntance;
    ScrollView layout_scroll;
    private ImageButton volume_btn, alarm_btn;
    private Animation rightSwipe;
    /**
     * Number of entries in masterImgArray, used as the modulus that cycles images across pages.
     */
    private int total_length;
    private MediaPlayer myMediaPlayer = null;

    private RelativeLayout img_animation;
    private FacebookClass mFacebookClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only static setup happens here. Favorites and the pager are loaded in onResume, and the
        // handler is created in onStart.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mUtility = Utility.getInstance();
        myApplication = MyApplication.getInstance();
        // Called before anything reads quote data from the application.
        myApplication.setDataName();
        alarm_btn = (ImageButton) findViewById(R.id.alarm_logo);
        volume_btn = findViewById(R.id.volume_logo);
        loadFont();
        // Initialises the mobile ads SDK with the app id before displayAd can build a banner; the
        // banner itself is requested later through handler message 2.
        MobileAds.initialize(this, myApplication.getAdAppId());
    }

    //This method will add items to slide menu
    protected void slideMenuDisplay() {
        try {
            // img_animation is null on first use and after every onPause. In that case the menu
            // container is looked up again and its list is rebuilt.
            if (img_animation == null) {
                img_animation = findViewById(R.id.anim_layout);
                LinearLayout listIds = findViewById(R.id.listIds);
                RelativeLayout adFree_layout = findViewById(R.id.layout_adFree);
                // The ad-free entry and its divider are always hidden in this screen's menu.
                adFree_layout.setVisibility(View.GONE);
                findViewById(R.id.layout_adFree_line).setVisibility(View.GONE);
                // Clearing the container first keeps the rebuilt list from being appended to old
                // rows.
                listIds.removeAllViews();
                mUtility.listView(this, null, this, listIds);
            } else if (!isSlideMenuOpen) {
                layout_scroll = findViewById(R.id.layout_scroll);
                img_animation.setVisibility(View.GONE);
                layout_scroll.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "slideMenuDisplay Exception" + e);
            e.printStackTrace();
        }
    }

    //This method will load font
    private void loadFont() {
        // All three typefaces load the same asset. On failure the same loads are tried once more,
        // and if that also fails the fields stay null and the text views keep their default
        // typeface.
        try {
            tf_bold = Typeface.createFromAsset(getAssets(), "myfont.ttf");
            tf_italic = Typeface.createFromAsset(getAssets(), "myfont.ttf");
            tf_regu = Typeface.createFromAsset(getAssets(), "myfont.ttf");
        } catch (Exception e) {
            Log.e(TAG, "loadFont Exception: " + e);
            e.printStackTrace();
            try {
                tf_bold = Typeface.createFromAsset(getAssets(), "myfont.ttf");
                tf_italic = Typeface.createFromAsset(getAssets(), "myfont.ttf");
                tf_regu = Typeface.createFromAsset(getAssets(), "myfont.ttf");
            } catch (Exception e1) {
                Log.e(TAG, "loadFont Exception: " + e1);
                e1.printStackTrace();
            }
        }
    }

    protected void displayAd() {//This will display Banner Ad
        try {
            // A new banner is created and added to mainLayout on each call. Message 2 calls this
            // only while adView is null.
            adView = new AdView(this);
            adView.setAdUnitId(myApplication.getAdUnitId());
            adView.setAdSize(AdSize.SMART_BANNER);
            LinearLayout linearLayout = findViewById(R.id.mainLayout);
            linearLayout.addView(adView);
            Bundle extras = new Bundle();
            // Network extras cap ad content at the PG rating for this request.
            extras.putString("max_ad_content_rating", "PG");
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            adView.loadAd(adRequest);
            // The banner stays hidden until the listener reports a loaded ad, so a failed load
            // leaves no empty space in the layout.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d(TAG, "adView: onAdLoaded");
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "displayAd Exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * The handler and its thread are created only once, since mHandler is checked for null first.
     * onDestroy quits the thread.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mHandler == null) {
            // The looper thread runs handleMessage off the UI thread, which is why view changes
            // inside the handler are wrapped in runOnUiThread.
            HandlerThread handlerThread = new HandlerThread("UIHandler");
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            mHandler = new HandlerClass(looper, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            myApplication = MyApplication.getInstance();
            // Without a title or app icon the activity calls finish() to close itself.
            if (myApplication.getTop_title() == null || myApplication.getApp_icon() == 0) {//This will check title and icon
                finish();
            }
            // Recomputed on every resume so that image cycling follows the application's current
            // list. For example, "11,12,13" gives three entries and total_length 3.
            masterImgArray = myApplication.getMasterImgNames().split(",");
            total_length = masterImgArray.length;

            if (!isShared) {//This will avoid it to load again in onResume
                try {
                    // Quote texts are loaded from the database only when the in-memory list is
                    // empty. The helper calls populateQuotes back once its database file is ready.
                    if (MyApplication.item_details.size() == 0) {
                        database = DataBaseHelper.getInstance(this, this);
                        if (database.isLoadDBFile())
                            populateQuotes();
                    }
                    slideMenuDisplay();
                    // Reloads the favorites index list from storage before the pager is rebuilt.
                    myApplication.readFavtItem();
                    total_favt = myApplication.isFavItem.size();//It will return number of Quotes added to favorite
                    // The favorites count is passed as the start page. ViewPager clamps an index
                    // past the end to the last page, so with 4 favorites setCurrentItem(4) opens
                    // page 3, the last saved quote.
                    initializedUIComponents(total_favt);
                } catch (Exception e) {
                    myApplication.displayToast(this, "OnResume: " + e, Toast.LENGTH_SHORT);
                    Log.e(TAG, "Exception onResume(): " + e);
                    e.printStackTrace();
                }
            }
            // Cleared after each resume so that only the one return from a share or time screen
            // skips the reload.
            isShared = false;
            // Re-applies the application's alarm setup each time the screen resumes.
            myApplication.setAlarm(this);
            if (myApplication.isMusicNeed()) {//This will be performed when music button is enabled
                volume_btn.setImageResource(R.drawable.music_yes_logo);
            } else {//This will be performed when music button is disabled from user
                volume_btn.setImageResource(R.drawable.music_no_logo);
            }
            if (myApplication.isNotification()) {//This will check notifications is set or not
                alarm_btn.setImageResource(R.drawable.alarm_yes_logo);
            } else {
                alarm_btn.setImageResource(R.drawable.alarm_no_logo);
            }
            // Message 2 arrives one second later. It shows, resumes or removes the banner
            // depending on the subscription flag, then queues music playback and registers the
            // phone call listener.
            mHandler.sendEmptyMessageDelayed(2, 1000);
            // A new listener is created on each resume. Pages inflated afterwards use this
            // instance.
            listenIntance = new OnTouchListener();
            myApplication.setFBAppID(myApplication.getFBAppID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void populateQuotes() {
        // The database callback may run off the UI thread, so opening the database and rebuilding
        // the pager are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != database)
                    database.openDataBase();
                initializedUIComponents(total_favt);
            }
        });
    }

    @Override
    public void onPause() {
        // Pausing the banner here matches the resume in message 2 when the screen returns.
        if (adView != null)
            adView.pause();
        super.onPause();
        layout_scroll = findViewById(R.id.layout_scroll);
        // A closed menu is hidden before the reference is dropped. Nulling img_animation makes the
        // next slideMenuDisplay look up the views and rebuild the menu list.
        if (!isSlideMenuOpen && img_animation != null) {
            layout_scroll.setVisibility(View.GONE);
            img_animation.setVisibility(View.GONE);
        }
        img_animation = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (adView != null)
                adView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (viewPager != null) {
            viewPager.destroyDrawingCache();
            viewPager.buildDrawingCache();
        }
        // quitSafely lets messages that are already due run, then stops the looper, so a favorites
        // write queued with a one millisecond delay usually completes. Later delayed messages are
        // dropped.
        if (mHandler != null)
            mHandler.getLooper().quitSafely();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code except 10101 is forwarded to the social login callback manager. If no
        // share object exists yet, the resulting exception is caught and logged.
        if (10101 != requestCode) {
            try {
                Log.d("FacebookSampleActivity", "Facebook session opened");
                mFacebookClass.callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                Log.e(TAG, "Exception: OnActivityResult: " + e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set first so that onUserLeaveHint, if it fires during this exit, does not
        // queue a second write.
        isFavtWriteDone = true;
        // The write runs on the handler thread, one millisecond later.
        mHandler.sendEmptyMessageDelayed(5, 1);        //This will write favorite on onBackPressed
        ShowInterstitialAds.getInstance().showInterstitial(false);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        // A write is queued only if none is pending. Share actions and the time screen set the
        // flag beforehand, so leaving through them skips the write.
        if (!isFavtWriteDone) {
            isFavtWriteDone = true;
            mHandler.sendEmptyMessageDelayed(5, 1);
        }
        super.onUserLeaveHint();
        // Music stops 100 ms later on the handler thread, and the phone call listener added by
        // message 2 is removed.
        mHandler.sendEmptyMessageDelayed(3, 100);
        HandlePhoneCall.getInstance().UnRegisterListener(this);
        // Reset so that the next time the user leaves, the favorites are written again.
        isFavtWriteDone = false;
    }

    public void onSlideMenu(View v) {//This will open slide menu
        // An open share list is animated out and hidden (message 4 after 200 ms) before the slide
        // menu opens.
        if (isShareMenuOpen) {
            Animation rightSwipe = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            mHandler.sendEmptyMessageDelayed(4, 200);
            share_itemList.startAnimation(rightSwipe);
        }
        // Message 1 builds the menu if needed, animates it in and marks it open.
        mHandler.sendEmptyMessageDelayed(1, 10);
    }

    private void DisplayShareList(int position) { //This method will Share on Social Network
        // The share text takes one of three prefixes. Stories use the master name, the category in
        // quotes and a dashed rule. Otherwise it is "category says " when categories exist, else
        // the master name. A ": " follows, then the quoted favorite text and the store link for
        // this package. For example, with category Alice it reads: Alice says : "text" followed by
        // the link.
        String shareText = "";
        try {
            myApplication = MyApplication.getInstance();
            // getPosition(selectedPage) turns the pager page into an index into the quote and
            // category lists.
            shareText = (myApplication.isStory() ? myApplication.getMastername() + ": \"" +
                    myApplication.item_cats.get(getPosition(selectedPage)) + "\"\n --------------------------- \n" : ((myApplication.isHasCategory() ? myApplication.item_cats.get(getPosition(selectedPage)) + " says " : "" + myApplication.getMastername()) + ": "))
                    + "\"" + MyApplication.item_details.get(getPosition(selectedPage)) + "\" \n https://play.google.com/store/apps/details?id=" + getPackageName();

            // The position comes from the share list row that was clicked, so the order of
            // mShareOptions must match these four cases.
            switch (position) {
                case 0://============================================This is for WhatsApp Share=======================
                    isFavtWriteDone = true;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);//EXTRA_TEXT contains data to be sent
                    intent.setType("text/*");    //it can Send Text, Image eg: "text/*"
                    // Setting the package sends the intent straight to that app, with no chooser.
                    intent.setPackage("com.whatsapp"); //without this it will give popup to select an Application

                    // The package is checked first so that a missing app shows a toast. The try
                    // also covers the app being removed between the check and the launch.
                    boolean isAppInstalled = isAppInstalled(this, "com.whatsapp");
                    try {          //Sometimes it may generate exception when user uninstall WhatsApp
                        if (isAppInstalled)
                            startActivity(intent);
                        else
                            myApplication.displayToast(this, "Sorry, WhatsApp is not installed in your phone!", Toast.LENGTH_SHORT);

                    } catch (Exception e) {
                        myApplication.displayToast(this, "Sorry, WhatsApp is not installed in your phone!", Toast.LENGTH_SHORT);
                        e.printStackTrace();
                    }
                    // Marking the share makes the next onResume keep the current pager page.
                    isShared = true;
                    break;
                case 1:/*This is for Facebook Share*/
                    isFavtWriteDone = true;
                    int m_id;
                    // The image sent with the post is chosen like the pager image. Configured
                    // image ids cycle by page (with 3 ids, page 4 uses index 1). Otherwise the id
                    // comes from the category lookup map.
                    if (masterImgArray[0].length() > 0)
                        m_id = Integer.parseInt(masterImgArray[selectedPage % total_length]);
                    else
                        m_id = Integer.parseInt(
                                myApplication.getHashMap().
                                        get(myApplication.item_cats.get(getPosition(selectedPage))));
                    // The share object is kept in a field because onActivityResult forwards login
                    // results to its callback manager.
                    mFacebookClass = new FacebookClass(this, this);
                    mFacebookClass.facebooklogin(shareText, m_id);
                    isShared = true;
                    break;
                case 2:
                    isFavtWriteDone = true;
                    ShareOnOthers(shareText);
                    isShared = true;
                    break;
                case 3:
                    // Copying to the clipboard does not set isShared, since the user stays in this
                    // screen.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", shareText);
                    if (clipboard != null)
                        clipboard.setPrimaryClip(clip);
                    myApplication.displayToast(this, myApplication.mCopyClipboard, Toast.LENGTH_SHORT);
                    break;
            }
            // After every option the share list slides out and is hidden 200 ms later by message
            // 4, matching the animation length used elsewhere.
            Animation rightSwipe = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            mHandler.sendEmptyMessageDelayed(4, 200);
            share_itemList.startAnimation(rightSwipe);
        } catch (Exception e) {
            Log.e(TAG, "DisplayShareList Exception:  " + e);
            e.printStackTrace();
            // Any failure while building or sending the share closes the slide menu.
            closeSlideMenu();
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which maps to false.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void onClickShare(View view) {   //This will be performed on share button clicked
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        try {
            // A second tap on the share button closes the list: it is animated out, hidden by
            // message 4 and the menu flag cleared. No new list is built.
            if (isShareMenuOpen) {
                mHandler.sendEmptyMessageDelayed(4, 200);
                share_itemList.startAnimation(animation);
                isSlideMenuOpen = false;
                return;
            }
            // An open slide menu is animated out and hidden by message 0 before the share list
            // appears.
            if (isSlideMenuOpen && img_animation != null) {
                layout_scroll = findViewById(R.id.layout_scroll);
                img_animation.startAnimation(animation);
                mHandler.sendEmptyMessageDelayed(0, 200);
                layout_scroll.setVerticalScrollBarEnabled(false);
            }
            share_itemList = findViewById(R.id.share_itemList_view);
            int size = myApplication.mShareOptions.length;
            // subList(0, size) covers the whole array, so the adapter receives every share option,
            // shown with its matching icon.
            ArrayList<String> share_list = new ArrayList<String>(Arrays.asList(myApplication.mShareOptions).subList(0, size));
            adapter = new ListAdapter(this, share_list, myApplication.mShareOptionIcon);

            share_itemList.setAdapter(adapter);
            share_itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position,
                                        long id) {
                    try {
                        // Both flags are cleared before sharing, so that the touch listener does
                        // not try to close the list a second time.
                        isSlideMenuOpen = false;
                        isShareMenuOpen = false;
                        DisplayShareList(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            rightSwipe = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
            if (share_itemList != null) {
                share_itemList.startAnimation(rightSwipe);
                share_itemList.setVisibility(View.VISIBLE);
            }
            // Both flags are set, so taps on the pages close the share list and the other buttons
            // ignore clicks until it closes.
            isSlideMenuOpen = true;
            isShareMenuOpen = true;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Runs after any outcome, including the early return path skipping it only when the list
        // was already open.
        ShowInterstitialAds.getInstance().showInterstitial(false);
    }

    private void ShareOnOthers(String shareText) { //onClicked Other from share list
        try {
            List<Intent> targetShareIntents = new ArrayList<Intent>(); //Intent list
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Lists every activity that accepts plain-text sends. If none exist, nothing is shown
            // and no toast appears.
            List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
            if (!resInfos.isEmpty()) { //To iterate each Item
                for (ResolveInfo resInfo : resInfos) {
                    String packageName = resInfo.activityInfo.packageName; //To get packageName
                    // Packages whose names contain either of the two hard-coded app ids are
                    // skipped, since those have their own share options.
                    if (packageName.contains("com.facebook.katana") || packageName.contains("com.whatsapp"))
                        continue;
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/*");
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    intent.setPackage(packageName);
                    targetShareIntents.add(intent);
                }
                if (!targetShareIntents.isEmpty()) {
                    // The first explicit intent becomes the chooser's main target and the rest are
                    // added as initial intents. For example, with three matches, one is removed
                    // and two go into EXTRA_INITIAL_INTENTS.
                    Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share via");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                } else {
                    myApplication.displayToast(this, "Do not Have Intent", Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ShareOnOthers Exception: " + e);
            e.printStackTrace();
        }
        ShowInterstitialAds.getInstance().showInterstitial(false);
    }

    /**
     * total_favt is read before the removal, so a value of 1 means the list is now empty and
     * message 7 takes over. Otherwise selectedPage is set to the page before it (or the first),
     * and the pager is rebuilt at pos - 1. This method does nothing while a menu is open.
     */
    public void AddFavorite(View v) {
        try {
            if (isSlideMenuOpen) return;
            int pos;
            // The count is taken before removal. Since selectedPage is an int, remove deletes the
            // entry at that pager index and not a matching value.
            total_favt = myApplication.isFavItem.size();
            myApplication.isFavItem.remove(selectedPage);
            if (total_favt == 1) {
                // Message 7 shows the empty-favorites info and writes the now empty list to
                // storage.
                mHandler.sendEmptyMessageDelayed(7, 1);
            } else {
                pos = selectedPage;
                // For example, with 5 favorites on page 2, index 2 is removed, selectedPage
                // becomes 1 and the pager reopens at page 1. On page 0 the start index is -1,
                // which ViewPager clamps to 0.
                selectedPage = Math.max(pos - 1, 0);
                initializedUIComponents(pos - 1);
                myApplication.displayToast(this, "Quote removed from Favorites.", Toast.LENGTH_LONG);
            }
            ShowInterstitialAds.getInstance().showInterstitial(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickAlarm(View v) {  //This is for Notification onClick
        if (isSlideMenuOpen)
            return;
        try {
            // When notifications are on, a tap turns them off and updates the icon. When they are
            // off, the time screen opens instead to set them.
            if (myApplication.isNotification()) { //If we have notification ImageButton has alarm
                // image
                alarm_btn.setImageResource(R.drawable.alarm_no_logo);
                myApplication.setNotification(false);
            } else {
                // Both flags are set so that returning from the time screen keeps the pager page
                // and leaving does not queue a favorites write.
                isShared = true;
                isFavtWriteDone = true;
                startActivity(new Intent(MyFavoriteActivity.this,
                        TimeActivity.class));
            }
            ShowInterstitialAds.getInstance().showInterstitial(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Attached to the clickable areas of every pager page, so a touch anywhere on a quote closes
     * whichever menu is open.
     */
    private class OnTouchListener implements View.OnTouchListener {
        @Override
        //Assign Touch Listener to the content field which closes the slider menu
        public boolean onTouch(View v, MotionEvent event) {
            try {
                // The share list takes priority. It is hidden by message 4, while the slide menu
                // is rebuilt if needed and hidden by message 0.
                if (isSlideMenuOpen || isShareMenuOpen) {
                    isSlideMenuOpen = false;
                    Animation rightSwipe = AnimationUtils.loadAnimation(MyFavoriteActivity.this,
                            R.anim.right_to_left);
                    if (isShareMenuOpen) {
                        mHandler.sendEmptyMessageDelayed(4, 200);
                        share_itemList.startAnimation(rightSwipe);
                    } else {
                        if (img_animation == null)
                            slideMenuDisplay();
                        if (layout_scroll == null)
                            layout_scroll = findViewById(R.id.layout_scroll);
                        img_animation.startAnimation(rightSwipe);
                        mHandler.sendEmptyMessageDelayed(0, 200);
                        layout_scroll.setVerticalScrollBarEnabled(false);
                    }
                    isShareMenuOpen = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "OnTouchListener Exception: " + e);
                e.printStackTrace();
            }
            // Returning false leaves the touch event unconsumed, so the page still receives its
            // normal clicks and swipes.
            return false;
        }
    }

    //To get position from the ArrayList
    private int getPosition(int pos) {
        // isFavItem holds indexes into the quote list. For example, if isFavItem is [7, 2], pager
        // page 1 shows quote 2.
        return myApplication.isFavItem.get(pos);
    }

    // Music Button Logic
    public void onClickVolume(View v) {
        if (isSlideMenuOpen)
            return;
        try {
            myApplication = MyApplication.getInstance();
            // The application's player being null is taken to mean music is off. A tap either
            // starts playback with this button or stops it through message 3.
            if (myApplication.myMediaPlayer == null) {
                volume_btn.setImageResource(R.drawable.music_yes_logo);
                myApplication.setMusicNeed(true);
                myApplication.playMusic(this, volume_btn);
            } else {
                volume_btn.setImageResource(R.drawable.music_no_logo);
                myApplication.setMusicNeed(false);
                mHandler.sendEmptyMessageDelayed(3, 100);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception onClickVolume: " + e);
            e.printStackTrace();
            // A failure in either branch releases the application's player.
            myApplication.stopPlayer();// Release MediaPlayer for later use
            e.printStackTrace();
        }
    }

    //This will initialize ViewPager
    private void initializedUIComponents(int position) {
        try {
            final TextView date_view = findViewById(R.id.date);
            date_view.setTypeface(tf_italic);
            TextView top_title = findViewById(R.id.top_title);
            top_title.setTypeface(tf_regu);
            top_title.setText("My Favorites");
            // Each call rebuilds the pager with a fresh adapter, using the current favorites
            // count. AddFavorite and populateQuotes rely on this rebuild after the list changes.
            total_favt = myApplication.isFavItem.size();
            // This local pager is the one shown; the class field of the same name is separate from
            // it.
            ViewPager viewPager = findViewById(R.id.viewPager);
            myPagerAdapter = new MyPagerAdapter();
            myPagerAdapter.setContext(this);
            viewPager.setAdapter(myPagerAdapter);
            viewPager.setCurrentItem(position);
            // The counter shows the page number starting at 1, so page index 0 reads "1".
            date_view.setText(String.valueOf(selectedPage + 1));//To show the current quote number
            viewPager.destroyDrawingCache();
            // Because getItemPosition returns POSITION_NONE, this notification makes the pager
            // drop and re-create every page from the current favorites.
            myPagerAdapter.notifyDataSetChanged();
            // Each rebuild adds another listener to the pager found in the layout. Each one keeps
            // selectedPage and the counter in step with the visible page.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int position) {
                    selectedPage = position;
                    date_view.setText(String.valueOf(selectedPage + 1));//To show the current quote number
                }
            });
            // Shared menu layout: the favorites marker is shown and the home marker hidden, so the
            // menu shows this screen as the current one.
            findViewById(R.id.image_atHome).setVisibility(View.GONE);
            findViewById(R.id.image_atFavorite).setVisibility(View.VISIBLE);
            RelativeLayout home_layout = findViewById(R.id.layout_home);
            home_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowInterstitialAds.getInstance().showInterstitial(false);
                    layout_scroll = findViewById(R.id.layout_scroll);
                    layout_scroll.setVerticalScrollBarEnabled(false);
                    MyFavoriteActivity.this.finish();
                }
            });
            RelativeLayout back_layout = findViewById(R.id.layout_favtItem);
            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowInterstitialAds.getInstance().showInterstitial(false);
                    MyFavoriteActivity.this.closeSlideMenu(); // remove slideMenu
                }
            });
            RelativeLayout rate_layout = findViewById(R.id.layout_rateApp);
            rate_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowInterstitialAds.getInstance().showInterstitial(false);
                    MyFavoriteActivity.this.closeSlideMenu(); // remove slideMenu
                    myApplication = MyApplication.getInstance();
                    myApplication.displayDialog(MyFavoriteActivity.this);
                }
            });
            RelativeLayout tuneItem_layout = findViewById(R.id.layout_TuneItem);
            tuneItem_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tune screen is blocked only when the device is offline and no tune info
                    // is cached. Otherwise it opens after the menu closes.
                    if (!myApplication.isNetworkAvailable() &&
                            UtilityTune.getInstance().mTuneInfo.size() <= 0)
                        myApplication.displayNoNetworkDialog(MyFavoriteActivity.this);
                    else {
                        MyFavoriteActivity.this.closeSlideMenu();
                        Intent intent = new Intent(MyFavoriteActivity.this, TuneActivity.class);
                        MyFavoriteActivity.this.startActivity(intent);
                        // A full interstitial is requested only when the stored counter is above
                        // 2. With the default of 1 it is skipped.
                        if (myApplication.getSharedPreferences().getInt("isShowFulScreenAd", 1) > 2)
                            ShowInterstitialAds.getInstance().showInterstitial(true);
                    }
                }
            });

        } catch (Exception e) {
            myApplication.displayToast(this, "initializedUICOmponents: " + e, Toast.LENGTH_SHORT);
            Log.e(TAG, "initializedUIC: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Builds one page per favorite. Each page's quote, category and image are found through
     * getPosition. Arrows mark whether neighbouring pages exist.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private final String LOG_TAG = getClass().getName();
        private Context mContext;
        private LayoutInflater inflater;
        /**
         * Holds the most recently inflated page. Each call inflates a new layout into it, and the
         * inflater is looked up only while it is still null.
         */
        private View view;
        private ImageView master_image, arrow_right, arrow_left;

        public void setContext(Context current_context) {
            this.mContext = current_context;
        }

        /**
         * Besides returning the count, this has a side effect. When selectedPage is -1 (at first
         * load) it is set to the last index. For example, with 4 favorites it
         * becomes 3.
         */
        @Override
        public int getCount() {
            if (selectedPage == -1)
                selectedPage = total_favt - 1;
            // The count is read from the activity's total_favt, so it must be refreshed before
            // notifyDataSetChanged, as initializedUIComponents does.
            return total_favt;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are returned from instantiateItem as the key object, so identity comparison
            // matches them.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            try {
                if (this.view == null) {
                    inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                if (inflater != null)
                    this.view = inflater.inflate(R.layout.layout_text, null);
                View layout_to_click = this.view.findViewById(R.id.layout_to_click);
                // All three clickable regions share the activity's listener so that any touch
                // closes an open menu.
                layout_to_click.setOnTouchListener(listenIntance);

                View layout_toClick = this.view.findViewById(R.id.layout_toClick);
                layout_toClick.setOnTouchListener(listenIntance);

                View layout_clickable = this.view.findViewById(R.id.layout_clickable);
                layout_clickable.setOnTouchListener(listenIntance);

                TextView tv_page = this.view.findViewById(R.id.text_item);
                tv_page.setTypeface(tf_bold);

                // Trimmed so that leading or trailing whitespace in stored quotes does not shift
                // the layout.
                tv_page.setText(MyApplication.item_details.get(getPosition(position)).trim());
                if (myApplication.isHasCategory()) {
                    TextView t_page = this.view.findViewById(R.id.category_name);
                    t_page.setTypeface(tf_regu);
                    t_page.setVisibility(View.VISIBLE);
                    // Stories show only the category name, while other quotes get " Says"
                    // appended, for example "Alice Says".
                    t_page.setText(myApplication.item_cats.get(getPosition(position)) +
                            (myApplication.isStory() ? "" : " Says"));
                }
                master_image = this.view.findViewById(R.id.master_image);
                arrow_right = this.view.findViewById(R.id.arrow_right);
                arrow_right.setBackgroundResource(myApplication.getArrow_right_image());
                arrow_left = this.view.findViewById(R.id.arrow_left);
                arrow_left.setBackgroundResource(myApplication.getArrow_left_image());

                // The right arrow shows unless this is the last page or the only page. For
                // example, with 3 favorites it shows on pages 0 and 1.
                if (total_favt != position + 1 && total_favt != 1) {//This will be performed when
                    // we don't have single Item
                    arrow_right.setVisibility(View.VISIBLE);
                } else {
                    arrow_right.setVisibility(View.INVISIBLE);
                }
                // The left arrow is only ever hidden here, on the first page or when there is just
                // one favorite; otherwise it keeps the layout's visibility.
                if (position == 0 || total_favt == 1) {//This will check whether ArrowHead has to
                    // displayed or not
                    arrow_left.setVisibility(View.INVISIBLE);
                }

                System.gc();
                // Image ids cycle through masterImgArray by page. With 3 ids, page 7 uses index 1.
                // When the first id is empty, the id is found in the map by the quote's category.
                if (masterImgArray[0].length() > 0)
                    bm = BitmapFactory.decodeResource(getResources(),
                            Integer.parseInt(masterImgArray[position % total_length]));
                else
                    bm = BitmapFactory.
                            decodeResource(getResources(), Integer.parseInt(
                                    myApplication.getHashMap().get(myApplication.item_cats.get(getPosition(position)))));

                if (bm != null) {
                    // The decoded bitmap is scaled by the application before display. A null
                    // decode leaves the image view unchanged.
                    master_image.setImageBitmap(MyApplication.getInstance().scaleBitmap(bm));
                }

                master_image.setScaleType(ImageView.ScaleType.FIT_XY);
                // The page must be added to the container and returned as its key, or
                // isViewFromObject will never match it.
                container.addView(this.view);
                return this.view;
            } catch (Exception e) {
                myApplication.displayToast(MyFavoriteActivity.this, "instantiateItem: " + e,
                        Toast.LENGTH_SHORT);
                Log.e(LOG_TAG, "Exception occured: " + e);
                e.printStackTrace();
            }
            // Reached only after an exception, in which case the error is also shown as a toast.
            return null;
        }

        @Override
        public int getItemPosition(Object object)   {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-create all pages, so
            // removed favorites disappear at once.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removing the view releases it from the pager. The adapter's view field may still
            // point at the latest page.
            container.removeView(view);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null and ignoring restoreState means the adapter keeps no state; pages are
            // always rebuilt from the application's lists.
            return  null;
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed activity in
     * memory. Messages run on the background looper from onStart.
     */
    private static class HandlerClass extends Handler {
        private final WeakReference<MyFavoriteActivity> mFavoriteActivity;

        HandlerClass(Looper looper, MyFavoriteActivity activity) {
            super(looper);
            mFavoriteActivity = new WeakReference<MyFavoriteActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MyFavoriteActivity mFavActy = mFavoriteActivity.get();
            // If the activity has been collected, pending messages are ignored.
            if (mFavActy == null)
                return;
            try {
                switch (msg.what) {
                    case 0://This will close slide menu
                        mFavActy.isSlideMenuOpen = false;
                        // After onPause the menu reference is null, so the menu is rebuilt on the
                        // UI thread before the layers are hidden.
                        if (mFavActy.img_animation == null) {
                            mFavActy.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mFavActy.slideMenuDisplay();
                                }
                            });
                        }
                        mFavActy.layout_scroll = mFavActy.findViewById(R.id.layout_scroll);
                        mFavActy.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFavActy.layout_scroll.setVisibility(View.GONE);
                                if (mFavActy.img_animation != null)
                                    mFavActy.img_animation.setVisibility(View.GONE);
                            }
                        });
                        break;
                    case 1://This will open slide menu
                        mFavActy.rightSwipe = AnimationUtils.loadAnimation(mFavActy,
                                R.anim.left_to_right);
                        if (mFavActy.img_animation == null)
                            mFavActy.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mFavActy.slideMenuDisplay();
                                }
                            });
                        mFavActy.layout_scroll = mFavActy.findViewById(R.id.layout_scroll);
                        // Message 51 re-enables the menu scrollbar 250 ms later, after the opening
                        // animation.
                        sendEmptyMessageDelayed(51, 250);
                        mFavActy.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFavActy.img_animation.startAnimation(mFavActy.rightSwipe);
                                mFavActy.layout_scroll.setVisibility(View.VISIBLE);
                                mFavActy.img_animation.setVisibility(View.VISIBLE);
                            }
                        });
                        // The flag is set on the handler thread, before the posted animation has
                        // necessarily run.
                        mFavActy.isSlideMenuOpen = true;
                        break;
                    case 2://This will display AdMob Banner Ad
                        mFavActy.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //This will check Purchase is done or not
                                if (mFavActy.myApplication.getSharedPreferences().getBoolean(
                                        "IsSubscriptionDone", false)) {
                                    if (mFavActy.adView != null) {
                                        mFavActy.adView.destroy();
                                        mFavActy.adView.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (mFavActy.adView != null)
                                        mFavActy.adView.resume();
                                    else
                                        mFavActy.displayAd();
                                }
                            }
                        });
                        // Music starts 50 ms later through message 8, and the phone call listener
                        // is registered here; onUserLeaveHint removes it.
                        mFavActy.mHandler.sendEmptyMessageDelayed(8, 50);
                        HandlePhoneCall.getInstance().registerListener(mFavActy, mFavActy);
                        break;
                    case 3:
                        // Stops the application's shared player, as used by onUserLeaveHint and
                        // the music button.
                        mFavActy.myApplication.stopPlayer();
                        break;
                    case 4://This will close Share Menu list
                        // Only the flag and visibility change here; the list's adapter stays in
                        // place until the next share tap builds a new one.
                        if (mFavActy.share_itemList != null) {
                            mFavActy.isShareMenuOpen = false;
                            mFavActy.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mFavActy.share_itemList.setVisibility(View.GONE);
                                }
                            });
                        }
                        break;
                    case 5://This will write favt when marked as favt
                        mFavActy.myApplication = MyApplication.getInstance();
                        // Writes the favorites index list held by the application to storage.
                        mFavActy.myApplication.writeFavItem();
                        break;
                    case 6:
                        try {
                            // Marks the next onResume to skip the reload and stops onUserLeaveHint
                            // from queuing a write.
                            mFavActy.isFavtWriteDone = true;
                            mFavActy.isShared = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 7:
                        // Shows the empty-favorites info through the application, then saves the
                        // now empty list.
                        mFavActy.myApplication.displayFavtInfo(true, mFavActy, mFavActy);
                        mFavActy.myApplication = MyApplication.getInstance();
                        mFavActy.myApplication.writeFavItem();
                        break;
                    case 8://It will handle playMusic
                        mFavActy.myApplication.playMusic(mFavActy, mFavActy.volume_btn);
                        break;

                    case 51:
                        mFavActy.layout_scroll = mFavActy.findViewById(R.id.layout_scroll);
                        // Re-enables the scrollbar that the close paths turn off when the menu
                        // hides.
                        mFavActy.layout_scroll.setVerticalScrollBarEnabled(true);
                        break;

                }
            } catch (final Exception e) {
                Log.e(mFavActy.TAG, "Exception: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Animates the slide menu out, then message 0 hides its layers after 200 ms. If the menu views
     * are missing, for example after onPause has nulled img_animation, the catch block rebuilds
     * the menu with slideMenuDisplay and runs the animation again.
     */
    private void closeSlideMenu() {
        Animation rightSwipe = null;
        try {
            isSlideMenuOpen = false;
            rightSwipe = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            img_animation.startAnimation(rightSwipe);
            mHandler.sendEmptyMessageDelayed(0, 200);
            layout_scroll.setVerticalScrollBarEnabled(false);
        } catch (Exception e) {
            Log.e(TAG, "closeSlideMenu Exception: " + e);
            layout_scroll = findViewById(R.id.layout_scroll);
            slideMenuDisplay();
            img_animation.startAnimation(rightSwipe);
            layout_scroll.setVerticalScrollBarEnabled(false);
            e.printStackTrace();
        }
    }
}
