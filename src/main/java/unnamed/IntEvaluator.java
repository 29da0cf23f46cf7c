/*
 * Interpolates integers linearly and truncates toward zero, so fraction 0.5 from 0 to 5 gives 2.
 */
package unnamed;

import android.animation.TypeEvaluator;

public class IntEvaluator implements TypeEvaluator<Integer> {
    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int startInt = startValue;
        return (int) (startInt + fraction * (endValue - startInt));
    }
}
