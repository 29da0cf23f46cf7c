/*
 * Callback for changes to a current index and to its min and max range.
 */
package unnamed;

public interface IndexListener {

    void onIndexChanged(int newIndex);

    void onRangeChanged(int min, int max);
}
