/*
 * Holds one billing helper and the listener that records a bought subscription. setContext has to
 * come before initiateInAppPurchase, because the helper is built with the stored context and the
 * listener's toasts use it. initiateInAppPurchase has to run before any purchase finishes, so that
 * SKU_INFINITE holds the id the listener compares against. A finished purchase reaches
 * mPurchaseFinishedListener, which either toasts the reason it failed or commits
 * IsSubscriptionDone.
 */
package com.quanolix;

import android.content.Context;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;

/**
 * The ad-free subscription. initiateInAppPurchase sets up the billing helper for the product id
 * stored in MyApplication; a successful purchase of that product stores IsSubscriptionDone, which
 * the screens read to drop the ads.
 */
public class InAppPurchase
{
    private static final String TAG = "InAppPurchase";

    // The subscription's product id, read from MyApplication by initiateInAppPurchase.
    public static String SKU_INFINITE;

    private static InAppPurchase instance;

    private Context context;
    public IabHelper mHelper;

    public IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            MyApplication myApplication = MyApplication.getInstance();
            // A failure, a null purchase or any product other than SKU_INFINITE counts as not
            // done; purchase is tested for null before getSku is called on it.
            if (result.isFailure() || purchase == null || !purchase.getSku().equals(SKU_INFINITE))
            {
                Log.d(TAG, "Purchase not done: " + result.getMessage());
                myApplication.displayToast(context, "Purchase not completed: " + result.getMessage(), 0);
                return;
            }
            Log.d(TAG, "Purchase done: " + purchase.getSku());
            // commit writes before returning, so ShowInterstitialAds, which reads this same key,
            // sees the flag on its next call.
            myApplication.getEditor().putBoolean("IsSubscriptionDone", true).commit();
            myApplication.displayToast(context, "Thank you for subscribing. Ads are removed.", 0);
        }
    };

    private InAppPurchase()
    {
    }

    public static synchronized InAppPurchase getInstance()
    {
        if (instance == null)
            instance = new InAppPurchase();
        return instance;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void initiateInAppPurchase()
    {
        MyApplication myApplication = MyApplication.getInstance();
        // SKU_INFINITE is static and is overwritten on every call, so the listener always checks
        // the id read last.
        SKU_INFINITE = myApplication.getIn_app_productsId();
        mHelper = new IabHelper(context, myApplication.getIn_app_billPublicKey());
        // Setup finishes asynchronously, and its result is only logged, so a failed setup leaves
        // no trace but the log.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                if (result.isSuccess())
                    Log.d(TAG, "Billing setup finished: " + result.getMessage());
                else
                    Log.e(TAG, "Billing setup failed: " + result.getMessage());
            }
        });
    }
}
