/*
 * Dialog plugin for the shift-swap bill. It listens to the F7 of the toattfilebase field and
 * clears all of that F7's list filters before it opens; on new data it writes a validate-type skip
 * value into the page cache.
 */
package kd.wtc.wts.formplugin.web.swshift.demo;

import java.util.EventObject;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 调班单弹框,清空人力资源档案F7的过滤条件
 */
public class SwShiftBillDialogTwDemoPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(SwShiftBillDialogTwDemoPlugin.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 获取人力资源档案F7控件
        BasedataEdit toAttFileBaseF7 = this.getControl("toattfilebase");
        if (toAttFileBaseF7 != null) {
            // The listener is attached only when the control exists on the form.
            toAttFileBaseF7.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // 设置用于跳过调班单校验类型的pageCache参数
        this.getPageCache().put("ignore_wts_swshift_validate_types", "120");
    }

    /**
     * 打开人力资源档案F7时清空其列表过滤条件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if("toattfilebase".equals(name)) {
            ListShowParameter f7ShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // Clearing the list in place removes every preset filter, so the F7 shows all records
            // its list allows.
            f7ShowParameter.getListFilterParameter().getQFilters().clear();
        }
    }
}
