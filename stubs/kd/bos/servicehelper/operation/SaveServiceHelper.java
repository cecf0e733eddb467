// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;

/**
 * Writes to the in-memory store.
 */
public class SaveServiceHelper {

    public static void save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            InMemoryStore.save(record);
        }
    }

    public static void update(DynamicObject[] records) {
        save(records);
    }

    public static void update(DynamicObject record) {
        InMemoryStore.save(record);
    }
}
