/*
 * Mutable block entry with prefix, phone number, an int block type and an optional contact name,
 * filled through the constructor or setters.
 */
package com.calldorado.blocking.data_models;

public class BlockObject {
    private String prefix;
    private String phoneNo;
    private int blockType;
    private String contactName = null;

    /**
     * Leaves the strings null and blockType 0 until the setters run.
     */
    public BlockObject() {
    }

    /**
     * contactName comes last here and may be null.
     */
    public BlockObject(String prefix, String phoneNo, int blockType, String contactName) {
        this.prefix = prefix;
        this.phoneNo = phoneNo;
        this.blockType = blockType;
        this.contactName = contactName;
    }

    public String getContactName() {
        return contactName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public int getBlockType() {
        return blockType;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }
}
