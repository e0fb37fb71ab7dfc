package com.quarolio.rpt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class ScreenHelper
{

	/**
	 * setApplicationContext must run before getScreenWidth, getScreenHeight or isScreenPortrait.
	 */
	private static Context appContext;

	public static void setApplicationContext(Context applicationContext)
	{
		appContext = applicationContext;
	}

	private static DisplayMetrics getDisplayMetrics(final WindowManager wm)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * -1 means not yet measured. The value is static, so it is measured once per process from the
	 * first activity that asks. A result of 0 is cached too.
	 */
	private static int cachedNotificationBarHeight = -1;

	/**
	 * Calculate the notification bar's size once and cache it.
	 * 
	 * @return the notification bar's size
	 */
	public static int getNotificationBarHeight(Activity activity)
	{
		if (cachedNotificationBarHeight == -1)
		{
			Rect rectangle = new Rect();
			Window window = activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			cachedNotificationBarHeight = rectangle.top;
			return cachedNotificationBarHeight;
		} else
		{
			return cachedNotificationBarHeight;
		}
	}

	/**
	 * Get the width of the screen.
	 * <p>
	 * <b>Note:</b> The screen width might be different to the <u>Activity</u>'s
	 * width (activity might be small size while the screen is large size).
	 * Refer to {@link #getActivityWidth(Activity)}.
	 * </p>
	 * 
	 * @return the screen's width
	 */
	public static int getScreenWidth()
	{
		WindowManager wm = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = getDisplayMetrics(wm);
		return metrics.widthPixels;
	}

	/**
	 * Get the height of the screen.
	 * <p>
	 * <b>Note:</b> The screen height might be different to the Activity's
	 * height (activity might be small size while the screen is large size).
	 * Refer to {@link #getActivityHeight(Activity)}.
	 * </p>
	 * 
	 * @return the screen's height
	 */
	public static int getScreenHeight()
	{
		WindowManager wm = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = getDisplayMetrics(wm);
		return metrics.heightPixels;
	}

	/**
	 * Get the available width of the activity screen.
	 * <p>
	 * <b>Note:</b> The activity screen might be smaller than the a real screen.
	 * </p>
	 * 
	 * @return the activity screen's width
	 */
	public static int getActivityWidth(Activity activity)
	{
		WindowManager wm = activity.getWindowManager();
		DisplayMetrics metrics = getDisplayMetrics(wm);
		return metrics.widthPixels;
	}

	/**
	 * Get the available width, where activity is on portrait mode.
	 * <p>
	 * <b>Note:</b> The activity screen might be smaller than the a real screen.
	 * </p>
	 */
	public static int getActivityProtraitWidth(Activity activity)
	{
		WindowManager wm = activity.getWindowManager();
		DisplayMetrics metrics = getDisplayMetrics(wm);
		// This takes the smaller side, so the result is the same in either orientation. For
		// example, 1080x1920 gives 1080.
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Get the available height of the activity screen.
	 * <p>
	 * <b>Note:</b> The activity screen might be smaller than the a real screen.
	 * </p>
	 * 
	 * @return the activity screen's height
	 */
	public static int getActivityHeight(Activity activity)
	{
		WindowManager wm = activity.getWindowManager();
		DisplayMetrics metrics = getDisplayMetrics(wm);
		// The cached status bar height is subtracted. For example, 1920 - 72 gives 1848.
		return metrics.heightPixels
				- getNotificationBarHeight(activity);
	}

	/**
	 * Check if the screen of the device is portrait. This function is useful
	 * when dealing with the device with multiple screen orientations.
	 * 
	 * @return <code>true</code> if it's currently portrait; otherwise
	 *         <code>false</code>
	 */
	public static boolean isScreenPortrait()
	{
		Configuration config = appContext.getResources()
				.getConfiguration();
		// Landscape, square and undefined orientations all count as not portrait.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			return true;
		} else
		{
			return false;
		}
	}

}
