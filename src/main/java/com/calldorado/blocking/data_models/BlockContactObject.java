/*
 * Contact entry with prefix, number, name and a blocked flag, where only the flag can change after
 * construction.
 */
package com.calldorado.blocking.data_models;

public class BlockContactObject {
    private String contactName;
    private String prefix;
    private String number;
    private boolean blocked;

    /**
     * Argument order is prefix, number, name, blocked; name and number are both strings, so
     * swapping them still compiles.
     */
    public BlockContactObject(String prefix, String number, String contactName, boolean blocked) {
        this.contactName = contactName;
        this.prefix = prefix;
        this.number = number;
        this.blocked = blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getContactName() {
        return contactName;
    }

    public String getNumber() {
        return number;
    }

    public boolean isBlocked() {
        return blocked;
    }
}
