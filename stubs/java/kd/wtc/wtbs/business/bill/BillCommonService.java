/*
 * Stand-in for the suite's bill helpers around a unified operation's warning: some selected bills
 * failed, the others may go on. The user is asked; Yes runs the operation on those others.
 */
package kd.wtc.wtbs.business.bill;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class BillCommonService {

    private static final String CALLBACK_ID = "bill_warning_confirm";
    private static final String CACHE_OP = "bill_warning_op";
    private static final String CACHE_PKS = "bill_warning_pks";

    public static BillCommonService getInstance() {
        return WTCAppContextHelper.getBean(BillCommonService.class);
    }

    /** Asks to go on when the result is a warning (failed, yet some bills may go on); returns whether it asked. */
    public boolean showWarningConfirm(OperationResult result, BeforeDoOperationEventArgs args, AbstractFormPlugin plugin) {
        if (result.isSuccess() || result.getSuccessPkIds().isEmpty()) {
            return false;
        }
        IFormView view = plugin.getView();
        view.getPageCache().put(CACHE_OP, ((FormOperate) args.getSource()).getOperateKey());
        view.getPageCache().put(CACHE_PKS, JSON.toJSONString(result.getSuccessPkIds()));
        view.showConfirm(result.getMessage() + "\n" + String.format(ResManager.loadKDString("是否继续处理其余%1$s条数据？",
                "BillCommonService_0", "wtc-wtbs-business"), result.getSuccessPkIds().size()),
                MessageBoxOptions.YesNo, new ConfirmCallBackListener(CALLBACK_ID, plugin));
        return true;
    }

    /** On Yes to the warning, runs the pending operation on the bills that passed, then tips and refreshes. */
    public void confirmWarningCallBackAndDoOp(MessageBoxClosedEvent event, IFormView view) {
        if (!CALLBACK_ID.equals(event.getCallBackId())) {
            return;
        }
        String opKey = view.getPageCache().get(CACHE_OP);
        String pksJson = view.getPageCache().get(CACHE_PKS);
        view.getPageCache().remove(CACHE_OP);
        view.getPageCache().remove(CACHE_PKS);
        if (event.getResult() != MessageBoxResult.Yes || opKey == null || pksJson == null) {
            return;
        }
        String entity = ((ListShowParameter) view.getFormShowParameter()).getBillFormId();
        List<Object> pks = JSON.parseArray(pksJson, Object.class);
        OperationResult result = BillUnifyService.operate(entity, opKey, pks, true);
        if (result.isSuccess()) {
            view.showSuccessNotification(BillUnifyService.getOpSuccessTip(entity, opKey));
            view.invokeOperation("refresh");
        } else {
            view.showOperationResult(result);
        }
    }
}
