package com.renvirel.cityconnect.utilities;

import com.renvirel.cityconnect.constants.Constants;

public class URLUtilities
{
    /**
     * The full URL of one of the crime report API's URL types in Constants.
     */
    public static String getCrimeReportAPIURL(String pURLType)
    {
        return Constants.CONST_CRIMEREPORTAPI_URL + pURLType;
    }
}
