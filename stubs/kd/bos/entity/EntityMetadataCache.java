// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The entity types, read from the schema
 * resource metadata.json. Each entity is {"name", "basedata"?, "fields"}; a field is a simple type,
 * the number of a referenced entity, or an entry shaped like an entity. Every type gets an id.
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    static {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata.json");
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            JSONObject entities = JSON.parseObject(scanner.useDelimiter("\\A").next(), Feature.OrderedField);
            for (String number : entities.keySet()) {
                JSONObject entity = entities.getJSONObject(number);
                String name = entity.getString("name");
                MainEntityType type = entity.getBooleanValue("basedata") ? new BasedataEntityType(number, name) : new MainEntityType(number, name);
                TYPES.put(number, fill(type, entity.getJSONObject("fields")));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            throw new IllegalArgumentException("Unknown entity " + number);
        }
        return type;
    }

    private static <T extends DynamicObjectType> T fill(T type, JSONObject fields) {
        type.getProperties().put("id", "long");
        for (String key : fields.keySet()) {
            Object kind = fields.get(key);
            if (kind instanceof JSONObject) {
                JSONObject entry = (JSONObject) kind;
                kind = fill(new DynamicObjectType(key, entry.getString("name")), entry.getJSONObject("fields"));
            }
            type.getProperties().put(key, kind);
        }
        return type;
    }
}
