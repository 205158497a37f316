package com.renvirel.cityconnect.interfaces;

import com.renvirel.cityconnect.baseclasses.PEInternetBaseClass;

/**
 * Activities that ask the user to turn on a service get the answer through these calls.
 */
public interface IPEActivity
{
    public void onActivateWiFiFeatureResult(int requestCode, PEInternetBaseClass.EnableWiFiConnectionResultTypes resultsCode) throws Exception;

    public void onRecheckInternetConnectionResult(int requestCode, PEInternetBaseClass.RecheckInternetConnectionResultTypes resultsCode) throws Exception;

    public void onActivateLocatorServiceFeatureResult(int requestCode, PEInternetBaseClass.EnableLocatorServiceResultTypes resultsCode) throws Exception;
}
