// Stand-in for the Play Install Referrer library's answer (see InstallReferrerClient).
package com.android.installreferrer.api;

/**
 * Holds only the referrer string, whereas Play's ReferrerDetails also gives the click and
 * install-begin timestamps.
 */
public class ReferrerDetails {
    private final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}
