/*
 * Stand-in for the platform's list filter-container search event. The current common filter is
 * one map {"FieldName": [...], "Compare": [...], "Value": [...]}; plug-ins may change its values
 * before the search runs.
 */
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterModel;

public class FilterContainerSearchClickArgs extends EventObject {
    private final Map<String, List<Object>> currentCommonFilter;
    private final FilterModel filterModel;

    public FilterContainerSearchClickArgs(Object source, Map<String, List<Object>> currentCommonFilter, FilterModel filterModel) {
        super(source);
        this.currentCommonFilter = currentCommonFilter;
        this.filterModel = filterModel;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }

    public FilterModel getFilterModel() {
        return filterModel;
    }
}
