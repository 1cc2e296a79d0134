/*
 * Drives ExampleActivity under Robolectric. It builds the activity and prints whether the shop
 * dialog shows, which tab is selected and both balances. Then it keeps the main looper running
 * until the recommend answer has been logged or 20 seconds pass.
 */
package pr.lib.prapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts ExampleActivity under Robolectric and prints what the player sees: mvn -q test -Dtest=ExampleRun */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun
{
	@Test
	public void run() throws Exception
	{
		// Sends Log output, including the activity's own logs, to standard output so the run
		// prints them.
		ShadowLog.stream = System.out;
		ExampleActivity act = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		ShopPopup shop = act.mShop;
		int star = shadowOf(shop.mStarTap.getDrawable()).getCreatedFromResId();
		int gold = shadowOf(shop.mGoldTap.getDrawable()).getCreatedFromResId();
		// The open tab is the one whose image is the selected variant (shop_star_tap or
		// shop_gold_tap); if neither is, the tab is reported as free.
		System.out.println("shop showing: " + shop.mDialog.isShowing()
				+ ", tab: " + (star == R.drawable.shop_star_tap ? "star" : gold == R.drawable.shop_gold_tap ? "gold" : "free")
				+ ", jewels " + ShopPopup.getIntegerForKey(PR.DB_JEWEL, 0) + ", gold " + ShopPopup.getIntegerForKey(PR.DB_GOLD, 0));
		// Listener callbacks posted to the main thread only run when Robolectric's paused looper
		// is idled, so it is drained every 20 ms until the flag is set. After 20 seconds the loop
		// ends without failing.
		for (long end = System.currentTimeMillis() + 20000; !act.mRecommendDone && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
	}
}
