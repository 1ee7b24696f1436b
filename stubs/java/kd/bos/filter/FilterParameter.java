/* Stand-in for the platform's filter parameter: the filters one part of a filter container gives. */
package kd.bos.filter;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterParameter {
    private final List<QFilter> qFilters;

    public FilterParameter(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
