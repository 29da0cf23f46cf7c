/*
 * Decides, from the features config, whether an incoming call should be blocked and, if so,
 * triggers the configured block action. blockCall stores the caller's controller in a static field
 * and refreshes the static device-country prefix through updateNumberPrefix. It then runs the
 * hidden-number check, the international check, and finally either the whitelist/contact checks or
 * the blacklist check, in that order. None of these returns after blocking, so one call can
 * trigger applyBlockAction more than once. Whitelist lookups use getCleanPhoneNumber to strip a
 * leading country code.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.blocking.BlockDbHandler;
import com.calldorado.configs.Configs;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Contact;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.constants.PhoneCountryCodeHolder;

import java.util.ArrayList;
import java.util.Map;

public abstract class BlockCallHandler {
    private static final String TAG = "KHu";
    /**
     * Dialing prefix for the device's country, rewritten on every blockCall and used as the
     * own-country prefix or fallback prefix by the later checks.
     */
    private static String numberPrefix;
    /**
     * Set at the start of each blockCall so applyBlockAction can reach it; only the hang-up path
     * marks it active.
     */
    private static BlockCallController callController;

    public static void blockCall(Context context, BlockCallController blockCallController, String incomingNumber) {
        callController = blockCallController;
        // Reset before any check, so the controller ends active only if a hang-up block is applied
        // during this call, and stays inactive when blocking is disabled and the method returns
        // next.
        callController.setActive(false);
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        if (configs.getFeaturesConfig().isBlockingDisabled()) {
            return;
        }

        boolean blockHidden            = configs.getFeaturesConfig().isBlockHidden();
        boolean blockInternationals    = configs.getFeaturesConfig().isBlockInternationals();
        String  blockMethod            = configs.getFeaturesConfig().getBlockMethod();

        ClogLogger.debug(TAG, "CDO Blocking activated  "
                + "-number: " + incomingNumber
                + ",    blockHidden: " + blockHidden
                + ",    blockInternationals: " + blockInternationals
                + ",     blockMethod: " + blockMethod);

        // Must run before the international and list checks, which read the static prefix it sets.
        updateNumberPrefix(context);

        if (blockHidden) {
            ClogLogger.debug(TAG, "BLOCK Hidden 1");
            if (TelephonyUtil.isHiddenPhone(incomingNumber)) {
                ClogLogger.debug(TAG, "BLOCK Hidden 2");
                // Any blockMethod other than exactly "HangUp", including null, selects the dismiss
                // path; no return follows, so the checks below still run for this number.
                applyBlockAction(context, "HangUp".equals(blockMethod));
            }
        }

        // A null number can only be blocked by the hidden-number check above; every later check
        // dereferences it.
        if (incomingNumber == null) {
            return;
        }

        if (blockInternationals) {

            boolean shouldBlock = true;
            // For prefix "44" the candidates are "44", "+44" and "0044".
            ArrayList<String> ownCountryPrefixes = buildCountryPrefixes();
            for (String prefix : ownCountryPrefixes) {

                ClogLogger.debug(TAG, "ownCountryPrefix " + prefix + ", number " + incomingNumber);

                // This does not depend on the loop variable, so a number without a leading "+" or
                // "00" clears the flag on the first pass and is never blocked here.
                boolean isNotInternational = !incomingNumber.startsWith("+") && !incomingNumber.startsWith("00");
                boolean hasOwnPrefix = prefix != null && incomingNumber.startsWith(prefix);

                // With prefix "44": "+44 20..." fails on "44" but matches "+44", so it passes; "+1
                // 555..." matches none of the three, so shouldBlock stays true.
                if (isNotInternational || hasOwnPrefix) {
                    shouldBlock = false;
                    break;
                }
            }

            if (shouldBlock) {
                applyBlockAction(context, "HangUp".equals(blockMethod));
                ClogLogger.debug(TAG, "BLOCK International shouldBlock" + shouldBlock);
            }

            ClogLogger.debug(TAG, "BLOCK International");
        }

        boolean blockAllButWhitelistActivated               = configs.getFeaturesConfig().isBlockAllButWhitelistActivated();
        boolean blockAllButContactsAndWhitelistActivated    = configs.getFeaturesConfig().isBlockAllButContactsAndWhitelistActivated();
        boolean whitelistBlockingActivated                  = configs.getFeaturesConfig().isWhitelistBlockingActivated();

        ClogLogger.debug(TAG, "blockAllButWhitelistActivated = " + blockAllButWhitelistActivated
                + ",    blockAllButContactsAndWhitelistActivated = " + blockAllButContactsAndWhitelistActivated
                + ",     whitelistBlockingActivated = " + whitelistBlockingActivated);

        // Exactly one of the four branches below runs, and when both sub settings are on, the
        // contacts-and-whitelist branch wins because it is tested first.
        if (whitelistBlockingActivated) {
            //blockAllButWhitelistActivated and blockAllButContactsAndWhitelistActivated sub settings of whitelistBlockingActivated
            BlockWhitelistDbHandler whiteDbHandler = BlockWhitelistDbHandler.getInstance(context);
            if (blockAllButContactsAndWhitelistActivated) {
                ClogLogger.debug(TAG, "Blocking: "
                        + "Whitelist or contact       numberPrefix = " + numberPrefix
                        + ",     number = " + incomingNumber
                        + ",      cleanNumber = " + getCleanPhoneNumber(incomingNumber));

                // The whitelist lookup gets the number with its country code stripped, which is
                // null for a prefixed number whose code isn't found in the table.
                boolean shouldBlock = whiteDbHandler.shouldBlockWhitelistNumber2(context, numberPrefix, getCleanPhoneNumber(incomingNumber), true);
                if (shouldBlock) {
                    ClogLogger.debug(TAG, "Blocking number not in whitelist, checking for contact");


                    Contact contact = null;
                    // A NullPointerException from splitting or looking up is swallowed and leaves
                    // contact null, so the lookup by the raw number below still runs.
                    try {
                        String noPrefix = TelephonyUtil.splitPhoneNumber(context, incomingNumber)[0];
                        ClogLogger.debug(TAG, "cleanNumber = " + noPrefix);
                        contact = ContactApi.getApi().getContact(context, noPrefix);
                    } catch (NullPointerException e) {

                    }
                    // The second lookup, by the unsplit number, runs only when the first found no
                    // contact with a non-empty name, because || short-circuits; a contact whose
                    // name is null or empty counts as not found.
                    if ((contact != null && contact.getName() != null && !contact.getName().isEmpty())
                            || (((contact = ContactApi.getApi().getContact(context, incomingNumber)) != null) && contact.getName() != null && !contact.getName().isEmpty())) {
                        ClogLogger.debug(TAG, "Not blocking contact");
                    } else {
                        ClogLogger.debug(TAG, "Blocking number not whitelisted and not contact");
                        applyBlockAction(context, "HangUp".equals(blockMethod));
                    }


                } else {
                    ClogLogger.debug(TAG, "Not blocking as number is in whitelist");
                }

            } else if (blockAllButWhitelistActivated) {
                ClogLogger.debug(TAG, "Blocking: "
                        + "Whitelist     numberPrefix = " + numberPrefix
                        + ",     number = " + incomingNumber
                        + ",      cleanNumber = " + getCleanPhoneNumber(incomingNumber));

                boolean shouldBlock = whiteDbHandler.shouldBlockWhitelistNumber2(context, numberPrefix, getCleanPhoneNumber(incomingNumber), true);
                if (shouldBlock) {
                    ClogLogger.debug(TAG, "Blocking number as not whitelisted");
                    applyBlockAction(context, "HangUp".equals(blockMethod));
                }
            } else {
                ClogLogger.debug(TAG, "Blocking: "
                        + "Blacklist with white activated    numberPrefix = " + numberPrefix
                        + ",     number = " + incomingNumber
                        + ",      cleanNumber = " + getCleanPhoneNumber(incomingNumber));

                // Same lookup as the whitelist-only branch but with false as the last argument; a
                // true result blocks the number.
                boolean shouldBlock = whiteDbHandler.shouldBlockWhitelistNumber2(context, numberPrefix, getCleanPhoneNumber(incomingNumber), false);
                if (shouldBlock) {
                    ClogLogger.debug(TAG, "Blocking number as blacklisted in whiteDb");
                    applyBlockAction(context, "HangUp".equals(blockMethod));
                }
            }
        } else {
            //Blacklist
            BlockDbHandler dbHandler = BlockDbHandler.getInstance(context);
            ClogLogger.debug(TAG, "checkForBlockedNumbers: number to block = " + incomingNumber);

            String[] split = Calldorado.getSplitNumber(context, incomingNumber);
            String number = split[0];
            String numberPrefix = split[1];
            // An empty parsed prefix falls back to the device-country prefix; this local variable
            // shadows the static field of the same name.
            if (numberPrefix.isEmpty()) {
                numberPrefix = BlockCallHandler.numberPrefix;
            }

            if (dbHandler.shouldBlockNumber(numberPrefix, number)) {
                ClogLogger.debug(TAG, "Blocking: "
                        + "Number based on DB entry       numberPrefix = " + numberPrefix
                        + ",     number = " + number
                        + ",      cleanNumber = " + getCleanPhoneNumber(incomingNumber));

                applyBlockAction(context, "HangUp".equals(blockMethod));
            }
        }
    }

    /**
     * Applies the block for the current call; callController must already have been set by
     * blockCall.
     */
    private static void applyBlockAction(Context context, boolean isHangup) {
        ClogLogger.debug(TAG, "Blocking,     blockTypeHangup=" + isHangup);

        BlockMethodHelper blockMethodHelper = BlockMethodHelper.getInstance(context);

        if (isHangup) {

            CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setHangupBlocking(true);
            // The result is only logged; the controller is set active whatever it returns.
            boolean hangupTest = blockMethodHelper.determineBlockMethod();

            ClogLogger.debug(TAG, "determineBlockMethod()    test hangup = " + hangupTest);

            callController.setActive(true);
        } else {
            // Turns on the Dismissed Calls setting, which SettingsManager saves at once, before
            // enabling the block method.
            CalldoradoApplication.getInstance(context).getSettingsManager().setDismissedCallsEnabled(true);
            blockMethodHelper.setBlockMethodEnabled(true);
        }
    }

    /**
     * Picks the country from the network's ISO code, then from the default locale, then "US", and
     * stores that country's dialing prefix in the static field.
     */
    private static void updateNumberPrefix(Context context) {
        String network = null;
        TelephonyManager telephonyManager = ((TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE)));

        if (telephonyManager != null && telephonyManager.getNetworkCountryIso() != null) {
            network = telephonyManager.getNetworkCountryIso().toUpperCase();
        }

        if (network == null) {
            network = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
        }

        if (network == null) {
            network = "US";
        }

        numberPrefix = TelephonyUtil.getPhonePrefix(network.toLowerCase());

        ClogLogger.debug(TAG, "numberPrefix = " + numberPrefix);

    }

    /**
     * Returns the prefix bare, with "+" and with "00", in that order.
     */
    private static ArrayList buildCountryPrefixes() {
        ArrayList<String> ownCountryPrefixes = new ArrayList<>();
        ownCountryPrefixes.add(numberPrefix);
        ownCountryPrefixes.add("+" + numberPrefix);
        ownCountryPrefixes.add("00" + numberPrefix);
        return ownCountryPrefixes;
    }


    /*
     * Strips off the international dialing prefix, i.e. +44 20 1234 5678 -> 20 1234 5678
     */
    private static String getCleanPhoneNumber(String phone) {
        // Null or one-character input returns null, and input not starting with "+", "00" or "("
        // is returned unchanged.
        if (phone != null && phone.length() > 1) {
            if (phone.charAt(0) == '+'
                    || phone.substring(0, 2).equals("00")
                    || phone.charAt(0) == '(') {
                // lookup dialing prefix from country code
                PhoneCountryCodeHolder phoneCountryCode = new PhoneCountryCodeHolder();
                Map<String, Integer> countryCodeTable = phoneCountryCode.getCountryCodeTable();

                // The first table entry whose numeric code matches wins, so when codes share
                // leading digits the table's iteration order decides which one is stripped.
                for (Map.Entry<String, Integer> stringIntegerEntry : countryCodeTable.entrySet()) {
                    String key = ((Map.Entry) stringIntegerEntry).getValue() + "";
                    // The length test keeps the substring in bounds: code "44" needs at least
                    // three characters, as in "+44".
                    if (phone.charAt(0) == '+'
                            && phone.length() > key.length()
                            && phone.substring(1, key.length() + 1).equals(key)) {
                        return phone.substring(key.length() + 1);
                    } else if (phone.substring(0, 2).equals("00")
                            && phone.length() > key.length() + 1
                            && phone.substring(2, key.length() + 2).equals(key)) {
                        // For "0044..." with code "44", everything after the fourth character is
                        // returned.
                        return phone.substring(key.length() + 2);
                    } else if (phone.charAt(0) == '('
                            && phone.contains(")")
                            && phone.length() > phone.indexOf(')')
                            && phone.substring(0, phone.indexOf(')')).contains(key)) {
                        // The code only has to appear somewhere before ")", not at its start;
                        // "(44)2012345678" returns "2012345678".
                        return phone.substring(phone.indexOf(')') + 1);
                    }
                }
            } else {
                return phone;
            }
        }


        ClogLogger.debug(TAG, "getCleanPhoneNo()   phone = " + phone);
        // Reached for null or one-character input and for a prefixed number whose code isn't found
        // in the table.
        return null;
    }
}
