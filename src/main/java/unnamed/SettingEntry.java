/*
 * Mutable holder for a key, a value and an enabled flag with plain accessors; the value starts as
 * an empty string rather than null, the key as null and the flag as false.
 */
package unnamed;

public class SettingEntry {
    private String key;
    private String value = "";
    private boolean enabled;

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
