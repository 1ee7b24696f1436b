/*
 * Stand-in for the suite's unified bill operations: status changes of bills (field billstatus:
 * A saved, B submitted, C audited, D discarded) run on the list's selected bills. A bill in the
 * wrong status fails; when only some bills fail nothing runs and the result lists the bills that
 * may go on (a warning the user confirms).
 */
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.wtc.wtbs.common.util.Tuple;

public class BillUnifyService {

    /** Operation -> {allowed source statuses, target status}. */
    private static final Map<String, String[]> TRANSITIONS = Map.of(
            "submit", new String[]{"A", "B"},
            "submiteffect", new String[]{"A", "C"},
            "unsubmit", new String[]{"B", "A"},
            "audit", new String[]{"B", "C"},
            "discard", new String[]{"A", "D"});

    /**
     * Runs a unified operation on the list's selected bills: (true, result) when the operation is
     * one of the unified ones, else (false, null) and the standard operation goes on.
     */
    public static Tuple<Boolean, OperationResult> opTargetBillForm(BeforeDoOperationEventArgs args, IFormView view, OperateOption option) {
        String opKey = ((FormOperate) args.getSource()).getOperateKey();
        if (!TRANSITIONS.containsKey(opKey)) {
            return new Tuple<>(Boolean.FALSE, null);
        }
        Set<Object> pks = new LinkedHashSet<>();
        for (ListSelectedRow row : args.getListSelectedData()) {
            pks.add(row.getPrimaryKeyValue());
        }
        String entity = ((ListShowParameter) view.getFormShowParameter()).getBillFormId();
        return new Tuple<>(Boolean.TRUE, operate(entity, opKey, new ArrayList<>(pks), false));
    }

    /** Checks the bills; runs when all pass, or (force) on those that pass. */
    static OperationResult operate(String entity, String opKey, List<Object> pks, boolean force) {
        String[] transition = TRANSITIONS.get(opKey);
        List<DynamicObject> passed = new ArrayList<>();
        List<String> failMsgs = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject bill = Store.find(entity, pk);
            if (bill != null && transition[0].equals(bill.getString("billstatus"))) {
                passed.add(bill);
            } else {
                failMsgs.add(String.format(ResManager.loadKDString("%1$s：单据状态不允许执行该操作。", "BillUnifyService_0",
                        "wtc-wtbs-business"), bill == null ? String.valueOf(pk) : bill.getString("billno")));
            }
        }
        OperationResult result = new OperationResult();
        passed.forEach(bill -> result.getSuccessPkIds().add(bill.getPkValue()));
        if (!failMsgs.isEmpty()) {
            result.setSuccess(false);
            result.setMessage(String.join("\n", failMsgs));
        }
        if (failMsgs.isEmpty() || force) {
            passed.forEach(bill -> bill.set("billstatus", transition[1]));
            Store.save(passed.toArray(new DynamicObject[0]));
        }
        return result;
    }

    /** The success tip of a unified operation, "" for other operations. */
    public static String getOpSuccessTip(String billFormId, String opKey) {
        switch (opKey == null ? "" : opKey) {
            case "submit":
                return ResManager.loadKDString("提交成功。", "BillUnifyService_1", "wtc-wtbs-business");
            case "submiteffect":
                return ResManager.loadKDString("提交并生效成功。", "BillUnifyService_2", "wtc-wtbs-business");
            case "unsubmit":
                return ResManager.loadKDString("撤销成功。", "BillUnifyService_3", "wtc-wtbs-business");
            case "audit":
                return ResManager.loadKDString("审核成功。", "BillUnifyService_4", "wtc-wtbs-business");
            case "discard":
                return ResManager.loadKDString("废弃成功。", "BillUnifyService_5", "wtc-wtbs-business");
            default:
                return "";
        }
    }
}
