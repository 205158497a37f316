/*
 * Checks how CrimeReportDownloader turns the stub server's incident and sex-offender answers into
 * an IncidentReportDbase. Each incident is flattened into one line and the lines are compared as
 * lists. A second download into the same report shows whether a call appends to the list already
 * there or replaces it.
 */
package com.renvirel.cityconnect.data.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.renvirel.cityconnect.WithStubServer;
import com.renvirel.cityconnect.constants.Constants;
import com.renvirel.cityconnect.model.IncidentDbase;
import com.renvirel.cityconnect.model.IncidentReportDbase;
import com.renvirel.cityconnect.model.SexOffenderDbase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrimeReportDownloaderTest extends WithStubServer
{
    /**
     * Query strings with radius 5 around Denver and Austin, appended to the stub's endpoints.
     */
    private static final String DENVER = "?lat=39.7392&lng=-104.9903&radius=5";
    private static final String AUSTIN = "?lat=30.2672&lng=-97.7431&radius=5";

    /**
     * Each incident becomes one comparable line: id, description, date and time, coordinates and
     * narrative.
     */
    private static List<String> incidents(IncidentReportDbase report)
    {
        List<String> rows = new ArrayList<String>();
        for (IncidentDbase incident : report.getIncidents())
        {
            // A missing narrative prints as "null", as the second Denver incident shows.
            rows.add(incident.getIncidentId() + " " + incident.getDescription() + " " + incident.getIncidentDateTime().format("yyyy-MM-dd HH:mm")
                + " " + incident.getLatitude() + "," + incident.getLongitude() + " " + incident.getPublicNarrative());
        }
        return rows;
    }

    @Test
    public void incidentsAreAppended() throws Exception
    {
        IncidentReportDbase report = new IncidentReportDbase();
        CrimeReportDownloader.GetCrimeReportIncidents(Constants.CONST_SERVER_URL + "/crimereports/incidents" + DENVER, report);
        List<String> denver = Arrays.asList(
            "501 Burglary 2014-03-05 17:20 39.7475,-104.999 Forced entry through a rear door.",
            "502 Vandalism 2014-03-06 08:05 39.7402,-104.9843 null");
        assertEquals(denver, incidents(report));
        IncidentDbase first = report.getIncidents().get(0);
        // Spot-checks the remaining fields of one parsed incident.
        assertEquals("DEN-2014-0101 3 12 Denver Police Department 1 1.5 1001", first.getCcn() + " " + first.getIncidentTypeId() + " " + first.getOrgId()
            + " " + first.getOrgName() + " " + first.getProcessingLevel() + " " + first.getTimeSpread() + " " + first.getTipsoftId());

        // Austin's second incident has no incident_date_time: the error is passed on, the one before it stays, the rest is dropped.
        try
        {
            CrimeReportDownloader.GetCrimeReportIncidents(Constants.CONST_SERVER_URL + "/crimereports/incidents" + AUSTIN, report);
            // Reaching this line means no exception was thrown, which fails the test.
            fail();
        }
        catch (JSONException expected)
        {
        }
        // Denver's two incidents remain ahead of Austin's first.
        assertEquals(Arrays.asList(denver.get(0), denver.get(1), "601 Robbery 2014-04-01 22:10 30.2686,-97.7428 Street robbery."), incidents(report));
    }

    @Test
    public void sexOffendersReplaceTheList() throws Exception
    {
        IncidentReportDbase report = new IncidentReportDbase();
        // A placeholder entry is seeded so that a count of 2 afterwards shows the download
        // replaced the list rather than appending to it.
        report.getSexOffenders().add(new SexOffenderDbase());
        CrimeReportDownloader.GetCrimeReportSexOffenders(Constants.CONST_SERVER_URL + "/crimereports/sex_offenders" + DENVER, report);
        assertEquals(2, report.getSexOffenders().size());

        SexOffenderDbase known = report.getSexOffenders().get(0);
        assertEquals("9001 1200 Grant St Apt 4 Denver CO USA 80203 John Roe 41 Brown Black 180 lbs", known.getIdentifier() + " " + known.getAddress() + " "
            + known.getAddress2() + " " + known.getCity() + " " + known.getState() + " " + known.getCountry() + " " + known.getPostalCode() + " "
            + known.getName() + " " + known.getAge() + " " + known.getEyeColor() + " " + known.getHairColor() + " " + known.getWeight());
        // "pin": x is the longitude, y the latitude, z the elevation.
        assertEquals("39.736 -104.9838 1609.0 0 4326 false true", known.getLatitude() + " " + known.getLongitude() + " " + known.getElevation()
            + " " + known.getM() + " " + known.getSrid() + " " + known.getWithM() + " " + known.getWithZ());

        SexOffenderDbase withoutDetails = report.getSexOffenders().get(1);
        // The second offender has no address2, which reads as null.
        assertEquals("9002 JJJ Schmidt 100 null", withoutDetails.getIdentifier() + " " + withoutDetails.getName() + " " + withoutDetails.getAge()
            + " " + withoutDetails.getAddress2());

        // A second download again replaces the list, leaving Austin's single offender.
        CrimeReportDownloader.GetCrimeReportSexOffenders(Constants.CONST_SERVER_URL + "/crimereports/sex_offenders" + AUSTIN, report);
        assertEquals(1, report.getSexOffenders().size());
        assertEquals("Unknown", report.getSexOffenders().get(0).getName());
    }
}
