package unnamed;

import android.util.Property;

/**
 * A Property holding <code>Integer</code> values; {@link #set(Object, Integer)} passes
 * the unboxed value on to {@link #applyIntValue(Object, int)}.
 */
public abstract class IntProperty extends Property {
    /**
     * Instantiates a new IntProperty with the specified name.
     *
     * @param name the name
     */
    public IntProperty(String name) {
        super(Integer.class, name);
    }


    /**
     * Apply int value.
     *
     * @param targetObject the target object
     * @param value        the value
     */
    public abstract void applyIntValue(Object targetObject, int value);

    /**
     * Unboxes the value, so a null Integer throws NullPointerException here.
     */
    public final void set(Object object, Integer value) {
        applyIntValue(object, value.intValue());
    }

    /**
     * Generic entry point. A value that is not an Integer fails the cast with ClassCastException.
     */
    @Override
    public void set(Object object, Object value) {
        set(object, (Integer) value);
    }
}
