/*
 * Holds one client's settings in private fields with fixed defaults, read by getters and written
 * by setters. Each setter assigns its field first and then passes a string key and the boxed value
 * to saveSetting. Several keys and getter names differ from the field they touch: getLanguage
 * returns contentLabel, which is saved under "useLanguage", and isPremium returns demoMode. Every
 * accessor also advances two static counters, callSequence and sequenceSeed, and picks a branch
 * from the parity of a sum; in each method both branches read or write the same field. Because the
 * counters are static, the branch a call takes depends on every earlier accessor call, on any
 * instance.
 */
package com.calldorado.android;

import core.FollowUpList;

public class ClientConfig {
    /**
     * Set once at class load to the simple class name, "ClientConfig".
     */
    private static final String logTag = ClientConfig.class.getSimpleName();

    private int frequencyRange = 0;
    private String odFrequency = "";
    private int blockTime = 1000;
    private boolean sharedMoved = false;
    private boolean inline = false;

    private boolean statsEnabled = true;
    private FollowUpList listener;
    private com.calldorado.android.ui.CardList.CardListState cardList2;

    /**
     * Returned by getAccountId.
     */
    private String accountId = "";
    private boolean wasLastCallRecorded = false;

    private boolean adsEnabled = false;
    /**
     * isPremium returns this flag, so it reports false until the field is changed.
     */
    private boolean demoMode = false;
    private boolean googlePlayReferralSent = false;

    private String segmentId;
    private String optIn;
    private String marsMediaConditions = "";
    private String p3Conditions = "";
    private String tutelaConditions = "";

    private int odDelayTimesApplaunch = 0;
    private int odDelayMillisApplaunch = 0;
    private int odDelayTimesAftercall = 0;
    private int odDelayMillisAftercall = 0;

    private String wicType = "";
    private boolean wicMinimized = false;

    private String aftercallType;
    private String aftercallScrollType;

    /**
     * These fields back getters whose names do not match them. getSessionId returns
     * customActionIconColor, getPartnerId returns customSettingsIconColor, getSdkVersion returns
     * customContactCircleBorderColor, and getAppName2 returns customTopbarAppNameText.
     */
    private  String customStatusBarColor;
    private  String customTopBarColor;
    private  String customActionIconColor;
    private  String customSettingsIconColor;
    private  String customAppNameColor;
    private  String customContactCircleBorderColor;
    private  String customTopbarAppNameText;
    /**
     * Backs getReturnCode and setReturnCode; the setter saves it under the key "dummyReturnCode".
     */
    private int dummyReturnCode;
    /**
     * Read by getLanguage and written by setLanguage, which saves it under "useLanguage" rather
     * than under the field's own name.
     */
    private String contentLabel;
    /**
     * These three values start at 0 until their setters run; each setter saves under a key equal
     * to the field name.
     */
    private long apiReferrerTimestamp = 0L;
    private long apiReferrerDelay = 0L;
    private long broadcastReferrerDelay = 0L;
    /**
     * Saved under the key "isBlockingActivated" by setBlockingActivated.
     */
    private boolean blockingActivated = false;
    /**
     * Only markCalldoradoStartCalled writes this field, and it writes true, so once set it stays
     * true for the life of the object.
     */
    private boolean calldoradoStarted = false;
    /**
     * Starts as null, so getHostAppBlockActivity returns null until setHostAppBlockActivity has
     * run.
     */
    private String hostAppBlockActivity = null;
    /**
     * Returned by getBlockMessage and written by setHowToBlock; it is null until that setter runs.
     */
    private String howToBlock;
    private boolean willBlockHidden;
    private boolean willBlockInternationals;
    private int ringerVolume = 0;
    /**
     * Backs isEeaTermsAccepted and setEeaTermsAccepted, which saves it under "isEEATermsAccepted".
     */
    private boolean dismissed;
    /**
     * Starts true; clearNewUser is the only writer, and it sets false.
     */
    private boolean isNewUser = true;
    private boolean isOptinReady = false;

