/*
 * Shows the in-game shop as a title-less, non-cancelable dialog on a transparent window, with
 * three tabs and four purchase slots. A tap on a slot acts by mMode: in mode 1 it trades jewels
 * kept in the shared preferences file for gold, in mode 2 it starts a billing purchase of the
 * matching coin product through PRInApp.mHelper, and the free tab opens the TnkSession ad list.
 * Construction stores the activity in the static mAct that the static preference helpers read, and
 * registers the listener on PRInApp.mListener, which the close button clears.
 */
package pr.lib.prapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tnkfactory.ad.TnkSession;

import java.util.Locale;

public class ShopPopup 
{
	/**
	 * Product ids passed to launchPurchaseFlow by slots 1 to 4 in gold mode.
	 */
	static final String		COIN1 = "coin1";
	static final String		COIN2 = "coin2";
	static final String		COIN3 = "coin3";
	static final String		COIN4 = "coin4";
	static final String		TAG = "SHOP";
	/**
	 * Preference file that every get/set helper below reads and writes.
	 */
	private static final String PREFS_NAME = "Cocos2dxPrefsFile";

	/**
	 * Static, so each new ShopPopup replaces it for every instance and for the static helpers;
	 * those helpers need it set, so they work only after a ShopPopup has been constructed.
	 */
	static Activity			mAct = null;
	Dialog 					mDialog = null;
	ImageView				mStarTap = null;
	ImageView				mGoldTap = null;
	ImageView				mFreeTap = null;
	Button					mCloseBtn = null;
	ImageView				mPurchase1 = null;
	ImageView				mPurchase2 = null;
	ImageView				mPurchase3 = null;
	ImageView				mPurchase4 = null;
	
	// Selected tab: 1 = star, 2 = gold, 3 = free
	private int				mMode = 2;
	
    /**
     * Read once at construction; only the language code ko picks the Korean ad list title.
     */
    String language = Locale.getDefault().getLanguage(); 
    String KOREAN = "ko";
	
	private SoundPool mSoundPoolClick;
	private int mClickId;
	
	public interface OnShopListener 
	{
		void onResult();
	}
	
