/*
 * Stand-in for the platform's operation service: runs an entity operation on stored rows by
 * primary key. Rows that are not stored fail; "delete" removes the others; other keys change no
 * data here.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Store;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
        OperationResult result = new OperationResult();
        List<Object> missing = new ArrayList<>();
        for (Object pk : pks) {
            if (Store.find(entityNumber, pk) == null) {
                missing.add(pk);
            } else {
                result.getSuccessPkIds().add(pk);
            }
        }
        if (!missing.isEmpty()) {
            result.setSuccess(false);
            result.setMessage(entityNumber + " " + missing + " not found");
        }
        if ("delete".equals(operationKey)) {
            Store.delete(entityNumber, result.getSuccessPkIds().toArray());
        }
        return result;
    }
}
