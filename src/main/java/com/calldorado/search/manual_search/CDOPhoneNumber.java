/*
 * Holds one phone number string, set at construction and never changed.
 */
package com.calldorado.search.manual_search;

/** A phone number the host hands to Calldorado.search. */
public class CDOPhoneNumber {

    private final String phoneNumber;

    public CDOPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
