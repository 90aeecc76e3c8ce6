/*
 * Keeps one shared catalogue of apps grouped into categories, and builds a slide menu from it in
 * which each app opens its store page. The public lists are filled by callers and read together by
 * index: each app position k refers to the same app in the name, icon, package and category lists.
 * listView walks the categories, uses getAppIndexs to pick each category's apps, and sizes each
 * list with setListViewHeightBasedOnChildren. Its click handlers either start MoreAppsActivity for
 * a whole category or call openPlayStore for one app. The three local arrays form a second, fixed
 * set of entries that also line up by index.
 */
package com.quanolix.moreapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.BaseActivity;
import com.quanolix.MyFavoriteActivity;
import com.quanolix.R;
import com.quanolix.ShowInterstitialAds;

import java.util.ArrayList;

public class Utility {

	/**
	 * Uses the runtime class name, so log lines are tagged with the concrete class.
	 */
	private final String TAG = this.getClass().getName();
	/**
	 * Position k in this list and in mAppsIcons, mAppsPackage and mAppsCateIndex all describe the
	 * same app, so entries must be added to all four together.
	 */
	public ArrayList<String> mAppsNames = new ArrayList<String>();
	public ArrayList<Bitmap> mAppsIcons = new ArrayList<Bitmap>();
	public ArrayList<String> mAppsPackage = new ArrayList<String>();
	/**
	 * Holds 1-based category numbers, while list ids and mCateInfo positions are 0-based;
	 * getAppIndexs bridges the two by adding 1.
	 */
	public ArrayList<Integer> mAppsCateIndex = new ArrayList<Integer>();
	/**
	 * The text before the first "|" in each entry is the category name shown and passed on. An
	 * entry with no "|" makes subSequence throw, which ends the menu build.
	 */
	public ArrayList<String> mCateInfo = new ArrayList<String>();
	/**
	 * Indexed by the 0-based category; the item click handler uses this count to map a row
	 * position back to an app.
	 */
	public ArrayList<Integer> mCateNoOfApps = new ArrayList<Integer>();
	/**
	 * Compared with a list's id on each tap; the default -1 matches no id, so taps then subtract 1
	 * from the category count.
	 */
	public int catTobelong = -1;
	private static Utility instance;

