package com.renvirel.cityconnect.enums;

/**
 * The screens a user can come from, stored as a short by FlagHelper.
 */
public enum ActivityIndex
{
    NONE;

    public static ActivityIndex resolve(short pIndex)
    {
        for (ActivityIndex lvIndex : values())
        {
            if (lvIndex.ordinal() == pIndex)
            {
                return lvIndex;
            }
        }
        return NONE;
    }
}
