/*
 * Operation plug-in of the shift group's cancelauth operation: deletes the wts_shiftauthorg links
 * whose keys ShiftGroupList sends, Base64-serialized, in the "pkList" option variable.
 */
package kd.wtc.wts.opplugin.web.shiftgroup;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ShiftGroupCancelAuthOp extends AbstractOperationServicePlugIn {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String pkList = getOption().getVariableValue("pkList");
        if (pkList != null) {
            new HRBaseServiceHelper("wts_shiftauthorg").delete((Object[]) SerializationUtils.deSerializeFromBase64(pkList));
        }
    }
}
