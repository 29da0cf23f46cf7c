/*
 * Adapts android.util.Property to a primitive float setter: the generic set casts its argument to
 * Float and unboxes it into the abstract setValue(Object, float) that subclasses implement.
 */
package unnamed;

import android.util.Property;

public abstract class FloatProperty extends Property {
    public FloatProperty(String name) {
        super(Float.class, name);
    }

    public abstract void setValue(Object object, float value);

    public final void setValue(Object object, Float value) {
        setValue(object, value.floatValue());
    }

    @Override
    public void set(Object object, Object value) {
        // A null value throws NullPointerException when unboxed, and a non-Float value throws
        // ClassCastException.
        setValue(object, (Float) value);
    }
}
