/*
 * Interpolates linearly between two numbers as floats: fraction 0.25 from 10 to 30 gives 15.
 */
package unnamed;

import android.animation.TypeEvaluator;

public class NumberEvaluator implements TypeEvaluator<Number> {

	@Override
	public Float evaluate(float fraction, Number start, Number end) {
		float startFloat = start.floatValue();
		return startFloat + fraction * (end.floatValue() - startFloat);
	}
}
