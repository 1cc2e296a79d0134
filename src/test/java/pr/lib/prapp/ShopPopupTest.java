/*
 * Checks ShopPopup under Robolectric: how it opens, switching between the star and gold tabs,
 * closing, spending jewels for gold, paid gold packs through the billing helper, the offerwall
 * title per locale, and the saved-value helpers. Before each test a fresh activity and popup are
 * made, and calls counts how often the shop listener fires.
 */
package pr.lib.prapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.android.vending.billing.IabHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopPopupTest
{
	/**
	 * Pack images for each tab, in mPurchase1..4 order; PACK_GOLD repeats PRInApp.GOLD so each
	 * credit can be added to a running total.
	 */
	static final int[] STAR = { R.drawable.star_purchase1, R.drawable.star_purchase2, R.drawable.star_purchase3, R.drawable.star_purchase4 };
	static final int[] GOLD = { R.drawable.gold_purchase1, R.drawable.gold_purchase2, R.drawable.gold_purchase3, R.drawable.gold_purchase4 };
	static final int[] PACK_GOLD = { 800, 4500, 10000, 60000 };

	Activity act;
	ShopPopup shop;
	int calls;

	@Before
	public void open()
	{
		act = Robolectric.buildActivity(Activity.class).setup().get();
		shop = new ShopPopup(act, () -> calls++);
	}

	/**
	 * Returns the resource id the drawable was built from, which is how the tests tell tab and
	 * pack images apart.
	 */
	static int image(ImageView v)
	{
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	ImageView[] packs()
	{
		return new ImageView[] { shop.mPurchase1, shop.mPurchase2, shop.mPurchase3, shop.mPurchase4 };
	}

	int[] images()
	{
		return Arrays.stream(packs()).mapToInt(ShopPopupTest::image).toArray();
	}

	int clicksPlayed() throws Exception
	{
		// The sound pool field is private, so reflection reads it; its shadow counts each play of
		// shop_click.
		Field f = ShopPopup.class.getDeclaredField("mSoundPoolClick");
		f.setAccessible(true);
		return shadowOf((SoundPool) f.get(shop)).getResourcePlaybacks(R.raw.shop_click).size();
	}

	static int balance(String key)
	{
		return ShopPopup.getIntegerForKey(key, 0);
	}

	static String lastMessage()
	{
		// Message of the most recent alert, used to tell the shortage message from the success
		// message.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void opensOnGoldTab() throws Exception
	{
		Window window = shop.mDialog.getWindow();
		assertTrue(shop.mDialog.isShowing());
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) shadowOf(window).getBackgroundDrawable()).getColor());
		assertFalse(shadowOf(shop.mDialog).isCancelable());
		assertTrue(shop.mDialog.findViewById(R.id.relativeLayoutS).getAnimation() instanceof ScaleAnimation);
		// The popup opens on the gold tab, so only the gold tab shows its enabled image.
		assertEquals(R.drawable.shop_star_tap_disable, image(shop.mStarTap));
		assertEquals(R.drawable.shop_gold_tap, image(shop.mGoldTap));
		assertEquals(R.drawable.shop_free_tap_disable, image(shop.mFreeTap));
		assertArrayEquals(GOLD, images());
		// Switching to a tab that is not open plays one click sound.
		shop.mStarTap.performClick();
		assertEquals(1, clicksPlayed());
	}

	@Test
	public void switchesTabs() throws Exception
	{
		// Clicking the tab that is already open plays no sound.
		shop.mGoldTap.performClick();
		assertEquals(0, clicksPlayed());

		shop.mStarTap.performClick();
		assertEquals(R.drawable.shop_star_tap, image(shop.mStarTap));
		assertEquals(R.drawable.shop_gold_tap_disable, image(shop.mGoldTap));
		assertArrayEquals(STAR, images());
		shop.mStarTap.performClick();
		assertEquals(1, clicksPlayed());

		shop.mGoldTap.performClick();
		assertEquals(R.drawable.shop_star_tap_disable, image(shop.mStarTap));
		assertEquals(R.drawable.shop_gold_tap, image(shop.mGoldTap));
		assertArrayEquals(GOLD, images());
	}

	@Test
	public void closeDismissesAndClearsListener()
	{
		shop.mCloseBtn.performClick();
		assertFalse(shop.mDialog.isShowing());
		// Closing also clears PRInApp.mListener, so a purchase that finishes later still credits
		// gold but calls no listener.
		assertNull(PRInApp.mListener);
	}

	@Test
	public void exchangesJewelsForGoldOnStarTab()
	{
		// Jewel price of each star pack. Each pack is tried first one jewel short, which must
		// change neither balance, then at the exact price, which must leave 0 jewels and add the
		// pack's gold. For example, pack 2 fails with 499 jewels, and 500 jewels brings total gold
		// to 800 + 4500 = 5300.
		int[] cost = { 100, 500, 1000, 5000 };
		shop.mStarTap.performClick();
		for (int i = 0, total = 0; i < 4; i++) {
			ShopPopup.setIntegerForKey(PR.DB_JEWEL, cost[i] - 1);
			packs()[i].performClick();
			assertEquals("골드가 부족합니다.", lastMessage());
			assertEquals(cost[i] - 1, balance(PR.DB_JEWEL));
			assertEquals(total, balance(PR.DB_GOLD));

			ShopPopup.setIntegerForKey(PR.DB_JEWEL, cost[i]);
			packs()[i].performClick();
			total += PACK_GOLD[i];
			assertEquals("구매가 완료되었습니다.", lastMessage());
			assertEquals(0, balance(PR.DB_JEWEL));
			assertEquals(total, balance(PR.DB_GOLD));
			// The listener fires once per successful exchange and never on a shortage.
			assertEquals(i + 1, calls);
		}
	}

	@Test
	public void goldPacksLaunchPurchasesAndCreditOnlyWhenPaid()
	{
		List<String> launched = new ArrayList<>();
		// Wraps the helper to record each launch's sku, request code and payload before passing
		// the call on.
		PRInApp.mHelper = new IabHelper() {
			@Override
			public void launchPurchaseFlow(Activity a, String sku, int requestCode, OnIabPurchaseFinishedListener l, String payload)
			{
				launched.add(sku + " " + requestCode + " " + payload);
				super.launchPurchaseFlow(a, sku, requestCode, l, payload);
			}
		};
		// The helper answers unpaid by default, so all four launches must credit nothing and must
		// not call the listener.
		for (ImageView pack : packs())
			pack.performClick();
		assertEquals(Arrays.asList("coin1 1001 pz_preir", "coin2 1001 pz_preir", "coin3 1001 pz_preir", "coin4 1001 pz_preir"), launched);
		assertEquals(0, balance(PR.DB_GOLD));
		assertEquals(0, calls);

		// From here on the helper reports paid, so each click credits the pack's gold through
		// PRInApp's callback.
		PRInApp.mHelper.answerPaid(true);
		for (int i = 0, total = 0; i < 4; i++) {
			packs()[i].performClick();
			total += PACK_GOLD[i];
			assertEquals(total, balance(PR.DB_GOLD));
			assertEquals(i + 1, calls);
		}
		// mHelper is static and shared, so a fresh unpaid helper is put back for later tests.
		PRInApp.mHelper = new IabHelper();
	}

	@Test
	public void freeTabOpensOfferwallTitledByLocale()
	{
		// The default locale is global to the JVM, so it is restored in finally.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.KOREA);
			new ShopPopup(act, () -> calls++).mFreeTap.performClick();
			// The offerwall dialog shows the title it is given, so its title reveals the locale
			// choice.
			assertEquals("보석 무료 충전", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			Locale.setDefault(Locale.US);
			new ShopPopup(act, () -> calls++).mFreeTap.performClick();
			assertEquals("Free Jewel Charge", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void keepsSavedValuesInCocos2dxPrefsFile()
	{
		// Keys that were never saved return the given default.
		assertEquals(7, ShopPopup.getIntegerForKey("never", 7));
		assertEquals("none", ShopPopup.getStringForKey("never", "none"));
		ShopPopup.setBoolForKey("b", true);
		ShopPopup.setIntegerForKey("i", 42);
		ShopPopup.setFloatForKey("f", 1.5f);
		ShopPopup.setDoubleForKey("d", 2.25);
		ShopPopup.setStringForKey("s", "text");
		assertTrue(ShopPopup.getBoolForKey("b", false));
		// Reading straight from the Cocos2dxPrefsFile preferences shows where the helpers store
		// their values.
		assertEquals(42, act.getSharedPreferences("Cocos2dxPrefsFile", 0).getInt("i", 0));
		assertEquals(1.5f, ShopPopup.getFloatForKey("f", 0), 0);
		assertEquals(2.25, ShopPopup.getDoubleForKey("d", 0), 0);
		assertEquals("text", ShopPopup.getStringForKey("s", null));
	}
}
