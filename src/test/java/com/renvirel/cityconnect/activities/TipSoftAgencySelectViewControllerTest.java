/*
 * Exercises the agency-select screen in Robolectric against the stub server that the base class
 * starts once per class. Before each test, location permissions are granted and the shadow
 * location manager is kept. Tests then feed a location fix, launch the screen and poll its list
 * until the rows equal an expected list, tapping rows or controls in between. Rows are read by
 * inflating each adapter row and joining its name, location and distance texts. Some helpers are
 * package-private and static so AgencySelectExample can reuse them.
 */
package com.renvirel.cityconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvirel.cityconnect.WithStubServer;
import com.renvirel.cityconnect.crimereports.R;
import com.renvirel.cityconnect.data.TipsoftDataHelper;
import com.renvirel.cityconnect.guicontrols.PESwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TipSoftAgencySelectViewControllerTest extends WithStubServer
{
    /**
     * The rows for the Denver fix with the default community agency type, in list order;
     * launchInDenver waits for exactly these.
     */
    private static final List<String> DENVER_COMMUNITY = Arrays.asList(
        "Denver Metro Crime Stoppers / Denver, CO / 0 Miles",
        "Aurora Police Department / Aurora, CO / 8 Miles",
        "Boulder County Crime Stoppers / Boulder, CO / 24 Miles");

    /**
     * Set in grantLocation before every test; giveLocation and the location-enabled state both go
     * through it.
     */
    private ShadowLocationManager locationManager;

    @Before
    public void grantLocation()
    {
        android.app.Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    void giveLocation(double latitude, double longitude)
    {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The simulated fix becomes the last known location and reaches the listeners registered
        // at that moment, so tests give it before launching.
        locationManager.simulateLocation(location);
    }

    private static TipSoftAgencySelectViewController launch()
    {
        // setup takes the activity from create through resume to visible, so the screen's first
        // search starts during launch.
        return Robolectric.buildActivity(TipSoftAgencySelectViewController.class).setup().get();
    }

    /** Opens the screen at a Denver location and waits for its nearby agencies. */
    private TipSoftAgencySelectViewController launchInDenver() throws InterruptedException
    {
        giveLocation(39.7392, -104.9903);
        TipSoftAgencySelectViewController screen = launch();
        waitForRows(screen, DENVER_COMMUNITY);
        return screen;
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException
    {
        // Polls for up to 30 seconds: each round runs the main looper's pending tasks so posted UI
        // updates apply, then sleeps 20 ms to let work on other threads progress.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Each list row as the screen shows it: name / location / distance. */
    static List<String> rows(TipSoftAgencySelectViewController screen)
    {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = screen.getListView().getAdapter();
        // Before the first results the list has no adapter, which reads as an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
        {
            // A null convertView makes the adapter inflate a fresh row, so the read does not
            // depend on which rows are on screen.
            View row = adapter.getView(i, null, screen.getListView());
            // Trailing separators from empty fields are cut: a country row joins to "USA /  / "
            // and reads "USA", and an agency row without a distance reads "Denver Metro Crime
            // Stoppers / Denver, CO".
            rows.add(String.join(" / ", text(row, R.id.tv_TSSAI_Name), text(row, R.id.tv_TSSAI_Location), text(row, R.id.tv_TSSAI_Distance)).replaceAll("( / )+$", ""));
        }
        return rows;
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void waitForRows(final TipSoftAgencySelectViewController screen, final List<String> expected) throws InterruptedException
    {
        // Compares whole lists, order included, so a partial or reordered result keeps waiting.
        waitUntil(() -> rows(screen).equals(expected));
    }

    private static void tapRow(TipSoftAgencySelectViewController screen, int position)
    {
        ListView list = screen.getListView();
        // Clicks the row view itself rather than going through the ListView's item-click path, so
        // the tap reaches a click listener attached to the row.
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void opensWithNearbyAgencies() throws Exception
    {
        TipSoftAgencySelectViewController screen = launchInDenver();
        // After the location search the switch stays on and the manual-selection panel stays
        // hidden.
        assertTrue(((PESwitch) screen.findViewById(R.id.sw_TSSA_UseLocation)).getIsOn());
        assertEquals(View.GONE, screen.findViewById(R.id.rellayout_TSSA_SelectedResults).getVisibility());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void nearbySearchWorksWhereTheDecimalSeparatorIsAComma() throws Exception
    {
        // In a German locale the decimal separator is a comma; the Denver rows still arrive only
        // if the coordinates reach the stub in the form it matches.
        launchInDenver();
    }

    @Test
    public void locationOffDrillsDownAndLabelsGoBack() throws Exception
    {
        TipSoftAgencySelectViewController screen = launchInDenver();
        // Turning the switch off replaces the nearby list with a country, state and city
        // drill-down; rows 1, 0 and 2 pick USA, CO and Denver, and the final agency row has no
        // distance.
        screen.findViewById(R.id.sw_TSSA_UseLocation).performClick();
        waitForRows(screen, Arrays.asList("Canada", "USA"));
        tapRow(screen, 1);
        waitForRows(screen, Arrays.asList("CO", "TX"));
        tapRow(screen, 0);
        waitForRows(screen, Arrays.asList("Aurora", "Boulder", "Denver"));
        tapRow(screen, 2);
        waitForRows(screen, Arrays.asList("Denver Metro Crime Stoppers / Denver, CO"));
        assertEquals("USA CO Denver", text(screen.getWindow().getDecorView(), R.id.tv_TSSA_SelectedResults_Country) + " "
            + text(screen.getWindow().getDecorView(), R.id.tv_TSSA_SelectedResults_State) + " " + text(screen.getWindow().getDecorView(), R.id.tv_TSSA_SelectedResults_City));

        // Each label acts as a back link to its own level, tapped here from the deepest level
        // outward.
        screen.findViewById(R.id.tv_TSSA_SelectedResults_City).performClick();
        waitForRows(screen, Arrays.asList("Aurora", "Boulder", "Denver"));
        screen.findViewById(R.id.tv_TSSA_SelectedResults_State).performClick();
        waitForRows(screen, Arrays.asList("CO", "TX"));
        screen.findViewById(R.id.tv_TSSA_SelectedResults_Country).performClick();
        waitForRows(screen, Arrays.asList("Canada", "USA"));
    }

    @Test
    public void agencyTypeButtonsRerunTheLocationSearch() throws Exception
    {
        TipSoftAgencySelectViewController screen = launchInDenver();
        // Each agency-type button reruns the search at the same fix, and the buttons act as a
        // group: choosing School deselects Community.
        screen.findViewById(R.id.rbtn_TSSA_Agency_Federal).performClick();
        waitForRows(screen, Arrays.asList("FBI Denver Field Office / Denver, CO / 1 Miles"));
        screen.findViewById(R.id.rbtn_TSSA_Agency_School).performClick();
        waitForRows(screen, Arrays.asList("Denver Public Schools Safety / Denver, CO / 1 Miles"));
        assertTrue(screen.findViewById(R.id.rbtn_TSSA_Agency_School).isSelected());
        assertFalse(screen.findViewById(R.id.rbtn_TSSA_Agency_Community).isSelected());
    }

    @Test
    public void pickingAnAgencySavesItAndReturnsIt() throws Exception
    {
        TipSoftAgencySelectViewController screen = launchInDenver();
        // Row 1 is Aurora Police Department at 8 Miles.
        tapRow(screen, 1);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Aurora Police Department", shadowOf(screen).getResultIntent().getStringExtra("selected_agency"));
        // The pick is also stored in the selected_agency table with its id 1002 and the row's
        // distance text.
        Cursor saved = TipsoftDataHelper.getDatabase().rawQuery("SELECT name, agency_id, city, state, country, distance FROM selected_agency", null);
        assertTrue(saved.moveToFirst());
        assertEquals("Aurora Police Department|1002|Aurora|CO|USA|8 Miles", String.join("|", saved.getString(0), saved.getString(1),
            saved.getString(2), saved.getString(3), saved.getString(4), saved.getString(5)));
        assertEquals(1, saved.getCount());
        saved.close();
    }

    @Test
    public void locationServiceOffPromptsToEnableIt() throws Exception
    {
        // With the location service disabled, launching shows an enable prompt; declining it falls
        // back to the country list with the switch off.
        locationManager.setLocationEnabled(false);
        TipSoftAgencySelectViewController screen = launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForRows(screen, Arrays.asList("Canada", "USA"));
        assertFalse(((PESwitch) screen.findViewById(R.id.sw_TSSA_UseLocation)).getIsOn());

        // Turned on again, the prompt leads to the settings: still off there keeps the switch off,
        // turned on there starts the location search.
        returnFromLocationSettings(screen, false);
        assertFalse(((PESwitch) screen.findViewById(R.id.sw_TSSA_UseLocation)).getIsOn());
        returnFromLocationSettings(screen, true);
        waitForRows(screen, DENVER_COMMUNITY);
        assertTrue(((PESwitch) screen.findViewById(R.id.sw_TSSA_UseLocation)).getIsOn());
    }

    private void returnFromLocationSettings(TipSoftAgencySelectViewController screen, boolean turnedOnThere)
    {
        screen.findViewById(R.id.sw_TSSA_UseLocation).performClick();
        // The positive button leads to the system location settings; idling the looper lets the
        // click's work run before the started activity is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivityForResult removes the recorded start, so each call here sees only
        // the start from its own click.
        android.content.Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // The enabled state and a fix are set before the result is delivered, as if the user had
        // changed them in the settings.
        locationManager.setLocationEnabled(turnedOnThere);
        giveLocation(39.7392, -104.9903);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
    }

    @Test
    public void searchWithoutResultsWarns() throws Exception
    {
        // The search at 0, 0 is expected to come back empty, so it ends in the warning dialog.
        giveLocation(0, 0);
        launch();
        waitUntil(() -> reportDialog() != null);
        assertEquals("Warning: No results found", reportDialog());
    }

    @Test
    public void failedSearchShowsAnError() throws Exception
    {
        giveLocation(39.7392, -104.9903);
        // With the stub down the request fails and an error dialog appears; the stub is restarted
        // in finally because the base class starts it only once per class.
        stub.stop();
        try
        {
            launch();
            waitUntil(() -> reportDialog() != null);
            assertEquals("Error: Search Failed", reportDialog());
        }
        finally
        {
            startStub();
        }
    }

    @Test
    public void noLocationFixSaysSo() throws Exception
    {
        // No fix is given, so the screen reports that in a toast instead of listing agencies.
        launch();
        waitUntil(() -> "Current Location Not Available".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bothBackControlsCloseTheScreen() throws Exception
    {
        giveLocation(39.7392, -104.9903);
        TipSoftAgencySelectViewController screen = launch();
        screen.findViewById(R.id.iv_TSSA_BackArrow).performClick();
        assertTrue(screen.isFinishing());
        screen = launch();
        screen.findViewById(R.id.btn_TSSA_BackButton).performClick();
        assertTrue(screen.isFinishing());
    }

    /** The title and message of the report dialog on screen, or null without one. */
    static String reportDialog()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so a progress indicator shown during a
        // search is excluded, as is a dialog no longer showing.
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog)
        {
            return null;
        }
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }
}
