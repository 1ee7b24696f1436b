/*
 * Before save, submit or submiteffect runs, puts the value "120" under
 * ignore_wts_swshift_validate_types into the operation's option variables, creating the option
 * when the operation has none.
 */
package kd.wtc.wts.formplugin.web.swshift.demo;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

public class SwShiftBillTwDemoEdit extends HRCoreBaseBillEdit {

    private static final Log LOG = LogFactory.getLog(SwShiftBillTwDemoEdit.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof FormOperate) {
            FormOperate source = (FormOperate) args.getSource();
            // 保存与提交时设置用于跳过调班单校验类型的操作参数
            if ("save".equals(source.getOperateKey()) || "submit".equals(source.getOperateKey())
                            || "submiteffect".equals(source.getOperateKey())) {
                if (source.getOption() == null) {
                    // Without an option object there would be nothing for setVariableValue to
                    // write to.
                    source.setOption(OperateOption.create());
                }
                // Other operation keys are left untouched.
                source.getOption().setVariableValue("ignore_wts_swshift_validate_types", "120");
            }
        }
    }
}
