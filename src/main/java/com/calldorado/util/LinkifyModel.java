/*
 * Immutable holder: the three values are fixed in the constructor and only read back through the
 * getters, so one instance always describes the same link.
 */
package com.calldorado.util;

/**
 * One link for StringUtil.highLightTextAndAddUrlPattern: the text between two occurrences of
 * patternToMatch becomes a link to url, and clickEventToDispatch (a stat, or null) is sent on a tap.
 */
public class LinkifyModel {
    private final String patternToMatch;
    private final String url;
    private final String clickEventToDispatch;

    /**
     * Nothing is checked here; null or empty values are stored as given.
     */
    public LinkifyModel(String patternToMatch, String url, String clickEventToDispatch) {
        this.patternToMatch = patternToMatch;
        this.url = url;
        this.clickEventToDispatch = clickEventToDispatch;
    }

    public String getPatternToMatch() {
        return patternToMatch;
    }

    public String getUrl() {
        return url;
    }

    public String getClickEventToDispatch() {
        return clickEventToDispatch;
    }
}
