/*
 * Fetches two JSON feeds through HttpRequestUtil.mPerformGet and turns each array element into a
 * model object appended to a list handed out by IncidentReportDbase, one method for incidents and
 * one for sex offenders. Both methods expect the same shape: a top-level "value" object wrapping
 * the array. When the response, "value" or the array is missing or null, they add nothing and
 * return normally. The incident method keeps whatever the list already held, while the offender
 * method clears its list first. Both ask for a garbage collection before the download and again
 * after parsing.
 */
package com.renvirel.cityconnect.data.download;

import android.util.Log;

import com.renvirel.cityconnect.model.IncidentDbase;
import com.renvirel.cityconnect.model.IncidentReportDbase;
import com.renvirel.cityconnect.model.SexOffenderDbase;
import com.renvirel.cityconnect.utilities.HttpRequestUtil;
import com.renvirel.cityconnect.utilities.JSONObjectUtilities;
import com.renvirel.cityconnect.utilities.PECalendar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the crime-report service's JSON into the lists held by an IncidentReportDbase. Both
 * methods log every error and pass it on; the list keeps whatever was added before the failure.
 */
public class CrimeReportDownloader
{
    /**
     * Class.toString puts "class " before the type name, so log lines carry that whole string as
     * their tag.
     */
    private static final String TAG = CrimeReportDownloader.class.toString();
    
    /**
     * Downloads the incident feed and appends one IncidentDbase per element of
     * value.cached_incidents to the report's incident list, without clearing the list first.
     */
    public static void GetCrimeReportIncidents(String aIncidentsURL, IncidentReportDbase aIncidentReport) throws Exception
    {
        // Items are added straight to the list returned here, so the caller sees them through
        // aIncidentReport.
        ArrayList<IncidentDbase>crIncidentsList = aIncidentReport.getIncidents();
        
        try
        {
            Log.i(TAG, "GetCrimeReportIncidents CALLED.");
            // Both content-type and accept ask for JSON; mPerformGet is given 20000 as its third,
            // timeout argument.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("content-type", "application/json");
            headers.put("accept", "application/json");
            // System.gc only asks the runtime for a collection; it does not guarantee that one
            // runs before the download.
            System.gc();
            
            JSONObject jsonResponse = null;
            JSONArray crimesList = null;
            JSONObject jsonItem = null;
            String incidentDateTimeFormat = null;
            
            Log.i(TAG, "INCIDENTS URL = " + aIncidentsURL);
            jsonResponse = HttpRequestUtil.mPerformGet(aIncidentsURL, headers, 20000);
            
            if (jsonResponse != null)
            {
                // org.json isNull is true both for a missing key and for an explicit JSON null, so
                // either case skips parsing.
                if (!jsonResponse.isNull("value"))
                {
                    jsonResponse = jsonResponse.getJSONObject("value");
                    if (!jsonResponse.isNull("cached_incidents"))
                    {
                        crimesList = jsonResponse.getJSONArray("cached_incidents");
                        // One helper instance is reused for every item; setJSONObject rebinds it,
                        // so its getters always read the current element.
                        JSONObjectUtilities jsonUtil = new JSONObjectUtilities();
                        Log.i(TAG, "Begin processing incidents JSON");
                        for (int i = 0; i < crimesList.length(); i++)
                        {
                            // getJSONObject throws JSONException if an element is not an object,
                            // which ends the loop and leaves the earlier items in the list.
                            jsonItem = crimesList.getJSONObject(i);
                            jsonUtil.setJSONObject(jsonItem);
                            
                            IncidentDbase crIncident = new IncidentDbase();
                            
                            crIncident.setAddress(jsonUtil.getStringValue("address"));
                            crIncident.setCcn(jsonUtil.getStringValue("ccn"));
                            crIncident.setDescription(jsonUtil.getStringValue("description"));
                            crIncident.setIncidentId(jsonUtil.getIntValue("id"));
                            
                            // Unlike the other fields, this one is read with getString directly,
                            // so a missing incident_date_time throws JSONException and stops the
                            // whole loop.
                            String dateValue = jsonItem.getString("incident_date_time");
                            // String.replace drops every "Z" in the value, not just a trailing
                            // one, before the format is inferred and the value is parsed.
                            dateValue = dateValue.replace("Z", "");
                            // The format is inferred from the first item only and reused for the
                            // rest, so every later date must be written in that same pattern.
                            if (incidentDateTimeFormat == null)
                            {
                                incidentDateTimeFormat = PECalendar.getImpliedDateFormat(dateValue);
                            }
                            
                            // Parsing uses the static getDateValue with the cached format rather
                            // than the per-item helper.
                            crIncident.setIncidentDateTime(JSONObjectUtilities.getDateValue(dateValue, incidentDateTimeFormat));
                            crIncident.setIncidentTypeId(jsonUtil.getShortValue("incident_type_id"));
                            crIncident.setLatitude(jsonUtil.getDoubleValue("lat"));
                            crIncident.setLongitude(jsonUtil.getDoubleValue("lng"));
                            crIncident.setOrgId(jsonUtil.getIntValue("org_id"));
                            crIncident.setOrgName(jsonUtil.getStringValue("org_name"));
                            crIncident.setProcessingLevel(jsonUtil.getShortValue("processing_level"));
                            crIncident.setPublicNarrative(jsonUtil.getStringValue("public_narrative"));
                            crIncident.setTimeSpread(jsonUtil.getDoubleValue("time_spread"));
                            crIncident.setTipsoftId(jsonUtil.getIntValue("tipsoft_id"));
                        
                            crIncidentsList.add(crIncident);
                        }
                        
                        // The logged count is the array length, which equals the number of items
                        // added once the loop completes.
                        Log.i(TAG, "Finished processing incidents JSON: " + String.valueOf(crimesList.length()));
                    }
                }
                
                // Do a garbage collection as we have no more use for jsonRespone
                jsonResponse = null;
                // Clearing the reference first lets the parsed response become unreachable before
                // the collection is requested.
                System.gc();
            }
        }    
        catch (JSONException e)
        {
            // JSONException must be caught before its supertype Exception, or Java would reject
            // this handler as unreachable; both handlers rethrow the same exception object after
            // logging it.
            Log.e(TAG, "JSONException while performing pull request", e);
            throw e;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception while performing pull request", e);
            throw e;
        }
    }
        
