/*
 * Keeps client settings in instance fields that callers read and write through paired getters and
 * setters. Each setter writes its field and then hands the new value to saveSetting, using a key
 * spelled like the field. Getters answer from memory, with one exception: isLastCallRecorded asks
 * prefs directly, so it reports whatever prefs holds under "wasLastCallRecorded" rather than the
 * field. setKillStaging is the only setter with a follow-up step, calling
 * resetServerAddresses(true) once the value is saved. googlePlayReferralSent and firstTimeWic can
 * only move one way on a given object.
 */
package com.calldorado.android;
import storage.PreferenceStore;

/**
 * Holds client settings in fields backed by prefs. Each setter assigns the field first and then
 * passes the new value to saveSetting under a key matching the field name. Getters return the
 * field, except isLastCallRecorded.
 */
public class ClientConfig {

	private static final String logTag = ClientConfig.class.getSimpleName();


	/**
	 * Fields with an initializer start at that value. The rest take Java defaults (false, 0 or
	 * null) until a setter assigns them, so a getter on a field without an initializer returns
	 * null for strings and false for flags on a fresh object.
	 */
	private String appId = "";
	private boolean shouldRequestPermissionsOnlyOnce = false;
	private int maxUiDelay = 1000;
	private String targetingPriority = "";
	private int communicationRetryCount = 2;
	private int tooltipCounter;
	private int currentTooltipCount;
	private boolean hasShare;
	private boolean contactImage;
	private boolean sharedMoved = false;
	private boolean askedPermission = false;
	private boolean inline = false;
	private boolean statsEnabled = true;
	private String reportUrl = "https://stats.example/r/Report.ashx";
	private boolean newXmlLoaded = false;
	private boolean wasLastCallRecorded = false;
	private boolean wsf;
	private boolean showOptInOnAftercall = true;
	private boolean firstTimeWic = true;

	private boolean staging = false;

	private boolean demoMode = false;

	private boolean killStaging = false;

	/**
	 * Starts at the largest int value, so any stored score is less than or equal to it.
	 */
	private int bestScore = Integer.MAX_VALUE;

	private boolean adPrioManagerEnabled;

	private boolean manualSearch;

	private long debugAdTimeout;

	private int loadType;

	private String callerIdCreatedTime;

	private int enableCache;

	private String ownedItems;

	private String activeSubs;

	private String countryCode;

	private String storeId;

	private boolean p3Enabled = false;

	private boolean marsMediaEnabled = false;

	private boolean tutelaEnabled = false;

	private boolean isBlockHomeEnabled = false;

	private boolean isBlockBackEnabled = false;

	private String googlePlayReferral;

	private boolean googlePlayReferralSent = false;

	private boolean debugConfig;

	private String externalAdUnitId;

	private String distributionPartnerId;

	/**
	 * Empty rather than null by default, so getAcceptedConditions returns "" until a value is set.
	 */
	private String acceptedConditions = "";

	private String marsMediaConditions = "";

    private String p3Conditions = "";

    /**
     * The four on-demand delay fields all start at 0. Their setters accept any int without a range
     * check, so zero or negative values are kept and saved as given.
     */
    private int odDelayTimesApplaunch = 0;

    private int odDelayMillisApplaunch = 0;

    private int odDelayTimesAftercall = 0;

    private int odDelayMillisAftercall = 0;

    /**
     * Empty rather than null by default, so getWicType returns "" until setWicType is called.
     */
    private String wicType = "";

    /**
     * Starts false, so isWicMinimized reports false until setWicMinimized(true) is called.
     */
    private boolean wicMinimized = false;

	/**
	 * Used directly only by isLastCallRecorded; all writes go through saveSetting.
	 */
	private PreferenceStore prefs;

	// Static counters shared by the class's control-flow logic
	private static int opaqueCounter = 0;
	private static int opaqueCounterMirror;

	/**
	 * The referral is stored as given, null included, and marking it sent is a separate call to
	 * markGooglePlayReferralSent.
	 */
	public final void setGooglePlayReferral(String mGooglePlayReferral) {
		this.googlePlayReferral = mGooglePlayReferral;
		this.saveSetting("googlePlayReferral", mGooglePlayReferral);
	}

