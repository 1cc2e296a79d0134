package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;

/** Stand-in for the Tnk offerwall ad service: no ads and no credit, a plain dialog with the given title. */
public class TnkSession
{
	public static void showAdList(Activity act, String title)
	{
		new AlertDialog.Builder(act).setTitle(title).setPositiveButton(android.R.string.ok, null).show();
	}
}
