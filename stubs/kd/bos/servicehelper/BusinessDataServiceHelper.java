// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Loads from the in-memory store. Records
 * come whole, whatever properties are asked for.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityNumber, String selectProperties, QFilter[] filters) {
        return InMemoryStore.find(entityNumber, filters).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object pk, String entityNumber) {
        return InMemoryStore.get(entityNumber, pk);
    }

    public static DynamicObject loadSingle(String entityNumber, String selectProperties, QFilter[] filters) {
        return InMemoryStore.find(entityNumber, filters).findFirst().orElse(null);
    }
}
