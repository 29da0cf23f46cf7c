/*
 * Static getters return fixed integer spacing and padding values; the code states no unit, and
 * getSmallPadding and getDefaultPadding both return 18.
 */
package unnamed;

public abstract class UiConstants {
    public static int getSmallPadding() {
        return 18;
    }

    public static int getTinySpacing() {
        return 3;
    }

    public static int getMediumSpacing() {
        return 12;
    }

    public static int getLargeSpacing() {
        return 48;
    }


    public static int getXLargeSpacing() {
        return 90;
    }

    public static int getMinimumValue() {
        return 1;
    }

    public static int getDefaultSpacing() {
        return 20;
    }

    public static int getDefaultPadding() {
        return 18;
    }
}
