/*
 * Holds one process-wide reentrant lock and a volatile active flag for callers to share.
 */
package unnamed;

import java.util.concurrent.locks.ReentrantLock;

public abstract class SettingsLock {
    public static final ReentrantLock lock = new ReentrantLock();
    public static volatile boolean active = false;
}
