package com.renvirel.cityconnect.utilities;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's calendar: a GregorianCalendar that formats itself.
 */
public class PECalendar extends GregorianCalendar
{
    private static final long serialVersionUID = 1L;

    /**
     * A calendar set to now.
     */
    public static PECalendar createPECalendar()
    {
        return new PECalendar();
    }

    public String format(String pPattern)
    {
        return format(pPattern, getTimeZone());
    }

    public String format(String pPattern, TimeZone pTimeZone)
    {
        SimpleDateFormat lvFormat = new SimpleDateFormat(pPattern, Locale.US);
        lvFormat.setTimeZone(pTimeZone);
        return lvFormat.format(getTime());
    }

    /**
     * The SimpleDateFormat pattern of an ISO-style timestamp: a date alone, or a date and a time
     * joined by 'T' or a space, with or without fractional seconds.
     */
    public static String getImpliedDateFormat(String pValue)
    {
        if (pValue.length() <= 10)
        {
            return "yyyy-MM-dd";
        }
        String lvSeparator = (pValue.charAt(10) == 'T') ? "'T'" : " ";
        return "yyyy-MM-dd" + lvSeparator + "HH:mm:ss" + (pValue.contains(".") ? ".SSS" : "");
    }
}
