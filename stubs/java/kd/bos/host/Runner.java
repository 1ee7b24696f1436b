/*
 * Stand-in host's runner: java kd.bos.host.Runner <data file> <script file>.
 * Loads the data file into the store, opens the script's form with its custom parameters, replays
 * the script's user actions and prints, after the open and after each action, the actions the
 * views recorded (one JSON line each) and the store rows added (+), changed (~) or deleted (-).
 * A business exception (KDException) thrown by an action is recorded as an "exception" action,
 * as the client would show it; other exceptions stop the run.
 *
 * Script: {"form": "<formId>", "params": {...}, "user": <bos_user id, optional>, "pkId": <stored record
 * to open, optional>, "actions": [...]}
 * Each action has "do" and, optionally, "on" (form id or page id of the view it acts on; default
 * the opened form):
 *   {"do": "customEvent", "key": "customcontrolap", "event": "dateChange", "args": "..." or {...}}
 *   {"do": "operation", "key": "search", "option": {"name": "value"}}
 *   {"do": "itemClick", "key": "tbexport", "operation": "<operation key run unless cancelled>"}
 *   {"do": "propertyChanged", "field": "date", "value": "2026-03-15"}
 *   {"do": "f7", "field": "searchattfilebase", "ids": [501, 502]}
 *   {"do": "confirm", "callBackId": "pageChange", "result": "Yes|No|Cancel"}
 *   {"do": "return", "form": "<child form or page id>", "rows": [pks]} or "data": <value>
 *       with optional "dataType": "<class name>"  (the child returns the data and closes;
 *       in typed data a DynamicObject is named {"entity": "...", "id": <pk>} and loaded from the store)
 *   {"do": "close", "form": "<child form or page id>"}
 *   {"do": "refresh"}   (the list's refresh operation)
 *   {"do": "call", "plugin": "<plug-in class or simple name>", "method": "...", "args": [...]}
 *   {"do": "control", "key": "<control key>", "method": "...", "args": [...]}
 *   {"do": "view", "method": "...", "args": [...]}   (a public method of the view, e.g. a list's selectRows)
 *   {"do": "service", "class": "<class with getInstance()>", "method": "...", "args": ["$view", ...]}
 *       (an argument "$view" is the view acted on; in call, control and view too; a returned
 *       value, other than an event, is recorded as a "return" action)
 *       lists: {"do": "view", "method": "selectRows", "args": [[pks]]};
 *       {"do": "view", "method": "search", "args": [[{"FieldName": ["org.name"], "Value": ["100"]}, ...]]}
 *       (a search click with these common filter values; the first map is the current filter);
 *       {"do": "view", "method": "filterColumnSetFilter", "args": ["org.id"]}
 *   filter containers of forms: {"do": "control", "key": "filtercontainerap", "method": "search" |
 *       "fireSetFilter" | "fireBeforeF7Select", "args": [...]}; "fastSearch", "args": ["<text>"]: the
 *       fuzzy search box
 *   {"do": "state", "cache": ["search_orgs", ...], "fields": ["org", ...]}
 *       (records the view's page-cache values, Base64-serialized ones decoded, and field values)
 *   {"do": "import", "kind": "batch|hr", "plugin": "<import plug-in class>", "entity": "...",
 *       "rows": [{...}], "keyFields": "a,b" (hr)}   (kd.bos.host.ImportRunner; batch uses this view)
 */
package kd.bos.host;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDException;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.mvc.form.FormView;
import kd.hr.impt.common.plugin.HRImportPlugin;

