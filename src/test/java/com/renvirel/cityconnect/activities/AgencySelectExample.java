/*
 * Drives the agency-select screen against the stub server outside the test suite and prints what
 * the screen ends up showing. It borrows the test class's helpers for permission and location
 * setup, the polling wait and the row reader. The stub directory and coordinates come from system
 * properties, defaulting to Denver.
 */
package com.renvirel.cityconnect.activities;

import android.widget.TextView;

import com.renvirel.cityconnect.crimereports.R;
import com.renvirel.cityconnect.guicontrols.PESwitch;
import com.renvirel.cityconnect.stubs.StubServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of the start command, not part of the test run: starts the stub server, gives
 * the device a location, opens the launcher screen, waits for its search and prints what it shows.
 * mvn -q test -Dtest=AgencySelectExample [-Dlatitude=39.7392 -Dlongitude=-104.9903 -Dstub.data=stubs/data]
 */
@RunWith(RobolectricTestRunner.class)
public class AgencySelectExample
{
    @Test
    public void run() throws Exception
    {
        StubServer stub = StubServer.start(System.getProperty("stub.data", "stubs/data"));
        try
        {
            // Created directly, so JUnit runs none of its @Before methods; grantLocation is called
            // by hand because giveLocation relies on the location manager it stores.
            TipSoftAgencySelectViewControllerTest device = new TipSoftAgencySelectViewControllerTest();
            device.grantLocation();
            device.giveLocation(Double.parseDouble(System.getProperty("latitude", "39.7392")), Double.parseDouble(System.getProperty("longitude", "-104.9903")));
            final TipSoftAgencySelectViewController screen = Robolectric.buildActivity(TipSoftAgencySelectViewController.class).setup().get();
            // Stops at the first of three outcomes (agency rows, a report dialog or a toast), so
            // an empty search, a failed search or a missing fix is printed instead of running into
            // the 30-second timeout.
            TipSoftAgencySelectViewControllerTest.waitUntil(() -> !TipSoftAgencySelectViewControllerTest.rows(screen).isEmpty()
                || TipSoftAgencySelectViewControllerTest.reportDialog() != null || ShadowToast.getTextOfLatestToast() != null);

            List<String> rows = TipSoftAgencySelectViewControllerTest.rows(screen);
            System.out.println(((TextView) screen.findViewById(R.id.tv_TSSA_NavText)).getText());
            System.out.println("Use current location: " + (((PESwitch) screen.findViewById(R.id.sw_TSSA_UseLocation)).getIsOn() ? "on" : "off"));
            System.out.println("Agencies (" + rows.size() + "):");
            for (String row : rows)
            {
                System.out.println("  " + row);
            }
            for (String shown : new String[] { TipSoftAgencySelectViewControllerTest.reportDialog(), ShadowToast.getTextOfLatestToast() })
            {
                if (shown != null)
                {
                    System.out.println("Shown: " + shown);
                }
            }
        }
        finally
        {
            // Stopped in finally so the server's port is freed even when the wait times out.
            stub.stop();
        }
    }
}
