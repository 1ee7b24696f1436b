/* Stand-in for the platform's entity metadata cache: reads classpath metadata/entity/<name>.json (format in the shared contract). */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.ComboProp;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = CACHE.get(entityName);
        if (type == null) {
            JSONObject json = readJson(entityName);
            if (json == null) {
                throw new IllegalArgumentException("entity metadata not found: " + entityName);
            }
            type = new MainEntityType(entityName);
            addFields(type, json.getJSONObject("fields"));
            CACHE.put(entityName, type);
        }
        return type;
    }

    /** Whether metadata/entity/<name>.json exists on the classpath. */
    public static boolean exists(String entityName) {
        return CACHE.containsKey(entityName)
                || EntityMetadataCache.class.getClassLoader().getResource("metadata/entity/" + entityName + ".json") != null;
    }

    private static JSONObject readJson(String entityName) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader()
                .getResourceAsStream("metadata/entity/" + entityName + ".json")) {
            return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null || !fields.containsKey("id")) {
            type.addProperty(new DynamicProperty("id", "long", null));
        }
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String name = field.getKey();
            if (field.getValue() instanceof String) {
                type.addProperty(new DynamicProperty(name, (String) field.getValue(), null));
                continue;
            }
            JSONObject def = (JSONObject) field.getValue();
            String fieldType = def.getString("type");
            switch (fieldType) {
                case "combo":
                    ComboProp combo = new ComboProp(name);
                    JSONObject items = def.getJSONObject("items");
                    if (items != null) {
                        items.forEach((value, caption) -> combo.addItem(value, String.valueOf(caption)));
                    }
                    type.addProperty(combo);
                    break;
                case "ref":
                    type.addProperty(new DynamicProperty(name, "ref", def.getString("entity")));
                    type.addProperty(new DynamicProperty(name + "_id", "long", null));
                    break;
                case "mulref":
                    DynamicProperty mulRef = new DynamicProperty(name, "mulref", def.getString("entity"));
                    DynamicObjectType rowType = new DynamicObjectType(name);
                    rowType.addProperty(new DynamicProperty("id", "long", null));
                    rowType.addProperty(new DynamicProperty("fbasedataid", "ref", def.getString("entity")));
                    rowType.addProperty(new DynamicProperty("fbasedataid_id", "long", null));
                    mulRef.setItemType(rowType);
                    type.addProperty(mulRef);
                    break;
                case "entry":
                    DynamicProperty entry = new DynamicProperty(name, "entry", null);
                    DynamicObjectType entryType = new DynamicObjectType(name);
                    addFields(entryType, def.getJSONObject("fields"));
                    entry.setItemType(entryType);
                    type.addProperty(entry);
                    break;
                default:
                    type.addProperty(new DynamicProperty(name, fieldType, def.getString("entity")));
            }
        }
    }
}
