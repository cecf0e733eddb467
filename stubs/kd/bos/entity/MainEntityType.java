package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the host platform, which cannot be had: the type of a stored entity.
 */
public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name, String displayName) {
        super(name, displayName);
    }
}
