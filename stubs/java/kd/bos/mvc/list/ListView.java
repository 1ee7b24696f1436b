/*
 * Stand-in for the platform's list view. Values set on its header data while it is created fire no
 * change events. After binding, the list plug-ins get filterContainerInit
 * and the list is queried. A query (refresh): setFilter with the filter container's filters and
 * the show parameter's list filters, beforeCreateListDataProvider, the provider's rows,
 * beforePackageData, packageData per row and column; the formatted rows are recorded as
 * "listData". The runner selects rows and searches through the filter container.
 */
package kd.bos.mvc.list;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterModel;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterContainer;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class ListView extends FormView {
    private static final String FILTER_CONTAINER = "filtercontainerap";

    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private DynamicObjectCollection rows = new DynamicObjectCollection();

    /** The listed entity. */
    public String getEntityName() {
        String billFormId = ((ListShowParameter) parameter).getBillFormId();
        return billFormId != null ? billFormId : meta.getString("entity");
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        plugins.forEach(p -> {
            if (p instanceof AbstractListPlugin) {
                list.add((AbstractListPlugin) p);
            }
        });
        return list;
    }

    /** The list's filter container (declared in the metadata or implied). */
    public FilterContainer getFilterContainer() {
        Control control = getControl(FILTER_CONTAINER);
        if (control == null) {
            control = createControl("filtercontainer");
            control.setKey(FILTER_CONTAINER);
            control.setView(this);
            controls.put(FILTER_CONTAINER, control);
        }
        FilterContainer container = (FilterContainer) control;
        if (container.getBillFormId() == null) {
            container.setBillFormId(getEntityName());
        }
        return container;
    }

    /** The list's header data is set up without change events (the model is in init until bind). */
    @Override
    protected DynamicObject newDataEntity() {
        model.beginInit();
        return super.newDataEntity();
    }

    @Override
    protected void bindData() {
        model.endInit();
        super.bindData();
        FilterContainerInitArgs args = new FilterContainerInitArgs(getFilterContainer(), getFilterContainer().getCommonFilterColumns());
        listPlugins().forEach(p -> p.filterContainerInit(args));
        refresh();
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Selects rows by primary key (runner). */
    public void selectRows(List<Object> pks) {
        selectedRows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            Object value = pk;
            for (DynamicObject row : rows) {
                if (String.valueOf(row.getPkValue()).equals(String.valueOf(pk))) {
                    value = row.getPkValue();
                }
            }
            selectedRows.add(new ListSelectedRow(value));
        }
        record("selectRows", "pks", selectedRows.getPrimaryKeyValues());
    }

    @Override
    protected ListSelectedRowCollection selectedRowsForOperation() {
        ListSelectedRowCollection copy = new ListSelectedRowCollection();
        copy.addAll(selectedRows);
        return copy;
    }

    /** "refresh" queries again, "delete" removes the selected rows; other keys have no store action. */
    @Override
    protected OperationResult doOperation(FormOperate operate) {
        if ("refresh".equals(operate.getOperateKey())) {
            refresh();
        } else if ("delete".equals(operate.getOperateKey())) {
            return OperationServiceHelper.executeOperate("delete", getEntityName(),
                    operate.getListSelectedData().getPrimaryKeyValues(), operate.getOption());
        }
        return new OperationResult();
    }

    /** A search in the list's filter container with new filter values (runner). */
    public void search(List<Map<String, List<Object>>> filters) {
        FilterContainer container = getFilterContainer();
        Map<String, List<Object>> current = filters.isEmpty() ? new LinkedHashMap<>() : filters.get(0);
        MainEntityType type = EntityMetadataCache.getDataEntityType(getEntityName());
        FilterObject filterObject = new FilterObject(type);
        FilterBuilder builder = new FilterBuilder(type, filterObject);
        builder.setSchemeSetting(filters, true);
        builder.buildFilter();
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(container, current, new FilterModel(filterObject));
        listPlugins().forEach(p -> p.filterContainerSearchClick(args));
        container.search(filters);
        refresh();
    }

    /** A list column's filter lookup (runner): filterColumnSetFilter adds the choices' filters. */
    public SetFilterEvent filterColumnSetFilter(String fieldName) {
        SetFilterEvent event = new SetFilterEvent(this, fieldName, new ArrayList<>(), null);
        event.setCustomQFilters(null);
        listPlugins().forEach(p -> p.filterColumnSetFilter(event));
        record("filterColumnSetFilter", "fieldName", fieldName, "customQFilters", String.valueOf(event.getCustomQFilters()));
        return event;
    }

    /** Runs the list query and packages the rows. */
    public void refresh() {
        List<QFilter> qFilters = new ArrayList<>(getFilterContainer().getContext().getClientQueryFilterParameter().getQFilters());
        ListFilterParameter listFilter = ((ListShowParameter) parameter).getListFilterParameter();
        if (listFilter != null) {
            qFilters.addAll(listFilter.getQFilters());
            if (listFilter.getFilter() != null) {
                qFilters.add(listFilter.getFilter());
            }
        }
        SetFilterEvent filterEvent = new SetFilterEvent(this, null, qFilters, listFilter == null ? null : listFilter.getOrderBy());
        listPlugins().forEach(p -> p.setFilter(filterEvent));
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        listPlugins().forEach(p -> p.beforeCreateListDataProvider(providerArgs));
        ListDataProvider provider = providerArgs.getListDataProvider() != null ? providerArgs.getListDataProvider() : new ListDataProvider();
        provider.setEntityName(getEntityName());
        provider.setQFilters(filterEvent.getMergeQFilters());
        provider.setOrderBy(filterEvent.getOrderBy());
        provider.setShowEntry(showsEntry(filterEvent.getOrderBy()));
        // All matching rows are fetched at once (limit 0 means no limit), whereas the platform's
        // list loads its rows one page at a time.
        rows = provider.getData(0, 0);
        BeforePackageDataEvent packageEvent = new BeforePackageDataEvent(this, rows);
        listPlugins().forEach(p -> p.beforePackageData(packageEvent));
        List<Map<String, Object>> shown = new ArrayList<>();
        List<String> columns = columns();
        for (DynamicObject row : rows) {
            Map<String, Object> cells = new LinkedHashMap<>();
            cells.put("id", row.getPkValue());
            for (String column : columns) {
                PackageDataEvent event = new PackageDataEvent(new AbstractColumnDesc(column), row, format(row, column));
                listPlugins().forEach(p -> p.packageData(event));
                cells.put(column, event.getFormatValue());
            }
            shown.add(cells);
        }
        selectedRows = new ListSelectedRowCollection();
        record("listData", "filters", String.valueOf(filterEvent.getMergeQFilters()), "orderBy", filterEvent.getOrderBy(),
                "rows", shown);
    }

    /** Whether the columns or the order name fields of the entity's entry. */
    private boolean showsEntry(String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(getEntityName());
        for (IDataEntityProperty prop : type.getProperties()) {
            if (!"entry".equals(prop.getType())) {
                continue;
            }
            String prefix = prop.getName() + ".";
            if (orderBy != null && orderBy.contains(prefix)) {
                return true;
            }
            for (String column : columns()) {
                if (column.startsWith(prefix) || (!type.getProperties().containsKey(column)
                        && ((DynamicProperty) prop).getItemType().getProperties().containsKey(column))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shown columns: "columns" of the metadata, else the header's plain fields. */
    private List<String> columns() {
        List<String> columns = new ArrayList<>();
        JSONArray declared = meta.getJSONArray("columns");
        if (declared != null) {
            declared.forEach(c -> columns.add(String.valueOf(c)));
            return columns;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(getEntityName());
        for (IDataEntityProperty prop : type.getProperties()) {
            String name = prop.getName();
            boolean refId = name.endsWith("_id") && type.getProperties().containsKey(name.substring(0, name.length() - 3));
            if (!"id".equals(name) && !refId && !"entry".equals(prop.getType()) && !"mulref".equals(prop.getType())) {
                columns.add(prop.getName());
            }
        }
        return columns;
    }

    /** A cell's default text: a ref's number (or name), a date as yyyy-MM-dd, "" for no value. */
    private static Object format(DynamicObject row, String column) {
        Object value;
        try {
            value = row.get(column);
        } catch (IllegalArgumentException e) {
            return "";
        }
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            value = ref.containsProperty("number") ? ref.get("number") : ref.containsProperty("name") ? ref.get("name") : ref.getPkValue();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value == null ? "" : value;
    }
}
