/*
 * A process-wide singleton holding one flag. getInstance is synchronized so only one instance is
 * made; the flag lives only in memory, so it is false again in each new process.
 */
package unnamed;

import android.content.Context;

/**
 * Carries out the chosen block method for the current call. "enabled" marks that a call is to be
 * blocked by the phone-state flow rather than answered by the call-screening service.
 */
public class BlockMethodHelper {
    private static BlockMethodHelper instance;
    private boolean enabled;

    private BlockMethodHelper(Context context) {
    }

    public static synchronized BlockMethodHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BlockMethodHelper(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
