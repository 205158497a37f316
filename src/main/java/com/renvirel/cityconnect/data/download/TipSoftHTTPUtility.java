/*
 * Wraps calls to the crime-report and tip web services. Each JSON method builds headers and a
 * RestTemplate, takes a URL from URLUtilities, exchanges the request for a String body and maps it
 * with PEObjectMapper; any mapping failure becomes HTTPUnexpectedResponseException. In the two
 * submit methods, 4xx responses become plain Exceptions, and every other exception is rethrown,
 * logged first except in submitTipDialogEntry. getTipDialogEntiresFromWebService also writes the
 * downloaded entries through TipsoftDataHelper and records the time at which its request began.
 * The two list lookups build query strings against fixed production URLs and hand the fetching to
 * TipSubmitXMLHandler.
 */
package com.renvirel.cityconnect.data.download;

import android.content.Context;
import android.util.Log;

import com.renvirel.cityconnect.baseclasses.PEObjectMapper;
import com.renvirel.cityconnect.constants.Constants;
import com.renvirel.cityconnect.data.TipsoftDataHelper;
import com.renvirel.cityconnect.exceptions.HTTPUnexpectedResponseException;
import com.renvirel.cityconnect.global.Global;
import com.renvirel.cityconnect.model.SubmitAnonymousTipRequest;
import com.renvirel.cityconnect.model.SubmitAnonymousTipResponse;
import com.renvirel.cityconnect.model.TipDialogEntry;
import com.renvirel.cityconnect.model.TipDialogSubmit;
import com.renvirel.cityconnect.model.TipSoftAgencySelectFilter;
import com.renvirel.cityconnect.utilities.PECalendar;
import com.renvirel.cityconnect.utilities.TipSubmitXMLHandler;
import com.renvirel.cityconnect.utilities.URLUtilities;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class TipSoftHTTPUtility
{
    /**
     * Holds the class's toString text, "class " followed by its full name, as the log tag.
     */
    private static final String TAG = TipSoftHTTPUtility.class.toString();
    
    /**
     * POSTs the tip as JSON and returns the mapped response, after first calling
     * Global.loadSessionCookiesFromDbase. RestTemplate(true) asks for the default message
     * converters, which serialise pTipInfo into the request body.
     */
    public static SubmitAnonymousTipResponse submitAnonymousTip(SubmitAnonymousTipRequest pTipInfo) throws Exception
	{
    	Global.loadSessionCookiesFromDbase();
        
    	HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));
        HttpEntity<?> requestEntity = new HttpEntity<Object>(pTipInfo, requestHeaders);
        RestTemplate restTemplate = new RestTemplate(true);
        
        try{
        	// Create request to server
        	String lvURL = URLUtilities.getCrimeReportAPIURL(Constants.CONST_CRIMEREPORTAPI_URLTYPES_TIPSOFT);
        	// URI.create throws IllegalArgumentException for a malformed URL; that falls through
        	// to the last handler, which logs it and rethrows it.
        	URI uri = URI.create(lvURL);
        	Log.i(TAG, lvURL);
     
        	// Make request to server
        	ResponseEntity<String> response = restTemplate.exchange(uri, HttpMethod.POST, requestEntity, String.class);
        	
        	// Upon response, checking is allowed
        	PEObjectMapper objMapper = new PEObjectMapper();
        	try {
        		// A null body, like any mapping failure, surfaces as HTTPUnexpectedResponseException
        		// and is then logged and rethrown by the outer catch.
        		return objMapper.readValue(response.getBody(), SubmitAnonymousTipResponse.class);
        	}
        	catch(Exception e){
        		throw new HTTPUnexpectedResponseException();
        	}
        }
        catch(HttpClientErrorException h){
            // Spring builds this message from the status code and reason text, so a 403 with
            // reason Forbidden reads "403 Forbidden". That exact text, ignoring case, becomes a
            // login error, and any other 4xx is rethrown as a plain Exception carrying only the
            // message; neither case is logged.
            String lvErrorMessage = h.getMessage();
        	// All 4xx messages fall to this category
            
            if (lvErrorMessage.equalsIgnoreCase("403 Forbidden")) {
            	throw new Exception("LoginName not found or password is incorrect.");
            }
            else {
            	throw new Exception(lvErrorMessage);
            }
        }
        catch(HttpServerErrorException h){
        	// All 5xx messages fall to this category
        	String lvErrorMessage = h.getMessage();
        	Log.e(TAG, lvErrorMessage);
        	throw h;
        }
        catch(ResourceAccessException e){
            // ResourceAccessException covers I/O failures such as refused connections or timeouts.
            String lvErrorMessage = e.getMessage();
        	Log.e(TAG, lvErrorMessage);
            throw e;
        }
        catch(RestClientException e){
        	// HttpClientErrorException, HttpServerErrorException and ResourceAccessException all
        	// extend RestClientException, so their handlers must come before this one, since Java
        	// rejects a subclass catch placed after its superclass.
        	String lvErrorMessage = e.getMessage();
        	Log.e(TAG, lvErrorMessage);
        	throw e;
        }
        catch(Exception e){
            // Reached by HTTPUnexpectedResponseException and by any error that is not a Spring
            // client exception; the same object is rethrown.
            String lvErrorMessage = e.getMessage();
        	Log.e(TAG, lvErrorMessage);
            throw e;
        }
	}

    /**
     * Downloads the tip's dialog entries and stores them locally. With no pLastQueryDate, it
     * fetches everything and first clears the stored entries for pWebTipID; with a date, it adds
     * an updated_at filter instead. The annotation covers the cast of the mapped list to
     * ArrayList.
     */
    @SuppressWarnings("unchecked")
	public static void getTipDialogEntiresFromWebService(Context context, String pWebTipID, String pPassword, PECalendar pLastQueryDate) throws Exception
	{
    	HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        // The timeouts are in milliseconds: five seconds to connect and 45 seconds to read.
        SimpleClientHttpRequestFactory client = new SimpleClientHttpRequestFactory();
        client.setConnectTimeout(5000);
        client.setReadTimeout(45000);
        RestTemplate restTemplate = new RestTemplate(true, client);
        
        try
        {
        	// Create request to server
        	String lvURLTemplate = URLUtilities.getCrimeReportAPIURL(Constants.CONST_TIPSAPI_URLTYPES_TIPDETAILS);
        	// The tip id and password are encoded as path segments, so a space, '&' or '#' in
        	// them reaches the server as given.
        	String lvPassword = URLEncoder.encode(pPassword, "UTF-8").replace("+", "%20");
        	// URLEncoder turns a space into "+" and a literal "+" into "%2B", so the later swap
        	// changes only spaces; for example, an id "ab 1" becomes "ab+1" and then "ab%201".
        	lvURLTemplate = lvURLTemplate.replace("%%tipid%%", URLEncoder.encode(pWebTipID, "UTF-8").replace("+", "%20"));
        	lvURLTemplate = lvURLTemplate.replace("%%password%%", lvPassword);
        	 
        	String lvURLQuery = "";
        	
        	if (pLastQueryDate != null) {
        		// The time is written in UTC with a literal Z and then encoded as a query value,
        		// so its colons travel as %3A.
        		String lvQueryDate = pLastQueryDate.format("yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'", TimeZone.getTimeZone("UTC"));
        		lvURLQuery = "?updated_at=" + URLEncoder.encode(lvQueryDate, "UTF-8");
        	}
        	
        	// This final URL is logged with the password masked, but the mask is skipped for an
        	// empty password, because replacing an empty string would insert the mask between
        	// every character.
        	String lvURL = lvURLTemplate + lvURLQuery;
        	URI uri = URI.create(lvURL);
        	// Mask the password before logging the URL
        	Log.i(TAG, "URL = " + (lvPassword.isEmpty() ? lvURL : lvURL.replace(lvPassword, "****")));
     
        	// Capture the time just before the request is made
        	PECalendar lvCurTime = PECalendar.createPECalendar();
        	
        	// Make request to server
        	ResponseEntity<String> response = restTemplate.exchange(uri, HttpMethod.GET, requestEntity, String.class);
        	// The whole response body is written to the log.
        	Log.i(TAG, "BODY = " + response.getBody());
        	
        	// Upon response, checking is allowed
        	PEObjectMapper objMapper = new PEObjectMapper();
        	ArrayList<TipDialogEntry> lvTipDialogEntries;
        	try {
        		// Jackson builds a java.util.ArrayList for a List target, and the cast relies on
        		// that; a body that fails to map, or a failed cast, becomes
        		// HTTPUnexpectedResponseException.
        		lvTipDialogEntries = (ArrayList<TipDialogEntry>) objMapper.readValue(response.getBody(), new TypeReference<List<TipDialogEntry>>() {});
        	}
        	catch(Exception e){
        		throw new HTTPUnexpectedResponseException();
        	}
        	
        	// A null result skips every database write and leaves the stored query date unchanged.
        	if (lvTipDialogEntries != null) {
	        	Log.i(TAG, "Number of entries downloaded: " + String.valueOf(lvTipDialogEntries.size()));
	        	
	        	// delete all old TDE's if this was a full download
	        	if (pLastQueryDate == null) {
	        		// A full download empties the tip's stored entries first, so no entry stored
	        		// earlier remains unless the server returns it again.
	        		TipsoftDataHelper.clearTipDialogsEntriesFromDbase(pWebTipID);
	        	}
	        	 
	        	if (lvTipDialogEntries.size() > 0) {
	        		
	        		// Each entry is deleted by its id before it is saved, so an entry returned
	        		// again is not stored beside its older copy.
	        		for (TipDialogEntry lvTipDialogEntry : lvTipDialogEntries) {
	            		// delete the old TDE object from the dbase first
	            		TipsoftDataHelper.clearTipDialogsEntryFromDbase(pWebTipID, lvTipDialogEntry.getTipDialogEntryId());
	        			
	        			TipsoftDataHelper.saveTipDialogEntryToDbase(lvTipDialogEntry);
	            	}
	
	            	Log.i(TAG, "Query date: " + lvCurTime.format("MM/dd/yyyy hh:mm:ss a"));        		
	        	}
	
	        	// This runs even when the list is empty. It stores the time taken before the
	        	// request, so the next updated_at query starts from before this request rather
	        	// than after it.
	        	TipsoftDataHelper.updateLastQueryDateProperty(pWebTipID, lvCurTime.getTimeInMillis());
        	}
        	else {
            	Log.i(TAG, "Number of entries downloaded: tipDialogEntries == null");        		
        	}
            
        }
        catch(HttpServerErrorException h){
        	// All server fault messages fall to this category
        	String lvErrorMessage = h.getMessage();
        	Log.e(TAG, lvErrorMessage);
        	throw h;
        }
        catch(ResourceAccessException e){
            String lvErrorMessage = e.getMessage();
            Log.e(TAG, lvErrorMessage);
            throw e;
        }
        catch(RestClientException e){
        	// This method has no HttpClientErrorException handler, so a 4xx lands in this branch
        	// as a RestClientException and is logged and rethrown unchanged.
        	String lvErrorMessage = e.getMessage();
        	Log.e(TAG, lvErrorMessage);
        	throw e;
        }
        catch(Exception e){
        	String lvErrorMessage = e.getMessage();
        	Log.e(TAG, lvErrorMessage);
            throw e;
        }

	}
	
	/**
	 * POSTs one dialog entry as JSON, asks for a JSON reply and returns the entry the server sends
	 * back. The timeouts are five seconds to connect and 60 seconds to read.
	 */
	public static TipDialogEntry submitTipDialogEntry(TipDialogSubmit pTipDialogEntry) throws Exception
	{
		TipDialogEntry lvServerTipDialogEntry = null;

        ArrayList<MediaType> mediaList = new ArrayList<MediaType>();
        mediaList.add(new MediaType("application", "json"));

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));
        requestHeaders.setAccept(mediaList);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(pTipDialogEntry, requestHeaders);
        SimpleClientHttpRequestFactory client = new SimpleClientHttpRequestFactory();
        client.setConnectTimeout(5000);
        client.setReadTimeout(60000); // TODO Need to handle timeouts gracefully.
        RestTemplate restTemplate = new RestTemplate(true, client);
        
        try
        {
        	// Create request to server
        	String lvURL = URLUtilities.getCrimeReportAPIURL(Constants.CONST_TIPSAPI_URLTYPES_DIALOGENTRYSUBMIT);
        	URI uri = URI.create(lvURL);
        	
        	Log.i(TAG, "URL = " + lvURL);
        	// The size is logged only when photo info exists and its data is not null.
        	if (pTipDialogEntry.getPhotoInfo() != null && !pTipDialogEntry.getPhotoInfo().dataIsNull()) {
        		Log.i(TAG, "PHOTO SIZE = " + pTipDialogEntry.getPhotoInfo().dataLength());
        	}
        	
        	// Make request to server
        	ResponseEntity<String> response = restTemplate.exchange(uri, HttpMethod.POST, requestEntity, String.class);
        	
        	// Upon response, checking is allowed
        	PEObjectMapper objMapper = new PEObjectMapper();
        	try {
        		lvServerTipDialogEntry = objMapper.readValue(response.getBody(), TipDialogEntry.class);
        	}
        	catch(Exception e){
        		throw new HTTPUnexpectedResponseException();
        	}
        	return lvServerTipDialogEntry;
    	}
        catch(HttpClientErrorException exHttp){
        	// Same 403 mapping as in submitAnonymousTip, but this method logs no exceptions, and
        	// its last handler rethrows everything else as it is.
        	String lvErrorMessage = exHttp.getMessage();
        	// All 4xx messages fall to this category
        	
            if (lvErrorMessage.equalsIgnoreCase("403 Forbidden")) {
            	throw new Exception("LoginName not found or password is incorrect.");
            }
            else {
            	throw new Exception(lvErrorMessage);
            }
        }
        catch(Exception e)
        {
        	throw e;
        }
	}
	
    /**
     * Builds a query on the production agency lookup URL and returns the list that
     * TipSubmitXMLHandler.getData gives for it.
     */
    public static ArrayList<String> getTipSoftAgencyResults(TipSoftAgencySelectFilter filter) throws Exception
	{
		try
		{
			String baseUrl = Constants.CONST_TIPSOFT_AGENCY_LOOKUP_URL_PROD;
			// Program type and version are appended without URL encoding.
			String parms1 = "?PT=" + filter.getProgramType() + "&VER=" + filter.getVersion();
			String parms2 = "";
			
			// A non-null latitude selects a location search and ignores country, state and city;
			// for latitude 12.5 and longitude -3.25, this adds "&Latitude=12.5&Longitude=-3.25".
			if (filter.getLatitude() != null)
			{
				parms2 += "&Latitude=" + filter.getLatitude() + "&Longitude=" + filter.getLongitude();
			}
			else
			{
				// Otherwise, each place field is added only when it is non-null and is
				// form-encoded, so a space becomes "+", as in "City=Old+Town", unlike the %20 used
				// in the tip path.
				if (filter.getCountry() != null)
				{
					parms2 += "&Country=" + URLEncoder.encode(filter.getCountry(), "UTF-8");
				}
				if (filter.getState() != null)
				{
					parms2 += "&" + "State=" + URLEncoder.encode(filter.getState(), "UTF-8");
				}
				if (filter.getCity() != null)
				{
					parms2 += "&" + "City=" + URLEncoder.encode(filter.getCity(), "UTF-8");
				}
			}
			
			String url = baseUrl + parms1 + parms2;
			TipSubmitXMLHandler xmlHandler = new TipSubmitXMLHandler();
			return xmlHandler.getData(url);
		}
		catch (Exception ex)
		{
			// The stack trace is printed and the same exception is rethrown to the caller.
			ex.printStackTrace();
			throw ex;
		}
	}

	public static ArrayList<String> getTipSoftOffenseTypes(String agencyID) throws Exception
	{
		try
		{
			// The agency id is appended to the production offense-types URL without encoding, and
			// the list from getData is returned as it is.
			String baseUrl = Constants.CONST_TIPSOFT_OFFENSE_TYPES_PROD + "?AgencyID=" + agencyID;
			TipSubmitXMLHandler xmlHandler = new TipSubmitXMLHandler();
			return xmlHandler.getData(baseUrl);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}
}
