/*
 * Holds one place found by GooglePlacesXmlSaxParser: name, address, phone, web address, position,
 * rating and icon. The parser in the same package writes the package-private fields directly, and
 * callers read them through getters. Only the text, position and rating cross a Parcel. An
 * unparcelled copy therefore has null icon, placeId and iconUrl. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.garlemex.citycorelibrary.xml;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One site found by GooglePlacesXmlSaxParser. The icon does not cross a Parcel.
 */
public class GooglePlacesElement implements Parcelable {

    /**
     * Package-private so the parser can fill them in without setters.
     */
    String name, address, phoneNumber, url;

    double latitude, longitude;

    float rating;

    /**
     * Not written to a Parcel, so it is lost across one.
     */
    Drawable icon;

    /**
     * Read by the parser only: the place id for its details, and the icon's address
     */
    String placeId, iconUrl;

    /**
     * Only the parser creates empty sites; other code obtains them from the parser or from
     * CREATOR.
     */
    GooglePlacesElement() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one side must be added to
     * the other at the same place.
     */
    private GooglePlacesElement(Parcel in) {
        name = in.readString();
        address = in.readString();
        phoneNumber = in.readString();
        url = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        rating = in.readFloat();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * @return the site's web address
     */
    public String getUrl() {
        return url;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRating() {
        return rating;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phoneNumber);
        dest.writeString(url);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(rating);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild sites and arrays of them
     * from a Parcel.
     */
    public static final Parcelable.Creator<GooglePlacesElement> CREATOR = new Parcelable.Creator<GooglePlacesElement>() {
        @Override
        public GooglePlacesElement createFromParcel(Parcel in) {
            return new GooglePlacesElement(in);
        }

        @Override
        public GooglePlacesElement[] newArray(int size) {
            return new GooglePlacesElement[size];
        }
    };
}
