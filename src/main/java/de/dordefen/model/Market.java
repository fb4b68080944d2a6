/*
 * Holds one store as read from JSON through Gson's SerializedName keys and, as a ClusterItem,
 * gives the map clustering library its position, title and snippet. Fields start non-null in the
 * constructor, and each getter of a deserialized field turns a null field into a default value, so
 * callers can chain calls without null checks. Position, title and snippet are worked out lazily
 * from the geo, name and street fields on first request and then cached. Two helpers turn stored
 * data into display text: one builds a brochure link from the last path segment of the url, the
 * other flattens the opening hours map into lines.
 */
package de.dordefen.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import de.dordefen.MyTimeApplication;
import de.dordefen.helper.UrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Market implements ClusterItem {

    private final String TAG = getClass().getName();

    @SerializedName("name")
    private String name;
    @SerializedName("street")
    private String street;
    @SerializedName("zip")
    private String zip;
    @SerializedName("city")
    private String city;
    @SerializedName("geo")
    private Geometric geometric;
    @SerializedName("openingHoursForToday")
    private List<OpeningHours> openingHoursForToday;
    @SerializedName("alternativeOpeningHoursForToday")
    private List<OpeningHours> alternativeOpeningHoursForToday;
    @SerializedName("openingHours")
    private Map<String, ArrayList<String>> openingHours;
    @SerializedName("alternativeOpeningHours")
    private HashMap<String, ArrayList<String>> alternativeOpeningHours;
    @SerializedName("alternativeOpeningHoursHeadline")
    private String alternativeOpeningHoursHeadline;
    @SerializedName("openingTimes")
    private HashMap<String, ArrayList<String>> openingTimes;
    @SerializedName("alternativeOpeningTimes")
    private HashMap<String, ArrayList<String>> alternativeOpeningTimes;
    @SerializedName("differentOpeningHours")
    private String differentOpeningHours;
    @SerializedName("phone")
    private String phone;
    @SerializedName("fax")
    private String fax;
    @SerializedName("email")
    private String email;
    @SerializedName("image")
    private String image;
    @SerializedName("url")
    private String url;
    @SerializedName("bonialStoreId")
    private String bonialStoreId;
    @SerializedName("acronym")
    private String marketNumber;
    @SerializedName("collectionDate")
    private String collectionDate;

    /**
     * Caches for the ClusterItem getters; each stays null until its getter first runs.
     */
    private LatLng mPosition = null;
    private String mTitle = null;
    private String mSnippet = null;

    /**
     * Gson uses this no-arg constructor when it is present, so any key missing from the JSON keeps
     * the empty default set here. Because collectionDate starts as "", getCollectionDate returns
     * "" rather than "Unbekannt" unless the field is later set to null. The TreeMap makes the
     * default opening hours iterate in String order of their day keys.
     */
    public Market() {
        name = "";
        street = "";
        zip = "";
        city = "";
        phone = "";
        fax = "";
        email = "";
        image = "";
        url = "";
        bonialStoreId = "";
        marketNumber = "";
        geometric = new Geometric();
        openingHoursForToday = new ArrayList<>();
        alternativeOpeningHoursForToday = new ArrayList<>();
        openingHours = new TreeMap<>();
        alternativeOpeningHours = new HashMap<>();
        alternativeOpeningHoursHeadline = "";
        openingTimes = new HashMap<>();
        alternativeOpeningTimes = new HashMap<>();
        collectionDate = "";
        differentOpeningHours = "";
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet() {
        return street == null ? "" : street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip == null ? "" : zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Geometric getGeometric() {
        // The fallback Geometric is not stored and holds 0.0 for both coordinates, so a market
        // without geo data gets position 0,0, and changes made to that returned object are lost.
        return geometric == null ? new Geometric() : geometric;
    }

    public void setGeometric(Geometric geometric) {
        this.geometric = geometric;
    }

    public List<OpeningHours> getOpeningHoursForToday() {
        // The fallback list is new on each call and is not stored, so adding to it leaves the
        // market unchanged; the same holds for the other collection getters.
        return openingHoursForToday == null ? new ArrayList<OpeningHours>() : openingHoursForToday;
    }

    public void setOpeningHoursForToday(List<OpeningHours> openingHoursForToday) {
        this.openingHoursForToday = openingHoursForToday;
    }

    public List<OpeningHours> getAlternativeOpeningHoursForToday() {
        return alternativeOpeningHoursForToday == null ? new ArrayList<OpeningHours>() : alternativeOpeningHoursForToday;
    }

    public void setAlternativeOpeningHoursForToday(List<OpeningHours> alternativeOpeningHoursForToday) {
        this.alternativeOpeningHoursForToday = alternativeOpeningHoursForToday;
    }

    public Map<String, ArrayList<String>> getOpeningHours() {
        return openingHours == null ? new TreeMap<String, ArrayList<String>>() : openingHours;
    }

    public void setOpeningHours(Map<String, ArrayList<String>> openingHours) {
        this.openingHours = openingHours;
    }

    public HashMap<String, ArrayList<String>> getAlternativeOpeningHours() {
        return alternativeOpeningHours == null ? new HashMap<String, ArrayList<String>>() : alternativeOpeningHours;
    }

    public void setAlternativeOpeningHours(HashMap<String, ArrayList<String>> alternativeOpeningHours) {
        this.alternativeOpeningHours = alternativeOpeningHours;
    }

    public String getAlternativeOpeningHoursHeadline() {
        return alternativeOpeningHoursHeadline == null ? "" : alternativeOpeningHoursHeadline;
    }

    public void setAlternativeOpeningHoursHeadline(String alternativeOpeningHoursHeadline) {
        this.alternativeOpeningHoursHeadline = alternativeOpeningHoursHeadline;
    }

    public HashMap<String, ArrayList<String>> getOpeningTimes() {
        return openingTimes == null ? new HashMap<String, ArrayList<String>>() : openingTimes;
    }

    public void setOpeningTimes(HashMap<String, ArrayList<String>> openingTimes) {
        this.openingTimes = openingTimes;
    }

    public HashMap<String, ArrayList<String>> getAlternativeOpeningTimes() {
        return alternativeOpeningTimes == null ? new HashMap<String, ArrayList<String>>() : alternativeOpeningTimes;
    }

    public void setAlternativeOpeningTimes(HashMap<String, ArrayList<String>> alternativeOpeningTimes) {
        this.alternativeOpeningTimes = alternativeOpeningTimes;
    }

    public String getDifferentOpeningHours() {
        return differentOpeningHours == null ? "" : differentOpeningHours;
    }

    public void setDifferentOpeningHours(String differentOpeningHours) {
        this.differentOpeningHours = differentOpeningHours;
    }

    public String getPhone() {
        return phone == null ? "" : phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax == null ? "" : fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image == null ? "" : image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBonialStoreId() {
        return bonialStoreId == null ? "" : bonialStoreId;
    }

    public void setBonialStoreId(String bonialStoreId) {
        this.bonialStoreId = bonialStoreId;
    }

    public String getMarketNumber() {
        return marketNumber == null ? "" : marketNumber;
    }

    public void setMarketNumber(String marketNumber) {
        this.marketNumber = marketNumber;
    }

    public String getCollectionDate() {
        // "Unbekannt" appears only when the field is null, for example after
        // setCollectionDate(null); an empty string is returned as it is.
        return collectionDate == null ? "Unbekannt" : collectionDate;
    }

    public void setCollectionDate(String collectionDate) {
        this.collectionDate = collectionDate;
    }

    /**
     * Receives the JSON "geo" object; lat and lng are primitive doubles, so missing keys leave
     * them at 0.0.
     */
    public class Geometric {

        @SerializedName("lat")
        private double latitude;
        @SerializedName("lng")
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }

    /**
     * One opening interval, with opens and closes kept as plain strings; used as the element type
     * of the two today lists.
     */
    class OpeningHours {

        @SerializedName("opens")
        private String opens;
        @SerializedName("closes")
        private String closes;

        public OpeningHours() {
            opens = "";
            closes = "";
        }

        public String getOpens() {
            return opens == null ? "" : opens;
        }

        public void setOpens(String opens) {
            this.opens = opens;
        }

        public String getCloses() {
            return closes == null ? "" : closes;
        }

        public void setCloses(String closes) {
            this.closes = closes;
        }
    }

    @Override
    public LatLng getPosition() {

        // The LatLng is built once, so a later setGeometric or change of coordinates does not move
        // a position that has already been read.
        if (mPosition == null) {
            mPosition = new LatLng(getGeometric().getLatitude(), getGeometric().getLongitude());
        }

        return mPosition;
    }

    @Override
    public String getTitle() {

        // The name is copied on first call; setTitle replaces it, and setTitle(null) makes the
        // next call read the name again.
        if (mTitle == null) {
            mTitle = getName();
        }

        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getSnippet() {

        // Uses the same caching as getTitle, but with the street; setSnippet(null) makes the next
        // call read the street again.
        if (mSnippet == null) {
            mSnippet = getStreet();
        }

        return mSnippet;
    }

    @Override
    public Float getZIndex() {
        return null; // Standard-Reihenfolge der Marker
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    /**
     * Returns null for an empty url and "" when building the link throws, so callers have to
     * handle both cases. For example, "shop/brochures/4711" gives URL_BROCHURE + "4711".
     */
    public String getBrochureUrl() {

        String brochureUrl = getUrl();

        if (brochureUrl.isEmpty()) {
            return null;
        }

        try {
            // String.split drops trailing empty parts, so "a/b/" still yields "b", while "/"
            // yields an empty array and the index -1 throws, which the catch turns into "".
            String tmpBrochureId[] = brochureUrl.split("/");
            String brochureId = tmpBrochureId[tmpBrochureId.length - 1];
            brochureUrl = UrlManager.URL_BROCHURE + brochureId;
        } catch (Exception e) {

            // The stack trace is printed only in dev mode; otherwise the failure is silent apart
            // from the empty result.
            if (MyTimeApplication.isDevMode) {
                e.printStackTrace();
            }

            brochureUrl = "";
        }

        return brochureUrl;
    }

    /**
     * Empty parts keep their separators: with street "Hauptstr. 1", zip "12345" and city "Berlin"
     * the result is "Hauptstr. 1, 12345 Berlin", and with all three empty it is ",  ".
     */
    public String getAddress() {
        return getStreet() + ", " + getZip() + " " + getCity();
    }

    /**
     * Writes one line per time, each prefixed with its day: {"Mo": ["8-12", "14-18"], "Di":
     * ["9-17"]} becomes "Mo 8-12\nMo 14-18\nDi 9-17" when iterated in that order. An empty map
     * gives "". A day with an empty list still adds the newline between entries, which leaves an
     * empty line.
     */
    public String convertHourMapToString() {

        // Convert opening hours map into string
        Map<String, ArrayList<String>> hours = getOpeningHours();
        StringBuilder stringBuilder = new StringBuilder();
        Iterator iterator = hours.entrySet().iterator();
        // Set after the first entry, so a newline goes before every entry but the first and the
        // text never starts with a line break.
        int firstRun = 0;

        while (iterator.hasNext()) {

            Map.Entry entry = (Map.Entry) iterator.next();

            String day = (String) entry.getKey();
            ArrayList<String> times = (ArrayList<String>) entry.getValue();

            if (firstRun != 0) {
                stringBuilder.append("\n");
            }

            // Reset for each day, so times of the same day are split by newlines without a leading
            // one.
            int firstRun2 = 0;

            for (String time : times) {

                if (firstRun2 != 0) {
                    stringBuilder.append('\n');
                }

                stringBuilder.append(day);
                stringBuilder.append(" ");
                stringBuilder.append(time);
                firstRun2 = 1;
            }

            firstRun = 1;
        }

        return stringBuilder.toString();
    }

}
