/*
 * Holder for the lookup query's fields with no logic; nothing here checks that the filled fields
 * match searchType.
 */
package com.renvirel.cityconnect.model;

/**
 * The agency lookup's query. searchType: 1 location, 2 countries, 3 states, 4 cities, 5 agencies.
 */
public class TipSoftAgencySelectFilter
{
    /**
     * An int code; values outside the 1 to 5 listed in the class comment are not rejected.
     */
    private int searchType;
    /**
     * programType and version are free strings, unchecked.
     */
    private String programType;
    private String version;
    private String country;
    private String state;
    private String city;
    /**
     * latitude and longitude are strings, so the caller picks the format; String.valueOf(38.5)
     * gives "38.5".
     */
    private String latitude;
    private String longitude;

    public int getSearchType() { return searchType; }
    public void setSearchType(int searchType) { this.searchType = searchType; }
    public String getProgramType() { return programType; }
    public void setProgramType(String programType) { this.programType = programType; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
}
