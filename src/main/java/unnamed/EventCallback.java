/*
 * Listener notified, with no arguments, when an event occurs and on close.
 */
package unnamed;

public interface EventCallback {
    void onEvent();

    void onClose();
}