	/**
	 * False until markGooglePlayReferralSent runs on this object. setGooglePlayReferral never
	 * touches this flag, so storing a new referral does not clear an earlier sent mark.
	 */
	public final boolean isGooglePlayReferralSent() {
		boolean value = this.googlePlayReferralSent;
		return value;
	}

	/**
	 * One-way switch: this class offers no method that sets googlePlayReferralSent back to false.
	 */
	public final void markGooglePlayReferralSent() {
		this.googlePlayReferralSent = true;
		// Boolean.TRUE is passed as the object constant, so saveSetting receives a Boolean, the
		// same type the boolean setters produce with Boolean.valueOf.
		this.saveSetting("googlePlayReferralSent", Boolean.TRUE);
	}

	public final String getWicType() {
		String value = this.wicType;
		return value;
	}

	/**
	 * Null is stored as given; the empty default is only the starting value.
	 */
	public final void setWicType(String _wicType) {
		this.wicType = _wicType;
		this.saveSetting("wicType", _wicType);
	}

	public final boolean isStaging() {
		boolean value = this.staging;
		return value;
	}

	/**
	 * Starts false. Unlike setKillStaging, changing this flag does not call resetServerAddresses,
	 * so any server-address state stays as it was.
	 */
	public final void setStaging(boolean staging) {
		this.staging = staging;
		this.saveSetting("staging", Boolean.valueOf(staging));
	}

	/**
	 * Starts false and, in this class, changes only through setKillStaging.
	 */
	public final boolean isKillStaging() {
		boolean value = this.killStaging;
		return value;
	}

	/**
	 * Sets the killStaging flag, stores it and resets the server addresses
	 *
	 *
	 * @param killStaging	True or false
	 *
	 */
	public final void setKillStaging(boolean killStaging) {
		// The field and the saved value are both updated before the reset call, so anything
		// resetServerAddresses reads from this object's killStaging field already sees the new
		// value.
		this.killStaging = killStaging;
		this.saveSetting("killStaging", Boolean.valueOf(killStaging));
		// Runs after the flag has been stored, so every change of killStaging, even to the same
		// value, also triggers resetServerAddresses(true).
		this.resetServerAddresses(true);
	}

    /**
     * Returns a boolean value of whether last call was recorded, read from the stored preferences.
     *
     * @return boolean
     */
	public final boolean isLastCallRecorded() {
		// Reads from prefs under the same key the setter saves, not from the wasLastCallRecorded
		// field. The result is false when nothing is stored under that key.
		boolean value = this.prefs.getBoolean("wasLastCallRecorded", false);
		return value;
	}

    /**
     * Sets whether last call was recorded a value
     *
     * @param wasLastCallRecorded true or false
     */
	public final void setLastCallRecorded(boolean wasLastCallRecorded) {
		// The getter above never reads this field, so only what saveSetting persists under this
		// key reaches callers of isLastCallRecorded.
		this.wasLastCallRecorded = wasLastCallRecorded;
		this.saveSetting("wasLastCallRecorded", Boolean.valueOf(wasLastCallRecorded));
	}

    /**
     *  Sets how many times on-demand-ad is shown on applaunch
     *
     * @param odDelayTimesApplaunch A number of times on-demand-ad should be attempted to be shown on app launch
     */
	public final void setOdDelayTimesApplaunch(int odDelayTimesApplaunch) {
		// No range check: a count of zero or a negative count is assigned and saved unchanged.
		this.odDelayTimesApplaunch = odDelayTimesApplaunch;
		this.saveSetting("odDelayTimesApplaunch", Integer.valueOf(odDelayTimesApplaunch));
	}

    /**
     * Sets delay in milliseconds between onDemand-ad attempts on-app-launch
     *
     * @param odDelayMillisApplaunch Delay in milliseconds between onDemand-ad attempts on-app-launch
     */
	public final void setOdDelayMillisApplaunch(int odDelayMillisApplaunch) {
		// The delay is held in an int, so the largest value it can carry is Integer.MAX_VALUE
		// milliseconds, 2147483647 ms, about 24.8 days; larger delays cannot be passed in.
		this.odDelayMillisApplaunch = odDelayMillisApplaunch;
		this.saveSetting("odDelayMillisApplaunch", Integer.valueOf(odDelayMillisApplaunch));
	}

