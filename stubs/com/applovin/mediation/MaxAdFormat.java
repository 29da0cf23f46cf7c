// Stand-in for AppLovin MAX (com.applovin.mediation.MaxAdFormat). Not served; only the label the SDK reads.
package com.applovin.mediation;

/**
 * Lacks the constants AppLovin's MaxAdFormat defines, such as BANNER, MREC and NATIVE, so any
 * label can be built here.
 */
public class MaxAdFormat {
    private final String label;

    public MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