    // Counters that drive the branch selection in the accessors below
    private static int callSequence = 0; private static int sequenceSeed = 1;

	/**
	 * Returns the hash from Object, because ClientConfig's superclass is Object.
	 */
	private int superHashCode() {
		return super.hashCode();
	}

	/**
	 * Each accessor call advances callSequence and sequenceSeed. It adds a constant to one counter
	 * and stores the sum mod 128 in the other. callSequence starts at 0 and sequenceSeed at 1; both
	 * are static and so shared by all instances, and are only ever assigned a non-negative sum
	 * reduced mod 128, so each stays within 0..127. Example: with sequenceSeed 1, this line gives
	 * 44, so callSequence becomes 44 % 128 = 44.
	 */
	public final int getReturnCode() {
		int i = 2 % 2;
		int i2 = sequenceSeed + 43;
		callSequence = i2 % 128;
		int returnCode;
		switch (i2 % 2 != 0 ? 0 : 1) {
			case 0:
				returnCode = this.dummyReturnCode;
				try {
					((ClientConfig) null).superHashCode();
					break;
				} catch (Throwable e) {
					throw e;
				}
			default:
				returnCode = this.dummyReturnCode;
				break;
		}
		// getReturnCode reads only sequenceSeed and writes only callSequence, so this assignment
		// replaces the one made above. From the initial state (seed 1) the call leaves
		// callSequence at 96.
		int i3 = sequenceSeed + 95;
		callSequence = i3 % 128;
		if (i3 % 2 != 0) {}
		return returnCode;
	}

	/**
	 * Traced from the initial state: 1 + 117 = 118 is even, so the selector is 91 and the default
	 * branch stores the value and saves it.
	 */
	public final void setReturnCode(int returnCode) {
		int i = 2 % 2;
		int i2 = sequenceSeed + 117;
		callSequence = i2 % 128;
		switch (i2 % 2 != 0 ? 93 : 91) {
			case 93:
				// The field is assigned before saveSetting is called, so the in-memory value
				// changes even if saving does not complete.
				this.dummyReturnCode = returnCode;
				saveSetting("dummyReturnCode", Integer.valueOf(returnCode));
				try {
					int length = ((Object[]) null).length;
					break;
				} catch (Throwable e) {
					throw e;
				}
			default:
				this.dummyReturnCode = returnCode;
				saveSetting("dummyReturnCode", Integer.valueOf(returnCode));
				break;
		}
	}

	public final String getLanguage() {
		int i = 2 % 2;
		// Reads callSequence and writes sequenceSeed. From the initial state, 0 + 111 = 111 is
		// odd, so the selector is 99, the default branch reads contentLabel, and sequenceSeed
		// becomes 111.
		int i2 = callSequence + 111;
		sequenceSeed = i2 % 128;
		String str;
		switch (i2 % 2 == 0 ? 27 : 99) {
			case 27:
				str = this.contentLabel;
				try {
					((ClientConfig) null).superHashCode();
					break;
				} catch (Throwable e) {
					throw e;
				}
			default:
				str = this.contentLabel;
				break;
		}
		return str;
	}

	public final void setLanguage(String str) {
		int i = 2 % 2;
		// Following a getLanguage call from the initial state, seed 111 gives 202, so callSequence
		// becomes 74. Then 111 + 27 = 138 sets callSequence to 10, and 138 is even, so the switch
		// below returns through case 0.
		int i2 = sequenceSeed + 91;
		callSequence = i2 % 128;
		if (i2 % 2 != 0) {}
		this.contentLabel = str;
		saveSetting("useLanguage", str);
		int i3 = sequenceSeed + 27;
		callSequence = i3 % 128;
		switch (i3 % 2 != 0 ? 1 : 0) {
			case 0:
				return;
			default:
				try {
					int i4 = 63 / 0;
					return;
				} catch (Throwable e) {
					throw e;
				}
		}
	}

