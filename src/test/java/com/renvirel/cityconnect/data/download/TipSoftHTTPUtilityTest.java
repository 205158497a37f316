/*
 * Tests TipSoftHTTPUtility against the stub server: agency and offense lookups, tip submission,
 * dialog entries posted and downloaded, and error answers. Downloads land in the app database
 * through TipsoftDataHelper, so the tests read the tip_dialog_entries and tip_properties tables
 * back directly. Tests that stop the stub restart it in finally, since the base class starts it
 * only once for the whole class.
 */
package com.renvirel.cityconnect.data.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.renvirel.cityconnect.WithStubServer;
import com.renvirel.cityconnect.constants.Constants;
import com.renvirel.cityconnect.data.TipsoftDataHelper;
import com.renvirel.cityconnect.exceptions.HTTPUnexpectedResponseException;
import com.renvirel.cityconnect.model.SubmitAnonymousTipRequest;
import com.renvirel.cityconnect.model.SubmitAnonymousTipResponse;
import com.renvirel.cityconnect.model.TipDialogEntry;
import com.renvirel.cityconnect.model.TipDialogPhotoInfo;
import com.renvirel.cityconnect.model.TipDialogSubmit;
import com.renvirel.cityconnect.model.TipSoftAgencySelectFilter;
import com.renvirel.cityconnect.utilities.PECalendar;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TipSoftHTTPUtilityTest extends WithStubServer
{
    /**
     * Every tip goes to agency 1001 as Drugs; only the text and password vary.
     */
    private static SubmitAnonymousTipResponse submitTip(String text, String password) throws Exception
    {
        SubmitAnonymousTipRequest tip = new SubmitAnonymousTipRequest();
        tip.setAgencyId("1001");
        tip.setOffenseType("Drugs");
        tip.setTipText(text);
        tip.setPassword(password);
        return TipSoftHTTPUtility.submitAnonymousTip(tip);
    }

    private static TipDialogSubmit entry(String webTipId, String password, String message)
    {
        TipDialogSubmit entry = new TipDialogSubmit();
        entry.setWebTipId(webTipId);
        entry.setPassword(password);
        entry.setMessage(message);
        return entry;
    }

    /** The stored entries of a tip, as "id:message". */
    private static List<String> storedEntries(String webTipId)
    {
        List<String> entries = new ArrayList<String>();
        // Ordered by entry id so that lists compare in a stable order.
        Cursor cursor = TipsoftDataHelper.getDatabase().rawQuery("SELECT tip_dialog_entry_id, message FROM tip_dialog_entries WHERE web_tip_id = ? ORDER BY tip_dialog_entry_id", new String[] { webTipId });
        while (cursor.moveToNext())
        {
            entries.add(cursor.getInt(0) + ":" + cursor.getString(1));
        }
        cursor.close();
        return entries;
    }

    private static long lastQueryDate(String webTipId)
    {
        // The stored date is compared with System.currentTimeMillis, so it is held as
        // milliseconds.
        Cursor cursor = TipsoftDataHelper.getDatabase().rawQuery("SELECT last_query_date FROM tip_properties WHERE web_tip_id = ?", new String[] { webTipId });
        cursor.moveToFirst();
        long date = cursor.getLong(0);
        cursor.close();
        return date;
    }

    @Test
    public void agencyLookupOfACity() throws Exception
    {
        TipSoftAgencySelectFilter filter = new TipSoftAgencySelectFilter();
        filter.setProgramType("COMM");
        filter.setCountry("USA");
        filter.setState("CO");
        filter.setCity("Denver");
        // A match comes back as name, id, city, state and country joined by '|'; a city with no
        // agency gives null rather than an empty list.
        assertEquals(Arrays.asList("Denver Metro Crime Stoppers|1001|Denver|CO|USA"), TipSoftHTTPUtility.getTipSoftAgencyResults(filter));
        filter.setCity("Colorado Springs");
        assertNull(TipSoftHTTPUtility.getTipSoftAgencyResults(filter));
    }

    @Test
    public void offenseTypesOfAnAgency() throws Exception
    {
        assertEquals(Arrays.asList("Burglary", "Drugs", "Vandalism"), TipSoftHTTPUtility.getTipSoftOffenseTypes("1001"));
        // An agency id without offense types also gives null.
        assertNull(TipSoftHTTPUtility.getTipSoftOffenseTypes("9999"));
    }

    @Test
    public void tipIsSubmittedAndItsDialogDownloaded() throws Exception
    {
        SubmitAnonymousTipResponse response = submitTip("Cars broken into on 5th", "secret");
        // The confirmation names the web tip id that the stub assigned.
        assertEquals("Tip " + response.getWebTipId() + " was sent to agency 1001.", response.getMessage());

        long before = System.currentTimeMillis();
        // A null query date asks for the whole dialog, and the tip's own text comes back as its
        // first entry.
        TipSoftHTTPUtility.getTipDialogEntiresFromWebService(RuntimeEnvironment.getApplication(), response.getWebTipId(), "secret", null);
        List<String> entries = storedEntries(response.getWebTipId());
        assertEquals(1, entries.size());
        // Split with limit 2 so that a colon inside the message stays in the message part.
        assertEquals("Cars broken into on 5th", entries.get(0).split(":", 2)[1]);
        // The stored query date must lie within one second of the download.
        assertEquals(before, lastQueryDate(response.getWebTipId()), 1000);
    }

    @Test
    public void dialogDownloadsWithAPasswordThatHoldsSpacesAndAHash() throws Exception
    {
        String webTipId = submitTip("Loud party", "open sesame #1").getWebTipId();
        // The password holds spaces and a '#', which would start a URL fragment if sent raw; the
        // download succeeds only if the password reaches the stub intact.
        TipSoftHTTPUtility.getTipDialogEntiresFromWebService(RuntimeEnvironment.getApplication(), webTipId, "open sesame #1", null);
        assertEquals(1, storedEntries(webTipId).size());
    }

    @Test
    public void dialogEntryIsPostedWithAPhoto() throws Exception
    {
        String webTipId = submitTip("Graffiti", "pw").getWebTipId();
        TipDialogSubmit submit = entry(webTipId, "pw", "Photo attached");
        TipDialogPhotoInfo photo = new TipDialogPhotoInfo();
        // Three photo bytes go with the entry, and the answer echoes the tip id and message.
        photo.setData(new byte[] { 1, 2, 3 });
        submit.setPhotoInfo(photo);

        TipDialogEntry saved = TipSoftHTTPUtility.submitTipDialogEntry(submit);
        assertEquals(webTipId + " Photo attached", saved.getWebTipId() + " " + saved.getMessage());
    }

    @Test
    public void wrongPasswordIsALoginError()
    {
        try
        {
            String webTipId = submitTip("Noise", "right").getWebTipId();
            TipSoftHTTPUtility.submitTipDialogEntry(entry(webTipId, "wrong", "Hello"));
            fail();
        }
        catch (Exception ex)
        {
            // The server's login error text arrives as the exception message.
            assertEquals("LoginName not found or password is incorrect.", ex.getMessage());
        }
    }

    @Test
    public void fullDownloadClearsOldEntriesAndIncrementalReplacesUpdatedOnes() throws Exception
    {
        String webTipId = submitTip("First", "pw").getWebTipId();
        TipDialogEntry stale = new TipDialogEntry();
        // A local entry with an id the server never issued, which the full download below must
        // remove.
        stale.setTipDialogEntryId(99999);
        stale.setWebTipId(webTipId);
        stale.setMessage("gone from the server");
        TipsoftDataHelper.saveTipDialogEntryToDbase(stale);
        TipSoftHTTPUtility.getTipDialogEntiresFromWebService(RuntimeEnvironment.getApplication(), webTipId, "pw", null);
        List<String> full = storedEntries(webTipId);
        // Only the server's first entry is left after the full download.
        assertEquals(1, full.size());

        // The query date lies a second after the first entry, so only the second one comes again.
        Thread.sleep(1100);
        // Marks the boundary for the incremental download below.
        PECalendar queryDate = PECalendar.createPECalendar();
        TipDialogEntry second = TipSoftHTTPUtility.submitTipDialogEntry(entry(webTipId, "pw", "Second"));
        second.setMessage("old local copy");
        // A changed local copy of the second entry is stored so the incremental download has
        // something to replace.
        TipsoftDataHelper.saveTipDialogEntryToDbase(second);
        TipSoftHTTPUtility.getTipDialogEntiresFromWebService(RuntimeEnvironment.getApplication(), webTipId, "pw", queryDate);
        // The first entry is untouched, and the second carries the server's message again with no
        // duplicate row.
        assertEquals(Arrays.asList(full.get(0), second.getTipDialogEntryId() + ":Second"), storedEntries(webTipId));
    }

    @Test
    public void unreadableAnswerIsAnUnexpectedResponse() throws Exception
    {
        stub.stop();
        URI base = URI.create(Constants.CONST_SERVER_URL);
        // A plain JDK HTTP server takes over the stub's host and port and answers every path with
        // status 200 and an HTML page.
        HttpServer broken = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        broken.createContext("/", exchange -> {
            byte[] page = "<html>Service unavailable</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        broken.start();
        try
        {
            // A 200 answer whose body is not in the expected form must raise
            // HTTPUnexpectedResponseException.
            submitTip("Anything", "pw");
            fail();
        }
        catch (HTTPUnexpectedResponseException expected)
        {
        }
        finally
        {
            // Stopped with no delay so the port is free before the stub restarts on it.
            broken.stop(0);
            startStub();
        }
    }
}
