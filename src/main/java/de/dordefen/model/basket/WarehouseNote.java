/*
 * Holds a warehouse note built by Gson from JSON: two delivery dates kept as raw JSON elements,
 * plus a list of warehouse products. A date element may be null, an object with a "date" member,
 * or a plain string. The private getters turn any of these into a DeliveryDate and fall back to an
 * empty one. The public getters reformat that date string from yyyy-MM-dd into German dd.MM.yyyy
 * or into normalized yyyy-MM-dd, and return "" when the date is absent or unparsable. The public
 * string setters wrap their value as a JSON primitive so it is read back the same way.
 */
package de.dordefen.model.basket;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import de.dordefen.MyTimeApplication;
import de.dordefen.helper.MyTimeJsonUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WarehouseNote {
    @SerializedName("earliestDeliveryDate")
    private JsonElement jeEarliestDeliveryDate;
    @SerializedName("shiftedDeliveryDate")
    private JsonElement jeShiftedDeliveryDate;
    @SerializedName("items")
    private ArrayList<WarehouseProduct> products = new ArrayList<>();

    private DeliveryDate getEarliestDeliveryDate() {
        DeliveryDate deliveryDate = null;

        // A null field and an explicit JSON null are treated alike, so the public getters return
        // "".
        if (jeEarliestDeliveryDate == null || jeEarliestDeliveryDate.isJsonNull()) {
            return new DeliveryDate();
        } else if (jeEarliestDeliveryDate.isJsonObject()) {
            JsonObject jsonObject = jeEarliestDeliveryDate.getAsJsonObject();
            JsonParser jsonParser = new JsonParser();
            MyTimeJsonUtility myTimeJsonUtility = new MyTimeJsonUtility();
            try {
                // If deserializing the object fails, deliveryDate stays null and is replaced
                // below.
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

        // Covers both a failed deserialization and an unhandled element shape, so callers never
        // receive null.
        if (deliveryDate == null) {
            deliveryDate = new DeliveryDate();
        }

        return deliveryDate;
    }

    private void setEarliestDeliveryDate(JsonElement jeEarliestDeliveryDate) {
        this.jeEarliestDeliveryDate = jeEarliestDeliveryDate;
    }

    private DeliveryDate getShiftedDeliveryDate() {
        // Resolves the shifted date exactly as getEarliestDeliveryDate resolves the earliest one.
        DeliveryDate deliveryDate = null;

        if (jeShiftedDeliveryDate == null || jeShiftedDeliveryDate.isJsonNull()) {
            return new DeliveryDate();
        } else if (jeShiftedDeliveryDate.isJsonObject()) {
            JsonObject jsonObject = jeShiftedDeliveryDate.getAsJsonObject();
            JsonParser jsonParser = new JsonParser();
            MyTimeJsonUtility myTimeJsonUtility = new MyTimeJsonUtility();
            try {
                JsonElement je = jsonParser.parse(jsonObject.toString());
                deliveryDate = myTimeJsonUtility.deserialize(je, DeliveryDate.class);
            } catch (Exception ignored) {
                if (MyTimeApplication.isDevMode) {
                    ignored.printStackTrace();
                }
            }
        } else if (jeShiftedDeliveryDate.isJsonPrimitive() && jeShiftedDeliveryDate.getAsJsonPrimitive().isString()) {
            deliveryDate = new DeliveryDate();
            deliveryDate.setDate(jeShiftedDeliveryDate.getAsJsonPrimitive().getAsString());
        }

        if (deliveryDate == null) {
            deliveryDate = new DeliveryDate();
        }

        return deliveryDate;
    }

    private void setShiftedDeliveryDate(JsonElement jeShiftedDeliveryDate) {
        this.jeShiftedDeliveryDate = jeShiftedDeliveryDate;
    }

    public ArrayList<WarehouseProduct> getProducts() {
        // The fresh list returned for null is not stored, so items added to it are lost.
        if (products == null) {
            return new ArrayList<>();
        } else {
            return products;
        }
    }

    public void setProducts(ArrayList<WarehouseProduct> products) {
        this.products = products;
    }

    public String getEarliestDeliveryDateGerman() {
        return getEarliestDeliveryDate().getDateGerman();
    }

    public String getEarliestDeliveryDateEnglish() {
        return getEarliestDeliveryDate().getDateEnglish();
    }

    public void setEarliestDeliveryDate(String date) {
        // Passing null clears the field, and the date then reads back as "".
        setEarliestDeliveryDate(date == null ? null : new JsonPrimitive(date));
    }

    public String getShiftedDeliveryDateGerman() {
        return getShiftedDeliveryDate().getDateGerman();
    }

    public String getShiftedDeliveryDateEnglish() {
        return getShiftedDeliveryDate().getDateEnglish();
    }

    public void setShiftedDeliveryDDate(String date) {
        // Wraps the string like setEarliestDeliveryDate, so it goes through the string-primitive
        // branch.
        setShiftedDeliveryDate(date == null ? null : new JsonPrimitive(date));
    }

    private class DeliveryDate {
        @SerializedName("date")
        private String dateStr = "";

        private String getDateGerman() {
            // DateFormat.parse reads from the start of the string and ignores trailing text, so a
            // value with a time suffix still yields its date part. Lenient parsing rolls
            // out-of-range fields over into the next month or year.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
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
                }
            }

            return formatedDate;
        }

        private String getDateEnglish() {
            // Parsing and formatting use the same pattern, so the result is the input normalized:
            // trailing text is dropped and fields are zero-padded.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String formatedDate = "";

            if (dateStr != null && !dateStr.isEmpty()) {
                Date date = null;

                try {
                    // An unparsable string leaves date null, so the method returns "".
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
}
