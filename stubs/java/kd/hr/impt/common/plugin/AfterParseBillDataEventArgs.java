/* Stand-in for the HR import event after a sheet row is parsed: the row as {entity: {field: value}}. */
package kd.hr.impt.common.plugin;

import kd.bos.form.plugin.impt.ImportBillData;

public class AfterParseBillDataEventArgs {
    private final ImportBillData data;

    public AfterParseBillDataEventArgs(ImportBillData data) {
        this.data = data;
    }

    public ImportBillData getData() {
        return data;
    }
}
