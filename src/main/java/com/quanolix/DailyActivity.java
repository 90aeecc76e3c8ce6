/*
 * Shows a swipeable pager of daily quotes, one page per day, with a slide menu, a share list,
 * favorites, music, an alarm toggle and banner ads around it. onResume loads the database and,
 * through populateQuotes, builds the pager; its adapter fills each page with the quote text, the
 * category and a background image. Page changes update a day offset and post to a main-thread
 * handler that refreshes the favorite star and the date label. Timed work such as showing or
 * hiding menus, saving favorites and starting or stopping music goes as numbered messages to a
 * handler on a background thread, which posts view changes back to the UI thread. The flags
 * isSlideMenuOpen, isShareMenuOpen, isShared and isFavActivtyCalled link these paths across the
 * lifecycle callbacks.
 */
package com.quanolix;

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

import com.adapter.ListAdapter;
import com.quanolix.dbFileDownload.PopulateDataInterface;
import com.quanolix.moreapps.DownloadAppsInfo;
import com.quanolix.moreapps.FacebookClass;
import com.quanolix.tune.DownloadTuneInfo;
import com.quanolix.tune.TuneActivity;
import com.db.DataBaseHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements PopulateDataInterface and is passed as that callback to DataBaseHelper.getInstance in
 * onResume. This means populateQuotes can be called from there as well as directly from onResume.
 */
public class DailyActivity extends BaseActivity implements PopulateDataInterface
{
    /**
     * Holds the bitmap last decoded by instantiateItem. Each page that is built replaces it.
     */
    Bitmap bm;
    private ImageButton favImage;
    /**
     * isFavActivtyCalled is set just before the favorites screen opens. The onPause that follows
     * then skips writing favorites, and onUserLeaveHint keeps the music playing. onPause clears
     * the flag again.
     */
    private boolean isShareMenuOpen, isFavActivtyCalled;
    /**
     * tmpPosition is the page of the last settled swipe and starts at the page count.
     * showRemainingQuotes counts how many days back from the newest quote the user has swiped, and
     * it returns to zero whenever the quotes are reloaded.
     */
    private int tmpPosition = noOfQuotes_to_show, showRemainingQuotes;
    /**
     * One listener is shared by every page, so touching page content closes any open menu. It is
     * recreated on each resume.
     */
    private OnTouchListener listenIntance;
    private FacebookClass mFacebookClass;
    private ListView share_itemList;
    private TextView tx_view;
    private ViewPager viewPager;
    /**
     * Handler on a background HandlerThread created in onStart. Every numbered message handled in
     * HandlerClass is sent through it.
     */
    public HandlerClass mHandler;

    /**
     * Builds one page per shown quote. Pages are inflated fresh on each call; view only points to
     * the page built most recently.
     */
    private class MyPagerAdapter  extends PagerAdapter
    {
        private final String LOG_TAG=getClass().getName();
        private Context mContext;
        private ImageView arrow_right, arrow_left;
        private LayoutInflater inflater;
        private View view;
        private ImageView master_image;

        @Override
        public int getCount()
        {
            // A selectedPage of -1 means no page is chosen yet. The first count query therefore
            // selects the last page, which is where the pager opens.
            if(selectedPage==-1)
                selectedPage=noOfQuotes_to_show-1;
            return noOfQuotes_to_show;
        }

        public void setContext(Context context) {
            mContext = context;
        }

