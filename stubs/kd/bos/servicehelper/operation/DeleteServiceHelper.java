// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.servicehelper.operation;

import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.InMemoryStore;

/**
 * Deletes from the in-memory store.
 */
public class DeleteServiceHelper {

    public static void delete(MainEntityType type, Object[] pks) {
        for (Object pk : pks) {
            InMemoryStore.table(type.getName()).remove(pk);
        }
    }
}
