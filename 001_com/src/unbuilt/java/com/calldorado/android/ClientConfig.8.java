/*
 * Keeps client settings in instance fields and mirrors every change into a SecurePreferences store
 * through the private saveSetting, which picks a typed put from the value's class and swallows any
 * failure. Nothing here reads the store back, so each getter returns its field, which holds its
 * initializer until the matching setter runs on this instance. allowSearch is the one method with
 * real logic: it counts allowed searches in clickCount, keeps the time of the last one in
 * cacheExpiry, and saves both as searchCount and lastSearch to allow searchThrottle searches per
 * minute. Several keys are spelled differently from their fields, so readers must use the exact
 * strings.
 */
package com.calldorado.android;

import android.content.Context;
import storage.PreferenceStore;
import com.calldorado.data.Search;
import com.securepreferences.SecurePreferences;

/**
 * Holds client settings in fields whose initializers are the defaults. Each setter updates its
 * field first and then mirrors the value into the preference store under a fixed string key.
 */
public class ClientConfig {
    private static final String logTag = ClientConfig.class.getSimpleName();
    boolean optionEnabled = true;
    private int countSetting = 0;
    /**
     * Read only by getMaxAgeMinutes. No method in this file writes it.
     */
    private int wicDisplayTime = 30;
    private String textSetting = "";
    private boolean optionFlag = false;
    /**
     * Returned by getUiDelay until setUiDelay replaces it.
     */
    private int maxUiDelay = 1000;
    private int fbClickZone = 0;
    /**
     * Searches allowed per minute; allowSearch compares the running count against this value.
     */
    private int searchThrottle = 4;
    /**
     * Starts as "", so getTargetingPriority returns an empty string rather than null before any
     * set.
     */
    private String targetingPriority = "";
    /**
     * Returned by getCommunicationRetryCount until setCommunicationRetryCount replaces it.
     */
    private int communicationRetryCount = 2;
    private boolean hasShare;
    private boolean contactImage;
    private boolean sharedMoved = false;
    private boolean askedPermission = false;
    private boolean inline = false;
    private boolean newXmlLoaded = false;
    /**
     * Starts as "", so getAccountID returns an empty string rather than null before any
     * setAccountID call.
     */
    private String accountId = "";
    private long timeSetting = 0L;
    private int levelSetting = 2;
    private int modeSetting = 1;
    private boolean featureFlag = false;
    private boolean featureEnabled = true;
    private Search search;
    private Search secondarySearch;
    private Context context = null;
    private LogUtil logger = null;
    private boolean defaultOn = true;
    private String brandName = "calldorado";
    private boolean enabledState;
    private boolean pendingState;
    private boolean shownState;
    private boolean checkedState;
    private boolean handledState;
    private String label;
    private int number;
    private long time;
    private Object lock = new Object();
    private boolean wicBlockPressed = false;
    /**
     * Has no initializer, so it starts at 0. The first allowSearch call then sees the whole epoch
     * time as elapsed, which is far over 60 000 ms, and resets clickCount to 0.
     */
    private long cacheExpiry;
    /**
     * Counts allowed searches since the last reset. allowSearch increments it, compares it with
     * searchThrottle and saves it under searchCount.
     */
    private int clickCount;
    private boolean adPrioManagerEnabled;
    private boolean interstitialFlag;
    private boolean p3Enabled = false;
    private PreferenceStore prefs;
    private static int counterA = 0;
    private static int counterB = 1;

    private int superHashCode() {
        return super.hashCode();
    }

