/* Stand-in for the suite's bill date-range parameter: how many days before and after today a bill search may reach. */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;

public class BillSystemParamRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private int beforeDays;
    private int afterDays;

    public int getBeforeDays() {
        return beforeDays;
    }

    public void setBeforeDays(int beforeDays) {
        this.beforeDays = beforeDays;
    }

    public int getAfterDays() {
        return afterDays;
    }

    public void setAfterDays(int afterDays) {
        this.afterDays = afterDays;
    }
}
