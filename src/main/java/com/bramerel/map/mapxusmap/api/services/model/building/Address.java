/*
 * Two nullable strings with getters and setters, a toString, and Parcelable support; the
 * no-argument constructor leaves both null.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A building's address in one language.
 */
public class Address implements Parcelable {
    private String street;
    /**
     * Kept as a string, so values like "12A" fit.
     */
    private String housenumber;

    public Address() {
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHousenumber() {
        return housenumber;
    }

    public void setHousenumber(String housenumber) {
        this.housenumber = housenumber;
    }

    @Override
    public String toString() {
        // Both fields are quoted, so an unset one prints as 'null' in quotes.
        return "Address{street='" + street + '\'' + ", housenumber='" + housenumber + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Street first, then house number; the parcel constructor reads them back in this order,
        // and writeString carries null through, so an unset field stays null.
        dest.writeString(this.street);
        dest.writeString(this.housenumber);
    }

    protected Address(Parcel in) {
        this.street = in.readString();
        this.housenumber = in.readString();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
