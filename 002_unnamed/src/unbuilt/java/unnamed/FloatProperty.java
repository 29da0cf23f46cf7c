/*
 * A Property for Float values whose untyped set casts to Float and hands the value to the
 * subclass's setFloatValue.
 */
package unnamed;

import com.calldorado.ui.wic.animation.Property;

public abstract class FloatProperty extends Property {
    public FloatProperty(String str) {
        super(Float.class, str);
    }

    public abstract void setFloatValue(Object obj, float f);

    public final void set(Object obj, Float f) {
        setFloatValue(obj, f);
    }

    @Override
    public void set(Object obj, Object obj2) {
        set(obj, (Float) obj2);
    }
}