	public ShopPopup(Activity act, OnShopListener listener) 
	{
		mAct = act;
		PRInApp.mListener = listener;
		
		// At most one stream, so one click sound plays at a time; the sound id from load is reused
		// for every tap.
		mSoundPoolClick = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mClickId = mSoundPoolClick.load(act, R.raw.shop_click, 1);
		
		mDialog = new Dialog(mAct);
		View innerView = mAct.getLayoutInflater().inflate(R.layout.shop_popup, null);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setOwnerActivity(mAct);
		mDialog.setContentView(innerView);
		// Back presses and outside touches don't close the shop; only the close button dismisses
		// it.
		mDialog.setCancelable(false);
		mDialog.show();
		__startAnimation();
		
		// Lookups go through the dialog, whose content view was set above; they would return null
		// before setContentView.
		mStarTap = mDialog.findViewById(R.id.imageView4);
		mGoldTap = mDialog.findViewById(R.id.imageView2);
		mFreeTap = mDialog.findViewById(R.id.imageView3);
		mCloseBtn = mDialog.findViewById(R.id.close_btn);
		
		mPurchase1 = mDialog.findViewById(R.id.imageView9);
		mPurchase2 = mDialog.findViewById(R.id.imageView6);
		mPurchase3 = mDialog.findViewById(R.id.imageView7);
		mPurchase4 = mDialog.findViewById(R.id.imageView8);
		
		// System click sounds are turned off on every control so only the SoundPool click plays.
		mCloseBtn.setSoundEffectsEnabled(false);
		mCloseBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mSoundPoolClick.play(mClickId, 1.0f, 1.0f, 0, 0, 1.0f);
				// Drops the listener before dismissing so PRInApp no longer holds it once the shop
				// is closed.
				PRInApp.mListener = null;
				__endAnimation();
			}
		});
		
		mStarTap.setSoundEffectsEnabled(false);
		mStarTap.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{					
				// Each tab ignores a tap on the tab already selected, skipping even the sound.
				if (mMode == 1) return;
				
				mSoundPoolClick.play(mClickId, 1.0f, 1.0f, 0, 0, 1.0f);
					
				// Selecting a tab swaps the three tab images and the four slot images to that
				// tab's set, then records the mode the slot handlers read.
				mStarTap.setImageResource(R.drawable.shop_star_tap);
				mGoldTap.setImageResource(R.drawable.shop_gold_tap_disable);
				mFreeTap.setImageResource(R.drawable.shop_free_tap_disable);

				mPurchase1.setImageResource(R.drawable.star_purchase1);
				mPurchase2.setImageResource(R.drawable.star_purchase2);
				mPurchase3.setImageResource(R.drawable.star_purchase3);
				mPurchase4.setImageResource(R.drawable.star_purchase4);

				mPurchase1.setVisibility(View.VISIBLE);
				mPurchase4.setVisibility(View.VISIBLE);
					
				mMode = 1;
			}
		});
		
		mGoldTap.setSoundEffectsEnabled(false);
		mGoldTap.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{					
				if (mMode == 2) return;
				
				mSoundPoolClick.play(mClickId, 1.0f, 1.0f, 0, 0, 1.0f);
					
				mStarTap.setImageResource(R.drawable.shop_star_tap_disable);
				mGoldTap.setImageResource(R.drawable.shop_gold_tap);
				mFreeTap.setImageResource(R.drawable.shop_free_tap_disable);
					
				mPurchase1.setImageResource(R.drawable.gold_purchase1);
				mPurchase2.setImageResource(R.drawable.gold_purchase2);
				mPurchase3.setImageResource(R.drawable.gold_purchase3);
				mPurchase4.setImageResource(R.drawable.gold_purchase4);

				mPurchase1.setVisibility(View.VISIBLE);
				mPurchase4.setVisibility(View.VISIBLE);

				mMode = 2;
			}
		});
		
		mFreeTap.setSoundEffectsEnabled(false);
		mFreeTap.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{					
				if (mMode == 3) return;
				
				mSoundPoolClick.play(mClickId, 1.0f, 1.0f, 0, 0, 1.0f);
				
				// onClick already runs on the UI thread, so runOnUiThread runs this at once; this
				// tab opens the ad list and leaves mMode and the images as they are.
				mAct.runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						if(language.equals(KOREAN)){
							TnkSession.showAdList(mAct, "보석 무료 충전");
						}else{
							TnkSession.showAdList(mAct, "Free Jewel Charge");
						}
					}
				});				
			}
		});
		
		mPurchase1.setSoundEffectsEnabled(false);
		mPurchase1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// In mode 1 this trades jewels for gold locally, in mode 2 it starts the COIN1
				// billing flow; all four slots use request code 1001 and the same payload.
				if (mMode == 1){
					mSoundPoolClick.play(mClickId, 1.0f, 1.0f, 0, 0, 1.0f);
					__createStarPurchasePopup(1);
				} else if (mMode == 2){
					mSoundPoolClick.play(mClickId, 1.0f, 1.0f, 0, 0, 1.0f);
					String payload = "pz_preir";
					PRInApp.mHelper.launchPurchaseFlow(mAct, COIN1, 1001, PRInApp.mPurchaseFinishedListener, payload);
				}
			}
		});
		
		mPurchase2.setSoundEffectsEnabled(false);
		mPurchase2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (mMode == 1){
					mSoundPoolClick.play(mClickId, 1.0f, 1.0f, 0, 0, 1.0f);
					__createStarPurchasePopup(2);
				} else if (mMode == 2){
					mSoundPoolClick.play(mClickId, 1.0f, 1.0f, 0, 0, 1.0f);
					String payload = "pz_preir";
					PRInApp.mHelper.launchPurchaseFlow(mAct, COIN2, 1001, PRInApp.mPurchaseFinishedListener, payload);
				} else if (mMode == 3){
					mSoundPoolClick.play(mClickId, 1.0f, 1.0f, 0, 0, 1.0f);
					if(language.equals(KOREAN)){
						TnkSession.showAdList(mAct, "보석 무료 충전");
					}else{
						TnkSession.showAdList(mAct, "Free Jewel Charge");
					}
				}
			}
		});
		
		mPurchase3.setSoundEffectsEnabled(false);
		mPurchase3.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (mMode == 1){
					mSoundPoolClick.play(mClickId, 1.0f, 1.0f, 0, 0, 1.0f);
					__createStarPurchasePopup(3);
				} else if (mMode == 2){
					mSoundPoolClick.play(mClickId, 1.0f, 1.0f, 0, 0, 1.0f);
					String payload = "pz_preir";
					PRInApp.mHelper.launchPurchaseFlow(mAct, COIN3, 1001, PRInApp.mPurchaseFinishedListener, payload);
				} else if (mMode == 3){
					mSoundPoolClick.play(mClickId, 1.0f, 1.0f, 0, 0, 1.0f);
				}
			}
		});
		
		mPurchase4.setSoundEffectsEnabled(false);
		mPurchase4.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (mMode == 1){
					mSoundPoolClick.play(mClickId, 1.0f, 1.0f, 0, 0, 1.0f);
					__createStarPurchasePopup(4);
				} else if (mMode == 2){
					mSoundPoolClick.play(mClickId, 1.0f, 1.0f, 0, 0, 1.0f);
					String payload = "pz_preir";
					PRInApp.mHelper.launchPurchaseFlow(mAct, COIN4, 1001, PRInApp.mPurchaseFinishedListener, payload);
				}
			}
		});
	}
	
	/**
	 * Each getter opens the preference file afresh; a key stored with another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static boolean getBoolForKey( String key, boolean defaultValue ) 
	{
		SharedPreferences settings = mAct.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}

	public static int getIntegerForKey( String key, int defaultValue ) 
	{
		SharedPreferences settings = mAct.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, defaultValue);
	}

	public static float getFloatForKey( String key, float defaultValue ) 
	{
		SharedPreferences settings = mAct.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getFloat(key, defaultValue);
	}

	/**
	 * Doubles are kept as floats, so precision drops: storing 0.1 reads back as
	 * 0.10000000149011612.
	 */
	public static double getDoubleForKey( String key, double defaultValue ) 
	{
		SharedPreferences settings = mAct.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getFloat(key, (float) defaultValue);
	}

	public static String getStringForKey( String key, String defaultValue ) 
	{
		SharedPreferences settings = mAct.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}

	public static void setBoolForKey( String key, boolean value ) 
	{
		SharedPreferences settings = mAct.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		// commit() writes synchronously on the calling thread, here the UI thread; its success
		// flag is not checked.
		editor.commit();
	}

	public static void setIntegerForKey( String key, int value ) 
	{
		SharedPreferences settings = mAct.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void setFloatForKey( String key, float value ) 
	{
		SharedPreferences settings = mAct.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public static void setDoubleForKey( String key, double value ) 
	{
		SharedPreferences settings = mAct.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, (float)value);
		editor.commit();
	}

	public static void setStringForKey( String key, String value ) 
	{
		SharedPreferences settings = mAct.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Trades jewels for gold at a fixed rate per slot: 1 costs 100 for 800, 2 costs 500 for 4500,
	 * 3 costs 1000 for 10000, and any other id 5000 for 60000. For example, 650 jewels on slot 2
	 * pass the check, gold rises by 4500 and jewels drop to 150. Below the cost nothing is written
	 * and the shortage dialog shows instead.
	 */
	private void __createStarPurchasePopup(int nPurchaseId)
	{
		if (nPurchaseId == 1)
		{
			if (getIntegerForKey(PR.DB_JEWEL, 0) < 100)
				notEnoughGoldPopup();
			else
			{
				// Gold is credited before jewels are taken, each in its own commit; the listener
				// then hears of the change before the confirmation appears. mListener is set by
				// the constructor and cleared only by the close button, which also dismisses the
				// shop, so it is set while slots can be tapped.
				setIntegerForKey(PR.DB_GOLD, getIntegerForKey(PR.DB_GOLD, 0) + 800);
				setIntegerForKey(PR.DB_JEWEL, getIntegerForKey(PR.DB_JEWEL, 0) - 100);
				PRInApp.mListener.onResult();
				purchaseCompletePopup();
			}
		}
		else if (nPurchaseId == 2)
		{
			if (getIntegerForKey(PR.DB_JEWEL, 0) < 500)
				notEnoughGoldPopup();
			else
			{
				setIntegerForKey(PR.DB_GOLD, getIntegerForKey(PR.DB_GOLD, 0) + 4500);
				setIntegerForKey(PR.DB_JEWEL, getIntegerForKey(PR.DB_JEWEL, 0) - 500);
				PRInApp.mListener.onResult();
				purchaseCompletePopup();
			}
		}
		else if (nPurchaseId == 3)
		{
			if (getIntegerForKey(PR.DB_JEWEL, 0) < 1000)
				notEnoughGoldPopup();
			else
			{
				setIntegerForKey(PR.DB_GOLD, getIntegerForKey(PR.DB_GOLD, 0) + 10000);
				setIntegerForKey(PR.DB_JEWEL, getIntegerForKey(PR.DB_JEWEL, 0) - 1000);
				PRInApp.mListener.onResult();
				purchaseCompletePopup();
			}
		}
		else
		{
			if (getIntegerForKey(PR.DB_JEWEL, 0) < 5000)
				notEnoughGoldPopup();
			else
			{
				setIntegerForKey(PR.DB_GOLD, getIntegerForKey(PR.DB_GOLD, 0) + 60000);
				setIntegerForKey(PR.DB_JEWEL, getIntegerForKey(PR.DB_JEWEL, 0) - 5000);
				PRInApp.mListener.onResult();
				purchaseCompletePopup();
			}
		}
	}
	
	/**
	 * Confirmation with fixed Korean text, not switched by language as the ad list title is; the
	 * empty button handler just lets the dialog close.
	 */
	private void purchaseCompletePopup() 
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(mAct);
		dlg.setTitle("상점");
		dlg.setMessage("구매가 완료되었습니다.");
		dlg.setPositiveButton("확인",new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
			}
		});
		dlg.show();
	}
	
	/**
	 * Shown when the jewel count is below the slot's cost; same fixed Korean text and empty
	 * handler as the confirmation.
	 */
	private void notEnoughGoldPopup() 
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(mAct);
		dlg.setTitle("상점");
		dlg.setMessage("골드가 부족합니다.");
		dlg.setPositiveButton("확인",new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
			}
		});
		dlg.show();
	}
	
	/**
	 * Dismisses the dialog at once; no closing animation runs.
	 */
	private void __endAnimation()
	{
		mDialog.dismiss();
	}
	
	private void __startAnimation()
	{
		RelativeLayout rlPopup = mDialog.findViewById(R.id.relativeLayoutS);
		// Grows the layout from zero to full size about its own centre (pivots 0.5, 0.5 relative
		// to self) over 350 ms; the listener callbacks are empty.
		Animation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,  
			Animation.RELATIVE_TO_SELF, 0.5f,   
			Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(350);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		rlPopup.startAnimation(anim);
	}
}
