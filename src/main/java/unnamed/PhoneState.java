/*
 * Keeps the state of the current call and stores each field in the "PhoneState" SharedPreferences
 * file, so a new instance starts from the stored values. Each setter updates its field, writes it
 * synchronously with commit, and calls the single StateListener. setPhoneState also informs the
 * registered PhoneStateCallbacks, but only when the state really changes, and setTimeAtHangup
 * drops those callbacks. whenPhoneReady holds one callback until setPhoneNumber supplies a
 * non-empty number. fromString rebuilds an instance from the text that toString produces.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.Calldorado;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class to hold state of phone for various purposes.
 */
public class PhoneState {
    private static final String TAG = "PhoneState";

    /**
     * Only one listener is kept. Setting it replaces the old one and calls it at once with the
     * current state.
     */
    private StateListener stateListener;
    /**
     * Wall-clock milliseconds of the last real change of phoneState, not of every setPhoneState
     * call.
     */
    private long phoneStateTime = 0;
    public interface StateListener {
        void onStateChanged(PhoneState phoneState);
    }


    public interface PhoneStateCallback {
        void onPhoneStateChanged(int phoneState);
    }
    /**
     * Used only inside toString, where its object text fills the first field that fromString
     * skips.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);


    // Incoming call info
    private boolean incomingCall;
    /**
     * Holds a TelephonyManager CALL_STATE_* value, or -1 when fromString reads "unknown".
     */
    private int phoneState;
    private String phoneNumber;
    private boolean lastCallSuccessful;
    private boolean blocked;

    /**
     * Stored in whole seconds, although setCurrentCallLength takes milliseconds.
     */
    private long currentCallLength;
    private long timeWhenCallInitiated;
    /**
     * Holds the value timeWhenCallInitiated had before its most recent change.
     */
    private long previousCallInitiatedTime;

    private boolean isMutePressed = false;
    private long timeAtHangup;

    private boolean callActive;
    private String formattedNumber;

    private SharedPreferences prefs;

    /**
     * Receives each real phoneState change; cleared at hangup, so callers must register again for
     * the next call.
     */
    private List<PhoneStateCallback> stateCallbacks = new ArrayList<>();

    public PhoneState(Context context) {

        ALog.INSTANCE.d(TAG, "new Phone state ... reading from shared preferences first ...");

        prefs = context.getSharedPreferences("PhoneState", Context.MODE_PRIVATE);
        incomingCall = prefs.getBoolean("mIsIncoming", false);

        // apply updates the in-memory preferences at once, so the read below always gives false.
        // Every new instance starts unblocked, whatever was stored before.
        prefs.edit().putBoolean("blocked", false).apply();

        blocked = prefs.getBoolean("blocked", false);

        phoneState = prefs.getInt("mPhoneState", 0);
        phoneNumber = prefs.getString("phoneNumber", "");
        // Defaults to the stored plain number when no formatted number was saved; likewise the
        // previous call time defaults to the current one.
        formattedNumber = prefs.getString("formattedNumber", phoneNumber);
        lastCallSuccessful = prefs.getBoolean("mIsTheLastCallSuccessful", false);
        currentCallLength = prefs.getLong("mLastCallLength", 0);
        timeWhenCallInitiated = prefs.getLong("mTimeWhenCallWasInitiated", 0);
        previousCallInitiatedTime = prefs.getLong("mPreviousTimeWhenCallWasInitiated", timeWhenCallInitiated);

        isMutePressed = prefs.getBoolean("isMutePressed", isMutePressed);
        timeAtHangup = prefs.getLong("timeAtHangup", timeAtHangup);
        phoneStateTime = prefs.getLong("phoneStateTime", phoneStateTime);


    }

    private void notifyStateListener() {
        if (stateListener!=null){
            stateListener.onStateChanged(this);
        }
    }

