/* Stand-in for the platform's filter model of a filter container: its filter object. */
package kd.bos.entity.filter;

public class FilterModel {
    private final FilterObject filterObject;

    public FilterModel(FilterObject filterObject) {
        this.filterObject = filterObject;
    }

    public FilterObject getFilterObject() {
        return filterObject;
    }
}
