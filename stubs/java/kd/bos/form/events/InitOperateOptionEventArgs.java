/* Stand-in for the platform's init-operation-option event: fired before an operation runs; the source is the FormOperate. */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.operate.FormOperate;

public class InitOperateOptionEventArgs extends EventObject {
    public InitOperateOptionEventArgs(FormOperate source) {
        super(source);
    }
}
