package com.android.vending.billing;

import android.app.Activity;

/**
 * Stand-in for the store's in-app billing helper: there is no store here, so every
 * purchase finishes unpaid; only a test's own call to answerPaid makes it answer paid.
 */
public class IabHelper
{
	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(boolean paid, String sku);
	}

	private boolean mPaid = false;

	public void answerPaid(boolean paid)
	{
		mPaid = paid;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload)
	{
		listener.onIabPurchaseFinished(mPaid, sku);
	}
}
