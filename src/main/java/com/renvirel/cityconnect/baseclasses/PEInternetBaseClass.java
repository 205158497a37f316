package com.renvirel.cityconnect.baseclasses;

/**
 * The answers that the internet and locator prompts give to IPEActivity.
 */
public class PEInternetBaseClass
{
    public enum EnableLocatorServiceResultTypes
    {
        ENABLELOCATORSERVICE_RESULTTYPES_AVAILABLE,
        ENABLELOCATORSERVICE_RESULTTYPES_UNAVAILABLE,
        ENABLELOCATORSERVICE_RESULTTYPES_CANCEL
    }

    public enum EnableWiFiConnectionResultTypes
    {
    }

    public enum RecheckInternetConnectionResultTypes
    {
    }
}
