/*
 * Fixed sizes for code-built dialogs, returned as plain ints with no unit conversion, so turning
 * them into pixels is left to the caller.
 */
package unnamed;

/**
 * Sizes of the dialogs built in code: paddings in dp, text sizes in sp.
 */
public class DimensionConfig {
    public static int getEdgePaddingDp() {
        return 20;
    }

    public static int getVerticalPaddingDp() {
        return 10;
    }

    public static int getTitleTextSize() {
        return 18;
    }

    public static int getSmallTextSize() {
        return 14;
    }
}
