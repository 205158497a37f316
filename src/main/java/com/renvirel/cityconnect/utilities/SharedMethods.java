/*
 * Static helpers over an Android Context's resources and number formatting: one returns the
 * back-button drawable, one returns the display metrics, and one formats a double with a
 * DecimalFormat pattern.
 */
package com.renvirel.cityconnect.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.renvirel.cityconnect.crimereports.R;
import com.renvirel.cityconnect.enums.ActivityIndex;

import java.text.DecimalFormat;

public class SharedMethods
{
    /**
     * The image of a back button that returns to the given screen.
     */
    public static Drawable getDrawableForBackButtonImage(Context pContext, ActivityIndex pPreviousActivity)
    {
        return pContext.getResources().getDrawable(R.drawable.back_button, null);
    }

    public static DisplayMetrics getDisplayMetrics(Context pContext)
    {
        return pContext.getResources().getDisplayMetrics();
    }

    /**
     * A new DecimalFormat per call uses the default locale, so the pattern "0.00" turns 3.14159
     * into "3.14" in a US locale and "3,14" in a German one.
     */
    public static String formatNumber(double pValue, String pPattern)
    {
        return new DecimalFormat(pPattern).format(pValue);
    }
}