	public final String getSessionId() {
		int i = 2 % 2;
		// With seed 1, the sums are 84 and then 68. The second sum is even, so the default branch
		// returns the field and callSequence ends at 68.
		int i2 = sequenceSeed + 83;
		callSequence = i2 % 128;
		if (i2 % 2 != 0) {}
		String str = this.customActionIconColor;
		int i3 = sequenceSeed + 67;
		callSequence = i3 % 128;
		switch (i3 % 2 != 0 ? 0 : 1) {
			case 0:
				try {
					int length = ((Object[]) null).length;
					return str;
				} catch (Throwable e) {
					throw e;
				}
			default:
				return str;
		}
	}

	public final String getPartnerId() {
		int i = 2 % 2;
		// The second sum reads the sequenceSeed written here, so the two steps are chained. From
		// callSequence 0: 113 is odd, so the default branch reads the field and the seed becomes
		// 113. Then 113 + 37 = 150 sets callSequence to 22, and 150 is even, so case 0 returns.
		int i2 = callSequence + 113;
		sequenceSeed = i2 % 128;
		String str;
		switch (i2 % 2 == 0 ? 70 : 87) {
			case 70:
				str = this.customSettingsIconColor;
				try {
					((ClientConfig) null).superHashCode();
					break;
				} catch (Throwable e) {
					throw e;
				}
			default:
				str = this.customSettingsIconColor;
				break;
		}
		int i3 = sequenceSeed + 37;
		callSequence = i3 % 128;
		switch (i3 % 2 != 0 ? 1 : 0) {
			case 0:
				return str;
			default:
				try {
					int i4 = 28 / 0;
					return str;
				} catch (Throwable e) {
					throw e;
				}
		}
	}

	/**
	 * Returns the accountId field.
	 */
	public final String getAccountId() {
		int i = 2 % 2;
		int i2 = sequenceSeed + 93;
		callSequence = i2 % 128;
		if (i2 % 2 != 0) {}
		String str = this.accountId;
		// This sum uses the callSequence just written. With seed 1: 94 sets callSequence to 94,
		// then 94 + 119 = 213 sets the seed to 85, and 213 is odd, so the default branch returns.
		int i3 = callSequence + 119;
		sequenceSeed = i3 % 128;
		switch (i3 % 2 == 0 ? 65 : 50) {
			case 65:
				try {
					int length = ((Object[]) null).length;
					return str;
				} catch (Throwable e) {
					throw e;
				}
			default:
				return str;
		}
	}

	public final String getSdkVersion() {
		int i = 2 % 2;
		// From callSequence 0: 27 is odd, so the selector is 0 and case 0 reads the field
		// directly. sequenceSeed becomes 27.
		int i2 = callSequence + 27;
		sequenceSeed = i2 % 128;
		String str;
		switch (i2 % 2 == 0 ? 1 : 0) {
			case 0:
				str = this.customContactCircleBorderColor;
				break;
			default:
				str = this.customContactCircleBorderColor;
				try {
					((ClientConfig) null).superHashCode();
					break;
				} catch (Throwable e) {
					throw e;
				}
		}
		return str;
	}

	public final String getAppName2() {
		int i = 2 % 2;
		// With seed 1: 54 is even, so the default branch reads the field and callSequence becomes
		// 54. Then 54 + 119 = 173 sets the seed to 45, and 173 is odd, so case 1 returns.
		int i2 = sequenceSeed + 53;
		callSequence = i2 % 128;
		String str;
		switch (i2 % 2 != 0 ? 1 : 0) {
			case 1:
				str = this.customTopbarAppNameText;
				try {
					int length = ((Object[]) null).length;
					break;
				} catch (Throwable e) {
					throw e;
				}
			default:
				str = this.customTopbarAppNameText;
				break;
		}
		int i3 = callSequence + 119;
		sequenceSeed = i3 % 128;
		switch (i3 % 2 == 0 ? 0 : 1) {
			case 1:
				return str;
			default:
				try {
					int length = ((Object[]) null).length;
					return str;
				} catch (Throwable e) {
					throw e;
				}
		}
	}