    /**
     *	Returns how many times on-demand ad is shown After call
     *
     * @return Number of times onDemand ad is shown on After call
     */
	public final int getOdDelayTimesAftercall() {
		// Returns 0 until setOdDelayTimesAftercall is called, because of the field's initializer.
		int value = this.odDelayTimesAftercall;
		return value;
	}

    /**
     * Sets how many times on-demand-ad is shown on aftercall
     *
     * @param odDelayTimesAftercall Number of times on-demand ad is shown on after call
     */
	public final void setOdDelayTimesAftercall(int odDelayTimesAftercall) {
		this.odDelayTimesAftercall = odDelayTimesAftercall;
		this.saveSetting("odDelayTimesAftercall", Integer.valueOf(odDelayTimesAftercall));
	}

    /**
     * Returns delay in milliseconds between on-demand ad attempts after-call
     *
     * @return Delay in milliseconds between on-demand ad attempts after-call
     */

	public final int getOdDelayMillisAftercall() {
		// Also starts at 0, so a fresh object reports no delay between after-call attempts.
		int value = this.odDelayMillisAftercall;
		return value;
	}

    /**
     * Sets delay in milliseconds between on-demand ad attempts after-call
     *
     * @param odDelayMillisAftercall Delay in milliseconds between on-demand ad attempts after-call
     */

	public final void setOdDelayMillisAftercall(int odDelayMillisAftercall) {
		this.odDelayMillisAftercall = odDelayMillisAftercall;
		this.saveSetting("odDelayMillisAftercall", Integer.valueOf(odDelayMillisAftercall));
	}

    /**
     * Returns a StoreId
     *
     * @return String Store Id
     */
	public final String getStoreId() {
		// storeId has no initializer, so this returns null until setStoreId runs.
		String value = this.storeId;
		return value;
	}

    /**
     * Sets a StoreId
     *
     * @param storeId StoreId to be set
     */
	public final void setStoreId(String storeId) {
		this.storeId = storeId;
		// A null argument is assigned and passed to saveSetting as null; no check replaces it.
		this.saveSetting("storeId", storeId);
	}

    /**
     * Returns a value of whether wsf flag is set
     *
     * @return boolean weather wsf flag is set
     */

	public final boolean isWsf() {
		// wsf has no initializer, so this returns false until setWsf(true) is called.
		boolean value = this.wsf;
		return value;
	}

    /**
     * Sets whether wsf flag is set or not
     *
     * @param wsf Flag to set wsf of
     */
	public final void setWsf(boolean wsf) {
		this.wsf = wsf;
		this.saveSetting("wsf", Boolean.valueOf(wsf));
	}

    /**
     * Method returns whether "Show Opt in on After-Call" flag is set
     *
     * @return Whether "Show Opt in on After-Call" is on
     */

	public final boolean isShowOptInOnAftercall() {
		// Starts true, unlike most flags here, so this reports true until
		// setShowOptInOnAftercall(false) is called.
		boolean value = this.showOptInOnAftercall;
		return value;
	}

    /**
     * Sets a value of whether "Show Opt In on After-Call" is set or not
     *
     * @param showOptInOnAftercall Flag set wheater "Show Opt In on After-Call" is set or not
     */
	public final void setShowOptInOnAftercall(boolean showOptInOnAftercall) {
		this.showOptInOnAftercall = showOptInOnAftercall;
		this.saveSetting("showOptInOnAftercall", Boolean.valueOf(showOptInOnAftercall));
	}

    /**
     * Returns whether debug Config is on or off
     *
     * @return Returns a boolean of whether debug Config is on or off
     */
	public final boolean isDebugConfig() {
		// Starts false, because debugConfig has no initializer.
		boolean value = this.debugConfig;
		return value;
	}

    /**
     * Sets whether Debug Config is On or Off
     *
     * @param debugConfig Whether debug Config is On or Off
     */
	public final void setDebugConfig(boolean debugConfig) {
		this.debugConfig = debugConfig;
		this.saveSetting("debugConfig", Boolean.valueOf(debugConfig));
	}

