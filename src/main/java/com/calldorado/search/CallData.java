/*
 * Immutable snapshot of one call: every field is final and set once by the constructor, and the
 * getters only return them, some under other names. getType returns callState, getPhone returns
 * the unformatted number, and isCompletedCall returns the callSuccessful flag.
 */
package com.calldorado.search;

/**
 * What a host's feature view is told about the current or last call (CalldoradoFeatureView.getCallData).
 */
public class CallData {
    private final String phoneNumber;
    private final String formattedPhoneNumber;
    private final int callState;
    private final String countryZipCode;
    private final boolean spam;
    private final boolean manualSearch;
    private final boolean callSuccessful;
    private final String contactViewName;
    private final boolean business;
    private final boolean incomingCall;
    private final boolean fromContact;
    private final int phoneState;

    /**
     * Arguments are positional with several booleans in a row; swapping two of them, e.g. spam and
     * manualSearch, still compiles and silently mixes the flags.
     */
    public CallData(String phoneNumber, String formattedPhoneNumber, int callState, String countryZipCode, boolean spam,
                    boolean manualSearch, boolean callSuccessful, String contactViewName, boolean business,
                    boolean incomingCall, boolean fromContact, int phoneState) {
        this.phoneNumber = phoneNumber;
        this.formattedPhoneNumber = formattedPhoneNumber;
        this.callState = callState;
        this.countryZipCode = countryZipCode;
        this.spam = spam;
        this.manualSearch = manualSearch;
        this.callSuccessful = callSuccessful;
        this.contactViewName = contactViewName;
        this.business = business;
        this.incomingCall = incomingCall;
        this.fromContact = fromContact;
        this.phoneState = phoneState;
    }

    public String getFormattedPhoneNumber() {
        return formattedPhoneNumber;
    }

    public String getContactViewName() {
        return contactViewName;
    }

    /**
     * Returns the number as passed, while getFormattedPhoneNumber returns the display form that is
     * given separately.
     */
    public String getPhone() {
        return phoneNumber;
    }

    public int getType() {
        return callState;
    }

    public String getCountryZipCode() {
        return countryZipCode;
    }

    public boolean isSpam() {
        return spam;
    }

    public boolean isManualSearch() {
        return manualSearch;
    }

    public boolean isCompletedCall() {
        return callSuccessful;
    }

    public boolean isBusiness() {
        return business;
    }

    public boolean isIncoming() {
        return incomingCall;
    }

    /**
     * isInContacts and isFromContact both return fromContact, so they always agree.
     */
    public boolean isInContacts() {
        return fromContact;
    }

    public boolean isFromContact() {
        return fromContact;
    }
}
