/* Stand-in for the platform's form operation: its key, option, the list rows it runs on and an optional confirm message. */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class FormOperate {
    private final String operateKey;
    private OperateOption option;
    private final ListSelectedRowCollection listSelectedData;
    private String confirmMessage;

    public FormOperate(String operateKey, OperateOption option, ListSelectedRowCollection listSelectedData) {
        this.operateKey = operateKey;
        this.option = option;
        this.listSelectedData = listSelectedData;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    /** A message set here is asked first; the operation runs only after the user says Yes. */
    public void setConfirmMessage(String confirmMessage) {
        this.confirmMessage = confirmMessage;
    }
}
