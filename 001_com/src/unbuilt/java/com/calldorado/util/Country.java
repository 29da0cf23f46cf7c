/*
 * Parcelable value holding a country's code, name and dialing code, which sorts by name.
 */
package com.calldorado.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class Country implements Parcelable, Comparable {
	public String countryCode;
    public String countryName;
    public String dialingCode;

	public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
		@Override
		public final Country createFromParcel(Parcel parcel) {
			Country country = new Country();
			country.countryCode = parcel.readString();
			country.countryName = parcel.readString();
			country.dialingCode = parcel.readString();
			return country;
		}

		@Override
		public final Country[] newArray(int size) {
			return new Country[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order of code, name, dialing code must match the read order in createFromParcel,
	 * or the fields come back swapped.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
	    parcel.writeString(this.countryCode);
	    parcel.writeString(this.countryName);
	    parcel.writeString(this.dialingCode);
	}

	/**
	 * Ordering is case-sensitive String order. A non-Country argument throws ClassCastException,
	 * and a null countryName on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(@NonNull Object obj) {
        return this.countryName.compareTo(((Country) obj).countryName);
    }
}
