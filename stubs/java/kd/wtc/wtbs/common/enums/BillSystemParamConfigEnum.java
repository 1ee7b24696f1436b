/* Stand-in for the suite's bill system-parameter keys; each names a host parameter "bill.range.<name>". */
package kd.wtc.wtbs.common.enums;

public enum BillSystemParamConfigEnum {
    SHIFT;

    public String getParamKey() {
        return "bill.range." + name();
    }
}
