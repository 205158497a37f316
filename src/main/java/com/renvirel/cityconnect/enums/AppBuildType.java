/*
 * Build variants; Constants.CONST_APP_BUILD_TYPE selects CRIME_REPORTS for this build.
 */
package com.renvirel.cityconnect.enums;

public enum AppBuildType
{
    TIP_SUBMIT,
    CRIME_REPORTS
}
