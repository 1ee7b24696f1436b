/*
 * Stand-in host part that runs imports for the runner. batchImport drives a batch import plug-in:
 * its wizard defaults, setContext with the wizard view, before-save per batch, then the save
 * through the plug-in's save API. hrImport drives an HR import plug-in through its pipeline: load
 * filter, parse, load of existing records by key fields, conversion, then one operation per key of
 * the converted map. Sheet rows are JSON objects; a ref value is an id or {"number": ...}.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.IFormView;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.plugin.AfterConvertDynamicObjectsEventArgs;
import kd.hr.impt.common.plugin.AfterLoadEntityEventArgs;
import kd.hr.impt.common.plugin.AfterParseBillDataEventArgs;
import kd.hr.impt.common.plugin.BeforeLoadEntityEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

public class ImportRunner {
    /** Rows above the first data row of a sheet (title and header rows). */
    private static final int HEADER_ROWS = 4;

    public static Map<String, Object> batchImport(BatchImportPlugin plugin, String entity, List<JSONObject> rows, IFormView wizardView) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("lockUIs", plugin.getDefaultLockUIs());
        result.put("importType", plugin.getDefaultImportType());
        result.put("keyFields", plugin.getDefaultKeyFields());
        ImportContext ctx = new ImportContext(wizardView);
        ctx.addOption("importtype", plugin.getDefaultImportType());
        plugin.setContext(RequestContext.get(), ctx, new ArrayList<>());
        int size = plugin.batchSize();
        result.put("batchSize", size);
        List<Object> batches = new ArrayList<>();
        ImportLogger logger = new ImportLogger(HEADER_ROWS + rows.size());
        for (int from = 0; from < rows.size(); from += size) {
            Map<String, Object> batch = new LinkedHashMap<>();
            List<ImportBillData> billDatas = new ArrayList<>();
            rows.subList(from, Math.min(rows.size(), from + size)).forEach(row -> billDatas.add(new ImportBillData(new JSONObject(row))));
            batch.put("rows", billDatas.size());
            try {
                plugin.runBeforeSave(billDatas, logger);
                AbstractOperateWebApi api = plugin.getSaveWebApi();
                boolean override = "overridenew".equals(ctx.getOption("importtype"));
                List<DynamicObject> dys = new ArrayList<>();
                for (ImportBillData billData : billDatas) {
                    DynamicObject existing = override ? findByKeys(entity, billData.getData(), plugin.getDefaultKeyFields(), null) : null;
                    dys.add(toDynamicObject(entity, billData.getData(), existing));
                }
                batch.put("operation", api.getOperationNumber());
                batch.put("importtype", ctx.getOption("importtype"));
                batch.put("saved", save(api.getOperationNumber(), dys.toArray(new DynamicObject[0])));
            } catch (RuntimeException e) {
                batch.put("error", e.getMessage());
            }
            batches.add(batch);
        }
        result.put("batches", batches);
        return result;
    }

    public static Map<String, Object> hrImport(HRImportPlugin plugin, String entity, List<JSONObject> rows, String keyFields) {
        Map<String, Object> result = new LinkedHashMap<>();
        BeforeLoadEntityEventArgs loadArgs = new BeforeLoadEntityEventArgs();
        plugin.beforeLoadEntity(loadArgs);
        List<QFilter> loadFilters = loadArgs.getCommonFilters() == null ? new ArrayList<>() : loadArgs.getCommonFilters();
        result.put("loadFilters", loadFilters.toString());
        List<JSONObject> parsed = new ArrayList<>();
        List<DynamicObject[]> loaded = new ArrayList<>();
        for (JSONObject row : rows) {
            JSONObject data = new JSONObject();
            data.put(entity, new JSONObject(row));
            plugin.afterParseBillData(new AfterParseBillDataEventArgs(new ImportBillData(data)));
            JSONObject fields = data.getJSONObject(entity);
            parsed.add(fields);
            loaded.add(findAllByKeys(entity, fields, keyFields, loadFilters));
        }
        result.put("parsed", parsed);
        AfterLoadEntityEventArgs afterLoad = new AfterLoadEntityEventArgs(loaded);
        plugin.afterLoadEntity(afterLoad);
        List<DynamicObject> updates = new ArrayList<>();
        List<DynamicObject> adds = new ArrayList<>();
        for (int i = 0; i < parsed.size(); i++) {
            DynamicObject[] existing = i < afterLoad.getListDys().size() ? afterLoad.getListDys().get(i) : null;
            boolean found = existing != null && existing.length > 0;
            (found ? updates : adds).add(toDynamicObject(entity, parsed.get(i), found ? existing[0] : null));
        }
        Map<String, DynamicObject[]> converted = new LinkedHashMap<>();
        if (!updates.isEmpty()) {
            converted.put("confirmchange", updates.toArray(new DynamicObject[0]));
        }
        if (!adds.isEmpty()) {
            converted.put("save", adds.toArray(new DynamicObject[0]));
        }
        plugin.afterConvertDynamicObjects(new AfterConvertDynamicObjectsEventArgs(converted));
        Map<String, Object> operations = new LinkedHashMap<>();
        converted.forEach((op, dys) -> operations.put(op, save(op, dys)));
        result.put("operations", operations);
        return result;
    }

    /**
     * Saves the records for an import operation and returns their ids. A new record of a
     * versioned entity (boid, iscurrentversion) is saved as the current version of its own object.
     */
    private static List<Object> save(String operation, DynamicObject[] dys) {
        for (DynamicObject dy : dys) {
            if (dy.containsProperty("boid") && dy.containsProperty("iscurrentversion") && dy.getLong("id") == 0L) {
                dy.set("id", ID.genLongId());
                dy.set("boid", dy.getPkValue());
                dy.set("iscurrentversion", true);
            }
        }
        Store.save(dys);
        List<Object> ids = new ArrayList<>();
        Arrays.stream(dys).forEach(dy -> ids.add(dy.getPkValue()));
        return ids;
    }

    private static DynamicObject findByKeys(String entity, JSONObject row, String keyFields, List<QFilter> extra) {
        DynamicObject[] found = findAllByKeys(entity, row, keyFields, extra);
        return found.length == 0 ? null : found[0];
    }

    private static DynamicObject[] findAllByKeys(String entity, JSONObject row, String keyFields, List<QFilter> extra) {
        if (keyFields == null || keyFields.trim().isEmpty()) {
            return new DynamicObject[0];
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<QFilter> filters = new ArrayList<>(extra == null ? new ArrayList<>() : extra);
        for (String key : keyFields.split(",")) {
            key = key.trim();
            DynamicProperty prop = (DynamicProperty) type.getProperties().get(key);
            if (prop == null || !row.containsKey(key)) {
                continue;
            }
            Object value = "ref".equals(prop.getType()) ? refId(prop.getRefEntity(), row.get(key))
                    : DynamicObject.convert(prop.getType(), row.get(key));
            filters.add(new QFilter("ref".equals(prop.getType()) ? key + ".id" : key, "=", value));
        }
        return Store.query(entity, filters.toArray(new QFilter[0]), null);
    }

    /** A record of the entity from a sheet row, over an existing record when one is given. */
    private static DynamicObject toDynamicObject(String entity, JSONObject row, DynamicObject existing) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        DynamicObject dy = existing != null ? existing : (DynamicObject) type.createInstance();
        for (Map.Entry<String, Object> field : row.entrySet()) {
            IDataEntityProperty prop = type.getProperties().get(field.getKey());
            if (prop == null || ("id".equals(field.getKey()) && existing != null)) {
                continue;
            }
            Object value = field.getValue();
            if ("ref".equals(prop.getType())) {
                value = refId(((DynamicProperty) prop).getRefEntity(), value);
            }
            dy.set(field.getKey(), value);
        }
        return dy;
    }

    /** The id of a referenced record given by id or {"number": ...} (the current version when versioned). */
    private static Object refId(String refEntity, Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<?, ?> ref = (Map<?, ?>) value;
        if (ref.get("id") != null) {
            return ref.get("id");
        }
        DynamicObject[] found = Store.query(refEntity, new QFilter[]{new QFilter("number", "=", ref.get("number"))}, null);
        for (DynamicObject dy : found) {
            if (!dy.containsProperty("iscurrentversion") || dy.getBoolean("iscurrentversion")) {
                return dy.containsProperty("boid") && dy.getLong("boid") != 0L ? dy.get("boid") : dy.getPkValue();
            }
        }
        return found.length == 0 ? null : found[0].getPkValue();
    }
}
