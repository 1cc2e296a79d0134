/*
 * Builds the shop popup when the activity is created and asks for an app to recommend at the same
 * time; both listeners only log what comes back.
 */
package pr.lib.prapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/** The example start: a game's Activity doing its part, opening the shop and asking for an app to recommend. */
public class ExampleActivity extends Activity
{
	static final String TAG = "Example";
	static final int APP_ID = 1;

	ShopPopup mShop;
	boolean mRecommendDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The shop listener reads both balances back from the saved values at the moment it is
		// called.
		mShop = new ShopPopup(this, new ShopPopup.OnShopListener()
		{
			@Override
			public void onResult()
			{
				Log.i(TAG, "jewels " + ShopPopup.getIntegerForKey(PR.DB_JEWEL, 0) + ", gold " + ShopPopup.getIntegerForKey(PR.DB_GOLD, 0));
			}
		});
		PRApp.getRecommendApp(APP_ID, new OnRecommendAppListeners()
		{
			@Override
			public void onResult(int errCode, RecommendData data)
			{
				Log.i(TAG, "recommend errCode " + errCode + (data == null ? "" : ", nId " + data.nId + ", " + data.sMarketUrl + ", " + data.sImgSrc));
				// ExampleRun polls this flag to know when it can stop running the main looper.
				mRecommendDone = true;
			}
		});
	}
}