public class Runner {

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: Runner <data file> <script file>");
            System.exit(2);
        }
        String data = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        String script = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        run(data, script, System.out);
    }

    /** Runs a script on a data file; returns the opened form's view. */
    public static FormView run(String dataJson, String scriptJson, PrintStream out) throws Exception {
        JSONObject script = JSON.parseObject(scriptJson, Feature.OrderedField);
        Store.clear();
        FormHost.reset();
        Store.load(dataJson);
        // The script's user, else the data file's first one; the org follows the user.
        RequestContext.get().setCurrUserId(script.getLongValue("user"));
        RequestContext.get().setOrgId(0L);
        Store.markChanges();
        Map<String, Object> params = new LinkedHashMap<>();
        if (script.getJSONObject("params") != null) {
            // JSON whole numbers are passed as Long, as the platform's ids are.
            script.getJSONObject("params").forEach((k, v) -> params.put(k, v instanceof Integer ? ((Integer) v).longValue() : v));
        }
        attempt(script.getString("form"), () -> FormHost.open(script.getString("form"), params, script.get("pkId")));
        FormView top = FormHost.findView(script.getString("form"));
        print(out, "open " + script.getString("form"));
        JSONArray actions = script.getJSONArray("actions");
        for (int i = 0; actions != null && i < actions.size(); i++) {
            JSONObject action = actions.getJSONObject(i);
            FormView view = action.containsKey("on") ? FormHost.findView(action.getString("on")) : top;
            if (view == null) {
                throw new IllegalStateException("no open view " + action.getString("on"));
            }
            attempt(view.getFormId(), () -> {
                view.newRequest();
                perform(view, action);
            });
            print(out, (i + 1) + " " + action.getString("do"));
        }
        return top;
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Runs a step, then opens the forms it showed; a business exception is logged as the client shows it. */
    private static void attempt(String formId, Step step) throws Exception {
        try {
            step.run();
            FormHost.flush();
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            if (!(cause instanceof KDException)) {
                throw e;
            }
            JSONObject entry = new JSONObject(true);
            entry.put("action", "exception");
            entry.put("formId", formId);
            entry.put("type", cause.getClass().getSimpleName());
            entry.put("message", cause.getMessage());
            FormHost.log(entry);
        }
    }

    private static void perform(FormView view, JSONObject a) throws Exception {
        switch (a.getString("do")) {
            case "customEvent":
                Object args = a.get("args");
                view.fireCustomEvent(a.getString("key"), a.getString("event"),
                        args == null || args instanceof String ? (String) args : JSON.toJSONString(args));
                break;
            case "operation":
                OperateOption option = OperateOption.create();
                JSONObject variables = a.getJSONObject("option");
                if (variables != null) {
                    variables.forEach((k, v) -> option.setVariableValue(k, String.valueOf(v)));
                }
                view.invokeOperation(a.getString("key"), option);
                break;
            case "itemClick":
                view.fireItemClick(a.getString("key"), a.getString("operation"));
                break;
            case "propertyChanged":
                view.getModel().setValue(a.getString("field"), a.get("value"));
                break;
            case "f7":
                BasedataEdit edit = view.getControl(a.getString("field"));
                edit.select(ids(a.getJSONArray("ids")));
                break;
            case "confirm":
                view.answerConfirm(a.getString("callBackId"), MessageBoxResult.valueOf(a.getString("result")));
                break;
            case "return":
                FormView child = child(a);
                child.returnDataToParent(returnData(a));
                child.close();
                break;
            case "close":
                child(a).close();
                break;
            case "refresh":
                view.invokeOperation("refresh");
                break;
            case "call":
                Object target = view.findPlugin(a.getString("plugin"));
                if (target == null) {
                    throw new IllegalArgumentException("no plug-in " + a.getString("plugin") + " on " + view.getFormId());
                }
                invoke(view, target, a.getString("method"), a.getJSONArray("args"));
                break;
            case "control":
                Control control = view.getControl(a.getString("key"));
                invoke(view, control, a.getString("method"), a.getJSONArray("args"));
                break;
            case "service":
                Object service = Class.forName(a.getString("class")).getMethod("getInstance").invoke(null);
                invoke(view, service, a.getString("method"), a.getJSONArray("args"));
                break;
            case "view":
                invoke(view, view, a.getString("method"), a.getJSONArray("args"));
                break;
            case "state":
                a.putIfAbsent("cache", new JSONArray());
                a.putIfAbsent("fields", new JSONArray());
                List<Object> state = new ArrayList<>();
                for (Object k : a.getJSONArray("cache")) {
                    // Base64 Java-serialized values (they start with "rO0AB") are shown decoded.
                    String v = view.getPageCache().get((String) k);
                    state.addAll(Arrays.asList(k, v != null && v.startsWith("rO0AB") ? SerializationUtils.deSerializeFromBase64(v) : v));
                }
                a.getJSONArray("fields").forEach(k -> state.addAll(Arrays.asList(k, view.getModel().getDataEntity().get((String) k))));
                view.record("state", state.toArray());
                break;
            case "import":
                List<JSONObject> rows = a.getJSONArray("rows").toJavaList(JSONObject.class);
                Object plugin = Class.forName(a.getString("plugin")).getDeclaredConstructor().newInstance();
                Map<String, Object> result = "hr".equals(a.getString("kind"))
                        ? ImportRunner.hrImport((HRImportPlugin) plugin, a.getString("entity"), rows, a.getString("keyFields"))
                        : ImportRunner.batchImport((BatchImportPlugin) plugin, a.getString("entity"), rows, view);
                view.record("import", "result", result);
                break;
            default:
                throw new IllegalArgumentException("unknown action " + a.getString("do"));
        }
    }

    private static FormView child(JSONObject a) {
        FormView child = FormHost.findView(a.getString("form"));
        if (child == null) {
            throw new IllegalStateException("no open form " + a.getString("form"));
        }
        return child;
    }

    private static Object returnData(JSONObject a) throws ClassNotFoundException {
        if (a.containsKey("rows")) {
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            for (Object pk : ids(a.getJSONArray("rows"))) {
                rows.add(new ListSelectedRow(pk));
            }
            return rows;
        }
        Object data = a.get("data");
        if (data != null && a.containsKey("dataType")) {
            ParserConfig config = new ParserConfig();
            config.putDeserializer(DynamicObject.class, new ObjectDeserializer() {
                @SuppressWarnings("unchecked")
                public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
                    JSONObject ref = parser.parseObject();
                    DynamicObject row = Store.find(ref.getString("entity"), ref.get("id"));
                    if (row == null) {
                        throw new IllegalArgumentException("no stored row " + ref);
                    }
                    return (T) row;
                }

                public int getFastMatchToken() {
                    return JSONToken.LBRACE;
                }
            });
            return JSON.parseObject(JSON.toJSONString(data), Class.forName(a.getString("dataType")), config);
        }
        return data;
    }

    /** Primary keys from JSON: whole numbers as Long. */
    private static Object[] ids(JSONArray values) {
        return values.stream().map(v -> v instanceof Integer ? (Object) ((Integer) v).longValue() : v).toArray();
    }

    /** Calls a public method; JSON arguments are converted to its parameter types, "$view" is the view. */
    private static void invoke(FormView view, Object target, String name, JSONArray args) throws ReflectiveOperationException {
        int count = args == null ? 0 : args.size();
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == count) {
                Object[] converted = new Object[count];
                for (int i = 0; i < count; i++) {
                    converted[i] = "$view".equals(args.get(i)) ? view
                            : JSON.parseObject(JSON.toJSONString(args.get(i)), m.getGenericParameterTypes()[i]);
                }
                Object result = m.invoke(target, converted);
                if (m.getReturnType() != void.class && !(result instanceof EventObject)) {
                    view.record("return", "method", name, "value", result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name + "/" + count);
    }

    private static void print(PrintStream out, String label) {
        out.println("## " + label);
        FormHost.drainLog().forEach(entry -> out.println(entry.toJSONString()));
        Store.changes().forEach(change -> out.println("store " + change));
        Store.markChanges();
    }
}
