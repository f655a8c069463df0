package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics library, which can't be had here. It logs the sessions and
 * events that the game reports, under the tag "FlurryAgent", and sends nothing.
 */
public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	/**
	 * The apiKey is ignored here, unlike Flurry, which identifies the app by it.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void onEvent(String event) {
		Log.i(TAG, "event: " + event);
	}
}
