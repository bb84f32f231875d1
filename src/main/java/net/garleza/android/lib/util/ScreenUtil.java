/*
 * Static helpers for screen work: dp/px conversion, screen size, a process-wide screen-lock flag
 * and vibration. Most of them read display metrics from the BaseApplication context. Two
 * conversion pairs exist and can disagree: dpToPx and pxToDp scale by the horizontal physical DPI
 * over 160, while getDpToPix and getPxToDp scale by the logical density.
 */
package net.garleza.android.lib.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import net.garleza.android.lib.app.BaseApplication;

public class ScreenUtil
{

    /**
     * Only stored and returned by the setter and getter here; it is shared by all callers in the
     * process.
     */
    private static boolean screenLock = false;



    public static int dpToPx( int dp )
    {
        // With xdpi 320 the factor is 320 / 160 = 2.0, so dpToPx(10) returns 20, rounded to
        // nearest.
        float fpixel =
                BaseApplication.getBaseApplicationContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;

        return Math.round( fpixel * dp );
    }

    public static float getDensity()
    {
        return BaseApplication.getBaseApplicationContext().getResources().getDisplayMetrics().density;
    }

    public static int getDpToPix(double dp)
    {
        // Adding 0.5 before the int cast rounds to nearest: at density 2.0, getDpToPix(10.3) gives
        // (int) 21.1 = 21.
        return (int) (dp * BaseApplication.getBaseApplicationContext().getResources().getDisplayMetrics().density + 0.5);
    }

    public static int getPxToDp(int px) {
        // The cast truncates: at density 2.0, getPxToDp(25) gives (int) 12.5 = 12.
        return (int) (px / BaseApplication.getBaseApplicationContext().getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeight()
    {
        return BaseApplication.getBaseApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Reads the height from the metrics of the activity's display.
     */
    public static int getScreenHeight(Activity activity)
    {
        DisplayMetrics dm = new DisplayMetrics();
        // Uses the metrics of the activity's default display rather than the application
        // resources' metrics used by the no-argument overload.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    public static int getScreenWidth()
    {
        return BaseApplication.getBaseApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reads the width from the metrics of the activity's display.
     */
    public static int getScreenWidth( Activity activity )
    {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    public static boolean isScreenLock()
    {
        return screenLock;
    }

    public static int pxToDp( int px )
    {
        float fDpi =
                BaseApplication.getBaseApplicationContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;

        // Uses the same xdpi / 160 factor as dpToPx, but divides. At factor 2.0, pxToDp(25) rounds
        // 12.5 to 13.
        return Math.round( px / fDpi );
    }

    public static void setScreenLock( boolean screenLock )
    {
        ScreenUtil.screenLock = screenLock;
    }

    public static void vibrate(long millisec) {
        // Vibration requires the VIBRATE permission; millisec is passed to the system vibrator
        // unchanged.
        Vibrator mVibrator = (Vibrator) BaseApplication.getBaseApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        mVibrator.vibrate(millisec);
    }
}