        @Override
        @NonNull
        public Object instantiateItem(ViewGroup container, final int position)
        {
            try
            {
                // The inflater is fetched only on the first call, while view is still null, and
                // later calls reuse it.
                if(view==null) {
                    inflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                }
                view=inflater.inflate(R.layout.layout_text,null);

                // These three touchable areas share one listener, which closes open menus when
                // touched.
                view.findViewById(R.id.layout_to_click).setOnTouchListener(listenIntance);
                view.findViewById(R.id.layout_toClick).setOnTouchListener(listenIntance);
                view.findViewById(R.id.layout_clickable).setOnTouchListener(listenIntance);

                TextView text_item = (TextView) view.findViewById(R.id.text_item);
                text_item.setTypeface(tf_bold);
                // The page position goes through quotes_index and getQuotesPos to choose the entry
                // of item_details. The same lookup chooses the category below and the image
                // further down.
                text_item.setText(MyApplication.item_details.get(getQuotesPos(quotes_index[position])).trim());

                if(myApplication.isHasCategory()) {
                    TextView category_name = (TextView) view.findViewById(R.id.category_name);
                    category_name.setTypeface(tf_regu);
                    category_name.setVisibility(View.VISIBLE);
                    // A story shows the bare category; otherwise " Says" is appended, so a
                    // category "Sun" is shown as "Sun Says".
                    category_name.setText(myApplication.item_cats.get(getQuotesPos(quotes_index[position]))+(myApplication.isStory()? "":" Says"));
                }

                master_image = (ImageView) view.findViewById(R.id.master_image);
                arrow_right=(ImageView)view.findViewById(R.id.arrow_right);
                arrow_right.setBackgroundResource(myApplication.getArrow_right_image());
                arrow_left=(ImageView)view.findViewById(R.id.arrow_left);
                arrow_left.setBackgroundResource(myApplication.getArrow_left_image());

                // On the last page there is no page to the right, so the right arrow is hidden,
                // and the star and date label are updated for the selected page.
                if(noOfQuotes_to_show==position +1)
                {
                    arrow_right.setVisibility(View.INVISIBLE);
                    // The message code is the page index times 100, and updateFavImage divides it
                    // by 100 again.
                    updateFavImage.sendEmptyMessage(selectedPage *100);
                }
                else
                    arrow_right.setVisibility(View.VISIBLE);
                // Only the first page changes the left arrow.
                if(position==0)
                    arrow_left.setVisibility(View.INVISIBLE);

                System.gc();
                // A non-empty first name means master images are listed. They are cycled by
                // position modulo their count, so with 3 names page 4 uses entry 1. Otherwise the
                // image is found in the hash map keyed by the quote's category. Either string is
                // parsed as a drawable resource id.
                if (masterImgArray[0].length()> 0)
                    bm= BitmapFactory.decodeResource(getResources(),Integer.parseInt(masterImgArray[position %total_length]));
                else
                    bm= BitmapFactory.decodeResource(getResources(),Integer.parseInt(myApplication.getHashMap().get( myApplication.item_cats.get(getQuotesPos(quotes_index[position])))));

                // A null decode leaves the ImageView without a new bitmap; when there is one, the
                // view gets the scaled copy.
                if(bm!=null)
                    master_image.setImageBitmap(MyApplication.getInstance().scaleBitmap(bm));
                master_image.setScaleType(ImageView.ScaleType.FIT_XY);

                // The page is added to the container only after it is fully filled.
                // isViewFromObject relies on this same view being returned.
                container.addView(view);
            }
            catch (Exception e)
            {
                myApplication.displayToast(DailyActivity.this, "Instantiate Item: "+e, 0);
                Log.e(LOG_TAG, "Exception occured: " + e.toString());
                e.printStackTrace();
                // The null return goes with no view having been added for this position.
                return null;
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Pages are removed rather than kept, so a revisited page is rebuilt by
            // instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public int getItemPosition (Object object) {return PagerAdapter.POSITION_NONE;}

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        /**
         * No pager state is saved, and restoreState ignores whatever it receives.
         */
        @Override
        public Parcelable saveState() { return null; }

    }

    /**
     * Adds a smart banner to mainLayout and keeps it hidden until an ad arrives. The work is
     * posted to the UI thread because HandlerClass reaches this method from its background thread.
     */
    private void displayAd() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    adView = new AdView(DailyActivity.this);
                    adView.setAdUnitId(myApplication.getAdUnitId());
                    adView.setAdSize(AdSize.SMART_BANNER);

                    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
                    mainLayout.addView(adView);

                    Bundle extras = new Bundle();
                    // The network extras bundle limits ad content to the PG rating.
                    extras.putString("max_ad_content_rating", "PG");
                    AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,extras).build();
                    adView.loadAd(adRequest);
                    // The banner stays gone until onAdLoaded shows it, so an empty banner takes no
                    // space.
                    adView.setVisibility(View.GONE);

                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            adView.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "displayAd Exception: " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The thread and handler are created once and kept across stop and start; a new thread is
        // started only while the handler is null.
        if (mHandler == null)
        {
            final HandlerThread mThread = new HandlerThread("UIHandler");
            mThread.start();
            mHandler = new HandlerClass(mThread.getLooper(),this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            myApplication= MyApplication.getInstance();
            inAppPurchase= InAppPurchase.getInstance();
            inAppPurchase.setContext(this);

            // A missing top title or a zero app icon id finishes the activity.
            if(myApplication.getTop_title()==null || myApplication.getApp_icon()==0)
                finish();

            // The comma-separated image names are split again on every resume. total_length is
            // their count and serves as the modulo when pages cycle through the images.
            masterImgArray= myApplication.getMasterImgNames().split(",");
            total_length=masterImgArray.length;
            // isShared is set when the user leaves to share or to set the alarm. Coming back then
            // skips reloading the quotes, and the flag is cleared right after.
            if(!isShared)
            {
                try
                {
                    // A reload starts again from the newest day, so the day offset returns to
                    // zero.
                    showRemainingQuotes=0;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            database = DataBaseHelper.getInstance(DailyActivity.this, DailyActivity.this);
                            // When the database file is already loadable, the quotes are filled at
                            // once.
                            if (database.isLoadDBFile()) {
                                populateQuotes();
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    myApplication.displayToast(this, "OnResume isShared: " + e, 1);
                    Log.e(TAG, "Exception onResume(): " + e);
                    e.printStackTrace();
                }
            }
            isShared=false;

            if(myApplication.isMusicNeed())
                volume_btn.setImageResource(R.drawable.music_yes_logo);
            else
                volume_btn.setImageResource(R.drawable.music_no_logo);

            if(myApplication.isNotification())
                alarm_btn.setImageResource(R.drawable.alarm_yes_logo);
            else
                alarm_btn.setImageResource(R.drawable.alarm_no_logo);

            // Message 2 (ads, the phone call listener, then music) is due at 450 ms. That is
            // before message 6 builds the slide menu at 500 ms.
            mHandler.sendEmptyMessageDelayed(6, 500);
            mHandler.sendEmptyMessageDelayed(2, 450);

            // A new touch listener is made on each resume, and pages built after this pick it up
            // in instantiateItem.
            listenIntance=new OnTouchListener();
            myApplication.setFBAppID(myApplication.getFBAppID());
        }
        catch(Exception e)
        {
            myApplication.displayToast(this, "OnResume Exception: " + e, 1);
            e.printStackTrace();
        }
    }

    @Override
    public void populateQuotes()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(database!=null)
                    database.openDataBase();
                calculateDays(DailyActivity.this,true);
                initializedUIComponents();
                myApplication.readFavtItem();
            }
        });
    }

    @Override
    public void onPause()
    {
        try{
            // The banner is paused along with the activity; message 2 resumes it on the next
            // resume.
            if (adView != null)
                adView.pause();
            super.onPause();

            layout_scroll=(ScrollView)findViewById(R.id.layout_scroll);

            // When no menu is open, the slide menu views are hidden so they are not visible on
            // return. img_animation is then cleared, so the menu is rebuilt the next time it is
            // needed.
            if(!isSlideMenuOpen && img_animation!=null) {
                layout_scroll.setVisibility(View.GONE);
                img_animation.setVisibility(View.GONE);
            }

            img_animation=null;
            // Favorites are written through message 7, unless this pause comes from opening the
            // favorites screen. The flag is then reset for the next pause.
            if(!isFavActivtyCalled)
                mHandler.sendEmptyMessageDelayed(7, 10);
            isFavActivtyCalled=false;

        }catch(Exception e){
            Log.e(TAG, "onPause Exception: "+e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        // The banner is destroyed before the activity itself is torn down.
        if (adView != null)
            adView.destroy();

        super.onDestroy();
        try
        {
            Log.d(TAG, "Destroying helper.");
            inAppPurchase=InAppPurchase.getInstance();
            inAppPurchase.setContext(this);
            // The billing helper is disposed and cleared, so a later use starts without the old
            // one.
            if (inAppPurchase.mHelper != null) {
                inAppPurchase.mHelper.disposeWhenFinished();
                inAppPurchase.mHelper = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // This is in finally so the phone call listener is removed even when disposing the
            // billing helper throws.
            HandlePhoneCall.getInstance().UnRegisterListener(this);
        }

        if(viewPager!=null)
        {
            viewPager.destroyDrawingCache();
            viewPager.buildDrawingCache();
        }

        try{
            // Both download services are stopped together; a failure is only printed.
            stopService(new Intent(this, DownloadAppsInfo.class));
            stopService(new Intent(this, DownloadTuneInfo.class));
        } catch(Exception e){
            e.printStackTrace();
        }

        ShowInterstitialAds.getInstance().resetAdInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // 10101 is the in-app billing request code
            if (10101 != requestCode)
            {
                Log.d("FacebookSampleActivity", "Facebook session opened");
                mFacebookClass.callbackManager.onActivityResult(requestCode, resultCode, data);
            }
            else
            {
                Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
                inAppPurchase=InAppPurchase.getInstance();

                // Without a helper, the billing result is dropped.
                if (inAppPurchase.mHelper == null)
                    return;

                // Pass on the activity result to the helper for handling
                if (!inAppPurchase.mHelper.handleActivityResult(requestCode, resultCode, data))
                    super.onActivityResult(requestCode, resultCode, data);
                else
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }catch (Exception e){
            Log.e(TAG, "Exception: OnActivityResult: "+e);
            e.printStackTrace();
        }
    }

    public void onBackPressed()
    {
        // Music stops 300 ms later through message 3, while the activity goes back.
        mHandler.sendEmptyMessageDelayed(3, 300);
        super.onBackPressed();
        HandlePhoneCall.getInstance().UnRegisterListener(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        // Leaving the activity also stops music, except when the favorites screen is opening.
        if(!isFavActivtyCalled)
            mHandler.sendEmptyMessageDelayed(3, 300);
        HandlePhoneCall.getInstance().UnRegisterListener(this);
    }


    /**
     * Has the signature a layout onClick attribute needs. It closes the share list first if it is
     * open, then opens the slide menu through message 1.
     */
    public void onSlideMenu(View view)
    {
        if(isShareMenuOpen)
        {
            Animation rightSwipe = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            // The share list is hidden 200 ms later, which leaves time for its slide-out
            // animation.
            mHandler.sendEmptyMessageDelayed(4, 200);
            share_itemList.startAnimation(rightSwipe);
        }
        mHandler.sendEmptyMessageDelayed(1, 10);
    }

    /**
     * Builds the share text for the selected page and sends it to the option picked. Position 0 is
     * the app whose package is checked below, 1 the login-based share, 2 a chooser and 3 the
     * clipboard. Afterwards the share list slides out.
     */
    private void DisplayShareList(int selectedItem)
    {
        try{
            String text=null;
            myApplication= MyApplication.getInstance();

            // The prefix depends on the mode. A story gives the master name, the quoted category
            // and a dashed line. A quote with a category gives "Cat says : ". Otherwise it is the
            // master name followed by ": ". The quoted text and the store page address of this
            // package follow.
            text=myApplication.isStory() ? (myApplication.getMastername()+": "+"\""+myApplication.item_cats.get(getQuotesPos(quotes_index[selectedPage]))+"\"\n --------------------------- \n")
                    :(myApplication.isHasCategory() ? (myApplication.item_cats.get(getQuotesPos(quotes_index[selectedPage])) +" says ") : myApplication.getMastername())+": ";
            text+=" \""+MyApplication.item_details.get(getQuotesPos(quotes_index[selectedPage]))+"\""+"\n https://play.google.com/store/apps/details?id="+getPackageName();

            switch (selectedItem)
            {
                case 0:

                    Intent whatsApp=new Intent();
                    whatsApp.setAction(Intent.ACTION_SEND);
                    whatsApp.putExtra(Intent.EXTRA_TEXT, text);
                    whatsApp.setType("text/*");
                    whatsApp.setPackage("com.whatsapp");

                    // The package is checked first, so a missing app shows a toast instead of
                    // startActivity failing. The catch shows the same toast for any other launch
                    // error.
                    boolean isWhatsAppInstalled=isAppInstalled(DailyActivity.this, "com.whatsapp");

                    try{

                        if(isWhatsAppInstalled)
                            startActivity(whatsApp);
                        else
                            myApplication.displayToast(this, "Sorry, WhatsApp is not installed in your phone!", 0);
                    }
                    catch (Exception e){
                        myApplication.displayToast(this, "Sorry, WhatsApp is not installed in your phone!", 0);
                        e.printStackTrace();
                    }
                    // Options that leave the activity set isShared, so the next onResume does not
                    // reload the quotes.
                    isShared=true;
                    break;


                case 1:

                    /* ****** Share on Facebook *************** */

                    int mImage= masterImgArray[0].length() > 0 ? Integer.parseInt(masterImgArray[selectedPage %total_length]) :
                            Integer.parseInt(myApplication.getHashMap().get(myApplication.item_cats.get(getQuotesPos(quotes_index[selectedPage]))));

                    mFacebookClass=new FacebookClass(DailyActivity.this,DailyActivity.this);
                    mFacebookClass.facebooklogin(text,mImage);
                    isShared=true;
                    break;


                case 2:
                    /* ---------- Share on Others ----------*/
                    ShareOnOthers(text);
                    isShared=true;
                    break;

                case 3:
                    //CopyToClopBoard
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copying to the clipboard stays inside the activity, so isShared is left as
                    // it is.
                    ClipData clip = ClipData.newPlainText("text", text);
                    if (clipboard != null)
                        clipboard.setPrimaryClip(clip);
                    myApplication.displayToast(this,myApplication.mCopyClipboard,0);
                    break;
            }

            Animation rightSwipe = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            mHandler.sendEmptyMessageDelayed(4,200);
            share_itemList.startAnimation(rightSwipe);
        }catch (Exception e){
            Log.e(TAG, "DisplayShareList Exception: "+e);
            e.printStackTrace();
        }
    }



    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
     * that exception becomes false.
     */
    public static boolean isAppInstalled(Context context, String packageName)
    {
        try{
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Works as a toggle. An open share list is closed and the method returns. Otherwise an open
     * slide menu is closed first, then the share list is filled and slid in.
     */
    public void onClickShare(View v)
    {
        Animation rightSwipe = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        try{
            if(isShareMenuOpen)
            {
                mHandler.sendEmptyMessageDelayed(4,200);
                share_itemList.startAnimation(rightSwipe);
                isSlideMenuOpen=false;
                return;
            }

            // The slide menu is rebuilt if missing, slid out and hidden by message 0, so only one
            // menu is visible at a time.
            if(isSlideMenuOpen)
            {
                if(img_animation==null)
                    slideMenuDisplay();
                if(layout_scroll==null)
                    layout_scroll=(ScrollView)findViewById(R.id.layout_scroll);
                img_animation.startAnimation(rightSwipe);
                mHandler.sendEmptyMessageDelayed(0, 200);
                layout_scroll.setVerticalScrollBarEnabled(false);
            }

            share_itemList=(ListView)findViewById(R.id.share_itemList_view);
            int length=myApplication.mShareOptions.length;
            // subList(0, length) spans the whole array, so the list holds every share option in
            // order.
            ArrayList<String> mList= new ArrayList<String>(Arrays.asList(myApplication.mShareOptions).subList(0, length));
            adapter =new ListAdapter(DailyActivity.this, mList,myApplication.mShareOptionIcon);
            share_itemList.setAdapter(adapter);

            share_itemList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    try {
                        isSlideMenuOpen=false;
                        // Both flags are cleared before sharing, so the list counts as closed
                        // while its slide-out plays.
                        isShareMenuOpen=false;
                        DisplayShareList(position);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            rightSwipe = AnimationUtils.loadAnimation(this, R.anim.left_to_right);

            if(share_itemList!=null)
            {
                share_itemList.startAnimation(rightSwipe);
                share_itemList.setVisibility(View.VISIBLE);
            }
            // isSlideMenuOpen stays true while the share list is visible, which makes favorite,
            // alarm and volume taps return early.
            isSlideMenuOpen=true;
            isShareMenuOpen=true;

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // The return inside the try skips this ad request when the list is being closed.
        ShowInterstitialAds.getInstance().showInterstitial(false);
    }

    /**
     * Collects every activity that accepts a plain text send, skips packages containing the
     * checked app's package name, and offers the rest in one chooser.
     */
    private void ShareOnOthers (String text)
    {
        try{
            List<Intent> targetedShareIntents = new ArrayList<>();
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share,0);
            // With no matching activities at all, nothing is launched and no toast appears. The
            // toast below covers only the case where every match was skipped.
            if (!resInfo.isEmpty())
            {
                for (ResolveInfo resolveInfo : resInfo)
                {
                    String packageName = resolveInfo.activityInfo.packageName;
                    if(!packageName.contains("com.whatsapp"))
                    {
                        Intent targetedShare = new Intent();
                        targetedShare.setComponent(new ComponentName(packageName,resolveInfo.activityInfo.name));
                        targetedShare.setAction(Intent.ACTION_SEND);
                        targetedShare.setType("text/*");
                        targetedShare.putExtra(Intent.EXTRA_TEXT,text);
                        targetedShare.setPackage(packageName);
                        targetedShareIntents.add(targetedShare);
                    }
                }

                if(!targetedShareIntents.isEmpty()) {
                    // The chooser needs one base intent, so the first is removed for that and the
                    // rest become initial intents. Four matches, for example, give one base and
                    // three extra targets.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share via");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                }else
                    myApplication.displayToast(this,"Do not Have Intent",0);
            }
        }catch (Exception e){
            Log.e(TAG, "ShareOnOthers Exception: "+e);
            e.printStackTrace();
        }

        ShowInterstitialAds.getInstance().showInterstitial(false);
    }

    /**
     * Ignored while any menu is open. It toggles the selected quote's id in isFavItem; the change
     * stays in memory until message 7 writes the favorites on pause.
     */
    public void AddFavorite(View view)
    {
        if(isSlideMenuOpen)
            return;

        try {
            int mPos=getQuotesPos(quotes_index[selectedPage]);
            if(myApplication.isFavItem.contains(mPos))
            {
                // Integer.valueOf makes remove drop the value itself; a plain int would remove by
                // index instead.
                myApplication.isFavItem.remove(Integer.valueOf(mPos));
                myApplication.displayToast(this, "Quote removed from Favorites.", 1);
            }
            else
            {
                myApplication.isFavItem.add(mPos);
                myApplication.displayToast(this, "Quote added to Favorites.", 1);
            }

            // The star follows membership after the toggle, so it shows as selected right after an
            // add.
            favImage.setImageResource(!myApplication.isFavItem.contains(mPos) ?
                    R.drawable.favorites_unselected:R.drawable.favorites_selected);
        } catch(Exception e){
            e.printStackTrace();
        }

        ShowInterstitialAds.getInstance().showInterstitial(false);
    }



    /**
     * Turning the alarm off happens here. Turning it on opens TimeActivity, and isShared is set so
     * that returning skips the quote reload.
     */
    public void onClickAlarm(View view)
    {
        if(isSlideMenuOpen)
            return;
        try {
            if (myApplication.isNotification())
            {
                alarm_btn.setImageResource(R.drawable.alarm_no_logo);
                myApplication.setNotification(false);
            }
            else
            {
                isShared = true;
                startActivity(new Intent(this, TimeActivity.class));
            }
            ShowInterstitialAds.getInstance().showInterstitial(false);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onClickVolume(View view)
    {
        if(isSlideMenuOpen)
            return;

        try
        {
            myApplication= MyApplication.getInstance();
            // A null player is read as music being off, so the tap starts it. Otherwise the music
            // is stopped through message 3 after 100 ms.
            if (myApplication.myMediaPlayer==null)
            {
                volume_btn.setImageResource(R.drawable.music_yes_logo);
                myApplication.setMusicNeed(true);
                myApplication.playMusic(this, volume_btn);
            }
            else
            {
                volume_btn.setImageResource(R.drawable.music_no_logo);
                myApplication.setMusicNeed(false);
                mHandler.sendEmptyMessageDelayed(3,100);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception onClickVolume: " + e);
            e.printStackTrace();
            myApplication.stopPlayer();
            e.printStackTrace();
        }
        ShowInterstitialAds.getInstance().showInterstitial(false);
    }

    /**
     * Created without a looper, so it runs on the thread that creates the activity, the UI thread.
     * Its message code is a page index times 100.
     */
    private Handler updateFavImage = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {

            try{
                // msg.what / 100 gives back the page, so 300 selects page 3, and that page's quote
                // decides the star.
                favImage.setImageResource(!myApplication.isFavItem.contains(getQuotesPos(quotes_index[msg.what/100])) ?
                        R.drawable.favorites_unselected:R.drawable.favorites_selected);
                // The last page shows the month name and day of the first entry. Other pages show
                // diffDays minus the day offset, so 10 minus 2 shows "8".
                tx_view.setText(selectedPage+1==noOfQuotes_to_show ? ""+months[myApplication.item_month[0]]+" "+myApplication.item_day[0] :
                        (diffDays-showRemainingQuotes)+"");
            }catch (Exception e){
                Log.e(TAG,"updateFavImage Exception: "+e);
                e.printStackTrace();
            }
        }
    };

    /**
     * Finds the header views, gives the pager a new adapter and opens it on the last page. It then
     * wires the page listener and the slide menu entries.
     */
    private void initializedUIComponents()
    {
        try{
            // The swipe baseline goes back to the page count whenever the pager is rebuilt.
            tmpPosition = noOfQuotes_to_show;
            favImage=(ImageButton) findViewById(R.id.start_logo);

            tx_view=(TextView)findViewById(R.id.date);
            tx_view.setTypeface(tf_italic);

            TextView top_title=(TextView)findViewById(R.id.top_title);
            top_title.setTypeface(tf_regu);
            top_title.setText(myApplication.getTop_title());
            if(viewPager==null)
                viewPager = (ViewPager) findViewById(R.id.viewPager);

            MyPagerAdapter mAdapter= new MyPagerAdapter();
            mAdapter.setContext(DailyActivity.this);
            viewPager.setAdapter(mAdapter);
            // The page count is one past the last index, and the pager clamps it, so the pager
            // lands on the last page.
            viewPager.setCurrentItem(noOfQuotes_to_show);
            viewPager.destroyDrawingCache();

            // With no quotes there is no page to read a star for, so the refresh is skipped.
            if(quotes_index.length>0)
                updateFavImage.sendEmptyMessage(selectedPage * 100);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                // Keeps the latest scroll state, so onPageSelected can tell a finished swipe from
                // a selection made in code.
                int viewState=ViewPager.SCROLL_STATE_IDLE;
                @Override
                public void onPageSelected(int position)
                {
                    selectedPage = position;
                    // The offset changes only when the selection follows a settling state, that is,
                    // a real swipe. Swiping left adds one day, swiping right removes one, and
                    // reselecting the same page changes nothing.
                    if (viewState == ViewPager.SCROLL_STATE_SETTLING)
                    {
                        viewState = ViewPager.SCROLL_STATE_IDLE;
                        // For example, with tmpPosition 5, settling on page 4 raises
                        // showRemainingQuotes to 1, and settling back on 5 lowers it to 0.
                        if (position < tmpPosition)
                            showRemainingQuotes ++;
                        else if(tmpPosition != position)
                            showRemainingQuotes --;
                        tmpPosition = position;
                    }
                    updateFavImage.sendEmptyMessage(selectedPage * 100);
                }

                @Override
                public void onPageScrollStateChanged(int state) {viewState=state;}

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            });

            findViewById(R.id.layout_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowInterstitialAds.getInstance().showInterstitial(false);
                    closeSlideMenu();
                }
            });
            findViewById(R.id.layout_favtItem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    isSlideMenuOpen = false;
                    // With no favorites, an info message appears instead of the favorites screen.
                    if(myApplication.isFavItem.size()==0) {
                        closeSlideMenu();
                        myApplication.displayFavtInfo(false, DailyActivity.this,DailyActivity.this);
                    }
                    else
                    {
                        // Set before the screen starts, so the onPause and onUserLeaveHint this
                        // causes both see it.
                        isFavActivtyCalled = true;
                        myApplication.readFavtItem();
                        Intent favIntent = new Intent(DailyActivity.this, MyFavoriteActivity.class);
                        startActivity(favIntent);
                        ShowInterstitialAds.getInstance().showInterstitial(!myApplication.isShowAdAtSplash());
                    }
                }
            });
            findViewById(R.id.layout_rateApp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    closeSlideMenu();
                    myApplication= MyApplication.getInstance();
                    myApplication.displayDialog(DailyActivity.this);
                    ShowInterstitialAds.getInstance().showInterstitial(false);
                }
            });

            findViewById(R.id.layout_TuneItem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tune screen needs either a network or tune info that is already loaded;
                    // only when both are missing does the dialog appear.
                    if(!myApplication.isNetworkAvailable() && mUtilityTune.mTuneInfo.size()<=0)
                        myApplication.displayNoNetworkDialog(DailyActivity.this);
                    else
                    {
                        closeSlideMenu();
                        Intent tuneIntent = new Intent(DailyActivity.this, TuneActivity.class);
                        startActivity(tuneIntent);
                        // The preference defaults to 1, so the interstitial is requested only when
                        // the stored value is above 2.
                        if(myApplication.getSharedPreferences().getInt("isShowFulScreenAd",1)>2)
                            ShowInterstitialAds.getInstance().showInterstitial(true);
                    }
                }
            });

        }catch(Exception e){
            myApplication.displayToast(this, "initializedUICOmponents: "+e, 0);
            Log.e(TAG, "Excet initializedUI: "+e);
            e.printStackTrace();
        }
    }

    /**
     * If starting the slide-out fails, the catch rebuilds the menu views and plays the animation
     * on them.
     */
    private void closeSlideMenu()
    {
        Animation rightSwipe=null;
        try
        {
            isSlideMenuOpen=false;
            rightSwipe = AnimationUtils.loadAnimation(DailyActivity.this, R.anim.right_to_left);
            img_animation.startAnimation(rightSwipe);
            // Message 0 hides the menu 200 ms later, after the slide-out has played.
            mHandler.sendEmptyMessageDelayed(0,200);
        }catch (Exception e){
            layout_scroll=(ScrollView)findViewById(R.id.layout_scroll);
            slideMenuDisplay();
            img_animation.startAnimation(rightSwipe);
            layout_scroll.setVerticalScrollBarEnabled(false);
            Log.e(TAG, "closeSlideMenu Exception:"+e);
            e.printStackTrace();
        }
    }

    /* Closes an open slide or share menu when the page is touched */
    private class OnTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // An open share list is handled first. Otherwise the slide menu is rebuilt if missing,
            // slid out and hidden through message 0.
            if(isSlideMenuOpen || isShareMenuOpen)
            {
                try {
                    isSlideMenuOpen=false;
                    Animation rightSwipe = AnimationUtils.loadAnimation(DailyActivity.this, R.anim.right_to_left);
                    if(isShareMenuOpen)
                    {
                        mHandler.sendEmptyMessageDelayed(4, 200);
                        share_itemList.startAnimation(rightSwipe);
                    }
                    else
                    {
                        layout_scroll=(ScrollView)findViewById(R.id.layout_scroll);
                        if(img_animation==null)
                            slideMenuDisplay();
                        img_animation.startAnimation(rightSwipe);
                        layout_scroll.setVerticalScrollBarEnabled(false);
                        mHandler.sendEmptyMessageDelayed(0,200);
                    }
                    isShareMenuOpen=false;
                }
                catch (Exception e)
                {
                    Log.e(TAG, "OnTouchListener Exception: "+e);
                    e.printStackTrace();
                }
            }
            // Returning false leaves the touch unconsumed, so the pager still receives it and can
            // swipe.
            return false;
        }
    }

    /**
     * Static, with a weak reference, so delayed messages cannot keep a finished activity in
     * memory; once the reference is cleared, messages are dropped. It runs on the background
     * looper, so view changes are posted with runOnUiThread.
     */
    private static class HandlerClass extends Handler
    {
        private final WeakReference<DailyActivity> mDailyActivity;

        HandlerClass(Looper looper,DailyActivity daily)
        {
            super(looper);
            this.mDailyActivity = new WeakReference<DailyActivity>(daily);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final DailyActivity mDailyActy = mDailyActivity.get();
            if(null != mDailyActy)
            {
                try {
                    switch (msg.what)
                    {
                        // Message 0 marks the slide menu closed and hides its views, building them
                        // first if they are missing.
                        case 0:
                            mDailyActy.isSlideMenuOpen=false;
                            if(mDailyActy.img_animation==null)
                                mDailyActy.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDailyActy.slideMenuDisplay();
                                    }
                                });
                            mDailyActy.layout_scroll=(ScrollView)mDailyActy.findViewById(R.id.layout_scroll);
                            mDailyActy.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDailyActy.layout_scroll.setVisibility(View.GONE);
                                    if(mDailyActy.img_animation!=null)
                                        mDailyActy.img_animation.setVisibility(View.GONE);
                                }
                            });
                            break;
                        case 1:
                            mDailyActy.rightSwipe = AnimationUtils.loadAnimation(mDailyActy, R.anim.left_to_right);
                            // Message 1 opens the slide menu, rebuilding it when it is missing or
                            // empty. Both runnables enter the UI queue in order, so the rebuild
                            // finishes before the animation starts.
                            if(mDailyActy.img_animation==null || mDailyActy.listIds.getChildCount()==0)
                            {
                                mDailyActy.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDailyActy.img_animation=null;
                                        mDailyActy.slideMenuDisplay();
                                    }
                                });
                            }
                            mDailyActy.layout_scroll=(ScrollView)mDailyActy.findViewById(R.id.layout_scroll);
                            // Scrollbars come back through message 5 after 250 ms, once the
                            // slide-in has run.
                            mDailyActy.mHandler.sendEmptyMessageDelayed(5,250);
                            mDailyActy.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDailyActy.img_animation.startAnimation(mDailyActy.rightSwipe);
                                    mDailyActy.layout_scroll.setVerticalScrollBarEnabled(false);
                                    mDailyActy.img_animation.setVisibility(View.VISIBLE);
                                    mDailyActy.layout_scroll.setVisibility(View.VISIBLE);
                                }
                            });
                            mDailyActy.isSlideMenuOpen=true;
                            break;
                        // Message 2 removes the banner for subscribed users and resumes or creates
                        // it for others. It then queues message 8 to start music and registers the
                        // phone call listener.
                        case 2:
                            mDailyActy.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mDailyActy.myApplication.getSharedPreferences().getBoolean("IsSubscriptionDone",false))
                                    {
                                        if(mDailyActy.adView!=null) {
                                            mDailyActy.adView.destroy();
                                            mDailyActy.adView.setVisibility(View.GONE);
                                        }
                                    }else{
                                        if(mDailyActy.adView!=null)
                                            mDailyActy.adView.resume();
                                        else
                                            mDailyActy.displayAd();
                                    }
                            }});
                            mDailyActy.mHandler.sendEmptyMessageDelayed(8, 1);
                            HandlePhoneCall.getInstance().registerListener(mDailyActy, mDailyActy);
                            break;
                        // Message 3 stops the music player.
                        case 3:
                            mDailyActy.myApplication.stopPlayer();
                            break;
                        // Message 4 hides the share list and clears its flag, but only if the list
                        // has been looked up.
                        case 4:
                            if(mDailyActy.share_itemList!=null)
                            {
                                mDailyActy.isShareMenuOpen=false;
                                mDailyActy.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDailyActy.share_itemList.setVisibility(View.GONE);
                                    }
                                });
                            }
                            break;
                        // Message 5 turns the menu's vertical scrollbar back on.
                        case 5:
                            mDailyActy.layout_scroll = (ScrollView) mDailyActy.findViewById(R.id.layout_scroll);
                            mDailyActy.layout_scroll.setVerticalScrollBarEnabled(true);
                            break;
                        // Message 6 builds the slide menu views on the UI thread.
                        case 6:
                            try{
                                mDailyActy.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDailyActy.slideMenuDisplay();
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        // Message 7 writes the in-memory favorites to storage.
                        case 7:
                            mDailyActy.myApplication = MyApplication.getInstance();
                            mDailyActy.myApplication.writeFavItem();
                            break;
                        // Message 8 starts the music and hands it the volume button.
                        case 8:
                            mDailyActy.myApplication.playMusic(mDailyActy, mDailyActy.volume_btn);
                            break;
                    }
                } catch (Exception e) {
                    Log.d(mDailyActy.TAG, "Exception: "+e);
                    e.printStackTrace();
                }
            }
        }
    }
}