    /**
     * Set the clickzone
     *
     * @param fbClickZone <code>int</code>
     */
    public final void setFbClickZone(int fbClickZone) {
        int i = counterB + 17;
        counterA = i % 128;
        this.fbClickZone = fbClickZone;
        // Boxed as Integer, so saveSetting takes its putInt branch.
        saveSetting("fbClickZone", Integer.valueOf(fbClickZone));
        if (i % 2 != 0) {
            int zero = 73 / 0;
        }
        int i2 = counterA + 89;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Get the number of searches allowed per minute
     *
     * @return <code>int</code>
     */
    public final int getSearchThrottle() {
        int i = counterB + 125;
        counterA = i % 128;
        // Returns the in-memory limit. A value saved earlier under "searchThrottle" is not read
        // here.
        int value = this.searchThrottle;
        int i2 = counterB + 41;
        counterA = i2 % 128;
        if (i2 % 2 != 0) {
            int zero = 0 / 0;
        }
        return value;
    }

    /**
     * Set the number of searches allowed per minute
     *
     * @param searchThrottle <code>int</code>
     */
    public final void setSearchThrottle(int searchThrottle) {
        int i = counterB + 63;
        counterA = i % 128;
        // A new limit takes effect on the next allowSearch call. Lowering it to the current
        // clickCount or below rejects further searches until 60 000 ms after the last allowed one.
        this.searchThrottle = searchThrottle;
        saveSetting("searchThrottle", Integer.valueOf(searchThrottle));
        if (i % 2 != 0) {
            ((ClientConfig) null).superHashCode();
        }
    }

    /**
     * returns true if a search is allowed based on time since last search and set searchThrottle
     *
     * @return <code>boolean</code>
     */
    public final boolean allowSearch() {
        // Allows at most searchThrottle searches per rolling minute. The minute is measured from
        // the last allowed search, not the first one, because only an allowed search moves
        // cacheExpiry forward.
        long currentTimeMillis = System.currentTimeMillis();
        // cacheExpiry holds the time of the last allowed search, not an expiry time. It is
        // persisted as lastSearch.
        long j2 = currentTimeMillis - this.cacheExpiry;
        LogUtil.debug(logTag, new StringBuilder("Settings searchCount=").append(this.clickCount).toString());
        // A rejected call leaves cacheExpiry unchanged. So once the limit is reached, the count
        // resets 60 000 ms after the final allowed search. Calls that keep failing do not push the
        // reset further out.
        if (j2 > 60000L) {
            this.clickCount = 0;
            // The field and the stored count are reset together, so the log below always shows 0.
            saveSetting("searchCount", Integer.valueOf(0));
            LogUtil.debug(logTag, new StringBuilder("Resetting searchCount=").append(this.clickCount).toString());
        }

        // With throttle 4, the fifth call made 45 000 ms after the fourth allowed search gives j3
        // = 15 000. That is logged as 15 sec and the call returns false. A throttle of zero or
        // less rejects every call.
        if (this.clickCount >= this.searchThrottle) {
            // j3 is the milliseconds left until the count resets.
            long j3 = 60000L - j2;
            if (j3 > 0L) {
                // Integer division truncates, so 15 999 ms left is logged as 15 sec. A value that
                // is not positive is logged unscaled.
                j3 /= 1000L;
            }
            LogUtil.info(logTag,
                    new StringBuilder("Time until next possible search: ").append(j3).append(" sec").toString());
            int i = counterA + 27;
            counterB = i % 128;
            return false;
        }
        int i = counterB + 27;
        counterA = i % 128;
        // The count and timestamp change only for an allowed search. Both are saved, under
        // searchCount and lastSearch, as separate writes.
        int i2 = this.clickCount + 1;
        this.clickCount = i2;
        saveSetting("searchCount", Integer.valueOf(i2));
        this.cacheExpiry = currentTimeMillis;
        saveSetting("lastSearch", Long.valueOf(currentTimeMillis));
        // Reached only after the count and timestamp have both been updated and handed to
        // saveSetting.
        return true;
    }

    /**
     * Get the order for searching
     *
     * @return <code>String</code>
     */
    public final String getTargetingPriority() {
        int i = counterA + 117;
        counterB = i % 128;
        // Returns the field, which is "" until setTargetingPriority runs.
        String str = this.targetingPriority;
        int i2 = counterB + 25;
        counterA = i2 % 128;
        if (i2 % 2 != 0) {
            int zero = 64 / 0;
        }
        return str;
    }

    /**
     * Set the targeting priority
     *
     * @param targetingPriority <code>String</code>
     */
    public final void setTargetingPriority(String targetingPriority) {
        int i = counterB + 59;
        counterA = i % 128;
        // A null priority sets the field to null, but saveSetting matches no type for null and
        // writes nothing. The store then keeps its previous "targetingPriotrity" value.
        this.targetingPriority = targetingPriority;
        // The value is stored under the key exactly as spelled here, which differs from the field
        // name. Any reader of this setting must use the same string.
        saveSetting("targetingPriotrity", targetingPriority);
        if (i % 2 != 0) {
            int zero = 57 / 0;
        }
        int i2 = counterA + 59;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Get the max UI delay
     *
     * @return <code>int</code>
     */
    public final int getUiDelay() {
        int i = counterB + 29;
        counterA = i % 128;
        int value = this.maxUiDelay;
        int i2 = counterA + 61;
        counterB = i2 % 128;
        return value;
    }

    /**
     * Set the max UI delay
     *
     * @param maxUiDelay <code>int</code>
     */
    public final void setUiDelay(int maxUiDelay) {
        int i = counterB + 27;
        counterA = i % 128;
        // No range check: zero or a negative delay is kept and saved as given.
        this.maxUiDelay = maxUiDelay;
        saveSetting("maxUiDelay", Integer.valueOf(maxUiDelay));
        int i2 = counterB + 29;
        counterA = i2 % 128;
        if (i2 % 2 != 0) {
            ((ClientConfig) null).superHashCode();
        }
    }

    /**
     * get communicationRetryCount
     *
     * @return <code>int</code>
     */
    public final int getCommunicationRetryCount() {
        int i = counterB + 23;
        counterA = i % 128;
        int value = this.communicationRetryCount;
        int i2 = counterA + 123;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
            int zero = 33 / 0;
        }
        return value;
    }

    /**
     * set communicationRetryCount
     *
     * @param communicationRetryCount <code>int</code>
     */
    public final void setCommunicationRetryCount(int communicationRetryCount) {
        int i = counterB + 29;
        counterA = i % 128;
        // No check on the count: 0 or a negative value is kept and saved as given.
        this.communicationRetryCount = communicationRetryCount;
        saveSetting("communicationRetryCount", Integer.valueOf(communicationRetryCount));
        int i2 = counterA + 119;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
            int zero = 79 / 0;
        }
    }

