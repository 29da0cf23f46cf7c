package com.calldorado.search.data_models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collection of information about an address
 */
public class Address implements Serializable {
    /**
     * Every field starts as null, so a key missing from the JSON leaves null, not an empty string.
     */
    private String street = null;
    private String streetNo = null;
    private String city = null;
    private String zip = null;
    private String state = null;
    private String country = null;
    private String latitude = null;
    private String longitude = null;
    private String postbox = null;
    private String countryIso = null;

    /**
     * Returns the street of the address, or null when the address itself is null.
     */
    public static String longitudeOrNull(Address address) {
        return address == null ? null : (address.getStreet() == null ? null : address.getStreet());
    }

    /**
     * Returns the street number, or null when the address itself is null.
     */
    public static String postboxOrNull(Address address) {
        return address == null ? null : (address.getStreetNo() == null ? null : address.getStreetNo());
    }

    /**
     * Joins zip and city with one space, but only when both are present and zip is not empty. For
     * example, zip "1234" and city "Springfield" give "1234 Springfield", and only city gives
     * "Springfield". A null address gives "".
     */
    public static String formatAddressLine(Address address) {
        String line = "";
        if (address != null) {
            if (address.getZip() != null) {
                line = address.getZip();
            }
            if (address.getCity() != null) {
                if (line != null && line.length() > 0) {
                    line = line + " ";
                }
                line += address.getCity();
            }
        }
        return line;

    }

    /**
     * Creates a Address object from the given JSON representative. If a field is missing, the default value will be null
     *
     * @param in the JSON object to be converted into an address
     * @return the parsed address
     */
    public static Address fromJson(JSONObject in) {
        // The key for countryIso is "country-iso" with a hyphen, unlike the underscored keys.
        // toJson writes the same key, so a change must be made in both places.
        Address address = new Address();
        try {
            address.street = in.getString("street");
        } catch (JSONException e) {
        }
        try {
            address.streetNo = in.getString("street_no");
        } catch (JSONException e) {
        }
        try {
            address.city = in.getString("city");
        } catch (JSONException e) {
        }
        try {
            address.zip = in.getString("zip");
        } catch (JSONException e) {
        }
        try {
            address.state = in.getString("state");
        } catch (JSONException e) {
        }
        try {
            address.country = in.getString("country");
        } catch (JSONException e) {
        }
        try {
            address.latitude = in.getString("latitude");
        } catch (JSONException e) {
        }
        try {
            address.longitude = in.getString("longitude");
        } catch (JSONException e) {
        }
        try {
            address.postbox = in.getString("postbox");
        } catch (JSONException e) {
        }
        try {
            address.countryIso = in.getString("country-iso");
        } catch (JSONException e) {
        }
        return address;
    }

    /**
     * Transforms the given address into JSON representative and returns it
     *
     * @param in the address to be transformed
     * @return teh transformed JSON representative
     */
    public static JSONObject toJson(Address in) {
        // in must not be null, because its getters are called directly. JSONObject.put with a null
        // value removes the key, so null fields are left out. Reading the result back with
        // fromJson leaves them null again.
        JSONObject result = new JSONObject();
        try {
            result.put("street", in.getStreet());
        } catch (JSONException e) {
        }
        try {
            result.put("street_no", in.getStreetNo());
        } catch (JSONException e) {
        }
        try {
            result.put("city", in.getCity());
        } catch (JSONException e) {
        }
        try {
            result.put("zip", in.getZip());
        } catch (JSONException e) {
        }
        try {
            result.put("state", in.getState());
        } catch (JSONException e) {
        }
        try {
            result.put("country", in.getCountry());
        } catch (JSONException e) {
        }
        try {
            result.put("latitude", in.getLatitude());
        } catch (JSONException e) {
        }
        try {
            result.put("longitude", in.getLongitude());
        } catch (JSONException e) {
        }
        try {
            result.put("postbox", in.getPostbox());
        } catch (JSONException e) {
        }
        try {
            result.put("country-iso", in.getCountryIso());
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * @return The name of the street in the address.
     */
    public String getStreet() {
        return this.street;
    }

    /**
     * @param street Name of the street in the address.
     */
    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * @return The street number of the address.
     */
    public String getStreetNo() {
        return this.streetNo;
    }

    /**
     * @return The name of the city in the address.
     */
    public String getCity() {
        return city;
    }

    /**
     * @param city Name of the city in the address.
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @return The postcode of the address.
     */
    public String getZip() {
        return this.zip;
    }

    /**
     * @param zip The postcode of the address.
     */
    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * @return The name of the state in the address.
     */
    public String getState() {
        return state;
    }

    /**
     * @param state Name of the state in the address.
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @return The name of the country in the address.
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country Name of the country in the address.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @return The latitude of the address.
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * The longitude of the address.
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * The postbox of the address.
     */
    public String getPostbox() {
        return postbox;
    }

    /**
     * @param postbox The postbox of the address.
     */
    public void setPostbox(String postbox) {
        this.postbox = postbox;
    }

    /**
     * The ISO of the country of the address.
     */
    public String getCountryIso() {
        return countryIso;
    }

    /**
     * @param countryIso The ISO code of the country in the address.
     */
    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    /**
     * countryIso is not included in this text.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Address [street=");
        builder.append(this.street);
        builder.append(", street_no=");
        builder.append(this.streetNo);
        builder.append(", city=");
        builder.append(this.city);
        builder.append(", zip=");
        builder.append(this.zip);
        builder.append(", state=");
        builder.append(this.state);
        builder.append(", country=");
        builder.append(this.country);
        builder.append(", latitude=");
        builder.append(this.latitude);
        builder.append(", longitude=");
        builder.append(this.longitude);
        builder.append(", postbox=");
        builder.append(this.postbox);
        builder.append("]");
        return builder.toString();
    }
}
