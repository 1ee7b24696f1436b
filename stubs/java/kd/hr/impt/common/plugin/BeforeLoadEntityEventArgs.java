/* Stand-in for the HR import event before existing records are loaded: the load filters. */
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeLoadEntityEventArgs {
    private List<QFilter> commonFilters;

    public List<QFilter> getCommonFilters() {
        return commonFilters;
    }

    public void setCommonFilters(List<QFilter> commonFilters) {
        this.commonFilters = commonFilters;
    }
}