	/**
	 * Index k of this array, mAppsIcon_local and mPackageName_local describe the same entry, so
	 * all three must be changed together.
	 */
	public String[] mAppsName_local = new String[] {
											"Art Of Life Daily",
											"Tony Samara",
											"Baseball Legends Daily",
											"Spiritual Awakening",
											"Wisdom Of A Yogi Daily",
											"Spiritual Legends Daily",
											"American Spiritual Masters",
											"How To Be Happy",
											"Zen Wisdom Daily",
											"Upanishad Wisdom Daily",
											"Secrets Of Attraction Daily",
											"Benjamin Franklin Daily",
											"Charles Dickens Daily",
											"Helen Keller Daily",
											"Leo Tolstoy Daily",
											"Living Spiritual Masters",
											"Life Wisdom Daily",
											"Mark Twain Daily",
											"Spiritual Laughs Daily",
											"Rumi Daily",
											"William Shakespeare",
											"Self Growth Daily",
											"Secret Affirmation Daily",
											"Affirmation Gurus",
											"Alan Watts Daily",
											"Lao Tzu Daily",
											"Self Motivation Daily",
											"Bodhidharma Daily",
											"Spiritual Stories Daily",
											"Marianne Williamson daily",
											"Gautama Buddha Daily",
											"Sufi Masters Daily",
											"Life change Affirmations",
											"Meher Baba Daily",
											"Success Secrets Daily",
											"Enlightened Masters",
											"Brian Tracy Daily",
											"J K Rowling Daily",
											"Sant Kabir Daily",
											"Sri Chinmoy Daily",
											"Richard Bach Daily",
											"Steve Jobs Daily",
											"Inner Wisdom Daily",
											"Miguel Ruiz Daily",
											"Norman Vincent Peale",
											"Life Inspiration Daily",
											"Zig Ziglar Daily",
											"Khalil Gibran Daily",
											"Dan Brown Daily",
											"Anand Lehar Daily",
											"Albert Einstein",
											"Enlightenment Daily",
											"Enlightened Mind Daily",
											"Inner Awakening Daily",
											"Adyashanti Daily",
											"Mother Teresa Daily",
											"Nelson Mandela Daily",
											"Wisdom Stories Daily",
											"Sigmund Freud Daily",
											"Joel Osteen Daily",
											"Shirdi Sai Baba Daily",
											"Dhamma Wisdom daily",
											"Anthony De Mello",
											"Spiritual Answers Daily",
											"Spiritual Wisdom Daily",
											"Srimad Bhagavatam Daily",
											"Confucius Daily",
											"Grandma's Moral Stories",
											"Oprah Winfrey Daily",
											"Desmond Tutu Daily",
											"Mulla Nassrudin Daily",
											"Dale Carnegie Daily",
											"Ayn Rand Daily",
											"Zen Masters Daily",
											"Self Realization Daily",
											"Chanakya Daily",
											"Papaji Daily",
											"Zen Stories Daily",
											"Himalayan Masters Daily",
											"Gandhi Daily",
											"Socrates Daily",
											"Mooji Daily",
											"Nisargadatta Daily",
											"Zen Sayings Daily",
											"Zhuangzi Daily",
											"Amma Daily",
											"Who Am I Daily",
											"Aristotle Daily",
											"Feminine Daily",
											"Plato Daily",
											"Vivekananda Vaani",
											"Sathya Sai Daily",
											"Sivananda Daily",
											"Anandamayi Daily",
											"Ramana Maharishi Daily",
											"Sri Bhagavad Gita",
											"Paulo Coelho Daily",
											"Anand Sahib Daily",
											"Guru Nanak Daily",
											"Sukhmani Sahib Daily",
											"Jap Ji Sahib Daily",
											"Jaap Sahib Daily"
										};
	public int[] mAppsIcon_local = new int[] {
											R.drawable.art_of_life, 
											R.drawable.tony_samara,
											R.drawable.baseball_legends,
											R.drawable.spiritual_awakening,
											R.drawable.wisdom_yogi,
											R.drawable.spiritual_legends,
											R.drawable.american_spiritual,
											R.drawable.how_to_happy,
											R.drawable.zen_wisdom,
											R.drawable.upanishad,
											R.drawable.secrets_attraction,
											R.drawable.benjamin_franklin,
											R.drawable.charles_dickens,
											R.drawable.helen_keller,
											R.drawable.leo_tolstoy,
											R.drawable.living_spiritual,
											R.drawable.life_wisdom,
											R.drawable.mark_twain,
											R.drawable.spiritual_laughs,
											R.drawable.rumi,
											R.drawable.william_shakespeare,
											R.drawable.self_growth,
											R.drawable.secret_affirmation,
											R.drawable.affirmation_gurus,
											R.drawable.alan_watts_img,
											R.drawable.lao_img,
											R.drawable.self_motivation,
											R.drawable.bodhidharma,
											R.drawable.spiritual_stories,
											R.drawable.marianne_williamson,
											R.drawable.gautama_buddha,
											R.drawable.sufi_masters,
											R.drawable.life_change_aff,
											R.drawable.meher_baba,
											R.drawable.success_secrets,
											R.drawable.enlightened_masters,
											R.drawable.brian_tracy,
											R.drawable.jk_rowling,
											R.drawable.sant_kabir,
											R.drawable.sri_chinmoy,
											R.drawable.richard_bach,
											R.drawable.steve_jobs,
											R.drawable.inner_wisdom,
											R.drawable.miguel_ruiz,
											R.drawable.norman_vincent,
											R.drawable.life_inspiration,
											R.drawable.zig_ziglar,
											R.drawable.khalil_gibran,
											R.drawable.dan_brown,
											R.drawable.anand_lehar,
											R.drawable.albert_einstein,
											R.drawable.enlightenment_img,
											R.drawable.enlightened_mind,
											R.drawable.awakening_img,
											R.drawable.adyashanti_img,
											R.drawable.mother_teresa_img,
											R.drawable.nelson_mandela_img,
											R.drawable.wisdom_stories,
											R.drawable.sigmund_freud_img,
											R.drawable.joel_osteen,
											R.drawable.shirdi_sai,
											R.drawable.dhamma_wisdom,
											R.drawable.anthony_de_mello,
											R.drawable.spiritual_answers,
											R.drawable.spiritual_wisdom,
											R.drawable.srimad_bhagavatam,
											R.drawable.confucius_img,
											R.drawable.grandma_moral,
											R.drawable.oprah_winfrey_img,
											R.drawable.desmond_tutu,
											R.drawable.mullanassrudin,
											R.drawable.dale_carnegie,
											R.drawable.ary_rand_img,
											R.drawable.zen_master_img,
											R.drawable.self_relization,
											R.drawable.chanakya_img,
											R.drawable.papaji_img,
											R.drawable.zen_stories,
											R.drawable.himalayan_img,
											R.drawable.gandhi_img,
											R.drawable.socrates_img,
											R.drawable.mooji_img,
											R.drawable.nisargadatta,
											R.drawable.zen_sayings,
											R.drawable.zhuangzi_img,
											R.drawable.amma_img,
											R.drawable.whoami_img,
											R.drawable.aristotle_img,
											R.drawable.feminine_img,
											R.drawable.plato_img,
											R.drawable.vivekananda_img,
											R.drawable.satya_sai_img,
											R.drawable.sivananda_img,
											R.drawable.anandamayi_img,
											R.drawable.ramana_img,
											R.drawable.giti_daily_img,
											R.drawable.paulocoelho,
											R.drawable.anand_sahib,
											R.drawable.nanak_img,
											R.drawable.sukhmani_img,
											R.drawable.jap_sahib_img,
											R.drawable.jaap_sahib_img
										};
	public String[] mPackageName_local = new String[] {
														"com.art.life.daily",
														"com.tony.samara.android",
														"com.baseball.legends.daily",
														"com.spiritual.awakening.daily",
														"com.wisdom.yogi.daily",
														"com.spiritual.legends.daily",
														"com.american.spiritual.masters.daily",
														"com.how.be.happy.daily",
														"com.zen.wisdom.daily",
														"com.upanishad.wisdom.daily",
														"com.secrets.of.attraction",
														"com.benjamin.franklini.dailyapp",
														"com.charles.dickens.daily",
														"com.helen.keller.daily",
														"com.leo.tolstoy.daily",
														"com.living.spiritual.masters.daily",
														"com.life.wisdom.daily",
														"com.mark.twain.daily",
														"com.spiritual.laughs.daily",
														"com.rumi.daily.android",
														"com.william.shakespeare.daily",
														"com.self.growth.daily",
														"com.secret.affirmation.daily",
														"com.affirmation.gurus.daily",
														"com.alanwatts.daily",
														"com.lao.tzu",
														"com.self.motivation",
														"com.bodhidharma.daily",
														"com.spiritual.stories.daily",
														"com.marianne.williamson",
														"com.gautama.buddha.android",
														"com.sufimaster.daily",
														"com.life.changing.affirmations.daily",
														"com.meher.baba.daily",
														"com.success.secrets.daily",
														"com.enlightened.masters",
														"com.brian.tracy.daily",
														"com.rowling.daily",
														"com.sant.kabir.daily",
														"com.sri.chinmoy.daily",
														"com.richard.bach.daily",
														"com.steve.jobs",
														"com.inner.wisdom",
														"com.miguel.ruiz.daily",
														"com.norman.vincent.daily",
														"com.life.inspiration.daily",
														"com.zig.ziglar.daily",
														"com.khalil.gibran",
														"com.dan.brown.daily",
														"com.anand.lehar",
														"com.alberteinstein.daily",
														"com.enlightenment.daily",
														"com.enlightened.mind",
														"com.awaken.daily",
														"com.adyashanti.daily",
														"com.mother.teresa",
														"com.nelson.mandela",
														"com.wisdom.stories.daily",
														"com.sigmund.freud",
														"com.joelosteen.dailyapp",
														"com.shirdi.sai.baba",
														"com.dhamma.wisdom",
														"com.anthony.de.mello",
														"com.spiritual.answers",
														"com.spiritual.wisdom",
														"com.srimad.bhagavatam",
														"com.confucius",
														"com.grandmas.moral.stories.daily",
														"com.oprah.winfrey.daily",
														"com.desmond.tutu",
														"com.mulla.nassrudin.daily",
														"com.dale.carnegie",
														"com.ayn.rand",
														"com.zenmaster.daily",
														"com.self.realization",
														"com.chanakyadaily",
														"com.papajidaily",
														"com.zenstories.daily",
														"com.himalayan.daily",
														"com.gandhidaily",
														"com.socrates.daily",
														"com.mooji.daily",
														"com.nisargadatta.daily",
														"com.zen.saying.daily",
														"com.zhuangzi",
														"com.amma.daily",
														"com.whoami.daily",
														"com.aristotle.daily",
														"com.feminine",
														"com.plato.daily",
														"com.vivekananda.vaani",
														"com.sathyasaidaily",
														"com.sivananda.daily",
														"com.anandamayidaily",
														"com.ramana.dailyapp",
														"com.bhagavad.gita.android.dailyapp",
														"com.paulo.android",
														"com.anand.sahib",
														"com.guru.nanak.daily",
														"com.sukhmani.sahib.daily",
														"com.jap.sahib.daily",
														"com.jaap.sahib.daily"
													};
	
	
	
