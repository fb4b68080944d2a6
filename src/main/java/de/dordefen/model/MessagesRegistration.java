/*
 * Holds the per-field validation errors of a registration form, with each list filled by Gson from
 * the JSON property named in its @SerializedName annotation. Every getter hides a null list behind
 * a fresh empty one, so the two aggregating methods can call isEmpty and iterator without null
 * checks. getErrorComponentList reports which fields have errors as KEY_ constants.
 * getAllErrorMessages walks the non-empty lists through getItIterator and joins every error text
 * into one space-separated string. Both use the same fixed field order, from email down to country
 * id.
 */
package de.dordefen.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;

public class MessagesRegistration {

    /**
     * Field keys returned by getErrorComponentList; they are not always equal to the JSON names
     * below, e.g. KEY_EMAIL is "email" while the list is read from "emailAddress", and
     * KEY_FIRSTNAME is "firstname" against "firstName".
     */
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_PASSWORD_REPEAT = "passwordRepeat";
    public static final String KEY_DAY_OF_BIRTH = "dayOfBirth";
    public static final String KEY_TITLE = "title";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_FIRSTNAME = "firstname";
    public static final String KEY_LASTNAME = "lastname";
    public static final String KEY_STREET = "street";
    public static final String KEY_STREET_NO = "streetNo";
    public static final String KEY_POSTCODE = "zip";
    public static final String KEY_CITY = "city";
    public static final String KEY_TELEPHONE = "telephone";
    public static final String KEY_COUNTRY_ID = "countryId";

    /**
     * Short codes for the two gender values.
     */
    public static final String KEY_GENDER_MAL = "m";
    public static final String KEY_GENDER_FEMALE = "f";

    /**
     * Each list starts empty through its initializer, so a JSON body without this property leaves
     * it empty rather than null; an explicit JSON null or a setter call with null can still make
     * it null.
     */
    @SerializedName("emailAddress")
    private ArrayList<ErrorMobile> emailAddressList = new ArrayList<>();

    @SerializedName("password")
    private ArrayList<ErrorMobile> passwordList = new ArrayList<>();

    @SerializedName("passwordRepeat")
    private ArrayList<ErrorMobile> passwordRepeatList = new ArrayList<>();

    @SerializedName("dayOfBirth")
    private ArrayList<ErrorMobile> dayOfBirthList = new ArrayList<>();

    @SerializedName("title")
    private ArrayList<ErrorMobile> titleList = new ArrayList<>();

    @SerializedName("gender")
    private ArrayList<ErrorMobile> genderList = new ArrayList<>();

    @SerializedName("firstName")
    private ArrayList<ErrorMobile> firstNameList = new ArrayList<>();

    @SerializedName("lastName")
    private ArrayList<ErrorMobile> lastNameList = new ArrayList<>();

    @SerializedName("street")
    private ArrayList<ErrorMobile> streetList = new ArrayList<>();

    @SerializedName("streetNo")
    private ArrayList<ErrorMobile> streetNoList = new ArrayList<>();

    @SerializedName("zip")
    private ArrayList<ErrorMobile> zipList = new ArrayList<>();

    @SerializedName("city")
    private ArrayList<ErrorMobile> cityList = new ArrayList<>();

    @SerializedName("telephone")
    private ArrayList<ErrorMobile> telephoneList = new ArrayList<>();

    @SerializedName("countryId")
    private ArrayList<ErrorMobile> countryIdList = new ArrayList<>();

    /**
     * When the field is null, a new empty list is returned and not stored, so elements added to
     * that returned list are lost; otherwise the live field list is returned and changes to it
     * affect this object. All thirteen getters below follow the same pattern.
     */
    public ArrayList<ErrorMobile> getEmailAddressList() {
        if (emailAddressList == null) {
            return new ArrayList<>();
        }
        return emailAddressList;
    }

    /**
     * Stores the given reference as is, including null; the getter then covers the null case. The
     * other setters behave the same way.
     */
    public void setEmailAddressList(ArrayList<ErrorMobile> emailAddressList) {
        this.emailAddressList = emailAddressList;
    }

    public ArrayList<ErrorMobile> getPasswordList() {
        if (this.passwordList == null) {
            return new ArrayList<>();
        }
        return passwordList;
    }

    public void setPasswordList(ArrayList<ErrorMobile> passwordList) {
        this.passwordList = passwordList;
    }

    public ArrayList<ErrorMobile> getPasswordRepeatList() {
        if (this.passwordRepeatList == null) {
            return new ArrayList<>();
        }
        return passwordRepeatList;
    }

    public void setPasswordRepeatList(ArrayList<ErrorMobile> passwordRepeatList) {
        this.passwordRepeatList = passwordRepeatList;
    }

    public ArrayList<ErrorMobile> getDayOfBirthList() {
        if (this.dayOfBirthList == null) {
            return new ArrayList<>();
        }
        return dayOfBirthList;
    }

    public void setDayOfBirthList(ArrayList<ErrorMobile> dayOfBirthList) {
        this.dayOfBirthList = dayOfBirthList;
    }

