/*
 * One-method callback that hands a single String result to its implementer.
 */
package unnamed;

public interface StringCallback {
    void onResult(String str);
}
