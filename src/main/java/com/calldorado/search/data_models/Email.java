package com.calldorado.search.data_models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collection of information about an email address
 */
public class Email implements Serializable {
    /**
     * type defaults to null but address to "", so an email with no "email" key has an empty
     * address rather than null.
     */
    private String type = null;
    private String address = "";

    /**
     * Convert a JSON respresentation into an <b>Email</b>
     *
     * @param in The object
     */
    public static Email fromJson(JSONObject in) {
        // A missing "type" or "email" key keeps that field's default; the other is still read.
        Email email = new Email();
        try {
            email.type = in.getString("type");
        } catch (JSONException e) {
        }
        try {
            email.address = in.getString("email");
        } catch (JSONException e) {
        }
        return email;
    }

    /**
     * Convert an email into JSON with the field names: ["type", "email"].
     *
     * @param in The email to be converted.
     * @return A JSON representative of the given email
     */
    public static JSONObject toJson(Email in) {
        // in must not be null. A null type is removed by put, so the result then holds only the
        // "email" key.
        JSONObject result = new JSONObject();
        try {
            result.put("type", in.getType());
        } catch (JSONException e) {
        }
        try {
            result.put("email", in.getAddress());
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * @return Type of the email.
     */
    public String getType() {
        return type;
    }

    /**
     * @param type Type of the email.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return The adress of the email.
     */
    public String getAddress() {
        return address;
    }

    /**
     * @param address The adress of the email.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Email [type=");
        builder.append(this.type);
        builder.append(", address=");
        builder.append(this.address);
        builder.append("]");
        return builder.toString();
    }
}
