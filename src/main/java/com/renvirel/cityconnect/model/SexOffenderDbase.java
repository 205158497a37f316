/*
 * Mutable holder for one offender's record, with a getter and setter per field and no other logic.
 * Numeric fields read 0, booleans false and strings null until set; nothing is checked or
 * converted on the way in or out.
 */
package com.renvirel.cityconnect.model;

/**
 * A registered sex offender of a crime report.
 */
public class SexOffenderDbase
{
    private String address;
    /**
     * A second address line kept apart from address; nothing joins the two.
     */
    private String address2;
    private String city;
    private String country;
    private String state;
    /**
     * postalCode is a string, so leading zeros and letters are kept.
     */
    private String postalCode;
    /**
     * identifier is an int defaulting to 0, so 0 does not tell an unset record from one that has
     * that value.
     */
    private int identifier;
    /**
     * elevation, longitude and latitude are doubles; left unset each reads 0.0.
     */
    private double elevation;
    private double longitude;
    private double latitude;
    private int m;
    private int srid;
    /**
     * withM and withZ are flags that default to false, read through getWithM and getWithZ; the
     * class ties them to no other field.
     */
    private boolean withM;
    private boolean withZ;
    /**
     * age is an int, so an unset age reads 0.
     */
    private int age;
    private String eyeColor;
    private String hairColor;
    /**
     * height and weight are strings, so any units or formatting stay as given.
     */
    private String height;
    private String name;
    /**
     * photoUrl and url are plain strings; they are not parsed or checked as URLs.
     */
    private String photoUrl;
    private String race;
    private String sex;
    private String url;
    private String weight;

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getPostalCode() { return postalCode; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    public int getIdentifier() { return identifier; }
    public void setIdentifier(int identifier) { this.identifier = identifier; }
    public double getElevation() { return elevation; }
    public void setElevation(double elevation) { this.elevation = elevation; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public int getM() { return m; }
    public void setM(int m) { this.m = m; }
    public int getSrid() { return srid; }
    public void setSrid(int srid) { this.srid = srid; }
    public boolean getWithM() { return withM; }
    public void setWithM(boolean withM) { this.withM = withM; }
    public boolean getWithZ() { return withZ; }
    public void setWithZ(boolean withZ) { this.withZ = withZ; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public String getEyeColor() { return eyeColor; }
    public void setEyeColor(String eyeColor) { this.eyeColor = eyeColor; }
    public String getHairColor() { return hairColor; }
    public void setHairColor(String hairColor) { this.hairColor = hairColor; }
    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = height; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhotoUrl() { return photoUrl; }
    public void setPhotoUrl(String photoUrl) { this.photoUrl = photoUrl; }
    public String getRace() { return race; }
    public void setRace(String race) { this.race = race; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getWeight() { return weight; }
    public void setWeight(String weight) { this.weight = weight; }
}
