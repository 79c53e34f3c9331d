package com.dortevia.autoclicker.skybar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.Repositories;
import com.dortevia.autoclicker.data.prefs.PrefsStore;
import com.dortevia.autoclicker.util.DevLog;

/**
 * Handles the metrics for the SkyBar.
 */
public class SkyBarMetrics {
    private Context context;
    private PrefsStore settings;

    // the width in portrait orientation
    int portraitSize;
    // the width in landscape orientation
    int landscapeSize;
    // the screen width in the current orientation
    int screenWidth;
    // the screen height in the current orientation, the width used in the other one
    int screenHeight;
    // the expanded width of the bar
    int expandedWidth;
    // the collapsed width of the bar
    int collapsedWidth;
    // the ratio between the bar's y and the screen height
    float ratioY;
    // the bar's y, from the ratio
    int barY;
    // whether the bar is sticky on screen edge
    boolean sticky;
    // the bar's x: the screen width when the bar is sticky, otherwise 0
    int barX;

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public SkyBarMetrics(Context context, int barWidthIndex) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int windowPos = display.getRotation();
        // The navigation bar size is taken for the rotation at construction time, so landscapeSize
        // depends on the orientation the bar was created in.
        landscapeSize = getMaxRealScreenSize(context) - getNavigationBarSize(context, windowPos);
        portraitSize = getMinRealScreenSize(context);


        Resources resources = this.context.getResources();
        // settings
        if (settings==null) {
            settings = Repositories.createSettingsRepository(this.context.getApplicationContext());
        }

        TypedArray collapsedWidths = resources.obtainTypedArray(R.array.sky_collapsed_width_size);
        TypedArray expandedWidths = resources.obtainTypedArray(R.array.sky_expanded_width_size);

        // If barWidthIndex has no entry, 1 px is used instead.
        expandedWidth = expandedWidths.getDimensionPixelSize(barWidthIndex, 1);
        collapsedWidth = collapsedWidths.getDimensionPixelSize(barWidthIndex, 1);
        DevLog.logDebug("mCollapsedSkyWidth : " + collapsedWidth + " mExpandedSkyWidth : " + expandedWidth);

        // Both arrays are read before recycling; they must not be touched after this.
        collapsedWidths.recycle();
        expandedWidths.recycle();

        ratioY = settings.getLastRatioY(0.6666667F);
        sticky = settings.isLastGravity();

        updateSizes(this.context.getResources().getConfiguration().orientation);
    }

    // smallest side of the real display size
    @SuppressLint("NewApi")
    public static int getMinRealScreenSize(Context context) {
        Point p = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(p);
        return Math.min(p.x, p.y);
    }

    // get the application available area
    @SuppressLint("NewApi")
    public static int getMinScreenSize(Context context) {
        Point p = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(p);
        return Math.min(p.x, p.y);
    }

    // largest side of the real display size
    @SuppressLint("NewApi")
    public static int getMaxRealScreenSize(Context context) {
        Point p = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(p);
        return Math.max(p.x, p.y);
    }

    public int getNavigationBarSize(Context context, int rotation) {
        float angle = getRotationAngle(context, rotation);
        int result = 0;
        // Only 90 and 270 put the navigation bar on the side and use its width; 180 is positive
        // but still uses the height, like rotation 0.
        if (angle > 0 && rotation != Surface.ROTATION_180) {
            // navigation bar is now on the side : smallest dimension is the height
            int resIdNavBarWidth = ResourceLookup.getResId("com.android.internal.R$dimen", "navigation_bar_width", context);
            if (resIdNavBarWidth != -1) {
                result = context.getResources().getDimensionPixelSize(resIdNavBarWidth);
            }
        } else {
            int resIdNavBarHeight = ResourceLookup.getResId("com.android.internal.R$dimen", "navigation_bar_height", context);
            if (resIdNavBarHeight != -1) {
                result = context.getResources().getDimensionPixelSize(resIdNavBarHeight);
            }
        }
        return result;
    }

    public int dpToPx(DisplayMetrics metrics, int dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        // Results below 1 px, including 0 or negative dp, are clamped to 1; larger values are
        // truncated.
        return (int)(px < 1 ? 1 : px);
    }

    public void updateSizes(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = landscapeSize;
            screenHeight = portraitSize;
        } else {
            screenWidth = portraitSize;
            screenHeight = landscapeSize;
        }

        // When sticky, the bar starts at the right edge; addToWindow moves it in by its width.
        barX = sticky ? screenWidth : 0;

        // With the default ratio 0.6666667 and a screen height of 2148, this gives 1432; the
        // cast truncates.
        barY = (int) (screenHeight * ratioY) ;
    }

    public void saveState(int orientation, boolean lastGravity) {
        if (settings==null) {
            settings = Repositories.createSettingsRepository(context.getApplicationContext());
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Inverse of updateSizes: in landscape the screen height is portraitSize, so the
            // ratio stays barY / screenHeight. A zero divisor stores an infinite or NaN ratio.
            ratioY = barY / (float)portraitSize;
        } else {
            ratioY = barY / (float) landscapeSize;
        }

        settings.setLastGravity(lastGravity);
        settings.setLastRatioY(ratioY);
    }

    /**
     * Surface.ROTATION_90 maps to 270 and ROTATION_270 to 90; any unknown rotation falls through
     * to 0, so it is treated as portrait by getNavigationBarSize.
     */
    public float getRotationAngle(Context context, int rotation) {
        float angle = 0f;
        switch (rotation)
        {
            default:
            case Surface.ROTATION_0:
                angle = 0f;
                break;
            case Surface.ROTATION_180:
                angle = 180f;
                break;
            case Surface.ROTATION_90:
                angle = 270f;
                break;
            case Surface.ROTATION_270:
                angle = 90f;
                break;
        }
        return angle;
    }

    public int getBottomMargin(Context context, int orientation) {
        int bMargin = context.getResources().getDimensionPixelSize(R.dimen.skybar_bottom_margin);
        // Scale the bottom margin
        bMargin = (int)(1.7f * bMargin);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int rotation = display.getRotation();
        int navBarOffset = getNavigationBarSize(context, rotation);

        // In landscape the navigation bar is not added, only the margin.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return bMargin;
        }
        return navBarOffset + bMargin;
    }

    public int getStatusBarHeight(Context context) {
        int resId = ResourceLookup.getResId("com.android.internal.R$dimen", "status_bar_height", context);
        int offset = 0;
        // Returns 0 when the internal dimension cannot be resolved.
        if (resId != -1) {
            offset = context.getResources().getDimensionPixelSize(resId);
        }
        return offset;
    }
}
