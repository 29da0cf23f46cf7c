package unnamed;

import android.util.Property;

/**
 * Lets animation code set float values through the generic Property API. Subclasses implement only
 * the primitive setValue.
 */
public abstract class FloatProperty extends Property {
    public FloatProperty(String name) {
        super(Float.class, name);
    }

    public abstract void setValue(Object object, float f);

    public final void setValue(Object obj, Float f) {
        setValue(obj, f.floatValue());
    }

    @Override
    public void set(Object object, Object obj) {
        // A non-Float value throws ClassCastException, and null throws NullPointerException when
        // unboxed.
        setValue(object, (Float) obj);
    }
}
