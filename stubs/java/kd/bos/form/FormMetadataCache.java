/*
 * Stand-in for the platform's form metadata cache. Reads classpath metadata/form/<formId>.json:
 * {"formId": "...", "entity": "...", "caption": "...", "appId": "...", "plugins": ["class", ...],
 *  "controls": {"key": "custom|basedata|combo|field|tab|filtercontainer|panel|..."},
 *  "list": false, "model": "...", "listFormId": "...", "f7ListFormId": "..."}
 * "entity": the form's data entity (a list form: the listed entity); "model": the entity of a list
 * form's own header fields; "listFormId" on an entity's bill form names the entity's list form,
 * "f7ListFormId" the list form of its picker (default bos_listf7).
 * Entity fields without a declared control get a field control of their type.
 * Filter containers: "filterColumns": {"<control key>": ["org.name", ...]}, their fast-search fields
 * "fastFilterColumns" keyed the same way; list forms may add
 * "columns": [field keys shown, in order]. Pickers' preset filters: "f7Filters": {"<field>": "<serialized QFilter>"}.
 */
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class FormMetadataCache {
    private static final Map<String, JSONObject> CACHE = new ConcurrentHashMap<>();
    private static final JSONObject MISSING = new JSONObject();

    /** The form's metadata, or null when the form has no metadata file. */
    public static JSONObject getFormMeta(String formId) {
        if (formId == null) {
            return null;
        }
        JSONObject meta = CACHE.computeIfAbsent(formId, FormMetadataCache::read);
        return meta == MISSING ? null : meta;
    }

    private static JSONObject read(String formId) {
        try (InputStream in = FormMetadataCache.class.getClassLoader().getResourceAsStream("metadata/form/" + formId + ".json")) {
            return in == null ? MISSING : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read form metadata " + formId, e);
        }
    }

    public static FormConfig getFormConfig(String formId) {
        JSONObject meta = getFormMeta(formId);
        FormConfig config = new FormConfig();
        if (meta != null) {
            config.setCaption(meta.getString("caption"));
            config.setListFormId(meta.getString("listFormId"));
            config.setF7ListFormId(meta.getString("f7ListFormId"));
        }
        return config;
    }

    /** The list configuration of an entity: its bill form's caption and list form id. */
    public static FormConfig getListFormConfig(String entityId) {
        return getFormConfig(entityId);
    }
}