    public ArrayList<ErrorMobile> getTitleList() {
        if (this.titleList == null) {
            return new ArrayList<>();
        }
        return titleList;
    }

    public void setTitleList(ArrayList<ErrorMobile> titleList) {
        this.titleList = titleList;
    }

    public ArrayList<ErrorMobile> getGenderList() {
        if (this.genderList == null) {
            return new ArrayList<>();
        }
        return genderList;
    }

    public void setGenderList(ArrayList<ErrorMobile> genderList) {
        this.genderList = genderList;
    }

    public ArrayList<ErrorMobile> getFirstNameList() {
        if (this.firstNameList == null) {
            return new ArrayList<>();
        }
        return firstNameList;
    }

    public void setFirstNameList(ArrayList<ErrorMobile> firstNameList) {
        this.firstNameList = firstNameList;
    }

    public ArrayList<ErrorMobile> getLastNameList() {
        if (this.lastNameList == null) {
            return new ArrayList<>();
        }
        return lastNameList;
    }

    public void setLastNameList(ArrayList<ErrorMobile> lastNameList) {
        this.lastNameList = lastNameList;
    }

    public ArrayList<ErrorMobile> getStreetList() {
        if (this.streetList == null) {
            return new ArrayList<>();
        }
        return streetList;
    }

    public void setStreetList(ArrayList<ErrorMobile> streetList) {
        this.streetList = streetList;
    }

    public ArrayList<ErrorMobile> getStreetNoList() {
        if (this.streetNoList == null) {
            return new ArrayList<>();
        }
        return streetNoList;
    }

    public void setStreetNoList(ArrayList<ErrorMobile> streetNoList) {
        this.streetNoList = streetNoList;
    }

    public ArrayList<ErrorMobile> getZipList() {
        if (this.zipList == null) {
            return new ArrayList<>();
        }
        return zipList;
    }

    public void setZipList(ArrayList<ErrorMobile> zipList) {
        this.zipList = zipList;
    }

    public ArrayList<ErrorMobile> getCityList() {
        if (this.cityList == null) {
            return new ArrayList<>();
        }
        return cityList;
    }

    public void setCityList(ArrayList<ErrorMobile> cityList) {
        this.cityList = cityList;
    }

    public ArrayList<ErrorMobile> getTelephoneList() {
        if (this.telephoneList == null) {
            return new ArrayList<>();
        }
        return telephoneList;
    }

    public void setTelephoneList(ArrayList<ErrorMobile> telephoneList) {
        this.telephoneList = telephoneList;
    }

    public ArrayList<ErrorMobile> getCountryIdList() {
        if (this.countryIdList == null) {
            return new ArrayList<>();

        }
        return countryIdList;
    }

    public void setCountryIdList(ArrayList<ErrorMobile> countryIdList) {
        this.countryIdList = countryIdList;
    }

    /**
     * Checks the fourteen lists in declaration order and adds the matching key for each non-empty
     * one, so the result keeps that order and holds each key at most once. Example: errors only
     * for password and zip give ["password", "zip"]; with no errors the result is an empty list,
     * never null.
     */
    public ArrayList<String> getErrorComponentList() {
        ArrayList<String> errorComponentList = new ArrayList<>();

        if (!getEmailAddressList().isEmpty()) {
            errorComponentList.add(KEY_EMAIL);
        }
        if (!getPasswordList().isEmpty()) {
            errorComponentList.add(KEY_PASSWORD);
        }
        if (!getPasswordRepeatList().isEmpty()) {
            errorComponentList.add(KEY_PASSWORD_REPEAT);
        }
        if (!getDayOfBirthList().isEmpty()) {
            errorComponentList.add(KEY_DAY_OF_BIRTH);
        }
        if (!getTitleList().isEmpty()) {
            errorComponentList.add(KEY_TITLE);
        }
        if (!getGenderList().isEmpty()) {
            errorComponentList.add(KEY_GENDER);
        }
        if (!getFirstNameList().isEmpty()) {
            errorComponentList.add(KEY_FIRSTNAME);
        }
        if (!getLastNameList().isEmpty()) {
            errorComponentList.add(KEY_LASTNAME);
        }
        if (!getStreetList().isEmpty()) {
            errorComponentList.add(KEY_STREET);
        }
        if (!getStreetNoList().isEmpty()) {
            errorComponentList.add(KEY_STREET_NO);
        }
        if (!getZipList().isEmpty()) {
            errorComponentList.add(KEY_POSTCODE);
        }
        if (!getCityList().isEmpty()) {
            errorComponentList.add(KEY_CITY);
        }
        if (!getTelephoneList().isEmpty()) {
            errorComponentList.add(KEY_TELEPHONE);
        }
        if (!getCountryIdList().isEmpty()) {
            errorComponentList.add(KEY_COUNTRY_ID);
        }

        return errorComponentList;
    }

