// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * A data model that holds its record
 * itself, so there is no cache to refresh.
 */
public class DataModel implements IDataModel {

    private final DynamicObject dataEntity;

    public DataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public void updateCache() {
    }

    @Override
    public void updateEntryCache(DynamicObjectCollection entries) {
    }
}