	public final long getApiReferrerTimestamp() {
		int i = 2 % 2;
		// Both sums below start from the same callSequence and both write sequenceSeed, so only
		// the second survives. From 0: 115 is odd, giving case 1; then 77 is odd, giving the
		// default return and leaving the seed at 77.
		int i2 = callSequence + 115;
		sequenceSeed = i2 % 128;
		long j;
		switch (i2 % 2 == 0 ? 0 : 1) {
			case 1:
				j = this.apiReferrerTimestamp;
				break;
			default:
				j = this.apiReferrerTimestamp;
				try {
					((ClientConfig) null).superHashCode();
					break;
				} catch (Throwable e) {
					throw e;
				}
		}
		int i3 = callSequence + 77;
		sequenceSeed = i3 % 128;
		switch (i3 % 2 == 0 ? 0 : 1) {
			case 0:
				try {
					((ClientConfig) null).superHashCode();
					return j;
				} catch (Throwable e) {
					throw e;
				}
			default:
				return j;
		}
	}

	public final void setApiReferrerTimestamp(long j) {
		int i = 2 % 2;
		int i2 = sequenceSeed + 45;
		callSequence = i2 % 128;
		if (i2 % 2 != 0) {}
		this.apiReferrerTimestamp = j;
		saveSetting("apiReferrerTimestamp", Long.valueOf(j));
		int i3 = sequenceSeed + 87;
		callSequence = i3 % 128;
		if (i3 % 2 != 0) {}
	}

	public final long getApiReferrerDelay() {
		int i = 2 % 2;
		// With seed 1: 112 is even, so the selector is 28 and case 28 reads the field.
		// callSequence becomes 112, then 112 + 89 = 201 sets the seed to 73.
		int i2 = sequenceSeed + 111;
		callSequence = i2 % 128;
		long j;
		switch (i2 % 2 != 0 ? 78 : 28) {
			case 28:
				j = this.apiReferrerDelay;
				break;
			default:
				j = this.apiReferrerDelay;
				try {
					int length = ((Object[]) null).length;
					break;
				} catch (Throwable e) {
					throw e;
				}
		}
		int i3 = callSequence + 89;
		sequenceSeed = i3 % 128;
		if (i3 % 2 == 0) {}
		return j;
	}

	public final void setApiReferrerDelay(long j) {
		int i = 2 % 2;
		int i2 = sequenceSeed + 9;
		callSequence = i2 % 128;
		// With seed 1, 1 + 9 = 10 is even, so case 0 stores the delay and saves it.
		switch (i2 % 2 != 0 ? 1 : 0) {
			case 0:
				this.apiReferrerDelay = j;
				saveSetting("apiReferrerDelay", Long.valueOf(j));
				break;
			default:
				this.apiReferrerDelay = j;
				saveSetting("apiReferrerDelay", Long.valueOf(j));
				try {
					int length = ((Object[]) null).length;
					break;
				} catch (Throwable e) {
					throw e;
				}
		}
		int i3 = sequenceSeed + 99;
		callSequence = i3 % 128;
		if (i3 % 2 != 0) {}
	}

	public final long getBroadcastReferrerDelay() {
		int i = 2 % 2;
		// Both sums use the same seed and both write callSequence. With seed 1: 70, then 80. The
		// second sum is even, so the default branch returns and callSequence ends at 80.
		int i2 = sequenceSeed + 69;
		callSequence = i2 % 128;
		if (i2 % 2 != 0) {}
		long j = this.broadcastReferrerDelay;
		int i3 = sequenceSeed + 79;
		callSequence = i3 % 128;
		switch (i3 % 2 != 0 ? 1 : 0) {
			case 1:
				try {
					int i4 = 84 / 0;
					return j;
				} catch (Throwable e) {
					throw e;
				}
			default:
				return j;
		}
	}

