/* Stand-in for the platform's filter container context: the filters of its common (client) and fast-search parts. */
package kd.bos.filter;

import java.util.ArrayList;

import kd.bos.orm.query.QFilter;

public class FilterContainerContext {
    private final FilterContainer container;

    FilterContainerContext(FilterContainer container) {
        this.container = container;
    }

    /** Filters of the common filter values, built anew on each call. */
    public FilterParameter getClientQueryFilterParameter() {
        return new FilterParameter(container.buildQFilters());
    }

    /** Filters of the fast-search box; the stand-in has no fast search, so none. */
    public FilterParameter getFastQueryFilterParameter() {
        return new FilterParameter(new ArrayList<QFilter>());
    }
}
