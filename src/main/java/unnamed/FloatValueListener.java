package unnamed;

/**
 * Notifies when the lower or upper value has changed.
 */
public interface FloatValueListener {
    void onLowerChanged(float value);
    void onUpperChanged(float value);
}
