/*
 * Caches display metrics read from AdContextHolder.appContext, so AdContextHolder.init must run
 * first. density is loaded on the first conversion and the screen size by initScreenSize; -1 marks
 * a value not yet loaded.
 */
package selvidor;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public abstract class ScreenUtil {
	public static float density = -1f;
	
	public static int screenWidth = -1;
	public static int screenHeight = -1;

	/**
	 * Adds 0.5 before truncating, which rounds half up for positive input. At density 2.75, 10 dp
	 * gives 27.5 + 0.5 = 28 px.
	 */
	public static int dpToPx(float dpValue) {
		if (!(density > 0)) {
			
		  density = AdContextHolder.appContext.getResources().getDisplayMetrics().density;
		  float scaledDensity = AdContextHolder.appContext.getResources().getDisplayMetrics().scaledDensity;
		}
		return (int) (dpValue * density + 0.5f);
	}

	/**
	 * Inverse of dpToPx with the same rounding. At density 2.75, 28 px gives 10.18 + 0.5, which
	 * truncates to 10 dp.
	 */
	public static int pxToDp(float pxValue) {
		if (!(density > 0)) {
			density = AdContextHolder.appContext.getResources().getDisplayMetrics().density;
			float scaledDensity = AdContextHolder.appContext.getResources().getDisplayMetrics().scaledDensity;
		}
		return (int) (pxValue / density + 0.5f);
	}

	/**
	 * Each call overwrites both size fields together with the default display's current pixel
	 * size.
	 */
	public static void initScreenSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) AdContextHolder.appContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);

		ScreenUtil.screenWidth = displayMetrics.widthPixels;
		ScreenUtil.screenHeight = displayMetrics.heightPixels;

		String result = ScreenUtil.screenWidth + "x" + ScreenUtil.screenHeight;
		Log.i(null, "resolution : " + result);
	}
}
