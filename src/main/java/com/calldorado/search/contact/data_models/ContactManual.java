/*
 * Converts a user-given caller name and phone to and from JSON under "name" and "phone", with
 * setters to fill an instance before toJson.
 */
package com.calldorado.search.contact.data_models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A name the user gave a caller on the aftercall's cards page, sent to the server as
 * "contact-manual", and that part of the server's reply.
 */
public class ContactManual implements Serializable {
    private String name = null;
    private String phone = null;

    /** A missing "name" or "phone" key keeps that field null; the other is still read. */
    public static ContactManual createContactManual(JSONObject in) {
        ContactManual contactManual = new ContactManual();
        try {
            // A non-string value such as the number 5 comes back as the string "5", since
            // getString converts it.
            contactManual.name = in.getString("name");
        } catch (JSONException e) {
        }
        try {
            contactManual.phone = in.getString("phone");
        } catch (JSONException e) {
        }
        return contactManual;
    }

    public static JSONObject toJson(ContactManual in) {
        JSONObject result = new JSONObject();
        try {
            // put with a null value removes the key, so an unset field is left out of the JSON and
            // reads back as null.
            result.put("name", in.name);
        } catch (JSONException e) {
        }
        try {
            result.put("phone", in.phone);
        } catch (JSONException e) {
        }
        return result;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
