/*
 * Holds the delivery data sent for a postal code: delivery mode, earliest delivery date, how long
 * that date stays valid, in-store picking market, marketing text and a predicted address. Gson
 * fills the fields from the annotated JSON keys. The getters replace a missing value with a new
 * default object, an empty string or a fixed constant, so callers need no null checks. The
 * earliest delivery date is kept as raw JSON and turned into a nested date holder only when read,
 * then formatted as German date strings. The time left until the validity deadline is rendered as
 * German text.
 */
package de.dordefen.model.basket;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.model.MarketInstorePicking;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PostalCode {
    /**
     * Mode that getDeliveryMode reports when the JSON carries none.
     */
    public static final String DELIVERY_MODE_DELIVERY = "delivery";
    public static final String DELIVERY_MODE_COLLECTOIN = "collection";
    /**
     * Possible values of the address prediction's reason; REASON_EMPTY is also what getReason
     * yields when no reason is set or no prediction exists.
     */
    public static final String REASON_HISTORY = "reason_history";
    public static final String REASON_INPUT = "reason_input";
    public static final String REASON_EMPTY = "reason_empty";

    @SerializedName("addressPrediction")
    private AddressPrediction addressPrediction;
    @SerializedName("hasInstorePicking")
    private boolean hasInstorePicking = false;
    @SerializedName("datePrefix")
    private String datePrefix;
    @SerializedName("storeAddress")
    private MarketInstorePicking marketInstorePicking;
    @SerializedName("marketingText")
    private MarketingText marketingText;
    @SerializedName("deliveryMode")
    private String deliveryMode;
    /**
     * Kept as an untyped JSON element because the value may arrive as an object with a date field
     * or as a bare string; getEarliestDeliveryDateObj decides which on each read.
     */
    @SerializedName("earliestDeliveryDate")
    private JsonElement jeEarliestDeliveryDate;
    /**
     * Deadline in yyyy-MM-dd'T'HH:mm:ssZ form, read only by getElapsedTime.
     */
    @SerializedName("earliestDateValidTo")
    private String earliestDateValidTo;

    @SerializedName("collectionDate")
    private String collectionDate;

    /**
     * Returns a fresh AddressPrediction that is not stored when none was sent, so its defaults
     * apply (empty address, REASON_EMPTY); changes made to that default object are not kept.
     */
    private AddressPrediction getAddressPrediction() {
        if (addressPrediction == null) {
            return new AddressPrediction();
        } else {
            return addressPrediction;
        }
    }

    private void setAddressPrediction(AddressPrediction addressPrediction) {
        this.addressPrediction = addressPrediction;
    }

    public MarketingText getMarketingText() {
        if (marketingText == null) {
            return new MarketingText();
        } else {
            return marketingText;
        }
    }

    public void setMarketingText(MarketingText marketingText) {
        this.marketingText = marketingText;
    }

    public String getCollectionDate() {
        if (collectionDate == null) {
            return "";
        } else {
            return collectionDate;
        }
    }

    public void setCollectionDate(String collectionDate) {
        this.collectionDate = collectionDate;
    }

    public boolean isInstorePickingAvailable() {
        return hasInstorePicking;
    }

    public void setHasInstorePicking(boolean hasInstorePicking) {
        this.hasInstorePicking = hasInstorePicking;
    }

    public String getDatePrefix() {
        if (datePrefix == null) {
            return "";
        } else {
            return datePrefix;
        }
    }

    public void setDatePrefix(String datePrefix) {
        this.datePrefix = datePrefix;
    }

    public MarketInstorePicking getMarketInstorePicking() {
        if (marketInstorePicking == null) {
            return new MarketInstorePicking();
        } else {
            return marketInstorePicking;
        }
    }

    public void setMarketInstorePicking(MarketInstorePicking marketInstorePicking) {
        this.marketInstorePicking = marketInstorePicking;
    }

    public String getDeliveryMode() {
        if (deliveryMode == null) {
            return DELIVERY_MODE_DELIVERY;
        } else {
            return deliveryMode;
        }
    }

    public void setDeliveryMode(String deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    /**
     * Both date getters rebuild the date holder from the raw JSON on every call and return an
     * empty string when there is no usable date.
     */
    public String getEarliestDeliveryDate() {
        return getEarliestDeliveryDateObj().getDateGerman();
    }

    public String getEarliestDeliveryDateAndTime() {
        return getEarliestDeliveryDateObj().getDateTimeGerman();
    }

    public void setEarliestDeliveryDate(JsonElement jeEarliestDeliveryDate) {
        this.jeEarliestDeliveryDate = jeEarliestDeliveryDate;
    }

    private DeliveryDate getEarliestDeliveryDateObj() {
        DeliveryDate deliveryDate = null;

        // A missing key and an explicit JSON null both give an empty holder, whose date formats to
        // an empty string.
        if (jeEarliestDeliveryDate == null || jeEarliestDeliveryDate.isJsonNull()) {
            return new DeliveryDate();
        } else if (jeEarliestDeliveryDate.isJsonObject()) {
            JsonObject jsonObject = jeEarliestDeliveryDate.getAsJsonObject();
            JsonParser jsonParser = new JsonParser();
            MyTimeJsonUtility myTimeJsonUtility = new MyTimeJsonUtility();
            try {
                // The object is written back to text and parsed again before the project's JSON
                // utility deserializes it; any failure leaves deliveryDate null and is printed
                // only in dev mode.
                JsonElement je = jsonParser.parse(jsonObject.toString());
                deliveryDate = myTimeJsonUtility.deserialize(je, DeliveryDate.class);
            } catch (Exception ignored) {
                if (MyTimeApplication.isDevMode) {
                    ignored.printStackTrace();
                }
            }
        } else if (jeEarliestDeliveryDate.isJsonPrimitive() && jeEarliestDeliveryDate.getAsJsonPrimitive().isString()) {
            deliveryDate = new DeliveryDate();
            deliveryDate.setDate(jeEarliestDeliveryDate.getAsJsonPrimitive().getAsString());
        }

        // Reached for numbers, booleans, arrays or a failed deserialization, so the caller always
        // gets a non-null holder.
        if (deliveryDate == null) {
            deliveryDate = new DeliveryDate();
        }

        return deliveryDate;
    }

    /**
     * Formats the time from now until earliestDateValidTo as German text. For example, a
     * difference of 90,061,000 ms splits into 1 day, 1 hour, 1 minute and 1 second, giving "1 Tag,
     * 1 Stunden, 1 Minuten". Returns an empty string when the deadline is absent or does not match
     * the pattern.
     */
    public String getElapsedTime() {
        String elapsedTime = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        Date currentDate = Calendar.getInstance().getTime();

        Date futureDate = null;
        try {
            // A null deadline makes parse throw, and the broad catch turns that into an empty
            // result.
            futureDate = sdf.parse(earliestDateValidTo);
        } catch (Exception ignored) {
            if (MyTimeApplication.isDevMode) {
                ignored.printStackTrace();
            }
        }

        if (futureDate != null) {
            long timeDifferenceMs = futureDate.getTime() - currentDate.getTime();
            // The ms-per-day product 86,400,000 fits in an int; each smaller unit is taken from
            // the remainder left by the larger one.
            long days = timeDifferenceMs / (1000 * 60 * 60 * 24);
            long hours = (timeDifferenceMs % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (timeDifferenceMs % (1000 * 60 * 60)) / (1000 * 60);
            long seconds = (timeDifferenceMs % (1000 * 60)) / 1000;

            // Only the largest non-zero unit and the units below it are shown. Once the deadline
            // has passed, the difference is negative, so days and hours are not positive and only
            // the minutes, zero or negative, are printed.
            if (days > 0) {
                elapsedTime = String.valueOf(days);
                // The singular "Tag" is used only for exactly one whole day; hours and minutes
                // always keep their plural words.
                if(days > 1) elapsedTime += " Tagen, " + hours + " Stunden, " + minutes + " Minuten";
                else elapsedTime += " Tag, "+ hours + " Stunden, " + minutes + " Minuten";

            } else if (hours > 0) {
                elapsedTime = hours + " Stunden, " + minutes + " Minuten";
            } else {
                elapsedTime = minutes + " Minuten";
            }
        }

        return elapsedTime;
    }

    public void setEarliestDateValidTo(String earliestDateValidTo) {
        this.earliestDateValidTo = earliestDateValidTo;
    }

    /**
     * Goes through getAddressPrediction, so a missing prediction or address yields an Address with
     * every field empty.
     */
    public AddressPrediction.Address getAddess() {
        return getAddressPrediction().getAddress();
    }

    /**
     * The address counts as visible only when a city is present; a street or postal code alone is
     * not enough.
     */
    public boolean isAdresseVisible() {
        return !getAddess().getCity().isEmpty();
    }

    public String getReason() {
        return getAddressPrediction().getReason();
    }

    /**
     * Static nested holder whose text falls back to a string resource.
     */
    public static class MarketingText {
        @SerializedName("shortText")
        private String shortText;

        public String getShortText(Context context) {
            // A context that MyTimeUtility judges invalid yields an empty string before any
            // resource lookup.
            if (!new MyTimeUtility().isContextValid(context)) {
                return "";
            }

            // Null and empty text from the server both fall back to the
            // desc_instore_picking_delivery resource.
            if (shortText == null || shortText.isEmpty()) {
                return context.getString(R.string.desc_instore_picking_delivery);
            } else {
                return shortText;
            }
        }

        public void setShortText(String shortText) {
            this.shortText = shortText;
        }
    }

    /**
     * Wraps the raw date string. The German getters parse it as yyyy-MM-dd'T'HH:mm:ssZ and return
     * it unchanged if it does not match; null or empty gives an empty string.
     */
    private class DeliveryDate {
        @SerializedName("date")
        private String dateStr = "";

        private String getDateGerman() {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            // The Z in the input pattern expects a numeric offset such as +0100. Output uses the
            // device's default time zone, so the printed day can differ from the day written in
            // the string.
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);

            String formatedDate = "";

            if (dateStr != null && !dateStr.isEmpty()) {
                Date date = null;
                try {
                    date = inputFormat.parse(dateStr);
                } catch (ParseException ignored) {
                    if (MyTimeApplication.isDevMode) {
                        ignored.printStackTrace();
                    }
                }

                if (date != null) {
                    formatedDate = outputFormat.format(date);
                } else {
                    // Unparsable input is shown as received rather than dropped.
                    formatedDate = dateStr;
                }
            }

            return formatedDate;
        }

        private String getDateTimeGerman() {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            // Same parsing and fallback as getDateGerman, adding hours and minutes in 24-hour
            // form.
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN);

            String formatedDate = "";

            if (dateStr != null && !dateStr.isEmpty()) {
                Date date = null;
                try {
                    date = inputFormat.parse(dateStr);
                } catch (ParseException ignored) {
                    if (MyTimeApplication.isDevMode) {
                        ignored.printStackTrace();
                    }
                }

                if (date != null) {
                    formatedDate = outputFormat.format(date);
                } else {
                    formatedDate = dateStr;
                }
            }

            return formatedDate;
        }

        /**
         * Parses only a leading yyyy-MM-dd and prints it back in the same form, so any time part
         * is dropped. Lenient parsing rolls over out-of-range fields. Unlike the German getters, a
         * parse failure gives an empty string.
         */
        private String getDateEnglish() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String formatedDate = "";

            if (dateStr != null && !dateStr.isEmpty()) {
                Date date = null;

                try {
                    date = sdf.parse(dateStr);
                } catch (ParseException ignored) {
                    if (MyTimeApplication.isDevMode) {
                        ignored.printStackTrace();
                    }
                }

                if (date != null) {
                    formatedDate = sdf.format(date);
                }
            }

            return formatedDate;
        }

        private void setDate(String dateStr) {
            this.dateStr = dateStr;
        }
    }

    /**
     * Inner class, so every instance is bound to a PostalCode. The reason starts as REASON_EMPTY,
     * and getReason maps null back to it.
     */
    public class AddressPrediction {
        @SerializedName("address")
        private Address address;
        @SerializedName("reason")
        private String reason = REASON_EMPTY;

        public Address getAddress() {
            if (address == null) {
                return new Address();
            } else {
                return address;
            }
        }

        public void setAddress(Address address) {
            this.address = address;
        }

        private String getReason() {
            if (reason == null) {
                return REASON_EMPTY;
            } else {
                return reason;
            }
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        /**
         * Every string getter maps null to an empty string.
         */
        public class Address {
            @SerializedName("street")
            private String street;
            @SerializedName("streetNumber")
            private String streetNumber;
            @SerializedName("postalCode")
            private String postalCode;
            @SerializedName("city")
            private String city;

            public String getStreet() {
                if (street == null) {
                    return "";
                } else {
                    return street;
                }
            }

            public void setStreet(String street) {
                this.street = street;
            }

            public String getStreetNumber() {
                if (streetNumber == null) {
                    return "";
                } else {
                    return streetNumber;
                }
            }

            public void setStreetNumber(String streetNumber) {
                this.streetNumber = streetNumber;
            }

            /**
             * Without a context the two parts are joined with no separator; with one, the
             * placeholderTwoParameters resource decides the layout.
             */
            public String getStreetAndNumber(Context context) {
                if (context == null) {
                    return getStreet() + getStreetNumber();
                }

                return context.getString(R.string.placeholderTwoParameters, getStreet(), getStreetNumber());
            }

            public String getPostalCode() {
                if (postalCode == null) {
                    return "";
                } else {
                    return postalCode;
                }
            }

            public void setPostalCode(String postalCode) {
                this.postalCode = postalCode;
            }

            public String getCity() {
                if (city == null) {
                    return ("");
                } else {
                    return city;
                }
            }

            public void setCity(String city) {
                this.city = city;
            }

            /**
             * Same joining rule as getStreetAndNumber: no separator without a context.
             */
            public String getPostalCodeAndCity(Context context) {
                if (context == null) {
                    return getPostalCode() + getCity();
                }

                return context.getString(R.string.placeholderTwoParameters, getPostalCode(), getCity());
            }
        }
    }
}