    /**
     * Downloads the offender feed into the report's offender list, one SexOffenderDbase per
     * element of value.sex_offenders. Only a content-type header is sent here, with no accept
     * header.
     */
    public static void GetCrimeReportSexOffenders(String aSexOffenderURL, IncidentReportDbase aIncidentReport) throws Exception
    {
        ArrayList<SexOffenderDbase> crOffendersList = aIncidentReport.getSexOffenders();
        
        // The clear runs inside the try before the request, so a failed download or a null
        // response leaves the list without its old items.
        try
        {
            // first clear all items
            crOffendersList.clear();
            
            Log.i(TAG, "GetCrimeReportSexOffenders CALLED.");
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("content-type", "application/json");
            
            System.gc();
            
            JSONObject jsonResponse = null;
            JSONArray offendersList = null;
            JSONObject jsonItem = null;
            
            Log.i(TAG, "SEXOFFENDER URL = " + aSexOffenderURL);
            jsonResponse = HttpRequestUtil.mPerformGet(aSexOffenderURL, headers, 20000);
            if (jsonResponse != null)
            {
                if (!jsonResponse.isNull("value"))
                {
                    jsonResponse = jsonResponse.getJSONObject("value");
                    if (!jsonResponse.isNull("sex_offenders"))
                    {    
                        offendersList = jsonResponse.getJSONArray("sex_offenders");
                        
                        // The length is read once and reused for the loop bound and for the final
                        // log line.
                        int iOffenderCount = offendersList.length();
                        Log.i(TAG, "Begin processing sex offenders JSON");
                        for (int i = 0; i < iOffenderCount; i++)
                        {
                            jsonItem = offendersList.getJSONObject(i);
                        
                            SexOffenderDbase sxOffender = new SexOffenderDbase();
                        
                            // These are the static overloads that take the JSON object explicitly,
                            // unlike the reusable helper used for incidents.
                            sxOffender.setAddress(JSONObjectUtilities.getStringValue(jsonItem, "address"));    
                            sxOffender.setAddress2(JSONObjectUtilities.getStringValue(jsonItem, "address_2"));
                            sxOffender.setCity(JSONObjectUtilities.getStringValue(jsonItem, "city"));
                            sxOffender.setCountry(JSONObjectUtilities.getStringValue(jsonItem, "country"));
                            sxOffender.setState(JSONObjectUtilities.getStringValue(jsonItem, "state"));
                            // The zip key feeds the postal code field.
                            sxOffender.setPostalCode(JSONObjectUtilities.getStringValue(jsonItem, "zip"));
                            sxOffender.setIdentifier(JSONObjectUtilities.getIntValue(jsonItem, "sex_offender_id"));    
                            
                            // The pin object is optional; when it is missing or null, this method
                            // sets no location fields. Inside it, x is longitude, y is latitude
                            // and z is elevation.
                            if (!jsonItem.isNull("pin"))
                            {
                                JSONObject jsonObjPin = jsonItem.getJSONObject("pin");
                                sxOffender.setElevation(JSONObjectUtilities.getDoubleValue(jsonObjPin, "z"));
                                sxOffender.setLongitude(JSONObjectUtilities.getDoubleValue(jsonObjPin, "x"));
                                sxOffender.setLatitude(JSONObjectUtilities.getDoubleValue(jsonObjPin, "y"));
                                sxOffender.setM(JSONObjectUtilities.getIntValue(jsonObjPin, "m"));
                                sxOffender.setSrid(JSONObjectUtilities.getIntValue(jsonObjPin, "srid"));
                                sxOffender.setWithM(JSONObjectUtilities.getBooleanValue(jsonObjPin, "with_m"));
                                sxOffender.setWithZ(JSONObjectUtilities.getBooleanValue(jsonObjPin, "with_z"));
                            }    
                            // When the nested sex_offender object is missing or null, the else
                            // branch sets each descriptive field to a fixed literal and the photo
                            // URL to null, instead of leaving them unset.
                            if (!jsonItem.isNull("sex_offender"))
                            {    
                                JSONObject jsonObjSexOffender = jsonItem.getJSONObject("sex_offender");
                            
                                sxOffender.setAge(JSONObjectUtilities.getShortValue(jsonObjSexOffender,  "age"));
                                sxOffender.setEyeColor(JSONObjectUtilities.getStringValue(jsonObjSexOffender, "eye_color"));
                                sxOffender.setHairColor(JSONObjectUtilities.getStringValue(jsonObjSexOffender, "hair_color"));
                                sxOffender.setHeight(JSONObjectUtilities.getStringValue(jsonObjSexOffender, "height"));
                                // Name is the only field read with a third argument, the text
                                // "Unknown".
                                sxOffender.setName(JSONObjectUtilities.getStringValue(jsonObjSexOffender, "name", "Unknown"));
                                sxOffender.setPhotoUrl(JSONObjectUtilities.getStringValue(jsonObjSexOffender, "photo_url"));
                                sxOffender.setRace(JSONObjectUtilities.getStringValue(jsonObjSexOffender, "race"));
                                sxOffender.setSex(JSONObjectUtilities.getStringValue(jsonObjSexOffender, "sex"));
                                sxOffender.setUrl(JSONObjectUtilities.getStringValue(jsonObjSexOffender, "url"));
                                sxOffender.setWeight(JSONObjectUtilities.getStringValue(jsonObjSexOffender, "weight"));
                            }
                            else
                            {
                                // use default values
                                sxOffender.setAge(100);
                                sxOffender.setEyeColor("Mixed");
                                sxOffender.setHairColor("Blondie");
                                sxOffender.setHeight("Very Tall");
                                sxOffender.setName("JJJ Schmidt");
                                sxOffender.setPhotoUrl(null);
                                sxOffender.setRace("Bulkalaian");
                                sxOffender.setSex("M");
                                sxOffender.setUrl("http://www.yahoo.com");
                                sxOffender.setWeight("Very Heavy");
                            }
                        
                            // Each offender is added after both optional parts are handled,
                            // whether or not either part was present.
                            crOffendersList.add(sxOffender);    
                        }
                        
                        Log.i(TAG, "Finished processing sex offenders: " + String.valueOf(iOffenderCount));
                    }
                }    
                // Do a garbage collection as we have no more use for jsonRespone
                jsonResponse = null;
                System.gc();
            }    
        }    
        catch (JSONException e)
        {
            Log.e(TAG, "JSONException while performing pull request", e);
            // The exception is rethrown unchanged after logging, so callers see its original type.
            throw e;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception while performing pull request", e);
            throw e;
        }
    }
}
