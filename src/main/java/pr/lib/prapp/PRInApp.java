/*
 * Holds the shared in-app billing state: the helper that runs purchase flows, the shop's listener,
 * and a callback that adds a paid pack's gold to the saved balance and then tells the listener.
 */
package pr.lib.prapp;

import com.android.vending.billing.IabHelper;

import java.util.Arrays;

class PRInApp
{
	static final int[]			GOLD = { 800, 4500, 10000, 60000 };

	static ShopPopup.OnShopListener	mListener = null;
	static IabHelper			mHelper = new IabHelper();

	// Credits the gold of a paid pack coin1..coin4
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(boolean paid, String sku)
		{
			// The sku's position in the coin list picks the GOLD entry. For example, coin3 gives
			// index 2 and so 10000 gold; an unknown sku gives -1 and is ignored.
			int pack = Arrays.asList(ShopPopup.COIN1, ShopPopup.COIN2, ShopPopup.COIN3, ShopPopup.COIN4).indexOf(sku);
			if (!paid || pack < 0) return;

			ShopPopup.setIntegerForKey(PR.DB_GOLD, ShopPopup.getIntegerForKey(PR.DB_GOLD, 0) + GOLD[pack]);
			if (mListener != null)
				mListener.onResult();
		}
	};
}
