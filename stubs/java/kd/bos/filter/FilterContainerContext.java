/* Stand-in for the platform's filter container context: the filters of its common (client) and fast-search parts. */
package kd.bos.filter;

public class FilterContainerContext {
    private final FilterContainer container;

    FilterContainerContext(FilterContainer container) {
        this.container = container;
    }

    /** Filters of the common filter values, built anew on each call. */
    public FilterParameter getClientQueryFilterParameter() {
        return new FilterParameter(container.buildQFilters());
    }

    /** The filter of the fast-search box's text, built anew on each call. */
    public FilterParameter getFastQueryFilterParameter() {
        return new FilterParameter(container.buildFastQFilters());
    }
}
