package com.renvirel.cityconnect.constants;

import com.renvirel.cityconnect.enums.AppBuildType;

public class Constants
{
    public static final AppBuildType CONST_APP_BUILD_TYPE = AppBuildType.CRIME_REPORTS;

    /**
     * Every service URL starts here. The system property "cityconnect.server.url" points it at
     * another server, for example the replacement server from stubs/.
     */
    public static final String CONST_SERVER_URL = System.getProperty("cityconnect.server.url", "http://localhost:8765");

    public static final String CONST_TIPSOFT_AGENCY_LOOKUP_URL_PROD = CONST_SERVER_URL + "/tipsoft/AgencyLookup";
    public static final String CONST_TIPSOFT_OFFENSE_TYPES_PROD = CONST_SERVER_URL + "/tipsoft/OffenseTypes";

    // URL types for URLUtilities.getCrimeReportAPIURL, each a path under the crime report API
    public static final String CONST_CRIMEREPORTAPI_URL = CONST_SERVER_URL + "/api";
    public static final String CONST_CRIMEREPORTAPI_URLTYPES_TIPSOFT = "/tips";
    public static final String CONST_TIPSAPI_URLTYPES_TIPDETAILS = "/tips/%%tipid%%/%%password%%/dialog_entries";
    public static final String CONST_TIPSAPI_URLTYPES_DIALOGENTRYSUBMIT = "/tips/dialog_entries";
}
