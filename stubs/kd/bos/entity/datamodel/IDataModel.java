// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * The data behind a form.
 */
public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    DynamicObjectCollection getEntryEntity(String entryKey);

    void updateCache();

    void updateEntryCache(DynamicObjectCollection entries);
}
