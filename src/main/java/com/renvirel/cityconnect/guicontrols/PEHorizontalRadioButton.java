package com.renvirel.cityconnect.guicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One button of a PEHorizontalRadioButtonGroup: a label, and its value kept as the view's tag.
 */
public class PEHorizontalRadioButton extends TextView
{
    public PEHorizontalRadioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setButtonInfo(String pLabel, String pValue)
    {
        setText(pLabel);
        setTag(pValue);
    }
}
