// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The type of a record, as the schema
 * resource describes it.
 */
public class DynamicObjectType {

    private final String name;
    private final String displayName;
    /**
     * Property name to its kind: a simple type (text, locale, int, long, decimal, boolean, date),
     * the number of a referenced entity, or the DynamicObjectType of an entry.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
