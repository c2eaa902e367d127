/*
 * A mutable holder: the setters take raw column values, and the getters expose them under display
 * names. getTitle returns the name, getSubtitle the type description, getNumber the street number
 * and getZipCode the postal code. A field that was never set keeps its Java default, 0, 0.0 or
 * null, so a getter for a column the cursor did not fill returns that default.
 */
package br.gov.norneto.entity;

/**
 * One row of the ATM table, filled by AtmDatabaseHelper.addAtmsFromCursor by column position and
 * read by MapMainActivity. Each getter reads the value its setter stored for that column.
 */
public class DocumentRecord {

    private int ent;
    private int opt;
    private int atmId;
    private int streetNumber;
    private int width;
    private int type;
    /**
     * Latitude and longitude are kept exactly as given, with no range check.
     */
    private double latitude;
    private double longitude;
    private String city;
    private String complement;
    private String district;
    private String typeDescription;
    private String typeAbbreviation;
    private String name;
    private String postalCode;
    private String street;
    private String state;
    /**
     * Unlike the Z-column fields, distance depends on the queried point, and it reads 0.0 until
     * setDistance is called.
     */
    private double distance;

    public void setEnt(int ent) {
        this.ent = ent;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public void setAtmId(int atmId) {
        this.atmId = atmId;
    }

    /** ZSTREETNUMBER. */
    public void setStreetNumber(int streetNumber) {
        this.streetNumber = streetNumber;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** ZTYPE, or 7 for a LOTERICA. */
    public void setType(int type) {
        this.type = type;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** ZCITY. */
    public void setCity(String city) {
        this.city = city;
    }

    /** ZCOMPLEMENT. */
    public void setComplement(String complement) {
        this.complement = complement;
    }

    /** ZDISTRICT. */
    public void setDistrict(String district) {
        this.district = district;
    }

    /** ZDSCTYPE. */
    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }

    /** ZDSCTYPEABREV. */
    public void setTypeAbbreviation(String typeAbbreviation) {
        this.typeAbbreviation = typeAbbreviation;
    }

    /** ZNAME. */
    public void setName(String name) {
        this.name = name;
    }

    /** ZPOSTALCODE. */
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /** ZSTREET. */
    public void setStreet(String street) {
        this.street = street;
    }

    /** ZUF. */
    public void setState(String state) {
        this.state = state;
    }

    /** Distance in km from the queried point. */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getDistance() {
        return distance;
    }

    public int getType() {
        return type;
    }

    /**
     * The title is the ZNAME value, and it is null if setName was never called.
     */
    public String getTitle() {
        return name;
    }

    /**
     * The subtitle is the long type description, not the abbreviation.
     */
    public String getSubtitle() {
        return typeDescription;
    }

    public String getStreet() {
        return street;
    }

    /**
     * The number is an int, so a row whose street number was never set reads as 0, not null.
     */
    public int getNumber() {
        return streetNumber;
    }

    public String getComplement() {
        return complement;
    }

    public String getDistrict() {
        return district;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    /**
     * Returns the postal code string exactly as stored.
     */
    public String getZipCode() {
        return postalCode;
    }
}
