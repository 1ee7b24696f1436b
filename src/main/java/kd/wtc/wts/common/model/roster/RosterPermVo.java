package kd.wtc.wts.common.model.roster;

/**
 * 操作权限校验结果：无权限时带提示
 */
public class RosterPermVo {

    private boolean hasPerm;
    private String msg;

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
