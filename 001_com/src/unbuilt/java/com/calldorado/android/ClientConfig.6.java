/*
 * Holds client settings in fields mirrored to a PreferenceStore. Scalar setters assign a field and
 * then hand the same value, under a fixed key, to saveSetting, while the matching getters return
 * the field and never consult the store. Structured values are kept in the store as JSON text,
 * each with its own lock. Each is parsed into a cached field on the first get, and its setter
 * replaces that field and writes either fresh JSON or an empty string meaning none. getSettings
 * builds an eleven-flag Setting once from boolean keys, and toString dumps every stored entry
 * sorted by key. The lazy getters, getSettings and toString all dereference preferences, so it
 * must be set before any of them runs.
 */
package com.calldorado.android;

import storage.PreferenceStore;

import com.calldorado.data.BillingInfo;
import com.calldorado.data.ChangeList;
import com.calldorado.data.ConfigSnapshot;
import com.calldorado.data.PackageInfo;
import com.calldorado.data.ServerAddress;
import com.calldorado.data.Setting;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client settings backed by a PreferenceStore. Simple values live in fields and every setter
 * writes its new value through saveSetting. Structured objects are kept as JSON strings and parsed
 * only on the first get.
 */
public class ClientConfig {

    private static String logTag;
    private int requestLimit = 1000;
    private boolean initialized = false;
    private String cachedValue = null;
    /**
     * Saved under lower-case "sstid" by setSstId, and reads 0 until that setter runs.
     */
    private int sstid = 0;
    /**
     * Guards both the lazy parse of adConfig in getServerAddress and its replacement in
     * setServerAddress.
     */
    private final Object serverLock = new Object();
    /**
     * Guards billingInfo in getBillingInfo and setBillingInfo.
     */
    private final Object cacheLock = new Object();
    /**
     * Saved under lower-case "cstid" by setCstId, and reads 0 until that setter runs.
     */
    private int cstid = 0;
    /**
     * Saved under the upper-case key "SCLID" by setSclId, and reads 0 until that setter runs.
     */
    private int sclid = 0;
    private int timeoutSeconds = 30;
    private boolean loaded;
    /**
     * Cached no-show list parsed from "noShowList"; null means not yet parsed or nothing usable
     * stored, and triggers another read on the next get.
     */
    private ConfigSnapshot adConfig2 = null;
    /**
     * Guards only the lazy load in getNoShowList.
     */
    private final Object syncLock = new Object();
    private int mode = 1;
    private int selectedIndex = -1;
    private int attemptCount = 0;
    /**
     * Starts false and is written under the key spelled "cfgWindowLastLocationSetFromWIC".
     */
    private boolean cfgWindowLastLocationSetFromWic = false;
    private boolean featureEnabled = true;
    private boolean syncEnabled = true;
    private boolean pending = false;
    private boolean updated = false;
    private boolean dirty = false;
    private boolean visible = true;
    private boolean allowed = true;
    /**
     * Holds the pointer with no range check, saved under "serverAdressesPointer"; starts at 0.
     */
    private int serverAddressesPointer = 0;
    private String primaryValue = "0";
    private String secondaryValue = "0";
    private int connectTimeout = 10000;
    private int readTimeout = 34000;
    private int lastPosition = -1;
    /**
     * Starts true, so getBannerTesting reports true until setBannerTesting receives a non-null
     * value.
     */
    private boolean cfgBannerTesting = true;
    private int cfgSleepTime = 0;
    private int cfgSleepCount = 0;
    private int cfgRetryTime = 0;
    /**
     * Default of 2 used until setRetryCount stores another value.
     */
    private int cfgRetryCount = 2;
    /**
     * Default returned by getAppName until setAppName replaces it; getAppName returns this field,
     * not the stored entry.
     */
    private String appName = "calldorado";
    /**
     * Starts at 0; setLogCounter writes it under "logCounter".
     */
    private int logCounter = 0;
    /**
     * Cached ServerAddress parsed from the "serverAdresse" entry; null means not yet loaded,
     * absent or unparsable, and causes the entry to be read again on the next get.
     */
    private ServerAddress adConfig = null;
    /**
     * Cached BillingInfo from "billingInfo", following the same null-means-reload rule under
     * cacheLock.
     */
    private BillingInfo billingInfo = null;
    /**
     * Guards adSettings, the PackageInfo cache, in getPackageInfo and setPackageInfo.
     */
    private Object callbackLock = new Object();
    private PackageInfo adSettings = null;
    /**
     * Guards the changeList cache in getChangeList and setChangeList.
     */
    private Object changeListLock = new Object();
    /**
     * Cached ChangeList from "changeList"; null causes a reload on the next get.
     */
    private ChangeList changeList = null;
    /**
     * Guards the one-time build of activeSetting2 in getSettings.
     */
    private final Object settingsLock = new Object();
    /**
     * The Setting built by getSettings; once it is non-null, getSettings never rebuilds or clears
     * it.
     */
    private Setting activeSetting2 = null;
    /**
     * Starts at Integer.MAX_VALUE and is exposed as the call time through getCallTime.
     */
    private int bestScore = Integer.MAX_VALUE;
    /**
     * Read with fixed defaults: getString with "" for the JSON entries, getBoolean with true for
     * the flags, and getAll for the dump.
     */
    private PreferenceStore preferences;
    // Call counters stepped on every accessor call
    private static int counterB = 0;
    /**
     * Starts at 1 while counterB starts at 0. Each step adds a positive constant below 128 to one
     * counter and stores the sum modulo 128 in the other, so both stay in 0 to 127. The counters
     * are static, so one sequence is shared by all instances.
     */
    private static int callSequence = 1;

