/*
 * Holds one customer's address and contact data as fifteen string fields that Gson maps to the
 * JSON keys named in the annotations. The constructor fills every field with an empty string, and
 * every getter except getCustomerId turns a null field into an empty string, so callers can use
 * that text without null checks. Setters store their argument unchanged.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class CustomerAddress {

    /**
     * Values for the gender field, but nothing in this class checks that gender holds one of them.
     */
    public final static String MAN = "m";
    public final static String WOMAN = "w";

    /**
     * Each annotation names the JSON key Gson reads and writes for the field below it. Renaming
     * the Java field keeps the JSON format, but changing the annotation text changes it.
     */
    @SerializedName("customerId")
    private String customerId;
    @SerializedName("fax")
    private String fax;
    @SerializedName("street")
    private String street;
    @SerializedName("lastname")
    private String lastname;
    @SerializedName("firstname")
    private String firstname;
    @SerializedName("postcode")
    private String postcode;
    @SerializedName("country")
    private String country;
    @SerializedName("city")
    private String city;
    @SerializedName("title")
    private String title;
    @SerializedName("email")
    private String email;
    @SerializedName("company")
    private String company;
    @SerializedName("gender")
    private String gender;
    @SerializedName("streetNumber")
    private String streetNumber;
    @SerializedName("telephone")
    private String telephone;
    @SerializedName("mobile")
    private String mobile;

    /**
     * Starts every field at an empty string rather than null, so a key missing from the JSON keeps
     * its empty default when Gson builds the object through this constructor.
     */
    public CustomerAddress() {
        customerId = "";
        fax = "";
        street = "";
        lastname = "";
        firstname = "";
        postcode = "";
        country = "";
        city = "";
        title = "";
        email = "";
        company = "";
        gender = "";
        streetNumber = "";
        telephone = "";
        mobile = "";
    }

    /**
     * Unlike the other getters this one has no null fallback, so after setCustomerId(null) it
     * returns null.
     */
    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * The other getters follow this pattern: a null stored by a setter reads back as an empty
     * string, e.g. after setFax(null) this returns "".
     */
    public String getFax() {
        return fax == null ? "" : fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getStreet() {
        return street == null ? "" : street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getLastname() {
        return lastname == null ? "" : lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getFirstname() {
        return firstname == null ? "" : firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getPostcode() {
        return postcode == null ? "" : postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCountry() {
        return country == null ? "" : country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company == null ? "" : company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Returns whatever text was stored, which need not be MAN or WOMAN.
     */
    public String getGender() {
        return gender == null ? "" : gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getStreetNumber() {
        return streetNumber == null ? "" : streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getTelephone() {
        return telephone == null ? "" : telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getMobile() {
        return mobile == null ? "" : mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

}
