// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A condition on a property ("=" or "!="),
 * with and/or conditions chained onto it and applied left to right. A reference property
 * compares by the referenced record's id.
 */
public class QFilter {

    private final String property;
    private final String compare;
    private final Object value;
    private final List<Object[]> chain = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter and(String property, String compare, Object value) {
        chain.add(new Object[]{true, new QFilter(property, compare, value)});
        return this;
    }

    public QFilter or(String property, String compare, Object value) {
        chain.add(new Object[]{false, new QFilter(property, compare, value)});
        return this;
    }

    /**
     * @return whether the stored record meets the condition and its chain
     */
    public boolean test(DynamicObject record) {
        Object actual = record.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        boolean result = same(actual, value) == "=".equals(compare);
        for (Object[] link : chain) {
            boolean next = ((QFilter) link[1]).test(record);
            result = (Boolean) link[0] ? result && next : result || next;
        }
        return result;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }
}
