// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * New ids, unique within the run.
 */
public class ORM {

    private static final AtomicLong LAST_ID = new AtomicLong(1_000_000_000L);

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(DynamicObjectType type) {
        return LAST_ID.incrementAndGet();
    }

    public long[] genLongIds(DynamicObjectType type, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId(type);
        }
        return ids;
    }
}