	public final void setBroadcastReferrerDelay(long j) {
		int i = 2 % 2;
		int i2 = sequenceSeed + 33;
		callSequence = i2 % 128;
		// With seed 1, 34 is even, so the selector is 80 and case 80 stores the value and saves
		// it.
		switch (i2 % 2 != 0 ? 18 : 80) {
			case 80:
				this.broadcastReferrerDelay = j;
				saveSetting("broadcastReferrerDelay", Long.valueOf(j));
				break;
			default:
				this.broadcastReferrerDelay = j;
				saveSetting("broadcastReferrerDelay", Long.valueOf(j));
				try {
					int length = ((Object[]) null).length;
					break;
				} catch (Throwable e) {
					throw e;
				}
		}
	}

	public final boolean isBlockingActivated() {
		int i = 2 % 2;
		// From callSequence 0, 15 is odd, so case 1 reads the flag and sequenceSeed becomes 15.
		int i2 = callSequence + 15;
		sequenceSeed = i2 % 128;
		boolean z;
		switch (i2 % 2 == 0 ? 0 : 1) {
			case 1:
				z = this.blockingActivated;
				break;
			default:
				z = this.blockingActivated;
				try {
					int i3 = 32 / 0;
					break;
				} catch (Throwable e) {
					throw e;
				}
		}
		return z;
	}

	public final void setBlockingActivated(boolean z) {
		int i = 2 % 2;
		int i2 = callSequence + 77;
		sequenceSeed = i2 % 128;
		if (i2 % 2 == 0) {}
		this.blockingActivated = z;
		saveSetting("isBlockingActivated", Boolean.valueOf(z));
		int i3 = callSequence + 117;
		sequenceSeed = i3 % 128;
		if (i3 % 2 == 0) {}
	}

	public final String getHostAppBlockActivity() {
		int i = 2 % 2;
		// From callSequence 0: 53 is odd, giving case 0; then 61 is odd, giving selector 5, which
		// returns the value. The result is null if the setter has not run.
		int i2 = callSequence + 53;
		sequenceSeed = i2 % 128;
		String str;
		switch (i2 % 2 == 0 ? 1 : 0) {
			case 0:
				str = this.hostAppBlockActivity;
				break;
			default:
				str = this.hostAppBlockActivity;
				try {
					((ClientConfig) null).superHashCode();
					break;
				} catch (Throwable e) {
					throw e;
				}
		}
		int i3 = callSequence + 61;
		sequenceSeed = i3 % 128;
		switch (i3 % 2 == 0 ? 67 : 5) {
			case 5:
				return str;
			default:
				try {
					int i4 = 65 / 0;
					return str;
				} catch (Throwable e) {
					throw e;
				}
		}
	}

	public final void setHostAppBlockActivity(String str) {
		int i = 2 % 2;
		int i2 = sequenceSeed + 15;
		callSequence = i2 % 128;
		// With seed 1: 16 is even, so case 0 stores and saves; then 54 is even, so the selector is
		// 23 and the method returns.
		switch (i2 % 2 != 0 ? 1 : 0) {
			case 0:
				this.hostAppBlockActivity = str;
				saveSetting("hostAppBlockActivity", str);
				break;
			default:
				this.hostAppBlockActivity = str;
				saveSetting("hostAppBlockActivity", str);
				try {
					((ClientConfig) null).superHashCode();
					break;
				} catch (Throwable e) {
					throw e;
				}
		}
		int i3 = sequenceSeed + 53;
		callSequence = i3 % 128;
		switch (i3 % 2 != 0 ? 55 : 23) {
			case 23:
				return;
			default:
				try {
					((ClientConfig) null).superHashCode();
					return;
				} catch (Throwable e) {
					throw e;
				}
		}
	}

	public final String getBlockMessage() {
		int i = 2 % 2;
		int i2 = callSequence + 59;
		sequenceSeed = i2 % 128;
		if (i2 % 2 == 0) {}
		// Returns the value set through setHowToBlock under a different name, or null before that
		// setter runs.
		String str = this.howToBlock;
		int i3 = callSequence + 1;
		sequenceSeed = i3 % 128;
		if (i3 % 2 == 0) {}
		return str;
	}

