package com.renvirel.cityconnect.data;

/**
 * Remembers which screen opened the current one, as an ActivityIndex ordinal.
 */
public class FlagHelper
{
    private static short previousActivityFlag = 0;

    public static short getPreviousActivityFlag()
    {
        return previousActivityFlag;
    }
}
