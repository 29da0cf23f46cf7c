/*
 * A lookup table built once, by the static block when the class loads, and read through the public
 * map. Keys are two-letter lower-case country codes, so a lookup with "DE" or with an unlisted
 * country returns null. Numbers are kept as strings, which keeps leading zeros such as "000" and
 * "091".
 */
package com.calldorado.util.constants;

import java.util.HashMap;

/**
 * Emergency numbers by lower-case ISO country code. A call to one of them shows no WIC and no
 * aftercall.
 */
public final class EmergencyNumbers {

    public static final HashMap<String, String[]> emergencyMap = new HashMap<>();

    /**
     * Every country in one call gets the same numbers array instance; all 21 codes of the first
     * call share one array holding "112", so changing an element through one key changes it for
     * all of them.
     */
    private static void put(String[] countries, String... numbers) {
        for (String country : countries) {
            emergencyMap.put(country, numbers);
        }
    }

    static {
        // EU single emergency number 112, plus the national ones.
        put(new String[]{"at", "be", "bg", "cy", "cz", "ee", "fi", "gr", "hr", "hu", "lt", "lu", "lv",
                "mt", "nl", "pl", "pt", "ro", "se", "si", "sk"}, "112");
        // No country appears in two calls; a repeat would replace that country's array rather than
        // add numbers to it.
        put(new String[]{"dk"}, "112", "114");
        put(new String[]{"de"}, "112", "110");
        put(new String[]{"fr"}, "112", "15", "17", "18", "115", "119");
        put(new String[]{"es"}, "112", "091", "092", "061", "080", "085");
        put(new String[]{"it"}, "112", "113", "115", "118");
        put(new String[]{"ie"}, "112", "999");
        put(new String[]{"no"}, "112", "110", "113");
        put(new String[]{"is"}, "112");
        put(new String[]{"ch"}, "112", "117", "118", "144");
        put(new String[]{"gb"}, "999", "112");
        put(new String[]{"us", "ca", "mx", "pr"}, "911");
        put(new String[]{"br"}, "190", "192", "193");
        put(new String[]{"ar"}, "911", "100", "101", "107");
        put(new String[]{"au"}, "000", "112");
        put(new String[]{"nz"}, "111");
        put(new String[]{"in"}, "112", "100", "101", "102", "108");
        put(new String[]{"cn"}, "110", "119", "120");
        put(new String[]{"jp"}, "110", "119");
        put(new String[]{"kr"}, "112", "119");
        put(new String[]{"ru", "ua", "by", "kz"}, "112", "101", "102", "103");
        put(new String[]{"tr"}, "112", "155", "156");
        put(new String[]{"za"}, "10111", "112");
        put(new String[]{"ph"}, "911");
        put(new String[]{"sg", "my"}, "999", "995");
        put(new String[]{"hk"}, "999");
        put(new String[]{"id"}, "112", "110");
        put(new String[]{"th"}, "191", "1669");
        put(new String[]{"il"}, "100", "101", "102");
        put(new String[]{"ae"}, "999", "998", "997");
        put(new String[]{"sa"}, "911", "999", "997");
        put(new String[]{"eg"}, "122", "123");
        put(new String[]{"ng"}, "112", "199");
        put(new String[]{"pk"}, "15", "115", "1122");
    }

    private EmergencyNumbers() {
    }
}
