// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.orm.util;

import java.util.Collection;

/**
 * Collection checks.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
