/*
 * String constants for a preference file name, keys and default values, each returned by toString.
 */
package com.obletia.classes;

public enum SConst {

    /**
     * Used by SLocalM as the name of its SharedPreferences file.
     */
    LOCAL_STORAGE("lcmsdk"),
    FTO_APPS("fto_apps"),
    FTO_CD("current_date"),
    GID("gid"),
    IEGID("iegid"),
    // default publisher id, used when none is stored
    DP("6076"),
    // empty default value
    DS(""),
    OPT_IN_OUT("optinout"),
    SEND_DATA_PERMMISION("send_data_permission");
    private final String value;

    SConst(String value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        try {
            return this.value;
        } catch (Exception e) {
            return "";
        }

    }

}
