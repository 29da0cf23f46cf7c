package com.calldorado.search.data_models;

/**
 * Holds values fixed at construction with no setters. Without equals, two instances with the same
 * data still compare as different.
 */
public class Contact {
    private int id;
    private int personId;
    private String lookupKey;
    private String name;
    private String phone;

    public Contact(int id, int personId, String lookupKey, String name, String phone) {
        this.id = id;
        this.personId = personId;
        this.lookupKey = lookupKey;
        this.name = name;
        this.phone = phone;
    }

    public int getId() {
        return id;
    }

    public int getPersonId() {
        return personId;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
