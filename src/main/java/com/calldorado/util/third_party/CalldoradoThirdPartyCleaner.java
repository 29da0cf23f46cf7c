/*
 * Single-method hook whose implementation receives the activity and a ThirdPartyListener on which
 * to report success or failure.
 */
package com.calldorado.util.third_party;

import android.app.Activity;

/**
 * Set by the host (Calldorado.setDeleteMyData): clears the host's own third-party data when the user
 * deletes their data in the settings screen, then tells the listener.
 */
public interface CalldoradoThirdPartyCleaner {
    void doCleaningWork(Activity activity, ThirdPartyListener listener);
}