	/**
	 * Creates the object on the first call, and later calls return that same object, so lists
	 * filled through one caller are seen by every other.
	 */
	public static Utility getInstance(){

		if (instance == null)
			instance = new Utility();

		return instance;

	}
	/**
	 * This builds one inflated more_apps_menu block per category into menuLayout. Each block has a
	 * header that opens MoreAppsActivity and a list whose items open the store page. The favorite
	 * activity is used as the context when it is non-null, and baseActivity otherwise.
	 */
	public void listView(Activity activity, BaseActivity baseActivity, MyFavoriteActivity mFaActivity, LinearLayout menuLayout){
		// Kept for the item click handler, which needs the caller's activity both for the
		// instanceof test and to start the store intent.
		final Activity mActivity = activity;
	
		try {
			int categoryCount = mCateInfo.size();
			// Categories are added in reverse, from the last to the first, so the last entry of
			// mCateInfo is placed at the top of menuLayout.
			for (int i = categoryCount-1; i  >= 0; i--) {
				 // categoryView and the other view fields are overwritten on each pass, so the
				 // click handlers below read the clicked view's id instead of these fields.
				 categoryView = LayoutInflater.from(mFaActivity==null ? baseActivity : mFaActivity).inflate(R.layout.more_apps_menu, null);
				 // Block ids run from 10 upward, e.g. category 2 gets id 12.
				 categoryView.setId(10+i);
				 String ca_name = mCateInfo.get(i); 
				 catNameText = (TextView) categoryView.findViewById(R.id.catName);
				 catNameText.setText(ca_name.subSequence(0, ca_name.indexOf("|")));
				 viewAllButton = (ImageView) categoryView.findViewById(R.id.ViewAllApps);
				 // category index is recovered from the button id in onClick
				 viewAllButton.setId(100+i);
				 // The id is decoded with % 100, e.g. category 3 gets id 103 and 103 % 100 gives
				 // 3; this holds only while there are fewer than 100 categories.
				 viewAllButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						ShowInterstitialAds.getInstance().showInterstitial(false);
						
						// The intent is built on the favorite or base activity but started from
						// the activity argument.
						Intent moreAppsIntent = new Intent(mFaActivity==null ? baseActivity : mFaActivity, MoreAppsActivity.class);
						int categoryPosition = arg0.getId()%100;
						moreAppsIntent.putExtra("Cateposition", categoryPosition);
						String ca_name = mCateInfo.get(categoryPosition);
						moreAppsIntent.putExtra("appCateName", ca_name.subSequence(0, ca_name.indexOf("|")));

						activity.startActivity(moreAppsIntent);
					}
				});
        		listView = (ListView) categoryView.findViewById(R.id.list_view);
        		// The adapter receives the full name and icon lists plus this category's app
        		// positions and app count, so it shows only that category's apps.
        		adapter = new SlideMenuListAdapter(mFaActivity==null ? baseActivity : mFaActivity, mAppsNames, mAppsIcons, getAppIndexs(i), mCateNoOfApps.get(i));
        		// The list id is the 0-based category index, which onItemClick reads back as
        		// catid.
        		listView.setId(i);
        		listView.setAdapter(adapter);
        		// The list is given its full content height before it is added, so every row shows
        		// inside menuLayout.
        		setListViewHeightBasedOnChildren(listView);
            	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            		// Set again on every tap, so its starting value never affects the result.
            		int reduceCatTobelong = 1;

