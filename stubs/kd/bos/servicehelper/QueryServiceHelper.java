// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.servicehelper;

import kd.bos.orm.query.QFilter;

/**
 * Queries on the in-memory store.
 */
public class QueryServiceHelper {

    public static boolean exists(String entityNumber, QFilter[] filters) {
        return InMemoryStore.find(entityNumber, filters).findAny().isPresent();
    }
}
