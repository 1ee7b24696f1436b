/*
 * Stand-in for the platform's filter container control. Its common filter columns come from the
 * form metadata ("filterColumns": {"<control key>": ["org.name", ...]}); on first use the init
 * listeners seed their defaults, which become the current filter values. A search (from the
 * runner) replaces the values with scheme maps {"FieldName": [...], "Compare": [...], "Value": [...]}
 * and fires the search listeners. Values become QFilters on the entity of the bill form id. A fast
 * search (runner) keeps its text, which becomes an "ftlike" filter over the fast-search fields of
 * the metadata ("fastFilterColumns", keyed as above) that the entity has. The page cache keeps the
 * current values and text for the life of the page.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class FilterContainer extends Control {
    private String billFormId;
    private String title;
    private final List<AfterSearchClickListener> searchListeners = new ArrayList<>();
    private final List<FilterContainerInitListener> initListeners = new ArrayList<>();
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
    private final List<BeforeFilterF7SelectListener> f7Listeners = new ArrayList<>();
    private List<FilterColumn> columns;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addAfterSearchClickListener(AfterSearchClickListener listener) {
        searchListeners.add(listener);
    }

    public void addFilterContainerInitListener(FilterContainerInitListener listener) {
        initListeners.add(listener);
    }

    public void addSetFilterListeners(SetFilterListener listener) {
        setFilterListeners.add(listener);
    }

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    public FilterContainerContext getContext() {
        return new FilterContainerContext(this);
    }

    /** The common filter columns of the metadata; the first call fires the init listeners. */
    public List<FilterColumn> getCommonFilterColumns() {
        if (columns == null) {
            columns = new ArrayList<>();
            JSONArray names = metaColumns("filterColumns");
            if (names != null) {
                names.forEach(name -> columns.add(new FilterColumn(String.valueOf(name))));
            }
            FilterContainerInitEvent event = new FilterContainerInitEvent(this, columns);
            initListeners.forEach(listener -> listener.filterContainerInit(event));
        }
        return columns;
    }

    /** The fields that the form metadata lists under a name for this container, or null. */
    private JSONArray metaColumns(String name) {
        JSONObject form = FormMetadataCache.getFormMeta(view.getFormShowParameter().getFormId());
        JSONObject all = form == null ? null : form.getJSONObject(name);
        return all == null ? null : all.getJSONArray(key);
    }

    /** The current filter values: the searched ones, else the columns' defaults. */
    public List<Map<String, List<Object>>> getCommonFilters() {
        String kept = view.getPageCache().get(key + ".values");
        if (kept != null) {
            return JSON.parseObject(kept, new TypeReference<List<Map<String, List<Object>>>>() {
            });
        }
        List<Map<String, List<Object>>> commonFilters = new ArrayList<>();
        for (FilterColumn column : getCommonFilterColumns()) {
            if (column.getDefaultValues() != null
                    && Arrays.stream(column.getDefaultValues()).anyMatch(v -> v != null && !"".equals(v))) {
                Map<String, List<Object>> map = new LinkedHashMap<>();
                map.put("FieldName", new ArrayList<>(Arrays.asList(column.getFieldName())));
                map.put("Value", new ArrayList<>(Arrays.asList(column.getDefaultValues())));
                commonFilters.add(map);
            }
        }
        view.getPageCache().put(key + ".values", JSON.toJSONString(commonFilters));
        return commonFilters;
    }

    /** The entity the filters apply to: the bill form's entity (or the bill form id as an entity). */
    public MainEntityType getEntityType() {
        String id = billFormId != null ? billFormId : view.getFormShowParameter().getFormId();
        JSONObject form = FormMetadataCache.getFormMeta(id);
        String entity = form != null && form.getString("entity") != null ? form.getString("entity") : id;
        return EntityMetadataCache.exists(entity) ? EntityMetadataCache.getDataEntityType(entity) : null;
    }

    private void record(String action, Object... keyValues) {
        if (view instanceof FormView) {
            Object[] all = new Object[keyValues.length + 2];
            all[0] = "control";
            all[1] = key;
            System.arraycopy(keyValues, 0, all, 2, keyValues.length);
            ((FormView) view).record(action, all);
        }
    }

    List<QFilter> buildQFilters() {
        return buildQFilters(getCommonFilters());
    }

    List<QFilter> buildQFilters(List<Map<String, List<Object>>> filters) {
        MainEntityType entityType = getEntityType();
        FilterObject filterObject = new FilterObject(entityType);
        FilterBuilder builder = new FilterBuilder(entityType, filterObject);
        builder.setSchemeSetting(filters, true);
        builder.buildFilter();
        return new ArrayList<>(filterObject.getFilterResult().getQFilters());
    }

    /** A search click with new filter values (runner); fires the search listeners. */
    public void search(List<Map<String, List<Object>>> filters) {
        getCommonFilterColumns();
        view.getPageCache().put(key + ".values", JSON.toJSONString(filters));
        SearchClickEvent event = new SearchClickEvent(this, buildQFilters());
        record("filterSearch", "values", filters, "filters", String.valueOf(event.getQFilters()));
        searchListeners.forEach(listener -> listener.click(event));
    }

    /** A search from the fast-search box with this text (runner), on the current filter values. */
    public void fastSearch(String text) {
        view.getPageCache().put(key + ".fastText", text);
        search(getCommonFilters());
    }

    /** The fast-search text as an "ftlike" filter over the metadata's fast-search fields that the entity has. */
    List<QFilter> buildFastQFilters() {
        List<QFilter> result = new ArrayList<>();
        String text = view.getPageCache().get(key + ".fastText");
        JSONArray names = metaColumns("fastFilterColumns");
        MainEntityType entityType = getEntityType();
        if (text == null || text.isEmpty() || names == null || entityType == null) {
            return result;
        }
        List<String> fields = new ArrayList<>();
        names.forEach(name -> {
            if (FilterField.create(entityType, String.valueOf(name)) != null) {
                fields.add(String.valueOf(name));
            }
        });
        if (!fields.isEmpty()) {
            result.add(new QFilter(text, "ftlike", String.join(",", fields)));
        }
        return result;
    }

    /** Lookup of a filter field's choices (runner): the set-filter listeners add their filters. */
    public SetFilterEvent fireSetFilter(String fieldName) {
        SetFilterEvent event = new SetFilterEvent(this, fieldName, new ArrayList<>(), null);
        setFilterListeners.forEach(listener -> listener.setFilter(event));
        record("filterSetFilter", "fieldName", fieldName, "qFilters", String.valueOf(event.getQFilters()));
        return event;
    }

    /** Opening a filter field's picker (runner): the before-F7 listeners add filters and parameters. */
    public BeforeFilterF7SelectEvent fireBeforeF7Select(String fieldName) {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(this, fieldName, new ArrayList<>());
        f7Listeners.forEach(listener -> listener.beforeF7Select(event));
        record("filterBeforeF7Select", "fieldName", fieldName, "customQFilters", String.valueOf(event.getCustomQFilters()),
                "customParams", event.getCustomParams());
        return event;
    }
}