    /**
     * Chooses the editor method by runtime type. A value of any other type writes nothing, but
     * commit still runs. commit writes to disk on the calling thread.
     */
    private void savePreference(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (float) value);
        }

        editor.commit();
    }


    /**
     * creates a new object and sets every property from the given debug string
     */
    public static PhoneState fromString(String string, Context context) {
        // The base instance loads the stored preferences. Every setter below then writes its
        // parsed value back to storage and calls the listener, so parsing also changes the
        // persisted state.
        PhoneState phoneState = new PhoneState(context);
        ALog.INSTANCE.d(TAG, " Before: " + string);
        try {
            // Each substring offset equals the length of a toString label plus "=" (and the
            // opening quote for numbers). For example, "timeWhenCallWasInitiated=" is 25
            // characters. Indexes 5 (blocked) and 8 (previous time) are skipped. If parsing stops
            // partway, the fields set before the failure keep their parsed values.
            string = string.substring(14, string.length() -1);
            String[] splits = string.split(", ");

            String incomingCallString = splits[1].substring(13);
            phoneState.setIncomingCall(incomingCallString.equals("true"));
            String phoneStateString = splits[2].substring(11);
            int callState = -1;
            if (phoneStateString.equals("offhook")) {
                callState = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (phoneStateString.equals("ringing")) {
                callState = TelephonyManager.CALL_STATE_RINGING;
            } else if (phoneStateString.equals("idle")) {
                callState = TelephonyManager.CALL_STATE_IDLE;
            }

            phoneState.setPhoneState(callState);
            String phoneNumber = splits[3].substring(13, splits[3].length() - 1);
            phoneState.setPhoneNumber(phoneNumber);
            String lastCallSuccessful = splits[4].substring(21);
            phoneState.setLastCallSuccessful(lastCallSuccessful.equals("true"));

            String currentCallLength = splits[6].substring(18);
            // Multiplied by 1000 because toString prints seconds and the setter expects
            // milliseconds: 42 becomes 42000, which is stored again as 42.
            phoneState.setCurrentCallLength(Long.valueOf(currentCallLength) * 1000);

            String timeWhenCallInitiated = splits[7].substring(25);
            // The setter moves the current value into previousCallInitiatedTime, so the previous
            // time comes from storage, not from the parsed text.
            phoneState.setTimeWhenCallInitiated(Long.valueOf(timeWhenCallInitiated));

            String isMutePressed = splits[9].substring(14);
            phoneState.setMutePressed(isMutePressed.equals("true"));

            String timeAtHangup = splits[10].substring(13);
            phoneState.setTimeAtHangup(Long.valueOf(timeAtHangup));

            String currentNumber = splits[11].substring(17, splits[11].length() - 1);
            phoneState.setFormattedNumber(currentNumber);

        } catch (Exception e) {
            ALog.INSTANCE.d(TAG, "fromString: "+e);
        }

        ALog.INSTANCE.d(TAG, " After: " + phoneState.toString());

        return phoneState;
    }

    public void setStateListener(StateListener stateListener){
        this.stateListener = stateListener;
        notifyStateListener();
    }

    public void setCallActive(boolean callActive) {
        this.callActive = callActive;
        notifyStateListener();
    }

    public boolean isCallActive() {
        return callActive;
    }



    public boolean isLastCallSuccessful() {
        synchronized (this){
            return lastCallSuccessful;
        }
    }


    public void setLastCallSuccessful(boolean wasSuccessful) {
        synchronized (this){
            this.lastCallSuccessful = wasSuccessful;
            savePreference("mIsTheLastCallSuccessful", wasSuccessful);
            notifyStateListener();
        }
    }

    /**
     * Whether the current call's number is blocked, so its call end shows no aftercall.
     */
    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
        savePreference("blocked", blocked);
        notifyStateListener();
    }

    public boolean isMutePressed() {
        return isMutePressed;
    }

    public void setMutePressed(boolean mutePressed) {
        isMutePressed = mutePressed;
        savePreference("isMutePressed", mutePressed);
        notifyStateListener();
    }

    public long getCurrentCallLength() {
        ALog.INSTANCE.d(TAG, "getCurrentCallLength: " + currentCallLength);
        return currentCallLength;
    }


    /**
     * Uses integer division, so 65500 ms is stored as 65 s, and anything under 1000 ms is stored
     * as 0.
     */
    public void setCurrentCallLength(long currentCallLength) {
        long seconds = 0L;
        if (currentCallLength >= 1000) {
            seconds = currentCallLength / 1000;
        }
        ALog.INSTANCE.d(TAG, "setCurrentCallLength: " + currentCallLength + ", in seconds " + seconds);

        this.currentCallLength = seconds;
        savePreference("mLastCallLength", seconds);
        notifyStateListener();
    }

    public boolean isIncomingCall() {
        return incomingCall;
    }

    public void setIncomingCall(boolean incomingCall) {
        ALog.INSTANCE.d(TAG, "setIncomingCall()     mIsIncoming = " + incomingCall);
        this.incomingCall = incomingCall;
        savePreference("mIsIncoming", incomingCall);
        notifyStateListener();

    }

    public int getPhoneState() {
        return phoneState;
    }

    public long getPhoneStateTime() {
        return phoneStateTime;
    }

    public void setPhoneState(int phoneState) {
        // The state is saved on every call. The timestamp and the callbacks fire only when the
        // value differs, while the StateListener is always called.
        savePreference("mPhoneState", phoneState);

        // Only notify on change
        if (this.phoneState != phoneState) {
            this.phoneState = phoneState;
            phoneStateTime = System.currentTimeMillis();
            savePreference("phoneStateTime", phoneStateTime);
            for (PhoneStateCallback stateCallback : stateCallbacks) {
                ALog.INSTANCE.d(TAG, "setPhoneState: notify");
                // Pass phoneState type
                stateCallback.onPhoneStateChanged(phoneState);
            }
        }
        notifyStateListener();
    }

    /**
     * The new callback first receives the current state, then joins the list. Adding the same
     * callback twice makes it fire twice.
     */
    public void addPhoneStateListener(PhoneStateCallback phoneStateCallback) {
        phoneStateCallback.onPhoneStateChanged(phoneState);
        stateCallbacks.add(phoneStateCallback);
    }

    public long getTimeWhenCallInitiated() {
        return this.timeWhenCallInitiated;
    }

    /**
     * Keeps the old value as the previous time: calls with 1000 and then 5000 leave 1000 as the
     * previous time and 5000 as the current one.
     */
    public void setTimeWhenCallInitiated(long timeWhenCallInitiated) {
        ALog.INSTANCE.d(TAG, "setTimeWhenCallWasInitiated()    mTimeWhenCallWasInitiated = " + timeWhenCallInitiated);
        this.previousCallInitiatedTime = this.timeWhenCallInitiated;
        this.timeWhenCallInitiated = timeWhenCallInitiated;

        savePreference("mTimeWhenCallWasInitiated", timeWhenCallInitiated);
        savePreference("mPreviousTimeWhenCallWasInitiated", previousCallInitiatedTime);
        notifyStateListener();
    }

    public String getPhoneNumber() {
        // Reads the stored value, not the field; both hold the same trimmed number once
        // setPhoneNumber has run.
        return prefs.getString("phoneNumber","");
    }

    private Calldorado.OnPhoneReadyCallback phoneReadyCallback;


    /**
     * With a known number, the callback runs now. Otherwise it waits, one at a time, replacing any
     * earlier one, until setPhoneNumber receives a non-empty number.
     */
    public void whenPhoneReady(Calldorado.OnPhoneReadyCallback onPhoneReadyCallback) {
        // A null or empty field means the number is not known yet, so the callback is stored in
        // place of any earlier one.
        if (phoneNumber != null && phoneNumber.length() > 0) {
            onPhoneReadyCallback.onPhoneReady(phoneNumber);
            phoneReadyCallback = null;
        } else {
            phoneReadyCallback = onPhoneReadyCallback;

        }
        notifyStateListener();
    }

    public void setPhoneNumber(String phoneNumber) {
        ALog.INSTANCE.d(TAG, "setPhoneNumber()    number = " + phoneNumber);
        // Null becomes "" and the number is trimmed, so " 555 " is stored as "555". A number that
        // is empty after trimming leaves the waiting callback in place.
        if (phoneNumber == null) {
            phoneNumber = "";
        }

        this.phoneNumber = phoneNumber.trim();

        if (phoneReadyCallback != null && !this.phoneNumber.isEmpty()) {
            phoneReadyCallback.onPhoneReady(this.phoneNumber);
            phoneReadyCallback = null;
        }



        savePreference("phoneNumber", this.phoneNumber);

        notifyStateListener();
    }

    /**
     * Hangup ends the call, so the change callbacks are dropped here.
     */
    public void setTimeAtHangup(long timeAtHangup) {
        this.timeAtHangup = timeAtHangup;
        savePreference("timeAtHangup", timeAtHangup);
        stateCallbacks.clear();
        notifyStateListener();
    }

    public long getTimeAtHangup() {
        return this.timeAtHangup;
    }

    public void setFormattedNumber(String fNumber) {

        ALog.INSTANCE.d(TAG, "setFormattedNumber()     fNumber = " + fNumber);
        // Null and empty both end up as "".
        if (TextUtils.isEmpty(fNumber)) {
            fNumber = "";
        }

        this.formattedNumber = fNumber;

        savePreference("formattedNumber", this.formattedNumber);

        notifyStateListener();
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }


    @Override
    public String toString() {
        // fromString depends on this exact field order, these labels, the ", " separators and the
        // quotes around numbers. Changing any of them breaks its fixed offsets.
        return "PhoneStateData{" +
                "sdf=" + timeFormat +
                ", incomingCall=" + incomingCall +
                ", phoneState=" + (phoneState == TelephonyManager.CALL_STATE_OFFHOOK ? "offhook" : phoneState == TelephonyManager.CALL_STATE_RINGING ? "ringing" : phoneState == TelephonyManager.CALL_STATE_IDLE ? "idle" : "unknown") +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", currentCallCompleted=" + lastCallSuccessful +
                ", blocked=" + blocked +
                ", currentCallLength=" + currentCallLength +
                ", timeWhenCallWasInitiated=" + timeWhenCallInitiated +
                ", timeWhenPreviousCallWasInitiated=" + previousCallInitiatedTime +
                ", isMutePressed=" + isMutePressed +
                ", timeAtHangup=" + timeAtHangup +
                ", formattedNumber='" + formattedNumber + '\'' +
                ", phoneStateSharedPreference=" + prefs +
                '}';
    }
}
