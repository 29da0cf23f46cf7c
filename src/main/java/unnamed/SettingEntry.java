package unnamed;

/**
 * Key/value pair with an enabled flag. The value starts as an empty string, so it is non-null
 * until null is set; the key starts null.
 */
public class SettingEntry {
    private String key;
    private String value = "";
    private boolean enabled;

    public String getKey() {
        return this.key;
    }

    public void setKey(String str) {
        this.key = str;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String str) {
        this.value = str;
    }
}
