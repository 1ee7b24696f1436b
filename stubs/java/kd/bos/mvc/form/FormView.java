/*
 * Stand-in for the platform's form view: holds the show parameter, page cache, model, controls and
 * plug-ins of one open form, runs its lifecycle and operations, and records every client-facing
 * call as an action ({"action": ..., "pageId": ..., "formId": ..., ...}). kd.bos.host.FormHost
 * creates, links and closes views. A list view extends this class and overrides the protected hooks
 * (bindData, doOperation, selectedRowsForOperation, createControl).
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.InitOperateOptionEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;

public class FormView implements IFormView {
    /** Callback ids of confirm boxes that an operation's confirm message opened. */
    private static final String OPERATE_CONFIRM = "operate_confirm:";
    private static final ValueFilter PLAIN = (owner, name, value) -> plain(value);
    private static final Set<String> SAVE_KEYS = new HashSet<>(Arrays.asList("save", "submit", "submiteffect"));

    protected FormShowParameter parameter;
    protected JSONObject meta;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected final Map<String, Control> controls = new HashMap<>();
    protected AbstractFormDataModel model;
    protected IPageCache pageCache;
    protected DynamicObjectType dataType;
    protected Object returnData;
    private final Map<String, Object[]> pendingConfirms = new HashMap<>();

    /** Sets the view up for a show parameter and its form metadata (null: a form without metadata). */
    public void init(FormShowParameter parameter, JSONObject meta) {
        this.parameter = parameter;
        this.meta = meta == null ? new JSONObject() : meta;
        this.pageCache = new PageCache(parameter.getPageId());
        this.model = new AbstractFormDataModel(this::firePropertyChanged) {
        };
        createPlugins();
    }

    /**
     * A new request from the client: as the platform does, the plug-ins are created anew and
     * register again, so what they keep in fields lasts one request (the page cache lasts).
     */
    public void newRequest() {
        plugins.clear();
        controls.clear();
        createPlugins();
        EventObject e = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(e));
    }

    private void createPlugins() {
        JSONArray classes = this.meta.getJSONArray("plugins");
        for (int i = 0; classes != null && i < classes.size(); i++) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(classes.getString(i))
                        .getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + classes.getString(i), e);
            }
        }
    }

    public String getFormId() {
        return parameter.getFormId();
    }

    /** The entity of the form's own data: "model" in the metadata, else "entity" for non-list forms. */
    protected String getModelEntity() {
        String entity = meta.getString("model");
        return entity != null || meta.getBooleanValue("list") ? entity : meta.getString("entity");
    }

    public Object getReturnData() {
        return returnData;
    }

    // ---- lifecycle ----

    /** Fires preOpenForm: plug-ins may change the show parameter. */
    public void preOpen() {
        PreOpenFormEventArgs args = new PreOpenFormEventArgs(parameter);
        plugins.forEach(p -> p.preOpenForm(args));
    }

    /** initialize, registerListener, load or create the data, beforeBindData, bind, afterBindData. */
    public void open() {
        EventObject e = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(e));
        DynamicObject loaded = loadData();
        if (loaded != null) {
            model.setDataEntity(loaded);
        } else {
            model.setDataEntity(newDataEntity());
            BizDataEventArgs args = new BizDataEventArgs(this);
            plugins.forEach(p -> p.createNewData(args));
            plugins.forEach(p -> p.afterCreateNewData(e));
        }
        plugins.forEach(p -> p.beforeBindData(e));
        bindData();
        plugins.forEach(p -> p.afterBindData(e));
    }

    /** A base data parameter with a primary key opens that stored row (a copy). */
    protected DynamicObject loadData() {
        String entity = getModelEntity();
        if (!(parameter instanceof BaseShowParameter) || ((BaseShowParameter) parameter).getPkId() == null
                || entity == null || !EntityMetadataCache.exists(entity)) {
            return null;
        }
        DynamicObject[] rows = Store.query(entity,
                new QFilter[]{new QFilter("id", "=", ((BaseShowParameter) parameter).getPkId())}, null);
        return rows.length == 0 ? null : rows[0];
    }

    protected DynamicObject newDataEntity() {
        return new DynamicObject(getDataType());
    }

    /** The type of the form's data: its model entity, or an open type for a form without one. */
    protected DynamicObjectType getDataType() {
        if (dataType == null) {
            String entity = getModelEntity();
            dataType = entity != null && EntityMetadataCache.exists(entity) ? EntityMetadataCache.getDataEntityType(entity)
                    : new DynamicObjectType(parameter.getFormId(), true);
        }
        return dataType;
    }

    /** Binding the data to the client; a list view runs its query here. */
    protected void bindData() {
    }

    protected void firePropertyChanged(PropertyChangedArgs args) {
        plugins.forEach(p -> p.propertyChanged(args));
    }

    // ---- user actions (called by the host) ----

    public void fireCustomEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(getControl(key), eventName, eventArgs);
        plugins.forEach(p -> p.customEvent(args));
    }

    /** A toolbar click: beforeItemClick, then the item's operation unless a plug-in cancelled. */
    public void fireItemClick(String itemKey, String operateKey) {
        BeforeItemClickEvent args = new BeforeItemClickEvent(this, itemKey);
        plugins.forEach(p -> p.beforeItemClick(args));
        if (!args.isCancel() && operateKey != null) {
            invokeOperation(operateKey);
        }
    }

    /** The user answers a confirm box shown by this view. */
    public void answerConfirm(String callBackId, MessageBoxResult result) {
        Object[] pending = pendingConfirms.remove(callBackId);
        if (pending == null) {
            throw new IllegalStateException("no open confirm box " + callBackId + " on " + getFormId());
        }
        if (pending[0] instanceof FormOperate) {
            if (result == MessageBoxResult.Yes) {
                FormOperate operate = (FormOperate) pending[0];
                operate.getOption().setVariableValue("afterconfirm", "true");
                runOperation(operate);
            }
            return;
        }
        AbstractFormPlugin plugin = findPlugin((String) pending[0]);
        if (plugin != null) {
            plugin.confirmCallBack(new MessageBoxClosedEvent(this, callBackId, result, (String) pending[1]));
        }
    }

    /** Delivers a child form's close to the plug-in its close callback names. */
    public void fireClosedCallBack(CloseCallBack callBack, Object data) {
        AbstractFormPlugin plugin = findPlugin(callBack.getClassName());
        if (plugin != null) {
            plugin.closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), data));
        }
    }

    /** The plug-in of this view with the class name (or simple name), or null. */
    public AbstractFormPlugin findPlugin(String name) {
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin.getClass().getName().equals(name) || plugin.getClass().getSimpleName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    // ---- IFormView ----

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public void cacheFormShowParameter() {
        pageCache.put(FormShowParameter.class.getSimpleName(), FormShowParameter.toJsonString(parameter));
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            JSONObject declared = meta.getJSONObject("controls");
            String type = declared == null ? null : declared.getString(key);
            if (type == null) {
                IDataEntityProperty prop = getDataType().getProperties().get(key);
                type = prop == null ? null : prop.getType().endsWith("ref") ? "basedata"
                        : "combo".equals(prop.getType()) ? "combo" : "field";
            }
            control = type == null ? null : createControl(type);
            if (control != null) {
                control.setKey(key);
                control.setView(this);
                controls.put(key, control);
            }
        }
        return (T) control;
    }

    /** The serialized preset filter of a picker field, from the metadata's "f7Filters". */
    public String getF7Filter(String key) {
        JSONObject filters = meta.getJSONObject("f7Filters");
        return filters == null ? null : filters.getString(key);
    }

    /** Makes a control of a metadata control type (other types, such as "panel", are plain controls). */
    protected Control createControl(String type) {
        switch (type) {
            case "custom":
                return new CustomControl();
            case "basedata":
                return new BasedataEdit();
            case "combo":
                return new ComboEdit();
            case "field":
                return new FieldEdit();
            case "tab":
                return new Tab();
            case "filtercontainer":
                return new FilterContainer();
            default:
                return new Control();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        // Only IClientViewProxy is served here, and every other service class gives null, whereas
        // the platform's view also supplies other services to plug-ins.
        if (serviceClass == IClientViewProxy.class) {
            IClientViewProxy proxy = (key, property, value) ->
                    record("setFieldProperty", "control", key, "property", property, "value", value);
            return (T) proxy;
        }
        return null;
    }

    @Override
    public IFormView getParentView() {
        return parameter.getParentPageId() == null ? null : FormHost.getView(parameter.getParentPageId());
    }

    @Override
    public IFormView getView(String pageId) {
        return FormHost.getView(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        // This gives the same registered view as getView, with its plug-ins, whereas the
        // platform's variant gives the view without loading its plug-ins.
        return FormHost.getView(pageId);
    }

    @Override
    public void showForm(FormShowParameter showParameter) {
        FormHost.showForm(this, showParameter);
    }

    @Override
    public void close() {
        FormHost.close(this);
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
        record("returnDataToParent", "data", data);
    }

    @Override
    public void sendFormAction(IFormView view) {
        record("sendFormAction", "target", view.getPageId());
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * initOperateOption; a confirm message set there asks first (the operation runs on Yes); then
     * beforeDoOperation (may cancel), the operation, afterDoOperation with its result.
     */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = new FormOperate(operateKey, option == null ? OperateOption.create() : option,
                selectedRowsForOperation());
        InitOperateOptionEventArgs init = new InitOperateOptionEventArgs(operate);
        plugins.forEach(p -> p.initOperateOption(init));
        if (operate.getConfirmMessage() != null) {
            String callBackId = OPERATE_CONFIRM + operateKey;
            pendingConfirms.put(callBackId, new Object[]{operate, null});
            record("showConfirm", "message", operate.getConfirmMessage(), "options", MessageBoxOptions.OKCancel,
                    "callBackId", callBackId);
            return null;
        }
        return runOperation(operate);
    }

    private OperationResult runOperation(FormOperate operate) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugins.forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            record("operation", "key", operate.getOperateKey(), "cancelled", true);
            OperationResult cancelled = new OperationResult();
            cancelled.setSuccess(false);
            return cancelled;
        }
        runOperationPlugIn(operate);
        OperationResult result = doOperation(operate);
        record("operation", "key", operate.getOperateKey(), "success", result.isSuccess(),
                "option", operate.getOption().getVariables(), "successPkIds", result.getSuccessPkIds());
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        return result;
    }

    /** The operation plug-in that the metadata's "operations" names for the key does its work with the option. */
    private void runOperationPlugIn(FormOperate operate) {
        JSONObject operations = meta.getJSONObject("operations");
        String className = operations == null ? null : operations.getString(operate.getOperateKey());
        if (className != null) {
            try {
                AbstractOperationServicePlugIn op = (AbstractOperationServicePlugIn) Class.forName(className)
                        .getDeclaredConstructor().newInstance();
                op.setOption(operate.getOption());
                op.beginOperationTransaction(new BeginOperationTransactionArgs());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create operation plug-in " + className, e);
            }
        }
    }

    /** The operation itself: save-like keys store the form's data; other keys have no store action. */
    protected OperationResult doOperation(FormOperate operate) {
        OperationResult result = new OperationResult();
        DynamicObject data = model.getDataEntity();
        if (SAVE_KEYS.contains(operate.getOperateKey()) && data != null && !data.getDataEntityType().isOpen()) {
            Store.save(new DynamicObject[]{data});
            result.getSuccessPkIds().add(data.getPkValue());
        }
        return result;
    }

    /** The list rows an operation runs on; a form has none. */
    protected ListSelectedRowCollection selectedRowsForOperation() {
        return new ListSelectedRowCollection();
    }

    @Override
    public void showLoading(LocaleString message) {
        record("showLoading", "message", message == null ? null : message.toString());
    }

    @Override
    public void hideLoading() {
        record("hideLoading");
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        record("setVisible", "visible", visible, "keys", keys);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        record("setEnable", "enable", enable, "keys", keys);
    }

    @Override
    public void showTipNotification(String message) {
        record("showTipNotification", "message", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        record("showSuccessNotification", "message", message);
    }

    @Override
    public void showErrorNotification(String message) {
        record("showErrorNotification", "message", message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, ConfirmTypes.Default, listener, null, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        if (listener != null) {
            pendingConfirms.put(listener.getCallBackId(), new Object[]{listener.getClassName(), customValue});
        }
        record("showConfirm", "message", message, "options", options,
                "callBackId", listener == null ? null : listener.getCallBackId(), "customValue", customValue);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        record("showOperationResult", "success", result.isSuccess(), "message", result.getMessage(),
                "successPkIds", result.getSuccessPkIds());
    }

    @Override
    public void updateView(String key) {
        record("updateView", "key", key);
    }

    // ---- recording ----

    /** Records one client-facing action; values are snapshotted as JSON at the time of the call. */
    public void record(String action, Object... keyValues) {
        Map<String, Object> raw = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            raw.put((String) keyValues[i], keyValues[i + 1]);
        }
        JSONObject entry = new JSONObject(true);
        entry.put("action", action);
        entry.put("formId", getFormId());
        entry.put("pageId", getPageId());
        entry.putAll(snapshot(raw));
        FormHost.log(entry);
    }

    private static JSONObject snapshot(Map<String, Object> raw) {
        JSONObject copy = new JSONObject(true);
        raw.forEach((k, v) -> {
            try {
                copy.put(k, JSON.parse(JSON.toJSONString(plain(v), PLAIN, SerializerFeature.DisableCircularReferenceDetect,
                        SerializerFeature.WriteDateUseDateFormat, SerializerFeature.WriteMapNullValue), Feature.OrderedField));
            } catch (RuntimeException | StackOverflowError e) {
                copy.put(k, String.valueOf(v));
            }
        });
        return copy;
    }

    /** Data entities are recorded as their plain values (refs as ids). */
    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return Store.toMap((DynamicObject) value);
        }
        if (value instanceof Collection || value instanceof DynamicObject[]) {
            List<Object> rows = new ArrayList<>();
            (value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value)).forEach(row -> rows.add(plain(row)));
            return rows;
        }
        return value;
    }
}
