// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * The one in-memory store of the run. It
 * keeps copies whose references hold only the referenced id, and hands out copies whose
 * references are the referenced stored records, so changes reach it only through save.
 */
public class InMemoryStore {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();

    /**
     * @return the stored records of an entity by id
     */
    public static Map<Object, DynamicObject> table(String entityNumber) {
        return TABLES.computeIfAbsent(entityNumber, k -> new LinkedHashMap<>());
    }

    /**
     * Inserts or replaces the record, giving it a new id when it has none.
     */
    public static void save(DynamicObject record) {
        if ((Long) record.getPkValue() == 0L) {
            record.set("id", ORM.create().genLongId(record.getDynamicObjectType()));
        }
        table(record.getDynamicObjectType().getName()).put(record.getPkValue(), copy(record, false));
    }

    /**
     * @return copies of the stored records that meet every filter, each made when it is read
     */
    public static Stream<DynamicObject> find(String entityNumber, QFilter[] filters) {
        return table(entityNumber).values().stream()
                .filter(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)))
                .map(record -> copy(record, true));
    }

    /**
     * @return a copy of the stored record, null when there is none
     */
    public static DynamicObject get(String entityNumber, Object pk) {
        DynamicObject record = table(entityNumber).get(pk);
        return record == null ? null : copy(record, true);
    }

    private static DynamicObject copy(DynamicObject source, boolean resolve) {
        DynamicObjectType type = source.getDynamicObjectType();
        DynamicObject target = new DynamicObject(type);
        for (Map.Entry<String, Object> property : type.getProperties().entrySet()) {
            String key = property.getKey();
            Object value = source.get(key);
            if (property.getValue() instanceof DynamicObjectType) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(key);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row, resolve));
                }
            } else if (value instanceof DynamicObject) {
                String entityNumber = (String) property.getValue();
                Object pk = ((DynamicObject) value).getPkValue();
                DynamicObject referenced = resolve ? get(entityNumber, pk) : null;
                if (referenced == null) {
                    referenced = new DynamicObject(EntityMetadataCache.getDataEntityType(entityNumber));
                    referenced.set("id", pk);
                }
                target.set(key, referenced);
            } else {
                target.set(key, value);
            }
        }
        return target;
    }
}
