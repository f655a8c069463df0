package com.android.revnetpkg;

import android.content.Context;

/**
 * Stand-in for the purchase check that unlocks the pro version; the real service can't be had
 * here. It always answers "not unlocked": no start, setting or date changes that. Only a test's own
 * call to setUnlockedForTest may make it answer otherwise.
 */
public class UnlockStatus {
	private static boolean unlockedForTest = false;

	public static boolean checkUnlockStatus(Context context, boolean check) {
		return unlockedForTest;
	}

	/** For tests only. */
	public static void setUnlockedForTest(boolean unlocked) {
		unlockedForTest = unlocked;
	}
}
