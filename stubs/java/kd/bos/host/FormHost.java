/*
 * Stand-in host for forms: creates views from form metadata, links parents and children, opens
 * forms, closes them (calling the parent plug-in's closedCallBack) and keeps the log of actions
 * the views recorded. A form shown by another form opens after the current user action, as a
 * client would load it; every entry point below ends by opening them.
 */
package kd.bos.host;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class FormHost {
    private static final Map<String, FormView> VIEWS = new LinkedHashMap<>();
    private static final List<JSONObject> LOG = new ArrayList<>();
    private static final Deque<FormView> PENDING = new ArrayDeque<>();

    /** Forgets all views, page caches and recorded actions. */
    public static void reset() {
        VIEWS.clear();
        LOG.clear();
        PENDING.clear();
        PageCache.clearAll();
    }

    /**
     * Opens a form by id with custom parameters (a list form gets a list show parameter); a pkId
     * opens that stored record of the form's entity.
     */
    public static FormView open(String formId, Map<String, Object> customParams, Object pkId) {
        JSONObject meta = FormMetadataCache.getFormMeta(formId);
        FormShowParameter parameter;
        if (meta != null && meta.getBooleanValue("list")) {
            ListShowParameter listParameter = new ListShowParameter();
            listParameter.setBillFormId(meta.getString("entity"));
            parameter = listParameter;
        } else {
            parameter = new BaseShowParameter();
            ((BaseShowParameter) parameter).setPkId(pkId);
        }
        parameter.setFormId(formId);
        if (customParams != null) {
            parameter.getCustomParams().putAll(customParams);
        }
        return open(parameter);
    }

    /** Opens a top-level form, then the forms it showed. */
    public static FormView open(FormShowParameter parameter) {
        FormView view = create(parameter);
        PENDING.addFirst(view);
        flush();
        return view;
    }

    private static FormView create(FormShowParameter parameter) {
        if (parameter.getFormId() == null && parameter instanceof ListShowParameter) {
            FormConfig config = FormMetadataCache.getListFormConfig(((ListShowParameter) parameter).getBillFormId());
            parameter.setFormId(config.getListFormId() != null ? config.getListFormId() : "bos_list");
        }
        JSONObject meta = FormMetadataCache.getFormMeta(parameter.getFormId());
        if (meta == null && parameter instanceof ListShowParameter) {
            meta = new JSONObject();
            meta.put("list", true);
        }
        if (parameter.getAppId() == null && meta != null) {
            parameter.setAppId(meta.getString("appId"));
        }
        FormView view = parameter instanceof ListShowParameter ? new ListView() : new FormView();
        view.init(parameter, meta);
        view.preOpen();
        VIEWS.put(parameter.getPageId(), view);
        return view;
    }

    /** Opens the forms shown so far, in the order shown (their own shown forms follow). */
    public static void flush() {
        while (!PENDING.isEmpty()) {
            FormView view = PENDING.pollFirst();
            if (VIEWS.get(view.getPageId()) == view) {
                view.open();
            }
        }
    }

    /** A view shows a form: recorded on the view; the child view exists at once and opens later. */
    public static void showForm(FormView parent, FormShowParameter parameter) {
        if (parameter.getParentPageId() == null) {
            parameter.setParentPageId(parent.getPageId());
        }
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("showType", parameter.getOpenStyle().getShowType());
        shown.put("targetKey", parameter.getOpenStyle().getTargetKey());
        shown.put("caption", parameter.getCaption());
        shown.put("params", parameter.getCustomParams());
        shown.put("closeCallBack", parameter.getCloseCallBack() == null ? null : parameter.getCloseCallBack().getActionId());
        if (parameter instanceof ListShowParameter) {
            ListShowParameter list = (ListShowParameter) parameter;
            ListFilterParameter filter = list.getListFilterParameter();
            shown.put("billFormId", list.getBillFormId());
            shown.put("filters", filter == null ? null : filter.getQFilters().stream().map(String::valueOf).collect(Collectors.toList()));
            shown.put("filter", filter == null || filter.getFilter() == null ? null : String.valueOf(filter.getFilter()));
        }
        if (parameter instanceof BaseShowParameter) {
            shown.put("pkId", ((BaseShowParameter) parameter).getPkId());
            shown.put("status", parameter.getStatus());
        }
        FormView child = create(parameter);
        parent.record("showForm", "showFormId", parameter.getFormId(), "showPageId", parameter.getPageId(), "show", shown);
        PENDING.addLast(child);
    }

    /** Closes a view; the parent plug-in named by the view's close callback gets what it returned. */
    public static void close(FormView view) {
        if (VIEWS.remove(view.getPageId()) == null) {
            return;
        }
        view.record("close");
        FormView parent = VIEWS.get(view.getFormShowParameter().getParentPageId());
        CloseCallBack callBack = view.getFormShowParameter().getCloseCallBack();
        if (parent != null && callBack != null) {
            parent.fireClosedCallBack(callBack, view.getReturnData());
        }
    }

    public static FormView getView(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    /** The latest open view of a form id (or the view of that page id). */
    public static FormView findView(String formIdOrPageId) {
        FormView found = VIEWS.get(formIdOrPageId);
        for (FormView view : VIEWS.values()) {
            if (view.getFormId().equals(formIdOrPageId)) {
                found = view;
            }
        }
        return found;
    }

    public static void log(JSONObject entry) {
        LOG.add(entry);
    }

    /** The actions recorded since the last call. */
    public static List<JSONObject> drainLog() {
        List<JSONObject> entries = new ArrayList<>(LOG);
        LOG.clear();
        return entries;
    }
}