            		@Override
            		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            			try {
            				// getAppIndexs is run again on each tap, so the lookup uses the lists
            				// as they are at tap time.
            				int catid = arg0.getId();
            				if (catTobelong == catid)
            					reduceCatTobelong = 2;
            				else
            					reduceCatTobelong = 1;
            				// Example: a category with a count of 5 that is not catTobelong gives
            				// 5 - 1 = 4, so row 0 opens the app at index 4 of getAppIndexs(catid)
            				// and row 4 opens index 0; when catid equals catTobelong the start is
            				// 3.
            				int totalintowhichcat = mCateNoOfApps.get(catid) - reduceCatTobelong;
            				// When the caller's activity is not a BaseActivity, mFaActivity must
            				// be non-null, or the tap throws here and no store page opens.
            				if(mActivity instanceof BaseActivity)
            					baseActivity.isSlideMenuOpen = false;
        					else
        						mFaActivity.isSlideMenuOpen = false;
            				// items are listed in reverse order of the category's app indexes
    						openPlayStore(mAppsPackage.get(getAppIndexs(catid).get(totalintowhichcat - position)),mActivity);
						} catch (Exception e) {
							// Any failure in the lookup, such as an index out of range, is
							// printed, and the tap does nothing.
							e.printStackTrace();
						}
            		}
            	});
            	// Blocks are appended one after another, so because the loop runs backwards,
            	// category 0 ends up last.
            	menuLayout.addView(categoryView);
            	// Pauses the calling thread 30 ms per category, e.g. about 150 ms for 5
            	// categories. An interrupt is caught below and ends the loop.
            	Thread.sleep(30);
			}
            
		} catch (Exception e) {
			// A failure in any category stops the loop, but blocks already added stay in
			// menuLayout.
			e.printStackTrace();
		}
	}

	/**
	 * Returns, in ascending order, the app positions whose stored category equals forID + 1.
	 * Example: with mAppsCateIndex [1, 2, 1, 3] and forID 0, the result is [0, 2]. A category with
	 * no apps gives an empty list. The comparison unboxes the Integer, so the values are compared
	 * as numbers.
	 */
	public ArrayList<Integer> getAppIndexs(int forID){
		int totalLen = mAppsCateIndex.size();
		ArrayList<Integer> tempCateList = new ArrayList<Integer>();
		for(int i = 0; i < totalLen; i++){
			if(mAppsCateIndex.get(i) == forID + 1)
				tempCateList.add(i);
		}
		return tempCateList;
	}
	/**
	 * Opens the store listing for packageName through the market scheme; both failure paths are
	 * absorbed, so callers get no sign of whether it opened.
	 */
	public void openPlayStore(String packageName, Activity activity){
		try {
			Log.d(TAG, "packageName: " + packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// With no app on the device able to handle the market scheme, startActivity throws
			// ActivityNotFoundException. Its message is read and dropped, so nothing visible
			// happens.
			intent.setData(Uri.parse("market://details?id=" + packageName));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {anfe.getMessage();} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * These views are reused on each pass of listView's loop and hold only the last category's
	 * views afterwards.
	 */
	private SlideMenuListAdapter adapter;
	private ListView listView;
	private View categoryView; 
	private TextView catNameText;
	private ImageView viewAllButton;
	/**
	 * Measures every row the adapter yields and sets the list's height to their sum plus the
	 * dividers, so the list shows all rows without scrolling inside its parent. An adapter that is
	 * not yet set leaves the list untouched.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		try {
			ListAdapter listAdapter = listView.getAdapter();
			if(listAdapter == null)
				return;
			// Built from the list's current width in UNSPECIFIED mode, and used both as the
			// measure spec and as the first row's width parameter.
			int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
			int totalHeight = 0;
			View view = null;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// The previous row view is passed back as the reusable view, so the adapter may
				// refill one view for each row instead of creating new ones.
				view = listAdapter.getView(i, view, listView);
				if (i == 0) {
					// Only the first row gets layout params, which keeps later row views the
					// adapter reuses from being measured without them.
					view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
				totalHeight += view.getMeasuredHeight();
			}
			// Example: 3 rows each measuring 48 px with a 2 px divider give 144 + 2 × 2 = 148 px.
			ViewGroup.LayoutParams lPParams = listView.getLayoutParams();
			// An empty adapter gives a height of 0, with no divider.
			lPParams.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
			listView.setLayoutParams(lPParams);
			// Asks for a new layout pass so the changed height takes effect.
			listView.requestLayout();
		} catch (Exception e) {
			// Failures are only logged, and the list keeps whatever height it had before.
			Log.e(TAG, "setListViewHeightBasedOnChildren Exception"+e);
		}
	}

}
