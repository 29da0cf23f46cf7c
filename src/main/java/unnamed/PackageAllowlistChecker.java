/*
 * Fixed package-name lists, built once in a static initializer, answer whether a given package
 * belongs to a caller-ID group or a recorder group. Caller-ID lookups go through a HashSet copy,
 * while recorder lookups scan the four-element list directly, which gives the same answer. Both
 * checks are exact, case-sensitive string matches, and a null name returns false.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class PackageAllowlistChecker {

    private static final List callerIdPackages;
    private static final List hostAppPackages;
    private static final List recorderPackages;
    private static final Set hostAppPackageSet;
    private static final Set callerIdPackageSet;

    static {
        callerIdPackages = Arrays.asList("com.ciamedia.caller.id", "com.adaffix.publisher.tr.android", "com.ciamedia.arayan.cia.engelle", "com.kim.ariyor.arayan.telefon.engelle");
        hostAppPackages = Arrays.asList("com.sappalodapps.callblocker", "embware.phoneblocker", "com.cia.android", "com.calldorado.cia.glb.android", "com.calldorado.publisher.tr.android", "com.ciamedia.findmultieclipse", "com.ciamedia.finddifferences", "com.ciamedia.demo.calldorado", "com.badharry.speeddialer", "com.calldorado.manhattan");
        recorderPackages = Arrays.asList("com.smsrobot.call.blocker.caller.id.callmaster", "com.smsrobot.callu", "com.smsrobot.callrecorder", "com.smsrobot.call.recorder.callsbox");
        hostAppPackageSet = new HashSet(hostAppPackages);
        callerIdPackageSet = new HashSet(callerIdPackages);
    }

    public static boolean isCallerIdPackage(String packageName) {
        return callerIdPackageSet.contains(packageName);
    }

    public static boolean isRecorderPackage(String packageName) {
        return recorderPackages.contains(packageName);
    }
}
