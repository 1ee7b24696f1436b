/* Stand-in for the platform's filter-container search event: the filters the user searched with. */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SearchClickEvent extends EventObject {
    private final List<QFilter> qFilters;

    public SearchClickEvent(Object source, List<QFilter> qFilters) {
        super(source);
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /** The value searched on a property (a list for several values), or null. */
    public Object getFilterValue(String property) {
        for (QFilter qFilter : qFilters) {
            if (property.equals(qFilter.getProperty())) {
                return qFilter.getValue();
            }
        }
        return null;
    }
}
