/*
 * Holds one info entry: an item type code, license, library, header and two data-row texts, and a
 * cheat-code flag, all set through setters. Every string getter turns null into an empty string,
 * so callers never see null text.
 */
package de.dordefen.model;

public class InfoItem {

    /**
     * Codes for itemType. setItemType does not check that a value is one of these four.
     */
    public final static int IMAGE = 0;
    public final static int HEADER = 1;
    public final static int LIBRARY = 2;
    public final static int DATA = 3;

    /**
     * Not set by the constructor, so it starts at the int default 0, which equals IMAGE.
     */
    private int itemType;
    private String licenseText;
    private String libraryName;
    private String libraryVersion;
    private String libraryDeveloper;
    private String libraryLink;
    private String header;
    private String dataRowOne;
    private String dataRowTwo;
    private boolean isCheatCode;

    /**
     * Only three fields get explicit defaults, and the other strings stay null until set, which
     * the getters hide by returning empty strings. isCheatCode is already false by default, so its
     * assignment here only makes the start value explicit.
     */
    public InfoItem() {
        licenseText = "";
        libraryVersion = "";
        isCheatCode = false;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getLicenseText() {
        return licenseText == null ? "" : licenseText;
    }

    public void setLicenseText(String licenseText) {
        this.licenseText = licenseText;
    }

    public String getLibraryName() {
        return libraryName == null ? "" : libraryName;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    public String getLibraryVersion() {
        return libraryVersion == null ? "" : libraryVersion;
    }

    public void setLibraryVersion(String libraryVersion) {
        this.libraryVersion = libraryVersion;
    }

    public String getLibraryDeveloper() {
        return libraryDeveloper == null ? "" : libraryDeveloper;
    }

    public void setLibraryDeveloper(String libraryDeveloper) {
        this.libraryDeveloper = libraryDeveloper;
    }

    public String getLibraryLink() {
        return libraryLink == null ? "" : libraryLink;
    }

    public void setLibraryLink(String libraryLink) {
        this.libraryLink = libraryLink;
    }

    public String getHeader() {
        return header == null ? "" : header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getDataRowOne() {
        return dataRowOne == null ? "" : dataRowOne;
    }

    public void setDataRowOne(String dataRowOne) {
        this.dataRowOne = dataRowOne;
    }

    public String getDataRowTwo() {
        return dataRowTwo == null ? "" : dataRowTwo;
    }

    public void setDataRowTwo(String dataRowTwo) {
        this.dataRowTwo = dataRowTwo;
    }

    public boolean isCheatCode() {
        return isCheatCode;
    }

    public void setCheatCode(boolean cheatCode) {
        isCheatCode = cheatCode;
    }

}