	public final void setHowToBlock(String str) {
		int i = 2 % 2;
		int i2 = callSequence + 105;
		sequenceSeed = i2 % 128;
		// From callSequence 0, 105 is odd, so the selector is 82 and the default branch stores and
		// saves the text.
		switch (i2 % 2 == 0 ? 52 : 82) {
			case 52:
				this.howToBlock = str;
				saveSetting("howToBlock", str);
				try {
					int i3 = 66 / 0;
					break;
				} catch (Throwable e) {
					throw e;
				}
			default:
				this.howToBlock = str;
				saveSetting("howToBlock", str);
				break;
		}
	}

	public final boolean isWillBlockHidden() {
		int i = 2 % 2;
		// With seed 1: callSequence becomes 58, then 58 + 73 = 131 sets the seed to 3.
		int i2 = sequenceSeed + 57;
		callSequence = i2 % 128;
		if (i2 % 2 != 0) {}
		boolean z = this.willBlockHidden;
		int i3 = callSequence + 73;
		sequenceSeed = i3 % 128;
		if (i3 % 2 == 0) {}
		return z;
	}

	public final void setWillBlockHidden(boolean z) {
		int i = 2 % 2;
		int i2 = sequenceSeed + 11;
		callSequence = i2 % 128;
		// With seed 1, 12 is even, so the selector is 23 and case 23 stores the flag and saves it.
		switch (i2 % 2 != 0 ? 49 : 23) {
			case 23:
				this.willBlockHidden = z;
				saveSetting("willBlockHidden", Boolean.valueOf(z));
				break;
			default:
				this.willBlockHidden = z;
				saveSetting("willBlockHidden", Boolean.valueOf(z));
				try {
					int length = ((Object[]) null).length;
					break;
				} catch (Throwable e) {
					throw e;
				}
		}
		int i3 = sequenceSeed + 27;
		callSequence = i3 % 128;
		if (i3 % 2 != 0) {}
	}

	public final boolean isWillBlockInternationals() {
		int i = 2 % 2;
		// From callSequence 0, 97 is odd, so the selector is 31 and the default branch reads the
		// flag.
		int i2 = callSequence + 97;
		sequenceSeed = i2 % 128;
		boolean z;
		switch (i2 % 2 == 0 ? 8 : 31) {
			case 8:
				z = this.willBlockInternationals;
				try {
					int length = ((Object[]) null).length;
					break;
				} catch (Throwable e) {
					throw e;
				}
			default:
				z = this.willBlockInternationals;
				break;
		}
		return z;
	}

	public final void setWillBlockInternationals(boolean z) {
		int i = 2 % 2;
		int i2 = sequenceSeed + 33;
		callSequence = i2 % 128;
		// With seed 1: 34 is even, so case 0 stores and saves; then 1 + 105 = 106 is even, so the
		// selector is 1 and case 1 returns.
		switch (i2 % 2 != 0 ? 1 : 0) {
			case 0:
				this.willBlockInternationals = z;
				saveSetting("willBlockInternationals", Boolean.valueOf(z));
				break;
			default:
				this.willBlockInternationals = z;
				saveSetting("willBlockInternationals", Boolean.valueOf(z));
				try {
					((ClientConfig) null).superHashCode();
					break;
				} catch (Throwable e) {
					throw e;
				}
		}
		int i3 = sequenceSeed + 105;
		callSequence = i3 % 128;
		switch (i3 % 2 != 0 ? 0 : 1) {
			case 1:
				return;
			default:
				try {
					((ClientConfig) null).superHashCode();
					return;
				} catch (Throwable e) {
					throw e;
				}
		}
	}

	public final int getRingerVolume() {
		int i = 2 % 2;
		// With seed 1, 114 is even, so the selector is 6 and the default branch reads the volume.
		int i2 = sequenceSeed + 113;
		callSequence = i2 % 128;
		int volume;
		switch (i2 % 2 != 0 ? 3 : 6) {
			case 3:
				volume = this.ringerVolume;
				try {
					int length = ((Object[]) null).length;
					break;
				} catch (Throwable e) {
					throw e;
				}
			default:
				volume = this.ringerVolume;
				break;
		}
		return volume;
	}

