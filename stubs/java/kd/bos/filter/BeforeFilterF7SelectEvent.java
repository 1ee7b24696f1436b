/* Stand-in for the platform's event fired before a filter field's picker opens: its filters and parameters. */
package kd.bos.filter;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class BeforeFilterF7SelectEvent extends EventObject {
    private final String fieldName;
    private List<QFilter> customQFilters;
    private final Map<String, Object> customParams = new HashMap<>();

    public BeforeFilterF7SelectEvent(Object source, String fieldName, List<QFilter> customQFilters) {
        super(source);
        this.fieldName = fieldName;
        this.customQFilters = customQFilters;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void setCustomQFilters(List<QFilter> customQFilters) {
        this.customQFilters = customQFilters;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
