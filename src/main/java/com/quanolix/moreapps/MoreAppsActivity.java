/*
 * Lists the apps of one category from the Utility singleton and opens the store page of a tapped
 * row. onCreate reads the category name and position from the launching Intent, fills a
 * MoreAppsAdapter in reverse index order and, for category 1, appends the bundled local apps. A
 * banner ad is built on the first onResume and then follows the activity lifecycle.
 */
package com.quanolix.moreapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.MyApplication;
import com.quanolix.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MoreAppsActivity extends Activity {

	private final String TAG = getClass().getName();
	private MoreAppsAdapter cardArrayAdapter;
	private ListView listView;
	private Utility mUtility;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appslistview);
		listView = (ListView) findViewById(R.id.card_listView);
		TextView appCateName = (TextView) findViewById(R.id.appCateName);
		// Any failure here is only logged, leaving the list partly filled or empty.
		try {
			// The empty header takes list position 0, so each adapter row is one position higher
			// in click callbacks.
			View header = new View(this);
			View footer = new View(this);
			listView.addHeaderView(header);
			listView.addFooterView(footer);
			mUtility = Utility.getInstance();
			appCateName.setText(getIntent().getStringExtra("appCateName"));
			Intent intent = getIntent();
			// Defaults to 0 when the extra is absent.
			final int categoryPosition = intent.getIntExtra("Cateposition", 0);
			final ArrayList<Integer> mAppIndex = mUtility.getAppIndexs(categoryPosition);
			cardArrayAdapter = new MoreAppsAdapter(getApplicationContext(), R.layout.list_more_apps);
			final int appCount = mAppIndex.size();
			// Apps are listed in reverse index order
			for (int i = 0; i < appCount; i++) {
				// With appCount 3, i = 0, 1, 2 gives index 2, 1, 0.
				final int index = appCount - i - 1;
				final MoreAppsView appsView = new MoreAppsView(mUtility.mAppsNames.get(mAppIndex.get(index)),
						mUtility.mAppsIcons.get(mAppIndex.get(index)));
				cardArrayAdapter.add(appsView);
			}
			if (categoryPosition == 1) {
				int localCount = mUtility.mAppsName_local.length;
				for (int i = 0; i < localCount; i++) {
					final MoreAppsView moreAppsView = new MoreAppsView(mUtility.mAppsName_local[i],
							BitmapFactory.decodeResource(getResources(), mUtility.mAppsIcon_local[i]));
					cardArrayAdapter.add(moreAppsView);
				}
			}
			listView.setAdapter(cardArrayAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// Positions 1 to appCount map back to mAppIndex.get(appCount - position), undoing
				// the reverse order; larger positions index the local package names. With appCount
				// 3, position 1 gives mAppIndex.get(2), and position 4 gives
				// mPackageName_local[0].
				@Override
				public void onItemClick(AdapterView<?> par, View v, int position, long id) {
					// Positions are shifted by one for the header view
					Utility.getInstance().openPlayStore(
							appCount < position ? mUtility.mPackageName_local[position - appCount - 1] : mUtility.mAppsPackage
									.get(mAppIndex.get(appCount - position)), MoreAppsActivity.this);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e);
		}
	}

	/**
	 * Creates a smart banner with the application's ad unit id, appends it to mainLayout and
	 * requests an ad capped at PG content; the view stays hidden until onAdLoaded makes it
	 * visible.
	 */
	protected void displayAd() {
		try {
			adView = new AdView(this);
			adView.setAdUnitId(MyApplication.getInstance().getAdUnitId());
			adView.setAdSize(AdSize.SMART_BANNER);
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
			mainLayout.addView(adView);
			// put any extras into the bundle to customize the ads
			Bundle extras = new Bundle();
			extras.putString("max_ad_content_rating", "PG");
			AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
			adView.loadAd(adRequest);
			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "displayAd Exception: " + e);
		}
	}

	@Override
	protected void onResume() {
		// Only the first resume builds the ad; later ones resume the existing view.
		super.onResume();
		if (adView != null)
			adView.resume();
		else
			displayAd();
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	/**
	 * Finishes the activity; the View argument fits the click-handler form.
	 */
	public void onBackPress(View v) {
		finish();
	}
}
