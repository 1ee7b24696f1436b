/*
 * 操作权限校验结果：无权限时带提示。RosterService.hasSpecPerm 返回，RosterPlugin 据此拒绝单元格操作。
 */
package kd.wtc.wts.common.model.roster;

/**
 * Both values are fixed at construction because the class has no setters.
 */
public class RosterPermVo {

    private boolean hasPerm;
    private String msg;

    /**
     * msg is stored as passed whatever hasPerm is, so callers read it only when isHasPerm returns
     * false.
     */
    public RosterPermVo(boolean hasPerm, String msg) {
        this.hasPerm = hasPerm;
        this.msg = msg;
    }

    public boolean isHasPerm() {
        return hasPerm;
    }

    public String getMsg() {
        return msg;
    }
}
