/*
 * Call log entry with name, call state and number, a case-insensitive name ordering, and equality
 * by number alone.
 */
package com.calldorado.blocking.data_models;

import java.util.Comparator;

public class CallLogObject {
    private String name;
    private int callState;
    private String number;
    /**
     * Starts false, and nothing in this class changes it.
     */
    private boolean selected = false;

    /**
     * Raw Comparator that casts both arguments, so a non-CallLogObject throws ClassCastException
     * and a null name throws NullPointerException. Names are uppercased first; e.g. "alice" vs
     * "Bob" compares "ALICE" to "BOB", so alice sorts first.
     */
    public static Comparator nameComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByName((CallLogObject) o1, (CallLogObject) o2);
        }

        public int compareByName(CallLogObject item1, CallLogObject item2) {
            return item1.getName().toUpperCase().compareTo(item2.getName().toUpperCase());
        }
    };


    public CallLogObject(String name, int callState, String number) {
        this.name = name;
        this.callState = callState;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CallLogObject) {
            if (this.number.equals(((CallLogObject) obj).number)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public int hashCode() {
        return this.number.hashCode();
    }
}
