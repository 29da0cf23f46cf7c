/*
 * Holds seven values that the constructor sets once and the getters read back. ContactApi keeps
 * one such object through setContact and also returns them from its phone lookups and contact
 * list.
 */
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
    /**
     * Stored as given, with no range check.
     */
    private int numberType;
    private String photoUri;

    /**
     * id, personId and numberType are all ints, so passing them in the wrong order still compiles.
     * The compiler cannot catch such a swap.
     */
    public Contact(int id, int personId, String lookupKey, String name, String phone, int numberType, String photoUri) {
        this.id = id;
        this.personId = personId;
        this.lookupKey = lookupKey;
        this.name = name;
        this.phone = phone;
        this.numberType = numberType;
        this.photoUri = photoUri;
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

    public int getNumberType() {
        return numberType;
    }

    public String getPhotoUri() {
        return photoUri;
    }
}
