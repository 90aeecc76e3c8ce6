/*
 * Launcher screen with no layout of its own. It stores resource ids, texts, and the ad and billing
 * ids in MyApplication, where the later screens and helpers read them. It then starts
 * DailyActivity and closes itself.
 */
package com.quanolix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quanolix.tune.UtilityTune;

/**
 * Launcher: stores the app's settings from its resources, then opens the daily quotes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication myApplication = MyApplication.getInstance();
        myApplication.setTop_title(getString(R.string.top_title));
        myApplication.setMastername(getString(R.string.master_name));
        myApplication.setApp_icon(R.drawable.app_icon);
        myApplication.setMusic_raw(R.raw.music);
        myApplication.setArrow_left_image(R.drawable.arrow_left);
        myApplication.setArrow_right_image(R.drawable.arrow_right);
        // The two image ids are stored as one comma-separated string of their integer values.
        myApplication.setMasterImgNames(R.drawable.master_one + "," + R.drawable.master_two);
        myApplication.setHasCategory(true);
        myApplication.setDataBaseName_db(getString(R.string.database_name));
        myApplication.setShare_msg(getString(R.string.share_msg));
        myApplication.setRateGooglePlay_msg(getString(R.string.rate_msg));
        myApplication.setAdAppId(UtilityTune.APP_ID);
        myApplication.setAdUnitId(getString(R.string.banner_ad_id));
        myApplication.setInterstitalAdsId(getString(R.string.interstitial_ad_id));
        // This is the id that InAppPurchase.initiateInAppPurchase copies into SKU_INFINITE.
        myApplication.setIn_app_productsId(getString(R.string.subscription_id));
        // finish takes the launcher off the back stack, so Back from DailyActivity does not come
        // back here.
        startActivity(new Intent(this, DailyActivity.class));
        finish();
    }
}
