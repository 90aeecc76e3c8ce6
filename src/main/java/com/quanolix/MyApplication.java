/*
 * Keeps the app's settings and shared helpers in one object that lives for the whole process. Most
 * settings are read from a single SharedPreferences file named after the app label, and setters
 * write them back through one cached editor with commit. onCreate works out February's length,
 * stores a default reminder time if none exists, saves the instance and screen metrics, then
 * schedules the daily broadcast alarm from that time. Favorites (JSON), a category map (Java
 * serialization plus Base64), bitmap files, dialogs, a progress dialog and the looping background
 * MediaPlayer are also handled here. readFavtItem needs total_record set first, and scaleBitmap
 * needs onCreate to have filled the screen metrics.
 */
package com.quanolix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quanolix.tune.TuneActivity;
import com.quanolix.tune.UtilityTune;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class MyApplication extends Application {

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getName();
    private DisplayMetrics displayMetrics;
    /**
     * Assigned in onCreate and handed out by getInstance.
     */
    private static MyApplication instance;
    private int app_icon;
    private int music_raw;
    private boolean isNotification,isMusicneed;
    private int arrow_left_image=0;
    private int arrow_right_image=0;
    private boolean isHasCategory;
    private String about_master;
    private String mastername;
    private String masterImgNames;
    private String rateGooglePlay_msg;
    private String share_msg;
    private String dataBaseName;
    private String alaramTime_str,in_app_productsId,in_app_billPublicKey;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Set once in onCreate to 29 or 28, from the current year when the process starts.
     */
    public static int leapYear_noOfFeb;
    public int[] item_month;
    public String[] item_day;
    public ArrayList<String> item_cats=new ArrayList<>();
    private String adAppId ="";
    private String adUnitId ="";
    private int notification_type;
    /**
     * Used as the modulus in readFavtItem, so it must be non-zero before favorites are read.
     */
    public int total_record;
    private String applicationName ="";
    private String dataBaseName_db="";
    /**
     * Holds hour, minute and a marker; setAlarm overwrites it with the stored time split on ':',
     * and only the first two parts are used.
     */
    public String[] arrayOfTime = {"8","31","AM"};
    private boolean isShowAdAtSplash;
    public static ArrayList<String> item_details=new ArrayList<>();
    private String top_title=null;
    /**
     * List positions of favorite items, filled by readFavtItem and saved in list order by
     * writeFavItem.
     */
    public ArrayList<Integer> isFavItem = new ArrayList<>();
    public String txt_notification = "Words of wisdom for today are...";
    String no_favt_item = "Currently there are no favorites. Add a quote to Favorites.";
    private String dbPath =null;
    protected String mCopyClipboard = "Quote successfully copied to clipboard";
    /**
     * Parallel to mShareOptionIcon, so index i in one array goes with index i in the other; both
     * have four entries.
     */
    protected String[] mShareOptions = { "Share on WhatsApp", "Share on Facebook",
            "Share on Others", "Copy to Clipboard"};
    protected int[] mShareOptionIcon = { R.drawable.watsapp,
            R.drawable.facebook, R.drawable.share_others,
            R.drawable.copy_clipboard };
    String fbAppId;
    /**
     * Cache for getHashMap. storeMapData writes only the preference and not this field, so a map
     * that is already loaded here stays as it was.
     */
    public HashMap<String,String> hashMap = null;
    /**
     * Only the dialog most recently opened by progressBar is kept for cancelProgressBar.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * null means nothing is playing; playMusic creates a player only while this is null, and
     * stopPlayer sets it back to null.
     */
    public MediaPlayer myMediaPlayer = null;

    /**
     * Returns the object stored by onCreate. If onCreate has not run yet, it builds one with the
     * constructor instead of the instance the system created.
     */
    public static MyApplication getInstance(){
        if(instance == null){
            instance = new MyApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Gregorian rule: a year divisible by 400, or divisible by 4 but not by 100, gives
            // February 29 days.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            if((year%400==0)||((year%4==0)&&(year%100!=0))){
                leapYear_noOfFeb = 29;
            }else{
                leapYear_noOfFeb = 28;
            }
            // The return value is discarded; the call refreshes the mastername field from
            // preferences and opens the preferences file early.
            getMastername();
            // Stores the default "8:31:AM" only when no time is saved yet, so a time the user
            // chose survives restarts and setAlarm always has something to parse.
            if(getAlaramTime_str().length()==0){
                this.setAlaramTime_str(arrayOfTime[0]+":"+arrayOfTime[1]+":"+arrayOfTime[2]);
            }
            // Sits inside the try, so an exception in any step above skips it and leaves instance
            // unset.
            instance=this;
            // getWidthScreen and scaleBitmap read widthPixels from these metrics, so they depend
            // on this block having run.
            if(displayMetrics==null){
                displayMetrics = new DisplayMetrics();
                final WindowManager wm = (WindowManager) this.getSystemService(
                        Context.WINDOW_SERVICE);
                if (wm != null) {
                    wm.getDefaultDisplay().getMetrics(displayMetrics);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the alarm is scheduled even when a step above failed; setAlarm
        // catches its own errors.
        setAlarm(this);
    }

    /**
     * Uses the stored dataBaseName_db when it is not blank, otherwise the app name. For example,
     * "quotes" gives "quotes.sqlite" and the label "My App" gives "My_App.sqlite". Only the blank
     * test uses trim; the stored value itself is used untrimmed.
     */
    public void setDataName(){
        if (getDataBaseName_db() != null && getDataBaseName_db().trim().length() >0)
            setDataBaseName(getDataBaseName_db() + ".sqlite");
        else
            setDataBaseName(getApplicationName() + ".sqlite");
    }

    /**
     * Reads the preference once and then serves the cached field; when nothing is stored the
     * default is "Master Say's".
     */
    public String getTop_title(){
        if(top_title==null){
            top_title = getSharedPreferences().getString("top_title" , "Master Say's");
        }
        return top_title;
    }

    /**
     * Commits to preferences before updating the cache, so the next process start sees the same
     * title.
     */
    public void setTop_title(String top_title) {
        this.getEditor().putString("top_title" , top_title);
        this.getEditor().commit();
        this.top_title = top_title;
    }

    /**
     * Cached after the first read. An unset value caches as "" and, being non-null, is never read
     * again until setDbPath replaces it.
     */
    public String getDbPath(){
        if(dbPath==null){
            dbPath = this.getSharedPreferences().getString("dbPath" , "");
        }
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        this.getEditor().putString("dbPath" , dbPath);
        this.getEditor().commit();
        this.dbPath = dbPath;
    }

    /**
     * Defaults to true when nothing is stored.
     */
    public boolean isShowAdAtSplash() {
        return this.getSharedPreferences().getBoolean("showAdAtSplash",true);
    }

    public void setShowAdAtSplash(boolean showAdAtSplash) {
        this.getEditor().putBoolean("showAdAtSplash",showAdAtSplash);
        this.getEditor().commit();
    }

    public String getDBFilePath(){
        return this.getSharedPreferences().getString("DBFilePath","");
    }

    public void setDBFilePath(String DBFilePath){
        this.getEditor().putString("DBFilePath",DBFilePath);
        this.getEditor().commit();
    }

    /**
     * This getter and the plain getters after it re-read the preference on every call, so their
     * fields only hold the last value seen. A missing int reads as 0, a missing boolean as the
     * given default and a missing string as "". Setters put the value on the shared editor and
     * commit synchronously.
     */
    public int getApp_icon() {
        app_icon = this.getSharedPreferences().getInt("app_icon", 0);
        return app_icon;
    }

    public void setApp_icon(int app_icon) {
        this.getEditor().putInt("app_icon", app_icon);
        this.getEditor().commit();
        this.app_icon = app_icon;
    }

    public int getMusic_raw() {
        music_raw = this.getSharedPreferences().getInt("music_raw", 0);
        return music_raw;
    }

    public void setMusic_raw(int music_raw) {
        this.getEditor().putInt("music_raw", music_raw);
        this.getEditor().commit();
        this.music_raw = music_raw;
    }

    public boolean isNotification() {
        isNotification = this.getSharedPreferences().getBoolean("isNotification",true);
        return isNotification;
    }

    public void setNotification(boolean notification) {
        this.getEditor().putBoolean("isNotification",notification);
        this.getEditor().commit();
        isNotification = notification;
    }

    public boolean isMusicNeed() {
        isMusicneed = this.getSharedPreferences().getBoolean("isMusicneed",false);
        return isMusicneed;
    }

    public void setMusicNeed(boolean isMusicneed) {
        this.getEditor().putBoolean("isMusicneed",isMusicneed);
        this.getEditor().commit();
        this.isMusicneed = isMusicneed;
    }

    /**
     * Only a non-zero value is cached, so while the stored value is 0 (unset) every call reads
     * preferences again. The key is "arrow_left_bitmap", and the setter uses the same key.
     */
    public int getArrow_left_image() {
        if(arrow_left_image ==0) {
            arrow_left_image = this.getSharedPreferences().getInt("arrow_left_bitmap", 0);
        }
        return arrow_left_image;
    }

    public void setArrow_left_image(int arrow_image) {
        this.getEditor().putInt("arrow_left_bitmap", arrow_image);
        this.getEditor().commit();
        arrow_left_image = arrow_image;
    }

    /**
     * Same caching rule as the left arrow, under the key "arrow_right_image".
     */
    public int getArrow_right_image() {
        if(arrow_right_image==0){
            arrow_right_image = this.getSharedPreferences().getInt("arrow_right_image", 0);
        }
        return arrow_right_image;
    }

    public void setArrow_right_image(int arrow_right_image) {
        this.getEditor().putInt("arrow_right_image", arrow_right_image);
        this.getEditor().commit();
        this.arrow_right_image = arrow_right_image;
    }

    public boolean isHasCategory() {
        isHasCategory = this.getSharedPreferences().getBoolean("isHasCategory",false);
        return isHasCategory;
    }

    public void setHasCategory(boolean hasCategory) {
        this.getEditor().putBoolean("isHasCategory",hasCategory);
        this.getEditor().commit();
        isHasCategory = hasCategory;
    }

    public boolean isStory() {
        return this.getSharedPreferences().getBoolean("isStory",false);
    }

    public void setStory(boolean isStory) {
        this.getEditor().putBoolean("isStory",isStory);
        this.getEditor().commit();
    }

    public String getAbout_master() {
        about_master = this.getSharedPreferences().getString("about_master","");
        return about_master;
    }

    public void setAbout_master(String about_master) {
        this.getEditor().putString("about_master", about_master);
        this.getEditor().commit();
        this.about_master = about_master;
    }

    public String getMastername() {
        mastername = this.getSharedPreferences().getString("mastername","");
        return mastername;
    }

    public void setMastername(String mastername) {
        this.getEditor().putString("mastername", mastername);
        this.getEditor().commit();
        this.mastername = mastername;
    }

    public String getMasterImgNames() {
        masterImgNames = this.getSharedPreferences().getString("masterImgNames","");
        return masterImgNames;
    }

    public void setMasterImgNames(String masterImgNames) {
        this.getEditor().putString("masterImgNames", masterImgNames);
        this.getEditor().commit();
        this.masterImgNames = masterImgNames;
    }

    public String getRateGooglePlay_msg(){
        rateGooglePlay_msg = this.getSharedPreferences().getString("rateGooglePlay_msg","");
        return rateGooglePlay_msg;
    }

    public void setRateGooglePlay_msg(String ratemsg){
        this.getEditor().putString("rateGooglePlay_msg",ratemsg);
        this.getEditor().commit();
        this.rateGooglePlay_msg = ratemsg;
    }

    public String getShare_msg() {
        share_msg = this.getSharedPreferences().getString("share_msg","");
        return share_msg;
    }

    public void setShare_msg(String share_msg) {
        this.getEditor().putString("share_msg", share_msg);
        this.getEditor().commit();
        this.share_msg = share_msg;
    }

    public String getDataBaseName() {
        dataBaseName = this.getSharedPreferences().getString("dataBaseName","");
        return dataBaseName;
    }

    /**
     * Private; the only caller here is setDataName, which builds the ".sqlite" name.
     */
    private void setDataBaseName(String dataBaseName) {
        this.getEditor().putString("dataBaseName", dataBaseName);
        this.getEditor().commit();
        this.dataBaseName = dataBaseName;
    }

    public String getDataBaseName_db() {
        dataBaseName_db = this.getSharedPreferences().getString("dataBaseName_db","");
        return dataBaseName_db;
    }

    public void setDataBaseName_db(String dataBaseName_db) {
        this.getEditor().putString("dataBaseName_db", dataBaseName_db);
        this.getEditor().commit();
        this.dataBaseName_db = dataBaseName_db;
    }

    public String getAdUnitId() {
        adUnitId = this.getSharedPreferences().getString("adUnitId","");
        return adUnitId;
    }

    public void setAdUnitId(String adId) {
        this.getEditor().putString("adUnitId",adId);
        this.getEditor().commit();
        this.adUnitId = adId;
    }

    /**
     * Reads the "InterstitialAdsId" key but stores the result in the adUnitId field. getAdUnitId
     * always re-reads its own key, so it still returns the banner id.
     */
    public String getInterstitialAdsId() {
       adUnitId = this.getSharedPreferences().getString("InterstitialAdsId","");
        return adUnitId;
    }

    public void setInterstitalAdsId(String adId){
        this.getEditor().putString("InterstitialAdsId",adId);
        this.getEditor().commit();
        this.adUnitId = adId;
    }

    public String getAdAppId() {
        adAppId = this.getSharedPreferences().getString("adAppId","ca-app-pub-3940256099942544~3347511713");
        return adAppId;
    }

    public void setAdAppId(String adAppId) {
        this.getEditor().putString("adAppId",adAppId);
        this.getEditor().commit();
        this.adAppId = adAppId;
    }

    /**
     * Writes the "RewadredAdUnitId" key and also overwrites the adUnitId field; the next
     * getAdUnitId call replaces that field from its own key.
     */
    public void setRewadredAdUnitId(String adId) {
        this.getEditor().putString("RewadredAdUnitId",adId);
        this.getEditor().commit();
        this.adUnitId = adId;
    }

    /**
     * Returns 0 when no update time has been stored.
     */
    public long getDailyUpdateTime() {
        return this.getSharedPreferences().getLong("DailyUpdateTime", 0);
    }

    public void setDailyUpdateTime(long dailyUpdateTime) {
        this.getEditor().putLong("DailyUpdateTime", dailyUpdateTime);
        this.getEditor().commit();
    }

    /**
     * Stored as "hour:minute:marker", as parsed by setAlarm; it is empty until onCreate seeds the
     * default.
     */
    public String getAlaramTime_str() {
        alaramTime_str = this.getSharedPreferences().getString("alaramTime_str","");
        return alaramTime_str;
    }

    public void setAlaramTime_str(String alaramTime_str) {
        this.getEditor().putString("alaramTime_str", alaramTime_str);
        this.getEditor().commit();
        this.alaramTime_str = alaramTime_str;
    }

    public void setFBAppID(String fbAppId) {
        this.getEditor().putString("fbAppId",fbAppId);
        this.getEditor().commit();
    }

    public String getFBAppID(){
        fbAppId = this.getSharedPreferences().getString("fbAppId","YOUR_FACEBOOK_APP_ID");
        return fbAppId;
    }

    public String getIn_app_productsId() {
        in_app_productsId = this.getSharedPreferences().getString("in_app_productsId","");
        return in_app_productsId;
    }

    public void setIn_app_productsId(String in_app_productsId) {
        this.getEditor().putString("in_app_productsId", in_app_productsId);
        this.getEditor().commit();
        this.in_app_productsId = in_app_productsId;
    }

    public String getIn_app_billPublicKey() {
        in_app_billPublicKey = this.getSharedPreferences().getString("in_app_billPublicKey","");
        return in_app_billPublicKey;
    }

    public void setIn_app_billPublicKey(String in_app_billPublicKey) {
        this.getEditor().putString("in_app_billPublicKey", in_app_billPublicKey);
        this.getEditor().commit();
        this.in_app_billPublicKey = in_app_billPublicKey;
    }

    /**
     * Opened lazily in private mode. The file name comes from getApplicationName, so a changed app
     * label leads to a different file, where earlier values are not found.
     */
    public SharedPreferences getSharedPreferences(){
        if(this.sharedPreferences==null){
            this.sharedPreferences = getApplicationContext().getSharedPreferences(getApplicationName(), Context.MODE_PRIVATE);
        }
        return this.sharedPreferences;
    }

    /**
     * One editor is shared by every setter that uses it, so each commit also writes any pending
     * puts made earlier through this editor. writeFavItem and storeMapData use their own editors
     * instead.
     */
    public SharedPreferences.Editor getEditor(){
        if(editor==null){
            this.editor=this.getSharedPreferences().edit();
        }
        return editor;
    }

    /**
     * A position of 0 gives a long toast in the exact center; any other value gives a short toast
     * moved 200 pixels down from center.
     */
    public void displayToast(Context context, String msg, int toastposition) {
        if (toastposition == 0) {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 200);
            toast.show();
        }
    }

    /**
     * An empty field means "not computed yet", so the label lookup runs once and is then cached.
     * Spaces become underscores, for example "Daily Quotes" becomes "Daily_Quotes". If the package
     * lookup fails, the name is "(unknown)".
     */
    public String getApplicationName(){
        if (this.applicationName !=null && this.applicationName.length()==0){
            Context context = getApplicationContext();
            ApplicationInfo applicationInfo = null;
            PackageManager packageManager = context.getPackageManager();
            try {
                applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException ignored) {}
            applicationName =(String) ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
            applicationName=applicationName.replaceAll(" ","_");
            Log.e(TAG,"applicationName: "+applicationName);
        }
        return applicationName;
    }

    @SuppressWarnings("deprecation")
    public void setAlarm(Context context) {
        try {
            // The same target, action "AlarmRepeat" and request code 1 produce a matching
            // PendingIntent on every call, so calling again replaces the earlier alarm instead of
            // adding a second one.
            Intent intent = new Intent(getBaseContext(), RecieveBroastCast.class);
            intent.setAction("AlarmRepeat");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);

            Calendar calendar = Calendar.getInstance();
            Calendar currentTime = Calendar.getInstance();
            // Any parse failure, such as a part that is not a number, is caught below and logged,
            // and no alarm is set.
            arrayOfTime = getAlaramTime_str().split(":");
            // HOUR_OF_DAY is the 24-hour field, so "8:31:AM" fires at 08:31 and the AM part is
            // ignored.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arrayOfTime[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(arrayOfTime[1]));
            calendar.set(Calendar.SECOND, 0);

            long fireTime = calendar.getTimeInMillis();
            // A time already past today moves to tomorrow. With "8:31" and a current time of
            // 10:00, the first alarm is tomorrow at 08:31:00.
            if (fireTime < currentTime.getTimeInMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                fireTime = calendar.getTimeInMillis();
            }

            // From KitKat on, the alarm repeats roughly once a day from the computed time; on
            // older versions one exact alarm is set for that time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                long alarmInterval = AlarmManager.INTERVAL_DAY;
                if (alarmManager != null) {
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmInterval, pendingIntent);
                }
            } else {
                if (alarmManager != null) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime, pendingIntent);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception setAlarm" + e);
            e.printStackTrace();
        }
    }

    public void readFavtItem() {
        try {
            // Loads only while the list is empty. Once favorites are in memory, stored data is not
            // read again, and the in-memory list is what writeFavItem saves.
            if(isFavItem.size()==0) {
                JSONArray favtItem = new JSONArray(this.getSharedPreferences().getString("favtItem","[]"));
                int length = favtItem.length();
                isFavItem = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    // Each stored index is reduced modulo total_record; for example 105 with 100
                    // records becomes 5. If total_record is still 0, the division throws, and the
                    // catch below shows the error toast.
                    isFavItem.add(favtItem.getInt(i)%total_record);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Favorite is not reading:" + e, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Saves the list in order as a JSON array string such as "[3,17]" under "favtItem". apply
     * writes asynchronously, unlike the committing setters.
     */
    public void writeFavItem() {
        try {
            JSONArray favtItem = new JSONArray();
            int size = isFavItem.size();
            for (int i = 0; i < size; i++) {
                int pos = isFavItem.get(i);
                favtItem.put(pos);
            }
            SharedPreferences.Editor sEditor = this.getSharedPreferences().edit();
            sEditor.putString("favtItem", favtItem.toString());
            sEditor.apply();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Favorite is not writing:" + e, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Written in PNG at quality 100 to app-private storage with MODE_PRIVATE, which replaces any
     * existing file of that name.
     */
    public void writeBitmapToMemory(String internalFileName, Bitmap bitmap) {
        try {
            FileOutputStream fos = getApplicationContext().openFileOutput(internalFileName, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException writeBitmapToMemory: " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "IOException writeBitmapToMemory: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file does not exist or BitmapFactory cannot decode it;
     * try-with-resources closes the stream in both cases.
     */
    public Bitmap readBitmapFromMemory(String internalFileName) {
        Bitmap bitmap = null;
        File file = this.getFileStreamPath(internalFileName);
        try {
            if (file!=null && file.exists()) {
                try (FileInputStream stream = new FileInputStream(file)) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Shows the stored rate message. Yes opens the store page for this app's own package through a
     * market: URI, and No only closes the dialog.
     */
    public void displayDialog(final Context context){
        try {
            AlertDialog OptionDialog = new AlertDialog.Builder(context).setTitle("Alert")
                    .setMessage(getRateGooglePlay_msg())
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id="+context.getPackageName()));
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            if(!OptionDialog.isShowing()){
                OptionDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, so only Ok closes it. Ok also finishes the given activity when isFavt is
     * true. The dialog is built on context, which can differ from the activity that gets finished.
     */
    public void displayFavtInfo(final boolean isFavt,final Activity activity,Context context) {
        try {
            AlertDialog OptionDialog = new AlertDialog.Builder(context).setTitle("Alert")
                    .setMessage(no_favt_item).setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(isFavt){
                                activity.finish();
                            }
                        }
                    }).create();
            if (!OptionDialog.isShowing()) {
                OptionDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the map with Java object serialization, Base64-encodes the bytes with DEFAULT
     * flags (which adds line breaks) and stores the text under "cate_info" with apply. getHashMap
     * reverses these steps.
     */
    public void storeMapData(HashMap<String, String> hashMap){
        SharedPreferences.Editor editor=this.getSharedPreferences().edit();
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        ObjectOutputStream objectStream = null;
        try {
            objectStream = new ObjectOutputStream(byteStream);
            objectStream.writeObject(hashMap);
            byte[] bytes = byteStream.toByteArray();
            objectStream.close();
            byteStream.close();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Base64OutputStream b64 = new Base64OutputStream(baos, Base64.DEFAULT);
            b64.write(bytes);
            b64.close();
            baos.close();
            // Base64 output is plain ASCII, so turning it into a String with the default charset
            // keeps it intact for decoding.
            String temp = new String(baos.toByteArray());
            editor.putString("cate_info",temp);
            editor.apply();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes "cate_info" with Base64 and Java deserialization and caches the map on success. If
     * nothing is stored, the default "{}" is not valid Base64, so the stream cannot be opened and
     * null is returned; a failed read leaves the cache null, so the next call tries again.
     */
    public HashMap<String, String> getHashMap(){
        if(hashMap==null){
            String share = this.getSharedPreferences().getString("cate_info", "{}");
            byte[] bytes = share.getBytes();
            // Only an empty stored string reaches this point, and it gives null.
            if (bytes.length==0) {
                return null;
            }
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            Base64InputStream base64InputStream = new Base64InputStream(byteStream, Base64.DEFAULT);
            ObjectInputStream objectInputStream = null;
            try {
                objectInputStream = new ObjectInputStream(base64InputStream);
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (objectInputStream != null) {
                try {
                    // Unchecked cast: the stored object is assumed to be the HashMap of strings
                    // written by storeMapData.
                    hashMap = (HashMap<String, String>) objectInputStream.readObject();
                    objectInputStream.close();
                    base64InputStream.close();
                } catch (OptionalDataException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return hashMap;
    }

    /**
     * Indeterminate and not cancelable by back press or an outside touch, so it stays up until
     * cancelProgressBar is called.
     */
    public void progressBar(Context context, String msg) {
        mProgressDialog = ProgressDialog.show(context, "", msg, true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Can be called when no dialog is open. Errors from dismissing, for example after the window
     * has gone, are caught and printed.
     */
    public void cancelProgressBar(){
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Log file names use this pattern with Locale.US so the digits stay ASCII, for example
     * "quanolix_03-14-2024_09-05-00.txt".
     */
    static String FORMAT_FILENAME = "MM-dd-yyyy_HH-mm-ss";
    /**
     * Set by startADBLogging to the quanolixApps folder that holds the log files.
     */
    File appDirectory;
    /**
     * Clears logcat and writes the ongoing log to a timestamped file
     * in the quanolixApps folder on external storage.
     */
    public void startADBLogging() {
        // mkdir creates only the last folder level, directly under the external storage root.
        String quanoLixApps = Environment.getExternalStorageDirectory().getPath()+"/quanolixApps";
        File applicationDirectory = new File(quanoLixApps);
        if(applicationDirectory!=null && !applicationDirectory.exists()){
            applicationDirectory.mkdir();
        }
        appDirectory = new File(quanoLixApps);
        String FORMAT_FILE ="quanolix_"+new SimpleDateFormat(FORMAT_FILENAME, Locale.US)
                .format(new Date())+ ".txt";
        File logFile = new File(applicationDirectory, FORMAT_FILE);
        try {
            Runtime.getRuntime().exec("logcat -c");
            // The log file path is appended directly after "-f" in the command string.
            Runtime.getRuntime().exec("logcat -v time -f" + logFile);
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writable only when the state is fully mounted; read-only media count as readable in
     * isExternalStorageReadable but not here.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)){
            return true;
        }
        return false;
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Scales to the screen width and keeps the aspect ratio. A 400x300 bitmap on a 1080-pixel-wide
     * screen gives 1080 by 810 (300 × 2.7, truncated to int), with filtering on.
     */
    public Bitmap scaleBitmap(Bitmap bitmap){
        int screenWidth=getWidthScreen();
        int screenHeight=(int) (bitmap.getHeight()*((float)screenWidth/bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);
    }

    public int getWidthScreen(){
        return displayMetrics.widthPixels;
    }

    /**
     * True only when there is an active network that reports itself connected; false when the
     * service or the network is absent.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return (activeNetwork != null && activeNetwork.isConnected());
        }
        return false;
    }

    /**
     * Not cancelable; Ok is the only way to close it.
     */
    public void displayNoNetworkDialog(Context activity) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message ="We are not able to connect to Internet. " +
                            "Please make sure that you are connected and then try again";
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel finishes the activity only when it is a TuneActivity. Yes casts the activity to
     * TuneActivity and asks it to check and request permissions again, so callers must pass that
     * type.
     */
    public void dialogPermission(Context context,String permision,final Activity activity,boolean isgiven){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(permision);
            builder.setTitle("Permission Alert");
            builder.setCancelable(false);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(activity instanceof TuneActivity){
                        activity.finish();
                    }
                    dialog.cancel();
                }
            });
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((TuneActivity)activity).checkAndRequestPermissions(true);
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when music is enabled and no player exists, so repeated calls do not start a
     * second track. UtilityTune is set up with this context before reading the stored number for
     * today's weekday, and that number names both the folder and the file, for example 3 gives
     * ".../3/3.mp3". A missing or unplayable file falls back to the raw resource from
     * getMusic_raw. Playback loops, and the button shows the music-on icon.
     */
    public void playMusic(Context context,ImageButton music_button){
        try {
            if(isMusicNeed()) {
                if(myMediaPlayer==null) {
                    UtilityTune.getInstance().sharedpreferences(this);
                    int dayName_timing = UtilityTune.getInstance().readSharePreData(
                            "" + UtilityTune.getInstance().weekDayMaping.get(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
                    File file = new File(Environment.getExternalStorageDirectory() + UtilityTune.getInstance().folderName + "/" + dayName_timing, dayName_timing + ".mp3");
                    if (file.exists()) {
                        try {
                            myMediaPlayer = new MediaPlayer();
                            myMediaPlayer.setDataSource(file.getAbsolutePath());
                            myMediaPlayer.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The half-built player is released before it is replaced by the
                            // raw-resource player.
                            myMediaPlayer.release();
                            myMediaPlayer = MediaPlayer.create(context, getMusic_raw());
                        }
                    } else {
                        myMediaPlayer = MediaPlayer.create(context, getMusic_raw());
                    }
                    myMediaPlayer.start();
                    myMediaPlayer.setLooping(true);
                    music_button.setImageResource(R.drawable.music_yes_logo);
                }
            }
        }catch (Exception e){
            // Any failure, including one from the fallback player, is only logged, and the button
            // icon is left unchanged.
            Log.e(TAG,"playMusic Exception:"+e);
        }
    }

    /**
     * Normally pauses, stops, releases and clears the player. If one of those calls throws, the
     * finally block tries again to stop, reset and release whatever player is still held. After a
     * normal run the field is already null, so the finally block does nothing.
     */
    public void stopPlayer() {
        try {
            if (myMediaPlayer != null) {
                myMediaPlayer.pause();
                myMediaPlayer.stop();
                myMediaPlayer.release();
                myMediaPlayer = null;
                Log.e(TAG, "stopPlayer myMediaPlayer: null");
            }
        }catch (Exception e){
            Log.e(TAG,"stopPlayer: "+e);
        } finally {
            if (myMediaPlayer != null) {
                myMediaPlayer.stop();
                myMediaPlayer.reset();
                myMediaPlayer.release();
                myMediaPlayer = null;
                Log.e(TAG, "stopPlayer finally myMediaPlayer: null");
            }
        }
    }

    /**
     * Toggles playback: pauses a playing player and resumes a paused one; does nothing when no
     * player exists.
     */
    public void pauseStartPlayer(){
        if(myMediaPlayer!=null){
            if (myMediaPlayer.isPlaying()) {
                myMediaPlayer.pause();
            } else {
                myMediaPlayer.start();
            }
        }
    }
}
