/*
 * Holder for one agency; TipsoftDataHelper.saveTipSoftSelectedAgency writes its six fields into
 * the selected_agency table.
 */
package com.renvirel.cityconnect.model;

/**
 * A TipSoft agency as the agency select screen parsed it from a lookup row.
 */
public class TipSoftAgencyDbase
{
    private String name;
    /**
     * Accessed through getID and setID and stored in the agency_id column.
     */
    private String id;
    private String city;
    private String state;
    private String country;
    /**
     * Distance is text, not a number, and goes into a TEXT column unchanged.
     */
    private String distance;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getID() { return id; }
    public void setID(String id) { this.id = id; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getDistance() { return distance; }
    public void setDistance(String distance) { this.distance = distance; }
}