	public final void setRingerVolume(int volume) {
		int i = 2 % 2;
		int i2 = sequenceSeed + 19;
		callSequence = i2 % 128;
		if (i2 % 2 != 0) {}
		this.ringerVolume = volume;
		saveSetting("ringerVolume", Integer.valueOf(volume));
		int i3 = sequenceSeed + 73;
		callSequence = i3 % 128;
		if (i3 % 2 != 0) {}
	}

	/**
	 * Reads the dismissed field. From callSequence 0: 13 is odd, giving the default branch and
	 * seed 13. Then 13 + 61 = 74 is even, so the default branch returns and callSequence becomes
	 * 74.
	 */
	public final boolean isEeaTermsAccepted() {
		int i = 2 % 2;
		int i2 = callSequence + 13;
		sequenceSeed = i2 % 128;
		boolean z;
		switch (i2 % 2 == 0 ? 0 : 1) {
			case 0:
				z = this.dismissed;
				try {
					int i3 = 38 / 0;
					break;
				} catch (Throwable e) {
					throw e;
				}
			default:
				z = this.dismissed;
				break;
		}
		int i4 = sequenceSeed + 61;
		callSequence = i4 % 128;
		switch (i4 % 2 != 0 ? 1 : 0) {
			case 1:
				try {
					int length = ((Object[]) null).length;
					return z;
				} catch (Throwable e) {
					throw e;
				}
			default:
				return z;
		}
	}

	public final void setEeaTermsAccepted(boolean z) {
		int i = 2 % 2;
		int i2 = sequenceSeed + 77;
		callSequence = i2 % 128;
		// With seed 1, 78 is even, so the selector is 98 and case 98 stores the flag and saves it
		// under "isEEATermsAccepted".
		switch (i2 % 2 != 0 ? 17 : 98) {
			case 98:
				this.dismissed = z;
				saveSetting("isEEATermsAccepted", Boolean.valueOf(z));
				break;
			default:
				this.dismissed = z;
				saveSetting("isEEATermsAccepted", Boolean.valueOf(z));
				try {
					((ClientConfig) null).superHashCode();
					break;
				} catch (Throwable e) {
					throw e;
				}
		}
		int i3 = callSequence + 27;
		sequenceSeed = i3 % 128;
		if (i3 % 2 == 0) {}
	}

	public final boolean isNewUser() {
		int i = 2 % 2;
		// With seed 1: 82 is even, giving the default branch and callSequence 82. Then 82 + 113 =
		// 195 sets the seed to 67, and 195 is odd, so the selector is 37 and case 37 returns.
		int i2 = sequenceSeed + 81;
		callSequence = i2 % 128;
		boolean z;
		switch (i2 % 2 != 0 ? 0 : 1) {
			case 0:
				z = this.isNewUser;
				try {
					int length = ((Object[]) null).length;
					break;
				} catch (Throwable e) {
					throw e;
				}
			default:
				z = this.isNewUser;
				break;
		}
		int i3 = callSequence + 113;
		sequenceSeed = i3 % 128;
		switch (i3 % 2 == 0 ? 38 : 37) {
			case 37:
				return z;
			default:
				try {
					((ClientConfig) null).superHashCode();
					return z;
				} catch (Throwable e) {
					throw e;
				}
		}
	}

	/**
	 * Turns the flag off and saves Boolean.FALSE under "isNewUser". No method here sets it back to
	 * true.
	 */
	public final void clearNewUser() {
		int i = 2 % 2;
		int i2 = sequenceSeed + 53;
		callSequence = i2 % 128;
		if (i2 % 2 != 0) {}
		this.isNewUser = false;
		saveSetting("isNewUser", Boolean.FALSE);
		int i3 = callSequence + 101;
		sequenceSeed = i3 % 128;
		switch (i3 % 2 == 0 ? 0 : 1) {
			case 0:
				try {
					((ClientConfig) null).superHashCode();
					return;
				} catch (Throwable e) {
					throw e;
				}
			default:
				return;
		}
	}

