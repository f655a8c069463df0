package com.android.revnetpkg;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the free-offer service's screen, which can't be had here. It logs the offer screen
 * it was asked for, under the tag "RevnetActivity", and shows nothing.
 */
public class RevnetActivity {

	public static void show(Context context, String screen) {
		Log.i("RevnetActivity", "offer screen: " + screen);
	}
}
