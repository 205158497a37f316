/*
 * Mutable holder for one incident, with a getter and setter per field and no other logic; numeric
 * fields read 0 and object fields null until set.
 */
package com.renvirel.cityconnect.model;

import com.renvirel.cityconnect.utilities.PECalendar;

/**
 * One incident of a crime report.
 */
public class IncidentDbase
{
    private String address;
    private String ccn;
    private String description;
    private int incidentId;
    /**
     * Same PECalendar type that JSONObjectUtilities.getDateValue returns, so a parsed date can be
     * set directly.
     */
    private PECalendar incidentDateTime;
    /**
     * A short; a value cast down from int, as JSONObjectUtilities.getShortValue does, wraps
     * outside -32768 to 32767, so 40000 becomes -25536.
     */
    private short incidentTypeId;
    /**
     * Latitude and longitude default to 0.0, so an incident never given coordinates reads as 0,0.
     */
    private double latitude;
    private double longitude;
    /**
     * orgId and orgName are set separately; nothing here keeps them consistent.
     */
    private int orgId;
    private String orgName;
    /**
     * Also a short, with the same range limit as incidentTypeId.
     */
    private short processingLevel;
    private String publicNarrative;
    /**
     * A double, unlike the int and short fields around it, so fractional values are kept.
     */
    private double timeSpread;
    private int tipsoftId;

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getCcn() { return ccn; }
    public void setCcn(String ccn) { this.ccn = ccn; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getIncidentId() { return incidentId; }
    public void setIncidentId(int incidentId) { this.incidentId = incidentId; }
    public PECalendar getIncidentDateTime() { return incidentDateTime; }
    public void setIncidentDateTime(PECalendar incidentDateTime) { this.incidentDateTime = incidentDateTime; }
    public short getIncidentTypeId() { return incidentTypeId; }
    public void setIncidentTypeId(short incidentTypeId) { this.incidentTypeId = incidentTypeId; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public int getOrgId() { return orgId; }
    public void setOrgId(int orgId) { this.orgId = orgId; }
    public String getOrgName() { return orgName; }
    public void setOrgName(String orgName) { this.orgName = orgName; }
    public short getProcessingLevel() { return processingLevel; }
    public void setProcessingLevel(short processingLevel) { this.processingLevel = processingLevel; }
    public String getPublicNarrative() { return publicNarrative; }
    public void setPublicNarrative(String publicNarrative) { this.publicNarrative = publicNarrative; }
    public double getTimeSpread() { return timeSpread; }
    public void setTimeSpread(double timeSpread) { this.timeSpread = timeSpread; }
    public int getTipsoftId() { return tipsoftId; }
    public void setTipsoftId(int tipsoftId) { this.tipsoftId = tipsoftId; }
}
