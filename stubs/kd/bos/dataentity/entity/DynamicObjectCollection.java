// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The rows of an entry.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final DynamicObjectType type;

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(DynamicObjectType type) {
        this.type = type;
    }

    /**
     * @return the type of the rows
     */
    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /**
     * Adds an empty row of the rows' type.
     */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }
}
