/*
 * Sets up the shared main layout, fonts, ads, in-app purchase, a background service and a worker
 * thread that loads tune entries into UtilityTune. Its main computation is calculateDays:
 * readSharePre reads a "stamp|count" string from preferences and raises the count by one when
 * today's date is later than the stored stamp, then calculateDays turns that count into
 * quotes_index, the record indices to show. When the count comes back 0, a fallback derives one
 * from a start date three days back, minus a month-sized offset, and saves it. slideMenuDisplay
 * builds the slide menu on its first call and hides it on later calls while isSlideMenuOpen is
 * false.
 */
package com.quanolix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.adapter.ListAdapter;
import com.quanolix.moreapps.DownloadAppsInfo;
import com.quanolix.moreapps.Utility;
import com.quanolix.tune.UtilityTune;
import com.db.DataBaseHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BaseActivity extends Activity {
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    final String TAG = getClass().getName();
    AdView adView;
    MyApplication myApplication;
    public int diffDays;
    protected boolean isFavtWriteDone;
    ScrollView layout_scroll;
    int month;
    int[] quotes_index;
    int noOfQuotes_to_show;
    int year;
    DataBaseHelper database;
    ImageButton alarm_btn;
    ImageButton volume_btn;
    private String currentTimeStamp;
    String[] masterImgArray;
   private Utility mUtility;
    Calendar now;
    Typeface tf_bold;
    Typeface tf_italic;
    Typeface tf_regu;
    RelativeLayout img_animation;
    Date date;
    private SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private final String TIMESTAMP_DAYS = "timeStamp_days";
    int day;
    String[] months = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG",
            "SEP", "OCT", "NOV", "DEC" };

    /**
     * Index 0 is January, matching Calendar.MONTH; February's length is read from MyApplication
     * when the activity object is constructed.
     */
    int[] months_days = { 31, MyApplication.leapYear_noOfFeb, 31, 30, 31, 30,
            31, 31, 30, 31, 30, 31 };
    int selectedPage = -1;

    InAppPurchase inAppPurchase;
    boolean IsSubscriptionDone;
    private int start_day, start_month, start_year;

    // onSharing
    boolean isShared = false;
    MediaPlayer myMediaPlayer = null;
    ListAdapter adapter;

    // this value decide whether slide menu will come or not

    public boolean isSlideMenuOpen = false;
    public LinearLayout listIds;
    Animation rightSwipe;
    /**
     * Locale.US keeps the digits ASCII, so splitting on '.' yields year, month and day strings in
     * that order, with month and day zero-padded to two digits.
     */
    private final  SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.US);

    protected UtilityTune mUtilityTune;
    /**
     * Serves both as the loop condition and as the result of the last read; it starts true so the
     * worker enters its loop at least once.
     */
    boolean isReadingTuneInfo = true;
    int total_length;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which look into this layout.
        setContentView(R.layout.main);
        myApplication = MyApplication.getInstance();
        mUtility = Utility.getInstance();
        myApplication.setDataName();
        alarm_btn = (ImageButton) findViewById(R.id.alarm_logo);

        volume_btn = (ImageButton) findViewById(R.id.volume_logo);
        loadFont();
        listIds = (LinearLayout) findViewById(R.id.listIds);
        Intent intent = new Intent(BaseActivity.this, DownloadAppsInfo.class);
        // startService returns the started service's component, or null if none was found, and
        // that value is logged.
        ComponentName componentName = startService(intent);
        Log.d(TAG,"componentName: "+componentName);


        // TUNE
        mUtilityTune = UtilityTune.getInstance();
        // Runs before ads are initialised; the reading itself happens on a separate thread, so
        // onCreate does not wait for it.
        readTuneDetails();
        MobileAds.initialize(BaseActivity.this, myApplication.getAdAppId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The purchase helper is created once per activity instance; later onStart calls skip
            // this while the field is non-null.
            if (inAppPurchase == null) {
                inAppPurchase = InAppPurchase.getInstance();
                inAppPurchase.setContext(this);
                inAppPurchase.initiateInAppPurchase();
            }
        } catch (Exception e) {
            if (inAppPurchase != null) {
                inAppPurchase.initiateInAppPurchase();
            }
            // Cleared after a failure so the next onStart builds and initialises the helper again
            // from the start.
            inAppPurchase = null;
            e.printStackTrace();
        }
        // Interstitial ads are requested on every onStart, including when returning to the
        // activity.
        ShowInterstitialAds.getInstance().loadInterstitialAds();
    }

    private void readTuneDetails() {
        // Fresh empty lists are installed on the calling thread before the worker starts, so the
        // worker appends only to these.
        mUtilityTune.mTuneIcon = new ArrayList<Bitmap>();
        mUtilityTune.mTuneInfo = new ArrayList<String>();
        mUtilityTune.isUnLocked = new ArrayList<Boolean>();
        mUtilityTune.mediaPlayerStatus = new ArrayList<Integer>();
        mUtilityTune.mp3Status = new ArrayList<Integer>();

        Thread myThread = new Thread(new Runnable() {
            public void run() {
                // Starts at -1 so the first increment reads key "0".
                mUtilityTune.indexTuneCount = -1;
                while (isReadingTuneInfo) {
                    mUtilityTune.indexTuneCount++;
                    // Reads keys "0", "1", "2" and so on until a read returns false; each success
                    // appends one play icon and one unlock icon. With entries 0 to 2 present, it
                    // reads four times, indexTuneCount ends at 3, and each status list gets 3
                    // entries. Once false, the flag stays false, so a second call on the same
                    // instance reads nothing.
                    isReadingTuneInfo = mUtilityTune
                            .readDataFromStorage(""
                                    + mUtilityTune.indexTuneCount);
                    if (isReadingTuneInfo) {
                        mUtilityTune.mediaPlayerStatus.add(R.drawable.play);
                        mUtilityTune.mp3Status.add(R.drawable.unlock);
                    }
                }
            }
        });
        myThread.start();
    }


    protected void slideMenuDisplay() {
        try {
            // Only the first call builds the menu; img_animation being non-null marks it as
            // already built.
            if (img_animation == null) {
                 img_animation = (RelativeLayout) findViewById(R.id.anim_layout);
                try {
                    // Defaults to false; if reading fails, the field keeps its previous value and
                    // the error is shown in a toast.
                    IsSubscriptionDone = (myApplication.getSharedPreferences().getBoolean(
                            "IsSubscriptionDone", false));
                } catch (Exception e) {
                    myApplication.displayToast(BaseActivity.this, "IsSubscriptionDone: " + e, Toast.LENGTH_LONG);
                    e.printStackTrace();
                }
                RelativeLayout adfreeLayout = (RelativeLayout) findViewById(R.id.layout_adFree);

                // Subscribed users see neither the ad-free entry nor its divider line.
                if (IsSubscriptionDone) {
                    adfreeLayout.setVisibility(View.GONE);
                    findViewById(R.id.layout_adFree_line).setVisibility(View.GONE);
                }
                adfreeLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Log.e(TAG, "IsSubscriptionDone: " + IsSubscriptionDone);
                            // These flags are set before the purchase flow opens, whether or not
                            // the flow then starts.
                            isSlideMenuOpen = false;
                            isFavtWriteDone = true;
                            isShared = true;
                            inAppPurchase.setContext(BaseActivity.this);
                            if (!IsSubscriptionDone) {
                                if (inAppPurchase != null) {
                                    // Starts the subscription purchase for SKU_INFINITE with
                                    // request code 10101; the result goes to
                                    // mPurchaseFinishedListener.
                                    inAppPurchase.mHelper
                                            .launchSubscriptionPurchaseFlow(BaseActivity.this,
                                                    InAppPurchase.SKU_INFINITE, 10101,
                                                    inAppPurchase.mPurchaseFinishedListener, "");

                                }

                            }
                        } catch (Exception e) {
                            // Any failure while starting the flow re-runs the purchase setup.
                            inAppPurchase.initiateInAppPurchase();
                            e.printStackTrace();
                        }

                    }
                });
                // Old children are removed before mUtility.listView receives the container.
                listIds.removeAllViews();
                mUtility.listView(this,BaseActivity.this, null,listIds);
            } else if (isSlideMenuOpen == false) {
                // Checked for null because this class never assigns layout_scroll.
                if (layout_scroll != null) {
                    layout_scroll.setVisibility(View.GONE);
                }
                img_animation.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "slideMenuDisplay Exception: " + e);
            e.printStackTrace();
        }

    }

    // Loading first, second, third font
    private void loadFont() {
        try {
            // All three typefaces come from one asset. On failure the load is tried once more, and
            // any field not yet set stays null if the retry fails too.
            tf_bold = Typeface.createFromAsset(getAssets(), "myfont.ttf");
            tf_italic = Typeface.createFromAsset(getAssets(), "myfont.ttf");
            tf_regu = Typeface.createFromAsset(getAssets(), "myfont.ttf");
        } catch (Exception e) {
            Log.e(TAG, "loadFont Exception: " + e);
            e.printStackTrace();
            try {
                tf_bold = Typeface.createFromAsset(getAssets(), "myfont.ttf");
                tf_italic = Typeface.createFromAsset(getAssets(),
                        "myfont.ttf");
                tf_regu = Typeface.createFromAsset(getAssets(), "myfont.ttf");
            } catch (Exception e2) {
                Log.e(TAG, "loadFont Exception: " + e2);
                e2.printStackTrace();
            }
        }
    }

    // Read the share Pref and get the TimeStamp and index
    private int readSharePre(Context context, boolean isFromQuanoLix) {
        try {
            date = new Date();
            // The counter lives in MyApplication's preferences unless a database name is set, in
            // which case the context's "myPrefs" file is used instead.
            preferences = myApplication.getSharedPreferences();
            if (myApplication.getDataBaseName_db().length() > 0) {
                preferences = context.getSharedPreferences(
                        "myPrefs", MODE_PRIVATE);
            }

            // The day goes into item_day as a padded string such as "05"; the month is made
            // zero-based, so "03" becomes 2.
            currentTimeStamp = sdf.format(date.getTime());
            String[] dateTimeArr = currentTimeStamp.split("\\.");
            myApplication.item_day = new String[1];
            myApplication.item_month = new int[1];
            myApplication.item_day[0] = dateTimeArr[2];
            myApplication.item_month[0] = Integer.parseInt(dateTimeArr[1]) - 1;
            String strValue = preferences.getString(
                    TIMESTAMP_DAYS, "|");
            // The default "|" splits to an empty array because Java drops trailing empty strings,
            // so length 0 means nothing is stored yet, while "stamp|7" splits to ["stamp", "7"].
            String[] mDayValue = strValue.split("\\|");

            if (mDayValue.length == 0) {
                start_day = preferences.getInt("start_day", 0);
                start_month = preferences.getInt("start_month", 0);
                start_year = preferences.getInt("start_year", 0);
                // A start_day of 0 means no start date is saved: the count becomes 4 and is stored
                // with today's stamp. Otherwise diffDays keeps its field value, 0 on a first call,
                // which sends calculateDays into its fallback.
                if (start_day == 0) {
                    diffDays = 4;
                    saveData();
                }
            } else {

                // If the stored stamp equals today's, this count is returned unchanged.
                diffDays = Integer.parseInt(mDayValue[1]);
                if (!currentTimeStamp.equals(mDayValue[0])
                        && isFromQuanoLix) {
                    // The stored stamp is split into year, month and day strings to compare field
                    // by field.
                    String[] savedDateArran = mDayValue[0]
                            .split("\\.");
                    // Only the QuanoLix caller saves the increased count; other callers raise it
                    // for this call alone.
                    boolean isAdd = isIncreaseDay(dateTimeArr, savedDateArran);

                    if (isAdd) {
                        diffDays += 1;
                        saveData();
                    }

                } else if (!currentTimeStamp.equals(mDayValue[0])
                        && !isFromQuanoLix) {
                    String[] savedDateArran = mDayValue[0]
                            .split("\\.");
                    boolean isAdd = isIncreaseDay(dateTimeArr, savedDateArran);
                    if (isAdd) {
                        diffDays += 1;
                    }

                }

            }
            return diffDays;
        } catch (Exception e) {
            Log.e(TAG, "Exception saveData: " + e);
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Compares year, then month, then day as ints and returns true when today counts as later.
     * Examples: saved month 3 day 20 against today month 4 day 5 in the same year gives day 5 <
     * 20, but month 4 > 3, so true; a smaller year gives false. Any result adds only one, however
     * many days apart the dates are.
     */
    private boolean isIncreaseDay(String[] todaysDateTime,
                                  String[] savedDateArran) {
        boolean isAdd = false;
        if (Integer.parseInt(todaysDateTime[0]) < Integer
                .parseInt(savedDateArran[0])) {

        } else if (Integer.parseInt(todaysDateTime[1]) < Integer
                .parseInt(savedDateArran[1])) {
            if (Integer.parseInt(todaysDateTime[0]) > Integer
                    .parseInt(savedDateArran[0])) {
                isAdd = true;
            }
        } else if (Integer.parseInt(todaysDateTime[2]) < Integer
                .parseInt(savedDateArran[2])) {
            if (Integer.parseInt(todaysDateTime[1]) > Integer
                    .parseInt(savedDateArran[1]) || Integer.parseInt(todaysDateTime[0]) > Integer
                    .parseInt(savedDateArran[0]))
                isAdd = true;
        } else {
            isAdd = true;
        }
        return isAdd;
    }

    /**
     * Writes the "stamp|count" format that readSharePre parses; apply() stores it asynchronously.
     * Does nothing until readSharePre has set preferences.
     */
    private void saveData() {
        if (preferences != null) {
            editor = preferences.edit();
            editor.putString(TIMESTAMP_DAYS,
                    currentTimeStamp + "|" + diffDays);
            editor.apply();
        }
    }

    // searching days for quotes to show
    public void calculateDays(Context context, boolean isFromQuanoLix) {
        try {
            myApplication = MyApplication.getInstance();

            // A return of 0 comes from an exception in readSharePre, a stored count of 0, or the
            // no-stamp path when a start date already exists.
            diffDays = readSharePre(context,
                    isFromQuanoLix);

            if (diffDays == 0) {
                // method to set calendar date
                calender();
                Calendar savedCal = Calendar.getInstance();
                Calendar getCal = Calendar.getInstance();
                // Three days before today; this is 0 or negative in the first three days of a
                // month.
                int dayss = day - 3;
                printLog("prevDay", "" + dayss);

                // The start date is computed and saved only once; after that, the saved values are
                // reused.
                if (start_day == 0 && preferences != null) {
                    start_day = dayss;
                    start_month = month + 1;
                    start_year = year;
                    // For January of one fixed year, the start date rolls back to December of the
                    // year before.
                    if (start_year == 2013 && start_month == 1 && dayss <= 0) {
                        start_year = 2012;
                        start_month = 12;
                        start_day = months_days[month] + dayss;
                    } else if (dayss <= 0) {
                        // Example: on day 2 of month index 4, dayss is -1, so start_day =
                        // months_days[4] - 1 = 30 and start_month = 4.
                        start_day = months_days[month] + dayss;

                        start_month = month;


                    }
                    printLog("start_day,start_month,start_year ", start_day + ":"
                            + start_month + ":" + start_year);

                    // start_month holds month + 1 (or month after a rollover), and Calendar.set
                    // reads it as a zero-based month. Both calendars keep the current time of day,
                    // so only the date parts differ.
                    savedCal.set(start_year, start_month,
                            start_day);
                    editor = preferences.edit();
                    editor.putInt("start_day", start_day);
                    editor.putInt("start_month", start_month);
                    editor.putInt("start_year", start_year);
                    editor.apply();
                } else {
                    savedCal.set(start_year, start_month,
                            start_day);
                }
                printLog("day,month,year-: ",
                        day + ":" + month + ":" + year);
                getCal.set(year, month, day);
                double savedTime = savedCal.getTimeInMillis();

                int lastMonth = months_days[0];
                if (start_month == 2) {
                    lastMonth = 29;
                }
                // Moves the start back by lastMonth days: 31 (months_days[0]), or 29 when
                // start_month is 2.
                savedTime -= (86400000.99 * lastMonth);

                long currentTime = getCal.getTimeInMillis();
                // Whole days between the two instants, truncated by the cast: if savedCal were
                // exactly 3 days before getCal, subtracting 31 days would give 34.
                diffDays = (int) ((currentTime - savedTime) / (1000 * 60 * 60 * 24.000));


                // Any result below 1 becomes 7, and saveData stores it so the next readSharePre
                // finds a non-zero count.
                if (diffDays < 1)
                    diffDays = 7;
                saveData();
                printLog("diffDays : ", diffDays + "");
            }

            // With total_record 10 and diffDays 13, the indices run 3 through 9, then 0, 1, 2;
            // with diffDays 4 they are 0, 1, 2, 3.
            if (diffDays > myApplication.total_record) {
                noOfQuotes_to_show = myApplication.total_record;
                quotes_index = new int[noOfQuotes_to_show];
                for (int i = 0; i < noOfQuotes_to_show; i++) {
                    quotes_index[i] = (diffDays + i)
                            % myApplication.total_record;
                }
            } else {
                noOfQuotes_to_show = diffDays;
                quotes_index = new int[noOfQuotes_to_show];
                for (int i = 0; i < noOfQuotes_to_show; i++) {
                    quotes_index[i] = i;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception CalCulateDays: " + e);
            e.printStackTrace();
        }
    }

    void printLog(String sub, String msg) {
        Log.d(TAG, sub + ": " + msg);
    }

    // wraps the position into the range of stored records
    public int getQuotesPos(int checkPos) {
        // For example, 12 with 10 records gives 2; a negative input stays negative, and zero
        // records throws ArithmeticException.
        return checkPos % myApplication.total_record;
    }

    // reads today's year, month and day
    private void calender() {
        now = Calendar.getInstance();

        year = now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which matches the months_days indexing used in
        // calculateDays.
        month = now.get(Calendar.MONTH);
        day = now.get(Calendar.DAY_OF_MONTH);
        printLog("calender day:",day+"");
    }

}
