package unnamed;

/**
 * Receives a single selected string value.
 */
public interface StringCallback {
    void onValueSelected(String value);
}
