/*
 * Keeps the state of the current phone call (direction, call state, number, timings, mute flag) in
 * memory and mirrors each setter's value into the "PhoneState" SharedPreferences file, so an
 * instance built from a Context resumes from the saved values. Each setter persists its value and
 * then calls the single StateListener with this object. setPhoneState also reaches the registered
 * PhoneStateCallbacks, but only when the state really changes. whenPhoneReady and setPhoneNumber
 * together deliver the number once it is known, and fromString rebuilds an instance from
 * toString's text by field position, so both must keep the same field order.
 */
package com.calldorado.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calldorado.Calldorado;
import com.calldorado.log.ClogLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhoneState {

    private static final String TAG = "W7Z";
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);

    private boolean incomingCall;
    private int phoneState;
    private String phoneNumber;
    private boolean lastCallSuccessful;
    private boolean blocked;
    private boolean mutePressed = false;
    /**
     * Held in seconds, not milliseconds; setCurrentCallLength converts on the way in.
     */
    private long currentCallLength;
    private long timeWhenCallWasInitiated;
    private long previousCallInitiatedTime;
    private String formattedNumber;
    private SharedPreferences preferences;
    private StateListener stateListener;

    /**
     * Raw list of PhoneStateCallback objects; it is emptied whenever setTimeAtHangup runs, so
     * registrations last only until the hangup time is recorded.
     */
    private List phoneStateListeners = new ArrayList();

    /**
     * At most one pending callback, kept by whenPhoneReady until setPhoneNumber supplies a
     * non-empty number.
     */
    private Calldorado.OnPhoneReadyCallback phoneReadyCallback;

    private long timeAtHangup;
    private long phoneStateTime = 0;
    private boolean numberSet;

    @Override
    public String toString() {
        return "PhoneStateData{" +
                "sdf=" + sdf +
                ", incomingCall=" + incomingCall +
                ", phoneState=" + (phoneState == TelephonyManager.CALL_STATE_OFFHOOK
                ? "offhook" :
                phoneState == TelephonyManager.CALL_STATE_RINGING ? "ringing" : phoneState == TelephonyManager.CALL_STATE_IDLE ? "idle" : "unknown") +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", currentCallCompleted=" + lastCallSuccessful +
                ", blocked=" + blocked +
                ", currentCallLength=" + currentCallLength +
                ", timeWhenCallWasInitiated=" + timeWhenCallWasInitiated +
                ", timeWhenPreviousCallWasInitiated=" + previousCallInitiatedTime +
                ", isMutePressed=" + mutePressed +
                ", timeAtHangup=" + timeAtHangup +
                ", formattedNumber='" + formattedNumber + '\'' +
                ", phoneStateSharedPreference=" + preferences +
                '}';
    }

    /**
     * Reads the listener field once into a local so the null check and the call use the same
     * reference.
     */
    private void notifyListener() {

        StateListener sl = stateListener;
        if (sl != null) {
            sl.onStateChanged(this);
        }
    }

    /**
     * Writes one value under the given key according to its boxed type and commits synchronously.
     * A value of any other type, or null, writes nothing but still commits an empty edit.
     */
    private void saveToPreferences(String name, Object data) {
        SharedPreferences.Editor editor = preferences.edit();
        if (data instanceof Integer) {
            editor.putInt(name, ((Integer) data).intValue());
        } else if (data instanceof String) {
            editor.putString(name, ((String) data));
        } else if (data instanceof Boolean) {
            editor.putBoolean(name, ((Boolean) data).booleanValue());
        } else if (data instanceof Long) {
            editor.putLong(name, ((Long) data).longValue());
        } else if (data instanceof Float) {
            editor.putFloat(name, ((Float) data).floatValue());
        }
        editor.commit();
    }

    /**
     * Rebuilds a phone state from the output of {@link #toString()}
     */
    public static PhoneState fromString(String string, Context context) {

        PhoneState result = new PhoneState(context);
        ClogLogger.logDebug(TAG, " Before: " + string);

        try {
            // Drops the leading class-name text and the closing brace, then splits on ", " so each
            // toString entry sits at a fixed index. Entries 5 (blocked) and 8 (previous initiation
            // time) are not read back, and the state text maps back to a TelephonyManager
            // constant, or -1 if unrecognised.
            String _tmp = string.substring(14);
            int a = _tmp.length();
            _tmp = _tmp.substring(0, a - 1);

            String[] bt = _tmp.split(", ");
            String _incomingCall = bt[1].substring(13);
            result.setIncomingCall(_incomingCall.equals("true"));

            int state = -1;
            String restOfString = bt[2].substring(11);
            if (restOfString.equals("offhook")) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (restOfString.equals("ringing")) {
                state = TelephonyManager.CALL_STATE_RINGING;
            } else if (restOfString.equals("idle")) {
                state = TelephonyManager.CALL_STATE_IDLE;
            }

            result.setPhoneState(state);
            result.setPhoneNumber(bt[3].substring(13, bt[3].length() - 1));
            result.setLastCallSuccessful(bt[4].substring(21).equals("true"));
            // toString prints the length in seconds while the setter expects milliseconds, so the
            // value is multiplied by 1000 first: "currentCallLength=42" becomes 42000, which the
            // setter stores again as 42.
            result.setCurrentCallLength(Long.valueOf(bt[6].substring(18)) * 1000);
            result.setTimeWhenCallWasInitiated(Long.valueOf(bt[7].substring(25)));
            result.setMutePressed(bt[9].substring(14).equals("true"));
            result.setTimeAtHangup(Long.valueOf(bt[10].substring(13)));
            result.setFormattedNumber(bt[11].substring(17, bt[11].length() - 1));
        } catch (Exception e) {
            ClogLogger.logDebug(TAG, "fromString: " + e);
        }
        ClogLogger.logDebug(TAG, " After: " + result.toString());
        return result;
    }

    /**
     * Loads every field from the preferences file, using defaults when nothing is stored: idle
     * state, empty number, zero call length and times, and false flags.
     */
    public PhoneState(final Context context) {
        ClogLogger.logDebug(TAG, "new Phone state ... reading from shared preferences first ...");

        preferences = context.getSharedPreferences("PhoneState", Context.MODE_PRIVATE);

        incomingCall = preferences.getBoolean("mIsIncoming", false);
        // Writes false for "blocked" before reading it back, so blocked always starts false
        // whatever was stored. apply updates the in-memory preferences at once, so the read
        // already sees false.
        preferences.edit().putBoolean("blocked", false).apply();
        blocked = preferences.getBoolean("blocked", false);
        phoneState = preferences.getInt("mPhoneState", TelephonyManager.CALL_STATE_IDLE);
        phoneNumber = preferences.getString("phoneNumber", "");
        // Falls back to the raw number when no formatted number was saved.
        formattedNumber = preferences.getString("formattedNumber", phoneNumber);
        lastCallSuccessful = preferences.getBoolean("mIsTheLastCallSuccessful", false);
        currentCallLength = preferences.getLong("mLastCallLength", 0);
        timeWhenCallWasInitiated = preferences.getLong("mTimeWhenCallWasInitiated", 0);
        previousCallInitiatedTime = preferences.getLong("mPreviousTimeWhenCallWasInitiated", timeWhenCallWasInitiated);
        mutePressed = preferences.getBoolean("isMutePressed", mutePressed);
        timeAtHangup = preferences.getLong("timeAtHangup", timeAtHangup);
        phoneStateTime = preferences.getLong("phoneStateTime", phoneStateTime);
    }

    /**
     * Calls the new listener once right away, so it sees the current state without waiting for a
     * change.
     */
    public void setStateListener(final StateListener stateListener) {
        this.stateListener = stateListener;
        notifyListener();
    }


    public void setNumberSet(boolean set) {
        this.numberSet = set;
        notifyListener();
    }

    public boolean isNumberSet() {
        return this.numberSet;
    }

    public synchronized boolean isLastCallSuccessful() {
        return lastCallSuccessful;
    }

    public synchronized void setLastCallSuccessful(boolean lastCallSuccessful) {
        this.lastCallSuccessful = lastCallSuccessful;
        saveToPreferences("mIsTheLastCallSuccessful", lastCallSuccessful);
        notifyListener();
    }

    public boolean isMutePressed() {
        return mutePressed;
    }

    public void setMutePressed(boolean mutePressed) {
        this.mutePressed = mutePressed;
        saveToPreferences("isMutePressed", mutePressed);
        notifyListener();
    }

    public long getCurrentCallLength() {
        ClogLogger.logDebug(TAG, "getCurrentCallLength: " + currentCallLength);
        return currentCallLength;
    }

    /**
     * Takes the length in milliseconds and stores it in seconds
     */
    public void setCurrentCallLength(long currentCallLength) {
        // Integer division drops the remainder, and anything under 1000 ms becomes 0. For example,
        // 2500 becomes 2 and 999 becomes 0.
        long inSeconds = 0;
        if (currentCallLength >= 1000) {
            inSeconds = currentCallLength/1000;
        }
        ClogLogger.logDebug(TAG, "setCurrentCallLength: " + currentCallLength + ", in seconds " + inSeconds);
        this.currentCallLength = inSeconds;
        saveToPreferences("mLastCallLength", inSeconds);
        notifyListener();
    }

    public boolean isIncomingCall() {
        return incomingCall;
    }

    public void setIncomingCall(boolean mIsIncoming) {
        ClogLogger.logDebug(TAG, "setIncomingCall()     mIsIncoming = " + mIsIncoming);
        this.incomingCall = mIsIncoming;
        saveToPreferences("mIsIncoming", mIsIncoming);
        notifyListener();
    }

    public int getPhoneState() {
        return phoneState;
    }

    public long getPhoneStateTime() {
        return phoneStateTime;
    }

    public void setPhoneState(int mPhoneState) {
        // The state is persisted on every call, but the change time and the PhoneStateCallbacks
        // are touched only when the value differs. For example, IDLE then RINGING notifies the
        // callbacks, while a second RINGING does not; the StateListener is notified either way.
        saveToPreferences("mPhoneState", mPhoneState);
        if(this.phoneState != mPhoneState) {
            long currTime = System.currentTimeMillis();
            phoneStateTime = currTime;
            saveToPreferences("phoneStateTime", currTime);
            this.phoneState = mPhoneState;
            for (PhoneStateCallback listener : (List<PhoneStateCallback>) phoneStateListeners) {
                ClogLogger.logDebug(TAG, "setPhoneState: notify");
                listener.onPhoneStateChanged(mPhoneState);
            }
        }
        notifyListener();
    }

    /**
     * Reports the current state to the callback at once, then registers it for later changes until
     * setTimeAtHangup clears the list.
     */
    public void addPhoneStateListener(PhoneStateCallback callback) {
        callback.onPhoneStateChanged(phoneState);
        phoneStateListeners.add(callback);
    }

    public long getTimeWhenCallWasInitiated() {
        return timeWhenCallWasInitiated;
    }

    public void setTimeWhenCallWasInitiated(long mTimeWhenCallWasInitiated) {
        ClogLogger.logDebug(TAG, "setTimeWhenCallWasInitiated()    mTimeWhenCallWasInitiated = " + mTimeWhenCallWasInitiated);
        // Moves the old initiation time into the previous slot before overwriting it, so each call
        // keeps the timestamp of the one before.
        this.previousCallInitiatedTime = this.timeWhenCallWasInitiated;
        this.timeWhenCallWasInitiated = mTimeWhenCallWasInitiated;
        saveToPreferences("mTimeWhenCallWasInitiated", mTimeWhenCallWasInitiated);
        saveToPreferences("mPreviousTimeWhenCallWasInitiated", previousCallInitiatedTime);
        notifyListener();
    }

    public String getPhoneNumber() {
        // Reads the persisted value rather than the field; setPhoneNumber writes both, so they
        // agree after it runs.
        return preferences.getString("phoneNumber", "");
    }

    /**
     * Runs the callback at once when a number is already known. Otherwise it is kept, replacing
     * any earlier pending one, until setPhoneNumber supplies a non-empty number.
     */
    public void whenPhoneReady(Calldorado.OnPhoneReadyCallback callBack) {
        if (phoneNumber != null && phoneNumber.length() > 0) {
            callBack.onPhoneReady(phoneNumber);
            phoneReadyCallback = null;
        } else {
            this.phoneReadyCallback = callBack;
        }
        notifyListener();
    }

    public void setPhoneNumber(String number) {
        ClogLogger.logDebug(TAG, "setPhoneNumber()    number = " + number);
        // null becomes "" and the number is trimmed, so a whitespace-only number counts as empty
        // and does not fire the pending callback.
        if (number == null) {
            number = "";
        }
        this.phoneNumber = number.trim();
        // The pending callback fires once and is then cleared, so a later number does not trigger
        // it again.
        if (phoneReadyCallback != null && !phoneNumber.isEmpty()) {
            phoneReadyCallback.onPhoneReady(phoneNumber);
            phoneReadyCallback = null;
        }
        saveToPreferences("phoneNumber", phoneNumber);
        notifyListener();
    }

    public void setTimeAtHangup(long time) {
        this.timeAtHangup = time;
        saveToPreferences("timeAtHangup", time);
        // Clearing the list here ends every registration made through addPhoneStateListener.
        phoneStateListeners.clear();
        notifyListener();
    }

    public long getTimeAtHangup() {
        return this.timeAtHangup;
    }

    public void setFormattedNumber(String fNumber) {
        ClogLogger.logDebug(TAG, "setFormattedNumber()     fNumber = " + fNumber);
        // TextUtils.isEmpty treats null as empty, so null is stored as "".
        if (TextUtils.isEmpty(fNumber)) {
            fNumber = "";
        }
        this.formattedNumber = fNumber;
        saveToPreferences("formattedNumber", fNumber);
        notifyListener();
    }

    public String getFormattedNumber() {
        return this.formattedNumber;
    }

    public interface StateListener {

        /**
         * The method to be called every time the phone state has changed.
         *
         * @param state : {@link PhoneState} the phone state
         */
        void onStateChanged(PhoneState state);
    }

    public interface PhoneStateCallback {

        /**
         * Called on a phone state change
         */
        void onPhoneStateChanged(int callStateIdle);
    }

}
