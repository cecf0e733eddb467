// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The type of a stored entity.
 */
public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name, String displayName) {
        super(name, displayName);
    }
}
