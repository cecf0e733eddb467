// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.dataentity.entity;

/**
 * A multi-language text, kept here in one
 * language.
 */
public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    /**
     * @return the text, null when empty
     */
    public String getLocaleValue() {
        return value == null || value.isEmpty() ? null : value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
