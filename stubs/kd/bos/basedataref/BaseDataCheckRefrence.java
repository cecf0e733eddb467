// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.basedataref;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.InMemoryStore;

/**
 * Looks through the stored records of the
 * checked entities for a reference to a base data record. The store keeps no drafts apart, so
 * the draft setting changes nothing here.
 */
public class BaseDataCheckRefrence {

    private final Set<String> checkRefEntityIds = new HashSet<>();
    private final Set<String> ignoreRefEntityIds = new HashSet<>();
    private boolean draftValidReference;

    public Set<String> getCheckRefEntityIds() {
        return checkRefEntityIds;
    }

    public Set<String> getIgnoreRefEntityIds() {
        return ignoreRefEntityIds;
    }

    public void setDraftValidReference(boolean draftValidReference) {
        this.draftValidReference = draftValidReference;
    }

    public boolean isRefrenced(BasedataEntityType type, Object pk) {
        for (String entityNumber : checkRefEntityIds) {
            if (ignoreRefEntityIds.contains(entityNumber)) {
                continue;
            }
            Map<String, Object> properties = EntityMetadataCache.getDataEntityType(entityNumber).getProperties();
            for (DynamicObject record : InMemoryStore.table(entityNumber).values()) {
                for (Map.Entry<String, Object> property : properties.entrySet()) {
                    DynamicObject referenced = type.getName().equals(property.getValue()) ? record.getDynamicObject(property.getKey()) : null;
                    if (referenced != null && pk.equals(referenced.getPkValue())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
