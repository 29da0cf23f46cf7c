/*
 * Lets Android property animations step between Integer values by linear interpolation.
 */
package unnamed;

import android.animation.TypeEvaluator;

/**
 * This evaluator can be used to perform type interpolation between integer values.
 */
public class IntegerEvaluator implements TypeEvaluator {

    /**
     * This function returns the result of linearly interpolating the start and end values, with
     * <code>fraction</code> representing the proportion between the start and end values. The
     * calculation is a simple parametric calculation: {@code result = x0 + t * (x1 - x0)},
     * where {@code x0} is {@code startValue}, {@code x1} is {@code endValue},
     * and {@code t} is {@code fraction}.
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start value.
     * @param endValue   The end value.
     * @return A linear interpolation between the start and end values, given the
     * <code>fraction</code> parameter.
     */
    public Integer interpolate(float fraction, Integer startValue, Integer endValue) {
        // Unboxing throws NullPointerException if either bound is null.
        int startInt = startValue;
        // The cast truncates toward zero. For example, fraction 0.5 from 0 to 5 gives 2.5,
        // returned as 2, and from 0 to -5 gives -2.5, returned as -2.
        return (int) (startInt + fraction * (endValue - startInt));
    }

    /**
     * Raw TypeEvaluator entry point. Both values must be Integer, or the cast throws
     * ClassCastException.
     */
    @Override public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (Integer) startValue, (Integer) endValue);
    }
}
