package kd.bos.orm.util;

import java.util.Collection;

/**
 * Stand-in for the host platform, which cannot be had: collection checks.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
