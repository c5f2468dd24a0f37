/*
 * Converts dip to pixels using the screen density, and reports the screen size in pixels.
 */
package cn.rendanix.framework.utility;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * dip与像素换算、屏幕尺寸
 */
public class DipHelper {

	public static int dipTopx(Context context, float dip) {
		// Adding 0.5 before the cast rounds the result: 10 dip at density 2.75 is 27.5, which
		// gives 28.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static Rect getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}
}
