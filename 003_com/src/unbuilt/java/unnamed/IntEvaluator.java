/*
 * Linearly interpolates between two integers and truncates toward zero, so 0 to 10 at fraction
 * 0.25 gives 2.5, then 2.
 */
package unnamed;

import com.calldorado.ui.wic.animation.TypeEvaluator;

public class IntEvaluator implements TypeEvaluator<Integer> {

  @Override public Integer evaluate(float v, Integer startValue, Integer endValue) {
    return (int) (startValue + v * (endValue - startValue));
  }
}
