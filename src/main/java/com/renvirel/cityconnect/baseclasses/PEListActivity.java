/*
 * Tracks the device location and asks the user to turn location providers on. setLocationManager
 * must run first, since every other method uses that manager. startLocationListeners registers one
 * shared listener on each enabled provider, the listener keeps the newest fix in a volatile field,
 * and getLastLocation polls that field and the providers' last known fixes until a deadline. The
 * prompt's Cancel button reports CANCEL at once, while its Settings button opens the system
 * settings and onActivityResult reports AVAILABLE or UNAVAILABLE on return. Each report goes
 * through a cast to IPEActivity, and an exception from the handler is shown in an error dialog.
 */
package com.renvirel.cityconnect.baseclasses;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import com.renvirel.cityconnect.crimereports.R;
import com.renvirel.cityconnect.global.Global;
import com.renvirel.cityconnect.interfaces.IPEActivity;

/**
 * A ListActivity that finds the device's location and asks the user to turn location services on.
 * Answers to that prompt go to the activity's IPEActivity.onActivateLocatorServiceFeatureResult.
 */
public class PEListActivity extends ListActivity
{
    private LocationManager locationManager;
    /**
     * Volatile so that a fix written by the listener callback is seen when getLastLocation polls
     * from another thread.
     */
    private volatile Location newestLocation;

    /**
     * One shared instance, so a single removeUpdates call unregisters it from every provider it
     * was added to.
     */
    private final LocationListener locationListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            // Overwrites any earlier fix, so the field holds the latest one from any provider, not
            // the most accurate one.
            newestLocation = location;
        }
    };

    public void setLocationManager(LocationManager pLocationManager)
    {
        locationManager = pLocationManager;
    }

    public boolean isLocatorServiceEnabled()
    {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Asks the enabled providers for updates, on the calling thread's looper, and keeps the newest fix.
     */
    public void startLocationListeners()
    {
        // Cleared so that a fix from an earlier listening session is not returned as new.
        newestLocation = null;
        // Only enabled providers are listed; with none, nothing is registered and getLastLocation
        // returns null at its deadline.
        for (String lvProvider : locationManager.getProviders(true))
        {
            locationManager.requestLocationUpdates(lvProvider, 0, 0, locationListener);
        }
    }

    public void stopLocationListeners()
    {
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Waits up to pSeconds for a fix, the last known one included; null without one.
     */
    public Location getLastLocation(int pSeconds) throws InterruptedException
    {
        // Deadline in milliseconds; the long literal keeps the product from overflowing int. For
        // pSeconds 5 it is now plus 5000.
        long lvEnd = System.currentTimeMillis() + pSeconds * 1000L;
        // Blocks the calling thread; if that thread's looper is the one delivering updates, no new
        // fix can arrive during the wait.
        while (true)
        {
            Location lvLocation = newestLocation;
            for (String lvProvider : locationManager.getProviders(true))
            {
                // Once a location is found, later providers are skipped: a listener fix wins,
                // otherwise the first provider in list order that has a last known fix.
                lvLocation = (lvLocation != null) ? lvLocation : locationManager.getLastKnownLocation(lvProvider);
            }
            if (lvLocation != null || System.currentTimeMillis() >= lvEnd)
            {
                return lvLocation;
            }
            // Polls every 250 ms, so a 5 second wait makes about 20 checks; pSeconds 0 gives a
            // single check.
            Thread.sleep(250);
        }
    }

    /**
     * Offers the location settings. Cancel reports CANCEL; on return from the settings, AVAILABLE
     * or UNAVAILABLE tells whether a provider is now on.
     */
    public void promptToEnableLocatorService(final int pRequestCode, String pMessage)
    {
        // A null message falls back to the string resource; the dialog is not cancelable, so the
        // back key cannot dismiss it without an answer.
        new AlertDialog.Builder(this)
            .setMessage(pMessage != null ? pMessage : getString(R.string.enable_location_message))
            .setCancelable(false)
            .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), pRequestCode);
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    reportLocatorServiceResult(pRequestCode, PEInternetBaseClass.EnableLocatorServiceResultTypes.ENABLELOCATORSERVICE_RESULTTYPES_CANCEL);
                }
            })
            .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen's result code is ignored and the providers are checked again
        // instead; any activity result, whatever its request code, is reported here.
        reportLocatorServiceResult(requestCode, isLocatorServiceEnabled()
            ? PEInternetBaseClass.EnableLocatorServiceResultTypes.ENABLELOCATORSERVICE_RESULTTYPES_AVAILABLE
            : PEInternetBaseClass.EnableLocatorServiceResultTypes.ENABLELOCATORSERVICE_RESULTTYPES_UNAVAILABLE);
    }

    private void reportLocatorServiceResult(int pRequestCode, PEInternetBaseClass.EnableLocatorServiceResultTypes pResult)
    {
        // A subclass that does not implement IPEActivity makes the cast throw ClassCastException,
        // which the catch below turns into the error dialog.
        try
        {
            ((IPEActivity) this).onActivateLocatorServiceFeatureResult(pRequestCode, pResult);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Global.openReportDialog(this, getString(R.string.error), ex);
        }
    }
}