    /**
     * Returns the in-memory flag only; the store is never read here.
     */
    public final boolean getBannerTesting() {
        int skip = 2 % 2;
        // With callSequence at its initial 1, i is 92, counterB becomes 92, and the even value
        // selects case 0, which reads the field.
        int i = callSequence + 91;
        counterB = i % 128;
        boolean z;
        switch (i % 2 != 0 ? 1 : 0) {
            case 0:
                z = this.cfgBannerTesting;
                break;
            default:
                z = this.cfgBannerTesting;
                try {
                    ((ClientConfig) null).superHashCode();
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        return z;
    }

    /**
     * A null argument changes neither the field nor the stored value. Only a non-null Boolean is
     * unboxed and saved.
     */
    public final void setBannerTesting(Boolean z) {
        int skip = 2 % 2;
        switch (z != null ? 0 : 1) {
            case 0: {
                // The counter step inside this branch runs only for a non-null argument, while the
                // closing step after the switch runs in both cases.
                int i = counterB + 1;
                callSequence = i % 128;
                if (i % 2 == 0) {
                }
                // The field is updated before saving, so the in-memory value is already current
                // when saveSetting runs.
                this.cfgBannerTesting = z.booleanValue();
                saveSetting("cfgBannerTesting", z);
                break;
            }
            default:
                break;
        }
        int i3 = counterB + 43;
        callSequence = i3 % 128;
        if (i3 % 2 == 0) {
        }
    }

    /**
     * Returns the current field only, which is null if setAppName was last given null.
     */
    public final String getAppName() {
        int skip = 2 % 2;
        int i = counterB + 113;
        callSequence = i % 128;
        if (i % 2 == 0) {
        }
        String str2 = this.appName;
        int i2 = callSequence + 113;
        counterB = i2 % 128;
        switch (i2 % 2 != 0 ? 1 : 0) {
            case 1:
                try {
                    int skip2 = 36 / 0;
                    return str2;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return str2;
        }
    }

    public final void setAppName(String str) {
        int skip = 2 % 2;
        int i = callSequence + 1;
        counterB = i % 128;
        if (i % 2 != 0) {
        }
        // The name is stored exactly as given; no check on empty input is made here.
        this.appName = str;
        // A null name is assigned and passed to saveSetting as well, since nothing here rejects
        // it.
        saveSetting("appName", str);
        int i2 = callSequence + 21;
        counterB = i2 % 128;
        if (i2 % 2 != 0) {
        }
    }

    /**
     * Returns cfgRetryTime from memory; it is 0 until setRetryTime stores a value.
     */
    public final int getRetryTime() {
        int skip = 2 % 2;
        // With counterB at 0, i is 67, which is odd, so the test maps to 0 and the default branch
        // reads the field.
        int i = counterB + 67;
        callSequence = i % 128;
        int i2;
        switch (i % 2 == 0 ? 1 : 0) {
            case 1:
                i2 = this.cfgRetryTime;
                try {
                    ((ClientConfig) null).superHashCode();
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                i2 = this.cfgRetryTime;
                break;
        }
        return i2;
    }

    public final void setRetryTime(int i) {
        int skip = 2 % 2;
        int i2 = callSequence + 23;
        counterB = i2 % 128;
        if (i2 % 2 != 0) {
        }
        // Stored under "cfgRetryTime"; the field starts at 0 until a value is set.
        this.cfgRetryTime = i;
        saveSetting("cfgRetryTime", Integer.valueOf(i));
        int i3 = counterB + 89;
        callSequence = i3 % 128;
        if (i3 % 2 == 0) {
        }
    }

    /**
     * Reads the field without the store, so a caller cannot tell a saved Integer.MAX_VALUE from
     * the unset default.
     */
    public final int getCallTime() {
        int skip = 2 % 2;
        int i = counterB + 103;
        callSequence = i % 128;
        if (i % 2 == 0) {
        }
        int i2 = this.bestScore;
        int i3 = callSequence + 21;
        counterB = i3 % 128;
        switch (i3 % 2 != 0 ? 1 : 0) {
            case 1:
                try {
                    Object[] objArr = (Object[]) null;
                    int length = objArr.length;
                    return i2;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return i2;
        }
    }

    /**
     * Both branches assign bestScore and then save it under "calltime". With counterB at 0, i2 is
     * 67, which is odd, so the test maps to case 0.
     */
    public final void setCallTime(int i) {
        int skip = 2 % 2;
        int i2 = counterB + 67;
        callSequence = i2 % 128;
        switch (i2 % 2 == 0 ? 1 : 0) {
            case 0:
                this.bestScore = i;
                // The field is bestScore but the key is "calltime", matching the
                // getCallTime/setCallTime names. Anything reading the stored value must use
                // "calltime".
                saveSetting("calltime", Integer.valueOf(i));
                break;
            default:
                this.bestScore = i;
                saveSetting("calltime", Integer.valueOf(i));
                try {
                    Object[] objArr = (Object[]) null;
                    int length = objArr.length;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * The switch maps parity onto the labels 63 and 81. With counterB at 0, i2 is 121, which is
     * odd, so label 81 selects the first case, and an even sum falls to the default branch. Both
     * branches assign the field and save under "cfgSleepTime".
     */
    public final void setSleepTime(int i) {
        int skip = 2 % 2;
        int i2 = counterB + 121;
        callSequence = i2 % 128;
        switch (i2 % 2 == 0 ? 63 : 81) {
            case 81:
                this.cfgSleepTime = i;
                // Stored under "cfgSleepTime". No getter reads this field here, so its value is
                // reached only through the stored preference.
                saveSetting("cfgSleepTime", Integer.valueOf(i));
                break;
            default:
                this.cfgSleepTime = i;
                saveSetting("cfgSleepTime", Integer.valueOf(i));
                try {
                    ((ClientConfig) null).superHashCode();
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        int i3 = callSequence + 69;
        counterB = i3 % 128;
        if (i3 % 2 != 0) {
        }
    }

    /**
     * Returns cfgSleepCount from memory; it is 0 until setSleepCount runs.
     */
    public final int getSleepCount() {
        int skip = 2 % 2;
        // The counters are stepped twice in this getter, once before the field is read and once
        // before returning, each time starting from callSequence.
        int i = callSequence + 81;
        counterB = i % 128;
        int i3;
        switch (i % 2 != 0 ? 1 : 0) {
            case 0:
                i3 = this.cfgSleepCount;
                break;
            default:
                i3 = this.cfgSleepCount;
                try {
                    int skip2 = 50 / 0;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        int i4 = callSequence + 51;
        counterB = i4 % 128;
        switch (i4 % 2 != 0 ? 1 : 0) {
            case 0:
                return i3;
            default:
                try {
                    int skip2 = 57 / 0;
                    return i3;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * Odd sums map to label 77 and even ones to 71. With callSequence at 1, i2 is 38, which is
     * even, so case 71 runs and saves under "cfgSleepCount".
     */
    public final void setSleepCount(int i) {
        int skip = 2 % 2;
        int i2 = callSequence + 37;
        counterB = i2 % 128;
        switch (i2 % 2 != 0 ? 77 : 71) {
            case 71:
                this.cfgSleepCount = i;
                // Stored under "cfgSleepCount".
                saveSetting("cfgSleepCount", Integer.valueOf(i));
                break;
            default:
                this.cfgSleepCount = i;
                saveSetting("cfgSleepCount", Integer.valueOf(i));
                try {
                    Object[] objArr = (Object[]) null;
                    int length = objArr.length;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * Returns cfgRetryCount from memory without consulting the store.
     */
    public final int getRetryCount() {
        int skip = 2 % 2;
        int i = counterB + 83;
        callSequence = i % 128;
        if (i % 2 == 0) {
        }
        int i3 = this.cfgRetryCount;
        int i4 = callSequence + 61;
        counterB = i4 % 128;
        switch (i4 % 2 != 0 ? 61 : 99) {
            case 99:
                return i3;
            default:
                try {
                    int skip2 = 32 / 0;
                    return i3;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * Odd sums map to label 70 and even ones to 33. With callSequence at 1, i2 is 94, which is
     * even, so case 33 runs.
     */
    public final void setRetryCount(int i) {
        int skip = 2 % 2;
        int i2 = callSequence + 93;
        counterB = i2 % 128;
        switch (i2 % 2 != 0 ? 70 : 33) {
            case 33:
                this.cfgRetryCount = i;
                // Stored under "cfgRetryCount"; the field starts at 2 until this setter runs.
                saveSetting("cfgRetryCount", Integer.valueOf(i));
                break;
            default:
                this.cfgRetryCount = i;
                saveSetting("cfgRetryCount", Integer.valueOf(i));
                try {
                    ((ClientConfig) null).superHashCode();
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * Returns logCounter from memory and does not increment it, so a caller that counts must read
     * the value, add to it and call setLogCounter.
     */
    public final int getLogCounter() {
        int skip = 2 % 2;
        int i = counterB + 27;
        callSequence = i % 128;
        int i3;
        switch (i % 2 == 0 ? 75 : 59) {
            case 59:
                i3 = this.logCounter;
                break;
            default:
                i3 = this.logCounter;
                try {
                    Object[] objArr = (Object[]) null;
                    int length = objArr.length;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        int i4 = callSequence + 87;
        counterB = i4 % 128;
        switch (i4 % 2 != 0 ? 1 : 0) {
            case 1:
                try {
                    Object[] objArr2 = (Object[]) null;
                    int length2 = objArr2.length;
                    return i3;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return i3;
        }
    }

    /**
     * Stores the value it is given, not an increment. Passing 5, for example, sets the field to 5
     * and saves 5 under "logCounter".
     */
    public final void setLogCounter(int i) {
        int skip = 2 % 2;
        int i2 = callSequence + 65;
        counterB = i2 % 128;
        switch (i2 % 2 != 0 ? 24 : 0) {
            case 0:
                this.logCounter = i;
                // The field is assigned first and then its value is saved, so the field and the
                // stored value always match after this call.
                saveSetting("logCounter", Integer.valueOf(this.logCounter));
                break;
            default:
                this.logCounter = i;
                saveSetting("logCounter", Integer.valueOf(this.logCounter));
                try {
                    ((ClientConfig) null).superHashCode();
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        int i4 = counterB + 69;
        callSequence = i4 % 128;
        if (i4 % 2 == 0) {
        }
    }

    /**
     * Returns the pointer from memory; it is 0 until setServerAddressesPointer runs and is not
     * clamped to any list size here.
     */
    public final int getServerAddressesPointer() {
        int skip = 2 % 2;
        int i = counterB + 59;
        callSequence = i % 128;
        if (i % 2 == 0) {
        }
        int i2 = this.serverAddressesPointer;
        int i3 = callSequence + 99;
        counterB = i3 % 128;
        switch (i3 % 2 != 0 ? 84 : 96) {
            case 84:
                try {
                    Object[] objArr = (Object[]) null;
                    int length = objArr.length;
                    return i2;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return i2;
        }
    }

    public final void setServerAddressesPointer(int i) {
        int skip = 2 % 2;
        int i2 = counterB + 125;
        callSequence = i2 % 128;
        if (i2 % 2 == 0) {
        }
        // No range check is applied to the pointer, so negative or out-of-range values are stored
        // as given.
        this.serverAddressesPointer = i;
        // The key keeps the spelling "serverAdressesPointer", and stored values exist only under
        // that exact string. Changing the spelling here would write to a different entry than
        // earlier saves.
        saveSetting("serverAdressesPointer", Integer.valueOf(this.serverAddressesPointer));
        int i3 = callSequence + 77;
        counterB = i3 % 128;
        switch (i3 % 2 != 0 ? 10 : 40) {
            case 40:
                return;
            default:
                try {
                    int skip2 = 99 / 0;
                    return;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * Returns the cached ServerAddress and parses "serverAdresse" under serverLock only while the
     * cache is null. A successful parse is reused by every later call until setServerAddress
     * replaces it.
     */
    public final ServerAddress getServerAddress() {
        // Each lazily loaded object has its own lock. Loading one does not wait on another, and
        // two threads cannot both parse the stored string for the same object at once.
        synchronized (this.serverLock) {
            if (this.adConfig == null) {
                try {
                    // An empty or absent entry leaves adConfig null. The next call then reads
                    // preferences again instead of caching the miss.
                    String string = this.preferences.getString("serverAdresse", "");
                    if (string != null && !string.isEmpty()) {
                        // The JSONObject constructor throws JSONException on malformed text, which
                        // jumps to the catch before the field is assigned.
                        this.adConfig = ServerAddress.fromJson(new JSONObject(string));
                    }
                } catch (JSONException e) {
                    // The stack trace is printed and the cache stays null, so a malformed entry is
                    // read and parsed again on every call until it is overwritten.
                    e.printStackTrace();
                    this.adConfig = null;
                }
            }
        }
        return this.adConfig;
    }

    /**
     * Replaces the cache and the stored text under the same lock the getter uses, so a concurrent
     * getServerAddress cannot run its load between the field update and the write.
     */
    public final void setServerAddress(ServerAddress serverAddress) {
        synchronized (this.serverLock) {
            this.adConfig = serverAddress;
            if (this.adConfig != null) {
                // The object is stored as its JSON text.
                saveSetting("serverAdresse", String.valueOf(ServerAddress.toJson(serverAddress)));
            } else {
                // Null is saved as "" rather than removing the key, and getServerAddress treats ""
                // exactly like a key that was never written.
                saveSetting("serverAdresse", "");
            }
        }
    }

    /**
     * Returns the flag from memory; it is false until setWindowLastLocationSetFromWic runs.
     */
    public final boolean getWindowLastLocationSetFromWic() {
        int skip = 2 % 2;
        int i = counterB + 123;
        callSequence = i % 128;
        boolean z;
        // Even sums map to label 20 and odd ones to 27. With counterB at 0, i is 123, which is
        // odd, so the default branch reads the field.
        switch (i % 2 == 0 ? 20 : 27) {
            case 20:
                z = this.cfgWindowLastLocationSetFromWic;
                try {
                    Object[] objArr = (Object[]) null;
                    int length = objArr.length;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                z = this.cfgWindowLastLocationSetFromWic;
                break;
        }
        int i3 = callSequence + 41;
        counterB = i3 % 128;
        if (i3 % 2 != 0) {
        }
        return z;
    }

    public final void setWindowLastLocationSetFromWic(boolean z) {
        int skip = 2 % 2;
        int i = counterB + 67;
        callSequence = i % 128;
        switch (i % 2 == 0 ? 0 : 1) {
            case 0:
                this.cfgWindowLastLocationSetFromWic = z;
                // The key is spelled "WIC" in capitals while the field says "Wic". The stored
                // casing must stay as written here or earlier saves are no longer matched.
                saveSetting("cfgWindowLastLocationSetFromWIC", Boolean.valueOf(z));
                try {
                    int skip2 = 1 / 0;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                this.cfgWindowLastLocationSetFromWic = z;
                saveSetting("cfgWindowLastLocationSetFromWIC", Boolean.valueOf(z));
                break;
        }
        int i3 = counterB + 3;
        callSequence = i3 % 128;
        if (i3 % 2 == 0) {
        }
    }


    /**
     * Returns the cached BillingInfo and parses the "billingInfo" entry under cacheLock only while
     * the cache is null.
     */
    public final BillingInfo getBillingInfo() {
        synchronized (this.cacheLock) {
            if (this.billingInfo == null) {
                try {
                    // The same lazy pattern as getServerAddress, under its own lock. An empty
                    // string or unparsable JSON gives null and is retried on the next call.
                    String string = this.preferences.getString("billingInfo", "");
                    if (string != null && !string.isEmpty()) {
                        this.billingInfo = BillingInfo.fromJson(new JSONObject(string));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.billingInfo = null;
                }
            }
        }
        return this.billingInfo;
    }

    /**
     * Writing under cacheLock keeps the field and the stored text in step for any getBillingInfo
     * call that follows.
     */
    public final void setBillingInfo(BillingInfo billingInfo2) {
        synchronized (this.cacheLock) {
            this.billingInfo = billingInfo2;
            if (this.billingInfo != null) {
                saveSetting("billingInfo", String.valueOf(BillingInfo.toJson(billingInfo2)));
            } else {
                // Clearing stores "", which getBillingInfo reads back as null.
                saveSetting("billingInfo", "");
            }
        }
    }


    /**
     * Builds a multi-line dump: a header line, then one sorted key=value line for each stored
     * entry. An empty store gives only the header.
     */
    @Override
    public String toString() {
        int skip = 2 % 2;
        StringBuilder sb = new StringBuilder();
        sb.append("Entire client config:\n");
        // Copying into a TreeMap sorts entries by key, so the dump has a stable order however the
        // store returns them. Each entry becomes one "key=value" line; for example, a saved retry
        // count of 2 prints "cfgRetryCount=2".
        TreeMap treeMap = new TreeMap(this.preferences.getAll());
        // The TreeMap yields keys in ascending String order, so "SCLID" prints before "appName",
        // because upper-case letters sort before lower-case ones.
        Iterator it = treeMap.entrySet().iterator();
        while (true) {
            // The switch acts as the loop test: case 0 appends one entry and continues, and the
            // default returns once the iterator is exhausted.
            switch (it.hasNext() ? 0 : 1) {
                case 0: {
                    int i = counterB + 25;
                    callSequence = i % 128;
                    if (i % 2 == 0) {
                    }
                    Map.Entry entry = (Map.Entry) it.next();
                    // The cast assumes every preference key is a String. Values are appended
                    // through their own string form, so numbers and booleans print as text.
                    sb.append((String) entry.getKey());
                    sb.append("=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    int i2 = counterB + 93;
                    callSequence = i2 % 128;
                    switch (i2 % 2 == 0 ? 0 : 1) {
                        case 1: {
                            int skip2 = 2 % 2;
                            continue;
                        }
                        default: {
                            int skip2 = 4 << 5;
                            continue;
                        }
                    }
                }
                default:
                    return sb.toString();
            }
        }
    }

    /**
     * Returns the cached PackageInfo and parses "packageInfo" under callbackLock only while the
     * cache is null.
     */
    public final PackageInfo getPackageInfo() {
        synchronized (this.callbackLock) {
            if (this.adSettings == null) {
                try {
                    // The field is named adSettings but holds the PackageInfo stored under
                    // "packageInfo". Empty or malformed JSON leaves it null, and the next call
                    // reads again.
                    String string = this.preferences.getString("packageInfo", "");
                    if (string != null && !string.isEmpty()) {
                        this.adSettings = PackageInfo.fromJson(new JSONObject(string));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.adSettings = null;
                }
            }
        }
        return this.adSettings;
    }

    /**
     * Replaces the PackageInfo cache and its stored JSON together under callbackLock.
     */
    public final void setPackageInfo(PackageInfo packageInfo) {
        synchronized (this.callbackLock) {
            this.adSettings = packageInfo;
            if (this.adSettings != null) {
                saveSetting("packageInfo", String.valueOf(PackageInfo.toJson(packageInfo)));
            } else {
                // Null is stored as "", which getPackageInfo turns back into null.
                saveSetting("packageInfo", "");
            }
        }
    }

    /**
     * Returns the cached ChangeList and parses "changeList" under changeListLock only while the
     * cache is null.
     */
    public final ChangeList getChangeList() {
        synchronized (this.changeListLock) {
            if (this.changeList == null) {
                try {
                    // Loaded once from "changeList". A parse failure is logged and leaves null, so
                    // the next call tries again.
                    String string = this.preferences.getString("changeList", "");
                    if (string != null && !string.isEmpty()) {
                        this.changeList = ChangeList.fromJson(new JSONObject(string));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.changeList = null;
                }
            }
        }
        return this.changeList;
    }

    /**
     * Replaces the ChangeList cache and writes its JSON text under the same lock the getter uses.
     */
    public final void setChangeList(ChangeList changeList2) {
        synchronized (this.changeListLock) {
            this.changeList = changeList2;
            if (this.changeList != null) {
                saveSetting("changeList", String.valueOf(ChangeList.toJson(changeList2)));
            } else {
                // Clearing writes "", which getChangeList reads as no change list.
                saveSetting("changeList", "");
            }
        }
    }

    /**
     * Returns sclid from memory; it is 0 until setSclId runs.
     */
    public final int getSclId() {
        int skip = 2 % 2;
        int i = callSequence + 95;
        counterB = i % 128;
        int i3;
        switch (i % 2 != 0 ? 0 : 1) {
            case 1:
                i3 = this.sclid;
                break;
            default:
                i3 = this.sclid;
                try {
                    int skip2 = 73 / 0;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        int i4 = counterB + 125;
        callSequence = i4 % 128;
        if (i4 % 2 == 0) {
        }
        return i3;
    }

    /**
     * Odd sums select case 1 and even ones the default, and both branches assign sclid and save it
     * under "SCLID". With callSequence at 1, i2 is 2, which is even, so the default branch runs.
     */
    public final void setSclId(int i) {
        int skip = 2 % 2;
        int i2 = callSequence + 1;
        counterB = i2 % 128;
        switch (i2 % 2 != 0 ? 1 : 0) {
            case 1:
                this.sclid = i;
                // This key is upper case, unlike "cstid" and "sstid". Preference keys are case
                // sensitive, so it must stay "SCLID".
                saveSetting("SCLID", Integer.valueOf(i));
                try {
                    int skip2 = 3 / 0;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                this.sclid = i;
                saveSetting("SCLID", Integer.valueOf(i));
                break;
        }
        int i3 = counterB + 71;
        callSequence = i3 % 128;
        if (i3 % 2 == 0) {
        }
    }

    /**
     * Returns cstid from memory; it is 0 until setCstId runs.
     */
    public final int getCstId() {
        int skip = 2 % 2;
        int i = counterB + 21;
        callSequence = i % 128;
        int i3;
        switch (i % 2 == 0 ? 77 : 63) {
            case 77:
                i3 = this.cstid;
                try {
                    int skip2 = 20 / 0;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                i3 = this.cstid;
                break;
        }
        int i4 = callSequence + 87;
        counterB = i4 % 128;
        if (i4 % 2 != 0) {
        }
        return i3;
    }

    /**
     * Both branches assign cstid and save it. With counterB at 0, i2 is 23, which is odd, so the
     * test maps to case 1.
     */
    public final void setCstId(int i) {
        int skip = 2 % 2;
        int i2 = counterB + 23;
        callSequence = i2 % 128;
        switch (i2 % 2 == 0 ? 0 : 1) {
            case 1:
                this.cstid = i;
                // Stored under lower-case "cstid".
                saveSetting("cstid", Integer.valueOf(i));
                break;
            default:
                this.cstid = i;
                saveSetting("cstid", Integer.valueOf(i));
                try {
                    Object[] objArr = (Object[]) null;
                    int length = objArr.length;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        int i3 = counterB + 19;
        callSequence = i3 % 128;
        switch (i3 % 2 == 0 ? 28 : 97) {
            case 28:
                try {
                    Object[] objArr2 = (Object[]) null;
                    int length2 = objArr2.length;
                    return;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return;
        }
    }

    /**
     * Returns sstid from memory; it is 0 until setSstId runs.
     */
    public final int getSstId() {
        int skip = 2 % 2;
        int i = callSequence + 83;
        counterB = i % 128;
        int i3;
        switch (i % 2 != 0 ? 24 : 63) {
            case 24:
                i3 = this.sstid;
                try {
                    Object[] objArr = (Object[]) null;
                    int length = objArr.length;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                i3 = this.sstid;
                break;
        }
        return i3;
    }

    /**
     * Assigns and saves the value on every call, and the counter steps before and after do not
     * change what is stored.
     */
    public final void setSstId(int i) {
        int skip = 2 % 2;
        int i2 = counterB + 19;
        callSequence = i2 % 128;
        if (i2 % 2 == 0) {
        }
        this.sstid = i;
        // Stored under lower-case "sstid".
        saveSetting("sstid", Integer.valueOf(i));
        int i3 = callSequence + 71;
        counterB = i3 % 128;
        switch (i3 % 2 != 0 ? 83 : 19) {
            case 83:
                try {
                    ((ClientConfig) null).superHashCode();
                    return;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return;
        }
    }

    /**
     * Returns the no-show list parsed from "noShowList" under syncLock. Once parsed, later calls
     * return the cached object without reading the entry again.
     */
    public final ConfigSnapshot getNoShowList() {
        synchronized (this.syncLock) {
            if (this.adConfig2 == null) {
                try {
                    // The field adConfig2 holds the no-show list read from "noShowList". Empty or
                    // malformed JSON leaves null and is retried on the next call.
                    String string = this.preferences.getString("noShowList", "");
                    if (string != null && !string.isEmpty()) {
                        this.adConfig2 = ConfigSnapshot.fromJson(new JSONObject(string));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.adConfig2 = null;
                }
            }
        }
        return this.adConfig2;
    }

    /**
     * Built once from eleven boolean preferences. Any key that is absent counts as true, so with
     * nothing stored every flag is on. After the first build, later calls return the same Setting
     * without re-reading preferences.
     */
    public final Setting getSettings() {
        synchronized (this.settingsLock) {
            if (this.activeSetting2 == null) {
                // LogUtil.d is called only on the build path, so later calls that return the
                // cached Setting make no log call.
                LogUtil.d("ServerConfig", "getting Settings from shared preferences..");
                // Each key is read with a default of true. A store holding only "redial" as false,
                // for example, yields a Setting whose third argument is false and whose other ten
                // are true.
                boolean z = this.preferences.getBoolean("wic", true);
                boolean z2 = this.preferences.getBoolean("wic_in_contacts", true);
                boolean z3 = this.preferences.getBoolean("redial", true);
                boolean z4 = this.preferences.getBoolean("redial_in_contacts", true);
                boolean z5 = this.preferences.getBoolean("missed_call", true);
                boolean z6 = this.preferences.getBoolean("missed_call_in_contacts", true);
                boolean z7 = this.preferences.getBoolean("completed_call", true);
                boolean z8 = this.preferences.getBoolean("completed_call_in_contacts", true);
                boolean z9 = this.preferences.getBoolean("unknown_caller", true);
                boolean z10 = this.preferences.getBoolean("location_enabled", true);
                boolean z11 = this.preferences.getBoolean("tutorials_enabled", true);
                // This logs the same eleven values in constructor order, which helps spot a
                // swapped argument.
                LogUtil.d("ServerConfig", new StringBuilder("getSetting() -isWic : ").append(z).append(", isWicC :").append(z2).append(", isRC : ").append(z3).append(", isRCC : ").append(z4).append(", isMC : ").append(z5).append(", isMCC : ").append(z6).append(", isCC : ").append(z7).append(", isCCC : ").append(z8).append(", isSUC : ").append(z9).append(", isLE : ").append(z10).append(", isTE = ").append(z11).toString());
                // Setting takes eleven booleans, so a swapped argument still compiles. The order
                // here must follow the constructor's parameter order exactly.
                this.activeSetting2 = new Setting(z, z2, z3, z4, z5, z6, z7, z8, z9, z10, z11);
            }
        }
        return this.activeSetting2;
    }

    /**
     * Returns Object's identity-based hash through super, since ClientConfig extends Object
     * directly; this helper bypasses any hashCode override.
     */
    private int superHashCode() {
        return super.hashCode();
    }


}
