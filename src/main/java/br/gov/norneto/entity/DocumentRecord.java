package br.gov.norneto.entity;

/**
 * One row of the ATM table, filled by AtmDatabaseHelper.addAtmsFromCursor by column position and
 * read by MapMainActivity. Each getter reads the value its setter stored for that column.
 */
public class DocumentRecord {

    private int pageIndex;
    private int pageCount;
    private int rotation;
    private int quality;
    private int width;
    private int height;
    private double latitude;
    private double longitude;
    private String name;
    private String documentType;
    private String number;
    private String issuer;
    private String path;
    private String description;
    private String owner;
    private String phone;
    private String email;
    private double amount;

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /** ZSTREETNUMBER. */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** ZTYPE, or 7 for a LOTERICA. */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** ZCITY. */
    public void setName(String name) {
        this.name = name;
    }

    /** ZCOMPLEMENT. */
    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    /** ZDISTRICT. */
    public void setNumber(String number) {
        this.number = number;
    }

    /** ZDSCTYPE. */
    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    /** ZDSCTYPEABREV. */
    public void setPath(String path) {
        this.path = path;
    }

    /** ZNAME. */
    public void setDescription(String description) {
        this.description = description;
    }

    /** ZPOSTALCODE. */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /** ZSTREET. */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** ZUF. */
    public void setEmail(String email) {
        this.email = email;
    }

    /** Distance in km from the queried point. */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getDistance() {
        return amount;
    }

    public int getType() {
        return height;
    }

    public String getTitle() {
        return description;
    }

    public String getSubtitle() {
        return issuer;
    }

    public String getStreet() {
        return phone;
    }

    public int getNumber() {
        return quality;
    }

    public String getComplement() {
        return documentType;
    }

    public String getDistrict() {
        return number;
    }

    public String getCity() {
        return name;
    }

    public String getState() {
        return email;
    }

    public String getZipCode() {
        return owner;
    }
}
