/*
 * Holds a country's code, name and zip code, passes them through a Parcel, and orders countries by
 * name. The two-argument constructor leaves zipCode null, which makes isComplete return false.
 */
package com.calldorado.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Country implements Parcelable, Comparable<Country> {

    private String code;
    private String zipCode;
    private String name;

    public Country(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public Country(String code, String name, String countryZipCode) {
        this.code = code;
        this.name = name;
        this.zipCode = countryZipCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as code, name, zipCode. createFromParcel reads them in that same
        // order, so changing one means changing the other.
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(zipCode);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel src) {
            return new Country(src.readString(), src.readString(), src.readString());
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    @Override
    public int compareTo(Country another) {
        // Orders by name using case-sensitive String.compareTo, which needs both names to be
        // non-null.
        return name.compareTo(another.name);
    }

    /**
     * Returns true only when all three fields are set. A country built with the two-argument
     * constructor is incomplete until it comes back through a Parcel with a zip code.
     */
    public boolean isComplete() {
        return code != null
                && name != null
                && zipCode != null;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getZipCode() {
        return zipCode;
    }
}
