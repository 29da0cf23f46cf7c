/*
 * Holds client-side settings for call screens and interstitial ads as counters, colours, flags and
 * strings in instance fields. Each counter and colour setter stores the value in its field and
 * passes it with a string key to saveSetting, and the matching getter returns the field. Every
 * accessor also moves a static pair of ints, callSequence and counterB, and branches on their
 * parity. Because the pair is static, every instance and the static helpers share it. Static
 * helpers build a byte table and turn encoded bytes or characters into strings, using and moving
 * the same pair.
 */
package com.calldorado.android;

import com.calldorado.data.ConfigSnapshot;
import java.util.Date;

public class ClientConfig {

    private static final String logTag = ClientConfig.class.getSimpleName();
    private int cfgWindowMode = 1;
    private int cfgWindowLastWicLocationOnLockedScreen = -1;
    private int cfgWindowLastWicLocation = 0;
    private int cardType = 0;
    private String callCounterData = "";
    private String userLogo = "";

    private ConfigSnapshot adConfig2 = null;
    private Date configTime;
    private boolean treatmentLoaded = false;
    private boolean firstTimeWic = true;
    private boolean backFromAppSettings = false;
    private boolean bgColorEnabled = false;
    private boolean billingChecked = false;
    private boolean cacheEnabled = true;
    /**
     * Neither colour field has an initializer, so both read as 0 until their setters run.
     */
    private int wicTextAndIconColor;
    private int wicBgColor;
    private long webTiming = 0;
    private boolean firstTimeDialogShown = false;
    private int smsPermissionStatus = -1;
    private int optInPage = 0;
    private boolean onAdLeftApplication = true;
    private String lastSmsMessageSent = "";
    private boolean guideListAlreadyCreated = false;
    private boolean favoriteTimeout = false;
    /**
     * These counters also start at 0 and change only through their setters, which persist each new
     * value under its own key.
     */
    private int totalAftercallCounter;
    private int interstitialControllerRequestCounter;
    private int interstitialDFPRequestCounter;
    private int interstitialSuccess;
    private int interstitialFailed;
    private int loadscreenStarted;
    private int timeouts;
    private int interstitialsShown = 0;

    /**
     * The field is read between two updates of counterB, and neither update uses the returned
     * value.
     */
    public final int getAftercallCounter() {
        counterB = (callSequence + 87) % 128;
        int counter = totalAftercallCounter;
        counterB = (callSequence + 13) % 128;
        return counter;
    }

    public final void setAftercallCounter(int counter) {
        counterB = (callSequence + 49) % 128;
        totalAftercallCounter = counter;
        // This key matches the field name, but the setters below add a total prefix:
        // interstitialFailed is saved as totalInterstitialFailed.
        saveSetting("totalAftercallCounter", counter);
        counterB = (callSequence + 87) % 128;
    }

    public final int getInterstitialControllerRequestCounter() {
        callSequence = (counterB + 83) % 128;
        int counter = interstitialControllerRequestCounter;
        counterB = (callSequence + 121) % 128;
        // counterB is odd here, so the branch is skipped and the stored value is returned.
        if (counterB % 2 == 0) {
            ((Object) null).hashCode();
        }
        return counter;
    }

    public final void setInterstitialControllerRequestCounter(int counter) {
        counterB = (callSequence + 49) % 128;
        interstitialControllerRequestCounter = counter;
        saveSetting("totalInterstitialControllerRequestCounter", counter);
        callSequence = (counterB + 75) % 128;
    }

