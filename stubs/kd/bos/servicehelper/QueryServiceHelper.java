package kd.bos.servicehelper;

import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform, which cannot be had: queries on the in-memory store.
 */
public class QueryServiceHelper {

    public static boolean exists(String entityNumber, QFilter[] filters) {
        return !InMemoryStore.find(entityNumber, filters).isEmpty();
    }
}
