/*
 * Holds image data for a phone and a tablet and picks between them for the running device.
 * getCurrentDevice asks MyTimeUtility whether the context belongs to a tablet and returns the
 * matching Device, creating that helper on first use and keeping it for later calls.
 */
package de.dordefen.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import de.dordefen.helper.MyTimeUtility;

public class ImageDevices {

    @SerializedName("phone")
    private Device phone;

    @SerializedName("tablet")
    private Device tablet;

    /**
     * Created on the first getCurrentDevice call with a non-null context and reused afterwards.
     */
    private MyTimeUtility myTimeUtility;

    public ImageDevices() {
        phone = new Device();
        tablet = new Device();
    }

    public Device getPhone() {
        return phone == null ? new Device() : phone;
    }

    public void setPhone(Device phone) {
        this.phone = phone;
    }

    public Device getTablet() {
        return tablet == null ? new Device() : tablet;
    }

    public void setTablet(Device tablet) {
        this.tablet = tablet;
    }

    public Device getCurrentDevice(Context context) {

        // NOTE - Method is null safe.

        if (context == null) {
            return new Device();
        }

        if (myTimeUtility == null) {
            myTimeUtility = new MyTimeUtility();
        }

        if (myTimeUtility.isDeviceATablet(context)) {
            return getTablet();
        } else {
            return getPhone();
        }

    }

    /**
     * Image URL and pixel size for one device class. As a non-static inner class, each instance is
     * tied to an enclosing ImageDevices.
     */
    public class Device {

        @SerializedName("url")
        private String url;

        @SerializedName("width")
        private int width;

        @SerializedName("height")
        private int height;

        public Device() {
            url = "";
            width = 0;
            height = 0;
        }

        public String getUrl() {
            return url == null ? "" : url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Values below 1 read as 0, e.g. a stored -5 or 0 both return 0 while 320 returns 320.
         */
        public int getWidth() {
            return width < 1 ? 0 : width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height < 1 ? 0 : height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

    }

}
