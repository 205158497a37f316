/*
 * Image view holding an on/off flag. Every change goes through setState, which stores the flag,
 * swaps the drawable and, when asked, calls the listener. toggleSwitchState and setOn() always
 * notify, while setOn(boolean) and setOff(boolean) let the caller skip the listener.
 */
package com.renvirel.cityconnect.guicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvirel.cityconnect.crimereports.R;

/**
 * An on/off switch drawn as an image. Setting the state calls the
 * OnAfterStateChangedListener, also when the switch already was in that state.
 */
public class PESwitch extends ImageView
{
    public interface OnAfterStateChangedListener
    {
        void onAfterStateChanged(PESwitch v, boolean switchNowSetToOn);
    }

    /**
     * Starts false, but no image is set until the first setState call.
     */
    private boolean isOn = false;
    private OnAfterStateChangedListener onAfterStateChangedListener;

    public PESwitch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnAfterStateChangedListener(OnAfterStateChangedListener pListener)
    {
        onAfterStateChangedListener = pListener;
    }

    public boolean getIsOn()
    {
        return isOn;
    }

    public void toggleSwitchState()
    {
        setState(!isOn, true);
    }

    public void setOn()
    {
        setOn(true);
    }

    public void setOn(boolean pNotifyListener)
    {
        setState(true, pNotifyListener);
    }

    public void setOff(boolean pNotifyListener)
    {
        setState(false, pNotifyListener);
    }

    private void setState(boolean pOn, boolean pNotifyListener)
    {
        // Flag and image change before the listener runs, so getIsOn inside the callback already
        // reads the new state.
        isOn = pOn;
        setImageResource(pOn ? R.drawable.switch_on : R.drawable.switch_off);
        if (pNotifyListener && onAfterStateChangedListener != null)
        {
            onAfterStateChangedListener.onAfterStateChanged(this, pOn);
        }
    }
}
