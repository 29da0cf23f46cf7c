/*
 * Holds a country's code, name and an extra string, flattens them into an Android Parcel and
 * rebuilds them from one. Instances sort alphabetically by name through compareTo.
 */
package com.calldorado.android.service.scrapping;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class Country implements Parcelable, Comparable
{
	public String code;
	public String extra;
	public String name;

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("Country{");
		sb.append("code='")
				.append(code)
				.append('\'');
		sb.append(", name='")
				.append(name)
				.append('\'');
		sb.append('}');
		// The text leaves out extra and ends with a newline, so each country printed from a list
		// lands on its own line.
		sb.append("\n");
		return sb.toString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// The write order code, name, extra must match the read order in createFromParcel, because
		// a Parcel stores the values by position and not by key.
		dest.writeString (this.code);
		dest.writeString (this.name);
		dest.writeString (this.extra);
	}

	@SuppressWarnings("hiding")
	public static final Creator<Country> CREATOR = new Creator<Country>()
	{
		@Override
		public Country[] newArray(final int size)
		{
			return new Country[size];
		}

		@Override
		public Country createFromParcel(final Parcel source)
		{
			final Country country = new Country();

			country.code = source.readString();
			country.name = source.readString();
			country.extra = source.readString();

			return country;
		}
	};

    @Override
    public int compareTo(@NonNull final Object o)
    {
        // Any object that isn't a Country fails this cast with ClassCastException, and both names
        // must be non-null, because name.compareTo dereferences them.
        final Country otherCountry = (Country) o;

        return this.name.compareTo(otherCountry.name);
    }
}