    public final int getInterstitialDfpRequestCounter() {
        counterB = (callSequence + 21) % 128;
        int counter = interstitialDFPRequestCounter;
        counterB = (callSequence + 75) % 128;
        if (counterB % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return counter;
    }

    public final void setInterstitialDfpRequestCounter(int counter) {
        // callSequence is derived from counterB before the write, so its parity follows counterB's
        // rather than its own earlier value.
        callSequence = (counterB + 79) % 128;
        interstitialDFPRequestCounter = counter;
        saveSetting("totalInterstitialDFPRequestCounter", counter);
        if (callSequence % 2 != 0) {
            int quotient = 40 / 0;
        }
    }

    //interstitial counters
    public final int getInterstitialSuccess() {
        callSequence = (counterB + 17) % 128;
        int counter = interstitialSuccess;
        callSequence = (counterB + 43) % 128;
        if (callSequence % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return counter;
    }

    public final void setInterstitialSuccess(int counter) {
        callSequence = (counterB + 69) % 128;
        interstitialSuccess = counter;
        saveSetting("totalInterstitialSuccess", counter);
        if (callSequence % 2 != 0) {
            ((Object) null).hashCode();
        }
    }

    /**
     * Unlike most getters, this one has no parity check. It moves counterB and then callSequence
     * around the read.
     */
    public final int getInterstitialFailed() {
        counterB = (callSequence + 73) % 128;
        int counter = interstitialFailed;
        callSequence = (counterB + 123) % 128;
        return counter;
    }

    public final void setInterstitialFailed(int counter) {
        counterB = (callSequence + 103) % 128;
        interstitialFailed = counter;
        saveSetting("totalInterstitialFailed", counter);
        if (counterB % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        // Setters like this move both members of the pair, counterB first and then callSequence
        // from it.
        callSequence = (counterB + 33) % 128;
        if (callSequence % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public final int getLoadscreenStarted() {
        counterB = (callSequence + 51) % 128;
        int counter = loadscreenStarted;
        if (counterB % 2 == 0) {
            ((Object) null).hashCode();
        }
        return counter;
    }

    public final void setLoadscreenStarted(int counter) {
        callSequence = (counterB + 105) % 128;
        loadscreenStarted = counter;
        saveSetting("totalLoadscreenStarted", counter);
        if (callSequence % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        counterB = (callSequence + 77) % 128;
        if (counterB % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    public final int getTimeouts() {
        counterB = (callSequence + 51) % 128;
        int counter = timeouts;
        callSequence = (counterB + 27) % 128;
        return counter;
    }

    public final void setTimeouts(int counter) {
        callSequence = (counterB + 119) % 128;
        timeouts = counter;
        saveSetting("totalTimeouts", counter);
        callSequence = (counterB + 29) % 128;
        if (callSequence % 2 != 0) {
            int quotient = 45 / 0;
        }
    }

    public final int getInterstitialsShown() {
        counterB = (callSequence + 99) % 128;
        int counter = interstitialsShown;
        callSequence = (counterB + 9) % 128;
        if (callSequence % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return counter;
    }

    public final void setInterstitialsShown(int counter) {
        callSequence = (counterB + 83) % 128;
        interstitialsShown = counter;
        saveSetting("totalInterstitialsShown", counter);
        if (callSequence % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        counterB = (callSequence + 121) % 128;
        if (counterB % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    // ### WIC color ###

    public final int getWicTextAndIconColor() {
        // Colour getters return the stored int with no conversion or default, so an unset colour
        // reads as 0.
        callSequence = (counterB + 45) % 128;
        int color = wicTextAndIconColor;
        callSequence = (counterB + 29) % 128;
        if (callSequence % 2 != 0) {
            ((Object) null).hashCode();
        }
        return color;
    }

    public final void setWicTextAndIconColor(int color) {
        counterB = (callSequence + 65) % 128;
        wicTextAndIconColor = color;
        // The field is assigned before saveSetting is called, so both hold the same int.
        saveSetting("wicTextAndIconColor", color);
        if (counterB % 2 == 0) {
            ((Object) null).hashCode();
        }
    }

    // ##WIC bg color##

    public final int getWicBgColor() {
        callSequence = (counterB + 17) % 128;
        int color = wicBgColor;
        if (callSequence % 2 != 0) {
            ((Object) null).hashCode();
        }
        return color;
    }

    public final void setWicBgColor(int color) {
        counterB = (callSequence + 115) % 128;
        wicBgColor = color;
        saveSetting("wicBgColor", color);
        if (counterB % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    // branch state that the methods of this class update and switch on
    private static int callSequence = 0;
    /**
     * Every update sets one of the pair to the other plus a constant, modulo 128. callSequence
     * starts at zero and counterB at one, so they stay within 0..127 and the sums never overflow.
     * callSequence stays even and counterB odd, so no parity check raises an exception. For
     * example, callSequence 100 plus 87 gives 187, stored as 59.
     */
    private static int counterB = 1;

    /**
     * Filled by initTable. decodeString reads it and takes a different first step when it is still
     * null.
     */
    private static byte[] byteTable;
    /**
     * Set by initTable to 100 or 60, depending on the parity of callSequence at that moment.
     */
    private static int initCounterA;
    /**
     * decodeText adds or subtracts this for each character. Nothing here assigns it, so it stays
     * 0.
     */
    private static int charOffset;

    /**
     * Produces 23 - 9 * byteCount bytes, so byteCount 1 gives 14 bytes. The first byte is 103 - 6
     * * key. Each later byte is the previous byte plus the table entry at the current index minus
     * 8. The index starts at 22 * encLen + 4 and grows by one per byte.
     */
    private static String decodeString(byte encLen, byte key, short byteCount) {
        int decByte = 103 - 6 * key;
        int maxLen = 23 - 9 * byteCount;
        byte[] table = byteTable;
        int idx = 22 * encLen + 4;
        int counter = -1;
        byte[] out = new byte[maxLen];
        maxLen--;
        int base = 0;
        int delta = 0;
        boolean emit;
        // With a null table, the first byte is the start value plus the incremented index minus 8,
        // not the start value itself.
        if (table == null) {
            counterB = (callSequence + 123) % 128;
            base = decByte;
            delta = idx;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                counter++;
                out[counter] = (byte) decByte;
                // maxLen was decremented to the last valid index, so this fires exactly when out
                // is full and the loop never writes past it.
                if (counter == maxLen) {
                    // This String constructor uses 0 as every char's high byte, so each signed
                    // byte becomes one char from 0 to 255.
                    return new String(out, 0);
                }
                base = decByte;
                delta = table[idx];
                emit = false;
                continue;
            }
            idx++;
            decByte = base + delta - 8;
            callSequence = (counterB + 31) % 128;
            emit = true;
        }
    }

    private static void initTable() {
        callSequence = (counterB + 21) % 128;
        // decodeString reads these entries as signed deltas, starting at an index derived from its
        // encLen argument.
        byteTable = new byte[]{73, 34, 110, 97, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7,
                14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
        // counterB is odd, so counterB + 21 is even and this selects 100.
        initCounterA = callSequence % 2 == 0 ? 100 : 60;
        callSequence = (counterB + 73) % 128;
    }

    private static String decodeText(String s) {
        callSequence = (counterB + 49) % 128;
        // Only the first 21 chars of s are used. A shorter s throws ArrayIndexOutOfBoundsException
        // at its first missing index.
        char[] charStr = s.toCharArray();
        char[] resultStr = new char[21];
        int iteration = 0;
        callSequence = (counterB + 35) % 128;
        // callSequence was just made even, so each pass sets counterB odd and takes the lower
        // path, handling one index at a time.
        while (iteration < 21) {
            counterB = (callSequence + 121) % 128;
            if (counterB % 2 == 0) {
                resultStr[iteration] = (char) (84 * charStr[iteration]);
                resultStr[iteration] += charOffset;
                iteration += 101;
                continue;
            }
            // Each char becomes 118 plus the input char minus charOffset. For example, an input
            // char of 10 with charOffset 0 gives 128.
            resultStr[iteration] = (char) (118 + charStr[iteration]);
            resultStr[iteration] -= charOffset;
            iteration++;
        }
        char[] tempArr = new char[21];
        // These three copies rotate the 21 chars right by five. The last five move to indexes 0 to
        // 4 and the first 16 move to 5 to 20, so index 16 lands at 0 and index 0 lands at 5.
        System.arraycopy(resultStr, 0, tempArr, 0, 21);
        System.arraycopy(tempArr, 0, resultStr, 5, 16);
        System.arraycopy(tempArr, 16, resultStr, 0, 5);
        char[] sampleArr = new char[21];
        iteration = 0;
        // counterB stays odd here too, so sampleArr receives resultStr in reverse order: index 0
        // takes index 20, and index 20 takes index 0.
        while (iteration < 21) {
            counterB = (callSequence + 33) % 128;
            if (counterB % 2 == 0) {
                sampleArr[iteration] = resultStr[(111 + iteration) % 1];
                iteration += 51;
            } else {
                sampleArr[iteration] = resultStr[21 - iteration - 1];
                iteration++;
            }
        }
        // The result always has exactly 21 chars, whatever length s has beyond 21.
        return new String(sampleArr);
    }

}
