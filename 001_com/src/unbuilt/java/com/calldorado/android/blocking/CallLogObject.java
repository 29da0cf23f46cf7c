/*
 * Holds one call-log row's name, call state and number. Equality and hashing use only the number,
 * so entries with the same number count as duplicates.
 */
package com.calldorado.android.blocking;

import java.util.Comparator;

public class CallLogObject {
    private String name;
    private boolean selected = false;
    private int callState;
    private String number;

    public CallLogObject(String name, int callState, String number) {
        this.name = name;
        this.callState = callState;
        this.number = number;
    }

    public final String getName() {
        return name;
    }

    public final String getNumber() {
        return number;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CallLogObject) {
            CallLogObject objToCompare = (CallLogObject) obj;
            // The name is ignored, so "Ann" and "Bob" with the same number are equal.
            if (this.number.equals(objToCompare.number)) {
                return true;
            }

        }
        return false;
    }

    @Override
    public int hashCode() {
        return number.hashCode();
    }

    /**
     * Case-insensitive name order via upper-casing; both names must be non-null.
     */
    public static Comparator<CallLogObject> nameComparator = (one, two) -> one.getName().
            toUpperCase().compareTo(two.getName().
            toUpperCase());

}
