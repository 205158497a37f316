/*
 * Keeps buttons in the order added and, on setActiveButton, walks all of them so only the given
 * one is selected and coloured as active.
 */
package com.renvirel.cityconnect.guicontrols;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * Keeps one of its buttons active; the active one is shown in another colour than the rest.
 */
public class PEHorizontalRadioButtonGroup
{
    /**
     * The active button gets this background with white text; the others get the inactive one with
     * black text.
     */
    private static final int COLOR_ACTIVE = Color.rgb(0x1F, 0x4E, 0x9C);
    private static final int COLOR_INACTIVE = Color.rgb(0xE0, 0xE0, 0xE0);

    private final ArrayList<PEHorizontalRadioButton> buttons = new ArrayList<PEHorizontalRadioButton>();

    public void addRadioButton(PEHorizontalRadioButton pButton)
    {
        buttons.add(pButton);
    }

    public void setActiveButton(PEHorizontalRadioButton pActiveButton)
    {
        for (PEHorizontalRadioButton lvButton : buttons)
        {
            // Identity compare; null or a button never added leaves every button inactive.
            boolean lvActive = (lvButton == pActiveButton);
            lvButton.setSelected(lvActive);
            lvButton.setBackgroundColor(lvActive ? COLOR_ACTIVE : COLOR_INACTIVE);
            lvButton.setTextColor(lvActive ? Color.WHITE : Color.BLACK);
        }
    }
}
