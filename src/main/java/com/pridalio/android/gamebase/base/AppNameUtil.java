/*
 * Returns the app's user-visible label, loaded from its application info through the package
 * manager.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;

public class AppNameUtil {
	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