    /**
     * Returns a Boolean of whether Wic is Minimized
     *
     * @return Boolean of whether Wic is Minimized
     */

	public final boolean isWicMinimized() {
		// Starts false, so a fresh object reports the wic as not minimized.
		boolean value = this.wicMinimized;
		return value;
	}

    /**
     * Sets whether Wic is Minimized or Maximized
     *
     * @param wicMinimized Boolean of whether Wic is Minimized
     */
	public final void setWicMinimized(boolean wicMinimized) {
		this.wicMinimized = wicMinimized;
		this.saveSetting("wicMinimized", Boolean.valueOf(wicMinimized));
	}

	public final String getAcceptedConditions() {
		String value = this.acceptedConditions;
		return value;
	}

	public final void setAcceptedConditions(String acceptedConditions) {
		// A null argument replaces the empty-string default, after which getAcceptedConditions
		// returns null rather than "".
		this.acceptedConditions = acceptedConditions;
		this.saveSetting("acceptedConditions", acceptedConditions);
	}

    /**
     * Returns the conditions on which Mars media wil be enabled
     *
     * @return Condition on which Mars media will be enabled
     */
	public final String getMarsMediaConditions() {
		// Starts as "" rather than null, so callers can test the result with isEmpty until a null
		// is set.
		String value = this.marsMediaConditions;
		return value;
	}

    /**
     * Sets conditions on which Mars media will be enabled
     *
     * @param marsMediaConditions Conditions on which Mars Media will be Enabled
     */

	public final void setMarsMediaConditions(String marsMediaConditions) {
		this.marsMediaConditions = marsMediaConditions;
		this.saveSetting("marsMediaConditions", marsMediaConditions);
	}

    /**
     * Returns conditions on which P3 wil be enabled
     * @return conditions on which P3 wil be enabled
     */

    public final String getP3Conditions() {
        // Like the Mars media conditions, this starts as "" and becomes null only if
        // setP3Conditions(null) is called.
        String value = this.p3Conditions;
        return value;
    }

    /**
     * Sets conditions on which P3 wil be enabled
     *
     * @param p3Conditions conditions on which P3 wil be enabled
     */
    public final void setP3Conditions(String p3Conditions) {
        this.p3Conditions = p3Conditions;
        this.saveSetting("p3Conditions", p3Conditions);
    }

	/**
	 * Gets the external ad unit id
	 *
	 * @return Returns a string of external ad unit id
	 */
	public final String getExternalAdUnitId() {
		// externalAdUnitId has no initializer, so this returns null until setExternalAdUnitId
		// runs.
		String value = this.externalAdUnitId;
		return value;
	}

	/**
	 * Sets external ad unit id
	 *
	 * @param externalAdUnitId External ad unit id
	 */
	public final void setExternalAdUnitId(String externalAdUnitId) {
		this.externalAdUnitId = externalAdUnitId;
		this.saveSetting("externalAdUnitId", externalAdUnitId);
	}

    /**
     * Returns Distribution partner ID
     *
     * @return Distribution partner ID
     */
	public final String getDistributionPartnerId() {
		// Returns null until setDistributionPartnerId is called, because the field has no
		// initializer.
		String value = this.distributionPartnerId;
		return value;
	}

    /**
     * Sets Distribution partner ID
     *
     * @param distributionPartnerId Distribution partner ID
     */
	public final void setDistributionPartnerId(String distributionPartnerId) {
		this.distributionPartnerId = distributionPartnerId;
		this.saveSetting("distributionPartnerId", distributionPartnerId);
	}

    /**
     * <p>Returns a boolean of whether it it first-time wic</p>
     * @return Returns a value of whether its first time wic
     */
	public final boolean isFirstTimeWic() {
		// Returns true on a fresh object, since the field starts true, and false for good once
		// resetFirstTimeWic has run.
		boolean value = this.firstTimeWic;
		return value;
	}

	/**
	 * Only ever sets the flag to false. The field starts true, and no method in this class sets it
	 * back, so once called it stays false for the life of this object.
	 */
	public final void resetFirstTimeWic() {
		this.firstTimeWic = false;
		this.saveSetting("firstTimeWic", Boolean.FALSE);
	}
}
