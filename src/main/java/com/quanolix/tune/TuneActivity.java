/*
 * Hosts a two-page tabbed screen: one page lists all downloaded tunes, the other is a seven-day
 * planner that maps each day to a tune index, with -1 meaning no tune. onCreate loads the planner
 * from preferences, checks storage permissions and starts the download service, then builds the
 * pager. The pager's fragments create the list adapters and store them back on this activity. A
 * broadcast receiver, registered in onResume and removed in onPause, refreshes those adapters when
 * the service reports new tunes. Planner edits made through showDialog change the in-memory list
 * and are written to preferences in onStop, while a ringtone request may detour through the system
 * write-settings screen and finish in onResume.
 */
package com.quanolix.tune;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanolix.MyApplication;
import com.quanolix.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TuneActivity extends AppCompatActivity {
    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private String TAG = getClass().getName();
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Titles are indexed by pager position; getPageTitle and createTabIcons both read entries 0
     * and 1.
     */
    private String[] tabTitles = new String[]{"All Tunes", "Tune Planner"};
    ViewPager mViewPager;
    private TabLayout tabLayout;
    private TunePlanAdapter mTunePlanAdapter;
    /**
     * Assigned by PlaceholderFragment when the first page builds its view and null until then,
     * which is why every use below checks for null first.
     */
    public TuneAllAdapter mTuneAllAdapter;
    private UtilityTune mUtilityTune;
    private UpdateTunesReceiver mUpdateTuneReceiver;
    private LayoutInflater inflater;
    private LinearLayout mainLayout;
    public ProgressBar progress_view;
    /**
     * Shared by both fragments: whichever page builds its view last leaves its own list here.
     */
    private ListView listView;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int PERMISSION_CODE_WRITE = 2;
    /**
     * Reset and then counted up for each missing storage permission on every
     * checkAndRequestPermissions call, so it ends between 0 and 2.
     */
    private int permissionCount;
    private MyApplication myApp;
    private AdView adView;
    /**
     * Placeholder images added by the fragments in the order their views were built; the receiver
     * hides entry 0 and showDialog hides entry 1. The list grows again each time a page rebuilds
     * its view.
     */
    private ArrayList<ImageView> defaultImage = new ArrayList<>();
    /**
     * Seven entries, one per day, each holding a tune index or -1 for no tune; an all -1 list
     * makes the planner page show its placeholder.
     */
    private ArrayList<Integer> arrayTunePlanner = new ArrayList<>();
    String permissionMsg = "To access DailyTunes, we will need to save tunes on your device. Would you like to provide permission to the app?";
    /**
     * Ringtone request saved while the user is sent to grant write-settings access; -1 in either
     * field means nothing is pending, and onResume replays the request.
     */
    private int selectedTone = -1;
    private int ringToneType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tune_main);

        inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The singleton's preferences must be set up before the planner entries are read below.
        mUtilityTune = UtilityTune.getInstance();
        mUtilityTune.sharedpreferences(this);
        mTunePlanAdapter = null;
        mTuneAllAdapter = null;
        arrayTunePlanner = new ArrayList<>();
        // Loads days 0 to 6 from preference keys "0" to "6"; onStop writes the same keys back.
        for (int i = 0; i < 7; i++)
            arrayTunePlanner.add(mUtilityTune.readSharePreData("" + i));
        myApp = MyApplication.getInstance();

        // Passing false only checks and never requests: when a storage permission is missing, the
        // application object shows a permission dialog instead, and the download service starts
        // only when both permissions are already granted.
        if (!checkAndRequestPermissions(false))
            myApp.dialogPermission(this, permissionMsg, this, true);
        else
            startTuneDwnloadService();

        // Create the adapter that will return a fragment for each of the two
        // sections of the screen.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        // With just two pages, a limit of 1 keeps the neighbour of the current page alive, so the
        // planner page is built together with the first page.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabTextColors(Color.rgb(196, 148, 124), Color.WHITE);
        tabLayout.setSelected(true);
        // Tabs are created here from the adapter's count and titles, so createTabIcons has to run
        // after this call or getTabAt would find no tabs.
        tabLayout.setupWithViewPager(mViewPager, true);
        tabLayout.setMeasureAllChildren(true);
        tabLayout.setWillNotDraw(false);

        createTabIcons();
        mSectionsPagerAdapter.notifyDataSetChanged();
        MobileAds.initialize(this, myApp.getAdAppId());
    }

    /**
     * The running check keeps a second start request from going to a service that is already
     * running.
     */
    private void startTuneDwnloadService() {
        if (!isMyServiceRunning(DownloadTuneInfo.class)) {
            Intent intent = new Intent(this, DownloadTuneInfo.class);
            startService(intent);
        }
    }

    /**
     * Walks the running services and matches on the fully qualified class name; a missing activity
     * manager counts as not running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void onMenuSlide(View view) {
        finish();
    }


    /**
     * Maps pager positions 0 and 1 to section numbers 1 and 2, which PlaceholderFragment uses to
     * choose between the all-tunes list and the planner.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Section numbers are one-based: position 0 yields section 1.
            return PlaceholderFragment.newInstance(position + 1, TuneActivity.this);
        }

        @Override
        public int getCount() {
            // Two pages, matching the two titles used for the tabs.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return tabTitles[0];
                case 1:
                    return tabTitles[1];
                case 2:
                    return tabTitles[2];
            }
            return null;
        }
    }

    /**
     * The fragment holds a direct reference to the activity, passed in newInstance. A fragment
     * that the system recreates through the no-argument constructor has a null mActivity, so
     * onCreateView takes the activity it is attached to.
     */
    @SuppressLint("ValidFragment")
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        private TuneActivity mActivity;
        private View rootView;
        private ImageView defaultImage;

        public PlaceholderFragment() {
        }

        /**
         * The section number goes into the arguments bundle, so it survives recreation, while the
         * activity reference is only a plain field.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, TuneActivity activity) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            fragment.mActivity = activity;
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            UtilityTune mUtilityTune = UtilityTune.getInstance();
            if (mActivity == null)
                mActivity = (TuneActivity) getActivity();
            // Any failure while inflating or wiring is printed and swallowed, and the method
            // returns whatever rootView holds at that point.
            try {
                rootView = inflater.inflate(R.layout.tune_fragment_main, container, false);
                mActivity.listView = (ListView) rootView.findViewById(R.id.listViewAll);
                defaultImage = (ImageView) rootView.findViewById(R.id.default_image);
                if (sectionNumber == 1) {
                    // mainLayout must be set before displayAd runs, because displayAd adds its
                    // banner to this layout.
                    mActivity.mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
                    mActivity.displayAd();

                    // The adapter is built over the singleton's icon list; when that list is empty
                    // the default tune image is shown instead, and the receiver hides it once
                    // tunes arrive.
                    mActivity.mTuneAllAdapter = new TuneAllAdapter(inflater, mUtilityTune.mTuneIcon, mActivity.listView,mActivity);
                    mActivity.listView.setAdapter(mActivity.mTuneAllAdapter);
                    if (mUtilityTune.mTuneIcon.size() == 0) {
                        defaultImage.setVisibility(View.VISIBLE);
                        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_tune);
                        defaultImage.setImageBitmap(MyApplication.getInstance().scaleBitmap(mBitmap));
                    }
                    // Added whether or not it was made visible, so positions in the list follow
                    // the order in which views were created.
                    mActivity.defaultImage.add(defaultImage);
                }
                else if (sectionNumber == 2) {
                    // The adapter receives the activity's own planner list, so changes to
                    // arrayTunePlanner appear after notifyDataSetChanged is called with it.
                    mActivity.mTunePlanAdapter = new TunePlanAdapter(inflater, mActivity.arrayTunePlanner, mActivity.listView,mActivity);
                    mActivity.listView.setAdapter(mActivity.mTunePlanAdapter);

                    // The placeholder is shown only when no day has a tune.
                    if (Collections.frequency(mActivity.arrayTunePlanner, -1) == mActivity.arrayTunePlanner.size()) {
                        defaultImage.setVisibility(View.VISIBLE);
                        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_planner);
                        defaultImage.setImageBitmap(MyApplication.getInstance().scaleBitmap(mBitmap));
                    }
                    mActivity.defaultImage.add(defaultImage);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return rootView;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Replaces both tab labels with inflated text views using a font loaded from assets; if the
     * font or a tab is missing the error is printed and the tabs keep their default views.
     */
    private void createTabIcons() {

        try {
            Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-SemiBold.ttf");
            //setting custom view to first tab of tablayout
            TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.tune_custom_tab, null);
            tabOne.setTypeface(custom_font);
            tabOne.setText(tabTitles[0]);
            tabLayout.getTabAt(0).setCustomView(tabOne);

            //setting custom view to second tab of tablayout
            TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.tune_custom_tab, null);
            tabTwo.setTypeface(custom_font);
            tabTwo.setText(tabTitles[1]);
            tabLayout.getTabAt(1).setCustomView(tabTwo);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Listens for the service's PROCESS_RESPONSE action in the default category; a new receiver is
     * built on every onResume and unregistered again in onPause.
     */
    private void registerTuneReceiver() {
        IntentFilter filter = new IntentFilter(
                UpdateTunesReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        mUpdateTuneReceiver = new UpdateTunesReceiver();
        registerReceiver(mUpdateTuneReceiver, filter);
    }

    public class UpdateTunesReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "com.tune.quanolix.intent.action.PROCESS_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {

            // New tunes refresh the all-tunes list and hide the first-added placeholder, since the
            // list is no longer empty.
            if (mTuneAllAdapter != null)
                mTuneAllAdapter.notifyDataSetChange();
            if (defaultImage.size() > 0)
                defaultImage.get(0).setVisibility(View.GONE);
            Bundle bundle = intent.getExtras();

            // The planner list refreshes only when the sender sets the isRefreshPlanner extra to
            // true.
            if (bundle.getBoolean("isRefreshPlanner") && mTunePlanAdapter != null)
                mTunePlanAdapter.notifyDataSetChanged(arrayTunePlanner);


        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(mUtilityTune==null)
            mUtilityTune=UtilityTune.getInstance();

        // Hands this activity to the shared singleton each time the screen becomes visible.
        mUtilityTune.setMainActivity(this);
        // Counts visits up to 3: an absent key reads as 1, so stored values go 1, 2, 3 and then
        // stop changing.
        int countFinalAd = myApp.getSharedPreferences().getInt("isShowFulScreenAd", 1);
        if (countFinalAd < 3) {
            myApp.getEditor().putInt("isShowFulScreenAd", countFinalAd + 1);
            myApp.getEditor().commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so the receiver runs only while the screen is
        // in the foreground.
        registerTuneReceiver();

        // Replays a ringtone request saved by setDeviceRingeTone once the user comes back with
        // write-settings access; the pending values clear only on success, so returning without
        // access keeps the request for the next resume.
        if (selectedTone != -1 && ringToneType !=-1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    mUtilityTune.displayInfo(selectedTone,ringToneType);
                    selectedTone = ringToneType = -1;
                }
            }
        }
        // With the subscription flag set, the banner is destroyed and hidden; otherwise a banner
        // paused in onPause is resumed.
        if (myApp.getSharedPreferences().getBoolean("IsSubscriptionDone", false)) {
            if (adView != null) {
                adView.destroy();
                adView.setVisibility(View.GONE);
            }
        } else {
            if (adView != null)
                adView.resume();
        }

        // Once the all-tunes list exists, passes the singleton's current player position to
        // playAndPause.
        if(mTuneAllAdapter!=null)
            mUtilityTune.playAndPause(UtilityTune.getInstance().playerPosition);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Persists all seven planner days, including edits from the Set button and the tune picker
        // that were made only in memory.
        for (int i = 0; i < 7; i++) {
            mUtilityTune.writeSharePreData("" + i, arrayTunePlanner.get(i));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mUpdateTuneReceiver != null)
            unregisterReceiver(mUpdateTuneReceiver);
        if (adView != null)
            adView.pause();

    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Pauses playback when the user leaves the screen, for example by pressing home, without
        // releasing the player.
        if(mUtilityTune.mediaPlayer != null)
            mUtilityTune.mediaPlayer.pause();
    }


    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        // Stops playback and resets the shared position to -1 so no entry counts as playing; the
        // field is cleared before super.onDestroy.
        mUtilityTune.stopPlayer();
        mUtilityTune.playerPosition=-1;
        mUtilityTune = null;
        super.onDestroy();
    }


    /**
     * Works in two modes: from the all-tunes list, selectTune is a tune index to assign to days;
     * from the planner, it is a day index and the dialog lists downloaded tunes to choose one for
     * that day.
     */
    public void showDialog(final String selectTune, final boolean isAllTuneScreen) {
        final ArrayList<String> listDays = new ArrayList<>();
        try {

            if (isAllTuneScreen) {
                int result = -1;
                // Fills every empty day with the selected tune and writes each one to preferences
                // at once. result ends as day 6's value before filling, so if that day was empty
                // no dialog opens: days [5,-1,...,-1] with tune 8 become [5,8,...,8] and the toast
                // is shown.
                for (int i = 0; i < 7; i++) {
                    result = arrayTunePlanner.get(i);
                    Log.d(TAG, "arrayTunePlanner index: " + result);
                    if (result == -1) {
                        arrayTunePlanner.set(i, Integer.parseInt(selectTune));
                        mUtilityTune.writeSharePreData("" + i, Integer.parseInt(selectTune));
                    }
                }
                if (result == -1) {
                    if (mTunePlanAdapter != null)
                        mTunePlanAdapter.notifyDataSetChanged(arrayTunePlanner);
                    Toast.makeText(TuneActivity.this, "This tune is selected for all days", Toast.LENGTH_SHORT).show();
                    // Hides the second-added placeholder, since the planner now has tunes.
                    defaultImage.get(1).setVisibility(View.GONE);
                    mSectionsPagerAdapter.notifyDataSetChanged();
                    return;
                }
            }

            final Dialog dialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.tune_dailoglist, null);
            TextView headerName = (TextView) view.findViewById(R.id.tuneName);
            Button btnSet = (Button) view.findViewById(R.id.setBtn);

            // Seven day names in order, Monday first.
            if (isAllTuneScreen) {
                listDays.add("Monday");
                listDays.add("Tuesday");
                listDays.add("Wednesday");
                listDays.add("Thursday");
                listDays.add("Friday");
                listDays.add("Saturday");
                listDays.add("Sunday");
                headerName.setText("Please select the Day");
            } else {
                // In tune-picker mode a choice is made by tapping a row, so the Set button is
                // hidden but keeps its space.
                btnSet.setVisibility(View.INVISIBLE);
                int counter;
                headerName.setText("Please select the Tune");
                counter = mUtilityTune.mTuneInfo.size();
                // The loop runs over the list indexes; get(index) is reached only when the file
                // for that index exists on storage.
                for (int index = 0; index < counter; index++) {
                    // Only tunes whose file exists are listed; for index 3 the path is the storage
                    // root, then folderName, then /3/3.mp3.
                    File fileTune = new File(Environment.getExternalStorageDirectory() + UtilityTune.getInstance().folderName + "/" + index,
                            index + ".mp3");
                    if (fileTune.exists()) {
                        String[] convertStr = mUtilityTune.mTuneInfo.get(index).split("\\|");
                        // Each entry is the text before the first '|' of the tune info plus "|"
                        // and the index, so info "Rain|x" at index 3 gives "Rain|3".
                        listDays.add(convertStr[0] + "|" + index);
                    }
                }
            }
            ListView list = (ListView) view.findViewById(R.id.listViewDailog);
            // In tune-picker mode the value passed as the last argument is the day index, not a
            // tune.
            final DaysAdapter daysAdapter = new DaysAdapter(inflater, list, listDays, isAllTuneScreen, arrayTunePlanner, Integer.parseInt(selectTune));
            list.setAdapter(daysAdapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                    // Row taps act only in the tune picker; in day mode the Set button commits the
                    // choice.
                    if (!isAllTuneScreen) {
                        // In the tune picker, selectTune holds the day index, not a tune id. The
                        // preference and the in-memory planner both store the row view's id;
                        // DaysAdapter is expected to set that id to the tune index.
                        mUtilityTune.writeSharePreData("" + Integer.parseInt(selectTune), view.getId());
                        arrayTunePlanner.set(Integer.parseInt(selectTune), view.getId());
                        if (mTunePlanAdapter != null)
                            mTunePlanAdapter.notifyDataSetChanged(arrayTunePlanner);
                        dialog.dismiss();

                    }
                }
            });

            btnSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int result = -1;
                    // Copies each temporary entry that is not -1 into the planner at the same
                    // index, and days left at -1 keep their earlier tune. Unlike the fill above,
                    // these changes reach preferences only in onStop.
                    int size = daysAdapter.arrayTempPlan.size();
                    for (int i = 0; i < size; i++) {
                        result = daysAdapter.arrayTempPlan.get(i);
                        if (result != -1) {
                            arrayTunePlanner.set(i, result);
                        }
                    }
                    if (mTunePlanAdapter != null)
                        mTunePlanAdapter.notifyDataSetChanged(arrayTunePlanner);
                    dialog.dismiss();
                }
            });

            Button btnCancel = (Button) view.findViewById(R.id.cancelBtn);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The dialog is shown only after all its listeners are attached.
            dialog.setContentView(view);
            dialog.show();

        } catch (Exception e) {
            // Any failure, such as a non-numeric selectTune, is printed and swallowed.
            e.printStackTrace();
        }
    }

    public void setDeviceRingeTone(int isSelected,int rintToneType) {
        // On M and above, system settings can be changed only after the user grants write-settings
        // access on a separate system screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                mUtilityTune.displayInfo(isSelected,rintToneType);
            } else {
                // Saved so onResume can finish the request once the user returns from the settings
                // screen.
                selectedTone = isSelected;
                ringToneType = rintToneType;
                startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        .setData(Uri.parse("package:" + getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            Log.e(TAG, "Permission already Granted, Now you can save image.");
        } else {
            // Below M no runtime grant is needed, so the request goes through directly.
            mUtilityTune.displayInfo(isSelected, rintToneType);
            Log.e(TAG, "Not required for requesting runtime permission");
        }
    }

    /**
     * Shows a toast when the system reports that a rationale is due; otherwise it requests under
     * PERMISSION_REQUEST_CODE, whose result lands in the first case of onRequestPermissionsResult.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS}, PERMISSION_REQUEST_CODE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Even after a runtime grant on M and above, write-settings access is separate, so
                // its screen opens only when that access is still missing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can save image .");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(this)) {
                            startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                    .setData(Uri.parse("package:" + getPackageName()))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                } else {
                    Log.e("value", "Permission Denied, You cannot save image.");
                }
                break;
            // Answers the storage request that checkAndRequestPermissions makes when called with
            // isRequest true.
            case PERMISSION_CODE_WRITE:
                boolean isAllGranted = true;
                // Any denied result closes the screen, since tunes cannot be saved without storage
                // access. An empty result array counts as all granted.
                for (int i = 0; i < grantResults.length; i++)
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                        isAllGranted = false;
                if (isAllGranted) {
                    startTuneDwnloadService();
                } else {
                    finish();
                }
                break;
        }

    }

    /**
     * Returns true below M or when both storage permissions are granted, and false when any is
     * missing or the check throws. Only with isRequest true does it ask for the missing ones,
     * whose answer arrives under PERMISSION_CODE_WRITE.
     */
    public boolean checkAndRequestPermissions(boolean isRequest) {
        try {
            permissionCount = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return true;

            int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> listPermissionsNeeded = new ArrayList<>();

            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionCount++;
            }

            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionCount++;
            }

            // For example, with only read missing, the list holds one permission, permissionCount
            // is 1 and the method returns false.
            if (!listPermissionsNeeded.isEmpty()) {
                if (isRequest)
                    ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_CODE_WRITE);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Adds a smart banner to mainLayout, which the first fragment sets just before calling this.
     * Failures are logged and the screen carries on without a banner.
     */
    private void displayAd() {
        try {
            adView = new AdView(this);
            adView.setAdUnitId(myApp.getAdUnitId());
            adView.setAdSize(AdSize.SMART_BANNER);
            mainLayout.addView(adView);
            // Limit served ads to the PG content rating.
            Bundle extras = new Bundle();
            extras.putString("max_ad_content_rating", "PG");
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class	, extras)
                    .build();

            adView.loadAd(adRequest);
            // Hidden right after the load starts; the listener below shows it on success, and a
            // failed load leaves it hidden.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }catch (Exception e){
            Log.e(TAG, "displayAd Exception: "+ e);
        }
    }


}
