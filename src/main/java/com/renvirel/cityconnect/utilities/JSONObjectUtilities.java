/*
 * Reads typed values from a JSONObject through static methods; the instance methods forward to
 * them with the object stored by setJSONObject, which must be called first. Field reads fall back
 * to a default instead of throwing, while date parsing throws ParseException on a mismatch.
 */
package com.renvirel.cityconnect.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Reads fields of a JSONObject. A missing or null field gives null, 0 or false, or the default
 * given.
 */
public class JSONObjectUtilities
{
    /**
     * Null until setJSONObject, so instance reads throw NullPointerException before it is called.
     */
    private JSONObject jsonObject;

    public void setJSONObject(JSONObject pJSONObject)
    {
        jsonObject = pJSONObject;
    }

    public String getStringValue(String pName)
    {
        return getStringValue(jsonObject, pName);
    }

    public int getIntValue(String pName)
    {
        return getIntValue(jsonObject, pName);
    }

    public short getShortValue(String pName)
    {
        return getShortValue(jsonObject, pName);
    }

    public double getDoubleValue(String pName)
    {
        return getDoubleValue(jsonObject, pName);
    }

    public static String getStringValue(JSONObject pObject, String pName)
    {
        return getStringValue(pObject, pName, null);
    }

    public static String getStringValue(JSONObject pObject, String pName, String pDefault)
    {
        // isNull is true for a missing key and for JSON null; otherwise optString converts, so the
        // number 5 gives "5".
        return pObject.isNull(pName) ? pDefault : pObject.optString(pName);
    }

    public static int getIntValue(JSONObject pObject, String pName)
    {
        // 0 when missing or not numeric; a fraction is cut, so 3.9 gives 3.
        return pObject.optInt(pName);
    }

    public static short getShortValue(JSONObject pObject, String pName)
    {
        // The cast wraps out-of-range values: 70000 gives 4464.
        return (short) pObject.optInt(pName);
    }

    public static double getDoubleValue(JSONObject pObject, String pName)
    {
        return pObject.optDouble(pName, 0);
    }

    public static boolean getBooleanValue(JSONObject pObject, String pName)
    {
        return pObject.optBoolean(pName);
    }

    public static PECalendar getDateValue(String pValue, String pFormat) throws ParseException
    {
        PECalendar lvCalendar = new PECalendar();
        // Locale.US keeps month and day names in English whatever the device language; a value not
        // matching pFormat throws ParseException.
        lvCalendar.setTime(new SimpleDateFormat(pFormat, Locale.US).parse(pValue));
        return lvCalendar;
    }
}