    /**
     * Returns an iterator over per-field error iterators, containing only the fields whose list is
     * non-empty, in the same order as getErrorComponentList.
     */
    private Iterator<Iterator<ErrorMobile>> getItIterator() {

        ArrayList<Iterator<ErrorMobile>> iterators = new ArrayList<>();

        // All fourteen iterators are created up front, including those over empty lists; only the
        // selected ones are used later. Changing a list structurally after this point and before
        // its iterator is consumed would make ArrayList's fail-fast iterator throw
        // ConcurrentModificationException.
        Iterator<ErrorMobile> emaiItErrorMobileIterator = getEmailAddressList().iterator();
        Iterator<ErrorMobile> passwordItErrorMobileIterator = getPasswordList().iterator();
        Iterator<ErrorMobile> passwordRepeatItErrorMobileIterator = getPasswordRepeatList().iterator();
        Iterator<ErrorMobile> dayOfBirthItErrorMobileIterator = getDayOfBirthList().iterator();
        Iterator<ErrorMobile> titleItErrorMobileIterator = getTitleList().iterator();
        Iterator<ErrorMobile> genderItErrorMobileIterator = getGenderList().iterator();
        Iterator<ErrorMobile> firstNameItErrorMobileIterator = getFirstNameList().iterator();
        Iterator<ErrorMobile> lastNameItErrorMobileIterator = getLastNameList().iterator();
        Iterator<ErrorMobile> streetItErrorMobileIterator = getStreetList().iterator();
        Iterator<ErrorMobile> streetNoItErrorMobileIterator = getStreetNoList().iterator();
        Iterator<ErrorMobile> zipItErrorMobileIterator = getZipList().iterator();
        Iterator<ErrorMobile> cityItErrorMobileIterator = getCityList().iterator();
        Iterator<ErrorMobile> telephoneItErrorMobileIterator = getTelephoneList().iterator();
        Iterator<ErrorMobile> countryIdItErrorMobileIterator = getCountryIdList().iterator();

        // Each empty check calls the getter again; for a null field that is a second fresh empty
        // list, which matches the empty iterator made above, so the pairing stays consistent.
        if (!getEmailAddressList().isEmpty()) {
            iterators.add(emaiItErrorMobileIterator);
        }
        if (!getPasswordList().isEmpty()) {
            iterators.add(passwordItErrorMobileIterator);
        }
        if (!getPasswordRepeatList().isEmpty()) {
            iterators.add(passwordRepeatItErrorMobileIterator);
        }
        if (!getDayOfBirthList().isEmpty()) {
            iterators.add(dayOfBirthItErrorMobileIterator);
        }
        if (!getTitleList().isEmpty()) {
            iterators.add(titleItErrorMobileIterator);
        }
        if (!getGenderList().isEmpty()) {
            iterators.add(genderItErrorMobileIterator);
        }
        if (!getFirstNameList().isEmpty()) {
            iterators.add(firstNameItErrorMobileIterator);
        }
        if (!getLastNameList().isEmpty()) {
            iterators.add(lastNameItErrorMobileIterator);
        }
        if (!getStreetList().isEmpty()) {
            iterators.add(streetItErrorMobileIterator);
        }
        if (!getStreetNoList().isEmpty()) {
            iterators.add(streetNoItErrorMobileIterator);
        }
        if (!getZipList().isEmpty()) {
            iterators.add(zipItErrorMobileIterator);
        }
        if (!getCityList().isEmpty()) {
            iterators.add(cityItErrorMobileIterator);
        }
        if (!getTelephoneList().isEmpty()) {
            iterators.add(telephoneItErrorMobileIterator);
        }
        if (!getCountryIdList().isEmpty()) {
            iterators.add(countryIdItErrorMobileIterator);
        }

        // Leaving out empty lists matters to getAllErrorMessages: an empty inner iterator would
        // still trigger the separator between groups, and if it were the last group it would leave
        // a trailing space.
        return iterators.iterator();
    }

    /**
     * Joins every error text from all non-empty fields into one string, separated by single
     * spaces, with no leading or trailing space. Example: email errors ["a", "b"] and zip errors
     * ["c"] give "a b c"; with no errors at all the result is "".
     */
    public String getAllErrorMessages(Context context) {

        StringBuilder stringBuilder = new StringBuilder();

        // A null context makes the method return null instead of a string, so callers must handle
        // both null and "" as results.
        if (context == null) {
            return null;
        }

        // Iterators over the current lists are built on every call, so each call reflects the
        // lists as they are at that moment.
        Iterator<Iterator<ErrorMobile>> iterators = getItIterator();
        Iterator<ErrorMobile> it;

        while (iterators.hasNext()) {

            it = iterators.next();

            // The text of each error is appended as getText returns it.
            while (it.hasNext()) {
                stringBuilder.append(it.next().getText());
                // A space is added only when another error follows in the same field, so a field's
                // last message ends with no space of its own.
                if (it.hasNext()) {
                    stringBuilder.append(" ");
                }
            }
            // The space between two fields is added only when another non-empty field follows,
            // which keeps the joined string free of a trailing separator.
            if (iterators.hasNext()) {
                stringBuilder.append(" ");
            }
        }


        // Returns the joined text; it is empty when no field had any error.
        return stringBuilder.toString();
    }
}
