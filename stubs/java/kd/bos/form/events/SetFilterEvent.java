/* Stand-in for the platform's set-filter event: the filters and order of a list query or of a filter lookup. */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
    private final List<QFilter> qFilters;
    private List<QFilter> customQFilters = new ArrayList<>();
    private final String fieldName;
    private String orderBy;

    public SetFilterEvent(Object source, String fieldName, List<QFilter> qFilters, String orderBy) {
        super(source);
        this.fieldName = fieldName;
        this.qFilters = qFilters;
        this.orderBy = orderBy;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void setCustomQFilters(List<QFilter> customQFilters) {
        this.customQFilters = customQFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /** The filters of the query: the event's filters followed by the custom ones. */
    public List<QFilter> getMergeQFilters() {
        List<QFilter> merged = new ArrayList<>(qFilters);
        if (customQFilters != null) {
            merged.addAll(customQFilters);
        }
        return merged;
    }
}