	public final boolean isOptinReady() {
		int i = 2 % 2;
		// From callSequence 0: the seed becomes 53, then 53 + 45 = 98 sets callSequence to 98. 98
		// is even, so the selector is 22 and the default branch returns.
		int i2 = callSequence + 53;
		sequenceSeed = i2 % 128;
		if (i2 % 2 == 0) {}
		boolean z = this.isOptinReady;
		int i3 = sequenceSeed + 45;
		callSequence = i3 % 128;
		switch (i3 % 2 != 0 ? 7 : 22) {
			case 7:
				try {
					((ClientConfig) null).superHashCode();
					return z;
				} catch (Throwable e) {
					throw e;
				}
			default:
				return z;
		}
	}

	public final void setOptinReady(boolean z) {
		int i = 2 % 2;
		int i2 = sequenceSeed + 31;
		callSequence = i2 % 128;
		// With seed 1, 32 is even, so the selector is 16 and the default branch stores the flag
		// and saves it.
		switch (i2 % 2 != 0 ? 56 : 16) {
			case 56:
				this.isOptinReady = z;
				saveSetting("isOptinReady", Boolean.valueOf(z));
				try {
					int i3 = 15 / 0;
					break;
				} catch (Throwable e) {
					throw e;
				}
			default:
				this.isOptinReady = z;
				saveSetting("isOptinReady", Boolean.valueOf(z));
				break;
		}
		int i4 = callSequence + 59;
		sequenceSeed = i4 % 128;
		switch (i4 % 2 == 0 ? 1 : 0) {
			case 0:
				return;
			default:
				try {
					int i5 = 84 / 0;
					return;
				} catch (Throwable e) {
					throw e;
				}
		}
	}

	public final boolean hasCalldoradoStartBeenCalled() {
		int i = 2 % 2;
		// With seed 1, 90 is even, so case 0 reads the flag.
		int i2 = sequenceSeed + 89;
		callSequence = i2 % 128;
		boolean z;
		switch (i2 % 2 != 0 ? 1 : 0) {
			case 0:
				z = this.calldoradoStarted;
				break;
			default:
				z = this.calldoradoStarted;
				try {
					((ClientConfig) null).superHashCode();
					break;
				} catch (Throwable e) {
					throw e;
				}
		}
		return z;
	}

	/**
	 * Sets the flag to true and saves Boolean.TRUE under "hasCalldoradoStartBeenCalled". Calling
	 * it again rewrites the same values.
	 */
	public final void markCalldoradoStartCalled() {
		int i = 2 % 2;
		int i2 = callSequence + 107;
		sequenceSeed = i2 % 128;
		if (i2 % 2 == 0) {}
		this.calldoradoStarted = true;
		saveSetting("hasCalldoradoStartBeenCalled", Boolean.TRUE);
		int i3 = callSequence + 119;
		sequenceSeed = i3 % 128;
		switch (i3 % 2 == 0 ? 37 : 65) {
			case 65:
				return;
			default:
				try {
					int length = ((Object[]) null).length;
					return;
				} catch (Throwable e) {
					throw e;
				}
		}
	}

	/**
	 * Returns demoMode. From callSequence 0, 15 is odd, so the selector is 49 and case 49 reads
	 * the field.
	 */
	public final boolean isPremium() {
		int i = 2 % 2;
		int i2 = callSequence + 15;
		sequenceSeed = i2 % 128;
		boolean z;
		switch (i2 % 2 == 0 ? 84 : 49) {
			case 49:
				z = this.demoMode;
				break;
			default:
				z = this.demoMode;
				try {
					int i3 = 68 / 0;
					break;
				} catch (Throwable e) {
					throw e;
				}
		}
		return z;
	}

}
