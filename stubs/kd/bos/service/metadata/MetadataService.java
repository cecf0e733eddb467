// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.service.metadata;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.service.metadata.export.ExportWriterFormat;

/**
 * Export formats built from the schema.
 */
public class MetadataService {

    /**
     * @return a JSON array holding the entity's format; this stand-in has no templates, so the
     * other arguments are not read
     */
    public String getExportWriter(String entityNumber, long templateId, String templateNumber, Map<String, Object> options) {
        return JSON.toJSONString(Collections.singletonList(format(EntityMetadataCache.getDataEntityType(entityNumber))));
    }

    private static ExportWriterFormat format(DynamicObjectType type) {
        ExportWriterFormat format = new ExportWriterFormat();
        format.name = type.getName();
        format.displayName = type.getDisplayName();
        format.fields = new ArrayList<>();
        format.next = new ArrayList<>();
        for (Map.Entry<String, Object> property : type.getProperties().entrySet()) {
            if (property.getValue() instanceof DynamicObjectType) {
                format.next.add(format((DynamicObjectType) property.getValue()));
            } else if (!"id".equals(property.getKey())) {
                format.fields.add(property.getKey());
            }
        }
        return format;
    }
}
