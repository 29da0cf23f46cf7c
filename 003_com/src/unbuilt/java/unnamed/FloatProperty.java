/*
 * Bridges the generic property setter to a float one: the value is cast to Float, unboxed and
 * handed to the subclass's setFloatValue.
 */
package unnamed;

import com.calldorado.ui.wic.animation.Property;

public abstract class FloatProperty extends Property {
    public final void set(Object object, Float value) {
        this.setFloatValue(object, value);
    }

    public abstract void setFloatValue(Object object, float value);

    public FloatProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public void set(Object object, Object value) {
        set(object, (Float) value);
    }
}