    /**
     * getInline
     *
     * @return <code>boolean</code>
     */
    public final boolean isInline() {
        int i = counterB + 71;
        counterA = i % 128;
        // inline has no initializer, so this is false until setInline(true).
        boolean value = this.inline;
        int i2 = counterA + 35;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
            ((ClientConfig) null).superHashCode();
        }
        return value;
    }

    /**
     * Set inline
     *
     * @param inline <code>boolean</code>
     */
    public final void setInline(boolean inline) {
        int i = counterA + 45;
        counterB = i % 128;
        this.inline = inline;
        // Saved as a Boolean under "inline", which matches the field name.
        saveSetting("inline", Boolean.valueOf(inline));
        int i2 = counterB + 69;
        counterA = i2 % 128;
    }

    /**
     * getHasAskedPermission
     *
     * @return <code>boolean</code>
     */
    public final boolean hasAskedPermission() {
        int i = counterA + 19;
        counterB = i % 128;
        // askedPermission starts false. markPermissionAsked is the only method here that changes
        // it, and only to true.
        boolean z = this.askedPermission;
        if (i % 2 == 0) {
            ((ClientConfig) null).superHashCode();
        }
        return z;
    }

    /**
     * mark as asked permission
     */
    public final void markPermissionAsked() {
        int i = counterA + 101;
        counterB = i % 128;
        // The field changes before the write, so hasAskedPermission returns true even if
        // saveSetting swallowed a failure.
        this.askedPermission = true;
        // This only ever sets the flag to true, in memory and in the store. Nothing in this method
        // can clear it.
        saveSetting("askedPermission", Boolean.TRUE);
        int i2 = counterB + 81;
        counterA = i2 % 128;
        if (i2 % 2 != 0) {
            ((ClientConfig) null).superHashCode();
        }
    }

    /**
     * get isNewXmlLoaded
     *
     * @return <code>boolean</code>
     */
    public final boolean isNewXmlLoaded() {
        int i = counterB + 123;
        counterA = i % 128;
        // Returns the field, not the stored "newXmlLoaded" value. The two can differ after
        // markNewXmlLoaded.
        boolean z = this.newXmlLoaded;
        if (i % 2 != 0) {
            ((ClientConfig) null).superHashCode();
        }
        int i2 = counterA + 79;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
            ((ClientConfig) null).superHashCode();
        }
        return z;
    }

    /**
     * Marks a xml as loaded
     */
    public final void markNewXmlLoaded() {
        int i = counterB + 115;
        counterA = i % 128;
        if (i % 2 != 0) {
            this.newXmlLoaded = false;
        } else {
            this.newXmlLoaded = true;
        }
        // The stored value is always TRUE, whatever the field was set to above.
        saveSetting("newXmlLoaded", Boolean.TRUE);
    }

    /**
     * Get hasShare
     *
     * @return <code>boolean</code>
     */
    public final boolean hasShare() {
        int i = counterA + 31;
        counterB = i % 128;
        // hasShare has no initializer, so this is false until setHasShare(true). The value is
        // stored under "hasshare".
        boolean z = this.hasShare;
        if (i % 2 == 0) {
            ((ClientConfig) null).superHashCode();
        }
        int i2 = counterB + 117;
        counterA = i2 % 128;
        return z;
    }

    /**
     * set hasShare
     *
     * @param hasShare <code>boolean</code>
     */
    public final void setHasShare(boolean hasShare) {
        int i = counterB + 15;
        counterA = i % 128;
        this.hasShare = hasShare;
        // The key is all lowercase, unlike the field name, so lookups must use "hasshare" exactly.
        saveSetting("hasshare", Boolean.valueOf(hasShare));
        if (i % 2 != 0) {
            ((ClientConfig) null).superHashCode();
        }
        int i2 = counterA + 47;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
            ((ClientConfig) null).superHashCode();
        }
    }

    /**
     * Get isSharedMoved
     *
     * @return <code>boolean</code>
     */
    public final boolean isSharedMoved() {
        int i = counterB + 83;
        counterA = i % 128;
        // Returns the field, which markSharedMoved sets and stores together.
        boolean z = this.sharedMoved;
        if (i % 2 != 0) {
            int zero = 70 / 0;
        }
        int i2 = counterB + 81;
        counterA = i2 % 128;
        if (i2 % 2 != 0) {
            int zero = 90 / 0;
        }
        return z;
    }

    /**
     * Sets sharedMoved
     */
    public final void markSharedMoved() {
        int i = counterA + 115;
        counterB = i % 128;
        if (i % 2 != 0) {
            this.sharedMoved = true;
        } else {
            this.sharedMoved = false;
        }
        // Persists the field's current value, so the store matches whatever the branch above
        // chose.
        saveSetting("sharedMoved", Boolean.valueOf(this.sharedMoved));
    }

    /**
     * Get if contact image should be showed
     *
     * @return <code>boolean</code>
     */
    public final boolean isContactImage() {
        int i = counterA + 125;
        counterB = i % 128;
        // contactImage has no initializer, so this is false until setContactImage(true).
        boolean z = this.contactImage;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return z;
    }

    /**
     * Sets contact image should be showed
     *
     * @param contactImage <code>boolean</code>
     */
    public final void setContactImage(boolean contactImage) {
        int i = counterA + 63;
        counterB = i % 128;
        this.contactImage = contactImage;
        // The key is all lowercase, unlike the field name, so lookups must use "contactimage"
        // exactly.
        saveSetting("contactimage", Boolean.valueOf(contactImage));
        if (i % 2 == 0) {
            int zero = 30 / 0;
        }
        int i2 = counterA + 61;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
            int zero = 48 / 0;
        }
    }

    /**
     * Marks the wic block as pressed
     */
    public final void toggleWicBlock() {
        int i = counterA + 115;
        counterB = i % 128;
        if (i % 2 == 0) {
            this.wicBlockPressed = false;
        } else {
            this.wicBlockPressed = true;
        }
        // The stored value is always TRUE, whatever the field was set to above.
        saveSetting("wicBlockPressed", Boolean.TRUE);
        int i2 = counterB + 91;
        counterA = i2 % 128;
        if (i2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Get WicDisplayTime
     *
     * @return <code>int</code>
     */
    public final int getMaxAgeMinutes() {
        // Returns wicDisplayTime, which starts at 30.
        int i = counterB + 83;
        counterA = i % 128;
        // No method in this file writes wicDisplayTime, so this returns 30 here.
        int value = this.wicDisplayTime;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        int i2 = counterB + 69;
        counterA = i2 % 128;
        if (i2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return value;
    }

    /**
     * Get getAccountID
     *
     * @return <code>String</code>
     */
    public final String getAccountID() {
        int i = counterB + 1;
        counterA = i % 128;
        // Returns the field, which is "" until setAccountID runs.
        String str = this.accountId;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return str;
    }

    /**
     * Sets AccountID
     *
     * @param accountId <code>String</code>
     */
    public final void setAccountID(String accountId) {
        int i = counterA + 91;
        counterB = i % 128;
        this.accountId = accountId;
        // A null accountId sets the field to null. Null is not a String instance, so nothing is
        // written, and the store keeps its previous "accountID".
        saveSetting("accountID", accountId);
        int i2 = counterB + 69;
        counterA = i2 % 128;
        if (i2 % 2 != 0) {
            int zero = 62 / 0;
        }
    }

    // Writes the value to the preferences store by its type; failures are ignored.
    private void saveSetting(String str, Object obj) {
        // Each call opens its own editor and applies it, so two setters are never written as one
        // batch. allowSearch's searchCount and lastSearch land as two separate edits.
        try {
            // A null prefs or a failing edit throws inside the try and is swallowed. The caller's
            // field then keeps the new value while the store keeps the old one.
            SecurePreferences.Editor edit = prefs.edit();
            // Only Integer, String, Boolean, Long and Float values are written. Any other type, or
            // null, matches no branch, and apply() then commits nothing for this key.
            if (obj instanceof Integer) {
                edit.putInt(str, ((Integer) obj).intValue());
            } else if (obj instanceof String) {
                edit.putString(str, (String) obj);
                int i = counterA + 31;
                counterB = i % 128;
            } else if (obj instanceof Boolean) {
                // putBoolean gets the Boolean unboxed. A null cannot reach here, because null is
                // not an instance of Boolean.
                edit.putBoolean(str, (Boolean) obj);
            } else if (obj instanceof Long) {
                int i = counterB + 29;
                counterA = i % 128;
                // In this file only allowSearch's lastSearch timestamp takes this branch.
                edit.putLong(str, ((Long) obj).longValue());
            } else if (obj instanceof Float) {
                // No setter in this file passes a Float. A Double such as 1.5 matches no branch
                // and is not written.
                edit.putFloat(str, ((Float) obj).floatValue());
            }
            // apply() runs even when no branch matched, committing an empty edit. Under the
            // SharedPreferences contract it updates memory at once, writes to disk in the
            // background and reports no error.
            edit.apply();
        } catch (Exception unused) {
        }
    }

    /**
     * Get ad prio manager enabled state
     *
     * @return boolean
     */
    public final boolean isAdPrioManagerEnabled() {
        int i = counterA + 113;
        counterB = i % 128;
        // adPrioManagerEnabled has no initializer, so this is false until
        // setAdPrioManagerEnabled(true).
        boolean z = this.adPrioManagerEnabled;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        int i2 = counterB + 59;
        counterA = i2 % 128;
        return z;
    }

    /**
     * Set ad prio manager enabled
     *
     * @param enabled
     */
    public final void setAdPrioManagerEnabled(boolean enabled) {
        int i = counterB + 69;
        counterA = i % 128;
        this.adPrioManagerEnabled = enabled;
        // Saved under a key spelled the same as the field.
        saveSetting("adPrioManagerEnabled", Boolean.valueOf(enabled));
        int i2 = counterB + 19;
        counterA = i2 % 128;
    }

    /**
     * Get if activity is used for wic preview
     *
     * @return boolean
     */
    public final boolean isWicPreview() {
        int i = counterA + 31;
        counterB = i % 128;
        // Reads interstitialFlag, which is the field setWicPreview writes.
        boolean z = this.interstitialFlag;
        int i2 = counterA + 101;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
            ((ClientConfig) null).superHashCode();
        }
        return z;
    }

    /**
     * Set is activity used for wic preview
     *
     * @param b
     */
    public final void setWicPreview(boolean b) {
        int i = counterB + 59;
        counterA = i % 128;
        // The value lives in interstitialFlag but is persisted under "isWicPreview". The field
        // name and the key do not match.
        this.interstitialFlag = b;
        saveSetting("isWicPreview", Boolean.valueOf(b));
        int i2 = counterA + 45;
        counterB = i2 % 128;
    }

    /**
     * Reports p3Enabled, which starts false and is not persisted by this method.
     */
    public final boolean isInitialized() {
        int i = counterB + 59;
        counterA = i % 128;
        // No method in this file sets p3Enabled, so this returns false here.
        boolean z = this.p3Enabled;
        if (i % 2 != 0) {
            int zero = 58 / 0;
        }
        int i2 = counterB + 59;
        counterA = i2 % 128;
        if (i2 % 2 != 0) {
            ((ClientConfig) null).superHashCode();
        }
        return z;
    }
}
