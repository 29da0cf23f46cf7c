/*
 * Callback contract reporting success, failure with an integer code, and completion.
 */
package unnamed;

public interface ReportListener {
    void onSuccess();

    void onError(int i);

    void onComplete();
}
