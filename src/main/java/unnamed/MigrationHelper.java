/*
 * Records in its own preference file that the check has run, and reports whether the old
 * preference file holds any entries.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Decides once per install whether the values of the old (cdo7) preference files are copied into
 * the configs.
 */
public class MigrationHelper {

    /**
     * True on the first call when the old "cdo_preferences" file holds values; false afterwards.
     */
    public static boolean migrateFromCdo7(Context context) {
        SharedPreferences state = context.getSharedPreferences("cdo_migration", Context.MODE_PRIVATE);
        if (state.getBoolean("cdo7Migrated", false)) {
            return false;
        }
        // The flag is written before the old file is read, so even a false result is final:
        // entries that reach the old file later are never reported.
        state.edit().putBoolean("cdo7Migrated", true).apply();
        return !context.getSharedPreferences("cdo_preferences", Context.MODE_PRIVATE).getAll().isEmpty();
    }
}
